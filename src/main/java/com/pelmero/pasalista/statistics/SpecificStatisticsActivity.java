/*
 * Builds a report for one student from intent extras and the ASISTENCIAS table. Profile lines come
 * straight from the extras. Then each attendance row of the student between the two dates is
 * counted into four attendance classes and fourteen concept tallies. The four classes feed a pie
 * chart, and the concept tallies feed both a text list and a bar chart. The concept arrays are
 * parallel, so index i of CONCEPT_COLUMNS, CONCEPT_NAMES, CONCEPT_KEYS and the "name" extra must
 * describe the same concept, and empty extras hide their views through showLine and showRow
 * instead of printing blanks.
 */
package com.pelmero.pasalista.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.school.db.SchoolDatabaseHelper;

import com.pelmero.pasalista.R;

import im.dacer.androidcharts.BarView;
import im.dacer.androidcharts.PieHelper;
import im.dacer.androidcharts.PieView;

import java.util.ArrayList;

/**
 * One student's attendance statistics over a date range, opened from a row of StatisticsActivity.
 */
public class SpecificStatisticsActivity extends AppCompatActivity {

    /**
     * The ASISTENCIAS column, built-in name and activation key of each concept, in the order of the
     * CONCEPTS rows whose names arrive in the "name" extra.
     */
    private static final String[] CONCEPT_COLUMNS = {"_NO_TRABAJA", "_FALTA_DE_RESPETO", "_MALA_CONDUCTA", "_SIN_TAREA",
            "_SIN_LIBRO", "_SIN_UNIFORME", "_SALIO_SIN_PERMISO", "_CONCEPTO_9", "_CONCEPTO_10", "_CONCEPTO_11",
            "_CONCEPTO_12", "_CONCEPTO_13", "_CONCEPTO_14", "_CONCEPTO_15"};
    /**
     * Indexed by the same loop variable as CONCEPT_COLUMNS, so it must keep the same length and
     * order.
     */
    private static final int[] CONCEPT_NAMES = {R.string.not_working, R.string.disrespect, R.string.bad_behaviour,
            R.string.no_homework, R.string.no_book, R.string.no_regimental, R.string.leaved_classroom,
            R.string.participacion_valiosa, R.string.citatorio, R.string.punto_extra, R.string.buen_trabajo,
            R.string.bullying, R.string.suspension, R.string.no_tools};
    /**
     * A preference that was never written counts as switched on, because the lookup below defaults
     * to true.
     */
    private static final String[] CONCEPT_KEYS = {"not_working", "disrespect", "bad_behaviour", "no_homework",
            "no_book", "no_regimental", "leaved_classroom", "participacion_valiosa", "citatorio", "punto_extra",
            "buen_trabajo", "bullying", "suspension", "no_tools"};
    /** The 27 condition flags of _EXTRA4, in their stored order. */
    private static final int[] CONDITIONS = {R.string.TEA, R.string.SA, R.string.TDA, R.string.TMDA, R.string.TAE,
            R.string.TP, R.string.TD, R.string.ST, R.string.asma, R.string.dislexia, R.string.discalculia,
            R.string.disgrafia, R.string.epilepsia, R.string.DIL, R.string.DIM, R.string.DIG, R.string.DIP, R.string.PC,
            R.string.TH, R.string.TEL, R.string.PANE, R.string.sindactilia, R.string.celiaquia, R.string.motriz,
            R.string.auditiva, R.string.visual, R.string.visceral};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_statistics);

        Intent intent = getIntent();
        String fromDate = intent.getStringExtra("from_date");
        String toDate = intent.getStringExtra("to_date");
        // May be null or shorter than fourteen entries; the concept loop checks both before
        // indexing it.
        String[] conceptNames = intent.getStringArrayExtra("name");

        ((TextView) findViewById(R.id.tv_student_name_ss)).setText(intent.getStringExtra("second_name_student") + " "
                + intent.getStringExtra("name_student"));
        String gender = intent.getStringExtra("gender");
        // A null or empty gender stays as it is so showLine hides the line; "F" maps to the
        // feminine label and any other value maps to the masculine one.
        if (gender != null && !gender.equals("")) {
            gender = getString(gender.equals("F") ? R.string.femenino : R.string.masculino);
        }
        showLine(R.id.tv_gender_ss, getString(R.string.gender), gender);
        showLine(R.id.tv_birthday_ss, getString(R.string.birthday), intent.getStringExtra("birthday"));
        showLine(R.id.tv_email_ss, getString(R.string.hint_email), intent.getStringExtra("email"));
        showLine(R.id.tv_phone_ss, getString(R.string.hint_phone), intent.getStringExtra("phone"));
        showRow(R.id.ll_social_ss, R.id.tv_social_ss, intent.getStringExtra("_vulnerabilidad_social"));
        showRow(R.id.ll_economica_ss, R.id.tv_economica_ss, intent.getStringExtra("_vulnerabilidad_economica"));
        String conditions = "";
        // String.valueOf turns a missing extra into the text "null", which splits into one element
        // that is not "1", so no condition is listed. Position i maps to CONDITIONS[i]: for
        // "0,1,0" only the second condition is shown, and flags past the 27th are ignored.
        String[] flags = String.valueOf(intent.getStringExtra("_condiciones")).split(",");
        for (int i = 0; i < CONDITIONS.length && i < flags.length; i++) {
            if (flags[i].equals("1")) {
                // Joins the selected names with ", ", with no separator before the first.
                conditions += (conditions.equals("") ? "" : ", ") + getString(CONDITIONS[i]);
            }
        }
        showRow(R.id.ll_condiciones_ss, R.id.tv_condiciones_ss, conditions);
        showLine(R.id.tv_comment_ss, getString(R.string.comment), intent.getStringExtra("_comment"));
        showLine(R.id.tv_school_name_ss, getString(R.string.school), intent.getStringExtra("school_name"));
        showLine(R.id.tv_group_ss, getString(R.string.group_and_cycle), intent.getStringExtra("group"));
        showLine(R.id.tv_subject_ss, getString(R.string.subject), intent.getStringExtra("subject"));
        showLine(R.id.tv_desde_ss, getString(R.string.from), fromDate);
        showLine(R.id.tv_hasta_ss, getString(R.string.to), toDate);

        ImageView photoView = findViewById(R.id.iv_student_ss);
        String imagePath = intent.getStringExtra("_image_path");
        // decodeFile gives null for a file it cannot read, which hides the photo the same way a
        // missing path does.
        Bitmap photo = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (photo != null) {
            photoView.setImageBitmap(photo);
        } else {
            photoView.setVisibility(View.GONE);
        }

        // Same classification as GeneralStatisticsActivity: late and absent together is a justified absence.
        int attendance = 0, delays = 0, absences = 0, justified = 0;
        // Slot i counts the rows whose CONCEPT_COLUMNS[i] is "true".
        int[] conceptCounts = new int[CONCEPT_COLUMNS.length];
        SQLiteDatabase database = new SchoolDatabaseHelper(this).getWritableDatabase();
        // A missing _student_id extra becomes -1, which matches no student, so all counts stay
        // zero. BETWEEN includes both end dates, and both bounds pass through
        // GeneralStatisticsActivity.convertDate first.
        try (Cursor cursor = database.rawQuery("SELECT * FROM ASISTENCIAS WHERE _STUDENT_ID = ? AND _DATE BETWEEN ? AND ?",
                new String[]{"" + intent.getIntExtra("_student_id", -1), GeneralStatisticsActivity.convertDate(fromDate),
                        GeneralStatisticsActivity.convertDate(toDate)})) {
            while (cursor.moveToNext()) {
                // Flags are stored as text, so only the exact string "true" counts; null and
                // "false" both count as unset.
                boolean late = "true".equals(cursor.getString(cursor.getColumnIndex("_RETARDO")));
                boolean absent = "true".equals(cursor.getString(cursor.getColumnIndex("_FALTA")));
                // The branches are exclusive and checked in order: a present row counts only as
                // attendance whatever else is set, and a row with none of the three flags adds to
                // no class.
                if ("true".equals(cursor.getString(cursor.getColumnIndex("_ASISTENCIA")))) {
                    attendance++;
                } else if (late && absent) {
                    justified++;
                } else if (late) {
                    delays++;
                } else if (absent) {
                    absences++;
                }
                // Concepts are counted on every row in range, whatever its attendance class.
                for (int i = 0; i < CONCEPT_COLUMNS.length; i++) {
                    if ("true".equals(cursor.getString(cursor.getColumnIndex(CONCEPT_COLUMNS[i])))) {
                        conceptCounts[i]++;
                    }
                }
            }
        } finally {
            // Try-with-resources has already closed the cursor when this runs, so the database is
            // closed last.
            database.close();
        }

        showLine(R.id.tv_attendance_ss, getString(R.string.attendance), "" + attendance);
        showLine(R.id.tv_delays_ss, getString(R.string.delay), "" + delays);
        showLine(R.id.tv_absences_ss, getString(R.string.absences_singular), "" + absences);
        showLine(R.id.tv_justified_absences_ss, getString(R.string.justified_absence), "" + justified);
        // A float total makes the slice divisions below floating point: 3 attendances and 1 delay
        // give a total of 4 and slices of 75 and 25.
        float total = attendance + delays + absences + justified;
        ArrayList<PieHelper> slices = new ArrayList<>();
        // With no rows the slice list stays empty, which also avoids dividing by zero; the chart
        // still receives the empty list.
        if (total > 0) {
            slices.add(new PieHelper(attendance * 100 / total, ContextCompat.getColor(this, R.color.asistencia)));
            slices.add(new PieHelper(delays * 100 / total, ContextCompat.getColor(this, R.color.retardo)));
            slices.add(new PieHelper(absences * 100 / total, ContextCompat.getColor(this, R.color.falta)));
            slices.add(new PieHelper(justified * 100 / total, ContextCompat.getColor(this, R.color.justification)));
        }
        ((PieView) findViewById(R.id.pie_view_ss)).setDate(slices);

        // Only the concepts switched on in the settings, each under its own name or the built-in one.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        LinearLayout conceptsLayout = findViewById(R.id.ll_concepts_ss);
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Integer> counts = new ArrayList<>();
        int max = 0;
        for (int i = 0; i < CONCEPT_COLUMNS.length; i++) {
            if (prefs.getBoolean(CONCEPT_KEYS[i] + "_activation", true)) {
                // The custom name from the extra wins when it exists and is non-empty; otherwise
                // the built-in string is used.
                String name = conceptNames != null && i < conceptNames.length && conceptNames[i] != null
                        && !conceptNames[i].equals("") ? conceptNames[i] : getString(CONCEPT_NAMES[i]);
                TextView conceptText = new TextView(this);
                conceptText.setText(name + ": " + conceptCounts[i]);
                conceptText.setTextSize(16);
                conceptsLayout.addView(conceptText);
                labels.add(name);
                counts.add(conceptCounts[i]);
                max = Math.max(max, conceptCounts[i]);
            }
        }
        BarView conceptsBar = findViewById(R.id.bv_concepts_ss);
        conceptsBar.setBottomTextList(labels);
        // labels and counts were filled in one loop, so each bar lines up with its label; the
        // largest visible count goes in as the second argument.
        conceptsBar.setDataList(counts, max);
    }

    /** "label: value", or the view hidden when there is no value. */
    private void showLine(int viewId, String label, String value) {
        TextView view = findViewById(viewId);
        // Both null and empty hide the view, so a label is never shown without its value.
        if (value == null || value.equals("")) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(label + ": " + value);
        }
    }

    /**
     * Hides the whole row, label included, when the value is null, empty or "-"; otherwise only
     * the text view is filled.
     */
    private void showRow(int rowId, int textId, String value) {
        if (value == null || value.equals("") || value.equals("-")) {
            findViewById(rowId).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(textId)).setText(value);
        }
    }
}
