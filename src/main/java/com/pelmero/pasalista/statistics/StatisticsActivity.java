/*
 * Shows a class list's students, sorted by second name, with a date range that must be set before
 * opening the whole-group or per-student statistics screens. onCreate reads the school, group,
 * subject and list id from the launching Intent, picks a background from shared preferences,
 * starts a billing check and fills the range with the current month. onResume then reloads those
 * values from the same preferences, opens the database once per instance, and rebuilds the student
 * list. The context values and dates are written to the app-named preferences in onCreate and
 * onPause and blanked in onDestroy, so onResume reads whatever the last of those wrote. The
 * student list, its adapter and the concept arrays sit in static fields that the static click
 * listener reads when a row is tapped.
 */
package com.pelmero.pasalista.statistics;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.school.db.SchoolDatabaseHelper;

import app.school.data.model.Student;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.pelmero.pasalista.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class StatisticsActivity extends AppCompatActivity {

    /**
     * Set in onCreate to a StudentClickListener bound to this activity; because the field is
     * static, each new instance replaces the listener left by an earlier one.
     */
    static View.OnClickListener itemClickListener;
    SQLiteDatabase database;
    /**
     * Five flags from checkPurchases in the order pasapuntos_infinitos, cero_publicidad,
     * acceso_total, suscripcion_semestral, suscripcion_anual; it stays null when the billing
     * service is unavailable, and then the cached settings are kept unchanged.
     */
    boolean[] purchases;
    /**
     * Static so that StudentClickListener can map a tapped row view back to its adapter position
     * through it.
     */
    private static RecyclerView studentsList;
    /**
     * Static list rebuilt by loadStudents on every resume; adapter positions index into it, so it
     * must be the same list the current adapter was built with.
     */
    private static ArrayList<Student> students;
    private static RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private AdView adView;
    PurchaseCheckTask purchaseTask;
    /**
     * The five purchase settings use 2 for never checked (the preference default), 0 for not owned
     * and 1 for owned; onPostExecute branches on totalAccessSetting only.
     */
    int noAdsSetting;
    int infinitePointsSetting;
    int totalAccessSetting;
    int semesterSubscriptionSetting;
    int yearSubscriptionSetting;
    CoordinatorLayout coordinatorLayout;
    FloatingActionButton generalButton, helpButton;
    Calendar fromCalendar, toCalendar;
    DatePickerDialog.OnDateSetListener fromDateListener, toDateListener;
    TextView schoolLabel, groupLabel, subjectLabel;
    EditText fromDate, toDate;
    TextInputLayout fromLayout, toLayout;
    String schoolName, groupName, subjectName;
    int listId;
    /**
     * Concept names and colours from the CONCEPTS table in row order, passed whole to the
     * per-student screen; slots past the table's row count stay null.
     */
    private static String[] conceptNames = new String[14];
    private static String[] conceptColors = new String[14];

    /**
     * Opens the writable database that stays in the database field until onDestroy closes it.
     */
    private void openDatabase(){
        SchoolDatabaseHelper dbHelper = new SchoolDatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Opens through a new helper and replaces the database field, then copies column 1 as the name
     * and column 6 as the colour of each CONCEPTS row into the static arrays by row position; the
     * arrays hold 14 entries, so the table must have no more rows than that.
     */
    private void loadConcepts(){
        SchoolDatabaseHelper dbHelper = new SchoolDatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        Cursor conceptsCursor = database.rawQuery("SELECT * FROM CONCEPTS",null);
        // Handed to the activity for management and not closed here, unlike the students cursor.
        startManagingCursor(conceptsCursor);
        int i = 0;
        while(conceptsCursor.moveToNext()){
            conceptNames[i] = conceptsCursor.getString(1);
            conceptColors[i] = conceptsCursor.getString(6);
            i = i+1;
        }
    }

    /**
     * Sets fromDate to the first day of the current month and toDate to its last day, found as the
     * day before the first of the next month; any exception is caught, leaving toDate unchanged.
     */
    private void setDefaultDateRange(){
        try {
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String strDate = dateFormat.format(date);
            // In a dd/MM/yyyy string, positions 3 to 5 hold the two-digit month and positions 6 to
            // 10 the four-digit year.
            String month = strDate.substring(3,5);
            String year = strDate.substring(6,10);
            String startingDate = "01/"+month+"/"+year;

            fromDate.setText(startingDate);

            // Next month as two digits: with a leading zero, 01 to 08 become 02 to 09 and 09
            // becomes 10 through the second branch; otherwise 10 and 11 become 11 and 12, and 12
            // wraps to 01.
            String finalMonth = month.substring(0,1).equals("0")?
                    (Integer.parseInt(month.substring(1,2)) < 9 ?
                            "0"+(Integer.parseInt(month.substring(1,2))+1+"") :
                            Integer.parseInt(month.substring(1,2)) < 12 ?
                                    (Integer.parseInt(month.substring(1,2))+1+"") :
                                    Integer.parseInt(month.substring(1,2)) == 12 ?
                                            "01" : "") :
                    (Integer.parseInt(month.substring(0,2)) < 12 ?
                            ""+(Integer.parseInt(month.substring(0,2))+1) :
                            Integer.parseInt(month.substring(0,2)) == 12 ?
                                    "01" : "");
            // The year moves forward by one only when the month is 12, matching the wrap to 01
            // above; every other month keeps the current year.
            String finalYear = month.substring(0,1).equals("0")?
                    (Integer.parseInt(month.substring(1,2)) < 9 ?
                            year :
                            Integer.parseInt(month.substring(1,2)) < 12 ?
                                    year :
                                    Integer.parseInt(month.substring(1,2)) == 12 ?
                                            ""+(Integer.parseInt(year)+1) :  year) :
                    (Integer.parseInt(month.substring(0,2)) < 12 ?
                            year :
                            Integer.parseInt(month.substring(0,2)) == 12 ?
                                    ""+(Integer.parseInt(year)+1) : year);

            // Worked example for April: finalMonth is 05, so finalDate is the 1st of May of the
            // same year, and subtracting one day below gives 30/04; for December it is the 1st of
            // January of the next year, giving 31/12.
            String finalDate = "01/"+finalMonth+"/"+finalYear;

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            cal.setTime(sdf.parse(finalDate));
            // Stepping back one day from the first of the next month lets Calendar handle months
            // of 28, 29, 30 or 31 days, leap years included.
            cal.add(Calendar.DAY_OF_MONTH, -1);
            String strDateF = dateFormat.format(cal.getTime());
            toDate.setText(strDateF);
        } catch (Exception e) {
            Log.i("","");
        }
    }

    /**
     * Writes the date from the From picker, already stored in fromCalendar, in the same dd/MM/yyyy
     * form that isValidRange and setDefaultDateRange use.
     */
    private void updateFromDate(){
        String formatDate = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(formatDate, Locale.getDefault());
        fromDate.setText(sdf.format(fromCalendar.getTime()));
    }

    /**
     * Same as updateFromDate, for the To field and toCalendar.
     */
    private void updateToDate(){
        String formatDate = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(formatDate, Locale.getDefault());
        toDate.setText(sdf.format(toCalendar.getTime()));
    }

    /**
     * Replaces the static student list with every ESTUDIANTES row for the current listId, read by
     * column name, and passes false for the constructor's three trailing booleans.
     */
    public void loadStudents(){
        students = new ArrayList<>();
        Log.i("*******_list_id*******:", listId+"");
        // Rows are matched on _LISTA_ID; with the default -1 from empty preferences, only rows
        // stored with that id are read.
        Cursor studentsCursor = database.rawQuery("SELECT * FROM ESTUDIANTES WHERE _LISTA_ID = " + listId, null);
        startManagingCursor(studentsCursor);
        while(studentsCursor.moveToNext())
        {
            Student student = new Student(studentsCursor.getInt(studentsCursor.getColumnIndex("_id")),
                    studentsCursor.getInt(studentsCursor.getColumnIndex("_LISTA_ID")),
                    studentsCursor.getString(studentsCursor.getColumnIndex("_STUDENT_NAME")),
                    studentsCursor.getString(studentsCursor.getColumnIndex("_EDAD")),
                    studentsCursor.getString(studentsCursor.getColumnIndex("_STUDENT_SECOND_NAME")),
                    studentsCursor.getString(studentsCursor.getColumnIndex("_GENERO")),
                    studentsCursor.getString(studentsCursor.getColumnIndex("_IMAGE_PATH")),
                    studentsCursor.getString(studentsCursor.getColumnIndex("_EXTRA1")),
                    studentsCursor.getString(studentsCursor.getColumnIndex("_EXTRA2")),
                    studentsCursor.getString(studentsCursor.getColumnIndex("_EXTRA3")),
                    studentsCursor.getString(studentsCursor.getColumnIndex("_EXTRA4")),
                    studentsCursor.getString(studentsCursor.getColumnIndex("_EMAIL")),
                    studentsCursor.getString(studentsCursor.getColumnIndex("_PHONE")),
                    false, false, false);
            students.add(student);
        }

        // Orders by second name with a PRIMARY strength collator for the device locale, so case
        // and accents do not change the order; two surnames that differ only by an accent compare
        // equal and keep their query order, because Collections.sort is stable.
        Collections.sort(students, new Comparator<Student>(){
            @Override
            public int compare(Student student1, Student student2)
            {
                Collator coll = Collator.getInstance(getResources().getConfiguration().locale);
                coll.setStrength(Collator.PRIMARY);

                return coll.compare(student1.getSecondName(), student2.getSecondName());

            }
        });
        // Taken back from activity management and closed once the list is built, so the cursor is
        // not left open across resumes.
        stopManagingCursor(studentsCursor);
        if(!studentsCursor.isClosed()){
            studentsCursor.close();
        }
    }

    /**
     * Builds a new adapter over the current static list each time, so it must run after
     * loadStudents, as it does in onResume.
     */
    public void setupRecyclerView(){
        studentsList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        studentsList.setLayoutManager(layoutManager);
        studentsList.setItemAnimator(new DefaultItemAnimator());
        adapter = new StudentStatisticsAdapter(students);
        studentsList.setAdapter(adapter);
    }

    /**
     * True only when both strings parse as dd/MM/yyyy and the start is on or before the end, so a
     * one-day range such as 05/03 to 05/03 passes; an empty or unparsable string makes parse
     * throw, and the result stays false.
     */
    public boolean isValidRange(String fromDateS, String toDateS){
        SimpleDateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        boolean valid = false;
        try {
            if(dfDate.parse(fromDateS).compareTo(dfDate.parse(toDateS)) <= 0){
                valid = true;
            }else{
                valid = false;
            }
        } catch (Exception e) {
            System.out.println("Exception");
        }
        return valid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        adView = findViewById(R.id.adView_statistics);
        studentsList = findViewById(R.id.rv_students_statistics);
        helpButton = findViewById(R.id.fab_help_statistics);
        coordinatorLayout = findViewById(R.id.cl_statistics);
        LinearLayout generalInfoContainer = findViewById(R.id.ll_general_statistics);

        schoolLabel = findViewById(R.id.tv_school_statistics);
        groupLabel = findViewById(R.id.tv_group_statistics);
        subjectLabel = findViewById(R.id.tv_subject_statistics);

        fromDate = findViewById(R.id.et_from);
        // TYPE_NULL keeps the soft keyboard away, so the date fields change only through the
        // pickers wired below or through code.
        fromDate.setInputType(InputType.TYPE_NULL);
        fromLayout = findViewById(R.id.til_from);
        fromLayout.setHint(getString(R.string.from));

        toDate = findViewById(R.id.et_to);
        toDate.setInputType(InputType.TYPE_NULL);
        generalButton = findViewById(R.id.fab_general_statistics);
        toLayout = findViewById(R.id.til_to);

        toLayout.setHint(getString(R.string.to));

        Intent intent = getIntent();
        schoolName = intent.getStringExtra("nameSchool");
        groupName = intent.getStringExtra("group");
        subjectName = intent.getStringExtra("subject");
        // -1 marks a missing list id; onResume later reads the id back from preferences, which the
        // end of onCreate fills with this same value.
        listId = intent.getIntExtra("_list_id",-1);

        schoolLabel.setText(getResources().getString(R.string.school)+": "+schoolName);
        groupLabel.setText(getResources().getString(R.string.group_and_cycle) + ": " + groupName);
        subjectLabel.setText(getResources().getString(R.string.subject) + ": " + subjectName);

        itemClickListener = new StudentClickListener(this);

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // Background code stored under "background"; -1 when none is saved, which selects back1 or
        // its landscape form.
        int back = sharedPreferences.getInt("background", -1);
        int orientation = getResources().getConfiguration().orientation;
        //try to load background
        try {
            // Each recognised code picks a landscape or portrait drawable by the current
            // orientation; any other code except -1 leaves the layout's own background in place.
            if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                //landscape
                if(back != -1) {
                    if (back == 101) {
                        coordinatorLayout.setBackgroundResource(R.drawable.bg18_land);
                    }
                    if (back == 102) {
                        coordinatorLayout.setBackgroundResource(R.drawable.bg33_land);
                    }
                    if (back == 104) {
                        coordinatorLayout.setBackgroundResource(R.drawable.bg20_land);
                    }
                    if (back == 105) {
                        coordinatorLayout.setBackgroundResource(R.drawable.bg40_land);
                    }
                    if (back == 108) {
                        coordinatorLayout.setBackgroundResource(R.drawable.artiom_vallat_land);
                    }
                    if (back == 109) {
                        coordinatorLayout.setBackgroundResource(R.drawable.blake_cheek_land);
                    }
                    if (back == 111) {
                        coordinatorLayout.setBackgroundResource(R.drawable.daniel_lee_land);
                    }
                    if (back == 115) {
                        coordinatorLayout.setBackgroundResource(R.drawable.back1_land);
                    }
                    if (back == 116) {
                        coordinatorLayout.setBackgroundResource(R.drawable.mourad_saadi_land);
                    }
                    if (back == 117) {
                        coordinatorLayout.setBackgroundResource(R.drawable.wilson_chen_land);
                    }
                    if (back == 118) {
                        coordinatorLayout.setBackgroundResource(R.drawable.zgc_land);
                    }
                    if (back == 119) {
                        coordinatorLayout.setBackgroundResource(R.drawable.laura_land);
                    }
                }else{
                    this.coordinatorLayout.setBackground(this.getDrawable(R.drawable.back1_land));
                }
            }else{
                //default portrait
                //drawable back1
                if(back != -1){
                    if(back == 101){
                        coordinatorLayout.setBackgroundResource(R.drawable.bg18);
                    }
                    if(back == 102){
                        coordinatorLayout.setBackgroundResource(R.drawable.bg33);
                    }
                    if(back == 104){
                        coordinatorLayout.setBackgroundResource(R.drawable.bg20);
                    }
                    if(back == 105){
                        coordinatorLayout.setBackgroundResource(R.drawable.bg40);
                    }
                    if(back == 108){
                        coordinatorLayout.setBackgroundResource(R.drawable.artiom_vallat);
                    }
                    if(back == 109){
                        coordinatorLayout.setBackgroundResource(R.drawable.blake_cheek);
                    }
                    if(back == 111){
                        coordinatorLayout.setBackgroundResource(R.drawable.daniel_lee);
                    }
                    if(back == 115){
                        coordinatorLayout.setBackgroundResource(R.drawable.back1);
                    }
                    if(back == 116){
                        coordinatorLayout.setBackgroundResource(R.drawable.mourad_saadi);
                    }
                    if(back == 117){
                        coordinatorLayout.setBackgroundResource(R.drawable.wilson_chen);
                    }
                    if(back == 118){
                        coordinatorLayout.setBackgroundResource(R.drawable.zgc);
                    }
                    if(back == 119){
                        coordinatorLayout.setBackgroundResource(R.drawable.laura);
                    }
                }else{
                    this.coordinatorLayout.setBackground(this.getDrawable(R.drawable.back1));
                }
            }
        } catch (Exception e) {
            //default backgrounds
            if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                this.coordinatorLayout.setBackground(this.getDrawable(R.drawable.back1_land));
            }else{
                this.coordinatorLayout.setBackground(this.getDrawable(R.drawable.back1));
            }

        }

        // The billing check runs asynchronously, and its onPostExecute later hides or loads the ad
        // and moves the buttons; a failure to start it is only logged.
        try {
            purchaseTask = new StatisticsActivity.PurchaseCheckTask();
            purchaseTask.execute();
        } catch (Exception e) {
            Log.w("error_aync_stats2", e.toString());
        }
        // Opens the whole-group statistics screen with the list context and the range text only
        // when isValidRange accepts the range; otherwise it shows the set_date_range snackbar.
        generalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isValidRange(fromDate.getText().toString(),toDate.getText().toString())){
                    Intent intent = new Intent(StatisticsActivity.this, GeneralStatisticsActivity.class);
                    intent.putExtra("school_name", schoolName);
                    intent.putExtra("group",groupName);
                    intent.putExtra("subject",subjectName);
                    intent.putExtra("_list_id", listId);
                    intent.putExtra("from_date",fromDate.getText().toString());
                    intent.putExtra("to_date",toDate.getText().toString());
                    startActivity(intent);
                }else{
                    Snackbar.make(coordinatorLayout,R.string.set_date_range, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        // Each picker keeps its own Calendar, starting at today, so a dialog opens on the date
        // last chosen in it rather than on the text the field shows.
        fromCalendar = Calendar.getInstance();
        fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // DatePicker reports months from 0 like Calendar.MONTH, so the value is stored
                // without adjustment.
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate();
            }
        };
        toCalendar = Calendar.getInstance();
        toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate();
            }
        };
        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker on the date held in fromCalendar; confirming it runs
                // fromDateListener, which updates the field.
                new DatePickerDialog(StatisticsActivity.this, fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the From picker, using toCalendar and toDateListener.
                new DatePickerDialog(StatisticsActivity.this, toDateListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Opens the help screen for statistics with no extras.
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent helpIntent = new Intent(StatisticsActivity.this, HelpStatisticsActivity.class);
                startActivity(helpIntent);
            }
        });

        // Runs before the preferences are written below, so the saved range is the current month
        // unless a later onResume restores a different saved value.
        setDefaultDateRange();

        // Writes the context and range to preferences, so onResume, which runs next and reads only
        // from there, sees this launch's values rather than an earlier session's.
        SharedPreferences.Editor extras = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        extras.putInt("_list_id",listId);
        extras.putString("school_name", schoolName);
        extras.putString("group",groupName);
        extras.putString("subject",subjectName);
        extras.putString("date_from",fromDate.getText().toString());
        extras.putString("date_to",toDate.getText().toString());
        extras.apply();
    }

    /**
     * Static, so it holds only a Context and casts it back to StatisticsActivity on every click;
     * it must be created with a StatisticsActivity, as onCreate does.
     */
    private static class StudentClickListener implements View.OnClickListener {
        private final Context context;

        private StudentClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            final StatisticsActivity activity  = (StatisticsActivity)context;
            // matches("") is true only for an empty string, so both fields must hold text; the
            // single & evaluates both sides before combining them.
            if(!activity.fromDate.getText().toString().matches("") & !activity.toDate.getText().toString().matches(""))
            {
                if(activity.isValidRange(activity.fromDate.getText().toString(), activity.toDate.getText().toString())){
                    // The tapped view's adapter position indexes the static students list, which
                    // is the list setupRecyclerView built the adapter on.
                    int position = studentsList.getChildAdapterPosition(v);
                    Intent intent = new Intent(context, SpecificStatisticsActivity.class);
                    intent.putExtra("school_name", activity.schoolName);
                    intent.putExtra("group",activity.groupName);
                    intent.putExtra("subject",activity.subjectName);
                    intent.putExtra("_list_id", activity.listId);
                    intent.putExtra("name_student",students.get(position).getName());
                    intent.putExtra("second_name_student",students.get(position).getSecondName());
                    intent.putExtra("gender",students.get(position).getGender());
                    intent.putExtra("email",students.get(position).getEmail());
                    intent.putExtra("phone",students.get(position).getPhone());
                    intent.putExtra("birthday",students.get(position).getBirthday());
                    intent.putExtra("_student_id", students.get(position).getId());
                    intent.putExtra("from_date",activity.fromDate.getText().toString());
                    intent.putExtra("to_date",activity.toDate.getText().toString());
                    intent.putExtra("_image_path",students.get(position).getImagePath());
                    intent.putExtra("_comment",students.get(position).getComment());
                    intent.putExtra("_vulnerabilidad_social", students.get(position).getSocialVulnerability());
                    intent.putExtra("_vulnerabilidad_economica",students.get(position).getEconomicVulnerability());
                    intent.putExtra("_condiciones",students.get(position).getConditions());
                    // The concept arrays are sent as whole String arrays, including any null slots
                    // past the loaded rows.
                    intent.putExtra("name",conceptNames);
                    intent.putExtra("conceptColor",conceptColors);
                    context.startActivity(intent);
                }else{
                    Snackbar.make(activity.coordinatorLayout,R.string.set_date_range, Snackbar.LENGTH_SHORT).show();
                }
            }else
            {
                Snackbar.make(activity.coordinatorLayout, R.string.set_date, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database opened in onResume is closed only when it is still open.
        if(database != null){
            if(database.isOpen()){
                database.close();
            }
        }
        // Blanks the saved context, so a later session does not pick up this list id or range; -1
        // and empty strings are the same defaults onResume checks for.
        SharedPreferences.Editor extras = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        extras.putInt("_list_id",-1);
        extras.putString("school_name", "");
        extras.putString("group","");
        extras.putString("subject","");
        extras.putString("date_from","");
        extras.putString("date_to","");
        extras.apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the current range text, so a range chosen in the pickers is restored by the next
        // onResume.
        SharedPreferences.Editor extras = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        extras.putInt("_list_id",listId);
        extras.putString("school_name", schoolName);
        extras.putString("group",groupName);
        extras.putString("subject",subjectName);
        extras.putString("date_from",fromDate.getText().toString());
        extras.putString("date_to",toDate.getText().toString());
        extras.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences extras = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        // The context fields come from preferences here, not from the Intent; a date field is
        // replaced only when a non-empty value was saved.
        listId = extras.getInt("_list_id",-1);
        try {
            schoolName = extras.getString("school_name", "");
            groupName = extras.getString("group", "");
            subjectName = extras.getString("subject", "");
            if(!extras.getString("date_from", "").equals("")) {
                fromDate.setText(extras.getString("date_from", ""));
            }
            if(!extras.getString("date_to","").equals("")){
                toDate.setText(extras.getString("date_to",""));
            }
            // The database and concepts load once per instance, while the students and the adapter
            // are rebuilt on every resume.
            if(database == null){
                openDatabase();
                loadConcepts();
            }
            loadStudents();
            setupRecyclerView();
        } catch (Exception e) {
            Log.i("ERROR: ", e.toString());
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Reads the cached purchase settings, refreshes them from the in-app billing service when it
     * is available, stores them back to preferences, then adjusts the ad and button layout on the
     * UI thread.
     */
    public class PurchaseCheckTask extends AsyncTask<Object, Object, Object> implements BillingProcessor.IBillingHandler {
        /**
         * Shown from onPreExecute until onPostExecute finishes, whatever the billing result.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(StatisticsActivity.this);
        BillingProcessor billingProcessor;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.wait_pdf));
            progressDialog.show();
        }

        /**
         * Runs off the UI thread and sets the setting fields that onPostExecute reads after it
         * returns.
         */
        @Override
        protected Object doInBackground(Object... args) {
            Activity activity = StatisticsActivity.this;
            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
            // Each setting defaults to 2 when it has never been saved, which leaves the layout
            // untouched in onPostExecute.
            noAdsSetting = sharedPreferences.getInt("cero_publicidad",2);
            infinitePointsSetting = sharedPreferences.getInt("pasapuntos_infinitos",2);
            totalAccessSetting = sharedPreferences.getInt("acceso_total",2);
            semesterSubscriptionSetting = sharedPreferences.getInt("suscripcion_semestral",2);
            yearSubscriptionSetting = sharedPreferences.getInt("suscripcion_anual",2);
            // When billing is unavailable, purchases stays null and the cached values read above
            // are kept.
            if(BillingProcessor.isIabServiceAvailable(activity)){
                purchases = checkPurchases(StatisticsActivity.this);
            }
            if(purchases != null){
                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit();
                // No owned product or subscription sets all five settings to 0, which makes
                // onPostExecute load an ad.
                if(!purchases[0] && !purchases[1] && !purchases[2] && !purchases[3] && !purchases[4]){
                    editor.putInt("cero_publicidad",0);
                    noAdsSetting = 0;
                    editor.putInt("pasapuntos_infinitos",0);
                    infinitePointsSetting = 0;
                    editor.putInt("acceso_total", 0);
                    totalAccessSetting = 0;
                    editor.putInt("suscripcion_semestral",0);
                    semesterSubscriptionSetting = 0;
                    editor.putInt("suscripcion_anual",0);
                    yearSubscriptionSetting = 0;
                }else{
                    // Any owned item turns on the three one-time settings together, while each
                    // subscription setting follows its own flag; an annual subscription alone
                    // gives 1, 1, 1, 0, 1.
                    editor.putInt("cero_publicidad",1);
                    editor.putInt("pasapuntos_infinitos",1);
                    editor.putInt("acceso_total", 1);

                    if(purchases[3]){
                        editor.putInt("suscripcion_semestral",1);
                        semesterSubscriptionSetting = 1;
                    }else {
                        editor.putInt("suscripcion_semestral",0);
                        semesterSubscriptionSetting = 0;
                    }
                    if(purchases[4]){
                        editor.putInt("suscripcion_anual",1);
                        yearSubscriptionSetting = 1;
                    }else {
                        editor.putInt("suscripcion_anual",0);
                        yearSubscriptionSetting = 0;
                    }
                    noAdsSetting = 1;
                    infinitePointsSetting = 1;
                    totalAccessSetting = 1;
                }
                editor.apply();
            }

            return null;
        }
        /**
         * Returns one flag per product, true when its details exist and the purchase state ordinal
         * is 0; an exception stops the checks and returns the flags set so far, all false if it
         * happens during initialisation.
         */
        public boolean[] checkPurchases(Activity activity){
            boolean[] p = new boolean[]{false,false,false,false,false};
            try
            {
                billingProcessor = new BillingProcessor(activity, "YOUR_PLAY_LICENSE_KEY", this);
                billingProcessor.initialize();
                TransactionDetails productDetails;
                productDetails = billingProcessor.getPurchaseTransactionDetails("pasapuntos_infinitos");
                //purchase state ordinal 0 means the purchase is valid
                if (productDetails != null) {
                    if (productDetails.purchaseInfo.purchaseData.purchaseState.ordinal() == 0) {
                        p[0] = true;
                    }
                }
                productDetails = billingProcessor.getPurchaseTransactionDetails("cero_publicidad");
                if (productDetails != null) {
                    if (productDetails.purchaseInfo.purchaseData.purchaseState.ordinal() == 0) {
                        p[1] = true;
                    }
                }
                productDetails = billingProcessor.getPurchaseTransactionDetails("acceso_total");
                if (productDetails != null) {
                    if (productDetails.purchaseInfo.purchaseData.purchaseState.ordinal() == 0) {
                        p[2] = true;
                    }
                }
                // The two subscriptions are looked up with getSubscriptionTransactionDetails, the
                // three other products with getPurchaseTransactionDetails.
                productDetails = billingProcessor.getSubscriptionTransactionDetails("suscripcion_semestral");
                if (productDetails != null) {
                    if (productDetails.purchaseInfo.purchaseData.purchaseState.ordinal() == 0) {
                        p[3] = true;
                    }

                    Log.w("suscr_semestral_det",""+p[3]);

                }
                productDetails = billingProcessor.getSubscriptionTransactionDetails("suscripcion_anual");
                if (productDetails != null) {
                    if (productDetails.purchaseInfo.purchaseData.purchaseState.ordinal() == 0) {
                        p[4] = true;
                    }

                    Log.w("suscripcion_anual_det",""+p[4]);

                }
                // Release is reached only when no lookup threw; an exception skips straight to the
                // catch below.
                if(billingProcessor!=null)
                {
                    billingProcessor.release();
                }

            }catch(Exception ex){
                Log.w("Error_billingProcessor", ex.toString());
            }
            return p;
        }
        /**
         * Runs on the UI thread: with totalAccessSetting 2 the layout is left as it is, 1 hides
         * the ad and moves both buttons into the bottom corners, and 0 requests an ad.
         */
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if(totalAccessSetting != 2){
                if(totalAccessSetting == 1){
                    //Remove ad space and position buttons
                    adView.setVisibility(View.GONE);
                    // Bottom padding with clipping off lets the last rows scroll up past the
                    // floating buttons.
                    studentsList.setClipToPadding(false);
                    studentsList.setPadding(0,0,0,150);
                    CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                            CoordinatorLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0,0,30,30);
                    //align at the bottom end
                    params.gravity = Gravity.END | Gravity.BOTTOM;
                    // The general button goes to the bottom end corner and the help button to the
                    // bottom start corner, each 30 pixels from the edges.
                    generalButton.setLayoutParams(params);
                    CoordinatorLayout.LayoutParams paramsL = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                            CoordinatorLayout.LayoutParams.WRAP_CONTENT);
                    paramsL.setMargins(30,0,0,30);
                    //align at the bottom start
                    paramsL.gravity = Gravity.START | Gravity.BOTTOM;
                    helpButton.setLayoutParams(paramsL);
                }else {
                    try {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                    } catch (Exception ex) {
                        Log.w("Error_ad", ex.toString());
                    }
                }
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        /**
         * The billing callbacks are left empty; checkPurchases reads the purchase details directly
         * after initialize.
         */
        @Override
        public void onBillingInitialized(){

        }
        @Override
        public void onProductPurchased(String productId, TransactionDetails details)
        {

        }

        @Override
        public void onBillingError(int errorCode, Throwable error)
        {

        }
        @Override
        public void onPurchaseHistoryRestored()
        {

        }
    }
}
