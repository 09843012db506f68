// Stand-in for Google Mobile Ads 19.x reward.RewardItem: the code names it only as a listener parameter.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
