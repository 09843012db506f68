package com.pelmero.pasalista.statisticseval;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.school.data.model.EvaluationItem;

import java.util.ArrayList;

/**
 * Makes one StudentEvaluationFragment per item of the students list and passes all the shared
 * values through unchanged.
 */
public class FullStatisticsPagerAdapter extends FragmentStateAdapter {
    ArrayList<EvaluationItem> students;
    ArrayList<EvaluationItem> categories;
    ArrayList<EvaluationItem> subCategories;
    String subjectName;
    String groupName;
    String schoolName;
    int listId;
    String extraValue1;
    String extraValue2;
    int fullAccess;
    String extraValue3;
    String extraValue4;
    String extraValue5;
    String extraValue6;
    String extraValue7;
    String extraValue8;
    String extraValue9;
    String extraValue10;
    String extraValue11;

    /**
     * The argument order is not the field order: fullAccess comes before schoolName here, and
     * listId is last.
     */
    public FullStatisticsPagerAdapter(FragmentActivity fa, ArrayList<EvaluationItem> students, ArrayList<EvaluationItem> categories, ArrayList<EvaluationItem> subCategories, String subjectName, String groupName, int fullAccess, String schoolName, String extraValue1, String extraValue2, String extraValue3, String extraValue4, String extraValue5, String extraValue6, String extraValue7, String extraValue8, String extraValue9, String extraValue10,String extraValue11, int _listId) {
        super(fa);
        this.students = students;
        this.categories = categories;
        this.subCategories = subCategories;
        this.subjectName = subjectName;
        this.groupName = groupName;
        this.schoolName = schoolName;
        this.extraValue1 = extraValue1;
        this.extraValue2 = extraValue2;
        this.fullAccess = fullAccess;
        this.extraValue3 = extraValue3;
        this.extraValue4 = extraValue4;
        this.extraValue5 = extraValue5;
        this.extraValue6 = extraValue6;
        this.extraValue7 = extraValue7;
        this.extraValue8 = extraValue8;
        this.extraValue9 = extraValue9;
        this.extraValue10 = extraValue10;
        this.extraValue11 = extraValue11;
        listId = _listId;
    }

    @Override
    public int getItemCount() {
        // There is one page per item, so the list must not change size without notifying the
        // adapter.
        return students.size();
    }

    @Override
    public Fragment createFragment(int position) {
        // Each page gets the position together with the same lists, and selects its own item by
        // that position.
        return StudentEvaluationFragment.newInstance(position, students, categories, subCategories, subjectName, groupName,fullAccess,schoolName,extraValue1,extraValue2,extraValue3,extraValue4,extraValue5,extraValue6, extraValue7, extraValue8, extraValue9, extraValue10, extraValue11,listId);
    }
}
