/*
 * Base for screens that show one text: a subclass calls showText from onCreate after
 * super.onCreate, which sets the shared layout, the title and the text, and makes the exit button
 * finish the activity.
 */
package com.pelmero.pasalista.main;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmero.pasalista.R;

/**
 * Plain screen of one text with an exit button: About, PrivacyPolicy, Tutorials and Info.
 */
public abstract class TextScreenActivity extends AppCompatActivity {

    void showText(int titleId, CharSequence text) {
        setContentView(R.layout.activity_text_screen);
        setTitle(titleId);

        TextView screenText = findViewById(R.id.tv_screen_text);
        screenText.setText(text);
        findViewById(R.id.btn_exit_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
