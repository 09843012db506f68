// Stand-in for the Google Mobile Ads 19.x type MediaContent: the code names it only in native ad placeholders.
package com.google.android.gms.ads;

public interface MediaContent {
}
