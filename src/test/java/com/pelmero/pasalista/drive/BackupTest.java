/*
 * End-to-end Robolectric tests of two backup paths: a local file backup, and a Drive upload
 * against a local DriveServer. Each test seeds a list with students, attendance and a graded
 * evaluation through addListWithMarks, and snapshots the tables with data(). It then deletes the
 * rows, restores through the real screens and compares the snapshots. Dialogs are answered with
 * accept(), drawer items are driven with drawer(), and background work is waited on with await(),
 * which keeps running the main looper. freshProcess runs before each test so that static state and
 * permissions start the same way.
 */
package com.pelmero.pasalista.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.pelmero.pasalista.R;
import com.pelmero.pasalista.host.Launcher;
import com.pelmero.pasalista.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.school.data.model.FileEntry;
import app.school.db.SchoolDatabaseHelper;
import localdrive.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Before
    public void freshProcess() {
        // A new process starts without the handle an earlier test's activity left open.
        ReflectionHelpers.setStaticField(MainActivity.class, "database", null);
        // Storage and camera permissions are granted up front, so no permission request interrupts
        // the screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private static SQLiteDatabase db() {
        // Each call opens its own writable handle through the app's helper.
        return new SchoolDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** A list with two students, a day of attendance and a graded evaluation, written as the app's screens write them. */
    private static void addListWithMarks() {
        SQLiteDatabase db = db();
        // The list gets _id 1, which the students, attendance and evaluation below refer to.
        db.execSQL("INSERT INTO LISTAS (_SCHOOL,_GROUP,_CYCLE,_POSITION,_EXTRA1,_EXTRA2,_EXTRA3,_EXTRA4,_EXTRA5)"
                + " VALUES (?,?,?,'0',?,'false',?,'0','0')", new Object[]{"Escuela Norte", "3B", "Historia", "4", "1"});
        for (String[] s : new String[][]{{"Ana", "Ruiz", "F"}, {"Luis", "Soto", "M"}}) {
            // Both students share the birthday, the vulnerability texts and a conditions string
            // where only the second flag is set; each email is built from the first name.
            db.execSQL("INSERT INTO ESTUDIANTES (_STUDENT_NAME,_STUDENT_SECOND_NAME,_EDAD,_GENERO,_EXTRA1,_LISTA_ID,_EXTRA2,"
                    + "_EXTRA3,_EXTRA4,_IMAGE_PATH,_EMAIL,_PHONE,_EXTRA5,_EXTRA6,_EXTRA7,_EXTRA8,_EXTRA9)"
                    + " VALUES (?,?,'01/02/2012',?,'',1,'Bajo','Medio','0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0',"
                    + "'',?,'5551234','','','','','')", new Object[]{s[0], s[1], s[2], s[0] + "@mail.mx"});
        }
        String[] flags = {"_ASISTENCIA", "_RETARDO", "_FALTA", "_NO_TRABAJA", "_MALA_CONDUCTA", "_FALTA_DE_RESPETO",
                "_SIN_TAREA", "_SIN_LIBRO", "_SIN_UNIFORME", "_SALIO_SIN_PERMISO", "_CONCEPTO_9", "_CONCEPTO_10",
                "_CONCEPTO_11", "_CONCEPTO_12", "_CONCEPTO_13", "_CONCEPTO_14", "_CONCEPTO_15"};
        for (int student = 1; student <= 2; student++) {
            ContentValues values = new ContentValues();
            // Flag k is true when k equals the student id or 9, so student 1 gets _RETARDO and
            // _SALIO_SIN_PERMISO and student 2 gets _FALTA and _SALIO_SIN_PERMISO.
            for (int k = 0; k < flags.length; k++) values.put(flags[k], String.valueOf(k == student || k == 9));
            values.put("_STUDENT_ID", student);
            values.put("_DATE", "2024-03-15");
            db.insert("ASISTENCIAS", null, values);
        }
        // The evaluation, category and sub-category each get _id 1, and these ids chain them to
        // one another and to both grades.
        ContentValues evaluation = new ContentValues();
        evaluation.put("_LIST_ID", 1);
        evaluation.put("_NAME", "Parcial 1");
        evaluation.put("_MIN_CAL", 0);
        evaluation.put("_MAX_CAL", 10);
        evaluation.put("_MIN_CAL_APR", 6);
        db.insert("EVALUATION", null, evaluation);
        ContentValues category = new ContentValues();
        category.put("_EVALUATION_ID", 1L);
        category.put("_NAME", "Examen");
        category.put("_PERCENTAGE", "100");
        db.insert("EVALUATION_CATEGORIES", null, category);
        ContentValues subCategory = new ContentValues();
        subCategory.put("_CATEGORY_ID", 1L);
        subCategory.put("_NAME", "Escrito");
        subCategory.put("_EXTRA1", "NA");
        db.insert("EVALUATION_SUB_CATEGORIES", null, subCategory);
        for (int student = 1; student <= 2; student++) {
            ContentValues grade = new ContentValues();
            // Student 1 scores 9.3 and student 2 scores 7.5.
            grade.put("_CALIF", student == 1 ? 9.3f : 7.5f);
            grade.put("_STUDENT_ID", student);
            grade.put("_EVALUATION_ID", "1");
            grade.put("_CATEGORY_ID", "1");
            grade.put("_SUBCATEGORY_ID", "1");
            db.insert("STUDENTS_EVALUATIONS", null, grade);
        }
    }

    /** Deletes the list with everything that hangs on it, as deleting it from its card does. */
    private static void deleteEverything() {
        // CONCEPTS is left out, so its rows, edits included, stay in place across the restore.
        for (String table : new String[]{"LISTAS", "ESTUDIANTES", "ASISTENCIAS", "EVALUATION", "EVALUATION_CATEGORIES",
                "EVALUATION_SUB_CATEGORIES", "STUDENTS_EVALUATIONS"}) {
            db().delete(table, null, null);
        }
    }

    /** The columns the app reads, table by table. */
    private static String data() {
        StringBuilder text = new StringBuilder();
        // LISTAS and the evaluation tables are read only through the columns named here; the other
        // three tables are read whole.
        for (String sql : new String[]{"SELECT _id,_SCHOOL,_GROUP,_CYCLE,_EXTRA1,_EXTRA2,_EXTRA3 FROM LISTAS",
                "SELECT * FROM ESTUDIANTES", "SELECT * FROM ASISTENCIAS", "SELECT * FROM CONCEPTS",
                "SELECT _id,_LIST_ID,_NAME,_MIN_CAL,_MAX_CAL,_MIN_CAL_APR FROM EVALUATION",
                "SELECT _id,_EVALUATION_ID,_NAME,_PERCENTAGE FROM EVALUATION_CATEGORIES",
                "SELECT _id,_CATEGORY_ID,_NAME,_EXTRA1 FROM EVALUATION_SUB_CATEGORIES",
                "SELECT _id,_STUDENT_ID,_EVALUATION_ID,_CATEGORY_ID,_SUBCATEGORY_ID,_CALIF FROM STUDENTS_EVALUATIONS"}) {
            // ORDER BY _id keeps the snapshot text stable from one restore to the next.
            try (Cursor cursor = db().rawQuery(sql + " ORDER BY _id", null)) {
                while (cursor.moveToNext()) {
                    // A null column appends the text "null", so empty columns appear as "null" in
                    // the snapshot.
                    for (int i = 0; i < cursor.getColumnCount(); i++) text.append(cursor.getString(i)).append('|');
                    text.append('\n');
                }
            }
        }
        return text.toString();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times, 50 ms apart, about 15 seconds in all; idling the main looper on
        // each pass lets callbacks posted by the background work run.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Fails the test if the condition never became true.
        assertTrue(done.getAsBoolean());
    }

    private static void accept() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    private static void drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void localBackupRestoresTheListAndIsListedInTheBackupFolder() throws Exception {
        addListWithMarks();
        // Empty columns, a fifteenth concept and a graph flag the teacher changed come back as they were; an empty
        // _EXTRA2 comes back as "0".
        db().execSQL("UPDATE LISTAS SET _EXTRA1 = NULL, _EXTRA2 = NULL");
        db().execSQL("UPDATE ESTUDIANTES SET _STUDENT_SECOND_NAME = NULL WHERE _id = 2");
        db().execSQL("UPDATE ASISTENCIAS SET _CONCEPTO_15 = NULL WHERE _id = 1");
        db().execSQL("UPDATE CONCEPTS SET _GRAPH = 'false' WHERE _id = 1");
        db().execSQL("INSERT INTO CONCEPTS (_NAME,_SHORT_NAME,_ICON,_GRAPH,_ICON_OPOSITE,_POSITIVE) VALUES ('','','-1','true','-1','')");
        // The expected restored snapshot differs only in the LISTAS row that reads
        // "Historia|null|null|": the _EXTRA2 column after _EXTRA1 comes back as "0".
        String before = data(), restored = before.replace("Historia|null|null|", "Historia|null|0|");

        // Unpaid, the drawer item offers the purchase instead of the screen.
        Activity main = Launcher.launch().get();
        Launcher.settle();
        drawer(main, R.id.nav_local);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.local_backup), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // Only the dialog was shown; no screen was started.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The screen as MainActivity starts it for a buyer: no extras.
        LocalBackupActivity local = Robolectric.buildActivity(LocalBackupActivity.class).setup().get();
        // The empty-folder hint is visible before any backup exists.
        assertEquals(View.VISIBLE, local.findViewById(R.id.tv_no_backups).getVisibility());
        local.findViewById(R.id.btn_make_backup).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "PasaLista/Respaldos");
        String[] backups = folder.list();
        // One click produced exactly one file in the backup folder, and the hint is then hidden.
        assertEquals(1, backups.length);
        assertEquals(View.GONE, local.findViewById(R.id.tv_no_backups).getVisibility());

        deleteEverything();
        local.findViewById(R.id.btn_restore_backup).performClick();
        accept();
        // The restore rebuilds every cleared table from the backup, with only the _EXTRA2
        // difference from the original snapshot.
        assertEquals(restored, data());

        ActivityController<? extends Activity> again = Launcher.launch();
        Launcher.settle();
        ((ViewPager2) again.get().findViewById(R.id.pager_main)).setCurrentItem(0, false);
        Launcher.settle();
        // Page 0 holds the lists, and ViewPager2's fragment adapter tags that page's fragment
        // "f0".
        RecyclerView lists = ((AppCompatActivity) again.get()).getSupportFragmentManager().findFragmentByTag("f0")
                .getView().findViewById(R.id.rv_lists);
        // The restored list appears on the first card of a newly launched main screen.
        assertEquals("Escuela Norte", ((TextView) lists.getChildAt(0).findViewById(R.id.tv_school_name)).getText().toString());

        local.findViewById(R.id.btn_show_backups).performClick();
        Intent shown = shadowOf(local).getNextStartedActivity();
        // The folder screen is built from the intent the backup screen started, and made visible
        // so its rows are laid out.
        Activity folderScreen = Robolectric.buildActivity(LocalBackupFolderActivity.class, shown).setup().visible().get();
        RecyclerView rows = folderScreen.findViewById(R.id.rv_local);
        assertEquals(1, rows.getChildCount());
        assertEquals(backups[0], ((TextView) rows.getChildAt(0).findViewById(R.id.tv_report_name)).getText().toString());

        // A backup cut short at 900 bytes: the restore keeps the data and says it failed.
        File cut = new File(folder, "respaldo_9999.json");
        // Only the first 900 bytes of the real backup are copied into a new file.
        Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(new File(folder, backups[0]).toPath()), 900));
        LocalBackupActivity cutRestore = Robolectric.buildActivity(LocalBackupActivity.class).setup().get();
        cutRestore.findViewById(R.id.btn_restore_backup).performClick();
        accept();
        // The tables still match the expected snapshot, and an error toast is shown.
        assertEquals(restored, data());
        assertEquals(cutRestore.getString(R.string.error), ShadowToast.getTextOfLatestToast());

        // By size, largest first: "900 B" after the larger backup's kB.
        Activity bySize = Robolectric.buildActivity(LocalBackupFolderActivity.class).setup().visible().get();
        bySize.findViewById(R.id.btn_type_local).performClick();
        // Picking the size item reorders the rows, and the full backup sorts ahead of the 900-byte
        // one.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.item_size, 0);
        ShadowLooper.idleMainLooper();
        rows = bySize.findViewById(R.id.rv_local);
        assertEquals(backups[0], ((TextView) rows.getChildAt(0).findViewById(R.id.tv_report_name)).getText().toString());
        assertEquals(cut.getName(), ((TextView) rows.getChildAt(1).findViewById(R.id.tv_report_name)).getText().toString());

        // Two backups of the same minute are equal by date, either way.
        FileEntry first = new FileEntry("a.json", "1 kB", "13/12/2026 07:00"), second = new FileEntry("b.json", "2 kB", "13/12/2026 07:00");
        // Entries with the same timestamp compare as equal in both ascending and descending order.
        assertEquals(0, new LocalBackupFolderActivity.DateAscComparator().compare(first, second));
        assertEquals(0, new LocalBackupFolderActivity.DateDescComparator().compare(second, first));
    }

    @Test
    public void driveUploadThenRestoreBringsBackTheUploadedData() throws Exception {
        // The DriveServer keeps uploaded files under this temporary folder.
        File store = Files.createTempDirectory("drive").toFile();
        DriveServer server = new DriveServer(store, 0);
        // The property holds the server's root URL for the length of the test and is cleared in
        // finally.
        System.setProperty("drive.root.url", server.rootUrl());
        try {
            addListWithMarks();
            // Taken before any backup; the Drive restore must reproduce it exactly.
            String before = data();

            ActivityController<? extends Activity> main = Launcher.launch();
            Launcher.settle();
            drawer(main.get(), R.id.nav_drive);
            DriveActivity drive = Robolectric.buildActivity(DriveActivity.class,
                    shadowOf(main.get()).getNextStartedActivity()).setup().get();
            View upload = drive.findViewById(R.id.btn_upload_database);
            // Upload stays disabled until an account is signed in.
            assertFalse(upload.isEnabled());

            // Sign-in: the local account comes back from the sign-in screen.
            drive.findViewById(R.id.btn_drive_drive).performClick();
            ShadowActivity.IntentForResult signIn = shadowOf(drive).getNextStartedActivityForResult();
            // The sign-in request is answered with RESULT_OK, with its own intent as the result
            // data.
            shadowOf(drive).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
            TextView greeting = drive.findViewById(R.id.tv_google_user_drive);
            assertEquals(drive.getString(R.string.welcome) + " teacher@localhost", greeting.getText().toString());
            assertTrue(upload.isEnabled());
            // The drawer header shows the signed-in account after the main screen is paused and
            // resumed.
            main.pause().resume();
            ShadowLooper.idleMainLooper();
            TextView header = ((NavigationView) main.get().findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tv_user);
            assertEquals("teacher@localhost", header.getText().toString());

            View progress = drive.findViewById(R.id.pb_drive);
            TextView lastBackup = drive.findViewById(R.id.tv_last_backup);
            upload.performClick();
            accept();
            // Upload runs in the background and is done once the progress bar is hidden and the
            // last-backup line shows.
            await(() -> progress.getVisibility() == View.GONE && lastBackup.getVisibility() == View.VISIBLE);
            File[] held = new File(store, "appDataFolder").listFiles();
            assertEquals(1, held.length);
            // The server holds exactly one file in its app-data folder, with a "-json" ending, and
            // the size line shows that file's length in bytes.
            assertTrue(held[0].getName().endsWith("-json"));
            assertEquals(drive.getString(R.string.size) + held[0].length() + drive.getString(R.string.B),
                    ((TextView) drive.findViewById(R.id.tv_db_size)).getText().toString());

            deleteEverything();
            drive.findViewById(R.id.btn_download_database).performClick();
            accept();
            // On download only the progress bar is awaited before the snapshots are compared.
            await(() -> progress.getVisibility() == View.GONE);
            // Unlike the local restore, nothing differs from the original snapshot.
            assertEquals(before, data());

            // Offline when the screen opens, no Drive service is built: accepting online leaves the buttons usable.
            ConnectivityManager connectivity = (ConnectivityManager) drive.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            // The network is reported absent only while the new screen is created, and is then
            // restored.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            DriveActivity offline = Robolectric.buildActivity(DriveActivity.class).setup().get();
            shadowOf(connectivity).setActiveNetworkInfo(online);
            for (int button : new int[]{R.id.btn_upload_database, R.id.btn_download_database}) {
                offline.findViewById(button).performClick();
                accept();
                // After each action is accepted, its button stays enabled and the progress bar
                // stays hidden.
                assertTrue(offline.findViewById(button).isEnabled());
                assertEquals(View.GONE, offline.findViewById(R.id.pb_drive).getVisibility());
            }

            drive.findViewById(R.id.tv_sign_out).performClick();
            ShadowLooper.idleMainLooper();
            // Sign-out clears the greeting and disables upload, and the drawer header is empty
            // after the next resume.
            assertEquals("", greeting.getText().toString());
            assertFalse(upload.isEnabled());
            drawer(main.get(), R.id.nav_drive);
            main.pause().resume();
            ShadowLooper.idleMainLooper();
            assertEquals("", header.getText().toString());
        } finally {
            // Stops the server and clears the property even when an assertion fails.
            server.stop();
            System.clearProperty("drive.root.url");
        }
    }
}
