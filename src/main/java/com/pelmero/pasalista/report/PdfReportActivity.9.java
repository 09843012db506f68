package com.pelmero.pasalista.report;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import java.util.ArrayList;

import com.pelmero.pasalista.R;
import core.data.model.entity.Student;
import mehdi.sakout.fancybuttons.FancyButton;

public class PdfReportActivity extends AppCompatActivity {

    EditText titleInput;
    AppCompatSpinner groupSpinner;
    CheckBox bullyingBox, suspensionBox, noToolsBox, attendanceBox, secondConceptBox, noRegimentalBox, noBookBox,
            noHomeworkBox, disrespectBox, badBehaviourBox, notWorkingBox, valuableParticipationBox, absences, eleventhConceptBox, btBox;
    FancyButton generateButton;
    AlertDialog progressDialog;
    String[] conceptNames = new String[14];
    String[] colLabels = new String[14];
    ArrayList<String> groupKeys;
    ArrayList<Integer> marcationIds;
    Integer[] absences_;
    Integer[] attendance;
    static SQLiteDatabase database;
    ArrayList<Student> students;
    String footerText;
    String subtitleText;
    String titleText;
    int selectedGroupPosition;
    int listId;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database is static and shared across instances, so destroying one activity closes it
        // for any other that still holds it.
        if(database!=null){
            if(database.isOpen()){
                database.close();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    // Each lookup returns one flag of the first student matching name and index, or false if none matches.
    public boolean lookupOptionA(ArrayList<Student> list, String name, String subject, String day, int index){
        for (Student student: list)
            if((student.getName().equals(name)&(student.getIndex()==index))){
                return student.isOptionA();
            }
        return false;
    }

    public boolean lookupOptionB(ArrayList<Student> list, String name, String subject, String day, int index){
        for (Student student: list)
            if((student.getName().equals(name)&(student.getIndex()==index))){
                return student.isOptionB();
            }
        return false;
    }

    public boolean lookupOptionC(ArrayList<Student> list, String name, String subject, String day, int index){
        for (Student student: list)
            if((student.getName().equals(name)&(student.getIndex()==index))){
                return student.isOptionC();
            }
        return false;
    }

    public boolean isAnyChecked(){
        // Non-short-circuit | reads every box, so all fifteen must be non-null before this is
        // called.
        if(attendanceBox.isChecked()|secondConceptBox.isChecked()|
                noRegimentalBox.isChecked()|noBookBox.isChecked()|
                noHomeworkBox.isChecked()|disrespectBox.isChecked()|
                badBehaviourBox.isChecked()|notWorkingBox.isChecked()|
                valuableParticipationBox.isChecked()|absences.isChecked()|
                eleventhConceptBox.isChecked()|btBox.isChecked()|
                bullyingBox.isChecked()|suspensionBox.isChecked()|
                noToolsBox.isChecked()){
            return true;
        }
        else{
            return false;
        }
    }

    public boolean lookupOptionD(ArrayList<Student> list, String name, String subject, String day, int index){
        for (Student student: list)
            if((student.getName().equals(name)&(student.getIndex()==index))){
                return student.isOptionD();
            }
        return false;
    }


    /**
     * Runs generatePdf off the UI thread; onPreExecute shows a progress dialog and onPostExecute
     * dismisses it and re-enables generateButton, so the button should be disabled before execute
     * is called.
     */
    public class PdfGenerationTask extends AsyncTask<Object, Object, Object> {
        /**
         * A separate dialog from the activity's progressDialog field, which this field shadows
         * inside the task.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(PdfReportActivity.this);

        @Override
        protected Object doInBackground(Object... strings) {
            try{
                generatePdf(titleText, subtitleText, footerText, listId);
            }
            catch(Exception e) {
                // The Toast is shown from the worker thread, which can itself throw; the inner
                // catch keeps that second failure from escaping, so the error is at least logged.
                try{
                    Toast.makeText(getApplicationContext(),"error_create_pdf_rep: " + e.toString(),Toast.LENGTH_LONG).show();
                    Log.w("error_create_pdf_rep", e.toString());
                }
                catch(Exception e2){
                    Log.w("error_create_pdf_rep", e2.toString());
                }
            }
            // The result is always null, including after a failure, so onPostExecute cannot tell
            // success from error.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            generateButton.setEnabled(true);
            // Checked first because onPause may already have dismissed the activity's own dialog,
            // and this separate dialog may not be showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.wait_pdf));
            progressDialog.show();
        }
    }
}
