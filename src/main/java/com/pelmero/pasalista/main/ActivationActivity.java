/*
 * Shows a settings screen with fourteen on/off switches, a select-all switch and fourteen editable
 * concept rows, each row having a label, an icon and an edit button. Each switch's state is kept
 * as one boolean in the app's private SharedPreferences. bindAllSwitch restores these states and
 * installs listeners that write them back. Every onResume reopens the shared static SQLiteDatabase
 * and reloads names and icon names from the CONCEPTS table into two 14-slot arrays, which then
 * label the rows. A PurchaseCheckTask started in onCreate queries in-app purchases in the
 * background and stores the results in preferences and fields. When it finishes, it makes each
 * edit button either open EditConceptActivity or show a purchase prompt.
 */
package com.pelmero.pasalista.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.school.db.SchoolDatabaseHelper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import com.pelmero.pasalista.R;
import com.pelmero.pasalista.subscribe.InAppProductsActivity;

import vn.luongvo.widget.iosswitchview.SwitchView;

/**
 * Rows are matched by position: slot i (0 to 13) of conceptNames and conceptIconNames feeds
 * conceptLabel(i+1), conceptIcon(i+1) and editConcept(i+1)Button. The fourteen switches are
 * separate from the rows and have no index; each is tied only to its own preference key. The
 * activity owns three kinds of state: view references bound once in onCreate, concept arrays
 * refreshed on each resume, and purchase flags filled once per task run.
 */
public class ActivationActivity extends AppCompatActivity {

    /**
     * Filled by loadConcepts from column 1 of each CONCEPTS row, in cursor order. An empty string
     * means the row keeps its current label text, and the edit buttons send a default string
     * resource in its place. Slots stay null until loadConcepts fills them, and onResume calls
     * equals on all fourteen. The table therefore has to supply fourteen rows before the first
     * resume finishes.
     */
    String[] conceptNames = new String[14];
    /**
     * Holds a drawable resource name taken from column 3, or the sentinel "-1" when that column is
     * empty. onResume looks up an icon only when a slot is not the sentinel.
     */
    String[] conceptIconNames = new String[14];
    /**
     * Five slots in product order: 0 pasapuntos_infinitos, 1 cero_publicidad, 2 acceso_total, 3
     * suscripcion_semestral, 4 suscripcion_anual. The field stays null when the billing service is
     * reported unavailable. In that case doInBackground writes nothing to preferences and leaves
     * every int flag below at its default of 0.
     */
    boolean[] purchasedFlags;
    /**
     * Each of the five int flags holds 0 or 1 and mirrors the preference key set next to it in
     * doInBackground. They are written on the worker thread. Only fullAccessFlag is read
     * afterwards, in onPostExecute, and AsyncTask makes the worker's writes visible there.
     */
    int adFreeFlag;
    int unlimitedPointsFlag;
    /**
     * Starts at 0. If the billing check is skipped, or it finds no purchase, every edit button
     * keeps the purchase prompt.
     */
    int fullAccessFlag;
    int semesterSubscriptionFlag;
    int annualSubscriptionFlag;
    /**
     * Created and started once per onCreate. Returning to this activity later does not run the
     * check again.
     */
    PurchaseCheckTask purchaseTask;
    /**
     * Each of these fourteen switches maps to one boolean preference key. The key string appears
     * three times in bindAllSwitch: in the select-all write, in the restore and in the switch's
     * own listener. Renaming a key means changing all three.
     */
    SwitchView notWorkingSwitch;
    SwitchView disrespectSwitch;
    SwitchView badBehaviourSwitch;
    /**
     * Has no preference key of its own and is not restored from preferences. Its listener instead
     * rewrites all fourteen switch keys at once.
     */
    SwitchView selectAllSwitch;
    SwitchView noHomeworkSwitch;
    SwitchView noBookSwitch;
    SwitchView noRegimentalSwitch;
    SwitchView leavedClassroomSwitch;
    SwitchView valuableParticipationSwitch;
    SwitchView citationSwitch;
    SwitchView extraPointSwitch;
    SwitchView goodWorkSwitch;
    SwitchView bullyingSwitch;
    SwitchView suspensionSwitch;
    SwitchView noToolsSwitch;
    /**
     * The edit buttons get click listeners only in onPostExecute. Until the purchase check
     * finishes, tapping them runs no code of this class.
     */
    ImageButton editConcept1Button;
    ImageButton editConcept2Button;
    ImageButton editConcept3Button;
    ImageButton editConcept4Button;
    ImageButton editConcept5Button;
    ImageButton editConcept6Button;
    ImageButton editConcept7Button;
    ImageButton editConcept8Button;
    ImageButton editConcept9Button;
    ImageButton editConcept10Button;
    ImageButton editConcept11Button;
    ImageButton editConcept12Button;
    ImageButton editConcept13Button;
    ImageButton editConcept14Button;
    /**
     * Labels are set in onResume only for non-empty names. Otherwise they keep whatever text they
     * already show, which on first display is the layout's text.
     */
    TextView conceptLabel1;
    TextView conceptLabel2;
    TextView conceptLabel3;
    TextView conceptLabel4;
    TextView conceptLabel5;
    TextView conceptLabel6;
    TextView conceptLabel7;
    TextView conceptLabel8;
    TextView conceptLabel9;
    TextView conceptLabel10;
    TextView conceptLabel11;
    TextView conceptLabel12;
    TextView conceptLabel13;
    TextView conceptLabel14;
    /**
     * Icons are replaced only when a concept has both a non-empty name and an icon name other than
     * "-1". Otherwise the layout's or the earlier image remains.
     */
    ImageView conceptIcon1;
    ImageView conceptIcon2;
    ImageView conceptIcon3;
    ImageView conceptIcon4;
    ImageView conceptIcon5;
    ImageView conceptIcon6;
    ImageView conceptIcon7;
    ImageView conceptIcon8;
    ImageView conceptIcon9;
    ImageView conceptIcon10;
    ImageView conceptIcon11;
    ImageView conceptIcon12;
    ImageView conceptIcon13;
    ImageView conceptIcon14;
    /**
     * Static, so every instance of this activity shares it. Each onResume assigns a fresh writable
     * database from SchoolDatabaseHelper to it, and onDestroy closes whichever database it holds
     * at that moment.
     */
    static SQLiteDatabase database;

    /**
     * Must run before loadConcepts, which queries through the field this sets.
     */
    private void openDatabase(){
        database = new SchoolDatabaseHelper(this).getWritableDatabase();
    }

    /**
     * Copies CONCEPTS rows into the two arrays by position, with cursor row k going to slot k.
     * Column 1 supplies the name and column 3 the icon name. Column 3 must not be null, because
     * equals is called on it. The arrays have fourteen slots, so the table can hold at most
     * fourteen rows for this loop. Rows already loaded are overwritten on each call, but slots
     * past the last row keep their earlier values.
     */
    private void loadConcepts(){
        String sqlStatement = "SELECT * FROM CONCEPTS";
        // SELECT * returns columns in table order, so the indices 1 and 3 used below depend on how
        // CONCEPTS defines its columns. Rows come back in whatever order SQLite returns them,
        // since there is no ORDER BY.
        Cursor cur = database.rawQuery(sqlStatement, null);
        // Hands the cursor to the activity, which manages it through its lifecycle. This method
        // therefore never closes it.
        startManagingCursor(cur);

        // Index of the next slot to fill, which is also the number of rows read so far.
        int i = 0;

        while (cur.moveToNext()) {
            conceptNames[i] = cur.getString(1);
            // An empty icon column becomes the "-1" sentinel, so later code checks one marker
            // value.
            if (!(cur.getString(3).equals(""))){
                conceptIconNames[i] = cur.getString(3);
            } else {
                conceptIconNames[i] = "-1";
            }
            i++;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call, or every lookup below would return
        // null.
        setContentView(R.layout.activity_activation);

        // This is the only lookup without an explicit cast; the generic findViewById infers
        // SwitchView from the field type. Both forms give the same result.
        selectAllSwitch = findViewById(R.id.cb_select_all_act);
        notWorkingSwitch = (SwitchView) findViewById(R.id.cb_not_working_act);
        badBehaviourSwitch = (SwitchView) findViewById(R.id.cb_bad_behaviour_act);
        disrespectSwitch = (SwitchView) findViewById(R.id.cb_disrespect_act);
        noHomeworkSwitch = (SwitchView) findViewById(R.id.cb_no_homework_act);
        noBookSwitch = (SwitchView) findViewById(R.id.cb_no_book_act);
        noRegimentalSwitch = (SwitchView) findViewById(R.id.cb_no_regimental_act);
        leavedClassroomSwitch = (SwitchView) findViewById(R.id.cb_leaved_classroom_act);
        valuableParticipationSwitch = (SwitchView) findViewById(R.id.cb_participacion_valiosa_act);
        citationSwitch = (SwitchView) findViewById(R.id.cb_citatorio_act);
        extraPointSwitch = (SwitchView) findViewById(R.id.cb_punto_extra_act);
        goodWorkSwitch = (SwitchView) findViewById(R.id.cb_buen_trabajo_act);
        bullyingSwitch = (SwitchView) findViewById(R.id.cb_bullying_act);
        suspensionSwitch = (SwitchView) findViewById(R.id.cb_suspension_act);
        noToolsSwitch = (SwitchView) findViewById(R.id.cb_no_tools_act);
        // The number in each id matches the concept number that onPostExecute passes for that
        // button. For example, ib_edit_concepto_3 launches concept 3 with request code 103.
        editConcept1Button = findViewById(R.id.ib_edit_concepto_1);
        editConcept2Button = findViewById(R.id.ib_edit_concepto_2);
        editConcept3Button = findViewById(R.id.ib_edit_concepto_3);
        editConcept4Button = findViewById(R.id.ib_edit_concepto_4);
        editConcept5Button = findViewById(R.id.ib_edit_concepto_5);
        editConcept6Button = findViewById(R.id.ib_edit_concepto_6);
        editConcept7Button = findViewById(R.id.ib_edit_concepto_7);
        editConcept8Button = findViewById(R.id.ib_edit_concepto_8);
        editConcept9Button = findViewById(R.id.ib_edit_concepto_9);
        editConcept10Button = findViewById(R.id.ib_edit_concepto_10);
        editConcept11Button = findViewById(R.id.ib_edit_concepto_11);
        editConcept12Button = findViewById(R.id.ib_edit_concepto_12);
        editConcept13Button = findViewById(R.id.ib_edit_concepto_13);
        editConcept14Button = findViewById(R.id.ib_edit_concepto_14);
        conceptLabel1 = findViewById(R.id.tv_activation_concepto_1);
        conceptIcon1 = findViewById(R.id.iv_activation_concepto_1);
        conceptLabel2 = findViewById(R.id.tv_activation_concepto_2);
        conceptIcon2 = findViewById(R.id.iv_activation_concepto_2);
        conceptLabel3 = findViewById(R.id.tv_activation_concepto_3);
        conceptIcon3 = findViewById(R.id.iv_activation_concepto_3);
        conceptLabel4 = findViewById(R.id.tv_activation_concepto_4);
        conceptIcon4 = findViewById(R.id.iv_activation_concepto_4);
        conceptLabel5 = findViewById(R.id.tv_activation_concepto_5);
        conceptIcon5 = findViewById(R.id.iv_activation_concepto_5);
        conceptLabel6 = findViewById(R.id.tv_activation_concepto_6);
        conceptIcon6 = findViewById(R.id.iv_activation_concepto_6);
        conceptLabel7 = findViewById(R.id.tv_activation_concepto_7);
        conceptIcon7 = findViewById(R.id.iv_activation_concepto_7);
        conceptLabel8 = findViewById(R.id.tv_activation_concepto_8);
        conceptIcon8 = findViewById(R.id.iv_activation_concepto_8);
        conceptLabel9 = findViewById(R.id.tv_activation_concepto_9);
        conceptIcon9 = findViewById(R.id.iv_activation_concepto_9);
        conceptLabel10 = findViewById(R.id.tv_activation_concepto_10);
        conceptIcon10 = findViewById(R.id.iv_activation_concepto_10);
        conceptLabel11 = findViewById(R.id.tv_activation_concepto_11);
        conceptIcon11 = findViewById(R.id.iv_activation_concepto_11);
        conceptLabel12 = findViewById(R.id.tv_activation_concepto_12);
        conceptIcon12 = findViewById(R.id.iv_activation_concepto_12);
        conceptLabel13 = findViewById(R.id.tv_activation_concepto_13);
        conceptIcon13 = findViewById(R.id.iv_activation_concepto_13);
        conceptLabel14 = findViewById(R.id.tv_activation_concepto_14);
        conceptIcon14 = findViewById(R.id.iv_activation_concepto_14);

        // The task runs asynchronously, so onCreate returns before purchases are known. An
        // exception while creating or starting it is only logged, and the edit buttons then stay
        // without listeners.
        try {
            purchaseTask = new PurchaseCheckTask();
            // Starts the task on AsyncTask's default executor. onPreExecute runs right away on
            // this thread, and doInBackground runs later on a worker.
            purchaseTask.execute();
        } catch (Exception e){
            Log.w("error_ad_main", e.toString());
        }

        // Runs after the task has started, so switches are restored while the purchase query may
        // still be in progress. The two touch different views, and neither waits for the other.
        bindAllSwitch();
    }

    /**
     * Closes the shared static database only when it exists and is still open, so a null reference
     * or an already closed database is skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (database != null && database.isOpen()){
            database.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reopening on every resume means the database is available again after onDestroy of
        // another instance has closed the shared field.
        openDatabase();

        // loadConcepts must fill all fourteen slots before the checks below. A null slot would
        // make equals throw a NullPointerException.
        loadConcepts();
        // An empty name leaves the label as it is, and the icon check is skipped as well. Because
        // nothing is reset, a label set during an earlier resume stays on screen even if the
        // table's name later becomes empty.
        if (!conceptNames[0].equals("")){
            conceptLabel1.setText(conceptNames[0]);
            if (!conceptIconNames[0].equals("-1")){
                // getIdentifier turns the stored name into a drawable id in this package and
                // returns 0 when no drawable has that name. getDrawable(0) then throws
                // Resources.NotFoundException, so column 3 must either be empty or name an
                // existing drawable.
                int iconResourceId1 = getResources().getIdentifier(conceptIconNames[0], "drawable",
                        getPackageName());
                conceptIcon1.setImageDrawable(getDrawable(iconResourceId1));
            }
        }
        if (!conceptNames[1].equals("")){
            conceptLabel2.setText(conceptNames[1]);
            if (!conceptIconNames[1].equals("-1")){
                int iconResourceId1 = getResources().getIdentifier(conceptIconNames[1], "drawable",
                        getPackageName());
                conceptIcon2.setImageDrawable(getDrawable(iconResourceId1));
            }
        }
        if (!conceptNames[2].equals("")){
            conceptLabel3.setText(conceptNames[2]);
            if (!conceptIconNames[2].equals("-1")){
                int iconResourceId1 = getResources().getIdentifier(conceptIconNames[2], "drawable",
                        getPackageName());
                conceptIcon3.setImageDrawable(getDrawable(iconResourceId1));
            }
        }
        if (!conceptNames[3].equals("")){
            conceptLabel4.setText(conceptNames[3]);
            if (!conceptIconNames[3].equals("-1")){
                int iconResourceId1 = getResources().getIdentifier(conceptIconNames[3], "drawable",
                        getPackageName());
                conceptIcon4.setImageDrawable(getDrawable(iconResourceId1));
            }
        }
        if (!conceptNames[4].equals("")){
            conceptLabel5.setText(conceptNames[4]);
            if (!conceptIconNames[4].equals("-1")){
                int iconResourceId1 = getResources().getIdentifier(conceptIconNames[4], "drawable",
                        getPackageName());
                conceptIcon5.setImageDrawable(getDrawable(iconResourceId1));
            }
        }
        if (!conceptNames[5].equals("")){
            conceptLabel6.setText(conceptNames[5]);
            if (!conceptIconNames[5].equals("-1")){
                int iconResourceId1 = getResources().getIdentifier(conceptIconNames[5], "drawable",
                        getPackageName());
                conceptIcon6.setImageDrawable(getDrawable(iconResourceId1));
            }
        }
        if (!conceptNames[6].equals("")){
            conceptLabel7.setText(conceptNames[6]);
            if (!conceptIconNames[6].equals("-1")){
                int iconResourceId1 = getResources().getIdentifier(conceptIconNames[6], "drawable",
                        getPackageName());
                conceptIcon7.setImageDrawable(getDrawable(iconResourceId1));
            }
        }
        if (!conceptNames[7].equals("")){
            conceptLabel8.setText(conceptNames[7]);
            if (!conceptIconNames[7].equals("-1")){
                int iconResourceId1 = getResources().getIdentifier(conceptIconNames[7], "drawable",
                        getPackageName());
                conceptIcon8.setImageDrawable(getDrawable(iconResourceId1));
            }
        }
        if (!conceptNames[8].equals("")){
            conceptLabel9.setText(conceptNames[8]);
            if (!conceptIconNames[8].equals("-1")){
                int iconResourceId1 = getResources().getIdentifier(conceptIconNames[8], "drawable",
                        getPackageName());
                conceptIcon9.setImageDrawable(getDrawable(iconResourceId1));
            }
        }
        if (!conceptNames[9].equals("")){
            conceptLabel10.setText(conceptNames[9]);
            if (!conceptIconNames[9].equals("-1")){
                int iconResourceId1 = getResources().getIdentifier(conceptIconNames[9], "drawable",
                        getPackageName());
                conceptIcon10.setImageDrawable(getDrawable(iconResourceId1));
            }
        }
        if (!conceptNames[10].equals("")){
            conceptLabel11.setText(conceptNames[10]);
            if (!conceptIconNames[10].equals("-1")){
                int iconResourceId1 = getResources().getIdentifier(conceptIconNames[10], "drawable",
                        getPackageName());
                conceptIcon11.setImageDrawable(getDrawable(iconResourceId1));
            }
        }
        if (!conceptNames[11].equals("")){
            conceptLabel12.setText(conceptNames[11]);
            if (!conceptIconNames[11].equals("-1")){
                int iconResourceId1 = getResources().getIdentifier(conceptIconNames[11], "drawable",
                        getPackageName());
                conceptIcon12.setImageDrawable(getDrawable(iconResourceId1));
            }
        }
        if (!conceptNames[12].equals("")){
            conceptLabel13.setText(conceptNames[12]);
            if (!conceptIconNames[12].equals("-1")){
                int iconResourceId1 = getResources().getIdentifier(conceptIconNames[12], "drawable",
                        getPackageName());
                conceptIcon13.setImageDrawable(getDrawable(iconResourceId1));
            }
        }
        if (!conceptNames[13].equals("")){
            conceptLabel14.setText(conceptNames[13]);
            if (!conceptIconNames[13].equals("-1")){
                int iconResourceId1 = getResources().getIdentifier(conceptIconNames[13], "drawable",
                        getPackageName());
                conceptIcon14.setImageDrawable(getDrawable(iconResourceId1));
            }
        }

    }

    /**
     * Sets up the switches in three stages: it installs the select-all listener, restores each
     * switch from preferences, and then installs the per-switch listeners. Because the restore
     * happens before the per-switch listeners exist, it cannot reach them and writes nothing back.
     * Each switch has exactly one preference key, and all reads and writes use the file named by
     * the app_name string.
     */
    private void bindAllSwitch() {
        selectAllSwitch.setOnCheckedChangeListener(
                new SwitchView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchView switchView, boolean isChecked) {

                        // Every switch is cleared before the branch below sets its final state.
                        // With isChecked true, each switch therefore goes from false to true in
                        // this handler.
                        notWorkingSwitch.setChecked(false);
                        badBehaviourSwitch.setChecked(false);
                        disrespectSwitch.setChecked(false);
                        noHomeworkSwitch.setChecked(false);
                        noBookSwitch.setChecked(false);
                        noRegimentalSwitch.setChecked(false);
                        leavedClassroomSwitch.setChecked(false);
                        valuableParticipationSwitch.setChecked(false);
                        citationSwitch.setChecked(false);
                        extraPointSwitch.setChecked(false);
                        goodWorkSwitch.setChecked(false);
                        bullyingSwitch.setChecked(false);
                        suspensionSwitch.setChecked(false);
                        noToolsSwitch.setChecked(false);

                        // The preferences file is named by the app_name string resource, and every
                        // read and write in this class uses that same file. Changing the resource
                        // would make stored switch states fall back to their defaults and start
                        // purchase flags over.
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The two branches set all fourteen switches to the same value as
                        // isChecked. Select-all does not remember any earlier mix of switch
                        // states.
                        if (isChecked) {

                            notWorkingSwitch.setChecked(true);
                            badBehaviourSwitch.setChecked(true);
                            disrespectSwitch.setChecked(true);
                            noHomeworkSwitch.setChecked(true);
                            noBookSwitch.setChecked(true);
                            noRegimentalSwitch.setChecked(true);
                            leavedClassroomSwitch.setChecked(true);
                            valuableParticipationSwitch.setChecked(true);
                            citationSwitch.setChecked(true);
                            extraPointSwitch.setChecked(true);
                            goodWorkSwitch.setChecked(true);
                            bullyingSwitch.setChecked(true);
                            suspensionSwitch.setChecked(true);
                            noToolsSwitch.setChecked(true);

                        } else {

                            notWorkingSwitch.setChecked(false);
                            badBehaviourSwitch.setChecked(false);
                            disrespectSwitch.setChecked(false);
                            noHomeworkSwitch.setChecked(false);
                            noBookSwitch.setChecked(false);
                            noRegimentalSwitch.setChecked(false);
                            leavedClassroomSwitch.setChecked(false);
                            valuableParticipationSwitch.setChecked(false);
                            citationSwitch.setChecked(false);
                            extraPointSwitch.setChecked(false);
                            goodWorkSwitch.setChecked(false);
                            bullyingSwitch.setChecked(false);
                            suspensionSwitch.setChecked(false);
                            noToolsSwitch.setChecked(false);

                        }

                        // Keys are written from the switches' states after the branch above, so
                        // all fourteen keys end up equal to isChecked. Example: turning select-all
                        // on writes true to every key, and turning it off writes false to every
                        // key.
                        if (notWorkingSwitch.isChecked()){
                            editor.putBoolean("not_working_activation", true);
                        } else {
                            editor.putBoolean("not_working_activation", false);
                        }
                        if (badBehaviourSwitch.isChecked()){
                            editor.putBoolean("bad_behaviour_activation", true);
                        } else {
                            editor.putBoolean("bad_behaviour_activation", false);
                        }
                        if (disrespectSwitch.isChecked()){
                            editor.putBoolean("disrespect_activation", true);
                        } else {
                            editor.putBoolean("disrespect_activation", false);
                        }
                        if (noHomeworkSwitch.isChecked()){
                            editor.putBoolean("no_homework_activation", true);
                        } else {
                            editor.putBoolean("no_homework_activation", false);
                        }
                        if (noBookSwitch.isChecked()){
                            editor.putBoolean("no_book_activation", true);
                        } else {
                            editor.putBoolean("no_book_activation", false);
                        }
                        if (noRegimentalSwitch.isChecked()){
                            editor.putBoolean("no_regimental_activation", true);
                        } else {
                            editor.putBoolean("no_regimental_activation", false);
                        }
                        if (leavedClassroomSwitch.isChecked()){
                            editor.putBoolean("leaved_classroom_activation", true);
                        } else {
                            editor.putBoolean("leaved_classroom_activation", false);
                        }
                        if (valuableParticipationSwitch.isChecked()){
                            editor.putBoolean("participacion_valiosa_activation", true);
                        } else {
                            editor.putBoolean("participacion_valiosa_activation", false);
                        }
                        if (citationSwitch.isChecked()){
                            editor.putBoolean("citatorio_activation", true);
                        } else {
                            editor.putBoolean("citatorio_activation", false);
                        }
                        if (extraPointSwitch.isChecked()){
                            editor.putBoolean("punto_extra_activation", true);
                        } else {
                            editor.putBoolean("punto_extra_activation", false);
                        }
                        if (goodWorkSwitch.isChecked()){
                            editor.putBoolean("buen_trabajo_activation", true);
                        } else {
                            editor.putBoolean("buen_trabajo_activation", false);
                        }
                        if (bullyingSwitch.isChecked()){
                            editor.putBoolean("bullying_activation", true);
                        } else {
                            editor.putBoolean("bullying_activation", false);
                        }
                        if (suspensionSwitch.isChecked()){
                            editor.putBoolean("suspension_activation", true);
                        } else {
                            editor.putBoolean("suspension_activation", false);
                        }
                        if (noToolsSwitch.isChecked()){
                            editor.putBoolean("no_tools_activation", true);
                        } else {
                            editor.putBoolean("no_tools_activation", false);
                        }
                        // apply updates the in-memory preferences at once and writes the file
                        // asynchronously. Reads later in this process see the new values right
                        // away.
                        editor.apply();
                    }
                }
        );

        // All fourteen switches start cleared, and the reads below then set each one from its
        // stored key.
        notWorkingSwitch.setChecked(false);
        badBehaviourSwitch.setChecked(false);
        disrespectSwitch.setChecked(false);
        noHomeworkSwitch.setChecked(false);
        noBookSwitch.setChecked(false);
        noRegimentalSwitch.setChecked(false);
        leavedClassroomSwitch.setChecked(false);
        valuableParticipationSwitch.setChecked(false);
        citationSwitch.setChecked(false);
        extraPointSwitch.setChecked(false);
        goodWorkSwitch.setChecked(false);
        bullyingSwitch.setChecked(false);
        suspensionSwitch.setChecked(false);
        noToolsSwitch.setChecked(false);

        // Each key defaults to true when absent, so on a first run with no stored values all
        // fourteen switches come up checked. Example: if only disrespect_activation is stored as
        // false, that switch is off and the other thirteen are on.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        if (prefs.getBoolean("not_working_activation", true)){
            notWorkingSwitch.setChecked(true);
        } else {
            notWorkingSwitch.setChecked(false);
        }
        if (prefs.getBoolean("bad_behaviour_activation", true)){
            badBehaviourSwitch.setChecked(true);
        } else {
            badBehaviourSwitch.setChecked(false);
        }
        if (prefs.getBoolean("disrespect_activation", true)){
            disrespectSwitch.setChecked(true);
        } else {
            disrespectSwitch.setChecked(false);
        }
        if (prefs.getBoolean("no_homework_activation", true)){
            noHomeworkSwitch.setChecked(true);
        } else {
            noHomeworkSwitch.setChecked(false);
        }
        if (prefs.getBoolean("no_book_activation", true)){
            noBookSwitch.setChecked(true);
        } else {
            noBookSwitch.setChecked(false);
        }
        if (prefs.getBoolean("no_regimental_activation", true)){
            noRegimentalSwitch.setChecked(true);
        } else {
            noRegimentalSwitch.setChecked(false);
        }
        if (prefs.getBoolean("leaved_classroom_activation", true)){
            leavedClassroomSwitch.setChecked(true);
        } else {
            leavedClassroomSwitch.setChecked(false);
        }
        if (prefs.getBoolean("participacion_valiosa_activation", true)){
            valuableParticipationSwitch.setChecked(true);
        } else {
            valuableParticipationSwitch.setChecked(false);
        }
        if (prefs.getBoolean("citatorio_activation", true)){
            citationSwitch.setChecked(true);
        } else {
            citationSwitch.setChecked(false);
        }
        if (prefs.getBoolean("punto_extra_activation", true)){
            extraPointSwitch.setChecked(true);
        } else {
            extraPointSwitch.setChecked(false);
        }
        if (prefs.getBoolean("buen_trabajo_activation", true)){
            goodWorkSwitch.setChecked(true);
        } else {
            goodWorkSwitch.setChecked(false);
        }
        if (prefs.getBoolean("bullying_activation", true)){
            bullyingSwitch.setChecked(true);
        } else {
            bullyingSwitch.setChecked(false);
        }
        if (prefs.getBoolean("suspension_activation", true)){
            suspensionSwitch.setChecked(true);
        } else {
            suspensionSwitch.setChecked(false);
        }
        if (prefs.getBoolean("no_tools_activation", true)){
            noToolsSwitch.setChecked(true);
        } else {
            noToolsSwitch.setChecked(false);
        }

        // From here on, toggling a switch writes only its own key, with the same value as
        // isChecked. Each listener looks up the preferences file again when it runs instead of
        // reusing the one read above.
        notWorkingSwitch.setOnCheckedChangeListener(
                new SwitchView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchView switchView, boolean isChecked) {
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (isChecked){
                            editor.putBoolean("not_working_activation", true);
                        } else {
                            editor.putBoolean("not_working_activation", false);
                        }
                        // One apply per toggle. The key's new value is visible in memory
                        // immediately, and the file is written later.
                        editor.apply();
                    }
                }
        );
        badBehaviourSwitch.setOnCheckedChangeListener(
                new SwitchView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchView switchView, boolean isChecked) {
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (isChecked){
                            editor.putBoolean("bad_behaviour_activation", true);
                        } else {
                            editor.putBoolean("bad_behaviour_activation", false);
                        }
                        editor.apply();
                    }
                }
        );
        disrespectSwitch.setOnCheckedChangeListener(
                new SwitchView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchView switchView, boolean isChecked) {
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (isChecked){
                            editor.putBoolean("disrespect_activation", true);
                        } else {
                            editor.putBoolean("disrespect_activation", false);
                        }
                        editor.apply();
                    }
                }
        );
        noHomeworkSwitch.setOnCheckedChangeListener(
                new SwitchView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchView switchView, boolean isChecked) {
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (isChecked){
                            editor.putBoolean("no_homework_activation", true);
                        } else {
                            editor.putBoolean("no_homework_activation", false);
                        }
                        editor.apply();
                    }
                }
        );
        noBookSwitch.setOnCheckedChangeListener(
                new SwitchView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchView switchView, boolean isChecked) {
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (isChecked){
                            editor.putBoolean("no_book_activation", true);
                        } else {
                            editor.putBoolean("no_book_activation", false);
                        }
                        editor.apply();
                    }
                }
        );
        noRegimentalSwitch.setOnCheckedChangeListener(
                new SwitchView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchView switchView, boolean isChecked) {
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (isChecked){
                            editor.putBoolean("no_regimental_activation", true);
                        } else {
                            editor.putBoolean("no_regimental_activation", false);
                        }
                        editor.apply();
                    }
                }
        );
        leavedClassroomSwitch.setOnCheckedChangeListener(
                new SwitchView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchView switchView, boolean isChecked) {
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (isChecked){
                            editor.putBoolean("leaved_classroom_activation", true);
                        } else {
                            editor.putBoolean("leaved_classroom_activation", false);
                        }
                        editor.apply();
                    }
                }
        );
        // Several keys use different wording from their switch fields:
        // valuableParticipationSwitch, citationSwitch, extraPointSwitch and goodWorkSwitch store
        // under participacion_valiosa_activation, citatorio_activation, punto_extra_activation and
        // buen_trabajo_activation. Search by key string when tracing these settings.
        valuableParticipationSwitch.setOnCheckedChangeListener(
                new SwitchView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchView switchView, boolean isChecked) {
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (isChecked){
                            editor.putBoolean("participacion_valiosa_activation", true);
                        } else {
                            editor.putBoolean("participacion_valiosa_activation", false);
                        }
                        editor.apply();
                    }
                }
        );
        citationSwitch.setOnCheckedChangeListener(
                new SwitchView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchView switchView, boolean isChecked) {
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (isChecked){
                            editor.putBoolean("citatorio_activation", true);
                        } else {
                            editor.putBoolean("citatorio_activation", false);
                        }
                        editor.apply();
                    }
                }
        );
        extraPointSwitch.setOnCheckedChangeListener(
                new SwitchView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchView switchView, boolean isChecked) {
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (isChecked){
                            editor.putBoolean("punto_extra_activation", true);
                        } else {
                            editor.putBoolean("punto_extra_activation", false);
                        }
                        editor.apply();
                    }
                }
        );
        goodWorkSwitch.setOnCheckedChangeListener(
                new SwitchView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchView switchView, boolean isChecked) {
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (isChecked){
                            editor.putBoolean("buen_trabajo_activation", true);
                        } else {
                            editor.putBoolean("buen_trabajo_activation", false);
                        }
                        editor.apply();
                    }
                }
        );
        bullyingSwitch.setOnCheckedChangeListener(
                new SwitchView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchView switchView, boolean isChecked) {
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (isChecked){
                            editor.putBoolean("bullying_activation", true);
                        } else {
                            editor.putBoolean("bullying_activation", false);
                        }
                        editor.apply();
                    }
                }
        );
        suspensionSwitch.setOnCheckedChangeListener(
                new SwitchView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchView switchView, boolean isChecked) {
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (isChecked){
                            editor.putBoolean("suspension_activation", true);
                        } else {
                            editor.putBoolean("suspension_activation", false);
                        }
                        editor.apply();
                    }
                }
        );
        noToolsSwitch.setOnCheckedChangeListener(
                new SwitchView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchView switchView, boolean isChecked) {
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (isChecked){
                            editor.putBoolean("no_tools_activation", true);
                        } else {
                            editor.putBoolean("no_tools_activation", false);
                        }
                        editor.apply();
                    }
                }
        );

    }

    /**
     * This checks purchases in the background. It shows a progress dialog meanwhile, stores the
     * purchase state in preferences and fields, and then wires the fourteen edit buttons according
     * to fullAccessFlag. It implements BillingProcessor.IBillingHandler only to be passed as the
     * listener to the BillingProcessor, and every callback is empty.
     */
    public class PurchaseCheckTask extends
            AsyncTask<Object, Object, Object> implements BillingProcessor.IBillingHandler {

        /**
         * Holds the processor created by the most recent queryPurchases call. queryPurchases
         * replaces it on every call.
         */
        BillingProcessor billingProcessor;

        /**
         * Built with the activity as its context when the task object is constructed. onPreExecute
         * shows it and the end of onPostExecute dismisses it.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(ActivationActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The message is set before show(), so it is already in place when the dialog first
            // appears.
            progressDialog.setMessage(getResources().getString(R.string.wait_pdf));
            try {
                progressDialog.show();
            } catch (Exception e) {
                //dialog wasn't opened
                Log.w("dialog_not_opened", e.toString());
            }
        }

        @Override
        protected Object doInBackground(Object... objects) {

            try {
                if (BillingProcessor.isIabServiceAvailable(ActivationActivity
                        .this)) {
                    // Assigns the outer field. queryPurchases never returns null, so after this
                    // line the check below is true whenever the service was available.
                    purchasedFlags = queryPurchases(ActivationActivity.this);
                }

                // When purchasedFlags is null, no key or field is touched. Earlier stored values
                // stay in preferences, and the int fields keep their defaults.
                if (purchasedFlags != null) {
                    SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name),
                            MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();

                    // Any single purchase among the five unlocks all three one-time flags.
                    // Example: if only the annual subscription is active, the flags are false,
                    // false, false, false, true. cero_publicidad, pasapuntos_infinitos and
                    // acceso_total then become 1, suscripcion_semestral becomes 0 and
                    // suscripcion_anual becomes 1. With none active, all five keys and fields
                    // become 0.
                    if ((!purchasedFlags[0]) &&
                            (!purchasedFlags[1]) &&
                            (!purchasedFlags[2]) &&
                            (!purchasedFlags[3]) &&
                            (!purchasedFlags[4])) {
                        editor.putInt("cero_publicidad", 0);
                        adFreeFlag = 0;
                        editor.putInt("pasapuntos_infinitos", 0);
                        unlimitedPointsFlag = 0;
                        editor.putInt("acceso_total", 0);
                        fullAccessFlag = 0;
                        editor.putInt("suscripcion_semestral", 0);
                        semesterSubscriptionFlag = 0;
                        editor.putInt("suscripcion_anual", 0);
                        annualSubscriptionFlag = 0;
                    } else {
                        // In this branch the three unlock keys become 1 whichever product was
                        // found. Only the two subscription keys follow their own slots.
                        editor.putInt("cero_publicidad", 1);
                        editor.putInt("pasapuntos_infinitos", 1);
                        editor.putInt("acceso_total", 1);
                        // Slot 3 is the semester subscription and slot 4 the annual one. Each
                        // one's key and field are set together so they cannot disagree.
                        if (purchasedFlags[3]){
                            editor.putInt("suscripcion_semestral", 1);
                            semesterSubscriptionFlag = 1;
                        } else {
                            editor.putInt("suscripcion_semestral", 0);
                            semesterSubscriptionFlag = 0;
                        }
                        if (purchasedFlags[4]){
                            editor.putInt("suscripcion_anual", 1);
                            annualSubscriptionFlag = 1;
                        } else {
                            editor.putInt("suscripcion_anual", 0);
                            annualSubscriptionFlag = 0;
                        }
                        // These three fields are set after the subscription checks, but all five
                        // are assigned before onPostExecute reads fullAccessFlag.
                        adFreeFlag = 1;
                        unlimitedPointsFlag = 1;
                        fullAccessFlag = 1;
                    }
                    // A single apply covers all five keys, so they change together in memory.
                    editor.apply();
                }

            } catch (Exception e) {
                // Any exception in the block above is logged here, including one from preferences.
                // Fields assigned before the failure keep their new values. The inner try keeps a
                // failed Toast from escaping the worker thread; that failure is only logged.
                Log.w("Error_main_isIabSerAva", e.toString());
                try {
                    Toast.makeText(getApplicationContext(), "Billing error", Toast.LENGTH_SHORT)
                            .show();
                } catch (Exception e2) {
                    Log.w("TOAST_error", e2.toString());
                }
            }
            // The result is always null. Callers read the outer fields instead.
            return null;
        }

        /**
         * Builds a five-slot result in the same order as the outer purchasedFlags field. A slot is
         * true only when the library returns details for that product id and the purchase state
         * has ordinal 0. Runs synchronously on the calling thread, here the AsyncTask worker. If
         * any call throws, the slots found so far stay true and the rest stay false, and the array
         * is still returned, never null.
         */
        public boolean[] queryPurchases(Activity activity) {
            // This local array has the same name as the outer field; the caller assigns the
            // returned array to the field.
            boolean[] purchasedFlags = {false, false, false, false, false};

            try {

                // A new processor is created on every query and released by release() at the end of a
                // query that did not throw.
                billingProcessor = new BillingProcessor(activity,
                        "YOUR_PLAY_LICENSE_KEY", this);
                // initialize() is called once, before any product lookup.
                billingProcessor.initialize();
                // Slot 0 is pasapuntos_infinitos. The one-time products here are read with
                // getPurchaseTransactionDetails.
                TransactionDetails details =
                        billingProcessor.getPurchaseTransactionDetails("pasapuntos_infinitos");

                // details is null when the library has no record of the product. Because of the
                // null check first, the chained field access runs only for products that were
                // found. Ordinal 0 is the first constant of PurchaseState, the only state this
                // method counts as bought.
                if (details != null && details.purchaseInfo.purchaseData.purchaseState.ordinal() == 0) {
                    purchasedFlags[0] = true;
                }

                details =
                        billingProcessor.getPurchaseTransactionDetails("cero_publicidad");

                // Slot 1 follows the same rule, for the cero_publicidad product.
                if (details != null && details.purchaseInfo.purchaseData.purchaseState.ordinal() == 0) {
                    purchasedFlags[1] = true;
                }

                details =
                        billingProcessor.getPurchaseTransactionDetails("acceso_total");

                // Slot 2 follows the same rule, for the acceso_total product.
                if (details != null && details.purchaseInfo.purchaseData.purchaseState.ordinal() == 0) {
                    purchasedFlags[2] = true;
                }

                // The two subscriptions are looked up with getSubscriptionTransactionDetails, while
                // the three one-time products above use getPurchaseTransactionDetails. Keep each
                // product id with its own lookup.
                details =
                        billingProcessor.getSubscriptionTransactionDetails("suscripcion_semestral");

                // For subscriptions the state check is nested, so whenever details exist the log
                // line records the resulting slot, whether true or false.
                if (details != null){
                    if (details.purchaseInfo.purchaseData.purchaseState.ordinal() == 0) {
                        purchasedFlags[3] = true;
                    }
                    String flagD = "" + purchasedFlags[3];
                    Log.w("suscripcion_sem_det", flagD);
                }

                details =
                        billingProcessor.getSubscriptionTransactionDetails("suscripcion_anual");

                // Slot 4, the annual subscription, follows the same pattern as slot 3.
                if (details != null){
                    if (details.purchaseInfo.purchaseData.purchaseState.ordinal() == 0) {
                        purchasedFlags[4] = true;
                    }
                    String flagD = "" + purchasedFlags[4];
                    Log.w("suscripcion_anual_det", flagD);
                }

                // release() runs only when every query above finished without throwing. An exception
                // skips straight to the catch block.
                if (billingProcessor != null) {
                    billingProcessor.release();
                }

            } catch (Exception e) {
                Log.w("Error_billingProcessor", e.toString());
            }
            // Always returns the local array, even after the catch above.
            return purchasedFlags;
        }

        /**
         * None of the four IBillingHandler callbacks does anything. queryPurchases reads results
         * with direct getter calls after initialize instead of reacting to these events.
         */
        @Override
        public void onPurchaseHistoryRestored() {
        }

        @Override
        public void onBillingInitialized() {
        }

        @Override
        public void onProductPurchased(String s, TransactionDetails transactionDetails) {
        }

        @Override
        public void onBillingError(int i, Throwable throwable) {
        }

         /**
          * Builds a new dialog on each tap. Buy opens InAppProductsActivity, and Cancel has a null
          * listener, so it only closes the dialog. It is called only from the locked-branch click
          * listeners in onPostExecute, which run on the main thread.
          */
         void showPurchaseDialog(){

             // The dialog is tied to the activity, not the task, so it can still be shown after
             // the task has finished.
             new AlertDialog.Builder(ActivationActivity
                     .this)
                     .setTitle(getString(R.string.inapp_products))
                     .setMessage((getString(R.string.wannapurchase)))
                     .setPositiveButton(getString(R.string.button_buy),
                             new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     Intent purchaseIntent = new Intent(ActivationActivity
                                             .this, InAppProductsActivity.class);
                                     // This activity stays on the back stack. When the user
                                     // returns, onResume reloads the concepts, but the purchase
                                     // check is not run again, so the edit buttons keep the
                                     // purchase-prompt listeners until the activity is created
                                     // again.
                                     startActivity(purchaseIntent);
                                 }
                             })
                     .setNegativeButton(getString(R.string.cancel), null)
                     .setIcon(getDrawable(R.drawable.gold_icon))
                     .show();
         }

        @Override
        protected void onPostExecute(Object o) {

            super.onPostExecute(o);

            if (fullAccessFlag == 1) {
                // Each launcher sends the 1-based concept number, a graph flag and previous_name,
                // and uses request code 100 plus the concept number, from 101 to 114. The name is
                // read when the button is clicked, not when the listener is set, so a reload in
                // onResume is always used.
                editConcept1Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ActivationActivity.this,
                                        EditConceptActivity.class);
                                editIntent.putExtra("concept", 1);
                                // graph is true for concepts 1, 2, 3, 6, 7, 8, 12 and 14, and
                                // false for concepts 4, 5, 9, 10, 11 and 13.
                                editIntent.putExtra("graph", true);
                                String previousName;
                                // An empty stored name falls back to a fixed string resource for
                                // each concept. Example: if conceptNames[0] is empty, the
                                // not_working string is sent as previous_name.
                                if (!(conceptNames[0].equals(""))) {
                                    previousName = conceptNames[0];
                                } else {
                                    previousName = getString(R.string.not_working);
                                }
                                editIntent.putExtra("previous_name", previousName);
                                // Request code 101 is 100 plus concept 1. The buttons below follow
                                // the same pattern up to 114.
                                startActivityForResult(editIntent, 101);
                            }
                        }
                );

                editConcept2Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ActivationActivity.this,
                                        EditConceptActivity.class);
                                editIntent.putExtra("concept", 2);
                                editIntent.putExtra("graph", true);
                                String previousName;
                                if (!(conceptNames[1].equals(""))) {
                                    previousName = conceptNames[1];
                                } else {
                                    previousName = getString(R.string.disrespect);
                                }
                                editIntent.putExtra("previous_name", previousName);
                                startActivityForResult(editIntent, 102);
                            }
                        }
                );

                editConcept3Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ActivationActivity.this,
                                        EditConceptActivity.class);
                                editIntent.putExtra("concept", 3);
                                editIntent.putExtra("graph", true);
                                String previousName;
                                if (!(conceptNames[2].equals(""))) {
                                    previousName = conceptNames[2];
                                } else {
                                    previousName = getString(R.string.bad_behaviour);
                                }
                                editIntent.putExtra("previous_name", previousName);
                                startActivityForResult(editIntent, 103);
                            }
                        }
                );

                editConcept4Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ActivationActivity.this,
                                        EditConceptActivity.class);
                                editIntent.putExtra("concept", 4);
                                // Concept 4 is one of those sent with graph false. Apart from that
                                // and its default string, it matches the others.
                                editIntent.putExtra("graph", false);
                                String previousName;
                                if (!(conceptNames[3].equals(""))) {
                                    previousName = conceptNames[3];
                                } else {
                                    previousName = getString(R.string.no_homework);
                                }
                                editIntent.putExtra("previous_name", previousName);
                                startActivityForResult(editIntent, 104);
                            }
                        }
                );

                editConcept5Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ActivationActivity.this,
                                        EditConceptActivity.class);
                                editIntent.putExtra("concept", 5);
                                editIntent.putExtra("graph", false);
                                String previousName;
                                if (!(conceptNames[4].equals(""))) {
                                    previousName = conceptNames[4];
                                } else {
                                    previousName = getString(R.string.no_book);
                                }
                                editIntent.putExtra("previous_name", previousName);
                                startActivityForResult(editIntent, 105);
                            }
                        }
                );

                editConcept6Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ActivationActivity.this,
                                        EditConceptActivity.class);
                                editIntent.putExtra("concept", 6);
                                editIntent.putExtra("graph", true);
                                String previousName;
                                if (!(conceptNames[5].equals(""))) {
                                    previousName = conceptNames[5];
                                } else {
                                    previousName = getString(R.string.no_regimental);
                                }
                                editIntent.putExtra("previous_name", previousName);
                                startActivityForResult(editIntent, 106);
                            }
                        }
                );

                editConcept7Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ActivationActivity.this,
                                        EditConceptActivity.class);
                                editIntent.putExtra("concept", 7);
                                editIntent.putExtra("graph", true);
                                String previousName;
                                if (!(conceptNames[6].equals(""))) {
                                    previousName = conceptNames[6];
                                } else {
                                    previousName = getString(R.string.leaved_classroom);
                                }
                                editIntent.putExtra("previous_name", previousName);
                                startActivityForResult(editIntent, 107);
                            }
                        }
                );

                editConcept8Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ActivationActivity.this,
                                        EditConceptActivity.class);
                                editIntent.putExtra("concept", 8);
                                editIntent.putExtra("graph", true);
                                String previousName;
                                if (!(conceptNames[7].equals(""))) {
                                    previousName = conceptNames[7];
                                } else {
                                    previousName = getString(R.string.participacion_valiosa);
                                }
                                editIntent.putExtra("previous_name", previousName);
                                startActivityForResult(editIntent, 108);
                            }
                        }
                );

                editConcept9Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ActivationActivity.this,
                                        EditConceptActivity.class);
                                editIntent.putExtra("concept", 9);
                                editIntent.putExtra("graph", false);
                                String previousName;
                                if (!(conceptNames[8].equals(""))) {
                                    previousName = conceptNames[8];
                                } else {
                                    previousName = getString(R.string.citatorio);
                                }
                                editIntent.putExtra("previous_name", previousName);
                                startActivityForResult(editIntent, 109);
                            }
                        }
                );

                editConcept10Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ActivationActivity.this,
                                        EditConceptActivity.class);
                                editIntent.putExtra("concept", 10);
                                editIntent.putExtra("graph", false);
                                String previousName;
                                if (!(conceptNames[9].equals(""))) {
                                    previousName = conceptNames[9];
                                } else {
                                    previousName = getString(R.string.punto_extra);
                                }
                                editIntent.putExtra("previous_name", previousName);
                                startActivityForResult(editIntent, 110);
                            }
                        }
                );

                editConcept11Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ActivationActivity.this,
                                        EditConceptActivity.class);
                                editIntent.putExtra("concept", 11);
                                editIntent.putExtra("graph", false);
                                String previousName;
                                if (!(conceptNames[10].equals(""))) {
                                    previousName = conceptNames[10];
                                } else {
                                    previousName = getString(R.string.buen_trabajo);
                                }
                                editIntent.putExtra("previous_name", previousName);
                                startActivityForResult(editIntent, 111);
                            }
                        }
                );

                editConcept12Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ActivationActivity.this,
                                        EditConceptActivity.class);
                                editIntent.putExtra("concept", 12);
                                editIntent.putExtra("graph", true);
                                String previousName;
                                if (!(conceptNames[11].equals(""))) {
                                    previousName = conceptNames[11];
                                } else {
                                    previousName = getString(R.string.bullying);
                                }
                                editIntent.putExtra("previous_name", previousName);
                                startActivityForResult(editIntent, 112);
                            }
                        }
                );

                editConcept13Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ActivationActivity.this,
                                        EditConceptActivity.class);
                                editIntent.putExtra("concept", 13);
                                editIntent.putExtra("graph", false);
                                String previousName;
                                if (!(conceptNames[12].equals(""))) {
                                    previousName = conceptNames[12];
                                } else {
                                    previousName = getString(R.string.suspension);
                                }
                                editIntent.putExtra("previous_name", previousName);
                                startActivityForResult(editIntent, 113);
                            }
                        }
                );

                editConcept14Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ActivationActivity.this,
                                        EditConceptActivity.class);
                                editIntent.putExtra("concept", 14);
                                editIntent.putExtra("graph", true);
                                String previousName;
                                if (!(conceptNames[13].equals(""))) {
                                    previousName = conceptNames[13];
                                } else {
                                    previousName = getString(R.string.no_tools);
                                }
                                editIntent.putExtra("previous_name", previousName);
                                // The last launcher uses request code 114, which ends the 101 to
                                // 114 range.
                                startActivityForResult(editIntent, 114);
                            }
                        }
                );
            } else {
                // Locked branch: all fourteen buttons get the same behaviour, a purchase prompt,
                // whichever concept is tapped. No concept data is read on this path.
                editConcept1Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPurchaseDialog();
                            }
                        }
                );

                editConcept2Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPurchaseDialog();
                            }
                        }
                );

                editConcept3Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPurchaseDialog();
                            }
                        }
                );

                editConcept4Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPurchaseDialog();
                            }
                        }
                );

                editConcept5Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPurchaseDialog();
                            }
                        }
                );

                editConcept6Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPurchaseDialog();
                            }
                        }
                );

                editConcept7Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPurchaseDialog();
                            }
                        }
                );

                editConcept8Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPurchaseDialog();
                            }
                        }
                );

                editConcept9Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPurchaseDialog();
                            }
                        }
                );

                editConcept10Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPurchaseDialog();
                            }
                        }
                );

                editConcept11Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPurchaseDialog();
                            }
                        }
                );

                editConcept12Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPurchaseDialog();
                            }
                        }
                );

                editConcept13Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPurchaseDialog();
                            }
                        }
                );

                editConcept14Button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPurchaseDialog();
                            }
                        }
                );

            }

            // The isShowing check is needed because show() in onPreExecute may have failed and
            // been caught, leaving nothing to dismiss.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

}
