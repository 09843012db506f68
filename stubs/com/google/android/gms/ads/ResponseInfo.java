// Stand-in for the Google Mobile Ads 19.x type ResponseInfo: the code names it only in native ad placeholders.
package com.google.android.gms.ads;

public final class ResponseInfo {
}
