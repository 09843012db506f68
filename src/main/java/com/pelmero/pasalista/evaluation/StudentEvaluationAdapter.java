/*
 * Shows one card per student, named first name then last name, and opens EvaluateStudentActivity
 * for the tapped student. The constructor takes no context: onCreateViewHolder takes it from the
 * parent view. The click handler casts that context to EvaluateActivity to read the spinner's
 * selected evaluation and the list id. The three evaluation lists are passed on whole, together
 * with the chosen evaluation's id and the student's id and name.
 */
package com.pelmero.pasalista.evaluation;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.school.data.model.EvaluationItem;
import app.school.data.model.Student;

import com.pelmero.pasalista.R;

import java.util.ArrayList;

public class StudentEvaluationAdapter extends RecyclerView.Adapter<StudentEvaluationAdapter.StudentViewHolder> {

    private ArrayList<Student> students;
    private ArrayList<EvaluationItem> evaluations;
    private ArrayList<EvaluationItem> categories;
    private ArrayList<EvaluationItem> subCategories;

    /**
     * Set in onCreateViewHolder, so it is null until the first holder is created. Clicks work only
     * when it is an EvaluateActivity.
     */
    private Context context;

    StudentEvaluationAdapter(ArrayList<Student> students, ArrayList<EvaluationItem> evaluations, ArrayList<EvaluationItem> categories, ArrayList<EvaluationItem> subCategories) {
        this.students = students;
        this.evaluations = evaluations;
        this.categories = categories;
        this.subCategories = subCategories;
    }

    public static class StudentViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public StudentViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name_student_eval);
            ImageView statisticsView = itemView.findViewById(R.id.iv_statistics_eval);

        }
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    @Override
    public void onBindViewHolder(StudentEvaluationAdapter.StudentViewHolder studentViewHolder, final int position) {
        // position is the value at bind time, and the click handler below captures it for the
        // student lookups.
        studentViewHolder.nameView.setText(students.get(position).getFirstName() + " " + students.get(position).getLastName());

        studentViewHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvaluateActivity activity = ((EvaluateActivity)context);
                Intent intent = new Intent(StudentEvaluationAdapter.this.context, EvaluateStudentActivity.class);
                intent.putExtra("data_evaluation", StudentEvaluationAdapter.this.evaluations);
                intent.putExtra("data_categories", StudentEvaluationAdapter.this.categories);
                intent.putExtra("data_sub_categories", StudentEvaluationAdapter.this.subCategories);
                // The spinner's selected position is used as an index into evaluations, so the
                // spinner entries must be in the same order as this list.
                intent.putExtra("eval_id", StudentEvaluationAdapter.this.evaluations.get(activity.evaluationSpinner.getSelectedItemPosition()).getId());
                intent.putExtra("student_name", StudentEvaluationAdapter.this.students.get(position).getFirstName() + " " + StudentEvaluationAdapter.this.students.get(position).getLastName());
                intent.putExtra("student_id", StudentEvaluationAdapter.this.students.get(position).getId());
                intent.putExtra("list_id", ((EvaluateActivity) StudentEvaluationAdapter.this.context).listId);
                StudentEvaluationAdapter.this.context.startActivity(intent);

            }
        });
    }

    @Override
    public StudentEvaluationAdapter.StudentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        this.context = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_student_evaluate, viewGroup, false);
        // A true "transparency" flag, in the preferences file named after the app's name string,
        // makes each card 0.85 opaque; otherwise the card is fully opaque.
        float alpha = this.context.getSharedPreferences(this.context.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean("transparency", false) ? 0.85f : 1f;
        view.setAlpha(alpha);
        return new StudentEvaluationAdapter.StudentViewHolder(view);
    }
}
