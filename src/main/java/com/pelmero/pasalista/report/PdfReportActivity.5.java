package com.pelmero.pasalista.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import app.core.data.model.Student;
import com.pelmero.pasalista.R;
import java.text.Collator;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("ALL")
public class PdfReportActivity extends AppCompatActivity {

    static SQLiteDatabase database;
    ArrayList<Student> students;
    String[] columnLabels = new String[14];
    Integer[] attendance;
    Integer[] absences;
    Integer[] delays;
    Integer[] justifiedAbsences;
    Integer[] lastRowY;
    Integer[] counts;
    Integer[] columnTotals;
    Integer[] groupOptions;
    Integer[] fourthColumnValues;
    Integer[] eighthColumnValues;
    Integer[] fontOptions;
    Integer[] lcValues;
    Integer[] cValues;
    Integer[] peValues;
    Integer[] btValues;
    Integer[] bbValues;
    Integer[] bValues;
    Integer[] sValues;
    Integer[] monthOptions;
    int dayCount;
    EditText monthYearInput;
    String nextMonthDate;
    CheckBox attendanceCheck;
    CheckBox bookCheck;
    CheckBox standardsCheck;
    CheckBox participationCheck;
    CheckBox soundnessCheck;
    CheckBox autonomyCheck;
    CheckBox regularCheck;
    CheckBox toAttendCheck;
    CheckBox extraPointCheck;
    CheckBox leftClassroomCheck;
    CheckBox cBox;
    CheckBox btBox;
    CheckBox bullyingBox;
    CheckBox suspensionBox;
    CheckBox noToolsBox;

    int firstDayOfWeek;
    String dayText2 = "";

    @SuppressLint("SimpleDateFormat")
    DateFormat dateFormat;
    AppCompatSpinner groupSpinner;


    // suma el valor indicado por cada casilla marcada cuya opcion esta activada en preferencias
    public int computePoints(int points){
        int point = 0;

        SharedPreferences sharedPref = this.getSharedPreferences(this.getString(R.string.app_name), Context.MODE_PRIVATE);
        if(attendanceCheck.isChecked()){point = point +points;}
        if(soundnessCheck.isChecked()&sharedPref.getBoolean("not_working_activation", true)){point = point +points;}
        if(autonomyCheck.isChecked()&sharedPref.getBoolean("bad_behaviour_activation", true)){point = point +points;}
        if(standardsCheck.isChecked()&sharedPref.getBoolean("disrespect_activation", true)){point = point +points;}
        if(participationCheck.isChecked()&sharedPref.getBoolean("no_homework_activation", true)){point = point +points;}
        if(bookCheck.isChecked()&sharedPref.getBoolean("no_book_activation", true)){point = point +points;}
        if(regularCheck.isChecked()&sharedPref.getBoolean("no_regimental_activation", true)){point = point +points;}
        if(leftClassroomCheck.isChecked()&sharedPref.getBoolean("leaved_classroom_activation", true)){point = point +points;}
        if(toAttendCheck.isChecked()&sharedPref.getBoolean("participacion_valiosa_activation", true)){point = point +points;}
        if(cBox.isChecked()&sharedPref.getBoolean("citatorio_activation", true)){point = point +points;}
        if(extraPointCheck.isChecked()&sharedPref.getBoolean("punto_extra_activation", true)){point = point +points;}
        if(btBox.isChecked()&sharedPref.getBoolean("buen_trabajo_activation", true)){point = point +points;}
        if(bullyingBox.isChecked()&sharedPref.getBoolean("bullying_activation", true)){point = point +points;}
        if(suspensionBox.isChecked()&sharedPref.getBoolean("suspension_activation", true)){point = point +points;}
        if(noToolsBox.isChecked()&sharedPref.getBoolean("no_tools_activation", true)){point = point +points;}

        return point;
    }


    // retorna como entero el indice donde se ubica el estudiante en una lista
    public int indexOfStudent(int studentId, ArrayList<Student> sList) {
        for (int index = 0; index < sList.size(); index++) {
            if (studentId == sList.get(index).getId()) {
                return index;
            }
        }
        return 0;
    }


    // recupera una lista de estudiantes indicada, desde la base de datos y la retorna como arrayList
    public ArrayList<Student> loadStudents(int theListId) {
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
        int indice = 0;
        int indice2 = 1;
        try {
            Calendar cal = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            cal.setTime(format.parse("01/" + dateToAnalyze));
            indice = cal.get(Calendar.DAY_OF_WEEK);
            firstDayOfWeek = indice;
            String monteEscojido = dateToAnalyze.substring(0, 2);
            String year = dateToAnalyze.substring(3, 7);
            String monthChainedSelected = monteEscojido.substring(0, 1);
            String newMonth = "01";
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

        if(itemOption==1){
            fourthColumnValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                fourthColumnValues[index] = 0;
            }
        }

        if(itemOption==3){
            bbValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                bbValues[index] = 0;
            }
        }

        if(itemOption==2){
            columnTotals = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                columnTotals[index] = 0;
            }
        }
        if(itemOption==4){
            groupOptions = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                groupOptions[index] = 0;
            }
        }
        if(itemOption==5){
            eighthColumnValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                eighthColumnValues[index] = 0;
            }
        }
        if(itemOption==6){
            fontOptions = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                fontOptions[index] = 0;
            }
        }
        if(itemOption==7){
            lcValues = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                lcValues[index] = 0;
            }
        }
        if(itemOption==8){
            counts = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                counts[index] = 0;
            }
        }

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
        if(itemOption==14){
            monthOptions = new Integer[students.size()];
            for (int index = 0; index < students.size(); index++) {
                monthOptions[index] = 0;
            }
        }


    }


    // crea los arreglos de totales por estudiante; lastRowY se crea sin valores iniciales
    public void initTotals(){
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


}
