/*
 * Robolectric tests of SchoolDatabaseHelper. A fresh database and two older database files are
 * opened through the helper, and the tests check the table set, the seeded concepts and that
 * existing lists and students survive the upgrade. oldDatabase writes an old file directly, and
 * each test sets its version before the helper opens it, so the helper's upgrade runs on that
 * data.
 */
package app.school.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchoolDatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs a query that returns a single number, such as a COUNT(*).
     */
    private static long count(SQLiteDatabase db, String sql) {
        return DatabaseUtils.longForQuery(db, sql, null);
    }

    /**
     * Counts how many of the eight expected table names exist, so any missing table lowers the
     * result below 8.
     */
    private static final String TABLES = "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name IN ('ESTUDIANTES',"
            + "'ASISTENCIAS','LISTAS','CONCEPTS','EVALUATION','EVALUATION_CATEGORIES','EVALUATION_SUB_CATEGORIES','STUDENTS_EVALUATIONS')";

    @Test
    public void freshDatabaseHasEightTablesAndFourteenConcepts() {
        SQLiteDatabase db = new SchoolDatabaseHelper(context).getWritableDatabase();
        assertEquals(8, count(db, TABLES));
        // A new database comes with its 14 concept rows already inserted.
        assertEquals(14, count(db, "SELECT COUNT(*) FROM CONCEPTS"));
        db.close();
    }

    /** A database file as an older version left it, with one list of the given columns and one student. */
    private SQLiteDatabase oldDatabase(String listColumns, Object[] list) {
        // Opened by file name, without the helper, so no creation or upgrade runs here.
        SQLiteDatabase old = context.openOrCreateDatabase("database.db", Context.MODE_PRIVATE, null);
        // Each listed column becomes TEXT: "_SCHOOL,_GROUP,_CYCLE" gives "_SCHOOL TEXT,_GROUP
        // TEXT,_CYCLE TEXT".
        old.execSQL("CREATE TABLE LISTAS (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + listColumns.replace(",", " TEXT,") + " TEXT)");
        old.execSQL("CREATE TABLE ESTUDIANTES (_id INTEGER PRIMARY KEY AUTOINCREMENT, _STUDENT_NAME TEXT, _EDAD TEXT,"
                + " _GENERO TEXT, _LISTA_ID TEXT, _STUDENT_SECOND_NAME TEXT)");
        old.execSQL("CREATE TABLE ASISTENCIAS (_id INTEGER PRIMARY KEY AUTOINCREMENT, _STUDENT_ID INTEGER, _DATE TEXT,"
                + " _ASISTENCIA TEXT, _RETARDO TEXT, _FALTA TEXT, _NO_TRABAJA TEXT, _MALA_CONDUCTA TEXT, _FALTA_DE_RESPETO TEXT,"
                + " _SIN_TAREA TEXT, _SIN_LIBRO TEXT, _SIN_UNIFORME TEXT, _SALIO_SIN_PERMISO TEXT, _CONCEPTO_9 TEXT,"
                + " _CONCEPTO_10 TEXT, _CONCEPTO_11 TEXT, _CONCEPTO_12 TEXT, _CONCEPTO_13 TEXT, _CONCEPTO_14 TEXT, _CONCEPTO_15 TEXT)");
        // One placeholder per value: three values give "?,?,?".
        old.execSQL("INSERT INTO LISTAS (" + listColumns + ") VALUES (?" + ",?".repeat(list.length - 1) + ")", list);
        // The student points at list 1, the list inserted just above.
        old.execSQL("INSERT INTO ESTUDIANTES (_STUDENT_NAME, _EDAD, _GENERO, _LISTA_ID, _STUDENT_SECOND_NAME) VALUES (?, ?, ?, ?, ?)",
                new Object[]{"Ana", "01/02/2010", "F", "1", "Lopez"});
        return old;
    }

    @Test
    public void versionTwoDatabaseKeepsItsList() {
        SQLiteDatabase old = oldDatabase("_SCHOOL,_GROUP,_CYCLE", new Object[]{"School", "3A", "Math"});
        // The version is set after the tables exist, so the helper sees a version-2 file and
        // upgrades it.
        old.setVersion(2);
        old.close();

        SQLiteDatabase db = new SchoolDatabaseHelper(context).getWritableDatabase();
        try (Cursor c = db.rawQuery("SELECT * FROM LISTAS", null)) {
            assertEquals(1, c.getCount());
            // The upgraded LISTAS has ten columns and still holds the first data column's value.
            assertEquals(10, c.getColumnCount());
            c.moveToFirst();
            assertEquals("School", c.getString(1));
        }
        db.close();
    }

    @Test
    public void versionThreeDatabaseKeepsListsAndStudents() {
        SQLiteDatabase old = oldDatabase("_SCHOOL,_GROUP,_CYCLE,_POSITION,_EXTRA1,_EXTRA2",
                new Object[]{"School", "3A", "Math", "0", "2", "false"});
        old.setVersion(3);
        old.close();

        SQLiteDatabase db = new SchoolDatabaseHelper(context).getWritableDatabase();
        assertEquals(8, db.getVersion());
        assertEquals(8, count(db, TABLES));
        assertEquals(14, count(db, "SELECT COUNT(*) FROM CONCEPTS"));
        try (Cursor c = db.rawQuery("SELECT * FROM LISTAS", null)) {
            assertEquals(1, c.getCount());
            assertEquals(10, c.getColumnCount());
            c.moveToFirst();
            assertEquals("School", c.getString(1));
            // Index 5 is _EXTRA1 in the old layout, so its value kept its position through the
            // upgrade.
            assertEquals("2", c.getString(5));
        }
        try (Cursor c = db.rawQuery("SELECT * FROM ESTUDIANTES", null)) {
            assertEquals(1, c.getCount());
            // Eighteen columns after the upgrade, with name, list id and second name still at
            // indexes 1, 4 and 5.
            assertEquals(18, c.getColumnCount());
            c.moveToFirst();
            assertEquals("Ana", c.getString(1));
            assertEquals("1", c.getString(4));
            assertEquals("Lopez", c.getString(5));
        }
        db.close();
    }
}
