/*
 * Drives the app through its screens under Robolectric and checks both what it shows and what it
 * writes to the SQLite database. Each test seeds rows with insert, starts from the launcher or
 * from EvaluationActivity, and clicks views. When an activity starts another, the next one is
 * built from the intent it sent. Nearly every action is followed by Launcher.settle so background
 * loads and posted UI work finish before the assertions. Results are read back with query, and
 * screen text is read through the all/texts walkers, whose order matches the layout.
 */
package com.pelmero.pasalista.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.school.db.SchoolDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

    /**
     * Opens a new helper on each call; every call reaches the same application database, so rows
     * inserted here are what the activities read.
     */
    private static SQLiteDatabase db() {
        return new SchoolDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * pairs alternates column name and value, and every value is stored as its String form, e.g.
     * ("_EXTRA1", 1) puts "1"; an odd count throws at pairs[i + 1]. Returns the new row id, or -1
     * if SQLiteDatabase.insert fails.
     */
    private static long insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        return db().insert(table, null, values);
    }

    /**
     * Returns the first column of the first row as text; DatabaseUtils.stringForQuery throws when
     * the query yields no row, so a lookup by exact values also acts as an assertion.
     */
    private static String query(String sql) {
        return DatabaseUtils.stringForQuery(db(), sql, null);
    }

    /** Launcher, tab "evaluaciones", tap on the card of the list. */
    private static Activity tapList() throws Exception {
        Activity main = Launcher.launch().get();
        Launcher.settle();
        ((ViewPager2) main.findViewById(R.id.pager_main)).setCurrentItem(1, false);
        Launcher.settle();
        // "f1" is the tag FragmentStateAdapter gives the fragment at position 1 while item ids
        // equal positions.
        RecyclerView lists = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("f1").getView().findViewById(R.id.rv_lists);
        // Clicks every child that holds a school-name view, so rows without one are skipped.
        for (int i = 0; i < lists.getChildCount(); i++) {
            if (lists.getChildAt(i).findViewById(R.id.tv_school_name) != null) lists.getChildAt(i).performClick();
        }
        return main;
    }

    /** Builds the activity that `from` started, from a parcelled copy of the intent as a device hands it on. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next start;
        // with none started it returns null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Writing and re-reading the intent keeps only what survives parcelling;
        // setDataPosition(0) rewinds the parcel, or createFromParcel would read from its end.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // visible() attaches the window so views are laid out; the width check at 206 depends on
        // it.
        ActivityController<T> controller = Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().visible();
        parcel.recycle();
        Launcher.settle();
        return controller;
    }

    /**
     * Taps the positive button of the latest dialog; a dialog that is not an androidx AlertDialog
     * fails with ClassCastException.
     */
    private static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.settle();
    }

    /**
     * Depth-first walk in layout order, keeping views of the type whose own visibility is VISIBLE;
     * children of a hidden group are still visited, since only each view's own flag is checked.
     */
    private static <V extends View> List<V> all(View view, Class<V> type, List<V> out) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), type, out);
        }
        return out;
    }

    /**
     * TextView subclasses such as EditText and Button are included, so typed values and button
     * labels appear too.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView textView : all(view, TextView.class, new ArrayList<>())) texts.add(textView.getText().toString());
        return texts;
    }

    /** The child of type `type` in the form row tagged `tag` (a category id, or "catId,subId"). */
    private static <V extends View> V inRow(Activity form, String tag, Class<V> type) {
        // findViewWithTag compares tags with equals, so "1" finds a category row and "1,4" one of
        // its sub-category rows; only direct children of that row are searched.
        ViewGroup row = form.findViewById(R.id.ll_create_new_evaluation).findViewWithTag(tag);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (type.isInstance(row.getChildAt(i))) return type.cast(row.getChildAt(i));
        }
        // The failing tag is the message, so a missing row or child names itself.
        throw new AssertionError(tag);
    }

    private static List<EditText> gradeFields(Activity activity) {
        return all(activity.findViewById(R.id.ll_student_evaluation_view), EditText.class, new ArrayList<>());
    }

    /**
     * row is the RecyclerView child index, i.e. the on-screen position.
     */
    private static Activity openStudent(Activity evaluate, int row) throws Exception {
        RecyclerView students = evaluate.findViewById(R.id.rv_students_evaluate);
        students.getChildAt(row).findViewById(R.id.tv_name_student_eval).performClick();
        return next(evaluate, EvaluateStudentActivity.class).get();
    }

    /**
     * Fills fields in layout order; fewer grades leave the rest as they were, more throw
     * IndexOutOfBoundsException.
     */
    private static void grade(Activity student, String... grades) throws Exception {
        List<EditText> fields = gradeFields(student);
        for (int i = 0; i < grades.length; i++) fields.get(i).setText(grades[i]);
        student.findViewById(R.id.btn_save_evaluation_student).performClick();
        Launcher.settle();
    }

    @Test
    public void createViewAndDeleteAnEvaluationWithItsGrades() throws Exception {
        // The returned id is matched against _LIST_ID of the saved evaluation below.
        long list = insert("LISTAS", "_SCHOOL", "Escuela Norte", "_GROUP", "1A", "_CYCLE", "Historia", "_EXTRA1", "1", "_EXTRA2", "false");
        Activity main = tapList();
        // Tapping the card opens a dialog; only after confirming it does the EvaluationActivity
        // start that next checks.
        confirm();
        ActivityController<EvaluationActivity> setup = next(main, EvaluationActivity.class);
        setup.get().findViewById(R.id.btn_new_evaluation).performClick();
        Activity form = next(setup.get(), CreateNewEvaluationActivity.class).get();

        // The template's weights show in the spinners.
        assertEquals("60", inRow(form, "0", Spinner.class).getSelectedItem().toString());
        // The sub-category row is tagged with its category id and its own id, so "1,4" sits under
        // category "1".
        assertEquals("40 20", inRow(form, "1", Spinner.class).getSelectedItem() + " " + inRow(form, "1,4", Spinner.class).getSelectedItem());
        ((EditText) form.findViewById(R.id.et_evaluation_name)).setText("Parcial 1");
        // Moving category 0 off the position that showed 60 makes the weights stop adding up, so
        // saving shows the percentage error and stores nothing.
        inRow(form, "0", Spinner.class).setSelection(50);
        form.findViewById(R.id.btn_save_evaluation).performClick();
        Launcher.settle();
        assertTrue(texts(form.findViewById(R.id.cl_new_evaluation)).contains(form.getString(R.string.percentage_smaller_than_100)));
        assertEquals("0", query("SELECT COUNT(*) FROM EVALUATION"));

        // Position 60 restores the total; the save then goes through and the form finishes.
        inRow(form, "0", Spinner.class).setSelection(60);
        form.findViewById(R.id.btn_save_evaluation).performClick();
        Launcher.settle();
        assertTrue(form.isFinishing());
        // The id comes back as text and is pasted into the queries below; the WHERE also checks
        // name, maximum, passing grade and list.
        String eval = query("SELECT _id FROM EVALUATION WHERE _NAME = 'Parcial 1' AND _MAX_CAL = 10 AND _MIN_CAL_APR = 6 AND _LIST_ID = " + list);
        assertEquals("Tareas 60,Exámenes 40", query("SELECT GROUP_CONCAT(_NAME || ' ' || _PERCENTAGE) FROM EVALUATION_CATEGORIES WHERE _EVALUATION_ID = " + eval));
        // No evaluation filter is needed, since this test's save is the only source of
        // sub-category rows.
        assertEquals("Tarea 1 20,Tarea 2 40,Examen 1 20,Examen 2 20", query("SELECT GROUP_CONCAT(_NAME || ' ' || _EXTRA1) FROM EVALUATION_SUB_CATEGORIES"));

        // The pause and resume let the evaluations screen show the new card before it is read.
        setup.pause().resume();
        Launcher.settle();
        View card = ((RecyclerView) setup.get().findViewById(R.id.rv_evaluations)).getChildAt(0);
        assertEquals("Parcial 1", ((TextView) card.findViewById(R.id.tv_evaluation_name)).getText().toString());
        card.findViewById(R.id.iv_view_evaluation).performClick();
        Activity view = next(setup.get(), ViewEvaluationActivity.class).get();
        // Every visible text of the view screen, in layout order: each category with its weight,
        // then its sub-categories with theirs.
        assertEquals(Arrays.asList("Parcial 1", "10", "6", "Tareas", "60%", "Tarea 1", "20%", "Tarea 2", "40%", "Exámenes", "40%", "Examen 1", "20%", "Examen 2", "20%"),
                texts(view.findViewById(android.R.id.content)));

        // One grade for this evaluation and one for id 99; after the delete only the 99 row may
        // remain, showing that only the deleted evaluation's grades go.
        insert("STUDENTS_EVALUATIONS", "_STUDENT_ID", 1, "_EVALUATION_ID", eval, "_CATEGORY_ID", 1, "_SUBCATEGORY_ID", 1, "_CALIF", 9);
        insert("STUDENTS_EVALUATIONS", "_STUDENT_ID", 1, "_EVALUATION_ID", 99, "_CATEGORY_ID", 1, "_SUBCATEGORY_ID", 1, "_CALIF", 7);
        card.findViewById(R.id.iv_delete_evaluation).performClick();
        confirm();
        assertEquals("0", query("SELECT (SELECT COUNT(*) FROM EVALUATION) + (SELECT COUNT(*) FROM EVALUATION_CATEGORIES) + (SELECT COUNT(*) FROM EVALUATION_SUB_CATEGORIES)"));
        assertEquals("99", query("SELECT GROUP_CONCAT(_EVALUATION_ID) FROM STUDENTS_EVALUATIONS"));
        // Checked without a resume, so the list must shrink right after the delete.
        assertEquals(0, ((RecyclerView) setup.get().findViewById(R.id.rv_evaluations)).getAdapter().getItemCount());
    }

    @Test
    public void gradeTwoStudentsAndSeeTheGradesAgain() throws Exception {
        long list = insert("LISTAS", "_SCHOOL", "Escuela Norte", "_GROUP", "1A", "_CYCLE", "Historia", "_EXTRA1", "1", "_EXTRA2", "false");
        // Beto is inserted second but shows at row 0 (Alvarez before Zúñiga), so row 0 is Beto and
        // row 1 is Ana.
        long ana = insert("ESTUDIANTES", "_STUDENT_NAME", "Ana", "_STUDENT_SECOND_NAME", "Zúñiga", "_LISTA_ID", list);
        long beto = insert("ESTUDIANTES", "_STUDENT_NAME", "Beto", "_STUDENT_SECOND_NAME", "Alvarez", "_LISTA_ID", list);
        // A second evaluation gives the spinner two items; index 1 picks "Segundo parcial".
        insert("EVALUATION", "_LIST_ID", list, "_NAME", "Primer parcial", "_MIN_CAL", 0, "_MAX_CAL", 10, "_MIN_CAL_APR", 6);
        long eval = insert("EVALUATION", "_LIST_ID", list, "_NAME", "Segundo parcial", "_MIN_CAL", 0, "_MAX_CAL", 10, "_MIN_CAL_APR", 6);
        long tasks = insert("EVALUATION_CATEGORIES", "_EVALUATION_ID", eval, "_NAME", "Tareas", "_PERCENTAGE", 60);
        long exams = insert("EVALUATION_CATEGORIES", "_EVALUATION_ID", eval, "_NAME", "Examen", "_PERCENTAGE", 40);
        // Rows of the two categories interleaved: the grades must still land on their own sub-category.
        insert("EVALUATION_SUB_CATEGORIES", "_CATEGORY_ID", tasks, "_NAME", "Tarea 1", "_EXTRA1", 30);
        insert("EVALUATION_SUB_CATEGORIES", "_CATEGORY_ID", exams, "_NAME", "Examen final", "_EXTRA1", 40);
        // Tarea 2 is inserted after Examen final, so a grade form ordered by insert would put it
        // between the exam and Tarea 1.
        long task2 = insert("EVALUATION_SUB_CATEGORIES", "_CATEGORY_ID", tasks, "_NAME", "Tarea 2", "_EXTRA1", 30);

        Activity evaluate = next(tapList(), EvaluateActivity.class).get();
        Spinner evaluations = evaluate.findViewById(R.id.spinner_evaluation);
        assertEquals(2, evaluations.getCount());
        evaluations.setSelection(1);
        RecyclerView students = evaluate.findViewById(R.id.rv_students_evaluate);
        assertEquals("Beto Alvarez", ((TextView) students.getChildAt(0).findViewById(R.id.tv_name_student_eval)).getText().toString());

        Activity student = openStudent(evaluate, 0);
        assertTrue(texts(student.findViewById(android.R.id.content)).containsAll(Arrays.asList("Segundo parcial", "Beto Alvarez", "Tareas", "60%", "Examen final")));
        // Zero width would mean a field laid out off screen or collapsed.
        for (EditText field : gradeFields(student)) assertTrue("a grade field beside its slider", field.getWidth() > 0);
        // 11 is above the maximum of 10, so the range toast shows and no grade row is written.
        grade(student, "8", "11", "9");
        assertEquals(evaluate.getString(R.string.check_range), ShadowToast.getTextOfLatestToast());
        assertEquals("0", query("SELECT COUNT(*) FROM STUDENTS_EVALUATIONS"));
        grade(student, "8", "7", "9");
        assertEquals(evaluate.getString(R.string.data_eval_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(student.isFinishing());
        // Ana, at row 1, gets 10, 5 and 6.
        grade(openStudent(evaluate, 1), "10", "5", "6");

        // ORDER BY on comparisons puts false (0) before true (1): Tarea 1 (0,0), then Tarea 2
        // (0,1), then Examen final (1,0). So "8,7,9" typed in field order must read back in that
        // same order.
        String grades = "SELECT GROUP_CONCAT(_CALIF) FROM (SELECT _CALIF FROM STUDENTS_EVALUATIONS WHERE _EVALUATION_ID = " + eval
                + " AND _STUDENT_ID = %d ORDER BY _CATEGORY_ID = " + exams + ", _SUBCATEGORY_ID = " + task2 + ")";
        assertEquals("8.0,7.0,9.0", query(String.format(grades, beto)));
        assertEquals("10.0,5.0,6.0", query(String.format(grades, ana)));

        List<String> shown = new ArrayList<>();
        // Reopening Beto reads the saved grades back into the fields, shown as 8.0, 7.0 and 9.0.
        for (EditText field : gradeFields(openStudent(evaluate, 0))) shown.add(field.getText().toString());
        assertEquals(Arrays.asList("8.0", "7.0", "9.0"), shown);

        // A sub-category added after the grading has no grade yet; the others keep their own fields.
        insert("EVALUATION_SUB_CATEGORIES", "_CATEGORY_ID", tasks, "_NAME", "Tarea 3", "_EXTRA1", 0);
        // A new launch first destroys the previous launcher activity and then builds a fresh
        // evaluate screen.
        Activity again = next(tapList(), EvaluateActivity.class).get();
        ((Spinner) again.findViewById(R.id.spinner_evaluation)).setSelection(1);
        shown.clear();
        for (EditText field : gradeFields(openStudent(again, 0))) shown.add(field.getText().toString());
        assertEquals(Arrays.asList("8.0", "7.0", "0", "9.0"), shown);

        // Left before its grades have loaded: the load still runs on an open database.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ((RecyclerView) again.findViewById(R.id.rv_students_evaluate)).getChildAt(0).findViewById(R.id.tv_name_student_eval).performClick();
        next(again, EvaluateStudentActivity.class).pause().stop().destroy();
        // The held load runs only now, after the destroy, and then its posted result is delivered;
        // the test fails only if either throws.
        background.runAll();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theTenthSubCategoryOfTheTenthCategoryGetsItsRow() throws Exception {
        Activity form = newEvaluationForm();
        // lastButton takes the last match in layout order, so each click adds to the newest
        // category; after nine clicks the newest row's tag starts with "10,".
        for (int i = 0; i < 9; i++) lastButton(form, R.string.add_category).performClick();
        for (int i = 0; i < 9; i++) lastButton(form, R.string.add_subcategory).performClick();
        int rows = 0;
        // Counts the sub-category weight spinners of category 10. The test expects 10 rows, one
        // more than the nine sub-category clicks.
        for (Spinner weight : all(form.findViewById(R.id.ll_create_new_evaluation), Spinner.class, new ArrayList<>())) {
            if (weight.getTag() != null && weight.getTag().toString().startsWith("10,")) rows++;
        }
        assertEquals(10, rows);
    }

    /** The new-evaluation form, opened from the evaluations screen of a list. */
    private static Activity newEvaluationForm() throws Exception {
        // Builds EvaluationActivity directly with the _list_id extra, skipping the launcher and
        // the parcel round trip.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluationActivity.class).putExtra("_list_id", 3);
        Activity setup = Robolectric.buildActivity(EvaluationActivity.class, intent).setup().get();
        setup.findViewById(R.id.btn_new_evaluation).performClick();
        return next(setup, CreateNewEvaluationActivity.class).get();
    }

    /**
     * Returns null when no visible button has that text, so a click on the result then throws.
     */
    private static Button lastButton(Activity form, int text) {
        Button last = null;
        for (Button button : all(form.findViewById(R.id.ll_create_new_evaluation), Button.class, new ArrayList<>())) {
            if (button.getText().toString().equals(form.getString(text))) last = button;
        }
        return last;
    }

    @Test
    public void deletingACategoryKeepsTheUniformWeightOfTheOthers() throws Exception {
        Activity form = newEvaluationForm();

        for (CheckBox box : all(form.findViewById(R.id.ll_create_new_evaluation), CheckBox.class, new ArrayList<>())) {
            // Clicks each checkbox whose tag equals "1".
            if ("1".equals(box.getTag())) box.performClick();
        }
        // The image button in row "0" deletes category 0, leaving category 1 as the only one,
        // which then gets position 100.
        inRow(form, "0", ImageButton.class).performClick();
        Launcher.settle();
        ((EditText) form.findViewById(R.id.et_evaluation_name)).setText("Final");
        inRow(form, "1", Spinner.class).setSelection(100);
        form.findViewById(R.id.btn_save_evaluation).performClick();
        Launcher.settle();

        assertEquals("Exámenes 100", query("SELECT GROUP_CONCAT(_NAME || ' ' || _PERCENTAGE) FROM EVALUATION_CATEGORIES"));
        // Both sub-category rows saved for the remaining category keep NA in _EXTRA1 after the
        // other category was deleted.
        assertEquals("NA,NA", query("SELECT GROUP_CONCAT(_EXTRA1) FROM EVALUATION_SUB_CATEGORIES"));
    }
}
