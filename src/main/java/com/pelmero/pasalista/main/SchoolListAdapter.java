/*
 * Adapter for the RecyclerView of school lists, which mixes ListItem cards with native ad entries
 * in one untyped items list. getItemViewType sorts each entry by whether it casts to ListItem.
 * onCreateViewHolder inflates an ad layout or a card layout and captures the parent's context, and
 * onBindViewHolder fills either the ad template or the card's texts, status colour and more-button
 * listener. As the drag-touch listener, the adapter reorders items, rewrites every list's _EXTRA3
 * position in MainActivity's static database, and highlights or clears the dragged row. The
 * package's menu and dialog listeners read items, context, listType, accessLevel and
 * rewardedVideoAd straight from its fields.
 */
package com.pelmero.pasalista.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.school.db.SchoolDatabaseHelper;
import app.school.data.model.ListItem;
import com.pelmero.pasalista.R;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.Collections;

public class SchoolListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ActiveListTouchCallback.ActiveListTouchListener{

    /**
     * Holds ListItem objects and native ad objects in display order; the menu and dialog listeners
     * read from and remove from this same list.
     */
    ArrayList<Object> items;
    /**
     * Value 1 enables the label touch action and lets reports open without the free_reports check;
     * other values do neither.
     */
    int accessLevel;
    /**
     * Set in onCreateViewHolder, so it stays null until the first holder is created; onRowMoved,
     * onRowSelected and the listeners all read it.
     */
    Context context;
    /**
     * 0 or 1; it picks the card click listener, the popup menu, and which statistics and report
     * activities open.
     */
    int listType;

    /**
     * Receives the holder when its rounded label is pressed, and only when accessLevel is 1.
     */
    private ViewHolderActionListener listener;

    /**
     * Written by the Pdf and Csv video dialog listeners and read by their rewarded listeners to
     * show the loaded ad.
     */
    RewardedVideoAd rewardedVideoAd;

    SchoolListAdapter(ArrayList<Object> items, int accessLevel, ViewHolderActionListener listener, int listType){

        this.items = items;
        this.accessLevel = accessLevel;
        this.listener = listener;
        this.listType = listType;
    }

    @Override
    public int getItemViewType(int position) {

        try {
            // The cast decides the type. A ListItem (or null) gives 1; any other object throws
            // ClassCastException and gives 0, which binds as a native ad. An out-of-range position
            // also gives 0.
            ListItem listItem = (ListItem) items.get(position);
            return 1;
        } catch (Exception e) {

            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // Each holder creation overwrites context with the parent's context.
        context = parent.getContext();

        switch (viewType){
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_native, parent, false);
                return new AdHolder(view);

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_list, parent, false);

                if(listType == 0){

                    // The card's click behaviour comes from static listeners on ListsPageFragment,
                    // chosen by listType; other values leave the card without a click listener.
                    view.setOnClickListener(ListsPageFragment.studentsClickListener);
                }else if(listType == 1){

                    view.setOnClickListener(ListsPageFragment.evaluationClickListener);
                }

                // Alpha stays 1 unless the transparency preference is true, in which case cards
                // are drawn at 0.85.
                float transparency = 1;

                SharedPreferences sharedPref = parent.getContext().getSharedPreferences(parent.getContext().getString(R.string.app_name), Context.MODE_PRIVATE);
                boolean transparent = sharedPref.getBoolean("transparency", false);
                if (transparent){

                    transparency =  0.85f;
                }

                view.setAlpha(transparency);
               return new ListItemHolder(view);

            default:

                // getItemViewType produces only view types 0 and 1, so this branch is not reached
                // through it.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Binding recomputes the type from the item at this position rather than taking it from
        // the holder.
        switch (getItemViewType(position)) {
            case 0:
                // Any failure while attaching the ad, including a holder of the wrong type, is
                // logged and leaves the template unfilled.
                try {
                    UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
                    AdHolder nativeHolder = (AdHolder) viewHolder;

                    final NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                    nativeHolder.templateView.setStyles(styles);
                    nativeHolder.templateView.setNativeAd(nativeAd);
                }catch (Exception ex){

                    Log.w("error native ads:",ex.toString());
                }
                break;

            case 1:
                final ListItemHolder holder = (ListItemHolder) viewHolder;

                TextView schoolName = holder.schoolName;
                TextView group = holder.group;
                TextView subject = holder.subject;
                final  TextView roundedLabel = holder.roundedLabel;

                if(accessLevel == 1) {

                    // Fires on ACTION_DOWN only and returns false, so the label's own touch
                    // handling still runs.
                    roundedLabel.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {

                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                                listener.onItemAction(holder);
                            }

                            return false;
                        }
                    });
                }


                // A null status is treated as "1". Each value from "1" to "10" sets one colour on
                // the label background; any other string leaves the background as it was, which on
                // a recycled holder may be a colour from an earlier item.
                String state = ((ListItem) items.get(holder.getAdapterPosition())).getStatus();

                if(state == null){

                    state = "1";
                }

                // mutate() is called before each colour change so this label's drawable stops
                // sharing state with other views that use the same background resource.
                Drawable textEstadoDrawble =roundedLabel.getBackground();

                if (state.equals("1")) {


                    // The three drawable checks cover shape, gradient and plain colour
                    // backgrounds; any other drawable type keeps its colour.
                    if (textEstadoDrawble instanceof ShapeDrawable) {

                        ((ShapeDrawable) textEstadoDrawble.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.green));
                    } else if (textEstadoDrawble instanceof GradientDrawable) {

                        ((GradientDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.green));
                    } else if (textEstadoDrawble instanceof ColorDrawable) {

                        ((ColorDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.green));
                    }
                }

                if (state.equals("2")) {


                    if (textEstadoDrawble instanceof ShapeDrawable) {

                        ((ShapeDrawable) textEstadoDrawble.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.green_2));
                    } else if (textEstadoDrawble instanceof GradientDrawable) {

                        ((GradientDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.green_2));
                    } else if (textEstadoDrawble instanceof ColorDrawable) {

                        ((ColorDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.green_2));
                    }
                }
                if (state.equals("3")) {


                    if (textEstadoDrawble instanceof ShapeDrawable) {

                        ((ShapeDrawable) textEstadoDrawble.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.blue));
                    } else if (textEstadoDrawble instanceof GradientDrawable) {

                        ((GradientDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.blue));
                    } else if (textEstadoDrawble instanceof ColorDrawable) {

                        ((ColorDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.blue));
                    }
                }


                if (state.equals("4")) {


                    if (textEstadoDrawble instanceof ShapeDrawable) {

                        ((ShapeDrawable) textEstadoDrawble.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.blue_2));
                    } else if (textEstadoDrawble instanceof GradientDrawable) {

                        ((GradientDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.blue_2));
                    } else if (textEstadoDrawble instanceof ColorDrawable) {

                        ((ColorDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.blue_2));
                    }
                }

                if (state.equals("5")) {


                    if (textEstadoDrawble instanceof ShapeDrawable) {

                        ((ShapeDrawable) textEstadoDrawble.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.red));
                    } else if (textEstadoDrawble instanceof GradientDrawable) {

                        ((GradientDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.red));
                    } else if (textEstadoDrawble instanceof ColorDrawable) {

                        ((ColorDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.red));
                    }
                }

                if (state.equals("6")) {


                    if (textEstadoDrawble instanceof ShapeDrawable) {

                        ((ShapeDrawable) textEstadoDrawble.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.yellow));
                    } else if (textEstadoDrawble instanceof GradientDrawable) {

                        ((GradientDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.yellow));
                    } else if (textEstadoDrawble instanceof ColorDrawable) {

                        ((ColorDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.yellow));
                    }
                }

                if (state.equals("7")) {


                    if (textEstadoDrawble instanceof ShapeDrawable) {

                        ((ShapeDrawable) textEstadoDrawble.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.pink));
                    } else if (textEstadoDrawble instanceof GradientDrawable) {

                        ((GradientDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.pink));
                    } else if (textEstadoDrawble instanceof ColorDrawable) {

                        ((ColorDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.pink));
                    }
                }

                if (state.equals("8")) {


                    if (textEstadoDrawble instanceof ShapeDrawable) {

                        ((ShapeDrawable) textEstadoDrawble.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.orange));
                    } else if (textEstadoDrawble instanceof GradientDrawable) {

                        ((GradientDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.orange));
                    } else if (textEstadoDrawble instanceof ColorDrawable) {

                        ((ColorDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.orange));
                    }
                }

                if (state.equals("9")) {


                    if (textEstadoDrawble instanceof ShapeDrawable) {

                        ((ShapeDrawable) textEstadoDrawble.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.black));
                    } else if (textEstadoDrawble instanceof GradientDrawable) {

                        ((GradientDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.black));
                    } else if (textEstadoDrawble instanceof ColorDrawable) {

                        ((ColorDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.black));
                    }
                }

                if (state.equals("10")) {

                    if (textEstadoDrawble instanceof ShapeDrawable) {

                        ((ShapeDrawable) textEstadoDrawble.mutate()).getPaint().setColor(ContextCompat.getColor(context, R.color.morado));
                    } else if (textEstadoDrawble instanceof GradientDrawable) {

                        ((GradientDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.morado));
                    } else if (textEstadoDrawble instanceof ColorDrawable) {

                        ((ColorDrawable) textEstadoDrawble.mutate()).setColor(ContextCompat.getColor(context, R.color.morado));
                    }
                }



                // Reads the item again by the holder's adapter position, the same lookup used for
                // the status above.
                ListItem listItem = (ListItem) items.get(holder.getAdapterPosition());

                schoolName.setText(listItem.getSchoolName());
                group.setText(listItem.getGroup());
                subject.setText(listItem.getSubject());
                // The label shows the first character of the school name in upper case, e.g.
                // "escuela" gives "E"; an empty name makes charAt(0) throw.
                roundedLabel.setText(new StringBuilder().append(listItem.getSchoolName().charAt(0)).append("").toString().toUpperCase());

                // A new MoreButtonListener is attached on each bind, so the menu always works with
                // this adapter and this holder.
                holder.moreButton.setOnClickListener(new MoreButtonListener(this, holder));
                break;
        }
    }

    /**
     * Moves an item by adjacent swaps, then saves the full order. For example, oldPosition 1 and
     * newPosition 3 swap 1 with 2, then 2 with 3, so the dragged item ends at 3 and the two items
     * after it move up one place.
     */
    @Override
    public void onRowMoved(int oldPosition, int newPosition) {
        try {
            if (oldPosition < newPosition) {

                for (int i = oldPosition; i < newPosition; i++) {

                    Collections.swap(items, i, i + 1);
                }
            } else {

                for (int i = oldPosition; i > newPosition; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }
            // The adapter reports a single move, so RecyclerView animates that one row instead of
            // rebinding the whole list.
            notifyItemMoved(oldPosition, newPosition);

            //guardar las posiciones
            if(MainActivity.database != null) {

                // Reopens the static database as in MoreButtonListener, using this adapter's
                // context.
                if (!MainActivity.database.isOpen()) {

                    SchoolDatabaseHelper dbHelper =
                            new SchoolDatabaseHelper(context);

                    MainActivity.database = dbHelper.getWritableDatabase();
                }

            }else{

                SchoolDatabaseHelper dbHelper =
                        new SchoolDatabaseHelper(context);

                MainActivity.database = dbHelper.getWritableDatabase();
            }

            // Each entry's _EXTRA3 is rewritten to its 1-based position, e.g. the item at index 0
            // gets 1. A non-ListItem entry throws at the cast, and the catch below ends the update
            // at that point.
            for (int i = 0; i < items.size() ; i++) {

                ListItem iList = (ListItem) items.get(i);

                int id_list = iList.getId();
                int new_extra3 = i+1;

                String queryUpdate = "UPDATE LISTAS SET _EXTRA3 = "
                        + new_extra3 + " WHERE _id = "
                        + id_list;

                MainActivity.database.execSQL(queryUpdate);
            }

        } catch (Exception e) {

            // Failures are logged; the in-memory order and the move notification already applied
            // stay as they are.
            Log.w("row_moved", e.toString());
        }
    }

    @Override
    public void onRowClear(ListItemHolder viewHolder) {
        // Color 0 is fully transparent, which clears the highlight set in onRowSelected.
        viewHolder.itemView.setBackgroundColor(0);
    }

    @Override
    public void onRowSelected(ListItemHolder viewHolder) {

        // Highlights the row with gray_2 while it is selected; this needs context, which
        // onCreateViewHolder sets.
        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.gray_2));
    }

    /**
     * Holder for native ad entries; templateView is the my_template view in the ad_native layout.
     */
    public static class AdHolder extends RecyclerView.ViewHolder {
        TemplateView templateView;

        private AdHolder(View view) {
            super(view);

            templateView = view.findViewById(R.id.my_template);
        }
    }


    /**
     * Holder for list cards; its views are looked up once here from the cards_list layout.
     */
    public static class ListItemHolder extends RecyclerView.ViewHolder {
        TextView schoolName;
        TextView group;
        TextView subject;
        LinearLayout moreButton;
        TextView roundedLabel;
        /**
         * Declared here as well as inherited; both refer to the same root view passed to the
         * constructor.
         */
        View itemView;

        private ListItemHolder(View view) {
            super(view);

            itemView = view;
            schoolName = view.findViewById(R.id.tv_school_name);
            group = view.findViewById(R.id.tv_group);
            subject = view.findViewById(R.id.tv_subject);
            moreButton = view.findViewById(R.id.iv_more);
            roundedLabel = view.findViewById(R.id.tv_rounded);
        }
    }


}
