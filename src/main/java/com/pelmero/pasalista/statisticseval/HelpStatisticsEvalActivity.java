/*
 * Shows a static help screen for the evaluation statistics. The exit button behaves like the back
 * key, and the activity calls finish in onPause, so moving away from it in any way ends it instead
 * of leaving it in the back stack.
 */
package com.pelmero.pasalista.statisticseval;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmero.pasalista.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class HelpStatisticsEvalActivity extends AppCompatActivity {

    FancyButton exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_statistics_eval);

        exitButton = (FancyButton)findViewById(R.id.btn_exit_help_statistics_eval);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
