/*
 * Builds PDF attendance and conduct reports for one student group and saves them to storage.
 * onCreate sets up the spinners, radio buttons and checkboxes; the generate button runs
 * PdfGenerationTask, whose background step calls generatePdf. generatePdf first calls
 * buildSelectedDates and loadStudents. Then, for each month and each chosen concept, it calls
 * loadAttendance, setMonth and a draw method; each draw method starts a page in the shared
 * pdfDocument, which its caller later finishes. Almost all state lives in fields (page, canvas,
 * paint, rowYs, dayCount, firstDayOfWeek and the per-student total arrays), so every draw call
 * depends on setMonth and loadAttendance having just run for the same month, and drawSummaryPage
 * reuses the rowYs left by the last grid page. Concepts are numbered 1 to 14, and each number maps
 * to one checkbox, one preference key, one conceptNames slot and one total array.
 */
package com.pelmero.pasalista.report;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.pelmero.pasalista.R;
import com.google.android.material.snackbar.Snackbar;

import app.school.db.SchoolDatabaseHelper;
import app.school.data.model.Student;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

public class PdfReportActivity extends AppCompatActivity {

    /**
     * Anchor view for every Snackbar this activity shows.
     */
    CoordinatorLayout coordinatorLayout;
    /**
     * The group's roster, loaded by loadStudents and sorted by name; its order fixes the row order
     * on every page and the index into every per-student array (attendance, nwValues, rowYs and
     * the rest).
     */
    ArrayList<Student> students;
    /**
     * Last value computed by updatePageCount; when the start year is after the end year the label
     * repeats this stored value instead of recounting.
     */
    int pageCount;
    /**
     * dates holds "MM/yyyy" labels and groupKeys the matching "yyyy-MM" keys at the same index;
     * buildSelectedDates fills both, and generatePdf walks them together with one dateIndex.
     */
    ArrayList<String> dates, groupKeys;
    /**
     * Attendance rows for the month currently being drawn, replaced by each loadAttendance call
     * and searched by the has*Mark and lookup* helpers.
     */
    ArrayList<Student> attendanceRecords;
    TextView registeredData, pageCountText;
    /**
     * Single month and year used in simple (attendanceRadio) mode.
     */
    AppCompatSpinner monthSpinner, yearSpinner;
    /**
     * Range bounds used in concepts (conceptsRadio) mode; a spinner position plus one gives the
     * month number.
     */
    AppCompatSpinner startYearSpinner, startMonthSpinner, endYearSpinner, endMonthSpinner;
    /**
     * Per-student running totals for concepts 14, 4 and 6 across all months of a range report,
     * indexed like students.
     */
    Integer[] ntValues, nhValues, nrValues;
    private List<String> optionItems;
    /**
     * The first group are range-wide per-student totals (attendance, delays, absences,
     * justifiedAbsences and the concept arrays); the *Counts arrays hold one page's counts in
     * drawAttendancePage before they are added in.
     */
    Integer[] attendance, justifiedAbsences, absences, pvValues, delays, cValues, peValues, lcValues, btValues, bValues, sValues, bbValues, absenceCounts, justifiedCounts, attendanceCounts, delayCounts;
    /**
     * rowYs holds the baseline y of each student row on the latest grid page and is rebuilt on
     * every page; lastRowY keeps a copy made by attendance pages in range mode.
     */
    Integer[] nwValues, nbValues, dValues, lastRowY, rowYs;
    /**
     * One checkbox per report section: attendance plus the fourteen concepts, shown only in range
     * mode.
     */
    CheckBox attendanceBox, notWorkingBox, badBehaviourBox, disrespectBox, noHomeworkBox, noBookBox, noRegimentalBox, leavedClassroomBox, valuableParticipationBox, cBox, extraPointBox, btBox, bullyingBox, suspensionBox, noToolsBox;
    /**
     * conceptsRadio selects the month-range report with checkboxes; attendanceRadio selects the
     * single-month report chosen through conceptSpinner.
     */
    AppCompatRadioButton conceptsRadio, attendanceRadio;
    /**
     * Paint and canvas of the page being drawn; each draw method replaces them when it starts a
     * page.
     */
    Paint paint;
    Canvas canvas;
    /**
     * Concept number for each conceptSpinner entry after the first, so the entry at spinner
     * position p maps to conceptIds.get(p - 1).
     */
    ArrayList<Integer> conceptIds;

    /**
     * "yyyy-MM" key of the simple-mode month; in range mode buildSelectedDates leaves it holding
     * the last month's key.
     */
    String groupKey;
    /**
     * Group id read from the intent extra "_list_id" (-1 when absent) and passed to generatePdf as
     * classId.
     */
    int listId;
    CheckBox includeWeekendsBox;
    /**
     * Page size in PDF points (595 x 842 is A4 at 72 points per inch); columnCount is recomputed
     * per page from the month length.
     */
    int pageWidth = 595, pageHeight = 842, columnCount;
    /**
     * Weekday initials indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday and 6 is
     * Saturday.
     */
    String[] dayAbbreviations = {"D","L","M","M","J","V","S"};
    /**
     * Two-digit day of month ("01" to "31") appended to a month key to form the per-day key that
     * attendance records are matched against.
     */
    String dayText = "";
    /**
     * rowHeight is the vertical step between student rows; nameColumnX is the x where the day grid
     * begins; dayCount and firstDayOfWeek come from setMonth.
     */
    int rowHeight, nameColumnX, dayCount, firstDayOfWeek;
    /**
     * Grid geometry shared by the draw methods: gridLeft is the grid's left edge, firstRowY the
     * baseline above the first row, currentY the row being drawn and bottomY the lower end of the
     * vertical rules.
     */
    int gridLeft, columnWidth, firstRowY, currentY, blackColor, bottomY;
    Rect textBounds;
    @SuppressLint("SimpleDateFormat")
    DateFormat dateFormat;
    String nextMonthStart, endDate, currentDate;
    /**
     * The page currently open in pdfDocument; draw methods start it, and generatePdf or
     * drawSummaryPage finishes it.
     */
    PdfDocument.Page page;
    /**
     * Custom concept titles read from the CONCEPTS table, where index = concept number - 1; an
     * empty entry makes the code fall back to the built-in string resource.
     */
    String[] conceptNames = new String[14];
    /**
     * Static database handle shared by all queries; openDatabase and loadConcepts both assign it
     * and onDestroy closes it.
     */
    static SQLiteDatabase database;
    AlertDialog progressDialog;
    TextView monthLabel, customLabel, monthToLabel;
    /**
     * Set to simpleReportCode or customReportCode just before a PdfGenerationTask starts.
     */
    int reportMode;
    EditText inputField;
    int simpleReportCode = 200, customReportCode = 300;
    /**
     * School, group and subject titles come from the intent; currentSession is the "MM/yyyy" label
     * of the month being drawn.
     */
    String schoolName, groupName, subjectName, currentSession;
    /**
     * Simple-mode selector: position 0 is attendance, and later positions map through conceptIds.
     */
    AppCompatSpinner conceptSpinner;
    PdfDocument.PageInfo pageInfo;
    FancyButton generateButton, cancelButton;
    int reportType, reportCode;
    int docCount;
    Rect lastRect;
    String dayText2 = "";
    /**
     * Any value other than 1 draws the app-name and logo footer on each page.
     */
    int footerHidden;
    /**
     * "MM/yyyy" label of the range's end month, set by buildSelectedDates.
     */
    String endMonthLabel;
    EditText monthYearInput;
    /**
     * "01/MM/yyyy" first day of the month after the analysed one, built by setMonth to find the
     * last day by stepping back one day.
     */
    String nextMonthDate;
    /**
     * Short column headers from the CONCEPTS table, same indexing as conceptNames; drawSummaryPage
     * uses them as column titles and falls back to abbreviations when empty.
     */
    String[] column_3_Checkboxes_names = new String[14];
    TextView monthFromLabel;
    CheckBox selectAllCheckBox;
    String startDate;
    int selectedGroupPosition;

    /**
     * Fills conceptNames from column 1 and column_3_Checkboxes_names from column 2 of each
     * CONCEPTS row, in cursor order, so row i supplies concept i + 1. The arrays have 14 slots, so
     * a fifteenth row throws; the catch reports it as a toast and the first 14 entries stay
     * filled.
     */
    private void loadConcepts() {
        // Reassigns the shared static handle; every later query runs on whichever helper database
        // was assigned last.
        database = new SchoolDatabaseHelper(this).getWritableDatabase();
        try (Cursor cursor = database.rawQuery("SELECT * FROM CONCEPTS", null)) {
            int i = 0;
            while (cursor.moveToNext()) {
                // Columns are read by position because the query is SELECT *, so this depends on
                // the table's column order.
                conceptNames[i] = cursor.getString(1);
                column_3_Checkboxes_names[i] = cursor.getString(2);
                i++;
            }
        } catch (Exception e) {
            // On failure the method only reports; entries already read stay, and unread slots
            // remain null.
            Toast.makeText(getApplicationContext(), "error_read: " + e.toString(), Toast.LENGTH_LONG).show();
            Log.w("error_read", e.toString());
        }
    }

    /**
     * Opens the writable database that loadStudents and queryAttendance query through the static
     * field.
     */
    private void openDatabase() {
        database = new SchoolDatabaseHelper(this).getWritableDatabase();
    }

    /**
     * Created anew by each generatePdf call and closed at its end, so pages never carry over
     * between reports.
     */
    PdfDocument pdfDocument;

    /**
     * Builds the whole report and writes it, running on the PdfGenerationTask background thread.
     * In range mode it draws one page per month for each checked and enabled section, then the
     * summary; in simple mode it draws a single page. It then saves the file, uses up one free
     * report and opens the report folder screen when a file was written.
     */
    public void generatePdf(String schoolTitle, String groupTitle, String subjectTitle, int classId) {

        // A fresh document per call; it is closed at the end of this method whether or not
        // anything was written.
        pdfDocument = new PdfDocument();

        // Folder name under external storage, used by the pre-API-30 save path.
        final String pdfFolderName = getResources().getString(R.string.pasalista_folder);

        // Concept activation flags live here; each key defaults to true, so a concept counts as
        // enabled until a preference turns it off.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

        // Shared across all sections so page numbers run on: with three months, attendance takes
        // pages 1 to 3 and the next section starts at 4.
        int drawPageNumber = 1;
        // Index into dates and groupKeys; each section resets it to 0 because each one walks the
        // same months.
        int dateIndex = 0;

        // Must run first: it fills dates, groupKeys, currentSession and groupKey, which every
        // later step reads.
        buildSelectedDates();

        // Loaded before initTotals and resetItemTotals because those size their arrays from
        // students.size().
        students = loadStudents(classId);

        // Range report: each section gets one page per selected month, and the summary page
        // follows.
        if(conceptsRadio.isChecked()) {
            if (attendanceBox.isChecked()) {
                // Zeroes the four attendance total arrays and creates lastRowY, so the monthly
                // pages below can add into them.
                this.initTotals();
                for (String date : dates) {
                    // loadAttendance and setMonth must run before the draw call, which reads
                    // attendanceRecords, dayCount and firstDayOfWeek for this month.
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawAttendancePage(schoolTitle, groupTitle, subjectTitle, drawPageNumber, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    // The draw method only starts the page, so it is finished here before the next
                    // month starts a new one.
                    pdfDocument.finishPage(page);
                }
            }

            // The single & evaluates both sides, so the preference is read even when the box is
            // unchecked; the section is drawn only when the box is checked and the concept is
            // enabled.
            if (notWorkingBox.isChecked() & prefs.getBoolean("not_working_activation", true)) {
                // Mode 1: resetItemTotals(1) recreates nwValues as zeros, and drawConceptPage mode
                // 1 adds each month's counts into it.
                resetItemTotals(1);
                // Restarts the month index for this section's own pass over dates.
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(schoolTitle, groupTitle, subjectTitle, drawPageNumber, 1, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }
            // Mode 3 comes before mode 2 here, the same order as the spinner in onCreate and the
            // columns in drawSummaryPage; it feeds bbValues.
            if (badBehaviourBox.isChecked() & prefs.getBoolean("bad_behaviour_activation", true)) {
                resetItemTotals(3);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(schoolTitle, groupTitle, subjectTitle, drawPageNumber, 3, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            // Mode 2 feeds dValues through hasDisrespectMark.
            if (disrespectBox.isChecked() & prefs.getBoolean("disrespect_activation", true)) {
                resetItemTotals(2);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(schoolTitle, groupTitle, subjectTitle, drawPageNumber, 2, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            // Mode 4 feeds nhValues through hasNoHomeworkMark.
            if (noHomeworkBox.isChecked() & prefs.getBoolean("no_homework_activation", true)) {
                resetItemTotals(4);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(schoolTitle, groupTitle, subjectTitle, drawPageNumber, 4, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            // Mode 5 feeds nbValues through hasNoBookMark.
            if (noBookBox.isChecked() & prefs.getBoolean("no_book_activation", true)) {
                resetItemTotals(5);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(schoolTitle, groupTitle, subjectTitle, drawPageNumber, 5, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            // Mode 6 feeds nrValues through hasNoRegimentalMark.
            if (noRegimentalBox.isChecked() & prefs.getBoolean("no_regimental_activation", true)) {
                resetItemTotals(6);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(schoolTitle, groupTitle, subjectTitle, drawPageNumber, 6, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            // Mode 7 feeds lcValues through hasLeftClassroomMark.
            if (leavedClassroomBox.isChecked() & prefs.getBoolean("leaved_classroom_activation", true)) {
                resetItemTotals(7);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(schoolTitle, groupTitle, subjectTitle, drawPageNumber, 7, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            // Mode 8 feeds pvValues through hasValuableParticipationMark.
            if (valuableParticipationBox.isChecked() & prefs.getBoolean("participacion_valiosa_activation", true)) {
                resetItemTotals(8);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(schoolTitle, groupTitle, subjectTitle, drawPageNumber, 8, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            // Mode 9, enabled by the "citatorio_activation" key, feeds cValues through
            // hasCitationMark.
            if (cBox.isChecked() & prefs.getBoolean("citatorio_activation", true)) {
                resetItemTotals(9);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(schoolTitle, groupTitle, subjectTitle, drawPageNumber, 9, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            // Mode 10 feeds peValues through hasExtraPointMark.
            if (extraPointBox.isChecked() & prefs.getBoolean("punto_extra_activation", true)) {
                resetItemTotals(10);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(schoolTitle, groupTitle, subjectTitle, drawPageNumber, 10, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }
            // Mode 11 feeds btValues through hasGoodWorkMark.
            if (btBox.isChecked() & prefs.getBoolean("buen_trabajo_activation", true)) {
                resetItemTotals(11);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(schoolTitle, groupTitle, subjectTitle, drawPageNumber, 11, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            // Mode 12 feeds bValues through hasBullyingMark.
            if (bullyingBox.isChecked() & prefs.getBoolean("bullying_activation", true)) {
                resetItemTotals(12);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(schoolTitle, groupTitle, subjectTitle, drawPageNumber, 12, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            // Mode 13 feeds sValues through hasSuspensionMark.
            if (suspensionBox.isChecked() & prefs.getBoolean("suspension_activation", true)) {
                resetItemTotals(13);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(schoolTitle, groupTitle, subjectTitle, drawPageNumber, 13, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }
            // Mode 14 feeds ntValues through hasNoToolsMark.
            if (noToolsBox.isChecked() & prefs.getBoolean("no_tools_activation", true)) {
                resetItemTotals(14);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(schoolTitle, groupTitle, subjectTitle, drawPageNumber, 14, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }
            // drawSummaryPage starts and finishes its own one or two pages, so nothing is finished
            // here; it lays out rows at the rowYs left by the last grid page drawn above.
            drawSummaryPage(schoolTitle, groupTitle, subjectTitle, drawPageNumber);
        }else {
            // Simple report: one page for the month chosen in monthSpinner and yearSpinner,
            // numbered 1.
            setMonth(currentSession);
            // The empty filter is not used, because in simple mode loadAttendance queries with
            // groupKey.
            loadAttendance(classId, "");

            int position = conceptSpinner.getSelectedItemPosition();

            Log.w("position: ", "" + position);

            // Position 0 of conceptSpinner always holds the attendance label, so matching that
            // text selects the attendance grid.
            if (conceptSpinner.getSelectedItem().toString().equals(this.getString(R.string.attendance))) {
                drawAttendancePage(schoolTitle, groupTitle, subjectTitle, 1, 0);
            }else{
                // conceptIds has no entry for attendance, hence position - 1: with entries
                // [attendance, concept 1, concept 3], position 2 gives conceptIds.get(1) = 3.
                drawConceptPage(schoolTitle, groupTitle, subjectTitle, 1, this.conceptIds.get(position - 1), 0);
            }
            // The simple-mode page is finished here because drawAttendancePage and drawConceptPage
            // leave it open.
            pdfDocument.finishPage(page);
        }

        // Ensures the external-storage folder exists; pdfFile below points into it.
        File fileDirectory = new File(Environment.getExternalStorageDirectory() + "/" + pdfFolderName + "/");

        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }

        // The report name becomes the file name. Spaces become underscores, NFD splits accented
        // letters into a base letter plus a combining mark, and the ASCII filter drops the marks,
        // so "Año escolar" becomes "Ano_escolar". Characters with no ASCII base are removed
        // entirely.
        String filename = inputField.getText().toString();
        filename = filename.replace(" ","_");

        filename = Normalizer.normalize( filename, Normalizer.Form.NFD);
        filename = filename.replaceAll("[^\\p{ASCII}]", "");


        // Full path used by the pre-API-30 branch.
        String targetPdf = Environment.getExternalStorageDirectory() + "/" + pdfFolderName + "/" + filename +".pdf";

        File pdfFile = new File(targetPdf);
        boolean created = false;

        // Nothing is written when the roster is null or empty; an error Snackbar is shown instead.
        if(students != null && students.size() != 0) {
            // From API 30 (Android 11, VERSION_CODES.R) the file goes to the app's private files
            // directory under "pasalistaPdf"; older versions write to the external-storage folder.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    //Verifies a folder to save the result, if not exists creates it
                    ContextWrapper cw = new ContextWrapper(this.getApplicationContext());
                    File directory = new File(cw.getFilesDir(), "pasalistaPdf");

                    if(!directory.exists()){
                        directory.mkdirs();
                    }

                    // The extension is added here; pdfFile for the other branch already includes
                    // it.
                    filename = filename + ".pdf";
                    File mypath = new File(directory, filename);

                    //If file exists doesn't write again
                    if(!mypath.exists()){
                        Log.d("path", mypath.toString());
                        try {
                            FileOutputStream fos = new FileOutputStream(mypath);
                            pdfDocument.writeTo(fos);
                            fos.flush();
                            fos.close();
                            // Set only after writeTo and close have returned, so navigation
                            // happens only after a finished write.
                            created = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ioe) {
                    ioe.printStackTrace();
                    Toast.makeText(getApplicationContext(), "ioexc. " + ioe.toString(), Toast.LENGTH_LONG).show();
                }
            }else {
                // The success message is shown only if writeTo returns normally.
                try (FileOutputStream out = new FileOutputStream(pdfFile)) {
                    pdfDocument.writeTo(out);
                    // Shown only in this branch; the API-30 branch shows no success message.
                    Snackbar.make(coordinatorLayout, R.string.report_created_success, Snackbar.LENGTH_SHORT).show();
                    created = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else {
            Snackbar.make(coordinatorLayout, R.string.error, Snackbar.LENGTH_SHORT).show();
            created = false;
        }
        // close the document
        pdfDocument.close();

        // Each generated report uses up one of the free reports
        try {
            SharedPreferences prefs1 = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
            // Starts from 3 when the key has never been stored, and is clamped at 0: 3 becomes 2,
            // and 0 stays 0. It is decremented even when no file was created.
            int freeReports = prefs1.getInt("free_reports", 3) - 1;

            if (freeReports < 0) freeReports = 0;

            // apply() stores the value asynchronously, so later reads in this process already see
            // it.
            SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit();
            editor.putInt("free_reports", freeReports);
            editor.apply();
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "error_free_rep: " + e.toString(), Toast.LENGTH_LONG).show();
            Log.w("error_free_rep", e.toString());
        }

        // Opens the list of saved reports only when this call wrote a file.
        if(created) {
            Intent intent = new Intent(PdfReportActivity.this, ReportPdfFolderActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Draws one attendance grid page: header, a row per student, a column per day of the month, a
     * sign per recorded mark and four per-student totals on the right. It needs setMonth
     * (dayCount, firstDayOfWeek) and loadAttendance to have run for the month, and it leaves the
     * page open for the caller to finish. dateRangeIndex picks the month's key in range mode.
     */
    public void drawAttendancePage(String schoolTitle, String groupTitle, String subjectTitle, int pageNumber, int dateRangeIndex) {
        new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        dayText2 = "";
        try {
            // Define page dimensions and create a new page in the PDF document
            pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create();
            page = pdfDocument.startPage(pageInfo);
            // Read once per page; when unchecked, weekend columns keep their rule but get no
            // header and no marks.
            boolean includeWeekends = includeWeekendsBox.isChecked();

            // Get the canvas object from the page and initialize the paint object
            canvas = page.getCanvas();
            paint = new Paint();

            /* Black */
            blackColor = ContextCompat.getColor(this, R.color.black);
            paint.setColor(blackColor);
            // 8 pt text keeps up to 42 name characters inside the 220 pt name column.
            paint.setTextSize(8f);

            /*TOP OF THE PDF*/
            canvas.drawText(getString(R.string.school) + ": " + schoolTitle, 20, 30, paint);
            canvas.drawText(getString(R.string.group_and_cycle) + ": " + groupTitle, 20, 45, paint);
            canvas.drawText(getString(R.string.subject) + ": " + subjectTitle, 20, 60, paint);
            // Range mode titles the page with its month label from dates; simple mode uses
            // currentSession.
            if (conceptsRadio.isChecked()) {
                canvas.drawText(getString(R.string.attendance_report) + ": " + dates.get(dateRangeIndex), pageWidth - 200, 30, paint);
            } else {
                canvas.drawText(getString(R.string.attendance_report) + ": " + currentSession, pageWidth - 200, 30, paint);
            }

            // One-point-high rule at y 93 under the weekday initials; rows start below it.
            lastRect = new Rect(20, 93, pageWidth - 20, 94);
            canvas.drawRect(lastRect, paint); // row

            // Fallback bottom for the vertical rules when there are no students.
            bottomY = pageHeight - 20;

            if (students.size() > 0) {
                // Rows are laid out downward from y 90, and each row advances before it is drawn,
                // so at 15 pt the first baseline is 105.
                currentY = 90;
                // Up to 46 students use 15 pt rows (the last baseline lands at 90 + 46 * 15 =
                // 780); more students share (842 - 90 - 30) = 722 pt, so 60 students get 722 / 60
                // = 12 pt rows after integer division.
                if (students.size() > 46)
                    rowHeight = ((pageHeight - currentY) - 30) / students.size();
                else
                    rowHeight = 15;

                int studentIndex = 1;
                for (final Student student : students) {
                    currentY = currentY + rowHeight;
                    String fullName = student.getLastName() + " " + student.getFirstName();

                    // Names longer than 42 characters are cut to 42 and get "..." appended.
                    if (fullName.length() > 42) {
                        String firstPart = fullName.substring(0, 42);
                        fullName = firstPart + "...";
                    }

                    canvas.drawText(studentIndex + ". " + fullName, 20, currentY, paint);
                    // One-point row separator 3 pt below the baseline.
                    lastRect = new Rect(20, currentY + 3, pageWidth - 20, currentY + 4);
                    canvas.drawRect(lastRect, paint); // row

                    // Updated each row, so after the loop the vertical rules stop at the last
                    // separator.
                    bottomY = currentY + 4;
                    studentIndex = studentIndex + 1;
                }
            }

            // The width is shared by the days plus six extra units: a 30-day month gives 36 units
            // and (595 - 220 - 35) / 36 = 9 pt per day after integer division.
            columnCount = dayCount + 2 + 4;
            nameColumnX = 220;
            columnWidth = (pageWidth - nameColumnX - 35) / columnCount;
            // Vertical rule between the name column and the day grid at x 220.
            lastRect = new Rect(nameColumnX, 93, nameColumnX + 1, bottomY);
            canvas.drawRect(lastRect, paint); // col

            // Per-page counters, one slot per student, zeroed below before any marks are counted.
            attendanceCounts = new Integer[students.size()];
            delayCounts = new Integer[students.size()];
            absenceCounts = new Integer[students.size()];
            justifiedCounts = new Integer[students.size()];

            // New array per page; each slot is set while drawing a non-weekend column.
            rowYs = new Integer[students.size()];
            for (int i = 0; i < students.size(); i++) {
                attendanceCounts[i] = 0;
                delayCounts[i] = 0;
                absenceCounts[i] = 0;
                justifiedCounts[i] = 0;
            }
            // After the row loop currentY = 90 + n * rowHeight, so this gives back 90, the
            // baseline above the first row.
            firstRowY = currentY - rowHeight * students.size();
            gridLeft = nameColumnX;

            // Column i is day i + 1; its right rule sits at gridLeft + columnWidth * (i + 1), and
            // its sign and initial are drawn just left of that rule.
            for (int i = 0; i < dayCount; i++) {
                lastRect = new Rect(gridLeft + columnWidth * (i + 1), 93, gridLeft + columnWidth * (i + 1) + 1, bottomY);
                canvas.drawRect(lastRect, paint);

                // NOT CREATE WEEKENDS--------------------------
                if (((firstDayOfWeek - 1 + i) % 7 == 0 | (firstDayOfWeek - 1 + i) % 7 == 6) & !includeWeekends) {
                    // Ignore...
                } else {
                    // Weekday initial at y 88, 8 pt left of the column's right rule.
                    canvas.drawText(dayAbbreviations[(firstDayOfWeek - 1 + i) % 7], gridLeft + columnWidth * (i + 1) - 8, 88, paint);

                    // Day numbers are printed at y 73 only above Mondays (1) and Fridays (5).
                    if ((firstDayOfWeek - 1 + i) % 7 == 1 | (firstDayOfWeek - 1 + i) % 7 == 5) {
                        canvas.drawText((i + 1) + "", gridLeft + columnWidth * (i + 1) - 8, 73, paint);
                    }

                    // DRAW SIGNS -----
                    dayText = ((i + 1) < 10) ? "0" + (i + 1) : (i + 1) + "";
                    // Restarts the row walk at the top, so the signs land on the same baselines as
                    // the names.
                    currentY = firstRowY;

                    for (final Student student : students) {
                        currentY = currentY + rowHeight;
                        // Range mode builds the day key from this page's entry in groupKeys;
                        // simple mode uses groupKey.
                        if (conceptsRadio.isChecked()) {
                            // The four checks run in order (attendance, delay, absence, justified
                            // absence) and stop at the first match, so a cell shows at most one
                            // sign and raises at most one counter.
                            if (hasAttendanceMark(attendanceRecords, groupKeys.get(dateRangeIndex) + "-" + dayText, student.getFirstName(), student.getLastName(), student.getId())) {
                                canvas.drawText(getResources().getString(R.string.asistencia_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                // The id comes from students itself, so indexOfStudent finds this
                                // student's own row.
                                int index = indexOfStudent(student.getId(), students);
                                attendanceCounts[index] = attendanceCounts[index] + 1;
                            } else if (hasDelayMark(attendanceRecords, groupKeys.get(dateRangeIndex) + "-" + dayText, student.getFirstName(), student.getLastName(), student.getId())) {
                                canvas.drawText(getResources().getString(R.string.retardo_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                int index = indexOfStudent(student.getId(), students);
                                delayCounts[index] = delayCounts[index] + 1;
                            } else if (hasAbsenceMark(attendanceRecords, groupKeys.get(dateRangeIndex) + "-" + dayText, student.getFirstName(), student.getLastName(), student.getId())) {
                                canvas.drawText(getResources().getString(R.string.falta_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                int index = indexOfStudent(student.getId(), students);
                                absenceCounts[index] = absenceCounts[index] + 1;
                            } else if (hasJustifiedAbsenceMark(attendanceRecords, groupKeys.get(dateRangeIndex) + "-" + dayText, student.getFirstName(), student.getLastName(), student.getId())) {
                                canvas.drawText(getResources().getString(R.string.falta_justificada_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                int index = indexOfStudent(student.getId(), students);
                                justifiedCounts[index] = justifiedCounts[index] + 1;
                            }

                        } else {
                            // Same four-way check as above, keyed on the simple-mode month.
                            if (hasAttendanceMark(attendanceRecords, groupKey + "-" + dayText, student.getFirstName(), student.getLastName(), student.getId())) {
                                canvas.drawText(getResources().getString(R.string.asistencia_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                int index = indexOfStudent(student.getId(), students);
                                attendanceCounts[index] = attendanceCounts[index] + 1;
                            } else if (hasDelayMark(attendanceRecords, groupKey + "-" + dayText, student.getFirstName(), student.getLastName(), student.getId())) {
                                canvas.drawText(getResources().getString(R.string.retardo_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                int index = indexOfStudent(student.getId(), students);
                                delayCounts[index] = delayCounts[index] + 1;
                            } else if (hasAbsenceMark(attendanceRecords, groupKey + "-" + dayText, student.getFirstName(), student.getLastName(), student.getId())) {
                                canvas.drawText(getResources().getString(R.string.falta_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                int index = indexOfStudent(student.getId(), students);
                                absenceCounts[index] = absenceCounts[index] + 1;
                            } else if (hasJustifiedAbsenceMark(attendanceRecords, groupKey + "-" + dayText, student.getFirstName(), student.getLastName(), student.getId())) {
                                canvas.drawText(getResources().getString(R.string.falta_justificada_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                int index = indexOfStudent(student.getId(), students);
                                justifiedCounts[index] = justifiedCounts[index] + 1;
                            }
                        }

                        // Records the baseline used for this student's totals and, through
                        // lastRowY, for the summary page.
                        rowYs[indexOfStudent(student.getId(), students)] = currentY;
                    }
                }
            }
            // Per-student totals in the right-hand columns
            int j = 0;
            while (j < attendanceCounts.length) {
                canvas.drawText(attendanceCounts[j].toString(), pageWidth - 20 - 57, rowYs[j], paint);
                canvas.drawText(delayCounts[j].toString(), pageWidth - 20 - 42, rowYs[j], paint);
                canvas.drawText(absenceCounts[j].toString(), pageWidth - 20 - 27, rowYs[j], paint);
                canvas.drawText(justifiedCounts[j].toString(), pageWidth - 20 - 12, rowYs[j], paint);
                j++;
            }

            // In range mode this month's counts are added to the running totals; the arrays from
            // initTotals have the same length, since students does not change between pages.
            if (conceptsRadio.isChecked()) {
                for (int i = 0; i < attendanceCounts.length; i++) {
                    attendance[i] = attendance[i] + attendanceCounts[i];
                    delays[i] = delays[i] + delayCounts[i];
                    absences[i] = absences[i] + absenceCounts[i];
                    justifiedAbsences[i] = justifiedAbsences[i] + justifiedCounts[i];
                    // Copies this page's row positions into lastRowY for later pages.
                    lastRowY[i] = rowYs[i];
                }
            }

            // These four rules and the one at pageWidth-20 mark off the total columns on the right.
            // Their x values are fixed offsets from the page width, independent of dayCount.
            lastRect = new Rect(pageWidth - 20 - 59, 93, pageWidth - 20 - 59 + 1, bottomY);
            canvas.drawRect(lastRect, paint); // col

            lastRect = new Rect(pageWidth - 20 - 42 - 3, 93, pageWidth - 20 - 42 - 3 + 1, bottomY);
            canvas.drawRect(lastRect, paint); // col

            lastRect = new Rect(pageWidth - 20 - 25 - 5, 93, pageWidth - 20 - 25 - 5 + 1, bottomY);
            canvas.drawRect(lastRect, paint); // col

            lastRect = new Rect(pageWidth - 20 - 8 - 6, 93, pageWidth - 20 - 8 - 8 + 1, bottomY);
            canvas.drawRect(lastRect, paint); // col

            // Closing right rule at x 575.
            lastRect = new Rect(pageWidth - 20, 93, pageWidth - 19, bottomY);
            canvas.drawRect(lastRect, paint); // col


            // Column headers sit at y 90, just above the rule at 93.
            canvas.drawText(getString(R.string.attendance_sign), pageWidth - 20 - 54, 90, paint);
            canvas.drawText(getString(R.string.delay_sign), pageWidth - 20 - 38, 90, paint);
            canvas.drawText(getString(R.string.absence_sign), pageWidth - 20 - 24, 90, paint);
            canvas.drawText(getString(R.string.falta_justificada_sign), pageWidth - 20 - 9, 90, paint);

            // Draw the page number at the bottom right of the page
            canvas.drawText("" + pageNumber, pageWidth - 40, pageHeight - 40, paint);

            // Footer: app name in 12 pt at (60, 817) and the logo scaled into the 20 x 20 box from
            // (30, 802) to (50, 822).
            if (footerHidden != 1) {
                /* Draw logo in footer*/
                Paint footerPaint = new Paint();
                blackColor = ContextCompat.getColor(this, R.color.black);
                footerPaint.setColor(blackColor);
                footerPaint.setTextSize(12f);

                canvas.drawText(getResources().getString(R.string.app_name), 60, (pageHeight - 25), footerPaint);
                Rect dest = new Rect();
                dest.set(30, pageHeight - 40, 50, pageHeight - 20);
                // The logo is decoded again on every page.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pasalista);
                canvas.drawBitmap(bitmap, null, dest, paint);
            }

        } catch
        (Exception e) {
            // Errors are reported, not rethrown; the page stays started so the caller's finishPage
            // still runs.
            Toast.makeText(getApplicationContext(), "ERROR_create_report: " + e.toString(), Toast.LENGTH_LONG).show();
            Log.w("ERROR_create_report", e.toString());
        }
    }

    /**
     * Draws one concept grid page for selectionMode 1 to 14 using the same layout as
     * drawAttendancePage. Each marked cell shows the same sign, and a single total column on the
     * right gives each student's count. In range mode timeframe_id picks the month from dates and
     * groupKeys, and the counts are added to the concept's total array. The page is left open for
     * the caller.
     */
    public void drawConceptPage(String txtShool, String txtGroupAndCycle, String txtSubject,
                               int numberPage, int selectionMode, int timeframe_id) {
        try {
            pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, numberPage).create();
            page = pdfDocument.startPage(pageInfo);
            canvas = page.getCanvas();
            paint = new Paint();
            // Text and rules use the black colour resource at 8 pt, as on attendance pages.
            blackColor = ContextCompat.getColor(this, com.pelmero.pasalista.R.color.black);
            paint.setColor(blackColor);
            paint.setTextSize(8);
            // Same three header lines as attendance pages, at y 30, 45 and 60.
            canvas.drawText(getString(com.pelmero.pasalista.R.string.school) + ": " + txtShool, 20, 30, paint);
            canvas.drawText(getString(com.pelmero.pasalista.R.string.group_and_cycle) + ": " + txtGroupAndCycle, 20, 45, paint);
            canvas.drawText(getString(com.pelmero.pasalista.R.string.subject) + ": " + txtSubject, 20, 60, paint);

            // The title is the custom name at conceptNames[selectionMode - 1] when it is
            // non-empty, otherwise the built-in string; range mode appends the month label and
            // simple mode appends currentSession.
            if (conceptsRadio.isChecked() == true) {
                if (selectionMode == 1) {
                    if (!conceptNames[0].equals("")) {
                        canvas.drawText(conceptNames[0] + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.not_working) + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 3) {
                    // Mode 3 reads slot 2 and mode 2 reads slot 1, which keeps the rule slot =
                    // mode - 1.
                    if (!conceptNames[2].equals("")) {
                        canvas.drawText(conceptNames[2] + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.bad_behaviour) + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 2) {
                    if (!conceptNames[1].equals("")) {
                        canvas.drawText(conceptNames[1] + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.disrespect) + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 4) {
                    if (!conceptNames[3].equals("")) {
                        canvas.drawText(conceptNames[3] + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.no_homework) + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 5) {
                    if (!conceptNames[4].equals("")) {
                        canvas.drawText(conceptNames[4] + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.no_book) + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 6) {
                    if (!conceptNames[5].equals("")) {
                        canvas.drawText(conceptNames[5] + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.no_regimental) + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 7) {
                    if (!conceptNames[6].equals("")) {
                        canvas.drawText(conceptNames[6] + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.leaved_classroom) + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 8) {
                    if (!conceptNames[7].equals("")) {
                        canvas.drawText(conceptNames[7] + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.participacion_valiosa) + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 9) {
                    if (!conceptNames[8].equals("")) {
                        canvas.drawText(conceptNames[8] + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.citatorio) + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 10) {
                    if (!conceptNames[9].equals("")) {
                        canvas.drawText(conceptNames[9] + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.punto_extra) + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 11) {
                    if (!conceptNames[10].equals("")) {
                        canvas.drawText(conceptNames[10] + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.buen_trabajo) + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 12) {
                    if (!conceptNames[11].equals("")) {
                        canvas.drawText(conceptNames[11] + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.bullying) + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 13) {
                    if (!conceptNames[12].equals("")) {
                        canvas.drawText(conceptNames[12] + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.suspension) + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 14) {
                    if (!conceptNames[13].equals("")) {
                        canvas.drawText(conceptNames[13] + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.no_tools) + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    }
                }
            } else {
                // Same title rule as the range branch, followed by the single month label.
                if (selectionMode == 1) {
                    if (!conceptNames[0].equals("")) {
                        canvas.drawText(conceptNames[0] + ": " + currentSession, pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.not_working) + ": " + currentSession, pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 3) {
                    if (!conceptNames[2].equals("")) {
                        canvas.drawText(conceptNames[2] + ": " + currentSession, pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.bad_behaviour) + ": " + currentSession, pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 2) {
                    if (!conceptNames[1].equals("")) {
                        canvas.drawText(conceptNames[1] + ": " + currentSession, pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.disrespect) + ": " + currentSession, pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 4) {
                    if (!conceptNames[3].equals("")) {
                        canvas.drawText(conceptNames[3] + ": " + currentSession, pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.no_homework) + ": " + currentSession, pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 5) {
                    if (!conceptNames[4].equals("")) {
                        canvas.drawText(conceptNames[4] + ": " + currentSession, pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.no_book) + ": " + currentSession, pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 6) {
                    if (!conceptNames[5].equals("")) {
                        canvas.drawText(conceptNames[5] + ": " + currentSession, pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.no_regimental) + ": " + currentSession, pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 7) {
                    if (!conceptNames[6].equals("")) {
                        canvas.drawText(conceptNames[6] + ": " + currentSession, pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.leaved_classroom) + ": " + currentSession, pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 8) {
                    if (!conceptNames[7].equals("")) {
                        canvas.drawText(conceptNames[7] + ": " + currentSession, pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.participacion_valiosa) + ": " + currentSession, pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 9) {
                    if (!conceptNames[8].equals("")) {
                        canvas.drawText(conceptNames[8] + ": " + currentSession, pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.citatorio) + ": " + currentSession, pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 10) {
                    if (!conceptNames[9].equals("")) {
                        canvas.drawText(conceptNames[9] + ": " + currentSession, pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.punto_extra) + ": " + currentSession, pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 11) {
                    if (!conceptNames[10].equals("")) {
                        canvas.drawText(conceptNames[10] + ": " + currentSession, pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.buen_trabajo) + ": " + currentSession, pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 12) {
                    if (!conceptNames[11].equals("")) {
                        canvas.drawText(conceptNames[11] + ": " + currentSession, pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.bullying) + ": " + currentSession, pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 13) {
                    if (!conceptNames[12].equals("")) {
                        canvas.drawText(conceptNames[12] + ": " + currentSession, pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.suspension) + ": " + currentSession, pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 14) {
                    if (!conceptNames[13].equals("")) {
                        canvas.drawText(conceptNames[13] + ": " + currentSession, pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.no_tools) + ": " + currentSession, pageWidth - 200, 30, paint);
                    }
                }
            }

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            // Cleared here; setMonth sets it again on the next call.
            dayText2 = "";

            // Weekend columns are filtered the same way as on attendance pages.
            boolean includeWeekends = includeWeekendsBox.isChecked();

            // Same rule at y 93 and the same row layout as drawAttendancePage: 15 pt rows up to 46
            // students, shared space beyond that.
            lastRect= new Rect(20, 93, pageWidth - 20, 94);
            canvas.drawRect(lastRect, paint);
            bottomY = pageHeight - 20;

            if (students.size() > 0) {
                currentY = 90;
                if (students.size() > 46) {
                    rowHeight = (pageHeight - currentY - 30) / students.size();
                } else {
                    rowHeight = 15;
                }
                int counter = 1;
                for (Student student : students) {
                    currentY += rowHeight;
                    // Concept pages build the row label from getName, while attendance and summary
                    // pages use getFirstName.
                    String studentInfo = student.getLastName() + " " + student.getName();
                    if (studentInfo.length() > 42) {
                        studentInfo = studentInfo.substring(0, 42) + "...";
                    }
                    String studentDisplay = counter + ". " + studentInfo;
                    canvas.drawText(studentDisplay, 20, currentY, paint);

                    lastRect = new Rect(20, currentY + 3, pageWidth - 20, currentY + 4);
                    canvas.drawRect(lastRect, paint);
                    bottomY = currentY + 4;
                    counter++;
                }
            }
            //Dibujar los días HORIZONTALMENTE
            int firstDay = firstDayOfWeek; // 1=domingo, 2=lunes ... 7=sabado (puede ser 1,2,3,4,5,6,7)

            // Same width formula as attendance pages, so day columns line up between the two kinds
            // of page.
            columnCount = dayCount + 2 + 4;

            nameColumnX = 220;

            columnWidth = (pageWidth - nameColumnX - 35) / columnCount;
            lastRect = new Rect(nameColumnX, 93, nameColumnX + 1, bottomY);
            canvas.drawRect(lastRect, paint);

            // marcas por alumno en esta página
            int rowCount = students.size();
            // This page's count for each student, indexed like students.
            Integer[] report = new Integer[rowCount];
            rowYs= new Integer[students.size()];
            for(int i=0;i<students.size();i++){
                report[i]=0;
            }

            // Gives back 90, the baseline above the first row, as on attendance pages.
            firstRowY = currentY - (students.size() * rowHeight);

            gridLeft = nameColumnX;
            // gridLeft equals nameColumnX, so this redraws the divider drawn above.
            lastRect = new Rect(gridLeft, 93, gridLeft + 1, bottomY);
            canvas.drawRect(lastRect, paint);
            for (int i = 0; i < dayCount; i++) {
                lastRect = new Rect(gridLeft + columnWidth * (i + 1), 93, gridLeft + columnWidth * (i + 1) + 1, bottomY);
                canvas.drawRect(lastRect, paint);
                // fines de semana solo si se incluyen
                if ((firstDay - 1 + i) % 7 != 0 & (firstDay - 1 + i) % 7 != 6 | includeWeekends) {
                    canvas.drawText(dayAbbreviations[(firstDay - 1 + i) % 7], gridLeft + columnWidth * (i + 1) - 8, 88, paint);
                    if (((firstDay - 1 + i) % 7 == 1) | ((firstDay - 1 + i) % 7 == 5)) {
                        canvas.drawText("" + (i + 1), gridLeft + columnWidth * (i + 1) - 8, 73, paint);
                    }
                    // Zero-pads the day to build the "yyyy-MM-dd" key.
                    if (i + 1 < 10) {
                        dayText = "0" + (i + 1);
                    } else {
                        dayText = "" + (i + 1);
                    }
                    // Restarts the row walk so that marks line up with names.
                    currentY = firstRowY;
                    for (Student item : students) {
                        currentY = currentY + rowHeight;
                        // Mode 1 reads hasNotWorkingMark, which matches records on getDate and
                        // getId; the name arguments are passed but not read by the lookup.
                        if (selectionMode == 1) {
                            if (conceptsRadio.isChecked() == true) {
                                if (hasNotWorkingMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    // Every mode draws this same sign; the page title tells which
                                    // concept the marks belong to.
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasNotWorkingMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 3) {
                            // Mode 3 uses hasBadBehaviourMark, which matches on getKey and
                            // getStudentId instead of getDate and getId.
                            if (conceptsRadio.isChecked() == true) {
                                if (hasBadBehaviourMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasBadBehaviourMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 2) {

                            // Mode 2 uses hasDisrespectMark with the same key and student-id
                            // match.
                            if (conceptsRadio.isChecked() == true) {
                                if (hasDisrespectMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasDisrespectMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 4) {
                            // Mode 4 uses hasNoHomeworkMark.
                            if (conceptsRadio.isChecked() == true) {
                                if (hasNoHomeworkMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasNoHomeworkMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 5) {
                            // Mode 5 uses hasNoBookMark.
                            if (conceptsRadio.isChecked() == true) {
                                if (hasNoBookMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasNoBookMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 6) {
                            // Mode 6 uses hasNoRegimentalMark.
                            if (conceptsRadio.isChecked() == true) {
                                if (hasNoRegimentalMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasNoRegimentalMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 7) {
                            // Mode 7 uses hasLeftClassroomMark, which matches on getDate and getId
                            // like mode 1.
                            if (conceptsRadio.isChecked() == true) {
                                if (hasLeftClassroomMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasLeftClassroomMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 8) {
                            // Mode 8 uses hasValuableParticipationMark.
                            if (conceptsRadio.isChecked() == true) {
                                if (hasValuableParticipationMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasValuableParticipationMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 9) {
                            // Mode 9 uses hasCitationMark, matched on getDate and getId.
                            if (conceptsRadio.isChecked() == true) {
                                if (hasCitationMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasCitationMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 10) {
                            // Mode 10 uses hasExtraPointMark, matched on getDate and getId.
                            if (conceptsRadio.isChecked() == true) {
                                if (hasExtraPointMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasExtraPointMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 11) {
                            // Mode 11 uses hasGoodWorkMark, matched on getDate and getId.
                            if (conceptsRadio.isChecked() == true) {
                                if (hasGoodWorkMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasGoodWorkMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 12) {
                            // Mode 12 uses hasBullyingMark, matched on getKey and getStudentId.
                            if (conceptsRadio.isChecked() == true) {
                                if (hasBullyingMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasBullyingMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 13) {
                            // Mode 13 uses hasSuspensionMark.
                            if (conceptsRadio.isChecked() == true) {
                                if (hasSuspensionMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasSuspensionMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 14) {
                            // Mode 14 uses hasNoToolsMark.
                            if (conceptsRadio.isChecked() == true) {
                                if (hasNoToolsMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasNoToolsMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        // Stores the baseline used for this student's total and later for the
                        // summary page.
                        rowYs[indexOfStudent(item.getId(), students)] = currentY;
                    }
                }
            }

            // Each student's count is drawn at x = 595 - 20 - 13 = 562, inside the narrow total
            // column.
            for (int index = 0; index < rowCount; index++) {
                canvas.drawText(report[index].toString(), pageWidth - 20 - 13, rowYs[index], paint);

            }

            //fin de la recorrida horizontal

            //*********************************************//
            // calcular totales en cada sección

            if (conceptsRadio.isChecked() == true) {
                // Mode 1 adds into nwValues. The array names do not follow the concept
                // order, so keep this mapping when adding modes.
                if (selectionMode == 1) {
                    for (int count = 0; count < rowCount; count++) {
                        nwValues[count] = nwValues[count] + report[count];
                    }
                }
                // Mode 3 adds into bbValues and mode 2 into dValues, the arrays that
                // resetItemTotals(3) and resetItemTotals(2) recreate.
                if (selectionMode == 3) {
                    for (int count = 0; count < rowCount; count++) {
                        bbValues[count] = bbValues[count] + report[count];
                    }
                }
                if (selectionMode == 2) {
                    for (int count = 0; count < rowCount; count++) {
                        dValues[count] = dValues[count] + report[count];
                    }
                }
                if (selectionMode == 4) {
                    for (int count = 0; count < rowCount; count++) {
                        // Arrays from resetItemTotals have students.size() slots, equal to
                        // rowCount, so the indexes match.
                        nhValues[count] = nhValues[count] + report[count];
                    }
                }
                if (selectionMode == 5) {
                    for (int count = 0; count < rowCount; count++) {
                        nbValues[count] = nbValues[count] + report[count];
                    }
                }
                if (selectionMode == 6) {
                    for (int count = 0; count < rowCount; count++) {
                        nrValues[count] = nrValues[count] + report[count];
                    }
                }
                if (selectionMode == 7) {
                    for (int count = 0; count < rowCount; count++) {
                        lcValues[count] = lcValues[count] + report[count];
                    }
                }
                if (selectionMode == 8) {
                    for (int count = 0; count < rowCount; count++) {
                        pvValues[count] = pvValues[count] + report[count];
                    }
                }

                if (selectionMode == 9) {
                    for (int count = 0; count < rowCount; count++) {
                        cValues[count] = cValues[count] + report[count];
                    }
                }

                if (selectionMode == 10) {
                    for (int count = 0; count < rowCount; count++) {
                        peValues[count] = peValues[count] + report[count];
                    }
                }
                if (selectionMode == 11) {
                    for (int count = 0; count < rowCount; count++) {
                        btValues[count] = btValues[count] + report[count];
                    }
                }
                if (selectionMode == 12) {
                    for (int count = 0; count < rowCount; count++) {
                        bValues[count] = bValues[count] + report[count];
                    }
                }
                if (selectionMode == 13) {
                    for (int count = 0; count < rowCount; count++) {
                        sValues[count] = sValues[count] + report[count];
                    }


                }

                if (selectionMode == 14) {
                    for (int count = 0; count < rowCount; count++) {

                        ntValues[count] = ntValues[count] + report[count];
                    }
                }
            }
            // fin de la sección
            //*********************************************

            //LINEA VERTICAL DIVISORIA DE LA COLUMNA DE TOTALES
            lastRect= new Rect(pageWidth-20-15, 93, pageWidth-20-15 + 1, bottomY);
            // Rule at x 560 separates the last day column from the total column.
            canvas.drawRect(lastRect, paint);

            lastRect = new Rect(pageWidth-20, 93, pageWidth-20 + 1, bottomY);
            // Closing right rule at x 575, with the total header at (562, 90).
            canvas.drawRect(lastRect, paint);
            canvas.drawText(getString(com.pelmero.pasalista.R.string.total_sign), pageWidth - 20 - 13, 90, paint);

            // Page number at (555, 802), as on attendance pages.
            canvas.drawText(numberPage + "", pageWidth - 40, pageHeight - 40, paint);
            if (footerHidden != 1) {
                // This local 12 pt Paint shadows the field for the footer text; the bitmap call
                // below passes this.paint, the page's 8 pt field.
                Paint paint = new Paint();
                blackColor = ContextCompat.getColor(this, com.pelmero.pasalista.R.color.black);
                paint.setColor(blackColor);
                paint.setTextSize(12);
                canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.app_name), 30 + 30, pageHeight - 25, paint);
                Rect rect = new Rect();
                rect.set(30, pageHeight - 20 - 20, 30 + 20, pageHeight - 20);
                Bitmap logo = BitmapFactory.decodeResource(getResources(), com.pelmero.pasalista.R.drawable.ic_pasalista);
                canvas.drawBitmap(logo, null, rect, this.paint);
            }
        } catch (Exception e) {
            // Errors are reported and swallowed; the started page is still finished by the caller.
            Toast.makeText(getApplicationContext(), "ERROR_report_type: " + e.toString(), Toast.LENGTH_LONG).show();
            Log.w("ERROR_report_type", e.toString());
        } //end of catch

    }

    /**
     * Walks records in order and stops at the first one whose date equals date and whose
     * getGroupId equals id; an empty list or no match returns false. The name and lastName
     * arguments are not read.
     */
    public boolean hasAbsenceMark(ArrayList<Student> records, String date, String name, String lastName, int id) {
        Student student;
        Iterator<Student> iterator = records.iterator();
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            student = iterator.next();
        } while (!(student.getDate().equals(date) & student.getGroupId() == id));
        // Counts only absences that are not also marked late; late and absent together is a
        // justified absence (hasJustifiedAbsenceMark).
        return student.isAbsent() & !student.isLate();
    }

    /**
     * Uses the same first-match-by-date-and-group lookup as hasAbsenceMark.
     */
    public boolean isAbsentOnDate(ArrayList<Student> records, String date, String name, String lastName, int id) {
        // Same first-match search as hasAbsenceMark, but it returns isAbsent alone without
        // excluding late records.
        Student student;
        Iterator<Student> iterator = records.iterator();
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            student = iterator.next();
        } while (!(student.getDate().equals(date) & student.getGroupId() == id));
        return student.isAbsent();
    }

    /**
     * Same first-match search on date and getGroupId; the result is the isTardy and isExcused
     * flags combined with a non-short-circuit &.
     */
    public boolean hasJustifiedAbsenceMark(ArrayList<Student> records, String date, String name, String lastName, int id) {
        Student student;
        Iterator<Student> iterator = records.iterator();
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            student = iterator.next();
        } while (!(student.getDate().equals(date) & student.getGroupId() == id));
        return student.isTardy() & student.isExcused();
    }

    // Each of these returns one flag of the first record matching the day and the student id, or
    // false if none matches. hasDelayMark is a delay: late and not absent (late and absent
    // together is a justified absence).
    public boolean hasDelayMark(ArrayList<Student> list, String date, String name, String lastName, int id){
        // Matches on getDate and getId; the first match decides even when its flags are all false,
        // so later records for the same day are never consulted.
        for (Student student: list)
            if((student.getDate().equals(date)&(student.getId()==id))){
                return student.isLate() & !student.isAbsent();
            }
        return false;
    }

    /**
     * First record for the day and student id decides; false when none matches.
     */
    public boolean hasNotWorkingMark(ArrayList<Student> list, String date, String name, String lastName, int id){
        for (Student student: list)
            if((student.getDate().equals(date)&(student.getId()==id))){
                return student.isNotWorking();
            }
        return false;
    }

    /**
     * Same search; returns the first match's hasLeftClassroom flag.
     */
    public boolean hasLeftClassroomMark(ArrayList<Student> list, String date, String name, String lastName, int id){
        for (Student student: list)
            if((student.getDate().equals(date)&(student.getId()==id))){
                return student.hasLeftClassroom();
            }
        return false;
    }

    /**
     * Same search; returns the first match's hasSummons flag.
     */
    public boolean hasCitationMark(ArrayList<Student> list, String date, String name, String lastName, int id){
        for (Student student: list)
            if((student.getDate().equals(date)&(student.getId()==id))){
                return student.hasSummons();
            }
        return false;
    }

    /**
     * Same search; returns the first match's hasExtraPoint flag.
     */
    public boolean hasExtraPointMark(ArrayList<Student> list, String date, String name, String lastName, int id){
        for (Student student: list)
            if((student.getDate().equals(date)&(student.getId()==id))){
                return student.hasExtraPoint();
            }
        return false;
    }

    /**
     * Same search; returns the first match's hasGoodWork flag.
     */
    public boolean hasGoodWorkMark(ArrayList<Student> list, String date, String name, String lastName, int id){
        for (Student student: list)
            if((student.getDate().equals(date)&(student.getId()==id))){
                return student.hasGoodWork();
            }
        return false;
    }

    /**
     * Returns the group's attendance rows whose _DATE starts with dateFilter, joined with the
     * student columns and sorted by name. GLOB with dateFilter + "*" is a case-sensitive prefix
     * match, so "yyyy-MM*" selects every day of that month. On any read error the list keeps the
     * rows read so far.
     */
    public ArrayList<Student> queryAttendance(int groupId, String dateFilter) {
        ArrayList<Student> attendanceList = new ArrayList<>();
        try {
            // groupId is an int, so concatenating it yields only digits; the date filter is bound
            // as a parameter.
            String query = "SELECT TA.*, TE.* FROM ASISTENCIAS AS TA JOIN ESTUDIANTES AS TE ON TA._STUDENT_ID = TE._id WHERE TE._LISTA_ID = " + groupId + " AND TA._DATE GLOB ?";
            try (Cursor resultSet = database.rawQuery(query, new String[]{dateFilter + "*"})) {
                while (resultSet.moveToNext()) {
                    // Flags are stored as text and only the exact string "true" counts; any other
                    // value reads as false, while a NULL column makes equals throw and ends the
                    // loop through the catch.
                    boolean sAsistencia = resultSet.getString(resultSet.getColumnIndex("_ASISTENCIA")).equals("true");
                    boolean sRetardo = resultSet.getString(resultSet.getColumnIndex("_RETARDO")).equals("true");
                    boolean sFalta = resultSet.getString(resultSet.getColumnIndex("_FALTA")).equals("true");
                    boolean sNoTrabaja = resultSet.getString(resultSet.getColumnIndex("_NO_TRABAJA")).equals("true");
                    boolean sMalaConducta = resultSet.getString(resultSet.getColumnIndex("_MALA_CONDUCTA")).equals("true");
                    boolean sFaltaDeRespeto = resultSet.getString(resultSet.getColumnIndex("_FALTA_DE_RESPETO")).equals("true");
                    boolean sSinTarea = resultSet.getString(resultSet.getColumnIndex("_SIN_TAREA")).equals("true");
                    boolean sSinLibro = resultSet.getString(resultSet.getColumnIndex("_SIN_LIBRO")).equals("true");
                    boolean sSinUniforme = resultSet.getString(resultSet.getColumnIndex("_SIN_UNIFORME")).equals("true");
                    boolean sSalioSinPermiso = resultSet.getString(resultSet.getColumnIndex("_SALIO_SIN_PERMISO")).equals("true");
                    boolean sConcepto9 = resultSet.getString(resultSet.getColumnIndex("_CONCEPTO_9")).equals("true");
                    boolean sConcepto10 = resultSet.getString(resultSet.getColumnIndex("_CONCEPTO_10")).equals("true");
                    boolean sConcepto11 = resultSet.getString(resultSet.getColumnIndex("_CONCEPTO_11")).equals("true");
                    boolean sConcepto12 = resultSet.getString(resultSet.getColumnIndex("_CONCEPTO_12")).equals("true");
                    boolean sConcepto13 = resultSet.getString(resultSet.getColumnIndex("_CONCEPTO_13")).equals("true");
                    boolean sConcepto14 = resultSet.getString(resultSet.getColumnIndex("_CONCEPTO_14")).equals("true");
                    boolean sConcepto15 = resultSet.getString(resultSet.getColumnIndex("_CONCEPTO_15")).equals("true");

                    // Arguments are passed by position: id, list id, name, age, second name and
                    // gender, then ten flags, the date and seven more flags, so any column change
                    // must follow the Student constructor's order.
                    attendanceList.add(new Student(
                            resultSet.getInt(resultSet.getColumnIndex("_id")),
                            resultSet.getInt(resultSet.getColumnIndex("_LISTA_ID")),
                            resultSet.getString(resultSet.getColumnIndex("_STUDENT_NAME")),
                            resultSet.getString(resultSet.getColumnIndex("_EDAD")),
                            resultSet.getString(resultSet.getColumnIndex("_STUDENT_SECOND_NAME")),
                            resultSet.getString(resultSet.getColumnIndex("_GENERO")),
                            sAsistencia, sRetardo, sFalta, sNoTrabaja,
                            sMalaConducta, sFaltaDeRespeto, sSinTarea, sSinLibro,
                            sSinUniforme, sSalioSinPermiso,
                            resultSet.getString(resultSet.getColumnIndex("_DATE")),
                            sConcepto9, sConcepto10, sConcepto11, sConcepto12,
                            sConcepto13, sConcepto14, sConcepto15
                    ));
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "error_asist: " + e.toString(), Toast.LENGTH_LONG).show();
            Log.w("error_asist", e.toString());
        }
        // Sorting happens even after an error, so a partial list comes back ordered too.
        Collections.sort(attendanceList, new Comparator<Student>(){

            @Override
            public int compare(Student first, Student second) {
                // SECONDARY strength compares letters and accents but ignores case, so names
                // differing only in case sort as equal; a new Collator is fetched on each
                // comparison.
                Collator collator = Collator.getInstance(getResources().getConfiguration().locale);
                collator.setStrength(Collator.SECONDARY);
                return collator.compare(first.getName(), second.getName());
            }
        });
        return attendanceList;
    }

    /**
     * Replaces attendanceRecords with the rows for one month. Range mode uses the dateFilter
     * argument; simple mode ignores it and uses groupKey.
     */
    public void loadAttendance(int groupId, String dateFilter) {
        try {
            ArrayList<Student> result;
            if (conceptsRadio.isChecked()) {
                result = queryAttendance(groupId, dateFilter);
            } else {
                // With neither radio checked the previous attendanceRecords are kept.
                if (!attendanceRadio.isChecked()) {
                    return;
                }
                result = queryAttendance(groupId, groupKey);
            }
            attendanceRecords = result;
        } catch (Exception e) {
            // On failure the previous records stay, so a page can show the prior month's marks.
            Toast.makeText(getApplicationContext(), "error_get_data: " + e.toString(), Toast.LENGTH_LONG).show();
            Log.w("error_get_data", e.toString());
        }
    }

    // Builds "MM/yyyy" labels and "yyyy-MM" keys for every month in the selected range
    public void buildSelectedDates() {
        // Resets the lists and, in range mode, appends one "MM/yyyy" label and one "yyyy-MM" key
        // per month from start to end inclusive. In simple mode both lists stay empty and only
        // currentSession and groupKey are set.
        try {
            groupKeys = new ArrayList<>();
            dates = new ArrayList<>();
            if (attendanceRadio.isChecked()) {
                // Spinner position 0 gives "01" and position 11 gives "12".
                String monthLabel = monthSpinner.getSelectedItemPosition() + 1 < 10 ? "0" + (monthSpinner.getSelectedItemPosition() + 1) : "" + (monthSpinner.getSelectedItemPosition() + 1);
                // In attendance mode, yearSpinner supplies the year part of the "MM/yyyy" label.
                currentSession = monthLabel + "/" + yearSpinner.getSelectedItem().toString();
                // substring(3) takes the year and substring(0, 2) the month, turning "MM/yyyy"
                // into "yyyy-MM".
                groupKey = currentSession.substring(3) + "-" + currentSession.substring(0, 2);
            } else if (conceptsRadio.isChecked()) {
                String startMonth = startMonthSpinner.getSelectedItemPosition() + 1 < 10 ? "0" + (startMonthSpinner.getSelectedItemPosition() + 1) : "" + (startMonthSpinner.getSelectedItemPosition() + 1);
                String endMonthNumber = endMonthSpinner.getSelectedItemPosition() + 1 < 10 ? "0" + (endMonthSpinner.getSelectedItemPosition() + 1) : "" + (endMonthSpinner.getSelectedItemPosition() + 1);
                // endDate receives the start month's label and endMonthLabel the end month's
                // label.
                endDate = startMonth + "/" + startYearSpinner.getSelectedItem().toString();
                String startKey = endDate.substring(3) + "-" + endDate.substring(0, 2);
                endMonthLabel = endMonthNumber + "/" + endYearSpinner.getSelectedItem().toString();
                String endKey = endMonthLabel.substring(3) + "-" + endMonthLabel.substring(0, 2);
                // The year loop is inclusive. When the start year is after the end year it runs
                // zero times and both lists stay empty; the generate button's isDateNotAfter check
                // rejects such ranges first.
                for (int year = Integer.parseInt(startYearSpinner.getSelectedItem().toString()); year <= Integer.parseInt(endYearSpinner.getSelectedItem().toString()); ++year) {
                    // Multi-year range: the end year adds months 1 to the end month, the start
                    // year adds the start month to 12, and any year between adds all twelve.
                    // November of one year to February of the next gives four entries: 11, 12, 01,
                    // 02.
                    if (Integer.parseInt(startYearSpinner.getSelectedItem().toString()) < Integer.parseInt(endYearSpinner.getSelectedItem().toString())) {
                        if (year == Integer.parseInt(endYearSpinner.getSelectedItem().toString())) {
                            for (int month = 1; month <= endMonthSpinner.getSelectedItemPosition() + 1; ++month) {
                                String monthLabel1 = month < 10 ? "0" + month : "" + month;
                                // currentSession and groupKey are overwritten on each month, so
                                // they end holding the last month's values.
                                currentSession = monthLabel1 + "/" + year;
                                String monthKey = currentSession.substring(3) + "-" + currentSession.substring(0, 2);
                                groupKey = monthKey;
                                groupKeys.add(groupKey);
                                dates.add(currentSession);
                            }
                            continue;
                        }
                        if (year >= Integer.parseInt(endYearSpinner.getSelectedItem().toString())) continue;
                        if (year == Integer.parseInt(startYearSpinner.getSelectedItem().toString())) {
                            for (int month = startMonthSpinner.getSelectedItemPosition() + 1; month < 13; ++month) {
                                String monthLabel2 = month < 10 ? "0" + month : "" + month;
                                currentSession = monthLabel2 + "/" + year;
                                String monthKey = currentSession.substring(3) + "-" + currentSession.substring(0, 2);
                                groupKey = monthKey;
                                groupKeys.add(groupKey);
                                dates.add(currentSession);
                            }
                            continue;
                        }
                        for (int month = 1; month < 13; ++month) {
                            String monthLabel3 = month < 10 ? "0" + month : "" + month;
                            currentSession = monthLabel3 + "/" + year;
                            String monthKey = currentSession.substring(3) + "-" + currentSession.substring(0, 2);
                            groupKey = monthKey;
                            groupKeys.add(groupKey);
                            dates.add(currentSession);
                        }
                        continue;
                    }
                    // Single-year range: start month to end month; a start after the end adds
                    // nothing.
                    for (int month = startMonthSpinner.getSelectedItemPosition() + 1; month <= endMonthSpinner.getSelectedItemPosition() + 1; ++month) {
                        String monthLabel4 = month < 10 ? "0" + month : "" + month;
                        currentSession = monthLabel4 + "/" + year;
                        String monthKey = currentSession.substring(3) + "-" + currentSession.substring(0, 2);
                        groupKey = monthKey;
                        groupKeys.add(groupKey);
                        dates.add(currentSession);
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "error_get_dates: " + e.toString(), Toast.LENGTH_LONG).show();
            Log.w("error_get_dates", e.toString());
        }
    }

    // suma el valor indicado por cada casilla marcada cuya opcion esta activada en preferencias
    public int computePoints(int points){
        // Returns points multiplied by the number of contributing boxes: attendance counts
        // whenever checked, and each concept only when its box is checked and its preference is
        // enabled. With 3 months, attendance and two enabled concepts, the result is 3 * 3 = 9.
        int point = 0;

        SharedPreferences sharedPref = this.getSharedPreferences(this.getString(R.string.app_name), Context.MODE_PRIVATE);
        if(attendanceBox.isChecked()){point = point +points;}
        if(notWorkingBox.isChecked()&sharedPref.getBoolean("not_working_activation", true)){point = point +points;}
        if(badBehaviourBox.isChecked()&sharedPref.getBoolean("bad_behaviour_activation", true)){point = point +points;}
        if(disrespectBox.isChecked()&sharedPref.getBoolean("disrespect_activation", true)){point = point +points;}
        if(noHomeworkBox.isChecked()&sharedPref.getBoolean("no_homework_activation", true)){point = point +points;}
        if(noBookBox.isChecked()&sharedPref.getBoolean("no_book_activation", true)){point = point +points;}
        if(noRegimentalBox.isChecked()&sharedPref.getBoolean("no_regimental_activation", true)){point = point +points;}
        if(leavedClassroomBox.isChecked()&sharedPref.getBoolean("leaved_classroom_activation", true)){point = point +points;}
        if(valuableParticipationBox.isChecked()&sharedPref.getBoolean("participacion_valiosa_activation", true)){point = point +points;}
        if(cBox.isChecked()&sharedPref.getBoolean("citatorio_activation", true)){point = point +points;}
        if(extraPointBox.isChecked()&sharedPref.getBoolean("punto_extra_activation", true)){point = point +points;}
        if(btBox.isChecked()&sharedPref.getBoolean("buen_trabajo_activation", true)){point = point +points;}
        if(bullyingBox.isChecked()&sharedPref.getBoolean("bullying_activation", true)){point = point +points;}
        if(suspensionBox.isChecked()&sharedPref.getBoolean("suspension_activation", true)){point = point +points;}
        if(noToolsBox.isChecked()&sharedPref.getBoolean("no_tools_activation", true)){point = point +points;}

        return point;
    }


    // retorna como entero el indice donde se ubica el estudiante en una lista
    public int indexOfStudent(int studentId, ArrayList<Student> sList) {
        // Linear search by id. It returns 0 when the id is absent, the same value as a match in
        // the first slot, so callers cannot tell the two apart.
        for (int index = 0; index < sList.size(); index++) {
            if (studentId == sList.get(index).getId()) {
                return index;
            }
        }
        return 0;
    }


    // recupera una lista de estudiantes indicada, desde la base de datos y la retorna como arrayList
    public ArrayList<Student> loadStudents(int theListId) {
        // Loads every student whose _LISTA_ID equals theListId and sorts the list by name with the
        // same SECONDARY Collator used for attendance rows. The three false flags give a bare
        // roster entry with no marks.
        ArrayList<Student> theList = new ArrayList<>();
        try (Cursor cursor = database.rawQuery("SELECT * FROM ESTUDIANTES WHERE _LISTA_ID = " + theListId, null)) {

            while (cursor.moveToNext()) {
                theList.add(new Student(
                        cursor.getInt(cursor.getColumnIndex("_id")),
                        cursor.getInt(cursor.getColumnIndex("_LISTA_ID")),
                        cursor.getString(cursor.getColumnIndex("_STUDENT_NAME")),
                        cursor.getString(cursor.getColumnIndex("_EDAD")),
                        cursor.getString(cursor.getColumnIndex("_STUDENT_SECOND_NAME")),
                        cursor.getString(cursor.getColumnIndex("_GENERO")),
                        false,
                        false,
                        false));
            }
        } catch (Exception cursoreError) {
            // The nested try only guards the reporting itself; either way an empty or partial list
            // is sorted and returned.
            try {
                Toast.makeText(getApplicationContext(), "error_cursor: " + cursoreError.toString(), Toast.LENGTH_LONG).show();
                Log.w("error_cursor", cursoreError.toString());
            } catch (Exception toastError) {
                Toast.makeText(getApplicationContext(), "error_cursor: " + toastError.toString(), Toast.LENGTH_LONG).show();
                Log.w("error_cursor", toastError.toString());
            }
        }
        Collections.sort(theList, new Comparator<Student>() {
            @Override
            public int compare(Student student, Student t1) {
                Collator collator = Collator.getInstance(getResources().getConfiguration().locale);
                collator.setStrength(Collator.SECONDARY);
                return collator.compare(student.getName(), t1.getName());
            }
        });
        return theList;
    }


    // a partir de una fecha "MM/yyyy" obtiene el dia de la semana del primer dia del mes y el numero de dias del mes
    public void setMonth(String dateToAnalyze) {
        // Takes a "MM/yyyy" label and sets firstDayOfWeek (Calendar.DAY_OF_WEEK of day 1, 1 =
        // Sunday) and dayCount (days in the month). It builds the first day of the next month,
        // steps back one day and reads that day's number: "04/..." gives "01/05/..." and then 30.
        int indice = 0;
        int indice2 = 1;
        try {
            Calendar cal = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            // Prefixing "01/" turns the label into a full "dd/MM/yyyy" date for the first of the
            // month.
            cal.setTime(format.parse("01/" + dateToAnalyze));
            indice = cal.get(Calendar.DAY_OF_WEEK);
            firstDayOfWeek = indice;
            String monteEscojido = dateToAnalyze.substring(0, 2);
            String year = dateToAnalyze.substring(3, 7);
            String monthChainedSelected = monteEscojido.substring(0, 1);
            String newMonth = "01";
            // A leading "0" means months 1 to 9: below 9 the next month stays zero-padded ("08"
            // becomes "09"), and 9 becomes "10".
            if (monthChainedSelected.equals("0")) {
                int monthSelected = Integer.parseInt(monteEscojido.substring(1, 2));
                if (monthSelected < 9) {
                    newMonth = "0" + (monthSelected + 1);
                } else if (monthSelected < 12) {
                    newMonth = String.valueOf(monthSelected + indice2);
                } else if (monthSelected != 12) {
                    newMonth = "";
                } else {
                    year = "" + Integer.parseInt(year) + indice2;
                }
            } else {
                // Two-digit months: 10 and 11 become 11 and 12, and 12 keeps the default "01" and
                // moves the year forward by one.
                int monthSelected = Integer.parseInt(monteEscojido.substring(0, 2));
                if (monthSelected < 12) {
                    newMonth = String.valueOf(monthSelected + indice2);
                } else if (monthSelected != 12) {
                    newMonth = "";
                } else {
                    year = "" + (Integer.parseInt(year) + indice2);
                }
            }
            nextMonthDate = "01/" + newMonth + "/" + "" + year;
            Calendar cal2 = Calendar.getInstance();
            SimpleDateFormat format2 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            cal2.setTime(format2.parse(nextMonthDate));
            // One day before the next month's first is the last day of this month, which also
            // handles leap-year February (29).
            cal2.add(Calendar.DATE, -1);
            Date lastDay = cal2.getTime();
            dateFormat = new SimpleDateFormat("dd", Locale.getDefault());
            dayText2 = dateFormat.format(lastDay);
            dayCount = Integer.parseInt(dayText2);
        }catch (ParseException parseExp){
            Toast.makeText(getApplicationContext(), "ERROR on PdfReportActiv: " + parseExp.toString(), Toast.LENGTH_LONG).show();
            Log.w("ERROR on PdfReportActiv", parseExp.toString());
        }
    }

    // reinicia en cero los totales por estudiante del elemento indicado
    public void resetItemTotals(int itemOption){

        // Recreates one concept's total array as zeros, sized to students: 1 nwValues, 2 dValues,
        // 3 bbValues, 4 nhValues, 5 nbValues, 6 nrValues, 7 lcValues, 8 pvValues, 9 cValues, 10
        // peValues, 11 btValues, 12 bValues, 13 sValues, 14 ntValues. Other values change nothing.
        if(itemOption==1){
            nwValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                nwValues[index] = 0;
            }
        }

        // Mode 3 maps to bbValues, matching drawConceptPage and drawSummaryPage.
        if(itemOption==3){
            bbValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                bbValues[index] = 0;
            }
        }

        // Mode 2 maps to dValues.
        if(itemOption==2){
            dValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                dValues[index] = 0;
            }
        }
        if(itemOption==4){
            nhValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                nhValues[index] = 0;
            }
        }
        if(itemOption==5){
            nbValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                nbValues[index] = 0;
            }
        }
        if(itemOption==6){
            nrValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                nrValues[index] = 0;
            }
        }
        if(itemOption==7){
            lcValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                lcValues[index] = 0;
            }
        }
        if(itemOption==8){
            pvValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                pvValues[index] = 0;
            }
        }

        // Mode 9 maps to cValues.
        if(itemOption==9){
            cValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                cValues[index] = 0;
            }
        }
        if(itemOption==10){
            peValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                peValues[index] = 0;
            }
        }
        if(itemOption==11){
            btValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                btValues[index] = 0;
            }
        }
        if(itemOption==12){
            bValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                bValues[index] = 0;
            }
        }
        if(itemOption==13){
            sValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                sValues[index] = 0;
            }
        }
        // Mode 14 maps to ntValues.
        if(itemOption==14){
            ntValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                ntValues[index] = 0;
            }
        }


    }


    // crea los arreglos de totales por estudiante; lastRowY se crea sin valores iniciales
    public void initTotals(){
        // Called once per range report before the attendance pages; every array has
        // students.size() slots, and lastRowY slots stay null until drawAttendancePage copies
        // rowYs into them.
        attendance = new Integer[students.size()];
        absences = new Integer[students.size()];
        delays = new Integer[students.size()];
        justifiedAbsences = new Integer[students.size()];
        lastRowY = new Integer[students.size()];
        for (int index = 0; index < students.size(); index++) {
            attendance[index] = 0;
            absences[index] = 0;
            delays[index] = 0;
            justifiedAbsences[index] = 0;
        }
    }

    // Draws one report page: the header, the student rows, the selected columns and the footer.
    // Columns that don't fit go on a following page.
    public void drawSummaryPage(String school_name, String group_and_cycle, String subject, int pageNumber ){
        try {
            // pageDrawNumber counts concept columns placed on the first summary page;
            // leftOverPages is how many move to the continuation page.
            int pageDrawNumber = 0;
            int leftOverPages = 0;
            // Counts checked concept boxes (0 to 14) without the preference check and without
            // attendance.
            int checkedPages = countCheckedPages();
            int pagesInThisPage;
            // 7 extra columns fit beside the attendance columns, 9 without them
            if (attendanceBox.isChecked()){
                // With attendance and 10 concepts checked, 7 go on this page and 3 on the
                // continuation page; without attendance, 12 concepts split 9 and 3.
                if (checkedPages > 7){
                    pagesInThisPage = 7;
                    leftOverPages = checkedPages - 7;
                }
                else pagesInThisPage = checkedPages;
            }
            else {
                if (checkedPages > 9){
                    pagesInThisPage = 9;
                    leftOverPages = checkedPages - 9;
                }
                else pagesInThisPage = checkedPages;
            }
            pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create();
            page = pdfDocument.startPage(pageInfo);
            canvas = page.getCanvas();
            paint = new Paint();
            blackColor = ContextCompat.getColor(PdfReportActivity.this, R.color.black);
            paint.setColor(blackColor);
            paint.setTextSize(8);

            canvas.drawText(getString(R.string.school) + ": " + school_name, 20, 30, paint);
            canvas.drawText(getString(R.string.group_and_cycle) + ": " + group_and_cycle, 20, 45, paint);
            canvas.drawText(getString(R.string.subject) + ": " + subject, 20, 60, paint);
            // The summary covers the first and last entries of dates, the whole selected range.
            canvas.drawText(getString(R.string.from) + ": " + dates.get(0), pageWidth - 200, 30, paint);
            canvas.drawText(getString(R.string.to) + ": " + dates.get(dates.size() - 1), pageWidth - 200, 45, paint);
            lastRect = new Rect(20, 93, pageWidth - 20, 94);
            canvas.drawRect(lastRect, paint);

            int i = 1;
            int k = 0;
            bottomY = pageHeight - 20;
            for (Student student : students) {
                String lastName = student.getLastName() + " " + student.getFirstName();
                if (lastName.length() > 42) {
                    lastName = lastName.substring(0, 42) + "...";
                }

                // Rows are placed at the rowYs left by the last grid page drawn, so rowYs must
                // have one entry per student in the same order.
                canvas.drawText(i + ". " + lastName, 20, rowYs[k], paint);
                lastRect = new Rect(20, rowYs[k] + 3, pageWidth - 20, rowYs[k] + 4);
                canvas.drawRect(lastRect, paint);
                bottomY = rowYs[k] + 4;
                k++;
                i++;
            }

            // Concept columns start at x 220; when attendance is shown its four 20 pt columns
            // (220, 240, 260, 280) come first and concepts start at 320.
            int start_X_value = 220;
            if (attendanceBox.isChecked()) {
                // The vertical rules end 4 pt below the last row's baseline; with no students
                // rowYs is empty and the index -1 throws, which the catch reports.
                lastRect = new Rect(217, 93, 218, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (int j = 0; j < attendance.length; j++) {
                    canvas.drawText(attendance[j].toString(), 220, rowYs[j], paint);
                }
                canvas.drawText(getString(R.string.attendance_sign), 225, 89, paint);
                lastRect = new Rect(237, 93, 238, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (int j = 0; j < delays.length; j++) {
                    canvas.drawText(delays[j].toString(), 240, rowYs[j], paint);
                }
                canvas.drawText(getString(R.string.delay_sign), 245, 89, paint);
                lastRect = new Rect(257, 93, 258, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (int j = 0; j < absences.length; j++) {
                    canvas.drawText(absences[j].toString(), 260, rowYs[j], paint);
                }
                canvas.drawText(getString(R.string.absence_sign), 265, 89, paint);
                lastRect = new Rect(277, 93, 278, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (int j = 0; j < justifiedAbsences.length; j++) {
                    canvas.drawText(justifiedAbsences[j].toString(), 280, rowYs[j], paint);
                }
                canvas.drawText(getString(R.string.falta_justificada_sign), 285, 89, paint);
                lastRect = new Rect(297, 93, 298, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                start_X_value = 320;
            }
            int j;
            boolean no_working = false;
            // pageDrawNumber is 0 here, so this test is the same as pageDrawNumber <
            // pagesInThisPage.
            if (notWorkingBox.isChecked() && pagesInThisPage > 0) {
                // Marks this column as drawn here, so the continuation page skips it.
                no_working = true;
                lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (j = 0; j < nwValues.length; j++) {
                    canvas.drawText(nwValues[j].toString(), start_X_value, rowYs[j], paint);
                }
                // Header is the custom short name from column_3_Checkboxes_names when non-empty,
                // otherwise the built-in abbreviation.
                if (!column_3_Checkboxes_names[0].equals(""))
                    canvas.drawText(column_3_Checkboxes_names[0], start_X_value, 89, paint);
                else
                    canvas.drawText(getString(R.string.NW), start_X_value, 89, paint);
                // Each concept column has a left rule 3 pt before its x and a right rule 17 pt
                // after it, and the next column starts 40 pt on; with attendance shown the first
                // concept sits at 320 with rules at 317 and 337, and the next at 360.
                lastRect = new Rect(start_X_value + 17, 93, start_X_value + 18, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                start_X_value += 40;
                pageDrawNumber++;
            }
            boolean bad_behaviour = false;
            // Each later column also needs a free slot: pageDrawNumber < pagesInThisPage.
            if (badBehaviourBox.isChecked() && pageDrawNumber < pagesInThisPage) {
                bad_behaviour = true;
                lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (j = 0; j < bbValues.length; j++) {
                    canvas.drawText(bbValues[j].toString(), start_X_value, rowYs[j], paint);
                }
                if (!column_3_Checkboxes_names[2].equals(""))
                    canvas.drawText(column_3_Checkboxes_names[2], start_X_value, 89, paint);
                else
                    canvas.drawText(getString(R.string.BB), start_X_value, 89, paint);
                lastRect = new Rect(start_X_value + 17, 93, start_X_value + 18, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                start_X_value += 40;
                pageDrawNumber++;
            }
            boolean disrespect = false;
            // Disrespect (mode 2) uses slot 1 of the names array, after bad behaviour (mode 3,
            // slot 2) as on the concept pages.
            if (disrespectBox.isChecked() && pageDrawNumber < pagesInThisPage) {
                disrespect = true;
                lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (j = 0; j < dValues.length; j++) {
                    canvas.drawText(dValues[j].toString(), start_X_value, rowYs[j], paint);
                }
                if (!column_3_Checkboxes_names[1].equals(""))
                    canvas.drawText(column_3_Checkboxes_names[1], start_X_value, 89, paint);
                else
                    canvas.drawText(getString(R.string.D), start_X_value, 89, paint);
                lastRect = new Rect(start_X_value + 17, 93, start_X_value + 18, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                start_X_value += 40;
                pageDrawNumber++;
            }
            boolean no_homework = false;
            if (noHomeworkBox.isChecked() && pageDrawNumber < pagesInThisPage) {
                no_homework = true;
                lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (j = 0; j < nhValues.length; j++) {
                    canvas.drawText(nhValues[j].toString(), start_X_value, rowYs[j], paint);
                }
                if (!column_3_Checkboxes_names[3].equals(""))
                    canvas.drawText(column_3_Checkboxes_names[3], start_X_value, 89, paint);
                else
                    canvas.drawText(getString(R.string.NH), start_X_value, 89, paint);
                lastRect = new Rect(start_X_value + 17, 93, start_X_value + 18, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                start_X_value += 40;
                pageDrawNumber++;
            }
            boolean no_book = false;
            if (noBookBox.isChecked() && pageDrawNumber < pagesInThisPage) {
                no_book = true;
                lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (j = 0; j < nbValues.length; j++) {
                    canvas.drawText(nbValues[j].toString(), start_X_value, rowYs[j], paint);
                }
                if (!column_3_Checkboxes_names[4].equals(""))
                    canvas.drawText(column_3_Checkboxes_names[4], start_X_value, 89, paint);
                else
                    canvas.drawText(getString(R.string.NB), start_X_value, 89, paint);
                lastRect = new Rect(start_X_value + 17, 93, start_X_value + 18, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                start_X_value += 40;
                pageDrawNumber++;
            }
            boolean no_regimental = false;
            if (noRegimentalBox.isChecked() && pageDrawNumber < pagesInThisPage) {
                no_regimental = true;
                lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (j = 0; j < nrValues.length; j++) {
                    canvas.drawText(nrValues[j].toString(), start_X_value, rowYs[j], paint);
                }
                if (!column_3_Checkboxes_names[5].equals(""))
                    canvas.drawText(column_3_Checkboxes_names[5], start_X_value, 89, paint);
                else
                    canvas.drawText(getString(R.string.NR), start_X_value, 89, paint);
                lastRect = new Rect(start_X_value + 17, 93, start_X_value + 18, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                start_X_value += 40;
                pageDrawNumber++;
            }
            boolean lc = false;
            // From this column onward the right rule sits 14 pt after the column's x; the built-in
            // LC header is shifted 5 pt left.
            if (leavedClassroomBox.isChecked() && pageDrawNumber < pagesInThisPage) {
                lc = true;
                lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (j = 0; j < lcValues.length; j++) {
                    canvas.drawText(lcValues[j].toString(), start_X_value, rowYs[j], paint);
                }
                if (!column_3_Checkboxes_names[6].equals(""))
                    canvas.drawText(column_3_Checkboxes_names[6], start_X_value, 89, paint);
                else
                    canvas.drawText(getString(R.string.LC), start_X_value - 5, 89, paint);
                lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                start_X_value += 40;
                pageDrawNumber++;
            }
            boolean PV = false;
            if (valuableParticipationBox.isChecked() && pageDrawNumber < pagesInThisPage) {
                PV = true;
                lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (j = 0; j < pvValues.length; j++) {
                    canvas.drawText(pvValues[j].toString(), start_X_value, rowYs[j], paint);
                }
                if (!column_3_Checkboxes_names[7].equals(""))
                    canvas.drawText(column_3_Checkboxes_names[7], start_X_value, 89, paint);
                else
                    canvas.drawText(getString(R.string.PV), start_X_value, 89, paint);
                lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                start_X_value += 40;
                pageDrawNumber++;
            }
            boolean C = false;
            if (cBox.isChecked() && pageDrawNumber < pagesInThisPage) {
                C = true;
                lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (j = 0; j < cValues.length; j++) {
                    canvas.drawText(cValues[j].toString(), start_X_value, rowYs[j], paint);
                }
                if (!column_3_Checkboxes_names[8].equals(""))
                    canvas.drawText(column_3_Checkboxes_names[8], start_X_value, 89, paint);
                else
                    canvas.drawText(getString(R.string.C), start_X_value, 89, paint);
                lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                start_X_value += 40;
                pageDrawNumber++;
            }
            boolean pe = false;
            if (extraPointBox.isChecked() && pageDrawNumber < pagesInThisPage) {
                pe = true;
                lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (j = 0; j < peValues.length; j++) {
                    canvas.drawText(peValues[j].toString(), start_X_value, rowYs[j], paint);
                }
                if (!column_3_Checkboxes_names[9].equals(""))
                    canvas.drawText(column_3_Checkboxes_names[9], start_X_value, 89, paint);
                else
                    canvas.drawText(getString(R.string.PE), start_X_value, 89, paint);
                lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                start_X_value += 40;
                pageDrawNumber++;
            }
            boolean bt = false;
            if (btBox.isChecked() && pageDrawNumber < pagesInThisPage) {
                bt = true;
                lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (j = 0; j < btValues.length; j++) {
                    canvas.drawText(btValues[j].toString(), start_X_value, rowYs[j], paint);
                }
                if (!column_3_Checkboxes_names[10].equals(""))
                    canvas.drawText(column_3_Checkboxes_names[10], start_X_value, 89, paint);
                else
                    canvas.drawText(getString(R.string.BT), start_X_value, 89, paint);
                lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                start_X_value += 40;
                pageDrawNumber++;
            }
            boolean bullying = false;
            if (bullyingBox.isChecked() && pageDrawNumber < pagesInThisPage) {
                bullying = true;
                lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (j = 0; j < bValues.length; j++) {
                    canvas.drawText(bValues[j].toString(), start_X_value, rowYs[j], paint);
                }
                if (!column_3_Checkboxes_names[11].equals(""))
                    canvas.drawText(column_3_Checkboxes_names[11], start_X_value, 89, paint);
                else
                    canvas.drawText(getString(R.string.B), start_X_value, 89, paint);
                lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                start_X_value += 40;
                pageDrawNumber++;
            }
            boolean suspension = false;
            if (suspensionBox.isChecked() && pageDrawNumber < pagesInThisPage) {
                suspension = true;
                lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (j = 0; j < sValues.length; j++) {
                    canvas.drawText(sValues[j].toString(), start_X_value, rowYs[j], paint);
                }
                if (!column_3_Checkboxes_names[12].equals(""))
                    canvas.drawText(column_3_Checkboxes_names[12], start_X_value, 89, paint);
                else
                    canvas.drawText(getString(R.string.S), start_X_value, 89, paint);
                lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                start_X_value += 40;
                pageDrawNumber++;
            }
            boolean no_tools = false;
            // The last possible column advances only 15 pt and does not raise pageDrawNumber,
            // since nothing follows it.
            if (noToolsBox.isChecked() && pageDrawNumber < pagesInThisPage) {
                no_tools = true;
                lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (j = 0; j < ntValues.length; j++) {
                    canvas.drawText(ntValues[j].toString(), start_X_value, rowYs[j], paint);
                }
                if (!column_3_Checkboxes_names[13].equals(""))
                    canvas.drawText(column_3_Checkboxes_names[13], start_X_value, 89, paint);
                else
                    canvas.drawText(getString(R.string.NT), start_X_value, 89, paint);
                lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                start_X_value += 15;
            }
            // Page number at (555, 802), as on grid pages.
            canvas.drawText(pageNumber + "", pageWidth - 40, pageHeight - 40, paint);
            // FOOTER
            if (footerHidden != 1){
                Paint footerPaint = new Paint();
                blackColor = ContextCompat.getColor(PdfReportActivity.this, R.color.black);
                footerPaint.setColor(blackColor);
                footerPaint.setTextSize(12);
                String appName = getResources().getString(R.string.app_name);
                canvas.drawText(appName, 60,  pageHeight - 25, footerPaint);
                Rect targetRect = new Rect();
                targetRect.set(30, pageHeight - 40, 50, pageHeight - 20);
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pasalista);
                canvas.drawBitmap(bm, null, targetRect, paint);
            }

            // The first summary page is finished here, before any continuation page starts.
            pdfDocument.finishPage(page);

            // Continuation page with the columns that didn't fit
            if (leftOverPages > 0){
                // A local increment; generatePdf does not read it back, since this is the
                // document's last page.
                pageNumber++;
                pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create();
                page = pdfDocument.startPage(pageInfo);
                canvas = page.getCanvas();
                paint = new Paint();
                blackColor = ContextCompat.getColor(PdfReportActivity.this, R.color.black);
                paint.setColor(blackColor);
                paint.setTextSize(8);

                canvas.drawText(getString(R.string.school) + ": " + school_name, 20, 30, paint);
                canvas.drawText(getString(R.string.group_and_cycle) + ": " + group_and_cycle, 20, 45, paint);
                canvas.drawText(getString(R.string.subject) + ": " + subject, 20, 60, paint);
                canvas.drawText(getString(R.string.from) + ": " + dates.get(0), pageWidth - 200, 30, paint);
                canvas.drawText(getString(R.string.to) + ": " + dates.get(dates.size() - 1), pageWidth - 200, 45, paint);
                lastRect = new Rect(20, 93, pageWidth - 20, 94);
                canvas.drawRect(lastRect, paint);

                int student_count = 1;
                k = 0;
                bottomY = pageHeight - 20;
                for (Student student : students) {
                    String lastName = student.getLastName() + " " + student.getFirstName();
                    if (lastName.length() > 42) {
                        lastName = lastName.substring(0, 42) + "...";
                    }

                    canvas.drawText(student_count + ". " + lastName, 20, rowYs[k], paint);
                    lastRect = new Rect(20, rowYs[k] + 3, pageWidth - 20, rowYs[k] + 4);
                    canvas.drawRect(lastRect, paint);
                    bottomY = rowYs[k] + 4;
                    k++;
                    student_count++;
                }

                start_X_value = 220;
                if (notWorkingBox.isChecked() && !no_working) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < nwValues.length; j++) {
                        canvas.drawText(nwValues[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.NW), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 17, 93, start_X_value + 18, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    start_X_value += 40;
                }
                if (badBehaviourBox.isChecked() && !bad_behaviour) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < bbValues.length; j++) {
                        canvas.drawText(bbValues[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.BB), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 17, 93, start_X_value + 18, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    start_X_value += 40;
                }
                if (disrespectBox.isChecked() && !disrespect) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < dValues.length; j++) {
                        canvas.drawText(dValues[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.D), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 17, 93, start_X_value + 18, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    start_X_value += 40;
                }
                if (noHomeworkBox.isChecked() && !no_homework) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < nhValues.length; j++) {
                        canvas.drawText(nhValues[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.NH), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 17, 93, start_X_value + 18, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    start_X_value += 40;
                }
                if (noBookBox.isChecked() && !no_book) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < nbValues.length; j++) {
                        canvas.drawText(nbValues[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.NB), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 17, 93, start_X_value + 18, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    start_X_value += 40;
                }
                if (noRegimentalBox.isChecked() && !no_regimental) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < nrValues.length; j++) {
                        canvas.drawText(nrValues[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.NR), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 17, 93, start_X_value + 18, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    start_X_value += 40;
                }
                if (leavedClassroomBox.isChecked() && !lc) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < lcValues.length; j++) {
                        canvas.drawText(lcValues[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.LC), start_X_value - 5, 89, paint);
                    lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    start_X_value += 40;
                }
                if (valuableParticipationBox.isChecked() && !PV) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < pvValues.length; j++) {
                        canvas.drawText(pvValues[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.PV), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    start_X_value += 40;
                }
                if (cBox.isChecked() && !C) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < cValues.length; j++) {
                        canvas.drawText(cValues[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.C), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    start_X_value += 40;
                }
                if (extraPointBox.isChecked() && !pe) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < peValues.length; j++) {
                        canvas.drawText(peValues[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.PE), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    start_X_value += 40;
                }
                if (btBox.isChecked() && !bt) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < btValues.length; j++) {
                        canvas.drawText(btValues[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.BT), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    start_X_value += 40;
                }
                if (bullyingBox.isChecked() && !bullying) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < bValues.length; j++) {
                        canvas.drawText(bValues[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.B), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    start_X_value += 40;
                }
                if (suspensionBox.isChecked() && !suspension) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < sValues.length; j++) {
                        canvas.drawText(sValues[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.S), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    start_X_value += 40;
                }
                if (noToolsBox.isChecked() && !no_tools) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < ntValues.length; j++) {
                        canvas.drawText(ntValues[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.NT), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                }
                if (footerHidden != 1) {
                    // The continuation page uses a one-line text footer at y 822 and puts its page
                    // number at (575, 822), unlike the first summary page.
                    canvas.drawText(getResources().getString(R.string.created_with_pasalista), 20, pageHeight - 20, paint);
                }
                canvas.drawText(pageNumber + "", pageWidth - 20, pageHeight - 20, paint);
                pdfDocument.finishPage(page);
            }
        }catch (Exception e){
            // Errors are reported and swallowed; a page started before the failure is never
            // finished.
            Toast.makeText(getApplicationContext(), "ERROR_last_page: " + e.toString(), Toast.LENGTH_LONG).show();
            Log.w("ERROR_last_page", e.toString());
        }
    }

    // ——————————————————————————————————————————————————————
    // Helper: look up a flag of the first record matching key and student ID
    // ——————————————————————————————————————————————————————
    public boolean hasNoBookMark(ArrayList<Student> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        // First record whose getKey equals the day key and whose getStudentId equals valueToMatch
        // decides; false when none matches. The dateKey and extraKey parameters receive the
        // student's name and last name from drawConceptPage and are not read.
        for (Student record : list) {
            // match both the key and the student ID
            boolean d = record.getKey().equals(groupKey);
            // &= keeps d true only when both the key and the student id match.
            d &= record.getStudentId() == valueToMatch;
            if (d) {
                boolean flag = record.isBookMissing();
                return flag;
            }
        }
        return false;
    }

    /**
     * Same first-match rule as hasNoBookMark, reading the homework flag.
     */
    public boolean hasNoHomeworkMark(ArrayList<Student> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        // Same first-match rule; returns isHomeworkMissing.
        for (Student record : list) {
            // match both the key and the student ID
            boolean d = record.getKey().equals(groupKey);
            d &= record.getStudentId() == valueToMatch;
            if (d) {
                boolean flag = record.isHomeworkMissing();
                return flag;
            }
        }
        return false;
    }

    public boolean hasNoToolsMark(ArrayList<Student> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        // Same first-match rule; returns isToolsMissing.
        for (Student record : list) {
            // match both the key and the student ID
            boolean d = record.getKey().equals(groupKey);
            d &= record.getStudentId() == valueToMatch;
            if (d) {
                boolean flag = record.isToolsMissing();
                return flag;
            }
        }
        return false;
    }

    public int countCheckedPages() {
        // Result ranges from 0 to 14, and attendanceBox is deliberately not counted.
        int pages = 0;
        if (notWorkingBox.isChecked()) pages++;
        if (badBehaviourBox.isChecked()) pages++;
        if (disrespectBox.isChecked()) pages++;
        if (noHomeworkBox.isChecked()) pages++;
        if (noBookBox.isChecked()) pages++;
        if (noRegimentalBox.isChecked()) pages++;
        if (leavedClassroomBox.isChecked()) pages++;
        if (valuableParticipationBox.isChecked()) pages++;
        if (cBox.isChecked()) pages++;
        if (extraPointBox.isChecked()) pages++;
        if (btBox.isChecked()) pages++;
        if (bullyingBox.isChecked()) pages++;
        if (suspensionBox.isChecked()) pages++;
        if (noToolsBox.isChecked()) pages++;
        return pages;
    }

    public boolean hasNoRegimentalMark(ArrayList<Student> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        // Same first-match rule; returns isUniformMissing.
        for (Student record : list) {
            // match both the key and the student ID
            boolean d = record.getKey().equals(groupKey);
            d &= record.getStudentId() == valueToMatch;
            if (d) {
                boolean flag = record.isUniformMissing();
                return flag;
            }
        }
        return false;
    }

    public boolean hasValuableParticipationMark(ArrayList<Student> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        // Same first-match rule; returns hasValuableParticipation.
        for (Student record : list) {
            // match both the key and the student ID
            boolean d = record.getKey().equals(groupKey);
            d &= record.getStudentId() == valueToMatch;
            if (d) {
                boolean flag = record.hasValuableParticipation();
                return flag;
            }
        }
        return false;
    }

    public void updatePageCount() {
        // Recounts months the same way buildSelectedDates walks them, then shows
        // computePoints(months) on the page label. November to February of the next year gives 2 +
        // 2 = 4 months; with attendance and two enabled concepts the label reads 12.
        int startYear = Integer.parseInt(startYearSpinner.getSelectedItem().toString());
        int endYear = Integer.parseInt(endYearSpinner.getSelectedItem().toString());
        int startMonth = startMonthSpinner.getSelectedItemPosition() + 1;
        int endMonth = endMonthSpinner.getSelectedItemPosition() + 1;
        int d = 0;

        if (startYear <= endYear) {
            for (int a = startYear; a <= endYear; a++) {

                // End year: months 1 to endMonth when the range spans years, otherwise startMonth
                // to endMonth; a start month after the end month adds nothing, so the label shows
                // 0.
                if (a == endYear) {
                    if (startYear < endYear) {
                        for (int b = 1; b <= endMonth; b++) {
                            d++;
                        }
                    } else {
                        for (int f = startMonth; f <= endMonth; f++) {
                            d++;
                        }
                    }
                } else if (a == startYear) {
                    // Start year of a multi-year range: the start month to December.
                    for (int c = startMonth; c <= 12; c++) {
                        d++;
                    }
                } else {
                    // Any year strictly between start and end adds all twelve months.
                    for (int c = 1; c <= 12; c++) {
                        d++;
                    }
                }

            }
            pageCount = computePoints(d);
            pageCountText.setText(getString(R.string.pages) + " " + pageCount);
        } else {
            // A start year after the end year leaves pageCount unchanged and shows the previous
            // value.
            pageCountText.setText(getString(R.string.pages) + " " + pageCount);
        }
        if(startYear==endYear){
            if(startMonth>endMonth){
                pageCountText.setText(getString(R.string.pages) + " " + pageCount);
            }
        }
    }

    public boolean lookupUnjustifiedAbsence(ArrayList<Student> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        // Same first-match rule on key and student id; true only when the record is absent and not
        // justified.
        for (Student record : list) {
            // match both the key and the student ID
            boolean d = record.getKey().equals(groupKey);
            d&= record.getStudentId() == valueToMatch;
            if(d){
                boolean result = record.isAbsent() & !record.isJustified();
                return result;
            }
        }
        return false;
    }

    public boolean hasDisrespectMark(ArrayList<Student> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        // Same first-match rule; returns isDisrespectful.
        for (Student record : list) {
            // match both the key and the student ID
            boolean d = record.getKey().equals(groupKey);
            d &= record.getStudentId() == valueToMatch;
            if (d) {
                boolean flag = record.isDisrespectful();
                return flag;
            }
        }
        return false;
    }

    public boolean hasBadBehaviourMark(ArrayList<Student> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        // Same first-match rule; returns hasBadBehaviour.
        for (Student record : list) {
            // match both the key and the student ID
            boolean d = record.getKey().equals(groupKey);
            d &= record.getStudentId() == valueToMatch;
            if (d) {
                boolean flag = record.hasBadBehaviour();
                return flag;
            }
        }
        return false;
    }

    public boolean hasSuspensionMark(ArrayList<Student> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        // Same first-match rule; returns isSuspended.
        for (Student record : list) {
            // match both the key and the student ID
            boolean d = record.getKey().equals(groupKey);
            d &= record.getStudentId() == valueToMatch;
            if (d) {
                boolean flag = record.isSuspended();
                return flag;
            }
        }
        return false;
    }

    public boolean hasBullyingMark(ArrayList<Student> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        // Same first-match rule; returns isBullying.
        for (Student record : list) {
            // match both the key and the student ID
            boolean d = record.getKey().equals(groupKey);
            d &= record.getStudentId() == valueToMatch;
            if (d) {
                boolean flag = record.isBullying();
                return flag;
            }
        }
        return false;
    }

    public boolean lookupLate(ArrayList<Student> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        // Same first-match rule; returns isLate.
        for (Student record : list) {
            // match both the key and the student ID
            boolean d = record.getKey().equals(groupKey);
            d &= record.getStudentId() == valueToMatch;
            if (d) {
                boolean flag = record.isLate();
                return flag;
            }
        }
        return false;
    }

    public boolean isDateNotAfter(String dateString1, String dateString2) {

        // Both strings must be "MM/yyyy"; the result is true when the first month is the same as
        // or before the second, so "11/2000" vs "02/2001" gives true. A parse failure returns
        // false and shows a toast.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
        boolean x;
        try {
            Date date1 = sdf.parse(dateString1);
            Date date2 = sdf.parse(dateString2);
            int x_ = date1.compareTo(date2);
            x = x_ <= 0;
            return x;
        } catch (Exception e) {
            x = false;
            Toast.makeText(getApplicationContext(), "error_create_pdf_rep: " + e.toString(), Toast.LENGTH_LONG).show();
            Log.w("error_date", e.toString());
        }
        return x;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_report);

        Intent intent = getIntent();
        // Titles come from the calling screen's extras and are drawn in every page header.
        schoolName = intent.getStringExtra("nameSchool");
        groupName = intent.getStringExtra("group");
        subjectName = intent.getStringExtra("subject");
        listId = intent.getIntExtra("_list_id", -1);

        monthLabel = (TextView) findViewById(R.id.tv_month);
        monthFromLabel = (TextView) findViewById(R.id.tv_month_from);
        monthToLabel = (TextView) findViewById(R.id.tv_month_to);
        pageCountText = (TextView) findViewById(R.id.tv_number_pages);

        monthSpinner = (AppCompatSpinner) findViewById(R.id.spinner_month);
        startMonthSpinner = (AppCompatSpinner) findViewById(R.id.spinner_month_from);
        endMonthSpinner = (AppCompatSpinner) findViewById(R.id.spinner_month_to);
        yearSpinner = (AppCompatSpinner) findViewById(R.id.spinner_year);
        startYearSpinner = (AppCompatSpinner) findViewById(R.id.spinner_year_from);
        endYearSpinner = (AppCompatSpinner) findViewById(R.id.spinner_year_to);
        inputField = (EditText) findViewById(R.id.et_report_name);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cl_report_activity);

        // Simple mode is selected first, and it always produces one page.
        pageCountText.setText(getString(R.string.pages) + " 1");

        // The database must be open and the concepts loaded before the spinner and checkbox labels
        // below read conceptNames.
        openDatabase();
        loadConcepts();

        //Selecting the concepts with their names to be displayed when concept spinner is clicked.
        SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        conceptSpinner = (AppCompatSpinner) findViewById(R.id.spinner_pdf);
        // optionItems[0] is attendance, and each enabled concept adds a label and its number to
        // conceptIds, keeping position p mapped to conceptIds.get(p - 1). The order is 1, 3, 2, 4
        // to 14.
        optionItems = new ArrayList<>();
        optionItems.add(getString(R.string.attendance));
        conceptIds = new ArrayList<>();
        // Custom name when set, built-in label otherwise, the same rule used in page titles.
        if (preferences.getBoolean("not_working_activation", true)) {
            if (!conceptNames[0].equals("")) {
                optionItems.add(conceptNames[0]);
            } else {
                optionItems.add(getString(R.string.not_working));
            }
            conceptIds.add(1);
        }
        // Concept 3 is listed before concept 2, matching generatePdf's section order.
        if (preferences.getBoolean("bad_behaviour_activation", true)) {
            if (!conceptNames[2].equals("")) {
                optionItems.add(conceptNames[2]);
            } else {
                optionItems.add(getString(R.string.bad_behaviour));
            }
            conceptIds.add(3);
        }
        if (preferences.getBoolean("disrespect_activation", true)) {
            if (!conceptNames[1].equals("")) {
                optionItems.add(conceptNames[1]);
            } else {
                optionItems.add(getString(R.string.disrespect));
            }
            conceptIds.add(2);
        }
        if (preferences.getBoolean("no_homework_activation", true)) {
            if (!conceptNames[3].equals("")) {
                optionItems.add(conceptNames[3]);
            } else {
                optionItems.add(getString(R.string.no_homework));
            }
            conceptIds.add(4);
        }
        if (preferences.getBoolean("no_book_activation", true)) {
            if (!conceptNames[4].equals("")) {
                optionItems.add(conceptNames[4]);
            } else {
                optionItems.add(getString(R.string.no_book));
            }
            conceptIds.add(5);
        }
        if (preferences.getBoolean("no_regimental_activation", true)) {
            if (!conceptNames[5].equals("")) {
                optionItems.add(conceptNames[5]);
            } else {
                optionItems.add(getString(R.string.no_regimental));
            }
            conceptIds.add(6);
        }
        if (preferences.getBoolean("leaved_classroom_activation", true)) {
            if (!conceptNames[6].equals("")) {
                optionItems.add(conceptNames[6]);
            } else {
                optionItems.add(getString(R.string.leaved_classroom));
            }
            conceptIds.add(7);
        }
        if (preferences.getBoolean("participacion_valiosa_activation", true)) {
            if (!conceptNames[7].equals("")) {
                optionItems.add(conceptNames[7]);
            } else {
                optionItems.add(getString(R.string.participacion_valiosa));
            }
            conceptIds.add(8);
        }
        if (preferences.getBoolean("citatorio_activation", true)) {
            if (!conceptNames[8].equals("")) {
                optionItems.add(conceptNames[8]);
            } else {
                optionItems.add(getString(R.string.citatorio));
            }
            conceptIds.add(9);
        }
        if (preferences.getBoolean("punto_extra_activation", true)) {
            if (!conceptNames[9].equals("")) {
                optionItems.add(conceptNames[9]);
            } else {
                optionItems.add(getString(R.string.punto_extra));
            }
            conceptIds.add(10);
        }
        if (preferences.getBoolean("buen_trabajo_activation", true)) {
            if (!conceptNames[10].equals("")) {
                optionItems.add(conceptNames[10]);
            } else {
                optionItems.add(getString(R.string.buen_trabajo));
            }
            conceptIds.add(11);
        }
        if (preferences.getBoolean("bullying_activation", true)) {
            if (!conceptNames[11].equals("")) {
                optionItems.add(conceptNames[11]);
            } else {
                optionItems.add(getString(R.string.bullying));
            }
            conceptIds.add(12);
        }
        if (preferences.getBoolean("suspension_activation", true)) {
            if (!conceptNames[12].equals("")) {
                optionItems.add(conceptNames[12]);
            } else {
                optionItems.add(getString(R.string.suspension));
            }
            conceptIds.add(13);
        }
        if (preferences.getBoolean("no_tools_activation", true)) {
            if (!conceptNames[13].equals("")) {
                optionItems.add(conceptNames[13]);
            } else {
                optionItems.add(getString(R.string.no_tools));
            }
            conceptIds.add(14);
        }

        //Shows the enabled concepts in the concept spinner.
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, optionItems);
        itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        conceptSpinner.setAdapter(itemsAdapter);

        //Select the first item.
        conceptSpinner.setSelection(0);


        // All three month spinners show the same month names, so position + 1 is the month number
        // everywhere.
        String[] months = getResources().getStringArray(R.array.months);
        ArrayAdapter<String> itemsAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, months);
        itemsAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(itemsAdapter2);
        monthSpinner.setSelection(0);

        ArrayAdapter<String> itemsAdapter3 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, months);
        itemsAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        startMonthSpinner.setAdapter(itemsAdapter3);
        startMonthSpinner.setSelection(0);

        ArrayAdapter<String> itemsAdapter4 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, months);
        itemsAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        endMonthSpinner.setAdapter(itemsAdapter4);
        endMonthSpinner.setSelection(0);

        customLabel = (TextView) findViewById(R.id.tv_custom);

        selectAllCheckBox = (CheckBox) findViewById(R.id.cb_select_all);
        attendanceBox = (CheckBox) findViewById(R.id.cb_attendance);
        notWorkingBox = (CheckBox) findViewById(R.id.cb_not_working);
        badBehaviourBox = (CheckBox) findViewById(R.id.cb_bad_behaviour);
        disrespectBox = (CheckBox) findViewById(R.id.cb_disrespect);
        noHomeworkBox = (CheckBox) findViewById(R.id.cb_no_homework);
        noBookBox = (CheckBox) findViewById(R.id.cb_no_book);
        noRegimentalBox = (CheckBox) findViewById(R.id.cb_no_regimental);
        leavedClassroomBox = (CheckBox) findViewById(R.id.cb_leaved_classroom);
        valuableParticipationBox = (CheckBox) findViewById(R.id.cb_participacion_valiosa);
        cBox = (CheckBox) findViewById(R.id.cb_citatorio);
        extraPointBox = (CheckBox) findViewById(R.id.cb_punto_extra);
        btBox = (CheckBox) findViewById(R.id.cb_buen_trabajo);
        bullyingBox = (CheckBox) findViewById(R.id.cb_bullying);
        suspensionBox = (CheckBox) findViewById(R.id.cb_suspension);
        noToolsBox = (CheckBox) findViewById(R.id.cb_no_tools);

        attendanceRadio = (AppCompatRadioButton) findViewById(R.id.rb_simple);
        conceptsRadio = (AppCompatRadioButton) findViewById(R.id.rb_custom);
        // Starts in simple mode; the range widgets are hidden further down.
        attendanceRadio.setChecked(true);

        attendanceRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to simple mode shows the concept spinner reset to attendance, hides
                // the range checkboxes and spinners, and resets the page label to 1.
                conceptSpinner.setVisibility(View.VISIBLE);
                conceptSpinner.setSelection(0);
                customLabel.setVisibility(View.GONE);
                customLabel.setVisibility(View.GONE);

                selectAllCheckBox.setVisibility(View.GONE);
                attendanceBox.setVisibility(View.GONE);
                notWorkingBox.setVisibility(View.GONE);
                badBehaviourBox.setVisibility(View.GONE);
                disrespectBox.setVisibility(View.GONE);
                noHomeworkBox.setVisibility(View.GONE);
                noBookBox.setVisibility(View.GONE);
                noRegimentalBox.setVisibility(View.GONE);
                leavedClassroomBox.setVisibility(View.GONE);
                valuableParticipationBox.setVisibility(View.GONE);
                cBox.setVisibility(View.GONE);
                extraPointBox.setVisibility(View.GONE);
                btBox.setVisibility(View.GONE);
                bullyingBox.setVisibility(View.GONE);
                suspensionBox.setVisibility(View.GONE);
                noToolsBox.setVisibility(View.GONE);

                monthLabel.setVisibility(View.VISIBLE);
                monthToLabel.setVisibility(View.GONE);
                monthFromLabel.setVisibility(View.GONE);

                monthSpinner.setVisibility(View.VISIBLE);
                startMonthSpinner.setVisibility(View.GONE);
                endMonthSpinner.setVisibility(View.GONE);
                yearSpinner.setVisibility(View.VISIBLE);
                startYearSpinner.setVisibility(View.GONE);
                endYearSpinner.setVisibility(View.GONE);
                String pages = getString(R.string.pages)+" 1";
                pageCountText.setText(pages);
            }
        });

        conceptsRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to range mode hides the concept spinner and shows the checkboxes; a
                // concept box is made visible and labelled only when its preference is enabled,
                // then the page count is recomputed.
                conceptSpinner.setVisibility(View.GONE);
                customLabel.setVisibility(View.VISIBLE);

                selectAllCheckBox.setVisibility(View.VISIBLE);
                attendanceBox.setVisibility(View.VISIBLE);

                SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
                if (preferences.getBoolean("not_working_activation", true)) {
                    notWorkingBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[0].equals("")) {
                        notWorkingBox.setText(conceptNames[0]);
                    } else {
                        notWorkingBox.setText(getString(R.string.not_working));
                    }
                }
                if (preferences.getBoolean("bad_behaviour_activation", true)) {
                    badBehaviourBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[2].equals("")) {
                        badBehaviourBox.setText(conceptNames[2]);
                    } else {
                        badBehaviourBox.setText(getString(R.string.bad_behaviour));
                    }
                }
                if (preferences.getBoolean("disrespect_activation", true)) {
                    disrespectBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[1].equals("")) {
                        disrespectBox.setText(conceptNames[1]);
                    } else {
                        disrespectBox.setText(getString(R.string.disrespect));
                    }
                }
                if (preferences.getBoolean("no_homework_activation", true)) {
                    noHomeworkBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[3].equals("")) {
                        noHomeworkBox.setText(conceptNames[3]);
                    } else {
                        noHomeworkBox.setText(getString(R.string.no_homework));
                    }
                }
                if (preferences.getBoolean("no_book_activation", true)) {
                    noBookBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[4].equals("")) {
                        noBookBox.setText(conceptNames[4]);
                    } else {
                        noBookBox.setText(getString(R.string.no_book));
                    }
                }
                if (preferences.getBoolean("no_regimental_activation", true)) {
                    noRegimentalBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[5].equals("")) {
                        noRegimentalBox.setText(conceptNames[5]);
                    } else {
                        noRegimentalBox.setText(getString(R.string.no_regimental));
                    }
                }
                if (preferences.getBoolean("leaved_classroom_activation", true)) {
                    leavedClassroomBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[6].equals("")) {
                        leavedClassroomBox.setText(conceptNames[6]);
                    } else {
                        leavedClassroomBox.setText(getString(R.string.leaved_classroom));
                    }
                }
                if (preferences.getBoolean("participacion_valiosa_activation", true)) {
                    valuableParticipationBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[7].equals("")) {
                        valuableParticipationBox.setText(conceptNames[7]);
                    } else {
                        valuableParticipationBox.setText(getString(R.string.participacion_valiosa));
                    }
                }
                if (preferences.getBoolean("citatorio_activation", true)) {
                    cBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[8].equals("")) {
                        cBox.setText(conceptNames[8]);
                    } else {
                        cBox.setText(getString(R.string.citatorio));
                    }
                }
                if (preferences.getBoolean("punto_extra_activation", true)) {
                    extraPointBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[9].equals("")) {
                        extraPointBox.setText(conceptNames[9]);
                    } else {
                        extraPointBox.setText(getString(R.string.punto_extra));
                    }
                }
                if (preferences.getBoolean("buen_trabajo_activation", true)) {
                    btBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[10].equals("")) {
                        btBox.setText(conceptNames[10]);
                    } else {
                        btBox.setText(getString(R.string.buen_trabajo));
                    }
                }
                if (preferences.getBoolean("bullying_activation", true)) {
                    bullyingBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[11].equals("")) {
                        bullyingBox.setText(conceptNames[11]);
                    } else {
                        bullyingBox.setText(getString(R.string.bullying));
                    }
                }
                if (preferences.getBoolean("suspension_activation", true)) {
                    suspensionBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[12].equals("")) {
                        suspensionBox.setText(conceptNames[12]);
                    } else {
                        suspensionBox.setText(getString(R.string.suspension));
                    }
                }
                if (preferences.getBoolean("no_tools_activation", true)) {
                    noToolsBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[13].equals("")) {
                        noToolsBox.setText(conceptNames[13]);
                    } else {
                        noToolsBox.setText(getString(R.string.no_tools));
                    }
                }

                monthLabel.setVisibility(View.GONE);
                monthToLabel.setVisibility(View.VISIBLE);
                monthFromLabel.setVisibility(View.VISIBLE);

                monthSpinner.setVisibility(View.GONE);
                startMonthSpinner.setVisibility(View.VISIBLE);
                endMonthSpinner.setVisibility(View.VISIBLE);
                yearSpinner.setVisibility(View.GONE);
                startYearSpinner.setVisibility(View.VISIBLE);
                endYearSpinner.setVisibility(View.VISIBLE);
                updatePageCount();
            }
        });

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking select-all ticks attendance and only the enabled concepts; unchecking
                // clears every box. Each change fires the box's listener, which recomputes the
                // page count.
                if (selectAllCheckBox.isChecked()) {
                    SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
                    attendanceBox.setChecked(true);
                    if (preferences.getBoolean("not_working_activation", true)) {
                        notWorkingBox.setChecked(true);
                    }
                    if (preferences.getBoolean("bad_behaviour_activation", true)) {
                        badBehaviourBox.setChecked(true);
                    }
                    if (preferences.getBoolean("disrespect_activation", true)) {
                        disrespectBox.setChecked(true);
                    }
                    if (preferences.getBoolean("no_homework_activation", true)) {
                        noHomeworkBox.setChecked(true);
                    }
                    if (preferences.getBoolean("no_book_activation", true)) {
                        noBookBox.setChecked(true);
                    }
                    if (preferences.getBoolean("no_regimental_activation", true)) {
                        noRegimentalBox.setChecked(true);
                    }
                    if (preferences.getBoolean("leaved_classroom_activation", true)) {
                        leavedClassroomBox.setChecked(true);
                    }
                    if (preferences.getBoolean("participacion_valiosa_activation", true)) {
                        valuableParticipationBox.setChecked(true);
                    }
                    if (preferences.getBoolean("citatorio_activation", true)) {
                        cBox.setChecked(true);
                    }
                    if (preferences.getBoolean("punto_extra_activation", true)) {
                        extraPointBox.setChecked(true);
                    }
                    if (preferences.getBoolean("buen_trabajo_activation", true)) {
                        btBox.setChecked(true);
                    }
                    if (preferences.getBoolean("bullying_activation", true)) {
                        bullyingBox.setChecked(true);
                    }
                    if (preferences.getBoolean("suspension_activation", true)) {
                        suspensionBox.setChecked(true);
                    }
                    if (preferences.getBoolean("no_tools_activation", true)) {
                        noToolsBox.setChecked(true);
                    }
                } else {
                    attendanceBox.setChecked(false);
                    notWorkingBox.setChecked(false);
                    badBehaviourBox.setChecked(false);
                    disrespectBox.setChecked(false);
                    noHomeworkBox.setChecked(false);
                    noBookBox.setChecked(false);
                    noRegimentalBox.setChecked(false);
                    leavedClassroomBox.setChecked(false);
                    valuableParticipationBox.setChecked(false);
                    cBox.setChecked(false);
                    extraPointBox.setChecked(false);
                    btBox.setChecked(false);
                    bullyingBox.setChecked(false);
                    suspensionBox.setChecked(false);
                    noToolsBox.setChecked(false);
                }
            }
        });

        includeWeekendsBox = (CheckBox) findViewById(R.id.cb_weekend);

        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
        String dString = sdf.format(date);
        // Current year from positions 3 to 6 of the "MM/yyyy" text.
        int currentYear = Integer.parseInt(dString.substring(3, 7));

        // Nine years, from five before the current year to three after; selection 5 below picks
        // the current year in each year spinner.
        String[] yearsList = {(currentYear-5)+"",(currentYear-4)+"",(currentYear-3)+"",
                (currentYear-2)+"",(currentYear-1)+"",(currentYear)+"",(currentYear+1)+"",
                (currentYear+2)+"",(currentYear+3)+""};
        ArrayAdapter<String> itemsAdapter5 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yearsList);
        itemsAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // yearSpinner is used in simple mode; it pairs with monthSpinner.
        yearSpinner.setAdapter(itemsAdapter5);
        yearSpinner.setSelection(5);

        ArrayAdapter<String> itemsAdapter6 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yearsList);
        itemsAdapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        startYearSpinner.setAdapter(itemsAdapter6);
        startYearSpinner.setSelection(5);

        ArrayAdapter<String> itemsAdapter7 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yearsList);
        itemsAdapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        endYearSpinner.setAdapter(itemsAdapter7);
        endYearSpinner.setSelection(5);

        monthLabel.setVisibility(View.VISIBLE);
        monthFromLabel.setVisibility(View.GONE);
        monthToLabel.setVisibility(View.GONE);

        // All three month spinners start on the current month.
        int cMonth = Integer.parseInt(dString.substring(0, 2));
        monthSpinner.setSelection(cMonth-1);

        //Set initial selection for month spinners
        startMonthSpinner.setSelection(cMonth-1);
        startMonthSpinner.setVisibility(View.GONE);
        startYearSpinner.setVisibility(View.GONE);
        endMonthSpinner.setSelection(cMonth-1);
        endMonthSpinner.setVisibility(View.GONE);
        endYearSpinner.setVisibility(View.GONE);

        //Here update the number of pages whenever user changes the range of months
        startMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updatePageCount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                updatePageCount();
            }
        });

        endMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updatePageCount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                updatePageCount();
            }
        });

        startYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updatePageCount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                updatePageCount();
            }
        });

        endYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updatePageCount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                updatePageCount();
            }
        });

        attendanceBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updatePageCount();
            }
        });

        // Listeners are attached only to concepts enabled when the screen is created; the
        // preference is not re-read later.
        if (preferences.getBoolean("not_working_activation",true)) {
            notWorkingBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("bad_behaviour_activation", true)) {
            badBehaviourBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("disrespect_activation", true)) {
            disrespectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("no_homework_activation", true)) {
            noHomeworkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("no_book_activation", true)) {
            noBookBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("no_regimental_activation", true)) {
            noRegimentalBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("leaved_classroom_activation", true)) {
            leavedClassroomBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("participacion_valiosa_activation", true)) {
            valuableParticipationBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("citatorio_activation", true)) {
            cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("punto_extra_activation", true)) {
            extraPointBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("buen_trabajo_activation", true)) {
            btBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("bullying_activation", true)) {
            bullyingBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("suspension_activation", true)) {
            suspensionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("no_tools_activation", true)) {
            noToolsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }

        cancelButton = (FancyButton) findViewById(R.id.btn_exit_pdf_report);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the system back action.
                onBackPressed();
            }
        });

        //To  generate pdf as soon as the report name is given
        generateButton = (FancyButton) findViewById(R.id.btn_create_report);
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Range mode checks, in order: start not after end, a non-empty report name, then
                // at least one checked box; any failure only shows a Snackbar.
                if(conceptsRadio.isChecked()) {
                    // Builds "MM/yyyy" strings with zero-padded months, the format isDateNotAfter
                    // parses.
                    String startDate = ((startMonthSpinner.getSelectedItemPosition()+1)<10 ?
                            "0"+(startMonthSpinner.getSelectedItemPosition()+1) : (startMonthSpinner.getSelectedItemPosition()+1)+"") + "/"
                            + startYearSpinner.getSelectedItem();

                    String endDate = ((endMonthSpinner.getSelectedItemPosition()+1)<10 ?
                            "0"+(endMonthSpinner.getSelectedItemPosition()+1) : (endMonthSpinner.getSelectedItemPosition()+1)+"") + "/"
                            + endYearSpinner.getSelectedItem();

                    //Check validations for input fields.
                    if(!isDateNotAfter(startDate, endDate)) {
                        Snackbar.make(coordinatorLayout, R.string.set_date_range, Snackbar.LENGTH_SHORT).show();
                    }

                    //The report name must not be empty
                    else if (!inputField.getText().toString().matches("")) {
                        if (isAnyChecked()) {
                            AsyncTask<Object, Object, Object> task = new PdfGenerationTask();
                            reportMode = customReportCode;
                            // Disabled until onPostExecute re-enables it, so a second tap cannot
                            // start a parallel generation.
                            generateButton.setEnabled(false);
                            task.execute();
                        } else {
                            Snackbar.make(coordinatorLayout, R.string.select_checkbox, Snackbar.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(coordinatorLayout, R.string.report_name_empty, Snackbar.LENGTH_SHORT).show();
                    }
                }else{ //when user select simple radio button
                    // Simple mode needs only a non-empty report name.
                    if (!inputField.getText().toString().matches("")) {// check if user gives the name of the report
                        AsyncTask<Object, Object, Object> task = new PdfGenerationTask();
                        reportMode = simpleReportCode;
                        generateButton.setEnabled(false);
                        task.execute();
                    } else {
                        Snackbar.make(coordinatorLayout, R.string.report_name_empty, Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared static handle when the activity ends.
        if(database!=null){
            if(database.isOpen()){
                database.close();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the activity-level dialog field when it is set; the task's own dialog is a
        // separate object.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    // Returns the attendance flag of the first record matching the day and the student id, or false if none matches.
    public boolean hasAttendanceMark(ArrayList<Student> list, String date, String name, String lastName, int id){
        // Matches on getDate and getIndex; drawAttendancePage passes student.getId() as id.
        for (Student student: list)
            if((student.getDate().equals(date)&(student.getIndex()==id))){
                return student.isOptionA();
            }
        return false;
    }

    public boolean isAnyChecked(){
        // Non-short-circuit OR over all fifteen boxes, attendance included; preferences are not
        // consulted.
        if(attendanceBox.isChecked()|leavedClassroomBox.isChecked()|
                noRegimentalBox.isChecked()|noBookBox.isChecked()|
                noHomeworkBox.isChecked()|disrespectBox.isChecked()|
                badBehaviourBox.isChecked()|notWorkingBox.isChecked()|
                valuableParticipationBox.isChecked()|cBox.isChecked()|
                extraPointBox.isChecked()|btBox.isChecked()|
                bullyingBox.isChecked()|suspensionBox.isChecked()|
                noToolsBox.isChecked()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Shows a progress dialog, runs generatePdf in doInBackground off the main thread, and on
     * completion dismisses the dialog, reports any failure and re-enables the generate button.
     */
    public class PdfGenerationTask extends AsyncTask<Object, Object, Object> {
        /**
         * Its own dialog, which shadows the activity's progressDialog field, so onPause does not
         * dismiss it.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(PdfReportActivity.this);
        /**
         * Set in the background thread and read in onPostExecute on the main thread.
         */
        Exception failure;

        @Override
        protected Object doInBackground(Object... strings) {
            try{
                // Only exceptions that generatePdf does not catch itself reach this handler.
                generatePdf(schoolName, groupName, subjectName, listId);
            }
            catch(Exception e) {
                Log.w("error_create_pdf_rep", e.toString());
                failure = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The error is shown here, on the main thread.
            if (failure != null) {
                // A failure is reported before the button is re-enabled and the dialog is
                // dismissed.
                Toast.makeText(getApplicationContext(),"error_create_pdf_rep: " + failure.toString(),Toast.LENGTH_LONG).show();
            }
            generateButton.setEnabled(true);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The message is shown before doInBackground starts.
            progressDialog.setMessage(getResources().getString(R.string.wait_pdf));
            progressDialog.show();
        }
    }
}
