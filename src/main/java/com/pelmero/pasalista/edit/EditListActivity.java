package com.pelmero.pasalista.edit;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Edit screen of one list (started with "nameSchool" or "name", "group", "subject" and "_list_id").
 */
public class EditListActivity extends AppCompatActivity {
}
