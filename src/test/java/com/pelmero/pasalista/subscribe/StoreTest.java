/*
 * Robolectric tests that drive the app from its launcher screen into the in-app store and check
 * what an unpaid user meets there: store prompts, the product rows, and ad slots that stay empty.
 * Helpers write rows into the app's SQLite database and values into its shared preferences before
 * launch. A test then taps a drawer item or button, answers the latest dialog, and builds the next
 * started activity from its intent. Each of those follow steps asserts the target class, so a test
 * stops at the first screen the app failed to open.
 */
package com.pelmero.pasalista.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.google.android.material.navigation.NavigationView;
import com.pelmero.pasalista.R;
import com.pelmero.pasalista.host.Launcher;
import com.pelmero.pasalista.report.ReportPdfFolderActivity;
import com.pelmero.pasalista.statistics.GeneralStatisticsActivity;
import com.pelmero.pasalista.statistics.StatisticsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.school.db.SchoolDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Every flag column of an ASISTENCIAS row; seedList stores "true" only for _ASISTENCIA and
     * "false" for the sixteen others, so the seeded student is simply present.
     */
    private static final String[] FLAGS = {"_ASISTENCIA", "_RETARDO", "_FALTA", "_NO_TRABAJA", "_MALA_CONDUCTA",
            "_FALTA_DE_RESPETO", "_SIN_TAREA", "_SIN_LIBRO", "_SIN_UNIFORME", "_SALIO_SIN_PERMISO", "_CONCEPTO_9",
            "_CONCEPTO_10", "_CONCEPTO_11", "_CONCEPTO_12", "_CONCEPTO_13", "_CONCEPTO_14", "_CONCEPTO_15"};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * All flag writes and checks go through this one private preferences file, named by the
     * app_name string.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /** One active list with one student marked present today. */
    private void seedList() {
        // Opening through SchoolDatabaseHelper gives the tables their schema before any insert
        // runs.
        SQLiteDatabase db = new SchoolDatabaseHelper(app).getWritableDatabase();
        // The returned row id becomes the student's _LISTA_ID, tying Ana to this list.
        long list = insert(db, "LISTAS", "_SCHOOL", "Escuela Norte", "_GROUP", "3A", "_CYCLE", "Historia",
                "_POSITION", "0", "_EXTRA1", "1", "_EXTRA2", "false", "_EXTRA3", "1");
        long ana = insert(db, "ESTUDIANTES", "_STUDENT_NAME", "Ana", "_STUDENT_SECOND_NAME", "Lopez", "_GENERO", "F",
                "_LISTA_ID", list, "_EDAD", "", "_EXTRA1", "", "_EXTRA2", "-", "_EXTRA3", "-", "_EXTRA4", "",
                "_EMAIL", "", "_PHONE", "");
        ContentValues mark = new ContentValues();
        mark.put("_STUDENT_ID", ana);
        // Locale.US keeps the digits ASCII whatever the device locale is.
        mark.put("_DATE", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        // String.valueOf of the boolean stores the text "true" or "false", not 1 or 0.
        for (String flag : FLAGS) mark.put(flag, String.valueOf(flag.equals("_ASISTENCIA")));
        db.insert("ASISTENCIAS", null, mark);
        db.close();
    }

    /**
     * Reads alternating column names and values, e.g. ("_GROUP", "3A", "_POSITION", "0") gives two
     * columns; every value is stored as its String.valueOf text, so a long id becomes decimal
     * text. An odd-length list throws at pairs[i + 1]. Returns the new row id, or -1 if SQLite
     * rejects the row.
     */
    private static long insert(SQLiteDatabase db, String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        return db.insert(table, null, values);
    }

    /** The five flags as a completed check stores them when it finds no purchase; "prob_ads" makes every ad due. */
    private void unpaidWithAdsDue() {
        SharedPreferences.Editor editor = prefs().edit().putInt("prob_ads", 100).putInt("free_reports", 0);
        for (String key : new String[]{"cero_publicidad", "pasapuntos_infinitos", "acceso_total", "suscripcion_semestral", "suscripcion_anual"}) {
            editor.putInt(key, 0);
        }
        // commit writes synchronously, so the values are on disk before the activity under test
        // starts.
        editor.commit();
    }

    /**
     * Runs the drawer item as if it were tapped and lets queued work finish; returning the
     * activity lets the call nest inside follow or accept.
     */
    private static Activity drawer(Activity main, int item) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Launcher.settle();
        return main;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        // getNextStartedActivity also removes the intent from the queue, so a later call sees only
        // activities started after this one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Built from the very intent the app sent, so its extras arrive as they would on a device;
        // visible() attaches the window so views get laid out.
        T activity = Robolectric.buildActivity(type, next).setup().visible().get();
        Launcher.settle();
        return activity;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given one; Buttons count,
     * being TextViews, and a partial match does not.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Answers the latest dialog with its positive button; it must show the given message. */
    private static void accept(Activity from, int message) throws InterruptedException {
        // The cast requires the latest dialog to be an appcompat AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message must match the string resource exactly before the positive button is
        // pressed.
        assertEquals(from.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.settle();
    }

    /**
     * A visible ad container with no child views: the slot was shown but nothing filled it.
     */
    private static void assertEmptyAd(View ad) {
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(0, ((ViewGroup) ad).getChildCount());
    }

    // ---- J25: the store ----

    @Test
    public void drawerOpensTheStoreWithItsUnavailableMessageAndNoProducts() throws Exception {
        Activity main = drawer(Launcher.launch().get(), R.id.nav_subscribe);
        InAppProductsActivity store = follow(main, InAppProductsActivity.class);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The test expects the unavailable message inside cl_purchase and no adapter on the
        // product list.
        assertTrue(shows(store.findViewById(R.id.cl_purchase), store.getString(R.string.error_billing_unavailable)));
        assertNull(((RecyclerView) store.findViewById(R.id.rv_subscribe)).getAdapter());
        // No purchase check result was stored, so the acceso_total key is absent.
        assertFalse(prefs().contains("acceso_total"));
    }

    @Test
    public void unpaidFifthListAndLocalBackupDialogsLeadToTheStore() throws Exception {
        // Four lists already exist, so the add button would create a fifth, which must raise the
        // upgrade dialog instead.
        SQLiteDatabase db = new SchoolDatabaseHelper(app).getWritableDatabase();
        for (int i = 1; i <= 4; i++) {
            insert(db, "LISTAS", "_SCHOOL", "Escuela " + i, "_GROUP", "1A", "_CYCLE", "Historia", "_POSITION", "0",
                    "_EXTRA1", "1", "_EXTRA2", "false", "_EXTRA3", String.valueOf(i));
        }
        db.close();
        Activity main = Launcher.launch().get();
        Launcher.settle();

        main.findViewById(R.id.fab_add_list).performClick();
        accept(main, R.string.create_more_groups);
        // The follow call consumes this intent, so the follow after the local backup dialog checks
        // only the new one.
        follow(main, InAppProductsActivity.class);

        accept(drawer(main, R.id.nav_local), R.string.local_backup);
        follow(main, InAppProductsActivity.class);
    }

    @Test
    public void aboutButtonsOpenTheThreeExplanationScreens() throws Exception {
        // Built directly, without the launcher; its products and billing fields are filled in by
        // hand below.
        InAppProductsActivity store = Robolectric.buildActivity(InAppProductsActivity.class).setup().visible().get();
        Launcher.settle();
        // The listing Google Play hands the store for its three ids, with every check answering unpaid.
        String[] ids = {"acceso_total", "suscripcion_semestral", "suscripcion_anual"};
        store.products = new ArrayList<>();
        for (String id : ids) {
            // acceso_total is a one-time "inapp" product; the other two ids are "subs"
            // subscriptions.
            store.products.add(new SkuDetails(new JSONObject().put("productId", id).put("title", id).put("price", "$99.00")
                    .put("type", id.equals("acceso_total") ? "inapp" : "subs")));
        }
        store.billing = BillingProcessor.newBillingProcessor(store, "YOUR_LICENSE_KEY", null);
        store.showProducts(false, false, false, false, false);

        RecyclerView rows = store.findViewById(R.id.rv_subscribe);
        // Index-aligned with ids: the semestral id must open
        // SuscripcionMensualExplanationActivity.
        Class<?>[] screens = {AccesoTotalExplanationActivity.class, SuscripcionMensualExplanationActivity.class,
                SuscripcionAnualExplanationActivity.class};
        int[] texts = {R.string.explain_acceso_total, R.string.explain_suscripcion_semestral, R.string.explain_suscripcion_anual};
        for (int i = 0; i < ids.length; i++) {
            rows.scrollToPosition(i);
            // Scrolling and then idling lets the row be laid out; findViewHolderForAdapterPosition
            // gives null for a row that is not laid out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            Button buy = row.findViewById(R.id.btn_buy);
            assertEquals(store.getString(R.string.button_buy), buy.getText().toString());
            assertTrue(buy.isEnabled());
            row.findViewById(R.id.btn_about).performClick();
            // asSubclass turns the Class<?> array element into the Class<T> that follow needs.
            Activity screen = follow(store, screens[i].asSubclass(Activity.class));
            assertTrue(shows(screen.getWindow().getDecorView(), store.getString(texts[i])));
        }
    }

    // ---- J26: ads that never fill, and the rewarded video ----

    @Test
    public void unpaidReportFolderRequestsItsBannerAndInterstitialWhichStayEmpty() throws Exception {
        unpaidWithAdsDue();
        // A one-byte file in pasalistaPdf gives the folder screen an entry to list.
        File pdf = new File(app.getFilesDir(), "pasalistaPdf/lista.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), new byte[]{1});
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        ReportPdfFolderActivity folder = follow(drawer(Launcher.launch().get(), R.id.nav_view_reports_pdf), ReportPdfFolderActivity.class);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEmptyAd(folder.findViewById(R.id.adView_folder_pdf));
        // The field is read by name through reflection; non-null shows the activity created an
        // interstitial.
        assertNotNull(ReflectionHelpers.getField(folder, "interstitialAd"));
    }

    @Test
    public void unpaidStatisticsShowEmptyAdsAndTheVideoForAReportEndsInNeedInternet() throws Exception {
        seedList();
        unpaidWithAdsDue();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = Launcher.launch().get();
        Launcher.settle();
        // "f0" is the tag ViewPager2's FragmentStateAdapter gives the page with item id 0.
        RecyclerView lists = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("f0")
                .getView().findViewById(R.id.rv_lists);
        lists.getChildAt(0).findViewById(R.id.iv_more).performClick();
        // The overflow icon on the first card opened a popup menu; its items are searched for the
        // statistics entry.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.item_statistics) menu.performItemClick(null, i, 0);
        }
        StatisticsActivity statistics = follow(main, StatisticsActivity.class);
        assertEmptyAd(statistics.findViewById(R.id.adView_statistics));

        statistics.findViewById(R.id.fab_general_statistics).performClick();
        GeneralStatisticsActivity general = follow(statistics, GeneralStatisticsActivity.class);
        assertEmptyAd(general.findViewById(R.id.my_template_gs));

        ((EditText) general.findViewById(R.id.et_report_pdf_gs)).setText("Grupo 3A");
        general.findViewById(R.id.btn_create_pdf_report_gs).performClick();
        Launcher.settle();
        // Accepting the video offer must end in the need_internet toast rather than a report.
        accept(general, R.string.watch_video_message);

        assertEquals(general.getString(R.string.need_internet), ShadowToast.getTextOfLatestToast());
        // The FLAG_NOT_TOUCHABLE window bit must be cleared and the progress bar hidden, so the
        // screen is usable again.
        assertEquals(0, general.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(View.GONE, general.findViewById(R.id.pb_gs).getVisibility());
        // Drains every remaining started intent; each must have no component, meaning only
        // permission requests, not a new screen.
        for (Intent next; (next = shadowOf(general).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent()); // only the system's permission requests
        }
        // The title "Grupo 3A" would give Grupo_3A.pdf; the file must not exist.
        assertFalse(new File(app.getFilesDir(), "pasalistaPdf/Grupo_3A.pdf").exists());
    }
}
