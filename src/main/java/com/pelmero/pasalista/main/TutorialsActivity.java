package com.pelmero.pasalista.main;

import android.os.Bundle;

import com.pelmero.pasalista.R;

/**
 * Plain screen with the first steps through the app.
 */
public class TutorialsActivity extends TextScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getText keeps the styling of the tutorial steps; showText adds the exit button.
        showText(R.string.nav_tutorials_title, getText(R.string.tutorials_text));
    }
}
