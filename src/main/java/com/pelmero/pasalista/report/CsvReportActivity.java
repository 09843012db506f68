/*
 * Builds a CSV file that lays out one list's students as rows and every day of a chosen month
 * range as columns, filled either with attendance signs or with the mark of one selected concept.
 * onCreate opens the shared database, reads the concept names and fills the spinners. The create
 * button runs createReport, which calls prepareReport to build the month keys and load records and
 * students, then calls one of the two writers. The writers walk the month lists with
 * computeDaysInMonth, which sets the shared daysInMonth and firstWeekday fields, and ask the
 * per-day lookup methods for each cell. buildMonthRange must run before loading or writing, since
 * both read the lists it fills.
 */
package com.pelmero.pasalista.report;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelmero.pasalista.R;
import com.google.android.material.snackbar.Snackbar;

import app.school.db.SchoolDatabaseHelper;
import app.school.data.model.Student;

import java.io.File;
import java.io.FileWriter;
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
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Most state lives in instance fields. prepareReport fills students, attendanceRecords and the
 * month lists, computeDaysInMonth overwrites daysInMonth and firstWeekday on each call, and the
 * writers read all of them. The calls must therefore run in that order, one after another.
 */
public class CsvReportActivity extends AppCompatActivity {

    /**
     * Starts prepareReport and a writer through createReport; assigned in onCreate.
     */
    FancyButton createReportButton;
    FancyButton exitButton;
    CoordinatorLayout coordinatorLayout;
    AppCompatSpinner monthFromSpinner;
    AppCompatSpinner yearFromSpinner;
    AppCompatSpinner monthToSpinner;
    AppCompatSpinner yearToSpinner;
    AppCompatSpinner reportTypeSpinner;
    CheckBox weekendCheckBox;
    EditText reportNameField;
    /**
     * Dismissed in onPause when it is set, so a shown dialog goes away with the paused screen.
     */
    AlertDialog loadingDialog;

    /**
     * Labels of the report spinner. Position 0 is always the attendance report; positions 1 onward
     * match conceptIndexes one for one.
     */
    private List<String> reportTypes;

    /**
     * Static, so every instance of this activity shares one handle. It is opened in onCreate and
     * closed in onDestroy, and every query in this class goes through it.
     */
    static SQLiteDatabase database;
    /**
     * Students of the list, sorted by last name. Set by prepareReport and read by both writers,
     * which write no student rows when it is empty.
     */
    ArrayList<Student> students;
    /**
     * Every attendance record of the list for the chosen months; each entry carries a student's
     * data plus one day's flags and date. recordsOf filters it per student, and the writers shadow
     * this name with a local that holds one student's records.
     */
    ArrayList<Student> attendanceRecords;
    PdfDocument pdfDocument;
    PdfDocument.PageInfo pageInfo;
    int pageWidth = 595;
    int pageHeight = 842;

    /**
     * monthKey and monthKeyIso are scratch values of buildMonthRange, and nextMonthStart and
     * dayText are scratch values of computeDaysInMonth. fromDate and toDate hold the range ends as
     * MM/yyyy for the report header, and dayLabel is the two-digit day being written.
     */
    String
            monthKeyIso, nextMonthStart, dayText = "",
            fromDate, toDate, monthKey, dayLabel;

    DateFormat dateFormat;

    /**
     * Parallel lists built by buildMonthRange. The same index gives one month as yyyy-MM in
     * monthIsoKeys, used for record dates and column headers, and as MM/yyyy in monthLabels, the
     * form computeDaysInMonth parses.
     */
    ArrayList<String>
            monthIsoKeys,
            monthLabels;

    /**
     * Slot k holds the name of concept number k+1, so concept 1 reads slot 0 and concept 14 reads
     * slot 13. An empty name makes the spinner and the report title fall back to a built-in
     * string.
     */
    String[] conceptNames = new String[14];
    String[] conceptDescriptions = new String[14];
    /**
     * Concept number behind each report spinner item after the first, in spinner order: entry i
     * serves spinner position i+1.
     */
    ArrayList<Integer> conceptIndexes = new ArrayList<>();

    /**
     * Outputs of the last computeDaysInMonth call: the number of days in that month, and the
     * Calendar DAY_OF_WEEK of its 1st, where Sunday is 1 and Saturday is 7.
     */
    int daysInMonth, firstWeekday;

    /**
     * Fills conceptNames and conceptDescriptions from the CONCEPTS table in row order, taking the
     * second and third columns of each row. The first row lands in slot 0.
     */
    private void loadConcepts() {
        /// gets the database containing the list of concepts that are assigned to the reports
        SchoolDatabaseHelper sqlHelper = new SchoolDatabaseHelper(this);
        database = sqlHelper.getWritableDatabase();
        try {
            // try-with-resources closes the cursor even when reading a row throws.
            try (Cursor conceptCursor = database.rawQuery("SELECT * FROM CONCEPTS", null) ) {
                int index = 0;
                while (conceptCursor.moveToNext()) {
                    /// gets the names of the concepts from the concepts database including renamed ones
                    conceptNames[index] = conceptCursor.getString(1);
                    conceptDescriptions[index] = conceptCursor.getString(2);
                    index++;
                }
            }
        } catch (Exception ex) {
            // Errors are only logged; slots not reached keep their earlier contents.
            Log.w("error", ex.toString());
        }

    }
    /**
     * Sets the shared static handle. onCreate calls this before any query runs.
     */
    private void openDatabase(){
        SchoolDatabaseHelper sqlHelper = new SchoolDatabaseHelper(this);
        database = sqlHelper.getWritableDatabase();
    }

    /**
     * Writes the attendance report to a CSV file
     * @param nameSchool school name for the report header
     * @param group group name for the report header
     * @param subject subject name for the report header
     */
    public void writeAttendanceCsv(String nameSchool, String group, String subject, int listId) throws Exception {
        /// creates CSV file here
        File file;
        // Both branches clean the report name the same way before using it as the file name.
        String path;
        // From Android 11 on, the file goes under the app's private files folder. Older versions
        // write to a folder on external storage named from string resources. In both cases the
        // folder is created when it is missing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getFilesDir();
            file = new File( directory, "pasalistaCsv" );
            if (!file.exists()) {//create path if necessary
                file.mkdirs();
            }
            // Spaces become underscores. NFD splits accented letters into a base letter plus a
            // combining mark, and the next line drops every non-ASCII character, so "Reporte Año
            // 1" becomes "Reporte_Ano_1".
            String fileName = reportNameField.getText().toString().replace(" ", "_");
            fileName = Normalizer.normalize(fileName, Normalizer.Form.NFD);
            fileName = fileName.replaceAll("[^\\p{ASCII}]", "");
            String fileLocation = file + "/" + fileName + ".csv";
            path = fileLocation;
        } else {
            // The folder path is built from the same resource strings as fileLocation below, so
            // the file lands in the folder just created.
            file = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.pasalista_folder) + "/" + getResources().getString(R.string.csv) + "/");
            if (!file.exists()) {//create path if necessary
                file.mkdirs();
            }
            String fileName = reportNameField.getText().toString().replace(" ", "_");
            fileName = Normalizer.normalize(fileName, Normalizer.Form.NFD);
            fileName = fileName.replaceAll("[^\\p{ASCII}]", "");
            String fileLocation = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.pasalista_folder) + "/" + getResources().getString(R.string.csv) + "/" + fileName + ".csv";
            path = fileLocation;
        }

        // FileWriter truncates an existing file of the same name, so repeating a report name
        // replaces the earlier file. Closing it flushes the buffered output, on every path.
        try (FileWriter fileWriter = new FileWriter(path)) {
            // Cleared so no text from an earlier run remains; computeDaysInMonth rewrites it for
            // each month.
            dayText = "";
            boolean fullWeek;

            /// if the full week is selected
            if (weekendCheckBox.isChecked()) {
                fullWeek = true;
            }
            else {
                /// set the days to show for the week that doesn't consider the weekend days
                fullWeek = false;
            }



            /// writes the header of the report to the CSV file
            fileWriter.append(getString(R.string.school)).append(": ").append(nameSchool);
            // Each header line ends with a comma and a newline, so its text sits alone in the
            // first cell of its own row.
            fileWriter.append(",");
            fileWriter.append("\n");
            fileWriter.append(getString(R.string.group_and_cycle)).append(": ").append(group);
            fileWriter.append(",");
            fileWriter.append("\n");
            fileWriter.append(getString(R.string.subject)).append(": ").append(subject);
            fileWriter.append(",");
            fileWriter.append("\n");
            fileWriter.append("\n");
            fileWriter.append(getString(R.string.attendance_report));
            fileWriter.append(",");
            fileWriter.append("\n");
            // fromDate and toDate were set by buildMonthRange during prepareReport, in MM/yyyy
            // form.
            fileWriter.append(getString(R.string.from)).append(": ").append(fromDate);
            fileWriter.append(",");
            fileWriter.append("\n");
            fileWriter.append(getString(R.string.to)).append(": ").append(toDate);
            fileWriter.append("\n");
            fileWriter.append("\n");
            /// legend of the signs used in the report
            fileWriter.append(getString(R.string.attendance_sign)).append(" = ").append(getString(R.string.attendance));
            fileWriter.append(",");
            fileWriter.append("\n");
            fileWriter.append(getString(R.string.delay_sign)).append(" = ").append(getString(R.string.delay));
            fileWriter.append(",");
            fileWriter.append("\n");
            fileWriter.append(getString(R.string.absence_sign)).append(" = ").append(getString(R.string.absences_singular));
            fileWriter.append(",");
            fileWriter.append("\n");
            fileWriter.append(getString(R.string.falta_justificada_sign)).append(" = ").append(getString(R.string.justified_absence));
            fileWriter.append(",");
            fileWriter.append("\n");
            fileWriter.append("\n");
            /// writes the date headers in the following for loop ********************************************************************************************************************
            fileWriter.append(",");
            // monthIndex walks monthLabels in step with the monthIsoKeys loop.
            int monthIndex = 0;
            for (String month : monthIsoKeys) {
                // Sets daysInMonth for this month. monthLabels.get(monthIndex) is the "MM/yyyy" form of the
                // same month as the "yyyy-MM" key.
                computeDaysInMonth(monthLabels.get(monthIndex));
                // Every day gets a header column, weekends included, so the header and the student
                // rows keep the same column count. A range of a 31-day month and a 28-day month
                // gives 59 date columns after the empty first cell.
                for (int i = 0; i < daysInMonth; i++) {
                    // Days below 10 get a leading zero, so headers read like yyyy-MM-05, the same
                    // form the record dates are compared against.
                    if ((i + 1) < 10) {
                        dayLabel = "0" + (i + 1);
                    } else {
                        dayLabel = "" + (i + 1);
                    }
                    fileWriter.append(month).append("-").append(dayLabel);
                    fileWriter.append(",");
                }
                monthIndex++;
            }
            fileWriter.append("\n");

            // With no students, the file holds only the header block and the date row.
            if (students.size() > 0) {
                for (Student student : students) {
                    // The lookups below match the day and the list id, so each row reads only its
                    // own student's records.
                    ArrayList<Student> attendanceRecords = recordsOf(student);
                    // Row label is the last name and then the name, separated by a space.
                    fileWriter.append(student.getLastName() + " " + student.getName());
                    fileWriter.append(",");
                    // rowMonthIndex keeps the MM/yyyy label aligned with the month key, as in the
                    // header loop.
                    int rowMonthIndex = 0;
                    for (String month : monthIsoKeys) {
                        computeDaysInMonth(monthLabels.get(rowMonthIndex));
                        for (int d = 0; d < daysInMonth; d++) {
                            // Maps day d to a weekday where 0 is Sunday and 6 is Saturday:
                            // firstWeekday - 1 is the weekday of the 1st on that scale, and d
                            // steps forward from it. For a month starting on Wednesday,
                            // firstWeekday is 4. d = 3 (the 4th) gives 6, Saturday, and d = 4
                            // gives 7 % 7 = 0, Sunday, so neither is a school day.
                            boolean validSchoolDay = ((((firstWeekday - 1) + d) % 7) != 0) & ((((firstWeekday - 1) + d) % 7) != 6);
                            // Weekend cells are still written, as empty cells in the else branch,
                            // so each row has as many cells as the date row.
                            if (validSchoolDay | fullWeek) {
                                if ((d + 1) < 10) {
                                    dayLabel = "0" + (d + 1);
                                } else {
                                    dayLabel = "" + (d + 1);
                                }
                                // The tests run in the order present, late, absent, justified
                                // absence, and the first true one picks the sign. isLate needs
                                // late without absent, isAbsent needs absent without late, and
                                // isJustifiedAbsence needs both flags. A record marked absent and
                                // late therefore prints the justified sign. A day with no matching
                                // record leaves the cell empty.
                                if (isPresent(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                    fileWriter.append(getResources().getString(R.string.asistencia_sign));
                                    fileWriter.append(",");
                                } else if (isLate(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                    fileWriter.append(getResources().getString(R.string.retardo_sign));
                                    fileWriter.append(",");
                                } else if (isAbsent(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                    fileWriter.append(getResources().getString(R.string.falta_sign));
                                    fileWriter.append(",");
                                } else if (isJustifiedAbsence(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                    fileWriter.append(getResources().getString(R.string.falta_justificada_sign));
                                    fileWriter.append(",");
                                } else {
                                    fileWriter.append("");
                                    fileWriter.append(",");
                                }
                            }
                            else {
                                fileWriter.append("");
                                fileWriter.append(",");
                            }
                        }
                        rowMonthIndex++;
                    }
                    // Ends this student's row after the last day of the last month.
                    fileWriter.append("\n");
                }
            }

        } catch (Exception ex) {
            Log.i("ERROR attendance pdf", ex.toString());
            throw ex;
        }
    }

    /**
     * Writes the same grid as writeAttendanceCsv, but each school-day cell shows one sign when the
     * chosen concept is set on that day's record and is empty otherwise. conceptIndex is a concept
     * number from 1 to 14, taken from conceptIndexes. Its name sits in conceptNames[conceptIndex -
     * 1].
     */
    public void writeConceptCsv(String nameSchool, String group, String subject, int listId, int conceptIndex) throws Exception {
        /// creates CSV file here
        File file;
        String path;
        // Same folder and name cleaning as the attendance report. Both reports share the folder,
        // so a concept report given the same name as an attendance report replaces that file.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getFilesDir();
            file = new File( directory, "pasalistaCsv" );
            if (!file.exists()) {//create path if necessary
                file.mkdirs();
            }
            String fileName = reportNameField.getText().toString().replace(" ", "_");
            fileName = Normalizer.normalize(fileName, Normalizer.Form.NFD);
            fileName = fileName.replaceAll("[^\\p{ASCII}]", "");
            String fileLocation = file + "/" + fileName + ".csv";
            path = fileLocation;
        } else {
            file = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.pasalista_folder) + "/" + getResources().getString(R.string.csv) + "/");
            if (!file.exists()) {//create path if necessary
                file.mkdirs();
            }
            String fileName = reportNameField.getText().toString().replace(" ", "_");
            fileName = Normalizer.normalize(fileName, Normalizer.Form.NFD);
            fileName = fileName.replaceAll("[^\\p{ASCII}]", "");
            String fileLocation = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.pasalista_folder) + "/" + getResources().getString(R.string.csv) + "/" + fileName + ".csv";
            path = fileLocation;
        }



        // Opening the writer truncates an existing file of this name. The try closes and flushes
        // it on every path.
        try (FileWriter fileWriter = new FileWriter(path)) {
            dayText = "";
            boolean fullWeek;

            /// if the full week is selected
            if (weekendCheckBox.isChecked()) {
                fullWeek = true;
            }
            else {
                /// set the days to show for the week that doesn't consider the weekend days
                fullWeek = false;
            }

            /// writes the header of the report to the CSV file ************************************************************************************************
            fileWriter.append(getString(R.string.school)).append(": ").append(nameSchool);
            fileWriter.append(",");
            fileWriter.append("\n");
            fileWriter.append(getString(R.string.group_and_cycle)).append(": ").append(group);
            fileWriter.append(",");
            fileWriter.append("\n");
            fileWriter.append(getString(R.string.subject)).append(": ").append(subject);
            fileWriter.append(",");
            fileWriter.append("\n");
            fileWriter.append("\n");

            /// puts the report title if the conceptIndex matches with the correspondent
            if (conceptIndex == 1) {
                if (!conceptNames[0].equals("")) {
                    fileWriter.append(conceptNames[0]);
                } else {
                    fileWriter.append(getString(R.string.not_working));
                }
                fileWriter.append(": ");
            }
            else if (conceptIndex == 3) {
                if (!conceptNames[2].equals("")) {
                    fileWriter.append(conceptNames[2]);
                } else {
                    fileWriter.append(getString(R.string.bad_behaviour));
                }
                fileWriter.append(": ");
            }
            else if (conceptIndex == 2) {
                if (!conceptNames[1].equals("")) {
                    fileWriter.append(conceptNames[1]); fileWriter.append(": ");
                } else {
                    fileWriter.append(getString(R.string.disrespect));
                }
            }
            else if (conceptIndex == 4) {
                if (!conceptNames[3].equals("")) {
                    fileWriter.append(conceptNames[3]);
                } else {
                    fileWriter.append(getString(R.string.no_homework));
                }
                fileWriter.append(": ");
            }
            else if (conceptIndex == 5) {
                if (!conceptNames[4].equals("")) {
                    fileWriter.append(conceptNames[4]);
                } else {
                    fileWriter.append(getString(R.string.no_book));
                }
                fileWriter.append(": ");
            }
            else if (conceptIndex == 6) {
                if (!conceptNames[5].equals("")) {
                    fileWriter.append(conceptNames[5]);
                } else {
                    fileWriter.append(getString(R.string.no_regimental));
                }
                fileWriter.append(": ");
            }
            else if (conceptIndex == 7) {
                if (!conceptNames[6].equals("")) {
                    fileWriter.append(conceptNames[6]);
                } else {
                    fileWriter.append(getString(R.string.leaved_classroom));
                }
                fileWriter.append(": ");
            }
            else if (conceptIndex == 8) {
                if (!conceptNames[7].equals("")) {
                    fileWriter.append(conceptNames[7]); fileWriter.append(": ");
                } else {
                    fileWriter.append(getString(R.string.participacion_valiosa));
                }
            }
            else if (conceptIndex == 9) {
                if (!conceptNames[8].equals("")) {
                    fileWriter.append(conceptNames[8]);
                } else {
                    fileWriter.append(getString(R.string.citatorio));
                }
                fileWriter.append(": ");
            }
            else if (conceptIndex == 10) {
                if (!conceptNames[9].equals("")) {
                    fileWriter.append(conceptNames[9]);
                } else {
                    fileWriter.append(getString(R.string.punto_extra));
                }
                fileWriter.append(": ");
            }
            else if (conceptIndex == 11) {
                if (!conceptNames[10].equals("")) {
                    fileWriter.append(conceptNames[10]);
                } else {
                    fileWriter.append(getString(R.string.buen_trabajo));
                }
                fileWriter.append(": ");
            }
            else if (conceptIndex == 12) {
                if (!conceptNames[11].equals("")) {
                    fileWriter.append(conceptNames[11]);
                } else {
                    fileWriter.append(getString(R.string.bullying));
                }
                fileWriter.append(": ");
            }
            else if (conceptIndex == 13) {
                if (!conceptNames[12].equals("")) {
                    fileWriter.append(conceptNames[12]);
                } else {
                    fileWriter.append(getString(R.string.suspension));
                }
                fileWriter.append(": ");
            }
            else if (conceptIndex == 14) {
                if (!conceptNames[13].equals("")) {
                    fileWriter.append(conceptNames[13]);
                } else {
                    fileWriter.append(getString(R.string.no_tools));
                }
                fileWriter.append(": ");
            }
            fileWriter.append("\n");
            // The range line follows the concept title; no legend is written for concept reports.
            fileWriter.append(getString(R.string.from)).append(": ").append(fromDate);
            fileWriter.append(",");
            fileWriter.append("\n");
            fileWriter.append(getString(R.string.to)).append(": ").append(toDate);
            fileWriter.append("\n");
            fileWriter.append("\n");

            /// writes the date headers in the following for loop *************************************************************************************************
            fileWriter.append(",");
            int monthIndex = 0;
            for (String month : monthIsoKeys) {
                computeDaysInMonth(monthLabels.get(monthIndex));
                for (int i = 0; i < daysInMonth; i++) {
                    if ((i + 1) < 10) {
                        dayLabel = "0" + (i + 1);
                    } else {
                        dayLabel = "" + (i + 1);
                    }
                    fileWriter.append(month).append("-").append(dayLabel);
                    fileWriter.append(",");
                }
                monthIndex++;
            }
            fileWriter.append("\n");

            /// sets the info for each student in the report
            if (students.size() > 0) {
                for (Student student : students) {
                    ArrayList<Student> attendanceRecords = recordsOf(student);
                    fileWriter.append(student.getLastName() + " " + student.getName());
                    fileWriter.append(",");
                    int rowMonthIndex = 0;
                    for (String month : monthIsoKeys) {
                        computeDaysInMonth(monthLabels.get(rowMonthIndex));
                        for (int d = 0; d < daysInMonth; d++) {
                            // Same weekday rule as the attendance grid: 0 is Sunday and 6 is
                            // Saturday.
                            boolean validSchoolDay = ((((firstWeekday - 1) + d) % 7) != 0) & ((((firstWeekday - 1) + d) % 7) != 6);
                            if (validSchoolDay | fullWeek) {
                                if ((d + 1) < 10) {
                                    dayLabel = "0" + (d + 1);
                                } else {
                                    dayLabel = "" + (d + 1);
                                }
                                // Only the block whose number equals conceptIndex writes a cell,
                                // so each school day yields one cell for concepts 1 to 14. Every
                                // concept prints the same sign string.
                                if (conceptIndex == 1) {
                                    if (hasNotWorking(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                        fileWriter.append(getResources().getString(R.string.no_trabaja_sign));
                                    } else {
                                        fileWriter.append("");
                                    }
                                    fileWriter.append(",");
                                }
                                if (conceptIndex == 3) {
                                    if (hasBadBehaviour(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                        fileWriter.append(getResources().getString(R.string.no_trabaja_sign));
                                    } else {
                                        fileWriter.append("");
                                    }
                                    fileWriter.append(",");
                                }
                                if (conceptIndex == 2) {
                                    if (hasDisrespect(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                        fileWriter.append(getResources().getString(R.string.no_trabaja_sign));
                                    } else {
                                        fileWriter.append("");
                                    }
                                    fileWriter.append(",");
                                }
                                if (conceptIndex == 4) {
                                    if (hasNoHomework(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                        fileWriter.append(getResources().getString(R.string.no_trabaja_sign));
                                    } else {
                                        fileWriter.append("");
                                    }
                                    fileWriter.append(",");
                                }
                                if (conceptIndex == 5) {
                                    if (hasNoBook(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                        fileWriter.append(getResources().getString(R.string.no_trabaja_sign));
                                    } else {
                                        fileWriter.append("");
                                    }
                                    fileWriter.append(",");
                                }
                                // Concept 6 is answered by hasNoRegimental, which reads the
                                // record's uniform flag.
                                if (conceptIndex == 6) {
                                    if (hasNoRegimental(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                        fileWriter.append(getResources().getString(R.string.no_trabaja_sign));
                                    } else {
                                        fileWriter.append("");
                                    }
                                    fileWriter.append(",");
                                }
                                if (conceptIndex == 7) {
                                    if (hasLeftClassroom(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                        fileWriter.append(getResources().getString(R.string.no_trabaja_sign));
                                    } else {
                                        fileWriter.append("");
                                    }
                                    fileWriter.append(",");
                                }
                                if (conceptIndex == 8) {
                                    if (hasValuableParticipation(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                        fileWriter.append(getResources().getString(R.string.no_trabaja_sign));
                                    } else {
                                        fileWriter.append("");
                                    }
                                    fileWriter.append(",");
                                }
                                if (conceptIndex == 9) {
                                    if (hasSummons(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                        fileWriter.append(getResources().getString(R.string.no_trabaja_sign));
                                    } else {
                                        fileWriter.append("");
                                    }
                                    fileWriter.append(",");
                                }
                                if (conceptIndex == 10) {
                                    if (hasExtraPoint(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                        fileWriter.append(getResources().getString(R.string.no_trabaja_sign));
                                    } else {
                                        fileWriter.append("");
                                    }
                                    fileWriter.append(",");
                                }
                                if (conceptIndex == 11) {
                                    if (hasGoodWork(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                        fileWriter.append(getResources().getString(R.string.no_trabaja_sign));
                                    } else {
                                        fileWriter.append("");
                                    }
                                    fileWriter.append(",");
                                }
                                if (conceptIndex == 12) {
                                    if (hasBullying(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                        fileWriter.append(getResources().getString(R.string.no_trabaja_sign));
                                    } else {
                                        fileWriter.append("");
                                    }
                                    fileWriter.append(",");
                                }
                                if (conceptIndex == 13) {
                                    if (isSuspended(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                        fileWriter.append(getResources().getString(R.string.no_trabaja_sign));
                                    } else {
                                        fileWriter.append("");
                                    }
                                    fileWriter.append(",");
                                }
                                if (conceptIndex == 14) {
                                    if (hasNoTools(attendanceRecords, month + "-" + dayLabel, student.getSecondName(), student.getLastName(), student.getListId())) {
                                        fileWriter.append(getResources().getString(R.string.no_trabaja_sign));
                                    } else {
                                        fileWriter.append("");
                                    }
                                    fileWriter.append(",");
                                }
                            }
                            else {
                                fileWriter.append("");
                                fileWriter.append(",");
                            }
                        }
                        rowMonthIndex++;
                    }
                    fileWriter.append("\n");
                }
            }

        } catch (Exception ex) {
            // Logged and rethrown, so createReport can show the error and skip the count.
            Log.i("ERROR CSV: ", ex.toString());
            throw ex;
        }
    }

    /**
     * Check if the student has any activity in the database matching the date and the names of the student
     * @param records - records from the database
     * @param dateActual - global date actual - date to check against activity
     * @param studentSecondName - first second name of the student to check activity
     * @param studentLastName - last name of the student to check activity
     * @param listId - id of the list the student belongs to for verification
     * @return - true if the first matching record has the activity on that date, false otherwise
     */
    public boolean isAbsent(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        // The records come sorted by last name, not by date, so the first match in list order
        // decides. A day without a record gives false. Absent counts only when late is not also
        // set, because both flags together mean a justified absence.
        for(Student s: records){
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ){
                return s.isAbsent()&(!s.isLate());
            }
        }
        return false;
    }

    /**
     * Returns the disrespect flag of the first record with this date and list id, or false when
     * the day has no record. Backs concept 2.
     */
    public boolean hasDisrespect(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        for(Student s: records){
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ) {
                return s.hasDisrespect();
            }
        }
        return false;
    }

    /**
     * A justified absence is stored as both the absent and the late flag on the same record.
     * Either flag alone is an ordinary absence or a delay.
     */
    public boolean isJustifiedAbsence(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        for(Student s: records){
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ) {
                return s.isAbsent() & s.isLate();
            }
        }
        return false;
    }

    /**
     * Loads the attendance records of this list for the given months
     * @param listId the id of the list
     * @param months the months to load, as yyyy-MM
     * @return returns an ArrayList<Student> of all the attendance of the months
     */
    public ArrayList<Student> loadAttendance(int listId, ArrayList<String> months){
        ArrayList<Student> attendanceRecords = new ArrayList<>();

        // Builds one GLOB test per month, joined by OR. Months Y-11 and Y-12 give "TA._DATE GLOB
        // 'Y-11*' OR TA._DATE GLOB 'Y-12*'", which matches every date starting with that year and
        // month.
        String query = "SELECT TA.*, TE.* FROM ASISTENCIAS AS TA JOIN ESTUDIANTES AS TE ON TA._STUDENT_ID = TE._id WHERE TE._LISTA_ID = " + listId + " AND (";
        int i = 0;
        for(String month: months) {
            query += "TA._DATE GLOB '" + month + "*'";
            i++;
            // Adds OR after every month but the last, counting with i because the for-each loop
            // has no index.
            if(i != months.size()){
                query += " OR ";
            }
        }
        query += ")";

        // Each row joins one attendance row to its student, so a Student built here carries the
        // student's names plus one day's flags and date.
        try (Cursor asistenciaCursor = database.rawQuery(query, null)) {
            while (asistenciaCursor.moveToNext()) {
                // Flags are stored as text, and only the exact string "true" counts; any other
                // value, including another letter case, reads as false. A null column makes equals
                // throw, and the catch below logs it and keeps the records read so far.
                boolean asistencia = asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_ASISTENCIA")).equals("true");
                boolean retardo = asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_RETARDO")).equals("true");
                boolean falta = asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_FALTA")).equals("true");
                boolean no_trabaja = asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_NO_TRABAJA")).equals("true");
                boolean mala_conducta = asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_MALA_CONDUCTA")).equals("true");
                boolean falta_de_respeto = asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_FALTA_DE_RESPETO")).equals("true");
                boolean sin_tarea = asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_SIN_TAREA")).equals("true");
                boolean sin_libro = asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_SIN_LIBRO")).equals("true");
                boolean sin_uniforme = asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_SIN_UNIFORME")).equals("true");
                boolean salió_sin_permiso = asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_SALIO_SIN_PERMISO")).equals("true");
                boolean concepto_9 = asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_CONCEPTO_9")).equals("true");
                boolean concepto_10 = asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_CONCEPTO_10")).equals("true");
                boolean concepto_11 = asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_CONCEPTO_11")).equals("true");
                boolean concepto_12 = asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_CONCEPTO_12")).equals("true");
                boolean concepto_13 = asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_CONCEPTO_13")).equals("true");
                boolean concepto_14 = asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_CONCEPTO_14")).equals("true");
                boolean concepto_15 = asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_CONCEPTO_15")).equals("true");

                // This constructor takes the student fields, then ten flags, the date, then the
                // remaining seven concept flags, in that order.
                Student student = new Student(
                        asistenciaCursor.getInt(asistenciaCursor.getColumnIndex("_id")),
                        asistenciaCursor.getInt(asistenciaCursor.getColumnIndex("_LISTA_ID")),
                        asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_STUDENT_NAME")),
                        asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_EDAD")),
                        asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_STUDENT_SECOND_NAME")),
                        asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_GENERO")),
                        asistencia,
                        retardo,
                        falta,
                        no_trabaja,
                        mala_conducta,
                        falta_de_respeto,
                        sin_tarea,
                        sin_libro,
                        sin_uniforme,
                        salió_sin_permiso,
                        asistenciaCursor.getString(asistenciaCursor.getColumnIndex("_DATE")),
                        concepto_9,
                        concepto_10,
                        concepto_11,
                        concepto_12,
                        concepto_13,
                        concepto_14,
                        concepto_15
                );
                attendanceRecords.add(student);
            }
        } catch (Exception ex) {
            Log.w("error", ex.toString());
        }
        // Sorts by last name with a collator at primary strength, which ignores case and accents,
        // so "Álvarez" and "alvarez" compare equal. Collections.sort is stable, so equal names
        // keep query order.
        Collections.sort(attendanceRecords, new Comparator<Student>() {
            @Override
            public int compare(Student s1, Student s2) {
                Collator collator = Collator.getInstance(getResources().getConfiguration().locale);
                collator.setStrength(Collator.PRIMARY);
                return collator.compare(s1.getLastName(), s2.getLastName());
            }
        });
        return attendanceRecords;
    }

    /**
     * The attendance records of one student, out of those loaded for the whole list.
     */
    ArrayList<Student> recordsOf(Student student) {
        // Linear scan of all loaded records, keeping those whose id equals the student's id. It
        // runs once per student row, so the total work is students times records.
        ArrayList<Student> records = new ArrayList<>();
        for (Student record : attendanceRecords) {
            if (record.getId() == student.getId()) records.add(record);
        }
        return records;
    }

    /**
     * Builds the months names to query the database to then create headers on the report
     */
    public void buildMonthRange(){
        // Any exception, such as a year item that is not a number, is logged, and the lists stay
        // as built up to that point.
        try {
            /// creates a new ArrayList for the names of the months
            monthIsoKeys = new ArrayList<>();
            monthLabels = new ArrayList<>();

            String monthFrom, monthTo;

            // Spinner positions are zero-based, so position 0 becomes month "01" and position 11
            // becomes "12".
            if ((monthFromSpinner.getSelectedItemPosition() + 1) < 10) {
                monthFrom = "0" + (monthFromSpinner.getSelectedItemPosition() + 1);
            } else {
                monthFrom = "" + (monthFromSpinner.getSelectedItemPosition() + 1);
            }
            if (monthToSpinner.getSelectedItemPosition() + 1 < 10) {
                monthTo = "0" + (monthToSpinner.getSelectedItemPosition() + 1);
            } else {
                monthTo = "" + (monthToSpinner.getSelectedItemPosition() + 1);
            }
            // fromDate and toDate keep the MM/yyyy form, which the report header prints.
            fromDate = monthFrom + "/" + yearFromSpinner.getSelectedItem().toString();
            String fromDateIso = fromDate.substring(3) + "-" + fromDate.substring(0, 2);
            toDate = monthTo + "/" + yearToSpinner.getSelectedItem().toString();
            String toDateIso = toDate.substring(3) + "-" + toDate.substring(0, 2);

            // Walks every year from the start year to the end year. When the start year is after
            // the end year, the loop never runs and both lists stay empty.
            for (int i = Integer.parseInt(yearFromSpinner.getSelectedItem().toString()); i <= Integer.parseInt(yearToSpinner.getSelectedItem().toString()); i++) {
                // Multi-year range: the end year gets January to the end month, the start year
                // gets the start month to December, and any year between gets all twelve. November
                // of Y to February of Y+2 gives Y-11, Y-12, the twelve months of Y+1, then
                // (Y+2)-01 and (Y+2)-02.
                if (Integer.parseInt(yearFromSpinner.getSelectedItem().toString()) < Integer.parseInt(yearToSpinner.getSelectedItem().toString())) {
                    if (i == Integer.parseInt(yearToSpinner.getSelectedItem().toString())) {
                        for (int m = 1; m <= monthToSpinner.getSelectedItemPosition() + 1; m++) {
                            if (m < 10) {
                                monthKey = "0" + m + "/" + i;
                                // Both forms come from the zero-padded monthKey: substring(3) is
                                // the year and substring(0, 2) is the month, so "03/Y" becomes
                                // "Y-03".
                                monthKeyIso = monthKey.substring(3) + "-" + monthKey.substring(0, 2);
                                monthIsoKeys.add(monthKeyIso);
                                monthLabels.add(monthKey);
                            } else {
                                monthKey = m + "/" + i;
                                monthKeyIso = monthKey.substring(3) + "-" + monthKey.substring(0, 2);
                                monthIsoKeys.add(monthKeyIso);
                                monthLabels.add(monthKey);
                            }
                        }
                    } else if (i < (Integer.parseInt(yearToSpinner.getSelectedItem().toString()))) {
                        if (i == Integer.parseInt(yearFromSpinner.getSelectedItem().toString())) {
                            for (int m = monthFromSpinner.getSelectedItemPosition() + 1; m < 13; m++) {
                                if (m < 10) {
                                    monthKey = "0" + m + "/" + i;
                                    monthKeyIso = monthKey.substring(3) + "-" + monthKey.substring(0, 2);
                                    monthIsoKeys.add(monthKeyIso);
                                    monthLabels.add(monthKey);
                                } else {
                                    monthKey = m + "/" + i;
                                    monthKeyIso = monthKey.substring(3) + "-" + monthKey.substring(0, 2);
                                    monthIsoKeys.add(monthKeyIso);
                                    monthLabels.add(monthKey);
                                }
                            }
                        } else {
                            for (int m = 1; m < 13; m++) {
                                if (m < 10) {
                                    monthKey = "0" + m + "/" + i;
                                    monthKeyIso = monthKey.substring(3) + "-" + monthKey.substring(0, 2);
                                    monthIsoKeys.add(monthKeyIso);
                                    monthLabels.add(monthKey);
                                } else {
                                    monthKey = m + "/" + i;
                                    monthKeyIso = monthKey.substring(3) + "-" + monthKey.substring(0, 2);
                                    monthIsoKeys.add(monthKeyIso);
                                    monthLabels.add(monthKey);
                                }
                            }
                        }
                    }
                } else if (Integer.parseInt(yearFromSpinner.getSelectedItem().toString()) == Integer.parseInt(yearToSpinner.getSelectedItem().toString())) {
                    for (int m = monthFromSpinner.getSelectedItemPosition() + 1; m <= monthToSpinner.getSelectedItemPosition() + 1; m++) {
                        if (m < 10) {
                            monthKey = "0" + m + "/" + i;
                            monthKeyIso = monthKey.substring(3) + "-" + monthKey.substring(0, 2);
                            monthIsoKeys.add(monthKeyIso);
                            monthLabels.add(monthKey);
                        } else {
                            monthKey = m + "/" + i;
                            monthKeyIso = monthKey.substring(3) + "-" + monthKey.substring(0, 2);
                            monthIsoKeys.add(monthKeyIso);
                            monthLabels.add(monthKey);
                        }
                    }
                }
            }
        } catch (Exception ex){
            Log.i("ERROR: ", ex.toString());
        }
    }

    /**
     * Takes a month as MM/yyyy and sets firstWeekday and daysInMonth for it. The last day comes
     * from stepping one day back from the 1st of the next month, which handles leap years: "02/Y"
     * in a leap year yields 29.
     */
    public void computeDaysInMonth(String currentDate){
        try {
            java.util.Calendar calendar = java.util.Calendar.getInstance( );
            // Prefixing "01/" turns the month into its first day, so DAY_OF_WEEK on the next line
            // is the weekday of the 1st.
            calendar.setTime(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse("01/" + currentDate));
            firstWeekday = calendar.get(java.util.Calendar.DAY_OF_WEEK);

            String thisMonth = currentDate.substring(0,2);
            String thisYear = currentDate.substring(3, 7);
            String nextMonth = "";
            // Works out the next month as two digits and rolls the year over after December: "03"
            // gives "04", "09" gives "10", and "12" gives "01" with the year plus one.
            if(thisMonth.substring(0, 1).equals("0")){
                int value = Integer.parseInt(thisMonth.substring(1, 2));
                if(value < 9){
                    nextMonth = "0" + (value + 1);
                }
                else if(value < 12){
                    nextMonth = "" + (value + 1);
                }
                else if(value == 12){
                    thisYear = "" + (Integer.parseInt(thisYear) + 1);
                    nextMonth = "01";
                }
            }
            else{
                int value = Integer.parseInt(currentDate.substring(0, 2));
                if(value < 12){
                    nextMonth = "" + (value + 1);
                }
                else if(value == 12){
                    thisYear = "" + (Integer.parseInt(thisYear) + 1);
                    nextMonth = "01";
                }
            }

            // The next month's first day, for example "01/10/Y" for a September input.
            nextMonthStart = "01/" + nextMonth + "/" + thisYear;
            Calendar cal = Calendar.getInstance( );
            cal.setTime(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(nextMonthStart));
            cal.add(Calendar.DATE, -1); // One day before the next month start is the last day of this month
            Date date = cal.getTime();
            // Formatting the day of month as "dd" and parsing it back gives the count, for example
            // 30 for September.
            dateFormat = new SimpleDateFormat("dd", Locale.getDefault());
            dayText = dateFormat.format(date);
            daysInMonth = Integer.parseInt(dayText);
        }
        catch (ParseException ex){
            Log.i("ERROR on PdfReportActiv", ex.toString());
        }
    }

    /** Loads the names of the students that are in this group in order to create the lines of the report
     * and adding the name to the each line for each student to reconize them
     * @return the ArrayList<Student> students of students with all of its data
     */
    public ArrayList<Student> loadStudents(int listId){
        ArrayList<Student> students = new ArrayList<>();

        // Selects every student of the list. The three false arguments leave this row's flags
        // unset; the grid reads day flags only from records loaded by loadAttendance.
        try (Cursor estudianteCursor = database.rawQuery("SELECT * FROM ESTUDIANTES WHERE _LISTA_ID = " + listId, null)) {
            while (estudianteCursor.moveToNext()) {
                /// put the students from this list in an ArrayList
                Student student = new Student(
                        estudianteCursor.getInt(estudianteCursor.getColumnIndex("_id")),
                        estudianteCursor.getInt(estudianteCursor.getColumnIndex("_LISTA_ID")),
                        estudianteCursor.getString(estudianteCursor.getColumnIndex("_STUDENT_NAME")),
                        estudianteCursor.getString(estudianteCursor.getColumnIndex("_EDAD")),
                        estudianteCursor.getString(estudianteCursor.getColumnIndex("_STUDENT_SECOND_NAME")),
                        estudianteCursor.getString(estudianteCursor.getColumnIndex("_GENERO")),
                        false,
                        false,
                        false
                );
                students.add(student);
            }
        } catch (Exception ex) {
            Log.w("error", ex.toString());
        }
        // Same collator order as the attendance records, so report rows come out alphabetical by
        // last name, ignoring case and accents.
        Collections.sort(students, new Comparator<Student>() {
            @Override
            public int compare(Student s1, Student s2) {
                Collator collator = Collator.getInstance(getResources().getConfiguration().locale);
                collator.setStrength(Collator.PRIMARY);
                return collator.compare(s1.getLastName(), s2.getLastName());
            }
        });
        return students;
    }

    /**
     * Sets the report page and loads the months, the attendance records and the students of the report
     * @param listId the id of the list of the report
     */
    public void prepareReport(int listId){
        pageInfo = new PdfDocument.PageInfo.
                Builder(pageWidth, pageHeight, 1).create();
        pdfDocument = new PdfDocument();
        // buildMonthRange runs first because loadAttendance reads the monthIsoKeys it fills. The
        // writers called after this method read both month lists and fromDate and toDate.
        buildMonthRange();
        attendanceRecords = loadAttendance(listId, monthIsoKeys);
        students = loadStudents(listId);

        //start a page to draw on
        PdfDocument.Page myPage = pdfDocument.startPage(pageInfo);

    }

    /**
     * Check if the student has any activity in the database matching the date and the names of the student
     * @param records - records from the database
     * @param dateActual - global date actual - date to check against activity
     * @param studentSecondName - first second name of the student to check activity
     * @param studentLastName - last name of the student to check activity
     * @param listId - id of the list the student belongs to for verification
     * @return - true if the first matching record has the activity on that date, false otherwise
     */
    public boolean isPresent(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        // Returns the present flag of the first record with this date and list id, or false when
        // none matches. It is tested before the other attendance states.
        for(Student s: records){
            /// the first record of this particular date and this particular list decides
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ) {
                return s.isPresent();
            }
        }
        return false;
    }

    /**
     * First matching record's good-work flag, or false for a day without a record. Backs concept
     * 11.
     */
    public boolean hasGoodWork(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        for(Student s: records){
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ) {
                return s.hasGoodWork();
            }
        }
        return false;
    }

    /**
     * First matching record's bullying flag, or false for a day without a record. Backs concept
     * 12.
     */
    public boolean hasBullying(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        for(Student s: records){
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ) {
                return s.hasBullying();
            }
        }
        return false;
    }

    /**
     * First matching record's summons flag, or false for a day without a record. Backs concept 9.
     */
    public boolean hasSummons(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        for(Student s: records){
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ) {
                return s.hasSummons();
            }
        }
        return false;
    }

    /**
     * First matching record's bad-behaviour flag, or false for a day without a record. Backs
     * concept 3.
     */
    public boolean hasBadBehaviour(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        for(Student s: records){
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ) {
                return s.hasBadBehaviour();
            }
        }
        return false;
    }

    /**
     * First matching record's no-tools flag, or false for a day without a record. Backs concept
     * 14.
     */
    public boolean hasNoTools(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        for(Student s: records){
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ) {
                return s.hasNoTools();
            }
        }
        return false;
    }

    /**
     * First matching record's not-working flag, or false for a day without a record. Backs concept
     * 1.
     */
    public boolean hasNotWorking(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        for(Student s: records){
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ) {
                return s.isNotWorking();
            }
        }
        return false;
    }

    /**
     * First matching record's valuable-participation flag, or false for a day without a record.
     * Backs concept 8.
     */
    public boolean hasValuableParticipation(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        for(Student s: records){
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ) {
                return s.hasValuableParticipation();
            }
        }
        return false;
    }

    /**
     * First matching record's extra-point flag, or false for a day without a record. Backs concept
     * 10.
     */
    public boolean hasExtraPoint(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        for(Student s: records){
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ) {
                return s.hasExtraPoint();
            }
        }
        return false;
    }

    /**
     * A delay counts only without the absent flag, because late together with absent encodes a
     * justified absence.
     */
    public boolean isLate(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        for(Student s: records){
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ) {
                return s.isLate() & !s.isAbsent();
            }
        }
        return false;
    }

    /**
     * First matching record's left-classroom flag, or false for a day without a record. Backs
     * concept 7.
     */
    public boolean hasLeftClassroom(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        for(Student s: records){
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ) {
                return s.hasLeftClassroom();
            }
        }
        return false;
    }

    /**
     * First matching record's no-book flag, or false for a day without a record. Backs concept 5.
     */
    public boolean hasNoBook(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        for(Student s: records){
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ) {
                return s.hasNoBook();
            }
        }
        return false;
    }

    /**
     * First matching record's no-homework flag, or false for a day without a record. Backs concept
     * 4.
     */
    public boolean hasNoHomework(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        for(Student s: records){
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ) {
                return s.hasNoHomework();
            }
        }
        return false;
    }

    /**
     * Backs concept 6 by reading the uniform flag of the first matching record.
     */
    public boolean hasNoRegimental(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        for(Student s: records){
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ) {
                return s.hasNoUniform();
            }
        }
        return false;
    }

    /**
     * First matching record's suspension flag, or false for a day without a record. Backs concept
     * 13.
     */
    public boolean isSuspended(ArrayList<Student> records, String dateActual, String studentSecondName, String studentLastName, int listId) {
        for(Student s: records){
            if((s.getDate().equals(dateActual)) & (s.getListId() == listId) ) {
                return s.isSuspended();
            }
        }
        return false;
    }


    /**
     * Wires the screen. It reads the school, group, subject and list id passed in the intent,
     * opens the database, loads concept names, fills the year, month and report spinners, and sets
     * the button handlers. The list id is -1 when the intent carries none.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csv_report);

        String nameSchool = getIntent().getStringExtra("nameSchool");
        String group = getIntent().getStringExtra("group");
        String subject = getIntent().getStringExtra("subject");
        int listId = getIntent().getIntExtra("_list_id", -1);

        monthFromSpinner = (AppCompatSpinner) findViewById(R.id.spinner_month_from_csv);
        yearFromSpinner = (AppCompatSpinner) findViewById(R.id.spinner_year_from_csv);
        monthToSpinner = (AppCompatSpinner) findViewById(R.id.spinner_month_to_csv);
        yearToSpinner = (AppCompatSpinner) findViewById(R.id.spinner_year_to_csv);
        reportNameField = (EditText) findViewById(R.id.et_report_name_csv);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cl_report_activity_csv);

        // The same preferences file holds the concept switches read below and the free-report
        // count updated in createReport.
        SharedPreferences conf = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

        // Order matters: loadConcepts queries the handle openDatabase sets, and the report spinner
        // built below reads conceptNames.
        openDatabase();
        loadConcepts();

        // gets the month to load a particular activity as a default
        java.util.Calendar calendar = Calendar.getInstance();
        Date actDate = calendar.getTime();
        SimpleDateFormat sdfDayCurrent = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
        String currentDate = sdfDayCurrent.format(actDate);
        // In the MM/yyyy form the year occupies characters 3 to 6.
        int currentYear = Integer.parseInt(currentDate.substring(3, 7));
        // Nine years, from five before to three after the current one. Position 5 is the current
        // year, which both year spinners select below.
        String[]  aYears = {
                "" + (currentYear-5), "" + (currentYear-4), "" + (currentYear-3), "" + (currentYear-2), "" + (currentYear-1), "" + (currentYear), "" + (currentYear+1), "" + (currentYear+2), "" + (currentYear+3)
        };
        ArrayAdapter<String> yearFromAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, aYears);
        yearFromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearFromSpinner.setAdapter(yearFromAdapter);
        yearFromSpinner.setSelection(5);
        ArrayAdapter<String> yearToAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, aYears);
        yearToAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearToSpinner.setAdapter(yearToAdapter);
        yearToSpinner.setSelection(5);

        /// sets the months filters for the application
        String[] aMonths = getResources().getStringArray(R.array.months);

        ArrayAdapter<String> monthFromAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, aMonths);
        monthFromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthFromSpinner.setAdapter(monthFromAdapter);
        // Position 0 is replaced further down by the current month.
        monthFromSpinner.setSelection(0);
        ArrayAdapter<String> monthToAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, aMonths);
        monthToAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthToSpinner.setAdapter(monthToAdapter);
        monthToSpinner.setSelection(0);

        /// create the button to close the reports screen
        exitButton = (FancyButton) findViewById(R.id.btn_exit_csv_report);
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                onBackPressed();
            }
        });

        reportTypeSpinner = (AppCompatSpinner) findViewById(R.id.spinner_csv);

        // Replace by concept names selected to show in the report
        reportTypes = new ArrayList<>();
        // Attendance is always the first item, which createReport relies on when it subtracts one
        // from the position for concepts.
        reportTypes.add(getString(R.string.attendance));
        // Each concept is offered when its preference switch is on; a switch never set counts as
        // on. The label is the stored name, or the built-in string when the name is empty. Its
        // number goes into conceptIndexes in the same step, keeping the two lists aligned. Bad
        // behaviour (3) is listed before disrespect (2).
        if(conf.getBoolean("not_working_activation", true)){
            if(!conceptNames[0].equals("")) {
                reportTypes.add(conceptNames[0]);
            } else {
                reportTypes.add(getString(R.string.not_working));
            }
            conceptIndexes.add(1);
        }
        if(conf.getBoolean("bad_behaviour_activation", true)){
            if(!conceptNames[2].equals("")) {
                reportTypes.add(conceptNames[2]);
            } else {
                reportTypes.add(getString(R.string.bad_behaviour));
            }
            conceptIndexes.add(3);
        }
        if(conf.getBoolean("disrespect_activation", true)){
            if(!conceptNames[1].equals("")) {
                reportTypes.add(conceptNames[1]);
            } else {
                reportTypes.add(getString(R.string.disrespect));
            }
            conceptIndexes.add(2);
        }
        if(conf.getBoolean("no_homework_activation", true)){
            if(!conceptNames[3].equals("")) {
                reportTypes.add(conceptNames[3]);
            } else {
                reportTypes.add(getString(R.string.no_homework));
            }
            conceptIndexes.add(4);
        }
        if(conf.getBoolean("no_book_activation", true)){
            if(!conceptNames[4].equals("")) {
                reportTypes.add(conceptNames[4]);
            } else {
                reportTypes.add(getString(R.string.no_book));
            }
            conceptIndexes.add(5);
        }
        if(conf.getBoolean("no_regimental_activation", true)){
            if(!conceptNames[5].equals("")) {
                reportTypes.add(conceptNames[5]);
            } else {
                reportTypes.add(getString(R.string.no_regimental));
            }
            conceptIndexes.add(6);
        }
        if(conf.getBoolean("leaved_classroom_activation", true)){
            if(!conceptNames[6].equals("")) {
                reportTypes.add(conceptNames[6]);
            } else {
                reportTypes.add(getString(R.string.leaved_classroom));
            }
            conceptIndexes.add(7);
        }
        if(conf.getBoolean("participacion_valiosa_activation", true)){
            if(!conceptNames[7].equals("")) {
                reportTypes.add(conceptNames[7]);
            } else {
                reportTypes.add(getString(R.string.participacion_valiosa));
            }
            conceptIndexes.add(8);
        }
        if(conf.getBoolean("citatorio_activation", true)){
            if(!conceptNames[8].equals("")) {
                reportTypes.add(conceptNames[8]);
            } else {
                reportTypes.add(getString(R.string.citatorio));
            }
            conceptIndexes.add(9);
        }
        if(conf.getBoolean("punto_extra_activation", true)){
            if(!conceptNames[9].equals("")) {
                reportTypes.add(conceptNames[9]);
            } else {
                reportTypes.add(getString(R.string.punto_extra));
            }
            conceptIndexes.add(10);
        }
        if(conf.getBoolean("buen_trabajo_activation", true)){
            if(!conceptNames[10].equals("")) {
                reportTypes.add(conceptNames[10]);
            } else {
                reportTypes.add(getString(R.string.buen_trabajo));
            }
            conceptIndexes.add(11);
        }
        if(conf.getBoolean("bullying_activation", true)){
            if(!conceptNames[11].equals("")) {
                reportTypes.add(conceptNames[11]);
            } else {
                reportTypes.add(getString(R.string.bullying));
            }
            conceptIndexes.add(12);
        }
        if(conf.getBoolean("suspension_activation", true)){
            if(!conceptNames[12].equals("")) {
                reportTypes.add(conceptNames[12]);
            } else {
                reportTypes.add(getString(R.string.suspension));
            }
            conceptIndexes.add(13);
        }
        if(conf.getBoolean("no_tools_activation", true)){
            if(!conceptNames[13].equals("")) {
                reportTypes.add(conceptNames[13]);
            } else {
                reportTypes.add(getString(R.string.no_tools));
            }
            conceptIndexes.add(14);
        }

        ArrayAdapter<String> reportAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, reportTypes);
        reportAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reportTypeSpinner.setAdapter(reportAdapter);

        // Read by both writers through isChecked when a report is built.
        weekendCheckBox = (CheckBox) findViewById(R.id.cb_weekend_csv);

        // gets the present month
        int currentMonth = Integer.parseInt(currentDate.substring(0,2));
        // The month spinners are zero-based, so month 3 selects position 2.
        monthFromSpinner.setSelection(currentMonth - 1);
        monthToSpinner.setSelection(currentMonth - 1);

        createReportButton = (FancyButton) findViewById(R.id.btn_create_report_csv);
        createReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for an empty name. A name made of spaces passes and
                // turns into underscores in the file name.
                if (!reportNameField.getText().toString().matches("")){
                    try{
                        createReport(nameSchool, group, subject, listId);
                    } catch (Exception ex){
                        Log.w("error_create_csv_report", ex.toString());
                    }
                }
                else {
                    /// shows message for report name empty
                    Snackbar.make(coordinatorLayout, R.string.report_name_empty, Snackbar.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Closes the static handle shared by instances of this activity, if it is still open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null && database.isOpen()) database.close();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only a dialog that has been set is dismissed.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * Loads the data, writes the chosen CSV, and on success lowers the free-report count and opens
     * the CSV folder screen. A write failure shows an error snackbar and returns before the count
     * changes.
     */
    public void createReport(String nameSchool, String group, String subject, int listId){
        try {
            prepareReport(listId);
            int reportIndex = reportTypeSpinner.getSelectedItemPosition();
            // The attendance report is recognised by its label text; any other item is mapped by
            // position, so position p uses conceptIndexes.get(p - 1).
            if (reportTypeSpinner.getSelectedItem().toString().equals(getString(R.string.attendance))) {
                try {
                    writeAttendanceCsv(nameSchool, group, subject, listId);
                } catch (Exception ex) {
                    Log.w("error_create_csv_report", ex.toString());
                    Snackbar.make(coordinatorLayout, R.string.error, Snackbar.LENGTH_SHORT).show();
                    return;
                }
            }
            else {
                try {
                    /// the first spinner item is the attendance report, so concepts start at position 1
                    writeConceptCsv(nameSchool, group, subject, listId, conceptIndexes.get(reportIndex - 1));
                } catch (Exception ex) {
                    Log.w("error_create_csv_report", ex.toString());
                    Snackbar.make(coordinatorLayout, R.string.error, Snackbar.LENGTH_SHORT).show();
                    return;
                }
            }
            /// decreases the count of free reports left
            int value = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getInt("free_reports", 3);
            value--;
            if (value < 0) value = 0;
            SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit();
            editor.putInt("free_reports", value);
            editor.apply();

            try {
                Snackbar.make(coordinatorLayout, R.string.report_created_success, Snackbar.LENGTH_SHORT).show();
                //After generating the report open the report list activity that shows the list of CSV reports
                Intent myIntent = new Intent(this, ReportCsvFolderActivity.class);
                this.startActivity(myIntent);
            } catch(Exception e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
