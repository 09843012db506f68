/*
 * Shows one student's details, passed as string extras in the launching intent: name, gender,
 * birthday, social and economic vulnerability, a comma-separated condition flag list, a comment
 * and a photo path. onCreate builds each line from a string-resource label plus the value, and
 * hides any line whose value is empty so the layout closes up around missing data. Condition flags
 * become a list of localized condition names. The photo is decoded from its file path and shown
 * only when decoding succeeds.
 */
package com.pelmero.pasalista.tomaAsistencia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmero.pasalista.R;
import com.pelmero.pasalista.Utils.Defaults;

public class StudentInfo extends AppCompatActivity {

    /**
     * Bitmap decoded from image_path; null when the file cannot be decoded.
     */
    Bitmap photo;
    ImageView photoView;
    TextView nameText;
    TextView genderText;
    TextView birthdayText;
    TextView socialVulnText;
    TextView economicVulnText;
    TextView conditionsText;
    TextView commentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_studentinfo);
        super.onCreate(savedInstanceState);
        photoView = findViewById(R.id.iv_detail);
        Intent i = getIntent();
        // Every extra except image_path must be present, because each one is dereferenced below
        // with equals or split.
        String imagePath = i.getStringExtra("image_path");
        String name = i.getStringExtra("name");
        String secondName = i.getStringExtra("second_name");
        String gender = i.getStringExtra("gender");
        String birthday = i.getStringExtra("birthday");
        String socialVuln = i.getStringExtra("social_vuln");
        String economicVuln = i.getStringExtra("economic_vuln");
        String conditions = i.getStringExtra("condiciones");
        String comment = i.getStringExtra("comment");

        nameText = findViewById(R.id.tv_name_detail);
        genderText = findViewById(R.id.tv_gender_detail);
        birthdayText = findViewById(R.id.tv_birthday_detail);
        socialVulnText = findViewById(R.id.tv_social_vuln_detail);
        economicVulnText = findViewById(R.id.tv_economic_vuln_detail);
        conditionsText = findViewById(R.id.tv_condiciones_detail);
        commentText = findViewById(R.id.tv_comment_detail);

        // Second name comes first, e.g. second_name "Lopez" and name "Ana" give "Lopez Ana".
        nameText.setText(secondName + " " + name);

        if (!gender.equals(""))
        {
            // Only an exact "F" maps to the female label; any other non-empty value, including a
            // lowercase "f", shows the male label.
            if(gender.equals("F"))
                genderText.setText(getString(R.string.gender) + ": " + getString(R.string.femenino));
            else
                genderText.setText(getString(R.string.gender) + ": " + getString(R.string.masculino));
            genderText.setVisibility(View.VISIBLE);
        }
        else
            genderText.setVisibility(View.GONE);

        if (!birthday.equals(""))
        {
            birthdayText.setText(getString(R.string.birthday)+ ": " + birthday);
            birthdayText.setVisibility(View.VISIBLE);
        }
        else
            birthdayText.setVisibility(View.GONE);

        // A lone "-" counts as no value, like an empty string; the single & evaluates both tests,
        // which gives the same result here as && because both sides are plain comparisons.
        if (!socialVuln.equals("") & !socialVuln.equals("-"))
        {
            socialVulnText.setText(getString(R.string.vulnerabilidad_social) + ": " + socialVuln);
            socialVulnText.setVisibility(View.VISIBLE);
        }
        else
            socialVulnText.setVisibility(View.GONE);

        if (!economicVuln.equals("") & !economicVuln.equals("-"))
        {
            economicVulnText.setText(getString(R.string.vulnerabilidad_economica) + ": " + economicVuln);
            economicVulnText.setVisibility(View.VISIBLE);
        }
        else
            economicVulnText.setVisibility(View.GONE);

        // Position i in the list is the flag for condition i in the switch, where "1" means
        // present and anything else means absent. String.split drops trailing empty fields, so
        // "1,0," yields only two flags.
        String[] flags = conditions.split(",");
        String tmpC = "";
        try
        {
            // Defaults.conditionCount() sets how many positions are read. When it exceeds the
            // number of flags, indexing past the array throws, the catch logs it, and any
            // conditions found before that point are still shown. Example: "0,1,0,1" adds the
            // R.string.SA label at index 1 and the R.string.TMDA label at index 3 before any such
            // throw.
            for(int index = 0; index < Defaults.conditionCount(); index++)
            {
                if(flags[index].equals("1"))
                {
                    // Each match appends its label plus ", ", so the finished text ends with a
                    // trailing comma and space; an index above 26 matches no case and adds
                    // nothing.
                    switch (index)
                    {
                        case 0: tmpC+=getString(R.string.TEA) + ", ";
                            break;
                        case 1: tmpC+=getString(R.string.SA) + ", ";
                            break;
                        case 2: tmpC+=getString(R.string.TDA) + ", ";
                            break;
                        case 3: tmpC+=getString(R.string.TMDA) + ", ";
                            break;
                        case 4: tmpC+=getString(R.string.TAE) + ", ";
                            break;
                        case 5: tmpC+=getString(R.string.TP) + ", ";
                            break;
                        case 6: tmpC+=getString(R.string.TD) + ", ";
                            break;
                        case 7: tmpC+=getString(R.string.ST) + ", ";
                            break;
                        case 8: tmpC+=getString(R.string.asma) + ", ";
                            break;
                        case 9: tmpC+=getString(R.string.dislexia) + ", ";
                            break;
                        case 10: tmpC+=getString(R.string.discalculia) + ", ";
                            break;
                        case 11: tmpC+=getString(R.string.disgrafia) + ", ";
                            break;
                        case 12: tmpC+=getString(R.string.epilepsia) + ", ";
                            break;
                        case 13: tmpC+=getString(R.string.DIL) + ", ";
                            break;
                        case 14: tmpC+=getString(R.string.DIM)+ ", ";
                            break;
                        case 15: tmpC+=getString(R.string.DIG) + ", ";
                            break;
                        case 16: tmpC+=getString(R.string.DIP) + ", ";
                            break;
                        case 17: tmpC+=getString(R.string.PC) + ", ";
                            break;
                        case 18: tmpC+=getString(R.string.TH) + ", ";
                            break;
                        case 19: tmpC+=getString(R.string.TEL) + ", ";
                            break;
                        case 20: tmpC+=getString(R.string.PANE) + ", ";
                            break;
                        case 21: tmpC+=getString(R.string.sindactilia) + ", ";
                            break;
                        case 22: tmpC+=getString(R.string.celiaquia) + ", ";
                            break;
                        case 23: tmpC+=getString(R.string.motriz) + ", ";
                            break;
                        case 24: tmpC+=getString(R.string.auditiva) + ", ";
                            break;
                        case 25: tmpC+=getString(R.string.visual) + ", ";
                            break;
                        case 26: tmpC+=getString(R.string.visceral) + ", ";
                            break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.w("error_condiciones: ", e.toString());
        }
        // tmpC is empty when no flag within the range read was "1", and then the conditions line
        // is hidden.
        if (!tmpC.equals(""))
        {
            conditionsText.setText(getString(R.string.capacidades_diferentes) + ": " + tmpC);
            conditionsText.setVisibility(View.VISIBLE);
        }
        else
            conditionsText.setVisibility(View.GONE);

        if (!comment.equals(""))
        {
            commentText.setText(getString(R.string.comment) + ": " + comment);
            commentText.setVisibility(View.VISIBLE);
        }
        else
            commentText.setVisibility(View.GONE);
        try{
            // decodeFile returns null for a file it cannot read or decode, and the image view then
            // keeps its layout state; if the call throws instead, the catch closes the screen with
            // finish().
            photo = BitmapFactory.decodeFile(imagePath);
            if(photo != null)
            {
                photoView.setImageBitmap(photo);
                photoView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            finish();
        }
    }
}
