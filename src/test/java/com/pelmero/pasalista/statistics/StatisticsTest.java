/*
 * Checks the attendance and evaluation statistics screens against marks and grades written
 * straight into the database. list seeds one list with two students, marks adds attendance rows in
 * this month and the month before, and the evaluation test adds a weighted evaluation with its
 * grades. Each test reaches the statistics screen through the first card's popup menu on the tab
 * for attendance or evaluations, then follows the started intents into the per-student and general
 * screens. Values are read from the shown text views or, for custom charts, from their fields by
 * reflection; the general attendance screen also writes a PDF that is read back and gated by the
 * free-report counter.
 */
package com.pelmero.pasalista.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelmero.pasalista.R;
import com.pelmero.pasalista.host.Launcher;
import com.pelmero.pasalista.report.ReportPdfFolderActivity;
import com.pelmero.pasalista.statisticseval.EvalStatisticsFragment;
import com.pelmero.pasalista.statisticseval.StudentEvaluationFragment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.school.db.SchoolDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsTest {

    /**
     * Every flag column of an ASISTENCIAS row; mark sets them all to "false" before turning the
     * given ones on.
     */
    private static final String[] FLAGS = {"_ASISTENCIA", "_RETARDO", "_FALTA", "_NO_TRABAJA", "_MALA_CONDUCTA",
            "_FALTA_DE_RESPETO", "_SIN_TAREA", "_SIN_LIBRO", "_SIN_UNIFORME", "_SALIO_SIN_PERMISO", "_CONCEPTO_9",
            "_CONCEPTO_10", "_CONCEPTO_11", "_CONCEPTO_12", "_CONCEPTO_13", "_CONCEPTO_14", "_CONCEPTO_15"};

    private final Context context = RuntimeEnvironment.getApplication();
    private long ana, luis;

    private static long insert(SQLiteDatabase db, String table, Object... pairs) {
        ContentValues values = new ContentValues();
        // Takes alternating column names and values and stores each value as its String.valueOf
        // text, so numbers and ids are saved as text; the return is the new row id.
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        return db.insert(table, null, values);
    }

    /** A day of the current month (or, with monthOffset, of another month) as stored: "yyyy-MM-dd". */
    private static String day(int monthOffset, int day) {
        Calendar calendar = Calendar.getInstance();
        // The day of the month is set before the month moves: day(-1, 10) is the 10th of last
        // month.
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.add(Calendar.MONTH, monthOffset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    private static void mark(SQLiteDatabase db, long student, String date, String... trueFlags) {
        ContentValues values = new ContentValues();
        values.put("_STUDENT_ID", student);
        values.put("_DATE", date);
        for (String flag : FLAGS) values.put(flag, "false");
        for (String flag : trueFlags) values.put(flag, "true");
        db.insert("ASISTENCIAS", null, values);
    }

    /** One list with Ana (F) and Luis (M). */
    private SQLiteDatabase list() {
        SQLiteDatabase db = new SchoolDatabaseHelper(context).getWritableDatabase();
        // The list's id is used as the students' _LISTA_ID; the evaluation test reads it back from
        // LISTAS.
        long list = insert(db, "LISTAS", "_SCHOOL", "Escuela Norte", "_GROUP", "3A", "_CYCLE", "Historia",
                "_POSITION", "0", "_EXTRA1", "1", "_EXTRA2", "false", "_EXTRA3", "1");
        ana = insert(db, "ESTUDIANTES", "_STUDENT_NAME", "Ana", "_STUDENT_SECOND_NAME", "Lopez", "_GENERO", "F",
                "_LISTA_ID", list, "_EDAD", "01/02/2012", "_EXTRA1", "", "_EXTRA2", "-", "_EXTRA3", "-", "_EXTRA4", "",
                "_EMAIL", "", "_PHONE", "");
        luis = insert(db, "ESTUDIANTES", "_STUDENT_NAME", "Luis", "_STUDENT_SECOND_NAME", "Perez", "_GENERO", "M",
                "_LISTA_ID", list, "_EDAD", "", "_EXTRA1", "", "_EXTRA2", "-", "_EXTRA3", "-", "_EXTRA4", "",
                "_EMAIL", "", "_PHONE", "");
        return db;
    }

    /** Ana: 2 attended (one not working), 1 late, and an absence last month; Luis: absent, justified, attended. */
    private void marks(SQLiteDatabase db) {
        // In the current month Ana has two attendances, one of them not working, and one late day;
        // her absence with disrespect is last month, outside the range the screens start on.
        mark(db, ana, day(0, 1), "_ASISTENCIA");
        mark(db, ana, day(0, 2), "_RETARDO");
        mark(db, ana, day(0, 3), "_ASISTENCIA", "_NO_TRABAJA");
        mark(db, ana, day(-1, 10), "_FALTA", "_FALTA_DE_RESPETO");
        mark(db, luis, day(0, 1), "_FALTA", "_FALTA_DE_RESPETO");
        // Late and absent on the same row make this Luis's justified absence.
        mark(db, luis, day(0, 2), "_RETARDO", "_FALTA");
        mark(db, luis, day(0, 3), "_ASISTENCIA", "_NO_TRABAJA");
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        // Settles after building the activity so its loading work has finished before the test
        // reads its views.
        Launcher.settle();
        return activity;
    }

    /** The list card's "more" menu on the given main tab, then its statistics item. */
    private static Activity statisticsFromMenu(int tab, Class<? extends Activity> type) throws Exception {
        Activity main = Launcher.launch().get();
        Launcher.settle();
        ((ViewPager2) main.findViewById(R.id.pager_main)).setCurrentItem(tab, false);
        Launcher.settle();
        View page = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("f" + tab).getView();
        RecyclerView lists = page.findViewById(R.id.rv_lists);
        // Always opens the first card's menu; each test seeds a single list.
        lists.getChildAt(0).findViewById(R.id.iv_more).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.item_statistics) {
                // Picks the statistics row by item id, so the menu's order does not matter.
                menu.performItemClick(null, i, 0);
            }
        }
        return follow(main, type);
    }

    private static void clickRow(Activity activity, int recyclerId, int row) {
        ((RecyclerView) activity.findViewById(recyclerId)).getChildAt(row).performClick();
    }

    private static List<String> texts(View view, List<String> out) {
        // Collects the text of every TextView under view, depth first in child order, appending to
        // out.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void studentRowShowsThatStudentsCountsForTheRange() throws Exception {
        SQLiteDatabase db = list();
        marks(db);
        // Renames concept 1 so its line on the student screen can be found by the new name.
        db.execSQL("UPDATE CONCEPTS SET _NAME = 'Distraido' WHERE _id = 1");
        db.close();
        // Turns the bullying option off before launch; the concept section must then hold exactly
        // 13 lines.
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putBoolean("bullying_activation", false).commit();

        Activity statistics = statisticsFromMenu(0, StatisticsActivity.class);
        statistics.findViewById(R.id.fab_help_statistics).performClick();
        follow(statistics, HelpStatisticsActivity.class);
        // Row 0 is Ana, the first by surname.
        clickRow(statistics, R.id.rv_students_statistics, 0);
        Activity specific = follow(statistics, SpecificStatisticsActivity.class);

        assertEquals("Lopez Ana", text(specific, R.id.tv_student_name_ss));
        assertEquals("Asistencia: 2", text(specific, R.id.tv_attendance_ss));
        assertEquals("Retardo: 1", text(specific, R.id.tv_delays_ss));
        // Ana's only absence is last month, so it is not counted; nor is that day's disrespect, so
        // the concept reads 0.
        assertEquals("Falta: 0", text(specific, R.id.tv_absences_ss));
        assertEquals("Falta justificada: 0", text(specific, R.id.tv_justified_absences_ss));
        List<String> concepts = texts(specific.findViewById(R.id.ll_concepts_ss), new ArrayList<>());
        // Ana's not-working day shows under concept 1's new name.
        assertTrue(concepts.toString(), concepts.contains("Distraido: 1"));
        assertTrue(concepts.toString(), concepts.contains("Falta de respeto: 0"));
        assertEquals(13, concepts.size());
    }

    @Test
    public void generalStatisticsAveragesTheMarksAndWritesItsPdfWhileFreeReportsLast() throws Exception {
        SQLiteDatabase db = list();
        marks(db);
        db.close();
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putInt("free_reports", 1).commit();

        Activity statistics = statisticsFromMenu(0, StatisticsActivity.class);
        statistics.findViewById(R.id.fab_general_statistics).performClick();
        Activity general = follow(statistics, GeneralStatisticsActivity.class);

        // Averages over the two students this month: attendance (2 + 1) / 2 = 1.50, late (1 + 0) /
        // 2, absent (0 + 1) / 2 and justified (0 + 1) / 2 all 0.50, as Luis's late-and-absent day
        // counts only as justified.
        assertEquals("1.50", text(general, R.id.tv_average_attendance));
        assertEquals("0.50", text(general, R.id.tv_average_delays));
        assertEquals("0.50", text(general, R.id.tv_average_absences));
        assertEquals("0.50", text(general, R.id.tv_average_justified_absence));
        assertEquals("1", text(general, R.id.tv_total_female));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file that cannot be written: the error shows, and no free report is used.
        new File(context.getFilesDir(), "pasalistaPdf/Sin_lugar.pdf").mkdirs();
        while (shadowOf(general).getNextStartedActivity() != null) ; // what was started before
        ((EditText) general.findViewById(R.id.et_report_pdf_gs)).setText("Sin lugar");
        View create = general.findViewById(R.id.btn_create_pdf_report_gs);
        create.performClick();
        // Settles up to 100 times until the create button is enabled again, which marks the end of
        // the PDF task.
        for (int i = 0; i < 100 && !create.isEnabled(); i++) Launcher.settle();
        // The error text must appear somewhere in the screen's layout, and no folder opens.
        assertTrue(texts(general.findViewById(R.id.cl_general_statistics), new ArrayList<>()).contains(context.getString(R.string.error)));
        assertNull(shadowOf(general).getNextStartedActivity());

        ((EditText) general.findViewById(R.id.et_report_pdf_gs)).setText("Grupo 3A");
        create.performClick();
        for (int i = 0; i < 100 && !create.isEnabled(); i++) Launcher.settle(); // the PDF task ends
        File pdf = new File(context.getFilesDir(), "pasalistaPdf/Grupo_3A.pdf");
        // Spaces in the name become underscores, so "Grupo 3A" is saved as Grupo_3A.pdf.
        try (PDDocument document = PDDocument.load(pdf)) {
            assertEquals(1, document.getNumberOfPages());
            // The gender pie drawn at (20,110)-(120,210): its upper right is the female slice.
            assertEquals(context.getColor(R.color.female) & 0xFFFFFF,
                    new PDFRenderer(document).renderImage(0).getRGB(85, 135) & 0xFFFFFF);
        }
        assertEquals(ReportPdfFolderActivity.class.getName(),
                shadowOf(general).getNextStartedActivity().getComponent().getClassName());

        // The free report is used up: the next one asks for a video instead of being written.
        ((EditText) general.findViewById(R.id.et_report_pdf_gs)).setText("Otro");
        create.performClick();
        Launcher.settle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.watch_video_message), message.getText().toString());
        // The video offer appears instead of the report, and no file is written.
        assertFalse(new File(context.getFilesDir(), "pasalistaPdf/Otro.pdf").exists());
    }

    @Test
    public void evaluationStatisticsShowWeightedTotalsAndThePassFailSplit() throws Exception {
        SQLiteDatabase db = list();
        long list = DatabaseUtils.longForQuery(db, "SELECT _id FROM LISTAS", null);
        // Grades run from 0 to 10 and 6 is the lowest pass, which splits the two students in the
        // pie.
        long evaluation = insert(db, "EVALUATION", "_LIST_ID", list, "_NAME", "Parcial", "_MIN_CAL", 0,
                "_MAX_CAL", 10, "_MIN_CAL_APR", 6);
        // Category 60% graded by the plain mean of its parts; category 40% by weighted parts (10% + 30%).
        long plain = insert(db, "EVALUATION_CATEGORIES", "_EVALUATION_ID", evaluation, "_NAME", "Tareas", "_PERCENTAGE", "60");
        long weighted = insert(db, "EVALUATION_CATEGORIES", "_EVALUATION_ID", evaluation, "_NAME", "Examen", "_PERCENTAGE", "40");
        long[] parts = {
                insert(db, "EVALUATION_SUB_CATEGORIES", "_CATEGORY_ID", plain, "_NAME", "T1", "_EXTRA1", "NA"),
                insert(db, "EVALUATION_SUB_CATEGORIES", "_CATEGORY_ID", plain, "_NAME", "T2", "_EXTRA1", "NA"),
                insert(db, "EVALUATION_SUB_CATEGORIES", "_CATEGORY_ID", weighted, "_NAME", "E1", "_EXTRA1", "10"),
                insert(db, "EVALUATION_SUB_CATEGORIES", "_CATEGORY_ID", weighted, "_NAME", "E2", "_EXTRA1", "30")};
        // Gives, for each sub-category index p, its category, so each grade row carries both ids.
        long[] categories = {plain, plain, weighted, weighted};
        // Ana has no grade for T1 yet: 0.6 * 6 + 3.7 = 7.3; Luis 2.4 + 1.7 = 4.1.
        float[][] grades = {{8, 6, 10, 9}, {5, 3, 5, 4}};
        long[] students = {ana, luis};
        for (int s = 0; s < 2; s++) {
            // For Ana, p starts at 1, so T1 has no grade row; her plain category is the mean of T2
            // alone, 6.
            for (int p = s == 0 ? 1 : 0; p < 4; p++) {
                // Worked totals: Ana's weighted category is 10 × 0.10 + 9 × 0.30 = 3.7; Luis's
                // plain mean (5 + 3) / 2 = 4 gives 0.6 × 4 = 2.4, and his weighted one 5 × 0.10 +
                // 4 × 0.30 = 1.7.
                insert(db, "STUDENTS_EVALUATIONS", "_STUDENT_ID", students[s], "_EVALUATION_ID", evaluation,
                        "_CATEGORY_ID", categories[p], "_SUBCATEGORY_ID", parts[p], "_CALIF", grades[s][p]);
            }
        }
        db.close();

        Activity statistics = statisticsFromMenu(1, com.pelmero.pasalista.statisticseval.StatisticsEvalActivity.class);
        statistics.findViewById(R.id.fab_help_statistics_eval).performClick();
        follow(statistics, com.pelmero.pasalista.statisticseval.HelpStatisticsEvalActivity.class);
        clickRow(statistics, R.id.rv_students_statistics_eval, 0);
        Activity student = follow(statistics, com.pelmero.pasalista.statisticseval.SpecificStatisticsEvalSliderFragmentActivity.class);
        View studentPage = page(student, StudentEvaluationFragment.class);
        // The student page is found by fragment type, not by pager position.
        assertTrue(texts(studentPage, new ArrayList<>()).contains("Calificación total: 7.3"));

        statistics.findViewById(R.id.fab_general_statistics_eval).performClick();
        Activity general = follow(statistics, com.pelmero.pasalista.statisticseval.GeneralStatisticsEvalSliderFragmentActivity.class);
        View evaluationPage = page(general, EvalStatisticsFragment.class);
        // The ranking alternates a name view with a group whose first child is a bar; the bar's
        // value field is read by reflection.
        ViewGroup ranking = evaluationPage.findViewById(R.id.ll_parent_eval_g);
        assertEquals("Lopez Ana", ((TextView) ranking.getChildAt(0)).getText().toString());
        assertEquals(7.3f, (float) ReflectionHelpers.getField(((ViewGroup) ranking.getChildAt(1)).getChildAt(0), "value"), 0.001f);
        assertEquals("Perez Luis", ((TextView) ranking.getChildAt(2)).getText().toString());
        assertEquals(4.1f, (float) ReflectionHelpers.getField(((ViewGroup) ranking.getChildAt(3)).getChildAt(0), "value"), 0.001f);
        // With 6 as the lowest pass, Ana at 7.3 passes and Luis at 4.1 fails, so each of the two
        // slices is 50 %.
        List<?> slices = ReflectionHelpers.getField(evaluationPage.findViewById(R.id.pie_view_total_eval_g), "slices");
        assertEquals(50f, (float) ReflectionHelpers.getField(slices.get(0), "percent"), 0.001f);
        assertEquals(50f, (float) ReflectionHelpers.getField(slices.get(1), "percent"), 0.001f);
    }

    private static View page(Activity activity, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of the given type among those the activity's
        // fragment manager holds, and fails the test when there is none.
        for (Fragment fragment : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
