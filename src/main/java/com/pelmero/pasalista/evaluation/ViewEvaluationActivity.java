/*
 * Shows one evaluation read-only: its name, maximum grade and passing grade, then each category
 * with its weight, followed by its subcategories and their weights. The lists come from the intent
 * on first start and from the saved state after recreation. onCreate then cuts them down to the
 * evaluation named by eval_id, and onSaveInstanceState stores the cut lists under the same keys.
 * onResume draws the category rows from these lists into the container.
 */
package com.pelmero.pasalista.evaluation;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.school.data.model.EvaluationItem;

import com.pelmero.pasalista.R;

import java.util.ArrayList;
import java.util.List;

public class ViewEvaluationActivity extends AppCompatActivity{
    ArrayList<EvaluationItem> evaluations = null;
    ArrayList<EvaluationItem> categories = null;
    ArrayList<EvaluationItem> subCategories = null;

    TextView evaluationNameView;
    TextView maxCalView;
    TextView minCalAprView;

    LinearLayout container;

    ArrayList<String> spinnerValues;

    String evalId;

    List<Integer> percentages;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_evaluation);

        int listId = getIntent().getIntExtra("list_id", -1);
        this.evalId = getIntent().getStringExtra("eval_id");

        this.percentages = new ArrayList<>();
        for(int cont = 0; cont <= 100; cont++){
            this.percentages.add(cont);
        }

        // Saved state is used over the intent, so after recreation the lists are already narrowed,
        // and filtering them again below removes nothing.
        if (savedInstanceState != null){
            evaluations = savedInstanceState.getParcelableArrayList("data_evaluation");
            categories = savedInstanceState.getParcelableArrayList("data_categories");
            subCategories = savedInstanceState.getParcelableArrayList("data_sub_categories");
            spinnerValues = savedInstanceState.getStringArrayList("data_spinners");

        }
        else{
            evaluations = getIntent().getExtras().getParcelableArrayList("data_evaluation");
            categories = getIntent().getExtras().getParcelableArrayList("data_categories");
            subCategories = getIntent().getExtras().getParcelableArrayList("data_sub_categories");
        }

        // Walking from the end lets remove(index) run without shifting entries that are still to
        // be visited. Afterwards only the evaluation whose id equals evalId is left, which get(0)
        // below relies on.
        for (int cont = evaluations.size()-1; cont >= 0; cont--){
            if (!evaluations.get(cont).getId().equals(this.evalId)){
                evaluations.remove(cont);
            }
        }
        // A category whose parent is another evaluation is removed, together with every
        // subcategory whose parent is that category. Subcategories of kept categories stay.
        for(int cont = categories.size()-1; cont >= 0; cont--){
            EvaluationItem category = categories.get(cont);
            if (!category.getParentId().equals(this.evalId)){
                String catId = category.getId();
                categories.remove(cont);
                for(int cont2 = subCategories.size()-1; cont2 >= 0; cont2--){
                    EvaluationItem subCategory = subCategories.get(cont2);
                    if (subCategory.getParentId().equals(catId)){
                        subCategories.remove(cont2);
                    }
                }
            }
        }

        evaluationNameView = findViewById(R.id.tv_evaluation_name_view);
        maxCalView = findViewById(R.id.spinner_max_cal_view);
        minCalAprView = findViewById(R.id.spinner_min_cal_apr_view);

        // Requires that evalId matched an evaluation; with none left, get(0) throws.
        this.maxCalView.setText(evaluations.get(0).getMaxCal());
        this.minCalAprView.setText(evaluations.get(0).getMinCalApr());

        evaluationNameView.setText(evaluations.get(0).getName());
        container = findViewById(R.id.ll_create_new_evaluation_view);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing first keeps rows from being added twice when the activity resumes again.
        container.removeAllViews();
        LinearLayout.LayoutParams auxParams;

        for (EvaluationItem category : categories) {
            // Only items typed "cat" get a header row. Each is followed by its subcategories,
            // matched by parent id and typed "subcat", in list order.
            if (category.getType().equals("cat")) {
                LinearLayout linearLayoutV = new LinearLayout(this);
                linearLayoutV.setOrientation(LinearLayout.HORIZONTAL);
                linearLayoutV.setPadding(60, 30, 20, 30);

                TextView categoryNameView = new TextView(this);
                categoryNameView.setText(category.getName());
                categoryNameView.setTypeface(null, Typeface.BOLD);
                categoryNameView.setTextSize(17.0f);
                linearLayoutV.addView(categoryNameView);

                TextView percentageView = new TextView(this);
                percentageView.setText(category.getPercentage() + "%");
                percentageView.setTypeface(null, Typeface.BOLD);
                percentageView.setTextSize(17.0f);
                // Weight 1 lets the percentage take the remaining width of the row after the name.
                auxParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                auxParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                auxParams.setMargins(40, 0, 0, 0);
                percentageView.setLayoutParams(auxParams);
                linearLayoutV.addView(percentageView);
                container.addView(linearLayoutV);

                for (EvaluationItem subCategory : subCategories) {
                    if (subCategory.getType().equals("subcat")) {
                        if (subCategory.getParentId().equals(category.getId())) {
                            linearLayoutV = new LinearLayout(this);
                            linearLayoutV.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayoutV.setPadding(60, 5, 20, 2);

                            TextView subCategoryView = new TextView(this);
                            subCategoryView.setText(subCategory.getName());
                            subCategoryView.setTextSize(17.0f);
                            auxParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                            auxParams.setMargins(20, 0, 40, 0);
                            subCategoryView.setLayoutParams(auxParams);
                            linearLayoutV.addView(subCategoryView);

                            percentageView = new TextView(this);
                            // A null percentage leaves the view empty, and "NA" or an empty string
                            // also shows nothing. Any other value gets a percent sign, e.g. 20
                            // becomes 20%.
                            if (subCategory.getPercentage() != null) {
                                if(subCategory.getPercentage().equals("NA") | subCategory.getPercentage().equals("")){
                                    percentageView.setText("");
                                }
                                else {
                                    percentageView.setText(subCategory.getPercentage() + "%");
                                }
                            }
                            percentageView.setTypeface(null, Typeface.BOLD);
                            percentageView.setTextSize(17.0f);
                            auxParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                            auxParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                            auxParams.setMargins(40, 0, 0, 0);
                            percentageView.setLayoutParams(auxParams);
                            linearLayoutV.addView(percentageView);

                            container.addView(linearLayoutV);
                        }
                    }
                }

            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState){
        // The keys match the intent extras read in onCreate, so both start paths read the lists
        // the same way.
        savedInstanceState.putParcelableArrayList("data_evaluation", evaluations);
        savedInstanceState.putParcelableArrayList("data_categories", categories);
        savedInstanceState.putParcelableArrayList("data_sub_categories", subCategories);
        savedInstanceState.putStringArrayList("data_spinners", spinnerValues);
        super.onSaveInstanceState(savedInstanceState);
    }
}
