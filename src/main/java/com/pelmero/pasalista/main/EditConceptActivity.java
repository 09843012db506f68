/*
 * Edits one CONCEPTS row picked by the "concept" extra. It loads the stored short name and icon,
 * lists every complete drawable pair found by reflection over R.drawable, and on save writes the
 * name, short name, both icon names and the graph flag back. The grid and the two preview images
 * share chosenIcon, the pair's base name without its ending. A tap in the grid sets it and
 * refreshes the previews. Only a successful save returns RESULT_OK; leaving any other way gives
 * the caller no OK result.
 */
package com.pelmero.pasalista.main;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmero.pasalista.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import app.school.db.SchoolDatabaseHelper;

/**
 * Renames CONCEPTS row "concept" (1-14) and picks its icon pair: _ICON gets the "_light" drawable
 * (concept marked) and _ICON_OPOSITE the "_dark" one (not marked), the names the attendance
 * screen and ActivationActivity resolve with getIdentifier. Started for result by
 * ActivationActivity with "concept", "graph" and "previous_name".
 */
public class EditConceptActivity extends AppCompatActivity {

    /**
     * Row id of the concept to edit; defaults to 1 when the extra is missing.
     */
    int concept;
    /**
     * Saved to _GRAPH as the text "true" or "false"; false when the extra is missing.
     */
    boolean graph;
    /**
     * Drawable names without their "_light"/"_dark" ending, one per pair of the icon table.
     */
    ArrayList<String> iconPairs = new ArrayList<>();
    /**
     * Base name of the selected pair, null until a stored icon or a grid tap sets it; saving is
     * refused while it is null.
     */
    String chosenIcon;
    EditText nameEdit;
    EditText shortNameEdit;
    ImageView activeIcon;
    ImageView inactiveIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_concept);

        Intent intent = getIntent();
        concept = intent.getIntExtra("concept", 1);
        graph = intent.getBooleanExtra("graph", false);
        String previousName = intent.getStringExtra("previous_name");

        TextView previousNameText = findViewById(R.id.tv_previous_name);
        previousNameText.setText(getString(R.string.concept_previous_name, previousName));
        nameEdit = findViewById(R.id.et_concept_name);
        nameEdit.setText(previousName);
        shortNameEdit = findViewById(R.id.et_concept_short_name);
        activeIcon = findViewById(R.id.iv_concept_icon_active);
        inactiveIcon = findViewById(R.id.iv_concept_icon_inactive);

        SQLiteDatabase database = new SchoolDatabaseHelper(this).getWritableDatabase();
        try (Cursor cursor = database.rawQuery("SELECT _SHORT_NAME, _ICON FROM CONCEPTS WHERE _id=?",
                new String[]{String.valueOf(concept)})) {
            // When no row has this id, both fields stay as set above and no icon is chosen.
            if (cursor.moveToFirst()) {
                shortNameEdit.setText(cursor.getString(0));
                String icon = cursor.getString(1);
                // Only a stored name ending in "_light" yields a pair; for example "ic_x_light"
                // gives the base "ic_x".
                if (icon != null && icon.endsWith("_light")) {
                    chosenIcon = icon.substring(0, icon.length() - "_light".length());
                }
            }
        }
        database.close();

        // A field named ic_..._light counts only if the matching _dark drawable also resolves,
        // because getIdentifier returns 0 for a name that does not exist.
        for (Field field : R.drawable.class.getFields()) {
            String name = field.getName();
            if (name.startsWith("ic_") && name.endsWith("_light")) {
                String pair = name.substring(0, name.length() - "_light".length());
                if (getResources().getIdentifier(pair + "_dark", "drawable", getPackageName()) != 0) {
                    iconPairs.add(pair);
                }
            }
        }
        // Sorted by name, so the grid order does not depend on the order in which reflection
        // returns the fields.
        Collections.sort(iconPairs);

        GridView iconsGrid = findViewById(R.id.gv_concept_icons);
        iconsGrid.setAdapter(new ArrayAdapter<String>(this, 0, iconPairs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused with its new image. The adapter's layout id of 0 is
                // never inflated, because this getView builds the views itself.
                ImageView icon = convertView != null ? (ImageView) convertView
                        : new ImageView(EditConceptActivity.this);
                icon.setImageResource(iconId(getItem(position) + "_light"));
                return icon;
            }
        });
        iconsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chosenIcon = iconPairs.get(position);
                showChosenIcon();
            }
        });
        // Shows the stored pair at start; with none, the two previews are left untouched.
        showChosenIcon();

        findViewById(R.id.btn_save_concept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConcept();
            }
        });
    }

    private int iconId(String name) {
        // Returns 0 when no drawable has that name.
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    private void showChosenIcon() {
        if (chosenIcon != null) {
            activeIcon.setImageResource(iconId(chosenIcon + "_light"));
            inactiveIcon.setImageResource(iconId(chosenIcon + "_dark"));
        }
    }

    /**
     * A named concept needs an icon pair, since the screens that show a renamed concept look up
     * its icon by name. An empty short name takes the name.
     */
    private void saveConcept() {
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            nameEdit.setError(getString(R.string.concept_empty_name));
            return;
        }
        if (chosenIcon == null) {
            Toast.makeText(this, R.string.concept_choose_icon, Toast.LENGTH_SHORT).show();
            return;
        }
        String shortName = shortNameEdit.getText().toString().trim();

        ContentValues values = new ContentValues();
        values.put("_NAME", name);
        // A blank short name stores the full name twice; for example, name "Tarea" with an empty
        // short name puts "Tarea" in both columns.
        values.put("_SHORT_NAME", shortName.isEmpty() ? name : shortName);
        values.put("_ICON", chosenIcon + "_light");
        values.put("_ICON_OPOSITE", chosenIcon + "_dark");
        values.put("_GRAPH", String.valueOf(graph));
        SQLiteDatabase database = new SchoolDatabaseHelper(this).getWritableDatabase();
        // Only the row whose _id equals concept changes; if no row matches, nothing is updated.
        database.update("CONCEPTS", values, "_id=?", new String[]{String.valueOf(concept)});
        database.close();

        setResult(RESULT_OK);
        finish();
    }
}
