package com.pelmero.pasalista.report;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import core.base.app.model.Student;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class PdfReportActivity extends AppCompatActivity {

    static SQLiteDatabase database;

    AppCompatRadioButton attendanceRadio, conceptsRadio;
    AppCompatSpinner groupSpinner, monthSpinner, startMonthSpinner, startYearSpinner, endMonthSpinner, endYearSpinner;
    String currentSession, endDate, groupKey, endMonthLabel;
    Integer[] fourthColumnValues, eighthColumnValues, bbValues, columnTotals;
    Integer[] groupOptions, fontOptions;
    String[] columnLabels = new String[14];
    ArrayList<Student> attendanceRecords;
    ArrayList<String> dates, groupKeys;
    EditText inputField;

    /**
     * The first record in list order whose date and group match decides the result; if none
     * matches, this returns false. The non-short-circuit & evaluates both comparisons on every
     * record.
     */
    public boolean isTardyUnexcused(ArrayList<Student> records, String date, String studentId, String majorKey, int groupId) {
        Student student;
        Iterator<Student> iterator = records.iterator();
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            student = iterator.next();
        } while (!(student.getDate().equals(date) & student.getGroupId() == groupId));
        // Counts only tardies that are not excused; isTardyExcused is its complement among tardy
        // records.
        return student.isTardy() & !student.isExcused();
    }

    /**
     * Uses the same first-match-by-date-and-group lookup as isTardyUnexcused.
     */
    public boolean isAbsentOnDate(ArrayList<Student> records, String date, String studentId, String majorKey, int groupId) {
        Student student;
        Iterator<Student> iterator = records.iterator();
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            student = iterator.next();
        } while (!(student.getDate().equals(date) & student.getGroupId() == groupId));
        return student.isAbsent();
    }

    /**
     * Uses the same first-match-by-date-and-group lookup; true only when the record is both tardy
     * and excused.
     */
    public boolean isTardyExcused(ArrayList<Student> records, String date, String studentId, String majorKey, int groupId) {
        Student student;
        Iterator<Student> iterator = records.iterator();
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            student = iterator.next();
        } while (!(student.getDate().equals(date) & student.getGroupId() == groupId));
        return student.isTardy() & student.isExcused();
    }

    /**
     * Returns the records of one group whose date starts with dateFilter, sorted by name. If a row
     * fails to read, a toast is shown and the rows read so far are still sorted and returned.
     */
    public ArrayList<Student> queryAttendance(int groupId, String dateFilter) {
        ArrayList<Student> attendanceList = new ArrayList<>();
        try {
            // GLOB with a trailing "*" gives a case-sensitive prefix match, so a "yyyy-MM" filter
            // selects every day of that month. The filter is passed as a bound argument.
            String query = "SELECT TA.*, TE.* FROM ASISTENCIAS AS TA JOIN ESTUDIANTES AS TE ON TA._STUDENT_ID = TE._id WHERE TE._LISTA_ID = " + groupId + " AND TA._DATE GLOB ?";
            try (Cursor resultSet = database.rawQuery(query, new String[]{dateFilter + "*"})) {
                while (resultSet.moveToNext()) {
                    // Flag columns are stored as text and are true only for the exact string
                    // "true". Any other value, including "TRUE", reads as false. A NULL column
                    // throws here, which ends the loop.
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
        Collections.sort(attendanceList, new Comparator<Student>(){

            @Override
            public int compare(Student first, Student second) {
                // A new Collator is built on every comparison and follows the current
                // configuration locale.
                Collator collator = Collator.getInstance(getResources().getConfiguration().locale);
                // Strength 1 is Collator.SECONDARY, so case differences are ignored while accent
                // differences still order names.
                collator.setStrength(1);
                return collator.compare(first.getName(), second.getName());
            }
        });
        return attendanceList;
    }

    /**
     * In concepts mode the given dateFilter is used. In attendance mode groupKey from
     * buildSelectedDates is used instead. If neither radio is checked, or an exception occurs,
     * attendanceRecords keeps its previous value.
     */
    public void loadAttendance(int groupId, String dateFilter) {
        try {
            ArrayList<Student> result;
            if (conceptsRadio.isChecked()) {
                result = queryAttendance(groupId, dateFilter);
            } else {
                if (!attendanceRadio.isChecked()) {
                    return;
                }
                result = queryAttendance(groupId, groupKey);
            }
            attendanceRecords = result;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "error_get_data: " + e.toString(), Toast.LENGTH_LONG).show();
            Log.w("error_get_data", e.toString());
        }
    }

    // Builds "MM/yyyy" labels and "yyyy-MM" keys for every month in the selected range
    public void buildSelectedDates() {
        try {
            groupKeys = new ArrayList<>();
            dates = new ArrayList<>();
            if (attendanceRadio.isChecked()) {
                // Spinner positions are zero-based, so position 2 becomes month "03".
                String monthLabel = monthSpinner.getSelectedItemPosition() + 1 < 10 ? "0" + (monthSpinner.getSelectedItemPosition() + 1) : "" + (monthSpinner.getSelectedItemPosition() + 1);
                // In attendance mode, groupSpinner supplies the year part of the "MM/yyyy" label.
                currentSession = monthLabel + "/" + groupSpinner.getSelectedItem().toString();
                // substring(3) takes the year and substring(0, 2) the month, so "03/2024" becomes
                // the key "2024-03". This relies on the month always being two digits.
                groupKey = currentSession.substring(3) + "-" + currentSession.substring(0, 2);
            } else if (conceptsRadio.isChecked()) {
                String startMonth = startMonthSpinner.getSelectedItemPosition() + 1 < 10 ? "0" + (startMonthSpinner.getSelectedItemPosition() + 1) : "" + (startMonthSpinner.getSelectedItemPosition() + 1);
                String endMonthNumber = endMonthSpinner.getSelectedItemPosition() + 1 < 10 ? "0" + (endMonthSpinner.getSelectedItemPosition() + 1) : "" + (endMonthSpinner.getSelectedItemPosition() + 1);
                // endDate holds the label of the start month of the range.
                endDate = startMonth + "/" + startYearSpinner.getSelectedItem().toString();
                String startKey = endDate.substring(3) + "-" + endDate.substring(0, 2);
                endMonthLabel = endMonthNumber + "/" + endYearSpinner.getSelectedItem().toString();
                String endKey = endMonthLabel.substring(3) + "-" + endMonthLabel.substring(0, 2);
                // If the start year is after the end year, the loop never runs and both lists stay
                // empty.
                for (int year = Integer.parseInt(startYearSpinner.getSelectedItem().toString()); year <= Integer.parseInt(endYearSpinner.getSelectedItem().toString()); ++year) {
                    // When the range spans several years, the start year runs from the start month
                    // to December, the middle years run through all twelve months, and the end
                    // year runs from January to the end month.
                    if (Integer.parseInt(startYearSpinner.getSelectedItem().toString()) < Integer.parseInt(endYearSpinner.getSelectedItem().toString())) {
                        if (year == Integer.parseInt(endYearSpinner.getSelectedItem().toString())) {
                            for (int month = 1; month <= endMonthSpinner.getSelectedItemPosition() + 1; ++month) {
                                String monthLabel1 = month < 10 ? "0" + month : "" + month;
                                currentSession = monthLabel1 + "/" + year;
                                String monthKey = currentSession.substring(3) + "-" + currentSession.substring(0, 2);
                                groupKey = monthKey;
                                groupKeys.add(groupKey);
                                dates.add(currentSession);
                            }
                            continue;
                        }
                        // Only reached for years before the end year, so this check never skips a
                        // year in that case.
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
                    // When start and end fall in the same year, only the months from start to end
                    // are added. If the start month is after the end month, nothing is added.
                    for (int month = startMonthSpinner.getSelectedItemPosition() + 1; month <= endMonthSpinner.getSelectedItemPosition() + 1; ++month) {
                        String monthLabel4 = month < 10 ? "0" + month : "" + month;
                        currentSession = monthLabel4 + "/" + year;
                        String monthKey = currentSession.substring(3) + "-" + currentSession.substring(0, 2);
                        // Each iteration overwrites groupKey, so after the loop it holds the key
                        // of the last month added.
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

}
