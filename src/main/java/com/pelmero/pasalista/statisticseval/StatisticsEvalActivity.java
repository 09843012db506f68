/*
 * Shows the students of one class list, sorted by second name, and opens statistics screens for a
 * single student or for the whole group. The list id, school, group and subject arrive as Intent
 * extras in onCreate and are saved to SharedPreferences. onResume reads them back, opens the
 * database and loads concept texts the first time, then reloads students and rebuilds the list on
 * every resume. A BillingCheckTask started in onCreate settles the purchase flags, then either
 * hides the banner ad and moves the buttons, or loads an ad. Those flags set the "acceso_total"
 * extra that every launched statistics screen receives.
 */
package com.pelmero.pasalista.statisticseval;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The adapter, student list, recycler view and click listener are static, so they are shared by
 * all instances and hold whatever the most recently created or resumed instance assigned.
 */
public class StatisticsEvalActivity extends AppCompatActivity {
    private RecyclerView.LayoutManager layoutManager;
    private static RecyclerView.Adapter adapter;
    /**
     * Replaced with a new list on every loadStudents call; click positions index into it, so it
     * must keep the same order as the adapter built from it.
     */
    private static ArrayList <Student> students;
    SQLiteDatabase database;
    /**
     * Filled in CONCEPTS row order by loadConcepts: names from column 1, descriptions from column
     * 6 of each row.
     */
    private static String[] conceptNames = new String[14];
    private static String[] conceptDescriptions = new String[14];
    private static RecyclerView recyclerView;
    TextView schoolText, groupText, subjectText;
    String schoolName, group, subject;
    int listId;
    static View.OnClickListener studentClickListener;
    /**
     * Purchase flags: 1 means owned, 0 means not owned, and 2 is the default doInBackground uses
     * when no value has been cached yet. They are written on the task's background thread and read
     * by the click handlers and onPostExecute.
     */
    int adFreeAccess,infinitePassAccess,fullAccess,semesterSubscription,annualSubscription;
    /**
     * Indexed as in checkPurchases: infinite passes, zero ads, full access, semester subscription,
     * annual subscription; stays null until a billing check has run.
     */
    boolean[] purchases;
    FloatingActionButton helpButton,generalButton;
    CoordinatorLayout rootLayout;
    BillingCheckTask billingTask;
    private AdView adView;

    /**
     * Declared static so it holds no implicit reference to an outer instance; it reaches the
     * activity by casting the context it was given, so that context must be a
     * StatisticsEvalActivity or the cast throws.
     */
    private static class StudentClickListener implements View.OnClickListener{

        private final Context context;
        private StudentClickListener(Context context){
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            StatisticsEvalActivity statisticsEvalActivity = (StatisticsEvalActivity) context;
            // The adapter position of the clicked row doubles as the index into students; this
            // works because setupList builds the adapter from that same sorted list.
            int position = recyclerView.getChildAdapterPosition(v);
            //Creamos un Intent para comunicarnos entre las dos actividades
            Intent intent = new Intent (context, SpecificStatisticsEvalSliderFragmentActivity.class);
            // The list context (school, group, subject, list id) comes from the activity fields,
            // which onResume refreshes from SharedPreferences; every other extra comes from the
            // clicked student.
            intent.putExtra("school_name", statisticsEvalActivity.schoolName);
            intent.putExtra("group",statisticsEvalActivity.group);
            intent.putExtra("subject",statisticsEvalActivity.subject);
            intent.putExtra("_list_id",statisticsEvalActivity.listId);
            intent.putExtra("name_student", students.get(position).getStudentName());
            intent.putExtra("second_name_student", students.get(position).getStudentSecondName());
            intent.putExtra("_student_id", students.get(position).getStudentId());
            intent.putExtra("gender", students.get(position).getGender());
            intent.putExtra("phone", students.get(position).getPhone());
            intent.putExtra("email", students.get(position).getEmail());
            intent.putExtra("birthday",students.get(position).getBirthday());
            intent.putExtra("_image_path",students.get(position).getImagePath());
            intent.putExtra("_comment",students.get(position).getComment());
            intent.putExtra("_vulnerabilidad_social",students.get(position).getSocialVulnerability());
            intent.putExtra("_vulnerabilidad_economica",students.get(position).getEconomicVulnerability());
            intent.putExtra("_condiciones",students.get(position).getConditions());
            // Any one flag equal to 1 grants full access to the next screen. For example, if no
            // check has run yet, all five flags are still the default 2 and the extra is 0.
            if( statisticsEvalActivity.fullAccess == 1 || statisticsEvalActivity.semesterSubscription == 1 ||
                    statisticsEvalActivity.annualSubscription ==1 || statisticsEvalActivity.adFreeAccess==1 | statisticsEvalActivity.infinitePassAccess==1 ){
                intent.putExtra("acceso_total",1);
            } else {
                intent.putExtra("acceso_total",0);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Only onResume calls this, and only while database is still null, so the connection is opened
     * once per instance and closed in onDestroy.
     */
    private void initDatabase() {
        SchoolDatabaseHelper helper = new SchoolDatabaseHelper(this);
        database = helper.getWritableDatabase();

    }

    /**
     * Opens another writable connection and assigns it to database, replacing the one initDatabase
     * just set. The cursor is handed to the activity with startManagingCursor and is not closed
     * here.
     */
    private void loadConcepts(){
        Cursor query;
        SchoolDatabaseHelper conectionSQLite = new SchoolDatabaseHelper(this);
        database = conectionSQLite.getWritableDatabase();
        query = database.rawQuery("SELECT * FROM CONCEPTS",null);
        startManagingCursor(query);
        int i = 0;
        // Rows are copied in cursor order, so index i is the row's position in the query result.
        while (query.moveToNext()){
            conceptNames[i]=query.getString(1);
            conceptDescriptions[i]=query.getString(6);
            i++;
        }
    }

    /**
     * Builds a fresh layout manager and adapter from the current students on every call, so the
     * list shows whatever loadStudents read most recently; loadStudents must run first.
     */
    public void setupList(){
        // Fixed size tells the RecyclerView that item changes do not resize the view itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new StudentStatsAdapter(students);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are looked up before anything else, because the background and button code below
        // use them.
        setContentView(R.layout.activity_statistics_eval);
        adView = (AdView) findViewById(R.id.adView_statistics_eval);
        recyclerView = (RecyclerView) findViewById(R.id.rv_students_statistics_eval);
        helpButton = (FloatingActionButton) findViewById(R.id.fab_help_statistics_eval);
        rootLayout= (CoordinatorLayout) findViewById(R.id.cl_statistics_eval);
        LinearLayout generalLayout = (LinearLayout) findViewById(R.id.ll_general_statistics_eval);
        schoolText = (TextView) findViewById(R.id.tv_school_statistics_eval);
        groupText = (TextView) findViewById(R.id.tv_group_statistics_eval);
        subjectText = (TextView) findViewById(R.id.tv_subject_statistics_eval);
        generalButton = (FloatingActionButton) findViewById(R.id.fab_general_statistics_eval);

        // The school comes in under the key "nameSchool", while the outgoing Intents and the
        // preferences use "school_name".
        schoolName = getIntent().getStringExtra("nameSchool");
        group = getIntent().getStringExtra("group");
        subject = getIntent().getStringExtra("subject");
        // -1 when the extra is absent; loadStudents then queries for _LISTA_ID = -1.
        listId = getIntent().getIntExtra("_list_id", -1);

        schoolText.setText(getResources().getString(R.string.school)+": "+schoolName);
        groupText.setText(getResources().getString(R.string.group_and_cycle)+": "+group);
        subjectText.setText(getResources().getString(R.string.subject)+": "+subject);

        // Overwrites the static listener so that clicks cast to, and read fields from, this
        // instance.
        studentClickListener = new StudentClickListener(this);

        //Asignamos el fondo para cada posibilidad.
        SharedPreferences prefs2 =  getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        // -1 means no background was ever stored and selects the back1 default. A stored value not
        // in the lists below leaves the layout's own background unchanged.
        int fondo = prefs2.getInt("background", -1);
        try {
            // Landscape uses the "_land" variant of each drawable, and portrait uses the plain
            // one; both branches map the same set of codes.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (fondo != -1) {
                    if (fondo == 101) {
                        rootLayout.setBackgroundResource(R.drawable.bg18_land);
                    }
                    if (fondo == 102) {
                        rootLayout.setBackgroundResource(R.drawable.bg33_land);
                    }
                    if (fondo == 104) {
                        rootLayout.setBackgroundResource(R.drawable.bg20_land);
                    }
                    if (fondo == 105) {
                        rootLayout.setBackgroundResource(R.drawable.bg40_land);
                    }
                    if (fondo == 108) {
                        rootLayout.setBackgroundResource(R.drawable.artiom_vallat_land);
                    }
                    if (fondo == 109) {
                        rootLayout.setBackgroundResource(R.drawable.blake_cheek_land);
                    }
                    if (fondo == 111) {
                        rootLayout.setBackgroundResource(R.drawable.daniel_lee_land);
                    }
                    if (fondo == 115) {
                        rootLayout.setBackgroundResource(R.drawable.back1_land);
                    }
                    if (fondo == 116) {
                        rootLayout.setBackgroundResource(R.drawable.mourad_saadi_land);
                    }
                    if (fondo == 117) {
                        rootLayout.setBackgroundResource(R.drawable.wilson_chen_land);
                    }
                    if (fondo == 118) {
                        rootLayout.setBackgroundResource(R.drawable.zgc_land);
                    }
                    if (fondo == 119) {
                        rootLayout.setBackgroundResource(R.drawable.laura_land);
                    }
                } else {
                    rootLayout.setBackground(this.getDrawable(R.drawable.back1_land));
                }
            }else{
                if (fondo != -1){
                    if (fondo == 101){
                        rootLayout.setBackgroundResource(R.drawable.bg18);
                    }
                    if (fondo == 102){
                        rootLayout.setBackgroundResource(R.drawable.bg33);
                    }
                    if (fondo == 104){
                        rootLayout.setBackgroundResource(R.drawable.bg20);
                    }
                    if (fondo == 105){
                        rootLayout.setBackgroundResource(R.drawable.bg40);
                    }
                    if (fondo == 108){
                        rootLayout.setBackgroundResource(R.drawable.artiom_vallat);
                    }
                    if (fondo == 109){
                        rootLayout.setBackgroundResource(R.drawable.blake_cheek);
                    }
                    if (fondo == 111){
                        rootLayout.setBackgroundResource(R.drawable.daniel_lee);
                    }
                    if (fondo == 115){
                        rootLayout.setBackgroundResource(R.drawable.back1);
                    }
                    if (fondo == 116){
                        rootLayout.setBackgroundResource(R.drawable.mourad_saadi);
                    }
                    if (fondo == 117){
                        rootLayout.setBackgroundResource(R.drawable.wilson_chen);
                    }
                    if (fondo == 118){
                        rootLayout.setBackgroundResource(R.drawable.zgc);
                    }
                    if (fondo == 119){
                        rootLayout.setBackgroundResource(R.drawable.laura);
                    }
                }else{
                    rootLayout.setBackground(this.getDrawable(R.drawable.back1));
                }
            }
        } catch(Exception e) {
            //Si falla, usamos el fondo por defecto
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                rootLayout.setBackground(this.getDrawable(R.drawable.back1_land));
            }else{
                rootLayout.setBackground(this.getDrawable(R.drawable.back1));
            }
        }

        // The task runs doInBackground on a worker thread after onPreExecute shows the progress
        // dialog. An exception thrown while starting it is only logged, and the flags keep their
        // default value 0.
        try{
            billingTask = new BillingCheckTask();
            billingTask.execute();
        }catch(Exception e){
            Log.w("error_aync_stats2",e.toString());
        }

        // Opens the group-wide statistics screen with the same list context and access rule as the
        // per-student click.
        generalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(StatisticsEvalActivity.this, GeneralStatisticsEvalSliderFragmentActivity.class);

                i.putExtra("school_name", schoolName);
                i.putExtra("group",group);
                i.putExtra("subject",subject);
                i.putExtra("_list_id",listId);
                // The same rule as in StudentClickListener: any one flag equal to 1 sets the extra
                // to 1.
                if(fullAccess == 1|| semesterSubscription == 1 ||annualSubscription == 1 || adFreeAccess==1 | infinitePassAccess==1 ) {
                    i.putExtra("acceso_total",1);
                } else {
                    i.putExtra("acceso_total",0);
                }
                startActivity(i);        }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(StatisticsEvalActivity.this, HelpStatisticsEvalActivity.class);

                startActivity(i);        }
        });

        //Guardamos las SharedPreferences.
        SharedPreferences prefs =  getSharedPreferences(getString(R.string.app_name),Context.MODE_PRIVATE);
        // Persisting here lets onResume, which runs right after onCreate, read the values that
        // just arrived in the Intent.
        SharedPreferences.Editor settings = prefs.edit();
        settings.putInt("_list_id",listId);
        settings.putString("school_name",schoolName);
        settings.putString("group",group);
        settings.putString("subject",subject);
        settings.apply();

    }

    /**
     * Closes the connection opened in onResume, then resets the shared list context. "date_from"
     * and "date_to" are cleared as well, although this class never writes them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // database stays null if onResume never reached initDatabase, hence the null check.
        if((null != database) && database.isOpen()){
            database.close();
        }
        //Guardamos las SharedPreferences.
        SharedPreferences prefs =  getSharedPreferences(getString(R.string.app_name),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // -1 and empty strings match the defaults onResume uses, so a later read sees no list
        // selected.
        editor.putInt("_list_id",-1);
        editor.putString("school_name","");
        editor.putString("group","");
        editor.putString("subject","");
        editor.putString("date_from","");
        editor.putString("date_to","");
        editor.apply();
    }

    /**
     * Saves the current list context before another screen takes over, so onResume can restore it
     * when the user comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //Guardamos las SharedPreferences.
        SharedPreferences prefs =  getSharedPreferences(getString(R.string.app_name),Context.MODE_PRIVATE);
        SharedPreferences.Editor settings = prefs.edit();
        settings.putInt("_list_id",listId);
        settings.putString("school_name",schoolName);
        settings.putString("group",group);
        settings.putString("subject",subject);
        settings.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs =  getSharedPreferences(getString(R.string.app_name),Context.MODE_PRIVATE);
        // The activity fields are reloaded from preferences rather than from the Intent, so values
        // saved in onCreate or onPause are the ones used here.
        listId = prefs.getInt("_list_id", -1 );
        try {
            schoolName = prefs.getString("school_name", "");
            group = prefs.getString("group", "");
            subject = prefs.getString("subject","");
            // Concepts are loaded only once per instance, because database stays non-null until
            // onDestroy. Students and the adapter are rebuilt on every resume.
            if(database == null){
                initDatabase();
                loadConcepts();
            }
            loadStudents();
            setupList();
        }catch(Exception e1){
            Log.i("ERROR: ",e1.toString());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Reads every ESTUDIANTES row for the current list into new Student objects, sorts them, then
     * closes the cursor. It needs an open database, so onResume opens one before calling it.
     */
    public void loadStudents(){
        students = new ArrayList<Student>();
        Log.i("*******_list_id*******:", listId+"");
        Cursor query;
        // listId is an int, so concatenating it yields a plain numeric literal in the SQL.
        query = database.rawQuery("SELECT * FROM ESTUDIANTES WHERE _LISTA_ID = "+ listId, null);
        startManagingCursor(query);
        while (query.moveToNext()){
            // Columns are looked up by name, so their order in the table does not matter. The last
            // three constructor arguments are always false.
            Student student = new Student(query.getInt(query.getColumnIndex("_id")), query.getInt(query.getColumnIndex("_LISTA_ID")),
            query.getString(query.getColumnIndex("_STUDENT_NAME")), query.getString(query.getColumnIndex("_EDAD")),
            query.getString(query.getColumnIndex("_STUDENT_SECOND_NAME")),query.getString(query.getColumnIndex("_GENERO")),
            query.getString(query.getColumnIndex("_IMAGE_PATH")),query.getString(query.getColumnIndex("_EXTRA1")),
                    query.getString(query.getColumnIndex("_EXTRA2")), query.getString(query.getColumnIndex(("_EXTRA3"))), query.getString(query.getColumnIndex("_EXTRA4")),
                    query.getString(query.getColumnIndex("_EMAIL")),query.getString(query.getColumnIndex("_PHONE")),
                    false, false, false);

            students.add(student);
        }

        //---------------------- Parte agregada para ordenado alfabético -------------------------------------

        Collections.sort(students, new Comparator<Student>() {
            // A Collator is fetched for each comparison, using the device locale. SECONDARY
            // strength counts accents but ignores case, so "perez" equals "Perez" while "Pérez"
            // sorts apart from "Perez".
            public int compare(Student s1, Student s2) {
                Collator collator = Collator.getInstance(getResources().getConfiguration().locale);
                collator.setStrength(Collator.SECONDARY);
                return collator.compare(s1.getStudentSecondName(), s2.getStudentSecondName());
            }
        });

        //----------------------------------------------------------------------------------------------------

        stopManagingCursor(query);
        // The cursor is released from activity management first, then closed explicitly so it does
        // not stay open until the activity ends.
        if (!query.isClosed()) {
            query.close();
        }
    }

    /**
     * An inner (non-static) class so it can read and write the activity's purchase flags and
     * views. It also acts as its own billing handler.
     */
    public class BillingCheckTask extends AsyncTask<Object,Object,Object> implements BillingProcessor.IBillingHandler{
        BillingProcessor billingProcessor;
        /**
         * Created with the activity as its context; onPreExecute shows it and onPostExecute
         * dismisses it.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(StatisticsEvalActivity.this);
        @Override
        protected Object doInBackground(Object... args) {
            //leemos si ya tenemos ejecuciones existentes del Intent.
            SharedPreferences prefs =  getSharedPreferences(getString(R.string.app_name),Context.MODE_PRIVATE);
            // Cached values load first. If billing is unavailable or purchases stays null, these
            // cached values (or the default 2) become the result.
            adFreeAccess = prefs.getInt("cero_publicidad", 2);
            infinitePassAccess = prefs.getInt("pasapuntos_infinitos", 2);
            fullAccess = prefs.getInt("acceso_total", 2);
            semesterSubscription = prefs.getInt("suscripcion_semestral", 2);
            annualSubscription = prefs.getInt("suscripcion_anual", 2);
            // purchases is assigned only here. When the service is unavailable it stays null on a
            // first run, and the block below is skipped.
            if(BillingProcessor.isIabServiceAvailable(StatisticsEvalActivity.this)) {
                purchases = checkPurchases(StatisticsEvalActivity.this);
            }
            if(purchases!=null) {
                SharedPreferences prefs2 =  getSharedPreferences(getString(R.string.app_name),Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs2.edit();
                // With nothing owned, all five flags become 0 both in memory and in preferences.
                if (!purchases[0] && !purchases[1] && !purchases[2] && !purchases[3] && !purchases[4]) {//Ponemos a todos los access cero
                    editor.putInt("cero_publicidad", 0);
                    adFreeAccess = 0;
                    editor.putInt("pasapuntos_infinitos", 0);
                    infinitePassAccess = 0;
                    editor.putInt("acceso_total", 0);
                    fullAccess = 0;
                    editor.putInt("suscripcion_semestral", 0);
                    semesterSubscription = 0;
                    editor.putInt("suscripcion_anual", 0);
                    annualSubscription = 0;
                } else {//ponemos todos en access
                    editor.putInt("cero_publicidad", 1);
                    editor.putInt("pasapuntos_infinitos", 1);
                    editor.putInt("acceso_total", 1);
                    if (purchases[3]) {
                        editor.putInt("suscripcion_semestral", 1);
                        semesterSubscription = 1;
                    } else {
                        editor.putInt("suscripcion_semestral", 0);
                        semesterSubscription = 0;
                    }
                    if (purchases[4]) {
                        editor.putInt("suscripcion_anual", 1);
                        annualSubscription = 1;
                    } else {
                        editor.putInt("suscripcion_anual", 0);
                        annualSubscription = 0;
                    }
                    adFreeAccess = 1;
                    infinitePassAccess = 1;
                    fullAccess = 1;
                }
                // apply writes the preferences asynchronously; the in-memory flags above are
                // already set for onPostExecute.
                editor.apply();
            }
            return null;
        }

        /**
         * Queries the five products in a fixed index order; product ids match the preference keys
         * used in doInBackground. If anything throws, the error is logged and the array is
         * returned with the entries set so far, the rest left false, and release is skipped.
         */
        public boolean[] checkPurchases(Activity activity){
            //Para las compras que se pueden realizar:
            boolean purchases[] = {false, false, false, false, false};//infinte passes, cero ads, full access, semestral subs, annual subs
            try{
                billingProcessor = new BillingProcessor(activity, "YOUR_PLAY_LICENSE_KEY", this);
                // initialize is called before the queries, which read the transaction details
                // synchronously after it.
                billingProcessor.initialize();
                //Infinite Passes
                TransactionDetails infinitePassesProduct = billingProcessor.getPurchaseTransactionDetails("pasapuntos_infinitos");
                // An entry counts as owned only when details exist and the purchase state is the
                // first constant of its enum (ordinal 0).
                if(infinitePassesProduct!=null && infinitePassesProduct.purchaseInfo.purchaseData.purchaseState.ordinal()==0){
                    purchases[0] = true;
                }
                //Ceros Ads
                TransactionDetails infinitePassesProduct1 = billingProcessor.getPurchaseTransactionDetails("cero_publicidad");
                if(infinitePassesProduct1!=null && infinitePassesProduct1.purchaseInfo.purchaseData.purchaseState.ordinal()==0){
                    purchases[1] = true;
                }
                //FullAccess
                TransactionDetails infinitePassesProduct2 = billingProcessor.getPurchaseTransactionDetails("acceso_total");
                if(infinitePassesProduct2!=null && infinitePassesProduct2.purchaseInfo.purchaseData.purchaseState.ordinal()==0){
                    purchases[2] = true;
                }
                //Semestral Subscription
                TransactionDetails infinitePassesProduct3 = billingProcessor.getSubscriptionTransactionDetails("suscripcion_semestral");
                if(infinitePassesProduct3!=null){
                    if(infinitePassesProduct3.purchaseInfo.purchaseData.purchaseState.ordinal()==0){
                        purchases[3] = true;
                    }
                    Log.w("suscripcion_sem_det",purchases[3]+"");
                }
                //Annual Subscription
                TransactionDetails infinitePassesProduct4 = billingProcessor.getSubscriptionTransactionDetails("suscripcion_anual");
                if(infinitePassesProduct4!=null){
                    if(infinitePassesProduct4.purchaseInfo.purchaseData.purchaseState.ordinal()==0){
                        purchases[4] = true;
                    }
                    Log.w("suscripcion_anual_det",purchases[4]+"");
                }
                // Releases the processor once the reads are done; this line is not reached if an
                // earlier step throws.
                if(billingProcessor!=null){
                    billingProcessor.release();
                }
            }catch(Exception e){
                Log.w("Error_billingProcessor",e.toString());
            }
            return purchases;
        }

        /**
         * These callbacks are required by IBillingHandler and do nothing; results are read synchronously
         * in checkPurchases.
         */
        @Override
        public void onPurchaseHistoryRestored() {
        }

        @Override
        public void onBillingInitialized() {
        }

        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
        }

        /**
         * Runs on the UI thread after doInBackground. It checks only fullAccess: when fullAccess
         * is 2, no value was found, so the layout stays as it is and no ad is requested.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if(fullAccess!=2) {//Mientras no salgan del rango 1 o 0
                if (fullAccess == 1) {
                    adView.setVisibility(View.GONE);
                    // With clipping off and 150 px of bottom padding, the last row can scroll
                    // above the buttons now that the ad space is gone.
                    recyclerView.setClipToPadding(false);
                    recyclerView.setPadding(0, 0, 0, 150);//Movemos los botones para arriba.
                    // Both buttons get fresh layout params that pin them to the bottom corners
                    // with a 30 px margin: the general button at the end, the help button at the
                    // start.
                    CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 30, 30);
                    params.gravity = Gravity.BOTTOM | Gravity.END;
                    generalButton.setLayoutParams(params);
                    CoordinatorLayout.LayoutParams params2 = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params2.setMargins(30, 0, 0, 30);
                    params2.gravity = Gravity.BOTTOM | Gravity.START;
                    helpButton.setLayoutParams(params2);
                } else {
                    try {
                        // Without full access the banner loads an ad; a failure here is logged and
                        // the screen otherwise works as usual.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                    } catch(Exception e) {
                        Log.w("Error_ad",e.toString());
                    }
                }
            }
            // Dismisses the dialog only if it is still showing, so a dialog closed earlier by
            // another path is not dismissed twice.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts; it stays up until onPostExecute
            // runs.
            progressDialog.setMessage(StatisticsEvalActivity.this.getResources().getString(R.string.wait_pdf));
            progressDialog.show();
        }
    }
}
