/*
 * Supplies a ViewPager2 with one EvalStatisticsFragment per evaluation, keeping the shared lists,
 * display names, access level and list id, so that pages differ only by their position.
 */
package com.pelmero.pasalista.statisticseval;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.school.data.model.EvaluationItem;

import java.util.ArrayList;

public class StatisticsPagerAdapter extends FragmentStateAdapter {
    /**
     * The evaluations, which are passed on as dataEvaluation.
     */
    ArrayList<EvaluationItem> evaluations;
    ArrayList<EvaluationItem> categories;
    ArrayList<EvaluationItem> subCategories;
    String subjectName;
    String groupName;
    String schoolName;
    int listId;
    /**
     * Passed to each page, where 1 or 2 hides the native ad.
     */
    int fullAccess;


    /**
     * Here schoolName comes before fullAccess.
     */
    public StatisticsPagerAdapter(FragmentActivity fa, ArrayList<EvaluationItem> evaluations, ArrayList<EvaluationItem> categories, ArrayList<EvaluationItem> subCategories, String subjectName, String groupName, String schoolName,int fullAccess,int _listId) {
        super(fa);
        this.evaluations = evaluations;
        this.categories = categories;
        this.subCategories = subCategories;
        this.subjectName = subjectName;
        this.groupName = groupName;
        this.schoolName = schoolName;
        this.fullAccess = fullAccess;
        listId = _listId;
    }

    @Override
    public int getItemCount() {
        return evaluations.size();
    }

    @Override
    public Fragment createFragment(int position) {
        // fullAccess fills newInstance's isAdmin slot, and the position selects the page's
        // evaluation.
        return EvalStatisticsFragment.newInstance(position, evaluations, categories,subCategories,subjectName,groupName,schoolName,fullAccess,listId);
    }
}
