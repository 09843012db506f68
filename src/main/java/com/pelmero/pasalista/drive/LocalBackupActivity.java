/*
 * Saves and restores local backups of the whole database as JSON files in one folder under
 * external storage. onCreate builds the folder path and fills the spinner through loadBackups. The
 * make-backup action writes a new timestamped file and calls loadBackups again, so the new file
 * shows at once. Restore asks for confirmation first and then imports the file that was chosen in
 * the spinner. Write and import errors are logged and reported with a toast, and the screen stays
 * open.
 */
package com.pelmero.pasalista.drive;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelmero.pasalista.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import app.school.db.DatabaseBackup;

/**
 * Local backups: writes DatabaseBackup.exportAll() as a ".json" file into the backup folder that
 * LocalBackupFolderActivity lists, restores the chosen one with DatabaseBackup.importFromFile, and
 * opens that list.
 */
public class LocalBackupActivity extends AppCompatActivity implements View.OnClickListener {

    File folder;
    Spinner backupSpinner;
    TextView noBackupsText;
    Button restoreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_backup);

        // Folder path: external storage root, then the app folder name, then the backup folder
        // name, both taken from string resources.
        folder = new File(Environment.getExternalStorageDirectory() + "/" +
                getResources().getString(R.string.pasalista_folder) + "/"
                + getResources().getString(R.string.backup_folder) + "/");

        backupSpinner = findViewById(R.id.sp_local_backups);
        noBackupsText = findViewById(R.id.tv_no_backups);
        restoreButton = findViewById(R.id.btn_restore_backup);
        restoreButton.setOnClickListener(this);
        findViewById(R.id.btn_make_backup).setOnClickListener(this);
        findViewById(R.id.btn_show_backups).setOnClickListener(this);

        // Loads the list once on start; after that only a new backup reloads it.
        loadBackups();
    }

    /**
     * Newest first: each name carries the date and time the backup was made.
     */
    private void loadBackups() {
        // folder.list() returns null when the folder is missing or unreadable, and that case gives
        // an empty list.
        ArrayList<String> backups = new ArrayList<>();
        String[] names = folder.list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(".json")) backups.add(name);
            }
        }
        // Reverse string order puts the newest first because every date and time field in the name
        // is zero-padded and ordered from largest unit to smallest.
        Collections.sort(backups, Collections.reverseOrder());
        backupSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, backups));
        noBackupsText.setVisibility(backups.isEmpty() ? View.VISIBLE : View.GONE);
        // Restore is disabled while the list is empty, so getSelectedItem on the restore path
        // always has an item.
        restoreButton.setEnabled(!backups.isEmpty());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_make_backup:
                // Locale.US keeps the digits ASCII, so names made under any device locale still
                // sort by time.
                String name = "respaldo_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".json";
                // mkdirs creates the folder on the first backup; when the folder already exists it
                // returns false, and the code goes on either way.
                folder.mkdirs();
                // try-with-resources closes the writer even when the write fails.
                try (Writer output = new FileWriter(new File(folder, name))) {
                    output.write(new DatabaseBackup(getApplicationContext()).exportAll().toString());
                    Toast.makeText(this, getString(R.string.local_backup_saved) + ": " + name, Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Log.w("local_backup", e.toString());
                    Toast.makeText(this, getString(R.string.error), Toast.LENGTH_LONG).show();
                }
                // Reload so the new file appears first and restore is enabled.
                loadBackups();
                break;

            case R.id.btn_restore_backup:
                // The file is fixed before the dialog opens, so the confirmation applies to the
                // item chosen at tap time.
                final File backup = new File(folder, backupSpinner.getSelectedItem().toString());
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.warning_local_restore))
                        .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Runs on the UI thread; any exception from the import is
                                    // caught here and shown as a generic error.
                                    new DatabaseBackup(getApplicationContext()).importFromFile(backup);
                                    Toast.makeText(LocalBackupActivity.this, getString(R.string.local_backup_restored),
                                            Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    Log.w("local_backup", e.toString());
                                    Toast.makeText(LocalBackupActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
                break;

            case R.id.btn_show_backups:
                startActivity(new Intent(this, LocalBackupFolderActivity.class));
                break;
        }
    }
}
