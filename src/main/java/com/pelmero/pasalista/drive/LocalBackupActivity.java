package com.pelmero.pasalista.drive;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The local backup and restore screen; its behaviour comes with its own issue.
 */
public class LocalBackupActivity extends AppCompatActivity {
}
