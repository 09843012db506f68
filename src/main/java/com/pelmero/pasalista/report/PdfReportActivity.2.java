package com.pelmero.pasalista.report;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import com.pelmero.pasalista.R;
import common.data.model.entities.Student;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PdfReportActivity extends AppCompatActivity {

    AppCompatRadioButton conceptsRadio;
    EditText inputField;
    CheckBox includeWeekendsBox;
    static SQLiteDatabase database;
    int docCount;

    //VARIABLES FOR PDF CREATION
    PdfDocument pdfDocument;
    Paint paint;
    ArrayList<String> groupKeys;

    int pageWidth = 595;
    int pageHeight = 842;
    int rowHeight;
    int columnCount;
    int nameColumnX;
    int firstDayOfWeek;
    int columnWidth;
    int dayCount;
    int currentY;
    int firstRowY;
    int gridLeft;
    int bottomY;

    // Shapes colors
    int blackColor;

    String currentSession;
    String groupKey;

    //THINGS TO DRAW
    Integer[] attendanceCounts;
    Integer[] delayCounts;
    Integer[] absenceCounts;
    Integer[] justifiedCounts;
    Integer[] rowYs;

    Integer[] attendance;
    Integer[] delays;
    Integer[] absences;
    Integer[] justifiedAbsences;
    Integer[] counts;
    Integer[] columnTotals;
    Integer[] fourthColumnValues;
    String dayText2 = "";
    PdfDocument.PageInfo pageInfo;
    PdfDocument.Page page;
    Canvas canvas;
    Rect lastRect;
    Integer[] lastRowY;
    ArrayList<String> dates;
    String[] dayAbbreviations = {"D", "L", "M", "M", "J", "V", "S"};
    String dayText;
    int footerHidden;

    ArrayList<Student> students;
    ArrayList<Student> attendanceRecords;

    /**
     * Draws one report page: a header, one row per student, one column per day with a mark for
     * each recorded status, and four total columns on the right. Any exception is caught and shown
     * as a toast, so a failure can leave the page started but not finished.
     */
    public void drawReportPage(String schoolTitle, String groupTitle, String subjectTitle, int pageNumber, int dateRangeIndex) {
        new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        dayText2 = "";
        try {
            // Define page dimensions and create a new page in the PDF document
            pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create();
            // The page is started here but never finished in this method; the caller has to finish
            // it before starting the next page.
            page = pdfDocument.startPage(pageInfo);
            boolean includeWeekends = includeWeekendsBox.isChecked();

            // Get the canvas object from the page and initialize the paint object
            canvas = page.getCanvas();
            paint = new Paint();

            /* Black */
            blackColor = ContextCompat.getColor(this, R.color.black);
            paint.setColor(blackColor);
            paint.setTextSize(8f);

            /*TOP OF THE PDF*/
            canvas.drawText(getString(R.string.school) + ": " + schoolTitle, 20, 30, paint);
            canvas.drawText(getString(R.string.group_and_cycle) + ": " + groupTitle, 20, 45, paint);
            canvas.drawText(getString(R.string.subject) + ": " + subjectTitle, 20, 60, paint);
            if (conceptsRadio.isChecked()) {
                // In concepts mode the header shows the date range picked by dateRangeIndex, which
                // must be a valid index into dates.
                canvas.drawText(getString(R.string.attendance_report) + ": " + dates.get(dateRangeIndex), pageWidth - 200, 30, paint);
            } else {
                canvas.drawText(getString(R.string.attendance_report) + ": " + currentSession, pageWidth - 200, 30, paint);
            }

            lastRect = new Rect(20, 93, pageWidth - 20, 94);
            canvas.drawRect(lastRect, paint); // row

            bottomY = pageHeight - 20;

            if (students.size() > 0) {
                currentY = 90;
                // Up to 46 students fit at 15 points per row. With more, the rows share the space
                // between y=90 and 30 points above the bottom edge; for example 60 students give
                // (842-90-30)/60 = 12.
                if (students.size() > 46)
                    rowHeight = ((pageHeight - currentY) - 30) / students.size();
                else
                    rowHeight = 15;

                int studentIndex = 1;
                for (final Student student : students) {
                    currentY = currentY + rowHeight;
                    String fullName = student.getLastName() + " " + student.getFirstName();

                    // Long names are cut to 42 characters plus "..." so that they stay left of the
                    // grid, which starts at x=220.
                    if (fullName.length() > 42) {
                        String firstPart = fullName.substring(0, 42);
                        fullName = firstPart + "...";
                    }

                    canvas.drawText(studentIndex + ". " + fullName, 20, currentY, paint);
                    lastRect = new Rect(20, currentY + 3, pageWidth - 20, currentY + 4);
                    canvas.drawRect(lastRect, paint); // row

                    // bottomY follows the last row line, so the vertical grid lines end at the
                    // last student. With no students it stays at pageHeight-20.
                    bottomY = currentY + 4;
                    studentIndex = studentIndex + 1;
                }
            }

            // Besides one column per day, 2 + 4 more columns are counted, so the day columns are
            // narrower than the space alone would allow. For example 31 days give (595-220-35)/37
            // = 9 points each.
            columnCount = dayCount + 2 + 4;
            nameColumnX = 220;
            columnWidth = (pageWidth - nameColumnX - 35) / columnCount;
            lastRect = new Rect(nameColumnX, 93, nameColumnX + 1, bottomY);
            canvas.drawRect(lastRect, paint); // col

            attendanceCounts = new Integer[students.size()];
            delayCounts = new Integer[students.size()];
            absenceCounts = new Integer[students.size()];
            justifiedCounts = new Integer[students.size()];

            rowYs = new Integer[students.size()];
            // The counters are boxed Integers and start as null, so they must be zeroed before the
            // += steps below.
            for (int i = 0; i < students.size(); i++) {
                attendanceCounts[i] = 0;
                delayCounts[i] = 0;
                absenceCounts[i] = 0;
                justifiedCounts[i] = 0;
            }
            // This subtracts the sum of the row heights from the last row's y, which gives back
            // the starting y of 90 used before the rows were drawn.
            firstRowY = currentY - rowHeight * students.size();
            gridLeft = nameColumnX;

            for (int i = 0; i < dayCount; i++) {
                // Grid lines are drawn for every day, weekends included, so the columns keep their
                // spacing even when the weekend labels are left out.
                lastRect = new Rect(gridLeft + columnWidth * (i + 1), 93, gridLeft + columnWidth * (i + 1) + 1, bottomY);
                canvas.drawRect(lastRect, paint);

                // NOT CREATE WEEKENDS--------------------------
                if (((firstDayOfWeek - 1 + i) % 7 == 0 | (firstDayOfWeek - 1 + i) % 7 == 6) & !includeWeekends) {
                    // Ignore...
                } else {
                    canvas.drawText(dayAbbreviations[(firstDayOfWeek - 1 + i) % 7], gridLeft + columnWidth * (i + 1) - 8, 88, paint);

                    // The day number appears only above Mondays (1) and Fridays (5), so the header
                    // stays readable in narrow columns.
                    if ((firstDayOfWeek - 1 + i) % 7 == 1 | (firstDayOfWeek - 1 + i) % 7 == 5) {
                        canvas.drawText((i + 1) + "", gridLeft + columnWidth * (i + 1) - 8, 73, paint);
                    }

                    // DRAW SIGNS -----
                    dayText = ((i + 1) < 10) ? "0" + (i + 1) : (i + 1) + "";
                    currentY = firstRowY;

                    for (final Student student : students) {
                        currentY = currentY + rowHeight;
                        // Concepts mode builds its key from groupKeys at dateRangeIndex. The other
                        // mode uses the single groupKey.
                        if (conceptsRadio.isChecked()) {
                            // The checks run in a fixed order: attendance, delay, absence, excused
                            // absence. Each day and student gets at most one mark and one count,
                            // even if more than one lookup would match.
                            if (lookupOptionA(attendanceRecords, groupKeys.get(dateRangeIndex) + "-" + dayText, student.getFirstName(), student.getLastName(), student.getId())) {
                                canvas.drawText(getResources().getString(R.string.asistencia_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                Integer[] numArray = attendanceCounts;
                                int index = indexOfStudent(student.getId(), students);
                                numArray[index] = numArray[index] + 1;
                            } else if (lookupFlagNotW(attendanceRecords, groupKeys.get(dateRangeIndex) + "-" + dayText, student.getFirstName(), student.getLastName(), student.getId())) {
                                canvas.drawText(getResources().getString(R.string.retardo_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                Integer[] numArray = delayCounts;
                                int index = indexOfStudent(student.getId(), students);
                                numArray[index] = numArray[index] + 1;
                            } else if (isTardyUnexcused(attendanceRecords, groupKeys.get(dateRangeIndex) + "-" + dayText, student.getFirstName(), student.getLastName(), student.getId())) {
                                canvas.drawText(getResources().getString(R.string.falta_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                Integer[] numArray = absenceCounts;
                                int index = indexOfStudent(student.getId(), students);
                                numArray[index] = numArray[index] + 1;
                            } else if (isTardyExcused(attendanceRecords, groupKeys.get(dateRangeIndex) + "-" + dayText, student.getFirstName(), student.getLastName(), student.getId())) {
                                canvas.drawText(getResources().getString(R.string.falta_justificada_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                Integer[] numArray = justifiedCounts;
                                int index = indexOfStudent(student.getId(), students);
                                numArray[index] = numArray[index] + 1;
                            }

                        } else {
                            if (lookupOptionA(attendanceRecords, groupKey + "-" + dayText, student.getFirstName(), student.getLastName(), student.getId())) {
                                canvas.drawText(getResources().getString(R.string.asistencia_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                Integer[] numArray = attendanceCounts;
                                int index = indexOfStudent(student.getId(), students);
                                numArray[index] = numArray[index] + 1;
                            } else if (lookupFlagNotW(attendanceRecords, groupKey + "-" + dayText, student.getFirstName(), student.getLastName(), student.getId())) {
                                canvas.drawText(getResources().getString(R.string.retardo_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                Integer[] numArray = delayCounts;
                                int index = indexOfStudent(student.getId(), students);
                                numArray[index] = numArray[index] + 1;
                            } else if (isTardyUnexcused(attendanceRecords, groupKey + "-" + dayText, student.getFirstName(), student.getLastName(), student.getId())) {
                                canvas.drawText(getResources().getString(R.string.falta_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                Integer[] numArray = absenceCounts;
                                int index = indexOfStudent(student.getId(), students);
                                numArray[index] = numArray[index] + 1;
                            } else if (isTardyExcused(attendanceRecords, groupKey + "-" + dayText, student.getFirstName(), student.getLastName(), student.getId())) {
                                canvas.drawText(getResources().getString(R.string.falta_justificada_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                Integer[] numArray = justifiedCounts;
                                int index = indexOfStudent(student.getId(), students);
                                numArray[index] = numArray[index] + 1;
                            }
                        }

                        // The row y is only stored on days that are drawn. If every day is skipped
                        // as a weekend, rowYs stays null and the totals loop below throws.
                        rowYs[indexOfStudent(student.getId(), students)] = currentY;
                    }
                }
            }
            // Per-student totals in the right-hand columns
            int j = 0;
            // Totals go at fixed offsets from the right margin, independent of columnWidth, so
            // they line up with the four total columns drawn below.
            while (j < attendanceCounts.length) {
                canvas.drawText(attendanceCounts[j].toString(), pageWidth - 20 - 57, rowYs[j], paint);
                canvas.drawText(delayCounts[j].toString(), pageWidth - 20 - 42, rowYs[j], paint);
                canvas.drawText(absenceCounts[j].toString(), pageWidth - 20 - 27, rowYs[j], paint);
                canvas.drawText(justifiedCounts[j].toString(), pageWidth - 20 - 12, rowYs[j], paint);
                j++;
            }

            // In concepts mode this page's counts are added into totals that last across pages.
            // Those arrays must already hold zeroed entries, at least as many as there are
            // students.
            if (conceptsRadio.isChecked()) {
                for (int i = 0; i < attendanceCounts.length; i++) {
                    Integer[] numArray = attendance;
                    numArray[i] = numArray[i] + attendanceCounts[i];
                    numArray = delays;
                    numArray[i] = numArray[i] + delayCounts[i];
                    numArray = absences;
                    numArray[i] = numArray[i] + absenceCounts[i];
                    numArray = justifiedAbsences;
                    numArray[i] = numArray[i] + justifiedCounts[i];
                    lastRowY[i] = rowYs[i];
                }
            }

            int k = pageWidth;
            // These four rules and the one at pw4-20 mark off the total columns on the right.
            // Their x values are fixed offsets from the page width, independent of dayCount.
            lastRect = new Rect(k - 20 - 59, 93, k - 20 - 59 + 1, bottomY);
            canvas.drawRect(lastRect, paint); // col

            int pw = pageWidth;
            lastRect = new Rect(pw - 20 - 42 - 3, 93, pw - 20 - 42 - 3 + 1, bottomY);
            canvas.drawRect(lastRect, paint); // col

            int pw2 = pageWidth;
            lastRect = new Rect(pw2 - 20 - 25 - 5, 93, pw2 - 20 - 25 - 5 + 1, bottomY);
            canvas.drawRect(lastRect, paint); // col

            int pw3 = pageWidth;
            lastRect = new Rect(pw3 - 20 - 8 - 6, 93, pw3 - 20 - 8 - 8 + 1, bottomY);
            canvas.drawRect(lastRect, paint); // col

            int pw4 = pageWidth;
            lastRect = new Rect(pw4 - 20, 93, pw4 - 19, bottomY);
            canvas.drawRect(lastRect, paint); // col


            canvas.drawText(getString(R.string.attendance_sign), pageWidth - 20 - 54, 90, paint);
            canvas.drawText(getString(R.string.delay_sign), pageWidth - 20 - 38, 90, paint);
            canvas.drawText(getString(R.string.absence_sign), pageWidth - 20 - 24, 90, paint);
            canvas.drawText(getString(R.string.falta_justificada_sign), pageWidth - 20 - 9, 90, paint);

            // Draw the page number at the bottom right of the page
            canvas.drawText("" + pageNumber, pageWidth - 40, pageHeight - 40, paint);

            // The footer with the app name and logo is drawn unless footerHidden is exactly 1.
            if (footerHidden != 1) {
                /* Draw logo in footer*/
                Paint footerPaint = new Paint();
                blackColor = ContextCompat.getColor(this, R.color.black);
                footerPaint.setColor(blackColor);
                footerPaint.setTextSize(12f);

                canvas.drawText(getResources().getString(R.string.app_name), 60, (pageHeight - 25), footerPaint);
                Rect dest = new Rect();
                dest.set(30, pageHeight - 40, 50, pageHeight - 20);
                // The logo is decoded again for every page, and the bitmap is scaled into the
                // 20×20 dest rectangle.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pasalista);
                canvas.drawBitmap(bitmap, null, dest, paint);
            }

        } catch
        (Exception e) {
            Toast.makeText(getApplicationContext(), "ERROR_create_report: " + e.toString(), Toast.LENGTH_LONG).show();
            Log.w("ERROR_create_report", e.toString());
        }
    }
}
