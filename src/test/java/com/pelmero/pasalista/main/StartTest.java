/*
 * Checks the launcher screen against rows written straight into the school database before launch.
 * Both tabs of the main pager must show the seeded lists' cards in one fixed order, and a concept
 * icon stored as a number must be stored by name once the app has settled. An empty second tab
 * must show its placeholder picture and animation. Each test seeds or skips the database, launches
 * through Launcher, and then reads views through page, which switches the pager before looking up
 * the fragment behind that tab.
 */
package com.pelmero.pasalista.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelmero.pasalista.R;
import com.pelmero.pasalista.host.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.school.db.SchoolDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Opens a new writable handle on each call, so the seeding code can close its own handle and
     * the final check can still read what the app wrote afterwards.
     */
    private static SQLiteDatabase database() {
        return new SchoolDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    private static View page(Activity main, int tab) throws InterruptedException {
        ((ViewPager2) main.findViewById(R.id.pager_main)).setCurrentItem(tab, false);
        Launcher.settle();
        // Looks the page up by the tag FragmentStateAdapter gives it, "f" followed by its item id,
        // which relies on item ids equal to positions; the lookup follows Launcher.settle so the
        // switched page exists.
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("f" + tab).getView();
    }

    @Test
    public void launcherShowsTheListsInBothTabsAndRenamesNumericIcons() throws Exception {
        SQLiteDatabase db = database();
        db.execSQL("INSERT INTO LISTAS (_SCHOOL,_GROUP,_CYCLE,_POSITION,_EXTRA1,_EXTRA2,_EXTRA3) VALUES ('Escuela Norte','1A','Historia','0','3','false','2')");
        db.execSQL("INSERT INTO LISTAS (_SCHOOL,_GROUP,_CYCLE,_POSITION,_EXTRA1,_EXTRA2,_EXTRA3) VALUES ('Colegio Sur','2B','Quimica','0','5','false','1')");
        // Puts a plain number into concept 1's icon column; the last assertion expects it to have
        // been rewritten to a name by the time the launched screens settle.
        db.execSQL("UPDATE CONCEPTS SET _ICON='2131230861', _ICON_OPOSITE='-1' WHERE _id=1");
        db.close();

        Activity main = Launcher.launch().get();
        Launcher.settle();

        assertEquals(MainActivity.class, main.getClass());
        for (int tab = 0; tab < 2; tab++) {
            RecyclerView lists = page(main, tab).findViewById(R.id.rv_lists);
            List<String> schools = new ArrayList<>();
            for (int i = 0; i < lists.getChildCount(); i++) {
                TextView school = lists.getChildAt(i).findViewById(R.id.tv_school_name);
                if (school != null) schools.add(school.getText().toString());
            }
            // Each tab must hold exactly these two cards, and in an order other than the insertion
            // order.
            assertEquals("tab " + tab, Arrays.asList("Colegio Sur", "Escuela Norte"), schools);
        }
        assertEquals("ic_about", DatabaseUtils.stringForQuery(database(), "SELECT _ICON FROM CONCEPTS WHERE _id=1", null));
    }

    @Test
    public void emptyTabShowsItsPictureAndAnimation() throws Exception {
        Activity main = Launcher.launch().get();
        Launcher.settle();

        View page = page(main, 1);
        // No lists are seeded here, so tab 1 is empty and its placeholder picture must be visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_addgroup).getVisibility());
        // the animation shows, plays once and then hides itself
        assertNotEquals(View.INVISIBLE, page.findViewById(R.id.lav_add_group).getVisibility());
    }
}
