/*
 * Shows the explanation screen for the suscripcion_anual subscription, opened by the about button
 * on that card in SubscriptionAdapter.
 */
package com.pelmero.pasalista.subscribe;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmero.pasalista.R;

public class SuscripcionAnualExplanationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suscripcion_anual_explanation);
    }
}
