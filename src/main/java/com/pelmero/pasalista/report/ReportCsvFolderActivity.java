package com.pelmero.pasalista.report;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The folder screen of the CSV reports; its list comes with its own issue.
 */
public class ReportCsvFolderActivity extends AppCompatActivity {
}
