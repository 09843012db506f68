/*
 * Lists saved PDF reports mixed with native ads in a RecyclerView, and lets the user open, share
 * or delete each report file. Each item in the shared list is typed by a cast: FileEntry items get
 * a report card, and anything else gets an ad template. onCreateViewHolder stores the parent's
 * Context, which binding and the click listeners use later, so a holder must be created before any
 * bind. Each action rebuilds the file from the entry's name: an internal pasalistaPdf folder from
 * Android 11 on, and the root of the app's external folder before that. Viewing picks the URI
 * scheme by Android version, a failed share shows an error dialog, and confirming a delete always
 * drops the row.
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

public class PdfReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until the first onCreateViewHolder call, then overwritten on each call; binding,
     * dialogs and intents all read it.
     */
    private Context context;

    /**
     * Shared with the caller, so a row removed here is also gone from the caller's list.
     */
    private ArrayList<Object> items;

    /**
     * Caches the report card's text fields and action icons, found once per inflated card.
     */
    public static class PdfReportViewHolder extends RecyclerView.ViewHolder {
        TextView reportName;
        TextView date;
        TextView size;
        ImageView deleteButton;
        ImageView shareButton;
        ImageView viewButton;

        public PdfReportViewHolder(View itemView) {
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
     * Wraps the native template view; its private constructor leaves creation to the enclosing
     * adapter.
     */
    public static class PdfNativeAdViewHolder extends RecyclerView.ViewHolder {
        TemplateView adView;

        private PdfNativeAdViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.my_template);
        }
    }


    /**
     * Keeps a reference to items. Changes made by the caller later need a notify call before
     * they show.
     */
    PdfReportAdapter(ArrayList<Object> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // Report entries are type 1; anything that is not one is treated as a native ad.
    @Override
    public int getItemViewType (int position) {

        // ClassCastException for any other element class, or an index out of range, yields 0. A
        // null element passes the cast and counts as type 1.
        try{
            app.school.data.model.FileEntry entry = (app.school.data.model.FileEntry) items.get(position);
            return 1;
        }catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // Case 0 and default share one branch, so every type other than 1 is bound as an ad.
        switch (getItemViewType(position)) {
            case 0:
            default:
                // A mismatched element or holder throws here; the exception is only logged and the
                // template stays without an ad.
                try{
                    UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
                    PdfNativeAdViewHolder myHolder = (PdfNativeAdViewHolder) holder;

                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                    myHolder.adView.setStyles(styles);
                    myHolder.adView.setNativeAd(nativeAd);
                }catch (Exception e) {
                    Log.w("error native ads:", e.toString());
                }

                break;
            case 1:

                PdfReportViewHolder pdfReportHolder = (PdfReportViewHolder) holder;

                // Final so the click listeners can capture it and read it when a button is tapped.
                final app.school.data.model.FileEntry entry = (app.school.data.model.FileEntry) items.get(position);

                pdfReportHolder.reportName.setText(entry.getName());
                pdfReportHolder.date.setText(entry.getDate());
                // The size label from resources is joined directly to the entry's size, with no
                // separator added in code.
                pdfReportHolder.size.setText(context.getResources().getString(R.string.size) + entry.getSize());

                pdfReportHolder.viewButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {

                        final String filePath;

                        File file;

                        // From Android 11 (API 30) the PDF lives in a pasalistaPdf folder under
                        // the app's internal files directory, which is created when absent;
                        // earlier versions read it directly from the pasalista_folder directory at
                        // the external storage root, with no subfolder, unlike the CSV adapter.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
                            File directory = contextWrapper.getFilesDir();
                            File mypath = new File(directory,"pasalistaPdf");

                            if (!mypath.exists()){
                                mypath.mkdirs();
                            }

                            file = new File(mypath, entry.getName());
                            filePath = file.toString() + "/" + entry.getName();
                        } else {
                            filePath = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.pasalista_folder) + "/" + entry.getName();
                            file = new File(filePath);
                        }

                        Intent pdfIntent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri fileUri = FileProvider.getUriForFile(context, "com.pelmero.pasalista.provider", file);
                            pdfIntent = new Intent(Intent.ACTION_VIEW);
                            pdfIntent.setData(fileUri);
                            pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                            pdfIntent = Intent.createChooser(intent, context.getResources().getString(R.string.open_file));
                            pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        try {
                            // Thrown when no app can show the PDF; a dialog asking the user to
                            // install a PDF viewer takes its place.
                            context.startActivity(pdfIntent);
                        } catch (ActivityNotFoundException ex) {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                            builder.setTitle(context.getResources().getString(R.string.app_not_found));
                            builder.setMessage(context.getResources().getString(R.string.install_app_pdf));
                            builder.setPositiveButton(context.getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }

                    }
                });

                pdfReportHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        final String filePath;

                        File file;

                        // Same location rules as the view action: internal pasalistaPdf folder
                        // from Android 11, external folder root before.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
                            File directory = contextWrapper.getFilesDir();
                            File mypath = new File(directory,"pasalistaPdf");

                            if (!mypath.exists()){
                                mypath.mkdirs();
                            }

                            file = new File(mypath, entry.getName());
                            filePath = file.toString() + "/" + entry.getName();
                        } else {
                            filePath = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.pasalista_folder) + "/" + entry.getName();
                            file = new File(filePath);
                        }

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);

                        // The content URI is used here on every Android version, so any failure,
                        // including a file outside the provider's configured paths, falls to the
                        // catch below.
                        try{
                            Uri fileUri = FileProvider.getUriForFile(context, "com.pelmero.pasalista.provider", file);
                            // The file travels in EXTRA_STREAM, and the subject is the report_name
                            // label, ": " and the file name.
                            shareIntent.setType("vnd.android.cursor.dir/email");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.report_name) + ": " + entry.getName());
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.send_email)));
                        }catch (Exception e){
                            // The dialog uses the same error string for its title and its message,
                            // and its only button closes it.
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                            builder.setTitle(context.getResources().getString(R.string.error));
                            builder.setMessage(context.getResources().getString(R.string.error));
                            builder.setPositiveButton(context.getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                });

                pdfReportHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing is deleted until the user confirms; the negative button only
                        // closes the dialog.
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                        builder.setTitle(context.getResources().getString(R.string.delete));
                        builder.setMessage(context.getResources().getString(R.string.delete_report));

                        builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String assetName = entry.getName();

                                final String filePath;
                                File file;
                                // The path is rebuilt at confirm time from the entry captured at
                                // bind time, with the same version split as viewing and sharing.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
                                    File directory = contextWrapper.getFilesDir();
                                    File mypath = new File(directory,"pasalistaPdf");

                                    if (!mypath.exists()){
                                        mypath.mkdirs();
                                    }

                                    file = new File(mypath, entry.getName());
                                    filePath = file.toString() + "/" + entry.getName();
                                } else {
                                    filePath = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.pasalista_folder) + "/" + entry.getName();
                                    file = new File(filePath);
                                }

                                // The result of delete() is ignored, so the row is removed whether
                                // or not the file went away.
                                file.delete();
                                // position is the index captured at bind time;
                                // notifyDataSetChanged rebinds all rows, so each listener picks up
                                // its shifted index.
                                items.remove(position);
                                notifyDataSetChanged();
                            }
                        });
                        builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();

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
                View viewAd = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_native_pdf, parent, false);
                return new PdfNativeAdViewHolder(viewAd);

            case 1:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_report, parent, false);

                // Preferences are read from the file named by the app_name string. A true
                // "transparency" flag draws the card at 85% opacity; false or absent leaves it
                // fully opaque.
                SharedPreferences mPrefs = parent.getContext().getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
                float transparency = mPrefs.getBoolean("transparency", false) ? 0.85f : 1f;
                v.setAlpha(transparency);

                return new PdfReportViewHolder(v);

            // getItemViewType only produces 0 or 1, so this adapter's own types never reach this
            // branch.
            default:
                return null;
        }
    }
}
