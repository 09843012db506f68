/*
 * Copies the app's eight SQLite tables into one JSON object and rebuilds them from a JSON file.
 * exportAll opens the static database handle. Each export method then runs SELECT * over one
 * table, turns every row into a JSONObject keyed by column name, and stores the array in backup
 * under the table's name; the handle is closed afterwards. importFromFile opens the same handle,
 * starts a transaction, drops and recreates the schema, parses the whole file and inserts each
 * array back with the ids it carries, rewriting numeric concept icons into icon names once
 * CONCEPTS is filled. The transaction is committed only after every array was inserted, and any
 * exception rolls it back and is passed on. The export methods need openDatabase to have run and
 * backup to be set, which exportAll does in that order.
 */
package app.school.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Context for opening the database; because the handle is static, an export and an
 * import running at once would share and close the same handle.
 */
public class DatabaseBackup {

    /**
     * Used only by openDatabase to build the helper.
     */
    private Context context;
    /**
     * Replaced with a new object by each exportAll call; every export method puts its array into
     * it, so they depend on exportAll having set it first.
     */
    private JSONObject backup;
    /**
     * Static, so every instance and the static helpers recreateTables, fixConceptIcons and
     * closeDatabase work on one handle; after closeDatabase it still points at the closed database
     * until openDatabase replaces it.
     */
    private static SQLiteDatabase database;

    /**
     * Stores the context only; nothing is opened until exportAll or importFromFile runs.
     */
    public DatabaseBackup(Context context){
        this.context = context;
    }

    /**
     * Builds a new helper on each call and assigns its writable database to the static field; as
     * with any SQLiteOpenHelper, getWritableDatabase may create or upgrade the database before
     * returning it.
     */
    private void openDatabase(){
        SchoolDatabaseHelper dbHelper = new SchoolDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Drops every table before creating it again with this fixed schema, so all existing rows are
     * lost unless the caller's transaction is rolled back. Import calls it before the file has been
     * read, inside its transaction.
     */
    private static void recreateTables() {
        // All eight drops run before any create, so no CREATE meets an existing table and IF NOT
        // EXISTS never skips one.
        database.execSQL("DROP TABLE IF EXISTS LISTAS");
        database.execSQL("DROP TABLE IF EXISTS CONCEPTS");
        database.execSQL("DROP TABLE IF EXISTS ESTUDIANTES");
        database.execSQL("DROP TABLE IF EXISTS ASISTENCIAS");
        database.execSQL("DROP TABLE IF EXISTS EVALUATION");
        database.execSQL("DROP TABLE IF EXISTS EVALUATION_CATEGORIES");
        database.execSQL("DROP TABLE IF EXISTS EVALUATION_SUB_CATEGORIES");
        database.execSQL("DROP TABLE IF EXISTS STUDENTS_EVALUATIONS");
        // Column order here fixes the cursor positions the export methods read: in LISTAS, column
        // 4 is _POSITION and columns 5 to 9 are _EXTRA1 to _EXTRA5.
        database.execSQL("CREATE TABLE IF NOT EXISTS LISTAS (_id INTEGER PRIMARY KEY AUTOINCREMENT,_SCHOOL TEXT,_GROUP TEXT,_CYCLE TEXT,_POSITION TEXT,_EXTRA1 TEXT,_EXTRA2 TEXT,_EXTRA3 TEXT,_EXTRA4 TEXT,_EXTRA5 TEXT )");
        database.execSQL("CREATE TABLE IF NOT EXISTS CONCEPTS (_id INTEGER PRIMARY KEY AUTOINCREMENT,_NAME TEXT,_SHORT_NAME TEXT,_ICON TEXT,_GRAPH TEXT,_ICON_OPOSITE TEXT,_POSITIVE TEXT,_EXTRA1 TEXT,_EXTRA2 TEXT,_EXTRA3 TEXT )");
        // exportStudents reads positions 0 to 17 in this order, from _id at 0 to _EXTRA9 at 17; a
        // column inserted before _EXTRA9 would shift every later position.
        database.execSQL("CREATE TABLE IF NOT EXISTS ESTUDIANTES (_id INTEGER PRIMARY KEY AUTOINCREMENT,_STUDENT_NAME TEXT,_EDAD TEXT,_GENERO TEXT,_LISTA_ID TEXT,_STUDENT_SECOND_NAME TEXT,_IMAGE_PATH TEXT,_EXTRA1 TEXT,_EXTRA2 TEXT,_EXTRA3 TEXT,_EXTRA4 TEXT,_EMAIL TEXT,_PHONE TEXT,_EXTRA5 TEXT,_EXTRA6 TEXT,_EXTRA7 TEXT,_EXTRA8 TEXT,_EXTRA9 TEXT, FOREIGN KEY (_LISTA_ID) REFERENCES LISTAS (_id)  )");
        // _STUDENT_ID is position 1, _DATE is 2 and _CONCEPTO_15 is 19, the positions
        // exportAttendances reads.
        database.execSQL("CREATE TABLE IF NOT EXISTS ASISTENCIAS (_id INTEGER PRIMARY KEY AUTOINCREMENT,_STUDENT_ID INTEGER,_DATE TEXT,_ASISTENCIA TEXT,_RETARDO TEXT,_FALTA TEXT,_NO_TRABAJA TEXT,_MALA_CONDUCTA TEXT,_FALTA_DE_RESPETO TEXT,_SIN_TAREA TEXT,_SIN_LIBRO TEXT,_SIN_UNIFORME TEXT,_SALIO_SIN_PERMISO TEXT,_CONCEPTO_9 TEXT,_CONCEPTO_10 TEXT,_CONCEPTO_11 TEXT,_CONCEPTO_12 TEXT,_CONCEPTO_13 TEXT,_CONCEPTO_14 TEXT,_CONCEPTO_15 TEXT, FOREIGN KEY (_STUDENT_ID) REFERENCES ESTUDIANTES (_id)  )");
        // _LIST_ID and the other LONG id columns below receive the text that value() produces
        // during import; with numeric affinity SQLite stores text such as "3" as the integer 3.
        database.execSQL("CREATE TABLE IF NOT EXISTS EVALUATION (_id INTEGER PRIMARY KEY AUTOINCREMENT,_LIST_ID LONG,_NAME TEXT,_MIN_CAL INTEGER,_MAX_CAL INTEGER,_MIN_CAL_APR INTEGER,_EXTRA1 TEXT,_EXTRA2 TEXT )");
        database.execSQL("CREATE TABLE IF NOT EXISTS EVALUATION_CATEGORIES (_id INTEGER PRIMARY KEY AUTOINCREMENT,_EVALUATION_ID LONG,_NAME TEXT,_PERCENTAGE TEXT,_EXTRA2 TEXT,_EXTRA3 TEXT )");
        database.execSQL("CREATE TABLE IF NOT EXISTS EVALUATION_SUB_CATEGORIES (_id INTEGER PRIMARY KEY AUTOINCREMENT,_CATEGORY_ID LONG,_NAME TEXT,_EXTRA1 TEXT,_EXTRA2 TEXT,_EXTRA3 TEXT )");
        // _CALIF is REAL; the import binds it as text such as "8.5", which REAL affinity stores as
        // the number 8.5.
        database.execSQL("CREATE TABLE IF NOT EXISTS STUDENTS_EVALUATIONS (_id INTEGER PRIMARY KEY AUTOINCREMENT,_STUDENT_ID LONG,_EVALUATION_ID LONG,_CATEGORY_ID LONG,_SUBCATEGORY_ID LONG,_CALIF REAL,_EXTRA_1 TEXT,_EXTRA_2 TEXT )");
    }

    /**
     * Closes only a handle that exists and is still open, so a second call, or a call before any
     * open, does nothing.
     */
    private static void closeDatabase(){
        if(database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Reads every ESTUDIANTES row into the "ESTUDIANTES" array; most text columns get a default
     * when NULL, so the JSON carries their keys.
     */
    private void exportStudents(){

        // One JSONObject per row; it stays empty for an empty table.
        JSONArray array = new JSONArray();

        //Cursor es un apuntador que recorre la base de datos
        try (Cursor cursor = database.rawQuery("SELECT * FROM ESTUDIANTES", null/*where*/)) {//la consulta se recibira en un cursor
            if(cursor.moveToFirst()){//si logro moverse al primer valor es que encontro un valor. no se puede mover si no hay valores.
                // Each pass reads the row under the cursor and then advances; isAfterLast becomes
                // true once moveToNext steps past the last row.
                while(!cursor.isAfterLast()){
                    try {

                        // Values are read by position, not by name, so they land under the right
                        // keys only while the table keeps the column order of recreateTables.
                        int _id = cursor.getInt(0);
                        String _STUDENT_NAME = cursor.getString(1);
                        // A NULL name, age, gender, image path or _EXTRA1 becomes "", so these
                        // keys are present in every exported row.
                        if(_STUDENT_NAME == null){
                            _STUDENT_NAME = "";
                        }
                        String _EDAD = cursor.getString(2);
                        if(_EDAD == null){
                            _EDAD = "";
                        }
                        String _GENERO = cursor.getString(3);
                        if(_GENERO == null){
                            _GENERO = "";
                        }
                        // _LISTA_ID and _STUDENT_SECOND_NAME keep NULL; org.json's put removes a
                        // key whose value is null, so the row has no such key and value() in the
                        // import turns the absence back into NULL.
                        String _LISTA_ID = cursor.getString(4);// id de la tabla listas
                        String _STUDENT_SECOND_NAME = cursor.getString(5);
                        String _IMAGE_PATH = cursor.getString(6);
                        if(_IMAGE_PATH == null){
                            _IMAGE_PATH = "";
                        }
                        String _EXTRA1 = cursor.getString(7);
                        if(_EXTRA1 == null){
                            _EXTRA1 = "";
                        }
                        String _EXTRA2 = cursor.getString(8);
                        if(_EXTRA2 == null){
                            // _EXTRA2, _EXTRA3 and every column from _EMAIL to _EXTRA9 default to
                            // "-" rather than "".
                            _EXTRA2 = "-";
                        }
                        String _EXTRA3 = cursor.getString(9);
                        if(_EXTRA3 == null){
                            _EXTRA3 = "-";
                        }
                        String _EXTRA4 = cursor.getString(10);
                        // Unlike the other columns, an empty string is replaced here too, so both
                        // NULL and "" leave as the comma-separated list of zeros below.
                        if(_EXTRA4 == null || _EXTRA4.equals("")){
                            _EXTRA4 = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
                        }
                        String _EMAIL = cursor.getString(11);
                        if(_EMAIL == null){
                            _EMAIL = "-";
                        }
                        String _PHONE = cursor.getString(12);
                        if(_PHONE == null){
                            _PHONE = "-";
                        }
                        String _EXTRA5 = cursor.getString(13);
                        if(_EXTRA5 == null){
                            _EXTRA5 = "-";
                        }
                        String _EXTRA6 = cursor.getString(14);
                        if(_EXTRA6 == null){
                            _EXTRA6 = "-";
                        }
                        String _EXTRA7 = cursor.getString(15);
                        if(_EXTRA7 == null){
                            _EXTRA7 = "-";
                        }
                        String _EXTRA8 = cursor.getString(16);
                        if(_EXTRA8 == null){
                            _EXTRA8 = "-";
                        }
                        String _EXTRA9 = cursor.getString(17);
                        if(_EXTRA9 == null){
                            _EXTRA9 = "-";
                        }

                        // The keys repeat the column names, which are the names the import passes
                        // to value() for each column.
                        JSONObject _new = new JSONObject();
                        _new.put("_id", _id);
                        _new.put("_STUDENT_NAME", _STUDENT_NAME);
                        _new.put("_EDAD", _EDAD);
                        _new.put("_GENERO", _GENERO);
                        _new.put("_LISTA_ID", _LISTA_ID);
                        _new.put("_STUDENT_SECOND_NAME", _STUDENT_SECOND_NAME);
                        _new.put("_IMAGE_PATH", _IMAGE_PATH);
                        _new.put("_EXTRA1", _EXTRA1);
                        _new.put("_EXTRA2", _EXTRA2);
                        _new.put("_EXTRA3", _EXTRA3);
                        _new.put("_EXTRA4", _EXTRA4);
                        _new.put("_EMAIL", _EMAIL);
                        _new.put("_PHONE", _PHONE);
                        _new.put("_EXTRA5", _EXTRA5);
                        _new.put("_EXTRA6", _EXTRA6);
                        _new.put("_EXTRA7", _EXTRA7);
                        _new.put("_EXTRA8", _EXTRA8);
                        _new.put("_EXTRA9", _EXTRA9);
                        array.put(_new);

                        // The cursor advances inside the try, after the row has been added to the
                        // array.
                        cursor.moveToNext();
                    } catch (JSONException ex) {
                        Log.w("JSON excep: ", ex.toString());
                    }
                }
            }
        } catch (Exception ex) {
            // A failed query or cursor read ends this table; rows collected before it stay in
            // array and are still stored below.
            Log.w("error", ex.toString());
        }

        try {
            // Stored even when empty or cut short, so the import's getJSONArray finds this key in
            // any object exportAll returns.
            backup.put("ESTUDIANTES", array);
        } catch (JSONException ex) {
            Log.w("JSON excep: ", ex.toString());
        }
    }

    /**
     * Exports EVALUATION with the same loop; only the two extras get "" for NULL.
     */
    private void exportEvaluations(){

        JSONArray array = new JSONArray();

        //Cursor es un apuntador que recorre la base de datos
        try (Cursor cursor = database.rawQuery("SELECT * FROM EVALUATION", null/*where*/)) {//la consulta se recibira en un cursor
            if(cursor.moveToFirst()){//si logro moverse al primer valor es que encontro un valor. no se puede mover si no hay valores.
                while(!cursor.isAfterLast()){
                    try {

                        int _id = cursor.getInt(0);
                        // _LIST_ID is read as text and not defaulted, so a NULL leaves the key out
                        // of the row.
                        String _LIST_ID = cursor.getString(1);
                        String _NAME = cursor.getString(2);
                        // getInt makes _MIN_CAL, _MAX_CAL and _MIN_CAL_APR JSON numbers; the
                        // import turns them back into text with String.valueOf before binding.
                        int _MIN_CAL = cursor.getInt(3);
                        int _MAX_CAL = cursor.getInt(4);
                        int _MIN_CAL_APR = cursor.getInt(5);
                        String _EXTRA1 = cursor.getString(6);
                        if(_EXTRA1 == null){
                            _EXTRA1 = "";
                        }
                        String _EXTRA2 = cursor.getString(7);
                        if(_EXTRA2 == null){
                            _EXTRA2 = "";
                        }

                        JSONObject _new = new JSONObject();
                        _new.put("_id", _id);
                        _new.put("_LIST_ID", _LIST_ID);
                        _new.put("_NAME", _NAME);
                        _new.put("_MIN_CAL", _MIN_CAL);
                        _new.put("_MAX_CAL", _MAX_CAL);
                        _new.put("_MIN_CAL_APR", _MIN_CAL_APR);
                        _new.put("_EXTRA1", _EXTRA1);
                        _new.put("_EXTRA2", _EXTRA2);
                        array.put(_new);

                        cursor.moveToNext();
                    } catch (JSONException ex) {
                        Log.w("JSON excep: ", ex.toString());
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("error", ex.toString());
        }

        try {
            // Present even when empty, because the import requires this key.
            backup.put("EVALUATION", array);
        } catch (JSONException ex) {
            Log.w("JSON excep: ", ex.toString());
        }
    }

    /**
     * Exports EVALUATION_CATEGORIES; _EVALUATION_ID is read with getLong, so it leaves as a JSON
     * number.
     */
    private void exportEvaluationCategories(){

        JSONArray array = new JSONArray();

        //Cursor es un apuntador que recorre la base de datos
        try (Cursor cursor = database.rawQuery("SELECT * FROM EVALUATION_CATEGORIES", null/*where*/)) {//la consulta se recibira en un cursor
            if(cursor.moveToFirst()){//si logro moverse al primer valor es que encontro un valor. no se puede mover si no hay valores.
                while(!cursor.isAfterLast()){
                    try {

                        int _id = cursor.getInt(0);
                        long _EVALUATION_ID = cursor.getLong(1);
                        String _NAME = cursor.getString(2);
                        // _PERCENTAGE stays text and is left out of the row when NULL.
                        String _PERCENTAGE = cursor.getString(3);
                        String _EXTRA2 = cursor.getString(4);
                        if(_EXTRA2 == null){
                            _EXTRA2 = "";
                        }
                        String _EXTRA3 = cursor.getString(5);
                        if(_EXTRA3 == null){
                            _EXTRA3 = "";
                        }

                        JSONObject _new = new JSONObject();
                        _new.put("_id", _id);
                        _new.put("_EVALUATION_ID", _EVALUATION_ID);
                        _new.put("_NAME", _NAME);
                        _new.put("_PERCENTAGE", _PERCENTAGE);
                        _new.put("_EXTRA2", _EXTRA2);
                        _new.put("_EXTRA3", _EXTRA3);
                        array.put(_new);

                        cursor.moveToNext();
                    } catch (JSONException ex) {
                        Log.w("JSON excep: ", ex.toString());
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("error", ex.toString());
        }

        try {
            // Stored in every case, keeping the key the import asks for.
            backup.put("EVALUATION_CATEGORIES", array);
        } catch (JSONException ex) {
            Log.w("JSON excep: ", ex.toString());
        }
    }

    /**
     * Exports EVALUATION_SUB_CATEGORIES, defaulting the three extras to "" and leaving _NAME out
     * when NULL.
     */
    private void exportEvaluationSubCategories(){

        JSONArray array = new JSONArray();

        //Cursor es un apuntador que recorre la base de datos
        try (Cursor cursor = database.rawQuery("SELECT * FROM EVALUATION_SUB_CATEGORIES", null/*where*/)) {//la consulta se recibira en un cursor
            if(cursor.moveToFirst()){//si logro moverse al primer valor es que encontro un valor. no se puede mover si no hay valores.
                while(!cursor.isAfterLast()){
                    try {

                        int _id = cursor.getInt(0);
                        long _CATEGORY_ID = cursor.getLong(1);
                        String _NAME = cursor.getString(2);
                        String _EXTRA1 = cursor.getString(3);
                        if(_EXTRA1 == null){
                            _EXTRA1 = "";
                        }
                        String _EXTRA2 = cursor.getString(4);
                        if(_EXTRA2 == null){
                            _EXTRA2 = "";
                        }
                        String _EXTRA3 = cursor.getString(5);
                        if(_EXTRA3 == null){
                            _EXTRA3 = "";
                        }

                        JSONObject _new = new JSONObject();
                        _new.put("_id", _id);
                        _new.put("_CATEGORY_ID", _CATEGORY_ID);
                        _new.put("_NAME", _NAME);
                        _new.put("_EXTRA1", _EXTRA1);
                        _new.put("_EXTRA2", _EXTRA2);
                        _new.put("_EXTRA3", _EXTRA3);
                        array.put(_new);

                        cursor.moveToNext();
                    } catch (JSONException ex) {
                        Log.w("JSON excep: ", ex.toString());
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("error", ex.toString());
        }

        try {
            // Always written, like the other tables' arrays.
            backup.put("EVALUATION_SUB_CATEGORIES", array);
        } catch (JSONException ex) {
            Log.w("JSON excep: ", ex.toString());
        }
    }

    /**
     * Maps a numeric string to an icon name by finding its position in old_icon_ids and returning
     * the name at the same position in new_icon_strings; any other input gives the text "error",
     * which fixConceptIcons checks for.
     */
    private static String iconNameFromResId(String icon){
        // Order is what links the two arrays: entry i here belongs to entry i of old_icon_ids, so
        // adding or removing a name without its matching id shifts every later mapping.
        String [] new_icon_strings = {"ic_about",
                "ic_add_light",
                "ic_alarm_dark",
                "ic_alarm_light",
                "ic_alfa_dark",
                "ic_alfa_light",
                "ic_appearance",
                "ic_arrow_back_dark",
                "ic_arrow_back_ligth",
                "ic_arrow_forward_dark",
                "ic_arrow_forward_light",
                "ic_atom_dark",
                "ic_atom_light",
                "ic_bart_dark",
                "ic_bart_light",
                "ic_batman_dark",
                "ic_batman_light",
                "ic_bell_dark",
                "ic_bell_light",
                "ic_beta_dark",
                "ic_beta_light",
                "ic_birthday",
                "ic_blog_dark",
                "ic_blog_light",
                "ic_brush_dark",
                "ic_brush_light",
                "ic_building_dark",
                "ic_building_light",
                "ic_bulb_dark",
                "ic_bulb_light",
                "ic_bullying_dark",
                "ic_bullying_light",
                "ic_camera_dark",
                "ic_camera_light",
                "ic_captain_dark",
                "ic_captain_light",
                "ic_card_dark",
                "ic_card_light",
                "ic_chef_dark",
                "ic_chef_light",
                "ic_cite_dark",
                "ic_cite_light",
                "ic_clic",
                "ic_clock_dark",
                "ic_clock_light",
                "ic_cone_dark",
                "ic_cone_light",
                "ic_contract_dark",
                "ic_contract_light",
                "ic_csv",
                "ic_csv_dark",
                "ic_delete_light",
                "ic_diagram_dark",
                "ic_diagram_light",
                "ic_document",
                "ic_down_dark",
                "ic_down_light",
                "ic_download",
                "ic_download_light",
                "ic_drive",
                "ic_edit",
                "ic_exam_dark",
                "ic_exam_light",
                "ic_expand_less",
                "ic_expand_more",
                "ic_extra_dark",
                "ic_extra_light",
                "ic_eye_dark",
                "ic_eye_light",
                "ic_facebook_dark",
                "ic_facebook_light",
                "ic_falta_de_respeto_desactivado",
                "ic_falta_de_respeto_light",
                "ic_flag_dark",
                "ic_flag_light",
                "ic_flower_dark",
                "ic_flower_light",
                "ic_fork_dark",
                "ic_fork_light",
                "ic_general_statistic",
                "ic_general_statistic_light",
                "ic_gift_dark",
                "ic_gift_light",
                "ic_good_work_dark",
                "ic_good_work_light",
                "ic_google_plus_dark",
                "ic_google_plus_light",
                "ic_group_dark",
                "ic_group_light",
                "ic_hand_dark",
                "ic_hand_light",
                "ic_happy",
                "ic_happy_dark",
                "ic_happy_light",
                "ic_hearth_dark",
                "ic_hearth_light",
                "ic_help_dark",
                "ic_hide_annotations",
                "ic_info_black_24dp",
                "ic_input_dark",
                "ic_input_light",
                "ic_instagram_dark",
                "ic_instagram_light",
                "ic_ironman_dark",
                "ic_ironman_light",
                "ic_laptop_dark",
                "ic_laptop_light",
                "ic_launcher_background",
                "ic_learning_dark",
                "ic_learning_light",
                "ic_linkedin_dark",
                "ic_linkedin_light",
                "ic_location_dark",
                "ic_location_light",
                "ic_lupa_dark",
                "ic_lupa_light",
                "ic_maintenance_dark",
                "ic_maintenance_light",
                "ic_mala_conducta_desactivado",
                "ic_mala_conducta_light",
                "ic_man_dark",
                "ic_man_light",
                "ic_mario_dark",
                "ic_mario_light",
                "ic_medal_dark",
                "ic_medal_light",
                "ic_menu_share",
                "ic_messenger_dark",
                "ic_messenger_light",
                "ic_minus_one_dark",
                "ic_minus_one_light",
                "ic_money_dark",
                "ic_money_ligth",
                "ic_more",
                "ic_moto_dark",
                "ic_moto_light",
                "ic_mouse_dark",
                "ic_mouse_light",
                "ic_movie_dark",
                "ic_movie_light",
                "ic_mtrl_chip_checked_black",
                "ic_mtrl_chip_checked_circle",
                "ic_mtrl_chip_close_circle",
                "ic_mu_dark",
                "ic_mu_light",
                "ic_music_dark",
                "ic_music_light",
                "ic_nature_dark",
                "ic_nature_light",
                "ic_navigation_dark",
                "ic_navigation_light",
                "ic_no_tools_dark",
                "ic_no_tools_light",
                "ic_no_trabaja_desactivado",
                "ic_no_trabaja_light",
                "ic_not_dark",
                "ic_not_light",
                "ic_notifications_black_24dp",
                "ic_palette_dark",
                "ic_palette_light",
                "ic_panorama_dark",
                "ic_panorama_light",
                "ic_payment_dark",
                "ic_payment_light",
                "ic_pdf",
                "ic_people_dark",
                "ic_people_light",
                "ic_person_dark",
                "ic_person_light",
                "ic_pets_dark",
                "ic_pets_light",
                "ic_phone_dark",
                "ic_phone_light",
                "ic_pi_dark",
                "ic_pi_light",
                "ic_pie_dark",
                "ic_pie_light",
                "ic_pin_dark",
                "ic_pin_light",
                "ic_pinterest_dark",
                "ic_pinterest_light",
                "ic_play_dark",
                "ic_play_light",
                "ic_playground_dark",
                "ic_playground_light",
                "ic_plus",
                "ic_pool_dark",
                "ic_pool_light",
                "ic_power_dark",
                "ic_power_light",
                "ic_priority_dark",
                "ic_priority_light",
                "ic_privacy_policy_light",
                "ic_public_dark",
                "ic_public_light",
                "ic_purchase",
                "ic_pushups_dark",
                "ic_pushups_light",
                "ic_r2d2_dark",
                "ic_r2d2_light",
                "ic_radio_dark",
                "ic_radio_light",
                "ic_rate_us",
                "ic_read_dark",
                "ic_read_light",
                "ic_refresh",
                "ic_refresh_light",
                "ic_remove_dark",
                "ic_remove_light",
                "ic_report2_dark",
                "ic_report2_light",
                "ic_report_dark",
                "ic_report_light",
                "ic_reward",
                "ic_rugby_dark",
                "ic_rugby_light",
                "ic_sad",
                "ic_sad_dark",
                "ic_sad_light",
                "ic_salio_sin_permiso_desactivado",
                "ic_salio_sin_permiso_light",
                "ic_save",
                "ic_save_light",
                "ic_school_dark",
                "ic_school_light",
                "ic_security_dark",
                "ic_security_light",
                "ic_settings",
                "ic_share_light",
                "ic_show_annotations",
                "ic_sin_libro_desactivado",
                "ic_sin_libro_light",
                "ic_sin_tarea_desactivado",
                "ic_sin_tarea_light",
                "ic_sin_uniforme_desactivado",
                "ic_sin_uniforme_light",
                "ic_singing_dark",
                "ic_singing_light",
                "ic_smoke_dark",
                "ic_smoke_light",
                "ic_sonic_dark",
                "ic_sonic_light",
                "ic_spa_dark",
                "ic_spa_light",
                "ic_star_dark",
                "ic_star_light",
                "ic_statistic",
                "ic_subscription",
                "ic_superman_dark",
                "ic_superman_light",
                "ic_suspension_dark",
                "ic_suspension_light",
                "ic_sync_black_24dp",
                "ic_thunder_dark",
                "ic_thunder_light",
                "ic_toolbox_dark",
                "ic_toolbox_light",
                "ic_tutorials",
                "ic_twitter_dark",
                "ic_twitter_light",
                "ic_txt_dark",
                "ic_university_dark",
                "ic_university_light",
                "ic_upload",
                "ic_view",
                "ic_voice_dark",
                "ic_voice_light",
                "ic_worker_dark",
                "ic_worker_light",
                "ic_youtube_dark",
                "ic_youtube_light",
                "ic_zero"};

        // resource ids that were stored as text, in the same order as the names above
        String [] old_icon_ids = {"2131230861", "2131230862", "2131230863", "2131230864", "2131230865",
                "2131230866", "2131230867", "2131230868", "2131230869", "2131230870",
                "2131230871", "2131230872", "2131230873", "2131230874", "2131230875",
                "2131230876", "2131230877", "2131230878", "2131230879", "2131230880",
                "2131230881", "2131230882", "2131230883", "2131230884", "2131230885",
                "2131230886", "2131230887", "2131230888", "2131230889", "2131230890",
                "2131230891", "2131230892", "2131230893", "2131230894", "2131230895",
                "2131230896", "2131230897", "2131230898", "2131230899", "2131230900",
                "2131230901", "2131230902", "2131230903", "2131230904", "2131230905",
                "2131230906", "2131230907", "2131230908", "2131230909", "2131230910",
                "2131230911", "2131230912", "2131230913", "2131230914", "2131230915",
                "2131230916", "2131230917", "2131230918", "2131230919", "2131230920",
                "2131230921", "2131230922", "2131230923", "2131230924", "2131230925",
                "2131230926", "2131230927", "2131230928", "2131230929", "2131230930",
                "2131230931", "2131230932", "2131230933", "2131230934", "2131230935",
                "2131230936", "2131230937", "2131230938", "2131230939", "2131230940",
                "2131230941", "2131230942", "2131230943", "2131230944", "2131230945",
                "2131230946", "2131230947", "2131230948", "2131230949", "2131230950",
                "2131230951", "2131230952", "2131230953", "2131230954", "2131230955",
                "2131230956", "2131230957", "2131230958", "2131230959", "2131230960",
                "2131230961", "2131230962", "2131230963", "2131230964", "2131230965",
                "2131230966", "2131230967", "2131230968", "2131230969", "2131230970",
                "2131230971", "2131230972", "2131230973", "2131230974", "2131230975",
                "2131230976", "2131230977", "2131230978", "2131230979", "2131230980",
                "2131230981", "2131230982", "2131230983", "2131230984", "2131230985",
                "2131230986", "2131230987", "2131230988", "2131230989", "2131230990",
                "2131230991", "2131230992", "2131230993", "2131230994", "2131230995",
                "2131230996", "2131230997", "2131230998", "2131230999", "2131231000",
                "2131231001", "2131231002", "2131231003", "2131231004", "2131231005",
                "2131231006", "2131231007", "2131231008", "2131231009", "2131231010",
                "2131231011", "2131231012", "2131231013", "2131231014", "2131231015",
                "2131231016", "2131231017", "2131231018", "2131231019", "2131231020",
                "2131231021", "2131231022", "2131231023", "2131231024", "2131231025",
                "2131231026", "2131231027", "2131231028", "2131231029", "2131231030",
                "2131231031", "2131231032", "2131231033", "2131231034", "2131231035",
                "2131231036", "2131231037", "2131231038", "2131231039", "2131231040",
                "2131231041", "2131231042", "2131231043", "2131231044", "2131231045",
                "2131231046", "2131231047", "2131231048", "2131231049", "2131231050",
                "2131231051", "2131231052", "2131231053", "2131231054", "2131231055",
                "2131231056", "2131231057", "2131231058", "2131231059", "2131231060",
                "2131231061", "2131231062", "2131231063", "2131231064", "2131231065",
                "2131231066", "2131231067", "2131231068", "2131231069", "2131231070",
                "2131231071", "2131231072", "2131231073", "2131231074", "2131231075",
                "2131231076", "2131231077", "2131231078", "2131231079", "2131231080",
                "2131231081", "2131231082", "2131231083", "2131231084", "2131231085",
                "2131231086", "2131231087", "2131231088", "2131231089", "2131231090",
                "2131231091", "2131231092", "2131231093", "2131231094", "2131231095",
                "2131231096", "2131231097", "2131231098", "2131231099", "2131231100",
                "2131231101", "2131231102", "2131231103", "2131231104", "2131231105",
                "2131231106", "2131231107", "2131231108", "2131231109", "2131231110",
                "2131231111", "2131231112", "2131231113", "2131231114", "2131231115",
                "2131231116", "2131231117", "2131231118", "2131231119", "2131231120",
                "2131231121", "2131231122", "2131231123", "2131231124", "2131231125",
                "2131231126", "2131231127", "2131231128", "2131231129", "2131231130",
                "2131231131", "2131231132"};

        // A linear search bounded by old_icon_ids.length; new_icon_strings must be at least that
        // long, or a match near the end would index past it.
        for(int i = 0; i < old_icon_ids.length; i++){
            // An exact string match; for example, the value equal to old_icon_ids[0] returns
            // new_icon_strings[0], "ic_about".
            if(icon.equals(old_icon_ids[i])){
                return new_icon_strings[i];
            }
        }

        // No match; fixConceptIcons then leaves the column unchanged.
        return "error";
    }

    /**
     * Exports LISTAS; no column is defaulted, so NULL columns are left out of the row.
     */
    private void exportLists(){

        JSONArray array = new JSONArray();

        //Cursor es un apuntador que recorre la base de datos
        try (Cursor cursor = database.rawQuery("SELECT * FROM LISTAS", null/*where*/)) {//la consulta se recibira en un cursor
            if(cursor.moveToFirst()){//si logro moverse al primer valor es que encontro un valor. no se puede mover si no hay valores.
                while(!cursor.isAfterLast()){
                    try {

                        // Positions follow LISTAS in recreateTables: 1 to 3 are _SCHOOL, _GROUP
                        // and _CYCLE, and 5 to 9 are the extras.
                        int _id = cursor.getInt(0);
                        String _SCHOOL = cursor.getString(1);
                        String _GROUP = cursor.getString(2);
                        String _CYCLE = cursor.getString(3);
                        // Column 4 is not read; every exported row carries _POSITION as "", and
                        // the import writes that "" back.
                        String _POSITION = "";
                        String _EXTRA1 = cursor.getString(5);
                        String _EXTRA2 = cursor.getString(6);
                        String _EXTRA3 = cursor.getString(7);
                        String _EXTRA4 = cursor.getString(8);
                        String _EXTRA5 = cursor.getString(9);

                        JSONObject _new = new JSONObject();
                        _new.put("_id", _id);
                        _new.put("_SCHOOL", _SCHOOL);
                        _new.put("_GROUP", _GROUP);
                        _new.put("_CYCLE", _CYCLE);
                        _new.put("_POSITION", _POSITION);
                        _new.put("_EXTRA1", _EXTRA1);
                        _new.put("_EXTRA2", _EXTRA2);
                        _new.put("_EXTRA3", _EXTRA3);
                        _new.put("_EXTRA4", _EXTRA4);
                        _new.put("_EXTRA5", _EXTRA5);
                        array.put(_new);

                        cursor.moveToNext();
                    } catch (JSONException ex) {
                        Log.w("JSON excep: ", ex.toString());
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("error:", ex.toString());
        }

        try {
            // Stored even when empty, so the import finds "LISTAS".
            backup.put("LISTAS", array);
        } catch (JSONException ex) {
            Log.w("JSON excep: ", ex.toString());
        }
    }

    /**
     * Exports STUDENTS_EVALUATIONS with the four ids as longs and the grade as a float.
     */
    private void exportStudentEvaluations(){

        JSONArray array = new JSONArray();

        //Cursor es un apuntador que recorre la base de datos
        try (Cursor cursor = database.rawQuery("SELECT * FROM STUDENTS_EVALUATIONS", null/*where*/)) {//la consulta se recibira en un cursor
            if(cursor.moveToFirst()){//si logro moverse al primer valor es que encontro un valor. no se puede mover si no hay valores.
                while(!cursor.isAfterLast()){
                    try {

                        int _id = cursor.getInt(0);
                        long _STUDENT_ID = cursor.getLong(1);
                        long _EVALUATION_ID = cursor.getLong(2);
                        long _CATEGORY_ID = cursor.getLong(3);
                        long _SUBCATEGORY_ID = cursor.getLong(4);
                        // getFloat narrows the REAL value to float, and put widens it to double
                        // when it builds the JSON number.
                        float _CALIF = cursor.getFloat(5);
                        String _EXTRA_1 = cursor.getString(6);
                        // Only the two extras get "" for NULL.
                        if(_EXTRA_1 == null){
                            _EXTRA_1 = "";
                        }
                        String _EXTRA_2 = cursor.getString(7);
                        if(_EXTRA_2 == null){
                            _EXTRA_2 = "";
                        }

                        JSONObject _new = new JSONObject();
                        _new.put("_id", _id);
                        _new.put("_STUDENT_ID", _STUDENT_ID);
                        _new.put("_EVALUATION_ID", _EVALUATION_ID);
                        _new.put("_CATEGORY_ID", _CATEGORY_ID);
                        _new.put("_SUBCATEGORY_ID", _SUBCATEGORY_ID);
                        _new.put("_CALIF", _CALIF);
                        _new.put("_EXTRA_1", _EXTRA_1);
                        _new.put("_EXTRA_2", _EXTRA_2);
                        array.put(_new);

                        cursor.moveToNext();
                    } catch (JSONException ex) {
                        Log.w("JSON excep: ", ex.toString());
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("error", ex.toString());
        }

        try {
            // Always written, because the import needs every key.
            backup.put("STUDENTS_EVALUATIONS", array);
        } catch (JSONException ex) {
            Log.w("JSON excep: ", ex.toString());
        }
    }

    /**
     * Accepts any string that Integer.parseInt reads except "-1": "42" gives true; "ic_star", "-1"
     * and an out-of-range "9999999999" give false, the last through NumberFormatException.
     */
    private static boolean isNumeric(String string){
        int intValue;

        try {
            intValue = Integer.parseInt(string);
        } catch(NumberFormatException ex) {
            // It is not a number of format int
            return false;
        }

        if(intValue == -1){
            // -1 is not accepted as a value
            return false;
        }

        return true;
    }

    /**
     * Rewrites CONCEPTS rows whose _ICON or _ICON_OPOSITE still holds a numeric id into the
     * matching icon name, with one UPDATE per changed column. The import runs it after inserting
     * the CONCEPTS rows and inside its transaction, so these updates commit or roll back with the
     * rest.
     */
    private static void fixConceptIcons(){
        String _icon;
        String _iconOpposite;

        Log.w("correccion ", "probando");

        //Cursor es un apuntador que recorre la base de datos
        try (Cursor cursor = database.rawQuery("SELECT * FROM CONCEPTS", null/*where*/)) {//la consulta se recibira en un cursor
            // An empty CONCEPTS table skips the loop and nothing is updated.
            if(cursor.moveToFirst()){//si logro moverse al primer valor es que encontro un valor. no se puede mover si no hay valores.

                while(!cursor.isAfterLast()){
                    // The row's _id, used as the WHERE key for both updates.
                    int index = cursor.getInt(0);

                    // Positions 3 and 5 are _ICON and _ICON_OPOSITE in the CONCEPTS layout created
                    // by recreateTables.
                    _icon = cursor.getString(3);
                    _iconOpposite = cursor.getString(5);

                    Log.w("prev_data index ", ""+index);

                    // If either icon is NULL the row is only logged; neither column is updated,
                    // even when the other one is numeric.
                    if(_icon == null || _iconOpposite == null){
                        if(_icon == null){
                            Log.w("prev_data ", "icon_null");
                        }else{
                            Log.w("prev_data ", _icon);
                        }

                        if(_iconOpposite == null){
                            Log.w("prev_data ", "oposite_icon_null");
                        }else{
                            Log.w("prev_data ", _iconOpposite);
                        }
                    }else{
                        Log.w("prev_data ", _icon);
                        Log.w("prev_data ", _iconOpposite);

                        // A value that does not parse, such as one that is already an icon name,
                        // is left as it is.
                        if(isNumeric(_icon)){
                            String new_val = iconNameFromResId(_icon);
                            // "error" means the id is not in the lookup table, so the column keeps
                            // its old value.
                            if(!new_val.equals("error")){
                                // The quoted literal is one of the fixed names in
                                // new_icon_strings, and index is the row's integer _id.
                                String query = "UPDATE CONCEPTS"
                                        + " SET _ICON"
                                        + " = '" + new_val
                                        + "' "
                                        + " WHERE _id"
                                        + " = " + index;

                                database.execSQL(query);
                                Log.w("correccion ", new_val);
                                Log.w("correccion ", _iconOpposite);
                            }
                        }

                        // Checked on its own, so a row can have one, both or neither icon column
                        // rewritten.
                        if(isNumeric(_iconOpposite)){
                            String new_val = iconNameFromResId(_iconOpposite);
                            if(!new_val.equals("error")){
                                String query = "UPDATE CONCEPTS"
                                        + " SET _ICON_OPOSITE"
                                        + " = '" + new_val
                                        + "' "
                                        + " WHERE _id"
                                        + " = " + index;

                                database.execSQL(query);
                            }
                        }
                    }
                    // Runs on both branches, including the one for NULL icons, so the loop always
                    // moves forward.
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            // Any failure, including one from an UPDATE, skips the remaining rows; updates already
            // run stay in the caller's transaction.
            Log.w("error", ex.toString());
        }
    }

    /**
     * Exports CONCEPTS, each row with the _GRAPH flag it holds.
     */
    private void exportConcepts(){

        // One object per row; it stays empty for an empty table.
        JSONArray array = new JSONArray();

            //Cursor es un apuntador que recorre la base de datos
            try (Cursor cursor = database.rawQuery("SELECT * FROM CONCEPTS", null/*where*/)) {//la consulta se recibira en un cursor
                if(cursor.moveToFirst()){//si logro moverse al primer valor es que encontro un valor. no se puede mover si no hay valores.
                    while(!cursor.isAfterLast()){
                        try {

                            // Only the first seven columns are read, so _EXTRA1 to _EXTRA3 are not
                            // exported and the import leaves them NULL.
                            int _id = cursor.getInt(0);
                            String _NAME = cursor.getString(1);
                            String _SHORT_NAME = cursor.getString(2);
                            String _ICON = cursor.getString(3);
                            // _GRAPH and _POSITIVE are copied as text; a NULL column drops its key
                            // from the row.
                            String _GRAPH = cursor.getString(4);
                            String _ICON_OPOSITE = cursor.getString(5);
                            String _POSITIVE = cursor.getString(6);

                            JSONObject _new = new JSONObject();
                            _new.put("_id", _id);
                            _new.put("_NAME", _NAME);
                            _new.put("_SHORT_NAME", _SHORT_NAME);
                            _new.put("_ICON", _ICON);
                            _new.put("_GRAPH", _GRAPH);
                            _new.put("_ICON_OPOSITE", _ICON_OPOSITE);
                            _new.put("_POSITIVE", _POSITIVE);
                            array.put(_new);

                            cursor.moveToNext();
                        } catch (JSONException ex) {
                            Log.w("JSON excep: ", ex.toString());
                        }
                    }
                }
            } catch (Exception ex) {
                Log.w("error", ex.toString());
            }

        try {
            // Always stored, so the import's "CONCEPTS" lookup succeeds on any object exportAll
            // returns.
            backup.put("CONCEPTS", array);
        } catch (JSONException ex) {
            Log.w("JSON excep: ", ex.toString());
        }
    }

    /**
     * Exports ASISTENCIAS with every column, _STUDENT_ID included, read as text and with no
     * defaults, so NULL columns are left out.
     */
    private void exportAttendances(){

        JSONArray array = new JSONArray();

        //Cursor es un apuntador que recorre la base de datos
        try (Cursor cursor = database.rawQuery("SELECT * FROM ASISTENCIAS", null/*where*/)) {//la consulta se recibira en un cursor
            if(cursor.moveToFirst()){//si logro moverse al primer valor es que encontro un valor. no se puede mover si no hay valores.
                while(!cursor.isAfterLast()){
                    try {
                        // Positions 0 to 19 follow ASISTENCIAS in recreateTables.
                        int _ID = cursor.getInt(0);
                        String _STUDENT_ID = cursor.getString(1);
                        String _DATE = cursor.getString(2);
                        String _ASISTENCIA = cursor.getString(3);
                        String _RETARDO = cursor.getString(4);
                        String _FALTA = cursor.getString(5);
                        String _NO_TRABAJA = cursor.getString(6);
                        String _MALA_CONDUCTA = cursor.getString(7);
                        String _FALTA_DE_RESPETO = cursor.getString(8);

                        String _SIN_TAREA = cursor.getString(9);
                        String _SIN_LIBRO = cursor.getString(10);
                        String _SIN_UNIFORME = cursor.getString(11);
                        String _SALIO_SIN_PERMISO = cursor.getString(12);

                        String _CONCEPTO_9 = cursor.getString(13);
                        String _CONCEPTO_10 = cursor.getString(14);
                        String _CONCEPTO_11 = cursor.getString(15);
                        String _CONCEPTO_12 = cursor.getString(16);

                        String _CONCEPTO_13 = cursor.getString(17);
                        String _CONCEPTO_14 = cursor.getString(18);
                        String _CONCEPTO_15 = cursor.getString(19);

                        JSONObject _new = new JSONObject();
                        _new.put("_id", _ID);
                        _new.put("_STUDENT_ID", _STUDENT_ID);
                        _new.put("_DATE", _DATE);
                        _new.put("_ASISTENCIA", _ASISTENCIA);
                        _new.put("_RETARDO", _RETARDO);
                        _new.put("_FALTA", _FALTA);
                        _new.put("_NO_TRABAJA", _NO_TRABAJA);
                        _new.put("_MALA_CONDUCTA", _MALA_CONDUCTA);
                        _new.put("_FALTA_DE_RESPETO", _FALTA_DE_RESPETO);

                        _new.put("_SIN_TAREA", _SIN_TAREA);
                        _new.put("_SIN_LIBRO", _SIN_LIBRO);
                        _new.put("_SIN_UNIFORME", _SIN_UNIFORME);
                        _new.put("_SALIO_SIN_PERMISO", _SALIO_SIN_PERMISO);

                        _new.put("_CONCEPTO_9", _CONCEPTO_9);
                        _new.put("_CONCEPTO_10", _CONCEPTO_10);
                        _new.put("_CONCEPTO_11", _CONCEPTO_11);
                        _new.put("_CONCEPTO_12", _CONCEPTO_12);

                        _new.put("_CONCEPTO_13", _CONCEPTO_13);
                        _new.put("_CONCEPTO_14", _CONCEPTO_14);
                        _new.put("_CONCEPTO_15", _CONCEPTO_15);

                        // One object per attendance row.
                        array.put(_new);

                        cursor.moveToNext();
                    } catch (JSONException ex) {
                        Log.w("JSON excep: ", ex.toString());
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("error", ex.toString());
        }

        try {
            // Stored even when the table is empty.
            backup.put("ASISTENCIAS", array);
        } catch (JSONException ex) {
            Log.w("JSON excep: ", ex.toString());
        }
    }

    /**
     * Returns a new JSONObject holding one array per table under LISTAS, CONCEPTS, ESTUDIANTES,
     * ASISTENCIAS, EVALUATION, EVALUATION_CATEGORIES, EVALUATION_SUB_CATEGORIES and
     * STUDENTS_EVALUATIONS, the keys importFromFile reads. Each export logs its failures instead
     * of throwing, so a table that could not be read yields an empty or partial array.
     */
    public JSONObject exportAll(){
        // Must be set before any export method runs, because each one puts its array into it; the
        // result of an earlier call is not reused.
        backup = new JSONObject();

        // Opens the shared handle that the export methods query.
        openDatabase();
        this.exportLists();
        this.exportConcepts();
        this.exportStudents();
        this.exportAttendances();
        this.exportEvaluations();
        this.exportEvaluationCategories();
        this.exportEvaluationSubCategories();
        this.exportStudentEvaluations();
        // Closed after the last export; the returned object holds only values already copied out
        // of the cursors.
        closeDatabase();
        return backup;
    }

    /**
     * The text of a key, or null where the export left out a null column.
     */
    private static String value(JSONObject row, String key) throws JSONException {
        // isNull is true both for a missing key and for JSONObject.NULL; any other value becomes
        // text, so a number 7 returns "7" and 8.5 returns "8.5", and SQLite's column affinity
        // converts them on insert.
        return row.isNull(key) ? null : String.valueOf(row.get(key));
    }

    /**
     * Drops and recreates every table first, then fills them from the JSON file, all in one
     * transaction. If the file is unreadable or a key is missing, the exception rolls every table
     * back to what it held before and is thrown on to the caller. The database is closed either way.
     */
    public void importFromFile(File file) throws Exception {
        // Opened outside the try, before the transaction starts.
        openDatabase();
        // Begun before recreateTables so that the DROP and CREATE statements belong to it; outside
        // it they would take effect at once, and a failed import would leave empty tables behind.
        database.beginTransaction();
        recreateTables();

        try {
            //Read JSON file
            StringBuilder sb = new StringBuilder();
            String line;
            JSONArray jsonArray;
            JSONObject jsonObject;
            // try-with-resources closes the reader even when reading fails; a missing file throws
            // FileNotFoundException, an IOException, which the first catch below handles.
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {//read Data
                while( (line = bufferedReader.readLine()) != null ){
                    // readLine drops the line breaks, which JSON uses only as whitespace, so the
                    // joined text parses the same.
                    sb.append(line);
                }
            }
            // Malformed text throws JSONException here; the general catch logs it and rethrows it
            // after the rollback.
            jsonObject = new JSONObject(sb.toString());

            // getJSONArray throws when the key is absent. The outer catch then stops the import
            // and the transaction is rolled back.
            jsonArray = jsonObject.getJSONArray("LISTAS");//array que contiene todo
            // An empty array inserts nothing and leaves the table empty.
            int size = jsonArray.length();
            String sql;
            // Each row keeps its own _id, so the ids that ESTUDIANTES, ASISTENCIAS and the
            // evaluation tables refer to still point at the same rows.
            for (int i = 0 ; i < size; i++){
                JSONObject objeto = jsonArray.getJSONObject(i);
                // _EXTRA2 falls back to "0" when the key is missing or null; for example, a row
                // without _EXTRA2 is inserted with "0".
                String extra2 = !objeto.isNull("_EXTRA2") ? objeto.get("_EXTRA2").toString() : "0";
                String extra3 = "0";
                try{
                    // get throws for a missing key; the exception is logged, extra3 keeps "0", and
                    // the row is still inserted.
                    extra3 = objeto.get("_EXTRA3").toString();
                }catch (Exception ex){
                    Log.w("exc.",ex.toString());
                }

                // _EXTRA4 and _EXTRA5 are written as the literal '0' whatever the file holds; the
                // eight placeholders take the values bound below.
                sql = "INSERT INTO LISTAS"
                        + " (_id, _SCHOOL, _GROUP"
                        + ", _CYCLE, _POSITION, _EXTRA1, _EXTRA2"
                        + ", _EXTRA3, _EXTRA4, _EXTRA5"
                        + ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, '0', '0')";

                // value() turns a missing or null key into NULL; _id is bound as text, and INTEGER
                // PRIMARY KEY stores it as the same integer.
                database.execSQL(sql, new Object[]{value(objeto, "_id"), value(objeto, "_SCHOOL"),
                        value(objeto, "_GROUP"), value(objeto, "_CYCLE"),
                        value(objeto, "_POSITION"), value(objeto, "_EXTRA1"), extra2,
                        extra3});
            }

            // CONCEPTS rows are inserted with seven columns, so the three extras stay NULL.
            jsonArray = jsonObject.getJSONArray("CONCEPTS");//array que contiene todo
            size = jsonArray.length();
            for (int i = 0 ; i < size; i++){
                JSONObject objeto = jsonArray.getJSONObject(i);
                sql = "INSERT INTO CONCEPTS"
                        + " (_id, _NAME, _SHORT_NAME"
                        + ", _ICON, _GRAPH, _ICON_OPOSITE"
                        + ", _POSITIVE"
                        + ") VALUES(?, ?, ?, ?, ?, ?, ?)";
                database.execSQL(sql, new Object[]{value(objeto, "_id"), value(objeto, "_NAME"),
                        value(objeto, "_SHORT_NAME"), value(objeto, "_ICON"),
                        value(objeto, "_GRAPH"), value(objeto, "_ICON_OPOSITE"),
                        value(objeto, "_POSITIVE")});
            }

            try {
                // Must follow the CONCEPTS inserts, since it updates those rows; its own catch
                // already logs failures, and this try keeps any that escape from ending the
                // import.
                fixConceptIcons();
            } catch (Exception ex) {
                Log.w("exc. hardcode", ex.toString());
            }

            // Students are inserted after LISTAS, whose ids their _LISTA_ID refers to.
            jsonArray = jsonObject.getJSONArray("ESTUDIANTES");//array que contiene todo
            size = jsonArray.length();

            for (int i = 0 ; i < size; i++){
                // When a student's full insert fails, the catch below inserts the rest of the
                // ESTUDIANTES array, from that student on, with the eleven basic columns.
                try{
                    // getJSONObject throws if the element is not an object, which also sends the
                    // loop into the fallback below.
                    JSONObject objeto = jsonArray.getJSONObject(i);
                    sql = "INSERT INTO ESTUDIANTES"
                            + " (_id, _STUDENT_NAME, _EDAD"
                            + ", _GENERO, _LISTA_ID, _STUDENT_SECOND_NAME"
                            + ", _IMAGE_PATH, _EXTRA1, _EXTRA2"
                            + ", _EXTRA3, _EXTRA4"
                            + ", _EMAIL, _PHONE, _EXTRA5"
                            + ", _EXTRA6, _EXTRA7, _EXTRA8"
                            + ", _EXTRA9)"
                            + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    // Keys missing from the file, such as _EMAIL, bind NULL through value()
                    // instead of failing.
                    database.execSQL(sql, new Object[]{value(objeto, "_id"), value(objeto, "_STUDENT_NAME"),
                            value(objeto, "_EDAD"), value(objeto, "_GENERO"),
                            value(objeto, "_LISTA_ID"), value(objeto, "_STUDENT_SECOND_NAME"),
                            value(objeto, "_IMAGE_PATH"), value(objeto, "_EXTRA1"),
                            value(objeto, "_EXTRA2"), value(objeto, "_EXTRA3"),
                            value(objeto, "_EXTRA4"),
                            value(objeto, "_EMAIL"), value(objeto, "_PHONE"),
                            value(objeto, "_EXTRA5"),
                            value(objeto, "_EXTRA6"),
                            value(objeto, "_EXTRA7"),
                            value(objeto, "_EXTRA8"),
                            value(objeto, "_EXTRA9")});
                }catch (Exception ex){
                    // retry the remaining students with the basic columns only
                    for (int j = i ; j < size; j++){
                        // An exception here leaves this catch and reaches the outer catch, which
                        // ends the import.
                        JSONObject objeto = jsonArray.getJSONObject(j);
                        // Eleven placeholders for eleven columns; _EMAIL to _EXTRA9 stay NULL for
                        // these rows.
                        sql = "INSERT INTO ESTUDIANTES"
                                + " (_id, _STUDENT_NAME, _EDAD"
                                + ", _GENERO, _LISTA_ID, _STUDENT_SECOND_NAME"
                                + ", _IMAGE_PATH, _EXTRA1, _EXTRA2"
                                + ", _EXTRA3, _EXTRA4"
                                + ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                        // Worked case: with five students and the full insert failing at i = 2,
                        // students 0 and 1 keep all their columns, while students 2, 3 and 4 are
                        // inserted here with the basic set.
                        database.execSQL(sql, new Object[]{value(objeto, "_id"), value(objeto, "_STUDENT_NAME"),
                                value(objeto, "_EDAD"), value(objeto, "_GENERO"),
                                value(objeto, "_LISTA_ID"), value(objeto, "_STUDENT_SECOND_NAME"),
                                value(objeto, "_IMAGE_PATH"), value(objeto, "_EXTRA1"),
                                value(objeto, "_EXTRA2"), value(objeto, "_EXTRA3"),
                                value(objeto, "_EXTRA4")});
                    }
                    // Leaves the outer loop, because the fallback has already inserted every
                    // remaining student; without it those rows would be inserted a second time.
                    break;
                }
            }

            // Twenty columns bound in the order of the column list; each missing _CONCEPTO key
            // becomes NULL.
            jsonArray = jsonObject.getJSONArray("ASISTENCIAS");//array que contiene todo
            size = jsonArray.length();
            for (int i = 0 ; i < size; i++){
                JSONObject objeto = jsonArray.getJSONObject(i);
                sql = "INSERT INTO ASISTENCIAS"
                        + " (_id, _STUDENT_ID, _DATE"
                        + ", _ASISTENCIA, _RETARDO, _FALTA"
                        + ", _NO_TRABAJA, _MALA_CONDUCTA, _FALTA_DE_RESPETO"
                        + ", _SIN_TAREA, _SIN_LIBRO, _SIN_UNIFORME"
                        + ", _SALIO_SIN_PERMISO"
                        + ", _CONCEPTO_9, _CONCEPTO_10"
                        + ", _CONCEPTO_11, _CONCEPTO_12"
                        + ", _CONCEPTO_13"
                        + ", _CONCEPTO_14"
                        + ", _CONCEPTO_15"
                        + ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                // _STUDENT_ID is bound as the text exported for it and refers to the student ids
                // inserted above.
                database.execSQL(sql, new Object[]{value(objeto, "_id"), value(objeto, "_STUDENT_ID"),
                        value(objeto, "_DATE"), value(objeto, "_ASISTENCIA"),
                        value(objeto, "_RETARDO"), value(objeto, "_FALTA"),
                        value(objeto, "_NO_TRABAJA"), value(objeto, "_MALA_CONDUCTA"),
                        value(objeto, "_FALTA_DE_RESPETO"), value(objeto, "_SIN_TAREA"),
                        value(objeto, "_SIN_LIBRO"), value(objeto, "_SIN_UNIFORME"),
                        value(objeto, "_SALIO_SIN_PERMISO"),
                        value(objeto, "_CONCEPTO_9"), value(objeto, "_CONCEPTO_10"),
                        value(objeto, "_CONCEPTO_11"), value(objeto, "_CONCEPTO_12"),
                        value(objeto, "_CONCEPTO_13"),
                        value(objeto, "_CONCEPTO_14"),
                        value(objeto, "_CONCEPTO_15")});
            }

            // Grade limits come back as text such as "6", which the INTEGER columns store as 6.
            jsonArray = jsonObject.getJSONArray("EVALUATION");//array que contiene todo
            size = jsonArray.length();
            for (int i = 0 ; i < size; i++){
                JSONObject objeto = jsonArray.getJSONObject(i);
                sql = "INSERT INTO EVALUATION"
                        + " (_id, _LIST_ID, _NAME"
                        + ", _MIN_CAL, _MAX_CAL, _MIN_CAL_APR"
                        + ", _EXTRA1, _EXTRA2"
                        + ") VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
                database.execSQL(sql, new Object[]{value(objeto, "_id"), value(objeto, "_LIST_ID"),
                        value(objeto, "_NAME"), value(objeto, "_MIN_CAL"),
                        value(objeto, "_MAX_CAL"), value(objeto, "_MIN_CAL_APR"),
                        value(objeto, "_EXTRA1"), value(objeto, "_EXTRA2")});
            }

            // _EVALUATION_ID refers to the EVALUATION ids inserted just before.
            jsonArray = jsonObject.getJSONArray("EVALUATION_CATEGORIES");//array que contiene todo
            size = jsonArray.length();
            for (int i = 0 ; i < size; i++){
                JSONObject objeto = jsonArray.getJSONObject(i);
                sql = "INSERT INTO EVALUATION_CATEGORIES"
                        + " (_id, _EVALUATION_ID, _NAME"
                        + ", _PERCENTAGE, _EXTRA2, _EXTRA3"
                        + ") VALUES(?, ?, ?, ?, ?, ?)";
                database.execSQL(sql, new Object[]{value(objeto, "_id"), value(objeto, "_EVALUATION_ID"),
                        value(objeto, "_NAME"), value(objeto, "_PERCENTAGE"),
                        value(objeto, "_EXTRA2"), value(objeto, "_EXTRA3")});
            }

            // _CATEGORY_ID refers to the categories inserted above.
            jsonArray = jsonObject.getJSONArray("EVALUATION_SUB_CATEGORIES");//array que contiene todo
            size = jsonArray.length();
            for (int i = 0 ; i < size; i++){
                JSONObject objeto = jsonArray.getJSONObject(i);
                sql = "INSERT INTO EVALUATION_SUB_CATEGORIES"
                        + " (_id, _CATEGORY_ID, _NAME"
                        + ", _EXTRA1, _EXTRA2, _EXTRA3"
                        + ") VALUES(?, ?, ?, ?, ?, ?)";
                database.execSQL(sql, new Object[]{value(objeto, "_id"), value(objeto, "_CATEGORY_ID"),
                        value(objeto, "_NAME"), value(objeto, "_EXTRA1"),
                        value(objeto, "_EXTRA2"), value(objeto, "_EXTRA3")});
            }

            // Inserted last; its rows refer to students, evaluations, categories and subcategories
            // that are already in place.
            jsonArray = jsonObject.getJSONArray("STUDENTS_EVALUATIONS");//array que contiene todo
            size = jsonArray.length();
            for (int i = 0 ; i < size; i++){
                JSONObject objeto = jsonArray.getJSONObject(i);
                sql = "INSERT INTO STUDENTS_EVALUATIONS"
                        + " (_id, _STUDENT_ID, _EVALUATION_ID"
                        + ", _CATEGORY_ID, _SUBCATEGORY_ID, _CALIF"
                        + ", _EXTRA_1, _EXTRA_2"
                        + ") VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
                database.execSQL(sql, new Object[]{value(objeto, "_id"), value(objeto, "_STUDENT_ID"),
                        value(objeto, "_EVALUATION_ID"), value(objeto, "_CATEGORY_ID"),
                        value(objeto, "_SUBCATEGORY_ID"), value(objeto, "_CALIF"),
                        value(objeto, "_EXTRA_1"), value(objeto, "_EXTRA_2")});
            }

            // Reached only when every table was imported.
            database.setTransactionSuccessful();
        }catch (IOException e) {
            // Covers a missing or unreadable file; the stack trace is printed and the same
            // exception is rethrown, after which finally rolls back.
            e.printStackTrace();
            throw e;
        }catch (Exception e) {
            // Any other failure, such as a missing key or a failed insert, is logged and rethrown;
            // finally then rolls back.
            Log.w("excep: ",e.toString() );
            throw e;
        } finally {
            // Commits only if setTransactionSuccessful was reached; otherwise every drop, create,
            // insert and update since beginTransaction is undone.
            database.endTransaction();
            // Runs after the transaction has ended, on success and on failure alike.
            closeDatabase();
        }
    }
}
