/*
 * Accept button of the storage-permission rationale dialog on the PDF path: it dismisses the
 * dialog and asks the system for WRITE_EXTERNAL_STORAGE.
 */
package com.pelmero.pasalista.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class PdfPermissionDialogListener implements DialogInterface.OnClickListener {
    final MoreMenuListener menuListener;

    PdfPermissionDialogListener(MoreMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        // Request code 100 matches the direct request in MoreMenuListener's PDF case, so both PDF
        // routes reach the permission result with one code. The cast needs the adapter context to
        // be an Activity.
        ActivityCompat.requestPermissions((Activity)
                        menuListener.moreButtonListener.adapter.context,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                100);

    }
}
