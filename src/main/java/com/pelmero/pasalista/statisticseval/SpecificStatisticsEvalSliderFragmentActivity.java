package com.pelmero.pasalista.statisticseval;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.school.db.SchoolDatabaseHelper;
import app.school.data.model.EvaluationItem;
import com.pelmero.pasalista.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

/**
 * Shows one student's evaluations as swipeable pages with a tab per evaluation, loading
 * evaluations, their categories and sub-categories from the local database before building the
 * pager.
 */
public class SpecificStatisticsEvalSliderFragmentActivity extends AppCompatActivity {
    String schoolName, group, subject, studentName, studentSecondName, gender, birthday, email, phone, comment, conditions, socialVulnerability, economicVulnerability, imagePath;
    int listId, studentId, totalAccess;
    ArrayList<EvaluationItem> evaluations = null, categories = null, subCategories = null;
    /**
     * One connection for each instance of this activity; its onDestroy closes only that one.
     */
    SQLiteDatabase database;


    /**
     * The pager widget, which shows one page per evaluation and allows swiping horizontally
     * between them.
     */
    ViewPager2 viewPager;
    TabLayout tabLayout;


    // Banner de anuncios
    private AdView adView;

    //ejecutar una consulta
    public class LoadEvaluationsTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... objs) {
            // listId defaults to -1 when the intent lacks "_list_id", in which case the query
            // matches no rows and the pager is built empty.
            String consult = "SELECT * FROM EVALUATION WHERE _LIST_ID = " + listId;
            //Si la base de datos no esta abierta entonces se abre para escribir
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            Cursor cursor;
            try {
                //Ejecutar la consulta de evaluaciones
                cursor = database.rawQuery(consult, null);
                try {
                    if (cursor.moveToFirst()) {
                        // After moveToFirst succeeds, rows are read until the cursor passes the
                        // last one; moveToNext at the end of the loop is what ends it.
                        while (cursor.isAfterLast() == false) {
                            //recoger los datos
                            String id = Long.toString(cursor.getLong(0));
                            String name = cursor.getString(2);
                            String minCal = Integer.toString(cursor.getInt(3));
                            String maxCal = Integer.toString(cursor.getInt(4));
                            String minCalApr = Integer.toString(cursor.getInt(5));
                            //Añadir un objeto a la lista de evaluaciones
                            evaluations.add(new EvaluationItem(id, name, minCal, maxCal, minCalApr, "cal"));
                            //avanzar al siguiente item
                            cursor.moveToNext();
                        }
                    }
                    // Categories are fetched per evaluation and sub-categories per category, so
                    // three evaluations with two categories each cost 1 + 3 + 6 = 10 queries.
                    if (evaluations.size() > 0) {
                        String categoryQuery;
                        //Consulta evaluation category
                        for (EvaluationItem evaluation : evaluations) {
                            categoryQuery = "SELECT * FROM EVALUATION_CATEGORIES WHERE _EVALUATION_ID = " + evaluation.getId();
                            Cursor categoryCursor = database.rawQuery(categoryQuery, null);
                            try {
                                if (categoryCursor.moveToFirst()) {
                                    while (categoryCursor.isAfterLast() == false) {
                                        //recoger los datos
                                        String id = Long.toString(categoryCursor.getInt(0));
                                        String evaluation_id = Long.toString(categoryCursor.getInt(1));
                                        String category = categoryCursor.getString(2);
                                        String weight = categoryCursor.getString(3);
                                        //Añadir un objeto a la lista de categorias
                                        categories.add(new EvaluationItem(id, evaluation_id, category, "cat", weight));
                                        //avanzar al siguiente item
                                        categoryCursor.moveToNext();
                                    }
                                }
                            } finally {
                                if (categoryCursor != null) categoryCursor.close();
                            }

                        }
                        //Consulta evaluation sub category
                        if (categories.size() > 0) {
                            String subCategoryQuery;
                            for (EvaluationItem category : categories) {
                                subCategoryQuery = "SELECT * FROM EVALUATION_SUB_CATEGORIES WHERE _CATEGORY_ID = " + category.getId();
                                Cursor subCategoryCursor = database.rawQuery(subCategoryQuery, null);
                                try {
                                    if (subCategoryCursor.moveToFirst()) {
                                        while (subCategoryCursor.isAfterLast() == false) {
                                            //recoger los datos
                                            String id = Long.toString(subCategoryCursor.getInt(0));
                                            String category_id = Long.toString(subCategoryCursor.getInt(1));
                                            String question = subCategoryCursor.getString(2);
                                            String value = subCategoryCursor.getString(3);
                                            EvaluationItem subCategory = new EvaluationItem(id, category_id, question, "subcat");
                                            subCategory.setValue(value);
                                            //Añadir un objeto a la lista de subcategorias
                                            subCategories.add(subCategory);
                                            //avanzar al siguiente item
                                            subCategoryCursor.moveToNext();
                                        }
                                    }
                                } finally {
                                    if (subCategoryCursor != null) subCategoryCursor.close();
                                }
                            }
                        }
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            } catch (Exception e) {
                Log.w("error:", e.toString());
            }
            return null;
        }

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The lists are created here on the UI thread before doInBackground fills them, so the
            // background query never sees a null list.
            evaluations = new ArrayList<>();
            categories = new ArrayList<>();
            subCategories = new ArrayList<>();
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         *
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param o The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Views are looked up only after the lists are filled, so the adapter receives
            // complete data on the UI thread.
            viewPager = findViewById(R.id.pager_eval);
            tabLayout = findViewById(R.id.tab_layout_eval);
            viewPager.setAdapter(createAdapter());


            // The mediator names tab N after evaluation N, so the adapter's page order must match
            // the order of the evaluations list.
            new TabLayoutMediator(tabLayout, viewPager,
                    new TabLayoutMediator.TabConfigurationStrategy() {
                        @Override
                        public void onConfigureTab(TabLayout.Tab tab, int position) {
                            tab.setText(evaluations.get(position).getName());
                        }
                    }
            ).attach();

        }
    }

    /**
     * Passes the three lists along with the student's intent extras; any extra missing from the
     * intent arrives as null.
     */
    private FullStatisticsPagerAdapter createAdapter() {
        return new FullStatisticsPagerAdapter(SpecificStatisticsEvalSliderFragmentActivity.this, evaluations, categories, subCategories, studentName, studentSecondName, studentId, subject, group, schoolName, gender, email, phone, birthday, imagePath, comment, socialVulnerability, economicVulnerability, conditions, totalAccess);
    }

    //Abrir la base de dato
    private void openDatabase() {
        //se toma el helper de la baes de datos para contectarla con esta activity
        SchoolDatabaseHelper mDbHelper = new SchoolDatabaseHelper(this);
        // Writable is requested even though this screen only reads.
        database = mDbHelper.getWritableDatabase();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_screen_slide);
        adView = findViewById(R.id.adView_eval_2);

        //parametros de la secion
//atributos de estudiante
        schoolName = getIntent().getStringExtra("school_name");
        group = getIntent().getStringExtra("group");
        subject = getIntent().getStringExtra("subject");
        listId = getIntent().getIntExtra("_list_id", -1);
        studentId = getIntent().getIntExtra("_student_id", -1);
        studentName = getIntent().getStringExtra("name_student");
        studentSecondName = getIntent().getStringExtra("second_name_student");
        gender = getIntent().getStringExtra("gender");
        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
        birthday = getIntent().getStringExtra("birthday");
        imagePath = getIntent().getStringExtra("_image_path");
        comment = getIntent().getStringExtra("_comment");
        socialVulnerability = getIntent().getStringExtra("_vulnerabilidad_social");
        economicVulnerability = getIntent().getStringExtra("_vulnerabilidad_economica");
        conditions = getIntent().getStringExtra("_condiciones");

        //Acceso total
        totalAccess = getIntent().getIntExtra("acceso_total", 2);
        //Iniciar la carga de las evaluaciones
        new SpecificStatisticsEvalSliderFragmentActivity.LoadEvaluationsTask().execute();
        // Con acceso 1 o 2 no se muestran anuncios
        if (totalAccess == 2
                || totalAccess == 1) {
            adView.setVisibility(View.GONE);
        } else {

            try {
                //Banner adds
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

            } catch (Exception e) {//Mostrar el error
                Log.w("error_ad", e.toString());
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes this instance's connection; a task of this instance still running would find it
        // closed.
        if (database != null && database.isOpen())
            database.close();
    }
}
