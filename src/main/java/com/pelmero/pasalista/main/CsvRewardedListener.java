/*
 * Receives rewarded-video callbacks for the CSV path started by CsvVideoDialogListener. A load
 * ends in show(), and each close, leave, failure or completion callback undoes the touch block and
 * progress bar that the dialog listener set on MainActivity. Only onRewardedVideoCompleted goes on
 * to open a CSV report. It picks CsvReportActivity or CsvReportEvalActivity by the adapter's
 * listType and passes the school, group, subject and list id that the dialog listener captured.
 */
package com.pelmero.pasalista.main;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelmero.pasalista.R;
import com.pelmero.pasalista.report.CsvReportActivity;
import com.pelmero.pasalista.report.CsvReportEvalActivity;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

class CsvRewardedListener implements RewardedVideoAdListener {
    /**
     * Source of the captured list fields and, through its menu listener chain, of the adapter
     * whose rewardedVideoAd and context are used here.
     */
    final CsvVideoDialogListener videoListener;

    CsvRewardedListener(CsvVideoDialogListener videoListener) {
        this.videoListener = videoListener;
    }

    @Override
    public void onRewardedVideoAdLoaded() {

        // The ad is shown as soon as it loads, with no further prompt. rewardedVideoAd was set on
        // the adapter just before loadAd in CsvVideoDialogListener.
        videoListener.menuListener.moreButtonListener.adapter.rewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {

        // Re-enables touch and hides the progress bar. If the context is not a MainActivity the
        // cast throws, and the exception is only logged.
        try{

            ((MainActivity)videoListener.menuListener.moreButtonListener.adapter.context)
                    .getWindow()
                    .clearFlags(WindowManager.LayoutParams.
                            FLAG_NOT_TOUCHABLE);

            ((MainActivity)videoListener.menuListener.moreButtonListener.adapter.context)
                    .progressBar.setVisibility(View.GONE);
        }catch (Exception ex){

            Log.w("error: ", ex.toString());
        }
    }

    /**
     * Left empty: the report is opened from onRewardedVideoCompleted, not from this reward
     * callback.
     */
    @Override
    public void onRewarded(RewardItem reward) {


    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

        // Same unblocking as in onRewardedVideoAdClosed, for when the ad sends the user out of the
        // app.
        try{

            ((MainActivity)videoListener.menuListener.moreButtonListener.adapter.context)
                    .getWindow()
                    .clearFlags(WindowManager.LayoutParams.
                            FLAG_NOT_TOUCHABLE);

            ((MainActivity)videoListener.menuListener.moreButtonListener.adapter.context)
                    .progressBar.setVisibility(View.GONE);
        }catch (Exception ex){

            Log.w("error: ", ex.toString());
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

        // Shows the need_internet message for every load failure; errorCode is not examined.
        try{

            Toast.makeText(videoListener.menuListener.moreButtonListener.adapter.context,
                    videoListener.menuListener.moreButtonListener.adapter.context.getResources().getString(R.string.need_internet),Toast.LENGTH_SHORT).show();
        }catch (Exception ex){

            Log.w("error: ", ex.toString());
        }

        // Kept in its own try, so a failed toast still leaves the window touchable again.
        try{

            ((MainActivity)videoListener.menuListener.moreButtonListener.adapter.context)
                    .getWindow()
                    .clearFlags(WindowManager.LayoutParams.
                            FLAG_NOT_TOUCHABLE);

            ((MainActivity)videoListener.menuListener.moreButtonListener.adapter.context)
                    .progressBar.setVisibility(View.GONE);
        }catch (Exception ex){

            Log.w("error: ", ex.toString());
        }
    }

    @Override
    public void onRewardedVideoCompleted() {

        try{

            ((MainActivity)videoListener.menuListener.moreButtonListener.adapter.context)
                    .getWindow()
                    .clearFlags(WindowManager.LayoutParams.
                            FLAG_NOT_TOUCHABLE);

            ((MainActivity)videoListener.menuListener.moreButtonListener.adapter.context)
                    .progressBar.setVisibility(View.GONE);
        }catch (Exception ex){

            Log.w("error: ", ex.toString());
        }

        // listType 0 leads to CsvReportActivity and 1 to CsvReportEvalActivity; any other value
        // opens nothing. The extras use the same keys as the direct CSV report launch in
        // MoreMenuListener.
        if(videoListener.menuListener.moreButtonListener.adapter.listType == 0) {

            Intent createReportIntent = new Intent(videoListener.menuListener.moreButtonListener.adapter.context, CsvReportActivity.class);
            createReportIntent.putExtra("nameSchool", videoListener.schoolName);
            createReportIntent.putExtra("group", videoListener.group);
            createReportIntent.putExtra("subject", videoListener.subject);
            createReportIntent.putExtra("_list_id", videoListener.listId);
            videoListener.menuListener.moreButtonListener.adapter.context.startActivity(createReportIntent);

        }else if(videoListener.menuListener.moreButtonListener.adapter.listType == 1) {


            Intent createReportIntent = new Intent(videoListener.menuListener.moreButtonListener.adapter.context, CsvReportEvalActivity.class);
            createReportIntent.putExtra("nameSchool", videoListener.schoolName);
            createReportIntent.putExtra("group", videoListener.group);
            createReportIntent.putExtra("subject", videoListener.subject);
            createReportIntent.putExtra("_list_id", videoListener.listId);
            videoListener.menuListener.moreButtonListener.adapter.context.startActivity(createReportIntent);

        }
    }
}
