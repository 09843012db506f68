/*
 * Feeds a ViewPager2 with one page per evaluation for a single student. The student's details and
 * the shared evaluation lists are kept as fields, and createFragment hands them to each page
 * together with its position.
 */
package com.pelmero.pasalista.statisticseval;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.school.data.model.EvaluationItem;

import java.util.ArrayList;

/**
 * Makes one StudentEvaluationFragment per item of the evaluations list and passes all the shared
 * values through unchanged.
 */
public class FullStatisticsPagerAdapter extends FragmentStateAdapter {
    ArrayList<EvaluationItem> evaluations;
    ArrayList<EvaluationItem> categories;
    ArrayList<EvaluationItem> subCategories;
    String studentName;
    String studentSecondName;
    String subject;
    int listId;
    String group;
    String schoolName;
    int studentId;
    String gender;
    String email;
    String phone;
    String birthday;
    String imagePath;
    String comment;
    String socialVulnerability;
    String economicVulnerability;
    String conditions;

    /**
     * The argument order is not the field order: studentId comes before subject here, and
     * listId is last.
     */
    public FullStatisticsPagerAdapter(FragmentActivity fa, ArrayList<EvaluationItem> evaluations, ArrayList<EvaluationItem> categories, ArrayList<EvaluationItem> subCategories, String studentName, String studentSecondName, int studentId, String subject, String group, String schoolName, String gender, String email, String phone, String birthday, String imagePath, String comment, String socialVulnerability, String economicVulnerability,String conditions, int _listId) {
        super(fa);
        this.evaluations = evaluations;
        this.categories = categories;
        this.subCategories = subCategories;
        this.studentName = studentName;
        this.studentSecondName = studentSecondName;
        this.subject = subject;
        this.group = group;
        this.schoolName = schoolName;
        this.studentId = studentId;
        this.gender = gender;
        this.email = email;
        this.phone = phone;
        this.birthday = birthday;
        this.imagePath = imagePath;
        this.comment = comment;
        this.socialVulnerability = socialVulnerability;
        this.economicVulnerability = economicVulnerability;
        this.conditions = conditions;
        listId = _listId;
    }

    @Override
    public int getItemCount() {
        // The page count equals the evaluations list size, so every position is a valid index into
        // that list.
        return evaluations.size();
    }

    @Override
    public Fragment createFragment(int position) {
        // The position becomes the index of the evaluation the page shows; every other argument is
        // the same for all pages.
        return StudentEvaluationFragment.newInstance(position, evaluations, categories, subCategories, studentName, studentSecondName,studentId,subject,group,schoolName,gender,email,phone,birthday, imagePath, comment, socialVulnerability, economicVulnerability, conditions,listId);
    }
}
