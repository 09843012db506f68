/*
 * Runs the store screen. On each resume a background task checks that Google Play billing is
 * available and creates a BillingProcessor. The processor's initialization callback then loads
 * listing details for three product ids, reads which one-time purchases and subscriptions are
 * owned, and hands the merged list and five status flags to SubscriptionAdapter. The billing field
 * is shared by the task, onActivityResult, onDestroy and the adapter, and is first set by the
 * task's background step. A progress dialog covers the wait between the task starting and that
 * callback.
 */
package com.pelmero.pasalista.subscribe;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import com.pelmero.pasalista.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

public class InAppProductsActivity extends AppCompatActivity {

    /**
     * Created in BillingSetupTask.doInBackground and released in onDestroy; each run of the task
     * from onResume assigns a new processor.
     */
    BillingProcessor billing;
    /**
     * The list handed to the adapter: in-app listings for the requested ids, with up to two
     * subscription listings appended.
     */
    List<SkuDetails> products;
    List<SkuDetails> subscriptions;
    private static RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;

    CoordinatorLayout coordinatorLayout;

    /**
     * The billing library gets the first look at each activity result; only results it reports as
     * not handled go on to the default implementation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        coordinatorLayout = findViewById(R.id.cl_purchase);

        // Mode 0 is private access; this file is named after the app name string and is the same
        // one onProductPurchased writes to.
        SharedPreferences settings = getSharedPreferences(getString(R.string.app_name), 0);
        int color = settings.getInt("background_color", -1);
        // -1 is the default returned when no color was saved, so in that case the layout keeps its
        // own background.
        if (color != -1){
            // mutate() gives this view its own drawable state, so the MULTIPLY tint does not reach
            // other views sharing the same background drawable.
            coordinatorLayout.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void onDestroy() {
        if(billing != null) {
            // Release the billing client when the activity is destroyed
            billing.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so billing is set up again and the list is rebuilt each time the
        // screen returns to the foreground.
        new BillingSetupTask().execute();
    }

    /**
     * Builds a fresh layout manager and adapter on each call; the flags go straight to
     * SubscriptionAdapter, which uses them to label and enable each card's buy button.
     */
    public void showProducts(boolean full_access, boolean monthly, boolean yearly, boolean monthly_renewing, boolean yearly_renewing){
        recyclerView = findViewById(R.id.rv_subscribe);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SubscriptionAdapter(products, billing, full_access, monthly, yearly, monthly_renewing, yearly_renewing);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Setup runs in doInBackground; the remaining work happens in the IBillingHandler callbacks,
     * chiefly onBillingInitialized, which the processor calls after initialize().
     */
    public class BillingSetupTask extends AsyncTask<Object, Object, Object>
            implements BillingProcessor.IBillingHandler{
        private final ProgressDialog progressDialog = new ProgressDialog(InAppProductsActivity.this);
        /**
         * Set only when the device reports the billing service available; onPostExecute reads it
         * to decide whether to report failure.
         */
        boolean billingReady = false;
        @Override
        protected Object doInBackground(Object... objects) {
            if (BillingProcessor.isIabServiceAvailable(InAppProductsActivity.this)) {
                billing = new BillingProcessor(InAppProductsActivity.this,"YOUR_LICENSE_KEY", this);
                billing.initialize();
                billingReady = true;
            }
            return null;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.wait_pdf));
            // A failed show() is only logged, so setup still goes ahead without the dialog.
            try {
                progressDialog.show();
            } catch (Exception e) {
                Log.w("dialog_not_opened", e.toString());
            }
        }

        @Override
        protected void onPostExecute(Object o){
            super.onPostExecute(o);
            // On success the dialog is left open, and onBillingInitialized dismisses it once the
            // products are shown.
            if(!billingReady) {
                progressDialog.dismiss();
                Snackbar.make(coordinatorLayout, getString(R.string.error_billing_unavailable), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }

        @Override
        public void onPurchaseHistoryRestored() {}

        @Override
        public void onBillingInitialized(){
            // Load available products
            billing.loadOwnedPurchasesFromGoogle();
            // The same three ids are requested both as one-time products and as subscriptions, and
            // the two result lists are merged below.
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add("acceso_total");
            skuList.add("suscripcion_semestral");
            skuList.add("suscripcion_anual");
            products = billing.getPurchaseListingDetails(skuList);
            subscriptions = billing.getSubscriptionListingDetails(skuList);

            // Up to two subscription listings are appended, so one-time products and subscriptions
            // appear together in a single list.
            if (subscriptions != null && subscriptions.get(0) != null) {
                products.add(subscriptions.get(0));
                if (subscriptions.get(1) != null)
                    products.add(subscriptions.get(1));
            }

            if (products != null) {
                TransactionDetails cero = billing.getPurchaseTransactionDetails("cero_publicidad");
                TransactionDetails infinitos = billing.getPurchaseTransactionDetails("pasapuntos_infinitos");
                TransactionDetails accesa = billing.getPurchaseTransactionDetails("acceso_total");
                TransactionDetails mensual = billing.getSubscriptionTransactionDetails("suscripcion_semestral");
                TransactionDetails yearly = billing.getSubscriptionTransactionDetails("suscripcion_anual");

                // purchase state ordinal 0 means purchased
                boolean full_access;
                // Full access is true when any of three one-time products is in the purchased
                // state, and each later check runs only while the flag is still false. Example:
                // cero null and infinitos at ordinal 0 give true, so accesa is never inspected.
                if (cero == null)
                    full_access = false;
                else {
                    full_access = cero.purchaseInfo.purchaseData.purchaseState.ordinal() == 0;
                }
                if (!full_access) {
                    if (infinitos == null)
                        full_access = false;
                    else {
                        full_access = infinitos.purchaseInfo.purchaseData.purchaseState.ordinal() == 0;
                    }
                }
                if (!full_access) {
                    if (accesa == null)
                        full_access = false;
                    else {
                        full_access = accesa.purchaseInfo.purchaseData.purchaseState.ordinal() == 0;
                    }
                }

                boolean monthly = false;
                boolean monthly_renewing = false;
                boolean yearly_bought = false;
                boolean yearly_renewing = false;

                // A subscription counts as active only if its transaction exists and is in the
                // purchased state; the renewing flag is copied as stored, and both flags stay
                // false when there is no transaction.
                if (mensual != null) {
                    monthly = mensual.purchaseInfo.purchaseData.purchaseState.ordinal() == 0;
                    monthly_renewing = mensual.purchaseInfo.purchaseData.autoRenewing;

                }

                if (yearly != null) {
                    yearly_bought = yearly.purchaseInfo.purchaseData.purchaseState.ordinal() == 0;
                    yearly_renewing = yearly.purchaseInfo.purchaseData.autoRenewing;
                }

                // The argument order matches showProducts: full access, then the two active flags,
                // then the two renewing flags.
                showProducts(full_access, monthly, yearly_bought, monthly_renewing, yearly_renewing);

                // On the success path this is where the dialog left open by onPostExecute gets
                // closed.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                // No one-time product listing came back, so the dialog is closed and an error is
                // shown in place of the list.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Snackbar.make(coordinatorLayout, R.string.error_billing_unavailable, Snackbar.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
            SharedPreferences.Editor settings = getSharedPreferences(getString(R.string.app_name), 0).edit();
            // The product id becomes the preference key, set to 1 only when the transaction is in
            // the purchased state.
            if (details.purchaseInfo.purchaseData.purchaseState.ordinal() == 0) {
                settings.putInt(productId, 1);
            }

            SharedPreferences settings2 = getSharedPreferences(getString(R.string.app_name), 0);

            // This runs for every purchase callback whatever its state: the device leaves the
            // discount topic and the stored topic flag is cleared.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("anuncios_descuento");
            settings2.edit().putBoolean("topic_descuento", false).apply();
            // The first editor is applied last, after the topic flag's editor; both write to the
            // same file asynchronously.
            settings.apply();
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {

        }

    }
}
