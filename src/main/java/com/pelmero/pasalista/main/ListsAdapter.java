/*
 * Shows archived class lists, mixed with native ads, in a RecyclerView and handles the More menu
 * on each list card. Entries that cast to ListItem use view type 1 and the cards_list layout.
 * Every other entry uses type 0 and is bound as a UnifiedNativeAd template. Drags reported by
 * ArchivedListTouchCallback reach moveItem, which reorders items and writes each list's position
 * into LISTAS._EXTRA3 through the static MainActivity.database. The menu listeners use that same
 * connection and reopen it when it is null or closed. Menu choices either open edit, report,
 * statistics or evaluation activities with the list's names and id, or change the database by
 * unarchiving or deleting the list and its dependent rows. The context field is only assigned in
 * onCreateViewHolder, so a row must have been created before any move or menu handler runs.
 */
package com.pelmero.pasalista.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.school.db.SchoolDatabaseHelper;
import app.school.data.model.ListItem;

import com.pelmero.pasalista.R;
import com.pelmero.pasalista.edit.EditListActivity;
import com.pelmero.pasalista.evaluation.EvaluationActivity;
import com.pelmero.pasalista.report.CsvReportActivity;
import com.pelmero.pasalista.report.CsvReportEvalActivity;
import com.pelmero.pasalista.report.PdfReportActivity;
import com.pelmero.pasalista.reportEval.PdfReportEvalActivity;
import com.pelmero.pasalista.statistics.StatisticsActivity;
import com.pelmero.pasalista.statisticseval.StatisticsEvalActivity;
import com.pelmero.pasalista.subscribe.InAppProductsActivity;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements the drag hooks moveItem, onItemSelected and onItemReleased, so
 * ArchivedListTouchCallback can reorder cards and highlight the one being dragged. The card click
 * handler comes from ListsPageFragment and depends on reportType.
 */
public class ListsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ArchivedListTouchCallback.ArchivedListTouchListener{

    /**
     * Holds ListItem rows and ad objects in one list, and getItemViewType chooses the layout by
     * cast. The same ArrayList instance is reordered by moveItem, shrunk by unarchive and delete,
     * and assigned to MainActivity.reportItems when storage permission is requested.
     */
    ArrayList<Object> items;
    /**
     * Stays null until onCreateViewHolder runs. Binding, moving and every menu listener read it.
     * The watch-video listeners cast it to MainActivity, and the permission paths cast it to
     * Activity.
     */
    Context context;
    /**
     * A value of 1 enables the badge touch action and skips the free report count for PDF and CSV
     * reports. It is also sent as the acceso_total extra to the PDF evaluation report.
     */
    int accessLevel;
    /**
     * Receives onItemAction with the card's holder when the badge is pressed down. It is only
     * attached while accessLevel is 1.
     */
    private ViewHolderActionListener listener;
    /**
     * Set by whichever watch-video button was pressed last. The PDF and CSV ad listeners both call
     * show() on this field once their load finishes.
     */
    RewardedVideoAd rewardedVideoAd;
    /*** reportType: 0 = attendance, 1 = evaluation*/
    int reportType;
    /**
     * Only stores the arguments. The context is not known yet and is taken from the parent of the
     * first view holder created.
     */
    ListsAdapter(ArrayList<Object> items, int acceso_total, ViewHolderActionListener listener, int reportType){
        this.items = items;
        this.accessLevel = acceso_total;
        this.listener = listener;
        this.reportType = reportType;
    }

    /**
     * Returns 1 when the entry casts to ListItem and 0 otherwise. The cast itself is the test, so
     * a ClassCastException, or any other exception such as an out-of-range index, selects the
     * native ad layout. Any non-ListItem object therefore goes through case 0 of both
     * onCreateViewHolder and onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        try{
            ListItem item = (ListItem) items.get(position);
            return 1;
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Counts ads and lists alike, because both are stored in items.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        // The constructor takes no Context, so this assignment supplies the one that moveItem, the
        // color lookups and all menu, dialog and ad listeners use later.
        this.context = parent.getContext();
        switch (viewType){
            case 0:
                // Ad row. Its template gets a style and the ad in onBindViewHolder.
                View rowNativeAd = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_native, parent, false);
                return new NativeAdViewHolder(rowNativeAd);
            case 1:
                View rowList = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_list, parent, false);
                // The card click goes to a static listener on ListsPageFragment, chosen by
                // reportType. If reportType is neither 0 nor 1, the card gets no click listener at
                // all.
                if (reportType == 0){
                    rowList.setOnClickListener(ListsPageFragment.studentsClickListener);
                }
                else if (reportType == 1){
                    rowList.setOnClickListener(ListsPageFragment.evaluationClickListener);
                }
                /*Get transparency mode*/
                SharedPreferences prefs = parent.getContext()
                        .getSharedPreferences(parent.getContext().getString(R.string.app_name),
                                Context.MODE_PRIVATE);
                // The preferences file is named after the app_name string. The transparency flag
                // defaults to false, which leaves cards fully opaque; true draws each card at 85%
                // opacity. The value is read each time a card view is inflated, not each time it
                // is bound.
                boolean currentMode = prefs.getBoolean("transparency",false);
                if (currentMode)
                    rowList.setAlpha(0.85f);
                else
                    rowList.setAlpha(1f);
                return new ListViewHolder(rowList);
            // getItemViewType only returns 0 or 1, so this adapter's own view types never reach
            // this branch.
            default:
                return null;
        }
    }

    /**
     * Moves one entry by bubbling it through adjacent swaps, so every entry between the two
     * positions shifts by one, then stores the whole order. Example with old 1 and new 3:
     * swap(1,2) and then swap(2,3) leave the dragged item at 3, and the items that were at 2 and 3
     * move to 1 and 2.
     */
    @Override
    public void moveItem (int oldPosition, int newPosition) {
        try {
            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else {
                // Moving up works the same way in reverse. Old 4 and new 2 run swap(4,3) and then
                // swap(3,2). Equal positions perform no swap.
                for (int i = oldPosition; i > newPosition; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }
            // Runs before any database work, so the RecyclerView has already moved the row even if
            // the writes below throw.
            notifyItemMoved(oldPosition, newPosition);
            // Reuses the static MainActivity.database and opens a new writable connection from
            // SchoolDatabaseHelper when it is null or closed. The menu listeners repeat the same
            // check before their SQL runs.
            if (MainActivity.database != null){
                if (!MainActivity.database.isOpen()){
                    MainActivity.database = new SchoolDatabaseHelper(context).getWritableDatabase();
                }
            }
            else{
                MainActivity.database = new SchoolDatabaseHelper(context).getWritableDatabase();
            }

            // Rewrites _EXTRA3 for every row with its 1-based index. After the example above, the
            // entry at index 0 stores 1 and the entry at index 3 stores 4. Each entry is cast to
            // ListItem, so a non-list entry or an SQL error ends the loop, leaves the later rows
            // unwritten, and is only logged under row_moved.
            for (int i = 0; i < items.size(); i ++) {
                String query = "UPDATE LISTAS SET _EXTRA3 = "+ (i+1) + " WHERE _id = "+ ((ListItem)items.get(i)).getId();
                MainActivity.database.execSQL(query);
            }
        } catch (Exception e) {
            Log.w("row_moved", e.toString());
        }
    }

    /**
     * Drag start from ArchivedListTouchCallback: tints the grabbed card with gray_2 until
     * onItemReleased runs.
     */
    @Override
    public void onItemSelected(ListViewHolder viewHolder) {
        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.gray_2));
    }

    @Override
    public void onItemReleased(ListViewHolder viewHolder) {
        // Color 0 is fully transparent ARGB, which removes the gray tint applied in
        // onItemSelected.
        viewHolder.itemView.setBackgroundColor(0);
    }

    /**
     * Chooses the branch with getItemViewType rather than the holder's class. Ad rows receive
     * their native ad. List rows receive their texts, badge color and letter, the optional badge
     * touch action and a fresh More button listener.
     */
    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)){
            case 0:
                try{
                    // A failure to cast the entry or to fill the template is logged under error
                    // native ads, and the row stays unfilled instead of stopping the list.
                    UnifiedNativeAd ad = (UnifiedNativeAd) items.get(position);
                    NativeAdViewHolder view = (NativeAdViewHolder) holder;

                    // An empty builder gives the template its default style.
                    NativeTemplateStyle styles = new
                            NativeTemplateStyle.Builder().build();

                    view.template.setStyles(styles);

                    view.template.setNativeAd(ad);
                }catch(Exception e){
                    Log.w("error native ads:", e.toString());
                }
                break;
            case 1:
                ListViewHolder viewHolder = (ListViewHolder) holder;
                TextView schoolName = viewHolder.schoolName;
                TextView groupName = viewHolder.groupName;
                TextView subjectName = viewHolder.subjectName;
                TextView rounded = viewHolder.roundedBadge;

                //Only users with full access get the touch action on the badge
                if(accessLevel == 1) {
                    // Reacts to touch-down rather than a click, so listener.onItemAction gets the
                    // holder as soon as the badge is pressed. Returning false leaves the event
                    // unconsumed, so other handlers still see it.
                    rounded.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            if (action == MotionEvent.ACTION_DOWN) {
                                listener.onItemAction(viewHolder);
                            }
                            return false;
                        }
                    });
                }
                //Get the color scheme selected by user:
                String colorKey = ((ListItem) items.get(viewHolder.getAdapterPosition())).getColorKey();
                // The key is read by adapter position, not by the position argument. A list with
                // no stored key is drawn as key "1", which is green.
                if (colorKey == null){
                    colorKey = "1";
                }
                //Get the rounded widget of the card and print
                //The corresponding color
                Drawable circle = rounded.getBackground();
                // Keys "1" to "10" each select one color resource. The badge background may be a
                // ShapeDrawable, GradientDrawable or ColorDrawable, and each type is colored
                // through its own setter. Any other type is left alone. mutate() gives this card
                // its own drawable state, so other views that share the resource keep their color.
                // A key outside "1" to "10", such as "11", changes nothing, and the badge keeps
                // whatever color its background already had.
                if (colorKey.equals("1")) {
                    if (circle instanceof ShapeDrawable) {
                        ((ShapeDrawable) circle.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.green));
                    } else if (circle instanceof GradientDrawable) {
                        ((GradientDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.green));
                    } else if (circle instanceof ColorDrawable) {
                        ((ColorDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.green));
                    }
                }
                if (colorKey.equals("2")) {
                    if (circle instanceof ShapeDrawable) {
                        ((ShapeDrawable) circle.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.green_2));
                    } else if (circle instanceof GradientDrawable) {
                        ((GradientDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.green_2));
                    } else if (circle instanceof ColorDrawable) {
                        ((ColorDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.green_2));
                    }
                }
                if (colorKey.equals("3")) {
                    if (circle instanceof ShapeDrawable) {
                        ((ShapeDrawable) circle.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.blue));
                    } else if (circle instanceof GradientDrawable) {
                        ((GradientDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.blue));
                    } else if (circle instanceof ColorDrawable) {
                        ((ColorDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.blue));
                    }
                }
                if (colorKey.equals("4")) {
                    if (circle instanceof ShapeDrawable) {
                        ((ShapeDrawable) circle.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.blue_2));
                    } else if (circle instanceof GradientDrawable) {
                        ((GradientDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.blue_2));
                    } else if (circle instanceof ColorDrawable) {
                        ((ColorDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.blue_2));
                    }
                }
                if (colorKey.equals("5")) {
                    if (circle instanceof ShapeDrawable) {
                        ((ShapeDrawable) circle.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.red));
                    } else if (circle instanceof GradientDrawable) {
                        ((GradientDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.red));
                    } else if (circle instanceof ColorDrawable) {
                        ((ColorDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.red));
                    }
                }
                if (colorKey.equals("6")) {
                    if (circle instanceof ShapeDrawable) {
                        ((ShapeDrawable) circle.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.yellow));
                    } else if (circle instanceof GradientDrawable) {
                        ((GradientDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.yellow));
                    } else if (circle instanceof ColorDrawable) {
                        ((ColorDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.yellow));
                    }
                }
                if (colorKey.equals("7")) {
                    if (circle instanceof ShapeDrawable) {
                        ((ShapeDrawable) circle.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.pink));
                    } else if (circle instanceof GradientDrawable) {
                        ((GradientDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.pink));
                    } else if (circle instanceof ColorDrawable) {
                        ((ColorDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.pink));
                    }
                }
                if (colorKey.equals("8")) {
                    if (circle instanceof ShapeDrawable) {
                        ((ShapeDrawable) circle.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.orange));
                    } else if (circle instanceof GradientDrawable) {
                        ((GradientDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.orange));
                    } else if (circle instanceof ColorDrawable) {
                        ((ColorDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.orange));
                    }
                }
                if (colorKey.equals("9")) {
                    if (circle instanceof ShapeDrawable) {
                        ((ShapeDrawable) circle.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.black));
                    } else if (circle instanceof GradientDrawable) {
                        ((GradientDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.black));
                    } else if (circle instanceof ColorDrawable) {
                        ((ColorDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.black));
                    }
                }
                // equals compares the whole string, so "10" selects morado only and never matches
                // the "1" branch.
                if (colorKey.equals("10")) {
                    if (circle instanceof ShapeDrawable) {
                        ((ShapeDrawable) circle.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.morado));
                    } else if (circle instanceof GradientDrawable) {
                        ((GradientDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.morado));
                    } else if (circle instanceof ColorDrawable) {
                        ((ColorDrawable) circle.mutate()).setColor(ContextCompat.getColor(context, R.color.morado));
                    }
                }

                // The entry is fetched again by adapter position. The school text is the
                // archived_list string placed directly before the school name, with no separator
                // added here.
                ListItem datos = (ListItem)items.get(viewHolder.getAdapterPosition());
                schoolName.setText(context.getString(R.string.archived_list)+datos.getSchoolName());
                groupName.setText(datos.getGroupName());
                subjectName.setText(datos.getSubjectName());
                // The badge shows the school's first character in upper case, so a school named
                // "north" gives "N". An empty school name makes charAt(0) throw
                // StringIndexOutOfBoundsException.
                String firstLetter = "" + datos.getSchoolName().charAt(0);
                rounded.setText(firstLetter.toUpperCase());

                // A new listener is made on every bind and keeps this holder. The menu acts on the
                // entry found at the holder's adapter position when an item is chosen, not on the
                // position it had when bound.
                viewHolder.moreButton.setOnClickListener(new MoreButtonListener(this, viewHolder));
                break;
        }
    }

    /**
     * MoreButtonListener gets the actions to do when
     * the user clicks on More button
     */
    class MoreButtonListener implements View.OnClickListener{

        /**
         * adapter is the outer ListsAdapter, passed in explicitly so the nested listeners can
         * reach its context, items, reportType and accessLevel. holder locates the card through
         * getAdapterPosition each time it is needed.
         */
        final ListsAdapter adapter;
        final ListViewHolder holder;

        MoreButtonListener(ListsAdapter adapter, ListViewHolder holder){
            this.adapter = adapter;
            this.holder = holder;
        }

        /*** onClick opens the More menu of the list and add a listener to every item of the menu */
        @Override
        public void onClick(final View v) {
            // Makes sure the static database is open, then inflates more_menu_archived anchored on
            // the card's More button. Any exception is logged under ERROR and no menu appears.
            try {
                //Check database
                if (MainActivity.database != null){
                    if (!MainActivity.database.isOpen()){
                        MainActivity.database = new SchoolDatabaseHelper(adapter.context).getWritableDatabase();
                    }
                }
                else{
                    MainActivity.database = new SchoolDatabaseHelper(adapter.context).getWritableDatabase();
                }

                //The kebab header is clicked
                PopupMenu popupMenu = new PopupMenu(v.getContext(), holder.moreButton);
                //Add listener for the menu
                popupMenu.inflate(R.menu.more_menu_archived);
                // The handler receives this listener, so it and the dialog listeners it creates
                // reach the adapter through moreListener.
                popupMenu.setOnMenuItemClickListener(new MoreButtonListener.MoreMenuItemListener(this));
                //Show the menu
                popupMenu.show();
            }catch(Exception e){
                Log.e("ERROR: ", e.toString());
            }
        }

        /**
         * MoreMenuItemListener gets the actions to do if the user selects
         * an option from the Menu (Edit, Create report, Delete)
         */
        class MoreMenuItemListener implements PopupMenu.OnMenuItemClickListener{

            /**
             * Path back to the More button listener. Every dialog and ad listener created below
             * reaches the adapter and the holder through it.
             */
            final MoreButtonListener moreListener;

            MoreMenuItemListener(MoreButtonListener moreListener){
                this.moreListener = moreListener;
            }

            /**
             * Returns true for each handled item, including those that only show a dialog and then
             * break out to the final return. It returns false for an unknown id and whenever an
             * exception is caught.
             */
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Repeats the open-or-reopen check because the unarchive and delete listeners
                // below run SQL on MainActivity.database without checking it themselves.
                try {
                    //Check database
                    if (MainActivity.database != null){
                        if (!MainActivity.database.isOpen()){
                            MainActivity.database = new SchoolDatabaseHelper(moreListener.adapter.context).getWritableDatabase();
                        }
                    }
                    else{
                        MainActivity.database = new SchoolDatabaseHelper(moreListener.adapter.context).getWritableDatabase();
                    }

                    switch(menuItem.getItemId()){
                        // Delete first asks for confirmation. DeleteListClickListener does all the
                        // removal, and No only dismisses the dialog.
                        case R.id.item_delete_list_arc: //Delete
                            //Create the Delete alert
                            AlertDialog.Builder builder_arc = new AlertDialog.Builder(moreListener.adapter.context);
                            //Set title and create the message
                            builder_arc.setTitle(moreListener.adapter.context.getResources().getString(R.string.delete));
                            builder_arc.setMessage(moreListener.adapter.context.getResources().getString(R.string.delete_list));

                            builder_arc.setPositiveButton(moreListener.adapter.context.getResources().getString(R.string.yes), new DeleteListClickListener(this));
                            builder_arc.setNegativeButton(moreListener.adapter.context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog deleteDialog = builder_arc.create();
                            deleteDialog.show();
                            break;
                        // Passes the list's three names and its id. The extra keys nameSchool,
                        // group, subject and _list_id are the same ones the report and statistics
                        // intents below use.
                        case R.id.item_edit_list_arc: {//Edit
                                Intent editIntent = new Intent(moreListener.adapter.context, EditListActivity.class);
                                ListItem item = (ListItem)moreListener.adapter.items.get(holder.getAdapterPosition());

                                String nameSchool = item.getSchoolName();
                                String group = item.getGroupName();
                                String subject = item.getSubjectName();
                                int id = item.getId();

                                //Build intent
                                editIntent.putExtra("nameSchool", nameSchool);
                                editIntent.putExtra("group", group);
                                editIntent.putExtra("subject", subject);
                                editIntent.putExtra("_list_id", id);

                                moreListener.adapter.context.startActivity(editIntent);
                                break;
                        }
                        // PDF report. Without the storage permission, the holder position and the
                        // items list are stored in MainActivity's static fields first. The request
                        // then uses code 100, while the CSV path uses 200, so the two requests
                        // stay distinct in the activity's permission callback.
                        case R.id.item_create_report_pdf_arc:
                            Dialog dialogo;
                            /*Make sure to have permissions for write to SDcard*/
                            int permissionCheck = ContextCompat.checkSelfPermission(moreListener.adapter.context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                MainActivity.selectedIndex = holder.getAdapterPosition();
                                MainActivity.reportItems = moreListener.adapter.items;
                                // When no rationale is needed, the permission is requested at
                                // once. Returning here skips dialogo.show() below, because no
                                // dialog is built on this path.
                                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) moreListener.adapter.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    ActivityCompat.requestPermissions
                                            ((Activity) moreListener.adapter.context,
                                             new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                             100);
                                    return true;
                                }
                                else{
                                    // Otherwise an explanation dialog is built. Its Accept button,
                                    // handled by PdfPermissionClickListener, requests the
                                    // permission again with code 100.
                                    AlertDialog.Builder builder_pdf_permission = new AlertDialog.Builder(moreListener.adapter.context);
                                    builder_pdf_permission.setTitle(moreListener.adapter.context.getResources().getString(R.string.neccessary_permission));
                                    builder_pdf_permission.setMessage(moreListener.adapter.context.getResources().getString(R.string.neccessary_permission_message));
                                    builder_pdf_permission.setPositiveButton(moreListener.adapter.context.getResources().getString(R.string.accept), new PdfPermissionClickListener(this));
                                    dialogo = builder_pdf_permission.create();
                                }
                            }
                            else {
                                //Check free reports counter for pdf reports
                                int free_reports_count = moreListener.adapter.context.getSharedPreferences(moreListener.adapter.context
                                        .getString(R.string.app_name), Context.MODE_PRIVATE).getInt("free_reports", 3);

                                //Check if user already buy access or use free reports
                                if (moreListener.adapter.accessLevel == 1 || free_reports_count > 0){
                                    // Reached when accessLevel is 1 or when free_reports, which
                                    // reads as 3 if it was never stored, is above zero. With a
                                    // count of 0 and accessLevel 0, the flow goes to the video
                                    // offer instead. This branch reads the counter but does not
                                    // change it.
                                    ListItem datos = (ListItem) moreListener.adapter.items.get(holder.getAdapterPosition());
                                    String school = datos.getSchoolName();
                                    String grupo = datos.getGroupName();
                                    String asignatura = datos.getSubjectName();
                                    int lis_id = datos.getId();

                                    Intent intentPdfs;
                                    // reportType chooses the attendance or the evaluation PDF
                                    // activity, and only the evaluation activity also gets
                                    // acceso_total. Any other reportType opens nothing, yet the
                                    // method still returns true.
                                    switch (moreListener.adapter.reportType){
                                        case 0:
                                            intentPdfs = new Intent(moreListener.adapter.context, PdfReportActivity.class);
                                            intentPdfs.putExtra("nameSchool", school);
                                            intentPdfs.putExtra("group",grupo);
                                            intentPdfs.putExtra("subject",asignatura);
                                            intentPdfs.putExtra("_list_id",lis_id);
                                            moreListener.adapter.context.startActivity(intentPdfs);
                                            break;
                                        case 1:
                                            intentPdfs = new Intent(moreListener.adapter.context, PdfReportEvalActivity.class);
                                            intentPdfs.putExtra("nameSchool", school);
                                            intentPdfs.putExtra("group",grupo);
                                            intentPdfs.putExtra("subject",asignatura);
                                            intentPdfs.putExtra("_list_id",lis_id);
                                            intentPdfs.putExtra("acceso_total", moreListener.adapter.accessLevel);
                                            moreListener.adapter.context.startActivity(intentPdfs);
                                            break;
                                    }
                                    return true;
                                }
                                else{
                                    // With no access and no free reports, the dialog offers a
                                    // rewarded video that leads to the same report, the in-app
                                    // products screen, or Reject. The list's names and id are
                                    // copied into the video listener now, because the report is
                                    // started later from an ad callback.
                                    ListItem datos = (ListItem) moreListener.adapter.items.get(holder.getAdapterPosition());
                                    String school = datos.getSchoolName();
                                    String grupo = datos.getGroupName();
                                    String asignatura = datos.getSubjectName();
                                    int lis_id = datos.getId();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(moreListener.adapter.context);
                                    builder.setTitle(moreListener.adapter.context.getString(R.string.watch_video));
                                    builder.setMessage(moreListener.adapter.context.getString(R.string.watch_video_message));
                                    builder.setPositiveButton(moreListener.adapter.context.getString(R.string.ver_video),
                                            new PdfWatchVideoClickListener( this, school, grupo, asignatura, lis_id));
                                    builder.setNegativeButton(moreListener.adapter.context.getString(R.string.reject),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.setNeutralButton(moreListener.adapter.context.getString(R.string.inapp_products), new PdfInAppProductsClickListener(this));
                                    dialogo = builder.create();
                                }
                            }
                            // Shows whichever dialog was built on this path: the permission
                            // explanation or the video offer.
                            dialogo.show();
                            return true;
                        // CSV report: the same flow as the PDF report, but with request code 200,
                        // the CSV activities and the CSV listeners.
                        case R.id.item_create_report_csv_arc: //CREATE REPORT
                            Dialog dialogo_csv;
                            //Make sure to have permissions for write to SDcard
                            int permissionCheckCSV = ContextCompat.checkSelfPermission(moreListener.adapter.context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (permissionCheckCSV != PackageManager.PERMISSION_GRANTED) {
                                MainActivity.selectedIndex = holder.getAdapterPosition();
                                MainActivity.reportItems = moreListener.adapter.items;
                                // The direct request with code 200 returns before
                                // dialogo_csv.show(), because no CSV dialog is built on this path.
                                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) moreListener.adapter.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    ActivityCompat.requestPermissions((Activity)
                                            moreListener.adapter.context,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            200);
                                    return true;
                                }
                                else{
                                    AlertDialog.Builder dialogo_permiso_csv = new AlertDialog.Builder(moreListener.adapter.context);
                                    dialogo_permiso_csv.setTitle(moreListener.adapter.context.getResources().getString(R.string.neccessary_permission));
                                    dialogo_permiso_csv.setMessage(moreListener.adapter.context.getResources().getString(R.string.neccessary_permission_message));
                                    dialogo_permiso_csv.setPositiveButton(moreListener.adapter.context.getResources().getString(R.string.accept), new CsvPermissionClickListener(this));
                                    dialogo_csv = dialogo_permiso_csv.create();
                                }
                            }
                            else {
                                //Check free reports counter for reports
                                int free_reports_count = moreListener.adapter.context.getSharedPreferences(moreListener.adapter.context
                                        .getString(R.string.app_name), Context.MODE_PRIVATE).getInt("free_reports", 3);

                                //Check if user already buy access or use free reports
                                if (moreListener.adapter.accessLevel == 1 || free_reports_count > 0){
                                    // Same access rule as the PDF path: accessLevel 1, or a
                                    // free_reports count above zero with a default of 3.
                                    ListItem datos = (ListItem) moreListener.adapter.items.get(holder.getAdapterPosition());
                                    String nombreEscuela = datos.getSchoolName();
                                    String grupo = datos.getGroupName();
                                    String asignatura = datos.getSubjectName();
                                    int _list_id = datos.getId();
                                    Intent intentCsvs;
                                    // Unlike the PDF evaluation report, the CSV evaluation intent
                                    // carries no acceso_total extra. A reportType outside 0 and 1
                                    // opens nothing.
                                    switch (moreListener.adapter.reportType){
                                        case 0:
                                            intentCsvs = new Intent(moreListener.adapter.context, CsvReportActivity.class);
                                            intentCsvs.putExtra("nameSchool", nombreEscuela);
                                            intentCsvs.putExtra("group",grupo);
                                            intentCsvs.putExtra("subject",asignatura);
                                            intentCsvs.putExtra("_list_id",_list_id);
                                            moreListener.adapter.context.startActivity(intentCsvs);
                                            break;
                                        case 1:
                                            intentCsvs = new Intent(moreListener.adapter.context, CsvReportEvalActivity.class);
                                            intentCsvs.putExtra("nameSchool", nombreEscuela);
                                            intentCsvs.putExtra("group",grupo);
                                            intentCsvs.putExtra("subject",asignatura);
                                            intentCsvs.putExtra("_list_id",_list_id);
                                            moreListener.adapter.context.startActivity(intentCsvs);
                                            break;
                                    }

                                    return true;
                                }
                                else{
                                    // CSV video offer. It is wired to CsvWatchVideoClickListener,
                                    // which loads a different rewarded ad unit string from the PDF
                                    // path.
                                    ListItem datos = (ListItem) moreListener.adapter.items.get(holder.getAdapterPosition());
                                    String school = datos.getSchoolName();
                                    String grupo = datos.getGroupName();
                                    String asignatura = datos.getSubjectName();
                                    int lis_id = datos.getId();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(moreListener.adapter.context);
                                    builder.setTitle(moreListener.adapter.context.getString(R.string.watch_video));
                                    builder.setMessage(moreListener.adapter.context.getString(R.string.watch_video_message));
                                    builder.setPositiveButton(moreListener.adapter.context.getString(R.string.ver_video),
                                            new CsvWatchVideoClickListener( this, school, grupo, asignatura, lis_id));
                                    builder.setNegativeButton(moreListener.adapter.context.getString(R.string.reject),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.setNeutralButton(moreListener.adapter.context.getString(R.string.inapp_products), new CsvInAppProductsClickListener(this));
                                    dialogo_csv = builder.create();
                                }
                            }
                            dialogo_csv.show();
                            return true;
                        // Opens attendance or evaluation statistics depending on reportType, with
                        // the same four extras either way. Any other reportType falls through to
                        // return true with nothing opened.
                        case R.id.item_statistics_arc: //STATISTICS

                            switch(moreListener.adapter.reportType){
                                case 0:
                                    Intent intent = new Intent(moreListener.adapter.context, StatisticsActivity.class);
                                    /*Get the last item selected and pass it to next activity*/
                                    ListItem datos = (ListItem) moreListener.adapter.items.get(holder.getAdapterPosition());
                                    String nameSchool = datos.getSchoolName();
                                    String group = datos.getGroupName();
                                    String subject = datos.getSubjectName();
                                    int _list_id = datos.getId();

                                    intent.putExtra("nameSchool",nameSchool);
                                    intent.putExtra("group",group);
                                    intent.putExtra("subject",subject);
                                    intent.putExtra("_list_id",_list_id);

                                    moreListener.adapter.context.startActivity(intent);
                                    return true;
                                case 1:
                                    Intent intentEval = new Intent(moreListener.adapter.context, StatisticsEvalActivity.class);
                                    ListItem datosEval = (ListItem) moreListener.adapter.items.get(holder.getAdapterPosition());
                                    String nameSchoolEval = datosEval.getSchoolName();
                                    String groupEval = datosEval.getGroupName();
                                    String subjectEval = datosEval.getSubjectName();
                                    int _list_idEval = datosEval.getId();

                                    intentEval.putExtra("nameSchool",nameSchoolEval);
                                    intentEval.putExtra("group",groupEval);
                                    intentEval.putExtra("subject",subjectEval);
                                    intentEval.putExtra("_list_id",_list_idEval);
                                    moreListener.adapter.context.startActivity(intentEval);

                                    return true;
                            }
                            return true;

                        // Evaluation settings need only the list id. The names are not passed.
                        case R.id.item_config_evaluation_arc: //Evaluation config
                            int list_id = ((ListItem) moreListener.adapter.items.get(holder.getAdapterPosition())).getId();
                            Intent intentEval = new Intent(moreListener.adapter.context, EvaluationActivity.class);
                            intentEval.putExtra("_list_id",list_id);
                            moreListener.adapter.context.startActivity(intentEval);
                            return true;

                        // The unarchive confirmation's Yes button runs UnarchiveClickListener,
                        // which updates the row and removes the card. No only dismisses the
                        // dialog.
                        case R.id.item_archive_list_arc://Unarchive list
                            //Create the unarchive alert
                            AlertDialog.Builder unarchiveListBuild = new AlertDialog.Builder(moreListener.adapter.context);
                            //Set title and create the message
                            unarchiveListBuild.setTitle(moreListener.adapter.context.getResources().getString(R.string.unarchive));
                            unarchiveListBuild.setMessage(moreListener.adapter.context.getResources().getString(R.string.unarchive_list));

                            unarchiveListBuild.setPositiveButton(moreListener.adapter.context.getResources().getString(R.string.yes),
                                    new UnarchiveClickListener(this));
                            unarchiveListBuild.setNegativeButton(moreListener.adapter.context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialogo_unarchive = unarchiveListBuild.create();
                            dialogo_unarchive.show();
                            break;
                        // Unknown menu ids are reported as not handled.
                        default:
                            return false;
                    }
                }catch(ArrayIndexOutOfBoundsException e){
                    Log.w("ArrayIndexOut: ", e.toString());
                    return false;
                }catch(Exception e){
                    Log.w("Error ", e.toString());
                    return false;
                }
                return true;
            }

            /*** UnarchiveClickListener gets the actions when
             * the user clicks YES button to unarchive the list*/
            class UnarchiveClickListener implements DialogInterface.OnClickListener{

                /**
                 * Kept for symmetry with the other listeners. onClick reaches the adapter through
                 * the enclosing moreListener and holder instead.
                 */
                final MoreMenuItemListener menuListener;

                UnarchiveClickListener(MoreMenuItemListener menuListener){
                    this.menuListener = menuListener;
                }

                /**
                 * Sets _EXTRA2 to the text 'false' and _EXTRA3 to '0' for this list, then removes
                 * the entry from items. notifyDataSetChanged afterwards rebinds every row, so the
                 * remaining cards show their entries at their new positions.
                 */
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    // The id is taken from the holder's adapter position at click time, before the
                    // entry is removed below.
                    String query = "UPDATE LISTAS SET _EXTRA2 = 'false', _EXTRA3 = '0' WHERE _id = "
                            + ((ListItem) moreListener.adapter.items.get(holder.getAdapterPosition())).getId();
                    MainActivity.database.execSQL(query);

                    //Remove from array in adapter and notify data set changed
                    moreListener.adapter.items.remove(holder.getAdapterPosition());
                    moreListener.adapter.notifyItemRemoved(holder.getAdapterPosition());
                    moreListener.adapter.notifyDataSetChanged();
                }
            }
            /*** DeleteListClickListener gets the actions to do when
             * the user clicks YES and confirms the deletion of the List */
            class DeleteListClickListener implements DialogInterface.OnClickListener{

                final MoreMenuItemListener menuListener;

                DeleteListClickListener(MoreMenuItemListener menuListener){
                    this.menuListener = menuListener;
                }

                /**
                 * Removes the LISTAS row and the card first, then deletes the list's dependent
                 * rows in a fixed order. For each evaluation, the sub-categories of each of its
                 * categories go first, then its categories, then the evaluation itself. Each
                 * student is deleted together with their attendance and evaluation rows.
                 */
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String query;
                    Cursor cursor;
                    //Delete the list from the adapter and database
                    dialog.dismiss();

                    // The id must be read before the removal below, because afterwards the same
                    // holder position points at a different entry or past the end.
                    ListItem dato = (ListItem) moreListener.adapter.items.get(holder.getAdapterPosition());
                    int list_id = dato.getId();

                    query = "DELETE FROM LISTAS where _id = "+list_id;
                    MainActivity.database.execSQL(query);

                    //Remove from array in adapter and notify data set changed
                    moreListener.adapter.items.remove(holder.getAdapterPosition());
                    moreListener.adapter.notifyItemRemoved(holder.getAdapterPosition());
                    moreListener.adapter.notifyDataSetChanged();

                    //Query for Evaluations of the list
                    String where = "SELECT * FROM EVALUATION WHERE _LIST_ID = "+list_id;
                    // Cursor over every EVALUATION row that belongs to the list. The finally block
                    // closes it even if one of the deletes inside throws.
                    cursor = MainActivity.database.rawQuery(where,null);
                    try {
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                //Get the id of the Evaluation
                                String evaluation_id = cursor.getString(cursor.getColumnIndex("_id"));
                                //Delete from EVALUATION
                                query = "DELETE FROM EVALUATION where _id = '" + evaluation_id + "'";
                                MainActivity.database.execSQL(query);
                                //Delete from EVALUATION_CATEGORIES
                                String categories_sql = "SELECT * FROM EVALUATION_CATEGORIES WHERE _EVALUATION_ID = " + evaluation_id;
                                // Sub-categories are deleted per category before the categories
                                // themselves, so no EVALUATION_SUB_CATEGORIES row is left whose
                                // _CATEGORY_ID refers to a deleted category. An evaluation with no
                                // categories skips this loop.
                                try (Cursor cursor_categories = MainActivity.database.rawQuery(categories_sql, null)) {
                                    if (cursor_categories.moveToFirst()) {
                                        while (!cursor_categories.isAfterLast()) {
                                            String category_id = cursor_categories.getString(cursor_categories.getColumnIndex("_id"));
                                            //Delete from EVALUATION_SUB_CATEGORIES
                                            query = "DELETE FROM EVALUATION_SUB_CATEGORIES where _CATEGORY_ID = '" + category_id + "'";
                                            MainActivity.database.execSQL(query);
                                            cursor_categories.moveToNext();
                                        }
                                    }
                                }
                                //Delete from EVALUATION_CATEGORIES after delete sub_categories
                                query = "DELETE FROM EVALUATION_CATEGORIES where _EVALUATION_ID = '" + evaluation_id + "'";
                                // Deletes the categories of this evaluation in a single statement
                                // once their sub-categories are gone.
                                MainActivity.database.execSQL(query);

                                cursor.moveToNext();
                            }
                        }
                    }finally{
                        // this gets called even if there is an exception somewhere above
                        if(cursor != null)
                            cursor.close();
                    }
                    //Query for students
                    String students_sql = "SELECT * FROM ESTUDIANTES WHERE _LISTA_ID = " + list_id;
                    // Each student row takes three deletes, run in order: the student, their
                    // ASISTENCIAS rows and their STUDENTS_EVALUATIONS rows. A list with no
                    // students skips the loop. try-with-resources closes this cursor.
                    try (Cursor students_cursor = MainActivity.database.rawQuery(students_sql, null)) {
                        if (students_cursor.moveToFirst()) {
                            while (!students_cursor.isAfterLast()) {
                                String student_id = students_cursor.getString(students_cursor.getColumnIndex("_id"));
                                //Delete from ESTUDIANTES
                                query = "DELETE FROM ESTUDIANTES where _id = '" + student_id + "'";
                                MainActivity.database.execSQL(query);
                                //Delete from ASISTENCIAS
                                query = "DELETE FROM ASISTENCIAS where _STUDENT_ID = '" + student_id + "'";
                                MainActivity.database.execSQL(query);
                                //Delete from STUDENTS_EVALUATIONS
                                query = "DELETE FROM STUDENTS_EVALUATIONS where _STUDENT_ID = '" + student_id + "'";
                                MainActivity.database.execSQL(query);
                                students_cursor.moveToNext();
                            }
                        }
                    }
                }
            }

            /*** CsvInAppProductsClickListener gets the actions that
             * the user clicks on In App Products button of the alert dialog */
            class CsvInAppProductsClickListener implements DialogInterface.OnClickListener{
                /**
                 * Neutral button of the CSV video offer. It opens the in-app products screen and
                 * passes no list data.
                 */
                final MoreMenuItemListener menuListener;
                CsvInAppProductsClickListener(MoreMenuItemListener menuListener){
                    this.menuListener = menuListener;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(menuListener.moreListener.adapter.context, InAppProductsActivity.class);
                    menuListener.moreListener.adapter.context.startActivity(intent);
                }
            }

            /*** CsvWatchVideoClickListener get all actions when
             * the button "Watch video" is pressed */
            class CsvWatchVideoClickListener implements DialogInterface.OnClickListener{

                /**
                 * A snapshot of the list's names and id, taken when the offer dialog was built.
                 * CsvRewardedAdListener uses it to open the report once the video completes,
                 * whatever the adapter position is by then.
                 */
                final MoreMenuItemListener menuListener;
                final String schoolName;
                final String groupName;
                final String subjectName;
                final int listId;

                CsvWatchVideoClickListener(MoreMenuItemListener menuListener,
                                           String schoolName,
                                           String groupName,
                                           String subjectName,
                                           int listId){
                    this.menuListener = menuListener;
                    this.schoolName = schoolName;
                    this.groupName = groupName;
                    this.subjectName = subjectName;
                    this.listId = listId;
                }

                /**
                 * Blocks touches on MainActivity's window and shows its progress bar while the ad
                 * loads, then loads the ad unit named by rewarded_ad_2. The ad listener lifts the
                 * block in its close, fail, leave and complete callbacks.
                 */
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // If the context is not a MainActivity, the cast throws. The block is then
                    // skipped and only logged, and the ad still loads.
                    try{
                        ((MainActivity)menuListener.moreListener.adapter.context).getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ((MainActivity)menuListener.moreListener.adapter.context).progressBar.setVisibility(View.VISIBLE);
                    }catch(Exception e){
                        Log.w("error: ", e.toString());
                    }
                    // getRewardedVideoAdInstance returns the Mobile Ads SDK's single rewarded
                    // video instance, so this replaces any listener set by an earlier PDF or CSV
                    // press.
                    rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(menuListener.moreListener.adapter.context);
                    rewardedVideoAd.setRewardedVideoAdListener(new CsvRewardedAdListener(this));
                    rewardedVideoAd.loadAd(menuListener.moreListener.adapter.context.getString(R.string.rewarded_ad_2),
                            new AdRequest.Builder().build());
                }
            }

            class CsvRewardedAdListener implements RewardedVideoAdListener {

                /**
                 * Link back to the click listener that holds the list snapshot and, through it,
                 * the adapter.
                 */
                final CsvWatchVideoClickListener watchListener;
                CsvRewardedAdListener(CsvWatchVideoClickListener watchListener){
                    this.watchListener = watchListener;
                }
                /**
                 * The reward callback does nothing. The report is opened from
                 * onRewardedVideoCompleted instead.
                 */
                @Override
                public void onRewarded(RewardItem rewardItem) {}
                /**
                 * Closing the ad restores touch and hides the progress bar. Closing it does not
                 * open a report.
                 */
                @Override
                public void onRewardedVideoAdClosed() {
                    try{
                        ((MainActivity)watchListener.menuListener.moreListener.adapter.context).getWindow()
                                .clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ((MainActivity)watchListener.menuListener.moreListener.adapter.context).progressBar.setVisibility(View.GONE);
                    }catch(Exception e){
                        Log.w("error: ", e.toString());
                    }
                }
                /**
                 * A failed load shows the need_internet toast and restores touch. Each step has
                 * its own try block, so a toast failure does not leave the window blocked.
                 */
                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    try{
                        Toast.makeText(watchListener.menuListener.moreListener.adapter.context,watchListener.menuListener.moreListener.adapter.context
                                .getResources().getString(R.string.need_internet),Toast.LENGTH_SHORT).show();
                    }catch(Exception e){
                        Log.w("error: ", e.toString());
                    }
                    try{
                        ((MainActivity)watchListener.menuListener.moreListener.adapter.context).getWindow()
                                .clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ((MainActivity)watchListener.menuListener.moreListener.adapter.context).progressBar.setVisibility(View.GONE);
                    }catch(Exception e){
                        Log.w("error: ", e.toString());
                    }
                }
                /**
                 * Leaving the app through the ad also restores touch and hides the progress bar.
                 */
                @Override
                public void onRewardedVideoAdLeftApplication() {
                    try{
                        ((MainActivity)watchListener.menuListener.moreListener.adapter.context).getWindow()
                                .clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ((MainActivity)watchListener.menuListener.moreListener.adapter.context).progressBar.setVisibility(View.GONE);
                    }catch(Exception e){
                        Log.w("error: ", e.toString());
                    }
                }
                /**
                 * Shows the ad as soon as it has loaded, through the adapter's shared field that
                 * onClick just set.
                 */
                @Override
                public void onRewardedVideoAdLoaded() {
                    rewardedVideoAd.show();
                }
                @Override
                public void onRewardedVideoAdOpened() {}
                @Override
                public void onRewardedVideoStarted() {}
                /**
                 * Completion unblocks the window, then opens the attendance or evaluation CSV
                 * report with the saved names and id. An unknown reportType returns before any
                 * activity is started.
                 */
                @Override
                public void onRewardedVideoCompleted() {
                    try{
                        ((MainActivity)watchListener.menuListener.moreListener.adapter.context).getWindow()
                                .clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ((MainActivity)watchListener.menuListener.moreListener.adapter.context).progressBar.setVisibility(View.GONE);
                    }catch(Exception e){
                        Log.w("error: ", e.toString());
                    }
                    //Go to the report activity
                    Intent intentCsvs;
                    switch (watchListener.menuListener.moreListener.adapter.reportType){
                        case 0:
                            intentCsvs = new Intent(watchListener.menuListener.moreListener.adapter.context, CsvReportActivity.class);
                            break;
                        case 1:
                            intentCsvs = new Intent(watchListener.menuListener.moreListener.adapter.context, CsvReportEvalActivity.class);
                            break;
                        default:
                            return;
                    }

                            intentCsvs.putExtra("nameSchool", watchListener.schoolName);
                            intentCsvs.putExtra("group", watchListener.groupName);
                            intentCsvs.putExtra("subject", watchListener.subjectName);
                            intentCsvs.putExtra("_list_id", watchListener.listId);
                            watchListener.menuListener.moreListener.adapter.context.startActivity(intentCsvs);


                }
            }

            /*** CsvPermissionClickListener gets the actions to do when
             * the user clicks ACCEPT to give permission to write external storage */
            class CsvPermissionClickListener implements DialogInterface.OnClickListener{

                /**
                 * Kept for symmetry. onClick uses the enclosing moreListener to reach the context.
                 */
                final MoreMenuItemListener menuListener;

                CsvPermissionClickListener(MoreMenuItemListener menuListener){
                    this.menuListener = menuListener;
                }

                /**
                 * Accept on the CSV explanation dialog requests the storage permission again with
                 * the CSV code 200.
                 */
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions((Activity) moreListener.adapter.context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            200);
                }
            }

            /*** PdfInAppProductsClickListener gets the actions that
             * the user clicks on In App Products button of the alert dialog */
            class PdfInAppProductsClickListener implements DialogInterface.OnClickListener{
                /**
                 * Neutral button of the PDF video offer. Like the CSV variant, it opens the in-app
                 * products screen without list data.
                 */
                final MoreMenuItemListener menuListener;
                PdfInAppProductsClickListener(MoreMenuItemListener menuListener){
                    this.menuListener = menuListener;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(menuListener.moreListener.adapter.context, InAppProductsActivity.class);
                    menuListener.moreListener.adapter.context.startActivity(intent);
                }
            }

            /*** PdfPermissionClickListener gets the actions to do when
             * the user clicks ACCEPT to give permission to write external storage */
            class PdfPermissionClickListener implements DialogInterface.OnClickListener{
                final MoreMenuItemListener menuListener;
                PdfPermissionClickListener(MoreMenuItemListener menuListener){
                    this.menuListener = menuListener;
                }

                /**
                 * Accept on the PDF explanation dialog requests the storage permission again with
                 * the PDF code 100.
                 */
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions
                            ((Activity) moreListener.adapter.context,
                             new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                             100);
                }
            }

            /*** PdfWatchVideoClickListener get all actions when
             * the button "Watch video" is pressed */
            class PdfWatchVideoClickListener implements DialogInterface.OnClickListener{

                /**
                 * A snapshot of the list taken when the PDF video offer was built.
                 * PdfRewardedAdListener reads it after the video completes.
                 */
                final MoreMenuItemListener menuListener;
                final String schoolName;
                final String groupName;
                final String subjectName;
                final int listId;

                PdfWatchVideoClickListener(MoreMenuItemListener menuListener,
                                           String schoolName,
                                           String groupName,
                                           String subjectName,
                                           int listId){
                    this.menuListener = menuListener;
                    this.schoolName = schoolName;
                    this.groupName = groupName;
                    this.subjectName = subjectName;
                    this.listId = listId;
                }

                /**
                 * Same sequence as the CSV variant: block touches, show progress, then load the ad
                 * unit named by rewarded_ad_1 with PdfRewardedAdListener attached.
                 */
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try{
                        ((MainActivity)menuListener.moreListener.adapter.context).getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ((MainActivity)menuListener.moreListener.adapter.context).progressBar.setVisibility(View.VISIBLE);
                    }catch(Exception e){
                        Log.w("error: ", e.toString());
                    }
                    rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(menuListener.moreListener.adapter.context);
                    rewardedVideoAd.setRewardedVideoAdListener(new PdfRewardedAdListener(this));
                    rewardedVideoAd.loadAd(menuListener.moreListener.adapter.context.getString(R.string.rewarded_ad_1),
                            new AdRequest.Builder().build());
                }
            }

            class PdfRewardedAdListener implements RewardedVideoAdListener {
                /**
                 * Link back to the PDF click listener that holds the list snapshot.
                 */
                final PdfWatchVideoClickListener watchListener;
                PdfRewardedAdListener(PdfWatchVideoClickListener watchListener){
                    this.watchListener = watchListener;
                }
                @Override
                public void onRewarded(RewardItem rewardItem) {}
                /**
                 * Closing the ad restores touch and hides the progress bar. Closing it does not
                 * open a report.
                 */
                @Override
                public void onRewardedVideoAdClosed() {
                    try{
                        ((MainActivity)watchListener.menuListener.moreListener.adapter.context).getWindow()
                                .clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ((MainActivity)watchListener.menuListener.moreListener.adapter.context).progressBar.setVisibility(View.GONE);
                    }catch(Exception e){
                        Log.w("error: ", e.toString());
                    }
                }
                /**
                 * A failed load shows the need_internet toast and restores touch, each step in its
                 * own try block.
                 */
                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    try{
                        Toast.makeText(watchListener.menuListener.moreListener.adapter.context,watchListener.menuListener.moreListener.adapter.context
                                .getResources().getString(R.string.need_internet),Toast.LENGTH_SHORT).show();
                    }catch(Exception e){
                        Log.w("error: ", e.toString());
                    }
                    try{
                        ((MainActivity)watchListener.menuListener.moreListener.adapter.context).getWindow()
                                .clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ((MainActivity)watchListener.menuListener.moreListener.adapter.context).progressBar.setVisibility(View.GONE);
                    }catch(Exception e){
                        Log.w("error: ", e.toString());
                    }
                }
                @Override
                public void onRewardedVideoAdLeftApplication() {
                    try{
                        ((MainActivity)watchListener.menuListener.moreListener.adapter.context).getWindow()
                                .clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ((MainActivity)watchListener.menuListener.moreListener.adapter.context).progressBar.setVisibility(View.GONE);
                    }catch(Exception e){
                        Log.w("error: ", e.toString());
                    }
                }
                /**
                 * Shows the shared ad instance once it has loaded.
                 */
                @Override
                public void onRewardedVideoAdLoaded() {
                    rewardedVideoAd.show();
                }
                @Override
                public void onRewardedVideoAdOpened() {}
                @Override
                public void onRewardedVideoStarted() {}
                /**
                 * Completion unblocks the window and opens the attendance or evaluation PDF
                 * activity. The evaluation activity also receives the adapter's accessLevel as
                 * acceso_total. An unknown reportType returns before startActivity.
                 */
                @Override
                public void onRewardedVideoCompleted() {
                    try{
                        ((MainActivity)watchListener.menuListener.moreListener.adapter.context).getWindow()
                                .clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ((MainActivity)watchListener.menuListener.moreListener.adapter.context).progressBar.setVisibility(View.GONE);
                    }catch(Exception e){
                        Log.w("error: ", e.toString());
                    }
                    //Go to the report activity
                    Intent intentPdfs;
                    switch (watchListener.menuListener.moreListener.adapter.reportType){
                        case 0:
                            intentPdfs = new Intent(watchListener.menuListener.moreListener.adapter.context, PdfReportActivity.class);
                            intentPdfs.putExtra("nameSchool", watchListener.schoolName);
                            intentPdfs.putExtra("group", watchListener.groupName);
                            intentPdfs.putExtra("subject", watchListener.subjectName);
                            intentPdfs.putExtra("_list_id", watchListener.listId);
                            break;
                        case 1:
                            intentPdfs = new Intent(watchListener.menuListener.moreListener.adapter.context, PdfReportEvalActivity.class);
                            intentPdfs.putExtra("nameSchool", watchListener.schoolName);
                            intentPdfs.putExtra("group", watchListener.groupName);
                            intentPdfs.putExtra("subject", watchListener.subjectName);
                            intentPdfs.putExtra("_list_id", watchListener.listId);
                            intentPdfs.putExtra("acceso_total", watchListener.menuListener.moreListener.adapter.accessLevel);
                            break;
                        default:
                            return;
                    }
                    watchListener.menuListener.moreListener.adapter.context.startActivity(intentPdfs);
                }
            }
        }

    }

    /*** ListViewHolder holds every component of CardView */
    public static class ListViewHolder extends RecyclerView.ViewHolder{

        /**
         * Views are looked up once from the cards_list ids in the constructor and reused on every
         * bind of a recycled card.
         */
        TextView subjectName;
        TextView groupName;
        TextView schoolName;
        /**
         * A LinearLayout acts as the More button. MoreButtonListener anchors its popup menu to it.
         */
        LinearLayout moreButton;
        /**
         * Circular badge whose background color comes from the list's color key and whose text is
         * the school's first letter.
         */
        TextView roundedBadge;
        /**
         * The same view passed to super, and therefore the same as itemView.
         */
        View rootView;

        /**
         * Private, but the enclosing ListsAdapter can still call it. In this file,
         * onCreateViewHolder is the only caller.
         */
        private ListViewHolder(View view){
            super(view);

            this.rootView = view;
            schoolName = view.findViewById(R.id.tv_school_name);
            groupName = view.findViewById(R.id.tv_group);
            subjectName = view.findViewById(R.id.tv_subject);
            moreButton = view.findViewById(R.id.iv_more);
            roundedBadge = view.findViewById(R.id.tv_rounded);
        }
    }

    /*** NativeAdViewHolder holds every component of the Card native Ad */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder{
        /**
         * Template view from ad_native. onBindViewHolder sets its style and its UnifiedNativeAd.
         */
        TemplateView template;

        private NativeAdViewHolder(View view){
            super(view);
            template = view.findViewById(R.id.my_template);
        }
    }
}
