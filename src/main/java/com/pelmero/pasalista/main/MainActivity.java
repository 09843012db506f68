/*
 * Runs the app's home screen: a side drawer, a toolbar menu, two tabs built by TabsPagerAdapter, a
 * banner and a button that adds lists, all driven by purchase state read from the billing library.
 * refreshScreen runs in onCreate, and again in onResume whenever needsRefresh is set; it counts
 * rows in LISTAS and starts a PurchaseSyncTask. That task stores the purchase flags in fields and
 * shared preferences in the background, then on the main thread shows or hides the banner and
 * rebuilds the pager from those flags. A static SQLiteDatabase is opened lazily by several methods
 * and closed in onDestroy.
 */
package com.pelmero.pasalista.main;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.school.db.SchoolDatabaseHelper;
import app.school.data.model.FileEntry;
import app.school.data.model.ListItem;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import com.pelmero.pasalista.R;
import com.pelmero.pasalista.drive.DriveActivity;
import com.pelmero.pasalista.drive.LocalBackupActivity;
import com.pelmero.pasalista.report.CsvReportActivity;
import com.pelmero.pasalista.report.PdfReportActivity;
import com.pelmero.pasalista.report.ReportCsvFolderActivity;
import com.pelmero.pasalista.report.ReportPdfFolderActivity;
import com.pelmero.pasalista.subscribe.InAppProductsActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Registered in onCreate as the NavigationView listener, so drawer taps come to
 * onNavigationItemSelected. Every other entry point is a lifecycle callback, the options menu, a
 * permission result, a click listener or the inner PurchaseSyncTask.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so every MainActivity instance shares one connection. Each user first checks for
     * null or closed and reopens it through openDatabase, and onDestroy of any instance closes it
     * for all of them.
     */
    static SQLiteDatabase database;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    TextView userEmailView;
    FloatingActionButton fabAddList;
    TabLayout tabLayout;
    ViewPager2 pager;
    /**
     * Set to true by checkPurchases when either subscription is in the purchased state or is
     * auto-renewing. Nothing here sets it back to false, so once true it stays true for this
     * activity's life. onPostExecute uses it to show nav_purchase again.
     */
    boolean hasSubscription = false;
    /**
     * Five flags returned by checkPurchases, in the order pasapuntos_infinitos, cero_publicidad,
     * acceso_total, suscripcion_semestral, suscripcion_anual. It stays null until the billing
     * service is first reported available, and it keeps its last value when a later check is
     * skipped.
     */
    boolean[] purchaseFlags;
    /**
     * These int fields hold 0 or 1, written by PurchaseSyncTask.doInBackground on a background
     * thread. They are read on the main thread by onPostExecute, the list button, the drawer, the
     * options menu and createPagerAdapter. All start at 0, which every check here treats as not
     * purchased.
     */
    int adFree;
    int unlimitedPoints;
    int totalAccess;
    int hasPremium;
    int semesterSubscription;
    int annualSubscription;
    int activeSubscription;
    /**
     * Mirrors the arch_lists preference read in refreshScreen. True means the pager is built for
     * archived lists and the add button is hidden.
     */
    boolean archivedLists;
    /**
     * This static pair is read only by permission results 100 and 200. reportItems must hold
     * ListItem objects and selectedIndex must be a valid position in it when those results arrive;
     * neither field is assigned in this class.
     */
    static int selectedIndex;
    static ArrayList<Object> reportItems;
    /**
     * Row count of LISTAS, updated by refreshListCount and again on each list-button click for
     * users without premium or a subscription.
     */
    long listCount;
    /**
     * Free users may add a list while listCount is below this value. With 4, the fifth list needs
     * a purchase, because the click handler refuses when listCount >= 4.
     */
    int maxFreeLists = 4;
    ProgressBar progressBar;
    /**
     * Set before leaving for another screen, or after changing the archived filter, so that the
     * next onResume runs refreshScreen once and then clears it.
     */
    private boolean needsRefresh = false;
    /**
     * Banner that onPostExecute either loads or hides, depending on the purchase fields.
     */
    private AdView adView;
    /**
     * Kept so refreshScreen can tell whether the previous sync is still pending or running. An
     * AsyncTask instance can execute only once, so each new sync needs a new object.
     */
    PurchaseSyncTask purchaseTask;

    //Check if is Integer
    public static boolean isInteger(String s) {
        // Returns true for any text Integer.parseInt accepts except -1. So "42" and "-7" pass,
        // while "-1", "", "1.5", null and values beyond the int range such as 2147483648 all
        // return false; parseInt rejects null with the same NumberFormatException.
        try {
            return Integer.parseInt(s) != -1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Called from onCreate, and from onResume when needsRefresh is set. It starts a purchase sync
     * only if none exists yet or the last one is FINISHED, so a sync that is still pending or
     * running is never duplicated. The pager itself is rebuilt later, in that task's
     * onPostExecute.
     */
    private void refreshScreen() {
        refreshListCount();
        if (purchaseTask == null) {
            purchaseTask = new PurchaseSyncTask();
            purchaseTask.execute();
        } else if (purchaseTask.getStatus() == AsyncTask.Status.FINISHED) {
            purchaseTask = new PurchaseSyncTask();
            purchaseTask.execute();
        }

        // Uses the same preference file, named after the app_name string, as the rest of this
        // class. archivedLists is assigned here on the main thread, before the new task's
        // onPostExecute can run there, so createPagerAdapter sees the value read now.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        archivedLists = prefs.getBoolean("arch_lists", false);

        // Adding lists is offered only in the active view. INVISIBLE, unlike GONE, keeps the
        // button's layout space.
        if (!archivedLists) {
            fabAddList.setVisibility(View.VISIBLE);
        } else {
            fabAddList.setVisibility(View.INVISIBLE);
        }

        // The header shows the user_email preference, or an empty string when none is stored. It
        // is reread on every refresh, so an e-mail saved by another screen appears once
        // needsRefresh brings the user back here.
        View headerView = navigationView.getHeaderView(0);
        userEmailView = headerView.findViewById(R.id.tv_user);
        userEmailView.setText(prefs.getString("user_email", ""));

    }

    /**
     * Rewrites icon columns of CONCEPTS that hold numeric strings into icon names, using
     * iconNameForResId. Column 0 is read as the row id, column 3 as the icon and column 5 as the
     * opposite icon, so it depends on that column order from SELECT *. A row with either icon null
     * is only logged and left untouched, even when its other value is numeric. Any exception ends
     * the whole loop and is only logged, so later rows keep their old values until the next
     * onCreate.
     */
    private void fixIconNames() {


        // onCreate calls this before anything else touches the database, so this is usually where
        // the shared connection is first opened.
        if (database == null || !database.isOpen()) {
            openDatabase();
        }
        String icon;
        String oposite_icon;

        // try-with-resources closes the cursor even when an update throws. The UPDATE statements
        // run on the same connection while this cursor is still open over the table.
        try (Cursor c = database.rawQuery("SELECT * FROM CONCEPTS", null)) {

            // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
            // never runs.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                int idx = c.getInt(0);
                icon = c.getString(3);
                oposite_icon = c.getString(5);
                Log.w("prev_data index ", "" + idx);

                if (icon == null || oposite_icon == null) {
                    if (icon == null) {
                        Log.w("prev_data ", "icon_null");
                    } else {
                        Log.w("prev_data ", icon);
                    }
                    if (oposite_icon == null) {
                        Log.w("prev_data ", "oposite_icon_null");
                    } else {
                        Log.w("prev_data ", oposite_icon);
                    }
                } else {
                    Log.w("prev_data ", icon);
                    Log.w("prev_data ", oposite_icon);

                    // Only values that parse as an int are looked up. A value already turned into
                    // a name fails isInteger and is skipped, so running this at every start leaves
                    // converted rows alone. Example: a value equal to resIds[0] becomes
                    // iconNames[0], giving UPDATE CONCEPTS SET _ICON = 'ic_about' WHERE _id = idx.
                    if (isInteger(icon)) {
                        String name_icon = iconNameForResId(icon);
                        // error is the sentinel for a number missing from the table; such a value
                        // stays in the column as it was.
                        if (!name_icon.equals("error")) {
                            String sql_icon = "UPDATE CONCEPTS SET _ICON = '" + name_icon + "'  WHERE _id = " + idx;
                            database.execSQL(sql_icon);
                            Log.w("correccion ", name_icon);
                            Log.w("correccion ", oposite_icon);
                        }
                    }

                    // Same conversion for the _ICON_OPOSITE column, done whether or not _ICON was
                    // converted for this row.
                    if (isInteger(oposite_icon)) {
                        String name_icon = iconNameForResId(oposite_icon);
                        if (!name_icon.equals("error")) {
                            String sql_opost = "UPDATE CONCEPTS SET _ICON_OPOSITE = '" + name_icon + "'  WHERE _id = " + idx;
                            database.execSQL(sql_opost);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            Log.w("error:", ex.toString());
        }


    }

    /**
     * Access counts as granted when any of totalAccess, activeSubscription or hasPremium is 1. The
     * non-short-circuit | evaluates all three but gives the same result as ||. For example, with
     * only hasPremium set, accessGranted is 1 and the adapter gets 1.
     */
    private TabsPagerAdapter createPagerAdapter() {
        int accessGranted = (totalAccess == 1 | activeSubscription == 1 | hasPremium == 1) ? 1 : 0;
        return new TabsPagerAdapter(this, archivedLists, accessGranted);
    }

    /**
     * Opens or creates the database through SchoolDatabaseHelper and stores it in the static field
     * that all instances share.
     */
    private void openDatabase() {
        SchoolDatabaseHelper dbHelper = new SchoolDatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
    }


    /**
     * Maps a stored numeric string to an icon name by position: the index where resId equals an
     * entry of resIds selects the entry of iconNames at the same index. The two arrays are paired
     * only by order, so adding, removing or reordering an entry in one of them without the other
     * shifts every later mapping. The comparison is exact string equality, so leading zeros or
     * spaces give no match, and no match returns the sentinel error.
     */
    private String iconNameForResId(String resId) {
        String[] iconNames = {
                "ic_about", "ic_add_light", "ic_alarm_dark", "ic_alarm_light",
                "ic_alfa_dark", "ic_alfa_light", "ic_appearance", "ic_arrow_back_dark",
                "ic_arrow_back_ligth", "ic_arrow_forward_dark", "ic_arrow_forward_light", "ic_atom_dark",
                "ic_atom_light", "ic_bart_dark", "ic_bart_light", "ic_batman_dark",
                "ic_batman_light", "ic_bell_dark", "ic_bell_light", "ic_beta_dark",
                "ic_beta_light", "ic_birthday", "ic_blog_dark", "ic_blog_light",
                "ic_brush_dark", "ic_brush_light", "ic_building_dark", "ic_building_light",
                "ic_bulb_dark", "ic_bulb_light", "ic_bullying_dark", "ic_bullying_light",
                "ic_camera_dark", "ic_camera_light", "ic_captain_dark", "ic_captain_light",
                "ic_card_dark", "ic_card_light", "ic_chef_dark", "ic_chef_light",
                "ic_cite_dark", "ic_cite_light", "ic_clic", "ic_clock_dark",
                "ic_clock_light", "ic_cone_dark", "ic_cone_light", "ic_contract_dark",
                "ic_contract_light", "ic_csv", "ic_csv_dark", "ic_delete_light",
                "ic_diagram_dark", "ic_diagram_light", "ic_document", "ic_down_dark",

                "ic_down_light", "ic_download", "ic_download_light", "ic_drive",
                "ic_edit", "ic_exam_dark", "ic_exam_light", "ic_expand_less",
                "ic_expand_more", "ic_extra_dark", "ic_extra_light", "ic_eye_dark",
                "ic_eye_light", "ic_facebook_dark", "ic_facebook_light", "ic_falta_de_respeto_desactivado",

                "ic_falta_de_respeto_light", "ic_flag_dark", "ic_flag_light", "ic_flower_dark",
                "ic_flower_light", "ic_fork_dark", "ic_fork_light", "ic_general_statistic",
                "ic_general_statistic_light", "ic_gift_dark", "ic_gift_light", "ic_good_work_dark",
                "ic_good_work_light", "ic_google_plus_dark", "ic_google_plus_light", "ic_group_dark",

                "ic_group_light", "ic_hand_dark", "ic_hand_light", "ic_happy",
                "ic_happy_dark", "ic_happy_light", "ic_hearth_dark", "ic_hearth_light",
                "ic_help_dark", "ic_hide_annotations", "ic_info_black_24dp", "ic_input_dark",
                "ic_input_light", "ic_instagram_dark", "ic_instagram_light", "ic_ironman_dark",

                "ic_ironman_light", "ic_laptop_dark", "ic_laptop_light", "ic_launcher_background",
                "ic_learning_dark", "ic_learning_light", "ic_linkedin_dark", "ic_linkedin_light",
                "ic_location_dark", "ic_location_light", "ic_lupa_dark", "ic_lupa_light",
                "ic_maintenance_dark", "ic_maintenance_light", "ic_mala_conducta_desactivado", "ic_mala_conducta_light",

                "ic_man_dark", "ic_man_light", "ic_mario_dark", "ic_mario_light",
                "ic_medal_dark", "ic_medal_light", "ic_menu_share", "ic_messenger_dark",
                "ic_messenger_light", "ic_minus_one_dark", "ic_minus_one_light", "ic_money_dark",
                "ic_money_ligth", "ic_more", "ic_moto_dark", "ic_moto_light",

                "ic_mouse_dark", "ic_mouse_light", "ic_movie_dark", "ic_movie_light",
                "ic_mtrl_chip_checked_black", "ic_mtrl_chip_checked_circle", "ic_mtrl_chip_close_circle", "ic_mu_dark",
                "ic_mu_light", "ic_music_dark", "ic_music_light", "ic_nature_dark",
                "ic_nature_light", "ic_navigation_dark", "ic_navigation_light", "ic_no_tools_dark",

                "ic_no_tools_light", "ic_no_trabaja_desactivado", "ic_no_trabaja_light", "ic_not_dark",
                "ic_not_light", "ic_notifications_black_24dp", "ic_palette_dark", "ic_palette_light",
                "ic_panorama_dark", "ic_panorama_light", "ic_payment_dark", "ic_payment_light",
                "ic_pdf", "ic_people_dark", "ic_people_light", "ic_person_dark",

                "ic_person_light", "ic_pets_dark", "ic_pets_light", "ic_phone_dark",
                "ic_phone_light", "ic_pi_dark", "ic_pi_light", "ic_pie_dark",
                "ic_pie_light", "ic_pin_dark", "ic_pin_light", "ic_pinterest_dark",
                "ic_pinterest_light", "ic_play_dark", "ic_play_light", "ic_playground_dark",

                "ic_playground_light", "ic_plus", "ic_pool_dark", "ic_pool_light",
                "ic_power_dark", "ic_power_light", "ic_priority_dark", "ic_priority_light",
                "ic_privacy_policy_light", "ic_public_dark", "ic_public_light", "ic_purchase",
                "ic_pushups_dark", "ic_pushups_light", "ic_r2d2_dark", "ic_r2d2_light",

                "ic_radio_dark", "ic_radio_light", "ic_rate_us", "ic_read_dark",
                "ic_read_light", "ic_refresh", "ic_refresh_light", "ic_remove_dark",
                "ic_remove_light", "ic_report2_dark", "ic_report2_light", "ic_report_dark",
                "ic_report_light", "ic_reward", "ic_rugby_dark", "ic_rugby_light",

                "ic_sad", "ic_sad_dark", "ic_sad_light", "ic_salio_sin_permiso_desactivado",
                "ic_salio_sin_permiso_light", "ic_save", "ic_save_light", "ic_school_dark",
                "ic_school_light", "ic_security_dark", "ic_security_light", "ic_settings",
                "ic_share_light", "ic_show_annotations", "ic_sin_libro_desactivado", "ic_sin_libro_light",

                "ic_sin_tarea_desactivado", "ic_sin_tarea_light", "ic_sin_uniforme_desactivado", "ic_sin_uniforme_light",
                "ic_singing_dark", "ic_singing_light", "ic_smoke_dark", "ic_smoke_light",
                "ic_sonic_dark", "ic_sonic_light", "ic_spa_dark", "ic_spa_light",
                "ic_star_dark", "ic_star_light", "ic_statistic", "ic_subscription",

                "ic_superman_dark", "ic_superman_light", "ic_suspension_dark", "ic_suspension_light",
                "ic_sync_black_24dp", "ic_thunder_dark", "ic_thunder_light", "ic_toolbox_dark",
                "ic_toolbox_light", "ic_tutorials", "ic_twitter_dark", "ic_twitter_light",
                "ic_txt_dark", "ic_university_dark", "ic_university_light", "ic_upload",


                "ic_view", "ic_voice_dark", "ic_voice_light", "ic_worker_dark",
                "ic_worker_light", "ic_youtube_dark", "ic_youtube_light", "ic_zero"


        };

        String[] resIds = {
                "2131230861", "2131230862", "2131230863", "2131230864",
                "2131230865", "2131230866", "2131230867", "2131230868",
                "2131230869", "2131230870", "2131230871", "2131230872",
                "2131230873", "2131230874", "2131230875", "2131230876",
                "2131230877", "2131230878", "2131230879", "2131230880",
                "2131230881", "2131230882", "2131230883", "2131230884",
                "2131230885", "2131230886", "2131230887", "2131230888",
                "2131230889", "2131230890", "2131230891", "2131230892",
                "2131230893", "2131230894", "2131230895", "2131230896",
                "2131230897", "2131230898", "2131230899", "2131230900",
                "2131230901", "2131230902", "2131230903", "2131230904",
                "2131230905", "2131230906", "2131230907", "2131230908",
                "2131230909", "2131230910", "2131230911", "2131230912",
                "2131230913", "2131230914", "2131230915", "2131230916",
                "2131230917", "2131230918", "2131230919", "2131230920",
                "2131230921", "2131230922", "2131230923", "2131230924",
                "2131230925", "2131230926", "2131230927", "2131230928",
                "2131230929", "2131230930", "2131230931", "2131230932",
                "2131230933", "2131230934", "2131230935", "2131230936",
                "2131230937", "2131230938", "2131230939", "2131230940",
                "2131230941", "2131230942", "2131230943", "2131230944",
                "2131230945", "2131230946", "2131230947", "2131230948",
                "2131230949", "2131230950", "2131230951", "2131230952",
                "2131230953", "2131230954", "2131230955", "2131230956",
                "2131230957", "2131230958", "2131230959", "2131230960",
                "2131230961", "2131230962", "2131230963", "2131230964",
                "2131230965", "2131230966", "2131230967", "2131230968",
                "2131230969", "2131230970", "2131230971", "2131230972",
                "2131230973", "2131230974", "2131230975", "2131230976",
                "2131230977", "2131230978", "2131230979", "2131230980",
                "2131230981", "2131230982", "2131230983", "2131230984",
                "2131230985", "2131230986", "2131230987", "2131230988",
                "2131230989", "2131230990", "2131230991", "2131230992",
                "2131230993", "2131230994", "2131230995", "2131230996",
                "2131230997", "2131230998", "2131230999", "2131231000",
                "2131231001", "2131231002", "2131231003", "2131231004",
                "2131231005", "2131231006", "2131231007", "2131231008",
                "2131231009", "2131231010", "2131231011", "2131231012",
                "2131231013", "2131231014", "2131231015", "2131231016",
                "2131231017", "2131231018", "2131231019", "2131231020",
                "2131231021", "2131231022", "2131231023", "2131231024",
                "2131231025", "2131231026", "2131231027", "2131231028",
                "2131231029", "2131231030", "2131231031", "2131231032",
                "2131231033", "2131231034", "2131231035", "2131231036",
                "2131231037", "2131231038", "2131231039", "2131231040",
                "2131231041", "2131231042", "2131231043", "2131231044",
                "2131231045", "2131231046", "2131231047", "2131231048",
                "2131231049", "2131231050", "2131231051", "2131231052",
                "2131231053", "2131231054", "2131231055", "2131231056",
                "2131231057", "2131231058", "2131231059", "2131231060",
                "2131231061", "2131231062", "2131231063", "2131231064",
                "2131231065", "2131231066", "2131231067", "2131231068",
                "2131231069", "2131231070", "2131231071", "2131231072",
                "2131231073", "2131231074", "2131231075", "2131231076",
                "2131231077", "2131231078", "2131231079", "2131231080",
                "2131231081", "2131231082", "2131231083", "2131231084",
                "2131231085", "2131231086", "2131231087", "2131231088",
                "2131231089", "2131231090", "2131231091", "2131231092",
                "2131231093", "2131231094", "2131231095", "2131231096",
                "2131231097", "2131231098", "2131231099", "2131231100",
                "2131231101", "2131231102", "2131231103", "2131231104",
                "2131231105", "2131231106", "2131231107", "2131231108",
                "2131231109", "2131231110", "2131231111", "2131231112",
                "2131231113", "2131231114", "2131231115", "2131231116",
                "2131231117", "2131231118", "2131231119", "2131231120",
                "2131231121", "2131231122", "2131231123", "2131231124",
                "2131231125", "2131231126", "2131231127", "2131231128",
                "2131231129", "2131231130", "2131231131", "2131231132"

        };
        // The bound 272 is the number of entries in resIds. Because it is a literal, it must
        // change whenever the arrays change.
        for (int i = 0; i < 272; i++) {
            if (resId.equals(resIds[i])) {
                return iconNames[i];
            }
        }
        return "error";
    }

    /**
     * Counts LISTAS rows with DatabaseUtils.queryNumEntries. It first reopens the shared
     * connection if it is null or was closed, for example by onDestroy of another instance.
     */
    public void refreshListCount() {

        if (database == null || !database.isOpen()) {
            openDatabase();
        }
        listCount = DatabaseUtils.queryNumEntries(database, "LISTAS");
    }

    /**
     * Back first closes an open drawer. The default back handling runs only when the drawer is
     * already closed.
     */
    @Override
    public void onBackPressed() {

        //cerrar menu lateral si esta abierto con el boton de atras
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);

        } else {
            super.onBackPressed();
        }

    }


    /**
     * Builds the views and the drawer, converts old icon values, asks for storage and camera
     * permissions, then runs refreshScreen, which needs fabAddList and navigationView to be found
     * first. The list button decides at click time from the purchase fields. On an early click the
     * background sync may not have filled those fields yet, so they still read 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        pager = findViewById(R.id.pager_main);
        tabLayout = findViewById(R.id.tab_layout_main);
        fabAddList = findViewById(R.id.fab_add_list);
        adView = findViewById(R.id.adView_as);
        // Starts the ads SDK early. The banner itself is loaded only in onPostExecute, for users
        // with no purchase.
        MobileAds.initialize(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);

        // The toggle ties the toolbar's menu icon to the drawer, and syncState draws the icon in
        // the state that matches the drawer.
        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(
                        this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // Registers this activity so drawer taps reach onNavigationItemSelected; navigationView is
        // also needed by refreshScreen for the header.
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // actualizar iconos en la BD
        try {
            // Runs before refreshScreen, so the database is opened here first. fixIconNames has
            // its own catch for the table loop, so this outer catch only covers failures outside
            // it, such as opening the database.
            fixIconNames();
        } catch (Exception e) {
            Log.w("exc. hardcode", e.toString());
        }


        //verificar si el permiso esta concedido
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            //solicitar permiso si hace falta
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    700);

        }


        //verificar si el permiso esta concedido
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            //solicitar permiso si hace falta
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    700);
        }

        //verificar si el permiso esta concedido
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            //solicitar permiso si hace falta
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    700);
        }


        // The three permission requests above all use code 700, which has no case in
        // onRequestPermissionsResult, so their answers trigger nothing. This first call creates
        // the first sync task, since purchaseTask is still null.
        refreshScreen();

        // Premium and subscription users always go straight to AddListActivity. Everyone else is
        // held to maxFreeLists.
        fabAddList.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent;
                        // totalAccess alone does not lift the limit here; only hasPremium or
                        // activeSubscription does.
                        if (hasPremium == 1 || activeSubscription == 1) {
                            intent =
                                    new Intent(MainActivity.this, AddListActivity.class);
                            startActivity(intent);

                        } else {

                            // Same null-or-closed reopen rule as refreshListCount, written out
                            // inline.
                            if (database != null) {
                                if (!database.isOpen()) {
                                    openDatabase();
                                }
                            } else {
                                openDatabase();
                            }

                            // Counted again at click time, so lists added or deleted since the
                            // last refresh are included.
                            listCount = DatabaseUtils.queryNumEntries(database, "LISTAS");
                            // Example: with 4 lists stored and maxFreeLists 4, the dialog offers
                            // the purchase screen; with 3 stored, AddListActivity opens.
                            if ((listCount >= maxFreeLists)) {

                                // setup the alert builder
                                AlertDialog.Builder builder =
                                        new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(getResources().getString(R.string.premium));
                                builder.setMessage(
                                        getResources().getString(R.string.create_more_groups));
                                //when positive button is clicked
                                builder
                                        .setPositiveButton(
                                                getResources().getString(R.string.inapp_products),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();

                                                        // The purchase screen opens only from the positive
                                                        // button. The negative button just closes the dialog
                                                        // and leaves the count unchanged.
                                                        Intent intent =
                                                                new Intent(MainActivity.this, InAppProductsActivity.class);
                                                        startActivity(intent);

                                                    }
                                                });
                                //when negative button is clicked
                                builder
                                        .setNegativeButton(
                                                getResources().getString(R.string.reject),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                //create alert and display
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            } else {
                                intent =
                                        new Intent(MainActivity.this, AddListActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    /**
     * Inflates the main menu. onOptionsItemSelected handles its items item_archived_lists,
     * item_active_lists and item_extra, and returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Closes the static connection. Because it is shared, another live instance finds it closed
     * and reopens it through its own null-or-closed checks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Handles each drawer entry, then closes the drawer and returns true so the entry counts as
     * handled. The PDF and CSV entries need READ_EXTERNAL_STORAGE. Without it they request it,
     * with codes 300 and 400, first showing a rationale dialog when the platform says one is due.
     * Once permission is granted, onRequestPermissionsResult repeats the folder listing.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_view_reports_pdf) {
            try {
                // Verificar si tiene el permiso
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // The platform asks for a rationale after an earlier refusal; the request then
                    // happens only if the user accepts the dialog.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        // setup the alert builder
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(
                                getResources().getString(R.string.neccessary_permission));
                        builder.setMessage(getResources().getString(R.string.neccessary_permission_message));
                        //when positive button is clicked
                        builder
                                .setPositiveButton(
                                        getResources().getString(R.string.accept),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.dismiss();
                                                ActivityCompat.requestPermissions(
                                                        MainActivity.this,
                                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                        300);
                                            }
                                        });
                        //when negative button is clicked
                        builder
                                .setNegativeButton(
                                        getResources().getString(R.string.reject),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                        //create alert and display
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                    } else {
                        ActivityCompat.requestPermissions(
                                this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                300);
                    }

                } else {

                    try {

                        String myPath;

                        // From Android 11 on, reports are read from the pasalistaPdf folder under
                        // the app's internal files directory, which is created here if missing. On
                        // older versions the path is built from external storage and the
                        // pasalista_folder string, with a trailing slash.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                            ContextWrapper cw = new ContextWrapper(getApplicationContext());
                            File pdfDir = cw.getFilesDir();

                            File folder = new File(pdfDir, "pasalistaPdf");

                            // Comprobar si existe.
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }

                            myPath = folder.toString();

                        } else {
                            String path = Environment.getExternalStorageDirectory().toString();
                            myPath = path + "/" + getResources().getString(R.string.pasalista_folder) + "/";
                        }


                        Log.d("Files", "Path: " + myPath);
                        File directory = new File(myPath);
                        // listFiles returns null when the path is not a readable directory.
                        // Reading its length in the loop then throws and is caught below, so an
                        // empty list is still sent.
                        File[] files = directory.listFiles();
                        ArrayList<FileEntry> fileEntries = new ArrayList<>();
                        {
                            try {
                                for (int i = 0; i < files.length; i++) {
                                    // Keeps names whose last three characters are exactly pdf, so
                                    // a name ending in PDF is skipped. A name shorter than three
                                    // characters makes substring throw, which ends the whole loop;
                                    // entries gathered before it are still sent.
                                    if (files[i].getName().substring(files[i].getName().length() - 3, files[i].getName().length()).equals("pdf")) {
                                        // Formatter.formatShortFileSize formats the size for the
                                        // device locale. The date uses the day/month/year
                                        // hour:minute pattern in the default locale, and both are
                                        // stored in FileEntry as strings.
                                        String sizeStr = Formatter.formatShortFileSize(this, files[i].length());
                                        Date lastModDate = new Date(files[i].lastModified());
                                        DateFormat formater = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                                        String date_modify = formater.format(lastModDate);
                                        fileEntries.add(new FileEntry(files[i].getName(), "" + sizeStr, "" + date_modify));
                                        Log.d("Files", "FileName:" + files[i].getName());
                                    }
                                }
                            } catch (Exception exp) {
                                Log.i("ERROR: ", exp.toString());
                            }
                        }

                        // The list travels as Gson JSON in the arrayList extra, so
                        // ReportPdfFolderActivity must parse it back into FileEntry objects with
                        // the same field names.
                        Gson gson = new Gson();
                        String json = gson.toJson(fileEntries);
                        Intent intent;
                        intent =
                                new Intent(this, ReportPdfFolderActivity.class);
                        intent.putExtra("arrayList", json);
                        startActivity(intent);


                    } catch (Exception e) {
                        Log.w("error", e.toString());
                    }

                }
            } catch (Exception exc) {
                Log.i("ERROR CLIC NAVIGATION", exc.toString());
            }

        } else if (id == R.id.nav_view_reports_csv) {
            try {
                // Verificar si tiene el permiso
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        // setup the alert builder
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(
                                getResources().getString(R.string.neccessary_permission));
                        builder.setMessage(getResources().getString(R.string.neccessary_permission_message));
                        //when positive button is clicked
                        builder
                                .setPositiveButton(
                                        getResources().getString(R.string.accept),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.dismiss();
                                                ActivityCompat.requestPermissions(
                                                        MainActivity.this,
                                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                        400);
                                            }
                                        });
                        //when negative button is clicked
                        builder
                                .setNegativeButton(
                                        getResources().getString(R.string.reject),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                        //create alert and display
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                    } else {
                        ActivityCompat.requestPermissions(
                                this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                400);
                    }

                } else {

                    try {

                        String myPath;

                        // Same layout as the PDF entry but with the pasalistaCsv folder, plus the
                        // csv string as a subfolder name on older versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            ContextWrapper cw = new ContextWrapper(getApplicationContext());
                            File csvDir = cw.getFilesDir();

                            File folder = new File(csvDir, "pasalistaCsv");

                            // Comprobar si existe.
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }

                            myPath = folder.toString();

                        } else {
                            String path = Environment.getExternalStorageDirectory().toString();
                            myPath = path + "/" + getResources().getString(R.string.pasalista_folder) + "/" + getResources().getString(R.string.csv) + "/";
                        }

                        Log.d("Files", "Path: " + myPath);
                        File directory = new File(myPath);
                        File[] files = directory.listFiles();
                        ArrayList<FileEntry> fileEntries = new ArrayList<>();
                        {
                            try {
                                // Unlike the PDF listing there is no extension filter, so every
                                // entry in the folder is listed, subfolders included.
                                for (int i = 0; i < files.length; i++) {
                                    String sizeStr = Formatter.formatShortFileSize(this, files[i].length());
                                    Date lastModDate = new Date(files[i].lastModified());
                                    DateFormat formater = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                                    String date_modify = formater.format(lastModDate);
                                    fileEntries.add(new FileEntry(files[i].getName(), "" + sizeStr, "" + date_modify));
                                    Log.d("Files", "FileName:" + files[i].getName());
                                }
                            } catch (Exception exp) {
                                Log.i("ERROR: ", exp.toString());
                            }
                        }

                        Gson gson = new Gson();
                        String json = gson.toJson(fileEntries);
                        Intent intent;
                        intent =
                                new Intent(this, ReportCsvFolderActivity.class);
                        // Same arrayList extra key as the PDF path; ReportCsvFolderActivity reads
                        // it.
                        intent.putExtra("arrayList", json);
                        startActivity(intent);


                    } catch (Exception e) {
                        Log.i("error", e.toString());
                    }

                }
            } catch (Exception exc) {
                Log.i("ERROR CLIC NAVIGATION", exc.toString());
            }

        } else if (id == R.id.nav_privacy_policy) {

            try {
                Intent intent =
                        new Intent(this, PrivacyPolicyActivity.class);
                startActivity(intent);
            } catch (Exception exc) {
                Log.i("ERROR CLIC NAVIGATION", exc.toString());
            }

        } else if (id == R.id.nav_share_app) {

            try {

                // Plain-text share through the system chooser. The body is the recommend text, a
                // space, then the store link and package name joined with no separator between
                // them, then two newlines.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                //Subject
                String sAux = "Pasalista";
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sAux);
                //Body
                sAux = getResources().getString(R.string.recommend) + " " + getResources().getString(R.string.app_store_link) + getResources().getString(R.string.package_name) + "\n\n";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                //Choice dialog
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.select_service)));
            } catch (Exception e) {
                // sharing failures are ignored
            }

        } else if (id == R.id.nav_rate_app) {

            try {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                //To count with Play market backstack, After pressing back button,
                goToMarket.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                            "http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            } catch (Exception e) {
                // store failures are ignored
            }

        } else if (id == R.id.nav_subscribe) {

            try {
                Intent intent =
                        new Intent(this, InAppProductsActivity.class);
                startActivity(intent);
            } catch (Exception exc) {
                Log.i("ERROR_subscribe", exc.toString());
            }

        } else if (id == R.id.nav_about) {

            try {
                Intent intent =
                        new Intent(this, AboutActivity.class);
                startActivity(intent);
            } catch (Exception exc) {
                Log.i("ERROR_about", exc.toString());
            }

        } else if (id == R.id.nav_settings) {

            // Settings and tutorials are started without the try block used by the other entries,
            // so a failure to start them is not caught here.
            Intent intent =
                    new Intent(this, SettingsActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_tutorials) {

            Intent intent =
                    new Intent(this, TutorialsActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_drive) {
            try {
                Intent intent =
                        new Intent(this, DriveActivity.class);
                // needsRefresh is set after startActivity returns; if starting throws, the flag
                // stays unset.
                startActivity(intent);
                // The header shows the e-mail DriveActivity signs in with once the user is back.
                needsRefresh = true;
            } catch (Exception exc) {
                Log.i("ERROR_backupAct", exc.toString());
            }
        } else if (id == R.id.nav_local) {
            try {
                // Local backup is gated like adding a list beyond the free limit: only hasPremium
                // or activeSubscription opens it, otherwise a dialog offers the purchase screen.
                if (hasPremium == 1 || activeSubscription == 1) {
                    Intent intent =
                            new Intent(this, LocalBackupActivity.class);
                    startActivity(intent);
                } else {

                    // setup the alert builder
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.inapp_products));
                    builder.setMessage(getString(R.string.local_backup));
                    //when positive button is clicked
                    builder
                            .setPositiveButton(
                                    getString(R.string.inapp_products),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            Intent intent =
                                                    new Intent(MainActivity.this, InAppProductsActivity.class);
                                            startActivity(intent);

                                        }
                                    });
                    //when negative button is clicked
                    builder
                            .setNegativeButton(
                                    getString(R.string.reject),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                    //create alert and display
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }
            } catch (Exception exc) {
                Log.i("ERROR_localbackupAct", exc.toString());
            }
        }


        // Runs for every entry, including those that only started a permission request or showed a
        // dialog.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;

    }

    /**
     * The two filter items store arch_lists and then call onResume directly, so the background and
     * refreshScreen update right away. Each such call also counts toward num_open while it is
     * below 10.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.item_archived_lists:
                SharedPreferences prefs =
                        getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsE = prefs.edit();
                prefsE.putBoolean("arch_lists", true);
                prefsE.apply();

                //Refresca todas las vistas
                needsRefresh = true;
                // needsRefresh is set first because onResume runs refreshScreen only when the flag
                // is true, and clears it again.
                onResume();
                return true;

            case R.id.item_active_lists:
                SharedPreferences activePrefs =
                        getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor activeEditor = activePrefs.edit();
                activeEditor.putBoolean("arch_lists", false);
                activeEditor.apply();

                //Refresca todas las vistas
                needsRefresh = true;
                onResume();
                return true;

            case R.id.item_extra:
                Intent intent = new Intent(this, InfoActivity.class);
                // Passes the current totalAccess value, which stays 0 until the sync has set it.
                intent.putExtra("acceso_total", totalAccess);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clears FLAG_NOT_TOUCHABLE so the window accepts touch again when the user returns, and hides
     * progressBar. Any failure here is only logged.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.GONE);

        } catch (Exception exc) {
            Log.w("error: ", exc.toString());
        }
    }

    /**
     * Continues the actions that waited for a permission answer. Only grantResults[0] is checked;
     * a denial, or an empty result as when the request is interrupted, falls through to break with
     * no message. Codes 300 and 400 repeat the PDF and CSV folder listings, 100 and 200 open one
     * report for reportItems at selectedIndex, and 600 opens DriveActivity. The code 700 used in
     * onCreate has no case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {


            case 300: {


                // Si el permiso ha sido concedido
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {

                        String myPath;

                        // Same path rules and pdf filter as the drawer's PDF entry; any change
                        // there must be made here too.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            ContextWrapper cw = new ContextWrapper(getApplicationContext());
                            File pdfDir = cw.getFilesDir();

                            File folder = new File(pdfDir, "pasalistaPdf");

                            // Comprobar si existe.
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }

                            myPath = folder.toString();

                        } else {
                            String path = Environment.getExternalStorageDirectory().toString();
                            myPath = path + "/" + getResources().getString(R.string.pasalista_folder) + "/";
                        }


                        Log.d("Files", "Path: " + myPath);
                        File directory = new File(myPath);
                        File[] files = directory.listFiles();
                        ArrayList<FileEntry> fileEntries = new ArrayList<>();
                        {
                            try {
                                for (int i = 0; i < files.length; i++) {
                                    if (files[i].getName().substring(files[i].getName().length() - 3, files[i].getName().length()).equals("pdf")) {
                                        String sizeStr = Formatter.formatShortFileSize(this, files[i].length());
                                        Date lastModDate = new Date(files[i].lastModified());
                                        DateFormat formater = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                                        String date_modify = formater.format(lastModDate);
                                        fileEntries.add(new FileEntry(files[i].getName(), "" + sizeStr, "" + date_modify));
                                        Log.d("Files", "FileName:" + files[i].getName());
                                    }
                                }
                            } catch (Exception exp) {
                                Log.i("ERROR: ", exp.toString());
                            }
                        }

                        Gson gson = new Gson();
                        String json = gson.toJson(fileEntries);
                        Intent intent;
                        intent =
                                new Intent(this, ReportPdfFolderActivity.class);
                        intent.putExtra("arrayList", json);
                        startActivity(intent);


                    } catch (Exception e) {
                        Log.i("ERROR", e.toString());
                    }
                    // Salir de la función
                    return;
                }


                break;
            }
            // Reads the chosen ListItem and passes its school, group, subject and list id to
            // PdfReportActivity. The cast fails if that position holds another type.
            case 100: {


                // Si el permiso ha sido concedido
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Obteniendo valores seleccionados en reporte
                    ListItem item = (ListItem) reportItems.get(selectedIndex);
                    String nSchool = item.getSchoolName();
                    String nGroup = item.getGroup();
                    String nSubject = item.getSubject();
                    int idList = item.getListId();
                    // abre la actividad
                    Intent intent;
                    intent =
                            new Intent(this, PdfReportActivity.class);
                    intent.putExtra("nameSchool", nSchool);
                    intent.putExtra("group", nGroup);
                    intent.putExtra("subject", nSubject);
                    intent.putExtra("_list_id", idList);
                    startActivity(intent);

                    // Salir de la función
                    return;
                }


                break;
            }
            // Same extras as case 100, but opens CsvReportActivity.
            case 200: {

                // Si el permiso ha sido concedido
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Obteniendo valores seleccionados en reporte
                    ListItem item = (ListItem) reportItems.get(selectedIndex);
                    String nSchool = item.getSchoolName();
                    String nGroup = item.getGroup();
                    String nSubject = item.getSubject();
                    int idList = item.getListId();

                    // abre la actividad
                    Intent intent;
                    intent =
                            new Intent(this, CsvReportActivity.class);
                    intent.putExtra("nameSchool", nSchool);
                    intent.putExtra("group", nGroup);
                    intent.putExtra("subject", nSubject);
                    intent.putExtra("_list_id", idList);
                    startActivity(intent);

                    // Salir de la función
                    return;
                }


                break;
            }

            case 400: {


                // Si el permiso ha sido concedido
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {

                        String myPath;

                        // Same path rules as the drawer's CSV entry, again with no extension
                        // filter.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            ContextWrapper cw = new ContextWrapper(getApplicationContext());
                            File csvDir = cw.getFilesDir();

                            File folder = new File(csvDir, "pasalistaCsv");

                            // Comprobar si existe.
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }

                            myPath = folder.toString();

                        } else {
                            String path = Environment.getExternalStorageDirectory().toString();
                            myPath = path + "/" + getResources().getString(R.string.pasalista_folder) + "/" + getResources().getString(R.string.csv) + "/";
                        }

                        Log.d("Files", "Path: " + myPath);
                        File directory = new File(myPath);
                        File[] files = directory.listFiles();
                        ArrayList<FileEntry> fileEntries = new ArrayList<>();
                        {
                            try {
                                for (int i = 0; i < files.length; i++) {
                                    String sizeStr = Formatter.formatShortFileSize(this, files[i].length());
                                    Date lastModDate = new Date(files[i].lastModified());
                                    DateFormat formater = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                                    String date_modify = formater.format(lastModDate);
                                    fileEntries.add(new FileEntry(files[i].getName(), "" + sizeStr, "" + date_modify));
                                    Log.d("Files", "FileName:" + files[i].getName());
                                }
                            } catch (Exception exp) {
                                Log.i("ERROR: ", exp.toString());
                            }
                        }

                        Gson gson = new Gson();
                        String json = gson.toJson(fileEntries);
                        Intent intent;
                        intent =
                                new Intent(this, ReportCsvFolderActivity.class);
                        intent.putExtra("arrayList", json);
                        startActivity(intent);


                    } catch (Exception e) {
                        Log.i("ERROR", e.toString());
                    }
                    // Salir de la función
                    return;
                }


                break;
            }


            // Opens DriveActivity once permission is granted. Unlike the drawer entry, it does not
            // set needsRefresh, so the header email is not reread on return.
            case 600: {

                // Si el permiso ha sido concedido
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent;
                    intent =
                            new Intent(this, DriveActivity.class);
                    startActivity(intent);


                    // Salir de la función
                    return;
                }


                break;
            }


        }
    }

    /**
     * Counts opens in num_open, sets the drawer background from the background preference, and
     * runs refreshScreen when needsRefresh is set. It runs on every return from another activity,
     * and also when onOptionsItemSelected calls it directly.
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences preferences =
                getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        int openCount = preferences.getInt("num_open", 0);

        // The counter stops at 10: with 9 stored it writes 10, and from then on nothing is
        // written, so the stored value never exceeds 10.
        if (openCount < 10) {
            SharedPreferences sharedPreferences =
                    getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("num_open", openCount + 1);
            editor.apply();
        }

        // -1 means no background has been chosen and selects the default back1 image. The codes
        // tested below each pick a drawable, in its landscape or portrait variant. Any other code
        // leaves the background as it already was.
        int selected_back = preferences.getInt("background", -1);

        try {

            // Checked at every resume, so after a rotation the matching orientation variant is
            // chosen.
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                //landscape
                if (selected_back == -1) {
                    drawerLayout.setBackground(getDrawable(R.drawable.back1_land));

                } else {

                    if (selected_back == 101) {
                        drawerLayout.setBackgroundResource(R.drawable.bg18_land);
                    }
                    if (selected_back == 102) {
                        drawerLayout.setBackgroundResource(R.drawable.bg33_land);
                    }
                    if (selected_back == 104) {
                        drawerLayout.setBackgroundResource(R.drawable.bg20_land);
                    }
                    if (selected_back == 105) {
                        drawerLayout.setBackgroundResource(R.drawable.bg40_land);
                    }
                    if (selected_back == 108) {
                        drawerLayout.setBackgroundResource(R.drawable.artiom_vallat_land);
                    }
                    if (selected_back == 109) {
                        drawerLayout.setBackgroundResource(R.drawable.blake_cheek_land);
                    }
                    if (selected_back == 111) {
                        drawerLayout.setBackgroundResource(R.drawable.daniel_lee_land);
                    }
                    if (selected_back == 115) {
                        drawerLayout.setBackgroundResource(R.drawable.back1_land);
                    }
                    if (selected_back == 116) {
                        drawerLayout.setBackgroundResource(R.drawable.mourad_saadi_land);
                    }
                    if (selected_back == 117) {
                        drawerLayout.setBackgroundResource(R.drawable.wilson_chen_land);
                    }
                    if (selected_back == 118) {
                        drawerLayout.setBackgroundResource(R.drawable.zgc_land);
                    }
                    if (selected_back == 119) {
                        drawerLayout.setBackgroundResource(R.drawable.laura_land);
                    }
                }

            } else {
                //portrait
                if (selected_back == -1) {
                    drawerLayout.setBackground(getDrawable(R.drawable.back1));
                } else {
                    if (selected_back == 101) {
                        drawerLayout.setBackgroundResource(R.drawable.bg18);
                    }
                    if (selected_back == 102) {
                        drawerLayout.setBackgroundResource(R.drawable.bg33);
                    }
                    if (selected_back == 104) {
                        drawerLayout.setBackgroundResource(R.drawable.bg20);
                    }
                    if (selected_back == 105) {
                        drawerLayout.setBackgroundResource(R.drawable.bg40);
                    }
                    if (selected_back == 108) {
                        drawerLayout.setBackgroundResource(R.drawable.artiom_vallat);
                    }
                    if (selected_back == 109) {
                        drawerLayout.setBackgroundResource(R.drawable.blake_cheek);
                    }
                    if (selected_back == 111) {
                        drawerLayout.setBackgroundResource(R.drawable.daniel_lee);
                    }
                    if (selected_back == 115) {
                        drawerLayout.setBackgroundResource(R.drawable.back1);
                    }
                    if (selected_back == 116) {
                        drawerLayout.setBackgroundResource(R.drawable.mourad_saadi);
                    }
                    if (selected_back == 117) {
                        drawerLayout.setBackgroundResource(R.drawable.wilson_chen);
                    }
                    if (selected_back == 118) {
                        drawerLayout.setBackgroundResource(R.drawable.zgc);
                    }
                    if (selected_back == 119) {
                        drawerLayout.setBackgroundResource(R.drawable.laura);
                    }
                }
            }
        } catch (Exception e) {
            // If loading the chosen image fails, falls back to the default image for the current
            // orientation.
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                drawerLayout.setBackground(getDrawable(R.drawable.back1_land));
            } else {
                drawerLayout.setBackground(getDrawable(R.drawable.back1));
            }
        }

        // The flag is cleared before refreshing, so one request produces one refresh.
        if (needsRefresh) {
            needsRefresh = false;
            refreshScreen();
        }
    }

    /**
     * Asynchronous task
     */
    public class PurchaseSyncTask extends AsyncTask<Object, Object, Object>
            implements BillingProcessor.IBillingHandler {

        /**
         * Created anew by each checkPurchases call and released at its end. This task is the
         * handler passed to it, and its callbacks below do nothing.
         */
        BillingProcessor billingProcessor;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread. It reads the purchases, writes the flags into the outer fields
         * and shared preferences, and manages messaging topics; onPostExecute then reads the
         * fields on the main thread. Any exception is logged, a toast is attempted, and null is
         * returned either way.
         */
        @Override
        protected Object doInBackground(Object... params) {
            try {

                // Retrieve last know billing status
                if (BillingProcessor.isIabServiceAvailable(MainActivity.this)) {

                    // Skipped when the billing service is unavailable. purchaseFlags then keeps
                    // its value from an earlier run, or stays null, in which case nothing below is
                    // written and the fields keep their current values.
                    purchaseFlags = checkPurchases(MainActivity.this);
                }
                SharedPreferences prefs = getSharedPreferences(
                        getString(R.string.app_name), Context.MODE_PRIVATE);

                if (purchaseFlags != null) {
                    SharedPreferences.Editor prefsE = getSharedPreferences(
                            getString(R.string.app_name), Context.MODE_PRIVATE).edit();

                    /*IMPORTANTE:
                     *   Si no hay ninguna compra se almacena cero (0) en todas las categorias.
                     *   Si hay alguna compra se almacena uno (1) ej:
                     *       ¨pasapuntos_infinitos¨ recibira 1 si se compro la suscripccion completa
                     *       pasapuntos_infinitos
                     */
                    if (purchaseFlags[0] ||
                            purchaseFlags[1] ||
                            purchaseFlags[2] ||
                            purchaseFlags[3] ||
                            purchaseFlags[4]) {

                        // Any single purchase sets cero_publicidad, pasapuntos_infinitos and
                        // acceso_total to 1. Example: only the annual plan, flags {false, false,
                        // false, false, true}, gives adFree 1, totalAccess 1, annualSubscription
                        // 1, semesterSubscription 0, activeSubscription 1 and hasPremium 0.
                        prefsE.putInt("cero_publicidad", 1);
                        adFree = 1;
                        prefsE.putInt("pasapuntos_infinitos", 1);
                        unlimitedPoints = 1;
                        prefsE.putInt("acceso_total", 1);

                        if (purchaseFlags[3]) {
                            prefsE.putInt("suscripcion_semestral", 1);
                            semesterSubscription = 1;
                        } else {
                            prefsE.putInt("suscripcion_semestral", 0);
                            semesterSubscription = 0;
                        }

                        if (purchaseFlags[4]) {
                            prefsE.putInt("suscripcion_anual", 1);
                            annualSubscription = 1;
                        } else {
                            prefsE.putInt("suscripcion_anual", 0);
                            annualSubscription = 0;
                        }


                        // activeSubscription depends only on the two subscription flags and is not
                        // written to preferences.
                        if (!purchaseFlags[3] && !purchaseFlags[4]) {
                            activeSubscription = 0;
                        } else {
                            activeSubscription = 1;
                        }


                        // totalAccess is 1 for any purchase, while hasPremium below is 1 only for
                        // the three one-time products at indexes 0 to 2.
                        totalAccess = 1;
                        //IMPORTANTE:tot{pasapuntos infinitos y cero publicidad} forma acceso total
                        if (purchaseFlags[0] || purchaseFlags[1] || purchaseFlags[2]) {
                            hasPremium = 1;
                        } else {
                            hasPremium = 0;
                        }

                        /*
                         * Desuscribirse a notificaciones de nuevos descuentos
                         */
                        if (prefs.getBoolean("anuncios_descuento_ES", false)) {
                            // Buyers are removed from the discount topics they joined earlier. The
                            // preference is cleared so that later runs skip this step.
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("anuncios_descuento_ES");
                            //Guardar datos de la suscripción para no volver a suscribirse en futuros inicios.
                            prefs.edit().putBoolean("anuncios_descuento_ES", false).apply();
                        }
                        if (prefs.getBoolean("anuncios_descuento_EN", false)) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("anuncios_descuento_EN");
                            //Guardar datos de la suscripción para no volver a suscribirse en futuros inicios.
                            prefs.edit().putBoolean("anuncios_descuento_EN", false).apply();
                        }
                    } else {
                        /*IMPORTANTE:
                         * Se preguntará sobre posibilidades de suscribir con notificacions
                         * en categoras de pasapuntos_infinitos y cero_publicidad si
                         * la variable first_susc = true*/

                        /*** Enviando informacion de que no posee ninguna compra sincronizada ***/
                        prefsE.putInt("cero_publicidad", 0);
                        // No purchase: every stored value and field is reset to 0, except
                        // activeSubscription, which this branch does not assign.
                        adFree = 0;
                        prefsE.putInt("pasapuntos_infinitos", 0);
                        unlimitedPoints = 0;
                        prefsE.putInt("acceso_total", 0);
                        totalAccess = 0;
                        hasPremium = 0;
                        prefsE.putInt("suscripcion_semestral", 0);
                        semesterSubscription = 0;
                        prefsE.putInt("suscripcion_anual", 0);
                        annualSubscription = 0;


                        // first_susc defaults to true and is cleared only when a Spanish or
                        // English discount topic is joined. Other languages therefore keep it true
                        // and join nothing.
                        if (prefs.getBoolean("first_susc", true)) {

                            // Subscribing to sub-topic based on language
                            if ((Locale.getDefault().getLanguage().equals("es")) |
                                    (Locale.getDefault().getLanguage().equals("ES"))) {
                                // The completion callback only logs the outcome. The preferences
                                // are written at once, before the subscription is known to have
                                // succeeded.
                                FirebaseMessaging.getInstance().subscribeToTopic("anuncios_descuento_ES").addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        String msg = "suscripci\u00f3n fallida";
                                        if (task.isSuccessful()) {
                                            msg = "suscrito al tema";
                                        }
                                        Log.d("tag: ", msg);
                                    }
                                });

                                //Guardar datos de suscripción
                                prefs.edit().putBoolean("anuncios_descuento_ES", true).apply();
                                prefs.edit().putBoolean("first_susc", false).apply();
                            }
                            if ((Locale.getDefault().getLanguage().equals("en")) |
                                    (Locale.getDefault().getLanguage().equals("EN"))) {
                                FirebaseMessaging.getInstance().subscribeToTopic("anuncios_descuento_EN").addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        String msg = "suscripci\u00f3n fallida";
                                        if (task.isSuccessful()) {
                                            msg = "suscrito al tema";
                                        }
                                        Log.d("tag: ", msg);
                                    }
                                });

                                //Guardar datos de suscripción
                                prefs.edit().putBoolean("anuncios_descuento_EN", true).apply();
                                prefs.edit().putBoolean("first_susc", false).apply();
                            }

                        }

                    }


                    /*
                     * Suscribirse a nuevos anuncios
                     */
                    //Subscribing to sub-topic based on language
                    if ((!prefs.getBoolean("anuncios_todos_ES", false)) &
                            ((Locale.getDefault().getLanguage().equals("es")) |
                                    (Locale.getDefault().getLanguage().equals("ES")))) {
                        // Every user, buyer or not, joins the general announcements topic once per
                        // language. The preference written right after blocks repeat attempts even
                        // if this attempt fails.
                        FirebaseMessaging.getInstance().subscribeToTopic("anuncios_todos_ES").addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                String msg = "suscripci\u00f3n fallida (anuncios_todos)";
                                if (task.isSuccessful()) {
                                    msg = "suscrito a anuncios_todos";
                                }
                                Log.d("tag: ", msg);

                            }
                        });

                        //Guardar datos de suscripción para no volver a suscribirse
                        prefs.edit().putBoolean("anuncios_todos_ES", true).apply();

                    }
                    if ((!prefs.getBoolean("anuncios_todos_EN", false)) &
                            ((Locale.getDefault().getLanguage().equals("en")) |
                                    (Locale.getDefault().getLanguage().equals("EN")))) {
                        FirebaseMessaging.getInstance().subscribeToTopic("anuncios_todos_EN").addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                String msg = "suscripci\u00f3n fallida (anuncios_todos)";
                                if (task.isSuccessful()) {
                                    msg = "suscrito a anuncios_todos";
                                }
                                Log.d("tag: ", msg);
                            }
                        });
                        //Guardar datos de suscripción para no volver a suscribirse
                        prefs.edit().putBoolean("anuncios_todos_EN", true).apply();
                    }


                    //Guarda valores en el dispositivo
                    prefsE.apply();
                } // fin de si compras son diferentes a null
            } catch (Exception e) {
                Log.w("Error_main_isIabSerAva", e.toString());
                //If there are problems with GooglePlay , Google Play cannot be started or updated.
                try {
                    // The toast has its own try, so a failure to show it is only logged.
                    Toast.makeText(getApplicationContext(), "Billing error", Toast.LENGTH_SHORT).show();
                } catch (Exception exc) {
                    Log.w("TOAST_error", exc.toString());
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground. It hides the banner for buyers or loads it
         * for everyone else, then installs a new pager adapter and tab titles, so the tabs reflect
         * the fresh flags and archivedLists.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            //Eliminando el espacio del banner si el usuario posee suscripcion
            if (hasPremium != 2 & (activeSubscription != 2)) {
                Log.w("acceso_total_flag", "" + hasPremium);
                Log.w("active_subscription", "" + activeSubscription);

                // Holders of a one-time product lose the banner. nav_purchase is hidden unless
                // hasSubscription is true, and this menu update is skipped entirely when
                // activeSubscription is 1.
                if (hasPremium == 1) {

                    // Refrescando NavigationView para eliminar el nav_purchase
                    if (!(activeSubscription == 1)) {

                        try {
                            navigationView = findViewById(R.id.nav_view);
                            Menu menu = navigationView.getMenu();
                            menu.findItem(R.id.nav_purchase).setVisible(false);

                            if (hasSubscription) { // Si, hay alguna suscripción
                                menu.findItem(R.id.nav_purchase).setVisible(true);

                            }
                        } catch (Exception e) {
                            Log.w("error_nav: ", e.toString());
                        }

                    }

                    adView.setVisibility(View.GONE);
                    //Ajusta el fab para verse bien sin adView
                    CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0,
                            0,
                            30,
                            30);
                    lp.gravity = Gravity.BOTTOM | Gravity.END;
                    fabAddList.setLayoutParams(lp);

                } else if (activeSubscription != 1) {
                    // BANNER AD
                    try {
                        // Only users with neither premium nor an active subscription reach this
                        // branch and get a banner request.
                        MobileAds.initialize(
                                MainActivity.this,
                                getString(R.string.app_id));
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);

                    } catch (Exception le) {
                        Log.w("MainBannerError: ", le.toString());
                    }

                } else { // Elmina el espacio de anuncios publicitarios
                    adView.setVisibility(View.GONE);
                    //Ajusta el fab para verse bien sin adView
                    CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0,
                            0,
                            30,
                            30);
                    lp.gravity = Gravity.BOTTOM | Gravity.END;
                    fabAddList.setLayoutParams(lp);
                }
            } else {
                adView.setVisibility(View.GONE);
                //Ajusta el fab para verse bien sin adView
                CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0,
                        0,
                        30,
                        30);
                lp.gravity = Gravity.BOTTOM | Gravity.END;
                fabAddList.setLayoutParams(lp);
            }
            // There are two titles, so the adapter must report at most two pages; a third position
            // would make titles.get throw. A new adapter and mediator are installed after every
            // sync, replacing the previous pages.
            final ArrayList titles = new ArrayList<String>();
            titles.add(getString(R.string.attendance));
            titles.add(getString(R.string.evaluaciones));



            // Set adapter for ViewPager
            pager.setAdapter(createPagerAdapter());

            // Link tabs and pager
            new TabLayoutMediator(tabLayout, pager,
                    new TabLayoutMediator.TabConfigurationStrategy() {
                        // Called for each tab when attach runs: position 0 gets attendance and
                        // position 1 gets evaluaciones.
                        @Override
                        public void onConfigureTab(TabLayout.Tab tab, int position) {
                            tab.setText((CharSequence) titles.get(position));
                        }
                    }
            ).attach();
        }

        /**
         * The billing callbacks are left empty, because checkPurchases reads the state
         * synchronously instead of waiting for them.
         */
        @Override
        public void onBillingError(int errorCode, Throwable error) {

        }

        @Override
        public void onPurchaseHistoryRestored() {

        }

        @Override
        public void onBillingInitialized() {

        }

        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {

        }


        /**
         * Check the purchases previously made in the app.
         *
         * @param activity activity used to start the billing processor
         * @return a five elements array: one per available in-app purchase,
         * {pasapuntos_infinitos, cero_publicidad, acceso_total, suscripcion_semestral, suscripcion_anual}.
         * false means product not previously purchased.
         * true means product already purchased.
         */
        public boolean[] checkPurchases(Activity activity) {
            // Local array that shadows the outer field. All five entries start false, and the
            // returned array always has five entries, even when billing fails part way.
            boolean[] purchaseFlags = {false, false, false, false, false};

            TransactionDetails product;
            try {

                // Check if purchases were previously made, so content can be delivered
                // accordingly each time the app is launched.
                billingProcessor = new BillingProcessor(
                        activity, "YOUR_PLAY_LICENSE_KEY",
                        this);

                // The queries below run right after initialize, on the same background thread as
                // doInBackground.
                billingProcessor.initialize();

                // a purchase state with ordinal 0 counts as purchased

                //pasapuntos infinitos
                product = billingProcessor.getPurchaseTransactionDetails("pasapuntos_infinitos");
                if (product != null) {
                    // A purchase state whose ordinal is 0 counts as bought. Any other state, or no
                    // details at all, leaves the flag false.
                    int state = product.purchaseInfo.purchaseData.purchaseState.ordinal();
                    if (state == 0) {
                        purchaseFlags[0] = true;
                    }
                    Log.w("pasapuntos_inf_details", "" + state);
                } else {
                    Log.w("pasapuntos_inf_details", "comes null");
                }

                //cero_publicidad
                product = billingProcessor.getPurchaseTransactionDetails("cero_publicidad");
                if (product != null) {
                    int state = product.purchaseInfo.purchaseData.purchaseState.ordinal();
                    if (state == 0) {
                        purchaseFlags[1] = true;
                    }
                    Log.w("cero_publicidad_details", "" + state);
                } else {
                    Log.w("cero_publicidad_details", "comes null");
                }

                //acceso_total
                product = billingProcessor.getPurchaseTransactionDetails("acceso_total");
                if (product != null) {
                    int state = product.purchaseInfo.purchaseData.purchaseState.ordinal();
                    if (state == 0) {
                        purchaseFlags[2] = true;
                    }
                    Log.w("acceso_total_details: ", "" + state);
                } else {
                    Log.w("acceso_total_details: ", "comes null");
                }

                //suscripcion_semestral
                product = billingProcessor.getSubscriptionTransactionDetails("suscripcion_semestral");
                // For subscriptions, auto-renewing also sets hasSubscription even when the state
                // ordinal is not 0, but only state 0 sets the flag itself.
                if (product != null) {
                    int state = product.purchaseInfo.purchaseData.purchaseState.ordinal();
                    boolean renewing = product.purchaseInfo.purchaseData.autoRenewing;
                    if (state == 0) {
                        purchaseFlags[3] = true;
                        hasSubscription = true;
                    }
                    if (renewing) {
                        hasSubscription = true;
                    }
                    Log.w("suscripcion_sem_det", "" + state);
                } else {
                    Log.w("suscripcion_sem_det", "comes null");
                }


                //suscripcion_anual
                product = billingProcessor.getSubscriptionTransactionDetails("suscripcion_anual");
                if (product != null) {
                    int state = product.purchaseInfo.purchaseData.purchaseState.ordinal();
                    boolean renewing = product.purchaseInfo.purchaseData.autoRenewing;
                    if (state == 0) {
                        purchaseFlags[4] = true;
                        hasSubscription = true;
                    }
                    if (renewing) {
                        hasSubscription = true;
                    }
                    Log.w("suscripcion_anual_det", "" + state);
                } else {
                    Log.w("suscripcion_anual_det", "comes null");
                }

                // release is reached only when no query threw. An exception jumps to the catch,
                // and the flags set before it are kept and returned.
                if (billingProcessor != null) {
                    billingProcessor.release();
                }
            } catch (Exception e) {
                Log.w("Error_billingProcessor", e.toString());
            }
            return purchaseFlags;
        }
    }


}
