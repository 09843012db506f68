/*
 * Robolectric tests of taking attendance. A seeded list of three students is opened from the
 * launcher, and marks are made by calling the swipe callback and tapping concept icons. The stored
 * ASISTENCIAS rows are then read back with SQL, and the list is reopened to check the marks appear
 * again and stay separate per date. A second test hides a switched-off concept and checks the help
 * screen and the student card built from the stored student fields.
 */
package com.pelmero.pasalista.tomaAsistencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelmero.pasalista.R;
import com.pelmero.pasalista.host.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.school.db.SchoolDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * Each call opens a new connection through the app's helper, so the tables exist with the
     * app's schema.
     */
    private static SQLiteDatabase database() {
        return new SchoolDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    // One list with three students (surname order: Lopez, Perez, Ruiz).
    private static void insertList() {
        SQLiteDatabase db = database();
        // In a fresh database this list gets _id 1, which the student insert below hardcodes as
        // _LISTA_ID '1'.
        db.execSQL("INSERT INTO LISTAS (_SCHOOL,_GROUP,_CYCLE,_POSITION,_EXTRA1,_EXTRA2,_EXTRA3) VALUES ('Escuela Norte','3A','Historia','0','1','false','1')");
        String sql = "INSERT INTO ESTUDIANTES (_STUDENT_NAME,_EDAD,_GENERO,_LISTA_ID,_STUDENT_SECOND_NAME,_EXTRA1,_EXTRA2,_EXTRA3,_EXTRA4) VALUES (?,?,?,'1',?,?,?,?,?)";
        // Arguments bind in column order: Ana's _EXTRA1 "Lee mucho", _EXTRA2 "Alta" and _EXTRA3
        // "-" are what the student card test reads back.
        db.execSQL(sql, new Object[]{"Ana", "03/05/2012", "F", "Lopez", "Lee mucho", "Alta", "-", "0,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0"});
        // Beto is inserted before Carla, yet the surname order puts Perez (Carla) at position 1
        // and Ruiz at 2.
        db.execSQL(sql, new Object[]{"Beto", "", "M", "Ruiz", "", "-", "-", "0"});
        db.execSQL(sql, new Object[]{"Carla", "", "F", "Perez", "", "-", "-", "0"});
        db.close();
    }

    // From the launcher: tap the list card on the attendance tab and start what it starts.
    private static ActivityController<DetailListActivity> openList(Activity main) throws Exception {
        ((ViewPager2) main.findViewById(R.id.pager_main)).setCurrentItem(0, false);
        // Setting page 0 without smooth scroll and then settling makes the attendance tab's
        // fragment exist before the lookup.
        Launcher.settle();
        RecyclerView lists = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.rv_lists);
        // Only children holding a tv_school_name view are clicked.
        for (int i = 0; i < lists.getChildCount(); i++) {
            if (lists.getChildAt(i).findViewById(R.id.tv_school_name) != null) lists.getChildAt(i).performClick();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailListActivity.class.getName(), intent.getComponent().getClassName());
        // visible() attaches the window, so the RecyclerView lays out cards and findViewByPosition
        // can return them.
        ActivityController<DetailListActivity> controller = Robolectric.buildActivity(DetailListActivity.class, intent).setup().visible();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Not made visible: callers read only text and visibility.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View card(DetailListActivity activity, int position) {
        // Gives null if that position is not laid out.
        return ((RecyclerView) activity.findViewById(R.id.rv_students)).getLayoutManager().findViewByPosition(position);
    }

    private static void swipe(DetailListActivity activity, int position, int direction) {
        RecyclerView students = activity.findViewById(R.id.rv_students);
        // Calls the callback as a finished swipe would, without simulating a drag; idling then
        // runs the resulting updates.
        activity.swipeCallback.onSwiped(students.findViewHolderForAdapterPosition(position), direction);
        ShadowLooper.idleMainLooper();
    }

    private static String label(DetailListActivity activity, int position) {
        return ((TextView) card(activity, position).findViewById(R.id.tv_rounded)).getText().toString();
    }

    private static String row(String surname, String date) {
        // Concatenates six flag columns in the order presence, late, absent, disrespect,
        // misconduct and _CONCEPTO_9, so present with disrespect reads
        // "truefalsefalsetruefalsefalse". stringForQuery throws if no row matches.
        return DatabaseUtils.stringForQuery(database(), "SELECT _ASISTENCIA||_RETARDO||_FALTA||_FALTA_DE_RESPETO||_MALA_CONDUCTA||_CONCEPTO_9"
                + " FROM ASISTENCIAS A JOIN ESTUDIANTES E ON A._STUDENT_ID = E._id WHERE E._STUDENT_SECOND_NAME = ? AND A._DATE = ?",
                new String[]{surname, date});
    }

    @Test
    public void marksAreSavedPerDateAndShownAgain() throws Exception {
        insertList();
        Activity main = Launcher.launch().get();
        Launcher.settle();
        ActivityController<DetailListActivity> first = openList(main);
        DetailListActivity detail = first.get();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(today, ((TextView) detail.findViewById(R.id.tv_date_detail)).getText().toString());

        swipe(detail, 0, ItemTouchHelper.RIGHT);                      // Lopez present
        card(detail, 0).findViewById(R.id.iv_concepto_2).performClick(); // and disrespect
        swipe(detail, 1, ItemTouchHelper.RIGHT);                      // Perez present...
        swipe(detail, 1, ItemTouchHelper.RIGHT);                      // ...then late
        swipe(detail, 2, ItemTouchHelper.LEFT);                       // Ruiz absent
        card(detail, 2).findViewById(R.id.iv_show_extras).performClick();
        card(detail, 2).findViewById(R.id.iv_concepto_8).performClick(); // and valuable participation
        ShadowLooper.idleMainLooper();
        // The rows are read only after the activity has been paused, stopped and destroyed.
        first.pause().stop().destroy();

        assertEquals("truefalsefalsetruefalsefalse", row("Lopez", today));
        assertEquals("falsetruefalsefalsefalsefalse", row("Perez", today));
        assertEquals("falsefalsetruefalsefalsetrue", row("Ruiz", today));
        // One row per student for today's date.
        assertEquals(3, DatabaseUtils.longForQuery(database(), "SELECT COUNT(*) FROM ASISTENCIAS", null));

        // A new DetailListActivity loads the saved marks: A for present, R for late, F for absent.
        detail = openList(main).get();
        assertEquals("A", label(detail, 0));
        assertEquals("R", label(detail, 1));
        assertEquals("F", label(detail, 2));
        ImageView disrespect = card(detail, 0).findViewById(R.id.iv_concepto_2);
        // The disrespect icon must be built from the light drawable resource.
        assertEquals(R.drawable.ic_falta_de_respeto_light, shadowOf(disrespect.getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.tv_date_detail).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 is January.
        picker.updateDate(2020, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2020-01-15", ((TextView) detail.findViewById(R.id.tv_date_detail)).getText().toString());
        // A date with no rows shows empty labels.
        assertEquals("", label(detail, 0));
        assertEquals("", label(detail, 1));
        swipe(detail, 0, ItemTouchHelper.LEFT);
        swipe(detail, 0, ItemTouchHelper.LEFT);                       // absent again: justified
        assertEquals("J", label(detail, 0));
        // Absent then justified stores _RETARDO and _FALTA both true.
        assertEquals("falsetruetruefalsefalsefalse", row("Lopez", "2020-01-15"));
        assertEquals("truefalsefalsetruefalsefalse", row("Lopez", today));
        // Today's row is untouched and the new date adds one row, giving four.
        assertEquals(4, DatabaseUtils.longForQuery(database(), "SELECT COUNT(*) FROM ASISTENCIAS", null));
    }

    @Test
    public void switchedOffConceptIsHiddenAndHelpAndStudentCardOpen() throws Exception {
        insertList();
        SQLiteDatabase db = database();
        // Renames concept 3; the help screen must show the new name in tv_mala_conducta.
        db.execSQL("UPDATE CONCEPTS SET _NAME = 'Platica' WHERE _id = 3");
        db.close();
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                Context.MODE_PRIVATE).edit().putBoolean("disrespect_activation", false).commit();
        // disrespect_activation was committed false before launch, so the card hides iv_concepto_2
        // but keeps iv_concepto_3.
        Activity main = Launcher.launch().get();
        Launcher.settle();
        DetailListActivity detail = openList(main).get();
        assertEquals(View.GONE, card(detail, 0).findViewById(R.id.iv_concepto_2).getVisibility());
        assertEquals(View.VISIBLE, card(detail, 0).findViewById(R.id.iv_concepto_3).getVisibility());

        // Help is reached through the options menu item, then followed from the detail screen.
        shadowOf(detail).clickMenuItem(R.id.item_help_attendance);
        HelpActivity help = follow(detail, HelpActivity.class);
        assertEquals(View.GONE, help.findViewById(R.id.tv_falta_de_respeto).getVisibility());
        assertEquals("Platica", ((TextView) help.findViewById(R.id.tv_mala_conducta)).getText().toString());
        assertEquals(View.GONE, help.findViewById(R.id.tv_save_help).getVisibility());

        card(detail, 0).performClick();
        StudentInfo info = follow(detail, StudentInfo.class);
        // The name reads surname first.
        assertEquals("Lopez Ana", ((TextView) info.findViewById(R.id.tv_name_detail)).getText().toString());
        // endsWith skips the label before each value; gender "F" must read as Femenino.
        assertTrue(((TextView) info.findViewById(R.id.tv_gender_detail)).getText().toString().endsWith("Femenino"));
        assertTrue(((TextView) info.findViewById(R.id.tv_birthday_detail)).getText().toString().endsWith("03/05/2012"));
        assertTrue(((TextView) info.findViewById(R.id.tv_social_vuln_detail)).getText().toString().endsWith("Alta"));
        // Ana's _EXTRA3 is "-", and its view must be hidden.
        assertEquals(View.GONE, info.findViewById(R.id.tv_economic_vuln_detail).getVisibility());
        assertTrue(((TextView) info.findViewById(R.id.tv_condiciones_detail)).getText().toString().contains(info.getString(R.string.asma)));
        assertTrue(((TextView) info.findViewById(R.id.tv_comment_detail)).getText().toString().endsWith("Lee mucho"));
    }
}
