/*
 * Binds evaluations to cards that open a read-only view or delete the evaluation after
 * confirmation. The adapter keeps the three lists it was built with. The view button sends all of
 * them, plus the tapped evaluation's id, to ViewEvaluationActivity, which narrows them itself.
 * Deleting runs DeleteEvaluationTask: it uses the in-memory categories and subcategories to find
 * the rows that belong to the evaluation and deletes them in the background. It then drops the
 * evaluation from the list and refreshes on the main thread.
 */
package com.pelmero.pasalista.evaluation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.school.db.SchoolDatabaseHelper;

import app.school.data.model.EvaluationItem;

import com.pelmero.pasalista.R;

import java.util.ArrayList;

public class EvaluationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so it is shared by every adapter instance; openDatabase assigns it.
     */
    static SQLiteDatabase database;

    public static class EvaluationViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView deleteButton;
        ImageView viewButton;

        private EvaluationViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_evaluation_name);
            deleteButton = view.findViewById(R.id.iv_delete_evaluation);
            viewButton = view.findViewById(R.id.iv_view_evaluation);
        }
    }

    private ArrayList<EvaluationItem> evaluations;
    private ArrayList<EvaluationItem> categories;
    private ArrayList<EvaluationItem> subCategories;
    private Context context;

    private int listId;

    EvaluationAdapter(ArrayList<EvaluationItem> evaluations, ArrayList<EvaluationItem> categories, ArrayList<EvaluationItem> subCategories, int listId, Context context){
        super();
        this.evaluations = evaluations;
        this.context = context;
        this.categories = categories;
        this.subCategories = subCategories;
        this.listId = listId;
    }

    /**
     * Each call gets a new handle from the helper and assigns it to the static field, whatever the
     * field held before.
     */
    private void openDatabase() {
        // Open database; create new if not exits
        EvaluationAdapter.database = (new SchoolDatabaseHelper(this.context)).getWritableDatabase();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_eval, viewGroup, false);
        return new EvaluationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i){
        EvaluationViewHolder vHolder = (EvaluationViewHolder) holder;
        // The position comes from the holder rather than the i parameter. The item is captured as
        // final so both click handlers act on this same evaluation.
        final EvaluationItem evaluation = this.evaluations.get(holder.getAdapterPosition());
        vHolder.nameView.setText(evaluation.getName());

        vHolder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewEvaluationActivity.class);
                intent.putExtra("data_evaluation", evaluations);
                intent.putExtra("data_categories", categories);
                intent.putExtra("data_sub_categories", subCategories);
                // eval_id is the string id; ViewEvaluationActivity removes every list entry not
                // tied to it.
                intent.putExtra("eval_id", evaluation.getId());
                intent.putExtra("list_id", listId);
                context.startActivity(intent);
            }
        });

        vHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                adb.setTitle(context.getResources().getString(R.string.delete));
                adb.setMessage(context.getResources().getString(R.string.delete_evaluation));
                adb.setPositiveButton(context.getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The deletion starts only from the positive button; the negative
                                // button just closes the dialog.
                                new DeleteEvaluationTask().execute(evaluation);
                            }
                        });
                adb.setNegativeButton(context.getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = adb.create();
                alertDialog.show();


            }
        });

    }

    @Override
    public int getItemCount(){
        return evaluations.size();
    }

    public class DeleteEvaluationTask extends AsyncTask<EvaluationItem, Object, Object> {

        /**
         * Filled in doInBackground with the ids to delete. They are created in onPreExecute, which
         * runs on the main thread before doInBackground, so each task run starts empty.
         */
        ArrayList<String> categoryIds;
        ArrayList<String> subCategoryIds;
        EvaluationItem evaluation;
        @Override
        protected Object doInBackground(EvaluationItem... params) {

            openDatabase();
            evaluation = params[0];
            String evaluationId = evaluation.getId();
            // Walks the lists in memory, not the database. A category belongs to the evaluation
            // when its parent id equals the evaluation id, and a subcategory when its parent id
            // equals such a category's id. For evaluation 3 with categories 7 and 8, it collects
            // 7, 8 and every subcategory whose parent is 7 or 8.
            for (EvaluationItem category : EvaluationAdapter.this.categories){
                if (category.getParentId().equals(evaluationId)){
                    categoryIds.add(category.getId());
                    for (EvaluationItem subCategory : EvaluationAdapter.this.subCategories){
                        if(subCategory.getParentId().equals(category.getId())){
                            subCategoryIds.add(subCategory.getId());
                        }
                    }
                }
            }
            // Deletes the evaluation row, then each collected category and subcategory by _id,
            // then the student rows keyed by the evaluation id. The statements run one after
            // another on the static handle.
            String query = "DELETE FROM EVALUATION WHERE _id = " + evaluation.getId();
            database.execSQL(query);

            for (String categoryId : categoryIds){
                query = "DELETE FROM EVALUATION_CATEGORIES WHERE _id = " + categoryId;
                database.execSQL(query);
            }

            for (String subCategoryId : subCategoryIds){
                query = "DELETE FROM EVALUATION_SUB_CATEGORIES WHERE _id = " + subCategoryId;
                database.execSQL(query);
            }

            query = "DELETE FROM STUDENTS_EVALUATIONS WHERE _EVALUATION_ID = " + evaluation.getId();
            database.execSQL(query);

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The adapter's list changes on the main thread, together with the refresh.
            evaluations.remove(evaluation);
            EvaluationAdapter.this.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            categoryIds = new ArrayList<>();
            subCategoryIds = new ArrayList<>();
        }

    }
}
