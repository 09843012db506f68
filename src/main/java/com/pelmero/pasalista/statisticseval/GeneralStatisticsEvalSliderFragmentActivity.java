/*
 * Loads one list's students, evaluations, categories and subcategories from the local SQLite
 * database on a background task, then shows the evaluations in a tabbed ViewPager2. onCreate reads
 * the school, group, subject, list id and access level from the launching Intent and starts
 * LoadDataTask. onPreExecute resets the three item lists, doInBackground fills them along with the
 * students, and onPostExecute builds the StatisticsPagerAdapter and attaches the tabs. The
 * database handle is a static field shared by every instance of the activity: the task opens it
 * when it is absent or closed, and onDestroy closes it.
 */
package com.pelmero.pasalista.statisticseval;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.school.db.SchoolDatabaseHelper;
import app.school.data.model.EvaluationItem;
import app.school.data.model.Student;
import app.school.data.model.StudentEvaluation;

import com.pelmero.pasalista.R;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

public class GeneralStatisticsEvalSliderFragmentActivity extends AppCompatActivity {

    String schoolName;
    String group;
    String subject;
    /**
     * The key for every query the task runs. It is -1 when the Intent has no "_list_id" extra, and
     * then only rows stored under -1 can match.
     */
    int listId;
    /**
     * Only passed on to StatisticsPagerAdapter. It defaults to 2 when the "acceso_total" extra is
     * absent.
     */
    int accessLevel;

    ViewPager2 viewPager;
    TabLayout tabLayout;

    ArrayList<Student> students;
    ArrayList<StudentEvaluation> evaluations;

    /**
     * These stay null until onPreExecute creates them. They are filled in doInBackground and then
     * read on the main thread in onPostExecute and by the tab labels.
     */
    ArrayList<EvaluationItem> evaluationItems = null;
    ArrayList<EvaluationItem> categories = null;
    ArrayList<EvaluationItem> subcategories = null;

    public class LoadDataTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // New lists on every run, so items from an earlier execution are never appended to.
            evaluationItems = new ArrayList<>();
            categories = new ArrayList<>();
            subcategories = new ArrayList<>();
        }

        // Loads the list's students with their grades, then its evaluations, categories and subcategories.
        @Override
        protected Object doInBackground(Object[] objects) {

            // The handle is static and any instance's onDestroy may have closed it, so it is
            // reopened here rather than assumed usable.
            if (database == null || (!database.isOpen())) {
                openDatabase();
            }

            students = new ArrayList<>();

            Log.i("*******_list_id*******:", "" + listId);
            // listId is an int, so the concatenation can only put a number into the SQL.
            String sql = "SELECT * FROM ESTUDIANTES WHERE _LISTA_ID = " + listId;

            // Any exception not caught inside, including one from the category and subcategory
            // queries, which have no catch of their own, lands in the outer catch. The load then
            // stops with the lists only partly filled.
            try (Cursor cursor = database.rawQuery(sql, null)) {

                // An empty result skips the student loop, but the evaluation queries below still
                // run.
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        Student student = new Student(
                                cursor.getInt(cursor.getColumnIndex("_id")),
                                cursor.getInt(cursor.getColumnIndex("_LISTA_ID")),
                                cursor.getString(cursor.getColumnIndex("_STUDENT_NAME")),
                                cursor.getString(cursor.getColumnIndex("_EDAD")),
                                cursor.getString(cursor.getColumnIndex("_STUDENT_SECOND_NAME")),
                                cursor.getString(cursor.getColumnIndex("_GENERO")),
                                cursor.getString(cursor.getColumnIndex("_IMAGE_PATH")),
                                cursor.getString(cursor.getColumnIndex("_EXTRA1")),
                                cursor.getString(cursor.getColumnIndex("_EXTRA2")),
                                cursor.getString(cursor.getColumnIndex("_EXTRA3")),
                                cursor.getString(cursor.getColumnIndex("_EXTRA4")),
                                false,
                                false,
                                false
                        );

                        students.add(student);

                        evaluations = new ArrayList<>();

                        // One grade query per student, keyed by the _id of the row the outer
                        // cursor is on.
                        String gradesSql = "SELECT * FROM STUDENTS_EVALUATIONS WHERE _STUDENT_ID = " + cursor.getString(cursor.getColumnIndex("_id"));

                        // This query has its own catch, so a failure only drops this student's
                        // grades and the student loop carries on.
                        try (Cursor gradeCursor = database.rawQuery(gradesSql, null)) {

                            if (gradeCursor.moveToFirst()) {
                                while (!gradeCursor.isAfterLast()) {
                                    // The student id comes from the outer cursor, which still
                                    // points at the current student row.
                                    StudentEvaluation evaluation = new StudentEvaluation(
                                            cursor.getLong(cursor.getColumnIndex("_id")),
                                            gradeCursor.getLong(gradeCursor.getColumnIndex("_EVALUATION_ID")),
                                            gradeCursor.getLong(gradeCursor.getColumnIndex("_CATEGORY_ID")),
                                            gradeCursor.getLong(gradeCursor.getColumnIndex("_SUBCATEGORY_ID")),
                                            gradeCursor.getFloat(gradeCursor.getColumnIndex("_CALIF")),
                                            gradeCursor.getString(gradeCursor.getColumnIndex("_EXTRA_1")),
                                            gradeCursor.getString(gradeCursor.getColumnIndex("_EXTRA_2"))
                                    );

                                    evaluations.add(evaluation);

                                    gradeCursor.moveToNext();
                                }
                            }

                        } catch (Exception e) {
                            Log.w("error:", e.toString());
                        }

                        // Advances the outer cursor only after the inner cursor has been closed.
                        // Without this line the while loop would never reach the end.
                        cursor.moveToNext();
                    }
                }

                // Runs whether or not any students were found.
                String evaluationSql = "SELECT * FROM EVALUATION WHERE _LIST_ID = " + listId;

                try (Cursor evaluationCursor = database.rawQuery(evaluationSql, null)) {

                    if (evaluationCursor.moveToFirst()) {
                        while (!evaluationCursor.isAfterLast()) {
                            // Columns are read by position: 0 is the id, 2 the name, and 3 to 5
                            // are ints turned into strings for the minimum, maximum and passing
                            // grade. Column 1 is not read.
                            String id = Long.toString(evaluationCursor.getLong(0));
                            String name = evaluationCursor.getString(2);
                            String minCal = Integer.toString(evaluationCursor.getInt(3));
                            String maxCal = Integer.toString(evaluationCursor.getInt(4));
                            String minCalApr = Integer.toString(evaluationCursor.getInt(5));

                            // Tagged "cal", unlike the "cat" and "subcat" items below.
                            EvaluationItem item = new EvaluationItem(id, name, minCal, maxCal, minCalApr, "cal");

                            evaluationItems.add(item);

                            evaluationCursor.moveToNext();
                        }

                    }

                    if (evaluationItems.size() > 0) {

                        for (EvaluationItem evaluation : evaluationItems) {

                            // One query per evaluation, in evaluation order, so categories are
                            // grouped by their evaluation in the list.
                            String categorySql = "SELECT * FROM EVALUATION_CATEGORIES WHERE _EVALUATION_ID = " + evaluation.getId();

                            try (Cursor categoryCursor = database.rawQuery(categorySql, null)) {

                                if (categoryCursor.moveToFirst()) {
                                    while (!categoryCursor.isAfterLast()) {
                                        // getInt is widened to long before it becomes a string.
                                        // Column 1 holds the parent evaluation id, kept on the
                                        // item.
                                        String id = Long.toString(categoryCursor.getInt(0));
                                        String evaluationId = Long.toString(categoryCursor.getInt(1));
                                        String name = categoryCursor.getString(2);
                                        String description = categoryCursor.getString(3);

                                        // The category constructor takes the description directly,
                                        // while subcategories set it afterwards with
                                        // setDescription.
                                        EvaluationItem item = new EvaluationItem(id, evaluationId, name, "cat", description);

                                        categories.add(item);

                                        categoryCursor.moveToNext();
                                    }
                                }

                            }
                        }

                        // Subcategory queries run only when at least one category was found. Each
                        // category is queried in list order, so subcategories are grouped by
                        // category.
                        if (categories.size() > 0) {
                            for (EvaluationItem category : categories) {
                                String subCategorySql = "SELECT * FROM EVALUATION_SUB_CATEGORIES WHERE _CATEGORY_ID = " + category.getId();

                                try (Cursor subCategoryCursor = database.rawQuery(subCategorySql, null)) {

                                    if (subCategoryCursor.moveToFirst()) {
                                        while (!subCategoryCursor.isAfterLast()) {
                                            String id = Long.toString(subCategoryCursor.getInt(0));
                                            String categoryId = Long.toString(subCategoryCursor.getInt(1));
                                            String name = subCategoryCursor.getString(2);
                                            String description = subCategoryCursor.getString(3);

                                            EvaluationItem item = new EvaluationItem(id, categoryId, name, "subcat");
                                            item.setDescription(description);

                                            subcategories.add(item);

                                            subCategoryCursor.moveToNext();
                                        }
                                    }
                                }
                            }

                        }
                    }
                }

            } catch (Exception e) {
                Log.w("error:", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // Runs on the main thread after loading. The content view was set in onCreate, so
            // these views exist by now.
            viewPager = (ViewPager2) findViewById(R.id.pager_eval_general);
            tabLayout = (TabLayout) findViewById(R.id.tab_layout_eval_general);
            viewPager.setAdapter(createSliderAdapter());

            new TabLayoutMediator(tabLayout, viewPager,
                    new TabLayoutMediator.TabConfigurationStrategy() {
                        @Override
                        public void onConfigureTab(TabLayout.Tab tab, int position) {
                            // Tab labels are taken by position from evaluationItems, so tab i
                            // shows the name of evaluation i.
                            tab.setText(evaluationItems.get(position).getName());
                        }
                    }
            ).attach();
        }
    }

    /**
     * Hands the activity and the lists filled by LoadDataTask to the pager adapter, so it is only
     * called from onPostExecute, once loading has finished.
     */
    private StatisticsPagerAdapter createSliderAdapter() {
        return new StatisticsPagerAdapter(
                GeneralStatisticsEvalSliderFragmentActivity.this,
                evaluationItems,
                categories,
                subcategories,
                subject,
                group,
                schoolName,
                accessLevel,
                listId);
    }

    /**
     * Static, so one handle is shared by every instance and outlives any single activity.
     */
    static SQLiteDatabase database;
    private void openDatabase() {
        database = new SchoolDatabaseHelper(this).getWritableDatabase();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide_general);

        AdView mAdView = (AdView)findViewById(R.id.adView_eval_2_general);

        schoolName = getIntent().getStringExtra("school_name");
        group = getIntent().getStringExtra("group");
        subject = getIntent().getStringExtra("subject");
        // The -1 default reaches the queries unchanged.
        listId = getIntent().getIntExtra("_list_id", -1);
        accessLevel = getIntent().getIntExtra("acceso_total", 2);

        // AsyncTask runs onPreExecute on this thread before the background work, so the lists
        // exist before doInBackground touches them.
        new LoadDataTask().execute();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the shared static handle. A task run by any instance afterwards reopens it
        // through the isOpen check.
        if (database != null) {
            if (database.isOpen()) {
                database.close();
            }
        }
    }
}
