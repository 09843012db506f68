package com.pelmero.pasalista.main;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.school.db.SchoolDatabaseHelper;

import com.pelmero.pasalista.R;

/**
 * Form for a new list: school, group, subject and the badge colour. Saving inserts an active
 * LISTAS row placed after the existing lists; the lists screen shows it on return.
 */
public class AddListActivity extends AppCompatActivity {

    EditText schoolField;
    EditText groupField;
    EditText subjectField;
    RadioGroup colorGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_list);

        schoolField = findViewById(R.id.et_school);
        groupField = findViewById(R.id.et_group);
        subjectField = findViewById(R.id.et_subject);
        colorGroup = findViewById(R.id.rg_list_color);

        findViewById(R.id.btn_save_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveList();
            }
        });
    }

    private void saveList() {
        String school = schoolField.getText().toString().trim();
        // The card shows the first letter of the school, so a list needs one.
        if (school.isEmpty()) {
            Toast.makeText(this, R.string.check_empty_fields, Toast.LENGTH_SHORT).show();
            return;
        }
        // The colour key "1".."10" is the place of the checked colour.
        String colorKey = String.valueOf(colorGroup.indexOfChild(findViewById(colorGroup.getCheckedRadioButtonId())) + 1);

        SQLiteDatabase database = new SchoolDatabaseHelper(this).getWritableDatabase();
        // _EXTRA3 holds text, so the CAST is needed: as text "10" sorts below "9". Orders 1, 2 and
        // 5 give 6, and an empty table gives 1.
        long order = DatabaseUtils.longForQuery(database,
                "SELECT IFNULL(MAX(CAST(_EXTRA3 AS INTEGER)), 0) + 1 FROM LISTAS", null);
        // Bound arguments keep quotes in the typed names from breaking the statement. The numbers
        // are stored as text, like the rest of LISTAS.
        database.execSQL("INSERT INTO LISTAS (_SCHOOL, _GROUP, _CYCLE, _POSITION, _EXTRA1, _EXTRA2, _EXTRA3, _EXTRA4, _EXTRA5)"
                        + " VALUES (?, ?, ?, '0', ?, 'false', ?, '0', '0')",
                new Object[]{school, groupField.getText().toString().trim(), subjectField.getText().toString().trim(),
                        colorKey, String.valueOf(order)});
        // The insert is complete before finish, so the lists screen finds the row when it reloads.
        database.close();
        finish();
    }
}
