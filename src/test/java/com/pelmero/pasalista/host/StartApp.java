/*
 * Seeds lists, launches the app and captures its first screen in one test run. Each non-empty
 * entry of start.lists is typed into a new AddListActivity and saved before Launcher starts the
 * app, so those lists already exist when the app first draws. After Launcher.settle, the decor
 * view is drawn into an ARGB_8888 bitmap and written as PNG. The view tree is then walked by
 * print.
 */
package com.pelmero.pasalista.host;

// The start command (see README): launches the app's launcher activity on Robolectric, saves a screenshot of the first
// screen as target/start.png and prints the texts it shows. -Dstart.lists="school,group,subject;..." first adds those
// lists through the app's own add-list form, as a user would.

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmero.pasalista.R;
import com.pelmero.pasalista.main.AddListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Native graphics mode is what makes View.draw below put real pixels into the bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The default empty string splits into one empty element, which is skipped, so without the
        // property no list is added. Doubled or trailing semicolons are skipped the same way.
        for (String list : System.getProperty("start.lists", "").split(";")) {
            if (list.isEmpty()) continue;
            // Limit 3 keeps further commas in the subject: "Norte,1A,Historia, Arte" gives subject
            // "Historia, Arte". An entry with fewer fields fills only that many boxes.
            String[] fields = list.split(",", 3);
            Activity form = Robolectric.buildActivity(AddListActivity.class).setup().get();
            int[] ids = {R.id.et_school, R.id.et_group, R.id.et_subject};
            for (int i = 0; i < fields.length; i++) ((EditText) form.findViewById(ids[i])).setText(fields[i]);
            form.findViewById(R.id.btn_save_list).performClick();
        }
        Activity activity = Launcher.launch().get();
        Launcher.settle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getName() + "; screenshot: target/start.png; it shows:");
        print(root);
    }

    /**
     * Depth-first in child order. A view that is not VISIBLE is skipped together with all its
     * descendants. Buttons and edit boxes are TextViews too, so their texts print.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
