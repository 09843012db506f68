/*
 * Shows, for one evaluation chosen by index, a ranked list of every student's weighted total as
 * horizontal bars, followed by a pass/fail pie chart. newInstance packs the index, the evaluation,
 * category and sub-category lists and the display strings into arguments, and onCreate reads them
 * back. onViewCreated starts StatisticsLoadTask. That task loads the list's students and their
 * marks in the background, computes the totals into the shared results list, sorts them and builds
 * the views in onPostExecute. ScoreBarView draws each bar against the evaluation's maximum score.
 * NativeAdLoadTask fills the ad template unless fullAccess is 1 or 2.
 */
package com.pelmero.pasalista.statisticseval;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.school.db.SchoolDatabaseHelper;

import app.school.data.model.EvaluationItem;
import app.school.data.model.Score;
import app.school.data.model.Student;
import app.school.data.model.StudentEvaluation;

import com.pelmero.pasalista.R;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import im.dacer.androidcharts.PieHelper;
import im.dacer.androidcharts.PieView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EvalStatisticsFragment extends Fragment {

    /**
     * Index into evaluations of the evaluation this page shows; StatisticsPagerAdapter supplies
     * its page position here.
     */
    private Integer selectedIndex;
    String subjectName;
    String groupName;
    String schoolName;
    /**
     * Each instance of this fragment has its own connection, and its onDestroy closes only that one.
     */
    SQLiteDatabase database;
    /**
     * students, studentEvaluations and results are recreated in onPreExecute, filled in
     * doInBackground and read by onPostExecute.
     */
    ArrayList<Student> students;
    ArrayList<EvaluationItem> evaluations;
    ArrayList<EvaluationItem> categories;
    ArrayList<EvaluationItem> subCategories;
    ArrayList<StudentEvaluation> studentEvaluations;
    ArrayList<Score> results;
    Context context;
    /**
     * Students are loaded where ESTUDIANTES._LISTA_ID equals this value.
     */
    int listId;
    /**
     * A value of 1 or 2 hides the ad template; any other value starts an ad load.
     */
    int fullAccess;
    LinearLayout container;
    /**
     * Pixel sizes captured once in onCreate; ScoreBarView and onPostExecute size bars and rows
     * from them.
     */
    int screenHeight, screenWidth;
    float density;
    TemplateView adView;
    AdLoader adLoader;
    PieView pieView;

    /**
     * Called lazily from the load task's background thread when there is no open connection yet.
     */
    private void openDatabase() {
        SchoolDatabaseHelper dbHelper = new SchoolDatabaseHelper(getContext());
        database = dbHelper.getWritableDatabase();
    }

    /**
     * itemNumber must be a valid index into dataEvaluation, because the load task calls
     * evaluations.get on it; the keys written here must match those read in onCreate.
     */
    public static EvalStatisticsFragment newInstance(Integer itemNumber, ArrayList<EvaluationItem> dataEvaluation, ArrayList<EvaluationItem> dataCategories, ArrayList<EvaluationItem> dataSubCategories , String subjectName,String groupName, String  schoolName , int isAdmin , int _listId) {
        EvalStatisticsFragment fragment = new EvalStatisticsFragment();
        Bundle args = new Bundle();
        args.putInt("param1",itemNumber);
        args.putString("subject",subjectName);
        args.putString("group",groupName);
        args.putString("school_name",schoolName);
        args.putInt("acceso_total",isAdmin);
        args.putInt("_list_id",_listId);
        args.putParcelableArrayList("data_evaluation", dataEvaluation);
        args.putParcelableArrayList("data_categories", dataCategories);
        args.putParcelableArrayList("data_sub_categories", dataSubCategories);
        fragment.setArguments(args);
        return fragment;
    }

    public EvalStatisticsFragment() {
        // Required empty public constructor
    }

    /**
     * Goes through Float.toString so the printed decimal is rounded rather than the binary value:
     * 7.455f becomes "7.455", and HALF_UP at scale 2 gives 7.46. A NaN or infinite input makes the
     * BigDecimal constructor throw NumberFormatException.
     */
    public static float roundFloat(float toRound, int precisionRound) {
        BigDecimal bd = new BigDecimal(Float.toString(toRound));
        bd = bd.setScale(precisionRound, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building views and reading resources and colors in the task callbacks and in
        // ScoreBarView.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist when the fragment is built through newInstance; otherwise every field
        // keeps its default.
        if (getArguments() != null) {
            selectedIndex = getArguments().getInt("param1");
            subjectName = getArguments().getString("subject");
            groupName = getArguments().getString("group");
            listId = getArguments().getInt("_list_id");
            schoolName = getArguments().getString("school_name");
            evaluations = getArguments().getParcelableArrayList("data_evaluation");
            categories = getArguments().getParcelableArrayList("data_categories");
            subCategories= getArguments().getParcelableArrayList("data_sub_categories");
            fullAccess = getArguments().getInt("acceso_total");
        }
        //get screen size and density
        DisplayMetrics dm = new DisplayMetrics();
        // Metrics are read once here, and later layout uses these cached values instead of
        // measuring again.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        density = dm.density;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_screen_slide_page_general, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The connection is opened only by the load task, so it can still be null when the
        // fragment is destroyed.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        container= view.findViewById(R.id.ll_parent_eval_g);
        TextView schoolNameTxt = view.findViewById(R.id.tv_school_name_gs_eval);
        TextView groupNameTxt = view.findViewById(R.id.tv_group_gs_eval);
        TextView subjectTxt = view.findViewById(R.id.tv_subject_gs_eval);
        adView = view.findViewById(R.id.my_template_gs_eval);

        pieView = view.findViewById(R.id.pie_view_total_eval_g);

        schoolNameTxt.setText(schoolName);
        groupNameTxt.setText(groupName);
        subjectTxt.setText(subjectName);

        // onPostExecute writes into container and pieView, so those views must be looked up before
        // the task starts.
        StatisticsLoadTask statisticsLoadTask = new StatisticsLoadTask();
        statisticsLoadTask.execute();

        // Exceptions thrown while starting the ad task are only logged, so the statistics still
        // show.
        if(fullAccess == 2 || fullAccess == 1){
            adView.setVisibility(View.GONE);
        }else{
            try {
                NativeAdLoadTask nativeAdLoadTask = new NativeAdLoadTask();
                nativeAdLoadTask.execute();
            }catch (Exception e){
                Log.w("error native ads:",e.toString());
            }
        }


    }


    /**
     * Orders scores from high to low: comparing 8.5 with 9.0 returns 1, so 9.0 sorts first. Equal
     * values return 0, and so does any comparison with NaN, because both tests are false.
     */
    public static class ScoreComparator implements Comparator<Score> {
        @Override
        public int compare(Score s1, Score s2) {
            float value1 = s1.getScore();
            float value2 = s2.getScore();
            if (value1 < value2) {
                return 1;
            }
            if (value1 > value2) {
                return -1;
            }


            return 0; //default return value
        }
    }


    /**
     * Inner class that reads the fragment's screenWidth, screenHeight, density and context, so it
     * can only be built from a fragment instance.
     */
    public class ScoreBarView extends View {
        float value,maxValue,threshold;
        Paint textPaint = new Paint();
        Paint barPaint = new Paint();
        public ScoreBarView(Context context, float _value,float _maxValue, float _threshold) {
            super(context);
            value = _value;
            maxValue = _maxValue;
            threshold = _threshold;
        }

        @Override
        public void onDraw(Canvas canvas) {

            // A full-length bar is 80% of the screen width and stands for maxValue. For example,
            // width 1080, value 7 and max 10 give maxSize 864 and barWidth 604.8.
            int maxSize = (int)(screenWidth *(0.8));
            int barHeight;
            // Uses the same divisors as the row height in onPostExecute, for example 1920 / 30 =
            // 64 px in portrait.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                barHeight = screenHeight/15;
            } else {
                barHeight = screenHeight/30;
            }

            // Converts 16 dp to pixels with rounding; density 2.75 gives 44.5, which truncates to
            // 44.
            int textsSize = (int)(16*density+0.5f);
            textPaint.setColor(Color.BLACK);
            textPaint.setStrokeWidth(3);
            textPaint.setTextSize(textsSize);
            textPaint.setStyle(Paint.Style.FILL);
            // A value below threshold uses the falta color; a value at or above it uses
            // colorAccent.
            if(value < threshold) {
                barPaint.setColor(context.getResources().getColor(R.color.falta));
            }else{
                barPaint.setColor(context.getResources().getColor(R.color.colorAccent));
            }
            barPaint.setStrokeWidth(3);
            barPaint.setStyle(Paint.Style.FILL);
            float barWidth = (maxSize*value/maxValue);
            // The bar starts 10 px below the top and ends at 10 + barWidth. The label starts 30 px
            // past barWidth, with its baseline at (barHeight + 20) / 2 in integer division, so 42
            // for a 64 px bar.
            canvas.drawRect(0, 10, 10+barWidth, barHeight+10, barPaint);
            canvas.drawText(""+value, 30+barWidth, (barHeight+20)/2, textPaint);
        }
    }

    /**
     * Builds an AdLoader for the native ad unit in the string resources and sends one request; the
     * loaded ad is shown in the template view.
     */
    public class NativeAdLoadTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... arg0) {
            AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.ad_native_eval));

            adLoader = builder.forUnifiedNativeAd(
                    new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // Show the ad.
                            try{
                                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                                // The template is looked up through the activity. Any exception
                                // here, including one from getActivity() returning null after the
                                // fragment is detached, is caught and logged.
                                TemplateView template = getActivity().findViewById(R.id.my_template_gs_eval);
                                template.setStyles(styles);
                                template.setNativeAd(unifiedNativeAd);
                            }catch (Exception e){
                                Log.w("error: ",e.toString());
                            }


                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                        }
                    }).build();



            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);

            return null;
        }

    }

    public class StatisticsLoadTask  extends  AsyncTask<Object, Object, Object>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so each run starts from empty lists
            // instead of adding to the last run's lists.
            students = new ArrayList<>();
            studentEvaluations = new ArrayList<>();
            results = new ArrayList<>();
        }

        @Override
        protected Object doInBackground(Object... arg0) {

            // Opens the connection on first use, on the background thread, and reuses it on later
            // runs.
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            String query;
            // evaluationId is a string that is put into the mark query and later parsed as a long
            // for matching.
            EvaluationItem evaluation = evaluations.get(selectedIndex);
            String evaluationId = evaluation.getId();
            query = "SELECT * FROM ESTUDIANTES WHERE _LISTA_ID = " + listId;
            try (Cursor cursor = database.rawQuery(query, null)) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        Student student = new Student(cursor.getInt(cursor.getColumnIndex("_id")),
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
                                false, false, false);

                        students.add(student);
                        //LOAD STUDENT EVALUATIONS
                        query = "SELECT * FROM STUDENTS_EVALUATIONS WHERE _STUDENT_ID = " + cursor.getString(cursor.getColumnIndex("_id"))
                                + " AND _EVALUATION_ID = " + evaluationId;
                        try (Cursor newCursor = database.rawQuery(query, null)) {
                            if (newCursor.moveToFirst()) {
                                while (!newCursor.isAfterLast()) {
                                    // The student id comes from the outer student cursor, not from
                                    // the marks row.
                                    StudentEvaluation studentEvaluation = new StudentEvaluation(
                                            cursor.getLong(cursor.getColumnIndex("_id")),
                                            newCursor.getLong(newCursor.getColumnIndex("_EVALUATION_ID")),
                                            newCursor.getLong(newCursor.getColumnIndex("_CATEGORY_ID")),
                                            newCursor.getLong(newCursor.getColumnIndex("_SUBCATEGORY_ID")),
                                            newCursor.getFloat(newCursor.getColumnIndex("_CALIF")),
                                            newCursor.getString(newCursor.getColumnIndex("_EXTRA_1")),
                                            newCursor.getString(newCursor.getColumnIndex("_EXTRA_2"))
                                    );
                                    studentEvaluations.add(studentEvaluation);
                                    newCursor.moveToNext();
                                }
                            }
                        } catch (Exception e) {
                            Log.w("error:", e.toString());
                        }
                        cursor.moveToNext();
                    }
                }
            }

            //Calculate results
            for (Student student : students) {
                boolean isDirect;
                int markCount;
                float totalEvaluation = 0;
                float categoryEvaluation;
                float subTotalEvaluation;
                // A category of another evaluation leaves every sum at 0 and markCount at 0, so it
                // adds nothing to the total.
                for (EvaluationItem category : categories) {
                    isDirect = true;
                    markCount = 0;
                    subTotalEvaluation = 0;
                    categoryEvaluation = 0;
                    if (category.getParentId().equals(evaluationId)){
                        for (EvaluationItem subCategory : subCategories) {
                            if (subCategory.getParentId().equals(category.getId())) {
                                for (StudentEvaluation studentEvaluation : studentEvaluations) {
                                    // All four ids must match. Item ids are strings parsed on
                                    // every comparison, so a non-numeric id throws
                                    // NumberFormatException.
                                    if (((studentEvaluation.getSubcategoryId() == Long.parseLong(subCategory.getId())) &
                                            (studentEvaluation.getCategoryId() == Long.parseLong(category.getId())) &
                                            (studentEvaluation.getEvaluationId() == Long.parseLong(evaluationId)) &
                                            (studentEvaluation.getStudentId() == student.getId())
                                    )) {
                                        // A NaN mark is skipped in both sums but still counted in
                                        // markCount below, so it lowers the category average.
                                        if (!Float.isNaN(studentEvaluation.getScore())) {
                                            categoryEvaluation += (studentEvaluation.getScore());
                                            // A weight that is present, not empty and not "NA"
                                            // adds the mark scaled by that percentage: score 8
                                            // with weight 40 adds 3.2. Once any sub-category is
                                            // weighted, only the weighted sum counts for the
                                            // category, and unweighted marks in it add nothing.
                                            if(subCategory.getWeight() != null && !subCategory.getWeight().equals("") & !subCategory.getWeight().equals("NA")) {
                                                subTotalEvaluation += (studentEvaluation.getScore() * (Float.parseFloat(subCategory.getWeight()) / 100));
                                                isDirect = false;
                                            }
                                        }
                                        markCount++;
                                        // Only the first matching mark per sub-category is used.
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // without sub-category weights the category counts with its average times its own percentage
                    if(isDirect){
                        if(markCount != 0){
                            // Example: category weight 30 with marks 8 and 6 gives (14 / 2) * 0.3
                            // = 2.1. With no marks, the weight is never parsed and 0 is added.
                            categoryEvaluation = categoryEvaluation / markCount * (Float.parseFloat(category.getWeight())/100);
                        }
                        totalEvaluation += categoryEvaluation;
                    }else{
                        totalEvaluation += subTotalEvaluation;
                    }
                }
                Log.w("calif",totalEvaluation+"");

                // The second name is passed first; onPostExecute still shows the name before the
                // second name.
                Score score = new Score(student.getSecondName(), student.getName(), totalEvaluation);
                results.add(score);
            }

            // Sorting after all totals are built puts the highest total at the top of the rendered
            // list.
            Collections.sort(results, new ScoreComparator());

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            int totalRegular = 0;
            int totalFail = 0;
            container.removeAllViews();
            container.setPadding(0, 0, 0, 0);
            for (Score score : results) {
                // A score equal to the passing score counts as passing; the threshold string is
                // parsed again for each score.
                if(score.getScore() < Float.parseFloat(evaluations.get(selectedIndex).getPassingScore())){
                    totalFail++;
                }else{
                    totalRegular++;
                }


                TextView nameView = new TextView(context);
                // A null part is left out; a null first name with a second name leaves a leading
                // space.
                String name = "";
                if(score.getName() != null) {
                    name = score.getName();
                }
                if(score.getSecondName() != null) {
                    name += " " + score.getSecondName();
                }
                nameView.setText(name);
                nameView.setTextSize(17);
                nameView.setGravity(Gravity.CENTER_VERTICAL);
                nameView.setPadding(0, 0, 0, 0);
                container.addView(nameView);
                // Matches ScoreBarView's bar height, and the extra 30 px gives room for the bar's
                // 10 px offset and its label.
                int templateSize;
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    templateSize = (screenHeight/15);
                } else {
                    templateSize = (screenHeight/30);
                }

                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, templateSize + 30);
                rowParams.setMargins(0, 0, 0, 0);
                row.setLayoutParams(rowParams);

                // The bar gets the score rounded to two places, the evaluation's max score as its
                // full length and the passing score as its color threshold.
                final ScoreBarView columnView = new ScoreBarView(context, roundFloat(score.getScore(), 2), Float.parseFloat(evaluations.get(selectedIndex).getMaxScore()),Float.parseFloat(evaluations.get(selectedIndex).getPassingScore()));
                row.addView(columnView);

                // Add it to container layout
                container.addView(row);

            }

            int totalEvaluated = totalRegular + totalFail;
            ArrayList<PieHelper> pieSliceList = new ArrayList<>();
            // With no students, the label and pie stay out. Otherwise the slices are percentages:
            // 18 passing out of 24 gives 75 and 25.
            if(totalEvaluated != 0) {
                TextView pieLabelView = new TextView(context);
                pieLabelView.setText(context.getResources().getString(R.string.approval_percentage));
                pieLabelView.setTextSize(18);
                pieLabelView.setGravity(Gravity.CENTER);
                pieLabelView.setPadding(0, 30, 0, 0);
                container.addView(pieLabelView);

                pieView.setVisibility(View.VISIBLE);

                pieSliceList.add(new PieHelper((totalRegular / (float) totalEvaluated)*100, context.getResources().getColor(R.color.colorAccent)));
                pieSliceList.add(new PieHelper((totalFail / (float) totalEvaluated)*100, context.getResources().getColor(R.color.falta)));
            }else{
                pieView.setVisibility(View.GONE);
            }
            // Called even when the list is empty, which leaves the hidden pie without slices.
            pieView.setDate(pieSliceList);

        }
    }

}
