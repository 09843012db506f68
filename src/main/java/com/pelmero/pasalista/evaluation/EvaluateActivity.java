package com.pelmero.pasalista.evaluation;

import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Grading screen of one list (started with "name", "group", "subject" and "_list_id"). Its
 * students are shown by StudentEvaluationAdapter, which reads the two fields below.
 */
public class EvaluateActivity extends AppCompatActivity {

    // Lists the evaluations in the same order as the adapter's evaluations.
    Spinner evaluationSpinner;
    int listId;
}
