/*
 * Edits one list's school, group and subject, and shows the students stored for that list. The
 * database handle is opened in onCreate and closed in onDestroy, and it is shared by the student
 * query and the save action. The student list is queried again in each onResume, so students added
 * in AddStudentActivity appear on return. Saving writes all three fields back and closes the
 * screen.
 */
package com.pelmero.pasalista.edit;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.school.db.SchoolDatabaseHelper;

import com.pelmero.pasalista.R;

import java.util.ArrayList;

/**
 * Edit screen of one list (started with "nameSchool", "group", "subject" and "_list_id"): edits
 * the list's school, group and subject, shows its students and adds more through
 * AddStudentActivity.
 */
public class EditListActivity extends AppCompatActivity {

    EditText schoolField;
    EditText groupField;
    EditText subjectField;
    ListView studentsView;
    int listId;
    SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_list);

        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing; the query then finds no students and the
        // update changes no row.
        listId = intent.getIntExtra("_list_id", -1);
        schoolField = findViewById(R.id.et_school);
        groupField = findViewById(R.id.et_group);
        subjectField = findViewById(R.id.et_subject);
        studentsView = findViewById(R.id.lv_students);
        schoolField.setText(intent.getStringExtra("nameSchool"));
        groupField.setText(intent.getStringExtra("group"));
        subjectField.setText(intent.getStringExtra("subject"));

        // Kept open for the activity's whole life, because onResume and saveList both use it after
        // onCreate.
        database = new SchoolDatabaseHelper(this).getWritableDatabase();

        findViewById(R.id.btn_save_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveList();
            }
        });

        findViewById(R.id.btn_add_students).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current text of the fields, including edits that are not saved yet.
                Intent addStudent = new Intent(EditListActivity.this, AddStudentActivity.class);
                addStudent.putExtra("nameSchool", schoolField.getText().toString());
                addStudent.putExtra("group", groupField.getText().toString());
                addStudent.putExtra("subject", subjectField.getText().toString());
                addStudent.putExtra("_list_id", listId);
                startActivity(addStudent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Students added in AddStudentActivity show on return.
        ArrayList<String> students = new ArrayList<>();
        // Shows each student as second name then name, ordered by second name; try-with-resources
        // closes the cursor.
        try (Cursor cursor = database.rawQuery("SELECT _STUDENT_SECOND_NAME, _STUDENT_NAME FROM ESTUDIANTES"
                + " WHERE _LISTA_ID = ? ORDER BY _STUDENT_SECOND_NAME", new String[]{String.valueOf(listId)})) {
            while (cursor.moveToNext()) {
                students.add(cursor.getString(0) + " " + cursor.getString(1));
            }
        }
        studentsView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, students));
    }

    /**
     * Only the school is required; an empty group or subject is saved as an empty string.
     */
    private void saveList() {
        String school = schoolField.getText().toString().trim();
        if (school.isEmpty()) {
            Toast.makeText(this, R.string.check_empty_fields, Toast.LENGTH_SHORT).show();
            return;
        }
        // The subject field is written to _CYCLE; values are bound as parameters, so quotes in the
        // text need no escaping.
        database.execSQL("UPDATE LISTAS SET _SCHOOL = ?, _GROUP = ?, _CYCLE = ? WHERE _id = ?",
                new Object[]{school, groupField.getText().toString().trim(), subjectField.getText().toString().trim(), listId});
        // Closes only after the update; an empty school leaves the screen open.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
    }
}
