/*
 * Dispatches the popup menu actions for one list card. Each click first reopens MainActivity's
 * static database if needed, then acts on the ListItem at the holder's current adapter position.
 * Delete and archive get confirm dialogs handled by DeleteListDialogListener and
 * ArchiveDialogListener; edit, evaluation setup and statistics start activities with intents. PDF
 * and CSV reports go through a gated flow: a storage-permission check, then the access level or a
 * free-report count, and otherwise an offer of a rewarded video or the in-app products screen.
 * Handled items return true; unknown ids and caught exceptions return false.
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
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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

class MoreMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Gives access to the adapter (context, items, listType, accessLevel) and to the holder whose
     * position selects the list.
     */
    final MoreButtonListener moreButtonListener;

    MoreMenuListener(MoreButtonListener moreButtonListener) {
        this.moreButtonListener = moreButtonListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Exceptions from anywhere in the switch are caught below, so a failed action returns
        // false instead of propagating.
        try {
            //movimiento en la bd si cerro de forma inesperada
            if(MainActivity.database != null) {

                // Repeats MoreButtonListener's reopen check at click time, just before the actions
                // below run SQL.
                if (!MainActivity.database.isOpen()) {

                    SchoolDatabaseHelper dbHelper =
                            new SchoolDatabaseHelper(moreButtonListener.adapter.context);

                    MainActivity.database = dbHelper.getWritableDatabase();
                }

            }else{

                SchoolDatabaseHelper dbHelper =
                        new SchoolDatabaseHelper(moreButtonListener.adapter.context);

                MainActivity.database = dbHelper.getWritableDatabase();
            }

            // The item ids come from whichever menu MoreButtonListener inflated; an id with no
            // case returns false.
            switch (menuItem.getItemId()) {
                case R.id.item_delete_list:

                    // Deletion runs only from the Yes button, through DeleteListDialogListener; No
                    // just dismisses the dialog.
                    AlertDialog.Builder deleteBuilder =new AlertDialog.Builder(moreButtonListener.adapter.context);
                    deleteBuilder.setTitle(moreButtonListener.adapter.context.getResources().getString(R.string.delete));
                    deleteBuilder.setMessage(moreButtonListener.adapter.context.getResources().getString(R.string.delete_list));

                    deleteBuilder.setPositiveButton(moreButtonListener.adapter.context.getResources().getString(R.string.yes), new DeleteListDialogListener(this));
                    deleteBuilder.setNegativeButton(moreButtonListener.adapter.context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // The dialog is created and shown right away, and the menu click returns true
                    // without waiting for an answer.
                    AlertDialog deleteDialog = deleteBuilder.create();
                    deleteDialog.show();
                    return true;

                case R.id.item_edit_list:

                    // EditListActivity receives the list's school, group, subject and id under the
                    // same extra keys that the statistics and report intents use.
                    Intent editListIntent = new Intent(moreButtonListener.adapter.context, EditListActivity.class);
                    // getAdapterPosition gives the holder's current position, so a card moved by
                    // dragging still maps to its own ListItem.
                    ListItem listItem = (ListItem) moreButtonListener.adapter.items.get(moreButtonListener.holder.getAdapterPosition());
                    editListIntent.putExtra("nameSchool", listItem.getSchoolName());
                    editListIntent.putExtra("group", listItem.getGroup());
                    editListIntent.putExtra("subject", listItem.getSubject());
                    editListIntent.putExtra("_list_id", listItem.getId());
                    moreButtonListener.adapter.context.startActivity(editListIntent);

                    return true;

                // The archive confirmation mirrors the delete one, with ArchiveDialogListener
                // running the update.
                case R.id.item_archive_list:

                    AlertDialog.Builder archiveBuilder =new AlertDialog.Builder(moreButtonListener.adapter.context);
                    archiveBuilder.setTitle(moreButtonListener.adapter.context.getResources().getString(R.string.archive));
                    archiveBuilder.setMessage(moreButtonListener.adapter.context.getResources().getString(R.string.archive_list));

                    archiveBuilder.setPositiveButton(moreButtonListener.adapter.context.getResources().getString(R.string.yes), new ArchiveDialogListener(this));
                    archiveBuilder.setNegativeButton(moreButtonListener.adapter.context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog archiveDialog = archiveBuilder.create();
                    archiveDialog.show();

                    // break rather than return: control reaches the final return true after the
                    // switch.
                    break;
                case R.id.item_config_evaluation:

                    // Only the list id is passed to EvaluationActivity.
                    int evaluationListId = ((ListItem) moreButtonListener.adapter.items.get(moreButtonListener.holder.getAdapterPosition())).getId();
                    Intent evaluationIntent = new Intent(moreButtonListener.adapter.context, EvaluationActivity.class);
                    evaluationIntent.putExtra("_list_id", evaluationListId);
                    moreButtonListener.adapter.context.startActivity(evaluationIntent);

                    return true;

                case R.id.item_statistics:
                    // listType 0 opens StatisticsActivity and 1 opens StatisticsEvalActivity, both
                    // with the same extras; any other value opens nothing but still returns true.
                    if(moreButtonListener.adapter.listType == 0) {

                        Intent statisticsIntent = new Intent(moreButtonListener.adapter.context, StatisticsActivity.class);
                        ListItem selectedItem = (ListItem) moreButtonListener.adapter.items.get(moreButtonListener.holder.getAdapterPosition());
                        String schoolName = selectedItem.getSchoolName();
                        String group = selectedItem.getGroup();
                        String subject = selectedItem.getSubject();
                        int listId = selectedItem.getId();

                        statisticsIntent.putExtra("nameSchool", schoolName);
                        statisticsIntent.putExtra("group", group);
                        statisticsIntent.putExtra("subject", subject);
                        statisticsIntent.putExtra("_list_id", listId);
                        moreButtonListener.adapter.context.startActivity(statisticsIntent);
                    }else if(moreButtonListener.adapter.listType == 1){

                        Intent statisticsIntent = new Intent(moreButtonListener.adapter.context, StatisticsEvalActivity.class);
                        ListItem selectedItem = (ListItem) moreButtonListener.adapter.items.get(moreButtonListener.holder.getAdapterPosition());
                        String schoolName = selectedItem.getSchoolName();
                        String group = selectedItem.getGroup();
                        String subject = selectedItem.getSubject();
                        int listId = selectedItem.getId();

                        statisticsIntent.putExtra("nameSchool", schoolName);
                        statisticsIntent.putExtra("group", group);
                        statisticsIntent.putExtra("subject", subject);
                        statisticsIntent.putExtra("_list_id", listId);
                        moreButtonListener.adapter.context.startActivity(statisticsIntent);
                    }

                    return true;

                case R.id.item_create_report_pdf:

                    // Stays null until one of the dialog branches assigns it; each branch that
                    // leaves it unassigned returns before the show call.
                    Dialog createReportDialog = null;

                    //verificar permisos de manejo archivos
                    if (ContextCompat.checkSelfPermission(moreButtonListener.adapter.context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // The position and list are saved into MainActivity's static fields before
                        // asking, since this listener returns right after the request and never
                        // sees the permission result.
                        MainActivity.selectedIndex = moreButtonListener.holder.getAdapterPosition();
                        MainActivity.reportItems = moreButtonListener.adapter.items;

                        // When the system says a rationale should be shown, the user first gets an
                        // explanation dialog whose Accept button makes the request through
                        // PdfPermissionDialogListener; otherwise the request is made directly.
                        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) moreButtonListener.adapter.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // The builder has only an Accept button, so leaving the dialog any
                            // other way requests nothing.
                            AlertDialog.Builder builder = new AlertDialog.Builder(moreButtonListener.adapter.context);
                            builder.setTitle(moreButtonListener.adapter.context.getResources().getString(R.string.neccessary_permission));
                            builder.setMessage(moreButtonListener.adapter.context.getResources().getString(R.string.neccessary_permission_message));
                            builder.setPositiveButton(moreButtonListener.adapter.context.getResources().getString(R.string.accept), new PdfPermissionDialogListener(this));

                            createReportDialog = builder.create();

                        } else {

                            // Request code 100 marks the PDF path and matches
                            // PdfPermissionDialogListener; the CSV path uses 200.
                            ActivityCompat.requestPermissions((Activity) moreButtonListener.adapter.context,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    100);

                            return true;
                        }

                    } else {

                        // The preferences file is named by the app_name string. A missing
                        // free_reports key counts as 3, so a fresh install passes the check below.
                        SharedPreferences sharedPref = moreButtonListener.adapter.context.getSharedPreferences(moreButtonListener.adapter.context.getString(R.string.app_name), Context.MODE_PRIVATE);
                        int freeReports = sharedPref.getInt("free_reports", 3);

                        // accessLevel 1 skips the count entirely. For example, accessLevel 0 with
                        // free_reports stored as 0 fails both tests and falls through to the video
                        // dialog, while accessLevel 0 with the key unset reads 3 and opens the
                        // report. The count is read here but not changed.
                        if(moreButtonListener.adapter.accessLevel == 1 || freeReports > 0) {

                            ListItem selectedItem = (ListItem) moreButtonListener.adapter.items.get(moreButtonListener.holder.getAdapterPosition());
                            String schoolName = selectedItem.getSchoolName();
                            String group = selectedItem.getGroup();
                            String subject = selectedItem.getSubject();
                            int listId = selectedItem.getId();

                            // listType 0 opens PdfReportActivity and 1 opens
                            // PdfReportEvalActivity; only the evaluation report also gets
                            // acceso_total.
                            if(moreButtonListener.adapter.listType == 0) {
                                Intent createReportIntent = new Intent(moreButtonListener.adapter.context, PdfReportActivity.class);
                                createReportIntent.putExtra("nameSchool", schoolName);
                                createReportIntent.putExtra("group", group);
                                createReportIntent.putExtra("subject", subject);
                                createReportIntent.putExtra("_list_id", listId);
                                moreButtonListener.adapter.context.startActivity(createReportIntent);
                            }else if(moreButtonListener.adapter.listType == 1){

                                Intent createReportIntent = new Intent(moreButtonListener.adapter.context, PdfReportEvalActivity.class);
                                createReportIntent.putExtra("nameSchool", schoolName);
                                createReportIntent.putExtra("group", group);
                                createReportIntent.putExtra("subject", subject);
                                createReportIntent.putExtra("_list_id", listId);
                                // acceso_total carries the same accessLevel value that was used
                                // for the gate above.
                                createReportIntent.putExtra("acceso_total", moreButtonListener.adapter.accessLevel);
                                moreButtonListener.adapter.context.startActivity(createReportIntent);
                            }

                            return true;

                        } else {

                            // The list fields are captured now, so PdfVideoDialogListener and
                            // later PdfRewardedListener can open the report without reading the
                            // adapter position again.
                            ListItem selectedItem = (ListItem) moreButtonListener.adapter.items.get(moreButtonListener.holder.getAdapterPosition());
                            String schoolName = selectedItem.getSchoolName();
                            String group = selectedItem.getGroup();
                            String subject = selectedItem.getSubject();
                            int listId = selectedItem.getId();


                            // Built only when accessLevel is not 1 and free_reports is 0 or less.
                            AlertDialog.Builder watchVideoDialog = new AlertDialog.Builder(moreButtonListener.adapter.context);
                            watchVideoDialog.setTitle(moreButtonListener.adapter.context.getString(R.string.watch_video));
                            watchVideoDialog.setMessage(moreButtonListener.adapter.context.getString(R.string.watch_video_message));

                            // The dialog offers three choices: watch a rewarded video
                            // (PdfVideoDialogListener), reject (dismiss only), or open the in-app
                            // products screen (PdfInAppDialogListener).
                            watchVideoDialog.setPositiveButton(moreButtonListener.adapter.context.getString(R.string.ver_video)
                                    ,new PdfVideoDialogListener(this, schoolName,group,subject,listId));
                            watchVideoDialog.setNegativeButton(moreButtonListener.adapter.context.getString(R.string.reject)
                                    ,new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            watchVideoDialog.setNeutralButton(moreButtonListener.adapter.context.getString(R.string.inapp_products)
                                    ,new PdfInAppDialogListener(this));

                            createReportDialog = watchVideoDialog.create();
                        }
                    }

                    // Shows whichever dialog the branches built: the permission rationale dialog
                    // or the watch-video dialog.
                    createReportDialog.show();

                    return true;

                // The CSV case follows the PDF flow step for step, with
                // CsvPermissionDialogListener, request code 200, CsvReportActivity or
                // CsvReportEvalActivity, and the Csv video and in-app listeners.
                case R.id.item_create_report_csv:

                    Dialog csvReportDialog = null;

                    //verificar permisos de manejo archivos
                    if (ContextCompat.checkSelfPermission(moreButtonListener.adapter.context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Saved for the same reason as in the PDF case; both paths write the same
                        // two static fields.
                        MainActivity.selectedIndex = moreButtonListener.holder.getAdapterPosition();
                        MainActivity.reportItems = moreButtonListener.adapter.items;

                        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) moreButtonListener.adapter.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // Rationale dialog for the CSV path; its Accept button hands the
                            // request to CsvPermissionDialogListener.
                            AlertDialog.Builder builder = new AlertDialog.Builder(moreButtonListener.adapter.context);
                            builder.setTitle(moreButtonListener.adapter.context.getResources().getString(R.string.neccessary_permission));
                            builder.setMessage(moreButtonListener.adapter.context.getResources().getString(R.string.neccessary_permission_message));
                            builder.setPositiveButton(moreButtonListener.adapter.context.getResources().getString(R.string.accept), new CsvPermissionDialogListener(this));

                            csvReportDialog = builder.create();

                        } else {

                            // Code 200 is the same code that CsvPermissionDialogListener sends.
                            ActivityCompat.requestPermissions((Activity) moreButtonListener.adapter.context,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    200);

                            return true;
                        }

                    } else {

                        // Checks the same free_reports key, with the same default of 3, as the PDF
                        // case.
                        SharedPreferences sharedPref = moreButtonListener.adapter.context.getSharedPreferences(moreButtonListener.adapter.context.getString(R.string.app_name), Context.MODE_PRIVATE);
                        int freeReports = sharedPref.getInt("free_reports", 3);

                        // Same gate as the PDF case: accessLevel 1, or a positive free_reports
                        // value.
                        if(moreButtonListener.adapter.accessLevel == 1
                                || freeReports > 0) {

                            ListItem selectedItem = (ListItem) moreButtonListener.adapter.items.get(moreButtonListener.holder.getAdapterPosition());
                            String schoolName = selectedItem.getSchoolName();
                            String group = selectedItem.getGroup();
                            String subject = selectedItem.getSubject();
                            int listId = selectedItem.getId();

                            // Unlike the PDF evaluation report, CsvReportEvalActivity gets no
                            // acceso_total extra.
                            if(moreButtonListener.adapter.listType == 0) {
                                Intent createReportIntent = new Intent(moreButtonListener.adapter.context, CsvReportActivity.class);
                                createReportIntent.putExtra("nameSchool", schoolName);
                                createReportIntent.putExtra("group", group);
                                createReportIntent.putExtra("subject", subject);
                                createReportIntent.putExtra("_list_id", listId);
                                moreButtonListener.adapter.context.startActivity(createReportIntent);
                            }else if(moreButtonListener.adapter.listType == 1){

                                Intent createReportIntent = new Intent(moreButtonListener.adapter.context, CsvReportEvalActivity.class);
                                createReportIntent.putExtra("nameSchool", schoolName);
                                createReportIntent.putExtra("group", group);
                                createReportIntent.putExtra("subject", subject);
                                createReportIntent.putExtra("_list_id", listId);
                                moreButtonListener.adapter.context.startActivity(createReportIntent);
                            }

                            return true;

                        } else {

                            // Captured here for CsvVideoDialogListener, which hands them on to
                            // CsvRewardedListener for the launch after the video.
                            ListItem selectedItem = (ListItem) moreButtonListener.adapter.items.get(moreButtonListener.holder.getAdapterPosition());
                            String schoolName = selectedItem.getSchoolName();
                            String group = selectedItem.getGroup();
                            String subject = selectedItem.getSubject();
                            int listId = selectedItem.getId();

                            AlertDialog.Builder watchVideoDialog = new AlertDialog.Builder(moreButtonListener.adapter.context);
                            watchVideoDialog.setTitle(moreButtonListener.adapter.context.getString(R.string.watch_video));
                            watchVideoDialog.setMessage(moreButtonListener.adapter.context.getString(R.string.watch_video_message));

                            // The video button loads the ad with the rewarded_ad_2 unit rather
                            // than the PDF path's rewarded_ad_1.
                            watchVideoDialog.setPositiveButton(moreButtonListener.adapter.context.getString(R.string.ver_video)
                                    ,new CsvVideoDialogListener(this, schoolName,group,subject,listId));
                            watchVideoDialog.setNegativeButton(moreButtonListener.adapter.context.getString(R.string.reject)
                                    ,new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            watchVideoDialog.setNeutralButton(moreButtonListener.adapter.context.getString(R.string.inapp_products)
                                    ,new CsvInAppDialogListener(this));

                            csvReportDialog = watchVideoDialog.create();
                        }
                    }

                    // By this point csvReportDialog holds the rationale dialog or the watch-video
                    // dialog; the other branches have already returned.
                    csvReportDialog.show();
                    return true;

                default:
                    // Unknown item ids are reported as not handled.
                    return false;
            }
        }catch (ArrayIndexOutOfBoundsException ae){

            // Index errors from reading items at the holder position are logged as warnings, and
            // the click is reported as not handled.
            Log.w("ArrayIndexOut: ",ae.toString());
            return false;

        }catch (Exception ex){

            // Any other exception, such as a context that is not an Activity in the casts above,
            // is logged the same way.
            Log.w("Error ",ex.toString());
            return false;
        }
        // Reached only by the archive case, which breaks out of the switch.
        return true;
    }
}
