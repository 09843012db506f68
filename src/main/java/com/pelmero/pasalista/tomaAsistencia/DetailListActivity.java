/*
 * Takes attendance for one list on one date. It loads the list's students, joined to their
 * ASISTENCIAS row of the chosen date, into items, shows them through AttendanceAdapter and writes
 * each changed student back at once. Swipes and adapter toggles both end in a row-change
 * notification, and the data observer registered in loadStudents turns that notification into
 * saveStudent, so marks are stored without a save step. The field date ties the visible list,
 * newly built Students and saved rows to one day, and picking another date reloads everything.
 * Concept names and icons are read from CONCEPTS once per creation.
 */
package com.pelmero.pasalista.tomaAsistencia;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmero.pasalista.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import app.school.data.model.Student;
import app.school.db.SchoolDatabaseHelper;

/**
 * Attendance screen of one list (started from the lists page with "name", "group", "subject" and
 * "_list_id").
 */
public class DetailListActivity extends AppCompatActivity {

    // AttendanceAdapter puts it on every student card; a tap opens that student's StudentInfo.
    static View.OnClickListener studentClickListener;

    // ASISTENCIAS flag columns in the order of the Student constructor's booleans.
    private static final String[] FLAG_COLUMNS = {"_ASISTENCIA", "_RETARDO", "_FALTA", "_NO_TRABAJA", "_MALA_CONDUCTA",
            "_FALTA_DE_RESPETO", "_SIN_TAREA", "_SIN_LIBRO", "_SIN_UNIFORME", "_SALIO_SIN_PERMISO", "_CONCEPTO_9",
            "_CONCEPTO_10", "_CONCEPTO_11", "_CONCEPTO_12", "_CONCEPTO_13", "_CONCEPTO_14", "_CONCEPTO_15"};
    // Built-in active icons of the 14 concepts, handed to HelpActivity where CONCEPTS holds "-1".
    private static final String[] DEFAULT_ICONS = {"ic_no_trabaja_light", "ic_falta_de_respeto_light",
            "ic_mala_conducta_light", "ic_sin_tarea_light", "ic_sin_libro_light", "ic_sin_uniforme_light",
            "ic_salio_sin_permiso_light", "ic_star_light", "ic_cite_light", "ic_extra_light", "ic_good_work_light",
            "ic_bullying_light", "ic_suspension_light", "ic_no_tools_light"};

    /**
     * Opened in onCreate and closed in onDestroy; every query and save of this screen goes through
     * it.
     */
    SQLiteDatabase database;
    RecyclerView recyclerView;
    TextView dateText;
    AttendanceAdapter adapter;
    /**
     * The same list object is handed to the adapter, so replacing an entry here and notifying its
     * position updates that card.
     */
    ArrayList<Student> items = new ArrayList<>();
    /**
     * Fourteen entries each, one per concept, filled by loadConcepts.
     */
    String[] conceptNames = new String[14], iconsLight = new String[14], iconsDark = new String[14];
    Calendar calendar = Calendar.getInstance();
    /**
     * The yyyy-MM-dd day being edited: set by loadStudents and used by the join, by new Students
     * and by every save.
     */
    String date;
    /**
     * -1 when the extra is missing, which matches no students.
     */
    int listId;

    // Swiping a card right marks present (again: late), left marks absent (again: justified).
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder, @NonNull RecyclerView.ViewHolder target) {
            // No drag directions are enabled, so rows are never reordered.
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            int pos = holder.getAdapterPosition();
            Student s = items.get(pos);
            // f follows FLAG_COLUMNS: 0 is present, 1 is late (_RETARDO, read through isIngresado)
            // and 2 is absent (_FALTA, read through isActivo); the concept flags are carried over
            // unchanged.
            boolean[] f = flags(s);
            // Right swipe: a student who is not present becomes present, and one already present
            // becomes late and not present; both cases clear absent.
            if (direction == ItemTouchHelper.RIGHT) {
                f[0] = !s.isAsistencia();
                f[1] = s.isAsistencia();
                f[2] = false;
            } else {
                // Left swipe: always absent, and late is set only when the student was already
                // absent and not late. A second left swipe therefore gives the late-and-absent
                // pair that the statistics count as justified, and a third clears late again.
                f[0] = false;
                f[1] = s.isActivo() && !s.isIngresado();
                f[2] = true;
            }
            // The Student is rebuilt rather than changed, and it takes the screen's current date.
            items.set(pos, student(s.getId(), s.getName(), s.getBirthday(), s.getSecondName(), s.getGender(), f));
            // The notification redraws the swiped card back in place and, through the observer
            // added in loadStudents, saves the row.
            adapter.notifyItemChanged(pos);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_list);
        Intent intent = getIntent();
        listId = intent.getIntExtra("_list_id", -1);
        setTitle(intent.getStringExtra("group") + " - " + intent.getStringExtra("subject"));
        // Must be open before loadConcepts and loadStudents query it.
        database = new SchoolDatabaseHelper(this).getWritableDatabase();
        loadConcepts();

        dateText = findViewById(R.id.tv_date_detail);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(DetailListActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        // The month is zero-based both from the picker and in Calendar, so it
                        // passes straight through; the list is then rebuilt for the new day.
                        calendar.set(year, month, day);
                        loadStudents();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        recyclerView = findViewById(R.id.rv_students);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
        // Static so that AttendanceAdapter can reach it; each onCreate replaces it with a listener
        // bound to this activity's list and items.
        studentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position of the tapped card; NO_POSITION, reported while layout is changing,
                // opens nothing.
                int pos = recyclerView.getChildAdapterPosition(view);
                if (pos != RecyclerView.NO_POSITION) showStudentInfo(items.get(pos).getId());
            }
        };
        loadStudents();
    }

    // Names and icon names of the 14 CONCEPTS rows; an empty icon means the built-in one ("-1").
    private void loadConcepts() {
        // Defaults are set before reading, so a table with fewer than 14 rows leaves the rest as
        // empty names and "-1" icons.
        Arrays.fill(conceptNames, "");
        Arrays.fill(iconsLight, "-1");
        Arrays.fill(iconsDark, "-1");
        // Rows are taken in the order the query returns them, and columns by fixed positions 1, 3
        // and 5, so the CONCEPTS column layout must keep those positions.
        try (Cursor c = database.rawQuery("SELECT * FROM CONCEPTS", null)) {
            for (int i = 0; i < 14 && c.moveToNext(); i++) {
                // An empty name is kept; only a null leaves the default.
                if (c.getString(1) != null) conceptNames[i] = c.getString(1);
                if (!TextUtils.isEmpty(c.getString(3))) iconsLight[i] = c.getString(3);
                if (!TextUtils.isEmpty(c.getString(5))) iconsDark[i] = c.getString(5);
            }
        }
    }

    // The list's students with their ASISTENCIAS row of the chosen date (no row: nothing marked).
    private void loadStudents() {
        // Locale.US keeps the digits in one form on every device, so this text matches the _DATE
        // values that saveStudent writes.
        date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
        dateText.setText(date);
        items.clear();
        // The LEFT JOIN keeps students with no row for the day; their flag columns come back null
        // and read as false. The five student columns come first, so flag k sits at index 5 + k.
        String sql = "SELECT E._id, E._STUDENT_NAME, E._EDAD, E._STUDENT_SECOND_NAME, E._GENERO, "
                + TextUtils.join(", ", FLAG_COLUMNS) + " FROM ESTUDIANTES E LEFT JOIN ASISTENCIAS A"
                + " ON A._STUDENT_ID = E._id AND A._DATE = ? WHERE E._LISTA_ID = ? ORDER BY E._STUDENT_SECOND_NAME, E._STUDENT_NAME";
        try (Cursor c = database.rawQuery(sql, new String[]{date, String.valueOf(listId)})) {
            while (c.moveToNext()) {
                boolean[] f = new boolean[FLAG_COLUMNS.length];
                for (int k = 0; k < f.length; k++) f[k] = "true".equals(c.getString(5 + k));
                items.add(student(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), f));
            }
        }
        // A new adapter is built on each load, so the observer below is registered once on each
        // adapter.
        adapter = new AttendanceAdapter(items, date, conceptNames, iconsLight, iconsDark);
        // Every mark (a swipe here, an icon toggled in the adapter) notifies its row: save it at once.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Each position in the changed range is written to the database.
                for (int i = positionStart; i < positionStart + itemCount; i++) saveStudent(items.get(i));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Maps the 17 flags onto the Student constructor, which takes the date between the tenth and
     * eleventh flags.
     */
    private Student student(int id, String name, String birthday, String secondName, String gender, boolean[] f) {
        return new Student(id, listId, name, birthday, secondName, gender, f[0], f[1], f[2], f[3], f[4], f[5], f[6],
                f[7], f[8], f[9], date, f[10], f[11], f[12], f[13], f[14], f[15], f[16]);
    }

    /**
     * The inverse of student(): reads the flags back in FLAG_COLUMNS order, so the two methods and
     * FLAG_COLUMNS must change together.
     */
    private static boolean[] flags(Student s) {
        return new boolean[]{s.isAsistencia(), s.isIngresado(), s.isActivo(), s.isNoTrabaja(), s.isMalaConducta(),
                s.isFaltaDeRespeto(), s.isSinTarea(), s.isSinLibro(), s.isSinUniforme(), s.isSalioSinPermiso(),
                s.isParticipacionValiosa(), s.isCitatorio(), s.isPuntoExtra(), s.isBuenTrabajo(), s.isBullying(),
                s.isSuspension(), s.isSinHerramientas()};
    }

    // One ASISTENCIAS row per student and date: updated when it exists, inserted otherwise.
    private void saveStudent(Student s) {
        // Each flag is stored as the text "true" or "false", which is the form the statistics
        // screens compare against.
        boolean[] f = flags(s);
        ContentValues values = new ContentValues();
        for (int k = 0; k < f.length; k++) values.put(FLAG_COLUMNS[k], String.valueOf(f[k]));
        // update returns the number of changed rows; zero means there is no row yet for this
        // student and date, so one is inserted with the two key columns added.
        if (database.update("ASISTENCIAS", values, "_STUDENT_ID = ? AND _DATE = ?", new String[]{String.valueOf(s.getId()), date}) == 0) {
            values.put("_STUDENT_ID", s.getId());
            values.put("_DATE", date);
            database.insert("ASISTENCIAS", null, values);
        }
    }

    private void showStudentInfo(int studentId) {
        // Keys pair by index with the selected columns: _EXTRA2 is social, _EXTRA3 economic,
        // _EXTRA4 conditions and _EXTRA1 the comment.
        String[] keys = {"image_path", "name", "second_name", "gender", "birthday", "social_vuln", "economic_vuln", "condiciones", "comment"};
        try (Cursor c = database.rawQuery("SELECT _IMAGE_PATH, _STUDENT_NAME, _STUDENT_SECOND_NAME, _GENERO, _EDAD, _EXTRA2, _EXTRA3,"
                + " _EXTRA4, _EXTRA1 FROM ESTUDIANTES WHERE _id = ?", new String[]{String.valueOf(studentId)})) {
            // A student with no row opens nothing.
            if (!c.moveToFirst()) return;
            Intent intent = new Intent(this, StudentInfo.class);
            // Null columns are sent as empty strings.
            for (int k = 0; k < keys.length; k++) intent.putExtra(keys[k], c.isNull(k) ? "" : c.getString(k));
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_help_attendance) {
            String[] icons = new String[14];
            // "-1" marks a built-in icon and is replaced by its DEFAULT_ICONS name; custom names
            // pass through unchanged.
            for (int i = 0; i < 14; i++) icons[i] = iconsLight[i].equals("-1") ? DEFAULT_ICONS[i] : iconsLight[i];
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("name", conceptNames);
            intent.putExtra("icon", icons);
            intent.putExtra("automatic_save", true);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in onCreate, after which no query or save of this screen may
        // run.
        database.close();
    }
}
