/*
 * Shows a static help screen for the statistics section. Its exit button acts like the back key,
 * and the activity finishes itself whenever it is paused, so leaving it in any way closes it
 * rather than keeping it in the back stack.
 */
package com.pelmero.pasalista.statistics;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmero.pasalista.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class HelpStatisticsActivity extends AppCompatActivity {

    FancyButton exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_statistics);

        exitButton = (FancyButton)findViewById(R.id.btn_exit_help_statistics);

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
