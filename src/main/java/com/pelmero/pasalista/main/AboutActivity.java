/*
 * Shows the about text through TextScreenActivity.showText; getText keeps any styling in the
 * string resource, since showText takes a CharSequence.
 */
package com.pelmero.pasalista.main;

import android.os.Bundle;

import com.pelmero.pasalista.R;

/**
 * Plain screen with the app's description.
 */
public class AboutActivity extends TextScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showText(R.string.nav_about_title, getText(R.string.about_text));
    }
}
