/*
 * Positive button of the archive dialog. It sets _EXTRA2 to 'true' and _EXTRA3 to '0' on the
 * LISTAS row of the tapped card, then removes that card from the adapter.
 */
package com.pelmero.pasalista.main;

import android.content.DialogInterface;

import app.school.data.model.ListItem;

class ArchiveDialogListener implements DialogInterface.OnClickListener {
    final MoreMenuListener menuListener;

    ArchiveDialogListener(MoreMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        // _EXTRA3 is the column that onRowMoved fills with positions 1 and up, so 0 sets this row
        // apart from every ordered row.
        String queryUpdate = "UPDATE LISTAS SET _EXTRA2 = 'true', _EXTRA3 = '0' WHERE _id = "
                + ((ListItem)menuListener.moreButtonListener.adapter.items.get(menuListener.moreButtonListener.holder.getAdapterPosition())).getId();

        MainActivity.database.execSQL(queryUpdate);

        menuListener.moreButtonListener.adapter.items.remove(menuListener.moreButtonListener.holder.getAdapterPosition());
        menuListener.moreButtonListener.adapter.notifyItemRemoved(menuListener.moreButtonListener.holder.getAdapterPosition());
        menuListener.moreButtonListener.adapter.notifyDataSetChanged();
    }
}
