/*
 * Lets the user pick evaluations of one class list, computes each student's weighted total for
 * every picked evaluation from the SQLite tables, and renders the result as a multi-page PDF.
 * onCreate reads the list and header data from the starting Intent and runs LoadEvaluationsTask,
 * which fills evaluations in the background and then adds one checkbox per row to evalsContainer.
 * The create button checks the inputs and runs GeneratePdfTask, whose background step calls
 * computeScores. computeScores fills the shared list fields and then calls buildPdf, which reads
 * those same fields to draw a legend page and the table pages, writes the file, updates a
 * SharedPreferences counter and opens ReportPdfFolderActivity. The database handle is opened on
 * first use by either task and closed in onDestroy.
 */
package com.pelmero.pasalista.reportEval;

import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import app.school.db.SchoolDatabaseHelper;

import app.school.data.model.EvaluationItem;
import app.school.data.model.Score;
import app.school.data.model.Student;
import app.school.data.model.StudentEvaluation;

import com.pelmero.pasalista.R;
import com.pelmero.pasalista.report.ReportPdfFolderActivity;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * The fields below are shared between the UI thread and the background steps of both tasks, so
 * they pass data from computeScores to buildPdf.
 */
public class PdfReportEvalActivity extends AppCompatActivity {

    /**
     * Filled from the int extra "_list_id", or -1 when it is absent; it is concatenated into the
     * EVALUATION and ESTUDIANTES queries.
     */
    long listId;
    String schoolName, groupName, subjectName;
    /**
     * From the int extra "acceso_total"; any value other than 1 makes buildPdf draw the app name
     * and icon at the foot of every page.
     */
    int accessLevel;
    ArrayList<Student> students;
    /**
     * Rebuilt by LoadEvaluationsTask; the checkboxes are appended in this list's order, and
     * computeScores maps a checkbox back to its evaluation by child position.
     */
    ArrayList<EvaluationItem> evaluations;
    /**
     * The EvaluationItems whose checkbox is ticked, in container order; buildPdf lays out its
     * columns and legend in this same order.
     */
    ArrayList<EvaluationItem> selectedEvaluations;
    /**
     * Raw STUDENTS_EVALUATIONS rows for every student and every ticked evaluation; both the totals
     * and the per-subcategory columns look up the first row whose four ids match.
     */
    ArrayList<StudentEvaluation> studentScores;
    /**
     * One Score per student per ticked evaluation, appended in evaluation order and then in sorted
     * student order; buildPdf relies on that order to fill each Total column row by row.
     */
    ArrayList<Score> studentTotals;
    /**
     * Categories carry their evaluation id as parent id, and subcategories carry their category
     * id, so both levels are walked by matching getParentId against the level above.
     */
    ArrayList<EvaluationItem> categories, subcategories;
    SQLiteDatabase database;
    CoordinatorLayout coordinatorLayout;

    /**
     * 595 by 842 PostScript points is an A4 page, the unit PdfDocument.PageInfo uses.
     */
    int pageWidth = 595;
    int pageHeight = 842;
    PdfDocument pdfDocument;
    PdfDocument.PageInfo pageInfo;
    PdfDocument.Page currentPage;
    Canvas canvas;
    Paint paint;
    int textColor;
    /**
     * Vertical step between student rows on the table pages; it is 15 points, or smaller when more
     * than 46 students must fit.
     */
    int rowHeight;
    /**
     * Reused for two purposes: the legend page wraps at bottomLimit - 50, and the table pages
     * overwrite it with the bottom of the last student row so the vertical column lines stop
     * there.
     */
    int bottomLimit;
    Rect tempRect;

    FancyButton createReportButton;
    FancyButton exitButton;

    LinearLayout evalsContainer;
    EditText reportNameInput;
    TextView selectEvalsLabel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_report_eval);

        Intent startingIntent = getIntent();

        // getIntExtra widens into the long field, so an id stored as a long extra would not be
        // read here and the default -1 would be used.
        listId = startingIntent.getIntExtra("_list_id", -1);
        accessLevel = startingIntent.getIntExtra("acceso_total", -1);
        schoolName = startingIntent.getStringExtra("nameSchool");
        groupName = startingIntent.getStringExtra("group");
        subjectName = startingIntent.getStringExtra("subject");

        coordinatorLayout = findViewById(R.id.cl_report_activity_eval);
        reportNameInput = findViewById(R.id.et_report_name_eval);
        selectEvalsLabel = findViewById(R.id.tv_select_evals);
        evalsContainer = findViewById(R.id.ll_pdf_report_eval);
        createReportButton = findViewById(R.id.btn_create_report_eval);
        exitButton = findViewById(R.id.btn_exit_pdf_report_eval);

        // The checkboxes appear only when this task's onPostExecute runs, so an early click on
        // create finds no checked box and shows the select_checkbox message.
        PdfReportEvalActivity.LoadEvaluationsTask loadEvaluationsTask = new PdfReportEvalActivity.LoadEvaluationsTask();
        loadEvaluationsTask.execute();

        createReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // matches("") is true only for the empty string, so a name made only of spaces is
                // accepted and later turns into underscores in the file name.
                if(!reportNameInput.getText().toString().matches("")){

                    if(hasCheckedEvaluation()){
                        PdfReportEvalActivity.GeneratePdfTask generatePdfTask = new PdfReportEvalActivity.GeneratePdfTask();

                        // Disabled so a second click cannot start another generation while one
                        // runs; GeneratePdfTask.onPostExecute enables it again even when
                        // generation failed.
                        createReportButton.setEnabled(false);
                        generatePdfTask.execute();

                    }else{
                        Snackbar.make(coordinatorLayout, R.string.select_checkbox, Snackbar.LENGTH_SHORT).show();
                    }
                }else{
                    Snackbar.make(coordinatorLayout, R.string.report_name_empty, Snackbar.LENGTH_SHORT).show();
                }

            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PdfReportEvalActivity.this.onBackPressed();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // database is null when neither task ever ran, so it is checked before calling isOpen.
        if(database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Returns true as soon as it meets a ticked AppCompatCheckBox, and false for an empty
     * container or when nothing is ticked; children of other types are skipped.
     */
    public boolean hasCheckedEvaluation(){

        boolean hasChecked = false;

        for(int i=0; i < evalsContainer.getChildCount(); i++){
            if(evalsContainer.getChildAt(i) instanceof AppCompatCheckBox){

                if(((AppCompatCheckBox)evalsContainer.getChildAt(i)).isChecked()){
                    hasChecked = true;

                    break;
                }
            }
        }

        return hasChecked;
    }

    public class LoadEvaluationsTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Resetting the list here, on the UI thread before doInBackground, makes each load
            // start from an empty list.
            evaluations = new ArrayList<>();
        }

        @Override
        protected Object doInBackground(Object... objects) {

            loadEvaluations();

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // An empty result leaves the container without checkboxes and replaces the prompt
            // label with the no_data text.
            if(evaluations.size() > 0){

                for(EvaluationItem e : evaluations){
                    // Created in the same order as evaluations, which is what lets the container
                    // position of a checkbox identify its evaluation.
                    CheckBox chkBox = new AppCompatCheckBox(PdfReportEvalActivity.this);

                    chkBox.setText(e.getName());

                    evalsContainer.addView(chkBox);
                }

            }else{
                selectEvalsLabel.setText(getString(R.string.no_data));
            }

        }
    }

    public class GeneratePdfTask extends AsyncTask<Object, Object, Object> {

        /**
         * Built when the task object is constructed inside the click handler, so the dialog is
         * created on the UI thread.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(PdfReportEvalActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(getResources().getString(R.string.wait_pdf));
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... objects) {

            // Any exception thrown in computeScores or buildPdf is logged and dropped here, so
            // onPostExecute still runs, closes the dialog and enables the button again.
            try{
                computeScores();
            }catch(Exception e){
                Log.w("error_pdf_rep_eval", e.toString());

            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            createReportButton.setEnabled(true);

            // The isShowing check keeps dismiss from running on a dialog that is no longer shown.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    private void loadEvaluations(){

        // listId is concatenated directly into the SQL; the query returns every EVALUATION row of
        // this list.
        String query = "SELECT * FROM EVALUATION WHERE _LIST_ID = "+ listId;

        // Opened lazily on the background thread, so whichever task runs first creates the handle.
        if(database == null || !database.isOpen()) openDatabase();

        try(Cursor cursor = database.rawQuery(query, null)){

            if(cursor.moveToFirst()){

                String id, name, year, lapse, grade, cal;

                while(!cursor.isAfterLast()){

                    // Columns are read by position: 0 is the id, 2 the name, and 3 to 5 are stored
                    // as year, lapse and grade strings; column 1 is not read.
                    id = Long.toString(cursor.getLong(0));
                    name = cursor.getString(2);
                    year = Integer.toString(cursor.getInt(3));
                    lapse = Integer.toString(cursor.getInt(4));
                    grade = Integer.toString(cursor.getInt(5));
                    // Each item gets the same fixed "cal" string as its last constructor argument.
                    cal = "cal";

                    evaluations.add(new EvaluationItem(id, name, year, lapse, grade, cal));

                    cursor.moveToNext();
                }
            }

        }
    }

    /**
     * Rounds half up through a decimal string; for example 7.125f becomes "7.125" and then 7.13,
     * while 2.5f with places 0 becomes 3.
     */
    public static float roundFloat(float num, int places) {

        // Float.toString gives the shortest decimal that identifies the float, so rounding works
        // on "2.675" rather than on its longer binary expansion.
        BigDecimal bigDec = new BigDecimal(Float.toString(num));
        bigDec = bigDec.setScale(places, RoundingMode.HALF_UP);

        // The rounded decimal is converted back to the nearest float, so the value drawn may still
        // print with extra digits in rare cases.
        return bigDec.floatValue();

    }

    private void openDatabase(){
        SchoolDatabaseHelper schoolDatabaseHelper = new SchoolDatabaseHelper(this);
        database = schoolDatabaseHelper.getWritableDatabase();
    }

    /**
     * Runs on GeneratePdfTask's background thread and ends by calling buildPdf, so any exception
     * here or in buildPdf goes to that task's catch.
     */
    private void computeScores(){
        if(database == null || !database.isOpen()) openDatabase();

        // All five lists are recreated on each run, so a second report does not reuse ids or
        // scores from the first.
        selectedEvaluations = new ArrayList<>();
        categories = new ArrayList<>();
        subcategories = new ArrayList<>();
        studentScores = new ArrayList<>();
        studentTotals = new ArrayList<>();

        // Students come back sorted by second name, and that order sets the row order in every
        // column of the PDF.
        students = loadStudents(listId);

        // create a list with the checked evaluations
        for( int i=0; i < evalsContainer.getChildCount(); i++){
            if(evalsContainer.getChildAt(i) instanceof AppCompatCheckBox){

                if(((AppCompatCheckBox)evalsContainer.getChildAt(i)).isChecked()){

                    // Child index i is used as an index into evaluations, so this relies on the
                    // container children lining up one to one with the evaluations list.
                    String idEval = evaluations.get(i).getId();

                    // Adds every evaluation whose id equals the ticked one, so duplicate ids would
                    // add that evaluation more than once.
                    for(EvaluationItem e : evaluations){

                        if(e.getId().equals(idEval)) {
                            selectedEvaluations.add(e);
                        }
                    }
                }
            }
        }

        String query;
        String id, parentId, name, weight;

        if(selectedEvaluations.size() > 0){

            for(EvaluationItem e : selectedEvaluations){

                // Categories of every ticked evaluation are collected into one flat list; totals
                // and layout later pick out the ones for a given evaluation by parent id.
                query = "SELECT * FROM EVALUATION_CATEGORIES WHERE _EVALUATION_ID = "+ e.getId();

                try(Cursor cursor = database.rawQuery(query, null)){

                    if(cursor.moveToFirst()) {

                        while (!cursor.isAfterLast()) {

                            // Column 0 is the category id, 1 the parent evaluation id, 2 the name
                            // and 3 the weight as a string percentage; the ids are read as int and
                            // then printed as decimal strings.
                            id = Long.toString(cursor.getInt(0));
                            parentId = Long.toString(cursor.getInt(1));
                            name = cursor.getString(2);
                            weight = cursor.getString(3);

                            // The "cat" marker and the weight go through the five-argument
                            // constructor, while subcategories below set their weight afterwards
                            // with setWeight.
                            categories.add(new EvaluationItem(id, parentId, name, "cat", weight));

                            cursor.moveToNext();
                        }
                    }
                }
            }

            if(categories.size() > 0){
                for(EvaluationItem ec : categories){

                    // One query per collected category, so subcategories of all ticked evaluations
                    // end up in one list, each tied to its category by parent id.
                    query = "SELECT * FROM EVALUATION_SUB_CATEGORIES WHERE _CATEGORY_ID = "+ ec.getId();

                    try(Cursor cursor = database.rawQuery(query, null)){

                        if(cursor.moveToFirst()) {

                            while (!cursor.isAfterLast()) {

                                id = Long.toString(cursor.getInt(0));
                                parentId = Long.toString(cursor.getInt(1));
                                name = cursor.getString(2);
                                weight = cursor.getString(3);

                                // A subcategory's weight may be null, empty, "NA" or a number;
                                // only the last makes it count as weighted in the totals and in
                                // the legend.
                                EvaluationItem ei = new EvaluationItem(id, parentId, name, "subcat");
                                ei.setWeight(weight);

                                subcategories.add(ei);

                                cursor.moveToNext();
                            }
                        }
                    }
                }
            }
        }

        // Calculate the total score for each student
        // add a new Score object with result: (name, second name, total, EvalID)
        int idx = 0;
        // Walks the container a second time; idx counts only ticked boxes, so the n-th ticked box
        // is paired with the n-th entry of selectedEvaluations.
        for( int child=0; child < evalsContainer.getChildCount(); child++){
            if(evalsContainer.getChildAt(child) instanceof AppCompatCheckBox) {

                if (((AppCompatCheckBox)evalsContainer.getChildAt(child)).isChecked()) {

                    String evalId = this.selectedEvaluations.get(idx).getId();

                    // load all student scores of the evaluation
                    for (Student s : students) {

                        // One query per student per evaluation; the rows returned carry category
                        // and subcategory ids that the totals loop matches below.
                        query = "SELECT * FROM STUDENTS_EVALUATIONS WHERE _STUDENT_ID = " + s.getId() + " AND _EVALUATION_ID = " + evalId;

                        try (Cursor cursor = database.rawQuery(query, null)) {

                            if (cursor.moveToFirst()) {

                                while (!cursor.isAfterLast()) {

                                    // Columns are looked up by name here, unlike the
                                    // position-based reads above; a missing column gives index -1
                                    // and throws into the per-student catch.
                                    StudentEvaluation se = new StudentEvaluation(s.getId(),
                                            cursor.getLong(cursor.getColumnIndex("_EVALUATION_ID")),
                                            cursor.getLong(cursor.getColumnIndex("_CATEGORY_ID")),
                                            cursor.getLong(cursor.getColumnIndex("_SUBCATEGORY_ID")),
                                            cursor.getFloat(cursor.getColumnIndex("_CALIF")),
                                            cursor.getString(cursor.getColumnIndex("_EXTRA_1")),
                                            cursor.getString(cursor.getColumnIndex("_EXTRA_2")));

                                    studentScores.add(se);

                                    cursor.moveToNext();
                                }
                            }

                        } catch (Exception e) {
                            // The catch is inside the student loop, so one failing query only
                            // leaves that student's rows out and the loop carries on.
                            Log.w("error:", e.toString());

                        }

                    }

                    // compute student total for the event
                    for (Student s : students) {

                        // totalFinal sums one contribution per category of this evaluation; a
                        // category with no matching scores adds nothing.
                        float totalFinal = 0;

                        for (EvaluationItem cat : categories) {

                            // find all categories belonging to this evaluation
                            if (cat.getParentId().equals(evalId)) {

                                // useScore starts true and becomes false as soon as one weighted
                                // subcategory has a numeric score, which changes how the whole
                                // category is summed.
                                boolean useScore = true;
                                float score = 0;
                                float subScore = 0;
                                float weightValue;
                                int ctr = 0;

                                // find a weighted mean for each of sub_categories
                                // if sub_category has empty weight, mean grade;
                                for (EvaluationItem sc : subcategories) {

                                    // find all sub_categories inside Category
                                    if (sc.getParentId().equals(cat.getId())) {

                                        // compute average score and subscore,
                                        // only the first matching score of the sub_category counts
                                        for (StudentEvaluation studentScore : studentScores) {

                                            // The single & evaluates every comparison, which gives
                                            // the same result as && here; Long.parseLong works
                                            // because the ids were created with Long.toString.
                                            if( (studentScore.getSubcategoryId() == Long.parseLong(sc.getId()) &
                                                studentScore.getCategoryId() == Long.parseLong(cat.getId()) &
                                                studentScore.getEvaluationId() == Long.parseLong(evalId)) &
                                                    studentScore.getStudentId() == s.getId()){

                                                // ignore NaN results caused by error
                                                if(Float.isNaN(studentScore.getCalif())){
                                                    // A NaN score adds zero but ctr still counts it, so
                                                    // for scores 8 and NaN the unweighted mean is (8 +
                                                    // 0) / 2 = 4.
                                                    score += 0;
                                                    subScore += 0;
                                                }else{
                                                    score += studentScore.getCalif();

                                                    // a weighted sub_category switches the category to the weighted sum
                                                    if(sc.getWeight() != null && !sc.getWeight().equals("") & !sc.getWeight().equals("NA")){
                                                        // Weight is a percentage string; with subcategories
                                                        // weighted "30" and "70" and scores 8 and 6,
                                                        // subScore is 8 × 0.3 + 6 × 0.7 = 6.6.
                                                        weightValue = Float.parseFloat(sc.getWeight()) / 100;
                                                        subScore += (studentScore.getCalif() * weightValue);
                                                        useScore = false;
                                                    }
                                                }

                                                // ctr counts subcategories that had a score, not
                                                // score rows, because the break stops at the first
                                                // matching row.
                                                ctr++;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // With no weighted subcategory the category adds the mean score
                                // times its own weight; for scores 8 and 6 with category weight
                                // "40", that is 7 × 0.4 = 2.8.
                                if (useScore) {

                                    if(ctr != 0){
                                        score = score / ctr;
                                        // A category weight that is not a number makes parseFloat
                                        // throw, which ends computeScores in GeneratePdfTask's
                                        // catch before buildPdf runs.
                                        weightValue = Float.parseFloat(cat.getWeight()) / 100;
                                        totalFinal += (score * weightValue); // add score to the total
                                    }

                                } else {
                                    // In weighted mode the category's own weight is not used, and
                                    // scores of its unweighted subcategories add to score but not
                                    // to subScore, so they do not count.
                                    totalFinal += subScore;
                                }

                            }

                        }
                        Log.w("calif", totalFinal +"");

                        // evalId is stored with each total, so buildPdf can later pick the totals
                        // of one evaluation by matching ids.
                        Score studentTotal = new Score(s.getName(), s.getSecondName(), totalFinal, evalId);

                        studentTotals.add(studentTotal); // add a new StudentTotal

                    }

                    idx++;
                }
            }
        }

        // buildPdf runs on this same background thread, after all five shared lists are filled.
        buildPdf();
    }

    /**
     * Uses the database handle directly, so openDatabase must already have run; computeScores does
     * that first.
     */
    public ArrayList<Student> loadStudents(long idLista){
        ArrayList<Student> studentList = new ArrayList<>();

        // On any exception the students read so far are still sorted and returned, which can be an
        // empty list.
        try(Cursor c = database.rawQuery("SELECT * FROM ESTUDIANTES WHERE _LISTA_ID = "+ idLista, null)){

            // moveToNext from the cursor's starting position lands on the first row, so no
            // moveToFirst is needed.
            while(c.moveToNext()){
                studentList.add(new Student(c.getInt(c.getColumnIndex("_id")),
                        c.getInt(c.getColumnIndex("_LISTA_ID")),
                        c.getString(c.getColumnIndex("_STUDENT_NAME")),
                        c.getString(c.getColumnIndex("_EDAD")),
                        c.getString(c.getColumnIndex("_STUDENT_SECOND_NAME")),
                        c.getString(c.getColumnIndex("_GENERO")),
                        false, false, false));
            }

        } catch (Exception e) {
            Log.w("error", e.toString());

        }

        // The sort is by second name only, so students sharing a second name keep their query
        // order, because Collections.sort is stable.
        Collections.sort(studentList, new Comparator<Student>() {
            @Override
            public int compare(Student p1, Student p2) {
                // The collator follows the device locale and is created again for each comparison.
                Collator coll = Collator.getInstance(getResources().getConfiguration().locale);
                // PRIMARY strength ignores case and accents, so "Álvarez" and "alvarez" compare as
                // equal.
                coll.setStrength(Collator.PRIMARY);
                return coll.compare(p1.getSecondName(), p2.getSecondName());
            }
        });

        return studentList;
    }

    public void buildPdf(){

        // Each ReportColumn holds one value per student in sorted order; per evaluation there is
        // one column per subcategory followed by a Total column, and one Final column ends the
        // list.
        ArrayList<ReportColumn> data = new ArrayList<>();

        float tmp;
        int idxCol;

        ArrayList<Float> temp;

        // ctr picks the letter for each evaluation in order, so a 26th selected evaluation would
        // index past the array and throw.
        String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "W", "X", "Y", "Z"};
        String columnLetter;
        int ctr = 0;

        ReportColumn col;
        for(EvaluationItem e : selectedEvaluations){

            // Column numbers restart at 1 for each evaluation, giving labels such as A1, A2, then
            // B1.
            idxCol = 1;
            // add a column for each sub_category of the evaluation

            for(EvaluationItem ei : categories){
                if(ei.getParentId().equals(e.getId())){

                    for(EvaluationItem ec : subcategories){
                        if(ec.getParentId().equals(ei.getId())){
                            // The names passed here are not stored; only the values and label set
                            // below end up in the column.
                            col = new ReportColumn(e.getName(), ei.getName(), ec.getName());

                            // add student value
                            temp = new ArrayList<>();
                            // Produces exactly one value per student, so all subcategory columns
                            // have the same length and line up with the student rows.
                            for(Student s : students){
                                boolean calFound = false;

                                // The first matching row wins; a student with no row for this
                                // subcategory gets 0 from the check below.
                                for(StudentEvaluation studentScore : studentScores){

                                    if(studentScore.getSubcategoryId() == Long.parseLong(ec.getId()) &
                                    studentScore.getCategoryId() == Long.parseLong(ei.getId()) &
                                    studentScore.getEvaluationId() == Long.parseLong(e.getId()) &
                                    studentScore.getStudentId() == s.getId()){
                                        tmp = studentScore.getCalif();
                                        temp.add(tmp);
                                        calFound = true;
                                        break;

                                    }

                                }

                                if(!calFound){
                                    tmp = 0;
                                    temp.add(tmp);
                                }

                            }

                            // setValues stores this list itself, which is why temp is replaced by
                            // a new list for every column.
                            col.setValues(temp);

                            // Every subcategory of the same evaluation shares this letter; ctr
                            // moves on only after the evaluation's Total column.
                            columnLetter = letters[ctr];

                            // For example, the third subcategory of the second evaluation gets the
                            // label B3.
                            col.setLabel(columnLetter + idxCol);
                            data.add(col);

                            idxCol++;

                        }
                    }
                }
            }

            // add evaluation total
            // Total

            col = new ReportColumn();
            // Totals are taken in the order computeScores appended them, which matches the sorted
            // student order used for the other columns.
            temp = new ArrayList<>();
            // Filtering by evaluation id keeps each Total column to that evaluation's own scores.
            for(Score s_t : studentTotals){

                if(s_t.getEvaluationId().equals(e.getId())){
                    tmp = s_t.getTotal();
                    temp.add(tmp);
                }
            }

            col.setValues(temp);
            col.setLabel(getString(R.string.total_sign));
            data.add(col);

            // next column letter for the next evaluation
            ctr += 1;
        }

        // add Final
        temp = new ArrayList<>();
        // data is empty only when no evaluation was selected, and then no Final column is added.
        if(data.size() > 0){

            // set all to zero
            for (int i=0; i < data.get(0).getValues().size(); i++){
                // The row count is taken from the first column, which assumes every column has one
                // value per student.
                temp.add((float) 0);
            }

            // sum up Totals
            int ct = 0;
            // Only columns labelled total_sign are summed, and ct counts them to divide by below.
            for(int q=0; q < data.size(); q++){
                if(data.get(q).getLabel().equals(getString(R.string.total_sign))){
                    for(int k =0; k < data.get(q).values.size(); k++){

                        tmp = temp.get(k) + data.get(q).values.get(k);
                        temp.set(k , tmp);
                    }
                    ct += 1;
                }
            }

            // average Totals to Final
            for(int i=0; i < temp.size(); i++){
                // Final is the plain mean of the Totals; for totals 8.0 and 6.0 it is 7.0.
                tmp = temp.get(i) / ct;
                temp.set(i, tmp);
            }

            // This last column is shaded on the table pages like the Total columns because its
            // label is final_sign.
            col = new ReportColumn();
            col.setValues(temp);
            col.setLabel(getString(R.string.final_sign));
            data.add(col);
        }

        // REPORT BUILDING

        float colPage1 = 10;
        // Table page 2 holds colPage1 columns and each later page colPageN; numPages counts table
        // pages, e.g. 30 columns gives ceil(20 / 16) + 1 = 3, while 4 columns gives ceil(-0.375) =
        // 0, plus 1, which is 1.
        float colPageN = 16;

        // calculo numero de paginas
        int numPages = (int) Math.ceil((data.size() - colPage1) / colPageN) + 1;

        // page 1
        pdfDocument = new PdfDocument();
        int pageNumber = 1;
        // Sets the legend's wrap point; the table pages later overwrite bottomLimit.
        bottomLimit = pageHeight - 20; // 20 for a better look

        pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create();
        currentPage = pdfDocument.startPage(pageInfo);
        canvas = currentPage.getCanvas();

        paint = new Paint();
        textColor = ContextCompat.getColor(this, R.color.black);
        paint.setColor(textColor);
        // Text sizes are in points on the PDF canvas: 8 for body text, 12 for evaluation titles
        // and 16 for the heading.
        paint.setTextSize(8);

        Paint boldPaint = new Paint();
        textColor = ContextCompat.getColor(this, R.color.black);
        boldPaint.setColor(textColor);
        boldPaint.setTextSize(12);
        boldPaint.setTypeface(Typeface.create("Arial", Typeface.BOLD));

        Paint pp = new Paint();
        textColor = ContextCompat.getColor(this, R.color.black);
        pp.setColor(textColor);
        pp.setTextSize(16);

        //draw table
        idxCol = 0;

        // xref is the legend's left edge; it moves to half the page width when the first column of
        // text fills up.
        int xref = 60;

        canvas.drawText("Nomenclatura de criterios", 50, 80, pp);

        // yref is the text baseline and grows by 10 points per line.
        int yref = 120;

        // draw all the evaluation titles, categories and subcategories
        for(EvaluationItem event : selectedEvaluations){

            // The bullet is centred 3 points above the baseline so it sits at mid-height of the
            // bold title.
            canvas.drawCircle(xref, yref - 3, 3, paint);
            canvas.drawText(event.getName(), xref + 10, yref, boldPaint);

            for(EvaluationItem cat : categories){

                if(cat.getParentId().equals(event.getId())){

                    // The weight is printed as stored, followed by " %", so a weight of "40" shows
                    // as "40 %".
                    canvas.drawText(cat.getName() +"   "+ cat.getWeight() +" %",
                            xref + 15, (yref + 20), paint);
                    // Past bottomLimit - 50, which is 772 points, drawing moves to a second text
                    // column at x 297 and y 120.
                    yref += 10;
                    if(yref >= bottomLimit - 50){
                        xref = pageWidth / 2;
                        yref = 120;
                    }

                    for(EvaluationItem sc: subcategories){

                        if(sc.getParentId().equals(cat.getId())){

                            // data lists columns in the same nesting order as this walk, with a
                            // Total column after each evaluation, so skipping it keeps labels
                            // aligned; for A1, A2, Total, B1 the index jumps from 2 to 3 for B1.
                            if(data.get(idxCol).getLabel().equals(getString(R.string.total_sign))){
                                idxCol += 1;
                            }
                            // column label and sub_category name
                            canvas.drawText(data.get(idxCol).getLabel() + "  " + sc.getName(),
                                    xref + 30, (yref + 20), paint);

                            idxCol += 1;

                            if(sc.getWeight() != null && !sc.getWeight().equals("") & !sc.getWeight().equals("NA")){
                                // sub_category weight next to its name
                                int off = (sc.getName()).length() * 6;
                                canvas.drawText(sc.getWeight() + " %", ((xref + 30) + off + 10),
                                        (yref + 20), paint);
                            }

                            yref += 10;
                            if(yref >= bottomLimit - 50){
                                xref = pageWidth / 2;
                                yref = 120;
                            }
                        }
                    }

                    // An extra 10 points separate one category block from the next.
                    yref += 10;
                    if(yref >= bottomLimit - 50){
                        xref = pageWidth / 2;
                        yref = 120;
                    }
                }
            }

            // An extra 20 points separate one evaluation from the next.
            yref += 20;
            if(yref >= bottomLimit - 50){
                xref = pageWidth / 2;
                yref = 120;
            }
        }

        // add page number
        canvas.drawText("" + pageNumber, pageWidth - 40, pageHeight - 40, paint);

        // add watermark
        if(accessLevel != 1){
            // The watermark is the app name at 12 points with the app icon scaled into a 20 by 20
            // box to its left.
            pp.setTextSize(12);
            canvas.drawText(getResources().getString(R.string.app_name), 60,
                    pageHeight - 25, pp);

            Rect r = new Rect();
            r.set(30, pageHeight - 40, 50, pageHeight - 20);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pasalista);
            canvas.drawBitmap(icon, null, r, paint);
        }

        // PdfDocument needs the current page finished before the next startPage call.
        pdfDocument.finishPage(currentPage);
        // Table pages are numbered from 2, and the pageNumber == 2 checks below single out the
        // first table page.
        pageNumber++;

        // pages with the score table; the first of them (page 2) shows the names and fewer columns

        for(int p=0; p < numPages; p++){

            // create a new page then draw the titles
            pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create();
            // Every table page repeats the school, group, subject and report title header.
            currentPage = pdfDocument.startPage(pageInfo);
            canvas = currentPage.getCanvas();

            // A fresh Paint for each page, at size 8 and black, is used for header, names, values
            // and lines.
            paint = new Paint();
            textColor = ContextCompat.getColor(this, R.color.black);
            paint.setColor(textColor);
            paint.setTextSize(8);

            canvas.drawText(getString(R.string.school) +": "+ schoolName, 20, 30, paint);
            canvas.drawText(getString(R.string.group_and_cycle) +": "+ groupName, 20, 45, paint);
            canvas.drawText(getString(R.string.subject) +": "+ subjectName, 20, 60, paint);
            canvas.drawText(getString(R.string.evaluation_report), pageWidth - 200, 30, paint);

            // With no students the page keeps only the header, watermark and page number.
            if(students.size() > 0){

                // refY starts at the header line; each row's baseline is one rowHeight below the
                // previous one.
                int refY = 90;
                int refX = 20;

                // Above 46 rows the height is shared out evenly, e.g. 60 students give (842 - 90 -
                // 30) / 60 = 12 points per row in integer division.
                if(students.size() > 46){
                    rowHeight = ((pageHeight - refY - 30) / students.size());
                }else{
                    rowHeight = 15;
                }

                // draw student numbers, with the names on the first table page
                int idx = 1;
                for(Student s : students){

                    // The row height is added before drawing, so the first student sits one row
                    // below y 90.
                    refY += rowHeight;
                    String name = s.getSecondName() + " " + s.getName();

                    // Names longer than 42 characters are cut to 42 plus "...", so they end before
                    // the value columns at x 250.
                    if(name.length() > 42){
                        name = name.substring(0, 42) + "...";
                    }
                    // Later table pages show only the row numbers, so the columns can start at x
                    // 70 instead of 250.
                    if(pageNumber == 2){
                        canvas.drawText(idx + ". " + name, refX, refY, paint);
                    }else{
                        canvas.drawText(idx + ". " , refX, refY, paint);
                    }

                    // After the loop this holds the last row's bottom plus 4, where the vertical
                    // lines below end.
                    bottomLimit = refY + 4;

                    idx++;
                }

                // draw columns
                int numColumns;
                // Page 2 shows up to 10 columns because the names take space; later pages show up
                // to 16.
                if(pageNumber == 2){
                    numColumns = (int) colPage1;
                }else{
                    numColumns = (int) colPageN;
                }

                // refX is the offset of the current column from the table's left edge and grows by
                // 30 per drawn column.
                refX = 0;
                for(int i=0; i < numColumns; i++){

                    // Index i maps straight to data on page 2; past the end of data nothing is
                    // drawn and refX stops growing.
                    if(pageNumber == 2){
                        if(i < data.size()){
                            col = data.get(i);

                            // draw column label
                            canvas.drawText(col.getLabel(), 260 + refX, 90, paint);

                            // draw highlighted background
                            if(col.getLabel().equals(getString(R.string.total_sign)) | col.getLabel().equals(getString(R.string.final_sign))){
                                // Total and Final columns get a gray band 30 points wide running
                                // from the header line to the last row.
                                Paint p_bg = new Paint();
                                p_bg.setColor(ContextCompat.getColor(this, R.color.gray_3));
                                tempRect = new Rect(250 + refX, 93, (250 + refX) + 30, bottomLimit);

                                canvas.drawRect(tempRect, p_bg);
                            }

                            // A 1-point-wide rectangle draws the left border of each column.
                            tempRect = new Rect(250 + refX, 93, (250 + refX) + 1, bottomLimit);
                            canvas.drawRect(tempRect, paint);

                            // Values start at y 105 and step by rowHeight; the first row's
                            // baseline is at 90 + rowHeight, so they line up only at the 15-point
                            // height.
                            int refVal = 105;
                            for(Float val: col.getValues()){
                                // Each value is drawn rounded half up to two decimals.
                                canvas.drawText(""+ roundFloat(val, 2), 260 + refX, refVal, paint);
                                refVal += rowHeight;
                            }

                            // Each column takes 30 points, so 10 columns span x 250 to 550 and 16
                            // columns span x 70 to 550.
                            refX += 30;

                        }
                    }else{
                        // Page 2 shows data[0..9]; each page from 3 on shows 16 columns starting at
                        // 10 + (pageNumber-3)*16. For example, page 3 shows 10..25 and page 4 shows
                        // 26..41.
                        int colIdx = i + 10 + ((pageNumber - 3) * numColumns);

                        // Past the end of data no column is drawn, which leaves the last page
                        // partly empty.
                        if(colIdx < data.size()){
                            col = data.get(colIdx);

                            // draw column label
                            canvas.drawText(col.getLabel(), 80 + refX, 90, paint);

                            // draw highlighted background
                            if(col.getLabel().equals(getString(R.string.total_sign))| col.getLabel().equals(getString(R.string.final_sign))){
                                Paint p_bg = new Paint();
                                p_bg.setColor(ContextCompat.getColor(this, R.color.gray_3));

                                // Same gray band as on page 2, shifted to the narrower left margin
                                // used without names.
                                tempRect = new Rect(70 + refX, 93, (70 + refX) + 30, bottomLimit);

                                canvas.drawRect(tempRect, p_bg);
                            }

                            // Left border of the column at the x 70 based offset.
                            tempRect = new Rect(70 + refX, 93, (70 + refX) + 1, bottomLimit);
                            canvas.drawRect(tempRect, paint);

                            int refVal = 105;
                            for(Float val: col.getValues()){
                                canvas.drawText(""+ roundFloat(val, 2), 80 + refX, refVal, paint);
                                refVal += rowHeight;
                            }

                            refX += 30;

                        }
                    }
                }

                // horizontal lines of the header and of each row

                refY = 90;
                // eY is each row's bottom edge and ends up as the value of bottomLimit.
                int eY;

                // A 1-point line under the header spans the full width between 20-point margins.
                tempRect = new Rect(20, refY + 3, (pageWidth - 20), refY + 4);
                canvas.drawRect(tempRect, paint);

                for(Student s : students){

                    refY += rowHeight;
                    eY = refY + 4;

                    // One line per student, just under that row's baseline.
                    tempRect = new Rect(20, refY + 3, (pageWidth - 20), eY);
                    canvas.drawRect(tempRect, paint);
                    // Recomputed here so the closing border below ends at the last row line.
                    bottomLimit = eY;

                }

                // Draws the right border after the last drawn column, because refX now equals 30
                // times the number of columns drawn.
                if(pageNumber == 2){
                    tempRect = new Rect(250 + refX, 93, (250 + refX) + 1, bottomLimit);
                    canvas.drawRect(tempRect, paint);
                }else{
                    tempRect = new Rect(70 + refX, 93, (70 + refX) + 1, bottomLimit);
                    canvas.drawRect(tempRect, paint);
                }

            }

            // add watermark
            if(accessLevel != 1) {
                pp.setTextSize(12);
                canvas.drawText(getResources().getString(R.string.app_name), 60,
                        pageHeight - 25, pp);

                Rect r = new Rect();
                r.set(30, pageHeight - 40, 50, pageHeight - 20);
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pasalista);
                canvas.drawBitmap(icon, null, r, paint);
            }

            // add page number
            canvas.drawText(""+ pageNumber, pageWidth - 40, pageHeight - 40, paint);

            pdfDocument.finishPage(currentPage);
            pageNumber++;
        }

        // On API 30 and above the file goes to a "pasalistaPdf" folder under the app's private
        // files directory; older versions use a folder named by pasalista_folder under external
        // storage.
        File f = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File filesDir = cw.getFilesDir();
            File dir = new File(filesDir, "pasalistaPdf");
            if(!dir.exists()){
                dir.mkdirs();
            }

            // Spaces become underscores first.
            String reportName = reportNameInput.getText().toString().replace(" ", "_");
            // NFD splits accented letters into a base letter plus a combining mark, and removing
            // non-ASCII keeps the base, so "Evaluación final" becomes "Evaluacion_final.pdf".
            reportName = Normalizer.normalize(reportName, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "") + ".pdf";

            f = new File(dir, reportName);
        }else{
            // mkdirs creates any missing parent folders; its result is not checked, so a failure
            // shows up when the stream is opened.
            File folder = new File(Environment.getExternalStorageDirectory() +"/"+ getResources().getString(R.string.pasalista_folder) +"/");
            if(!folder.exists()){
                folder.mkdirs();
            }

            String reportName = reportNameInput.getText().toString().replace(" ", "_");
            reportName = Normalizer.normalize(reportName, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

            f = new File(Environment.getExternalStorageDirectory() +"/"+ getResources().getString(R.string.pasalista_folder) +"/"+
                    reportName + ".pdf");
        }

        boolean written = true;
        // With no students the drawn pages are not written and written stays false; the document
        // is closed right after this block whether or not it was written.
        if(students == null || students.size() == 0){
            Snackbar.make(coordinatorLayout, R.string.error, Snackbar.LENGTH_SHORT).show();
            written = false;

        }else{
            // try-with-resources closes the stream after writeTo, including when writeTo throws.
            try (FileOutputStream out = new FileOutputStream(f)) {
                pdfDocument.writeTo(out);

                Snackbar.make(coordinatorLayout, R.string.report_created_success, Snackbar.LENGTH_SHORT).show();

            }catch(IOException ex){
                written = false;
                ex.printStackTrace();

                // buildPdf runs on a background thread, so the Toast is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "ioexc. "+ ex.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        // close the document
        pdfDocument.close();

        // decrement by one the number of free reports
        try{
            final String APP_FREE_REPORTS = "free_reports";

            // The counter defaults to 3 when never stored, and it goes down by one on each build,
            // whether or not the file was written.
            int reps = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).getInt(APP_FREE_REPORTS, 3);
            reps -= 1;

            // The floor at 0 keeps the stored count from going negative once it reaches zero.
            if(reps < 0) reps = 0;

            SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit();
            editor.putInt(APP_FREE_REPORTS, reps);
            editor.apply();

        }catch(Exception e){

            Log.w("error: ", e.toString());

        }

        // The folder screen opens only after a successful write.
        if(written){
            // show the report folder
            startActivity(new Intent(this, ReportPdfFolderActivity.class));
        }

    }

    /**
     * One table column: a label such as A1, Total or Final, plus one Float per student in sorted
     * order.
     */
    public static class ReportColumn{

        String label;
        ArrayList<Float> values;

        /**
         * Both constructors leave label and values null until the setters run; buildPdf sets both
         * on every column it adds to data.
         */
        public ReportColumn(){
        }

        public ReportColumn(String evaluationName, String categoryName, String subcategoryName) {

        }

        public String getLabel(){
            return this.label;
        }

        public ArrayList<Float> getValues(){
            return this.values;
        }

        public void setLabel(String label){
            this.label = label;
        }

        /**
         * Keeps a reference to the caller's list rather than a copy.
         */
        public void setValues(ArrayList<Float> values){
            this.values = values;
        }
    }
}
