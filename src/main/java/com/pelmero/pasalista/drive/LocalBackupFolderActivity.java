/*
 * Shows backup files in a list and lets the user reorder them by name, date or size, in either
 * direction. The list comes from a JSON array in the launching intent's "arrayList" extra. When
 * that yields null, it comes instead from scanning the local backup folder for .json files.
 * setUpRecyclerView then sorts it newest first and shows it. The type button's popup menu picks
 * the sort key and the arrow image flips the direction. Both handlers sort files in place and
 * rebuild the adapter, and the static ascending flag links them: the menu keeps the current
 * direction while the arrow reverses it.
 */
package com.pelmero.pasalista.drive;

import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;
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
 * Acts as the listener for its own popup menu, so onMenuItemClick receives the sort key the user
 * picks.
 */
public class LocalBackupFolderActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    RecyclerView recyclerView;
    Button typeButton;
    ImageView arrowImage;
    /**
     * Static, so the current direction is shared by every instance of this screen. Each new screen
     * starts newest first and sets it back to true. True means the next arrow tap sorts ascending.
     */
    static boolean ascending = true;
    private RecyclerView.Adapter adapter;
    private ArrayList<Object> displayList;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Master list that every sort reorders in place; displayList is rebuilt as a copy of it after
     * each sort.
     */
    ArrayList<FileEntry> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_backup_folder);
        recyclerView = findViewById(R.id.rv_local);
        typeButton = findViewById(R.id.btn_type_local);
        arrowImage=findViewById(R.id.iv_arrow_local);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(LocalBackupFolderActivity.this, view);
                popup.setOnMenuItemClickListener(LocalBackupFolderActivity.this);
                popup.inflate(R.menu.order_menu);
                popup.show();
            }
        });

        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stays false if the button text matches no known key; then nothing is re-sorted
                // or redrawn, though the icon and ascending still flip below.
                boolean sorted = false;
                // With ascending true the list is currently descending, so this branch sorts
                // ascending and shows the up arrow; the else branch does the reverse.
                if(ascending) {
                    arrowImage.setImageDrawable(getDrawable(R.drawable.ic_expand_less));
                    // The sort key is read back from the button's visible text, so it must equal
                    // one of the name, date or size_2 strings that onMenuItemClick writes.
                    if(typeButton.getText().equals(getString(R.string.name))) {
                        Collections.sort(files, new NameAscComparator());
                        sorted=true;
                    }
                    if(typeButton.getText().equals(getString(R.string.date))) {
                        Collections.sort(files, new DateAscComparator());
                        sorted=true;
                    }
                    if(typeButton.getText().equals(getString(R.string.size_2))) {
                        Collections.sort(files, new SizeAscComparator());
                        sorted=true;
                    }
                    ascending=false;
                } else {
                    arrowImage.setImageDrawable(getDrawable(R.drawable.ic_expand_more));
                    if(typeButton.getText().equals(getString(R.string.name))) {
                        Collections.sort(files, new NameDescComparator());
                        sorted=true;
                    }
                    if(typeButton.getText().equals(getString(R.string.date))) {
                        Collections.sort(files, new DateDescComparator());
                        sorted=true;
                    }
                    if(typeButton.getText().equals(getString(R.string.size_2))) {
                        Collections.sort(files, new SizeDescComparator());
                        sorted=true;
                    }
                    ascending=true;
                }
                if(sorted) {
                    // The same rebuild appears in onMenuItemClick and setUpRecyclerView, so a
                    // change to how items reach the adapter must be made in all three places.
                    displayList = new ArrayList<>();
                    displayList.addAll(files);
                    adapter = new ReportAdapter(displayList);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        try {
            // Gson returns null for a null string, so a missing extra sends control into the
            // folder scan below.
            String jsonList = getIntent().getStringExtra("arrayList");
            files = new Gson().fromJson(jsonList, new TypeToken<List<FileEntry>>() {}.getType());
            if (files == null) {
                // No list was passed in: scan the local backup folder for backup files
                try {
                    // Path is external storage, then the pasalista_folder and backup_folder names
                    // from string resources, each followed by a slash.
                    final String folderName = Environment.getExternalStorageDirectory() + "/" +
                            getResources().getString(R.string.pasalista_folder) + "/"
                            + getResources().getString(R.string.backup_folder) + "/";
                    Log.d("Files", "Path: " + folderName);
                    File folder = new File(folderName);
                    // listFiles returns null when the folder is missing or unreadable; the loop
                    // then throws, the inner catch logs it, and fileArray stays empty, so files
                    // becomes an empty list.
                    File[] listOfFiles = folder.listFiles();
                    ArrayList fileArray = new ArrayList();
                    try {
                        for (int i = 0; i < listOfFiles.length; i++) {
                            // Keeps the backup files LocalBackupActivity writes.
                            if (listOfFiles[i].getName().endsWith(".json")) {
                                // Size and date are kept only as display strings; the date uses
                                // the dd/MM/yyyy HH:mm pattern the date comparators parse, so the
                                // two patterns must change together.
                                String fileSize = Formatter.formatShortFileSize(this, listOfFiles[i].length());
                                Date lastModDate = new Date(listOfFiles[i].lastModified());
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                                String strDate = dateFormat.format(lastModDate);
                                fileArray.add(new FileEntry(listOfFiles[i].getName(), fileSize, strDate));
                                Log.d("Files", "FileName:" + listOfFiles[i].getName());
                            }
                        }
                    } catch (Exception e) {
                        Log.i("ERROR: ", e.toString());
                    }
                    // Round-trips the raw list through JSON to get a List<FileEntry> typed by the
                    // TypeToken, matching the intent path; Gson builds an ArrayList for a List
                    // type, which the assignment to the ArrayList field relies on.
                    Gson gson = new Gson();
                    String json = gson.toJson(fileArray);
                    files = gson.fromJson(json, new TypeToken<List<FileEntry>>() {
                    }.getType());

                } catch (Exception e) {
                    Log.w("error", e.toString());
                }
            }
        } catch (NullPointerException npe) {
            Log.w("NullPointerException: ", npe.toString());
        }

        // Runs after either loading path and sorts files immediately, so files must be set by this
        // point.
        setUpRecyclerView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Unlike the arrow, picking a key does not flip ascending; it re-sorts in the direction
        // already shown. For example, with ascending true (list descending), choosing size sorts
        // largest first and the arrow icon stays as it is.
        boolean sorted = false;
        switch (menuItem.getItemId()) {
            case R.id.item_name:
                typeButton.setText(getString(R.string.name));
                if(ascending) {
                    Collections.sort(files, new NameDescComparator());
                    sorted=true;
                } else {
                    Collections.sort(files, new NameAscComparator());
                    sorted=true;
                }
                break;
            case R.id.item_date:
                typeButton.setText(getString(R.string.date));
                if(ascending) {
                    Collections.sort(files, new DateDescComparator());
                    sorted=true;
                } else {
                    Collections.sort(files, new DateAscComparator());
                    sorted=true;
                }
                break;
            case R.id.item_size:
                typeButton.setText(getString(R.string.size_2));
                if(ascending) {
                    Collections.sort(files, new SizeDescComparator());
                    sorted=true;
                } else {
                    Collections.sort(files, new SizeAscComparator());
                    sorted=true;
                }
                break;
            default:
                break;
        }
        if(sorted) {
            displayList = new ArrayList<>();
            displayList.addAll(files);
            adapter = new ReportAdapter(displayList);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // True only for the three known items, telling PopupMenu the click was handled.
        return sorted;
    }

    /**
     * Inner rather than static because it reads the activity's configuration locale.
     */
    public class NameAscComparator implements Comparator<FileEntry> {
        @Override
        public int compare(FileEntry o1, FileEntry o2) {
            // A fresh Collator per comparison follows the current locale; SECONDARY strength
            // treats names that differ only in letter case as equal but still separates accented
            // from plain letters.
            java.text.Collator c = java.text.Collator.getInstance(getResources().getConfiguration().locale);
            c.setStrength(java.text.Collator.SECONDARY);
            return c.compare(o1.getName(), o2.getName());
        }
    }

    /**
     * Same rules as NameAscComparator with the operands swapped.
     */
    public class NameDescComparator implements Comparator<FileEntry> {
        @Override
        public int compare(FileEntry o1, FileEntry o2) {
            Collator c = Collator.getInstance(getResources().getConfiguration().locale);
            c.setStrength(java.text.Collator.SECONDARY);
            return c.compare(o2.getName(), o1.getName());
        }
    }

    /**
     * Parses both date strings with the pattern used when the list was built. If either fails to
     * parse, it falls back to comparing the raw strings, which compares the leading day field
     * first.
     */
    public static class DateAscComparator implements Comparator<FileEntry> {
        /**
         * Overwritten on every call and returned at its end, so no value carries between
         * comparisons.
         */
        int result =0;

        @Override
        public int compare(FileEntry entry1, FileEntry entry2) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                Date d1 = sdf.parse(entry1.getDate());
                Date d2 = sdf.parse(entry2.getDate());
                result = d1.compareTo(d2);
            } catch (Exception e) {
                result = entry1.getDate().compareTo(entry2.getDate());
            }
            return result;
        }
    }

    /**
     * Largest first; swapping the operands makes it the reverse of SizeAscComparator.
     */
    public static class SizeDescComparator implements Comparator<FileEntry> {
        @Override
        public int compare(FileEntry entry1, FileEntry entry2) {
            return Double.compare(entry2.getSizeInBytes(), entry1.getSizeInBytes());
        }
    }

    /**
     * Smallest first, by the byte count FileEntry reports.
     */
    public static class SizeAscComparator implements Comparator<FileEntry> {
        @Override
        public int compare(FileEntry entry1, FileEntry entry2) {
            return Double.compare(entry1.getSizeInBytes(), entry2.getSizeInBytes());
        }
    }

    /**
     * Swaps operands in both the parsed comparison and the string fallback, so later dates come
     * first.
     */
    public static class DateDescComparator implements Comparator<FileEntry> {
            /**
             * Mirror of DateAscComparator.
             */
            int result = 0;

            @Override
            public int compare(FileEntry entry1, FileEntry entry2) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                    Date d1 = sdf.parse(entry1.getDate());
                    Date d2 = sdf.parse(entry2.getDate());
                    result = d2.compareTo(d1);
                } catch (Exception e) {
                    result = entry2.getDate().compareTo(entry1.getDate());
                }
                return result;
            }

    }

    public void setUpRecyclerView() {
        // Tells RecyclerView that adapter changes do not alter its own size, letting it skip
        // relayout of itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // Sorts whatever arrived, intent list or folder scan, so the first display is newest first
        // regardless of the incoming order.
        Collections.sort(files, new DateDescComparator());
        ascending = true;
        displayList = new ArrayList<>();
        displayList.addAll(files);
        adapter = new ReportAdapter(displayList);
        // This is the first adapter set on the view, so no notifyDataSetChanged call follows,
        // unlike the sort handlers.
        recyclerView.setAdapter(adapter);
    }

}
