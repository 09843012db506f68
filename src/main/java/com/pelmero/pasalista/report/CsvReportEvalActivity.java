/*
 * Lets the user pick evaluations of one class list and writes a CSV of per-subcategory grades,
 * per-evaluation totals and an overall average per student. onCreate reads the list id and header
 * strings from the Intent, then LoadEvalsTask queries the evaluations in the background and adds
 * one checkbox per evaluation. The create button checks the report name and the selection, then
 * starts GenerateCsvTask, whose buildReport loads students, categories, subcategories and stored
 * grades, fills rows and calls writeCsv. The shared fields carry state between these steps, so
 * buildReport relies on LoadEvalsTask having filled evalList and the checkboxes in the same order.
 */
package com.pelmero.pasalista.report;

import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelmero.pasalista.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.school.db.SchoolDatabaseHelper;
import app.school.data.model.EvaluationItem;
import app.school.data.model.Score;
import app.school.data.model.Student;
import app.school.data.model.StudentEvaluation;
import mehdi.sakout.fancybuttons.FancyButton;

public class CsvReportEvalActivity extends AppCompatActivity {

    CoordinatorLayout coordinator;
    EditText nameEdit;
    TextView evalsLabel;
    LinearLayout checkboxContainer;
    FancyButton exitButton, createButton;

    SQLiteDatabase db;

    String schoolName, group, subject;
    long listId;
    /**
     * evalList holds every evaluation of the list in checkbox order; selectedEvals, categories and
     * subcategories are rebuilt by each buildReport run from the checked boxes.
     */
    ArrayList<EvaluationItem> evalList, categories, subcategories, selectedEvals;
    /**
     * Each CsvRow becomes one CSV column, holding one value per student in the order of the
     * students list.
     */
    ArrayList<CsvRow> rows;
    ArrayList<StudentEvaluation> studentEvals;
    ArrayList<Score> grades;
    ArrayList<Student> students;

    /**
     * onPreExecute resets evalList on the UI thread, doInBackground fills it, and onPostExecute
     * adds the checkboxes in the same order, so checkbox i stands for evalList entry i.
     */
    public class LoadEvalsTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            loadEvaluations();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // With no evaluations, no checkboxes are added and the label shows the no-data text
            // instead, so isAnyChecked stays false.
            if (evalList.size() > 0){
                for (EvaluationItem eval: evalList){
                    AppCompatCheckBox cb = new AppCompatCheckBox(CsvReportEvalActivity.this);
                    cb.setText(eval.getName());
                    checkboxContainer.addView(cb);
                }
            } else {
                evalsLabel.setText(getString(R.string.no_data));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            evalList = new ArrayList<>();
        }
    }

    /**
     * The whole report, including file writing, runs in doInBackground; onPostExecute re-enables
     * the button that the click handler disabled.
     */
    public class GenerateCsvTask extends AsyncTask<Object, Object, Object> {

        private final ProgressDialog progress = new ProgressDialog(CsvReportEvalActivity.this);

        @Override
        protected Object doInBackground(Object... params) {

            // Any exception from buildReport is only logged, and the progress dialog is still
            // dismissed afterwards.
            try {
                buildReport();
            } catch(Exception e){
                Log.w("error_pdf_rep_eval", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            createButton.setEnabled(true);
            if (progress.isShowing()){
                progress.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage(getResources().getString(R.string.wait_pdf));
            progress.show();
        }
    }

    /**
     * Reads columns by position (0 id, 2 title, 3 and 4 months, 5 year) and appends to evalList,
     * which onPreExecute must have created first.
     */
    private void loadEvaluations(){

        EvaluationItem item;

        String sql="SELECT * FROM EVALUATION WHERE _LIST_ID = "+listId;

        // The database is opened lazily here and in buildReport, and closed in onDestroy.
        if (db==null||!db.isOpen()){
            openDatabase();
        }

        try (Cursor c = db.rawQuery(sql, null)) {

            // moveToFirst returns false on an empty result, so nothing is added.
            if (c.moveToFirst())
                while (!c.isAfterLast()) {
                    String id = Long.toString (c.getLong(0));
                    String title = c.getString(2);
                    String startMonth = Integer.toString(c.getInt(3));
                    String endMonth = Integer.toString(c.getInt(4));
                    String year = Integer.toString(c.getInt(5));
                    item = new EvaluationItem(id, title,startMonth,endMonth,year,"cal");
                    evalList.add(item);
                    c.moveToNext();
                }
        }
    }

    /**
     * Non-checkbox children of the container are skipped, and the scan stops at the first checked
     * box.
     */
    public boolean isAnyChecked(){
        boolean isAnyChecked = false;
        for (int i=0; i<checkboxContainer.getChildCount();i++){
            if (checkboxContainer.getChildAt(i) instanceof AppCompatCheckBox){
                if (((AppCompatCheckBox) checkboxContainer.getChildAt(i)).isChecked()){
                    isAnyChecked = true;
                    break;
                }
            }
        }
        return isAnyChecked;
    }

    /**
     * Goes through Float.toString so the decimal shown is rounded rather than the binary value,
     * e.g. 2.675f gives "2.675", then 2.68 at two places; the result is the float nearest to that.
     */
    public static float roundFloat(float d, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    private void openDatabase(){
        SchoolDatabaseHelper dbhelper = new SchoolDatabaseHelper(this);
        db = dbhelper.getWritableDatabase();
    }

    /**
     * The label is the column header and values has one entry per student; the three-argument
     * constructor stores nothing, so both fields are set only through the setters.
     */
    public static class CsvRow {

        String label;

        ArrayList<Float> values;

        public CsvRow(){

        }
        public CsvRow(String evaluationName, String categoryName, String subcategoryName){

        }

        public String getLabel() {
            return label;
        }

        public ArrayList<Float> getValues() {
            return values;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setValues(ArrayList<Float> values) {
            this.values = values;
        }
    }

    /**
     * Runs in stages: load students, collect the checked evaluations, load their categories and
     * subcategories, load each student's stored grades and compute totals, build the columns, add
     * an average column, then write the file.
     */
    private void buildReport(){

        if (db==null||!db.isOpen()){
            openDatabase();
        }

        selectedEvals = new ArrayList<>();
        categories = new ArrayList<>();
        subcategories = new ArrayList<>();
        studentEvals = new ArrayList<>();
        grades = new ArrayList<>();
        rows = new ArrayList<>();


        // Determine which evaluations where selected.

        students = loadStudents(listId);

        // Checkbox position i is mapped to evalList entry i, and every evalList item with that id
        // is added.
        for (int i=0; i<checkboxContainer.getChildCount(); i++){
            if (checkboxContainer.getChildAt(i) instanceof AppCompatCheckBox){
                if (((AppCompatCheckBox) checkboxContainer.getChildAt(i)).isChecked()){
                    String selectedId = evalList.get(i).getId();
                    for (EvaluationItem item: evalList){
                        if (item.getId().equals(selectedId)){
                            selectedEvals.add(item);
                        }
                    }
                }
            }
        }

        // Based on selected evaluations, load their respective categories and subcategories from the database.

        if (selectedEvals.size() > 0){
            for (EvaluationItem eval: selectedEvals){
                // Column 1 is the owning evaluation id, later matched against the evaluation
                // through getParentId.
                String sql="SELECT * FROM EVALUATION_CATEGORIES WHERE _EVALUATION_ID = "+eval.getId();

                try (Cursor c=db.rawQuery(sql,null)){

                    if (c.moveToFirst()) {
                        while (!c.isAfterLast()) {

                            String id = Long.toString (c.getInt(0));
                            String evalId = Long.toString(c.getInt(1));
                            String name = c.getString(2);
                            String description = c.getString(3);

                            categories.add(new EvaluationItem(id, evalId, name,"cat", description));

                            c.moveToNext();

                        }
                    }
                }
            }

            // Subcategory weights are read as text from column 3; empty and "NA" are treated below
            // as no weight.
            if (categories.size() > 0) {
                // load category subcategories
                for (EvaluationItem category : categories) {
                    String sql = "SELECT * FROM EVALUATION_SUB_CATEGORIES WHERE _CATEGORY_ID = " + category.getId();

                    try (Cursor c = db.rawQuery(sql, null)) {
                        if (c.moveToFirst()) {
                            while (!c.isAfterLast()) {

                                String id = Long.toString(c.getInt(0));
                                String catId = Long.toString(c.getInt(1));
                                String name = c.getString(2);
                                String weight = c.getString(3);

                                EvaluationItem item = new EvaluationItem(id, catId, name, "subcat");
                                item.setWeight(weight);
                                subcategories.add(item);
                                c.moveToNext();
                            }
                        }
                    }
                }
            }
        }

        // pos counts checked boxes seen so far, so the pos-th selected evaluation matches this
        // checkbox as long as each checked id appears once in evalList.
        int pos = 0;

        for (int i=0; i<checkboxContainer.getChildCount();i++) {
            if (checkboxContainer.getChildAt(i) instanceof AppCompatCheckBox) {
                if (((AppCompatCheckBox) checkboxContainer.getChildAt(i)).isChecked()) {
                    String id = selectedEvals.get(pos).getId();
                    for (Student student: students){
                        // One query per student and evaluation; all matching grade records are
                        // appended to studentEvals, and a failure for one student is logged and
                        // skipped.
                        String sql = "SELECT * FROM STUDENTS_EVALUATIONS WHERE _STUDENT_ID = "+student.getId()+" AND _EVALUATION_ID = "+id;
                        try (Cursor c = db.rawQuery(sql, null)){
                            if (c.moveToFirst()){
                                while (!c.isAfterLast()){
                                    long evalId = c.getLong(c.getColumnIndex("_EVALUATION_ID"));
                                    long catId = c.getLong(c.getColumnIndex("_CATEGORY_ID"));
                                    long subcatId = c.getLong(c.getColumnIndex("_SUBCATEGORY_ID"));
                                    float calif = c.getFloat(c.getColumnIndex("_CALIF"));
                                    String extra1 = c.getString(c.getColumnIndex("_EXTRA_1"));
                                    String extra2 = c.getString(c.getColumnIndex("_EXTRA_2"));

                                    StudentEvaluation studentEvaluation = new StudentEvaluation(student.getId(), evalId,catId,subcatId,calif,extra1,extra2);
                                    studentEvals.add(studentEvaluation);

                                    c.moveToNext();
                                }
                            }
                        } catch (Exception e) {
                            Log.w("error:", e.toString());
                        }
                    }
                    // Each student's evaluation grade is the sum of one score per category of this
                    // evaluation.
                    for (Student student: students){
                        float evaluationGrade = 0;
                        for (EvaluationItem category: categories){
                            if (category.getParentId().equals(id)) {
                                float grade = 0, finalGrade = 0;
                                boolean noSubcat = true;
                                int subcatAmount = 0;
                                // For each subcategory only the first matching record counts;
                                // subcatAmount counts it even when its grade is NaN, while grade
                                // sums the non-NaN grades and finalGrade their weighted shares.
                                for (EvaluationItem subcat: subcategories) {
                                    if (subcat.getParentId().equals(category.getId())){
                                        for (StudentEvaluation studentEvaluation: studentEvals) {
                                            if (studentEvaluation.getSubcategoryId() == Long.parseLong(subcat.getId())
                                                    & studentEvaluation.getCategoryId() == Long.parseLong(category.getId())
                                                    & studentEvaluation.getEvaluationId() == Long.parseLong(id)
                                                    & studentEvaluation.getStudentId() == student.getId()){
                                                if (!Float.isNaN(studentEvaluation.getGrade())){
                                                    grade += studentEvaluation.getGrade();

                                                    if (subcat.getWeight() != null){
                                                        if (!subcat.getWeight().equals("") & !subcat.getWeight().equals("NA")){
                                                            finalGrade += studentEvaluation.getGrade() * (Float.parseFloat(subcat.getWeight())/100);
                                                            noSubcat = false;
                                                        }

                                                    }
                                                }
                                                subcatAmount += 1;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // Without any weighted subcategory, the category scores the
                                // subcategory average times the category weight percent, e.g.
                                // grades 8 and 6 with weight 40 give (14 / 2) * 0.4 = 2.8; with
                                // weights 30 and 70 it scores 8 * 0.3 + 6 * 0.7 = 6.6 and the
                                // category weight is not applied.
                                if (noSubcat) {
                                    if (subcatAmount != 0){
                                        grade = ((grade / subcatAmount) * (Float.parseFloat(category.getWeight())/100));
                                    }
                                    evaluationGrade += grade;
                                } else {
                                    evaluationGrade += finalGrade;
                                }
                            }
                        }
                        Log.w("calif", ""+evaluationGrade);
                        // The Score is tagged with the evaluation id so the total column below can
                        // pick out this evaluation's grades.
                        Score score = new Score(student.getName(), student.getSecondName(),evaluationGrade, id);
                        grades.add(score);
                    }
                    pos+=1;
                }
            }
        }

        // Each evaluation gets one letter and each of its subcategory columns a running number,
        // e.g. A1, A2, then B1 after the next evaluation. The list has 26 letters, so a 27th
        // selected evaluation throws an index error.
        String[] letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

        // i selects the evaluation letter and j numbers its subcategory columns.
        int i = 0;
        int j = 1;

        for (EvaluationItem eval: selectedEvals) {
            for (EvaluationItem category: categories) {
                if (category.getParentId().equals(eval.getId())) {
                    for (EvaluationItem subcat: subcategories) {
                        if (subcat.getParentId().equals(category.getId())) {
                            // One column per subcategory of this evaluation, with each student's
                            // first matching grade, or 0 when the student has no record.
                            CsvRow row = new CsvRow(eval.getName(), category.getName(), subcat.getName());
                            ArrayList<Float> calif = new ArrayList<>();
                            for (Student student: students) {
                                boolean found = false;
                                for (StudentEvaluation studentEvaluation: studentEvals) {
                                    if (studentEvaluation.getSubcategoryId() == Long.parseLong(subcat.getId())
                                            & studentEvaluation.getCategoryId() == Long.parseLong(category.getId())
                                            & studentEvaluation.getEvaluationId() == Long.parseLong(eval.getId())
                                            & studentEvaluation.getStudentId() == student.getId()){
                                        found = true;
                                        calif.add(studentEvaluation.getGrade());
                                        break;
                                    }
                                }
                                if (!found) {
                                    calif.add((float) 0);
                                }
                            }
                            row.setValues(calif);
                            row.setLabel(letters[i]+j);
                            rows.add(row);
                            j+=1;
                        }
                    }
                }
            }

            // After an evaluation's subcategory columns comes its total column, built from the
            // Scores in the same student order they were computed in.
            CsvRow row = new CsvRow();
            ArrayList<Float> calif = new ArrayList<>();
            for (Score score: grades) {
                if (score.getEvaluationId().equals(eval.getId())){
                    calif.add(score.getGrade());
                }
            }

            row.setValues(calif);
            row.setLabel(getString(R.string.total_sign));
            rows.add(row);

            i+=1;
            j=1;
        }

        // The final column averages the total columns per student, e.g. totals 7 and 9 give 8; its
        // length comes from the first column, which has one value per student.
        ArrayList<Float> values = new ArrayList<>();

        if (rows.size() > 0) {
            for (int k=0; k < rows.get(0).getValues().size(); k++) {
                values.add((float) 0);
            }

            int rowsNumber = 0;

            for (int k=0; k < rows.size(); k++) {
                if (rows.get(k).getLabel().equals(getString(R.string.total_sign))){
                    for (int l=0; l<rows.get(k).values.size(); l++){
                        values.set(l, values.get(l) + rows.get(k).values.get(l));
                    }
                    rowsNumber += 1;
                }
            }

            // rowsNumber is at least 1 here, because every selected evaluation adds a total
            // column.
            for (int k=0; k < values.size(); k++) {
                values.set(k, values.get(k) / rowsNumber);
            }

            CsvRow finalRow = new CsvRow();
            finalRow.setValues(values);
            finalRow.setLabel(getString(R.string.final_sign));
            rows.add(finalRow);
        }

        writeCsv();

    }

    /**
     * Reads columns by name and uses db as already opened by buildReport; on an exception it logs
     * and keeps the students read so far.
     */
    public ArrayList<Student> loadStudents(long listId){

        ArrayList<Student> students = new ArrayList<>();
        Student s;

        try (Cursor c=db.rawQuery("SELECT * FROM ESTUDIANTES WHERE _LISTA_ID = "+listId,null)){

            while (c.moveToNext()) {

                s = new Student(c.getInt(c.getColumnIndex("_id")),
                        c.getInt(c.getColumnIndex("_LISTA_ID")),
                        c.getString(c.getColumnIndex("_STUDENT_NAME")),
                        c.getString(c.getColumnIndex("_EDAD")),
                        c.getString(c.getColumnIndex("_STUDENT_SECOND_NAME")),
                        c.getString(c.getColumnIndex("_GENERO")),
                        false, false, false);

                students.add(s);
            }
        } catch(Exception e){
            Log.w("error", e.toString());
        }

        // Sorting by second name fixes the row order that every column's values and the CSV lines
        // follow.
        Collections.sort(students, new Comparator<Student>() {
            @Override
            public int compare(Student s1, Student s2) {
                // SECONDARY strength treats letters differing only in case as equal but keeps
                // accented and plain letters apart; the collator is rebuilt on each comparison.
                Collator collator = Collator.getInstance(getResources().getConfiguration().locale);
                collator.setStrength(Collator.SECONDARY);
                return collator.compare(s1.getSecondName(), s2.getSecondName());
            }
        });

        return students;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csv_report_eval);

        Intent i = getIntent();

        // A missing extra gives -1, which then matches no rows in the queries.
        listId = i.getIntExtra("_list_id", -1);
        schoolName = i.getStringExtra("nameSchool");
        group = i.getStringExtra("group");
        subject = i.getStringExtra("subject");

        coordinator = findViewById(R.id.cl_report_activity_eval_csv);
        nameEdit = findViewById(R.id.et_report_name_eval_csv);
        evalsLabel = findViewById(R.id.tv_select_evals_csv);
        checkboxContainer = findViewById(R.id.ll_pdf_report_eval_csv);
        createButton = findViewById(R.id.btn_create_report_eval_csv);
        exitButton = findViewById(R.id.btn_exit_pdf_report_eval_csv);

        // The load task starts before the listeners are set, so a click can come while the
        // checkboxes are still being added.
        AsyncTask load = new LoadEvalsTask();
        load.execute();

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for an empty name; a name of spaces passes and becomes
                // underscores in the file name.
                if (!nameEdit.getText().toString().matches("")) {
                    if (isAnyChecked()) {
                        AsyncTask generate = new GenerateCsvTask();
                        // The button stays disabled until GenerateCsvTask finishes, which keeps
                        // two reports from running at once.
                        createButton.setEnabled(false);
                        generate.execute();
                    } else {
                        Snackbar.make(coordinator, R.string.select_checkbox, Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(coordinator, R.string.report_name_empty, Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db!=null&&db.isOpen()){
            db.close();
        }
    }

    /**
     * Writes the file, and only if no exception occurred opens the CSV folder screen.
     */
    public void writeCsv(){

        boolean success = true;

        try
        {

            String csvFile = null;

            // From Android 11 the file goes into the app's own files directory; earlier versions
            // write under external storage in folders named by string resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
                File directory = contextWrapper.getFilesDir();
                File folder = new File(directory, "pasalistaCsv");

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // Spaces become underscores, then NFD splits accented letters so the marks can be
                // stripped as non-ASCII, e.g. "Nota final é" becomes "Nota_final_e".
                String fileName = nameEdit.getText().toString().replace(" ", "_");
                fileName = Normalizer.normalize(fileName, Normalizer.Form.NFD);
                fileName = fileName.replaceAll("[^\\p{ASCII}]", "");

                csvFile = folder + "/" + fileName + ".csv";
            } else {
                File rootFolder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.pasalista_folder) + "/" + getResources().getString(R.string.csv) + "/");
                if (!rootFolder.exists()) {
                    rootFolder.mkdirs();
                }

                String fileName = nameEdit.getText().toString().replace(" ", "_");
                fileName = Normalizer.normalize(fileName, Normalizer.Form.NFD);
                fileName = fileName.replaceAll("[^\\p{ASCII}]", "");

                csvFile = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.pasalista_folder) + "/" + getResources().getString(R.string.csv) + "/" + fileName + ".csv";
            }

            FileWriter writer = new FileWriter(csvFile);

            // Three header lines each end with a comma, then two blank lines; the column header
            // row starts with an empty cell above the student names.
            writer.append(getString(R.string.school)).append(": ").append(schoolName);
            writer.append(",");
            writer.append("\n");
            writer.append(getString(R.string.group_and_cycle)).append(": ").append(group);
            writer.append(",");
            writer.append("\n");
            writer.append(getString(R.string.subject)).append(": ").append(subject);
            writer.append(",");
            writer.append("\n");
            writer.append("\n");
            writer.append("\n");
            writer.append(",");

            for (CsvRow row: rows){
                writer.append(row.getLabel());
                writer.append(",");
            }

            writer.append("\n");

            // Each line is second name, name, then value i of every column, so each column must
            // hold exactly one value per student; values are rounded to two places and each is
            // followed by a comma.
            for (int i = 0; i < students.size(); i++){
                writer.append(students.get(i).getSecondName()+" "+students.get(i).getName());
                writer.append(",");

                for (int j = 0; j < rows.size(); j++){
                    writer.append(roundFloat(rows.get(j).getValues().get(i), 2)+",");
                }

                writer.append("\n");
            }

            writer.close();

        } catch (Exception e){
            success = false;
            Log.w("error_csv_eval", e.toString());
        }

        if (success){
            Intent intent = new Intent(CsvReportEvalActivity.this, ReportCsvFolderActivity.class);
            startActivity(intent);
        }
    }
}
