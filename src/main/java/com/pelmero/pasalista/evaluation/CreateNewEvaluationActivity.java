/*
 * Lets the user edit an evaluation (its name, maximum grade, passing grade and a tree of weighted
 * categories with subcategories) and writes it to the local SQLite database as one evaluation row
 * plus category and subcategory rows. The three model lists arrive through the intent or saved
 * state, and onResume rebuilds the whole form from them into one container. Each category row and
 * checkbox is tagged with the category id, and each subcategory row and spinner with
 * "categoryId,subCategoryId", which is how every lookup finds its views. Spinner selections and
 * checkbox states are also kept as flat, position-ordered string lists, so that each rebuild after
 * an add or delete can restore them. Saving first runs validateEvaluation, and only a zero result
 * opens the database and starts the background insert task.
 */
package com.pelmero.pasalista.evaluation;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import app.school.db.SchoolDatabaseHelper;
import app.school.data.model.EvaluationItem;

import com.pelmero.pasalista.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Every add and delete handler edits the model lists, clears the container and calls onResume
 * directly, so onResume must be able to run any number of times against whatever the lists
 * currently hold.
 */
public class CreateNewEvaluationActivity extends AppCompatActivity {
    /**
     * Opened by openDatabase just before a save starts and closed in onDestroy; it stays null when
     * the user never saves.
     */
    private SQLiteDatabase database;
    FancyButton saveButton;
    CoordinatorLayout coordinatorLayout;

    EditText nameInput;
    Spinner maxCalSpinner;
    Spinner minCalAprSpinner;
    /**
     * Holds the integers 0 to 100, so in every spinner built on it the selected position equals
     * the value shown. Code relies on this whenever it calls setSelection with a parsed stored
     * value: "40" selects position 40, which shows 40.
     */
    List<Integer> spinnerOptions;
    /**
     * Vertical list that onResume fills with each category's row, then its uniform-weight
     * checkbox, its subcategory rows and an add-subcategory button, ending with one add-category
     * button. All tag lookups search only its direct children.
     */
    LinearLayout container;

    /**
     * Id of the list the evaluation belongs to, read from the "list_id" intent extra with -1 when
     * absent, and stored as _LIST_ID.
     */
    int listId;

    /**
     * Selected value of every row spinner in screen order, each category followed by its
     * subcategories. It is null on a fresh start until a spinner reports a selection or a button
     * takes a snapshot.
     */
    ArrayList<String> spinnerValues;
    /**
     * "true" or "false" for each category's uniform-weight checkbox, in category order. It is null
     * on a fresh start until a checkbox is clicked or an add button takes a snapshot.
     */
    ArrayList<String> checkboxValues;

    //Contiene el nombre, la nota maxima y la nota de aprobacion de la evaluacion
    ArrayList<EvaluationItem> evaluationData = null;

    //Contiene la info de las categorias
    ArrayList<EvaluationItem> categories = null;

    //Contiene las subcategorias con el id de su categoria y el nombre
    ArrayList<EvaluationItem> subCategories = null;

    /**
     * Copies each category spinner's current selection into the matching item in categories. Both
     * the row and the spinner inside it must carry the category id as tag, and a category with no
     * such row keeps its old value. spinnerIndex follows the item's position in the list for the
     * set call.
     */
    private void applyCategoryValues(){
        int spinnerIndex = 0;
        for(EvaluationItem category: categories){
            for(int i = 0; i < container.getChildCount(); i++){
                if(container.getChildAt(i) instanceof LinearLayout){
                    LinearLayout row = (LinearLayout) container.getChildAt(i);
                    if(row.getTag()!=null && row.getTag().equals(category.getId())){
                        for(int j = 0; j < row.getChildCount(); j++){
                            if(row.getChildAt(j) instanceof Spinner){
                                Spinner spinner = (Spinner) row.getChildAt(j);
                                if(spinner.getTag()!=null && spinner.getTag().equals(category.getId())){
                                    category.setValue(spinner.getSelectedItem().toString());
                                    categories.set(spinnerIndex, category);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            spinnerIndex++;
        }
    }

    /**
     * Copies the value now on screen into each subcategory item. A ticked uniform-weight checkbox
     * on the parent category gives "NA"; otherwise the value is the selection of the spinner in
     * the row tagged "parentId,subId". A subcategory whose parent has no checkbox on screen keeps
     * its old value.
     */
    private void applySubCategoryValues(){
        int spinnerIndex = 0;
        for(EvaluationItem subCategory: subCategories){
            for(int i = 0; i < container.getChildCount(); i++){
                if(container.getChildAt(i) instanceof CheckBox){
                    CheckBox checkBox = (CheckBox) container.getChildAt(i);
                    if(checkBox.getTag().equals(subCategory.getParentId())){
                        // A ticked checkbox means weights are not entered per subcategory, so the
                        // hidden spinner is not read and the checkbox scan stops.
                        if(checkBox.isChecked()){
                            subCategory.setValue("NA");
                            subCategories.set(spinnerIndex, subCategory);
                            break;
                        }
                        for(int j = 0; j < container.getChildCount(); j++){
                            if(container.getChildAt(j) instanceof LinearLayout){
                                LinearLayout row = (LinearLayout) container.getChildAt(j);
                                if(row.getTag()!=null && row.getTag().equals(subCategory.getParentId()+","+subCategory.getId())) {
                                    for (int k = 0; k < row.getChildCount(); k++) {
                                        if (row.getChildAt(k) instanceof Spinner) {
                                            subCategory.setValue(((Spinner) row.getChildAt(k)).getSelectedItem().toString());
                                            subCategories.set(spinnerIndex, subCategory);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            spinnerIndex++;
        }
    }

    /**
     * Reuses a handle that is already open, so repeated save clicks share one connection, which
     * onDestroy closes.
     */
    private void openDatabase(){
        if (database != null && database.isOpen()) return;
        SchoolDatabaseHelper schoolDatabaseHelper = new SchoolDatabaseHelper(this);
        database = schoolDatabaseHelper.getWritableDatabase();
    }


    /**
     * Returns the selection of the first spinner in the row tagged with categoryId, for example
     * "40", or "NA" when no such row or spinner exists. The save task stores the result as the
     * category's _PERCENTAGE.
     */
    private String getCategoryPercentage(String categoryId){
        for(int i = 0; i < container.getChildCount(); i++){
            if(container.getChildAt(i) instanceof LinearLayout){
                LinearLayout row = (LinearLayout) container.getChildAt(i);
                if(row.getTag()!=null && row.getTag().equals(categoryId)){
                    for(int j = 0; j < row.getChildCount(); j++){
                        if(row.getChildAt(j) instanceof Spinner){
                            Spinner spinner = (Spinner) row.getChildAt(j);
                            return spinner.getSelectedItem().toString();
                        }
                    }
                }
            }
        }
        return "NA";
    }

    /**
     * Value stored as _EXTRA1 for a subcategory. It is "NA" when the category's uniform-weight
     * checkbox is ticked, otherwise the selection of the spinner in the row tagged
     * "categoryId,subCategoryId", and "NA" again if that row is missing. The checkbox pass runs
     * first, so a ticked box wins over whatever the hidden spinner still shows.
     */
    private String getSubCategoryExtra(String categoryId, String subCategoryId){
        for(int i = 0; i < container.getChildCount(); i++){
            if(container.getChildAt(i) instanceof CheckBox){
                CheckBox checkBox = (CheckBox) container.getChildAt(i);
                if(checkBox.getTag().equals(categoryId) && checkBox.isChecked()){
                    return "NA";
                }
            }
        }
        for(int i = 0; i < container.getChildCount(); i++){
            if(container.getChildAt(i) instanceof LinearLayout){
                LinearLayout row = (LinearLayout) container.getChildAt(i);
                if(row.getTag().equals(categoryId+","+subCategoryId)){
                    for(int j = 0; j < row.getChildCount(); j++){
                        if(row.getChildAt(j) instanceof Spinner){
                            return ((Spinner) row.getChildAt(j)).getSelectedItem().toString();
                        }
                    }
                }
            }
        }
        return "NA";
    }

    /**
     * Returns 0 when the form may be saved, otherwise the code of the first failing rule, which
     * the save button maps to a message. The codes are 100 for an empty name, 101 for any empty
     * name field in a row, 103 or 104 for category percentages under or over 100, 108 for an
     * unticked category whose subcategories do not add up to it, 105 and 106 for the grade
     * spinners, and 107 for a category without subcategories. Checks run in that order and stop at
     * the first failure.
     */
    private int validateEvaluation(){

        if(nameInput.getText().toString().matches("")){
            return 100;
        }

        // Collects the name field of every category and subcategory row. Checkboxes and add
        // buttons are not LinearLayouts, so they are skipped.
        ArrayList<TextInputEditText> inputValues = new ArrayList<>();
        for(int i = 0; i < container.getChildCount(); i++){
            if(container.getChildAt(i) instanceof LinearLayout){
                LinearLayout row = (LinearLayout) container.getChildAt(i);
                for(int j = 0; j < row.getChildCount(); j++){
                    if(row.getChildAt(j) instanceof TextInputEditText){
                        inputValues.add((TextInputEditText) row.getChildAt(j));
                    }
                }
            }
        }

        for(TextInputEditText input: inputValues){
            if(input.getText().toString().matches("")){
                return 101;
            }
        }

        //Copia de los spinners
        ArrayList<AppCompatSpinner> spinners = new ArrayList<>();
        // Subcategory spinners hidden by a ticked checkbox are still collected here; the sums
        // below decide by tag which ones count.
        for(int i = 0; i < container.getChildCount(); i++){
            if(container.getChildAt(i) instanceof LinearLayout){
                LinearLayout row = (LinearLayout) container.getChildAt(i);
                for(int j = 0; j < row.getChildCount(); j++){
                    if(row.getChildAt(j) instanceof AppCompatSpinner){
                        spinners.add((AppCompatSpinner) row.getChildAt(j));
                    }
                }
            }
        }

        //Los porcentuajes de las cateogiras deben sumar 100
        int sumOfCategories = 0;
        // Only spinners tagged with a bare category id match here, because subcategory spinners
        // carry "categoryId,subId". For example, categories at 40 and 60 sum to 100 and pass,
        // while 40 and 50 give 90 and return 103.
        for(EvaluationItem category: categories){
            for(Spinner spinner: spinners){
                if(spinner.getTag() != null && spinner.getTag().equals(category.getId())){
                    sumOfCategories += Integer.parseInt(spinner.getSelectedItem().toString());
                    break;
                }
            }
        }

        if(sumOfCategories < 100){
            return 103;
        }

        if(sumOfCategories > 100){
            return 104;
        }

        // Syncs the model lists from the screen before the subcategory check, which reads each
        // category's value from its item rather than from its spinner.
        applySubCategoryValues();
        applyCategoryValues();

        //Suma de subcategorias debe ser EXACTAMENTE la de la categoria
        for(EvaluationItem category: categories){
            for(int i = 0; i < container.getChildCount(); i++){
                if(container.getChildAt(i) instanceof CheckBox){
                    CheckBox checkBox = (CheckBox) container.getChildAt(i);
                    //Si el checkbox no esta tickeado
                    if(checkBox.getTag().equals(category.getId()) && !checkBox.isChecked()){
                        //Si el valor de la categoria a evaluar no es null y no esta vacio
                        if(category.getValue()!=null && !category.getValue().equals("") | !category.getValue().equals("NA")){
                            //Valor de categoria
                            int categoryValue = Integer.parseInt(category.getValue());
                            //Suma de subcategorias con el mismo id apra esa categoria
                            int sumOfSubs = 0;
                            // Adds up every subcategory spinner whose tag starts with this
                            // category id. For example, a category at 40 with subcategories at 15
                            // and 25 sums to 40 and passes, while 15 and 20 give 35 and return
                            // 108.
                            for(Spinner spinner: spinners){
                                if(spinner.getTag()!=null) {
                                    String tagParts[] = spinner.getTag().toString().split(",");
                                    if(tagParts.length>1) {
                                        String thisCategoryId = category.getId();
                                        if (thisCategoryId.equals(tagParts[0])) {
                                            sumOfSubs += Integer.parseInt(spinner.getSelectedItem().toString());
                                        }
                                    }
                                }
                            }
                            if(sumOfSubs!=categoryValue){
                                return 108;
                            }
                        }
                    }
                }
            }
        }

        //Hay una nota maxima menor que cero
        if(Integer.parseInt(maxCalSpinner.getSelectedItem().toString()) < 0){
            return 105;
        }
        //Hay una nota de aprobacion menor que cero o mayor que la nota maxima
        if(Integer.parseInt(minCalAprSpinner.getSelectedItem().toString()) < 0 | Integer.parseInt(minCalAprSpinner.getSelectedItem().toString()) > Integer.parseInt(maxCalSpinner.getSelectedItem().toString())){
            return 106;
        }

        //Toda categoria debe tener al menos una subcategoria
        for(EvaluationItem category: categories){
            String categoryId = category.getId();
            // Counts the items in subCategories whose parent id is this category id. The count is
            // zero after the user deletes a category's last subcategory, which is what code 107
            // reports.
            int subCount = 0;
            for(EvaluationItem subCat: subCategories){
                if(subCat.getParentId().equals(categoryId)){
                    subCount++;
                }
            }
            if(subCount==0){
                return 107;
            }
        }

        return 0;
    }

    /**
     * Position of the category with this id in categories, or -1 when none matches. Handlers need
     * the position rather than the id for set and remove calls.
     */
    public int findCategoryIndex(String categoryId){
        for(EvaluationItem category: categories){
            if(category.getId().equals(categoryId)){
                return categories.indexOf(category);
            }
        }
        return -1;
    }

    /**
     * Next free category id: the largest numeric id in categories plus one, or 1 when the list is
     * empty. For example, ids 1, 4 and 2 give 5. Every id must parse as an integer, or
     * Integer.parseInt throws NumberFormatException.
     */
    public int nextCategoryId(){
        int counter = 0;
        for(EvaluationItem category: categories){
            if(Integer.parseInt(category.getId())>counter){
                counter = Integer.parseInt(category.getId());
            }
        }
        counter++;
        return counter;
    }

    /**
     * Same rule over subCategories, so ids 3 and 7 give 8. Ids below the current maximum that were
     * freed by deletes are not handed out again.
     */
    public int nextSubCategoryId(){
        int counter = 0;
        for(EvaluationItem subCategory: subCategories){
            if(Integer.parseInt(subCategory.getId())>counter){
                counter = Integer.parseInt(subCategory.getId());
            }
        }
        counter++;
        return counter;
    }

    /**
     * Selection of the first spinner in the row whose tag equals tag, or "NA" when there is none.
     * The category name watcher uses it so the replacement item keeps the percentage shown on
     * screen.
     */
    public String getSpinnerValueByTag(String tag){
        for(int i = 0; i < container.getChildCount(); i++){
            if(container.getChildAt(i) instanceof LinearLayout){
                LinearLayout row = (LinearLayout) container.getChildAt(i);
                if(row.getTag()!=null && row.getTag().equals(tag)){
                    for(int j = 0; j < row.getChildCount(); j++){
                        if(row.getChildAt(j) instanceof Spinner){
                            Spinner spinner = (Spinner) row.getChildAt(j);
                            return spinner.getSelectedItem().toString();
                        }
                    }
                }
            }
        }
        return "NA";
    }

    /**
     * Same result as getSubCategoryExtra, but rows without a tag are skipped: "NA" when the
     * category's checkbox is ticked or the row is missing, else the row spinner's selection.
     */
    public String getSubCategoryValue(String categoryId, String subCategoryId){
        for(int i = 0; i < container.getChildCount(); i++){
            if(container.getChildAt(i) instanceof CheckBox){
                CheckBox checkBox = (CheckBox) container.getChildAt(i);
                if(checkBox.getTag().equals(categoryId) && checkBox.isChecked()){
                    return "NA";
                }
            }
        }
        for(int i = 0; i < container.getChildCount(); i++){
            if(container.getChildAt(i) instanceof LinearLayout){
                LinearLayout row = (LinearLayout) container.getChildAt(i);
                if(row.getTag()!=null && row.getTag().equals(categoryId+","+subCategoryId)){
                    for(int j = 0; j < row.getChildCount(); j++){
                        if(row.getChildAt(j) instanceof Spinner){
                            return ((Spinner) row.getChildAt(j)).getSelectedItem().toString();
                        }
                    }
                }
            }
        }
        return "NA";
    }

    /**
     * Position of the subcategory with this id, or -1 when none matches. Handlers pass the result
     * straight to set or remove.
     */
    public int findSubCategoryIndex(String subCategoryId){
        for(EvaluationItem subCategory: subCategories){
            if(subCategory.getId().equals(subCategoryId)){
                return subCategories.indexOf(subCategory);
            }
        }
        return -1;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_evaluation);

        coordinatorLayout = findViewById(R.id.cl_new_evaluation);

        listId = getIntent().getIntExtra("list_id", -1);

        // After a rotation or process restart the lists come from the bundle written by
        // onSaveInstanceState, including both snapshot lists. On a first launch they come from the
        // intent, and the two snapshot lists stay null, so onResume falls back to each item's own
        // value.
        if(savedInstanceState!=null){
            evaluationData = savedInstanceState.getParcelableArrayList("data_evaluation");
            categories = savedInstanceState.getParcelableArrayList("data_categories");
            subCategories = savedInstanceState.getParcelableArrayList("data_sub_categories");
            spinnerValues = savedInstanceState.getStringArrayList("data_spinners");
            checkboxValues = savedInstanceState.getStringArrayList("data_checkbox");
        } else {
            // The extras must carry all three lists, and evaluationData needs at least one item,
            // since its first entry supplies the name and both grades below.
            evaluationData = getIntent().getExtras().getParcelableArrayList("data_evaluation");
            categories = getIntent().getExtras().getParcelableArrayList("data_categories");
            subCategories = getIntent().getExtras().getParcelableArrayList("data_sub_categories");
        }

        nameInput = findViewById(R.id.et_evaluation_name);
        maxCalSpinner = findViewById(R.id.spinner_max_cal);
        minCalAprSpinner = findViewById(R.id.spinner_min_cal_apr);

        saveButton = findViewById(R.id.btn_save_evaluation);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the form gets past the percentage checks, validation also writes the
                // current spinner values into the model lists.
                int validation = validateEvaluation();
                if(validation == 0){
                    openDatabase();
                    // The database is opened on the main thread before the task starts, because
                    // doInBackground inserts through the field directly.
                    new SaveEvaluationTask().execute();
                } else {
                    String validationText = "";
                    Log.w("validation_eval", validation+"");
                    // Codes 100 and 101 share the empty-fields message; each other code maps to
                    // its own text.
                    switch (validation){
                        case 100:
                        case 101: validationText = getString(R.string.check_empty_fields); break;
                        case 102: validationText = getString(R.string.repeated_names); break;
                        case 103: validationText = getString(R.string.percentage_smaller_than_100); break;
                        case 104: validationText = getString(R.string.percentage_greater_than_100); break;
                        case 105: validationText = getString(R.string.min_cal_greater_than_max_cal); break;
                        case 106: validationText = getString(R.string.min_cal_apr_between); break;
                        case 107: validationText = getString(R.string.category_must_have_subcategory); break;
                        case 108: validationText = "La suma de los elementos debe ser igual al porcentaje de su criterio"; break;
                    }
                    Snackbar.make(coordinatorLayout, validationText, Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // The first evaluationData item holds the evaluation's name, maximum grade and passing
        // grade as strings.
        nameInput.setText(evaluationData.get(0).getName());

        //Poblando spinners de notas

        spinnerOptions = new ArrayList<>();

        // Builds options 0 through 100 inclusive, 101 entries in all, which every spinner adapter
        // in the form shares.
        for(int option = 0; option <= 100; option++){
            spinnerOptions.add(option);
        }


        ArrayAdapter<Integer> maxCalAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, spinnerOptions);

        maxCalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        maxCalSpinner.setAdapter(maxCalAdapter);
        // Because the option at position n is n, selecting the parsed stored grade shows that
        // grade; for example, "20" selects position 20.
        maxCalSpinner.setSelection(Integer.parseInt(evaluationData.get(0).getMaxCal()));

        ArrayAdapter<Integer> minCalAprAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, spinnerOptions);

        minCalAprAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        minCalAprSpinner.setAdapter(minCalAprAdapter);
        minCalAprSpinner.setSelection(Integer.parseInt(evaluationData.get(0).getMinCalApr()));

        // Assigned last in onCreate. The lifecycle runs onResume after onCreate, and onResume
        // needs this view to rebuild the form.
        container = findViewById(R.id.ll_create_new_evaluation);
    }

    /**
     * Runs the inserts off the main thread behind a progress dialog. onPreExecute reads the header
     * fields on the UI thread, doInBackground writes the rows, and onPostExecute reports the
     * result and leaves the screen on success.
     */
    public class SaveEvaluationTask extends AsyncTask<Object, Object, Object> {

        String evaluationName;
        int minCal;
        int maxCal;
        int minCalApr;

        /**
         * Set when anything in doInBackground throws, so that onPostExecute, which runs on the UI
         * thread, can choose between the error and success messages.
         */
        boolean saveFailed = false;

        private final ProgressDialog progressDialog = new ProgressDialog(CreateNewEvaluationActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.wait_pdf));
            progressDialog.show();
            evaluationName = nameInput.getText().toString();
            // The minimum grade is always stored as 0; only the maximum and passing grades come
            // from spinners.
            minCal = 0;
            maxCal = Integer.parseInt(maxCalSpinner.getSelectedItem().toString());
            minCalApr = Integer.parseInt(minCalAprSpinner.getSelectedItem().toString());
        }


        @Override
        protected Object doInBackground(Object... lists) {
            try {

                // Copies the latest spinner and checkbox state into the model lists before the
                // loop below reads names and ids from them.
                applyCategoryValues();
                applySubCategoryValues();

                ContentValues evaluationValues = new ContentValues();

                evaluationValues.put("_LIST_ID", listId);
                evaluationValues.put("_NAME", evaluationName);
                evaluationValues.put("_MIN_CAL", minCal);
                evaluationValues.put("_MAX_CAL", maxCal);
                evaluationValues.put("_MIN_CAL_APR", minCalApr);

                // SQLiteDatabase.insert returns the new row id, or -1 on error. That id becomes
                // each category's _EVALUATION_ID.
                long evaluationRowId = database.insert("EVALUATION", null, evaluationValues);
                for(EvaluationItem category: categories){
                    String categoryName = category.getName();

                    ContentValues categoryValues = new ContentValues();

                    categoryValues.put("_EVALUATION_ID", evaluationRowId);
                    categoryValues.put("_NAME", categoryName);
                    // The percentage is read from the category's spinner by tag at save time, not
                    // from the item's stored value.
                    categoryValues.put("_PERCENTAGE", getCategoryPercentage(category.getId()));

                    // Subcategories are matched to this category by numeric parent id and linked
                    // to the category's new row id, not its form id. For example, form category
                    // "2" inserted as row 15 gives each of its subcategories _CATEGORY_ID 15.
                    long categoryRowId = database.insert("EVALUATION_CATEGORIES", null, categoryValues);
                    long categoryItemId = Long.parseLong(category.getId());
                    for(EvaluationItem subCategory: subCategories){
                        if(Long.parseLong(subCategory.getParentId()) == categoryItemId){
                            String subCategoryName = subCategory.getName();

                            ContentValues subCategoryValues = new ContentValues();

                            subCategoryValues.put("_CATEGORY_ID", categoryRowId);
                            subCategoryValues.put("_NAME", subCategoryName);
                            subCategoryValues.put("_EXTRA1", getSubCategoryExtra(category.getId(), subCategory.getId()));

                            database.insert("EVALUATION_SUB_CATEGORIES", null, subCategoryValues);
                        }
                    }
                }
            } catch (Exception e){
                // Any exception, including a non-numeric id in Long.parseLong, stops the remaining
                // inserts and flags the failure for onPostExecute.
                saveFailed = true;
            }

            return null;

        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // On success the confirmation shows as a Snackbar and also as a Toast on the
            // application context, which can stay visible after onBackPressed closes this screen.
            if(saveFailed){
                Snackbar.make(coordinatorLayout, R.string.error, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(coordinatorLayout, R.string.created_evaluation, Snackbar.LENGTH_SHORT).show();
                Toast.makeText(getApplicationContext(),
                        R.string.created_evaluation,
                        Toast.LENGTH_SHORT).show();
                onBackPressed();
            }

            // The dialog is dismissed in both outcomes, after the success path has already asked
            // to leave the screen.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes only a handle that openDatabase actually opened; the field stays null when no
        // save was attempted.
        if(database != null && database.isOpen()){
            database.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The add and delete handlers also call onResume directly, so it starts by clearing every
        // view. It then rebuilds the form from the model lists and restores selections from the
        // snapshots.
        container.removeAllViews();

        // Number of subcategory rows built for each category, in the same order as categoryIds.
        // Because spinnerValues holds each category followed by its subcategories, these counts
        // let handlers find a category's block. For example, counts [2, 3] mean positions 0 to 2
        // belong to the first category and 3 to 6 to the second.
        ArrayList<Integer> subCategoryCount = new ArrayList<>();

        // Numeric ids of the categories in build order; a handler finds its category's position
        // here to index subCategoryCount. Both lists are local to one build and captured by the
        // listeners created during it.
        ArrayList<Integer> categoryIds = new ArrayList<>();

        // Read cursors into spinnerValues and checkboxValues that advance as spinners and
        // checkboxes are built. Restoring is correct only while the snapshot order matches the
        // build order.
        int spinnerValuesIndex = 0;
        int checkboxValuesIndex = 0;

        for (EvaluationItem category: categories) {
            // Only items of type "cat" get a row, a checkbox and subcategory rows, while the
            // add-subcategory button after this block is added for every item in categories.
            if (category.getType().equals("cat")) {

                categoryIds.add(Integer.parseInt(category.getId()));

                LinearLayout categoryRow = new LinearLayout(this);
                categoryRow.setOrientation(LinearLayout.HORIZONTAL);
                categoryRow.setPadding(20,0,20,0);

                EditText editText = new TextInputEditText(this);
                editText.setText(category.getName());
                editText.setTypeface(null, Typeface.BOLD);
                editText.setHint(getString(R.string.name));
                editText.setTextSize(17);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Each keystroke replaces the item with a new EvaluationItem that keeps
                        // id, parent id and type and takes the typed name. Its value is read from
                        // the category spinner on screen.
                        int categoryIndex = findCategoryIndex(category.getId());
                        EvaluationItem newCategory = new EvaluationItem(category.getId(), category.getParentId(), charSequence.toString(), category.getType());
                        newCategory.setValue(getSpinnerValueByTag(newCategory.getId()));
                        categories.set(categoryIndex ,newCategory);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                // Caps the category name field at 40% of the screen width so the spinner, percent
                // label and delete button keep room; on a display 1080 pixels wide that is 432
                // pixels.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int width = displaymetrics.widthPixels;
                editText.setMaxWidth((int)(width*0.40f));

                categoryRow.addView(editText);


                ArrayAdapter<Integer> spinnerAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item, spinnerOptions);

                AppCompatSpinner spinner = new AppCompatSpinner(this);
                spinner.setAdapter(spinnerAdapter);

                // The item's own value is applied first, and a snapshot entry, when present,
                // overrides it and advances the cursor. On a first launch spinnerValues is null,
                // so the get throws, the catch logs it, and the item's value stands.
                try {
                    if (category.getValue() != null && !category.getValue().equals("") & !category.getValue().equals("NA")) {
                        spinner.setSelection(Integer.parseInt(category.getValue()));
                    }
                    if (spinnerValues.get(spinnerValuesIndex) != null) {
                        spinner.setSelection(Integer.parseInt(spinnerValues.get(spinnerValuesIndex)));
                        spinnerValuesIndex++;
                    }
                } catch (Exception e){
                    Log.w("errpr_data_spinner", e.toString());
                }

                spinner.setBackgroundDrawable(getDrawable(R.drawable.bg_dropdown));
                LinearLayout.LayoutParams categorySpinnerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                categorySpinnerParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                categorySpinnerParams.setMargins(20, 0, 0,0);
                spinner.setLayoutParams(categorySpinnerParams);

                // validateEvaluation, applyCategoryValues and getCategoryPercentage all match on
                // this bare category id tag.
                spinner.setTag(category.getId());

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Rebuilds the snapshot from every category and subcategory spinner in
                        // screen order, so the next rebuild can restore each selection by
                        // position.
                        spinnerValues = new ArrayList<>();
                        for(int i = 0; i < container.getChildCount(); i++){
                            if(container.getChildAt(i) instanceof LinearLayout){
                                LinearLayout row = (LinearLayout) container.getChildAt(i);
                                for(int j = 0; j < row.getChildCount(); j++){
                                    if(row.getChildAt(j) instanceof AppCompatSpinner){
                                        AppCompatSpinner rowSpinner = (AppCompatSpinner) row.getChildAt(j);
                                        spinnerValues.add(rowSpinner.getSelectedItem().toString());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                categoryRow.addView(spinner);
                TextView percentTV = new TextView(this);
                percentTV.setText("%");
                percentTV.setTextSize(18);
                percentTV.setPadding(10, 0, 10, 0);
                LinearLayout.LayoutParams percentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                percentParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                percentTV.setLayoutParams(percentParams);
                categoryRow.addView(percentTV);

                ImageButton imageButton = new ImageButton(this);
                imageButton.setImageDrawable(getDrawable(R.drawable.ic_trash_light));
                imageButton.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
                imageButton.setPadding(20, 0, 20, 0);

                imageButton.setId(Integer.parseInt(category.getId()));

                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                imageButton.setLayoutParams(buttonParams);
                categoryRow.addView(imageButton);

                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Removes the category, then every subcategory whose parent id matches it,
                        // walking backwards so that removals do not shift indices still to be
                        // visited.
                        String categoryIdToDelete = category.getId();

                        int categoryIndex = findCategoryIndex(categoryIdToDelete);

                        categories.remove(categoryIndex);

                        for(int i = subCategories.size()-1; i >= 0; i--){
                            if(subCategories.get(i).getParentId().equals(categoryIdToDelete)){
                                subCategories.remove(i);
                            }
                        }

                        container.removeAllViews();

                        int indexCategoryIdToDelete = -1;

                        for(int i = 0; i < categoryIds.size(); i++){
                            if(categoryIds.get(i) == Integer.parseInt(category.getId())){
                                indexCategoryIdToDelete = i;
                                break;
                            }
                        }

                        if(indexCategoryIdToDelete!=-1) {
                            // Skips the blocks of earlier categories, each one spinner plus its
                            // subcategories, then removes this category's spinner and its
                            // subcategory spinners. With counts [2, 3] and the second category
                            // deleted, the start is 3 and the loop runs 4 times, clearing
                            // positions 3 to 6.
                            int indexToRemove = 0;
                            //Aca recorro desde el principio del arreglo hasta el indice donde estoy eliminando la categoria
                            for(int i = 0; i < indexCategoryIdToDelete; i++){
                                indexToRemove += subCategoryCount.get(i) + 1;
                            }
                            //Elimino el valor de la categoria y los de sus subcategorias
                            for(int i = 0; i <= subCategoryCount.get(indexCategoryIdToDelete); i++){
                                spinnerValues.remove(indexToRemove);
                            }
                            // The uniform-weight states are restored by category position too.
                            if(checkboxValues != null && checkboxValues.size() > indexCategoryIdToDelete){
                                checkboxValues.remove(indexCategoryIdToDelete);
                            }
                        }

                        // Rebuilds the form from the shortened lists; the container was already
                        // cleared above.
                        onResume();
                    }
                });

                // The row carries the same tag as its spinner, because the lookups first match the
                // row and then search inside it.
                categoryRow.setTag(category.getId());
                container.addView(categoryRow);

                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(getString(R.string.uniform_weight));
                LinearLayout.LayoutParams checkboxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                checkboxParams.setMargins(70, 0, 0, 0);

                // The checkbox shares the category id as tag. It is added right after the category
                // row and before the subcategory rows, so the subcategory build below can already
                // find it in the container.
                checkBox.setTag(category.getId());

                checkBox.setLayoutParams(checkboxParams);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hides or shows the spinner and "%" label in every subcategory row of
                        // this category. Those rows are recognised by a two-part tag whose first
                        // part equals the checkbox's category id.
                        for(int i = 0; i < container.getChildCount(); i++){
                            if(container.getChildAt(i) instanceof LinearLayout){
                                LinearLayout row = (LinearLayout) container.getChildAt(i);
                                if(row.getTag()!=null) {
                                    String tagParts[] = row.getTag().toString().split(",");
                                    if(tagParts.length>1) {
                                        String thisCategoryId = tagParts[0];
                                        if (thisCategoryId.equals(view.getTag())) {
                                            for (int j = 0; j < row.getChildCount(); j++) {
                                                if (row.getChildAt(j) instanceof Spinner) {
                                                    Spinner spinner = (Spinner) row.getChildAt(j);
                                                    if(((CheckBox) view).isChecked()) {
                                                        spinner.setVisibility(View.GONE);
                                                    } else {
                                                        spinner.setVisibility(View.VISIBLE);
                                                    }
                                                } else if (row.getChildAt(j) instanceof TextView){
                                                    TextView textView = (TextView) row.getChildAt(j);
                                                    // Name fields are TextViews too, so the "%" text is
                                                    // what picks out the label.
                                                    if(textView.getText().equals("%")){
                                                        if(((CheckBox) view).isChecked()) {
                                                            textView.setVisibility(View.GONE);
                                                        } else {
                                                            textView.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        CheckBox clickedCheckBox = (CheckBox) view;
                        // Unticking restores each subcategory's value from its spinner, and
                        // ticking marks each one "NA". Each item is looked up again by id and
                        // updated in place.
                        if(!clickedCheckBox.isChecked()){
                            for(EvaluationItem subCategory: subCategories){
                                if(subCategory.getParentId().equals(clickedCheckBox.getTag())){
                                    int subIndex = findSubCategoryIndex(subCategory.getId());
                                    String newValue = getSubCategoryValue(subCategory.getParentId(), subCategory.getId());
                                    EvaluationItem subCat = subCategories.get(subIndex);
                                    subCat.setValue(newValue);
                                    subCategories.set(subIndex, subCat);
                                }
                            }
                        } else {
                            for(EvaluationItem subCategory: subCategories){
                                if(subCategory.getParentId().equals(clickedCheckBox.getTag())){
                                    int subIndex = findSubCategoryIndex(subCategory.getId());
                                    EvaluationItem subCat = subCategories.get(subIndex);
                                    subCat.setValue("NA");
                                    subCategories.set(subIndex, subCat);
                                }
                            }
                        }

                        // Snapshots every checkbox in screen order, one per category, so the next
                        // rebuild restores each tick by position.
                        checkboxValues = new ArrayList<>();
                        for(int i = 0; i < container.getChildCount(); i++){
                            if(container.getChildAt(i) instanceof CheckBox){
                                if(((CheckBox) container.getChildAt(i)).isChecked()){
                                    checkboxValues.add("true");
                                } else {
                                    checkboxValues.add("false");
                                }
                            }
                        }

                    }
                });

                // Restores this category's tick by position when a snapshot entry exists.
                // setChecked does not run the click listener, so the subcategory views get their
                // visibility when they are built below.
                if(checkboxValues != null && checkboxValues.size()>checkboxValuesIndex && checkboxValues.get(checkboxValuesIndex)!=null){
                    checkBox.setChecked(checkboxValues.get(checkboxValuesIndex).equals("true"));
                    for(int i = 0; i < container.getChildCount(); i++){
                        if(container.getChildAt(i) instanceof LinearLayout){
                            LinearLayout row = (LinearLayout) container.getChildAt(i);
                            if(row.getTag()!=null) {
                                String tagParts[] = row.getTag().toString().split(",");
                                if(tagParts.length>1) {
                                    String thisCategoryId = tagParts[0];
                                    if (thisCategoryId.equals(checkBox.getTag())) {
                                        for (int j = 0; j < row.getChildCount(); j++) {
                                            if (row.getChildAt(j) instanceof Spinner) {
                                                Spinner rowSpinner = (Spinner) categoryRow.getChildAt(j);
                                                if(checkBox.isChecked()) {
                                                    rowSpinner.setVisibility(View.GONE);
                                                } else {
                                                    rowSpinner.setVisibility(View.VISIBLE);
                                                }
                                                TextView textView = (TextView) row.getChildAt(j);
                                                if(textView.getText().equals("%")) {
                                                    if (checkBox.isChecked()) {
                                                        textView.setVisibility(View.GONE);
                                                    } else {
                                                        textView.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Advances even when no entry exists, so later positions stay aligned with later
                // categories.
                checkboxValuesIndex++;

                container.addView(checkBox);

                // Counts this category's subcategory rows. The running value is the 1-based
                // position stored in each delete button's id, and the final count goes into
                // subCategoryCount after the loop.
                int subCounter = 0;

                for(EvaluationItem subCategory: subCategories) {
                    // Subcategories of all categories share one list; only "subcat" items whose
                    // parent id equals this category id get a row here, in list order.
                    if (subCategory.getType().equals("subcat")) {
                        if(subCategory.getParentId().equals(category.getId())) {

                            subCounter++;

                            LinearLayout linearLayout = new LinearLayout(this);
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setPadding(60, 5, 20, 2);

                            // This "categoryId,subCategoryId" tag is what getSubCategoryExtra,
                            // getSubCategoryValue and applySubCategoryValues look for.
                            linearLayout.setTag(category.getId()+","+subCategory.getId());

                            EditText subCategoryNameInput = new TextInputEditText(this);
                            subCategoryNameInput.setText(subCategory.getName());
                            subCategoryNameInput.setTextSize(17);
                            subCategoryNameInput.setHint(getString(R.string.name));

                            LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                            editTextParams.setMargins(20, 0, 40, 0);

                            subCategoryNameInput.setLayoutParams(editTextParams);
                            subCategoryNameInput.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    // Replaces the item with one carrying the typed name and the
                                    // value now shown, which is "NA" when the category's checkbox
                                    // is ticked.
                                    int subCategoryIndex = findSubCategoryIndex(subCategory.getId());
                                    String newValue = getSubCategoryValue(subCategory.getParentId(), subCategory.getId());
                                    EvaluationItem newSubCategory = new EvaluationItem(subCategory.getId(), subCategory.getParentId(), charSequence.toString(), subCategory.getType());
                                    newSubCategory.setValue(newValue);
                                    subCategories.set(subCategoryIndex ,newSubCategory);
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                }
                            });

                            linearLayout.addView(subCategoryNameInput);

                            ArrayAdapter<Integer> subCategorySpinnerAdapter = new ArrayAdapter<>(this,
                                    android.R.layout.simple_spinner_item, spinnerOptions);

                            AppCompatSpinner subCategorySpinner = new AppCompatSpinner(this);
                            subCategorySpinner.setAdapter(subCategorySpinnerAdapter);

                            // Same restore order as the category spinner: first the item's value,
                            // then a snapshot entry at the cursor if one exists.
                            if (subCategory.getValue() != null && !subCategory.getValue().equals("") & !subCategory.getValue().equals("NA")) {
                                subCategorySpinner.setSelection(Integer.parseInt(subCategory.getValue()));
                            }

                            try {
                                if (spinnerValues.get(spinnerValuesIndex) != null) {
                                    subCategorySpinner.setSelection(Integer.parseInt(spinnerValues.get(spinnerValuesIndex)));
                                    spinnerValuesIndex++;
                                }
                            } catch (Exception e){
                                Log.w("errpr_data_spinner", e.toString());
                            }

                            subCategorySpinner.setBackgroundDrawable(getDrawable(R.drawable.bg_dropdown));
                            LinearLayout.LayoutParams subCatSpinnerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.4f);
                            subCatSpinnerParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                            subCatSpinnerParams.setMargins(5, 0, 0,0);
                            subCategorySpinner.setLayoutParams(subCatSpinnerParams);
                            subCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                    spinnerValues = new ArrayList<>();
                                    for(int i = 0; i < container.getChildCount(); i++){
                                        if(container.getChildAt(i) instanceof LinearLayout){
                                            LinearLayout row = (LinearLayout) container.getChildAt(i);
                                            for(int j = 0; j < row.getChildCount(); j++){
                                                if(row.getChildAt(j) instanceof AppCompatSpinner){
                                                    AppCompatSpinner rowSpinner = (AppCompatSpinner) row.getChildAt(j);
                                                    spinnerValues.add(rowSpinner.getSelectedItem().toString());
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                            // Validation sums a category's subcategories by splitting this tag at
                            // the comma and comparing the first part with the category id.
                            subCategorySpinner.setTag(subCategory.getParentId()+","+subCategory.getId());

                            // The parent checkbox is already in the container, so its tick decides
                            // whether this spinner starts hidden.
                            for(int i = 0; i < container.getChildCount(); i++){
                                if(container.getChildAt(i) instanceof CheckBox){
                                    CheckBox parentCheckBox = (CheckBox) container.getChildAt(i);
                                    if(parentCheckBox.getTag().equals(subCategory.getParentId())){
                                        if(parentCheckBox.isChecked()) {
                                            subCategorySpinner.setVisibility(View.GONE);
                                        } else {
                                            subCategorySpinner.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }

                            linearLayout.addView(subCategorySpinner);
                            TextView subCategoryPercentTV = new TextView(this);
                            subCategoryPercentTV.setText("%");
                            subCategoryPercentTV.setTextSize(18);
                            subCategoryPercentTV.setPadding(10, 0, 10, 0);
                            LinearLayout.LayoutParams subCategoryPercentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            subCategoryPercentParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                            subCategoryPercentTV.setLayoutParams(subCategoryPercentParams);
                            // The percent label follows the same rule as the spinner, so a ticked
                            // category shows no percentages for its subcategories.
                            for(int i = 0; i < container.getChildCount(); i++){
                                if(container.getChildAt(i) instanceof CheckBox){
                                    CheckBox parentCheckBox = (CheckBox) container.getChildAt(i);
                                    if(parentCheckBox.getTag().equals(subCategory.getParentId())){
                                        if(parentCheckBox.isChecked()) {
                                            subCategoryPercentTV.setVisibility(View.GONE);
                                        } else {
                                            subCategoryPercentTV.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }

                            linearLayout.addView(subCategoryPercentTV);

                            ImageButton subCategoryDeleteButton = new ImageButton(this);
                            subCategoryDeleteButton.setImageDrawable(getDrawable(R.drawable.ic_trash_light));
                            subCategoryDeleteButton.setPadding(20, 0, 20, 0);
                            subCategoryDeleteButton.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
                            //El id guarda, en sus ultimos 6 digitos, la posicion de la subcategoria
                            subCategoryDeleteButton.setId(Integer.parseInt("1000000"+subCounter));
                            LinearLayout.LayoutParams subCategoryButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            subCategoryButtonParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                            subCategoryDeleteButton.setLayoutParams(subCategoryButtonParams);
                            linearLayout.addView(subCategoryDeleteButton);

                            subCategoryDeleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Removes only this subcategory from the model, then drops its
                                    // single entry from spinnerValues by position.
                                    String subCategoryIdToRemove = subCategory.getId();
                                    int subCategoryIndex = findSubCategoryIndex(subCategoryIdToRemove);

                                    subCategories.remove(subCategoryIndex);

                                    container.removeAllViews();

                                    int categoryIndex = -1;

                                    for(int i = 0; i < categoryIds.size(); i++){
                                        if(categoryIds.get(i) == Integer.parseInt(category.getId())){
                                            categoryIndex = i;
                                            break;
                                        }
                                    }

                                    if(categoryIndex!=-1) {
                                        // blockEnd is the index just past this category's block,
                                        // and subtracting its count gives the index of its first
                                        // subcategory plus one. For example, with counts [2, 3],
                                        // the second category and its third subcategory, blockEnd
                                        // is 3 + 4 = 7, valuePosition is 7 - 3 + 3 = 7, and index
                                        // 6 is removed, which is that subcategory's spinner.
                                        int blockEnd = 0;
                                        //Aca recorro desde el principio del arreglo hasta el indice de la categoria, incluido
                                        for(int i = 0; i <= categoryIndex; i++){
                                            blockEnd += subCategoryCount.get(i) + 1;
                                        }
                                        String subCatString = subCategoryDeleteButton.getId()+"";
                                        subCatString = subCatString.substring(subCatString.length()-6);
                                        int subCategoryPosition = Integer.parseInt(subCatString);
                                        //Posicion del valor de la subcategoria eliminada
                                        int valuePosition = blockEnd - subCategoryCount.get(categoryIndex) + subCategoryPosition;
                                        spinnerValues.remove(valuePosition-1);
                                    }
                                    // Rebuilds from the updated lists; the container was cleared
                                    // above.
                                    onResume();
                                }
                            });

                            container.addView(linearLayout);
                        }
                    }
                }
                subCategoryCount.add(subCounter);
            }

            Button addSubCategoryButton = new Button(this);

            addSubCategoryButton.setText(getString(R.string.add_subcategory));

            LinearLayout.LayoutParams addSubCategoryButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

            addSubCategoryButtonParams.setMargins(70, 0, 40, 10);
            addSubCategoryButton.setLayoutParams(addSubCategoryButtonParams);

            addSubCategoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Appends an empty subcategory to subCategories. The rebuild lists a
                    // category's subcategories in list order, so the new one appears last in this
                    // category.
                    int nextSubCategoryId = nextSubCategoryId();
                    EvaluationItem newSubCategory = new EvaluationItem(nextSubCategoryId+"", category.getId()+"", "", "subcat");
                    subCategories.add(newSubCategory);

                    int categoryIndex = -1;

                    int insertIndex = 0;

                    for(int i = 0; i < categoryIds.size(); i++){
                        if(categoryIds.get(i) == Integer.parseInt(category.getId())){
                            categoryIndex = i;
                            break;
                        }
                    }

                    // insertIndex ends just past this category's block, where the new
                    // subcategory's value must go. For example, counts [2, 3] and the first
                    // category give 3, so "0" is inserted before the second category's value.
                    if(categoryIndex!=-1) {

                        //Aca recorro desde el principio del arreglo hasta el indice de la categoria, incluido
                        for(int i = 0; i <= categoryIndex; i++){
                            insertIndex += subCategoryCount.get(i) + 1;
                        }
                    }

                    // Takes a fresh snapshot so selections made since the last one survive the
                    // rebuild.
                    spinnerValues = new ArrayList<>();
                    for(int i = 0; i < container.getChildCount(); i++){
                        if(container.getChildAt(i) instanceof LinearLayout){
                            LinearLayout row = (LinearLayout) container.getChildAt(i);
                            for(int j = 0; j < row.getChildCount(); j++){
                                if(row.getChildAt(j) instanceof AppCompatSpinner){
                                    AppCompatSpinner spinner = (AppCompatSpinner) row.getChildAt(j);
                                    spinnerValues.add(spinner.getSelectedItem().toString());
                                }
                            }
                        }
                    }

                    if(categoryIndex != -1) {
                        // For the last category the block end is the end of the list, so the value
                        // is appended.
                        if(categoryIndex == subCategoryCount.size()-1){
                            spinnerValues.add("0");
                        } else {
                            spinnerValues.add(insertIndex, "0");
                        }
                    }

                    // Snapshots the checkboxes too, since the rebuild restores ticks only from
                    // this list.
                    checkboxValues = new ArrayList<>();
                    for(int i = 0; i < container.getChildCount(); i++){
                        if(container.getChildAt(i) instanceof CheckBox){
                            if(((CheckBox) container.getChildAt(i)).isChecked()){
                                checkboxValues.add("true");
                            } else {
                                checkboxValues.add("false");
                            }
                        }
                    }

                    // Clears the views before the rebuild so nothing from the old layout remains.
                    container.removeAllViews();
                    onResume();
                }
            });

            container.addView(addSubCategoryButton);
        }

        // The add-category button is built once per rebuild and always sits last in the container.
        Button addCategoryButton = new Button(this);

        addCategoryButton.setText(getString(R.string.add_category));

        LinearLayout.LayoutParams addCategoryButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        addCategoryButtonParams.setMargins(20, 0, 40, 0);
        addCategoryButton.setLayoutParams(addCategoryButtonParams);
        addCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerValues = new ArrayList<>();
                for(int i = 0; i < container.getChildCount(); i++){
                    if(container.getChildAt(i) instanceof LinearLayout){
                        LinearLayout row = (LinearLayout) container.getChildAt(i);
                        for(int j = 0; j < row.getChildCount(); j++){
                            if(row.getChildAt(j) instanceof AppCompatSpinner){
                                AppCompatSpinner rowSpinner = (AppCompatSpinner) row.getChildAt(j);
                                spinnerValues.add(rowSpinner.getSelectedItem().toString());
                            }
                        }
                    }
                }

                // Two "0" entries: one for the new category's spinner and one for the subcategory
                // created with it. Both belong at the end because the new category is appended to
                // categories and built last.
                spinnerValues.add("0");
                spinnerValues.add("0");

                checkboxValues = new ArrayList<>();
                for(int i = 0; i < container.getChildCount(); i++){
                    if(container.getChildAt(i) instanceof CheckBox){
                        if(((CheckBox) container.getChildAt(i)).isChecked()){
                            checkboxValues.add("true");
                        } else {
                            checkboxValues.add("false");
                        }
                    }
                }
                // The new category starts with its uniform-weight checkbox unticked.
                checkboxValues.add("false");

                int nextCategoryId = nextCategoryId();
                // New categories use "-1" as parent id, type "cat" and an initial value of "0".
                EvaluationItem newCategory = new EvaluationItem(nextCategoryId+"", "-1", "", "cat", "0");
                categories.add(newCategory);

                container.removeAllViews();

                // Each new category gets one empty subcategory at once, which also keeps it from
                // failing validation code 107.
                int nextSubCategoryId = nextSubCategoryId();
                EvaluationItem newSubCategory = new EvaluationItem(nextSubCategoryId+"", newCategory.getId()+"", "", "subcat");
                subCategories.add(newSubCategory);
                onResume();
            }
        });

        container.addView(addCategoryButton);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes under the same keys onCreate reads back; the two snapshot lists may still be null
        // here.
        outState.putParcelableArrayList("data_evaluation", evaluationData);
        outState.putParcelableArrayList("data_categories", categories);
        outState.putParcelableArrayList("data_sub_categories", subCategories);
        outState.putStringArrayList("data_spinners", spinnerValues);
        outState.putStringArrayList("data_checkbox", checkboxValues);
        super.onSaveInstanceState(outState);
    }
}
