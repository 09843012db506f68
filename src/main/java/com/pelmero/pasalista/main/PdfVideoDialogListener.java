/*
 * Positive button of the PDF watch-video dialog. It blocks touches on MainActivity and shows its
 * progress bar, then fetches the rewarded video ad, registers a PdfRewardedListener and starts
 * loading. The school, group, subject and list id are kept here because the report is opened
 * later, from that listener's completion callback.
 */
package com.pelmero.pasalista.main;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.pelmero.pasalista.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

class PdfVideoDialogListener implements DialogInterface.OnClickListener {
    final MoreMenuListener menuListener;
    final String schoolName;
    final String group;
    final String subject;
    final int listId;

    PdfVideoDialogListener(MoreMenuListener menuListener, String nameSchool, String group, String subject, int listId) {
        this.menuListener = menuListener;
        this.schoolName = nameSchool;
        this.group = group;
        this.subject = subject;
        this.listId = listId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        /*
         * ventana de carga admob
         */
        try{

            ((MainActivity)menuListener.moreButtonListener.adapter.context)
                    .getWindow()
                    .setFlags(WindowManager.LayoutParams.
                    FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            ((MainActivity)menuListener.moreButtonListener.adapter.context)
                    .progressBar.setVisibility(View.VISIBLE);
        }catch (Exception ex){

            // A context that is not a MainActivity makes the cast throw; the ad is still requested
            // afterwards.
            Log.w("error: ", ex.toString());
        }

        // recompensar si ve el video

        menuListener.moreButtonListener.adapter.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(menuListener.moreButtonListener.adapter.context);
        // The listener is set before loadAd so that the loaded callback, which calls show(), is
        // received.
        menuListener.moreButtonListener.adapter.rewardedVideoAd.setRewardedVideoAdListener(new PdfRewardedListener(this));

        // The ad unit id comes from the rewarded_ad_1 string resource; the CSV path uses
        // rewarded_ad_2.
        menuListener.moreButtonListener.adapter.rewardedVideoAd.loadAd(menuListener.moreButtonListener.adapter.context.getString(R.string.rewarded_ad_1), new AdRequest.Builder().build());
    }
}
