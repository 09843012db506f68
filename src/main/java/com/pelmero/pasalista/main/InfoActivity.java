package com.pelmero.pasalista.main;

import android.os.Bundle;

import com.pelmero.pasalista.R;

/**
 * Plain information screen from the options menu; "acceso_total" (1 = full access) picks the
 * line about what the user's version includes.
 */
public class InfoActivity extends TextScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int totalAccess = getIntent().getIntExtra("acceso_total", 0);
        // Any value other than 1, a missing extra (0) included, shows the free-version line.
        String version = getString(totalAccess == 1 ? R.string.info_full_access : R.string.info_free_version);
        // The version line comes after a blank line.
        showText(R.string.menu_info, getString(R.string.info_text) + "\n\n" + version);
    }
}
