/*
 * Shows the PDF reports kept in the app's report folder as a list that the user can reorder by
 * date, name or size, with a native-ad slot and a banner or interstitial for users without full
 * access. onCreate sets a stored background, starts BillingCheckTask, takes the file list from a
 * JSON intent extra or scans the folder, and then calls refreshList. The sort popup and the arrow
 * button each rescan the folder, sort with one of the six comparators and hand a fresh item list
 * to a new PdfReportAdapter. The class-wide items, adapter and recyclerView let LoadNativeAdTask
 * drop a loaded ad into slot 1 of whichever list is current. BillingCheckTask fills fullAccess and
 * the other flags in the background, stores them, and in onPostExecute hides the banner or loads
 * ads.
 */
package com.pelmero.pasalista.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmero.pasalista.R;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MuteThisAdListener;
import com.google.android.gms.ads.MuteThisAdReason;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.school.data.model.FileEntry;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ReportPdfFolderActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Class-wide toggle for the arrow button. Every arrow press reads it and then flips it, while
     * onMenuItemClick only reads it. Because it is static, it keeps its value when the activity is
     * recreated in the same process.
     */
    static boolean ascending = true;

    private Button sortButton;
    private ImageView arrowButton;
    private AdView bannerAd;
    /**
     * Static so the LoadNativeAdTask callback can reach the view bound by the latest onCreate.
     */
    private static RecyclerView recyclerView;
    /**
     * Each rebuild replaces it with a new PdfReportAdapter. The native-ad callback notifies
     * whichever adapter is current when the ad arrives.
     */
    private static RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Mixed list shown by the adapter: FileEntry objects, plus one UnifiedNativeAd at index 1 when
     * ads apply. Each rebuild assigns a new list, so a late ad callback writes into the newest
     * list, not the one that started the load.
     */
    private static ArrayList<Object> items;
    /**
     * Set inside LoadNativeAdTask and read by its own load callback through isLoading, so it
     * always refers to the loader of the most recent task.
     */
    AdLoader nativeAdLoader;
    /**
     * Current file entries. Every rescan assigns a new list, and the comparators sort it in place.
     */
    ArrayList<FileEntry> pdfFiles;
    private InterstitialAd interstitialAd;
    BillingCheckTask statsTask;
    ScrollView scrollView;
    /**
     * Purchase flags copied by BillingCheckTask from preferences: 1 means granted, 0 means not
     * granted, and 2 is the preference default for a key that was never stored. Until the task's
     * background step writes them they hold Java's default 0, so a read made before then sees 0,
     * which the ad checks treat as not granted.
     */
    int fullAccess,adFree,unlimitedPoints, semesterSubscription,annualSubscription;
    /**
     * Threshold for the interstitial, loaded from the "prob_ads" preference in onCreate with a
     * default of 10. onPostExecute compares it against random.nextInt(100).
     */
    int adProbability=10;
    /**
     * Result of checkPurchases. Index 0 is pasapuntos_infinitos, 1 is cero_publicidad, 2 is
     * acceso_total, 3 is the monthly or semestral subscription, and 4 is the annual one. It stays
     * null when the billing service is unavailable.
     */
    boolean[] premiumFlags;

    /**
     * Rebuilds the list from pdfFiles, always in DateAscComparator order (later dates first)
     * whatever the sort button says, and installs a fresh adapter. pdfFiles must be non-null
     * because Collections.sort dereferences it. Whether the ad slot appears depends on fullAccess
     * at the moment of the call.
     */
    public void refreshList(){

        // Declares that adapter content changes do not alter the RecyclerView's own size, so it
        // can skip requesting a new layout for them.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        Collections.sort(pdfFiles, new DateAscComparator());

        // Builds a new list instead of clearing the old one, so an earlier adapter keeps its own
        // data. The static field now points at this list for the ad callback.
        items = new ArrayList<>();
        items.addAll(pdfFiles);

        // The ad slot is added only when fullAccess is not 1 and at least one file exists, because
        // items.add(1, ...) needs a size of at least 1. With one file the slot lands after it;
        // with zero files the insert would throw IndexOutOfBoundsException.
        if(fullAccess != 1){
            if(pdfFiles.size()>0){
                // Empty placeholder at position 1, replaced once the native ad has loaded
                UnifiedNativeAd adPlaceholder = new UnifiedNativeAd() {
                    @Override
                    protected Object zzjs() {
                        return null;
                    }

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
                    public ResponseInfo getResponseInfo() {
                        return null;
                    }

                    @Override
                    public Bundle getExtras() {
                        return null;
                    }

                    @Override
                    public boolean isCustomClickGestureEnabled() {
                        return false;
                    }

                    @Override
                    public void enableCustomClickGesture() {

                    }

                    @Override
                    public void recordCustomClickGesture() {

                    }

                    @Override
                    public void performClick(Bundle bundle) {

                    }

                    @Override
                    public boolean recordImpression(Bundle bundle) {
                        return false;
                    }

                    @Override
                    public void reportTouchEvent(Bundle bundle) {

                    }

                    @Override
                    public void setUnconfirmedClickListener(UnconfirmedClickListener unconfirmedClickListener) {

                    }

                    @Override
                    public void cancelUnconfirmedClick() {

                    }

                    @Override
                    public Object zzjw() {
                        return null;
                    }

                    @Override
                    public String getMediationAdapterClassName() {
                        return null;
                    }

                    @Override
                    public void destroy() {

                    }

                    @Override
                    public MediaContent getMediaContent() {
                        return null;
                    }

                    @Override
                    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {

                    }

                    @Override
                    public NativeAd.AdChoicesInfo getAdChoicesInfo() {
                        return null;
                    }

                    @Override
                    public void muteThisAd(MuteThisAdReason muteThisAdReason) {

                    }

                    @Override
                    public boolean isCustomMuteThisAdEnabled() {
                        return false;
                    }

                    @Override
                    public List<MuteThisAdReason> getMuteThisAdReasons() {
                        return null;
                    }

                    @Override
                    public void setMuteThisAdListener(MuteThisAdListener muteThisAdListener) {

                    }
                };

                // Shifts the rest down one place. For example, files A, B, C become A,
                // placeholder, B, C, so the ad row is shown second.
                items.add(1, adPlaceholder);
                try {
                    // Starts the asynchronous load. When an ad arrives, the callback overwrites
                    // index 1 of the static items list. A failure to start is only logged, and the
                    // placeholder stays.
                    new LoadNativeAdTask().execute();
                }catch (Exception e){
                    Log.w("error native ads:",e.toString());
                }
            }
        }

        // items holds both FileEntry and UnifiedNativeAd objects, in the order built above.
        adapter = new PdfReportAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The order here matters. Views are bound first because the click listeners and refreshList
     * use them. The billing task starts next and runs alongside. The file list is settled before
     * refreshList draws it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_pdf_folder);

        recyclerView = (RecyclerView) findViewById(R.id.rv_reports);
        sortButton = (Button) findViewById(R.id.btn_type);
        arrowButton = (ImageView) findViewById(R.id.iv_arrow);
        scrollView = (ScrollView) findViewById(R.id.sv_pdf);

        bannerAd = (AdView) findViewById(R.id.adView_folder_pdf);

        // The popup sends its choice to onMenuItemClick because this activity is registered as its
        // listener. The menu choice sets the sort button's label, which the arrow button reads
        // later.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(ReportPdfFolderActivity.this, view);
                popup.setOnMenuItemClickListener(ReportPdfFolderActivity.this);
                popup.inflate(R.menu.order_menu);
                popup.show();
            }

        });

        // Reverses the order for the criterion named on the sort button. It rescans the folder,
        // picks a comparator from ascending and the button label, flips ascending, and rebuilds
        // the list.
        arrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean flag = false;
                File files;
                // On Android 11 and above, the reports live in a pasalistaPdf folder inside
                // app-private storage, which is created on first use. On older versions they are
                // read from a folder named by a string resource at the external storage root, and
                // that folder is not created here.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ContextWrapper cw = new ContextWrapper(ReportPdfFolderActivity.this.getApplicationContext());
                    File directory = cw.getFilesDir();
                    files = new File(directory,"pasalistaPdf");
                    if(!files.exists()){
                        files.mkdirs();
                    }
                }else{
                    String path = Environment.getExternalStorageDirectory() + "/" + ReportPdfFolderActivity.this.getResources().getString(R.string.pasalista_folder) + "/";
                    Log.d("Files", "Path: " + path);
                    files = new File(path);
                }
                // listFiles returns null when the path is missing or is not a directory. In that
                // case the loop below throws on .length, and the catch leaves pdfFiles as the
                // empty list assigned inside the try.
                File[] arrayOfFlies = files.listFiles();
                try{
                    pdfFiles = new ArrayList<>();
                    for(int i=0; i<arrayOfFlies.length;i++){
                        // Takes the last three characters as the type, so "notes.pdf" yields
                        // "pdf", while "NOTES.PDF" yields "PDF" and is skipped. A name shorter
                        // than three characters makes substring throw, which ends the loop and
                        // keeps only the entries gathered before it.
                        String tipo = arrayOfFlies[i].getName().substring(arrayOfFlies[i].getName().length()-3,arrayOfFlies[i].getName().length());
                        if(tipo.equals("pdf")){
                            // The size reaches FileEntry only as formatted display text, such as
                            // "1.2 MB", not as a byte count.
                            String fileSize = Formatter.formatShortFileSize(ReportPdfFolderActivity.this,arrayOfFlies[i].length());
                            Date lastModDate = new Date(arrayOfFlies[i].lastModified());
                            // This pattern has minute precision, so files changed within the same
                            // minute compare as equal in the date comparators, which parse the
                            // same pattern back. Collections.sort is stable, so such files keep
                            // their listing order.
                            String date = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(lastModDate);
                            FileEntry fileEntry = new FileEntry(arrayOfFlies[i].getName(),""+fileSize,date);
                            pdfFiles.add(fileEntry);
                            Log.d("Files", "FileName:" + arrayOfFlies[i].getName());
                        }
                    }
                }catch (Exception e){
                    Log.i("ERROR: ",e.toString());
                }

                // With ascending true, a press gives names from A to Z, earliest dates first and
                // smallest sizes first, then sets ascending to false; the next press gives the
                // reverse. Example: names b, a, c become a, b, c on the first press.
                if (ascending) {
                    ReportPdfFolderActivity.this.arrowButton.setImageDrawable(ReportPdfFolderActivity.this.getDrawable(R.drawable.ic_expand_less));
                    // The three checks compare the button's current label with the three sort
                    // strings. If the label matches none of them, no sort runs and flag stays
                    // false, yet the icon and ascending still change.
                    if ( sortButton.getText().equals(getString(R.string.name)) ) {
                        Collections.sort(pdfFiles, new NameAscComparator());
                        flag = true;
                    }
                    if ( sortButton.getText().equals(getString(R.string.date)) ) {
                        Collections.sort(pdfFiles, new DateDescComparator());
                        flag = true;
                    }
                    if ( sortButton.getText().equals(getString(R.string.size_2)) ) {
                        Collections.sort(pdfFiles, new SizeAscComparator());
                        flag = true;
                    }
                    // Flipped after sorting, so onMenuItemClick sees the new direction from now
                    // on.
                    ascending = false;
                }else {
                    ReportPdfFolderActivity.this.arrowButton.setImageDrawable(ReportPdfFolderActivity.this.getDrawable(R.drawable.ic_expand_more));
                    if ( sortButton.getText().equals(getString(R.string.name)) ) {
                        Collections.sort(pdfFiles, new NameDescComparator());
                        flag = true;
                    }
                    if ( sortButton.getText().equals(getString(R.string.date)) ) {
                        Collections.sort(pdfFiles, new DateAscComparator());
                        flag = true;
                    }
                    if ( sortButton.getText().equals(getString(R.string.size_2)) ) {
                        Collections.sort(pdfFiles, new SizeDescComparator());
                        flag = true;
                    }
                    ascending = true;
                }

                // The list is rebuilt only when a comparator ran. Otherwise pdfFiles holds the
                // rescan, but the screen keeps showing the old items.
                if(flag) {
                    items = new ArrayList<>();
                    items.addAll(pdfFiles);
                    if(fullAccess != 1){
                        if(pdfFiles.size()>0){
                            // Same empty placeholder as in refreshList.
                            UnifiedNativeAd adPlaceholder = new UnifiedNativeAd() {
                                @Override
                                protected Object zzjs() {
                                    return null;
                                }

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
                                public ResponseInfo getResponseInfo() {
                                    return null;
                                }

                                @Override
                                public Bundle getExtras() {
                                    return null;
                                }

                                @Override
                                public boolean isCustomClickGestureEnabled() {
                                    return false;
                                }

                                @Override
                                public void enableCustomClickGesture() {

                                }

                                @Override
                                public void recordCustomClickGesture() {

                                }

                                @Override
                                public void performClick(Bundle bundle) {

                                }

                                @Override
                                public boolean recordImpression(Bundle bundle) {
                                    return false;
                                }

                                @Override
                                public void reportTouchEvent(Bundle bundle) {

                                }

                                @Override
                                public void setUnconfirmedClickListener(UnconfirmedClickListener unconfirmedClickListener) {

                                }

                                @Override
                                public void cancelUnconfirmedClick() {

                                }

                                @Override
                                public Object zzjw() {
                                    return null;
                                }

                                @Override
                                public String getMediationAdapterClassName() {
                                    return null;
                                }

                                @Override
                                public void destroy() {

                                }

                                @Override
                                public MediaContent getMediaContent() {
                                    return null;
                                }

                                @Override
                                public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {

                                }

                                @Override
                                public NativeAd.AdChoicesInfo getAdChoicesInfo() {
                                    return null;
                                }

                                @Override
                                public void muteThisAd(MuteThisAdReason muteThisAdReason) {

                                }

                                @Override
                                public boolean isCustomMuteThisAdEnabled() {
                                    return false;
                                }

                                @Override
                                public List<MuteThisAdReason> getMuteThisAdReasons() {
                                    return null;
                                }

                                @Override
                                public void setMuteThisAdListener(MuteThisAdListener muteThisAdListener) {

                                }
                            };

                            items.add(1, adPlaceholder);
                            try {
                                new LoadNativeAdTask().execute();
                            }catch (Exception e){
                                Log.w("error native ads:",e.toString());
                            }
                        }
                    }

                    // A new adapter replaces the old one, whose list is no longer the static
                    // items.
                    adapter = new PdfReportAdapter(items);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Root layout whose background is chosen from the saved "background" preference below.
        ViewGroup cl_rep_pdf = (CoordinatorLayout) findViewById(R.id.cl_rep_pdf);

        SharedPreferences shared = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        // Both values come from the preferences file named after the app. prob_ads defaults to 10,
        // and a background of -1 means nothing was chosen.
        adProbability = shared.getInt("prob_ads",10);
        int background = shared.getInt("background", -1);

        // Landscape and portrait use parallel drawable sets keyed by the same id numbers; only the
        // _land variants differ.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int bg;
            bg = R.drawable.back1_land;
            try {
                // Only the listed ids are recognised. Any other stored value, such as 103, matches
                // no branch and leaves the layout's own background in place. Any exception while
                // setting a resource falls back to the default drawable.
                if(background != -1){
                    if(background == 101) cl_rep_pdf.setBackgroundResource(R.drawable.bg18_land);
                    if(background == 102) cl_rep_pdf.setBackgroundResource(R.drawable.bg33_land);
                    if(background == 104) cl_rep_pdf.setBackgroundResource(R.drawable.bg20_land);
                    if(background == 105) cl_rep_pdf.setBackgroundResource(R.drawable.bg40_land);
                    if(background == 108) cl_rep_pdf.setBackgroundResource(R.drawable.artiom_vallat_land);
                    if(background == 109) cl_rep_pdf.setBackgroundResource(R.drawable.blake_cheek_land);
                    if(background == 111) cl_rep_pdf.setBackgroundResource(R.drawable.daniel_lee_land);
                    if(background == 115) cl_rep_pdf.setBackgroundResource(R.drawable.back1_land);
                    if(background == 116) cl_rep_pdf.setBackgroundResource(R.drawable.mourad_saadi_land);
                    if(background == 117) cl_rep_pdf.setBackgroundResource(R.drawable.wilson_chen_land);
                    if(background == 118) cl_rep_pdf.setBackgroundResource(R.drawable.zgc_land);
                    if(background == 119) cl_rep_pdf.setBackgroundResource(R.drawable.laura_land);
                }else {
                    cl_rep_pdf.setBackground(getDrawable(bg));
                }
            }catch (Exception e){
                cl_rep_pdf.setBackground(getDrawable(bg));
            }

        }else{
            int bg;
            bg = R.drawable.back1;
            try {
                if(background != -1){
                    if(background == 101) cl_rep_pdf.setBackgroundResource(R.drawable.bg18);
                    if(background == 102) cl_rep_pdf.setBackgroundResource(R.drawable.bg33);
                    if(background == 104) cl_rep_pdf.setBackgroundResource(R.drawable.bg20);
                    if(background == 105) cl_rep_pdf.setBackgroundResource(R.drawable.bg40);
                    if(background == 108) cl_rep_pdf.setBackgroundResource(R.drawable.artiom_vallat);
                    if(background == 109) cl_rep_pdf.setBackgroundResource(R.drawable.blake_cheek);
                    if(background == 111) cl_rep_pdf.setBackgroundResource(R.drawable.daniel_lee);
                    if(background == 115) cl_rep_pdf.setBackgroundResource(R.drawable.back1);
                    if(background == 116) cl_rep_pdf.setBackgroundResource(R.drawable.mourad_saadi);
                    if(background == 117) cl_rep_pdf.setBackgroundResource(R.drawable.wilson_chen);
                    if(background == 118) cl_rep_pdf.setBackgroundResource(R.drawable.zgc);
                    if(background == 119) cl_rep_pdf.setBackgroundResource(R.drawable.laura);
                }else{
                    cl_rep_pdf.setBackground(getDrawable(bg));
                }
            }catch (Exception e){
                cl_rep_pdf.setBackground(getDrawable(bg));
            }
        }

        // Started before the file list is settled. Its background step runs alongside the rest of
        // onCreate, so fullAccess may not be written yet when refreshList runs.
        try{
            statsTask = new BillingCheckTask();
            statsTask.execute();
        }catch (Exception e){
            Log.w("error_async_genstats",e.toString());
        }

        try{
            // Files can arrive as a JSON array of FileEntry in the "arrayList" extra. Gson returns
            // null when the extra is absent, and that case falls through to a folder scan.
            Intent intent = getIntent();
            Gson gson = new Gson();
            ArrayList<FileEntry> passedFiles = null;
            passedFiles = gson.fromJson(intent.getStringExtra("arrayList"),new TypeToken<List<FileEntry>>(){}.getType());
            this.pdfFiles = passedFiles;
            // flag stays true, meaning the folder must be scanned, when the extra was missing,
            // parsed to null, or held an empty list.
            boolean flag = true;
            if(passedFiles != null){
                if(passedFiles.size()>0){
                    flag = false;
                }
            }

            if(flag){
                try{
                    File files;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        ContextWrapper cw = new ContextWrapper(getApplicationContext());
                        File directory = cw.getFilesDir();
                        files = new File(directory,"pasalistaPdf");
                        if(!files.exists()){
                            files.mkdirs();
                        }
                    }else{
                        String path = Environment.getExternalStorageDirectory() + "/" + ReportPdfFolderActivity.this.getResources().getString(R.string.pasalista_folder) + "/";
                        Log.d("Files", "Path: " + path);
                        files = new File(path);
                    }
                    // Same folder listing as in the arrow and menu handlers, but collected into a
                    // local list first.
                    File[] arrayOfFlies = files.listFiles();
                    ArrayList<FileEntry> pdfArray = new ArrayList<>();
                    try{
                        for(int i=0; i<arrayOfFlies.length;i++){
                            String tipo = arrayOfFlies[i].getName().substring(arrayOfFlies[i].getName().length()-3,arrayOfFlies[i].getName().length());
                            if(tipo.equals("pdf")){
                                String fileSize = Formatter.formatShortFileSize(ReportPdfFolderActivity.this,arrayOfFlies[i].length());
                                Date lastModDate = new Date(arrayOfFlies[i].lastModified());
                                String date = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(lastModDate);
                                FileEntry fileEntry = new FileEntry(arrayOfFlies[i].getName(),""+fileSize,date);
                                pdfArray.add(fileEntry);
                                Log.d("Files", "FileName:" + arrayOfFlies[i].getName());
                            }
                        }
                    }catch (Exception e){
                        Log.i("ERROR: ",e.toString());
                    }
                    // Serialises the scanned list and parses it back. This gives pdfFiles a new
                    // list built through the same TypeToken as the extra path.
                    Gson gson2 = new Gson();
                    String json = gson2.toJson(pdfArray);
                    this.pdfFiles = gson2.fromJson(json, new TypeToken<List<FileEntry>>(){}.getType());

                }catch (Exception e){
                    Log.w("error", e.toString());
                }
            }
        }catch (NullPointerException e){
            Log.w("NullPointerException: ", e.toString());
        }

        // Draws the list in DateAscComparator order, whichever source filled pdfFiles.
        refreshList();
    }

    /**
     * Handles a sort-menu choice: it rescans the folder, labels the sort button, and sorts using
     * the current ascending value without flipping it. The mapping is opposite to the arrow's.
     * With ascending true, Date gives later dates first, Name gives Z to A, and Size gives largest
     * first, so the next arrow press, which also sees true, shows the reverse.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean flag = false;
        File files;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getFilesDir();
            files = new File(directory,"pasalistaPdf");
            if(!files.exists()){
                files.mkdirs();
            }
        }else{
            String path = Environment.getExternalStorageDirectory() + "/" + ReportPdfFolderActivity.this.getResources().getString(R.string.pasalista_folder) + "/";
            Log.d("Files", "Path: " + path);
            files = new File(path);
        }
        // Same null-folder and short-name behaviour as the arrow handler's scan. Any exception
        // leaves pdfFiles with only the entries found before it.
        File[] arrayOfFlies = files.listFiles();
        try{
            pdfFiles = new ArrayList<>();
            for(int i=0; i<arrayOfFlies.length;i++){
                String tipo = arrayOfFlies[i].getName().substring(arrayOfFlies[i].getName().length()-3,arrayOfFlies[i].getName().length());
                if(tipo.equals("pdf")){
                    String fileSize = Formatter.formatShortFileSize(ReportPdfFolderActivity.this,arrayOfFlies[i].length());
                    Date lastModDate = new Date(arrayOfFlies[i].lastModified());
                    String date = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(lastModDate);
                    FileEntry fileEntry = new FileEntry(arrayOfFlies[i].getName(),""+fileSize,date);
                    pdfFiles.add(fileEntry);
                    Log.d("Files", "FileName:" + arrayOfFlies[i].getName());
                }
            }
        }catch (Exception e){
            Log.i("ERROR: ",e.toString());
        }

        // An item id outside these three cases leaves flag false. The rebuild is then skipped and
        // the click is reported as not handled.
        switch (menuItem.getItemId()){
            case R.id.item_date:
                sortButton.setText(getString(R.string.date));
                if(ascending)Collections.sort(pdfFiles, new DateAscComparator());
                else Collections.sort(pdfFiles, new DateDescComparator());
                flag = true;
                break;
            case R.id.item_name:
                sortButton.setText(getString(R.string.name));
                if(ascending)Collections.sort(pdfFiles, new NameDescComparator());
                else Collections.sort(pdfFiles, new NameAscComparator());
                flag = true;
                break;
            case R.id.item_size:
                sortButton.setText(getString(R.string.size_2));
                if(ascending)Collections.sort(pdfFiles, new SizeDescComparator());
                else Collections.sort(pdfFiles, new SizeAscComparator());
                flag = true;
                break;
        }

        if(flag){
            items = new ArrayList<>();
            items.addAll(pdfFiles);
            if(fullAccess != 1){
                if(pdfFiles.size()>0){
                    // Same empty placeholder as in refreshList.
                    UnifiedNativeAd adPlaceholder = new UnifiedNativeAd() {
                        @Override
                        protected Object zzjs() {
                            return null;
                        }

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
                        public ResponseInfo getResponseInfo() {
                            return null;
                        }

                        @Override
                        public Bundle getExtras() {
                            return null;
                        }

                        @Override
                        public boolean isCustomClickGestureEnabled() {
                            return false;
                        }

                        @Override
                        public void enableCustomClickGesture() {

                        }

                        @Override
                        public void recordCustomClickGesture() {

                        }

                        @Override
                        public void performClick(Bundle bundle) {

                        }

                        @Override
                        public boolean recordImpression(Bundle bundle) {
                            return false;
                        }

                        @Override
                        public void reportTouchEvent(Bundle bundle) {

                        }

                        @Override
                        public void setUnconfirmedClickListener(UnconfirmedClickListener unconfirmedClickListener) {

                        }

                        @Override
                        public void cancelUnconfirmedClick() {

                        }

                        @Override
                        public Object zzjw() {
                            return null;
                        }

                        @Override
                        public String getMediationAdapterClassName() {
                            return null;
                        }

                        @Override
                        public void destroy() {

                        }

                        @Override
                        public MediaContent getMediaContent() {
                            return null;
                        }

                        @Override
                        public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {

                        }

                        @Override
                        public NativeAd.AdChoicesInfo getAdChoicesInfo() {
                            return null;
                        }

                        @Override
                        public void muteThisAd(MuteThisAdReason muteThisAdReason) {

                        }

                        @Override
                        public boolean isCustomMuteThisAdEnabled() {
                            return false;
                        }

                        @Override
                        public List<MuteThisAdReason> getMuteThisAdReasons() {
                            return null;
                        }

                        @Override
                        public void setMuteThisAdListener(MuteThisAdListener muteThisAdListener) {

                        }
                    };

                    items.add(1, adPlaceholder);
                    try {
                        new LoadNativeAdTask().execute();
                    }catch (Exception e){
                        Log.w("error native ads:",e.toString());
                    }
                }
            }

            // A new adapter replaces the old one, whose list is no longer the static items.
            adapter = new PdfReportAdapter(items);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        // Tells the PopupMenu whether the click was consumed.
        return flag;
    }

    /**
     * Only forwards to the superclass. The list is not rescanned when the user returns to this
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Compares the sizes in bytes, read back from the formatted size text.
     */
    public static class SizeDescComparator implements Comparator<FileEntry> {
        @Override
        public int compare (FileEntry arg0, FileEntry arg1){
            return Double.compare(arg1.getSizeInBytes(), arg0.getSizeInBytes());
        }
    }

    /**
     * Smallest first, by the same byte value SizeDescComparator uses. Equal sizes return 0, so
     * Collections.sort keeps those files in their prior order.
     */
    public static class SizeAscComparator implements Comparator<FileEntry> {
        @Override
        public int compare (FileEntry arg0, FileEntry arg1){
            return Double.compare(arg0.getSizeInBytes(), arg1.getSizeInBytes());
        }
    }

    /**
     * Names from Z to A. It is an inner class rather than a static one because it reads the
     * activity's current locale for the collator.
     */
    public class NameDescComparator implements Comparator<FileEntry>{
        @Override
        public int compare(FileEntry arg0, FileEntry arg1){

            // A collator is built on every comparison from the configuration locale. SECONDARY
            // strength ignores case but keeps accents, so "acta.pdf" and "Acta.pdf" compare as 0
            // while "acta" and "ácta" do not.
            final Collator instance = Collator.getInstance(ReportPdfFolderActivity.this.getResources().getConfiguration().locale);
            instance.setStrength(Collator.SECONDARY);
            return instance.compare(arg1.getName(), arg0.getName());
        }
    }
    /**
     * Names from A to Z, using the same locale and collator strength as NameDescComparator.
     */
    public class NameAscComparator implements Comparator<FileEntry>{
        @Override
        public int compare(FileEntry arg0, FileEntry arg1){

            final Collator instance = Collator.getInstance(ReportPdfFolderActivity.this.getResources().getConfiguration().locale);
            instance.setStrength(Collator.SECONDARY);
            return instance.compare(arg0.getName(), arg1.getName());
        }
    }

    /**
     * Despite the name, this puts earlier dates first; equal timestamps compare as 0. If either
     * date fails to parse, it falls back to comparing the raw strings.
     */
    public static class DateDescComparator implements Comparator<FileEntry> {
        /**
         * Holds only the latest result. Every path writes it before returning, so no value carries
         * from one call to the next.
         */
        int returnVal = 0;
        @Override
        public int compare (FileEntry arg0, FileEntry arg1){
            try{
                // Parses with the same pattern used when the entries were built.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                Date d1 = sdf.parse(arg0.getDate());
                Date d2 = sdf.parse(arg1.getDate());
                returnVal = d1.compareTo(d2);

            }catch (Exception e){
                // The fallback compares text, which orders by day of month first, not by calendar
                // time: a day of 02 sorts before 15 whatever the month or year.
                returnVal = arg0.getDate().compareTo(arg1.getDate());
            }
            return returnVal;
        }
    }
    /**
     * Puts later dates first; equal dates compare as 0. On a parse failure it compares the raw
     * strings in reverse.
     */
    public static class DateAscComparator implements Comparator<FileEntry> {
        /**
         * Same per-call result holder as in DateDescComparator.
         */
        int returnVal = 0;
        @Override
        public int compare (FileEntry arg0, FileEntry arg1){
            try{
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                Date d1 = sdf.parse(arg0.getDate());
                Date d2 = sdf.parse(arg1.getDate());
                // The arguments are swapped relative to DateDescComparator, which reverses the
                // order; the string fallback below is swapped the same way.
                returnVal = d2.compareTo(d1);

            }catch (Exception e){
                returnVal = arg1.getDate().compareTo(arg0.getDate());
            }
            return returnVal;
        }
    }

    /**
     * Loads one native ad for slot 1. doInBackground only builds and starts the loader; the ad
     * itself arrives later through the listener.
     */
    public class LoadNativeAdTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... objects) {
            // The ad unit id comes from a string resource, and the builder is tied to this
            // activity instance.
            AdLoader.Builder builder = new AdLoader.Builder(ReportPdfFolderActivity.this, ReportPdfFolderActivity.this.getString(R.string.ad_native_2));
            nativeAdLoader = builder.forUnifiedNativeAd(
                    new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            try{
                                // Replaces index 1 of the static list that is current when the ad
                                // arrives, which may be a list rebuilt after this task started. An
                                // exception, such as a list with fewer than two entries, is only
                                // logged.
                                items.set(1,unifiedNativeAd);

                                // The adapter is refreshed only once the loader reports it is no
                                // longer loading.
                                if(!nativeAdLoader.isLoading()){
                                    adapter.notifyDataSetChanged();
                                }

                            }catch (Exception e){
                                Log.w("error: ",e.toString());
                            }

                        }

                    }).withAdListener(
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Nothing beyond the superclass call, so the empty placeholder stays
                            // at index 1.
                            super.onAdFailedToLoad(errorCode);
                        }

                    }).build();

            // Requests an ad with a plain request that sets no extra options.
            nativeAdLoader.loadAd(new AdRequest.Builder().build());

            return null;
        }
    }

    /**
     * Reads and refreshes the purchase state. onPreExecute shows a wait dialog. doInBackground
     * loads the flags from preferences, queries billing when it is available, and writes the
     * result back. onPostExecute sets up ads from fullAccess and closes the dialog.
     */
    public class BillingCheckTask extends AsyncTask<Object, Object, Object> implements BillingProcessor.IBillingHandler {
        /**
         * Created together with the task object, which onCreate constructs.
         */
        private final ProgressDialog dialog = new ProgressDialog(ReportPdfFolderActivity.this);
        /**
         * Kept so checkPurchases can release it after the queries.
         */
        BillingProcessor billing;

        @Override
        protected Object doInBackground(Object... objects) {
            {
                SharedPreferences shared = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
                // Each key defaults to 2 when missing, which onPostExecute's switch treats as not
                // fetched, leaving ads untouched.
                adFree = shared.getInt("cero_publicidad",2);
                unlimitedPoints = shared.getInt("pasapuntos_infinitos",2);
                fullAccess = shared.getInt("acceso_total",2);
                semesterSubscription = shared.getInt("suscripcion_semestral",2);
                annualSubscription = shared.getInt("suscripcion_anual",2);

                // Purchases are queried only when the billing service exists. Otherwise
                // premiumFlags stays null and the stored values read above are used as they are.
                if (BillingProcessor.isIabServiceAvailable(ReportPdfFolderActivity.this)) {
                    premiumFlags = checkPurchases(ReportPdfFolderActivity.this);
                }

                if (premiumFlags != null) {
                    SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                    // Any one of the five purchases grants all three unlockables. Example: with
                    // only the annual subscription active, cero_publicidad, pasapuntos_infinitos,
                    // acceso_total and suscripcion_anual become 1, and suscripcion_semestral
                    // becomes 0.
                    if(premiumFlags[0] || premiumFlags[1] || premiumFlags[2] || premiumFlags[3] || premiumFlags[4]){ // Tiene
                        editor.putInt("cero_publicidad",1);
                        editor.putInt("pasapuntos_infinitos",1);
                        editor.putInt("acceso_total",1);
                        // flags[3] is set by either the monthly or the semestral subscription, and
                        // both are stored under suscripcion_semestral.
                        if(premiumFlags[3]){
                            editor.putInt("suscripcion_semestral",1);
                            semesterSubscription = 1;
                        }else{
                            editor.putInt("suscripcion_semestral",0);
                            semesterSubscription = 0;
                        }
                        if(premiumFlags[4]){
                            editor.putInt("suscripcion_anual",1);
                            annualSubscription = 1;
                        }else{
                            editor.putInt("suscripcion_anual",0);
                            annualSubscription = 0;
                        }
                        adFree = 1;
                        fullAccess = 1;
                        unlimitedPoints = 1;
                    }else{
                        editor.putInt("cero_publicidad",0);
                        adFree = 0;
                        editor.putInt("pasapuntos_infinitos",0);
                        unlimitedPoints = 0;
                        editor.putInt("acceso_total",0);
                        fullAccess = 0;
                        editor.putInt("suscripcion_semestral",0);
                        semesterSubscription = 0;
                        editor.putInt("suscripcion_anual",0);
                        annualSubscription = 0;
                    }
                    // apply writes in the background, but the fields above already hold the new
                    // values for onPostExecute.
                    editor.apply();
                }
            }
            return null;
        }

        /**
         * Queries three one-time products and three subscriptions. An entry counts as active only
         * when its purchase state is the enum's first constant (ordinal 0). Any exception returns
         * the flags found so far and skips the release.
         */
        public boolean[] checkPurchases(Activity activity){
            boolean[] flags = new boolean[5];
            flags[0] = flags[1] = flags[2] = flags[3] = flags[4] = false;
            try{
                String licenseKey = "YOUR_PLAY_LICENSE_KEY";
                // This task is registered as the handler, but its callbacks are empty; the queries
                // run straight after initialize.
                billing = new BillingProcessor(activity, licenseKey, this);
                billing.initialize();
                TransactionDetails details1, details2, details3, details4, details5;
                details1 = billing.getPurchaseTransactionDetails("pasapuntos_infinitos");
                if(details1 != null){
                    if(details1.purchaseInfo.purchaseData.purchaseState.ordinal()==0){
                        flags[0] = true;
                    }
                }
                details2 = billing.getPurchaseTransactionDetails("cero_publicidad");
                if(details2 != null){
                    if(details2.purchaseInfo.purchaseData.purchaseState.ordinal()==0){
                        flags[1] = true;
                    }
                }
                details3 = billing.getPurchaseTransactionDetails("acceso_total");
                if(details3 != null){
                    if(details3.purchaseInfo.purchaseData.purchaseState.ordinal()==0){
                        flags[2] = true;
                    }
                }
                // The monthly subscription sets flags[3], the same slot the semestral one uses
                // next.
                details4 = billing.getSubscriptionTransactionDetails("suscripcion_mensual");//SUB
                if(details4 != null){
                    if(details4.purchaseInfo.purchaseData.purchaseState.ordinal()==0){
                        flags[3] = true;
                    }
                }
                // details5 is reused for the semestral query and then the annual one. Each log
                // line records the flag after its check.
                details5 = billing.getSubscriptionTransactionDetails("suscripcion_semestral");//SUB
                if(details5 != null){
                    if(details5.purchaseInfo.purchaseData.purchaseState.ordinal()==0){
                        flags[3] = true;
                    }
                    Log.w("suscripcion_sem_det",""+flags[3]);
                }

                details5 = billing.getSubscriptionTransactionDetails("suscripcion_anual");//SUB
                if(details5 != null){
                    if(details5.purchaseInfo.purchaseData.purchaseState.ordinal()==0){
                        flags[4] = true;
                    }
                    Log.w("suscripcion_anual_det",""+flags[4]);
                }
                // Releases the billing connection only on the path that throws no exception.
                if(billing!=null) billing.release();
            } catch(Exception ex){
                Log.w("Error_billingProcessor",ex.toString());
            }
            return flags;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(ReportPdfFolderActivity.this.getResources().getString(R.string.wait_pdf));
            dialog.show();
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            // A value of 2 means no stored value and no completed check, so ads are left as they
            // are. A value of 1 hides the banner. Any other value may load ads.
            switch (ReportPdfFolderActivity.this.fullAccess) {
                case 2: // No lo fetcheó
                    break;

                case 1: // Tiene full acceso
                    // Removes the scroll view's padding along with the banner.
                    ReportPdfFolderActivity.this.scrollView.setPadding(0, 0, 0, 0);
                    ReportPdfFolderActivity.this.bannerAd.setVisibility(View.GONE);
                    break;

                default: // No tiene paremium
                    Random random = new Random();
                    try{
                        // nextInt(100) yields 0 to 99 and the test is <=, so an adProbability of
                        // 10 matches 11 of 100 values, about 11%. A value of 0 still gives 1%, and
                        // 99 or more always loads the interstitial.
                        int probability = random.nextInt(100);
                        if(probability<=ReportPdfFolderActivity.this.adProbability){
                            ReportPdfFolderActivity.this.interstitialAd = new InterstitialAd(ReportPdfFolderActivity.this);
                            ReportPdfFolderActivity.this.interstitialAd.setAdUnitId(ReportPdfFolderActivity.this.getString(R.string.ad_interstitial_pdf_folder));
                            ReportPdfFolderActivity.this.interstitialAd.loadAd(new AdRequest.Builder()
                                    .build());
                            // The listener is attached right after loadAd is called, and the ad is
                            // shown as soon as it loads.
                            ReportPdfFolderActivity.this.interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    ReportPdfFolderActivity.this.interstitialAd.show();
                                }
                            });
                        }
                    }catch (Exception e){
                        Log.w("ERROR_interstitial_2",e.toString());
                    }
                    try{
                        // The banner loads for every user in this branch, whatever the random draw
                        // gave.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        ReportPdfFolderActivity.this.bannerAd.loadAd(adRequest);
                    }catch (Exception e){
                        Log.w("error_ad",e.toString());
                    }
            }
            // Reached from every branch of the switch, so the dialog is closed once the ad
            // decisions are made.
            if (dialog.isShowing()) dialog.dismiss();
        }

        /**
         * These handler callbacks are empty. Billing results are read directly in checkPurchases
         * instead.
         */
        @Override
        public void onPurchaseHistoryRestored() {

        }

        @Override
        public void onBillingInitialized() {

        }

        @Override
        public void onBillingError(int error, Throwable thrwbl) {

        }

        @Override
        public void onProductPurchased(String s, TransactionDetails details) {

        }
    }
}
