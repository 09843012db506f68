/*
 * Checks the drawer, settings, concept activation and concept editing screens under Robolectric by
 * clicking through them and reading back both views and stored state. Stored state lives in two
 * places: a SharedPreferences file named by the app_name string, and the SQLite tables opened
 * through SchoolDatabaseHelper. A started activity is only recorded, so start() checks the
 * intent's target class, builds that activity itself and runs Launcher.settle. drawer() fires a
 * navigation item and returns the intent it produced.
 */
package com.pelmero.pasalista.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelmero.pasalista.R;
import com.pelmero.pasalista.host.Launcher;
import com.pelmero.pasalista.subscribe.InAppProductsActivity;
import com.pelmero.pasalista.tomaAsistencia.DetailListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.school.db.SchoolDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SQLiteDatabase database() {
        return new SchoolDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Same file name and private mode each call; the tests read keys such as background_color,
     * transparency, background and bullying_activation here.
     */
    private static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /** One active list with one student; returns the list id. */
    private static long listWithStudent() {
        SQLiteDatabase db = database();
        // One active list, with _EXTRA2 'false', so firstCard finds its card as child 0.
        db.execSQL("INSERT INTO LISTAS (_SCHOOL,_GROUP,_CYCLE,_POSITION,_EXTRA1,_EXTRA2,_EXTRA3) VALUES ('Escuela Norte','1A','Historia','0','3','false','1')");
        // MAX(_id) is the row just inserted while ids only grow. It is then bound as text into the
        // student insert.
        long listId = db.compileStatement("SELECT MAX(_id) FROM LISTAS").simpleQueryForLong();
        db.execSQL("INSERT INTO ESTUDIANTES (_STUDENT_NAME,_STUDENT_SECOND_NAME,_LISTA_ID,_EDAD,_GENERO) VALUES ('Ana','Ruiz',?,'01/02/2010','F')",
                new Object[]{String.valueOf(listId)});
        db.close();
        return listId;
    }

    /**
     * performIdentifierAction runs the item as if tapped. The result is null if nothing was
     * started, and start() then fails on it.
     */
    private static Intent drawer(Activity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Fails at once if the intent names another class. Otherwise builds the activity from that
     * same intent, so its extras arrive.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Launcher.settle();
        return activity;
    }

    private static String text(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_screen_text)).getText().toString();
    }

    private static View firstCard(Activity main) {
        RecyclerView lists = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("f0")
                .getView().findViewById(R.id.rv_lists);
        // Child 0 is the first attached card; with a single list it is that list's card.
        return lists.getChildAt(0);
    }

    @Test
    public void drawerAndOptionsItemsOpenTheirScreens() throws Exception {
        Activity main = Launcher.launch().get();
        Launcher.settle();

        // Parallel arrays: item i must open screens[i] showing texts[i], and each screen's exit
        // button finishes it.
        int[] items = {R.id.nav_privacy_policy, R.id.nav_about, R.id.nav_tutorials};
        Class<?>[] screens = {PrivacyPolicyActivity.class, AboutActivity.class, TutorialsActivity.class};
        int[] texts = {R.string.privacy_policy_text, R.string.about_text, R.string.tutorials_text};
        for (int i = 0; i < items.length; i++) {
            @SuppressWarnings("unchecked")
            Activity screen = start((Class<Activity>) screens[i], drawer(main, items[i]));
            assertEquals(main.getString(texts[i]), text(screen));
            screen.findViewById(R.id.btn_exit_screen).performClick();
            assertTrue(screen.isFinishing());
        }
        // Settings only has to open here; its contents are covered by the tests below.
        start(SettingsActivity.class, drawer(main, R.id.nav_settings));

        shadowOf(main).clickMenuItem(R.id.item_extra);
        InfoActivity info = start(InfoActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(text(info).endsWith(main.getString(R.string.info_free_version)));

        // Share wraps an ACTION_SEND in a chooser whose text holds the store link for the package.
        // Rate opens the market URI directly.
        Intent share = drawer(main, R.id.nav_share_app);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.pelmero.pasalista"));
        assertEquals("market://details?id=com.pelmero.pasalista", drawer(main, R.id.nav_rate_app).getDataString());
    }

    @Test
    public void chosenBackgroundAndTransparencyShowInMainAndOnTheCards() throws Exception {
        listWithStudent();
        ActivityController<? extends Activity> controller = Launcher.launch();
        Activity main = controller.get();
        Launcher.settle();
        View drawerLayout = main.findViewById(R.id.drawer_layout);
        // Defaults before any choice: the back1 drawable and fully opaque cards.
        assertEquals(R.drawable.back1, shadowOf(drawerLayout.getBackground()).getCreatedFromResId());
        assertEquals(1f, firstCard(main).getAlpha(), 0f);

        SettingsActivity settings = start(SettingsActivity.class, drawer(main, R.id.nav_settings));
        LinearLayout backgrounds = settings.findViewById(R.id.ll_backgrounds);
        // Tag 101 picks a background, color child 1 is the green swatch, and the switch turns
        // transparency on. Each is saved at once, since prefs are read before leaving settings.
        backgrounds.findViewWithTag(101).performClick();
        ((LinearLayout) settings.findViewById(R.id.ll_background_colors)).getChildAt(1).performClick();
        settings.findViewById(R.id.sw_transparency).performClick();
        assertEquals(ContextCompat.getColor(settings, R.color.green), prefs().getInt("background_color", -1));

        // Pause and resume are enough for main to apply the choices: background 101 shows as bg18
        // and cards drop to 0.85 alpha.
        controller.pause().resume();
        Launcher.settle();
        assertEquals(R.drawable.bg18, shadowOf(drawerLayout.getBackground()).getCreatedFromResId());
        assertEquals(0.85f, firstCard(main).getAlpha(), 0f);

        // Reopened, the screen shows what was saved; turning transparency off is saved too.
        settings = start(SettingsActivity.class, drawer(main, R.id.nav_settings));
        assertTrue(((android.widget.Checkable) settings.findViewById(R.id.sw_transparency)).isChecked());
        settings.findViewById(R.id.sw_transparency).performClick();
        assertFalse(prefs().getBoolean("transparency", true));
        assertEquals(101, prefs().getInt("background", -1));
    }

    @Test
    public void conceptSwitchedOffIsHiddenOnTheAttendanceScreen() throws Exception {
        listWithStudent();
        Activity main = Launcher.launch().get();
        Launcher.settle();

        SettingsActivity settings = start(SettingsActivity.class, drawer(main, R.id.nav_settings));
        settings.findViewById(R.id.btn_concepts).performClick();
        // The concepts button opens ActivationActivity. Unticking the bullying box writes false to
        // bullying_activation straight away.
        ActivationActivity activation = start(ActivationActivity.class, shadowOf(settings).getNextStartedActivity());
        activation.findViewById(R.id.cb_bullying_act).performClick();
        assertFalse(prefs().getBoolean("bullying_activation", true));

        // This list has a student, so the card tap starts the attendance screen directly.
        firstCard(main).performClick();
        DetailListActivity attendance = start(DetailListActivity.class, shadowOf(main).getNextStartedActivity());
        View card = ((RecyclerView) attendance.findViewById(R.id.rv_students)).getChildAt(0);
        // GONE removes the switched-off concept's icon, while concept 1 stays VISIBLE.
        assertEquals(View.GONE, card.findViewById(R.id.iv_concepto_12).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_concepto_1).getVisibility());
    }

    @Test
    public void editConceptRenamesConceptThreeAndActivationShowsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Concept number 3 and its current name go in as extras; the form shows that name in
        // et_concept_name.
        Intent intent = new Intent(context, EditConceptActivity.class)
                .putExtra("concept", 3).putExtra("graph", true)
                .putExtra("previous_name", context.getString(R.string.bad_behaviour));
        EditConceptActivity edit = start(EditConceptActivity.class, intent);
        EditText name = edit.findViewById(R.id.et_concept_name);
        assertEquals(context.getString(R.string.bad_behaviour), name.getText().toString());

        // A new name without an icon is refused: the screens resolve a renamed concept's icon by name.
        name.setText("Charla");
        edit.findViewById(R.id.btn_save_concept).performClick();
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.et_concept_short_name)).setText("CH");
        GridView icons = edit.findViewById(R.id.gv_concept_icons);
        // The grid position is the index of "ic_bell" in the activity's own iconPairs list.
        icons.performItemClick(null, edit.iconPairs.indexOf("ic_bell"), 0);
        edit.findViewById(R.id.btn_save_concept).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        try (Cursor row = database().rawQuery("SELECT _NAME, _SHORT_NAME, _ICON, _ICON_OPOSITE FROM CONCEPTS WHERE _id=3", null)) {
            row.moveToFirst();
            // The chosen base name is stored as two drawables: ic_bell gives ic_bell_light in
            // _ICON and ic_bell_dark in _ICON_OPOSITE.
            assertEquals("Charla|CH|ic_bell_light|ic_bell_dark",
                    row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2) + "|" + row.getString(3));
        }

        // A new ActivationActivity reads concept 3 back with the new label and the light icon.
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        assertEquals("Charla", ((TextView) activation.findViewById(R.id.tv_activation_concepto_3)).getText().toString());
        ImageView icon = activation.findViewById(R.id.iv_activation_concepto_3);
        assertEquals(R.drawable.ic_bell_light, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unpaidEditButtonOpensThePurchaseDialog() throws Exception {
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        Launcher.settle();

        // In this unpaid state the edit button shows a dialog and starts nothing. Only after its
        // positive button and an idle main looper is InAppProductsActivity started.
        activation.findViewById(R.id.ib_edit_concepto_3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activation).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(InAppProductsActivity.class.getName(),
                shadowOf(activation).getNextStartedActivity().getComponent().getClassName());
    }
}
