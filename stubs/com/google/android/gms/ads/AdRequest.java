// Stand-in for Google Mobile Ads 19.x AdRequest: an ad request with no options.
package com.google.android.gms.ads;

public class AdRequest {
    // Error code the stand-ins report for every load: no ad network, so no fill.
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
