package com.pelmero.pasalista.report;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import com.pelmero.pasalista.R;
import core.data.model.records.StudentRecord;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Screen that builds a PDF report of student indicators over a month/year range; the spinners,
 * checkboxes and PDF tools are held as fields for the other methods.
 */
public class PdfReportActivity extends AppCompatActivity {
    static SQLiteDatabase database;

    ArrayList<String> groupKeys;
    ArrayList<StudentRecord> attendanceRecords;
    ArrayList<String> dates;
    ArrayList<StudentRecord> studentList;

    String currentSession;
    EditText inputField;

    // Month/year selection spinners
    AppCompatSpinner startMonthSpinner, endMonthSpinner;
    AppCompatSpinner startYearSpinner, endYearSpinner;
    TextView pageCountText;

    // PDF drawing tools
    PdfDocument document;
    PdfDocument.PageInfo pageInfo;
    Canvas canvas;
    Paint paint;

    int pageCount;
    // A4 dimensions in points (72 dpi): 595 x 842
    int pageWidth = 595;
    int pageHeight = 842;
    String startDate;
    String endDate;
    Integer[] monthOptions;
    Integer[] lcValues;
    // Checkboxes for each indicator
    CheckBox
            absenceBox, lateBox, noBookBox, noHomeworkBox, noToolsBox,
            noRegimentalBox, notWorkingBox, valuableParticipationBox,
            disrespectBox, badBehaviourBox, cBox, btBox, suspensionBox, bullyingBox;

    // ——————————————————————————————————————————————————————
    // Helper: look up a flag of the first record matching key and student ID
    // ——————————————————————————————————————————————————————
    public boolean lookupBookMissing(ArrayList<StudentRecord> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        // Only the first record with the same key and student ID is read, so a later duplicate for
        // that pair is never looked at. dateKey and extraKey take no part in the match. No match
        // gives false.
        for (StudentRecord record : list) {
            // match both the key and the student ID
            boolean d = record.getKey().equals(groupKey);
            // The ID check is added after the key check; a record with a null key fails with an
            // exception before the ID is tested.
            d &= record.getStudentId() == valueToMatch;
            if (d) {
                boolean flag = record.isBookMissing();
                return flag;
            }
        }
        return false;
    }

    /**
     * Same first-match rule as lookupBookMissing, reading the homework flag.
     */
    public boolean lookupHomeworkMissing(ArrayList<StudentRecord> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        for (StudentRecord record : list) {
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

    /**
     * Same first-match rule, reading the tools flag.
     */
    public boolean lookupToolsMissing(ArrayList<StudentRecord> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        for (StudentRecord record : list) {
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

    /**
     * One page per checked indicator checkbox; with all fourteen checked this returns 14.
     */
    public int countCheckedPages() {
        int pages = 0;
        if (notWorkingBox.isChecked()) pages++;
        if (badBehaviourBox.isChecked()) pages++;
        if (disrespectBox.isChecked()) pages++;
        if (noHomeworkBox.isChecked()) pages++;
        if (noBookBox.isChecked()) pages++;
        if (noRegimentalBox.isChecked()) pages++;
        if (lateBox.isChecked()) pages++;
        if (valuableParticipationBox.isChecked()) pages++;
        if (cBox.isChecked()) pages++;
        if (absenceBox.isChecked()) pages++;
        if (btBox.isChecked()) pages++;
        if (bullyingBox.isChecked()) pages++;
        if (suspensionBox.isChecked()) pages++;
        if (noToolsBox.isChecked()) pages++;
        return pages;
    }

    /**
     * Same first-match rule, reading the uniform flag.
     */
    public boolean lookupUniformMissing(ArrayList<StudentRecord> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        for (StudentRecord record : list) {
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

    /**
     * Same first-match rule; unlike the others this flag is a positive indicator.
     */
    public boolean lookupValuableParticipation(ArrayList<StudentRecord> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        for (StudentRecord record : list) {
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

    /**
     * Counts the months between the start and end selections, both ends included, and turns that
     * count into pages through computePoints.
     */
    public void updatePageCount() {
        int startYear = Integer.parseInt(startYearSpinner.getSelectedItem().toString());
        int endYear = Integer.parseInt(endYearSpinner.getSelectedItem().toString());
        // Spinner positions are zero-based, so one is added to get months 1 to 12.
        int startMonth = startMonthSpinner.getSelectedItemPosition() + 1;
        int endMonth = endMonthSpinner.getSelectedItemPosition() + 1;
        int d = 0;

        // When the start year is after the end year, no count is made and the previous pageCount
        // is shown again.
        if (startYear <= endYear) {
            for (int a = startYear; a <= endYear; a++) {

                // In the final year only months up to endMonth count: from January when the range
                // spans years, from startMonth when both ends share one year.
                if (a == endYear) {
                    if (startYear < endYear) {
                        for (int b = 1; b <= endMonth; b++) {
                            d++;
                        }
                    } else {
                        // With the same year and startMonth after endMonth this loop never runs,
                        // so d stays 0 and the 0 goes to computePoints.
                        for (int f = startMonth; f <= endMonth; f++) {
                            d++;
                        }
                    }
                } else if (a == startYear) {
                    // The first year of a multi-year range counts from startMonth to December;
                    // each year in between adds all 12. For example, 11/2023 to 02/2024 gives 2 +
                    // 2 = 4 months.
                    for (int c = startMonth; c <= 12; c++) {
                        d++;
                    }
                } else {
                    for (int c = 1; c <= 12; c++) {
                        d++;
                    }
                }

            }
            pageCount = computePoints(d);
            pageCountText.setText(getString(R.string.pages) + " " + pageCount);
        } else {
            pageCountText.setText(getString(R.string.pages) + " " + pageCount);
        }
        // This case only rewrites the label with the pageCount that was just stored; it changes no
        // value.
        if(startYear==endYear){
            if(startMonth>endMonth){
                pageCountText.setText(getString(R.string.pages) + " " + pageCount);
            }
        }
    }

    public boolean lookupUnjustifiedAbsence(ArrayList<StudentRecord> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        for (StudentRecord record : list) {
            // match both the key and the student ID
            boolean d = record.getKey().equals(groupKey);
            d&= record.getStudentId() == valueToMatch;
            if(d){
                // An absence counts here only when it is not justified. The non-short-circuit &
                // still calls isJustified even when the student was present.
                boolean result = record.isAbsent() & !record.isJustified();
                return result;
            }
        }
        return false;
    }

    /**
     * Same first-match rule, reading the disrespect flag.
     */
    public boolean lookupDisrespect(ArrayList<StudentRecord> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        for (StudentRecord record : list) {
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

    /**
     * Same first-match rule, reading the bad-behaviour flag.
     */
    public boolean lookupBadBehaviour(ArrayList<StudentRecord> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        for (StudentRecord record : list) {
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

    /**
     * Same first-match rule, reading the suspension flag.
     */
    public boolean lookupSuspension(ArrayList<StudentRecord> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        for (StudentRecord record : list) {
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

    /**
     * Same first-match rule, reading the bullying flag.
     */
    public boolean lookupBullying(ArrayList<StudentRecord> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        for (StudentRecord record : list) {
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

    /**
     * Same first-match rule, reading the lateness flag.
     */
    public boolean lookupLate(ArrayList<StudentRecord> list, String groupKey, String dateKey, String extraKey, int valueToMatch) {

        for (StudentRecord record : list) {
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

    /**
     * Compares two "MM/yyyy" strings by the month they fall in, so any day within a month compares
     * equal; returns true when the first is not after the second.
     */
    public boolean isDateNotAfter(String dateString1, String dateString2) {

        SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
        boolean x;
        try {
            // A parse failure (null input or a wrong format) drops to the catch and yields false,
            // so a bad date reads as "after" rather than stopping the report.
            Date date1 = sdf.parse(dateString1);
            Date date2 = sdf.parse(dateString2);
            int x_ = date1.compareTo(date2);
            x = x_ <= 0;
            return x;
        } catch (Exception e) {
            x = false;
            // The message is shown to the user and also logged, and the method still returns
            // false.
            Toast.makeText(getApplicationContext(), "error_create_pdf_rep: " + e.toString(), Toast.LENGTH_LONG).show();
            Log.w("error_date", e.toString());
        }
        return x;
    }
}
