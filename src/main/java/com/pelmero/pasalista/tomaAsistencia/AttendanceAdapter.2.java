package com.pelmero.pasalista.tomaAsistencia;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmero.pasalista.R;

// Adapter that creates the view holder for each student card.
public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> {
    /**
     * Looks up every child view once per inflated card so binding can reuse the references instead
     * of calling findViewById on each scroll.
     */
    public static class AttendanceViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameText, roundedText;

        LinearLayout cardLayout, cardLayoutSecondary;
        ImageView showExtrasIcon, conceptIcon1, conceptIcon2, conceptIcon3, conceptIcon4,
                conceptIcon5, conceptIcon6, conceptIcon7, conceptIcon8, conceptIcon9,
                conceptIcon10, conceptIcon11, conceptIcon12, conceptIcon13, conceptIcon14,
                birthdayIcon;
        CardView addListCardView;

        public AttendanceViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.tv_name_student);
            cardLayout = (LinearLayout) itemView.findViewById(R.id.ll_card_view_students);
            cardLayoutSecondary = (LinearLayout) itemView.findViewById(R.id.ll_card_view_students_2);
            showExtrasIcon = (ImageView) itemView.findViewById(R.id.iv_show_extras);
            roundedText = (TextView) itemView.findViewById(R.id.tv_rounded);
            conceptIcon1 = (ImageView) itemView.findViewById(R.id.iv_concepto_1);
            conceptIcon2 = (ImageView) itemView.findViewById(R.id.iv_concepto_2);
            conceptIcon3 = (ImageView) itemView.findViewById(R.id.iv_concepto_3);
            conceptIcon4 = (ImageView) itemView.findViewById(R.id.iv_concepto_4);
            conceptIcon5 = (ImageView) itemView.findViewById(R.id.iv_concepto_5);
            conceptIcon6 = (ImageView) itemView.findViewById(R.id.iv_concepto_6);
            conceptIcon7 = (ImageView) itemView.findViewById(R.id.iv_concepto_7);
            conceptIcon8 = (ImageView) itemView.findViewById(R.id.iv_concepto_8);
            conceptIcon9 = (ImageView) itemView.findViewById(R.id.iv_concepto_9);
            conceptIcon10 = (ImageView) itemView.findViewById(R.id.iv_concepto_10);
            conceptIcon11 = (ImageView) itemView.findViewById(R.id.iv_concepto_11);
            conceptIcon12 = (ImageView) itemView.findViewById(R.id.iv_concepto_12);
            conceptIcon13 = (ImageView) itemView.findViewById(R.id.iv_concepto_13);
            conceptIcon14 = (ImageView) itemView.findViewById(R.id.iv_concepto_14);
            addListCardView = (CardView) itemView.findViewById(R.id.cv_listas_add);
            birthdayIcon = (ImageView) itemView.findViewById(R.id.iv_birthday);
        }
    }

    private Context context;

    @NonNull
    @Override
    public AttendanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Kept from the parent so the preferences lookup below can use it; it is replaced each
        // time a view holder is created.
        context = parent.getContext();
        View v;
        // Inflated with the parent so the card's layout params resolve against the RecyclerView,
        // but not attached (false), because RecyclerView attaches item views itself.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_student, parent, false);
        // Reads the preferences file named after the app_name string; the "transparency" flag
        // defaults to false, so a missing key gives a fully opaque card.
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        boolean transparent = preferences.getBoolean("transparency", false);
        // Alpha is set once here, when the holder is created, so a later change to the flag only
        // affects cards created after it, not recycled ones already on screen.
        if (transparent) {
            v.setAlpha((float) 0.85);
        } else {
            v.setAlpha((float) 1);
        }
        // Every card gets the same shared listener from DetailListActivity; this adapter attaches
        // no per-position click behaviour of its own.
        v.setOnClickListener(DetailListActivity.emptyClickListener);
        return new AttendanceViewHolder(v);
    }

}
