/*
 * Shows a help screen that explains attendance, date, extras, refresh, save and swipe actions, and
 * lists fourteen marker rows, each an icon with a label. onCreate binds every view and fills it
 * from string resources. It then reads a per-marker on/off flag from the app's private
 * SharedPreferences and hides any row that is switched off. The launching intent can supply
 * parallel "name" and "icon" arrays that replace a row's label and drawable, plus an
 * "automatic_save" flag that hides the refresh and save help when true. All of this runs once in
 * onCreate, and the exit button just navigates back.
 */
package com.pelmero.pasalista.tomaAsistencia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmero.pasalista.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class HelpActivity extends AppCompatActivity
{
    /**
     * Help paragraphs and marker labels; each marker label is paired with the ImageView of the
     * same stem below, and the two are always hidden or replaced together.
     */
    TextView attendanceHelpText;
    TextView dateHelpText;
    TextView extrasHelpText;
    TextView notWorkingText;
    TextView badBehaviourText;
    TextView disrespectText;
    TextView noHomeworkText;
    TextView noBookText;
    TextView noUniformText;
    TextView leftClassText;
    TextView valuableParticipationText;
    TextView summonsText;
    TextView extraPointText;
    TextView goodWorkText;
    TextView bullyingText;
    TextView suspensionText;
    TextView noToolsText;
    TextView swipeHelpText;
    TextView refreshHelpText;
    TextView refreshText;
    TextView saveHelpText;
    TextView saveText;
    /**
     * Marker icons; the layout supplies the default drawable, which onCreate replaces only when
     * the intent gives a non-empty custom name at the matching array index.
     */
    ImageView notWorkingIcon;
    ImageView badBehaviourIcon;
    ImageView disrespectIcon;
    ImageView noHomeworkIcon;
    ImageView noBookIcon;
    ImageView noUniformIcon;
    ImageView leftClassIcon;
    ImageView valuableParticipationIcon;
    ImageView summonsIcon;
    ImageView extraPointIcon;
    ImageView goodWorkIcon;
    ImageView bullyingIcon;
    ImageView suspensionIcon;
    ImageView noToolsIcon;
    FancyButton exitButton;
    /**
     * Copy of the intent's "automatic_save" extra; true hides the refresh and save help sections.
     */
    boolean autoSave;
    /**
     * Containers hidden along with the refresh and save help when autoSave is true.
     */
    LinearLayout helpLayout1, helpLayout2;
    /**
     * Parallel arrays from the intent: itemIcons[i] is the drawable resource name for the marker
     * whose label is itemNames[i].
     */
    String[] itemNames, itemIcons;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, otherwise every lookup returns
        // null and the setText calls throw.
        setContentView(R.layout.activity_help);
        attendanceHelpText = findViewById ( R.id.tv_asistencia_help );
        attendanceHelpText.setText ( R.string.h1 );
        dateHelpText = findViewById ( R.id.tv_date_help );
        dateHelpText.setText ( R.string.h2 );
        extrasHelpText = findViewById ( R.id.tv_extras_help );
        extrasHelpText.setText ( R.string.h3 );
        // Unlike the other marker labels, this one gets no resource string here, so it keeps the
        // layout's own text unless the intent supplies itemNames[0].
        notWorkingText = findViewById ( R.id.tv_no_trabaja );
        notWorkingIcon = findViewById ( R.id.iv_no_trabaja );
        badBehaviourText = findViewById ( R.id.tv_mala_conducta );
        badBehaviourIcon = findViewById ( R.id.iv_mala_conducta );
        badBehaviourText.setText ( R.string.bad_behaviour );
        disrespectText = findViewById ( R.id.tv_falta_de_respeto );
        disrespectIcon = findViewById ( R.id.iv_falta_de_respeto );
        disrespectText.setText ( R.string.disrespect );
        noHomeworkText = findViewById ( R.id.tv_sin_tarea );
        noHomeworkIcon = findViewById ( R.id.iv_sin_tarea );
        noHomeworkText.setText ( R.string.no_homework );
        noBookText = findViewById ( R.id.tv_sin_libro );
        noBookIcon = findViewById ( R.id.iv_sin_libro );
        noBookText.setText ( R.string.no_book );
        noUniformText = findViewById ( R.id.tv_sin_uniforme );
        noUniformIcon = findViewById ( R.id.iv_sin_uniforme );
        noUniformText.setText ( R.string.no_regimental );
        leftClassText = findViewById ( R.id.tv_salio_sin_permiso );
        leftClassIcon = findViewById ( R.id.iv_salio_sin_permiso );
        leftClassText.setText ( R.string.leaved_classroom );
        valuableParticipationText = findViewById ( R.id.tv_participacion_valiosa );
        valuableParticipationIcon = findViewById ( R.id.iv_participacion_valiosa );
        valuableParticipationText.setText ( R.string.participacion_valiosa );
        summonsText = findViewById ( R.id.tv_citatorio );
        summonsIcon = findViewById ( R.id.iv_citatorio );
        summonsText.setText ( R.string.citatorio );
        extraPointText = findViewById ( R.id.tv_punto_extra );
        extraPointIcon = findViewById ( R.id.iv_punto_extra );
        extraPointText.setText ( R.string.punto_extra );
        goodWorkText = findViewById ( R.id.tv_buen_trabajo );
        goodWorkIcon = findViewById ( R.id.iv_buen_trabajo );
        goodWorkText.setText ( R.string.buen_trabajo );
        bullyingText = findViewById ( R.id.tv_bullying );
        bullyingIcon = findViewById ( R.id.iv_bullying );
        bullyingText.setText ( R.string.bullying );
        suspensionText = findViewById ( R.id.tv_suspension );
        suspensionIcon = findViewById ( R.id.iv_suspension );
        suspensionText.setText ( R.string.suspension );
        noToolsText = findViewById ( R.id.tv_no_tools );
        noToolsIcon = findViewById ( R.id.iv_no_tools );
        noToolsText.setText ( R.string.no_tools );
        refreshHelpText = findViewById ( R.id.tv_refresh_help );
        refreshHelpText.setText ( R.string.h4 );
        refreshText = findViewById ( R.id.tv_refresh );
        refreshText.setText ( R.string.refresh );
        saveHelpText = findViewById ( R.id.tv_save_help );
        saveHelpText.setText ( R.string.h5 );
        saveText = findViewById ( R.id.tv_save );
        saveText.setText ( R.string.save );
        swipeHelpText = findViewById ( R.id.tv_swipe_help );
        swipeHelpText.setText ( R.string.swipe_asistencia );
        exitButton = findViewById ( R.id.btn_exit_help );
        // Closes the help screen the same way the system back key does.
        exitButton.setOnClickListener ( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        } );
        // Opened by the app_name string in private mode; every activation key below defaults to
        // true, so a marker stays visible unless false has been stored under its exact key.
        SharedPreferences sharedPreferences = getSharedPreferences ( getString ( R.string.app_name ), Context.MODE_PRIVATE );
        // SETUP ICONS
        boolean notWorkingEnabled = sharedPreferences.getBoolean ( "not_working_activation", true );
        boolean badBehaviourEnabled = sharedPreferences.getBoolean ( "bad_behaviour_activation", true );
        boolean disrespectEnabled = sharedPreferences.getBoolean ( "disrespect_activation", true );
        boolean noHomeworkEnabled = sharedPreferences.getBoolean ( "no_homework_activation", true );
        boolean noBookEnabled = sharedPreferences.getBoolean ( "no_book_activation", true );
        boolean noUniformEnabled = sharedPreferences.getBoolean ( "no_regimental_activation", true );
        boolean leftClassEnabled = sharedPreferences.getBoolean ( "leaved_classroom_activation", true );
        boolean valuableParticipationEnabled = sharedPreferences.getBoolean ( "participacion_valiosa_activation", true );
        boolean summonsEnabled = sharedPreferences.getBoolean ( "citatorio_activation", true );
        boolean extraPointEnabled = sharedPreferences.getBoolean ( "punto_extra_activation", true );
        boolean goodWorkEnabled = sharedPreferences.getBoolean ( "buen_trabajo_activation", true );
        boolean bullyingEnabled = sharedPreferences.getBoolean ( "bullying_activation", true );
        boolean suspensionEnabled = sharedPreferences.getBoolean ( "suspension_activation", true );
        boolean noToolsEnabled = sharedPreferences.getBoolean ( "no_tools_activation", true );
        // END ICON SETUP
        Intent intent = getIntent();
        // Either array may be absent and come back null; only itemNames is null-checked below, so
        // a caller passing names must also pass icons, each with at least fourteen non-null
        // entries.
        itemNames = intent.getStringArrayExtra ( "name" );
        itemIcons = intent.getStringArrayExtra ( "icon" );
        // Defaults to true when the extra is missing, so the caller must pass false explicitly to
        // get the refresh and save help.
        autoSave = intent.getBooleanExtra ( "automatic_save", true );
        helpLayout1 = findViewById(R.id.ll_help1);
        helpLayout2 = findViewById(R.id.ll_help2);
        // This block only hides views; nothing sets them visible, so with autoSave false they keep
        // the visibility the layout declares.
        if (autoSave)
        {
            // GONE rather than INVISIBLE, so the remaining help closes up with no blank space
            // where these sections were.
            helpLayout1.setVisibility(View.GONE);
            helpLayout2.setVisibility(View.GONE);
            refreshHelpText.setVisibility(View.GONE);
            saveHelpText.setVisibility(View.GONE);
        }
        // Every marker follows this pattern. If the marker is enabled and has a non-empty custom
        // name, its icon and label are replaced. If it is enabled with no custom name, the
        // resource defaults stay. If it is disabled, both views become GONE so the row takes no
        // space.
        if (notWorkingEnabled)
        {
            // Example: itemNames {"Talks", "", ...} replaces this row's label with "Talks" and its
            // icon with the drawable named itemIcons[0], while the empty entry at index 1 leaves
            // the disrespect row on its resource text and layout icon.
            if (itemNames != null && !itemNames[0].equals("") )
            {
                // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then
                // throws, so every non-empty name needs an icon name that exists in the drawable
                // resources.
                notWorkingIcon.setImageDrawable(getDrawable(getResources().getIdentifier(itemIcons[0], "drawable", getPackageName())));
                notWorkingText.setText(itemNames[0]);
            }
        }
        else
            {
                // A disabled marker is hidden even when the intent supplies a custom name for it.
                notWorkingIcon.setVisibility(View.GONE);
                notWorkingText.setVisibility(View.GONE);
            }
        // Bad behaviour reads index 2 while disrespect below reads index 1, so the array order is
        // not the order of these blocks.
        if (badBehaviourEnabled)
        {
            if (itemNames != null && !itemNames[2].equals(""))
            {
                badBehaviourIcon.setImageDrawable(getDrawable(getResources().getIdentifier(itemIcons[2], "drawable", getPackageName())));
                badBehaviourText.setText(itemNames[2]);
            }
        }
        else
            {
                badBehaviourIcon.setVisibility(View.GONE);
                badBehaviourText.setVisibility(View.GONE);
            }
        // Index 1 of both arrays belongs to this marker, not to bad behaviour.
        if (disrespectEnabled)
        {
            if (itemNames != null && !itemNames[1].equals(""))
            {
                disrespectIcon.setImageDrawable(getDrawable(getResources().getIdentifier(itemIcons[1], "drawable", getPackageName())));
                disrespectText.setText(itemNames[1]);
            }
        }
        else
            {
                disrespectIcon.setVisibility(View.GONE);
                disrespectText.setVisibility(View.GONE);
            }
        // From here on, indexes follow block order: no homework 3, no book 4, no uniform 5, left
        // class 6, then up to no tools at 13.
        if (noHomeworkEnabled)
        {
            if (itemNames != null && !itemNames[3].equals(""))
            {
                noHomeworkIcon.setImageDrawable(getDrawable(getResources().getIdentifier(itemIcons[3], "drawable", getPackageName())));
                noHomeworkText.setText(itemNames[3]);
            }
        }
        else
        {
            noHomeworkIcon.setVisibility(View.GONE);
            noHomeworkText.setVisibility(View.GONE);
        }
        if (noBookEnabled)
        {
            if (itemNames != null && !itemNames[4].equals(""))
            {
                noBookIcon.setImageDrawable(getDrawable(getResources().getIdentifier(itemIcons[4], "drawable", getPackageName())));
                noBookText.setText(itemNames[4]);
            }
        }
        else
            {
                noBookIcon.setVisibility(View.GONE);
                noBookText.setVisibility(View.GONE);
            }
        if (noUniformEnabled)
        {
            if (itemNames != null && !itemNames[5].equals(""))
            {
                noUniformIcon.setImageDrawable(getDrawable(getResources().getIdentifier(itemIcons[5], "drawable", getPackageName())));
                noUniformText.setText(itemNames[5]);
            }
        }
        else
            {
                noUniformIcon.setVisibility(View.GONE);
                noUniformText.setVisibility(View.GONE);
            }
        if (leftClassEnabled)
        {
            if (itemNames != null && !itemNames[6].equals(""))
            {
                leftClassIcon.setImageDrawable(getDrawable(getResources().getIdentifier(itemIcons[6], "drawable", getPackageName())));
                leftClassText.setText(itemNames[6]);
            }
        }
        else
            {
                leftClassIcon.setVisibility(View.GONE);
                leftClassText.setVisibility(View.GONE);
            }
        if (valuableParticipationEnabled)
        {
            if (itemNames != null && !itemNames[7].equals(""))
            {
                valuableParticipationIcon.setImageDrawable(getDrawable(getResources().getIdentifier(itemIcons[7], "drawable", getPackageName())));
                valuableParticipationText.setText(itemNames[7]);
            }
        }
        else
            {
                valuableParticipationIcon.setVisibility(View.GONE);
                valuableParticipationText.setVisibility(View.GONE);
            }
        if (summonsEnabled)
        {
            if (itemNames != null && !itemNames[8].equals(""))
            {
                summonsIcon.setImageDrawable(getDrawable(getResources().getIdentifier(itemIcons[8], "drawable", getPackageName())));
                summonsText.setText(itemNames[8]);
            }
        }
        else
            {
                summonsIcon.setVisibility(View.GONE);
                summonsText.setVisibility(View.GONE);
            }
        if (extraPointEnabled)
        {
            if (itemNames != null && !itemNames[9].equals(""))
            {
                extraPointIcon.setImageDrawable(getDrawable(getResources().getIdentifier(itemIcons[9], "drawable", getPackageName())));
                extraPointText.setText(itemNames[9]);
            }
        }
        else
            {
                extraPointIcon.setVisibility(View.GONE);
                extraPointText.setVisibility(View.GONE);
            }
        if (goodWorkEnabled)
        {
            if (itemNames != null && !itemNames[10].equals(""))
            {
                goodWorkIcon.setImageDrawable(getDrawable(getResources().getIdentifier(itemIcons[10], "drawable", getPackageName())));
                goodWorkText.setText(itemNames[10]);
            }
        }
        else
            {
                goodWorkIcon.setVisibility(View.GONE);
                goodWorkText.setVisibility(View.GONE);
            }
        if (bullyingEnabled)
        {
            if (itemNames != null && !itemNames[11].equals(""))
            {
                bullyingIcon.setImageDrawable(getDrawable(getResources().getIdentifier(itemIcons[11], "drawable", getPackageName())));
                bullyingText.setText(itemNames[11]);
            }
        }
        else
            {
                bullyingIcon.setVisibility(View.GONE);
                bullyingText.setVisibility(View.GONE);
            }
        if (suspensionEnabled)
        {
            if (itemNames != null && !itemNames[12].equals(""))
            {
                suspensionIcon.setImageDrawable(getDrawable(getResources().getIdentifier(itemIcons[12], "drawable", getPackageName())));
                suspensionText.setText(itemNames[12]);
            }
        }
        else
            {
                suspensionIcon.setVisibility(View.GONE);
                suspensionText.setVisibility(View.GONE);
            }
        // Index 13 is the highest read, so both arrays need at least fourteen entries whenever
        // names are passed.
        if (noToolsEnabled)
        {
            if (itemNames != null && !itemNames[13].equals(""))
            {
                noToolsIcon.setImageDrawable(getDrawable(getResources().getIdentifier(itemIcons[13], "drawable", getPackageName())));
                noToolsText.setText(itemNames[13]);
            }
        }
        else
            {
                noToolsIcon.setVisibility(View.GONE);
                noToolsText.setVisibility(View.GONE);
            }
    }
}
