/*
 * Neutral button of the PDF watch-video dialog: it dismisses the dialog and starts
 * InAppProductsActivity from the adapter's context.
 */
package com.pelmero.pasalista.main;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelmero.pasalista.subscribe.InAppProductsActivity;

class PdfInAppDialogListener implements DialogInterface.OnClickListener {
    final MoreMenuListener menuListener;

    PdfInAppDialogListener(MoreMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        // The adapter's context is captured in onCreateViewHolder, so it is set once any card has
        // been created.
        Intent intent = new Intent(menuListener.moreButtonListener.adapter.context, InAppProductsActivity.class);
        menuListener.moreButtonListener.adapter.context.startActivity(intent);
    }
}
