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
import app.data.model.entity.Student;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds attendance and conduct report pages in a PDF. Each page lists students in rows and the
 * days of a period in columns, marks days where the chosen concept applies, and totals the marks
 * per student. The shared fields carry drawing state between pages.
 */
public class PdfReportActivity  extends AppCompatActivity {

    /*VARIABLES DE ACTIVITY*/
    AppCompatRadioButton conceptsRadio;
    EditText inputField;
    /*/VARIABLES DE ACTIVITY*/

    /*VARIABLES DE BD*/
    static SQLiteDatabase database;
    /*/VARIABLES DE BD*/

    /*VARIABLES DE CONFIGURACION*/

    CheckBox includeWeekendsBox;

    /*VARIABLES DE CONFIGURACION*/

    /* VARIABLES DE CONCEPTOS */
    String[] conceptNames=new String[14];
    String[] columnLabels=new String[14];

    /* VARIABLES DE CONCEPTOS */

    /*VARIABLES DE ALUMNO*/
    ArrayList<Student> students;
    /*VARIABLES DE ALUMNO*/

    /*VARIABLES DE FECHAS*/
    ArrayList<String> dates;
    int dayCount, firstDayOfWeek;
    /*VARIABLES DE FECHAS*/

    /*VARIABLES DE ASISTENCIA*/
    ArrayList<Student> attendanceRecords;
    String currentSession;
    /*VARIABLES DE ASISTENCIA*/

    /*VARIABLES DE GENERAR*/
    PdfDocument pdfDocument;
    PdfDocument.PageInfo pageInfo;
    PdfDocument.Page page;
    Canvas canvas;
    Paint paint;
    Rect lastRect;
    ArrayList<String> groupKeys;
    String groupKey;
    /**
     * Page size in PDF points. Every layout offset below is measured from these values.
     */
    int pageWidth = 595, pageHeight = 842;
    Integer[] rowYs;
    Integer[] attendance;
    //dibujar los dias
    int columnCount, nameColumnX;
    /**
     * Indexed by weekday with 0 for Sunday, the same order as firstDayOfWeek - 1.
     */
    String[] dayAbbreviations = {"D", "L", "M", "M", "J", "V", "S"};
    int columnWidth, gridLeft, currentY, bottomY, rowHeight, firstRowY;
    String dayText, dayText2 = "";
    //calcular totales
    Integer[] counts, eighthColumnValues, monthOptions, fourthColumnValues, groupOptions, lcValues, peValues, btValues,
            bValues, sValues, bbValues, cValues, fontOptions, columnTotals, lastRowY;
    int blackColor;
    /**
     * 1 hides the footer with the app name and logo.
     */
    int footerHidden;

    /**
     * Draws one whole report page: header, student rows, day grid with marks, per-row totals and
     * footer. selectionMode chooses the concept (1 to 14), and timeframe_id indexes dates and
     * groupKeys when concepts are selected.
     */
    public void drawReportPage(String txtShool, String txtGroupAndCycle, String txtSubject,
                               int numberPage, int selectionMode, int timeframe_id) {
        try {
            // 595 x 842 points is A4 at 72 points per inch. numberPage becomes the page number
            // inside the PdfDocument.
            pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, numberPage).create();
            // pdfDocument must already be created. The page started here is not finished in this
            // method.
            page = pdfDocument.startPage(pageInfo);
            canvas = page.getCanvas();
            paint = new Paint();
            blackColor = ContextCompat.getColor(this, com.pelmero.pasalista.R.color.black);
            paint.setColor(blackColor);
            // Small 8-point text keeps the header and up to 46 rows at 15 points apart on one
            // page.
            paint.setTextSize(8);
            canvas.drawText(getString(com.pelmero.pasalista.R.string.school) + ": " + txtShool, 20, 30, paint);
            canvas.drawText(getString(com.pelmero.pasalista.R.string.group_and_cycle) + ": " + txtGroupAndCycle, 20, 45, paint);
            canvas.drawText(getString(com.pelmero.pasalista.R.string.subject) + ": " + txtSubject, 20, 60, paint);

            // selectionMode n (1 to 14) reads conceptNames[n - 1]. An empty custom name falls back
            // to the built-in label for that concept. conceptNames entries must be non-null, or
            // equals throws. Modes outside 1 to 14 leave the header label out.
            if (conceptsRadio.isChecked() == true) {
                if (selectionMode == 1) {
                    if (!conceptNames[0].equals("")) {
                        // When concepts are selected, dates must hold an entry at timeframe_id, or
                        // get throws and the page ends early in the catch.
                        canvas.drawText(conceptNames[0] + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    } else {
                        canvas.drawText(getString(com.pelmero.pasalista.R.string.not_working) + ": " + dates.get(timeframe_id), pageWidth - 200, 30, paint);
                    }
                } else if (selectionMode == 3) {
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
                // Without concepts, the label is paired with currentSession instead of a date from
                // the list.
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

            dayText2 = "";

            boolean includeWeekends = includeWeekendsBox.isChecked();

            // This rule under the header at y 93 is also the top of every vertical grid line.
            lastRect= new Rect(20, 93, pageWidth - 20, 94);
            canvas.drawRect(lastRect, paint);
            bottomY = pageHeight - 20;

            // With no students, bottomY stays at pageHeight - 20, so the vertical grid lines run
            // to the bottom margin.
            if (students.size() > 0) {
                currentY = 90;
                if (students.size() > 46) {
                    // More than 46 rows at the fixed 15-point height would run past the bottom
                    // margin, so the height is shared out instead. For example, 60 students gives
                    // (842 - 90 - 30) / 60 = 12 points per row. Integer division rounds down, so
                    // rows never overflow. At 46 students the fixed height ends at 90 + 46 * 15 =
                    // 780.
                    rowHeight = (pageHeight - currentY - 30) / students.size();
                } else {
                    rowHeight = 15;
                }
                int counter = 1;
                for (Student student : students) {
                    currentY += rowHeight;
                    String studentInfo = student.getLastName() + " " + student.getName();
                    // Names longer than 42 characters are cut and ellipsised so they do not run
                    // into the day grid, which starts at x = 220.
                    if (studentInfo.length() > 42) {
                        studentInfo = studentInfo.substring(0, 42) + "...";
                    }
                    String studentDisplay = counter + ". " + studentInfo;
                    canvas.drawText(studentDisplay, 20, currentY, paint);

                    lastRect = new Rect(20, currentY + 3, pageWidth - 20, currentY + 4);
                    canvas.drawRect(lastRect, paint);
                    // bottomY follows the last row line, so every vertical line drawn later ends
                    // exactly at the table's bottom.
                    bottomY = currentY + 4;
                    counter++;
                }
            }
            //Dibujar los días HORIZONTALMENTE
            int firstDay = firstDayOfWeek; // 1=domingo, 2=lunes ... 7=sabado (puede ser 1,2,3,4,5,6,7)

            // Each day gets one column, plus six more so the width leaves room for the totals area
            // on the right.
            columnCount = dayCount + 2 + 4;

            nameColumnX = 220;

            // The space between the name column and the right margin is split evenly across the
            // day columns plus six extra columns. For example, 31 days gives 37 columns and (595 -
            // 220 - 35) / 37 = 9 points each.
            columnWidth = (pageWidth - nameColumnX - 35) / columnCount;
            // Left edge of the grid, drawn again with the same coordinates at gridLeft just below.
            lastRect = new Rect(nameColumnX, 93, nameColumnX + 1, bottomY);
            canvas.drawRect(lastRect, paint);

            // marcas por alumno en esta página
            int rowCount = students.size();
            // One counter per row, starting at zero, for the marks found on this page.
            Integer[] report = new Integer[rowCount];
            rowYs= new Integer[students.size()];
            for(int i=0;i<students.size();i++){
                report[i]=0;
            }

            // Walking the rows added rowHeight once per student, so subtracting that total gets
            // back the y where the first row starts (90 when there are students). Each day column
            // then walks down the rows again from this same start.
            firstRowY = currentY - (students.size() * rowHeight);

            gridLeft = nameColumnX;
            lastRect = new Rect(gridLeft, 93, gridLeft + 1, bottomY);
            canvas.drawRect(lastRect, paint);
            for (int i = 0; i < dayCount; i++) {
                lastRect = new Rect(gridLeft + columnWidth * (i + 1), 93, gridLeft + columnWidth * (i + 1) + 1, bottomY);
                canvas.drawRect(lastRect, paint);
                // fines de semana solo si se incluyen
                if ((firstDay - 1 + i) % 7 != 0 & (firstDay - 1 + i) % 7 != 6 | includeWeekends) {
                    // The letter sits 8 points left of the column's right line, so it falls inside
                    // that column.
                    canvas.drawText(dayAbbreviations[(firstDay - 1 + i) % 7], gridLeft + columnWidth * (i + 1) - 8, 88, paint);
                    // Day numbers are printed above the letters only on Mondays (1) and Fridays
                    // (5), so long months stay readable in narrow columns.
                    if (((firstDay - 1 + i) % 7 == 1) | ((firstDay - 1 + i) % 7 == 5)) {
                        canvas.drawText("" + (i + 1), gridLeft + columnWidth * (i + 1) - 8, 73, paint);
                    }
                    // Days are zero-padded to two digits so the lookup key has the form
                    // "<group>-05". The mark checks match against keys in this form.
                    if (i + 1 < 10) {
                        dayText = "0" + (i + 1);
                    } else {
                        dayText = "" + (i + 1);
                    }
                    currentY = firstRowY;
                    for (Student item : students) {
                        currentY = currentY + rowHeight;
                        if (selectionMode == 1) {
                            if (conceptsRadio.isChecked() == true) {
                                // The concepts radio picks the key source: groupKeys at
                                // timeframe_id when checked, otherwise the single groupKey. The
                                // header above makes the same choice between dates at timeframe_id
                                // and currentSession.
                                if (hasNotWorkingMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    // Every concept uses the same sign. The column position and
                                    // the header label tell the concepts apart.
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    // The count is stored by the student's position found through
                                    // the id, so report and rowYs stay aligned with the order of
                                    // students.
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasNotWorkingMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 3) {
                            if (conceptsRadio.isChecked() == true) {
                                if (hasBadBehaviourMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasBadBehaviourMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 2) {

                            if (conceptsRadio.isChecked() == true) {
                                if ( isAbsentOnDate(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if ( isAbsentOnDate(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 4) {
                            if (conceptsRadio.isChecked() == true) {
                                if (hasNoHomeworkMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasNoHomeworkMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 5) {
                            if (conceptsRadio.isChecked() == true) {
                                if (hasNoBookMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasNoBookMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 6) {
                            if (conceptsRadio.isChecked() == true) {
                                if (hasNoRegimentalMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasNoRegimentalMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 7) {
                            if (conceptsRadio.isChecked() == true) {
                                if (hasLeftClassroomMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasLeftClassroomMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 8) {
                            if (conceptsRadio.isChecked() == true) {
                                if (hasValuableParticipationMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasValuableParticipationMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 9) {
                            if (conceptsRadio.isChecked() == true) {
                                if (hasCitationMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasCitationMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 10) {
                            if (conceptsRadio.isChecked() == true) {
                                if (hasExtraPointMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasExtraPointMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 11) {
                            if (conceptsRadio.isChecked() == true) {
                                if (hasGoodWorkMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasGoodWorkMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 12) {
                            if (conceptsRadio.isChecked() == true) {
                                if (hasBullyingMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasBullyingMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 13) {
                            if (conceptsRadio.isChecked() == true) {
                                if (hasSuspensionMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasSuspensionMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        else if (selectionMode == 14) {
                            if (conceptsRadio.isChecked() == true) {
                                if (hasNoToolsMark(attendanceRecords, groupKeys.get(timeframe_id) + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            } else {
                                if (hasNoToolsMark(attendanceRecords, groupKey + "-" + dayText, item.getName(), item.getLastName(),
                                        item.getId())) {
                                    canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.no_trabaja_sign), gridLeft + columnWidth * (i + 1) - 6, currentY, paint);
                                    int rowIndex = indexOfStudent(item.getId(), students);
                                    Integer currentCount = report[rowIndex];
                                    report[rowIndex] = (report[rowIndex]) + 1;
                                }
                            }
                        }
                        // Rows get their y here, and only inside a drawn day column. If no day
                        // column is drawn, the entries stay null, and unboxing them for the totals
                        // below throws. The catch at the end reports that as an error.
                        rowYs[indexOfStudent(item.getId(), students)] = currentY;
                    }
                }
            }

            for (int index = 0; index < rowCount; index++) {
                // Each row's mark count goes in the totals column at x = 562, between the divider
                // lines at 560 and 575.
                canvas.drawText(report[index].toString(), pageWidth - 20 - 13, rowYs[index], paint);

            }

            //fin de la recorrida horizontal

            //*********************************************//
            // calcular totales en cada sección

            if (conceptsRadio.isChecked() == true) {
                // Mode 1 adds into fourthColumnValues. The array names do not follow the concept
                // order, so keep this mapping when adding modes.
                if (selectionMode == 1) {
                    for (int count = 0; count < rowCount; count++) {
                        fourthColumnValues[count] = fourthColumnValues[count] + report[count];
                    }
                }
                if (selectionMode == 3) {
                    for (int count = 0; count < rowCount; count++) {
                        bbValues[count] = bbValues[count] + report[count];
                    }
                }
                // Mode 2 is checked after mode 3 here and in the day loop. Only the numeric value
                // matters, not the order.
                if (selectionMode == 2) {
                    for (int count = 0; count < rowCount; count++) {
                        columnTotals[count] = columnTotals[count] + report[count];
                    }
                }
                if (selectionMode == 4) {
                    for (int count = 0; count < rowCount; count++) {
                        groupOptions[count] = groupOptions[count] + report[count];
                    }
                }
                if (selectionMode == 5) {
                    for (int count = 0; count < rowCount; count++) {
                        eighthColumnValues[count] = eighthColumnValues[count] + report[count];
                    }
                }
                if (selectionMode == 6) {
                    for (int count = 0; count < rowCount; count++) {
                        fontOptions[count] = fontOptions[count] + report[count];
                    }
                }
                if (selectionMode == 7) {
                    for (int count = 0; count < rowCount; count++) {
                        lcValues[count] = lcValues[count] + report[count];
                    }
                }
                if (selectionMode == 8) {
                    for (int count = 0; count < rowCount; count++) {
                        counts[count] = counts[count] + report[count];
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

                        monthOptions[count] = monthOptions[count] + report[count];
                    }
                }
            }
            // fin de la sección
            //*********************************************

            //LINEA VERTICAL DIVISORIA DE LA COLUMNA DE TOTALES
            lastRect= new Rect(pageWidth-20-15, 93, pageWidth-20-15 + 1, bottomY);
            canvas.drawRect(lastRect, paint);

            lastRect = new Rect(pageWidth-20, 93, pageWidth-20 + 1, bottomY);
            canvas.drawRect(lastRect, paint);
            canvas.drawText(getString(com.pelmero.pasalista.R.string.total_sign), pageWidth - 20 - 13, 90, paint);

            // Page number in the bottom right, above the footer band.
            canvas.drawText(numberPage + "", pageWidth - 40, pageHeight - 40, paint);
            // A value of 1 hides the footer. Any other value, including the default 0, shows it.
            if (footerHidden != 1) {
                // This local paint shadows the field, so the 12-point footer text does not change
                // the 8-point paint used elsewhere.
                Paint paint = new Paint();
                blackColor = ContextCompat.getColor(this, com.pelmero.pasalista.R.color.black);
                paint.setColor(blackColor);
                paint.setTextSize(12);
                canvas.drawText(getResources().getString(com.pelmero.pasalista.R.string.app_name), 30 + 30, pageHeight - 25, paint);
                Rect rect = new Rect();
                // The logo is scaled into a 20 x 20 box at the bottom left. The app name is drawn
                // to its right, starting at x = 60.
                rect.set(30, pageHeight - 20 - 20, 30 + 20, pageHeight - 20);
                Bitmap logo = BitmapFactory.decodeResource(getResources(), com.pelmero.pasalista.R.drawable.ic_pasalista);
                // The logo is drawn with the field paint, not the 12-point local one declared
                // above.
                canvas.drawBitmap(logo, null, rect, this.paint);
            }
        } catch (Exception e) {
            // Any failure while drawing ends this page early. It is shown to the user and logged,
            // not rethrown, so the caller carries on with a partly drawn page.
            Toast.makeText(getApplicationContext(), "ERROR_report_type: " + e.toString(), Toast.LENGTH_LONG).show();
            Log.w("ERROR_report_type", e.toString());
        } //end of catch

    }

}
