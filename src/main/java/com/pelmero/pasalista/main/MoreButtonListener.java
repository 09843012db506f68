/*
 * Click handler for the more button on a list card. It makes sure MainActivity's static database
 * is open, then shows a popup menu anchored to that button. The menu items are handled by a
 * MoreMenuListener built around this listener's adapter and holder.
 */
package com.pelmero.pasalista.main;

import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.school.db.SchoolDatabaseHelper;
import com.pelmero.pasalista.R;

class MoreButtonListener implements View.OnClickListener {

    final SchoolListAdapter adapter;
    final SchoolListAdapter.ListItemHolder holder;

    MoreButtonListener(SchoolListAdapter adapter, SchoolListAdapter.ListItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {

        try {

            PopupMenu popupMenu = new PopupMenu(view.getContext(), holder.moreButton);

            // listType 1 uses the evaluation menu; any value other than 0 or 1 leaves the popup
            // empty.
            if(adapter.listType == 0) {

                popupMenu.inflate(R.menu.more_menu);
            }else if(adapter.listType == 1){

                popupMenu.inflate(R.menu.more_menu_eval);
            }
            //movimiento en la bd si cerro de forma inesperada

            if(MainActivity.database != null) {

                // Reopens a closed or missing database through SchoolDatabaseHelper before any
                // menu action runs SQL.
                if (!MainActivity.database.isOpen()) {

                    SchoolDatabaseHelper dbHelper =
                            new SchoolDatabaseHelper(adapter.context);

                    MainActivity.database = dbHelper.getWritableDatabase();
                }

            }else{

                SchoolDatabaseHelper dbHelper =
                        new SchoolDatabaseHelper(adapter.context);

                MainActivity.database = dbHelper.getWritableDatabase();
            }

            // Each click creates a fresh MoreMenuListener that wraps this listener, so the menu
            // actions see the same adapter and holder.
            popupMenu.setOnMenuItemClickListener(new MoreMenuListener(this));
            popupMenu.show();


        } catch (Exception ex) {

            // Any failure, including a database that cannot be opened, is only logged, and no menu
            // appears.
            Log.e("ERROR: ", ex.toString());
        }
    }
}
