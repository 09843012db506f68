package com.pelmero.pasalista.report;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelmero.pasalista.R;
import com.google.android.material.snackbar.Snackbar;
import core.data.app.model.Student;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Activity to configure and execute the creation of the pdf report
 */

public class PdfReportActivity extends AppCompatActivity {
    int listId;
    CoordinatorLayout coordinatorLayout;
    int reportMode;
    int simpleReportCode = 200;
    int customReportCode = 300;
    String reportTitle;
    String reportSubtitle;
    String reportFooter;
    TextView monthLabel;
    TextView monthFromLabel;
    AppCompatSpinner classSpinner;
    AppCompatSpinner monthSpinner;
    AppCompatSpinner startMonthSpinner;
    AppCompatSpinner endMonthSpinner;
    AppCompatSpinner groupSpinner;
    AppCompatSpinner startYearSpinner;
    AppCompatSpinner endYearSpinner;
    FancyButton generateButton;
    FancyButton cancelButton;
    TextView customLabel;
    CheckBox selectAllCheckBox;
    CheckBox attendanceBox;
    CheckBox notWorkingBox;
    CheckBox badBehaviourBox;
    CheckBox disrespectBox;
    CheckBox noHomeworkBox;
    CheckBox noBookBox;
    CheckBox noRegimentalBox;
    CheckBox leavedClassroomBox;
    CheckBox valuableParticipationBox;
    CheckBox cBox;
    CheckBox extraPointBox;
    CheckBox btBox;
    CheckBox bullyingBox;
    CheckBox suspensionBox;
    CheckBox noToolsBox;
    CheckBox includeWeekendsBox;
    AppCompatRadioButton attendanceRadio;
    AppCompatRadioButton conceptsRadio;
    ArrayList<Integer> conceptIds;
    private List<String> optionItems;
    EditText inputField;
    TextView pageCountText;
    String[] conceptNames = new String[14];
    String startDate;

    TextView dateView;

    ArrayList<String> groupKeys;
    PdfDocument.Page page;
    Canvas canvas;

    Integer[] delays;
    ArrayList<Student> students;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_report);

        Intent intent = getIntent();
        reportTitle = intent.getStringExtra("nameSchool");
        reportSubtitle = intent.getStringExtra("group");
        reportFooter = intent.getStringExtra("subject");
        listId = intent.getIntExtra("_list_id", -1);

        monthLabel = (TextView) findViewById(R.id.tv_month);
        monthFromLabel = (TextView) findViewById(R.id.tv_month_from);
        dateView = (TextView) findViewById(R.id.tv_month_to);
        pageCountText = (TextView) findViewById(R.id.tv_number_pages);

        monthSpinner = (AppCompatSpinner) findViewById(R.id.spinner_month);
        startMonthSpinner = (AppCompatSpinner) findViewById(R.id.spinner_month_from);
        endMonthSpinner = (AppCompatSpinner) findViewById(R.id.spinner_month_to);
        groupSpinner = (AppCompatSpinner) findViewById(R.id.spinner_year);
        startYearSpinner = (AppCompatSpinner) findViewById(R.id.spinner_year_from);
        endYearSpinner = (AppCompatSpinner) findViewById(R.id.spinner_year_to);
        inputField = (EditText) findViewById(R.id.et_report_name);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cl_report_activity);

        // Simple mode is the initial mode, and it always shows a single page, so the counter
        // starts at 1 before any range is chosen.
        pageCountText.setText(getString(R.string.pages) + " 1");

        // The database must be open before loadConcepts runs, and conceptNames must be filled
        // before the spinner and checkbox labels below read from it.
        openDatabase();
        // After this call every conceptNames slot is compared with equals(""), so each of the 14
        // entries has to be non-null; an empty entry means "no custom name", which falls back to
        // the built-in string.
        loadConcepts();

        //Selecting the concepts with their names to be displayed when concept spinner is clicked.
        SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        // The spinner lists attendance first and then each enabled concept. Position 0 is
        // attendance, and position i (i >= 1) maps to conceptIds.get(i - 1). Each preference
        // defaults to true, so a concept is shown unless it was switched off.
        classSpinner = (AppCompatSpinner) findViewById(R.id.spinner_pdf);
        // optionItems and conceptIds must stay in step: every branch that adds a label also adds
        // exactly one id, otherwise spinner positions would point at the wrong concept.
        optionItems = new ArrayList<>();
        optionItems.add(getString(R.string.attendance));
        // Each concept id is its conceptNames index plus one, for example conceptNames[2] goes
        // with id 3.
        conceptIds = new ArrayList<>();
        if (preferences.getBoolean("not_working_activation", true)) {
            if (!conceptNames[0].equals("")) {
                optionItems.add(conceptNames[0]);
            } else {
                optionItems.add(getString(R.string.not_working));
            }
            conceptIds.add(1);
        }
        // The list order is not the id order: bad behaviour (id 3) comes before disrespect (id 2).
        // With all concepts enabled, spinner position 2 is id 3 and position 3 is id 2. Keep this
        // order if the spinner positions are read elsewhere.
        if (preferences.getBoolean("bad_behaviour_activation", true)) {
            if (!conceptNames[2].equals("")) {
                optionItems.add(conceptNames[2]);
            } else {
                optionItems.add(getString(R.string.bad_behaviour));
            }
            conceptIds.add(3);
        }
        // Disrespect reads conceptNames[1] and gets id 2, even though it is listed after bad
        // behaviour.
        if (preferences.getBoolean("disrespect_activation", true)) {
            if (!conceptNames[1].equals("")) {
                optionItems.add(conceptNames[1]);
            } else {
                optionItems.add(getString(R.string.disrespect));
            }
            conceptIds.add(2);
        }
        if (preferences.getBoolean("no_homework_activation", true)) {
            if (!conceptNames[3].equals("")) {
                optionItems.add(conceptNames[3]);
            } else {
                optionItems.add(getString(R.string.no_homework));
            }
            conceptIds.add(4);
        }
        if (preferences.getBoolean("no_book_activation", true)) {
            if (!conceptNames[4].equals("")) {
                optionItems.add(conceptNames[4]);
            } else {
                optionItems.add(getString(R.string.no_book));
            }
            conceptIds.add(5);
        }
        if (preferences.getBoolean("no_regimental_activation", true)) {
            if (!conceptNames[5].equals("")) {
                optionItems.add(conceptNames[5]);
            } else {
                optionItems.add(getString(R.string.no_regimental));
            }
            conceptIds.add(6);
        }
        if (preferences.getBoolean("leaved_classroom_activation", true)) {
            if (!conceptNames[6].equals("")) {
                optionItems.add(conceptNames[6]);
            } else {
                optionItems.add(getString(R.string.leaved_classroom));
            }
            conceptIds.add(7);
        }
        if (preferences.getBoolean("participacion_valiosa_activation", true)) {
            if (!conceptNames[7].equals("")) {
                optionItems.add(conceptNames[7]);
            } else {
                optionItems.add(getString(R.string.participacion_valiosa));
            }
            conceptIds.add(8);
        }
        if (preferences.getBoolean("citatorio_activation", true)) {
            if (!conceptNames[8].equals("")) {
                optionItems.add(conceptNames[8]);
            } else {
                optionItems.add(getString(R.string.citatorio));
            }
            conceptIds.add(9);
        }
        if (preferences.getBoolean("punto_extra_activation", true)) {
            if (!conceptNames[9].equals("")) {
                optionItems.add(conceptNames[9]);
            } else {
                optionItems.add(getString(R.string.punto_extra));
            }
            conceptIds.add(10);
        }
        if (preferences.getBoolean("buen_trabajo_activation", true)) {
            if (!conceptNames[10].equals("")) {
                optionItems.add(conceptNames[10]);
            } else {
                optionItems.add(getString(R.string.buen_trabajo));
            }
            conceptIds.add(11);
        }
        if (preferences.getBoolean("bullying_activation", true)) {
            if (!conceptNames[11].equals("")) {
                optionItems.add(conceptNames[11]);
            } else {
                optionItems.add(getString(R.string.bullying));
            }
            conceptIds.add(12);
        }
        if (preferences.getBoolean("suspension_activation", true)) {
            if (!conceptNames[12].equals("")) {
                optionItems.add(conceptNames[12]);
            } else {
                optionItems.add(getString(R.string.suspension));
            }
            conceptIds.add(13);
        }
        if (preferences.getBoolean("no_tools_activation", true)) {
            if (!conceptNames[13].equals("")) {
                optionItems.add(conceptNames[13]);
            } else {
                optionItems.add(getString(R.string.no_tools));
            }
            conceptIds.add(14);
        }

        //Shows the enabled concepts in the concept spinner.
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, optionItems);
        itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(itemsAdapter);

        //Select the first item.
        classSpinner.setSelection(0);


        // The three month spinners share the months array. A spinner position p stands for month p
        // + 1, and that rule is what the date strings built in the generate handler depend on.
        String[] months = getResources().getStringArray(R.array.months);
        ArrayAdapter<String> itemsAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, months);
        itemsAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(itemsAdapter2);
        monthSpinner.setSelection(0);

        ArrayAdapter<String> itemsAdapter3 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, months);
        itemsAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        startMonthSpinner.setAdapter(itemsAdapter3);
        startMonthSpinner.setSelection(0);

        ArrayAdapter<String> itemsAdapter4 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, months);
        itemsAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        endMonthSpinner.setAdapter(itemsAdapter4);
        endMonthSpinner.setSelection(0);

        customLabel = (TextView) findViewById(R.id.tv_custom);

        selectAllCheckBox = (CheckBox) findViewById(R.id.cb_select_all);
        attendanceBox = (CheckBox) findViewById(R.id.cb_attendance);
        notWorkingBox = (CheckBox) findViewById(R.id.cb_not_working);
        badBehaviourBox = (CheckBox) findViewById(R.id.cb_bad_behaviour);
        disrespectBox = (CheckBox) findViewById(R.id.cb_disrespect);
        noHomeworkBox = (CheckBox) findViewById(R.id.cb_no_homework);
        noBookBox = (CheckBox) findViewById(R.id.cb_no_book);
        noRegimentalBox = (CheckBox) findViewById(R.id.cb_no_regimental);
        leavedClassroomBox = (CheckBox) findViewById(R.id.cb_leaved_classroom);
        valuableParticipationBox = (CheckBox) findViewById(R.id.cb_participacion_valiosa);
        cBox = (CheckBox) findViewById(R.id.cb_citatorio);
        extraPointBox = (CheckBox) findViewById(R.id.cb_punto_extra);
        btBox = (CheckBox) findViewById(R.id.cb_buen_trabajo);
        bullyingBox = (CheckBox) findViewById(R.id.cb_bullying);
        suspensionBox = (CheckBox) findViewById(R.id.cb_suspension);
        noToolsBox = (CheckBox) findViewById(R.id.cb_no_tools);

        attendanceRadio = (AppCompatRadioButton) findViewById(R.id.rb_simple);
        conceptsRadio = (AppCompatRadioButton) findViewById(R.id.rb_custom);
        attendanceRadio.setChecked(true);

        // Switching to simple mode hides every custom-mode control and shows the single month and
        // year spinners. The concept spinner goes back to attendance, and the page count resets to
        // 1.
        attendanceRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classSpinner.setVisibility(View.VISIBLE);
                classSpinner.setSelection(0);
                customLabel.setVisibility(View.GONE);
                customLabel.setVisibility(View.GONE);

                selectAllCheckBox.setVisibility(View.GONE);
                attendanceBox.setVisibility(View.GONE);
                notWorkingBox.setVisibility(View.GONE);
                badBehaviourBox.setVisibility(View.GONE);
                disrespectBox.setVisibility(View.GONE);
                noHomeworkBox.setVisibility(View.GONE);
                noBookBox.setVisibility(View.GONE);
                noRegimentalBox.setVisibility(View.GONE);
                leavedClassroomBox.setVisibility(View.GONE);
                valuableParticipationBox.setVisibility(View.GONE);
                cBox.setVisibility(View.GONE);
                extraPointBox.setVisibility(View.GONE);
                btBox.setVisibility(View.GONE);
                bullyingBox.setVisibility(View.GONE);
                suspensionBox.setVisibility(View.GONE);
                noToolsBox.setVisibility(View.GONE);

                monthLabel.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.GONE);
                monthFromLabel.setVisibility(View.GONE);

                monthSpinner.setVisibility(View.VISIBLE);
                startMonthSpinner.setVisibility(View.GONE);
                endMonthSpinner.setVisibility(View.GONE);
                groupSpinner.setVisibility(View.VISIBLE);
                startYearSpinner.setVisibility(View.GONE);
                endYearSpinner.setVisibility(View.GONE);
                String pages = getString(R.string.pages)+" 1";
                pageCountText.setText(pages);
            }
        });

        // Switching to custom mode shows only the checkboxes for enabled concepts. Labels are
        // refreshed each time from conceptNames, with the same empty-means-default rule used for
        // the spinner.
        conceptsRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classSpinner.setVisibility(View.GONE);
                customLabel.setVisibility(View.VISIBLE);

                selectAllCheckBox.setVisibility(View.VISIBLE);
                attendanceBox.setVisibility(View.VISIBLE);

                // Preferences are read again on each click, so a concept toggled while this screen
                // stays open takes effect the next time custom mode is chosen.
                SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
                if (preferences.getBoolean("not_working_activation", true)) {
                    notWorkingBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[0].equals("")) {
                        notWorkingBox.setText(conceptNames[0]);
                    } else {
                        notWorkingBox.setText(getString(R.string.not_working));
                    }
                }
                if (preferences.getBoolean("bad_behaviour_activation", true)) {
                    badBehaviourBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[2].equals("")) {
                        badBehaviourBox.setText(conceptNames[2]);
                    } else {
                        badBehaviourBox.setText(getString(R.string.bad_behaviour));
                    }
                }
                if (preferences.getBoolean("disrespect_activation", true)) {
                    disrespectBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[1].equals("")) {
                        disrespectBox.setText(conceptNames[1]);
                    } else {
                        disrespectBox.setText(getString(R.string.disrespect));
                    }
                }
                if (preferences.getBoolean("no_homework_activation", true)) {
                    noHomeworkBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[3].equals("")) {
                        noHomeworkBox.setText(conceptNames[3]);
                    } else {
                        noHomeworkBox.setText(getString(R.string.no_homework));
                    }
                }
                if (preferences.getBoolean("no_book_activation", true)) {
                    noBookBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[4].equals("")) {
                        noBookBox.setText(conceptNames[4]);
                    } else {
                        noBookBox.setText(getString(R.string.no_book));
                    }
                }
                if (preferences.getBoolean("no_regimental_activation", true)) {
                    noRegimentalBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[5].equals("")) {
                        noRegimentalBox.setText(conceptNames[5]);
                    } else {
                        noRegimentalBox.setText(getString(R.string.no_regimental));
                    }
                }
                if (preferences.getBoolean("leaved_classroom_activation", true)) {
                    leavedClassroomBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[6].equals("")) {
                        leavedClassroomBox.setText(conceptNames[6]);
                    } else {
                        leavedClassroomBox.setText(getString(R.string.leaved_classroom));
                    }
                }
                if (preferences.getBoolean("participacion_valiosa_activation", true)) {
                    valuableParticipationBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[7].equals("")) {
                        valuableParticipationBox.setText(conceptNames[7]);
                    } else {
                        valuableParticipationBox.setText(getString(R.string.participacion_valiosa));
                    }
                }
                if (preferences.getBoolean("citatorio_activation", true)) {
                    cBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[8].equals("")) {
                        cBox.setText(conceptNames[8]);
                    } else {
                        cBox.setText(getString(R.string.citatorio));
                    }
                }
                if (preferences.getBoolean("punto_extra_activation", true)) {
                    extraPointBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[9].equals("")) {
                        extraPointBox.setText(conceptNames[9]);
                    } else {
                        extraPointBox.setText(getString(R.string.punto_extra));
                    }
                }
                if (preferences.getBoolean("buen_trabajo_activation", true)) {
                    btBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[10].equals("")) {
                        btBox.setText(conceptNames[10]);
                    } else {
                        btBox.setText(getString(R.string.buen_trabajo));
                    }
                }
                if (preferences.getBoolean("bullying_activation", true)) {
                    bullyingBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[11].equals("")) {
                        bullyingBox.setText(conceptNames[11]);
                    } else {
                        bullyingBox.setText(getString(R.string.bullying));
                    }
                }
                if (preferences.getBoolean("suspension_activation", true)) {
                    suspensionBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[12].equals("")) {
                        suspensionBox.setText(conceptNames[12]);
                    } else {
                        suspensionBox.setText(getString(R.string.suspension));
                    }
                }
                if (preferences.getBoolean("no_tools_activation", true)) {
                    noToolsBox.setVisibility(View.VISIBLE);
                    if (!conceptNames[13].equals("")) {
                        noToolsBox.setText(conceptNames[13]);
                    } else {
                        noToolsBox.setText(getString(R.string.no_tools));
                    }
                }

                monthLabel.setVisibility(View.GONE);
                dateView.setVisibility(View.VISIBLE);
                monthFromLabel.setVisibility(View.VISIBLE);

                monthSpinner.setVisibility(View.GONE);
                startMonthSpinner.setVisibility(View.VISIBLE);
                endMonthSpinner.setVisibility(View.VISIBLE);
                groupSpinner.setVisibility(View.GONE);
                startYearSpinner.setVisibility(View.VISIBLE);
                endYearSpinner.setVisibility(View.VISIBLE);
                // Recalculates the page count for the current range and boxes, because leaving
                // simple mode had reset the count to 1.
                updatePageCount();
            }
        });

        // Checking "select all" ticks attendance plus only the enabled concepts. Unchecking it
        // clears every box, including hidden ones. Each setChecked that changes a box fires that
        // box's listener, so the page count may be recalculated several times.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAllCheckBox.isChecked()) {
                    SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
                    attendanceBox.setChecked(true);
                    if (preferences.getBoolean("not_working_activation", true)) {
                        notWorkingBox.setChecked(true);
                    }
                    if (preferences.getBoolean("bad_behaviour_activation", true)) {
                        badBehaviourBox.setChecked(true);
                    }
                    if (preferences.getBoolean("disrespect_activation", true)) {
                        disrespectBox.setChecked(true);
                    }
                    if (preferences.getBoolean("no_homework_activation", true)) {
                        noHomeworkBox.setChecked(true);
                    }
                    if (preferences.getBoolean("no_book_activation", true)) {
                        noBookBox.setChecked(true);
                    }
                    if (preferences.getBoolean("no_regimental_activation", true)) {
                        noRegimentalBox.setChecked(true);
                    }
                    if (preferences.getBoolean("leaved_classroom_activation", true)) {
                        leavedClassroomBox.setChecked(true);
                    }
                    if (preferences.getBoolean("participacion_valiosa_activation", true)) {
                        valuableParticipationBox.setChecked(true);
                    }
                    if (preferences.getBoolean("citatorio_activation", true)) {
                        cBox.setChecked(true);
                    }
                    if (preferences.getBoolean("punto_extra_activation", true)) {
                        extraPointBox.setChecked(true);
                    }
                    if (preferences.getBoolean("buen_trabajo_activation", true)) {
                        btBox.setChecked(true);
                    }
                    if (preferences.getBoolean("bullying_activation", true)) {
                        bullyingBox.setChecked(true);
                    }
                    if (preferences.getBoolean("suspension_activation", true)) {
                        suspensionBox.setChecked(true);
                    }
                    if (preferences.getBoolean("no_tools_activation", true)) {
                        noToolsBox.setChecked(true);
                    }
                } else {
                    attendanceBox.setChecked(false);
                    notWorkingBox.setChecked(false);
                    badBehaviourBox.setChecked(false);
                    disrespectBox.setChecked(false);
                    noHomeworkBox.setChecked(false);
                    noBookBox.setChecked(false);
                    noRegimentalBox.setChecked(false);
                    leavedClassroomBox.setChecked(false);
                    valuableParticipationBox.setChecked(false);
                    cBox.setChecked(false);
                    extraPointBox.setChecked(false);
                    btBox.setChecked(false);
                    bullyingBox.setChecked(false);
                    suspensionBox.setChecked(false);
                    noToolsBox.setChecked(false);
                }
            }
        });

        includeWeekendsBox = (CheckBox) findViewById(R.id.cb_weekend);

        // The current month and year come from one "MM/yyyy" string, so both fields belong to the
        // same instant. For "03/2024", substring(3, 7) gives 2024 and substring(0, 2) gives 3.
        // This depends on the pattern keeping a two-digit month and a four-digit year.
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
        String dString = sdf.format(date);
        int currentYear = Integer.parseInt(dString.substring(3, 7));

        // Nine years from five before to three after the current one, so index 5 is always the
        // current year. For 2024 the list is 2019 to 2027.
        String[] yearsList = {(currentYear-5)+"",(currentYear-4)+"",(currentYear-3)+"",
                (currentYear-2)+"",(currentYear-1)+"",(currentYear)+"",(currentYear+1)+"",
                (currentYear+2)+"",(currentYear+3)+""};
        ArrayAdapter<String> itemsAdapter5 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yearsList);
        itemsAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // groupSpinner is the year spinner used in simple mode; it pairs with monthSpinner.
        groupSpinner.setAdapter(itemsAdapter5);
        // Index 5 selects the current year in every year spinner.
        groupSpinner.setSelection(5);

        ArrayAdapter<String> itemsAdapter6 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yearsList);
        itemsAdapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        startYearSpinner.setAdapter(itemsAdapter6);
        startYearSpinner.setSelection(5);

        ArrayAdapter<String> itemsAdapter7 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yearsList);
        itemsAdapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        endYearSpinner.setAdapter(itemsAdapter7);
        endYearSpinner.setSelection(5);

        monthLabel.setVisibility(View.VISIBLE);
        monthFromLabel.setVisibility(View.GONE);
        dateView.setVisibility(View.GONE);

        int cMonth = Integer.parseInt(dString.substring(0, 2));
        // Month m sits at position m - 1, so March (3) is position 2.
        monthSpinner.setSelection(cMonth-1);

        //Set initial selection for month spinners
        startMonthSpinner.setSelection(cMonth-1);
        // The range controls start hidden because simple mode is the initial mode.
        startMonthSpinner.setVisibility(View.GONE);
        startYearSpinner.setVisibility(View.GONE);
        endMonthSpinner.setSelection(cMonth-1);
        endMonthSpinner.setVisibility(View.GONE);
        endYearSpinner.setVisibility(View.GONE);

        //Here update the number of pages whenever user changes the range of months
        startMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updatePageCount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                updatePageCount();
            }
        });

        endMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updatePageCount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                updatePageCount();
            }
        });

        startYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updatePageCount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                updatePageCount();
            }
        });

        endYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updatePageCount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                updatePageCount();
            }
        });

        // Attendance is always offered in custom mode, so its listener is attached
        // unconditionally.
        attendanceBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updatePageCount();
            }
        });

        // Listeners go only on boxes for enabled concepts. A disabled concept's box stays hidden
        // and unchecked by "select all", so it never affects the page count.
        if (preferences.getBoolean("not_working_activation",true)) {
            notWorkingBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("bad_behaviour_activation", true)) {
            badBehaviourBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("disrespect_activation", true)) {
            disrespectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("no_homework_activation", true)) {
            noHomeworkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("no_book_activation", true)) {
            noBookBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("no_regimental_activation", true)) {
            noRegimentalBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("leaved_classroom_activation", true)) {
            leavedClassroomBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("participacion_valiosa_activation", true)) {
            valuableParticipationBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("citatorio_activation", true)) {
            cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("punto_extra_activation", true)) {
            extraPointBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("buen_trabajo_activation", true)) {
            btBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("bullying_activation", true)) {
            bullyingBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("suspension_activation", true)) {
            suspensionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }
        if (preferences.getBoolean("no_tools_activation", true)) {
            noToolsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updatePageCount();
                }
            });
        }

        cancelButton = (FancyButton) findViewById(R.id.btn_exit_pdf_report);
        // Cancel acts like the back key and leaves without generating.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //To  generate pdf as soon as the report name is given
        generateButton = (FancyButton) findViewById(R.id.btn_create_report);
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Custom mode validates the date range, the report name and the checkbox
                // selection, in that order, and shows the first failure in a snackbar.
                if(conceptsRadio.isChecked()) {
                    // Builds a zero-padded "MM/yyyy" string from spinner positions. Position 0
                    // with year 2024 gives "01/2024", and position 10 gives "11/2024".
                    String startDate = ((startMonthSpinner.getSelectedItemPosition()+1)<10 ?
                            "0"+(startMonthSpinner.getSelectedItemPosition()+1) : (startMonthSpinner.getSelectedItemPosition()+1)+"") + "/"
                            + startYearSpinner.getSelectedItem();

                    String endDate = ((endMonthSpinner.getSelectedItemPosition()+1)<10 ?
                            "0"+(endMonthSpinner.getSelectedItemPosition()+1) : (endMonthSpinner.getSelectedItemPosition()+1)+"") + "/"
                            + endYearSpinner.getSelectedItem();

                    //Check validations for input fields.
                    if(!isDateNotAfter(startDate, endDate)) {
                        Snackbar.make(coordinatorLayout, R.string.set_date_range, Snackbar.LENGTH_SHORT).show();
                    }

                    //The report name must not be empty
                    else if (!inputField.getText().toString().matches("")) {
                        if (isAnyChecked()) {
                            // A new task is created on each click, because an AsyncTask can be
                            // executed only once.
                            AsyncTask<Object, Object, Object> task = new PdfGenerationTask();
                            // reportMode is set before execute, so it is already in place when the
                            // task starts and tells it which kind of report to build.
                            reportMode = customReportCode;
                            // Disabling the button before starting keeps repeated taps from
                            // launching a second generation while one is running.
                            generateButton.setEnabled(false);
                            task.execute();
                        } else {
                            Snackbar.make(coordinatorLayout, R.string.select_checkbox, Snackbar.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(coordinatorLayout, R.string.report_name_empty, Snackbar.LENGTH_SHORT).show();
                    }
                }else{ //when user select simple radio button
                    // Simple mode needs only a non-empty report name; the month, year and concept
                    // come from the simple-mode spinners.
                    if (!inputField.getText().toString().matches("")) {// check if user gives the name of the report
                        AsyncTask<Object, Object, Object> task = new PdfGenerationTask();
                        reportMode = simpleReportCode;
                        generateButton.setEnabled(false);
                        task.execute();
                    } else {
                        Snackbar.make(coordinatorLayout, R.string.report_name_empty, Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
