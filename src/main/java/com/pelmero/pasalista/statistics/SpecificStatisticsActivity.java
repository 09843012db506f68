package com.pelmero.pasalista.statistics;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmero.pasalista.R;

/**
 * One student's attendance statistics over a date range, opened from a row of StatisticsActivity.
 */
public class SpecificStatisticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_statistics);
    }
}
