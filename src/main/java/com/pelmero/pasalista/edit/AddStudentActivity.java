/*
 * Provides a screen that collects a new student's details and inserts them as one row of the
 * ESTUDIANTES table for the list passed in the launching intent. onCreate binds the views, opens a
 * writable database handle, fills the spinners and wires the buttons. The gallery and camera
 * buttons start other activities whose results arrive in onActivityResult and set the shared photo
 * bitmap. The add button runs SaveStudentTask: onPreExecute copies the form values on the UI
 * thread, doInBackground builds the disability flags, writes the photo as a PNG when one is shown
 * and runs the insert, and onPostExecute reports the outcome and resets the form. The database
 * handle lives from onCreate until onDestroy closes it.
 */
package com.pelmero.pasalista.edit;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.school.db.SchoolDatabaseHelper;

import com.pelmero.pasalista.R;
import com.pelmero.pasalista.Utils.Defaults;
import com.pelmero.pasalista.Utils.MultiSpinner;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

public class AddStudentActivity extends AppCompatActivity {

    EditText nameField;
    EditText secondNameField;
    EditText commentsField;
    EditText dateField;
    AppCompatSpinner socialSpinner;
    AppCompatSpinner economicSpinner;
    RadioButton femaleRadio;
    RadioButton maleRadio;
    FancyButton addButton;
    FancyButton exitButton;
    FancyButton clearButton;
    TextView moreButton;
    LinearLayout moreLayout;
    EditText phoneField;
    EditText emailField;
    ImageButton cameraButton;
    ImageButton galleryButton;
    ImageView photoView;
    /**
     * Set by onActivityResult from either the gallery or the camera, and compressed to disk by
     * SaveStudentTask when the preview shows an image.
     */
    Bitmap photo;
    Calendar calendar;
    /**
     * Read from the "_list_id" intent extra and stored as text in _LISTA_ID; it is -1 when the
     * extra is absent.
     */
    int listId;

    private List<String> disabilityOptions;
    private List<String> levelOptions;

    MultiSpinner disabilitySpinner;
    DatePickerDialog.OnDateSetListener dateListener;

    /**
     * Written by SaveStudentTask on its background thread just before the insert, as "F", "M" or
     * an empty string.
     */
    String gender;

    Intent intent;

    SQLiteDatabase database;

    CoordinatorLayout coordinatorLayout;

    /**
     * Builds a 21-character string of decimal digits, because the loop runs for i = 0 through 20
     * inclusive, using a Random seeded with the current time in milliseconds. It is used as the
     * file name for saved photos.
     */
    public static String randomName() {
        StringBuilder text = new StringBuilder();
        Random generator = new Random();
        generator.setSeed((System.currentTimeMillis()));
        for (int i = 0; i <= 20; i++) {
            text.append(generator.nextInt(10));
        }
        return text.toString();
    }

    /**
     * Rebuilds both level lists and the disability items from string resources. It is called from
     * onCreate, from the clear button and after each save, so it also serves to put the spinners
     * back to a fresh state. Each call creates new lists and adapters instead of reusing the old
     * ones.
     */
    private void populateSpinners() {

        /*
         * Populate Spinners
         */
        levelOptions = new ArrayList<>();
        // Entry 0 is what a spinner shows by default. The selected text itself, not its position,
        // is what gets saved, so stored values depend on the device language.
        levelOptions.add(this.getString(R.string.middle_score));
        levelOptions.add(this.getString(R.string.low));
        levelOptions.add(this.getString(R.string.medium));
        levelOptions.add(this.getString(R.string.high));

        // Both level spinners share the same levelOptions list, but each spinner gets its own
        // adapter instance.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, levelOptions);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        economicSpinner.setAdapter(dataAdapter);

        // socialSpinner
        dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, levelOptions);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        socialSpinner.setAdapter(dataAdapter);

        /**
         * Spinner population
         */

        disabilitySpinner = (MultiSpinner) findViewById(R.id.multispinner);

        disabilityOptions = new ArrayList<>();
        // Index 0 must stay "none". The save loop starts at index 1, and the number of entries
        // after it must equal Defaults.conditionCount().
        disabilityOptions.add(this.getString(R.string.none));
        disabilityOptions.add(this.getString(R.string.TEA));
        disabilityOptions.add(this.getString(R.string.SA));
        disabilityOptions.add(this.getString(R.string.TDA));
        disabilityOptions.add(this.getString(R.string.TMDA));
        disabilityOptions.add(this.getString(R.string.TAE));
        disabilityOptions.add(this.getString(R.string.TP));
        disabilityOptions.add(this.getString(R.string.TD));
        disabilityOptions.add(this.getString(R.string.ST));
        disabilityOptions.add(this.getString(R.string.asma));
        disabilityOptions.add(this.getString(R.string.dislexia));
        disabilityOptions.add(this.getString(R.string.discalculia));
        disabilityOptions.add(this.getString(R.string.disgrafia));
        disabilityOptions.add(this.getString(R.string.epilepsia));
        disabilityOptions.add(this.getString(R.string.DIL));
        disabilityOptions.add(this.getString(R.string.DIM));
        disabilityOptions.add(this.getString(R.string.DIG));
        disabilityOptions.add(this.getString(R.string.DIP));
        disabilityOptions.add(this.getString(R.string.PC));
        disabilityOptions.add(this.getString(R.string.TH));
        disabilityOptions.add(this.getString(R.string.TEL));
        disabilityOptions.add(this.getString(R.string.PANE));
        disabilityOptions.add(this.getString(R.string.sindactilia));
        disabilityOptions.add(this.getString(R.string.celiaquia));
        disabilityOptions.add(this.getString(R.string.motriz));
        disabilityOptions.add(this.getString(R.string.auditiva));
        disabilityOptions.add(this.getString(R.string.visual));
        disabilityOptions.add(this.getString(R.string.visceral));

        // Hands the labels to the multi-select spinner. Selections come back later as positions in
        // this same list through getSelectedIndicies.
        disabilitySpinner.setItems(disabilityOptions);

    }

    /**
     * Writes the calendar's date into the date field, for example 5 March 2010 becomes
     * "05/03/2010". That text is later saved unchanged into the _EDAD column.
     */
    private void updateDateField() {
        SimpleDateFormat date_format = new SimpleDateFormat(
                "dd/MM/yyyy", Locale.getDefault());
        dateField.setText(date_format.format(calendar.getTime()));
    }

    /**
     * Must run before any SaveStudentTask, because the task writes through this handle.
     */
    private void openDatabase() {

        SchoolDatabaseHelper helper = new SchoolDatabaseHelper(this);
        // Each instance keeps its own handle and closes it in onDestroy.
        database = helper.getWritableDatabase();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request codes must match those passed to startActivityForResult by the gallery (901)
        // and camera (902) buttons. A result with any other code is ignored.
        switch (requestCode) {
            case 901: // gallery
                if (resultCode == RESULT_OK) {
                    // The Uri of the picked image. getBitmap loads it at full size, and any
                    // failure is only logged.
                    Uri selectedImage = data.getData();
                    this.photo = null;
                    try {
                        photo = MediaStore.Images.Media.getBitmap(
                                this.getContentResolver(), selectedImage);
                        photoView.setVisibility(View.VISIBLE);
                        photoView.setImageBitmap(photo);
                    } catch (Exception e) {
                        Log.w("error", e.toString());
                    }
                }
                break;
            // Must match the camera request code. On cancel, the previously chosen photo is kept.
            // The "data" extra holds only a small thumbnail bitmap.
            case 902: // camera
                if (resultCode == RESULT_OK) {
                    photo = (Bitmap) data.getExtras().get("data");
                    photoView.setImageBitmap(photo);
                    photoView.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_student);

        emailField = (EditText) findViewById(R.id.et_email);
        phoneField = (EditText) findViewById(R.id.et_phone);
        nameField = (EditText) findViewById(R.id.et_name_student);
        secondNameField = (EditText) findViewById(R.id.et_second_name_student);
        addButton = (FancyButton) findViewById(R.id.btn_add_student);
        femaleRadio = (RadioButton) findViewById(R.id.rb_femenino);
        maleRadio = (RadioButton) findViewById(R.id.rb_masculino);
        gender = "";
        cameraButton = (ImageButton) findViewById(R.id.add_student_camera);
        galleryButton = (ImageButton) findViewById(R.id.add_student_gallery);
        photoView = (ImageView) findViewById(R.id.iv_photo);
        commentsField = (EditText) findViewById(R.id.et_comments);
        moreButton = (TextView) findViewById(R.id.tv_more);
        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        // The extra fields start hidden, and moreButton toggles them.
        moreLayout.setVisibility(View.GONE);
        economicSpinner = (AppCompatSpinner) findViewById(R.id.spinner_vulnerabilidad_economica);
        socialSpinner = (AppCompatSpinner) findViewById(R.id.spinner_vulnerabilidad_social);

        exitButton = (FancyButton) findViewById(R.id.btn_exit_add_student);
        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // Opened here, after the views are bound, and kept open until onDestroy.
        openDatabase();

        dateField = (EditText) findViewById(R.id.et_date_add_student);
        // Starts at the current date. onDateSet writes the chosen date back into the calendar, so
        // reopening the picker starts from the last chosen date.
        calendar = Calendar.getInstance();
        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored
                // without adjustment.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateField();
            }

        };

        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(AddStudentActivity.this, dateListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        populateSpinners();

        intent = getIntent();
        intent.getStringExtra("nameSchool");
        intent.getStringExtra("group");
        intent.getStringExtra("subject");
        // The other three extras are read but their values are not kept.
        listId = intent.getIntExtra("_list_id", -1);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cl_adds);

        clearButton = (FancyButton) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the text fields, the gender choice, the photo preview and, through
                // populateSpinners, the spinners. The date field is left as it is.
                nameField.setText("");
                emailField.setText("");
                phoneField.setText("");
                commentsField.setText("");
                secondNameField.setText("");
                secondNameField.requestFocus();
                ((RadioGroup) findViewById(R.id.rg_gender)).clearCheck();
                photoView.setImageDrawable(null);
                photoView.setVisibility(View.GONE);
                populateSpinners();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Execute in Async
                new SaveStudentTask().execute();
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent pickPhoto = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhoto, 901);

            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // Without an app that handles image capture, resolveActivity returns null and the
                // click does nothing.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(takePictureIntent,
                            902);
                }

            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The open or closed state is inferred from the button's current label, so the
                // more and less strings must differ.
                if (moreButton.getText().toString()
                        .equals(getString(R.string.less))) {
                    moreLayout.setVisibility(View.GONE);
                    moreButton.setText(R.string.more);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                    moreButton.setText(R.string.less);
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in onCreate. The check covers the case where opening failed or
        // the handle is already closed.
        if (database != null && database.isOpen()) {
            database.close();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Carries one save from the UI thread to a background thread and back. Its fields hold a
     * snapshot of the form taken in onPreExecute, so edits made after the click do not affect that
     * save.
     */
    public class SaveStudentTask extends AsyncTask<Object, Object, Object> {

        /**
         * Created when the task is constructed, using the activity as context. It is shown in
         * onPreExecute and dismissed in onPostExecute.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(
                AddStudentActivity.this);
        boolean emptySecondName = false;
        boolean saved = false;
        String name;
        String secondName;
        String comments;
        String economicLevel;
        String socialLevel;
        boolean female;
        boolean male;
        Drawable drawable;
        String birthDate;
        List<Integer> indicies;
        String phone;
        String email;

        @Override
        protected Object doInBackground(Object... params) {

            // Stays empty, and is stored as an empty string, unless a PNG is written successfully.
            String photoPath = "";

            /**
             * Build the comma separated disability flags before saving
             */
            String disabilities = ""; // 0 or 1 according to spinner
            // Builds one flag per disability, skipping index 0 (the "none" entry in
            // disabilityOptions), so position i in the string matches spinner index i. With N =
            // Defaults.conditionCount() and indices {2, 5} selected, the result is "0,1,0,0,1,0,…,0":
            // N flags joined by commas, with no trailing comma. Selecting only "none" gives all
            // zeros.
            for (int i = 1; i <= Defaults.conditionCount(); i++) {
                boolean selected = false;

                // Scans the selected positions one by one. With indicies {2, 5}, only i = 2 and i
                // = 5 set selected.
                for (int j = 0; j < indicies.size(); j++) {
                    if (i == indicies.get(j)) {
                        selected = true;
                        break;
                    }
                }

                if (selected) {
                    // Only the last flag, at i equal to the condition count, is written without a
                    // trailing comma.
                    if (i == Defaults.conditionCount())
                        disabilities += ("1");
                    else
                        disabilities += ("1,");
                } else {
                    if (i == Defaults.conditionCount())
                        disabilities += ("0");
                    else
                        disabilities += ("0,");
                }
            }

            /**
             * Check for an empty second name.
             */
            if (!secondName.matches("")) {

                // Reached only when the second name is non-empty; any other text, even spaces,
                // passes. The second name is the only field checked before saving.
                try {

                    // If neither radio is checked, the student is saved with no gender.
                    if (female)
                        gender = "F";
                    else if (male)
                        gender = "M";
                    else
                        gender = "";


                    /**
                     * Save the photo as a PNG file in the app's private
                     * image directory
                     */

                    File pictures;
                    // getDir returns this app's private directory of that name and creates it when
                    // it does not exist.
                    pictures = getDir("PasalistaImages",
                            Context.MODE_PRIVATE);
                    // The check uses the preview drawable captured in onPreExecute, while the
                    // pixels written come from the activity's photo bitmap.
                    if (drawable != null) {

                        File photo;
                        // The file name is the 21 random digits plus ".png". The full path is kept
                        // so it can be stored in _IMAGE_PATH.
                        photo = new File(pictures, randomName() + ".png");
                        String path = photo.toString();

                        try {
                            FileOutputStream out = new FileOutputStream(photo);
                            // PNG is lossless, so the quality value of 100 has no effect on the
                            // output. If writing fails, photoPath stays empty and the row is still
                            // inserted.
                            AddStudentActivity.this.photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();
                            photoPath = path;
                        } catch (Exception e) {
                            Log.i("DATABASE", "Problem updating picture", e);
                        }

                    }

                    // INSERT OR REPLACE makes SQLite replace an existing row when the new row
                    // conflicts with one of the table's unique constraints. The twelve
                    // placeholders are bound in order from values, and _EXTRA5 through _EXTRA9 are
                    // always set to empty strings.
                    String sql = "INSERT or replace INTO ESTUDIANTES("
                            + "_STUDENT_NAME,"
                            + "_STUDENT_SECOND_NAME,"
                            + "_EDAD,"
                            + "_GENERO,"
                            + "_EXTRA1,"
                            + "_LISTA_ID,"
                            + "_EXTRA2,"
                            + "_EXTRA3,"
                            + "_EXTRA4,"
                            + "_IMAGE_PATH,"
                            + "_EMAIL,"
                            + "_PHONE,"
                            + "_EXTRA5,"
                            + "_EXTRA6,"
                            + "_EXTRA7,"
                            + "_EXTRA8,"
                            + "_EXTRA9) "
                            + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                            + "'', '', '', '', '')";

                    // The order must follow the column list. For example, comments go to _EXTRA1,
                    // the social level to _EXTRA2, the economic level to _EXTRA3 and the
                    // disability flags to _EXTRA4.
                    Object[] values = new Object[]{
                            name, // Name
                            secondName, // Second name
                            birthDate, // Edad
                            gender, // Genero
                            comments, // Otros comments
                            String.valueOf(listId), // listId
                            socialLevel, // Vulnerabilidad social
                            economicLevel, // Vulnerabilidad economica
                            disabilities, // Discapacidades
                            photoPath,
                            email,
                            phone
                    };

                    Log.w("totoro: ", photoPath);
                    // Runs on the background thread using the database opened in onCreate.
                    // Any SQL error is only logged, so saved stays false and no success message
                    // appears.
                    database.execSQL(sql, values);
                    // Set only after execSQL returns without throwing, so onPostExecute shows
                    // success only for rows that were actually written.
                    saved = true;

                } catch (Exception e) {
                    Log.i("ERROR: ", e.toString());
                }

            } else
                emptySecondName = true;

            return null;

        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread. When both flags are false, because an exception was caught,
            // no message is shown.
            super.onPostExecute(result);

            /**
             * Ways of responding
             */

            if (emptySecondName)
                Snackbar.make(coordinatorLayout, R.string.check_empty_fields,
                        Snackbar.LENGTH_SHORT).show();

            if (saved)
                Snackbar.make(coordinatorLayout, R.string.added_student,
                        Snackbar.LENGTH_SHORT).show();

            /**
             * Reset data
             */
            commentsField.setText("");
            // The form is reset whatever the outcome, including when the save was refused for an
            // empty second name.
            nameField.setText("");
            emailField.setText("");
            phoneField.setText("");
            secondNameField.setText("");
            secondNameField.requestFocus();
            dateField.setText("");
            ((RadioGroup) findViewById(R.id.rg_gender)).clearCheck();
            photoView.setImageDrawable(null);
            photoView.setVisibility(View.GONE);
            // These selections are then replaced anyway, because populateSpinners below installs
            // new adapters.
            socialSpinner.setSelection(0);
            economicSpinner.setSelection(0);
            commentsField.setText("");
            disabilityOptions = new ArrayList<>();
            populateSpinners();

            // Dismissed last, after the messages and the reset, and only if the dialog is still
            // showing.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, which is why every view is read here
            // rather than in the background.
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(
                    R.string.wait_pdf));
            progressDialog.show();
            name = nameField.getText().toString();
            secondName = secondNameField.getText().toString();
            comments = commentsField.getText().toString();
            // Stores the selected label text, so each value is one of the levelOptions strings.
            economicLevel = economicSpinner.getSelectedItem().toString();
            socialLevel = socialSpinner.getSelectedItem().toString();
            birthDate = dateField.getText().toString();
            female = femaleRadio.isChecked();
            male = maleRadio.isChecked();
            drawable = photoView.getDrawable();
            // The selected positions from the multi-select spinner, which doInBackground matches
            // against positions 1 through the condition count.
            indicies = disabilitySpinner.getSelectedIndicies();
            email = emailField.getText().toString();
            phone = phoneField.getText().toString();
        }

    }

}
