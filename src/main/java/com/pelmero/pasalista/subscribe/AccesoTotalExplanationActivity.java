/*
 * Shows the explanation screen for the acceso_total product, which the about button on that card
 * in SubscriptionAdapter opens; it inflates its layout and looks up one image view.
 */
package com.pelmero.pasalista.subscribe;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmero.pasalista.R;

public class AccesoTotalExplanationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acceso_total_explanation);

        ImageView iv_p = (ImageView)findViewById(R.id.iv_p);
    }
}
