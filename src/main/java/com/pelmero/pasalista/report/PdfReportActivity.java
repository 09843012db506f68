package com.pelmero.pasalista.report;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelmero.pasalista.R;
import com.google.android.material.snackbar.Snackbar;

import app.school.db.SchoolDatabaseHelper;
import app.school.model.Student;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Builds a PDF report of attendance and behaviour concepts for one class and saves it to storage.
 */
public class PdfReportActivity extends AppCompatActivity {

    CoordinatorLayout coordinatorLayout;
    ArrayList<Student> students;
    int pageCount;
    ArrayList<String> dates, groupKeys;
    ArrayList<Student> attendanceRecords;
    TextView registeredData, pageCountText;
    AppCompatSpinner monthSpinner, groupSpinner;
    AppCompatSpinner startYearSpinner, startMonthSpinner, endYearSpinner, endMonthSpinner;
    Integer[] monthOptions, groupOptions, fontOptions;
    private List<String> optionItems;
    Integer[] attendance, justifiedAbsences, absences, counts, delays, cValues, peValues, lcValues, btValues, bValues, sValues, bbValues, absenceCounts, justifiedCounts, attendanceCounts, delayCounts;
    Integer[] fourthColumnValues, eighthColumnValues, columnTotals, lastRowY, rowYs;
    CheckBox attendanceBox, notWorkingBox, badBehaviourBox, disrespectBox, noHomeworkBox, noBookBox, noRegimentalBox, leftClassroomBox, valuableParticipationBox, citationBox, extraPointBox, goodWorkBox, bullyingBox, suspensionBox, noToolsBox, extraConceptBox;
    AppCompatRadioButton conceptsRadio, attendanceRadio;
    Paint paint;
    Canvas canvas;
    ArrayList<Integer> conceptIds;

    String groupKey, listId;
    CheckBox includeWeekendsBox;
    int pageWidth = 595, pageHeight = 842, columnCount;
    String[] dayAbbreviations = {"D","L","M","M","J","V","S"};
    String dayText = "";
    int rowHeight, nameColumnX, dayCount, firstDayOfWeek;
    int gridLeft, columnWidth, firstRowY, currentY, blackColor, bottomY;
    Rect textBounds;
    DateFormat dateFormat;
    String nextMonthStart, endDate, currentDate;
    PdfDocument.Page page;
    String[] conceptNames = new String[14], columnLabels = new String[14];
    static SQLiteDatabase database;
    AlertDialog progressDialog;
    TextView monthLabel, customLabel, dateView;
    int reportMode;
    EditText inputField;
    int simpleReportCode = 200, customReportCode = 300;
    String reportTitle, reportSubtitle, reportFooter, currentSession;
    AppCompatSpinner classSpinner;
    PdfDocument.PageInfo pageInfo;
    FancyButton generateButton, cancelButton;
    int reportType, reportCode;

    private void loadConcepts() {
        // The CONCEPTS table fills arrays of fixed size 14; a fifteenth row would throw
        // ArrayIndexOutOfBoundsException, which the catch below turns into a toast.
        database = new SchoolDatabaseHelper(this).getWritableDatabase();
        try (Cursor cursor = database.rawQuery("SELECT * FROM CONCEPTS", null)) {
            int i = 0;
            while (cursor.moveToNext()) {
                // Column 1 holds the concept name and column 2 its column label, by position in
                // SELECT *, so the table's column order must not change.
                conceptNames[i] = cursor.getString(1);
                columnLabels[i] = cursor.getString(2);
                i++;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "error_read: " + e.toString(), Toast.LENGTH_LONG).show();
            Log.w("error_read", e.toString());
        }
    }

    private void openDatabase() {
        database = new SchoolDatabaseHelper(this).getWritableDatabase();
    }

    PdfDocument pdfDocument;

    /**
     * Draws one page per selected date for attendance and each checked, enabled concept, then
     * writes the file and uses up one free report.
     */
    public void generatePdf(String groupName, String courseName, String period, int classId) {

        pdfDocument = new PdfDocument();

        final String $PDF_DIR = getResources().getString(R.string.pasalista_folder);

        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

        // Page numbers run on across all sections, so a report with three dates and two checked
        // concepts has pages 1 to 6 before the summary page.
        int drawPageNumber = 1;
        int dateIndex = 0;

        buildSelectedDates();

        students = loadStudents(classId);

        if(conceptsRadio.isChecked()) {
            if (attendanceBox.isChecked()) {
                this.initTotals();
                for (String date : dates) {
                    // dates and groupKeys are read by the same index, so groupKeys must hold at
                    // least as many entries as dates or get throws.
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawAttendancePage(groupName, courseName, period, drawPageNumber, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    // Every drawing method must leave a started page in the page field; finishPage
                    // must run before the next page is started on the same document.
                    pdfDocument.finishPage(page);
                }
            }

            // The single & evaluates both sides, so the preference is always read; the pages for
            // this concept are drawn only when the box is checked and the preference is true, and
            // a missing preference counts as true.
            if (notWorkingBox.isChecked() & prefs.getBoolean("not_working_activation", true)) {
                // The number passed here must match the concept passed to drawConceptPage below,
                // so that the totals reset are the ones that page adds to.
                resetItemTotals(1);
                // dateIndex is shared by all concept sections and must go back to zero so each
                // section starts again from the first selected date.
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(groupName, courseName, period, drawPageNumber, 1, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }
            if (badBehaviourBox.isChecked() & prefs.getBoolean("bad_behaviour_activation", true)) {
                // Concept 3 comes before concept 2 here, so the page order in the file does not
                // follow the concept numbers.
                resetItemTotals(3);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(groupName, courseName, period, drawPageNumber, 3, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            if (disrespectBox.isChecked() & prefs.getBoolean("disrespect_activation", true)) {
                resetItemTotals(2);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(groupName, courseName, period, drawPageNumber, 2, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            if (noHomeworkBox.isChecked() & prefs.getBoolean("no_homework_activation", true)) {
                resetItemTotals(4);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(groupName, courseName, period, drawPageNumber, 4, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            if (noBookBox.isChecked() & prefs.getBoolean("no_book_activation", true)) {
                resetItemTotals(5);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(groupName, courseName, period, drawPageNumber, 5, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            if (noRegimentalBox.isChecked() & prefs.getBoolean("no_regimental_activation", true)) {
                resetItemTotals(6);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(groupName, courseName, period, drawPageNumber, 6, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            if (leftClassroomBox.isChecked() & prefs.getBoolean("leaved_classroom_activation", true)) {
                resetItemTotals(7);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(groupName, courseName, period, drawPageNumber, 7, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            if (valuableParticipationBox.isChecked() & prefs.getBoolean("participacion_valiosa_activation", true)) {
                resetItemTotals(8);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(groupName, courseName, period, drawPageNumber, 8, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            if (citationBox.isChecked() & prefs.getBoolean("citatorio_activation", true)) {
                resetItemTotals(9);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(groupName, courseName, period, drawPageNumber, 9, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            if (extraPointBox.isChecked() & prefs.getBoolean("punto_extra_activation", true)) {
                resetItemTotals(10);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(groupName, courseName, period, drawPageNumber, 10, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }
            if (goodWorkBox.isChecked() & prefs.getBoolean("buen_trabajo_activation", true)) {
                resetItemTotals(11);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(groupName, courseName, period, drawPageNumber, 11, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            if (bullyingBox.isChecked() & prefs.getBoolean("bullying_activation", true)) {
                resetItemTotals(12);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(groupName, courseName, period, drawPageNumber, 12, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }

            if (suspensionBox.isChecked() & prefs.getBoolean("suspension_activation", true)) {
                resetItemTotals(13);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(groupName, courseName, period, drawPageNumber, 13, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }
            if (noToolsBox.isChecked() & prefs.getBoolean("no_tools_activation", true)) {
                resetItemTotals(14);
                dateIndex = 0;
                for (String date : dates) {
                    loadAttendance(classId, groupKeys.get(dateIndex));
                    setMonth(date);
                    drawConceptPage(groupName, courseName, period, drawPageNumber, 14, dateIndex);
                    drawPageNumber++;
                    dateIndex++;
                    pdfDocument.finishPage(page);
                }
            }
            // The summary page is drawn without a following finishPage in this block.
            drawSummaryPage(groupName, courseName, period, drawPageNumber);
        }else {
            setMonth(currentSession);
            // An empty group key is passed because this branch draws only the current session.
            loadAttendance(classId, "");

            // In the single-page branch, position 0 is expected to be the attendance entry, which
            // is why a concept is looked up at position - 1.
            int position = classSpinner.getSelectedItemPosition();

            Log.w("position: ", "" + position);
            // This logs conceptIds at the spinner position itself, so it throws if the last
            // spinner entry is selected and conceptIds has no entry at that index.
            Log.w("activated: ", this.conceptIds.get(position).toString());

            if (classSpinner.getSelectedItem().toString().equals(this.getString(R.string.attendance))) {
                // Here classId is passed where the multi-page branch passes a running page number.
                drawAttendancePage(groupName, courseName, period, classId, 0);
            }else{
                drawConceptPage(groupName, courseName, period, classId, this.conceptIds.get(position - 1), 0);
            }
            pdfDocument.finishPage(page);
        }

        // The directory is built on shared external storage even on releases where the file is
        // later written to app-private storage instead.
        File fileDirectory = new File(Environment.getExternalStorageDirectory() + "/" + $PDF_DIR + "/");

        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }

        String filename = inputField.getText().toString();
        // String is immutable and the result of replace is discarded, so spaces stay in the name
        // at this point.
        filename.replace(" ","_");

        // NFD splits accented letters into a base letter plus combining marks, so the ASCII filter
        // below keeps the base letter: "Año" becomes "Ano" rather than "Ao".
        filename = Normalizer.normalize( filename, Normalizer.Form.NFD);
        // Every non-ASCII character is removed, so a name made only of such characters becomes
        // empty and the file is just ".pdf".
        filename = filename.replaceAll("[^\\p{ASCII}]", "");


        String targetPdf = Environment.getExternalStorageDirectory() + "/" + $PDF_DIR + "/" + filename +".pdf";

        File pdfFile = new File(targetPdf);
        boolean created = false;

        // No file is written for a class without students, but the document is still closed and a
        // free report is still counted below.
        if(students != null && students.size() != 0) {
            // From Android 11 (API 30) on, the PDF goes to the app's private files directory
            // rather than to shared external storage.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    //Verifies a folder to save the result, if not exists creates it
                    ContextWrapper cw = new ContextWrapper(this.getApplicationContext());
                    File directory = new File(cw.getFilesDir(), "pasalistaPdf");

                    if(!directory.exists()){
                        directory.mkdirs();
                    }

                    // filename gets the extension only on this path; the older path takes it from
                    // targetPdf.
                    filename = filename + ".pdf";
                    File mypath = new File(directory, filename);

                    //If file exists doesn't write again
                    if(!mypath.exists()){
                        Log.d("path", mypath.toString());
                        try {
                            // If writeTo throws, the stream is not closed, because close is only
                            // reached on success.
                            FileOutputStream fos = new FileOutputStream(mypath);
                            pdfDocument.writeTo(fos);
                            fos.flush();
                            fos.close();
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
                try {
                    // This stream is never closed; the success message is shown only if writeTo
                    // returns normally.
                    pdfDocument.writeTo(new FileOutputStream(pdfFile));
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
            // The count starts at 3 when the key is absent and is lowered on every call, even when
            // nothing was written.
            int freeReports = prefs1.getInt("free_reports", 3) - 1;

            // Clamped so repeated reports never store a negative count.
            if (freeReports < 0) freeReports = 0;

            SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit();
            editor.putInt("free_reports", freeReports);
            editor.apply();
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "error_free_rep: " + e.toString(), Toast.LENGTH_LONG).show();
            Log.w("error_free_rep", e.toString());
        }

        // The folder screen opens only after a file was actually written on this call.
        if(created) {
            Intent intent = new Intent(PdfReportActivity.this, ReportPdfFolderActivity.class);
            startActivity(intent);
        }
    }
}
