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
import androidx.core.content.ContextCompat;
import com.pelmero.pasalista.R;
import core.data.model.entity.Student;
import java.util.ArrayList;

public class PdfReportActivity extends AppCompatActivity {
    // INITIALIZING VARIABLES
    static SQLiteDatabase database;
    ArrayList<Student> students;
    PdfDocument pdfDocument;
    Paint paint;
    PdfDocument.Page page;
    PdfDocument.PageInfo pageInfo;

    Canvas canvas;
    EditText inputField;
    Rect lastRect;
    CheckBox attendanceBox, notWorkingBox, badBehaviourBox, disrespectBox,
            noHomeworkBox, noBookBox, noRegimentalBox, lcBox, valuableParticipationBox, cBox, peBox,
            btBox, bullyingBox, suspensionBox, noToolsBox;
    /**
     * One custom header label per optional column, 14 in all, matching the 14 checkboxes other
     * than attendance. An empty string means the column uses its built-in label. Every element
     * must be non-null before drawing, because the header check calls equals on the element
     * itself.
     */
    String[] column_3_Checkboxes_names = new String[14];
    ArrayList<String> dates;
    int footerHidden, blackColor;
    int bottomY;
    Integer[] attendance, delays, absences, justifiedAbsences, rowYs, fourthColumnValues, eighthColumnValues,
            groupOptions, fontOptions, bbValues, lcValues, counts, cValues, peValues, btValues,
            bValues, sValues, disrespectValues, monthOptions;

    /**
     * A4 size in PostScript points (595 x 842). All the fixed x and y positions below assume this
     * size.
     */
    int pageWidth = 595;
    int pageHeight = 842;

    // Draws one report page: the header, the student rows, the selected columns and the footer.
    // Columns that don't fit go on a following page.
    public void drawReportPage(String school_name, String group_and_cycle, String subject, int pageNumber ){
        try {
            int pageDrawNumber = 0;
            int leftOverPages = 0;
            // Total number of optional columns to place. It is split below between this page and
            // one continuation page.
            int checkedPages = countCheckedPages();
            int pagesInThisPage;
            // 7 extra columns fit beside the attendance columns, 9 without them
            if (attendanceBox.isChecked()){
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
            // Dates must be non-empty. An empty list throws here, and the catch at the end of the
            // method reports it as a toast.
            canvas.drawText(getString(R.string.from) + ": " + dates.get(0), pageWidth - 200, 30, paint);
            canvas.drawText(getString(R.string.to) + ": " + dates.get(dates.size() - 1), pageWidth - 200, 45, paint);
            // A 1-point-tall rectangle serves as the horizontal rule under the header row. Column
            // labels are drawn at y = 89, just above it.
            lastRect = new Rect(20, 93, pageWidth - 20, 94);
            canvas.drawRect(lastRect, paint);

            int i = 1;
            int k = 0;
            bottomY = pageHeight - 20;
            for (Student student : students) {
                String lastName = student.getLastName() + " " + student.getFirstName();
                // Names longer than 42 characters are cut to 42 and given "...", so they stay left
                // of the first data column at x = 217. For example, a 50-character name prints as
                // 45 characters.
                if (lastName.length() > 42) {
                    lastName = lastName.substring(0, 42) + "...";
                }

                // rowYs must have at least one entry per student. Otherwise the index runs past
                // the end and the whole page aborts into the catch block.
                canvas.drawText(i + ". " + lastName, 20, rowYs[k], paint);
                // Underline for the row, 3 points below the text baseline.
                lastRect = new Rect(20, rowYs[k] + 3, pageWidth - 20, rowYs[k] + 4);
                canvas.drawRect(lastRect, paint);
                bottomY = rowYs[k] + 4;
                k++;
                i++;
            }

            // Data columns start at x = 220. The four attendance columns are 20 points apart (220,
            // 240, 260, 280), so when they are shown, optional columns begin at 320.
            int start_X_value = 220;
            if (attendanceBox.isChecked()) {
                // Vertical separators run from the header rule down to just below the last row in
                // rowYs, not the last student. rowYs therefore must be non-empty, and its last
                // entry sets the grid height.
                lastRect = new Rect(217, 93, 218, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                // Each value array is indexed in step with rowYs, so it must be no longer than
                // rowYs. Its entries must also be non-null, because toString is called on each
                // one.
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
            // First optional column. Since pageDrawNumber is still 0 here, pagesInThisPage > 0 is
            // the same test the later columns make with pageDrawNumber < pagesInThisPage.
            if (notWorkingBox.isChecked() && pagesInThisPage > 0) {
                // Each flag records that its column went onto this page. The continuation page
                // draws only checked columns whose flag is still false. This works because both
                // pages test the columns in the same order, so the leftovers are always the last
                // checked ones.
                no_working = true;
                lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (j = 0; j < fourthColumnValues.length; j++) {
                    canvas.drawText(fourthColumnValues[j].toString(), start_X_value, rowYs[j], paint);
                }
                // Custom labels are looked up by a fixed index per column, and that index does not
                // follow the drawing order. Bad behaviour uses index 2 and disrespect uses index
                // 1.
                if (!column_3_Checkboxes_names[0].equals(""))
                    canvas.drawText(column_3_Checkboxes_names[0], start_X_value, 89, paint);
                else
                    canvas.drawText(getString(R.string.NW), start_X_value, 89, paint);
                lastRect = new Rect(start_X_value + 17, 93, start_X_value + 18, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                // Each optional column is 40 points wide. With attendance, the seventh column
                // starts at 320 + 6 * 40 = 560. Without attendance, the ninth starts at 220 + 8 *
                // 40 = 540. Both stay left of the 575 right margin.
                start_X_value += 40;
                pageDrawNumber++;
            }
            boolean bad_behaviour = false;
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
            if (disrespectBox.isChecked() && pageDrawNumber < pagesInThisPage) {
                disrespect = true;
                lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (j = 0; j < disrespectValues.length; j++) {
                    canvas.drawText(disrespectValues[j].toString(), start_X_value, rowYs[j], paint);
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
                for (j = 0; j < groupOptions.length; j++) {
                    canvas.drawText(groupOptions[j].toString(), start_X_value, rowYs[j], paint);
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
                for (j = 0; j < eighthColumnValues.length; j++) {
                    canvas.drawText(eighthColumnValues[j].toString(), start_X_value, rowYs[j], paint);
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
                for (j = 0; j < fontOptions.length; j++) {
                    canvas.drawText(fontOptions[j].toString(), start_X_value, rowYs[j], paint);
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
            if (lcBox.isChecked() && pageDrawNumber < pagesInThisPage) {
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
                // From this column on, the closing separator sits at +14 instead of +17.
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
                for (j = 0; j < counts.length; j++) {
                    canvas.drawText(counts[j].toString(), start_X_value, rowYs[j], paint);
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
            if (peBox.isChecked() && pageDrawNumber < pagesInThisPage) {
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
            if (noToolsBox.isChecked() && pageDrawNumber < pagesInThisPage) {
                no_tools = true;
                lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                for (j = 0; j < monthOptions.length; j++) {
                    canvas.drawText(monthOptions[j].toString(), start_X_value, rowYs[j], paint);
                }
                if (!column_3_Checkboxes_names[13].equals(""))
                    canvas.drawText(column_3_Checkboxes_names[13], start_X_value, 89, paint);
                else
                    canvas.drawText(getString(R.string.NT), start_X_value, 89, paint);
                lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                canvas.drawRect(lastRect, paint);
                // Last column in the order. The advance here is never read afterwards.
                start_X_value += 15;
            }
            // The page number on the first page sits 40 points in from the right and bottom edges.
            // On the continuation page it sits 20 points in.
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

            // PdfDocument allows only one open page at a time. This page must be finished before
            // the continuation page is started.
            pdfDocument.finishPage(page);

            // Continuation page with the columns that didn't fit
            if (leftOverPages > 0){
                // The continuation page takes the next page number. A caller numbering later pages
                // has to skip it when leftover columns exist.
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

                // The student list is redrawn in full so the leftover columns line up with the
                // same rows as on the first page.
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

                // Leftover columns restart at x = 220 because the continuation page never shows
                // the attendance columns.
                start_X_value = 220;
                if (notWorkingBox.isChecked() && !no_working) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < fourthColumnValues.length; j++) {
                        canvas.drawText(fourthColumnValues[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    // The continuation page always uses the built-in labels, never the custom
                    // names in column_3_Checkboxes_names.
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
                    for (j = 0; j < disrespectValues.length; j++) {
                        canvas.drawText(disrespectValues[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.D), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 17, 93, start_X_value + 18, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    start_X_value += 40;
                }
                if (noHomeworkBox.isChecked() && !no_homework) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < groupOptions.length; j++) {
                        canvas.drawText(groupOptions[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.NH), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 17, 93, start_X_value + 18, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    start_X_value += 40;
                }
                if (noBookBox.isChecked() && !no_book) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < eighthColumnValues.length; j++) {
                        canvas.drawText(eighthColumnValues[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.NB), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 17, 93, start_X_value + 18, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    start_X_value += 40;
                }
                if (noRegimentalBox.isChecked() && !no_regimental) {
                    lastRect = new Rect(start_X_value - 3, 93, start_X_value - 2, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    for (j = 0; j < fontOptions.length; j++) {
                        canvas.drawText(fontOptions[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.NR), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 17, 93, start_X_value + 18, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                    start_X_value += 40;
                }
                if (lcBox.isChecked() && !lc) {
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
                    for (j = 0; j < counts.length; j++) {
                        canvas.drawText(counts[j].toString(), start_X_value, rowYs[j], paint);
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
                if (peBox.isChecked() && !pe) {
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
                    for (j = 0; j < monthOptions.length; j++) {
                        canvas.drawText(monthOptions[j].toString(), start_X_value, rowYs[j], paint);
                    }
                    canvas.drawText(getString(R.string.NT), start_X_value, 89, paint);
                    lastRect = new Rect(start_X_value + 14, 93, start_X_value + 15, rowYs[rowYs.length - 1] + 4);
                    canvas.drawRect(lastRect, paint);
                }
                // The continuation page footer is a single text line at the bottom margin, without
                // the icon.
                if (footerHidden != 1) {
                    canvas.drawText(getResources().getString(R.string.created_with_pasalista), 20, pageHeight - 20, paint);
                }
                canvas.drawText(pageNumber + "", pageWidth - 20, pageHeight - 20, paint);
                pdfDocument.finishPage(page);
            }
        }catch (Exception e){
            // Any failure while drawing ends the method here: empty dates, a short rowYs, a null
            // label or value, or a missing page. The error is shown to the user and logged under
            // the same tag.
            Toast.makeText(getApplicationContext(), "ERROR_last_page: " + e.toString(), Toast.LENGTH_LONG).show();
            Log.w("ERROR_last_page", e.toString());
        }
    }
}
