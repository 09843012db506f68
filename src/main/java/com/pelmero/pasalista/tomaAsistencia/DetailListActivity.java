package com.pelmero.pasalista.tomaAsistencia;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Attendance screen of one list (started from the lists page with "name", "group", "subject" and
 * "_list_id").
 */
public class DetailListActivity extends AppCompatActivity {

    // Set by AttendanceAdapter on every student card.
    static View.OnClickListener emptyClickListener;
}
