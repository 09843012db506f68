/*
 * Feeds a RecyclerView with one card per Student, each showing the student's name followed by the
 * second name. Every card shares the click listener held in StatisticsActivity. Each card's
 * opacity comes from a "transparency" flag in the preferences file named after the app's name
 * string.
 */
package com.pelmero.pasalista.statistics;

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

public class StudentStatisticsAdapter extends RecyclerView.Adapter<StudentStatisticsAdapter.StudentStatisticsViewHolder> {

    public static class StudentStatisticsViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        /**
         * Only the name TextView is kept on the holder; binding sets nothing else.
         */
        public StudentStatisticsViewHolder(View v){
            super(v);
            nameView = (TextView) v.findViewById(R.id.tv_name_student);
            ImageView statisticsView = (ImageView) v.findViewById(R.id.iv_statistics);
        }
    }

    /**
     * The list reference passed to the constructor is used directly, so its size and order are the
     * adapter's item count and order.
     */
    private ArrayList<Student> students;

    private Context context;

    StudentStatisticsAdapter(ArrayList<Student> students) {
        this.students = students;
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    @Override
    public void onBindViewHolder(final StudentStatisticsViewHolder statisticsViewHolder, int position) {

        // Joins the two name fields with one space, for example "Ana" and "Ruiz" give "Ana Ruiz".
        statisticsViewHolder.nameView.setText(students.get(position).getName() + " " + students.get(position).getSecondName());
    }


    @Override
    public StudentStatisticsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Kept from the parent so the preferences can be read here.
        context = viewGroup.getContext();
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_student_statistics, viewGroup, false);
        StudentStatisticsViewHolder holder = new StudentStatisticsViewHolder(v);

        // A static listener on StatisticsActivity, so every card reports clicks to the same
        // handler, which must work out the item from the clicked view.
        v.setOnClickListener(StatisticsActivity.itemClickListener);

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // The flag is read only when a holder is created, so recycled cards keep the opacity they
        // were created with until new holders are inflated.
        boolean transparent = prefs.getBoolean("transparency", false );

        if (!transparent) {
            v.setAlpha(1f);
        } else {
            // Transparency on gives 85% opacity. Off or missing gives full opacity.
            v.setAlpha(0.85f);
        }

        return holder;
    }


}
