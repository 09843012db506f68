/*
 * Lets a user sign in with a Google account and back up or restore the app's data in the Drive
 * app-data space. When the activity starts or a sign-in succeeds, initDriveService builds
 * driveService, and then LoadBackupInfoTask shows the date and size of the stored backup. The
 * upload and download buttons each open a confirmation dialog. Accepting it locks the UI and
 * starts an AsyncTask that makes the Drive calls off the main thread; the task's onPostExecute
 * hides the progress bar and re-enables the buttons. Uploads always store JSON from
 * DatabaseBackup.exportAll under the Drive name "json". Downloads prefer a Drive file named
 * "database", copied over the local database file, and otherwise import the "json" file through
 * DatabaseBackup.
 */
package com.pelmero.pasalista.drive;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelmero.pasalista.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONObject;

import app.school.db.DatabaseBackup;

/**
 * Registers itself as the click listener for the sign-in button, the sign-out text and both
 * transfer buttons, and onClick routes by view id. The view fields below are bound in onCreate,
 * and every other method and task here assumes they are already set.
 */
public class DriveActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the current signed-in account. onStart fills it from the cached sign-in and
     * handleSignInResult fills it from the sign-in screen; a null value means nobody is signed in.
     */
    GoogleSignInAccount account;
    /**
     * Stays null until initDriveService runs while online. startUpload and startDownload test it,
     * and each task reads this field again when it runs, not a copy taken earlier.
     */
    Drive driveService;
    /**
     * Holds the OAuth2 credential for the drive.appdata and drive.file scopes. initDriveService
     * binds it to the chosen account before the Drive client is built around it.
     */
    GoogleAccountCredential credential;

    /**
     * Built in onCreate from the sign-in options. It supplies the sign-in intent and performs the
     * sign-out.
     */
    GoogleSignInClient signInClient;

    TextView greetingText;
    TextView lastBackupText;
    TextView dbSizeText;
    TextView signOutText;

    /**
     * Both transfer buttons, plus the sign-in button, are disabled while a task runs. The task's
     * onPostExecute or the idle-state resets re-enable them.
     */
    FancyButton uploadButton;
    FancyButton downloadButton;
    SignInButton signInButton;

    /**
     * Shown only between an accepted confirmation dialog and the end of the task it started.
     */
    ProgressBar progressBar;

    /**
     * Serves as the anchor view for every Snackbar this activity shows.
     */
    CoordinatorLayout rootLayout;

    /**
     * Launches the Google sign-in screen with request code 111. onActivityResult matches that same
     * code and passes the result to handleSignInResult. When offline, only a Snackbar is shown and
     * no screen is launched.
     */
    private void startSignIn() {
        if(isNetworkAvailable()) {
            Intent signInIntent = signInClient.getSignInIntent();
            startActivityForResult(signInIntent, 111);
        }else Snackbar.make(rootLayout, getString(R.string.need_internet),
                Snackbar.LENGTH_LONG).show();
    }

    /**
     * Sign-out finishes asynchronously. The listener then clears the greeting, disables the
     * transfer buttons and removes the "user_email" preference that handleSignInResult stored. The
     * offline branch leaves the account signed in and only returns the UI to its idle state.
     */
    private void signOut() {
        if(isNetworkAvailable()) {
            signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    updateSignInState(null);
                    getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
                            .edit().remove("user_email").apply();
                }
            });

            // The backup details are cleared right away, before the sign-out listener fires, so
            // they disappear as soon as sign-out is requested.
            lastBackupText.setText("");
            lastBackupText.setVisibility(View.GONE);

            dbSizeText.setText("");
            dbSizeText.setVisibility(View.GONE);
        }else {
            Snackbar.make(rootLayout, getString(R.string.need_internet),
                    Snackbar.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
            downloadButton.setEnabled(true);
            uploadButton.setEnabled(true);
            signInButton.setEnabled(true);
        }
    }

    /**
     * A non-null account shows the greeting with its email and enables upload and download. A null
     * account empties the greeting and disables both. The sign-in button is left as it is in both
     * cases.
     */
    private void updateSignInState(GoogleSignInAccount account) {
        if(account != null) {
            greetingText.setText(getString(R.string.welcome) + " " + account.getEmail());

            downloadButton.setEnabled(true);
            uploadButton.setEnabled(true);

        } else {
            greetingText.setText("");

            downloadButton.setEnabled(false);
            uploadButton.setEnabled(false);
        }
    }

    /**
     * The parameter hides the field of the same name; callers pass the field itself. The task
     * starts only when the device is online and the service exists. Otherwise the idle UI is
     * restored here, and the Snackbar appears only in the offline case.
     */
    private void startUpload(Drive driveService) {
        if(isNetworkAvailable()) {
            if (driveService != null) {

                new UploadBackupTask().execute();

            } else {

                progressBar.setVisibility(View.GONE);
                downloadButton.setEnabled(true);
                uploadButton.setEnabled(true);
                signInButton.setEnabled(true);
            }
        }else {
            progressBar.setVisibility(View.GONE);
            downloadButton.setEnabled(true);
            uploadButton.setEnabled(true);
            signInButton.setEnabled(true);

            Snackbar.make(rootLayout, getString(R.string.need_internet),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * When the device is online but no service exists, nothing happens. The dialog that calls this
     * method locks the UI only when the service exists, so in that case there is nothing to
     * unlock.
     */
    private void startDownload(Drive driveService) {
        if(isNetworkAvailable()) {
            if (driveService != null) {

                new DownloadBackupTask().execute();

            }
        }else {
            progressBar.setVisibility(View.GONE);
            downloadButton.setEnabled(true);
            uploadButton.setEnabled(true);
            signInButton.setEnabled(true);

            Snackbar.make(rootLayout, getString(R.string.need_internet),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Lists up to five app-data files and takes the modified time and byte size of the "database"
     * file, or of the "json" file when no "database" file exists. onPostExecute then shows or
     * hides the two info texts. It runs after sign-in, on every onStart with an account, and after
     * each successful upload.
     */
    private class LoadBackupInfoTask extends AsyncTask<String, String, String> {

        /**
         * Stays null when neither file name is found. onPostExecute uses that null to hide the
         * info texts.
         */
        String lastModified = null;
        FileList fileList;
        String size;
        /**
         * Records progress: 0 until the list call returns, 1 after it returns, 2 once the scan
         * ends without an exception. Any value other than 2 shows the error Snackbar.
         */
        int status = 0;

        /**
         * Collects progress markers and exception text. It is shown as a Toast only when loading
         * fails; for example, a failed list call leaves "GB 0" followed by the exception text.
         */
        String log = "GB ";

        @Override
        protected String doInBackground(String... params) {

            log = log + "0";

            try {
                // When the service is null, the list call throws inside the try. The generic
                // handler catches it and status stays 0, so the UI reports an error rather than
                // crashing.
                Drive driveService = DriveActivity.this.driveService;

                // Reads only the first page of at most five entries. nextPageToken is requested
                // but never used, so a backup beyond those entries is not seen.
                FileList result = driveService.files().list()
                        .setSpaces("appDataFolder")
                        .setFields("nextPageToken, files(modifiedTime, id, name, size)")
                        .setPageSize(5)
                        .execute();

                fileList = result;

                log = log + "1";
                status = 1;

                boolean dbFound = false;

                // When several entries are named "database", each match overwrites the one before,
                // so the last one listed supplies both the time and the size.
                if(result.getFiles() != null)
                    for (File file : result.getFiles()) {
                        if(file.getName().equals("database")) {
                            file.getId();
                            lastModified = file.getModifiedTime().toString();
                            size = file.getSize().toString();

                            log = log + "db1-";

                            dbFound = true;
                        }
                    }

                // Fall back to the JSON backup when no database file exists
                if(!dbFound) {
                    if (result.getFiles() != null)
                        for (File file : result.getFiles()) {
                            if (file.getName().equals("json")) {
                                file.getId();
                                lastModified = file.getModifiedTime().toString();
                                size = file.getSize().toString();

                                log = log + "json1-";
                            }
                        }
                }

                // Reaching this point means success even when no backup exists. In that case
                // lastModified is still null and the texts are hidden with no error shown.
                status = 2;


            } catch (IOException e) {
                Log.w("",e.toString());
                log = log + e.toString();
            } catch (Exception e) {
                Log.w("",e.toString());
                log = log + e.toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // The error Snackbar and the log Toast appear together, and only when the background
            // work stopped before the scan finished.
            if(status != 2) {
                Snackbar.make(rootLayout, getString(R.string.error),
                        Snackbar.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(),log,
                        Toast.LENGTH_LONG).show();
            }

            if(lastModified != null) {
                lastBackupText.setText(getString(R.string.last_backup) + ": " + lastModified);
                lastBackupText.setVisibility(View.VISIBLE);

                // The size is placed straight between two resource strings, so any spaces or units
                // must come from those resources.
                dbSizeText.setText(getString(R.string.size) + size + getString(R.string.B));
            }else {
                lastBackupText.setVisibility(View.GONE);
                lastBackupText.setText("");

                dbSizeText.setText("");
            }
            // Copies the date text's visibility to the size text, so the two always appear or hide
            // together.
            dbSizeText.setVisibility(lastBackupText.getVisibility());
        }
    }

    /**
     * Restores data from Drive. When a "database" file exists, its bytes replace the local
     * database file. Otherwise the "json" file is downloaded, saved to a local file, handed to
     * DatabaseBackup.importFromFile and then deleted. resultCode reaches 2 only when every step
     * completes without an exception.
     */
    private class DownloadBackupTask extends AsyncTask<String, String, String> {

        FileList fileList;
        int resultCode = 0;
        String message;

        @Override
        protected String doInBackground(String... params) {

            // Stays "init" when the download succeeds and is replaced by the exception text when
            // it fails. onPostExecute shows it in both cases.
            message = "init";

            try {
                String packageName = DriveActivity.this.getPackageName();

                Drive driveService = DriveActivity.this.driveService;

                // Lists up to ten app-data entries, and result and fileList refer to the same
                // listing. Only this first page is searched for either name.
                FileList result = fileList = driveService.files().list()
                        .setSpaces("appDataFolder")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageSize(10)
                        .execute();

                boolean dbFound = false;

                String downloadId = null;

                if(result.getFiles() != null)
                    for (File file : fileList.getFiles()) {
                        if(file.getName().equals("database")) {
                            downloadId = file.getId();
                            dbFound = true;

                            System.out.println("Database still present :p");
                        }
                    }


                // The whole file is buffered in memory before anything is written to disk, so the
                // backup size is limited by the available heap.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                if(dbFound) {

                    driveService.files().get(downloadId)
                            .executeMediaAndDownloadTo(outputStream);

                    // Builds a path like /data/data/<package>/databases/database.db from the data
                    // directory and the package name. FileOutputStream truncates any existing file
                    // at that path before the downloaded bytes are written.
                    FileOutputStream databaseFile = new FileOutputStream(
                                    Environment.getDataDirectory()
                                            + "/data/"
                                            + packageName
                                            + "/databases/database.db"
                            );
                    outputStream.writeTo(databaseFile);
                    databaseFile.close();

                }else {

                    String fileId = null;

                    Long fileSize = null;

                    if(result.getFiles() != null)
                        for (File file : fileList.getFiles()) {
                            if (file.getName().equals("json")) {
                                fileId = file.getId();
                                fileSize = file.getSize();
                            }
                        }

                    driveService.files().get(fileId)
                            .executeMediaAndDownloadTo(outputStream);

                    // Creates the "pasalistaBackup" folder inside the app's private files
                    // directory if it is missing. Both version branches below write the downloaded
                    // JSON there first.
                    ContextWrapper cw = new ContextWrapper(getApplicationContext());
                    java.io.File directory = cw.getFilesDir();
                    java.io.File backupDir = new java.io.File(directory, "pasalistaBackup");
                    if(!backupDir.exists()) backupDir.mkdirs();

                    java.io.File file_json;

                    // Records which write path succeeded: 1 for the first attempt, 2 for the retry
                    // in the catch. It is only logged.
                    int file_method = 0;

                    // On API 30 and later, a failed first attempt retries the same file path. On
                    // older versions the retry writes to a new temporary file in the cache
                    // directory.
                    if (Build.VERSION.SDK_INT >= 30){
                        try{

                            file_json = new java.io.File(backupDir, "12345678914236785005.json");

                            FileOutputStream fos = new FileOutputStream(file_json);
                            outputStream.writeTo(fos);
                            fos.close();

                            // The JSON is imported from the file only after the stream is closed,
                            // so the importer reads the complete download.
                            DatabaseBackup db = new DatabaseBackup(getApplicationContext());
                            db.importFromFile(file_json);

                            file_method = 1;
                            Log.w("(down)file_method: ", ""+file_method);
                            Log.w("(down)file_size: ",""+fileSize);

                        } catch (Exception e1) {
                            Log.w("(down)file_size: ",""+fileSize);

                            Uri.parse("12345678914236785005").getLastPathSegment();

                            Log.w("(down)okk: ","1");

                            file_json = new java.io.File(backupDir, "12345678914236785005.json");

                            Log.w("(down)okk: ","2");

                            FileOutputStream fos = new FileOutputStream(file_json);

                            Log.w("(down)okk: ","3");

                            outputStream.writeTo(fos);
                            fos.close();

                            Log.w("(down)okk: ","4");

                            DatabaseBackup db = new DatabaseBackup(getApplicationContext());

                            Log.w("(down)okk: ","5");

                            db.importFromFile(file_json);

                            Log.w("(down)okk: ","6");

                            Log.w("(down)file_method: ", ""+2);
                        }
                    } else{
                        try{

                            file_json = new java.io.File(backupDir, "12345678914236785005.json");

                            FileOutputStream fos = new FileOutputStream(file_json);
                            outputStream.writeTo(fos);
                            fos.close();

                            DatabaseBackup db = new DatabaseBackup(getApplicationContext());
                            db.importFromFile(file_json);

                            file_method = 1;
                            Log.w("(down)file_method: ", ""+file_method);
                            Log.w("(down)file_size: ",""+fileSize);

                        } catch (Exception e1) {
                            Log.w("(down)file_size: ",""+fileSize);

                            String fileRealName = "12345678914236785005";
                            // This digits-only string has no slash or scheme, so its last path
                            // segment is the whole string, and the temp file prefix comes out
                            // unchanged.
                            Uri uri = Uri.parse(fileRealName);
                            fileRealName = uri.getLastPathSegment();

                            Log.w("(down)okk: ","1");

                            // With a null suffix, createTempFile adds random digits and ".tmp".
                            // Each retry therefore gets a fresh file in the cache directory.
                            file_json = java.io.File.createTempFile(fileRealName, null, getCacheDir());

                            Log.w("(down)okk: ","2");

                            FileOutputStream fos = new FileOutputStream(file_json);

                            Log.w("(down)okk: ","3");

                            outputStream.writeTo(fos);
                            fos.close();

                            Log.w("(down)okk: ","4");

                            DatabaseBackup db = new DatabaseBackup(getApplicationContext());

                            Log.w("(down)okk: ","5");

                            db.importFromFile(file_json);

                            Log.w("(down)okk: ","6");

                            Log.w("(down)file_method: ", ""+2);
                        }
                    }

                    // Removes whichever local copy the successful path wrote, because file_json
                    // points at the file that was last assigned.
                    file_json.delete();

                }

                // Reached only when every step succeeded. Either exception handler below leaves
                // resultCode at 0.
                resultCode = 2;

            } catch(IOException ex) {
                Log.w("excp", ex.toString());
                message = ex.toString();
            } catch(Exception ex) {
                Log.w("excp", ex.toString());
                message = ex.toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // Chooses the success or error Snackbar from resultCode. The message Toast is shown in
            // both cases.
            if(resultCode == 2) {
                Snackbar.make(rootLayout, getString(R.string.drive_download_success),
                        Snackbar.LENGTH_LONG).show();
            }else {
                Snackbar.make(rootLayout, getString(R.string.error),
                        Snackbar.LENGTH_LONG).show();
            }

            Toast.makeText(getApplicationContext(),message,
                    Toast.LENGTH_LONG).show();

            // Undoes the lock that the download dialog set before the task started.
            progressBar.setVisibility(View.GONE);
            downloadButton.setEnabled(true);
            uploadButton.setEnabled(true);
            signInButton.setEnabled(true);
        }
    }

    /**
     * Exports all data as JSON, writes it to a local file through a chain of fallback attempts,
     * and uploads that file as "json". It updates the existing "json" file by id when one is
     * listed and creates a new one in appDataFolder otherwise. After either upload it deletes one
     * listed "database" file, so later downloads take the JSON path.
     */
    private class UploadBackupTask extends AsyncTask<String, String, String> {

        /**
         * 0 means success, 1 means every local write attempt failed and the upload was skipped,
         * and 2 means a FileNotFoundException or IOException ended the task.
         */
        int failed = 0;
        FileList fileList;
        /**
         * Starts as "0" and gains a marker as each step passes. The same letter marks different
         * steps in different branches, so read a log against the branch that produced it.
         */
        String log = "0";

        @Override
        protected String doInBackground(String... params) {


            log = log + "0";

            try {
                Drive driveService = DriveActivity.this.driveService;

                // Lists up to ten app-data entries. The loop below and the later "database"
                // cleanup both use this first page only.
                FileList result = fileList = driveService.files().list()
                        .setSpaces("appDataFolder")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageSize(10)
                        .execute();

                String fileId = null;

                boolean fileFound = false;

                // Points to the local file written by the attempt that succeeded last. That file
                // is uploaded and then deleted.
                java.io.File file = null;

                if(result.getFiles() != null)
                    for (File driveFile : result.getFiles()) {
                        // When more than one "json" entry exists, the id of the last one listed is
                        // the one updated.
                        if(driveFile.getName().equals("json")) {
                            fileId = driveFile.getId();
                            fileFound = true;
                        }
                    }

                log = log + "1";

                DriveActivity.this.getPackageName();

                // Takes the update path when a "json" backup already exists, so Drive keeps a
                // single file under that id instead of adding another.
                if(fileFound) {
                    JSONObject json = new DatabaseBackup(getApplicationContext()).exportAll();
                    log = log + "2";

                    // Records which of the four write attempts succeeded, from 1 to 4. It is only
                    // logged and does not change what gets uploaded.
                    int file_method = 0;
                    // Each write attempt falls back to the next one when it fails
                    if (Build.VERSION.SDK_INT >= 30){

                        try {
                            ContextWrapper cw = new ContextWrapper(getApplicationContext());
                            java.io.File directory = cw.getFilesDir();
                            java.io.File backupDir = new java.io.File(directory, "pasalistaBackup");
                            if(!backupDir.exists()) backupDir.mkdirs();

                            file = new java.io.File(backupDir, "12345678914236785005.json");

                            log = log + "2";

                            try {

                                file = new java.io.File(backupDir, "12345678914236785005.json");

                                // The file is created only when missing. FileWriter truncates an
                                // existing file anyway, so an older backup is always fully
                                // overwritten.
                                if(!file.exists()) {
                                    file.createNewFile();

                                    log = log + "3";
                                }
                                // FileWriter encodes the JSON text in the platform's default
                                // charset.
                                Writer output = new BufferedWriter(new FileWriter(file));
                                output.write(json.toString());

                                log = log + "4";

                                output.close();

                                file_method = 1;
                                Log.w("(up)file_method: ", ""+file_method);

                            } catch (Exception e1) {

                                // The second attempt passes the full path string to openFileOutput
                                // in MODE_PRIVATE. It then points file at that same path so the
                                // upload reads what was written there.
                                String myDir =
                                        backupDir.toString() + "/" +
                                                "12345678914236785005.json";

                                log = log + "5";

                                try {

                                    FileOutputStream f = openFileOutput(myDir, MODE_PRIVATE);

                                    log = log + "6";
                                    f.write(json.toString().getBytes());

                                    log = log + "7";

                                    f.close();

                                    file = new java.io.File(myDir);

                                    file_method = 2;
                                    Log.w("(up)file_method: ", ""+file_method);

                                } catch (Exception e2) {
                                    e2.printStackTrace();

                                    try {
                                        // The third attempt writes the JSON as raw bytes through a
                                        // FileOutputStream to the same backup path.
                                        file = new java.io.File(backupDir,"12345678914236785005.json");

                                        FileOutputStream f1 = new FileOutputStream(file);
                                        Log.w("(up)okk: ","3");

                                        log = log + "a";

                                        Log.w("(up)json: ", json.toString());
                                        f1.write(json.toString().getBytes());

                                        Log.w("(up)okk: ","4");

                                        log = log + "b";

                                        f1.close();
                                        Log.w("(up)okk: ","5");

                                        log = log + "c";

                                        file_method = 3;
                                        Log.w("(up)file_method: ", ""+file_method);

                                        log = log + "d";

                                        Log.w("(up)file_size: ",""+ String.valueOf(file.length()));

                                        log = log + "e";

                                    } catch (Exception e3) {
                                        e3.printStackTrace();

                                        try {

                                            // The fourth and last attempt writes through
                                            // FileWriter once more. Failing here sets failed to 1,
                                            // which stops the task before any Drive call.
                                            file = new java.io.File(backupDir, "12345678914236785005.json");

                                            log = log + "g";

                                            Writer output2 = new BufferedWriter(new FileWriter(file));

                                            Log.w("(up)okk: ","8");

                                            log = log + "h";


                                            output2.write(json.toString());

                                            Log.w("(up)okk: ","9");

                                            log = log + "i";

                                            output2.close();

                                            file_method = 4;
                                            Log.w("(up)file_method: ", ""+file_method);

                                            log = log + "j";

                                            Log.w("(up)file_size: ",""+
                                                    java.lang.Integer.parseInt(String.valueOf(file.length()))
                                            );

                                            log = log + "k";

                                        } catch (Exception e7) {
                                            Log.w("(up)", "all failed");

                                            log = log + "l";

                                            e7.printStackTrace();

                                            failed = 1;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "ioexc. " + e.toString(), Toast.LENGTH_LONG).show();
                        }

                    } else{

                        ContextWrapper cw = new ContextWrapper(getApplicationContext());
                        java.io.File backupDir = new java.io.File(cw.getFilesDir(), "pasalistaBackup");
                        if(!backupDir.exists()) backupDir.mkdirs();

                        file = new java.io.File(backupDir, "12345678914236785005.json");

                        try {
                            if(!file.exists()) {
                                file.createNewFile();

                                log = log + "3";
                            }
                            Writer output = new BufferedWriter(new FileWriter(file));
                            output.write(json.toString());

                            log = log + "4";

                            output.close();

                            file_method = 1;
                            Log.w("(up)file_method: ", ""+file_method);

                        } catch (Exception e1) {

                            String myDir =
                                    backupDir.toString() + "/" +
                                            "12345678914236785005.json";

                            log = log + "5";

                            try {

                                FileOutputStream f = openFileOutput(myDir, MODE_PRIVATE);

                                log = log + "6";
                                f.write(json.toString().getBytes());

                                log = log + "7";

                                f.close();

                                file = new java.io.File(myDir);

                                file_method = 2;
                                Log.w("(up)file_method: ", ""+file_method);

                            } catch (Exception e2) {
                                e2.printStackTrace();

                                try {
                                    String fileRealName = "12345678914236785005";
                                    Uri uri = Uri.parse(fileRealName);
                                    fileRealName = uri.getLastPathSegment();

                                    Log.w("(up)okk: ","1");

                                    log = log + "8";

                                    file = java.io.File.createTempFile(fileRealName, null, getCacheDir());

                                    Log.w("(up)okk: ","2");

                                    log = log + "9";

                                    FileOutputStream f1 = new FileOutputStream(file, true);
                                    Log.w("(up)okk: ","3");

                                    log = log + "a";

                                    Log.w("(up)json: ", json.toString());
                                    f1.write(json.toString().getBytes());

                                    Log.w("(up)okk: ","4");

                                    log = log + "b";

                                    f1.close();
                                    Log.w("(up)okk: ","5");

                                    log = log + "c";

                                    file_method = 3;
                                    Log.w("(up)file_method: ", ""+file_method);

                                    log = log + "d";

                                    Log.w("(up)file_size: ",""+ String.valueOf(file.length()));

                                    log = log + "e";

                                } catch (Exception e3) {
                                    e3.printStackTrace();

                                    try {

                                        String fileRealName = "12345678914236785005";
                                        Uri uri = Uri.parse(fileRealName);
                                        fileRealName = uri.getLastPathSegment();

                                        Log.w("(up)okk: ","6");
                                        log = log + "f";

                                        file = java.io.File.createTempFile(fileRealName, null, getCacheDir());

                                        Log.w("(up)okk: ","7");

                                        log = log + "g";

                                        Writer output2 = new BufferedWriter(new FileWriter(file));


                                        Log.w("(up)okk: ","8");

                                        log = log + "h";


                                        output2.write(json.toString());

                                        Log.w("(up)okk: ","9");

                                        log = log + "i";

                                        output2.close();

                                        file_method = 4;
                                        Log.w("(up)file_method: ", ""+file_method);

                                        log = log + "j";

                                        Log.w("(up)file_size: ",""+
                                                java.lang.Integer.parseInt(String.valueOf(file.length()))
                                        );

                                        log = log + "k";

                                    } catch (Exception e4) {
                                        Log.w("(up)", "all failed");

                                        log = log + "l";

                                        e4.printStackTrace();

                                        failed = 1;
                                    }
                                }
                            }
                        }
                    }

                    // No local write succeeded, so the file holds no fresh backup to upload.
                    if (failed == 1) return null;

                    // Only the name and MIME type are sent, with no parents, because the update
                    // keeps the file where it already is in appDataFolder.
                    File fileMetadata = new File();
                    fileMetadata.setName("json");
                    fileMetadata.setMimeType("application/json");

                    log = log + "m";

                    // The request body is streamed from the local file, which must remain in place
                    // until execute returns.
                    FileContent mediaContent = new FileContent("application/json", file);
                    // Replaces the content of the existing Drive file with the given id, so its id
                    // stays valid for the next upload and for LoadBackupInfoTask.
                    driveService.files().update(fileId, fileMetadata, mediaContent)
                            .setFields("id")
                            .execute();

                    log = log + "n";

                    // Resetting to 0 here means that reaching this line counts as success,
                    // whatever the write attempts set earlier.
                    failed = 0;

                    // The local copy is no longer needed once the upload request has returned.
                    file.delete();

                    // Download prefers "database" over "json". Deleting this entry makes the next
                    // restore use the JSON just uploaded. The break stops after the first match,
                    // so only one such entry is removed.
                    if(result.getFiles() != null)
                        for (File driveFile : result.getFiles()) {
                            if(driveFile.getName().equals("database")) {
                                String downloadId = driveFile.getId();
                                driveService.files().delete(downloadId).execute();

                                System.out.println("Removed database :p");

                                log = log + " RD ";
                                break;
                            }
                        }

                } else {
                    // Create path: no "json" backup exists yet. The same write chain runs, but its
                    // fallback file names differ on API 30 and later.
                    JSONObject json = new DatabaseBackup(getApplicationContext()).exportAll();
                    log = log + "a";

                    int file_method = 0;
                    if (Build.VERSION.SDK_INT >= 30) {

                        try {
                            ContextWrapper cw = new ContextWrapper(getApplicationContext());
                            java.io.File directory = cw.getFilesDir();
                            java.io.File backupDir = new java.io.File(directory, "pasalistaBackup");
                            if (!backupDir.exists()) backupDir.mkdirs();

                            log = log + "2";

                            try {

                                file = new java.io.File(backupDir, "12345678914236785005.json");

                                if(!file.exists()) {
                                    file.createNewFile();

                                    log = log + "3";
                                }

                                Writer output = new BufferedWriter(new FileWriter(file));
                                output.write(json.toString());

                                log = log + "4";

                                output.close();

                                file_method = 1;
                                Log.w("(up)file_method: ", ""+file_method);
                            } catch (Exception e1) {

                                // In this branch the second and fourth attempts use a ".json.pas"
                                // local name. The Drive name still comes from the metadata, so it
                                // stays "json".
                                String myDir =
                                        backupDir.toString() + "/" +
                                                "12345678914236785005.json.pas";

                                log = log + "5";

                                try {

                                    FileOutputStream f = openFileOutput(myDir, MODE_PRIVATE);

                                    log = log + "6";
                                    f.write(json.toString().getBytes());

                                    log = log + "7";

                                    f.close();

                                    file = new java.io.File(myDir);

                                    file_method = 2;
                                    Log.w("(up)file_method: ", ""+file_method);

                                } catch (Exception e2) {
                                    e2.printStackTrace();

                                    try {
                                        file = new java.io.File(backupDir, "12345678914236785005.json");

                                        FileOutputStream f1 = new FileOutputStream(file);

                                        Log.w("(up)okk: ","3");

                                        log = log + "a";

                                        Log.w("(up)json: ", json.toString());
                                        f1.write(json.toString().getBytes());

                                        Log.w("(up)okk: ","4");

                                        log = log + "b";

                                        f1.close();
                                        Log.w("(up)okk: ","5");

                                        log = log + "c";

                                        file_method = 3;
                                        Log.w("(up)file_method: ", ""+file_method);

                                        log = log + "d";

                                        Log.w("(up)file_size: ",""+ String.valueOf(file.length()));

                                        log = log + "e";

                                    } catch (Exception e3) {
                                        e3.printStackTrace();

                                        try {

                                            file = new java.io.File(backupDir, "12345678914236785005.json.pas");

                                            log = log + "g";

                                            Writer output2 = new BufferedWriter(new FileWriter(file));

                                            Log.w("(up)okk: ","8");

                                            log = log + "h";


                                            output2.write(json.toString());

                                            Log.w("(up)okk: ","9");

                                            log = log + "i";

                                            output2.close();

                                            file_method = 4;
                                            Log.w("(up)file_method: ", ""+file_method);

                                            log = log + "j";

                                            Log.w("(up)file_size: ",""+
                                                    java.lang.Integer.parseInt(String.valueOf(file.length()))
                                            );

                                            log = log + "k";

                                        } catch (Exception ex) {
                                            Log.w("(up)", "all failed");
                                            log = log + "l";

                                            ex.printStackTrace();

                                            failed = 1;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "ioexc. " + e.toString(), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // On versions below API 30, the third and fourth attempts write temporary
                        // files in the cache directory instead of the backup folder.
                        ContextWrapper cw = new ContextWrapper(getApplicationContext());
                        java.io.File backupDir = new java.io.File(cw.getFilesDir(), "pasalistaBackup");
                        if (!backupDir.exists()) backupDir.mkdirs();

                        file = new java.io.File(backupDir, "12345678914236785005.json");

                        try {
                            // Because of the short-circuit, createNewFile is called only when the
                            // file is missing, and " cf " is logged only when it actually created
                            // the file.
                            if (!file.exists() && file.createNewFile()) {
                                log = log + " cf ";
                            }

                            log = log + "b";

                            Writer output = new BufferedWriter(new FileWriter(file));

                            log = log + "c";

                            output.write(json.toString());
                            output.close();

                            file_method = 1;
                            Log.w("(up)file_method: ", "" + file_method);

                            log = log + "d";

                        } catch (Exception e1) {

                            String myDir =
                                    backupDir.toString() + "/" +
                                            "12345678914236785005.json";

                            log = log + "e";

                            try {

                                FileOutputStream f = openFileOutput(myDir, MODE_PRIVATE);

                                f.write(json.toString().getBytes());

                                log = log + "f";

                                f.close();

                                file = new java.io.File(myDir);

                                file_method = 2;
                                Log.w("(up)file_method: ", "" + file_method);

                                log = log + "g";

                            } catch (Exception e2) {
                                e2.printStackTrace();

                                log = log + "h";

                                try {
                                    String fileRealName = "12345678914236785005";
                                    Uri uri = Uri.parse(fileRealName);
                                    fileRealName = uri.getLastPathSegment();

                                    Log.w("(up)okk: ", "1");

                                    log = log + "i";

                                    file = java.io.File.createTempFile(fileRealName, null, getCacheDir());

                                    Log.w("(up)okk: ", "2");

                                    log = log + "j";

                                    // Append mode opens a freshly created, empty temp file, so the
                                    // file ends up holding only this JSON.
                                    FileOutputStream f1 = new FileOutputStream(file, true);
                                    Log.w("(up)okk: ", "3");


                                    Log.w("(up)json: ", json.toString());
                                    log = log + "k";

                                    f1.write(json.toString().getBytes());

                                    Log.w("(up)okk: ", "4");

                                    log = log + "l";

                                    f1.close();
                                    Log.w("(up)okk: ", "5");

                                    log = log + "m";

                                    file_method = 3;
                                    Log.w("(up)file_method: ", "" + file_method);

                                    log = log + "n";

                                    Log.w("(up)file_size: ", "" + String.valueOf(file.length()));

                                    log = log + "o";

                                } catch (Exception e3) {
                                    e3.printStackTrace();

                                    try {

                                        String fileRealName = "12345678914236785005";
                                        Uri uri = Uri.parse(fileRealName);
                                        fileRealName = uri.getLastPathSegment();

                                        Log.w("(up)okk: ", "6");
                                        log = log + "p";

                                        file = java.io.File.createTempFile(fileRealName, null, getCacheDir());

                                        Log.w("(up)okk: ", "7");

                                        log = log + "q";

                                        Writer output2 = new BufferedWriter(new FileWriter(file));


                                        Log.w("(up)okk: ", "8");

                                        log = log + "r";


                                        output2.write(json.toString());

                                        Log.w("(up)okk: ", "9");

                                        log = log + "s";

                                        output2.close();

                                        file_method = 4;
                                        Log.w("(up)file_method: ", "" + file_method);

                                        Log.w("(up)file_size: ", "" +
                                                java.lang.Integer.parseInt(String.valueOf(file.length()))
                                        );

                                        log = log + "t";

                                    } catch (Exception ex) {
                                        Log.w("(up)", "all failed");

                                        ex.printStackTrace();

                                        log = log + "u";

                                        failed = 1;
                                    }
                                }
                            }
                        }
                    }

                    // Same rule as in the update path: when every write attempt failed, nothing is
                    // sent to Drive.
                    if (failed == 1) return null;

                    File fileMetadata = new File();
                    fileMetadata.setName("json");
                    // Placing the file in appDataFolder puts it in the app-data space that the
                    // list calls here search with setSpaces("appDataFolder").
                    fileMetadata.setParents(Collections.singletonList("appDataFolder"));

                    FileContent mediaContent = new FileContent("application/json", file);

                    log = log + "v";

                    // Creates a new file. The next upload then finds it by name in the listing and
                    // takes the update path.
                    driveService.files().create(fileMetadata, mediaContent)
                            .setFields("id")
                            .execute();

                    log = log + "w";

                    file.delete();

                    log = log + "x";

                    failed = 0;

                    // Removes a stale "database" entry as in the update path, so the next download
                    // restores from the new JSON.
                    if(result.getFiles() != null)
                        for (File driveFile : result.getFiles()) {
                            if(driveFile.getName().equals("database")) {
                                String downloadId = driveFile.getId();
                                driveService.files().delete(downloadId).execute();

                                System.out.println("Removed database :p");
                                break;
                            }
                        }

                }

            } catch (FileNotFoundException e) {
                Log.w("error file not found: ", e.toString());
                log = log + e.toString();

                failed = 2;
            } catch (IOException e) {
                Log.w("IOException: ", e.toString());
                log = log + e.toString();

                failed = 2;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // A successful upload starts a new LoadBackupInfoTask so the shown date and size
            // describe the file just stored.
            if (failed == 0) {
                Snackbar.make(rootLayout, getString(R.string.drive_upload_success),
                        Snackbar.LENGTH_LONG).show();

                Toast.makeText(getApplicationContext(),log,
                        Toast.LENGTH_LONG).show();

                LoadBackupInfoTask task = new LoadBackupInfoTask();
                task.execute();
            } else {
                Snackbar.make(rootLayout, getString(R.string.error),
                        Snackbar.LENGTH_LONG).show();

                Toast.makeText(getApplicationContext(),log,
                        Toast.LENGTH_LONG).show();
            }

            // Runs for both outcomes and undoes the lock the upload dialog set.
            progressBar.setVisibility(View.GONE);
            downloadButton.setEnabled(true);
            uploadButton.setEnabled(true);
            signInButton.setEnabled(true);
        }
    }

    /**
     * Builds the Drive client around an OAuth2 credential for the app-data and file scopes, using
     * the Android HTTP transport and Gson for JSON. The account must not be null. When offline,
     * driveService keeps its previous value and the UI returns to idle.
     */
    private void initDriveService(GoogleSignInAccount userAccount) {
        if (isNetworkAvailable()) {
            // Use the authenticated account to sign in to the Drive service.
            List<String> googleScopes = new ArrayList<>();

            googleScopes.add("https://www.googleapis.com/auth/drive.appdata");
            googleScopes.add("https://www.googleapis.com/auth/drive.file");

            credential =
                    GoogleAccountCredential.usingOAuth2(
                            this, googleScopes);


            // Binds the credential to the signed-in account so that tokens are requested for that
            // user.
            credential.setSelectedAccount(userAccount.getAccount());

            driveService =
                    new Drive.Builder(
                            AndroidHttp.newCompatibleTransport(),
                            new GsonFactory(),
                            credential)
                            .setApplicationName("Pasalista")
                            // A Drive replacement (stubs/localdrive) serves the calls when this names its address.
                            .setRootUrl(System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL))
                            .build();
        } else {
            Snackbar.make(rootLayout, getString(R.string.need_internet),
                    Snackbar.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
            downloadButton.setEnabled(true);
            uploadButton.setEnabled(true);
            signInButton.setEnabled(true);
        }
    }

    /**
     * getResult throws ApiException when sign-in failed. On success the email is saved under
     * "user_email" in the preferences named after app_name, the same key signOut removes, and the
     * Drive service is built.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            account = completedTask.getResult(ApiException.class);

            updateSignInState(account);
            SharedPreferences preferences =
                    getSharedPreferences(getString(R.string.app_name),
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("user_email", account.getEmail());
            editor.apply();

            initDriveService(account);

            // Must run after initDriveService, because the task reads driveService when it runs.
            new LoadBackupInfoTask().execute();
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("error_signin", "signInResult:failed code=" + e.getStatusCode());

            // After a failed sign-in the transfer buttons stay disabled and only the sign-in
            // button is usable, so the user can try again.
            updateSignInState(null);
            Snackbar.make(rootLayout, "error: " + e.getStatusCode(), Snackbar.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
            downloadButton.setEnabled(false);
            uploadButton.setEnabled(false);
            signInButton.setEnabled(true);
        }
    }

    /**
     * Sets up sign-in with email, an ID token and the drive.file and drive.appdata scopes, the
     * same scopes initDriveService asks for. It then binds every view field that later methods and
     * tasks use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive);

        GoogleSignInOptions signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(
                        new Scope("https://www.googleapis.com/auth/drive.file"),
                        new Scope("https://www.googleapis.com/auth/drive.appdata")
                )
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail().build();


        signInClient = GoogleSignIn.getClient(this, signInOptions);

        greetingText = (TextView) findViewById(R.id.tv_google_user_drive);
        lastBackupText = (TextView) findViewById(R.id.tv_last_backup);
        dbSizeText = (TextView) findViewById(R.id.tv_db_size);

        signOutText = (TextView) findViewById(R.id.tv_sign_out);
        signOutText.setOnClickListener(this);

        uploadButton = (FancyButton) findViewById(R.id.btn_upload_database);
        uploadButton.setOnClickListener(this);
        downloadButton = (FancyButton) findViewById(R.id.btn_download_database);
        downloadButton.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.pb_drive);
        rootLayout = (CoordinatorLayout) findViewById(R.id.cl_drive);

        signInButton = (SignInButton) findViewById(R.id.btn_drive_drive);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        signInButton.setOnClickListener(this);

        // Starts in the idle state; onStart then sets the transfer buttons from the cached
        // account.
        progressBar.setVisibility(View.GONE);
        signInButton.setEnabled(true);
    }

    /**
     * Runs on every return to the foreground. With a cached account it rebuilds the Drive service
     * and reloads the backup details; without one it disables the transfer buttons.
     */
    @Override
    protected void onStart() {
        super.onStart();

        account = GoogleSignIn.getLastSignedInAccount(this);
        updateSignInState(account);

        if (account != null) {

            initDriveService(account);

            LoadBackupInfoTask task = new LoadBackupInfoTask();
            task.execute();

            downloadButton.setEnabled(true);
            uploadButton.setEnabled(true);

        } else {
            downloadButton.setEnabled(false);
            uploadButton.setEnabled(false);
        }

        signInButton.setEnabled(true);
    }

    /**
     * Handles only request code 111, the one startSignIn uses. Other request codes go only to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
                break;
        }
    }

    /**
     * Returns true when an active network exists and is connected or still connecting. A call made
     * while it is only connecting can still fail later inside a task.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * The upload and download cases ask for confirmation first. Only the accept button starts a
     * transfer, and the UI is locked only after the task has actually started.
     */
    @Override
    public void onClick(View view) {

        AlertDialog.Builder dialogBuilder = null;

        switch (view.getId()) {

            case R.id.btn_drive_drive:
                startSignIn();
                break;

            case R.id.tv_sign_out:
                signOut();
                break;

            case R.id.btn_upload_database:
                dialogBuilder = new AlertDialog.Builder(this);

                dialogBuilder.setTitle(getResources().getString(R.string.warning));
                dialogBuilder.setMessage(getResources().getString(R.string.warning_drive_upload));
                dialogBuilder.setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    // startUpload re-enables the buttons itself when offline or when there is no
                    // service. The block below only locks the UI when the task was started.
                    startUpload(driveService);

                    // Repeats the conditions startUpload tests, so the UI is locked only when a
                    // task is really running and will unlock it.
                    if (isNetworkAvailable() && driveService != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        downloadButton.setEnabled(false);
                        uploadButton.setEnabled(false);
                        signInButton.setEnabled(false);
                    }

                    dialog.dismiss();
                    }
                });

                // Cancelling re-enables the transfer buttons only when online, while the sign-in
                // button is always re-enabled.
                dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();

                    if (isNetworkAvailable()) {
                        progressBar.setVisibility(View.GONE);
                        downloadButton.setEnabled(true);
                        uploadButton.setEnabled(true);
                    }
                    signInButton.setEnabled(true);
                    }
                });

                dialogBuilder.create().show();
                break;

            case R.id.btn_download_database:
                dialogBuilder = new AlertDialog.Builder(this);

                dialogBuilder.setTitle(getResources().getString(R.string.warning));
                dialogBuilder.setMessage(getResources().getString(R.string.warning_drive_download));
                dialogBuilder.setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        startDownload(driveService);
                        // Repeats the conditions startDownload needs to start its task, so the
                        // lock here always has a task that will release it.
                        if (isNetworkAvailable() && driveService != null) {
                            progressBar.setVisibility(View.VISIBLE);
                            downloadButton.setEnabled(false);
                            uploadButton.setEnabled(false);
                            signInButton.setEnabled(false);
                        }

                        dialog.dismiss();
                    }
                });

                // Cancelling while offline leaves all three buttons in their current state. Unlike
                // the upload dialog, the sign-in button is also reset only when online.
                dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        if (isNetworkAvailable()) {
                            progressBar.setVisibility(View.GONE);
                            downloadButton.setEnabled(true);
                            uploadButton.setEnabled(true);
                            signInButton.setEnabled(true);
                        }
                    }
                });

                dialogBuilder.create().show();
                break;
        }
    }
}
