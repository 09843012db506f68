/*
 * Lists saved CSV reports mixed with native ads in a RecyclerView, and lets the user open, share
 * or delete each report file. Each item in the shared list is typed by a cast: FileEntry items get
 * a report card, and anything else gets an ad template. onCreateViewHolder stores the parent's
 * Context, which onBindViewHolder and every click listener later use for resources, dialogs and
 * intents, so binding relies on a holder having been created first. Each action rebuilds the file
 * location from the entry's name: the app's internal files folder from Android 11 on, and a folder
 * on external storage before that. Deleting removes the row from the shared list only once the
 * file is gone.
 */
package com.pelmero.pasalista.report;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmero.pasalista.R;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.File;
import java.util.ArrayList;

public class CsvReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller, so list indices are adapter positions; removing a row here also
     * removes it from the caller's list.
     */
    private ArrayList<Object> items;

    /**
     * Null until the first onCreateViewHolder call, then overwritten on each call with the
     * parent's context; binding and all click handlers read it.
     */
    private Context context;

    /**
     * Holds the report card's three text fields and three action icons, looked up once per
     * inflated card so binding does not search the view tree again.
     */
    public static class CsvReportViewHolder extends RecyclerView.ViewHolder {
        TextView reportName;
        TextView date;
        TextView size;
        ImageView deleteButton;
        ImageView shareButton;
        ImageView viewButton;

        public CsvReportViewHolder(View itemView) {
            super(itemView);

            reportName = itemView.findViewById(R.id.tv_report_name);
            date = itemView.findViewById(R.id.tv_date);
            size = itemView.findViewById(R.id.tv_size);
            deleteButton = itemView.findViewById(R.id.iv_delete_report);
            shareButton = itemView.findViewById(R.id.iv_share_report);
            viewButton = itemView.findViewById(R.id.iv_view_report);
        }
    }

    /**
     * Wraps the native template view from the ad layout; its constructor is private, so only the
     * enclosing adapter can create one.
     */
    public static class CsvNativeAdViewHolder extends RecyclerView.ViewHolder {
        TemplateView adView;

        private CsvNativeAdViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.my_template);
        }
    }


    /**
     * Keeps a reference to items rather than a copy. Changes the caller makes later show up
     * here only after a notify call.
     */
    CsvReportAdapter(ArrayList<Object> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // Report entries are type 1; anything that is not one is treated as a native ad.
    @Override
    public int getItemViewType (int position) {

        // The cast decides the type: an element of any other class throws ClassCastException, and
        // a position outside the list throws too; both land in the catch and give 0. A null
        // element passes the cast and counts as type 1.
        try{
            app.school.data.model.FileEntry entry = (app.school.data.model.FileEntry) items.get(position);
            return 1;
        }catch (Exception e) {
            return 0;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // Case 0 and default share one branch, so any type other than 1 is bound as an ad.
        switch (getItemViewType(position)) {
            case 0:
            default:
                // A wrong element class or holder class throws here, and the exception is only
                // logged, leaving the template without an ad.
                try{
                    UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
                    CsvReportAdapter.CsvNativeAdViewHolder adHolder = (CsvReportAdapter.CsvNativeAdViewHolder) holder;

                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                    adHolder.adView.setStyles(styles);
                    adHolder.adView.setNativeAd(nativeAd);
                }catch (Exception e) {
                    Log.w("error native ads:", e.toString());
                }

                break;
            case 1:

                CsvReportViewHolder csvReportHolder = (CsvReportViewHolder) holder;

                // Final so the three click listeners below can capture it; they read it later,
                // when a button is tapped, not at bind time.
                final app.school.data.model.FileEntry entry = (app.school.data.model.FileEntry) items.get(position);

                csvReportHolder.reportName.setText(entry.getName());
                csvReportHolder.date.setText(entry.getDate());
                // The size label from resources is joined directly to the entry's size, with no
                // separator added in code.
                csvReportHolder.size.setText(context.getResources().getString(R.string.size) + entry.getSize());

                csvReportHolder.viewButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        final String filePath;

                        File file;

                        // From Android 11 (API 30) the CSV is looked for in a pasalistaCsv folder
                        // under the app's internal files directory, and that folder is created
                        // when absent; earlier versions use a csv subfolder of the folder named by
                        // the pasalista_folder resource, at the external storage root.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
                            File directory = contextWrapper.getFilesDir();
                            File csvFolder = new File(directory,"pasalistaCsv");

                            if (!csvFolder.exists()){
                                csvFolder.mkdirs();
                            }

                            file = new File(csvFolder, entry.getName());
                            filePath = file.toString() + "/" + entry.getName();

                        } else {
                            filePath = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.pasalista_folder) + "/csv" + "/" + entry.getName();
                            file = new File(filePath);
                        }

                        // FileProvider turns the file into a content URI under the app's provider
                        // authority and throws IllegalArgumentException when the file lies outside
                        // the paths set up for that provider; only ActivityNotFoundException is
                        // handled below.
                        Uri path = FileProvider.getUriForFile(context, "com.pelmero.pasalista.provider", file);
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        // setFlags replaces any earlier flags; the read grant lets the receiving
                        // app open the content URI without needing storage permission of its own.
                        viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        viewIntent.setDataAndType(path, "text/csv");
                        try {
                            context.startActivity(viewIntent);
                        } catch (ActivityNotFoundException e) {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                            builder.setTitle(context.getResources().getString(R.string.app_not_found));
                            builder.setMessage(context.getResources().getString(R.string.install_app));
                            builder.setPositiveButton(context.getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                });

                csvReportHolder.shareButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        // Any failure, including building the URI, is only logged under the tag
                        // "ERROR: ", so the user sees nothing when sharing fails.
                        try{
                            String email_subject = entry.getName();
                            final String filePath;

                            File file;
                            // Same location rules as the view action: internal pasalistaCsv folder
                            // from Android 11, external csv subfolder before.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
                                File directory = contextWrapper.getFilesDir();
                                File csvFolder = new File(directory,"pasalistaCsv");

                                if (!csvFolder.exists()){
                                    csvFolder.mkdirs();
                                }

                                file = new File(csvFolder, entry.getName());
                                filePath = file.toString() + "/" + entry.getName();

                            } else {
                                filePath = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.pasalista_folder) + "/csv" + "/" + entry.getName();
                                file = new File(filePath);
                            }

                            Uri path = FileProvider.getUriForFile(context, "com.pelmero.pasalista.provider", file);
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            // The file travels in EXTRA_STREAM, and the subject reads the
                            // report_name label, then ": ", then the file name.
                            emailIntent.setType("vnd.android.cursor.dir/email");
                            emailIntent.putExtra(Intent.EXTRA_STREAM, path);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.report_name) + ": " + email_subject);
                            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Wrapping in a chooser makes the user pick a target each time; the
                            // read grant on the inner intent lets the chosen app read the URI.
                            context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.send_email)));
                        }catch (Exception ex) {
                            Log.i("ERROR: ", ex.toString());
                        }

                    }
                });

                csvReportHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        try {
                            // Nothing is deleted until the user confirms; the negative button only
                            // closes the dialog.
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                            builder.setTitle(context.getResources().getString(R.string.delete));
                            builder.setMessage(context.getResources().getString(R.string.delete_report));
                            builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    final String filePath;

                                    File file;
                                    // The path is rebuilt at confirm time from the entry captured
                                    // at bind time, with the same version split as viewing and
                                    // sharing.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
                                        File directory = contextWrapper.getFilesDir();
                                        File csvFolder = new File(directory,"pasalistaCsv");

                                        if (!csvFolder.exists()){
                                            csvFolder.mkdirs();
                                        }

                                        file = new File(csvFolder, entry.getName());
                                        filePath = file.toString() + "/" + entry.getName();

                                    } else {
                                        filePath = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.pasalista_folder) + "/csv" + "/" + entry.getName();
                                        file = new File(filePath);
                                    }

                                    // The row stays while its file could not be deleted.
                                    if (!file.delete() && file.exists()) return;
                                    // A file that is already missing still counts as deleted:
                                    // delete() returns false but exists() is false too, so the row
                                    // goes. If delete() fails on a file that is still there, both
                                    // tests are true and the method returns early. position is the
                                    // index captured at bind time; notifyDataSetChanged rebinds
                                    // every row, so each listener gets its new index after the
                                    // shift.
                                    items.remove(position);
                                    notifyDataSetChanged();
                                }
                            });
                            builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }catch (Exception ex) {
                            Log.i("ERROR: ", ex.toString());
                        }

                    }
                });

                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every later bind and click uses this context, so it must be set before any holder is
        // bound.
        context = parent.getContext();

        switch (viewType) {
            case 0:
                // Ad rows use the ad_native_pdf layout in this adapter too.
                View viewAd = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_native_pdf, parent, false);
                return new CsvReportAdapter.CsvNativeAdViewHolder(viewAd);

            case 1:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_report, parent, false);

                // The preferences file is named by the app_name string, and mode 0 is
                // MODE_PRIVATE. When "transparency" is true the card is drawn at 85% opacity;
                // otherwise, or when the key is absent, it stays fully opaque.
                SharedPreferences mPrefs = parent.getContext().getSharedPreferences(context.getString(R.string.app_name), 0);
                float transparency = mPrefs.getBoolean("transparency", false) ? 0.85f : 1f;
                v.setAlpha(transparency);

                return new CsvReportViewHolder(v);

            // getItemViewType only returns 0 or 1, so this adapter's own types never reach this
            // branch.
            default:
                return null;
        }
    }
}
