/*
 * Binds each SkuDetails in the list from InAppProductsActivity to a card showing title,
 * description, price and icon, and wires up the card's two buttons. Five constructor flags set
 * each buy button's state: one flag covers all three one-time product ids, and the other four mark
 * the two subscriptions as active and as auto-renewing. A buy click either starts a purchase or
 * subscription through the shared BillingProcessor or, for an active renewing subscription, opens
 * the Play Store subscriptions page. An about click opens the matching explanation screen.
 */
package com.pelmero.pasalista.subscribe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;

import com.pelmero.pasalista.R;

import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder> {

    /**
     * This is the same list instance the activity built, not a copy, so its size at bind time
     * drives getItemCount.
     */
    private List<SkuDetails> products;
    private BillingProcessor billing;
    /**
     * Taken from the parent in onCreateViewHolder and later cast to Activity for purchase calls,
     * so it must be set before any click and must come from an activity.
     */
    private Context context;
    /**
     * A single flag for pasapuntos_infinitos, cero_publicidad and acceso_total: when true, every
     * one of those cards shows as purchased.
     */
    private boolean purchased;
    private boolean monthlyActive, annualActive;
    private boolean monthlyRenewing, annualRenewing;



    SubscriptionAdapter(List<SkuDetails> products,BillingProcessor billing, boolean purchased,
                        boolean monthlyActive, boolean annualActive, boolean monthlyRenewing, boolean annualRenewing) {
        this.products = products;
        this.billing = billing;
        this.purchased = purchased;
        this.monthlyActive = monthlyActive;
        this.annualActive = annualActive;
        this.monthlyRenewing = monthlyRenewing;
        this.annualRenewing = annualRenewing;
    }

    @Override
    public int getItemCount() {
        // Throws if products is null, so the adapter must only be built with a non-null list, as
        // the activity checks before calling showProducts.
        return products.size();
    }

    @Override
    public SubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Keeps the parent's context for the click handlers; every holder is created for this same
        // RecyclerView.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_subscription, parent, false);
        return new SubscriptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubscriptionViewHolder holder, final int position) {
        TextView title = holder.titleView;
        TextView description = holder.descriptionView;
        TextView price = holder.priceView;
        ImageView icon = holder.iconView;
        Button buy = holder.buyButton;
        ImageButton about = holder.aboutButton;

        // Asks the library to refresh owned purchases on every bind, so once per card shown.
        billing.loadOwnedPurchasesFromGoogle();
        title.setText(products.get(position).title);
        description.setText(products.get(position).description);
        price.setText(products.get(position).priceText);
        // These are separate if statements, not an else-if chain; because the ids differ, at most
        // one branch matches per card.
        if (products.get(position).productId.equals("pasapuntos_infinitos")) {
            icon.setImageDrawable(context.getDrawable(R.drawable.gold_icon));
            // An owned one-time product gets a greyed, disabled button reading purchased, so no
            // second purchase can start from it.
            if (purchased) {
                buy.setActivated(false);
                buy.setBackgroundColor(buy.getContext().getResources().getColor(R.color.disabled_color));
                buy.setText(R.string.purchased);
                buy.setEnabled(false);
            }
        } if (products.get(position).productId.equals("cero_publicidad")) {
            icon.setImageDrawable(context.getDrawable(R.drawable.gold_icon));
            if (purchased) {
                buy.setActivated(false);
                buy.setBackgroundColor(buy.getContext().getResources().getColor(R.color.disabled_color));
                buy.setText(R.string.purchased);
                buy.setEnabled(false);
            }
        } if (products.get(position).productId.equals("acceso_total")) {
            icon.setImageDrawable(context.getDrawable(R.drawable.gold_icon));
            if (purchased) {
                buy.setActivated(false);
                buy.setBackgroundColor(buy.getContext().getResources().getColor(R.color.disabled_color));
                buy.setText(R.string.purchased);
                buy.setEnabled(false);
            }
        } if (products.get(position).productId.equals("suscripcion_semestral")) {
            icon.setImageDrawable(context.getDrawable(R.drawable.gold_icon));
            // An active subscription keeps its button enabled but greyed. Its text becomes cancel
            // when it auto-renews and reestablish when it does not, and the click handler below
            // branches on that text. Example: monthlyActive true and monthlyRenewing false show
            // reestablish, and a click calls subscribe again.
            if (monthlyActive) {
                buy.setActivated(true);
                buy.setBackgroundColor(buy.getContext().getResources().getColor(R.color.disabled_color));
                if (!monthlyRenewing) {
                    buy.setText(R.string.reestablish);
                } else {
                    buy.setText(R.string.cancel);
                }
                buy.setEnabled(true);
            }
        } if (products.get(position).productId.equals("suscripcion_anual")) {
            icon.setImageDrawable(context.getDrawable(R.drawable.gold_icon));
            if (annualActive) {
                buy.setActivated(true);
                buy.setBackgroundColor(buy.getContext().getResources().getColor(R.color.disabled_color));
                if (!annualRenewing) {
                    buy.setText(R.string.reestablish);
                } else {
                    buy.setText(R.string.cancel);
                }
                buy.setEnabled(true);
            }
        }

        // Only the three ids that have an explanation screen react; the about button does nothing
        // on the other two cards.
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (products.get(position).productId.equals("acceso_total")) {
                    Intent intent = new Intent(context, AccesoTotalExplanationActivity.class);
                    context.startActivity(intent);
                }

                if (products.get(position).productId.equals("suscripcion_semestral")) {
                    Intent intent = new Intent(context, SuscripcionMensualExplanationActivity.class);
                    context.startActivity(intent);
                }

                if (products.get(position).productId.equals("suscripcion_anual")) {
                    Intent intent = new Intent(context, SuscripcionAnualExplanationActivity.class);
                    context.startActivity(intent);
                }
            }
        });


        // One-time ids call purchase; subscription ids call subscribe unless the button reads
        // cancel.
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (products.get(position).productId.equals("pasapuntos_infinitos")) {
                    billing.purchase((Activity)context,"pasapuntos_infinitos");
                }

                if (products.get(position).productId.equals("cero_publicidad")) {
                    billing.purchase((Activity)context,"cero_publicidad");
                }

                if (products.get(position).productId.equals("acceso_total")) {
                    billing.purchase((Activity)context,"acceso_total");
                }

                if (products.get(position).productId.equals("suscripcion_semestral")) {
                    // Compares the displayed text with the cancel string, so the label set during
                    // binding is what chooses between managing and buying the subscription.
                    if (buy.getText().equals(context.getString(R.string.cancel))) {

                        // Opens the Play Store account subscriptions page; if no app can handle
                        // this view intent, a second view intent is tried.
                        try {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions")));
                        } catch (ActivityNotFoundException anfe) {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + R.string.app_name)));
                        }

                    } else
                        billing.subscribe((Activity)context,"suscripcion_semestral");
                }

                // Same logic as the suscripcion_semestral branch, using the yearly id and flags.
                if (products.get(position).productId.equals("suscripcion_anual")) {
                    if (buy.getText().equals(context.getString(R.string.cancel))) {

                        try {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions")));
                        } catch (ActivityNotFoundException anfe) {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + R.string.app_name)));
                        }

                    } else
                        billing.subscribe((Activity)context,"suscripcion_anual");
                }
            }
        });

    }


    /**
     * Looks up the six card views once per inflated card, so each bind reuses them.
     */
    public static class SubscriptionViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView descriptionView;
        TextView priceView;
        ImageView iconView;
        Button buyButton;
        ImageButton aboutButton;

        public SubscriptionViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.subs_title);
            descriptionView = view.findViewById(R.id.subs_description);
            priceView = view.findViewById(R.id.subs_price);
            iconView = view.findViewById(R.id.subs_sku_icon);
            buyButton = view.findViewById(R.id.btn_buy);
            aboutButton = view.findViewById(R.id.btn_about);
        }
    }
}
