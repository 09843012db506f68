/*
 * Loads one list's students and its whole evaluation tree, then passes them to
 * StudentEvaluationAdapter. The students are sorted by second name using a locale collator. The
 * evaluations are read first, then the categories of each evaluation, then the sub-categories of
 * each category, so each flat list stays grouped in the order of its parent list. The database is
 * closed before any view is filled, because the adapter gets plain objects rather than cursors.
 */
package com.pelmero.pasalista.evaluation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.school.data.model.EvaluationItem;
import app.school.data.model.Student;
import app.school.db.SchoolDatabaseHelper;

import com.pelmero.pasalista.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Grading screen of one list (started with "name", "group", "subject" and "_list_id"). Its
 * students are shown by StudentEvaluationAdapter, which reads the two fields below.
 */
public class EvaluateActivity extends AppCompatActivity {

    // Lists the evaluations in the same order as the adapter's evaluations.
    Spinner evaluationSpinner;
    /**
     * -1 when the extra is missing; every query then returns no rows.
     */
    int listId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);

        listId = getIntent().getIntExtra("_list_id", -1);
        ((TextView) findViewById(R.id.tv_list_evaluate)).setText(getString(R.string.school) + ": " + getIntent().getStringExtra("name")
                + "\n" + getString(R.string.group_and_cycle) + ": " + getIntent().getStringExtra("group")
                + "\n" + getString(R.string.subject) + ": " + getIntent().getStringExtra("subject"));

        ArrayList<Student> students = new ArrayList<>();
        ArrayList<EvaluationItem> evaluations = new ArrayList<>();
        ArrayList<EvaluationItem> categories = new ArrayList<>();
        ArrayList<EvaluationItem> subCategories = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();

        SQLiteDatabase database = new SchoolDatabaseHelper(this).getWritableDatabase();
        // The same argument array serves both queries that filter by list id.
        String[] list = {String.valueOf(listId)};
        try (Cursor c = database.rawQuery("SELECT * FROM ESTUDIANTES WHERE _LISTA_ID = ?", list)) {
            while (c.moveToNext()) {
                // Attendance flags are false because this query joins no attendance row.
                students.add(new Student(c.getInt(c.getColumnIndex("_id")), listId,
                        c.getString(c.getColumnIndex("_STUDENT_NAME")), c.getString(c.getColumnIndex("_EDAD")),
                        c.getString(c.getColumnIndex("_STUDENT_SECOND_NAME")), c.getString(c.getColumnIndex("_GENERO")),
                        false, false, false));
            }
        }
        // PRIMARY strength ignores case and accents, so "Perez" and "pérez" compare equal and keep
        // their query order.
        final Collator collator = Collator.getInstance(getResources().getConfiguration().locale);
        collator.setStrength(Collator.PRIMARY);
        Collections.sort(students, new Comparator<Student>() {
            @Override
            public int compare(Student s1, Student s2) {
                return collator.compare(s1.getSecondName(), s2.getSecondName());
            }
        });

        // Columns 3, 4 and 5 are _MIN_CAL, _MAX_CAL and _MIN_CAL_APR. Sub-categories are read
        // category by category, because EvaluateStudentActivity pairs its fields with them by position.
        try (Cursor c = database.rawQuery("SELECT * FROM EVALUATION WHERE _LIST_ID = ?", list)) {
            while (c.moveToNext()) {
                // Column 0 is the evaluation id and column 2 is its name; the type "cal" marks an
                // evaluation node.
                evaluations.add(new EvaluationItem(c.getString(0), c.getString(2), c.getString(3), c.getString(4), c.getString(5), "cal"));
                // names stays parallel to evaluations, so spinner position i refers to
                // evaluations.get(i).
                names.add(c.getString(2));
            }
        }
        for (EvaluationItem evaluation : evaluations) {
            // Categories are read evaluation by evaluation; for example, E1 with categories A and
            // B plus E2 with C gives [A, B, C]. Column 3 is the weight.
            try (Cursor c = database.rawQuery("SELECT * FROM EVALUATION_CATEGORIES WHERE _EVALUATION_ID = ?", new String[]{evaluation.getId()})) {
                while (c.moveToNext()) {
                    categories.add(new EvaluationItem(c.getString(0), c.getString(1), c.getString(2), "cat", c.getString(3)));
                }
            }
        }
        for (EvaluationItem category : categories) {
            // Sub-categories are read in that same category order, so those of A come before those
            // of B; column 3 is stored as the weight through setPercentage.
            try (Cursor c = database.rawQuery("SELECT * FROM EVALUATION_SUB_CATEGORIES WHERE _CATEGORY_ID = ?", new String[]{category.getId()})) {
                while (c.moveToNext()) {
                    EvaluationItem subCategory = new EvaluationItem(c.getString(0), c.getString(1), c.getString(2), "subcat");
                    subCategory.setPercentage(c.getString(3));
                    subCategories.add(subCategory);
                }
            }
        }
        // Closed here because everything the screen needs has already been copied into the lists.
        database.close();

        evaluationSpinner = findViewById(R.id.spinner_evaluation);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        evaluationSpinner.setAdapter(spinnerAdapter);

        RecyclerView studentsView = findViewById(R.id.rv_students_evaluate);
        studentsView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets all four lists, so changing the read order above changes what it pairs.
        studentsView.setAdapter(new StudentEvaluationAdapter(students, evaluations, categories, subCategories));
    }
}
