/*
 * Drives the report features end to end on a Robolectric device with native graphics: the
 * attendance and evaluation reports in PDF and CSV, the two report folders, the free-report gate
 * and the storage permission flow. seedList writes one list with two students, attendance marks on
 * the first three weekdays of the month and one graded evaluation, straight into the database.
 * Each test then launches the app, reaches a report screen through a card's popup menu or the
 * drawer, and follows the started intent into the next activity. Written files are read back: CSV
 * as text, and PDF pages as images whose pixels are compared with the same text drawn locally.
 */
package com.pelmero.pasalista.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.pelmero.pasalista.R;
import com.pelmero.pasalista.host.Launcher;
import com.pelmero.pasalista.reportEval.PdfReportEvalActivity;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.school.data.model.FileEntry;
import app.school.db.SchoolDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsTest {

    /**
     * Shared by the seeding, the file paths under getFilesDir and the free-report counter in the
     * app's shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The concept flag columns of ASISTENCIAS in the order mark writes them; each mark row sets
     * every one of them, true only for the concepts it was given.
     */
    private static final String[] CONCEPTS = {"_NO_TRABAJA", "_MALA_CONDUCTA", "_FALTA_DE_RESPETO", "_SIN_TAREA", "_SIN_LIBRO",
            "_SIN_UNIFORME", "_SALIO_SIN_PERMISO", "_CONCEPTO_9", "_CONCEPTO_10", "_CONCEPTO_11", "_CONCEPTO_12", "_CONCEPTO_13",
            "_CONCEPTO_14", "_CONCEPTO_15"};
    /** The first three weekdays of the current month, the month the report screens start on. */
    private final List<Calendar> days = new ArrayList<>();
    /**
     * Row ids of the two seeded students, set by seedList and passed to mark and grade.
     */
    private long ana, luis;

    // ---- data: one list, Ana Lopez and Luis Zamora, marks on three days, one evaluation ----

    private void seedList() {
        // Walks one Calendar forward a day at a time and keeps a clone of each weekday, since the
        // walk keeps changing the same object; the loop ends once three days are kept.
        for (Calendar day = Calendar.getInstance(); days.size() < 3; day.add(Calendar.DATE, 1)) {
            // Only before a day has been kept does the walk go back to the 1st of the current
            // month.
            if (days.isEmpty()) day.set(Calendar.DAY_OF_MONTH, 1);
            int weekday = day.get(Calendar.DAY_OF_WEEK);
            if (weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY) days.add((Calendar) day.clone());
        }
        SQLiteDatabase db = new SchoolDatabaseHelper(app).getWritableDatabase();
        // Inserted into empty tables, the list gets id 1, which the students' _LISTA_ID, the
        // evaluation's _LIST_ID and cardMenu's school name all point back to.
        db.execSQL("INSERT INTO LISTAS (_SCHOOL,_GROUP,_CYCLE,_POSITION,_EXTRA1,_EXTRA2,_EXTRA3) VALUES ('Escuela Norte','1A','Historia','0','3','false','1')");
        ana = insert(db, "INSERT INTO ESTUDIANTES (_STUDENT_NAME,_EDAD,_GENERO,_LISTA_ID,_STUDENT_SECOND_NAME) VALUES ('Ana','','F','1','Lopez')");
        luis = insert(db, "INSERT INTO ESTUDIANTES (_STUDENT_NAME,_EDAD,_GENERO,_LISTA_ID,_STUDENT_SECOND_NAME) VALUES ('Luis','','M','1','Zamora')");
        // disrespect: Ana once, Luis twice; no tools (the last concept): Ana once, Luis twice
        mark(db, ana, 0, "A", "_CONCEPTO_15");
        // Each call is one day's row: the day index picks from days, the status sets the three
        // attendance columns, and any names given turn those concept flags on.
        mark(db, ana, 1, "R", "_FALTA_DE_RESPETO");
        mark(db, ana, 2, "F");
        // "FJ" is stored as late and absent both true; the report tests expect that pair counted
        // as a justified absence.
        mark(db, luis, 0, "FJ");
        mark(db, luis, 1, "A", "_FALTA_DE_RESPETO", "_CONCEPTO_15");
        mark(db, luis, 2, "A", "_FALTA_DE_RESPETO", "_CONCEPTO_15");
        // Parcial 1: one category at 100 %, two sub-categories at 50 % each
        db.execSQL("INSERT INTO EVALUATION (_LIST_ID,_NAME,_MIN_CAL,_MAX_CAL,_MIN_CAL_APR) VALUES (1,'Parcial 1',0,10,6)");
        db.execSQL("INSERT INTO EVALUATION_CATEGORIES (_EVALUATION_ID,_NAME,_PERCENTAGE) VALUES (1,'Examen','100')");
        db.execSQL("INSERT INTO EVALUATION_SUB_CATEGORIES (_CATEGORY_ID,_NAME,_EXTRA1) VALUES (1,'Teoria','50')");
        db.execSQL("INSERT INTO EVALUATION_SUB_CATEGORIES (_CATEGORY_ID,_NAME,_EXTRA1) VALUES (1,'Practica','50')");
        // Ana's two parts, 8 and 10 at 50 % each, give 9.0; Luis's 6 and 7 give 6.5, the totals
        // the evaluation reports must print.
        grade(db, ana, 1, 8);
        grade(db, ana, 2, 10);
        grade(db, luis, 1, 6);
        grade(db, luis, 2, 7);
        db.close();
    }

    private static long insert(SQLiteDatabase db, String sql) {
        // Returns the new row id from executeInsert, which is how ana and luis are known.
        return db.compileStatement(sql).executeInsert();
    }

    private void mark(SQLiteDatabase db, long student, int day, String status, String... concepts) {
        StringBuilder sql = new StringBuilder("INSERT INTO ASISTENCIAS (_STUDENT_ID,_DATE,_ASISTENCIA,_RETARDO,_FALTA");
        for (String concept : CONCEPTS) sql.append(',').append(concept);
        sql.append(") VALUES (?,?,?,?,?");
        // Derives the three attendance columns from the status: "A" sets only _ASISTENCIA; "R"
        // sets _RETARDO; "F" sets _FALTA; "FJ" sets _RETARDO and _FALTA, since it equals "FJ" and
        // starts with "F". Values are stored as the strings "true" and "false".
        List<Object> values = new ArrayList<>(Arrays.asList(student, iso(day), "" + status.equals("A"),
                "" + (status.equals("R") || status.equals("FJ")), "" + status.startsWith("F")));
        for (String concept : CONCEPTS) {
            sql.append(",?");
            // Each concept column is bound in CONCEPTS order, so the placeholders and values line
            // up one to one with the column list built above.
            values.add("" + Arrays.asList(concepts).contains(concept));
        }
        db.execSQL(sql.append(')').toString(), values.toArray());
    }

    private static void grade(SQLiteDatabase db, long student, int subcategory, float value) {
        // The evaluation and category ids are fixed at 1, so only the student, the sub-category id
        // (1 or 2) and the grade vary.
        db.execSQL("INSERT INTO STUDENTS_EVALUATIONS (_STUDENT_ID,_EVALUATION_ID,_CATEGORY_ID,_SUBCATEGORY_ID,_CALIF,_EXTRA_1,_EXTRA_2)"
                + " VALUES (?,1,1,?,?,'','')", new Object[]{student, subcategory, value});
    }

    private String iso(int day) {
        // Formats as yyyy-MM-dd with Locale.US, the form the marks are stored in and the CSV
        // header is searched for.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(days.get(day).getTime());
    }

    private void grantStorage() {
        // Grants both storage permissions before a report screen opens; the permission test leaves
        // this out to see the request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // ---- the way in: the list card's menu on the launcher screen ----

    private static View page(Activity main, int tab) throws InterruptedException {
        ((ViewPager2) main.findViewById(R.id.pager_main)).setCurrentItem(tab, false);
        Launcher.settle();
        // The fragment is found by the tag FragmentStateAdapter gives a page, "f" followed by its
        // item id.
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("f" + tab).getView();
    }

    /** Starts the app, opens the menu of the card showing school on the tab, and picks the item. */
    private static Activity cardMenu(int tab, String school, int item) throws Exception {
        Activity main = Launcher.launch().get();
        Launcher.settle();
        // Clicks the more icon of every card whose school name matches, then takes whichever popup
        // window the application opened last.
        RecyclerView lists = page(main, tab).findViewById(R.id.rv_lists);
        for (int i = 0; i < lists.getChildCount(); i++) {
            TextView name = lists.getChildAt(i).findViewById(R.id.tv_school_name);
            if (name != null && name.getText().toString().equals(school)) {
                lists.getChildAt(i).findViewById(R.id.iv_more).performClick();
            }
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Picks the menu row by item id, not by position, so the test does not depend on the
            // menu's order or on which items are shown.
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) menu.performItemClick(null, i, i);
        }
        Launcher.settle();
        return main;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the next intent the activity started, checks that it targets the expected class,
        // and builds that activity from the same intent so its extras reach it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().visible().get();
    }

    /** Waits for the report task to end (it enables the button again) and for its file. */
    private static File waitFor(File file, View button) throws InterruptedException {
        // Polls at most 400 times with 50 ms pauses, about 20 seconds, idling the main looper each
        // time so the task's completion can run; both the re-enabled button and the file are
        // needed before it stops.
        for (int i = 0; i < 400 && !(button.isEnabled() && file.exists()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(file + " written", file.exists());
        return file;
    }

    /** The activities started from an activity, leaving out the system's permission requests. */
    private static List<Intent> started(Activity from) {
        List<Intent> intents = new ArrayList<>();
        // Drains every started intent, so a second call only sees what was started after the
        // first.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) intents.add(next);
        }
        return intents;
    }

    private int freeReports() {
        // Reads the counter with 3 as its default, so after one successful report a fresh install
        // reads 2.
        return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).getInt("free_reports", 3);
    }

    // ---- a look at a PDF page: its pixels against the text drawn in the reports' 8-point black ----

    private static BufferedImage page(File pdf, int index, int pages) throws Exception {
        // Asserts the document's page count before taking the first image XObject found on the
        // page at index, so each report page is checked as a single image.
        try (PDDocument document = PDDocument.load(pdf)) {
            assertEquals(pages, document.getNumberOfPages());
            PDResources resources = document.getPage(index).getResources();
            for (COSName name : resources.getXObjectNames()) {
                return ((PDImageXObject) resources.getXObject(name)).getImage();
            }
        }
        throw new AssertionError("no page image");
    }

    /** The box [left, right) of the text line at baseline y holds exactly text drawn at (x, y) on background. */
    private static void assertShows(BufferedImage page, String text, int x, int y, int left, int right, int background) {
        // Draws the expected text, black at size 8, on a bitmap of the page's size filled with the
        // background; for "1. Lopez Ana" at (20, 105) the box checked is x 20 to 214 and y 96 to
        // 107.
        Bitmap expected = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        expected.eraseColor(background);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(8);
        new Canvas(expected).drawText(text, x, y, paint);
        for (int px = left; px < right; px++) {
            for (int py = y - 9; py <= y + 2; py++) {
                // Masks off alpha, so only the RGB of each pixel must match.
                assertEquals(text + " at " + px + "," + py, expected.getPixel(px, py) & 0xFFFFFF, page.getRGB(px, py) & 0xFFFFFF);
            }
        }
    }

    // ---- J15: the PDF attendance report ----

    @Test
    public void pdfAttendanceReportShowsEachStudentsMarksUsesAFreeReportAndOpensTheFolder() throws Exception {
        seedList();
        grantStorage();
        Activity main = cardMenu(0, "Escuela Norte", R.id.item_create_report_pdf);
        PdfReportActivity report = follow(main, PdfReportActivity.class);
        ((EditText) report.findViewById(R.id.et_report_name)).setText("asistencia mensual");
        report.findViewById(R.id.btn_create_report).performClick();

        // The report name "asistencia mensual" is saved with its space turned into an underscore,
        // in pasalistaPdf under the app's files directory.
        BufferedImage page = page(waitFor(new File(app.getFilesDir(), "pasalistaPdf/asistencia_mensual.pdf"), report.findViewById(R.id.btn_create_report)), 0, 1);
        assertShows(page, "1. Lopez Ana", 20, 105, 20, 215, Color.WHITE);
        assertShows(page, "2. Zamora Luis", 20, 120, 20, 215, Color.WHITE);
        // totals of present, late, absent, justified: Ana A R F, Luis FJ A A
        String[][] totals = {{"1", "1", "1", "0"}, {"2", "0", "0", "1"}};
        // Column c is drawn at x = 518 + 15c, that is 518, 533, 548 and 563, and each box starts
        // one pixel to its left; row r is drawn at y = 105 + 15r.
        int[] left = {517, 531, 546, 561}, right = {530, 545, 560, 575};
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 4; column++) {
                assertShows(page, totals[row][column], 518 + 15 * column, 105 + 15 * row, left[column], right[column], Color.WHITE);
            }
        }
        // One successful report takes the counter from its default 3 down to 2.
        assertEquals(2, freeReports());
        assertEquals(ReportPdfFolderActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customPdfReportHasAPagePerMonthAndBoxThenASummaryAndCountsDisrespect() throws Exception {
        seedList();
        grantStorage();
        PdfReportActivity report = follow(cardMenu(0, "Escuela Norte", R.id.item_create_report_pdf), PdfReportActivity.class);
        // Switching to custom mode must show the disrespect checkbox before it can be ticked.
        report.findViewById(R.id.rb_custom).performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.cb_disrespect).getVisibility());
        ((CheckBox) report.findViewById(R.id.cb_attendance)).setChecked(true);
        ((CheckBox) report.findViewById(R.id.cb_disrespect)).setChecked(true);
        ((EditText) report.findViewById(R.id.et_report_name)).setText("periodo");
        report.findViewById(R.id.btn_create_report).performClick();

        // attendance page, disrespect page, summary page; the disrespect page counts Ana 1, Luis 2
        BufferedImage page = page(waitFor(new File(app.getFilesDir(), "pasalistaPdf/periodo.pdf"), report.findViewById(R.id.btn_create_report)), 1, 3);
        // Page index 1 of 3 is the disrespect page; its last column holds the counts in the same
        // box as the attendance totals.
        assertShows(page, "1", 562, 105, 561, 575, Color.WHITE);
        assertShows(page, "2", 562, 120, 561, 575, Color.WHITE);
    }

    @Test
    public void simplePdfReportOfTheLastConceptCountsItsMarks() throws Exception {
        seedList();
        grantStorage();
        PdfReportActivity report = follow(cardMenu(0, "Escuela Norte", R.id.item_create_report_pdf), PdfReportActivity.class);
        Spinner kinds = report.findViewById(R.id.spinner_pdf);
        // The last entry of the kind spinner must be the no-tools concept, the one stored in
        // _CONCEPTO_15 by seedList.
        kinds.setSelection(kinds.getCount() - 1);
        assertEquals(report.getString(R.string.no_tools), kinds.getSelectedItem().toString());
        ((EditText) report.findViewById(R.id.et_report_name)).setText("material");
        report.findViewById(R.id.btn_create_report).performClick();

        BufferedImage page = page(waitFor(new File(app.getFilesDir(), "pasalistaPdf/material.pdf"), report.findViewById(R.id.btn_create_report)), 0, 1);
        // _CONCEPTO_15 is marked once for Ana and twice for Luis, so the counts are 1 and 2.
        assertShows(page, "1", 562, 105, 561, 575, Color.WHITE);
        assertShows(page, "2", 562, 120, 561, 575, Color.WHITE);
    }

    // ---- J16: the CSV attendance report ----

    @Test
    public void csvAttendanceReportWritesEachStudentsOwnMarksAndOpensItsFolder() throws Exception {
        seedList();
        grantStorage();
        CsvReportActivity report = follow(cardMenu(0, "Escuela Norte", R.id.item_create_report_csv), CsvReportActivity.class);
        ((EditText) report.findViewById(R.id.et_report_name_csv)).setText("asistencia marzo");
        report.findViewById(R.id.btn_create_report_csv).performClick();

        // The CSV is read right after the click, with no waiting, so its write is expected to have
        // finished by then.
        File csv = new File(app.getFilesDir(), "pasalistaCsv/asistencia_marzo.csv");
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        List<String> header = null, anaRow = null, luisRow = null;
        for (String line : lines) {
            // Adds a space before splitting because String.split drops trailing empty cells; the
            // space keeps the last cell, so column indexes stay aligned with the header.
            List<String> cells = Arrays.asList((line + " ").split(","));
            // The header row is the one starting with an empty cell and holding the first seeded
            // date.
            if (line.startsWith(",") && line.contains(iso(0))) header = cells;
            if (line.startsWith("Lopez Ana,")) anaRow = cells;
            if (line.startsWith("Zamora Luis,")) luisRow = cells;
        }
        String[][] expected = {{"A", "R", "F"}, {"FJ", "A", "A"}};
        for (int day = 0; day < 3; day++) {
            // Each day's column is found by its date in the header, so the check holds whatever
            // the column order.
            int column = header.indexOf(iso(day));
            assertEquals(expected[0][day], anaRow.get(column));
            assertEquals(expected[1][day], luisRow.get(column));
        }
        assertEquals(2, freeReports());

        ReportCsvFolderActivity folder = follow(report, ReportCsvFolderActivity.class);
        // The folder that opens after the report must list only the file just written.
        assertEquals(Arrays.asList("asistencia_marzo.csv"), shownFiles(folder.findViewById(R.id.rv_reports_csv)));

        // A report whose file cannot be written is no success: no free report is used and no folder opens.
        new File(app.getFilesDir(), "pasalistaCsv/sin_lugar.csv").mkdirs();
        while (shadowOf(report).getNextStartedActivity() != null) ; // what was started before
        ((EditText) report.findViewById(R.id.et_report_name_csv)).setText("sin lugar");
        report.findViewById(R.id.btn_create_report_csv).performClick();
        assertEquals(2, freeReports());
        // After the failed write nothing is started, and the counter stays at 2.
        assertNull(shadowOf(report).getNextStartedActivity());
    }

    // ---- J17, J18: the evaluation reports from the list's grades ----

    @Test
    public void pdfEvaluationReportHasTheLegendAndTheGradesTable() throws Exception {
        seedList();
        grantStorage();
        // Tab 1 shows the list's evaluation side, so the same menu item leads to the evaluation
        // PDF screen.
        PdfReportEvalActivity report = follow(cardMenu(1, "Escuela Norte", R.id.item_create_report_pdf), PdfReportEvalActivity.class);
        Launcher.settle();
        LinearLayout evaluations = report.findViewById(R.id.ll_pdf_report_eval);
        // One checkbox is added per evaluation of the list; the seeded "Parcial 1" is the first.
        assertEquals("Parcial 1", ((CheckBox) evaluations.getChildAt(0)).getText().toString());
        ((CheckBox) evaluations.getChildAt(0)).setChecked(true);
        ((EditText) report.findViewById(R.id.et_report_name_eval)).setText("parcial");
        report.findViewById(R.id.btn_create_report_eval).performClick();

        // The grades table is on the second of two pages.
        BufferedImage page = page(waitFor(new File(app.getFilesDir(), "pasalistaPdf/parcial.pdf"), report.findViewById(R.id.btn_create_report_eval)), 1, 2);
        String[][] grades = {{"Lopez Ana", "8.0", "10.0", "9.0"}, {"Zamora Luis", "6.0", "7.0", "6.5"}};
        // The final column is drawn on this gray, so its expected bitmap is filled with it rather
        // than white.
        int gray = 0xFFE0E0E0;
        for (int row = 0; row < 2; row++) {
            int y = 105 + 15 * row;
            assertShows(page, (row + 1) + ". " + grades[row][0], 20, y, 20, 245, Color.WHITE);
            assertShows(page, grades[row][1], 260, y, 251, 280, Color.WHITE);
            assertShows(page, grades[row][2], 290, y, 281, 310, Color.WHITE);
            // The last column must show the weighted total: Ana (8 + 10) / 2 = 9.0, Luis (6 + 7) /
            // 2 = 6.5.
            assertShows(page, grades[row][3], 320, y, 311, 340, gray);
        }
        assertEquals(2, freeReports());
        assertEquals(ReportPdfFolderActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void csvEvaluationReportWritesTheGradesTotalAndFinal() throws Exception {
        seedList();
        grantStorage();
        CsvReportEvalActivity report = follow(cardMenu(1, "Escuela Norte", R.id.item_create_report_csv), CsvReportEvalActivity.class);
        Launcher.settle();
        ((CheckBox) ((LinearLayout) report.findViewById(R.id.ll_pdf_report_eval_csv)).getChildAt(0)).setChecked(true);
        ((EditText) report.findViewById(R.id.et_report_name_eval_csv)).setText("parcial 1");
        report.findViewById(R.id.btn_create_report_eval_csv).performClick();

        String csv = new String(Files.readAllBytes(waitFor(new File(app.getFilesDir(), "pasalistaCsv/parcial_1.csv"), report.findViewById(R.id.btn_create_report_eval_csv)).toPath()), StandardCharsets.UTF_8);
        // Checks a run of consecutive lines: the header, then Ana's and Luis's parts, weighted
        // total and final grade, each line ending in a comma.
        assertTrue(csv, csv.contains("\n,A1,A2,Total,Final,\nLopez Ana,8.0,10.0,9.0,9.0,\nZamora Luis,6.0,7.0,6.5,6.5,\n"));
        assertEquals(ReportCsvFolderActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- J19: the report folders, opened from the drawer ----

    private File report(String folder, String name, int hour, int daysBefore) throws Exception {
        // Each file holds its own name as bytes, so its size equals the name's length: manana.pdf
        // 10 bytes, tarde.pdf 9.
        File file = new File(app.getFilesDir(), folder + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        Calendar time = Calendar.getInstance();
        // Dates the file at the given hour of the day before today, moved back by daysBefore more
        // days; minutes and seconds stay as they are now.
        time.add(Calendar.DATE, -1 - daysBefore);
        time.set(Calendar.HOUR_OF_DAY, hour);
        file.setLastModified(time.getTimeInMillis());
        return file;
    }

    private static Activity drawer(int item) throws Exception {
        Activity main = Launcher.launch().get();
        Launcher.settle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return main;
    }

    private static List<String> shownFiles(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a report name view are skipped, so only file rows are counted, in their
            // on-screen order.
            TextView name = list.getChildAt(i).findViewById(R.id.tv_report_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView list, String file) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_report_name);
            if (name != null && name.getText().toString().equals(file)) return list.getChildAt(i);
        }
        throw new AssertionError(file + " not shown");
    }

    private static void confirmDelete(RecyclerView list, String file) throws InterruptedException {
        row(list, file).findViewById(R.id.iv_delete_report).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.settle();
    }

    @Test
    public void pdfFolderListsNewestFirstAndDeletes() throws Exception {
        File morning = report("pasalistaPdf", "manana.pdf", 9, 0);
        File afternoon = report("pasalistaPdf", "tarde.pdf", 15, 0);
        // A non-PDF file in the same folder, newer than both reports, must not be listed.
        report("pasalistaPdf", "notas.txt", 16, 0);
        grantStorage();
        ReportPdfFolderActivity folder = follow(drawer(R.id.nav_view_reports_pdf), ReportPdfFolderActivity.class);
        Launcher.settle();
        RecyclerView list = folder.findViewById(R.id.rv_reports);
        // Both reports are from yesterday, so the 15:00 file comes before the 09:00 one.
        assertEquals(Arrays.asList("tarde.pdf", "manana.pdf"), shownFiles(list));

        // By size, largest first: manana.pdf holds 10 bytes, tarde.pdf 9.
        folder.findViewById(R.id.btn_type).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.item_size, 0);
        Launcher.settle();
        assertEquals(Arrays.asList("manana.pdf", "tarde.pdf"), shownFiles(list));
        // Two reports of the same minute are equal by date, either way.
        FileEntry first = new FileEntry("a.pdf", "1 kB", "13/12/2026 07:00"), second = new FileEntry("b.pdf", "2 kB", "13/12/2026 07:00");
        // Entries whose date strings are equal compare as 0 in both directions, whatever their
        // sizes.
        assertEquals(0, new ReportPdfFolderActivity.DateAscComparator().compare(first, second));
        assertEquals(0, new ReportPdfFolderActivity.DateDescComparator().compare(second, first));

        confirmDelete(list, "tarde.pdf");
        // Deleting removes the file from disk, leaves the other report and updates the list.
        assertFalse(afternoon.exists());
        assertTrue(morning.exists());
        assertEquals(Arrays.asList("manana.pdf"), shownFiles(list));
    }

    @Test
    public void csvFolderListsNewestFirstSortsOpensAndDeletes() throws Exception {
        report("pasalistaCsv", "a_lista.csv", 9, 0);
        File afternoon = report("pasalistaCsv", "b_lista.csv", 15, 0);
        // c_lista.csv is dated two days back, so despite its later hour it is the oldest: b at
        // 15:00, a at 09:00, then c.
        report("pasalistaCsv", "c_lista.csv", 18, 1);
        grantStorage();
        ReportCsvFolderActivity folder = follow(drawer(R.id.nav_view_reports_csv), ReportCsvFolderActivity.class);
        RecyclerView list = folder.findViewById(R.id.rv_reports_csv);
        assertEquals(Arrays.asList("b_lista.csv", "a_lista.csv", "c_lista.csv"), shownFiles(list));

        folder.findViewById(R.id.btn_type_csv).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.item_name, 0);
        Launcher.settle();
        // Sorting by name starts in descending order, c, b, a; the arrow then reverses it.
        assertEquals(Arrays.asList("c_lista.csv", "b_lista.csv", "a_lista.csv"), shownFiles(list));
        folder.findViewById(R.id.iv_arrow_csv).performClick();
        Launcher.settle();
        assertEquals(Arrays.asList("a_lista.csv", "b_lista.csv", "c_lista.csv"), shownFiles(list));

        row(list, "b_lista.csv").findViewById(R.id.iv_view_report).performClick();
        Intent view = shadowOf(folder).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view button starts an ACTION_VIEW intent typed text/csv whose data points at the
        // file in pasalistaCsv.
        assertEquals("text/csv", view.getType());
        assertTrue(view.getData().toString().endsWith("pasalistaCsv/b_lista.csv"));

        confirmDelete(list, "b_lista.csv");
        assertFalse(afternoon.exists());
        assertEquals(Arrays.asList("a_lista.csv", "c_lista.csv"), shownFiles(list));
    }

    // ---- J20: the gate ----

    @Test
    public void withNoFreeReportLeftTheMenuOffersAVideoWhichCannotLoadHere() throws Exception {
        seedList();
        grantStorage();
        // commit writes the counter at once, so the launched app already sees no free reports
        // left.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putInt("free_reports", 0).commit();
        Activity main = cardMenu(0, "Escuela Norte", R.id.item_create_report_csv);
        // With no free report left the menu item starts nothing and shows the video offer instead.
        assertEquals(0, started(main).size());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(main.getString(R.string.watch_video_message), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());

        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.settle();
        // Accepting the offer ends in the no-internet toast, and still nothing is started.
        assertEquals(main.getString(R.string.need_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(0, started(main).size());
    }

    @Test
    public void grantingTheStoragePermissionOpensTheReportOfTheListItWasAskedFor() throws Exception {
        seedList();
        SQLiteDatabase db = new SchoolDatabaseHelper(app).getWritableDatabase();
        // Being the second list row, Colegio Sur gets _id 2, which the report intent must carry.
        db.execSQL("INSERT INTO LISTAS (_SCHOOL,_GROUP,_CYCLE,_POSITION,_EXTRA1,_EXTRA2,_EXTRA3) VALUES ('Colegio Sur','2B','Quimica','0','5','false','2')");
        db.close();
        Activity main = cardMenu(0, "Colegio Sur", R.id.item_create_report_pdf);
        // Storage has not been granted yet, so the menu asks for it with request code 100 and
        // starts nothing.
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(0, started(main).size());

        grantStorage();
        // Calls the result callback by hand with a grant; the activity must then open the report
        // for the list the request was made for.
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        List<Intent> started = started(main);
        assertEquals(1, started.size());
        Intent report = started.get(0);
        assertEquals(PdfReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("Colegio Sur", report.getStringExtra("nameSchool"));
        // The extras identify the second list by its school name and id, not the first list shown.
        assertEquals(2, report.getIntExtra("_list_id", -1));
    }
}
