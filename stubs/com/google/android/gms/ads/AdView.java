// Stand-in for Google Mobile Ads 19.x AdView (banner): a layout view that stays empty, as no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad network: the banner gets no ad and shows nothing.
    }
}
