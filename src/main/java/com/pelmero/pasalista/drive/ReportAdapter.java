/*
 * Binds a list of backup files to report-style cards showing each file's name, date and size. Each
 * view holder hides the card's view, share and delete icons, so a row shows only text.
 */
package com.pelmero.pasalista.drive;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmero.pasalista.R;

import app.school.data.model.FileEntry;

import java.util.ArrayList;

/**
 * Rows of LocalBackupFolderActivity: one card per backup file with its name, date and size.
 */
public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.BackupViewHolder> {

    /**
     * Kept as Object, but onBindViewHolder casts each element to FileEntry, so any other element
     * type throws a ClassCastException when bound.
     */
    private ArrayList<Object> items;

    public static class BackupViewHolder extends RecyclerView.ViewHolder {
        TextView reportName;
        TextView date;
        TextView size;

        public BackupViewHolder(View itemView) {
            super(itemView);
            reportName = itemView.findViewById(R.id.tv_report_name);
            date = itemView.findViewById(R.id.tv_date);
            size = itemView.findViewById(R.id.tv_size);
            // The row actions of the report cards do not apply to backups.
            itemView.findViewById(R.id.iv_view_report).setVisibility(View.GONE);
            itemView.findViewById(R.id.iv_share_report).setVisibility(View.GONE);
            itemView.findViewById(R.id.iv_delete_report).setVisibility(View.GONE);
        }
    }

    /**
     * Stores the caller's list reference, so later changes to that list show after the adapter is
     * notified.
     */
    ReportAdapter(ArrayList<Object> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public BackupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_report, parent, false);
        return new BackupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BackupViewHolder holder, int position) {
        FileEntry entry = (FileEntry) items.get(position);
        holder.reportName.setText(entry.getName());
        holder.date.setText(entry.getDate());
        // The size text is appended directly to the resource label, with no separator added here.
        holder.size.setText(holder.itemView.getContext().getString(R.string.size) + entry.getSize());
    }

    @Override
    public int getItemCount() {
        // Row count follows the current size of the shared list.
        return items.size();
    }
}
