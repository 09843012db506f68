package com.pelmero.pasalista.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmero.pasalista.R;

/**
 * Plain screen with the privacy policy.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_screen);
        setTitle(R.string.nav_privacy);

        TextView screenText = findViewById(R.id.tv_screen_text);
        screenText.setText(R.string.privacy_policy_text);
        findViewById(R.id.btn_exit_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
