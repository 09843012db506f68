package com.pelmero.pasalista.main;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Bare screen for now; its own issue gives it its behaviour.
 */
public class AddListActivity extends AppCompatActivity {
}
