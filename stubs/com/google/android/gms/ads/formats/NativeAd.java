// Stand-in for Google Mobile Ads 19.x formats.NativeAd: only its nested types are named by the code.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
    public abstract static class Image {
    }

    public abstract static class AdChoicesInfo {
    }
}
