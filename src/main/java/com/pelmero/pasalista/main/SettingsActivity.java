/*
 * Builds two rows of tappable thumbnails, one for the background pictures and one for the colours,
 * plus a transparency switch, all bound to the SharedPreferences file named after the app. Each
 * thumbnail keeps its value in its view tag. One shared click listener saves that tag under the
 * key for its parent row and then calls markChoices, which reframes every thumbnail from the saved
 * values. The concepts button opens ActivationActivity.
 */
package com.pelmero.pasalista.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.pelmero.pasalista.R;

/**
 * Writes the preferences the other screens read: "background" (a picture code known to
 * MainActivity.onResume and the statistics and report screens), "background_color" (a colour
 * filter, -1 for none) and "transparency" (card transparency). It is also the way to
 * ActivationActivity.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Parallel arrays: the code stored under "background" and the picture it stands for.
     */
    static final int[] BACKGROUND_CODES = {115, 101, 102, 104, 105, 108, 109, 111, 116, 117, 118, 119};
    /**
     * Must keep the same length and order as BACKGROUND_CODES, since onCreate reads both arrays
     * with the same index.
     */
    static final int[] BACKGROUND_PICTURES = {R.drawable.back1, R.drawable.bg18, R.drawable.bg33,
            R.drawable.bg20, R.drawable.bg40, R.drawable.artiom_vallat, R.drawable.blake_cheek,
            R.drawable.daniel_lee, R.drawable.mourad_saadi, R.drawable.wilson_chen, R.drawable.zgc,
            R.drawable.laura};
    /**
     * White is -1 as a colour int, the value the readers take as "no filter".
     */
    static final int[] BACKGROUND_COLORS = {android.R.color.white, R.color.green, R.color.blue,
            R.color.red, R.color.yellow, R.color.pink, R.color.orange, R.color.morado};

    /**
     * Set in onCreate before any thumbnail exists, so the click listener always finds it assigned.
     */
    SharedPreferences prefs;
    LinearLayout backgroundsLayout;
    LinearLayout colorsLayout;

    /**
     * Each choice carries its value as its tag; its row tells which key it is saved under.
     */
    private final View.OnClickListener choiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Colour thumbnails are the only other views with this listener, so any child that is
            // not in the picture row is saved as a colour.
            String key = v.getParent() == backgroundsLayout ? "background" : "background_color";
            // apply writes to disk later but updates the in-memory values at once, so markChoices
            // right after already reads the new choice.
            prefs.edit().putInt(key, (Integer) v.getTag()).apply();
            markChoices();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.nav_settings_title);

        prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        backgroundsLayout = findViewById(R.id.ll_backgrounds);
        colorsLayout = findViewById(R.id.ll_background_colors);

        // 56 dp converted to pixels. Pictures get a 2:3 tile and colours a square; at density 2.0
        // that is 112 by 168 pixels and 112 by 112 pixels.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < BACKGROUND_CODES.length; i++) {
            ImageView picture = addChoice(backgroundsLayout, BACKGROUND_CODES[i], size, size * 3 / 2);
            picture.setImageResource(BACKGROUND_PICTURES[i]);
        }
        for (int colorId : BACKGROUND_COLORS) {
            // The tag is the resolved colour int rather than the resource id, so it matches what
            // "background_color" holds. White resolves to -1, the same as the unset default.
            int color = ContextCompat.getColor(this, colorId);
            addChoice(colorsLayout, color, size, size).setImageDrawable(new ColorDrawable(color));
        }
        markChoices();

        SwitchCompat transparencySwitch = findViewById(R.id.sw_transparency);
        // The switch is off while no value has been saved.
        transparencySwitch.setChecked(prefs.getBoolean("transparency", false));
        transparencySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("transparency", isChecked).apply();
            }
        });

        Button conceptsButton = findViewById(R.id.btn_concepts);
        conceptsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, ActivationActivity.class));
            }
        });
    }

    private ImageView addChoice(LinearLayout row, int value, int width, int height) {
        ImageView choice = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        // Margin and padding are raw pixels, not dp. The 6-pixel padding lets the frame colour set
        // by markChoices show around the image.
        params.setMarginEnd(8);
        choice.setLayoutParams(params);
        choice.setScaleType(ImageView.ScaleType.CENTER_CROP);
        choice.setPadding(6, 6, 6, 6);
        choice.setTag(value);
        choice.setOnClickListener(choiceListener);
        row.addView(choice);
        return choice;
    }

    /**
     * Frames the saved picture and colour; no saved picture (-1) shows the default, back1.
     */
    private void markChoices() {
        int background = prefs.getInt("background", -1);
        int color = prefs.getInt("background_color", -1);
        for (int i = 0; i < backgroundsLayout.getChildCount(); i++) {
            int code = (Integer) backgroundsLayout.getChildAt(i).getTag();
            // With nothing saved (-1), code 115 is framed; that is back1 at index 0 of the arrays.
            boolean chosen = code == background || (background == -1 && code == 115);
            backgroundsLayout.getChildAt(i).setBackgroundResource(chosen ? R.color.colorAccent : R.color.gray_3);
        }
        for (int i = 0; i < colorsLayout.getChildCount(); i++) {
            // The colour tag is compared with the saved int, so an unset value of -1 frames the
            // white thumbnail.
            boolean chosen = (Integer) colorsLayout.getChildAt(i).getTag() == color;
            colorsLayout.getChildAt(i).setBackgroundResource(chosen ? R.color.colorAccent : R.color.gray_3);
        }
    }
}
