// Stand-in for Google Mobile Ads 19.x MobileAds: there is no ad network here.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context) {
        // Nothing to set up without an ad network.
    }

    public static void initialize(Context context, String appId) {
        initialize(context);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
