/*
 * Shows one student's result for one evaluation, built from the argument bundle that newInstance
 * fills and onCreate reads back. onViewCreated fills the profile text views and hides the social,
 * economic and conditions rows when their values are not recognised. For each category of the
 * chosen evaluation it queries the STUDENTS_EVALUATIONS table once per subcategory, adds a bar
 * chart of the grades, and reduces them to a category total. It then combines the totals into an
 * overall grade, a colour legend and a pie chart. A static database handle, shared by every
 * instance, is opened on demand in onViewCreated and closed in onDestroy, and a native ad is
 * loaded on an AsyncTask unless the access level is 1 or 2.
 */
package com.pelmero.pasalista.statisticseval;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.school.db.SchoolDatabaseHelper;
import app.school.data.model.EvaluationItem;
import com.pelmero.pasalista.R;
import com.pelmero.pasalista.Utils.Defaults;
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

public class StudentEvaluationFragment extends Fragment {
    /**
     * Index into evaluations that selects the evaluation shown; onViewCreated and the pie
     * computation read the evaluation's id, max score and passing score through it.
     */
    private Integer position;
    Context context;
    /**
     * Parcelable lists taken from the bundle; categories are matched to the evaluation by parent
     * id, subcategories by type "subcat".
     */
    ArrayList<EvaluationItem> evaluations;
    ArrayList<EvaluationItem> categories;
    ArrayList<EvaluationItem> subCategories;
    String subject;
    String group;
    String schoolName;
    String studentName;
    String studentSurname;
    int studentId;
    AdLoader adLoader;
    TemplateView adTemplate;

    String gender;
    String email;
    String phone;
    String birthday;
    String social;
    String conditions;
    String comment;

    String economica;

    PieView pieView;

    /**
     * Static, so one connection is shared by all instances of this fragment; any instance's
     * onDestroy closes it for the others too.
     */
    static SQLiteDatabase database;

    /**
     * Needs context, so it may only be called after onAttach; it replaces the shared static
     * handle.
     */
    private void openDatabase() {
        SchoolDatabaseHelper schoolDatabaseHelper = new SchoolDatabaseHelper(context);
        database = schoolDatabaseHelper.getWritableDatabase();
    }


    public StudentEvaluationFragment() {
    }

    /**
     * Access level from the bundle; values 1 and 2 hide the ad template, any other value starts
     * the ad load.
     */
    int accessTotal;

    /**
     * Packs every value into a Bundle under string keys that onCreate reads back, so a key renamed
     * here must be renamed there as well; position is unboxed by putInt, so a null position throws
     * here.
     */
    public static StudentEvaluationFragment newInstance(Integer position, ArrayList<EvaluationItem> evaluations
            , ArrayList<EvaluationItem> categories, ArrayList<EvaluationItem> subCategories
            , String studentName, String studentSurname, int _student_id, String subject,
                                                        String group, String schoolName, String gender,
                                                        String email, String phone, String birthday, String imagePath,
                                                        String comment, String social, String economica, String condiciones,
                                                        int acceso_total) {
        StudentEvaluationFragment fragment = new StudentEvaluationFragment();
        Bundle args = new Bundle();
        args.putInt("param1", position);
        args.putString("name_student", studentName);
        args.putString("second_name_student", studentSurname);
        args.putString("subject", subject);
        args.putString("group", group);
        args.putString("school_name", schoolName);
        args.putString("gender", gender);
        args.putString("email", email);
        args.putString("phone", phone);
        args.putString("birthday", birthday);
        args.putString("imagePath", imagePath);
        args.putString("comment", comment);
        args.putString("social", social);
        args.putString("economica", economica);
        args.putString("condiciones", condiciones);
        args.putInt("_student_id", _student_id);
        args.putInt("acceso_total", acceso_total);
        args.putParcelableArrayList("data_evaluation", evaluations);
        args.putParcelableArrayList("data_categories", categories);
        args.putParcelableArrayList("data_sub_categories", subCategories);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Goes through Float.toString so the decimal form shown for the float is rounded, not its
     * binary expansion: 7.345f becomes "7.345" and then 7.35 with HALF_UP. A NaN or infinite value
     * gives a string BigDecimal rejects with NumberFormatException.
     */
    public static float roundToScale(float value, int scale) {
        BigDecimal toBeTruncated = new BigDecimal(Float.toString(value));
        BigDecimal truncated = toBeTruncated.setScale(scale, BigDecimal.ROUND_HALF_UP);

        return truncated.floatValue();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Copies the bundle into fields; when there are no arguments every field keeps its
        // default, so evaluations stays null.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("param1");
            studentId = getArguments().getInt("_student_id");
            studentName = getArguments().getString("name_student");
            studentSurname = getArguments().getString("second_name_student");
            subject = getArguments().getString("subject");
            group = getArguments().getString("group");
            schoolName = getArguments().getString("school_name");
            evaluations = getArguments().getParcelableArrayList("data_evaluation");
            categories = getArguments().getParcelableArrayList("data_categories");
            subCategories = getArguments().getParcelableArrayList("data_sub_categories");
            gender = getArguments().getString("gender");
            email = getArguments().getString("email");
            phone = getArguments().getString("phone");
            birthday = getArguments().getString("birthday");
            getArguments().getString("imagePath");
            comment = getArguments().getString("comment");
            social = getArguments().getString("social");
            economica = getArguments().getString("economica");
            conditions = getArguments().getString("condiciones");
            accessTotal = getArguments().getInt("acceso_total");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates the layout; all data binding happens in onViewCreated, once the views
        // exist.
        return inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
    }

    @Override
    public void onDestroy() {
        // Closes the shared handle only if it is still open; onViewCreated reopens it when it
        // finds it null or closed.
        super.onDestroy();
        if (database != null && database.isOpen())
            database.close();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds text first, then the ad, the optional rows and finally the per-category charts,
        // totals, legend and pie, all appended to ll_parent_eval in that order.
        super.onViewCreated(view, savedInstanceState);
        LinearLayout parentLayout = view.findViewById(R.id.ll_parent_eval);
        TextView studentNameText = view.findViewById(R.id.tv_student_name_ss_eval);
        TextView age = view.findViewById(R.id.tv_age_ss_eval);
        TextView gender = view.findViewById(R.id.tv_gender_ss_eval);
        TextView email = view.findViewById(R.id.tv_email_ss_eval);
        TextView phone = view.findViewById(R.id.tv_phone_ss_eval);
        TextView social = view.findViewById(R.id.tv_social_ss_eval);
        TextView economica = view.findViewById(R.id.tv_economica_ss_eval);
        TextView tv_conditions = view.findViewById(R.id.tv_condiciones_ss_eval);
        TextView comment = view.findViewById(R.id.tv_comment_ss_eval);
        TextView schoolName = view.findViewById(R.id.tv_school_name_ss_eval);
        TextView group = view.findViewById(R.id.tv_group_ss_eval);
        TextView subject = view.findViewById(R.id.tv_subject_ss_eval);

        LinearLayout ll_economica = view.findViewById(R.id.ll_economica_eval);
        LinearLayout ll_social = view.findViewById(R.id.ll_social_eval);
        LinearLayout ll_conditions = view.findViewById(R.id.ll_condiciones_eval);
        adTemplate = view.findViewById(R.id.my_template_ss_eval);
        pieView = view.findViewById(R.id.pie_view_total_eval);


        // The surname is shown before the given name.
        studentNameText.setText(studentSurname + " " + studentName);
        age.setText(this.birthday);
        gender.setText(this.gender);
        email.setText(this.email);
        phone.setText(this.phone);
        social.setText(this.social);
        economica.setText(this.economica);
        tv_conditions.setText(this.conditions);
        comment.setText(this.comment);
        schoolName.setText(this.schoolName);
        group.setText(this.group);
        subject.setText(this.subject);

        // Loading is handed to NativeAdLoadTask; for access levels 1 and 2 the template is hidden
        // instead.
        if (accessTotal != 2 && accessTotal != 1) {
            try {
                NativeAdLoadTask adLoadTask = new NativeAdLoadTask();
                adLoadTask.execute();
            } catch (Exception ex) {
                Log.w("error native ads:", ex.toString());
            }
        } else {
            adTemplate.setVisibility(View.GONE);
        }

        // The social row stays visible only when the stored value equals one of the localised low,
        // medium or high strings, so a value saved under another language's strings hides the row.
        if (this.social == null || ((!this.social.equals(getString(R.string.low))) &
                !this.social.equals(getString(R.string.medium)) &
                !this.social.equals(getString(R.string.high)))) {
            ll_social.setVisibility(View.GONE);
        } else social.setText(this.social);

        // Same rule as the social row, applied to the economic level.
        if (this.economica == null || ((!this.economica.equals(getString(R.string.low))) &
                !this.economica.equals(getString(R.string.medium)) &
                !this.economica.equals(getString(R.string.high)))) {
            ll_economica.setVisibility(View.GONE);
        } else economica.setText(this.economica);


        // Each "1" flag in the comma-separated list marks the condition at that index
        String conditionsText = "";
        try {
            // Position i in the comma-separated list stands for condition i, and each "1" appends
            // that condition's string followed by ", ". For "0,1,1" the result is the SA text, ",
            // ", the TDA text and a trailing ", ". A null conditions value, or a list with fewer
            // entries than conditionCount, throws inside the try, so the partial text is dropped
            // and replaced by the none string.
            String[] conditionsArray = conditions.split(",");

            // The bound comes from Defaults.conditionCount(); indices past 26 hit the default
            // branch, whose continue skips the separator.
            for (int i = 0; i < Defaults.conditionCount(); i++) {
                if (conditionsArray[i].equals("1")) {
                    switch (i) {
                        case 0:
                            conditionsText = conditionsText + getString(R.string.TEA);
                            break;
                        case 1:
                            conditionsText = conditionsText + getString(R.string.SA);
                            break;
                        case 2:
                            conditionsText = conditionsText + getString(R.string.TDA);
                            break;
                        case 3:
                            conditionsText = conditionsText + getString(R.string.TMDA);
                            break;
                        case 4:
                            conditionsText = conditionsText + getString(R.string.TAE);
                            break;
                        case 5:
                            conditionsText = conditionsText + getString(R.string.TP);
                            break;
                        case 6:
                            conditionsText = conditionsText + getString(R.string.TD);
                            break;
                        case 7:
                            conditionsText = conditionsText + getString(R.string.ST);
                            break;
                        case 8:
                            conditionsText = conditionsText + getString(R.string.asma);
                            break;
                        case 9:
                            conditionsText = conditionsText + getString(R.string.dislexia);
                            break;
                        case 10:
                            conditionsText = conditionsText + getString(R.string.discalculia);
                            break;
                        case 11:
                            conditionsText = conditionsText + getString(R.string.disgrafia);
                            break;
                        case 12:
                            conditionsText = conditionsText + getString(R.string.epilepsia);
                            break;
                        case 13:
                            conditionsText = conditionsText + getString(R.string.DIL);
                            break;
                        case 14:
                            conditionsText = conditionsText + getString(R.string.DIM);
                            break;
                        case 15:
                            conditionsText = conditionsText + getString(R.string.DIG);
                            break;
                        case 16:
                            conditionsText = conditionsText + getString(R.string.DIP);
                            break;
                        case 17:
                            conditionsText = conditionsText + getString(R.string.PC);
                            break;
                        case 18:
                            conditionsText = conditionsText + getString(R.string.TH);
                            break;
                        case 19:
                            conditionsText = conditionsText + getString(R.string.TEL);
                            break;
                        case 20:
                            conditionsText = conditionsText + getString(R.string.PANE);
                            break;
                        case 21:
                            conditionsText = conditionsText + getString(R.string.sindactilia);
                            break;
                        case 22:
                            conditionsText = conditionsText + getString(R.string.celiaquia);
                            break;
                        case 23:
                            conditionsText = conditionsText + getString(R.string.motriz);
                            break;
                        case 24:
                            conditionsText = conditionsText + getString(R.string.auditiva);
                            break;
                        case 25:
                            conditionsText = conditionsText + getString(R.string.visual);
                            break;
                        case 26:
                            conditionsText = conditionsText + getString(R.string.visceral);
                            break;
                        default:
                            continue;
                    }
                    // Added after every matched condition, so the final text always ends with ",
                    // ".
                    conditionsText = conditionsText + ", ";
                }
            }
        } catch (Exception ex) {
            conditionsText = getString(R.string.none);
        }

        // Both the none string set by the catch and an empty result, meaning no "1" flags, hide
        // the conditions row.
        if (conditionsText.equals(getString(R.string.none)) | conditionsText.equals(""))
            ll_conditions.setVisibility(View.GONE);
        else
            tv_conditions.setText(conditionsText);

        // Reopens the shared handle when another instance closed it or none was opened yet.
        if (database == null || !database.isOpen())
            openDatabase();

        // Four parallel lists with one entry per matching category, all in the same order: total,
        // category weight, whether the total is a plain average, and name. The final grade, legend
        // and pie all index them together.
        ArrayList<Float> calificacionesTotales = new ArrayList<>();
        ArrayList<Integer> pesosTotales = new ArrayList<>();
        ArrayList<Boolean> esPromedio = new ArrayList<>();
        ArrayList<String> categorias = new ArrayList<>();

        // Clears the layout so the dynamic category views do not pile up when the view is created
        // again.
        parentLayout.removeAllViews();

        // Only categories whose parent id equals this evaluation's id are drawn.
        String evaluationId = evaluations.get(position).getId();

        for (EvaluationItem category : categories) {
            if (category.getType().equals("cat") & category.getParentId().equals(evaluationId)) {
                categorias.add(category.getName());
                // The category weight is a whole-number percentage; a weight that is not an
                // integer, such as "NA", throws NumberFormatException here.
                int peso = Integer.parseInt(category.getWeight());
                pesosTotales.add(peso);

                LinearLayout categoryTitleLayout = new LinearLayout(context);
                categoryTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
                categoryTitleLayout.setPadding(30, 60, 20, 0);

                TextView categoryName = new TextView(context);
                categoryName.setText(category.getName());
                categoryName.setTypeface(null, Typeface.BOLD);
                categoryName.setTextSize(17);

                categoryTitleLayout.addView(categoryName);

                TextView percentText = new TextView(context);
                percentText.setText(category.getWeight() + "%");
                percentText.setTypeface(null, Typeface.BOLD);
                percentText.setTextSize(17);
                // Weight 1 with MATCH_PARENT lets the percentage take the rest of the row, with
                // its gravity pushing it to the end.
                LinearLayout.LayoutParams percentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                percentParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                percentParams.setMargins(40, 0, 0, 0);
                percentText.setLayoutParams(percentParams);

                categoryTitleLayout.addView(percentText);


                parentLayout.addView(categoryTitleLayout);
                // totales holds raw grades for the chart and the average; totalesConPesos holds
                // only the grades scaled by their subcategory weight.
                int height;
                ArrayList<Float> totales = new ArrayList<>();
                ArrayList<Float> totalesConPesos = new ArrayList<>();
                // Stays true until some graded subcategory has a usable weight, which switches the
                // whole category to a weighted sum.
                boolean promedioSimple = true;

                ArrayList<String> subCategorias = new ArrayList<>();

                // Every "subcat" item is tried for every category; the query's category id filter
                // is what leaves out subcategories without a stored grade in this category.
                for (EvaluationItem subCategory : subCategories) {
                    if (subCategory.getType().equals("subcat")) {
                        // LIMIT 1 means each subcategory contributes at most one grade, so the
                        // while loop below runs at most once.
                        String sql = "SELECT * FROM STUDENTS_EVALUATIONS WHERE _STUDENT_ID = " + studentId
                                + " AND _EVALUATION_ID = " + evaluationId + " AND _CATEGORY_ID = " + category.getId()
                                + " AND _SUBCATEGORY_ID = " + subCategory.getId() + " LIMIT 1";

                        try (Cursor c = database.rawQuery(sql, null)) {

                            if (c.moveToFirst()) {
                                while (!c.isAfterLast()) {
                                    // Reads the sixth column of the row as the grade.
                                    float cal = c.getFloat(5);
                                    totales.add(cal);
                                    // Each grade gets its own subcategory's name as its label.
                                    subCategorias.add(subCategory.getName());
                                    // A null, empty or "NA" weight leaves the grade unweighted;
                                    // otherwise the weight is a percentage, e.g. grade 8 with
                                    // weight 25 adds 8 × 0.25 = 2.0.
                                    if (subCategory.getWeight() != null && !subCategory.getWeight().equals("") && !subCategory.getWeight().equals("NA")) {
                                        float calPeso = cal * (Float.parseFloat(subCategory.getWeight()) / 100);
                                        totalesConPesos.add(calPeso);
                                        promedioSimple = false;
                                    }
                                    c.moveToNext();
                                }
                            }
                        }
                    }
                }

                // Grade count; with zero grades the average branch leaves the total at 0.
                int n = totales.size();
                Float total;
                // Plain average, e.g. grades 8, 6 and 10 give 8.0; the category weight is applied
                // later through esPromedio.
                if (promedioSimple) {
                    total = 0f;
                    if (n > 0) {
                        for (Float f : totales) {
                            total += f;

                        }
                        total /= totales.size();
                    }
                    calificacionesTotales.add(total);
                    esPromedio.add(true);
                } else {
                    // Sum of the weighted grades, e.g. 8 × 0.25 + 6 × 0.75 = 6.5. Grades from
                    // unweighted subcategories in the same category still appear in the chart but
                    // are not part of this sum.
                    total = 0f;
                    for (Float f : totalesConPesos) {
                        total += f;
                    }
                    calificacionesTotales.add(total);
                    esPromedio.add(false);
                }

                ArrayList<String> subCategoriasFrm = new ArrayList<>();
                int m = 0;
                // Labels are paired with grades by position, so the m-th name gets the m-th grade.
                // Only graded subcategories have a label.
                for (String item : subCategorias) {

                    if (totales.size() != 0) {
                        // Each label reads like "7.5   Homework": the grade rounded to two
                        // decimals, three spaces, then the subcategory name.
                        subCategoriasFrm.add(roundToScale(totales.get(m), 2) + "   " + item);
                    }
                    m++;
                }

                // The container height must fit the rows that EvaluationBarChartView draws, each
                // one screen height / 30 tall plus a 20 px gap, plus 50 px extra. On a 1920 px
                // screen: 64 + 20 = 84 per bar, so 3 bars need 84 × 3 + 50 = 302 px.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                int altura = displayMetrics.heightPixels / 30;
                height = altura + 20;
                height = height * totales.size() + 20 + 30;
                LinearLayout graphicsContainer = new LinearLayout(context);
                graphicsContainer.setOrientation(LinearLayout.HORIZONTAL);

                graphicsContainer.setPadding(0, 5, 0,
                        2);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, height);
                layoutParams.setMargins(0, 40, 0, 0);

                graphicsContainer.setLayoutParams(layoutParams);

                // The evaluation's max score is used as the highest possible grade and its passing score as
                // the minimum passing grade; both are parsed as floats and throw if they are not
                // numbers.
                EvaluationBarChartView myChart = new EvaluationBarChartView(context, totales, subCategoriasFrm, Float.parseFloat(evaluations.get(this.position).getMaxScore())
                        , Float.parseFloat(evaluations.get(this.position).getPassingScore()));
                // One chart container is added per category, directly under that category's title
                // row.
                graphicsContainer.addView(myChart);
                parentLayout.addView(graphicsContainer);
            }
        }

        // Averages are scaled by their category weight, while weighted sums already carry their
        // weights and are added as they are. For example, an average of 8 with weight 40 adds 3.2,
        // and a weighted sum of 6.5 adds 6.5, giving 9.7.
        float calTotal = 0f;
        for (int i = 0; i < calificacionesTotales.size(); i++) {
            if (esPromedio.get(i))
                calTotal += calificacionesTotales.get(i) * pesosTotales.get(i) / 100;
            else calTotal += calificacionesTotales.get(i);
        }

        TextView calificacionTotal = new TextView(context);
        calificacionTotal.setTextSize(20);
        calificacionTotal.setText(getString(R.string.calificacion_total) + ": " + roundToScale(calTotal, 2));
        calificacionTotal.setPadding(0, 50, 0, 0);
        calificacionTotal.setGravity(Gravity.CENTER_VERTICAL);
        calificacionTotal.setGravity(Gravity.CENTER_HORIZONTAL);
        parentLayout.addView(calificacionTotal);

        // Ten colours used by index i % 10, so the eleventh category reuses the first colour; the
        // legend and the pie use the same index, which keeps each slice's colour matched to its
        // legend entry.
        int[] colors = {R.color.blue, R.color.orange,
                R.color.pink,
                R.color.morado,
                R.color.green,
                R.color.gold,
                R.color.disabled_color,

                R.color.green_2,
                R.color.falta,
                R.color.colorPrimary};

        // Legend with one row per category, a 40 × 40 px colour square beside its name, in the
        // order of categorias.
        LinearLayout referenceLayout = new LinearLayout(context);
        referenceLayout.setOrientation(LinearLayout.VERTICAL);
        referenceLayout.setPadding(100, 60, 20, 0);
        referenceLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        for (int i = 0; i < categorias.size(); i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setPadding(0, 0, 0, 0);

            ImageView img = new ImageView(context);
            LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(40, 40);
            img.setBackgroundColor(getResources().getColor(colors[i % 10]));
            lay.gravity = Gravity.CENTER_VERTICAL;
            img.setLayoutParams(lay);
            linearLayout.addView(img);

            TextView textView = new TextView(context);
            textView.setText(categorias.get(i));
            textView.setPadding(20, 0, 0, 0);

            textView.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.addView(textView);

            referenceLayout.addView(linearLayout);
        }

        parentLayout.addView(referenceLayout);
        ArrayList<PieHelper> pieSlices = new ArrayList<>();

        // Slice size as an integer share of 100: an average uses (average / max score) × weight,
        // e.g. 8 / 10 × 40 = 32, and a weighted sum uses sum × 100 / max, e.g. 6.5 × 100 / 10 =
        // 65. The cast truncates toward zero.
        for (int i = 0; i < calificacionesTotales.size(); i++) {
            int value;
            if (esPromedio.get(i)) {
                value = (int) ((calificacionesTotales.get(i) / Float.parseFloat(evaluations.get(this.position).getMaxScore())) * pesosTotales.get(i));
            } else {
                value = (int) ((calificacionesTotales.get(i) * 100) / Float.parseFloat(evaluations.get(this.position).getMaxScore()));
            }
            pieSlices.add(new PieHelper(value, getResources().getColor(colors[i % 10])));
        }

        // Hands the slices, in category order, to the charting library's PieView.
        pieView.setDate(pieSlices);

    }


    /**
     * Non-static inner view, so onDraw can reach the fragment's getActivity() for screen metrics.
     * It draws one horizontal bar per grade, with its label beside it.
     */
    public class EvaluationBarChartView extends View {
        ArrayList<Float> totals;
        ArrayList<String> labels;

        Paint textPainter = new Paint();
        Paint barPainter = new Paint();

        /**
         * The lists are kept as given, not copied; labels must have at least as many entries as
         * totals and be in the same order, since onDraw pairs them by index.
         */
        public EvaluationBarChartView(Context context, ArrayList<Float> totals, ArrayList<String> labels, float maximo, float minimoAceptable) {
            super(context);
            this.totals = totals;
            this.labels = labels;
            this.maximo = maximo;
            this.minimoAceptable = minimoAceptable;
        }

        /**
         * Overwritten on every draw with the full screen size, not this view's own size.
         */
        int width;
        int height;

        float maximo;
        float minimoAceptable;

        @Override
        public void onDraw(Canvas canvas) {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            height = displayMetrics.heightPixels;
            width = displayMetrics.widthPixels;

            float calificacionMaxima = maximo;

            // A grade equal to the max score reaches half the screen width.
            int widthDividido = width / 2;

            // Row height; must match the height that onViewCreated reserves for the container.
            int altura = height / 30;

            int grupoAlturaBarra = totals.size();

            barPainter.setStrokeWidth(3);
            barPainter.setStyle(Paint.Style.FILL);

            // Converts 16 dp to pixels, rounding to nearest, e.g. 49 px at density 3.
            int textSize = (int) (16 * displayMetrics.density + 0.5f);

            textPainter.setColor(Color.BLACK);
            textPainter.setStrokeWidth(3);
            textPainter.setTextSize(textSize);
            textPainter.setStyle(Paint.Style.FILL);

            for (int i = 0; i < totals.size(); i++) {
                float inicioBarra = 10;
                float finBarra = widthDividido;

                // The bar end is proportional to the grade, measured from x = 0 although the bar
                // starts at 10. Grade 7.5 of 10 on a 1080 px screen ends at 7.5 × 540 / 10 = 405.
                finBarra = totals.get(i) * finBarra / calificacionMaxima;
                // Grades below the passing score are drawn in the falta colour; all others,
                // including a grade equal to the passing score, use the accent colour.
                if (totals.get(i) < minimoAceptable)
                    barPainter.setColor(getResources().getColor(R.color.falta));
                else
                    barPainter.setColor(getResources().getColor(R.color.colorAccent));
                // Row i starts at (altura + 20) × i and is altura tall; with altura 64 the second
                // bar spans 84 to 148.
                canvas.drawRect(inicioBarra, (altura + 20) * i, finBarra, (altura + 20) * i + altura, barPainter);
                // The label sits 20 px past the bar end, with its baseline at the middle of the
                // row including its gap.
                canvas.drawText(labels.get(i), finBarra + 20, (altura + 20) * i + (altura + 20) / 2, textPainter);

                // After the last bar, a base line is drawn across to half the screen width.
                if (i == totals.size() - 1) {

                    canvas.drawLine(inicioBarra, (altura + 20) * i + altura + 20, widthDividido, (altura + 20) * i + altura + 20,
                            textPainter);
                }
            }
        }
    }



    /**
     * Builds and starts the ad request off the main thread; the loaded ad is shown through a
     * callback that finds the template in the activity by id.
     */
    public class NativeAdLoadTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... objects) {
            // The ad unit id comes from a string resource.
            AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.ad_native_eval));
            adLoader = builder.forUnifiedNativeAd(
                    new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            try {

                                NativeTemplateStyle styles = new
                                        NativeTemplateStyle.Builder().build();

                                TemplateView template = getActivity().findViewById(R.id.my_template_ss_eval);
                                template.setStyles(styles);

                                template.setNativeAd(unifiedNativeAd);

                            } catch (Exception ex) {
                                Log.w("error: ", ex.toString());
                            }
                        }

                    }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            }).build();

            // Starts the request; the listener above receives the result.
            adLoader.loadAd(new AdRequest.Builder().build());

            // The task result is unused; the work happens in the listeners.
            return null;
        }
    }


}
