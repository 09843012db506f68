/*
 * Shows one page of saved lists from the LISTAS table, either archived or active, in a
 * RecyclerView, and holds static click listeners that open attendance or evaluation screens for a
 * tapped list. Each onResume starts LoadListsTask. That task opens the database and fills items
 * through loadLists, sorted by PositionComparator. Its onPostExecute then sets the empty-state
 * views, builds the adapter and drag helper and, unless totalAccess is 1, puts an ad slot after
 * each list. Those slots are filled from the static nativeAds cache or by LoadNativeAdsTask, which
 * requests one ad per slot and writes each arrival into items at indices 1, 3, 5 and so on. The
 * click listeners read items and the static database, so they rely on a load having run first.
 */
package com.pelmero.pasalista.main;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.pelmero.pasalista.R;
import com.pelmero.pasalista.edit.EditListActivity;
import com.pelmero.pasalista.evaluation.EvaluateActivity;
import com.pelmero.pasalista.evaluation.EvaluationActivity;
import com.pelmero.pasalista.tomaAsistencia.DetailListActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.MuteThisAdListener;
import com.google.android.gms.ads.MuteThisAdReason;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.school.db.SchoolDatabaseHelper;
import app.school.data.model.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ListsPageFragment extends Fragment implements ViewHolderActionListener {
    /**
     * Tab index from the "position" argument; 0 builds a students click listener in onCreate, 1 an
     * evaluation one, and only these two values get an adapter in onPostExecute.
     */
    int tabPosition;
    /**
     * Whether this page shows archived lists, those with _EXTRA2 = 'true'; onResume passes it to
     * each LoadListsTask.
     */
    boolean archived;
     /**
      * Read from the "acceso_total" argument; the value 1 skips all ad slots and ad loading, and
      * any other value enables them.
      */
     int totalAccess;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Each page keeps its own item list and adapter. The static fields below are shared by every
     * instance of this fragment: the most recently loaded page overwrites them for all the others.
     */
    ArrayList<Object> items;
    /**
     * The static click listeners read this through their fragment reference to map a tapped view
     * back to its adapter position.
     */
    public RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Set in onCreate only for tab 0, and nothing in this class clears it.
     */
    static StudentsClickListener studentsClickListener;
    static EvaluationClickListener evaluationClickListener;
    /**
     * Built in LoadNativeAdsTask; the ad callback asks it whether the batch is still loading
     * before refreshing the adapter.
     */
    AdLoader adLoader;
    /**
     * Ad cache: while it is null, onPostExecute starts LoadNativeAdsTask, and once it is set,
     * later loads copy its ads into their slots instead of requesting new ones.
     */
    static ArrayList<UnifiedNativeAd> nativeAds;
    /**
     * Empty-state views looked up in onViewCreated and shown or hidden by onPostExecute depending
     * on item count and the archived flag.
     */
    TextView instructionsText;
    ImageView addGroupIcon;
    LottieAnimationView addGroupAnimation;
    /**
     * Opened by initDatabase on a load task's background thread and later queried by the click
     * listeners on the main thread.
     */
    static SQLiteDatabase database;
    /**
     * Replaced on every onPostExecute and attached to recyclerView; onItemAction uses it, so drags
     * only work after a load has completed.
     */
    ItemTouchHelper itemTouchHelper;
    /**
     * Kept so onDestroy can cancel the load started by the latest onResume.
     */
    LoadListsTask loadListsTask;

    /**
     * Opens a writable database through SchoolDatabaseHelper and stores it in the static field,
     * replacing the reference any other page set.
     */
    private void initDatabase() {
        SchoolDatabaseHelper databaseHelper;
        databaseHelper = new SchoolDatabaseHelper(getContext());
        database = databaseHelper.getWritableDatabase();
    }

    @Override
    public void onItemAction(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * The argument keys written here must match the ones onCreate reads back; putInt unboxes
     * tabPosition, so a null Integer throws NullPointerException.
     */
    public static ListsPageFragment newInstance(Integer tabPosition, boolean archived, int totalAccess) {
        ListsPageFragment fragment = new ListsPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", tabPosition);
        args.putBoolean("archived", archived);
        args.putInt("acceso_total", totalAccess);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Orders lists by their position string read as an integer, so "2" sorts before "10", where
     * plain string order would put "10" first. A null or non-numeric position makes parseInt
     * throw, and because loadLists sorts outside its try block the exception leaves loadLists.
     */
    public static class PositionComparator implements Comparator<ListItem>
    {

        @Override
        public int compare(ListItem left, ListItem right) {
            return Integer.valueOf(Integer.parseInt(left.getPosition())).compareTo(Integer.parseInt(right.getPosition()));
        }
    }

    /**
     * Reads the lists off the main thread, then builds the page's views on the main thread once
     * they arrive; it expects a single Boolean argument, the archived flag.
     */
    public class LoadListsTask extends AsyncTask<Object, Object, Object> {
        boolean archived;

        @Override
        protected Object doInBackground(Object... objects) {

            // Stored in the task's own field, which shadows the fragment's, and onPostExecute
            // reads it to pick the empty message and the adapter type.
            archived = (boolean) objects[0];
            initDatabase();
            // A fresh list on each run, so repeated resumes do not append the same rows again to
            // what an earlier load left.
            items = new ArrayList();
            loadLists(archived);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (items != null) {
                // Empty page: plays the add-group animation and shows an image chosen by the
                // device language code, with the English image for every language not listed.
                if (items.size() <= 0) {
                    addGroupAnimation.setVisibility(View.VISIBLE);
                    addGroupAnimation.playAnimation();
                    if (!Locale.getDefault().getLanguage().equals("en")) {
                        if (Locale.getDefault().getLanguage().equals("es")) {
                            addGroupIcon.setImageDrawable(getContext().getDrawable(R.drawable.addgroup_es));
                        } else if (Locale.getDefault().getLanguage().equals("sl"))
                            addGroupIcon.setImageDrawable(getContext().getDrawable(R.drawable.addgroup_sl));
                        else if (Locale.getDefault().getLanguage().equals("pt"))
                            addGroupIcon.setImageDrawable(getContext().getDrawable(R.drawable.addgroup_pt));
                        else if (Locale.getDefault().getLanguage().equals("fil"))
                            addGroupIcon.setImageDrawable(getContext().getDrawable(R.drawable.addgroup_fil));
                        else if (Locale.getDefault().getLanguage().equals("de"))
                            addGroupIcon.setImageDrawable(getContext().getDrawable(R.drawable.addgroup_de));
                        else if (Locale.getDefault().getLanguage().equals("af"))
                            addGroupIcon.setImageDrawable(getContext().getDrawable(R.drawable.addgroup_af));
                        else if (Locale.getDefault().getLanguage().equals("it"))
                            addGroupIcon.setImageDrawable(getContext().getDrawable(R.drawable.addgroup_it));
                        else
                            addGroupIcon.setImageDrawable(getContext().getDrawable(R.drawable.addgroup_en));
                    } else {
                        addGroupIcon.setImageDrawable(getContext().getDrawable(R.drawable.addgroup_en));
                    }
                    addGroupIcon.setVisibility(View.VISIBLE);
                    addGroupAnimation.setVisibility(View.VISIBLE);
                    instructionsText.setVisibility(View.INVISIBLE);
                    // Archived pages show the no-archived-lists text instead, and hide the
                    // add-group icon and animation set visible just above.
                    if (archived) {
                        instructionsText.setVisibility(View.VISIBLE);
                        instructionsText.setText(R.string.no_archived_lists);
                        addGroupIcon.setVisibility(View.INVISIBLE);
                        addGroupAnimation.setVisibility(View.INVISIBLE);
                        addGroupAnimation.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Non-empty page hides the prompt; archived pages still show instructionsText
                    // with whatever text it currently holds.
                    addGroupAnimation.setVisibility(View.INVISIBLE);
                    addGroupIcon.setVisibility(View.INVISIBLE);
                    addGroupAnimation.setVisibility(View.INVISIBLE);
                    instructionsText.setVisibility(View.INVISIBLE);
                    if (archived) {
                        instructionsText.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Adaptador y callback de gestos según la pestaña y el estado archivado
            ItemTouchHelper.Callback callback = null;
            // Only tabs 0 and 1 create an adapter. For any other tab, adapter keeps its previous
            // static value and callback stays null. In either tab, archived lists use ListsAdapter
            // with the archived-list gesture callback, and active lists use SchoolListAdapter with
            // the active-list gesture callback.
            if (tabPosition == 0) {
                if (archived) {
                    adapter = new ListsAdapter(items, totalAccess, ListsPageFragment.this, tabPosition);
                    // This cast requires that ListsAdapter implements ArchivedListTouchListener.
                    // Otherwise it throws ClassCastException.
                    callback = new ArchivedListTouchCallback((ArchivedListTouchCallback.ArchivedListTouchListener) adapter);
                } else {
                    adapter = new SchoolListAdapter(items, totalAccess, ListsPageFragment.this, tabPosition);
                    // This cast has the same requirement for SchoolListAdapter and
                    // ActiveListTouchListener.
                    callback = new ActiveListTouchCallback((ActiveListTouchCallback.ActiveListTouchListener) adapter);
                }
            } else if (tabPosition == 1) {
                if (archived) {
                    // Tab 1 builds the same adapter and callback pairs as tab 0; only the tab
                    // index passed to the adapter differs.
                    adapter = new ListsAdapter(items, totalAccess, ListsPageFragment.this, tabPosition);
                    callback = new ArchivedListTouchCallback((ArchivedListTouchCallback.ArchivedListTouchListener) adapter);
                } else {
                    adapter = new SchoolListAdapter(items, totalAccess, ListsPageFragment.this, tabPosition);
                    callback = new ActiveListTouchCallback((ActiveListTouchCallback.ActiveListTouchListener) adapter);
                }
            }


            // A new helper on each load, attached to the current recyclerView, using the callback
            // picked in the branch above.
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
            recyclerView.setAdapter(adapter);
            // This refresh runs before any ad slots are added below.
            adapter.notifyDataSetChanged();
            //Integrated Ads Placement
            int canAddAd = 0;
            if (totalAccess != 1) //sin acceso total, acá se muestran anuncios
            {
                if (items.size() == 1)
                {
                    canAddAd = 1;
                } else if (items.size() == 2)
                {
                    canAddAd = 2;
                } else if (items.size() == 3)
                {
                    canAddAd = 3;
                } else if (items.size() == 4)
                {
                    canAddAd = 4;
                }

                // A single list gets one slot at index 1, right after it.
                if (canAddAd == 1) {
                    // Anonymous UnifiedNativeAd whose getters return null or false and whose other
                    // methods do nothing; it only occupies a row so the cast loops below count it
                    // as an ad slot.
                    UnifiedNativeAd adPlaceholder = new UnifiedNativeAd() {
                        @Override
                        public String getHeadline() {
                            return null;
                        }

                        @Override
                        public List<NativeAd.Image> getImages() {
                            return null;
                        }

                        @Override
                        public String getBody() {
                            return null;
                        }

                        @Override
                        public NativeAd.Image getIcon() {
                            return null;
                        }

                        @Override
                        public String getCallToAction() {
                            return null;
                        }

                        @Override
                        public String getAdvertiser() {
                            return null;
                        }

                        @Override
                        public Double getStarRating() {
                            return null;
                        }

                        @Override
                        public String getStore() {
                            return null;
                        }

                        @Override
                        public String getPrice() {
                            return null;
                        }

                        @Override
                        public VideoController getVideoController() {
                            return null;
                        }

                        @Override
                        public NativeAd.AdChoicesInfo getAdChoicesInfo() {
                            return null;
                        }

                        @Override
                        public void destroy() {

                        }

                        @Override
                        public Object zzjw() {
                            return null;
                        }

                        @Override
                        public void cancelUnconfirmedClick() {

                        }

                        @Override
                        public void setUnconfirmedClickListener(UnconfirmedClickListener unconfirmedClickListener) {

                        }

                        @Override
                        public MediaContent getMediaContent() {
                            return null;
                        }

                        @Override
                        public List<MuteThisAdReason> getMuteThisAdReasons() {
                            return null;
                        }

                        @Override
                        public void recordCustomClickGesture() {

                        }

                        @Override
                        public void setMuteThisAdListener(MuteThisAdListener muteThisAdListener) {

                        }

                        @Override
                        public Bundle getExtras() {
                            return null;
                        }

                        @Override
                        public String getMediationAdapterClassName() {
                            return null;
                        }

                        @Override
                        protected Object zzjs() {
                            return null;
                        }

                        @Override
                        public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {

                        }

                        @Override
                        public ResponseInfo getResponseInfo() {
                            return null;
                        }

                        @Override
                        public void muteThisAd(MuteThisAdReason muteThisAdReason) {

                        }

                        @Override
                        public void performClick(Bundle extras) {

                        }

                        @Override
                        public boolean recordImpression(Bundle extras) {
                            return false;
                        }

                        @Override
                        public void reportTouchEvent(Bundle bundle) {

                        }

                        @Override
                        public void enableCustomClickGesture() {

                        }

                        @Override
                        public boolean isCustomMuteThisAdEnabled() {
                            return false;
                        }

                        @Override
                        public boolean isCustomClickGestureEnabled() {
                            return false;
                        }
                    };
                    items.add(1, adPlaceholder);
                } else if (canAddAd > 1) {
                    // Slots go at 1, 3, 5 and so on, because each insert shifts later lists down
                    // one. With lists L0 L1 L2, inserting at 1 gives L0 A L1 L2, at 3 gives L0 A
                    // L1 A L2, and at 5 gives L0 A L1 A L2 A.
                    int addAdPosition = 1;
                    for (int a = 0; a < canAddAd; a++) {
                        // The same empty ad object as in the single-slot case, created once per
                        // slot.
                        UnifiedNativeAd adPlaceholder = new UnifiedNativeAd() {
                            @Override
                            public String getHeadline() {
                                return null;
                            }

                            @Override
                            public List<NativeAd.Image> getImages() {
                                return null;
                            }

                            @Override
                            public String getBody() {
                                return null;
                            }

                            @Override
                            public NativeAd.Image getIcon() {
                                return null;
                            }

                            @Override
                            public String getCallToAction() {
                                return null;
                            }

                            @Override
                            public String getAdvertiser() {
                                return null;
                            }

                            @Override
                            public Double getStarRating() {
                                return null;
                            }

                            @Override
                            public String getStore() {
                                return null;
                            }

                            @Override
                            public String getPrice() {
                                return null;
                            }

                            @Override
                            public VideoController getVideoController() {
                                return null;
                            }

                            @Override
                            public NativeAd.AdChoicesInfo getAdChoicesInfo() {
                                return null;
                            }

                            @Override
                            public void destroy() {

                            }

                            @Override
                            public Object zzjw() {
                                return null;
                            }

                            @Override
                            public void cancelUnconfirmedClick() {

                            }

                            @Override
                            public void setUnconfirmedClickListener(UnconfirmedClickListener unconfirmedClickListener) {

                            }

                            @Override
                            public MediaContent getMediaContent() {
                                return null;
                            }

                            @Override
                            public List<MuteThisAdReason> getMuteThisAdReasons() {
                                return null;
                            }

                            @Override
                            public void recordCustomClickGesture() {

                            }

                            @Override
                            public void setMuteThisAdListener(MuteThisAdListener muteThisAdListener) {

                            }

                            @Override
                            public Bundle getExtras() {
                                return null;
                            }

                            @Override
                            public String getMediationAdapterClassName() {
                                return null;
                            }

                            @Override
                            protected Object zzjs() {
                                return null;
                            }

                            @Override
                            public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {

                            }

                            @Override
                            public ResponseInfo getResponseInfo() {
                                return null;
                            }

                            @Override
                            public void muteThisAd(MuteThisAdReason muteThisAdReason) {

                            }

                            @Override
                            public void performClick(Bundle extras) {

                            }

                            @Override
                            public boolean recordImpression(Bundle extras) {
                                return false;
                            }

                            @Override
                            public void reportTouchEvent(Bundle bundle) {

                            }

                            @Override
                            public void enableCustomClickGesture() {

                            }

                            @Override
                            public boolean isCustomMuteThisAdEnabled() {
                                return false;
                            }

                            @Override
                            public boolean isCustomClickGestureEnabled() {
                                return false;
                            }
                        };
                        items.add(addAdPosition, adPlaceholder);
                        addAdPosition += 2;
                    }
                }
            }
//End Integrated Ads Placement
            //Integrated Ads
            if (totalAccess != 1) //sin acceso total, acá se muestran anuncios
            {
                try {
                    // While the cache is null and the page has rows, ads are requested;
                    // LoadNativeAdsTask counts the slots itself, so a page of 5 or more lists ends
                    // up requesting none.
                    if (nativeAds == null && items.size() > 0) {
                        new LoadNativeAdsTask().execute();
                    } else if (nativeAds != null && items.size() > 0) {
                        // With a cache, count the slots just inserted and copy cached ads into
                        // them in order.
                        int nativeSize = 0;

                        for (Object item : items) {
                            try {
                                // Each entry is cast to count ad slots: a ListItem fails the cast,
                                // the ClassCastException is caught and logged, and nativeSize ends
                                // as the number of UnifiedNativeAd entries.
                                UnifiedNativeAd ad = (UnifiedNativeAd) item;
                                nativeSize += 1;
                            } catch (Exception ex) {
                                Log.w("error: ", ex.toString());
                            }
                        }
                        int posicionActualNativeAd = 1;
                        // Fills at most as many slots as there are cached ads; for example, 3
                        // slots with 2 cached ads set indices 1 and 3 and leave the empty ad
                        // object at 5.
                        for (int i = 0; i < nativeSize && i < nativeAds.size(); i++) {
                            items.set(posicionActualNativeAd, nativeAds.get(i));
                            posicionActualNativeAd += 2;
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    // Any failure while placing ads is only logged, and the rows stay as they
                    // were.
                    Log.w("error native ads:", ex.toString());
                }
            }
        }
    }


    /**
     * Requests one native ad per ad slot currently in items and writes each ad into the slot
     * sequence 1, 3, 5 as it arrives.
     */
    public class LoadNativeAdsTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... objects) {
            // Resets the shared cache before any ad arrives, so a load finishing after this point
            // takes the reuse branch and sees only the ads loaded so far.
            nativeAds = new ArrayList<>();
            // The ad unit id comes from the ad_native string resource.
            AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.ad_native));
            adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                // Index of the next slot to fill; it starts at the first slot and advances by 2,
                // matching how onPostExecute inserted them.
                int nextPosition = 1;

                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    try {
                        nativeAds.add(unifiedNativeAd);
                        // An index past the end of items throws here, and the exception is only
                        // logged.
                        items.set(nextPosition, unifiedNativeAd);
                        nextPosition = nextPosition + 2;
                        // Refreshes the adapter only when the loader reports that the whole batch
                        // is done, not after every ad.
                        if (!adLoader.isLoading()) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception ex) {
                        Log.w("nativeadloaded: ", ex.toString());
                    }
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }
            }).build();
            // Counts slots the same way onPostExecute does; with no slots, which is the case for 0
            // lists or 5 or more, no request is made.
            int nativeSize = 0;
            for (Object item : items) {
                try {
                    UnifiedNativeAd ad = (UnifiedNativeAd) item;
                    nativeSize += 1;
                } catch (Exception ex) {
                    Log.w("error: ", ex.toString());
                }
            }
            if (nativeSize >= 1) {
                // Asks for nativeSize ads in one request, for example 4 for a page of 4 lists.
                adLoader.loadAds(new AdRequest.Builder().build(), nativeSize);
            }
            return null;
        }
    }
    //End Integrated Ads

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments must have been set through newInstance; otherwise getArguments() returns null
        // and the reads below throw.
        super.onCreate(savedInstanceState);
        // Lee los argumentos del fragmento.
        this.tabPosition = getArguments().getInt("position");
        this.archived = getArguments().getBoolean("archived");
        this.totalAccess = getArguments().getInt("acceso_total");
        // Each page stores its listener in the shared static field for its tab, so the last page
        // of that tab to be created owns it and its fragment reference.
        if (tabPosition == 0) {
            studentsClickListener = new StudentsClickListener(getContext(), this);
        } else if (tabPosition == 1) {
            evaluationClickListener = new EvaluationClickListener(getContext(), this);
        }
        // Starts the mobile ads SDK before LoadNativeAdsTask builds any AdLoader.
        MobileAds.initialize(getContext());

    }

    /**
     * The inflated layout must contain rv_lists, tv_main_instructions, iv_addgroup and
     * lav_add_group, which onViewCreated looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflar el layout que contiene el Recycler View.
        return inflater.inflate(R.layout.fragment_screen_slide_page_main, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Guarda la pestaña seleccionada.
        SharedPreferences pref = getContext().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Each page writes its own index under selected_tab in the preferences file named after
        // the app, so the stored value comes from whichever page paused last.
        editor.putInt("selected_tab", tabPosition);
        editor.apply();
    }

    @Override
    public void onResume() {
        // Re-queries the lists on every resume, so the rows reflect database changes made while
        // the page was not visible.
        super.onResume();

        loadListsTask = new ListsPageFragment.LoadListsTask();
        // The archived flag is the task's only argument, and doInBackground casts it back to
        // boolean.
        loadListsTask.execute(archived);

    }

    @Override
    public void onDestroy() {
        // cancel(false) does not interrupt a running doInBackground; AsyncTask then skips
        // onPostExecute, so this page's views are not touched afterwards.
        super.onDestroy();
        // MainActivity sets new pages on every resume, so this page may go before its load runs
        // or finishes. The load is dropped with it.
        if (loadListsTask != null) loadListsTask.cancel(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = view.findViewById(R.id.rv_lists);
        // Tells the RecyclerView that its own size does not change with the adapter's contents.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        instructionsText = view.findViewById(R.id.tv_main_instructions);
        addGroupIcon = view.findViewById(R.id.iv_addgroup);
        addGroupAnimation = view.findViewById(R.id.lav_add_group);
        // When the add-group animation ends, its view is set GONE, so it plays once per empty load
        // until onPostExecute makes it visible again.
        addGroupAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                addGroupAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Appends the matching LISTAS rows to items, which the caller must already have set to a list.
     * Rows are read by column index, so LISTAS must keep id, name, group and subject at 0 to 3,
     * position at 5 and the extra field at 7.
     */
    public void loadLists(boolean archived) {
        String checkIfArchived;
        if (archived) {
            checkIfArchived = "SELECT * FROM LISTAS WHERE _EXTRA2 = 'true'";
        } else {
            // IS NULL is needed because _EXTRA2 <> 'true' is not true for a NULL value in SQL, so
            // lists that were never flagged would otherwise be missed.
            checkIfArchived = "SELECT * FROM LISTAS WHERE _EXTRA2 <> 'true' OR _EXTRA2 IS NULL";
        }
        DatabaseUtils.queryNumEntries(database, "LISTAS");
        // reabre la base si no está disponible
        if (database == null || !database.isOpen()) {
            initDatabase();
        }
        // try-with-resources closes the cursor; a failure partway through is logged, and the rows
        // already added are kept and still sorted.
        try (Cursor cursor = database.rawQuery(checkIfArchived, null)) {
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    int _IDcolumn = cursor.getInt(0);
                    String nameColumn = cursor.getString(1);
                    String groupColumn = cursor.getString(2);
                    String subjectColumn = cursor.getString(3);
                    String positionColumn = cursor.getString(5);
                    String extraColumn = cursor.getString(7);
                    items.add(new ListItem(nameColumn, groupColumn, subjectColumn, _IDcolumn, positionColumn, extraColumn));
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            Log.w("error:", ex.toString());
        }
        // Sorted in place; the raw List cast lets the Object list use a ListItem comparator, which
        // holds because ad slots are only added later, in onPostExecute.
        Collections.sort((List) items, new ListsPageFragment.PositionComparator());
    }

    /**
     * Opens the evaluation screen for the tapped list when it has at least one EVALUATION row, and
     * otherwise asks whether to create one. It reads the fragment's recyclerView and items and the
     * static database, so a load must have run first.
     */
    static class EvaluationClickListener implements View.OnClickListener {
        private final Context context;
        private final Fragment fragment;

        private EvaluationClickListener(Context context, Fragment fragment) {
            this.context = context;
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {

            // The tapped view's adapter index is used directly on items, so the adapter's rows
            // must line up with items and the tapped row must be a list; an ad row fails the
            // ListItem cast.
            int position = ((ListsPageFragment) fragment).recyclerView.getChildAdapterPosition(view);
            ListItem item = (ListItem) ((ListsPageFragment) fragment).items.get(position);
            //si tiene evaluaciones
            String evaluationQuery = "SELECT * FROM EVALUATION WHERE _LIST_ID = " + item.getListId() + " LIMIT 1";
            // LIMIT 1 makes the count 0 or 1, since only whether an evaluation exists matters.
            try (Cursor cursor = database.rawQuery(evaluationQuery, null)) {
                if (cursor.getCount() > 0) {
                    // The list's name, group, subject and id go to EvaluateActivity as extras.
                    Intent intent = new Intent(context, EvaluateActivity.class);
                    intent.putExtra("name", item.getName());
                    intent.putExtra("group", item.getGroup());
                    intent.putExtra("subject", item.getSubject());
                    intent.putExtra("_list_id", item.getListId());
                    context.startActivity(intent);
                } else {
                    //SI NO HAY EVALUACIONES
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.no_evals));
                    builder.setMessage(context.getResources().getString(R.string.wanna_add_eval));
                    builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Only the list id is passed when creating a first evaluation.
                            Intent iAddEval = new Intent(context, EvaluationActivity.class);
                            iAddEval.putExtra("_list_id", item.getListId());
                            context.startActivity(iAddEval);
                        }
                    });
                    builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }
    }


    /**
     * Same flow as EvaluationClickListener for tab 0: a list with at least one ESTUDIANTES row
     * opens DetailListActivity, and a list with none offers EditListActivity to add students.
     */
    static class StudentsClickListener implements View.OnClickListener {
        private final Context context;
        private final Fragment fragment;

        private StudentsClickListener(Context context, Fragment fragment) {
            this.context = context;
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {

            // Same position-to-items mapping as the evaluation listener, with the same requirement
            // that the tapped row be a list.
            int posicionItem = ((ListsPageFragment) fragment).recyclerView.getChildAdapterPosition(view);
            ListItem item = (ListItem) ((ListsPageFragment) fragment).items.get(posicionItem);

            //si contiene alumnos
            String studentQuery = "SELECT * FROM ESTUDIANTES WHERE _LISTA_ID = " + item.getListId() + " LIMIT 1";
            try (Cursor cursor = database.rawQuery(studentQuery, null)) {
                // LIMIT 1 in the query keeps this a plain existence check on the list's students.
                if (cursor.getCount() > 0) {
                    Intent intent = new Intent(context, DetailListActivity.class);
                    intent.putExtra("name", item.getName());
                    intent.putExtra("group", item.getGroup());
                    intent.putExtra("subject", item.getSubject());
                    intent.putExtra("_list_id", item.getListId());
                    context.startActivity(intent);
                } else {
                    //SI NO CONTIENE ALUMNOS
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.no_students));
                    builder.setMessage(context.getResources().getString(R.string.wanna_add_students));
                    builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                            Intent iAddStudents = new Intent(context, EditListActivity.class);
                            // EditListActivity receives the list name under "nameSchool", while
                            // DetailListActivity above gets it under "name".
                            iAddStudents.putExtra("nameSchool", item.getName());
                            iAddStudents.putExtra("group", item.getGroup());
                            iAddStudents.putExtra("subject", item.getSubject());
                            iAddStudents.putExtra("_list_id", item.getListId());
                            context.startActivity(iAddStudents);
                        }
                    });
                    builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }
            }
        }
    }
}
