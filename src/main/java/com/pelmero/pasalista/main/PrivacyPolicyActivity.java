/*
 * Shows the privacy policy through TextScreenActivity.showText, under the privacy navigation
 * title, with the shared exit button.
 */
package com.pelmero.pasalista.main;

import android.os.Bundle;

import com.pelmero.pasalista.R;

/**
 * Plain screen with the privacy policy.
 */
public class PrivacyPolicyActivity extends TextScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showText(R.string.nav_privacy, getText(R.string.privacy_policy_text));
    }
}
