/*
 * Binds a list of Student records to cards in a RecyclerView. Each card shows the student's name,
 * an attendance badge and fourteen tappable concept icons. onCreateViewHolder inflates the card,
 * stores the Context, and reads per-concept visibility and a transparency setting from the app's
 * SharedPreferences. onBindViewHolder relies on that stored Context to fill the card, picking each
 * icon through getIcon. Tapping an icon calls toggleItemFlag, which replaces the Student at that
 * position with a copy that has one flag flipped, and notifyItemChanged then redraws the card. The
 * arrays ICON_KEYS, FLAG_KEYS, ACTIVATION_KEYS and conceptEnabled, along with the icon config
 * arrays, share one index per concept slot.
 */
package com.pelmero.pasalista.tomaAsistencia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.school.data.model.Student;

import com.pelmero.pasalista.R;
import java.util.ArrayList;

// Adapter that creates the view holder for each student card.
public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> {

    /**
     * The constructor stores the caller's list reference without copying it, so toggleItemFlag's
     * items.set replaces the element in the caller's list as well.
     */
    ArrayList<Student> items;
    private String date;
    /**
     * Set in onCreateViewHolder, not in the constructor. onBindViewHolder and getIcon read
     * resources through it, which works because RecyclerView always creates a holder before
     * binding it.
     */
    private Context context;
    private String[] iconsConfig = {"","","","","","","","","","","","","",""};

    /**
     * Indexed by concept slot 0 to 13. The constructor replaces both default arrays with the ones
     * passed in. A light entry of "-1" selects the built-in drawables for that slot; otherwise the
     * light entry names the drawable for a set flag and the dark entry names the one for a cleared
     * flag.
     */
    private String[] iconsLightConfig = new String[14];
    private String[] iconsDarkConfig = new String[14];

    /**
     * Caches every view of one card so binding does not repeat findViewById. conceptIcon1 to
     * conceptIcon14 become slots 0 to 13 in onBindViewHolder's icons array.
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

        /**
         * Looks up views in the card_view_student layout inflated by onCreateViewHolder. Each cast
         * assumes the id names a view of that widget type.
         */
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

    /**
     * Both config arrays are kept as given, and getIcon indexes them 0 to 13. Each therefore needs
     * at least fourteen entries. A light entry must not be null, since getIcon calls equals on it,
     * and a dark entry is read only when its light entry is not "-1".
     */
    public AttendanceAdapter(ArrayList<Student> items, String date, String[] iconConfig, String[] icons_light_config, String[] icons_dark_config){
        this.items = items;
        this.date = date;
        this.iconsLightConfig = icons_light_config;
        this.iconsDarkConfig = icons_dark_config;
    }

    @NonNull
    @Override
    public AttendanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_student, parent, false);
        // The preferences file is named after the app_name string. It is read each time a holder
        // is created, so a changed setting shows only on cards created afterwards.
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        boolean transparent = preferences.getBoolean("transparency", false);
        // conceptEnabled belongs to the whole adapter, not to this holder. The most recent read
        // therefore applies to every card bound after it. A missing key defaults to true, so the
        // concept is shown.
        for (int k = 0; k < ACTIVATION_KEYS.length; k++) {
            conceptEnabled[k] = preferences.getBoolean(ACTIVATION_KEYS[k], true);
        }
        // With transparency on, the card is drawn at 85% opacity; with it off or unset, fully
        // opaque.
        if (transparent) {
            v.setAlpha((float) 0.85);
        } else {
            v.setAlpha((float) 1);
        }
        // Every card gets the same shared listener from DetailListActivity; this adapter attaches
        // no per-position click behaviour to the card itself (its icons get theirs in onBindViewHolder).
        v.setOnClickListener(DetailListActivity.studentClickListener);
        // The holder performs every findViewById once, here, for this inflated card.
        return new AttendanceViewHolder(v);
    }

    // Keys per concept slot (iv_concepto_1 is slot 0): getIcon takes the descriptive keys, toggleItemFlag the "concepto_N" ones.
    private static final String[] ICON_KEYS = {"no_trabaja", "falta_de_respeto", "mala_conducta", "sin_tarea",
            "sin_libro", "sin_uniforme", "salio_sin_permiso", "participacion_valiosa", "citatorio", "punto_extra",
            "buen_trabajo", "bullying", "suspension", "sin_herramientas"};
    /**
     * Same as ICON_KEYS for slots 0 to 6. For example, slot 7 passes participacion_valiosa to
     * getIcon and concepto_8 to toggleItemFlag, and both reach the same isParticipacionValiosa
     * flag.
     */
    private static final String[] FLAG_KEYS = {"no_trabaja", "falta_de_respeto", "mala_conducta", "sin_tarea",
            "sin_libro", "sin_uniforme", "salio_sin_permiso", "concepto_8", "concepto_9", "concepto_10",
            "concepto_11", "concepto_12", "concepto_13", "concepto_14"};
    // Concepts switched off in ActivationActivity are hidden on the cards.
    private static final String[] ACTIVATION_KEYS = {"not_working_activation", "disrespect_activation",
            "bad_behaviour_activation", "no_homework_activation", "no_book_activation", "no_regimental_activation",
            "leaved_classroom_activation", "participacion_valiosa_activation", "citatorio_activation",
            "punto_extra_activation", "buen_trabajo_activation", "bullying_activation", "suspension_activation",
            "no_tools_activation"};
    /**
     * Slot i mirrors ACTIVATION_KEYS[i] and is filled in onCreateViewHolder. It is all false until
     * the first holder is created, but no bind can happen before that.
     */
    private boolean[] conceptEnabled = new boolean[14];
    // Label and colour of present, late, absent and justified (tv_rounded).
    private static final int[] STATUS_TEXTS = {R.string.asistencia_sign, R.string.retardo_sign, R.string.falta_sign,
            R.string.status_justified};
    /**
     * Parallel to STATUS_TEXTS. Both are indexed by the status code computed in onBindViewHolder,
     * so their order must stay the same.
     */
    private static final int[] STATUS_COLORS = {R.color.asistencia, R.color.retardo, R.color.falta, R.color.justification};

    @Override
    public void onBindViewHolder(@NonNull final AttendanceViewHolder holder, int position) {
        // A payload update from an icon tap also lands here, because only the two-argument
        // overload is overridden and RecyclerView's payload overload forwards to it. The whole
        // card is therefore rebound.
        Student student = items.get(position);
        holder.nameText.setText(student.getSecondName() + " " + student.getName());
        // Present wins first (0). Otherwise ingresado picks justified (3) if activo, else late
        // (1). Without ingresado, activo gives absent (2), and neither gives -1. Example:
        // asistencia false, ingresado true, activo false gives 1, so the card shows retardo_sign
        // on the retardo colour.
        int status = student.isAsistencia() ? 0 : student.isIngresado() ? (student.isActivo() ? 3 : 1) : student.isActivo() ? 2 : -1;
        // Status -1 clears both the text and the background, so no badge from an earlier bind of
        // this holder remains.
        holder.roundedText.setText(status < 0 ? "" : context.getString(STATUS_TEXTS[status]));
        holder.roundedText.setBackgroundColor(status < 0 ? Color.TRANSPARENT : context.getResources().getColor(STATUS_COLORS[status]));
        // The array order fixes the slots: icons[i] uses ICON_KEYS[i] for its picture,
        // FLAG_KEYS[i] for toggling and conceptEnabled[i] for visibility.
        ImageView[] icons = {holder.conceptIcon1, holder.conceptIcon2, holder.conceptIcon3, holder.conceptIcon4,
                holder.conceptIcon5, holder.conceptIcon6, holder.conceptIcon7, holder.conceptIcon8,
                holder.conceptIcon9, holder.conceptIcon10, holder.conceptIcon11, holder.conceptIcon12,
                holder.conceptIcon13, holder.conceptIcon14};
        for (int i = 0; i < icons.length; i++) {
            // Copied into a final local so the anonymous listener below can capture this slot's
            // key.
            final String flagKey = FLAG_KEYS[i];
            // getIcon reads the flag from items at the bound position, so the picture reflects the
            // Student currently stored there.
            icons[i].setImageDrawable(getIcon(position, ICON_KEYS[i]));
            // GONE, rather than INVISIBLE, removes a disabled concept from the layout so the
            // remaining icons close up.
            icons[i].setVisibility(conceptEnabled[i] ? View.VISIBLE : View.GONE);
            // A new listener is set on every bind and replaces the previous one, so each icon
            // always carries its current slot's key.
            icons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not captured at bind time, because the
                    // bound position can be stale by the time of the tap.
                    int pos = holder.getAdapterPosition();
                    // NO_POSITION means the holder no longer maps to an item, so the tap is
                    // ignored and no list index is touched.
                    if (pos == RecyclerView.NO_POSITION) return;
                    // This changes only the in-memory list. Nothing here writes the change
                    // anywhere else.
                    toggleItemFlag(pos, flagKey);
                    // With a payload the same holder is rebound, so an opened extras row stays open.
                    notifyItemChanged(pos, flagKey);
                }
            });
        }
        // The extras row's open state lives only in the views, not in the Student. A rebind leaves
        // it unchanged, but a newly created holder starts as the layout inflates it.
        holder.showExtrasIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current visibility decides the direction: VISIBLE toggles to GONE, and
                // anything else toggles to VISIBLE.
                boolean shown = holder.cardLayoutSecondary.getVisibility() == View.VISIBLE;
                holder.cardLayoutSecondary.setVisibility(shown ? View.GONE : View.VISIBLE);
                // The arrow follows the row: ic_expand_less while the row is open and
                // ic_expand_more once it is closed.
                holder.showExtrasIcon.setImageResource(shown ? R.drawable.ic_expand_more : R.drawable.ic_expand_less);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Icon for a concept: built-in drawables when the config entry is "-1", otherwise the configured drawable name
    private Drawable getIcon(int pos, String pref_key){
        // Every recognised branch assigns both idResource and res before the final return. The
        // unmatched branch returns early, so both are always definitely assigned when used.
        int idResource;
        Resources res;

        // Each branch reads the config index equal to its key's slot in ICON_KEYS. The chain is
        // not in slot order (mala_conducta, slot 2, comes before falta_de_respeto, slot 1), so the
        // index inside each branch, not its place in the chain, decides the slot.
        if (pref_key.equals("no_trabaja")) {
            // Only the light entry is tested for "-1". That one test switches both the set and the
            // cleared picture to built-in drawables.
            if ( iconsLightConfig[0].equals("-1") ) {
                if (items.get(pos).isNoTrabaja())
                    {
                    idResource = R.drawable.ic_no_trabaja_light;
                    res = context.getResources();
                }else{
                    idResource = R.drawable.ic_no_trabaja_desactivado;
                    res = context.getResources();
                }
            }else {
                if (items.get(pos).isNoTrabaja()) {
                    // getIdentifier returns 0 when no drawable has that name in this package, so
                    // each configured name must match an existing drawable.
                    idResource = context.getResources().getIdentifier(iconsLightConfig[0], "drawable", context.getPackageName());
                    res = context.getResources();
                } else {
                    // A cleared flag uses the dark config name, whereas built-in mode uses the
                    // _desactivado drawable instead.
                    idResource = context.getResources().getIdentifier(iconsDarkConfig[0], "drawable", context.getPackageName());
                    res = context.getResources();
                }
            }

        }else if(pref_key.equals("mala_conducta")){
            // Slot 2 reads index 2 of both config arrays.
            if (iconsLightConfig[2].equals("-1")) {
                if (items.get(pos).isMalaConducta()) { idResource = R.drawable.ic_mala_conducta_light; res = context.getResources(); }
                else { idResource = R.drawable.ic_mala_conducta_desactivado; res = context.getResources(); }
            }else {
                if (items.get(pos).isMalaConducta()) {
                    idResource = context.getResources().getIdentifier(iconsLightConfig[2],"drawable", context.getPackageName());
                    res = context.getResources();
                } else {
                    idResource = context.getResources().getIdentifier(iconsDarkConfig[2],"drawable", context.getPackageName());
                    res = context.getResources();
                }
            }
        }else if(pref_key.equals("falta_de_respeto")){
            // Slot 1 reads index 1, even though this branch follows slot 2 in the chain.
            if (iconsLightConfig[1].equals("-1")) {
                if (items.get(pos).isFaltaDeRespeto()) { idResource = R.drawable.ic_falta_de_respeto_light; res = context.getResources(); }
                else{ idResource = R.drawable.ic_falta_de_respeto_desactivado; res = context.getResources(); }
            }else {
                if (items.get(pos).isFaltaDeRespeto()) {
                    idResource = context.getResources().getIdentifier(iconsLightConfig[1],"drawable", context.getPackageName());
                    res = context.getResources();
                } else {
                    idResource = context.getResources().getIdentifier(iconsDarkConfig[1],"drawable", context.getPackageName());
                    res = context.getResources();
                }
            }
        }else if(pref_key.equals("sin_tarea")){
            // Slots 3 to 6 follow the same pattern with indexes 3 to 6, each showing a
            // _desactivado drawable for a cleared flag in built-in mode.
            if (iconsLightConfig[3].equals("-1")) {
                if (items.get(pos).isSinTarea()) { idResource = R.drawable.ic_sin_tarea_light; res = context.getResources(); }
                else { idResource = R.drawable.ic_sin_tarea_desactivado; res = context.getResources(); }
            } else {
                if (items.get(pos).isSinTarea()) {
                    idResource = context.getResources().getIdentifier(iconsLightConfig[3],"drawable", context.getPackageName());
                    res = context.getResources();
                } else {
                    idResource = context.getResources().getIdentifier(iconsDarkConfig[3],"drawable", context.getPackageName());
                    res = context.getResources();
                }
            }
        }else if(pref_key.equals("sin_libro")){
            if (iconsLightConfig[4].equals("-1")) {
                if (items.get(pos).isSinLibro()) { idResource = R.drawable.ic_sin_libro_light; res = context.getResources(); }
                else { idResource = R.drawable.ic_sin_libro_desactivado; res = context.getResources(); }
            } else {
                if (items.get(pos).isSinLibro()) {
                    idResource = context.getResources().getIdentifier(iconsLightConfig[4],"drawable", context.getPackageName());
                    res = context.getResources();
                } else {
                    idResource = context.getResources().getIdentifier(iconsDarkConfig[4],"drawable", context.getPackageName());
                    res = context.getResources();
                }
            }
        }else if(pref_key.equals("sin_uniforme")){
            if (iconsLightConfig[5].equals("-1")) {
                if (items.get(pos).isSinUniforme()) { idResource = R.drawable.ic_sin_uniforme_light; res = context.getResources(); }
                else { idResource = R.drawable.ic_sin_uniforme_desactivado; res = context.getResources(); }
            } else {
                if (items.get(pos).isSinUniforme()) {
                    idResource = context.getResources().getIdentifier(iconsLightConfig[5],"drawable", context.getPackageName());
                    res = context.getResources();
                } else {
                    idResource = context.getResources().getIdentifier(iconsDarkConfig[5],"drawable", context.getPackageName());
                    res = context.getResources();
                }
            }
        }else if(pref_key.equals("salio_sin_permiso")){
            if (iconsLightConfig[6].equals("-1")) {
                if (items.get(pos).isSalioSinPermiso()) { idResource = R.drawable.ic_salio_sin_permiso_light; res = context.getResources(); }
                else { idResource = R.drawable.ic_salio_sin_permiso_desactivado; res = context.getResources(); }
            } else {
                if (items.get(pos).isSalioSinPermiso()) {
                    idResource = context.getResources().getIdentifier(iconsLightConfig[6],"drawable", context.getPackageName());
                    res = context.getResources();
                } else {
                    idResource = context.getResources().getIdentifier(iconsDarkConfig[6],"drawable", context.getPackageName());
                    res = context.getResources();
                }
            }
        }else if (pref_key.equals("participacion_valiosa")){
            // From slot 7 onwards, the built-in pair uses a _dark drawable for a cleared flag
            // instead of _desactivado, while a set flag still gets the _light one.
            if (iconsLightConfig[7].equals("-1")) {
                if (items.get(pos).isParticipacionValiosa()) { idResource = R.drawable.ic_star_light; res = context.getResources(); }
                else { idResource = R.drawable.ic_star_dark; res = context.getResources(); }
            } else {
                if (items.get(pos).isParticipacionValiosa()) {
                    idResource = context.getResources().getIdentifier(iconsLightConfig[7],"drawable", context.getPackageName());
                    res = context.getResources();
                } else {
                    idResource = context.getResources().getIdentifier(iconsDarkConfig[7],"drawable", context.getPackageName());
                    res = context.getResources();
                }
            }
        }else if (pref_key.equals("citatorio")){
            // Slot 8 reads index 8 and uses the cite drawables in built-in mode.
            if (iconsLightConfig[8].equals("-1")) {
                if (items.get(pos).isCitatorio()) { idResource = R.drawable.ic_cite_light; res = context.getResources(); }
                else { idResource = R.drawable.ic_cite_dark; res = context.getResources(); }
            } else {
                if (items.get(pos).isCitatorio()) {
                    idResource = context.getResources().getIdentifier(iconsLightConfig[8],"drawable", context.getPackageName());
                    res = context.getResources();
                } else {
                    idResource = context.getResources().getIdentifier(iconsDarkConfig[8],"drawable", context.getPackageName());
                    res = context.getResources();
                }
            }
        }else if (pref_key.equals("punto_extra")){
            if (iconsLightConfig[9].equals("-1")) {
                if (items.get(pos).isPuntoExtra()) { idResource = R.drawable.ic_extra_light; res = context.getResources(); }
                else { idResource = R.drawable.ic_extra_dark; res = context.getResources(); }
            } else {
                if (items.get(pos).isPuntoExtra()) {
                    idResource = context.getResources().getIdentifier(iconsLightConfig[9],"drawable", context.getPackageName());
                    res = context.getResources();
                } else {
                    idResource = context.getResources().getIdentifier(iconsDarkConfig[9],"drawable", context.getPackageName());
                    res = context.getResources();
                }
            }
        }else if (pref_key.equals("buen_trabajo")){
            // Slot 10 reads index 10 and uses the good_work drawables in built-in mode.
            if (iconsLightConfig[10].equals("-1")) {
                if (items.get(pos).isBuenTrabajo()) { idResource = R.drawable.ic_good_work_light; res = context.getResources(); }
                else { idResource = R.drawable.ic_good_work_dark; res = context.getResources(); }
            } else {
                if (items.get(pos).isBuenTrabajo()) {
                    idResource = context.getResources().getIdentifier(iconsLightConfig[10],"drawable", context.getPackageName());
                    res = context.getResources();
                } else {
                    idResource = context.getResources().getIdentifier(iconsDarkConfig[10],"drawable", context.getPackageName());
                    res = context.getResources();
                }
            }
        }else if (pref_key.equals("bullying")){
            if (iconsLightConfig[11].equals("-1")) {
                if (items.get(pos).isBullying()) { idResource = R.drawable.ic_bullying_light; res = context.getResources(); }
                else { idResource = R.drawable.ic_bullying_dark; res = context.getResources(); }
            } else {
                if (items.get(pos).isBullying()) {
                    idResource = context.getResources().getIdentifier(iconsLightConfig[11],"drawable", context.getPackageName());
                    res = context.getResources();
                } else {
                    idResource = context.getResources().getIdentifier(iconsDarkConfig[11],"drawable", context.getPackageName());
                    res = context.getResources();
                }
            }
        }else if (pref_key.equals("suspension")){
            if (iconsLightConfig[12].equals("-1")) {
                if (items.get(pos).isSuspension()) { idResource = R.drawable.ic_suspension_light; res = context.getResources(); }
                else { idResource = R.drawable.ic_suspension_dark; res = context.getResources(); }
            } else {
                if (items.get(pos).isSuspension()) {
                    idResource = context.getResources().getIdentifier(iconsLightConfig[12],"drawable", context.getPackageName());
                    res = context.getResources();
                } else {
                    idResource = context.getResources().getIdentifier(iconsDarkConfig[12],"drawable", context.getPackageName());
                    res = context.getResources();
                }
            }
        }else if (pref_key.equals("sin_herramientas")){
            // Slot 13, the last entry of the config arrays that getIcon reads.
            if (iconsLightConfig[13].equals("-1")) {
                if (items.get(pos).isSinHerramientas()) { idResource = R.drawable.ic_no_tools_light; res = context.getResources(); }
                else { idResource = R.drawable.ic_no_tools_dark; res = context.getResources(); }
            } else {
                if (items.get(pos).isSinHerramientas()) {
                    idResource = context.getResources().getIdentifier(iconsLightConfig[13],"drawable", context.getPackageName());

                    res = context.getResources();
                } else {
                    idResource = context.getResources().getIdentifier(iconsDarkConfig[13],"drawable", context.getPackageName());
                    res = context.getResources();
                }
            }
        }else {
            // A key matching no branch returns null, and setImageDrawable accepts null and shows
            // no picture.
            return null;
        }

        // Resources.getDrawable(int) is called without a theme. idResource comes from R for
        // built-in drawables or from getIdentifier for configured names.
        return res.getDrawable(idResource);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it identifies a row slot rather than a particular
        // student.
        return  position;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type keeps holders from being reused across positions,
        // because RecyclerView pools holders by type. A list of 30 students yields 30 types, and
        // onCreateViewHolder runs for each position that has no holder of its own type.
        return position;
    }

    /**
     * Rebuilds the Student at pos instead of changing it in place. Every field is read, only the
     * flag named by concept is flipped, and the new object replaces the old one. pos must be a
     * valid index, and the caller must notify the adapter afterwards, as the icon listener does.
     */
    public void toggleItemFlag(int pos, String concept){
        // Every field is copied from the current Student so the new one differs only in the
        // flipped flag and in the String argument noted below.
        int person_id = items.get(pos).getId();
        String person_matricula = items.get(pos).getMatricula();
        String person_apellidos = items.get(pos).getApellidos();
        String person_nombres = items.get(pos).getNombres();
        String person_status = items.get(pos).getStatus();
        boolean person_asistencia = items.get(pos).isAsistencia();
        boolean person_ingresado = items.get(pos).isIngresado();
        boolean person_activo = items.get(pos).isActivo();
        boolean no_trabaja = items.get(pos).isNoTrabaja();
        boolean mala_conducta = items.get(pos).isMalaConducta();
        boolean falta_respeto = items.get(pos).isFaltaDeRespeto();
        boolean sin_tarea = items.get(pos).isSinTarea();
        boolean sin_libro = items.get(pos).isSinLibro();
        boolean sin_uniforme = items.get(pos).isSinUniforme();
        boolean salio_sin_permiso = items.get(pos).isSalioSinPermiso();
        boolean valiosa = items.get(pos).isParticipacionValiosa();
        boolean citado = items.get(pos).isCitatorio();
        boolean punto_extra = items.get(pos).isPuntoExtra();
        boolean buen_trabajo = items.get(pos).isBuenTrabajo();
        boolean bullying = items.get(pos).isBullying();
        boolean suspension = items.get(pos).isSuspension();
        boolean sin_herramientas = items.get(pos).isSinHerramientas();

        // The case labels are the FLAG_KEYS entries. A concept matching no case flips nothing, but
        // the Student is still rebuilt. Example: concept "concepto_9" with citado false gives
        // citado true, with every other flag copied unchanged.
        switch (concept){
            case "no_trabaja":
                no_trabaja = !no_trabaja;
                break;
            case "mala_conducta":
                mala_conducta = !mala_conducta;
                break;
            case "falta_de_respeto":
                falta_respeto = !falta_respeto;
                break;
            case "sin_tarea":
                sin_tarea = !sin_tarea;
                break;
            case "sin_libro":
                sin_libro = !sin_libro;
                break;
            case "sin_uniforme":
                sin_uniforme = !sin_uniforme;
                break;
            case "salio_sin_permiso":
                salio_sin_permiso = !salio_sin_permiso;
                break;
            case "concepto_8":  //Valiosa
                valiosa = !valiosa;
                break;
            case "concepto_9":  //Citado
                citado = !citado;
                break;
            case "concepto_10":  //Punto extra
                punto_extra = !punto_extra;
                break;
            case "concepto_11":  //Buen trabajo
                buen_trabajo = !buen_trabajo;
                break;
            case "concepto_12":  //Bullying
                bullying = !bullying;
                break;
            case "concepto_13":  //suspension
                suspension = !suspension;
                break;
            case "concepto_14":  //Sin herramientas
                sin_herramientas = !sin_herramientas;
                break;
        }

        // The argument order must match the Student constructor exactly, since most arguments are
        // booleans and a swap would still compile. The student id and list id come from the existing item.
        // The String argument after salio_sin_permiso is always passed as "", so any value it held
        // before is not carried into the new object.
        Student student = new Student(person_id, items.get(pos).getListId(), person_matricula,
                person_apellidos, person_nombres, person_status, person_asistencia, person_ingresado, person_activo,
                no_trabaja, mala_conducta, falta_respeto, sin_tarea, sin_libro, sin_uniforme,
                salio_sin_permiso, "", valiosa, citado, punto_extra, buen_trabajo, bullying,
                suspension, sin_herramientas);

        // set keeps the list size and this element's index, so a following notifyItemChanged(pos)
        // redraws the card that shows the new Student.
        items.set(pos, student);
    }

}
