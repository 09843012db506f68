/*
 * Defines and migrates the app's SQLite schema: students, class lists, attendance records,
 * attendance concepts and four evaluation tables. On a fresh file, onCreate writes the latest
 * schema directly and seeds the concepts table. On an older file, onUpgrade picks a chain of table
 * rebuilds from the stored version, then adds the evaluation tables if they are absent. Each
 * rebuild copies a table into a temporary one, drops it, recreates it with more columns and copies
 * the rows back with fillers for the new columns, so rows and their _id values survive. The schema
 * from onCreate and the one every upgrade chain reaches must match column for column, because the
 * copies insert by position.
 */
package app.school.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Callers reach the database through the inherited getWritableDatabase or getReadableDatabase,
 * which call onCreate or onUpgrade the first time the file is opened at a new version.
 */
public class SchoolDatabaseHelper extends SQLiteOpenHelper
{
  public SchoolDatabaseHelper(Context context)
  {
    // Opens or creates "database.db" with the default cursor factory at schema version 8. Raising
    // this number is what makes onUpgrade run, so a new version needs both a new branch there and
    // the same change in onCreate.
    super(context, "database.db", null, 8);
  }

  
	/**
	 * Widens ESTUDIANTES from its six base columns to eighteen. The six values come back followed
	 * by twelve empty strings for _IMAGE_PATH through _EXTRA9 (6 + 12 = 18), in declared order.
	 * Each INSERT ... SELECT has no column list, so the temporary table, the SELECT list and the
	 * new CREATE must keep the same order and count, or the copy fails or shifts data. Step 1 has
	 * no IF NOT EXISTS, so a leftover temporary table makes it throw.
	 */
	private void rebuildStudentsWithContact(SQLiteDatabase db) {
		
		//1  Creo la temporal
  	db.execSQL("CREATE TABLE " + "TEMP_TABLE_ESTUDIANTES" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_STUDENT_NAME" + " TEXT," + "_EDAD" + " TEXT," + "_GENERO" + " TEXT," + "_LISTA_ID" + " TEXT," + "_STUDENT_SECOND_NAME" + " TEXT, FOREIGN KEY (_LISTA_ID) REFERENCES ESTUDIANTES (_id)  )");
		
		//2  Copio a tabla temporal
  	db.execSQL("INSERT INTO " + "TEMP_TABLE_ESTUDIANTES" + " SELECT " + BaseColumns._ID + ", " + "_STUDENT_NAME"+ ", " + "_EDAD"+ ", " + "_GENERO"+ ", " + "_LISTA_ID"+ ", " + "_STUDENT_SECOND_NAME"+ " FROM " + "ESTUDIANTES");

		//3  Borro la vieja
		db.execSQL("DROP TABLE IF EXISTS " + "ESTUDIANTES");
	
		//4  Creo la nueva
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "ESTUDIANTES" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_STUDENT_NAME" + " TEXT," + "_EDAD" + " TEXT," + "_GENERO" + " TEXT," + "_LISTA_ID" + " TEXT," + "_STUDENT_SECOND_NAME" + " TEXT," + "_IMAGE_PATH" + " TEXT," + "_EXTRA1" + " TEXT," + "_EXTRA2" + " TEXT," + "_EXTRA3" + " TEXT," + "_EXTRA4" + " TEXT," + "_EMAIL" + " TEXT," + "_PHONE" + " TEXT," + "_EXTRA5" + " TEXT," + "_EXTRA6" + " TEXT," + "_EXTRA7" + " TEXT," + "_EXTRA8" + " TEXT," + "_EXTRA9" + " TEXT, FOREIGN KEY (_LISTA_ID) REFERENCES LISTAS (_id)  )");
  	
  	//5  Copio Original
  	db.execSQL("INSERT INTO " + "ESTUDIANTES" + " SELECT " + BaseColumns._ID + ", " + "_STUDENT_NAME"+ ", " + "_EDAD"+ ", " + "_GENERO"+ ", " + "_LISTA_ID"+ ", " + "_STUDENT_SECOND_NAME"+ ", '', '', '', '', '', '', '', '', '', '', '', '' FROM " + "TEMP_TABLE_ESTUDIANTES");

  	
		//6  Borro la temporal
		db.execSQL("DROP TABLE IF EXISTS " + "TEMP_TABLE_ESTUDIANTES");
  }

	/**
	 * Same six steps for an ESTUDIANTES that already has the eleven columns up to _EXTRA4. Those
	 * eleven are kept and seven empty strings fill _EMAIL through _EXTRA9 (11 + 7 = 18). The
	 * source may already have eighteen columns, but only the first eleven are read, so values
	 * stored in the last seven are not carried over.
	 */
	private void rebuildStudentsWithExtras(SQLiteDatabase db) {
		
		//1  Creo la temporal
  	db.execSQL("CREATE TABLE " + "TEMP_TABLE_ESTUDIANTES" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_STUDENT_NAME" + " TEXT," + "_EDAD" + " TEXT," + "_GENERO" + " TEXT," + "_LISTA_ID" + " TEXT," + "_STUDENT_SECOND_NAME" + " TEXT," + "_IMAGE_PATH" + " TEXT," + "_EXTRA1" + " TEXT," + "_EXTRA2" + " TEXT," + "_EXTRA3" + " TEXT," + "_EXTRA4" + " TEXT, FOREIGN KEY (_LISTA_ID) REFERENCES ESTUDIANTES (_id)  )");
		
		//2  Copio a tabla temporal
  	db.execSQL("INSERT INTO " + "TEMP_TABLE_ESTUDIANTES" + " SELECT " + BaseColumns._ID + ", " + "_STUDENT_NAME"+ ", " + "_EDAD"+ ", " + "_GENERO"+ ", " + "_LISTA_ID"+ ", " + "_STUDENT_SECOND_NAME"+ ", " + "_IMAGE_PATH"+ ", " + "_EXTRA1"+ ", " + "_EXTRA2"+ ", " + "_EXTRA3"+ ", " + "_EXTRA4"+ " FROM " + "ESTUDIANTES");

		//3  Borro la vieja
		db.execSQL("DROP TABLE IF EXISTS " + "ESTUDIANTES");
	
		//4  Creo la nueva
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "ESTUDIANTES" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_STUDENT_NAME" + " TEXT," + "_EDAD" + " TEXT," + "_GENERO" + " TEXT," + "_LISTA_ID" + " TEXT," + "_STUDENT_SECOND_NAME" + " TEXT," + "_IMAGE_PATH" + " TEXT," + "_EXTRA1" + " TEXT," + "_EXTRA2" + " TEXT," + "_EXTRA3" + " TEXT," + "_EXTRA4" + " TEXT," + "_EMAIL" + " TEXT," + "_PHONE" + " TEXT," + "_EXTRA5" + " TEXT," + "_EXTRA6" + " TEXT," + "_EXTRA7" + " TEXT," + "_EXTRA8" + " TEXT," + "_EXTRA9" + " TEXT, FOREIGN KEY (_LISTA_ID) REFERENCES LISTAS (_id)  )");
  	
  	//5  Copio Original
  	db.execSQL("INSERT INTO " + "ESTUDIANTES" + " SELECT " + BaseColumns._ID + ", " + "_STUDENT_NAME"+ ", " + "_EDAD"+ ", " + "_GENERO"+ ", " + "_LISTA_ID"+ ", " + "_STUDENT_SECOND_NAME"+ ", " + "_IMAGE_PATH"+ ", " + "_EXTRA1"+ ", " + "_EXTRA2"+ ", " + "_EXTRA3"+ ", " + "_EXTRA4"+ ", '', '', '', '', '', '', '' FROM " + "TEMP_TABLE_ESTUDIANTES");

  	
		//6  Borro la temporal
		db.execSQL("DROP TABLE IF EXISTS " + "TEMP_TABLE_ESTUDIANTES");
  }

  
	/**
	 * Widens LISTAS from _id, _SCHOOL, _GROUP and _CYCLE to ten columns through TEMP_TABLE_LISTAS.
	 * The six new columns, _POSITION through _EXTRA5, get the integer 0. Because they are declared
	 * TEXT, SQLite's type affinity stores each one as the text '0'.
	 */
	private void rebuildListsBase(SQLiteDatabase db) {
		
		//1  Creo la temporal
		db.execSQL("CREATE TABLE " + "TEMP_TABLE_LISTAS" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_SCHOOL" + " TEXT," + "_GROUP" + " TEXT," +  "_CYCLE" + " TEXT" + " )");
		
		//2  Copio a tabla temporal
		db.execSQL("INSERT INTO " + "TEMP_TABLE_LISTAS" + " SELECT " + BaseColumns._ID + ", " + "_SCHOOL" + ", " + "_GROUP" + ", " + "_CYCLE" + " FROM " + "LISTAS");

		//3  Borro la vieja
  	db.execSQL("DROP TABLE IF EXISTS " + "LISTAS");
	
		//4  Creo la nueva
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "LISTAS" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_SCHOOL" + " TEXT," + "_GROUP" + " TEXT," + "_CYCLE" + " TEXT," + "_POSITION" + " TEXT," + "_EXTRA1" + " TEXT," + "_EXTRA2" + " TEXT," + "_EXTRA3" + " TEXT," + "_EXTRA4" + " TEXT," + "_EXTRA5" + " TEXT" + " )");
  	
  	//5  Copio Original
		db.execSQL("INSERT INTO " + "LISTAS" + " SELECT " + BaseColumns._ID + ", " + "_SCHOOL" + ", " + "_GROUP" + ", " + "_CYCLE" + ", 0, 0, 0, 0, 0, 0 FROM " + "TEMP_TABLE_LISTAS");

  	
		//6  Borro la temporal
  	db.execSQL("DROP TABLE IF EXISTS " + "TEMP_TABLE_LISTAS");
  	
  	
  }

	/**
	 * Rebuilds a LISTAS that has the seven columns up to _EXTRA2, keeping them and setting
	 * _EXTRA3, _EXTRA4 and _EXTRA5 to 0 (7 + 3 = 10). Right after rebuildListsBase, this only
	 * rewrites those zeros, and the chain ends on the same table onCreate builds.
	 */
	private void rebuildListsWithPosition(SQLiteDatabase db) {
		
		//1  Creo la temporal
		db.execSQL("CREATE TABLE " + "TEMP_TABLE_LISTAS" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_SCHOOL" + " TEXT," + "_GROUP" + " TEXT," +  "_CYCLE" + " TEXT," + "_POSITION" + " TEXT," + "_EXTRA1" + " TEXT," + "_EXTRA2" + " TEXT" + " )");
		
		//2  Copio a tabla temporal
		db.execSQL("INSERT INTO " + "TEMP_TABLE_LISTAS" + " SELECT " + BaseColumns._ID + ", " + "_SCHOOL" + ", " + "_GROUP" + ", " + "_CYCLE"+ ", " + "_POSITION"+ ", " + "_EXTRA1" + ", " + "_EXTRA2"+ " FROM " + "LISTAS");

		//3  Borro la vieja
		db.execSQL("DROP TABLE IF EXISTS " + "LISTAS");
	
		//4  Creo la nueva
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "LISTAS" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_SCHOOL" + " TEXT," + "_GROUP" + " TEXT," + "_CYCLE" + " TEXT," + "_POSITION" + " TEXT," + "_EXTRA1" + " TEXT," + "_EXTRA2" + " TEXT," + "_EXTRA3" + " TEXT," + "_EXTRA4" + " TEXT," + "_EXTRA5" + " TEXT" + " )");
  	
  	//5  Copio Original
  	db.execSQL("INSERT INTO " + "LISTAS" + " SELECT " + BaseColumns._ID + ", " + "_SCHOOL" + ", " + "_GROUP" + ", " + "_CYCLE" + ", " + "_POSITION"+ ", " + "_EXTRA1" + ", " + "_EXTRA2"+ ", 0, 0, 0 FROM " + "TEMP_TABLE_LISTAS");

  	
		//6  Borro la temporal
		db.execSQL("DROP TABLE IF EXISTS " + "TEMP_TABLE_LISTAS");

  }

	/**
	 * Widens ASISTENCIAS from thirteen to twenty columns through TEMP_TABLE. The existing _id,
	 * _STUDENT_ID, _DATE and ten mark columns are copied back unchanged. The seven new columns,
	 * _CONCEPTO_9 to _CONCEPTO_15, each get the string 'false' (13 + 7 = 20).
	 */
	private void rebuildAttendanceTable(SQLiteDatabase db) {
		
		//1  Creo la temporal
  	db.execSQL("CREATE TABLE " + "TEMP_TABLE" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_STUDENT_ID" + " INTEGER," + "_DATE" + " TEXT," + "_ASISTENCIA" + " TEXT," + "_RETARDO" + " TEXT," + "_FALTA" + " TEXT," + "_NO_TRABAJA" + " TEXT," + "_MALA_CONDUCTA" + " TEXT," + "_FALTA_DE_RESPETO" + " TEXT," + "_SIN_TAREA" + " TEXT," + "_SIN_LIBRO" + " TEXT," + "_SIN_UNIFORME" + " TEXT," + "_SALIO_SIN_PERMISO" + " TEXT, FOREIGN KEY (_STUDENT_ID) REFERENCES ESTUDIANTES (_id)  )");
		
		//2  Copio a tabla temporal
  	db.execSQL("INSERT INTO " + "TEMP_TABLE" + " SELECT " + BaseColumns._ID + ", " + "_STUDENT_ID"+ ", " + "_DATE"+ ", " + "_ASISTENCIA"+ ", " + "_RETARDO"+ ", " + "_FALTA"+ ", " + "_NO_TRABAJA"+ ", " + "_MALA_CONDUCTA"+ ", " + "_FALTA_DE_RESPETO"+ ", " + "_SIN_TAREA"+ ", " + "_SIN_LIBRO"+ ", " + "_SIN_UNIFORME"+ ", " + "_SALIO_SIN_PERMISO"+ " FROM " + "ASISTENCIAS");

		//3  Borro la vieja
  	db.execSQL("DROP TABLE IF EXISTS " + "ASISTENCIAS");
	
		//4  Creo la nueva
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "ASISTENCIAS" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_STUDENT_ID" + " INTEGER," + "_DATE" + " TEXT," + "_ASISTENCIA" + " TEXT," + "_RETARDO" + " TEXT," + "_FALTA" + " TEXT," + "_NO_TRABAJA" + " TEXT," + "_MALA_CONDUCTA" + " TEXT," + "_FALTA_DE_RESPETO" + " TEXT," + "_SIN_TAREA" + " TEXT," + "_SIN_LIBRO" + " TEXT," + "_SIN_UNIFORME" + " TEXT," + "_SALIO_SIN_PERMISO" + " TEXT," + "_CONCEPTO_9" + " TEXT," + "_CONCEPTO_10" + " TEXT," + "_CONCEPTO_11" + " TEXT," + "_CONCEPTO_12" + " TEXT," + "_CONCEPTO_13" + " TEXT," + "_CONCEPTO_14" + " TEXT," + "_CONCEPTO_15" + " TEXT, FOREIGN KEY (_STUDENT_ID) REFERENCES ESTUDIANTES (_id)  )");
  	
  	//5  Copio original
		db.execSQL("INSERT INTO " + "ASISTENCIAS" + " SELECT " + BaseColumns._ID + ", " + "_STUDENT_ID"+ ", " + "_DATE"+ ", " + "_ASISTENCIA"+ ", " + "_RETARDO"+ ", " + "_FALTA"+ ", " + "_NO_TRABAJA"+ ", " + "_MALA_CONDUCTA"+ ", " + "_FALTA_DE_RESPETO"+ ", " + "_SIN_TAREA"+ ", " + "_SIN_LIBRO"+ ", " + "_SIN_UNIFORME"+ ", " + "_SALIO_SIN_PERMISO"+ ", 'false', 'false', 'false', 'false', 'false', 'false', 'false' FROM " + "TEMP_TABLE");
  	
		//6  Borro la temporal
 	  db.execSQL("DROP TABLE IF EXISTS " + "TEMP_TABLE");
  
}

	/**
	 * Creates CONCEPTS if absent, then appends fourteen rows, one per entry in graphs, leaving the
	 * _EXTRA columns NULL. It inserts whether or not the table already held rows, so it runs only
	 * where CONCEPTS is new: in onCreate and in the upgrades from versions 1 to 4.
	 */
	private void createConceptsTable(SQLiteDatabase db) {
		
  	
  	//1   Creo la nueva
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "CONCEPTS" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_NAME" + " TEXT," + "_SHORT_NAME" + " TEXT," + "_ICON" + " TEXT," + "_GRAPH" + " TEXT," + "_ICON_OPOSITE" + " TEXT," + "_POSITIVE" + " TEXT," + "_EXTRA1" + " TEXT," + "_EXTRA2" + " TEXT," + "_EXTRA3" + " TEXT" + " )");			

		// Holds one _GRAPH value per seeded row in insertion order. On a newly created
		// AUTOINCREMENT table, the first row gets _id 1 with graphs[0] and the fourteenth gets _id
		// 14 with graphs[13].
		String graphs[] = {"true", "true", "true", "false", "false", "true", "true", "true", "false", "false", "false", "true", "false", "true"};

  	// The bound 14 is written out rather than taken from graphs.length, so the bound and the array
  	// must change together. A shorter array throws ArrayIndexOutOfBoundsException.
  	for (int j=0; j<14; j++) {
			// Only the four named columns plus _POSITIVE are set. Both icon columns start as the
			// text '-1', while _NAME, _SHORT_NAME and _POSITIVE start as empty strings.
			db.execSQL("INSERT INTO " + "CONCEPTS" + " (_NAME,_SHORT_NAME,_ICON,_GRAPH,_ICON_OPOSITE,_POSITIVE)" + " VALUES('', '', '-1', '"+graphs[j]+"', '-1', '')");
  	}
		
  }
  
	/**
	 * On a fresh file, every table is created directly in its latest form, so none of the rebuild
	 * methods run here. ESTUDIANTES names LISTAS in its FOREIGN KEY before LISTAS is created,
	 * which SQLite accepts for a table that does not exist yet.
	 */
	@Override
  public void onCreate(SQLiteDatabase db)
  {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "ESTUDIANTES" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_STUDENT_NAME" + " TEXT," + "_EDAD" + " TEXT," + "_GENERO" + " TEXT," + "_LISTA_ID" + " TEXT," + "_STUDENT_SECOND_NAME" + " TEXT," + "_IMAGE_PATH" + " TEXT," + "_EXTRA1" + " TEXT," + "_EXTRA2" + " TEXT," + "_EXTRA3" + " TEXT," + "_EXTRA4" + " TEXT," + "_EMAIL" + " TEXT," + "_PHONE" + " TEXT," + "_EXTRA5" + " TEXT," + "_EXTRA6" + " TEXT," + "_EXTRA7" + " TEXT," + "_EXTRA8" + " TEXT," + "_EXTRA9" + " TEXT, FOREIGN KEY (_LISTA_ID) REFERENCES LISTAS (_id)  )");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "ASISTENCIAS" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_STUDENT_ID" + " INTEGER," + "_DATE" + " TEXT," + "_ASISTENCIA" + " TEXT," + "_RETARDO" + " TEXT," + "_FALTA" + " TEXT," + "_NO_TRABAJA" + " TEXT," + "_MALA_CONDUCTA" + " TEXT," + "_FALTA_DE_RESPETO" + " TEXT," + "_SIN_TAREA" + " TEXT," + "_SIN_LIBRO" + " TEXT," + "_SIN_UNIFORME" + " TEXT," + "_SALIO_SIN_PERMISO" + " TEXT," + "_CONCEPTO_9" + " TEXT," + "_CONCEPTO_10" + " TEXT," + "_CONCEPTO_11" + " TEXT," + "_CONCEPTO_12" + " TEXT," + "_CONCEPTO_13" + " TEXT," + "_CONCEPTO_14" + " TEXT," + "_CONCEPTO_15" + " TEXT, FOREIGN KEY (_STUDENT_ID) REFERENCES ESTUDIANTES (_id)  )");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "LISTAS" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_SCHOOL" + " TEXT," + "_GROUP" + " TEXT," + "_CYCLE" + " TEXT," + "_POSITION" + " TEXT," + "_EXTRA1" + " TEXT," + "_EXTRA2" + " TEXT," + "_EXTRA3" + " TEXT," + "_EXTRA4" + " TEXT," + "_EXTRA5" + " TEXT" + " )");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "CONCEPTS" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_NAME" + " TEXT," + "_SHORT_NAME" + " TEXT," + "_ICON" + " TEXT," + "_GRAPH" + " TEXT," + "_ICON_OPOSITE" + " TEXT," + "_POSITIVE" + " TEXT," + "_EXTRA1" + " TEXT," + "_EXTRA2" + " TEXT," + "_EXTRA3" + " TEXT" + " )");
		// The evaluation tables refer to each other only through plain LONG id columns (_LIST_ID,
		// _EVALUATION_ID, _CATEGORY_ID, _SUBCATEGORY_ID), with no FOREIGN KEY clause, so the
		// database does not check those links.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "EVALUATION" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_LIST_ID" + " LONG," + "_NAME" + " TEXT," + "_MIN_CAL" + " INTEGER," + "_MAX_CAL" + " INTEGER," + "_MIN_CAL_APR" + " INTEGER," + "_EXTRA1" + " TEXT," + "_EXTRA2" + " TEXT" +" )");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "EVALUATION_CATEGORIES" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_EVALUATION_ID" + " LONG," + "_NAME" + " TEXT," + "_PERCENTAGE" + " TEXT," + "_EXTRA2" + " TEXT," + "_EXTRA3" + " TEXT" + " )");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "EVALUATION_SUB_CATEGORIES" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_CATEGORY_ID" + " LONG," + "_NAME" + " TEXT," + "_EXTRA1" + " TEXT," + "_EXTRA2" + " TEXT," + "_EXTRA3" + " TEXT" + " )");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "STUDENTS_EVALUATIONS" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_STUDENT_ID" + " LONG," + "_EVALUATION_ID" + " LONG," + "_CATEGORY_ID" + " LONG," + "_SUBCATEGORY_ID" + " LONG," + "_CALIF" + " REAL," + "_EXTRA_1" + " TEXT," + "_EXTRA_2" + " TEXT" + " )");
  
    
    // CONCEPTS already exists at this point, so this call only adds the fourteen seed rows.
    createConceptsTable(db);
  }

	/**
	 * Chooses the rebuild chain from oldVersion alone; newVersion is not read. Each branch is the
	 * tail of the version 1 branch, starting at the first step that version still lacks, and only
	 * one branch can match. SQLiteOpenHelper runs this inside a transaction and records version 8
	 * only when it returns normally, so an exception rolls the whole chain back.
	 */
	@Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
       	// Version 1 widens ASISTENCIAS, then widens LISTAS and ESTUDIANTES twice each, creating
       	// CONCEPTS in between. The order matters: rebuildListsWithPosition reads columns that
       	// exist only after rebuildListsBase, and rebuildStudentsWithExtras reads _IMAGE_PATH to
       	// _EXTRA4, which exist only after rebuildStudentsWithContact.
       	if (oldVersion == 1) {
         	rebuildAttendanceTable(db);
          rebuildListsBase(db);
          rebuildStudentsWithContact(db);
         	createConceptsTable(db);
      		rebuildListsWithPosition(db);
      		rebuildStudentsWithExtras(db);
       	}
    	 	
      	// Version 2 leaves ASISTENCIAS as it is and starts at the first LISTAS widening.
      	if (oldVersion == 2) {
          rebuildListsBase(db);
          rebuildStudentsWithContact(db);
         	createConceptsTable(db);
      		rebuildListsWithPosition(db);
      		rebuildStudentsWithExtras(db);
      	}
      	
      	// Version 3 leaves ASISTENCIAS and LISTAS as they are before the rebuilds and starts with
      	// the six-column ESTUDIANTES rebuild.
      	if (oldVersion == 3) {
          rebuildStudentsWithContact(db);
         	createConceptsTable(db);
      		rebuildListsWithPosition(db);
      		rebuildStudentsWithExtras(db);
    	 	}

      	// Version 4 is the last branch that creates and seeds CONCEPTS. The branches below skip
      	// it, so their existing concept rows stay untouched.
      	if (oldVersion == 4) {
         	createConceptsTable(db);
      		rebuildListsWithPosition(db);
      		rebuildStudentsWithExtras(db);
      	}

      	
    	 	
      	// Version 5 only rebuilds LISTAS and ESTUDIANTES from their seven- and eleven-column
      	// forms.
      	if (oldVersion == 5) {
      		rebuildListsWithPosition(db);
      		rebuildStudentsWithExtras(db);
      	}

      	// The non-short-circuit | gives the same result as || for two boolean comparisons.
      	// Versions 6 and 7 share the single ESTUDIANTES rebuild, which resets _EMAIL through
      	// _EXTRA9 to empty strings.
      	if (oldVersion == 6 | oldVersion == 7) {
      		rebuildStudentsWithExtras(db);
     	}

      	// Runs after whichever branch matched, or alone when none did. IF NOT EXISTS turns each
      	// statement into a no-op where the table is already there, so these four statements must
      	// stay identical to the ones in onCreate.
      	db.execSQL("CREATE TABLE IF NOT EXISTS " + "EVALUATION" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_LIST_ID" + " LONG," + "_NAME" + " TEXT," + "_MIN_CAL" + " INTEGER," + "_MAX_CAL" + " INTEGER," + "_MIN_CAL_APR" + " INTEGER," + "_EXTRA1" + " TEXT," + "_EXTRA2" + " TEXT" +" )");
    		db.execSQL("CREATE TABLE IF NOT EXISTS " + "EVALUATION_CATEGORIES" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_EVALUATION_ID" + " LONG," + "_NAME" + " TEXT," + "_PERCENTAGE" + " TEXT," + "_EXTRA2" + " TEXT," + "_EXTRA3" + " TEXT" + " )");
    		db.execSQL("CREATE TABLE IF NOT EXISTS " + "EVALUATION_SUB_CATEGORIES" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_CATEGORY_ID" + " LONG," + "_NAME" + " TEXT," + "_EXTRA1" + " TEXT," + "_EXTRA2" + " TEXT," + "_EXTRA3" + " TEXT" + " )");
    		db.execSQL("CREATE TABLE IF NOT EXISTS " + "STUDENTS_EVALUATIONS" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "_STUDENT_ID" + " LONG," + "_EVALUATION_ID" + " LONG," + "_CATEGORY_ID" + " LONG," + "_SUBCATEGORY_ID" + " LONG," + "_CALIF" + " REAL," + "_EXTRA_1" + " TEXT," + "_EXTRA_2" + " TEXT" + " )");
  }
  
}
