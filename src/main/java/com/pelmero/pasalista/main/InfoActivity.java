package com.pelmero.pasalista.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmero.pasalista.R;

/**
 * Plain information screen from the options menu; "acceso_total" (1 = full access) picks the
 * line about what the user's version includes.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_screen);
        setTitle(R.string.menu_info);

        int totalAccess = getIntent().getIntExtra("acceso_total", 0);
        String version = getString(totalAccess == 1 ? R.string.info_full_access : R.string.info_free_version);
        TextView screenText = findViewById(R.id.tv_screen_text);
        screenText.setText(getString(R.string.info_text) + "\n\n" + version);
        findViewById(R.id.btn_exit_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
