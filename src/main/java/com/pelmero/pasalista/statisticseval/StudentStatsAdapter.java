/*
 * Lists students as cards showing the name and second name. Every card gets the same click
 * listener from StatisticsEvalActivity and is drawn at 0.85 alpha when the transparency preference
 * is set.
 */
package com.pelmero.pasalista.statisticseval;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.school.data.model.Student;

import com.pelmero.pasalista.R;

import java.util.ArrayList;

public class StudentStatsAdapter extends RecyclerView.Adapter<StudentStatsAdapter.StudentViewHolder> {
    private ArrayList<Student> students;
    private Context context;

    /**
     * The list is kept by reference, so getItemCount and binding always read its current contents.
     */
    StudentStatsAdapter(ArrayList<Student> tmpStudents){
        students = tmpStudents;
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    @Override
    public void onBindViewHolder(StudentViewHolder studentViewHolder, int i) {
        studentViewHolder.nameView.setText(students.get(i).getName()+" "+students.get(i).getSecondName());
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Saved from the parent each time a holder is created and used to read the shared
        // preferences.
        context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.card_view_student_statistics, viewGroup, false);
        // The same listener object serves every card, so the view passed to it is what tells one
        // click from another.
        view.setOnClickListener(StatisticsEvalActivity.studentClickListener);
        // Preferences are read from the file named after the app_name string; a missing key counts
        // as false and leaves the card fully opaque.
        SharedPreferences settings_shared = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        boolean transparency = settings_shared.getBoolean("transparency", false);
        float transparencyVal = 1.0f;
        if(transparency)transparencyVal = 0.85f;
        view.setAlpha(transparencyVal);
        return new StudentViewHolder(view);
    }

    public static class StudentViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        public StudentViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name_student);
            ImageView imgView = view.findViewById(R.id.iv_statistics);
        }
    }
}
