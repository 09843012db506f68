/*
 * Shows the evaluations stored for one list and opens the screens that create or view them. Each
 * onResume starts LoadEvaluationsTask. Its background step reads the evaluation, category and
 * subcategory tables into the static lists, and its main-thread step hands them to a fresh
 * EvaluationAdapter. The same onResume also rebuilds the fixed lists that the new-evaluation
 * button sends to CreateNewEvaluationActivity. The database handle is opened lazily by
 * openDatabase and closed in onDestroy.
 */
package com.pelmero.pasalista.evaluation;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.school.db.SchoolDatabaseHelper;

import app.school.data.model.EvaluationItem;

import com.pelmero.pasalista.R;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Lists the evaluations of one list and launches creation and viewing. Each instance has its own
 * database handle; the lists are static, so every instance of this activity shares them.
 */
public class EvaluationActivity extends AppCompatActivity {
    /**
     * Opened by openDatabase on the task's background thread and closed in onDestroy.
     */
    SQLiteDatabase database;
    FancyButton newEvaluationButton;
    RecyclerView evaluationsView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Replaced by a new EvaluationAdapter on every load.
     */
    private static RecyclerView.Adapter adapter;
    /**
     * Filled from the database by LoadEvaluationsTask and replaced by new empty lists before each
     * load, so a reload never appends to rows from an earlier one.
     */
    static ArrayList<EvaluationItem> evaluations;
    static ArrayList<EvaluationItem> categories;
    static ArrayList<EvaluationItem> subCategories;

    /**
     * Built in code by onResume rather than read from the database, and sent only to
     * CreateNewEvaluationActivity.
     */
    static ArrayList<EvaluationItem> evaluationData;
    static ArrayList<EvaluationItem> categoryData;
    static ArrayList<EvaluationItem> subCategoryData;

    private int listId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);

        // -1 when the caller passes no list id; the query in loadEvaluations then filters on
        // _LIST_ID = -1.
        listId = getIntent().getIntExtra("_list_id", -1);

        newEvaluationButton = findViewById(R.id.btn_new_evaluation);
        evaluationsView = findViewById(R.id.rv_evaluations);

        newEvaluationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The data lists are the ones the latest onResume filled; onResume runs before the
                // screen takes input, so they are set by the time this runs.
                Intent intent = new Intent(EvaluationActivity.this, CreateNewEvaluationActivity.class);
                intent.putExtra("data_evaluation", evaluationData);
                intent.putExtra("data_categories", categoryData);
                intent.putExtra("data_sub_categories", subCategoryData);
                // The key written here is "list_id", while onCreate reads "_list_id".
                intent.putExtra("list_id", listId);
                EvaluationActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes only this instance's handle; loadEvaluations reopens it when it finds it closed.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The task runs off the main thread while the lines below replace evaluationData,
        // categoryData and subCategoryData. The task touches only evaluations, categories and
        // subCategories, so the two sets of lists do not overlap.
        new LoadEvaluationsTask().execute();


        evaluationData = new ArrayList<>();
        categoryData = new ArrayList<>();
        subCategoryData = new ArrayList<>();

        // One evaluation with id -1, grades 0 to 10 and passing grade 6. The category weights 60
        // and 40 add to 100, and each category's subcategory weights add up to its own weight (20
        // + 40 = 60, 20 + 20 = 40). A subcategory's second argument is its parent category's id.
        EvaluationItem evaluation = new EvaluationItem("-1", "", "0", "10", "6", "cal");
        evaluationData.add(evaluation);
        EvaluationItem category = new EvaluationItem("0", "-1", "Tareas", "cat");
        category.setPercentage("60");
        categoryData.add(category);
        EvaluationItem subCategory = new EvaluationItem("0", "0", "Tarea 1", "subcat");
        subCategory.setPercentage("20");
        subCategoryData.add(subCategory);
        subCategory = new EvaluationItem("1", "0", "Tarea 2", "subcat");
        subCategory.setPercentage("40");
        subCategoryData.add(subCategory);

        category = new EvaluationItem("1", "-1", "Exámenes", "cat");
        category.setPercentage("40");
        categoryData.add(category);
        subCategory = new EvaluationItem("4", "1", "Examen 1", "subcat");
        subCategory.setPercentage("20");
        subCategoryData.add(subCategory);
        subCategory = new EvaluationItem("5", "1", "Examen 2", "subcat");
        subCategory.setPercentage("20");
        subCategoryData.add(subCategory);

    }

    /**
     * Reuses the handle while it is open, so the task and loadEvaluations share one connection per
     * activity instance.
     */
    private void openDatabase() {

        // Open database; create new if not exits
        if (database == null || !database.isOpen())
            database = (new SchoolDatabaseHelper(this)).getWritableDatabase();

    }

    public class LoadEvaluationsTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {

            // Opened here, off the main thread, since getWritableDatabase may create or upgrade
            // the database.
            openDatabase();
            // New lists on each run, so results from an earlier resume are not mixed in.
            evaluations = new ArrayList<>();
            categories = new ArrayList<>();
            subCategories = new ArrayList<>();
            loadEvaluations();

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread after the load. It sets up the RecyclerView again on every
            // resume and binds a new adapter over the freshly loaded lists.
            evaluationsView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(EvaluationActivity.this);
            evaluationsView.setLayoutManager(layoutManager);
            evaluationsView.setItemAnimator(new DefaultItemAnimator());
            adapter = new EvaluationAdapter(evaluations, categories, subCategories, listId, EvaluationActivity.this);
            evaluationsView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

    public void loadEvaluations(){
        String selectQuery = "SELECT * FROM EVALUATION WHERE _LIST_ID = " + listId;
        // Also covers direct calls that did not go through the task's openDatabase.
        if (database == null || !database.isOpen()) {
            openDatabase();
        }
        try (Cursor cursor = database.rawQuery(selectQuery, null);) {
            // moveToFirst returns false on an empty result, so a list with no evaluations leaves
            // evaluations empty and skips the category and subcategory queries.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Columns are read by position: 0 id, 2 name, 3 _MIN_CAL, 4 _MAX_CAL, 5 minimum
                    // passing grade, in the constructor's (min, max, passing) order; column 1 is skipped.
                    String evaluationId = Long.toString(cursor.getLong(0));
                    String evaluationName = cursor.getString(2);
                    String minCal = Integer.toString(cursor.getInt(3));
                    String maxCal = Integer.toString(cursor.getInt(4));
                    String minCalApr = Integer.toString(cursor.getInt(5));
                    EvaluationItem evaluation = new EvaluationItem(evaluationId, evaluationName, minCal, maxCal, minCalApr, "cal");
                    evaluations.add(evaluation);
                    cursor.moveToNext();
                }
            }
            // One category query runs per evaluation, then one subcategory query per category, all
            // on the same handle. With two evaluations of two categories each, that is 1 + 2 + 4 =
            // 7 queries.
            if(evaluations.size() > 0){
                for(EvaluationItem evaluation : evaluations){
                    String categoryQuery = "SELECT * FROM EVALUATION_CATEGORIES WHERE _EVALUATION_ID = " + evaluation.getId();
                    try (Cursor categoryCursor = database.rawQuery(categoryQuery, null)) {
                        if (categoryCursor.moveToFirst()) {
                            while (!categoryCursor.isAfterLast()) {
                                // Columns by position: 0 id, 1 parent evaluation id, 2 name, 3
                                // weight read as text. The weight goes into the five-argument
                                // constructor.
                                String categoryId = Long.toString(categoryCursor.getInt(0));
                                String evaluationId = Long.toString(categoryCursor.getInt(1));
                                String categoryName = categoryCursor.getString(2);
                                String weight = categoryCursor.getString(3);
                                EvaluationItem categoryItem = new EvaluationItem(categoryId, evaluationId, categoryName, "cat", weight);
                                categories.add(categoryItem);
                                categoryCursor.moveToNext();
                            }
                        }
                    }
                }
                if (categories.size() > 0){
                    for (EvaluationItem category : categories){
                        String subCategoryQuery =  "SELECT * FROM EVALUATION_SUB_CATEGORIES WHERE _CATEGORY_ID = " + category.getId();
                        try(Cursor subCategoryCursor = database.rawQuery(subCategoryQuery, null);){
                            if (subCategoryCursor.moveToFirst()) {
                                while (!subCategoryCursor.isAfterLast()) {
                                    String subCategoryId = Long.toString(subCategoryCursor.getInt(0));
                                    String categoryId = Long.toString(subCategoryCursor.getInt(1));
                                    String subCategoryName = subCategoryCursor.getString(2);
                                    String weight = subCategoryCursor.getString(3);
                                    // Unlike a category, a subcategory gets its weight after
                                    // construction, through setPercentage.
                                    EvaluationItem subCategoryItem = new EvaluationItem(subCategoryId, categoryId, subCategoryName, "subcat");
                                    subCategoryItem.setPercentage(weight);
                                    subCategories.add(subCategoryItem);
                                    subCategoryCursor.moveToNext();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // A failure in any of the nested queries lands here and is only logged. The lists keep
            // whatever rows were added before it, and onPostExecute still shows them.
            Log.w("error:", ex.toString());
        }
    }
}
