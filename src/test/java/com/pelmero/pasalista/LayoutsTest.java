/*
 * Inflates every layout file of the app with the app theme applied, and fails on the first layout
 * that cannot be built.
 */
package com.pelmero.pasalista;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutOfTheAppInflates() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // File names are read from the source resource folder relative to the working directory;
        // each name, without ".xml", is looked up as a layout resource.
        String[] names = new File("src/main/res/layout").list();
        // More than 40 names shows that the real layout folder was listed.
        assertTrue(names.length > 40);
        for (String name : names) {
            int id = activity.getResources().getIdentifier(name.replace(".xml", ""), "layout", activity.getPackageName());
            // Inflated against a FrameLayout parent without attaching to it, so root layout
            // parameters are resolved; the file name serves as the failure message.
            assertNotNull(name, inflater.inflate(id, new FrameLayout(activity), false));
        }
    }
}
