// Stand-in for Google Mobile Ads 19.x formats.UnifiedNativeAd: the abstract native ad the code subclasses for its
// list placeholders (all the members those subclasses override) and the loader's listener.
package com.google.android.gms.ads.formats;

import android.os.Bundle;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MuteThisAdListener;
import com.google.android.gms.ads.MuteThisAdReason;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public interface UnconfirmedClickListener {
    }

    public abstract String getHeadline();
    public abstract List<NativeAd.Image> getImages();
    public abstract String getBody();
    public abstract NativeAd.Image getIcon();
    public abstract String getCallToAction();
    public abstract String getAdvertiser();
    public abstract Double getStarRating();
    public abstract String getStore();
    public abstract String getPrice();
    public abstract VideoController getVideoController();
    public abstract NativeAd.AdChoicesInfo getAdChoicesInfo();
    public abstract void destroy();
    public abstract Object zzjw();
    public abstract void cancelUnconfirmedClick();
    public abstract void setUnconfirmedClickListener(UnconfirmedClickListener listener);
    public abstract MediaContent getMediaContent();
    public abstract List<MuteThisAdReason> getMuteThisAdReasons();
    public abstract void recordCustomClickGesture();
    public abstract void setMuteThisAdListener(MuteThisAdListener listener);
    public abstract Bundle getExtras();
    public abstract String getMediationAdapterClassName();
    protected abstract Object zzjs();
    public abstract void setOnPaidEventListener(OnPaidEventListener listener);
    public abstract ResponseInfo getResponseInfo();
    public abstract void muteThisAd(MuteThisAdReason reason);
    public abstract void performClick(Bundle extras);
    public abstract boolean recordImpression(Bundle extras);
    public abstract void reportTouchEvent(Bundle extras);
    public abstract void enableCustomClickGesture();
    public abstract boolean isCustomMuteThisAdEnabled();
    public abstract boolean isCustomClickGestureEnabled();
}
