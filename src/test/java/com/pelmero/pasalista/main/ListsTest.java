/*
 * Exercises the list screens end to end under Robolectric. Tests seed the app's SQLite tables
 * directly through SchoolDatabaseHelper, launch the app through Launcher, and drive it with
 * clicks, typed text and synthetic touches. They then check both the cards shown and the stored
 * rows. A started activity is only recorded by Robolectric, so tests take the next started intent
 * from the shadow and build that activity themselves, pausing and stopping the parent around it
 * and restarting it afterwards. The card, menu and dialog helpers read whatever is attached at
 * that moment, so each needs settle() after the action that changes the screen.
 */
package com.pelmero.pasalista.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelmero.pasalista.R;
import com.pelmero.pasalista.edit.AddStudentActivity;
import com.pelmero.pasalista.edit.EditListActivity;
import com.pelmero.pasalista.host.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.school.db.SchoolDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void freshProcess() {
        // A new process starts without the handle an earlier test's activity left open.
        MainActivity.database = null;
        // Granted before any activity starts, so every permission check on storage or camera sees
        // them granted in each test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Each call opens a new helper and writable handle; value and sql close theirs with
     * try-with-resources.
     */
    private static SQLiteDatabase db() {
        return new SchoolDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * A NULL result reaches parseLong as null and throws NumberFormatException, as does any
     * non-numeric text.
     */
    private static long count(String sql) {
        return Long.parseLong(value(sql));
    }

    /**
     * Reads the first column of the first row; a query with no rows throws SQLiteDoneException
     * instead of returning null.
     */
    private static String value(String sql) {
        try (SQLiteDatabase db = db()) {
            return DatabaseUtils.stringForQuery(db, sql, null);
        }
    }

    /** Runs the statements, each with its own arguments, and returns the last row id inserted. */
    private static long sql(String... statements) {
        // last_insert_rowid is per connection, so it is read on this same handle before it closes.
        // If none of the statements inserted a row, this fresh connection reports 0.
        try (SQLiteDatabase db = db()) {
            for (String statement : statements) db.execSQL(statement);
            return DatabaseUtils.longForQuery(db, "SELECT last_insert_rowid()", null);
        }
    }

    /**
     * Fixed group, subject, _EXTRA1 '1' and _EXTRA2 'false', the value the archive test reads back
     * for an active list. The order goes into _EXTRA3, which the drag test reads back. Returns the
     * new row id.
     */
    private static long addList(String school, String order) {
        return sql("INSERT INTO LISTAS (_SCHOOL,_GROUP,_CYCLE,_POSITION,_EXTRA1,_EXTRA2,_EXTRA3) VALUES ('" + school
                + "','1A','Historia','0','1','false','" + order + "')");
    }

    /**
     * Each student also gets one attendance row. In the delete test three students give three
     * ASISTENCIAS rows, and only the kept list's one must remain.
     */
    private static long addStudent(long listId, String surname) {
        long id = sql("INSERT INTO ESTUDIANTES (_STUDENT_NAME,_STUDENT_SECOND_NAME,_LISTA_ID) VALUES ('Ana','" + surname + "','" + listId + "')");
        sql("INSERT INTO ASISTENCIAS (_STUDENT_ID,_DATE,_ASISTENCIA) VALUES (" + id + ",'2024-03-01','true')");
        return id;
    }

    /**
     * After Launcher.settle, the main looper clock is advanced by a second, so messages posted
     * with delays up to that long run before the next check.
     */
    private static void settle() throws InterruptedException {
        Launcher.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static RecyclerView lists(Activity main) {
        // 'f0' is the tag FragmentStateAdapter gives the fragment for item id 0. If that page has
        // no fragment or view yet, this throws NullPointerException.
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.rv_lists);
    }

    /**
     * Only attached children are read, so cards not laid out on screen are missing. Children
     * without tv_school_name are skipped.
     */
    private static List<String> schools(Activity main) {
        RecyclerView lists = lists(main);
        List<String> schools = new ArrayList<>();
        for (int i = 0; i < lists.getChildCount(); i++) {
            TextView school = lists.getChildAt(i).findViewById(R.id.tv_school_name);
            if (school != null) schools.add(school.getText().toString());
        }
        return schools;
    }

    private static View card(Activity main, String school) {
        RecyclerView lists = lists(main);
        for (int i = 0; i < lists.getChildCount(); i++) {
            TextView name = lists.getChildAt(i).findViewById(R.id.tv_school_name);
            // Matches by suffix because archived cards prefix the archived_list text to the name;
            // "<prefix>Escuela Norte" still matches "Escuela Norte". The first attached match
            // wins.
            if (name != null && name.getText().toString().endsWith(school)) return lists.getChildAt(i);
        }
        throw new AssertionError("no card " + school);
    }

    /** Opens the card's kebab menu, picks the item and answers yes in the dialog. */
    private static void cardMenu(Activity main, String school, int itemId) throws InterruptedException {
        card(main, school).findViewById(R.id.iv_more).performClick();
        settle();
        // The popup menu is its own window, so the newest root in WindowManagerGlobal's private
        // mViews list is taken as the popup. This relies on no later window having been added.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView menu = findList(windows.get(windows.size() - 1));
        // Every item with this id is clicked. If none has it, nothing is clicked and yes() acts on
        // whatever dialog came last.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
            }
        }
        yes();
    }

    /**
     * Returns the first ListView in depth-first order, or null; cardMenu dereferences the result
     * without a check.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    private static void yes() throws InterruptedException {
        // The first settle lets the dialog show before its button is read. The second lets
        // whatever the click starts finish before the caller checks.
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static boolean shows(View view, String text) {
        // Exact full-text match with no visibility check, so a hidden view holding the text also
        // counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Sets the text directly, without focus or key events; TextWatchers on the field still fire.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void addButtonSavesTwoListsAndTheFifthGetsThePremiumDialog() throws Exception {
        // The controller is kept so main can be paused and stopped while each form is in front,
        // then restarted and resumed before its cards are read.
        ActivityController<? extends Activity> controller = Launcher.launch();
        Activity main = controller.get();
        settle();

        // The first form is saved empty once to check the refusal, then filled and saved. The
        // second also picks a color.
        String[][] forms = {{"Escuela Norte", "1A", "Historia"}, {"Colegio Sur", "2B", "Quimica"}};
        for (String[] form : forms) {
            main.findViewById(R.id.fab_add_list).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(AddListActivity.class.getName(), intent.getComponent().getClassName());
            controller.pause().stop();
            AddListActivity add = Robolectric.buildActivity(AddListActivity.class, intent).setup().get();
            if (form == forms[0]) {
                // No school: refused, nothing saved.
                add.findViewById(R.id.btn_save_list).performClick();
                assertEquals(main.getString(R.string.check_empty_fields), ShadowToast.getTextOfLatestToast());
                assertEquals(0, count("SELECT COUNT(*) FROM LISTAS"));
            } else {
                RadioGroup colors = add.findViewById(R.id.rg_list_color);
                // Child 2, the third radio button, is stored as _EXTRA1 '3', as checked after the
                // loop.
                colors.getChildAt(2).performClick();
            }
            type(add, R.id.et_school, form[0]);
            type(add, R.id.et_group, form[1]);
            type(add, R.id.et_subject, form[2]);
            add.findViewById(R.id.btn_save_list).performClick();
            // The form finishes itself, but Robolectric does not bring main back, so the loop
            // restarts and resumes it by hand.
            assertTrue(add.isFinishing());
            controller.restart().resume();
            settle();
        }

        assertEquals(Arrays.asList("Escuela Norte", "Colegio Sur"), schools(main));
        assertEquals("3", value("SELECT _EXTRA1 FROM LISTAS WHERE _SCHOOL='Colegio Sur'"));
        // The second list saved gets order 2 in _EXTRA3.
        assertEquals("2", value("SELECT _EXTRA3 FROM LISTAS WHERE _SCHOOL='Colegio Sur'"));

        // With four lists stored, the add button starts no activity and shows a dialog carrying
        // create_more_groups.
        addList("Tercera", "3");
        addList("Cuarta", "4");
        main.findViewById(R.id.fab_add_list).performClick();
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.create_more_groups), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void listWithoutStudentsOpensEditWhereGroupChangesAndStudentsAreAdded() throws Exception {
        // With no students on the list, tapping its card brings a dialog whose positive button
        // starts EditListActivity.
        long listId = addList("Escuela Norte", "1");
        Activity main = Launcher.launch().get();
        settle();

        card(main, "Escuela Norte").performClick();
        yes();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditListActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<EditListActivity> editController = Robolectric.buildActivity(EditListActivity.class, intent).setup();
        EditListActivity edit = editController.get();
        assertEquals("Escuela Norte", ((EditText) edit.findViewById(R.id.et_school)).getText().toString());

        edit.findViewById(R.id.btn_add_students).performClick();
        Intent addIntent = shadowOf(edit).getNextStartedActivity();
        // The id travels as an int extra. getIntExtra returns -1 if the extra is missing or of
        // another type, which fails the comparison with the long row id.
        assertEquals(listId, addIntent.getIntExtra("_list_id", -1));
        // The edit screen is left behind the add form here; its student list is checked only after
        // the restart and resume further down.
        editController.pause().stop();
        AddStudentActivity add = Robolectric.buildActivity(AddStudentActivity.class, addIntent).setup().get();

        // No surname: refused with a message. Then two students in a row, each with the same gender tapped.
        type(add, R.id.et_name_student, "Luis");
        add.findViewById(R.id.btn_add_student).performClick();
        settle();
        // The refusal appears as a view inside cl_adds, so its tree is searched for the message
        // text.
        assertTrue(shows(add.findViewById(R.id.cl_adds), add.getString(R.string.check_empty_fields)));
        assertEquals(0, count("SELECT COUNT(*) FROM ESTUDIANTES"));
        type(add, R.id.et_second_name_student, "Zamora");
        type(add, R.id.et_name_student, "Ana");
        add.findViewById(R.id.rb_femenino).performClick();
        add.findViewById(R.id.btn_add_student).performClick();
        settle();
        type(add, R.id.et_second_name_student, "Alvarez");
        type(add, R.id.et_name_student, "Lucia");
        add.findViewById(R.id.rb_femenino).performClick();
        // A photo from the gallery, then the camera opened and cancelled: the gallery photo is saved.
        Bitmap picked = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A real 4x4 PNG is registered for the content URI, so anything the app opens from the
        // resolver decodes.
        shadowOf(add.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        add.findViewById(R.id.add_student_gallery).performClick();
        // The gallery request is answered by hand with RESULT_OK and the registered URI as data.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Registers a handler for ACTION_IMAGE_CAPTURE with the shadow package manager, so the
        // intent resolves when the camera button is pressed.
        shadowOf(add.getPackageManager()).addResolveInfoForIntent(capture, new ResolveInfo() {{
            activityInfo = new ActivityInfo();
            activityInfo.packageName = "camera";
            activityInfo.name = "camera.Capture";
        }});
        add.findViewById(R.id.add_student_camera).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        add.findViewById(R.id.btn_add_student).performClick();
        settle();
        assertEquals("F", value("SELECT _GENERO FROM ESTUDIANTES WHERE _STUDENT_SECOND_NAME='Zamora'"));
        assertEquals("F", value("SELECT _GENERO FROM ESTUDIANTES WHERE _STUDENT_SECOND_NAME='Alvarez'"));
        // File.length is 0 for a missing file, so this checks that an image file was written for
        // the student whose gallery pick preceded the cancelled camera.
        assertTrue(new File(value("SELECT _IMAGE_PATH FROM ESTUDIANTES WHERE _STUDENT_SECOND_NAME='Alvarez'")).length() > 0);
        add.finish();

        editController.restart().resume();
        ListView students = edit.findViewById(R.id.lv_students);
        assertEquals(2, students.getAdapter().getCount());
        // Items read "surname name" and come sorted by surname: Alvarez first although Zamora was
        // added earlier.
        assertEquals("Alvarez Lucia", students.getAdapter().getItem(0));
        assertEquals("Zamora Ana", students.getAdapter().getItem(1));

        type(edit, R.id.et_group, "2B");
        edit.findViewById(R.id.btn_save_list).performClick();
        assertTrue(edit.isFinishing());
        // Same row id, new group: the save updated the list instead of inserting another.
        assertEquals("2B", value("SELECT _GROUP FROM LISTAS WHERE _id=" + listId));
    }

    @Test
    public void pageReplacedBeforeItsLoadFinishesLeavesTheNewPageShowingThePrompt() throws Exception {
        ActivityController<? extends Activity> main = Launcher.launch();
        settle();
        // On resume the page starts its load; new pages are set, as MainActivity's purchase check does, before it finishes.
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask background work now waits on this paused executor until runAll. That keeps the
        // old page's load pending while the adapter is replaced.
        ShadowPausedAsyncTask.overrideExecutor(background);
        main.pause().resume();
        ((ViewPager2) main.get().findViewById(R.id.pager_main)).setAdapter(new TabsPagerAdapter((FragmentActivity) main.get(), false, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each round runs queued background work, then lets the main looper deliver its results,
        // which may queue more. Three rounds let such chains finish before the check.
        for (int i = 0; i < 3; i++) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        View page = ((AppCompatActivity) main.get()).getSupportFragmentManager().findFragmentByTag("f0").getView();
        // The add-group prompt must be visible on the new page, even though a load begun for the
        // replaced page finished after it was created.
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_addgroup).getVisibility());
    }

    @Test
    public void deleteRemovesTheListWithItsStudentsAttendanceAndEvaluations() throws Exception {
        // doomed has two students and kept has one. After the delete, one list, one student and
        // one attendance row remain, and the evaluation chain below belongs only to doomed.
        long doomed = addList("Escuela Norte", "1");
        long kept = addList("Colegio Sur", "2");
        long student = addStudent(doomed, "Zamora");
        addStudent(doomed, "Alvarez");
        addStudent(kept, "Bravo");
        // Each insert links to the row just made through MAX(_id), which works while ids only
        // grow. The grade row belongs to a doomed student.
        sql("INSERT INTO EVALUATION (_LIST_ID,_NAME) VALUES (" + doomed + ",'Parcial')",
                "INSERT INTO EVALUATION_CATEGORIES (_EVALUATION_ID,_NAME) VALUES ((SELECT MAX(_id) FROM EVALUATION),'Tareas')",
                "INSERT INTO EVALUATION_SUB_CATEGORIES (_CATEGORY_ID,_NAME) VALUES ((SELECT MAX(_id) FROM EVALUATION_CATEGORIES),'T1')",
                "INSERT INTO STUDENTS_EVALUATIONS (_STUDENT_ID,_CALIF) VALUES (" + student + ",9)");

        Activity main = Launcher.launch().get();
        settle();
        cardMenu(main, "Escuela Norte", R.id.item_delete_list);

        assertEquals(Arrays.asList("Colegio Sur"), schools(main));
        assertEquals(1, count("SELECT COUNT(*) FROM LISTAS"));
        assertEquals(1, count("SELECT COUNT(*) FROM ESTUDIANTES"));
        assertEquals(1, count("SELECT COUNT(*) FROM ASISTENCIAS"));
        // The four evaluation tables are summed in one query, so any leftover row in any of them
        // makes the total nonzero.
        assertEquals(0, count("SELECT (SELECT COUNT(*) FROM EVALUATION) + (SELECT COUNT(*) FROM EVALUATION_CATEGORIES)"
                + " + (SELECT COUNT(*) FROM EVALUATION_SUB_CATEGORIES) + (SELECT COUNT(*) FROM STUDENTS_EVALUATIONS)"));
    }

    @Test
    public void archivedListShowsInTheArchivedViewUntilUnarchived() throws Exception {
        long listId = addList("Escuela Norte", "1");
        addList("Colegio Sur", "2");
        Activity main = Launcher.launch().get();
        settle();

        cardMenu(main, "Escuela Norte", R.id.item_archive_list);
        assertEquals(Arrays.asList("Colegio Sur"), schools(main));
        // Archiving stores the text 'true' in _EXTRA2 and drops the card from the active view.
        assertEquals("true", value("SELECT _EXTRA2 FROM LISTAS WHERE _id=" + listId));

        // The options menu switches the same page to archived lists. There, names carry the
        // archived_list prefix and the add button is INVISIBLE.
        shadowOf(main).clickMenuItem(R.id.item_archived_lists);
        settle();
        assertEquals(Arrays.asList(main.getString(R.string.archived_list) + "Escuela Norte"), schools(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fab_add_list).getVisibility());

        // Archived cards use a different item id to unarchive; the archived view is then empty.
        cardMenu(main, "Escuela Norte", R.id.item_archive_list_arc);
        assertEquals(0, schools(main).size());
        assertEquals("false", value("SELECT _EXTRA2 FROM LISTAS WHERE _id=" + listId));

        shadowOf(main).clickMenuItem(R.id.item_active_lists);
        settle();
        // Back in the active view both lists show, Escuela Norte first.
        assertEquals(Arrays.asList("Escuela Norte", "Colegio Sur"), schools(main));
    }

    /** Presses the card's badge and drags it down by dy pixels, step by step, then lets go. */
    private static void dragBadge(Activity main, String school, float dy) throws InterruptedException {
        RecyclerView lists = lists(main);
        View badge = card(main, school).findViewById(R.id.tv_rounded);
        Rect rect = new Rect();
        badge.getDrawingRect(rect);
        // Moves the badge's rect into RecyclerView coordinates, so the touch lands on the badge's
        // center as the list sees it.
        lists.offsetDescendantRectToMyCoords(badge, rect);
        float x = rect.exactCenterX(), y = rect.exactCenterY();
        // All events share one down time. Moves come 20 ms apart, matching the looper time
        // advanced after each one, so the last move is at 600 ms and the up at 700 ms.
        long t = SystemClock.uptimeMillis();
        lists.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 30; step++) {
            // Thirty equal steps: with dy 300, each move goes 10 px further, reaching y + 300 at
            // step 30.
            lists.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y + dy * step / 30, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        lists.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y + dy, 0));
        settle();
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void paidDragByTheBadgeSavesTheOrderShownAfterReload() throws Exception {
        addList("Alfa", "1");
        addList("Beta", "2");
        addList("Gama", "3");
        Activity main = Launcher.launch().get();
        settle();
        // Unpaid: the badge starts no drag.
        dragBadge(main, "Alfa", card(main, "Alfa").getHeight() * 2);
        assertEquals("1", value("SELECT _EXTRA3 FROM LISTAS WHERE _SCHOOL='Alfa'"));

        ((ViewPager2) main.findViewById(R.id.pager_main)).setAdapter(new TabsPagerAdapter((FragmentActivity) main, false, 1));
        settle();
        assertEquals(Arrays.asList("Alfa", "Beta", "Gama"), schools(main));
        // Just past the last card's bottom edge, short of the edge where the list scrolls.
        dragBadge(main, "Alfa", card(main, "Gama").getBottom() - card(main, "Alfa").getBottom() + 10);

        // A freshly launched main activity must show Beta, Gama, Alfa, so the new order outlives
        // the activity that made it.
        Activity reloaded = Launcher.launch().get();
        settle();
        assertEquals(Arrays.asList("Beta", "Gama", "Alfa"), schools(reloaded));
    }
}
