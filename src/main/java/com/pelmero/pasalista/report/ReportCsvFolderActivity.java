package com.pelmero.pasalista.report;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmero.pasalista.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.school.data.model.FileEntry;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The folder screen of the CSV reports: lists the files, newest first, from the drawer's "arrayList"
 * extra or, when a report screen starts it with no extras, from a scan of the CSV folder. The sort
 * menu picks the key and the arrow flips the direction; each row opens, shares or deletes its file.
 */
public class ReportCsvFolderActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * false lists the newest file, the names from Z to A or the largest file first.
     */
    boolean ascending = false;
    Button sortButton;
    ImageView arrowButton;
    RecyclerView recyclerView;
    ArrayList<FileEntry> csvFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_csv_folder);

        recyclerView = findViewById(R.id.rv_reports_csv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        sortButton = findViewById(R.id.btn_type_csv);
        arrowButton = findViewById(R.id.iv_arrow_csv);

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(ReportCsvFolderActivity.this, view);
                popup.setOnMenuItemClickListener(ReportCsvFolderActivity.this);
                popup.inflate(R.menu.order_menu);
                popup.show();
            }
        });

        arrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press flips the direction and rebuilds the list from a new scan of the
                // folder.
                ascending = !ascending;
                arrowButton.setImageResource(ascending ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);
                csvFiles = scanFolder();
                refreshList();
            }
        });

        // Gson returns null for a missing extra. Both null and an empty list fall back to scanning
        // the folder.
        csvFiles = new Gson().fromJson(getIntent().getStringExtra("arrayList"), new TypeToken<List<FileEntry>>(){}.getType());
        if (csvFiles == null || csvFiles.isEmpty()) {
            csvFiles = scanFolder();
        }
        refreshList();
    }

    /**
     * Sort menu: shows the chosen key on the button and lists the folder again in that order.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Unknown items return false and leave the list untouched.
        switch (menuItem.getItemId()) {
            case R.id.item_date:
                sortButton.setText(getString(R.string.date));
                break;
            case R.id.item_name:
                sortButton.setText(getString(R.string.name));
                break;
            case R.id.item_size:
                sortButton.setText(getString(R.string.size_2));
                break;
            default:
                return false;
        }
        // The list is rebuilt from disk, so files added or deleted since the last scan show up.
        csvFiles = scanFolder();
        refreshList();
        return true;
    }

    /**
     * Sorts by the key shown on the sort button, in the current direction, and shows the list.
     */
    void refreshList() {
        // The key is read back from the button text. The button starts with whatever text the
        // layout gives it, and any text other than name or size sorts by date.
        final String key = sortButton.getText().toString();
        final File folder = csvFolder();
        final Collator collator = Collator.getInstance(getResources().getConfiguration().locale);
        // SECONDARY strength ignores case but keeps accents apart, so "a" and "A" compare equal
        // while "a" and "á" do not.
        collator.setStrength(Collator.SECONDARY);
        Collections.sort(csvFiles, new Comparator<FileEntry>() {
            @Override
            public int compare(FileEntry first, FileEntry second) {
                // Size and date come from the files on disk, not from the entry's formatted
                // strings. A file that is gone reads as 0 for both.
                File firstFile = new File(folder, first.getName());
                File secondFile = new File(folder, second.getName());
                int order;
                if (key.equals(getString(R.string.name))) {
                    order = collator.compare(first.getName(), second.getName());
                } else if (key.equals(getString(R.string.size_2))) {
                    order = Long.compare(firstFile.length(), secondFile.length());
                } else {
                    order = Long.compare(firstFile.lastModified(), secondFile.lastModified());
                }
                // Negating reverses the order; the default is descending.
                return ascending ? order : -order;
            }
        });
        // Each refresh sets a new adapter over a copy of the sorted list.
        recyclerView.setAdapter(new CsvReportAdapter(new ArrayList<Object>(csvFiles)));
    }

    /**
     * The folder the CSV reports are written to: app-private pasalistaCsv from Android 11 (R), the
     * csv folder under the app's folder on external storage before.
     */
    File csvFolder() {
        File folder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            folder = new File(getFilesDir(), "pasalistaCsv");
        } else {
            folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.pasalista_folder) + "/" + getString(R.string.csv));
        }
        // The folder is created on first use, so the scan below has a place to look.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    ArrayList<FileEntry> scanFolder() {
        ArrayList<FileEntry> entries = new ArrayList<>();
        // listFiles returns null when the folder cannot be listed, and that gives an empty list.
        File[] files = csvFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                // This text is for display only; sorting by date uses the file time.
                String date = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(file.lastModified()));
                entries.add(new FileEntry(file.getName(), Formatter.formatShortFileSize(this, file.length()), date));
            }
        }
        return entries;
    }
}
