/*
 * Shows attendance statistics for one class list over a date range and exports them as a one-page
 * PDF report. onCreate starts PurchaseLoadTask, which reads stored purchase flags and refreshes
 * them from the billing library. On the main thread it then decides whether to show ads before
 * calling setUpScreen. setUpScreen reads the list and dates from the launching Intent,
 * loadStudentsAndStatistics fills two parallel lists from SQLite, and fillStatistics plus the pie
 * setters turn them into averages, a bar chart and five pies. The create-PDF button checks data,
 * storage permission, a report name and the free-report allowance, possibly via a rewarded video,
 * before PdfGenerationTask calls generatePdfReport.
 */
package com.pelmero.pasalista.statistics;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.school.db.SchoolDatabaseHelper;
import app.school.data.model.AttendanceSummary;
import app.school.data.model.Student;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import com.pelmero.pasalista.R;
import com.pelmero.pasalista.report.ReportPdfFolderActivity;
import com.pelmero.pasalista.subscribe.InAppProductsActivity;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.snackbar.Snackbar;

import im.dacer.androidcharts.BarView;
import im.dacer.androidcharts.PieView;
import im.dacer.androidcharts.PieHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * State is filled in a fixed order: purchase flags first, then views and data in setUpScreen.
 * Methods that read views, averages or the student list assume setUpScreen has already run.
 */
public class GeneralStatisticsActivity extends AppCompatActivity {

	BarView genderBarView;
	/**
	 * On-screen pies bound in setUpScreen. generatePdfReport does not draw these; it declares
	 * same-named locals that point at the hidden pie_temp_gs view.
	 */
	PieView attendancePie, delaysPie, absencePie, justifiedPie, genderPie;
	TextView averageAttendanceText, averageDelaysText, averageAbsencesText, averageJustifiedAbsenceText,
			totalMaleText, totalFemaleText, attendancePercentText, delaysPercentText, absencePercentText,
			justifiedPercentText, femalePercentText, malePercentText, schoolNameText, groupText, subjectText,
			fromDateText, toDateText;
	/**
	 * Copied from Intent extras in setUpScreen. fromDate and toDate are expected in the dd/MM/yy
	 * form that convertDate parses.
	 */
	String schoolName, group, subject, fromDate, toDate;
	/**
	 * Per-student means computed by fillStatistics. total is their sum and the denominator of
	 * every percentage on screen and in the PDF, so 0 means no classified records.
	 */
	float attendanceAverage, delaysAverage, absencesAverage, justifiedAverage, total;
	/**
	 * Id of the list whose students are loaded; -1 when the Intent carries no _list_id extra.
	 */
	int listId;
	PdfDocument pdfDocument;
	Paint textPaint;
	PdfDocument.PageInfo pageInfo;
	PdfDocument.Page page;
	/**
	 * PDF page size in points of 1/72 inch: 595 by 842 is A4. Half the width is 297 with integer
	 * division, and it splits the page into two chart columns.
	 */
	int pageWidth = 595;
	int pageHeight = 842;
	AlertDialog dialog;
	AlertDialog.Builder dialogBuilder;
	CoordinatorLayout rootLayout;
	FancyButton createPdfButton;
	EditText reportNameInput;
	AdLoader adLoader;
	TemplateView nativeAdView;
	private InterstitialAd interstitialAd;
	/**
	 * Results from queryPurchases. Indexes 0 to 4 hold pasapuntos_infinitos, cero_publicidad,
	 * acceso_total, suscripcion_semestral and suscripcion_anual. Stays null when the billing
	 * service is unavailable.
	 */
	boolean[] purchaseStates;
	/**
	 * Purchase flags mirrored from SharedPreferences: 2 means the key was never stored, 1 means
	 * owned and 0 means not owned after a billing query. freeReportsLeft counts remaining free PDF
	 * exports and changes only after a successful generatePdfReport.
	 */
	int freeReportsLeft, adFreeFlag, unlimitedPointsFlag, fullAccessFlag,
            semesterSubscriptionFlag, annualSubscriptionFlag;
	ProgressBar progressBar;
	RewardedVideoAd rewardedVideoAd;
	Canvas canvas;
	PieView pieView;
	/**
	 * Threshold for the interstitial, replaced in onCreate by the stored prob_ads value. It is
	 * compared with <= against a random 0..99, so 10 gives 11 winning values out of 100.
	 */
	int adProbability = 10;
	/**
	 * Static, so shared by every instance of this activity; it is opened and closed within each
	 * loadStudentsAndStatistics call.
	 */
	static SQLiteDatabase database;
	/**
	 * Static lists rebuilt by each loadStudentsAndStatistics call. They run in parallel: the
	 * summary at index i belongs to the student at index i.
	 */
	private static ArrayList<Student> students;
	private static ArrayList<AttendanceSummary> attendanceSummaries;
	/**
	 * Kept as fields so the finally block in loadStudentsAndStatistics can close them;
	 * attendanceCursor holds the query for the student currently being summed.
	 */
	Cursor studentCursor, attendanceCursor;
	/**
	 * Its onPostExecute is what builds the screen, so nothing but the ad template and progress bar
	 * is bound before it finishes.
	 */
	PurchaseLoadTask purchaseTask;

	/**
	 * Wraps generatePdfReport with a progress dialog. The background step is empty, so all drawing
	 * and file writing happen in onPostExecute.
	 */
	public class PdfGenerationTask extends AsyncTask<Object, Object, Object>{
		private final ProgressDialog progressDialog = new ProgressDialog(GeneralStatisticsActivity.this);
		/**
		 * Stays false unless generatePdfReport returns true, so an exception while drawing or
		 * writing ends in the error snackbar.
		 */
		boolean created;

		@Override
		protected Object doInBackground(Object... objects) {
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getResources().getString(R.string.wait_pdf));
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			// The report draws the screen's own views, so it is made here on the main thread.
			try{
				created = generatePdfReport();
			}catch(Exception ex){
				Log.w("error_gen_stat", ex.toString());
			}
			// Callers disable the button before execute so that a second export cannot start. It
			// is re-enabled here whether or not the report was written.
			createPdfButton.setEnabled(true);
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			Snackbar.make(rootLayout, created ? R.string.report_created_success : R.string.error, Snackbar.LENGTH_SHORT).show();
		}
	}

	/**
	 * Loads purchase state off the main thread, then on the main thread chooses ads and builds the
	 * screen. It implements the billing handler so it can be passed to BillingProcessor. Its
	 * callbacks are empty because queryPurchases reads the results right after
	 * loadOwnedPurchasesFromGoogle returns.
	 */
	public class PurchaseLoadTask extends AsyncTask<Object, Object, Object> implements BillingProcessor.IBillingHandler {
		private final ProgressDialog progressDialog = new ProgressDialog(GeneralStatisticsActivity.this);
		BillingProcessor billingProcessor;

		@Override
		protected Object doInBackground(Object... params) {

			SharedPreferences sharedPreferences = getSharedPreferences(
					getString(R.string.app_name), Context.MODE_PRIVATE);

			// Default 2 marks a key that was never written. These values stand when the billing
			// service is unavailable, because purchaseStates then stays null and the block below
			// is skipped.
			adFreeFlag = sharedPreferences.getInt("cero_publicidad", 2);
			unlimitedPointsFlag = sharedPreferences.getInt("pasapuntos_infinitos", 2);
			fullAccessFlag = sharedPreferences.getInt("acceso_total", 2);
			semesterSubscriptionFlag = sharedPreferences.getInt("suscripcion_semestral", 2);
			annualSubscriptionFlag = sharedPreferences.getInt("suscripcion_anual", 2);

			if(BillingProcessor.isIabServiceAvailable(GeneralStatisticsActivity.this)){
				purchaseStates = queryPurchases(GeneralStatisticsActivity.this);
			}
			// queryPurchases returns an array even when its billing calls throw. A failure there
			// therefore reads as nothing owned and resets every flag to 0.
			if(purchaseStates != null){
				SharedPreferences.Editor editor = getSharedPreferences(
						getString(R.string.app_name), Context.MODE_PRIVATE).edit();
				// With nothing owned every flag becomes 0. That is the only state in which
				// onPostExecute shows ads.
				if (!purchaseStates[0] && !purchaseStates[1] && !purchaseStates[2]  && !purchaseStates[3]  && !purchaseStates[4]){
					editor.putInt("cero_publicidad", 0);
					adFreeFlag = 0;
					editor.putInt("pasapuntos_infinitos", 0);
					unlimitedPointsFlag = 0;
					editor.putInt("acceso_total", 0);
					fullAccessFlag = 0;
					editor.putInt("suscripcion_semestral", 0);
					semesterSubscriptionFlag = 0;
					editor.putInt("suscripcion_anual", 0);
					annualSubscriptionFlag = 0;
				} else {
					editor.putInt("cero_publicidad", 1);
					editor.putInt("pasapuntos_infinitos", 1);
					editor.putInt("acceso_total", 1);

					if(purchaseStates[3]){
                        editor.putInt("suscripcion_semestral", 1);
						semesterSubscriptionFlag = 1;
					} else {
                        editor.putInt("suscripcion_semestral", 0);
                        semesterSubscriptionFlag = 0;
					}
					if(purchaseStates[4]){
                        editor.putInt("suscripcion_anual", 1);
						annualSubscriptionFlag = 1;
					} else{
                        editor.putInt("suscripcion_anual", 0);
                        annualSubscriptionFlag = 0;
					}
					adFreeFlag = 1;
					unlimitedPointsFlag = 1;
					fullAccessFlag = 1;
				}
				// apply writes asynchronously. The fields were set directly, so onPostExecute does
				// not depend on the write finishing.
				editor.apply();
			}

			return null;
		}

		@Override
		public void onBillingInitialized() {

		}

		@Override
		public void onPurchaseHistoryRestored() {

		}

		@Override
		public void onProductPurchased(String productId, TransactionDetails details) {

		}

		@Override
		public void onBillingError(int errorCode, Throwable error) {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getResources().getString(R.string.wait_pdf));
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Object o) {
			// Ads run only when fullAccessFlag is 0, meaning a billing query found nothing owned.
			// The default 2 hides the native ad just as 1 does.
			super.onPostExecute(o);
			//Usar class Random para definir cuando mostrar o no anuncios
			if (fullAccessFlag == 2 || fullAccessFlag == 1){
				nativeAdView.setVisibility(View.GONE);
			} else {
				Random rand = new Random();
				try{
					// nextInt(100) yields 0 to 99. With adProbability 10, the values 0 through 10
					// pass, an 11 percent chance per visit.
					int randNum = rand.nextInt(100);
					if (randNum <= adProbability){
						interstitialAd = new InterstitialAd(GeneralStatisticsActivity.this);
						interstitialAd.setAdUnitId(getString(R.string.ad_interstitial_general_statistics));
						interstitialAd.loadAd(new AdRequest.Builder().build());
						// The interstitial is shown from onAdLoaded, so it appears only once
						// loading has finished.
						interstitialAd.setAdListener(new AdListener() {
							@Override
							public void onAdLoaded() {
								interstitialAd.show();
							}
						});
					}
				} catch (Exception e){
					Log.w("ERROR_interstitial_gs", e.toString());
				}
				try{
					// The native ad request runs in its own task; a loaded ad fills the template
					// view that stays visible in this branch.
					AdLoadTask adLoadTask = new AdLoadTask();
					adLoadTask.execute();
				} catch (Exception ex){
					Log.w("error native ads:", ex.toString());
				}
			}
			// Runs only after the flags are final, because the button handler set up there reads
			// fullAccessFlag and freeReportsLeft.
			setUpScreen();
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}

		/**
		 * Checks each of the five products and marks its index true when the purchase state has
		 * ordinal 0. Products come from getPurchaseTransactionDetails and subscriptions from
		 * getSubscriptionTransactionDetails, and a null detail leaves the index false. An
		 * exception stops the checks, skips release and returns whatever was marked so far.
		 */
		public boolean[] queryPurchases(Activity activity){

			boolean[] purchaseStates = {false, false, false, false, false};

			try{
				billingProcessor = new BillingProcessor(activity, "YOUR_LICENSE_KEY", this);
				billingProcessor.loadOwnedPurchasesFromGoogle();
				TransactionDetails points = billingProcessor.getPurchaseTransactionDetails("pasapuntos_infinitos");
				if(points != null){
					// Ordinal 0 is the first constant of the library's purchase-state enum; any
					// other state, or a missing transaction, counts as not owned.
					if(points.purchaseInfo.purchaseData.purchaseState.ordinal() == 0){
						purchaseStates[0] = true;
					}
				}
				TransactionDetails adFree = billingProcessor.getPurchaseTransactionDetails("cero_publicidad");
				if(adFree != null){
					if(adFree.purchaseInfo.purchaseData.purchaseState.ordinal() == 0){
						purchaseStates[1] = true;
					}
				}
				TransactionDetails fullAccess = billingProcessor.getPurchaseTransactionDetails("acceso_total");
				if(fullAccess != null){
					if(fullAccess.purchaseInfo.purchaseData.purchaseState.ordinal() == 0){
						purchaseStates[2] = true;
					}
				}
				TransactionDetails subscriptionSemester = billingProcessor.getSubscriptionTransactionDetails("suscripcion_semestral");
				if(subscriptionSemester != null){
					if(subscriptionSemester.purchaseInfo.purchaseData.purchaseState.ordinal() == 0){
						purchaseStates[3] = true;
					}
					Log.w("suscripcion_sem_det", "" + purchaseStates[3]);
				}
				TransactionDetails subscriptonAnnual = billingProcessor.getSubscriptionTransactionDetails("suscripcion_anual");
				if(subscriptonAnnual != null){
					if(subscriptonAnnual.purchaseInfo.purchaseData.purchaseState.ordinal() == 0){
						purchaseStates[4] = true;
					}
					Log.w("susc_anual_det", "" + purchaseStates[4]);
				}

				if(billingProcessor != null){
					billingProcessor.release();
				}
			}catch(Exception ex){
				Log.w("Error_billingProcessor", ex.toString());
			}
			return purchaseStates;
		}
	}

	/**
	 * Only reads the two counters and starts PurchaseLoadTask. The other views are bound later by
	 * setUpScreen, once purchases are known.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_statistics);

		nativeAdView = findViewById(R.id.my_template_gs);
		progressBar = findViewById(R.id.pb_gs);

		SharedPreferences sharedPref = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		// free_reports defaults to 3 for a user who has never exported; generatePdfReport keeps
		// the stored value in step.
		freeReportsLeft = sharedPref.getInt("free_reports", 3);
		adProbability = sharedPref.getInt("prob_ads", 10);

		try{
			purchaseTask = new PurchaseLoadTask();
			purchaseTask.execute();
		} catch (Exception ex){
			Log.w("error_async_genstats", ex.toString());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Handles the reply to the WRITE_EXTERNAL_STORAGE request sent with code 100 from the
	 * create-PDF button. If it is granted, this repeats that button's name check and free-report
	 * gate. A denial or an empty result does nothing, so the user must press the button again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 100 && grantResults.length > 0){
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
				if (!reportNameInput.getText().toString().matches("")){
					// Users without full access and with no free reports left must watch a
					// rewarded video to the end or go to the products screen. Everyone else
					// exports directly.
					if (fullAccessFlag != 1 && freeReportsLeft <= 0){
						AlertDialog.Builder builder = new AlertDialog.Builder(GeneralStatisticsActivity.this);
						builder.setTitle(getString(R.string.watch_video));
						builder.setMessage(getString(R.string.watch_video_message));
						builder.setPositiveButton(getString(R.string.ver_video), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								try{
									// Blocks touches on the whole window while the video loads.
									// Each ending callback below clears the flag and hides the
									// spinner.
									getWindow().setFlags(
											WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
											WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
									progressBar.setVisibility(View.VISIBLE);
								} catch (Exception ex){
									Log.w("error: ", ex.toString());
								}

								rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(GeneralStatisticsActivity.this);
								rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
									@Override
									public void onRewardedVideoAdLoaded() {
										// Shown as soon as it loads, so the spinner covers only
										// the loading time.
										rewardedVideoAd.show();
									}

									@Override
									public void onRewardedVideoAdOpened() {

									}

									@Override
									public void onRewardedVideoStarted() {

									}

									@Override
									public void onRewardedVideoAdClosed() {
										// Closing early only restores input; no report is made.
										try{
											getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
											progressBar.setVisibility(View.GONE);
										} catch (Exception ev){
											Log.w("error: ", ev.toString());
										}
									}

									@Override
									public void onRewarded(RewardItem rewardItem) {

									}

									@Override
									public void onRewardedVideoAdLeftApplication() {
										try{
											getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
											progressBar.setVisibility(View.GONE);
										} catch (Exception ev){
											Log.w("error: ", ev.toString());
										}
									}

									// A load failure shows a connectivity toast and unlocks the
									// window.
									@Override
									public void onRewardedVideoAdFailedToLoad(int i) {
										try{
											Toast.makeText(GeneralStatisticsActivity.this, getResources().getString(R.string.need_internet), Toast.LENGTH_SHORT).show();
										} catch (Exception ex){
											Log.w("error: ", ex.toString());
										}
										try{
											getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
											progressBar.setVisibility(View.GONE);
										} catch (Exception ev){
											Log.w("error: ", ev.toString());
										}
									}

									// The report is produced only when the video plays to the end;
									// onRewarded does nothing.
									@Override
									public void onRewardedVideoCompleted() {
										try{
											getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
											progressBar.setVisibility(View.GONE);
										} catch (Exception ev){
											Log.w("error: ", ev.toString());
										}
										// The export runs even for a user whose free count is
										// already 0; generatePdfReport keeps that count at 0.
										PdfGenerationTask pdfGenerationTask = new PdfGenerationTask();
										createPdfButton.setEnabled(false);
										pdfGenerationTask.execute();
									}
								});
								// Loading starts the callback chain set up above; the ad unit id
								// comes from string resources.
								rewardedVideoAd.loadAd(getString(R.string.rewarded_ad_4), new AdRequest.Builder().build());
							}
						});
						builder.setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						// Sends the user to InAppProductsActivity. The flags are read again only
						// when this activity is created anew, since onResume does not rerun
						// PurchaseLoadTask.
						builder.setNeutralButton(getString(R.string.inapp_products), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent subscriptionIntent = new Intent(GeneralStatisticsActivity.this, InAppProductsActivity.class);
								startActivity(subscriptionIntent);
							}
						});
						AlertDialog myAlertDialog = builder.create();
						myAlertDialog.show();
					} else {
						// Users with full access or with free reports left export straight away.
						PdfGenerationTask pdfGenerationTask = new PdfGenerationTask();
						createPdfButton.setEnabled(false);
						pdfGenerationTask.execute();
					}
				} else {
					// matches("") is true only for an empty name. A name of spaces passes and
					// becomes underscores in the file name.
					Snackbar.make(rootLayout, R.string.report_name_empty, Snackbar.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Draws a single A4 page from the current screen texts and the stored averages, writes it
	 * under the report name, and returns whether writing succeeded. It reads totalMaleText,
	 * totalFemaleText, fromDateText and toDateText, so setUpScreen and setGenderPie must have
	 * filled them. It must run on the main thread because it lays out and draws a view of the
	 * screen. On success it spends one free report and opens ReportPdfFolderActivity.
	 */
	public boolean generatePdfReport(){
		pdfDocument = new PdfDocument();
		// The page info carries page number 1; the number printed in the footer is drawn
		// separately.
		pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
		page = pdfDocument.startPage(pageInfo);
		canvas = page.getCanvas();
		textPaint = new Paint();
		Paint paint = new Paint();

		//Set the page headers
		textPaint.setColor(ContextCompat.getColor(this, R.color.black));
		// Text size 9 in page points; the header lines sit 10 points apart, from y 30 to y 70.
		textPaint.setTextSize(9);
		canvas.drawText(getString(R.string.school) + ": " + schoolName, 30, 30, textPaint);
		canvas.drawText(getString(R.string.group_and_cycle) + ": " + group, 30, 40, textPaint);
		canvas.drawText(getString(R.string.subject) + ": " + subject, 30, 50, textPaint);

		//Draw date range
		canvas.drawText("" + fromDateText.getText(), 30, 60, textPaint);
		// Both date lines use the view texts, which already carry the from and to labels, rather
		// than the raw Intent strings.
		canvas.drawText("" + toDateText.getText(), 30, 70, textPaint);

		//Draw gender statistics block
		//Draw graph
		canvas.scale(1, 1);
		Rect chartRect = new Rect();
		// The counts are parsed back from the on-screen text written by setGenderPie. Non-numeric
		// text throws NumberFormatException, which PdfGenerationTask catches and reports as an
		// error.
		float femaleCount = Integer.parseInt(totalFemaleText.getText().toString());
		float maleCount = Integer.parseInt(totalMaleText.getText().toString());
		float totalCount = femaleCount + maleCount;

		paint.setColor(ContextCompat.getColor(this, R.color.female));
		// A legend swatch of 10 by 9 points, placed left of the text line whose baseline is y 140.
		chartRect.set(130, 133, 140, 142);
		canvas.drawRect(chartRect, paint);
		String femalePercentAsString;
		String malePercentAsString;

		// Example: 12 female and 8 male give totalCount 20, so 60.0 and 40.0 percent; with no
		// students both read 0. String.format uses the default locale, so the decimal separator
		// may be a comma.
		if (totalCount != 0)
			femalePercentAsString = String.format("%.1f", femaleCount / totalCount * 100);
		else
			femalePercentAsString = "0";

		canvas.drawText(getString(R.string.female_students) + ": " + totalFemaleText.getText() + "  (" + femalePercentAsString + "%)", 150, 140, textPaint);

		paint.setColor(ContextCompat.getColor(this, R.color.male));
		chartRect.set(130, 143, 140, 152);
		canvas.drawRect(chartRect, paint);

		if (totalCount != 0)
			malePercentAsString = String.format("%.1f", maleCount / totalCount * 100);
		else
			malePercentAsString = "0";
		canvas.drawText(getString(R.string.male_students) + ": " + totalMaleText.getText() + "  (" + malePercentAsString + "%)", 150, 150, textPaint);

		// This local hides the field and points at the hidden pie_temp_gs view, which each chart
		// below reuses in turn.
		PieView genderPie;
		chartRect.set(20, 110, 120, 210);
		genderPie = findViewById(R.id.pie_temp_gs);
		// toPdf true changes only the pie data and leaves the on-screen count texts untouched.
		setGenderPie(genderPie, true);
		genderPie.showPercentLabel(false);
		// The view is laid out at the chart's 100 by 100 size, then the canvas is moved to the
		// chart's corner so the view draws at (20, 110). save and restore undo the move before the
		// next drawing.
		genderPie.layout(0, 0, chartRect.width(), chartRect.height());
		canvas.save();
		canvas.translate(chartRect.left, chartRect.top);
		genderPie.draw(canvas);
		canvas.restore();

		paint.setColor(ContextCompat.getColor(this, R.color.asistencia));
		chartRect.set(130, 283, 140, 292);
		canvas.drawRect(chartRect, paint);

		String meanAttendanceStat;
		// The percent is of the summed averages, not of sessions. Example: averages 7, 2, 1 and 0
		// give total 10 and 70.0 percent attendance.
		if (total != 0)
			meanAttendanceStat = String.format("%.1f", attendanceAverage/total*100);
		else
			meanAttendanceStat = "0";

		// The average itself is printed with Float's default toString, such as 7.0, unlike the two
		// decimals shown on screen.
		canvas.drawText(getString(R.string.mean_attendance) + ": " + attendanceAverage + "  (" + meanAttendanceStat + "%)", 150, 290, textPaint);

		PieView attendancePie;
		chartRect.set(20, 260, 120, 360);
		attendancePie = findViewById(R.id.pie_temp_gs);
		setAttendancePie(attendancePie, true);
		attendancePie.showPercentLabel(false);
		attendancePie.layout(0, 0, chartRect.width(), chartRect.height());
		canvas.save();
		canvas.translate(chartRect.left, chartRect.top);
		attendancePie.draw(canvas);
		canvas.restore();

		paint.setColor(ContextCompat.getColor(this, R.color.retardo));
		// Right column: pageWidth/2 is 297, so the swatch sits at x 397 and the text at x 417.
		chartRect.set(pageWidth/2 + 100, 283, pageWidth/2 + 110, 292);
		canvas.drawRect(chartRect, paint);

		String meanDelayStat;
		if (total != 0)
			meanDelayStat = String.format("%.1f", delaysAverage/total*100);
		else
			meanDelayStat = "0";

		canvas.drawText(getString(R.string.mean_delay) + ": " + delaysAverage + "  (" + meanDelayStat + "%)", pageWidth/2 + 120, 290, textPaint);

		PieView delaysPie;
		// The pie spans x 287 to 387 in the right column.
		chartRect.set(pageWidth/2 - 10, 260, pageWidth/2 + 90, 360);
		delaysPie = findViewById(R.id.pie_temp_gs);
		// The shared view's data is replaced before each draw, so each chart must be drawn right
		// after its setter. Drawing every pie at the end would repeat the last data.
		setDelayPie(delaysPie, true);
		delaysPie.showPercentLabel(false);
		delaysPie.layout(0, 0, chartRect.width(), chartRect.height());
		canvas.save();
		canvas.translate(chartRect.left, chartRect.top);
		delaysPie.draw(canvas);
		canvas.restore();

		paint.setColor(ContextCompat.getColor(this, R.color.falta));
		chartRect.set(130, 433, 140, 442);
		canvas.drawRect(chartRect, paint);

		String meanAbsenceStat;
		if (total != 0)
			meanAbsenceStat = String.format("%.1f", absencesAverage/total*100);
		else
			meanAbsenceStat = "0";

		canvas.drawText(getString(R.string.mean_absence) + ": " + absencesAverage + "  (" + meanAbsenceStat + "%)", 150, 440, textPaint);

		PieView absencePie;
		chartRect.set(20, 410, 120, 510);
		absencePie = findViewById(R.id.pie_temp_gs);
		setAbsencePie(absencePie, true);
		absencePie.showPercentLabel(false);
		absencePie.layout(0, 0, chartRect.width(), chartRect.height());
		canvas.save();
		canvas.translate(chartRect.left, chartRect.top);
		absencePie.draw(canvas);
		canvas.restore();

		paint.setColor(ContextCompat.getColor(this, R.color.justification));
		chartRect.set(pageWidth/2 + 100, 433, pageWidth/2 + 110, 442);
		canvas.drawRect(chartRect, paint);

		String meanJustifiedAbsenceStat;
		if (total != 0)
			meanJustifiedAbsenceStat = String.format("%.1f", justifiedAverage/total*100);
		else
			meanJustifiedAbsenceStat = "0";

		canvas.drawText(getString(R.string.mean_justified_absence) + ": " + justifiedAverage + "  (" + meanJustifiedAbsenceStat + "%)", pageWidth/2 + 120, 440, textPaint);

		PieView justificationsPie;
		chartRect.set(pageWidth/2 - 10, 410, pageWidth/2 + 90, 510);
		justificationsPie = findViewById(R.id.pie_temp_gs);
		setJustifiedPie(justificationsPie, true);
		justificationsPie.showPercentLabel(false);
		justificationsPie.layout(0, 0, chartRect.width(), chartRect.height());
		canvas.save();
		canvas.translate(chartRect.left, chartRect.top);
		justificationsPie.draw(canvas);
		canvas.restore();

		//Drawing the page footer
		canvas.drawText(1 + "", pageWidth - 40, pageHeight - 40, textPaint);
		// The page number is drawn at (555, 802) for everyone. The app name and logo are added
		// only when fullAccessFlag is not 1, which includes the default 2.
		if (fullAccessFlag != 1){
			Paint footerPaint = new Paint();
			//Set pasalista into the footer
			footerPaint.setColor(ContextCompat.getColor(this, R.color.black));
			footerPaint.setTextSize(12);
			canvas.drawText(getResources().getString(R.string.app_name), 60, pageHeight - 25, footerPaint);
			Rect imgRect = new Rect();
			imgRect.set(30, pageHeight - 40, 50, pageHeight - 20);
			Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pasalista);
			// A null source rect draws the whole bitmap scaled into the 20 by 20 box.
			canvas.drawBitmap(logo, null, imgRect, textPaint);
		}
		// The page must be finished before writeTo is called.
		pdfDocument.finishPage(page);

		File file = null;
		// On API 30 and above the report goes to a pasalistaPdf folder in the app's private files
		// directory. Below that it goes to a folder named by a string resource at the root of
		// external storage.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
			ContextWrapper cw = new ContextWrapper(getApplicationContext());
			// pasalistaPdf folder inside the app's private files directory
			File directory = cw.getFilesDir();
			File pdfFolder = new File(directory, "pasalistaPdf");
			if (!pdfFolder.exists()){
				//Now we can create our folder
				pdfFolder.mkdirs();
			}
			String normalizedName = reportNameInput.getText().toString();
			normalizedName = normalizedName.replace(" ", "_");
			normalizedName = normalizedName + ".pdf";
			// NFD splits accented letters into a base letter plus a combining mark, and the
			// replace then drops every non-ASCII character. Example: "Reporte Año" becomes
			// "Reporte_Ano.pdf". Characters with no ASCII base vanish, so a name made only of them
			// leaves just ".pdf".
			normalizedName = Normalizer.normalize(normalizedName, Normalizer.Form.NFD);
			normalizedName = normalizedName.replaceAll("[^\\p{ASCII}]", "");
			file = new File(pdfFolder,normalizedName);
		}
		else {
			File folder = new File(Environment.getExternalStorageDirectory() + "/"+ getResources().getString(R.string.pasalista_folder) +"/");
			if (!folder.exists()) {
				//Now we can create our folder
				folder.mkdirs();
			}
			String normalizedName = reportNameInput.getText().toString();
			normalizedName = normalizedName.replace(" ", "_");
			normalizedName = Normalizer.normalize(normalizedName, Normalizer.Form.NFD);
			normalizedName = normalizedName.replaceAll("[^\\p{ASCII}]", "");
			// Same normalisation as the branch above, with .pdf appended afterwards; an existing
			// file with the same name is overwritten.
			file = new File(Environment.getExternalStorageDirectory() + "/"+ getResources().getString(R.string.pasalista_folder) +"/"+normalizedName+".pdf");
		}
		boolean canWrite = false;
		try{
			// try-with-resources closes the stream even when writeTo throws; the outer catches
			// then mark the write as failed.
			try (FileOutputStream out = new FileOutputStream(file)) {
				pdfDocument.writeTo(out);
			}
			canWrite = true;
		} catch (FileNotFoundException fnfe){
			Log.w("ERROR: ", fnfe.toString());
			canWrite = false;
		} catch (IOException ioe){
			Log.w("ERROR: ", ioe.toString());
			canWrite = false;
		}
		// Closed in every case, so the document's resources are released whether or not the file
		// was written.
		pdfDocument.close();
		if (canWrite == true){
			SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit();
			// Reads the stored count rather than freeReportsLeft and never goes below 0.
			// Full-access users are decremented too, although their gate ignores the count.
			// Example: 1 becomes 0, and 0 stays 0.
			int number_of_reports = getSharedPreferences(
					getString(R.string.app_name), Context.MODE_PRIVATE).getInt("free_reports", 3);
			number_of_reports = number_of_reports - 1;
			if (number_of_reports < 0){
				number_of_reports = 0;
			}
			editor.putInt("free_reports", number_of_reports);
			editor.apply();
			freeReportsLeft = number_of_reports;

			// The folder screen is started from inside the task's onPostExecute, before the
			// success snackbar is shown.
			Intent intent = new Intent(GeneralStatisticsActivity.this, ReportPdfFolderActivity.class);
			startActivity(intent);
		}
		return canWrite;
	}

	/**
	 * Binds the views, copies the Intent extras, computes the statistics and wires the create-PDF
	 * button. The whole body sits in one try, so an exception part way through is only logged;
	 * later views stay unbound and the button gets no listener.
	 */
	public void setUpScreen(){
		try {
			Intent intent = getIntent();
			schoolName = intent.getStringExtra("school_name");
			group = intent.getStringExtra("group");
			subject  = intent.getStringExtra("subject");
			listId = intent.getIntExtra("_list_id", -1);
			fromDate = intent.getStringExtra("from_date");
			toDate = intent.getStringExtra("to_date");

			rootLayout = findViewById(R.id.cl_general_statistics);
			averageAttendanceText = findViewById(R.id.tv_average_attendance);
			averageDelaysText = findViewById(R.id.tv_average_delays);
			averageAbsencesText = findViewById(R.id.tv_average_absences);
			averageJustifiedAbsenceText = findViewById(R.id.tv_average_justified_absence);
			totalMaleText = findViewById(R.id.tv_total_male);
			totalFemaleText = findViewById(R.id.tv_total_female);
			attendancePercentText = findViewById(R.id.tv_average_attendance_percent);
			delaysPercentText = findViewById(R.id.tv_average_delays_percent);
			absencePercentText = findViewById(R.id.tv_average_absence_percent);
			justifiedPercentText = findViewById(R.id.tv_average_justified_absence_percent);
			attendancePie = findViewById(R.id.pie_view_average_attendance_percent);
			delaysPie = findViewById(R.id.pie_view_average_delays_percent);
			absencePie = findViewById(R.id.pie_view_average_absence_percent);
			justifiedPie = findViewById(R.id.pie_view_average_justified_absence_percent);
			genderPie = findViewById(R.id.pie_view_gender_percent);
			femalePercentText = findViewById(R.id.tv_female_percent);
			malePercentText = findViewById(R.id.tv_male_percent);
			schoolNameText = findViewById(R.id.tv_school_name_gs);
			createPdfButton = findViewById(R.id.btn_create_pdf_report_gs);
			reportNameInput = findViewById(R.id.et_report_pdf_gs);
			pieView = findViewById(R.id.pie_temp_gs);

			schoolNameText.setText(schoolName);

			groupText = findViewById(R.id.tv_group_gs);
			groupText.setText(group);

			subjectText = findViewById(R.id.tv_subject_gs);
			subjectText.setText(subject);

			fromDateText = findViewById(R.id.tv_desde_gs);
			toDateText = findViewById(R.id.tv_hasta_gs);
			fromDateText.setText(getString(R.string.from) + ": " + fromDate);
			toDateText.setText(getString(R.string.to) + ": " + toDate);

			//Load previously saved background color
			int savedColor = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getInt("background_color", -1);
			//Set saved background color
			if (savedColor != -1) {
				// -1 means no colour was saved. mutate gives this drawable its own state, so the
				// MULTIPLY filter does not reach other users of the same background resource.
				Drawable background = rootLayout.getBackground();
				//Apply color filter
				background.mutate().setColorFilter(savedColor, PorterDuff.Mode.MULTIPLY);
			}

			// Must run after fromDate, toDate and listId are set, since its queries use them.
			loadStudentsAndStatistics();

			// With no students the statistics views keep their layout values, and the button then
			// shows the no-data dialog instead of exporting.
			if(students.size() > 0){

				fillStatistics();
				// toPdf false also writes the percentage texts. The gender pie fills the count
				// texts that generatePdfReport later parses.
				setAttendancePie(attendancePie, false);
				setDelayPie(delaysPie, false);
				setAbsencePie(absencePie, false);
				setJustifiedPie(justifiedPie, false);
				setGenderPie(genderPie, false);

			}

			createPdfButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (students.size() > 0){
						// Without the permission, a request goes out with code 100 and the export
						// continues in onRequestPermissionsResult.
						if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
							if (!reportNameInput.getText().toString().matches("")){
								try{
									// Same gate as in onRequestPermissionsResult. fullAccessFlag
									// is exactly 1 only after a billing query found something
									// owned.
									if (fullAccessFlag != 1 && freeReportsLeft <= 0){
										AlertDialog.Builder builder = new AlertDialog.Builder(GeneralStatisticsActivity.this);
										builder.setTitle(getString(R.string.watch_video));
										builder.setMessage(getString(R.string.watch_video_message));
										builder.setPositiveButton(getString(R.string.ver_video), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();

												try{
													getWindow().setFlags(
															WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
															WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
													progressBar.setVisibility(View.VISIBLE);
												} catch (Exception ex){
													Log.w("error: ", ex.toString());
												}

												rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(GeneralStatisticsActivity.this);
												rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
													@Override
													public void onRewardedVideoAdLoaded() {
														rewardedVideoAd.show();
													}

													@Override
													public void onRewardedVideoAdOpened() {

													}

													@Override
													public void onRewardedVideoStarted() {

													}

													@Override
													public void onRewardedVideoAdClosed() {
														try{
															getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
															progressBar.setVisibility(View.GONE);
														} catch (Exception ev){
															Log.w("error: ", ev.toString());
														}
													}

													@Override
													public void onRewarded(RewardItem rewardItem) {

													}

													@Override
													public void onRewardedVideoAdLeftApplication() {
														try{
															getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
															progressBar.setVisibility(View.GONE);
														} catch (Exception ev){
															Log.w("error: ", ev.toString());
														}
													}

													@Override
													public void onRewardedVideoAdFailedToLoad(int i) {
														try{
															Toast.makeText(GeneralStatisticsActivity.this, getResources().getString(R.string.need_internet), Toast.LENGTH_SHORT).show();
														} catch (Exception ex){
															Log.w("error: ", ex.toString());
														}
														try{
															getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
															progressBar.setVisibility(View.GONE);
														} catch (Exception ev){
															Log.w("error: ", ev.toString());
														}
													}

													@Override
													public void onRewardedVideoCompleted() {
														try{
															getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
															progressBar.setVisibility(View.GONE);
														} catch (Exception ev){
															Log.w("error: ", ev.toString());
														}
														PdfGenerationTask pdfGenerationTask = new PdfGenerationTask();
														createPdfButton.setEnabled(false);
														pdfGenerationTask.execute();
													}
												});
												rewardedVideoAd.loadAd(getString(R.string.rewarded_ad_4), new AdRequest.Builder().build());
											}
										});
										builder.setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										builder.setNeutralButton(getString(R.string.inapp_products), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												Intent subscriptionIntent = new Intent(GeneralStatisticsActivity.this, InAppProductsActivity.class);
												startActivity(subscriptionIntent);
											}
										});
										AlertDialog myAlertDialog = builder.create();
										myAlertDialog.show();
									} else {
										PdfGenerationTask pdfGenerationTask = new PdfGenerationTask();
										createPdfButton.setEnabled(false);
										pdfGenerationTask.execute();
									}
								}catch (Exception e){
									Log.w("error create report: ", e.toString());
								}
							} else {
								Snackbar.make(rootLayout, R.string.report_name_empty, Snackbar.LENGTH_SHORT).show();
							}

						} else {
							// shouldShowRequestPermissionRationale is false on the first request
							// and after the user chose not to be asked again, so those cases
							// request directly. After an earlier denial, an explanation dialog
							// comes first.
							if (!ActivityCompat.shouldShowRequestPermissionRationale(GeneralStatisticsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								ActivityCompat.requestPermissions(GeneralStatisticsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
							} else {
								dialogBuilder = new AlertDialog.Builder(GeneralStatisticsActivity.this);
								dialogBuilder.setTitle(getResources().getString(R.string.neccessary_permission));
								dialogBuilder.setMessage(getResources().getString(R.string.neccessary_permission_message));
								dialogBuilder.setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										//Request permission here
										ActivityCompat.requestPermissions(GeneralStatisticsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
									}
								});
								dialog = dialogBuilder.create();
								dialog.show();
							}
						}
					} else {
						// Accepting closes the activity, since there is nothing to report.
						dialogBuilder = new AlertDialog.Builder(GeneralStatisticsActivity.this);
						dialogBuilder.setTitle(getResources().getString(R.string.no_data));
						dialogBuilder.setMessage(getResources().getString(R.string.no_data_to_show));
						dialogBuilder.setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
						dialog = dialogBuilder.create();
						dialog.show();
					}
				}
			});

		}catch (Exception ex) {
			Log.i("GeneralStatistics exc: ", ex.toString());
		}
	}

	/**
	 * Builds one Student and one AttendanceSummary for each student of listId, counting that
	 * student's attendance rows whose _DATE falls in the range. The bounds come from convertDate,
	 * so dates compare as yyyy-MM-dd text, which sorts in date order, and BETWEEN includes both
	 * ends. It opens its own database and closes it at the end.
	 */
	public void loadStudentsAndStatistics() {

		//Fill students array
		students = new ArrayList<Student>();
		attendanceSummaries = new ArrayList<AttendanceSummary>();
		//Creating an instance of the School Database to access the Sqlight Database class
		SchoolDatabaseHelper dbHelper = new SchoolDatabaseHelper(this);
		//Opening the Sqlight Database in order to operate with its tables
		database = dbHelper.getWritableDatabase();
		try {
			//Select matching students according to the given group
			StringBuilder studentSelectQuery = new StringBuilder();
			studentSelectQuery.append("SELECT * FROM ESTUDIANTES WHERE _LISTA_ID = " +
					listId + "");
			studentCursor = database.rawQuery(studentSelectQuery.toString(), null);
			while (studentCursor.moveToNext()) {
				// Only the id, list id, names, age and gender are read from the row; the other
				// constructor arguments are fixed values.
				Student student = new Student(studentCursor.getInt(studentCursor.getColumnIndex("_id")),
						studentCursor.getInt(studentCursor.getColumnIndex("_LISTA_ID")),
						studentCursor.getString(studentCursor.getColumnIndex("_STUDENT_NAME")),
						studentCursor.getString(studentCursor.getColumnIndex("_EDAD")),
						studentCursor.getString(studentCursor.getColumnIndex("_STUDENT_SECOND_NAME")),
						studentCursor.getString(studentCursor.getColumnIndex("_GENERO")),
						false, false, false, false, false, false, false,
						false, false, false, "");

				students.add(student);


				StringBuilder attendanceSelectQuery = new StringBuilder();
				// Ten columns are read by position in this order, so getString(0) through
				// getString(9) below must follow the SELECT list.
				attendanceSelectQuery.append("SELECT _ASISTENCIA, _RETARDO, _FALTA, _NO_TRABAJA, _MALA_CONDUCTA, _FALTA_DE_RESPETO, _SIN_TAREA, " +
						"_SIN_LIBRO, _SIN_UNIFORME, _SALIO_SIN_PERMISO FROM ASISTENCIAS WHERE _STUDENT_ID = '"
						+ studentCursor.getInt(studentCursor.getColumnIndex("_id")) + "' AND " +
						"_DATE BETWEEN ('" + convertDate(fromDate) + "') AND ('"
						+ convertDate(toDate) + "')");

				attendanceCursor = database.rawQuery(attendanceSelectQuery.toString(), null);

				// Only the first four counts feed this screen; the seven behaviour counts are
				// stored in the summary but not displayed here.
				int attendanceCount = 0;
				int delaysCount = 0;
				int absencesCount = 0;
				int justifiedAbsencesCount = 0;
				int didNotWorkCount = 0;
				int misconductCount = 0;
				int disrespectCount = 0;
				int didNotDoTasksCount = 0;
				int didNotBringBooksCount = 0;
				int didNotBringUniformCount = 0;
				int leavesWithoutPermissionCount = 0;
				// Each row falls into at most one of the first four counts. A "true" attendance
				// wins; otherwise a delay alone is a delay, an absence alone is an absence, and
				// delay plus absence together count as a justified absence. A row with none of
				// these true is counted in none of them.
				while(attendanceCursor.moveToNext()){
					// Values are stored as text. A null in any column makes the equals calls below
					// throw, and the outer catch then ends the whole load, keeping only what was
					// already added.
					String attendanceAsString = attendanceCursor.getString(0);
					String delayAsString = attendanceCursor.getString(1);
					String absenceAsString = attendanceCursor.getString(2);
					String didNotWorkAsString = attendanceCursor.getString(3);
					String misconductAsString = attendanceCursor.getString(4);
					String disrespectAsString = attendanceCursor.getString(5);
					String didNotDoTasksAsString = attendanceCursor.getString(6);
					String didNotBringBooksAsString = attendanceCursor.getString(7);
					String didNotBringUniformAsString = attendanceCursor.getString(8);
					String leavesWithoutPermissionAsString = attendanceCursor.getString(9);

					//Checking for the different statuses
					if(attendanceAsString.equals("true")){
						attendanceCount++;
					} else if((delayAsString.equals("true")) & (absenceAsString.equals("false"))){
						delaysCount++;
					} else if((absenceAsString.equals("true")) & (delayAsString.equals("false"))){
						absencesCount++;
					} else if((delayAsString.equals("true")) & (absenceAsString.equals("true"))){
						justifiedAbsencesCount++;
					}

					//Checking for other column statuses
					if(didNotWorkAsString.equals("true")){
						didNotWorkCount++;
					}
					if(misconductAsString.equals("true")){
						misconductCount++;
					}
					if(disrespectAsString.equals("true")){
						disrespectCount++;
					}
					if(didNotDoTasksAsString.equals("true")){
						didNotDoTasksCount++;
					}
					if(didNotBringBooksAsString.equals("true")){
						didNotBringBooksCount++;
					}
					if(didNotBringUniformAsString.equals("true")){
						didNotBringUniformCount++;
					}
					if(leavesWithoutPermissionAsString.equals("true")){
						leavesWithoutPermissionCount++;
					}
				}

				// Added after the inner loop, so a failure inside that loop leaves one more
				// Student than summaries.
				AttendanceSummary attendanceSummary = new AttendanceSummary(attendanceCount,
						delaysCount, absencesCount, justifiedAbsencesCount, didNotWorkCount,
						misconductCount, disrespectCount, didNotDoTasksCount, didNotBringBooksCount,
						didNotBringUniformCount, leavesWithoutPermissionCount);
				attendanceSummaries.add(attendanceSummary);
			}
		} catch (Exception ex) {
			//There's a problem with the database
			Log.i("ERROR: ", ex.toString());
		}finally {
			// Closed in finally so the cursors are released even when the loop throws.
			if (studentCursor != null) {
				studentCursor.close();
			}
			if (attendanceCursor !=  null){
				attendanceCursor.close();
			}
		}
		// Closed after the cursors; the next call reopens the database through a new helper.
		if (database != null) {
			database.close();
		}

	}

	/**
	 * Averages each of the four counts over the students, writes them with two decimals, sets
	 * total and feeds the bar chart. It is called only when students is non-empty. Example:
	 * attendance counts of 8 and 6 give an average of 7.00.
	 */
	private void fillStatistics(){
		attendanceAverage = 0;
		delaysAverage = 0;
		absencesAverage = 0;
		justifiedAverage = 0;
		//Compute statistics
		for (AttendanceSummary attendanceSummary: attendanceSummaries){
			attendanceAverage += attendanceSummary.getAttendance();
			delaysAverage += attendanceSummary.getDelays();
			absencesAverage += attendanceSummary.getAbsences();
			justifiedAverage += attendanceSummary.getJustifiedAbsence();
		}
		// Dividing by the number of summaries gives a mean count per student, not a rate.
		attendanceAverage/=attendanceSummaries.size();
		delaysAverage/=attendanceSummaries.size();
		absencesAverage/=attendanceSummaries.size();
		justifiedAverage/=attendanceSummaries.size();

		//Getting the maximum score for the graph
		ArrayList<Integer> scores = new ArrayList<Integer>();
		// Bars use the averages truncated to int, so 1.9 draws as 1. maximumScore is the largest
		// of them and is passed to BarView as the top value.
		scores.add((int)attendanceAverage);
		scores.add((int)delaysAverage);
		scores.add((int)absencesAverage);
		scores.add((int)justifiedAverage);
		int maximumScore = 0;
		for(int score: scores){
			if(score > maximumScore){
				maximumScore = score;
			}
		}

		// The sum of the four means is the mean number of classified records per student, and
		// every pie and percentage divides by it. Example: 7 + 2 + 1 + 0 = 10.
		total = absencesAverage + attendanceAverage + delaysAverage + justifiedAverage;

		String meanAttendance = String.format("%.2f", attendanceAverage);
		averageAttendanceText.setText(meanAttendance);

		String delays = String.format("%.2f", delaysAverage);
		averageDelaysText.setText("" + delays);

		String absences = String.format("%.2f", absencesAverage);
		averageAbsencesText.setText(absences);
		String justifiedAbsences = String.format("%.2f", justifiedAverage);
		averageJustifiedAbsenceText.setText(justifiedAbsences);

		ArrayList<String> statNames = new ArrayList<>();

		// Labels must stay in the same order as scores: attendance, delay, absence, justified.
		statNames.add(getString(R.string.attendance_sign));
		statNames.add(getString(R.string.delay_sign));
		statNames.add(getString(R.string.absence_sign));
		statNames.add(getString(R.string.falta_justificada_sign));
		genderBarView = findViewById(R.id.bv_gender);
		genderBarView.setBottomTextList(statNames);
		genderBarView.setDataList(scores, maximumScore);
	}

	/**
	 * Builds a two-slice pie: the attendance share of total, and the rest in the light colour, so
	 * the slices add to 100. With toPdf true only the pie data changes, which lets
	 * generatePdfReport reuse the hidden view without touching the screen text. The text shows the
	 * unrounded float percent, while the slice is truncated, so two thirds draws slices 66 and 34.
	 */
	public void setAttendancePie(PieView pie, boolean toPdf){
		ArrayList<PieHelper> attendanceSlices = new ArrayList<>();
		// A total of 0 means no classified records: an empty slice and a full light slice, and the
		// text shows 0%.
		if(total > 0){
			if(!toPdf){
				attendancePercentText.setText(((attendanceAverage/total)*100) + "%");
			}
			int attendanceSlice = (int)((attendanceAverage/total)*100);
			attendanceSlices.add(new PieHelper(attendanceSlice, ContextCompat.getColor(this, R.color.asistencia)));
			attendanceSlices.add(new PieHelper(100 - attendanceSlice, ContextCompat.getColor(this, R.color.light)));
		} else{
			if(!toPdf) {
				attendancePercentText.setText("0%");
			}
			attendanceSlices.add(new PieHelper(0, ContextCompat.getColor(this, R.color.asistencia)));
			attendanceSlices.add(new PieHelper(100, ContextCompat.getColor(this, R.color.light)));
		}
		pie.setDate(attendanceSlices);
	}

	/**
	 * Same two-slice scheme as setAttendancePie, applied to the delay mean; truncation turns 20.9
	 * percent into a slice of 20 with 80 left over.
	 */
	public void setDelayPie(PieView pie, boolean toPdf){
		ArrayList<PieHelper> delaySlices = new ArrayList<PieHelper>();
		if(total > 0){
			if(!toPdf){
				delaysPercentText.setText(((delaysAverage/total)*100) + "%");
			}
			int delaySlice = (int)((delaysAverage/total)*100);
			delaySlices.add(new PieHelper(delaySlice, ContextCompat.getColor(this, R.color.retardo)));
			delaySlices.add(new PieHelper(100 - delaySlice, ContextCompat.getColor(this, R.color.light)));
		} else{
			if(!toPdf) {
				delaysPercentText.setText("0%");
			}
			delaySlices.add(new PieHelper(0, ContextCompat.getColor(this, R.color.retardo)));
			delaySlices.add(new PieHelper(100, ContextCompat.getColor(this, R.color.light)));
		}
		pie.setDate(delaySlices);
	}

	/**
	 * Same scheme for absences; the light slice gets 100 minus the truncated absence slice.
	 */
	public void setAbsencePie(PieView pie, boolean toPdf){
		ArrayList<PieHelper> absenceSlices = new ArrayList<PieHelper>();
		if(total > 0){
			if(!toPdf){
				absencePercentText.setText(((absencesAverage/total)*100) + "%");
			}
			int absenceSlice = (int)((absencesAverage/total)*100);
			absenceSlices.add(new PieHelper(absenceSlice, ContextCompat.getColor(this, R.color.falta)));
			absenceSlices.add(new PieHelper(100 - absenceSlice, ContextCompat.getColor(this, R.color.light)));
		} else{
			if(!toPdf) {
				absencePercentText.setText("0%");
			}
			absenceSlices.add(new PieHelper(0, ContextCompat.getColor(this, R.color.falta)));
			absenceSlices.add(new PieHelper(100, ContextCompat.getColor(this, R.color.light)));
		}
		pie.setDate(absenceSlices);
	}

	/**
	 * Same scheme for justified absences, coloured with R.color.justification.
	 */
	public void setJustifiedPie(PieView pie, boolean toPdf){
		ArrayList<PieHelper> justificationSlices = new ArrayList<PieHelper>();
		if(total > 0){
			if(!toPdf){
				justifiedPercentText.setText(((justifiedAverage/total)*100) + "%");
			}
			int justificationSlice = (int)((justifiedAverage/total)*100);
			justificationSlices.add(new PieHelper(justificationSlice, ContextCompat.getColor(this, R.color.justification)));
			justificationSlices.add(new PieHelper(100 - justificationSlice, ContextCompat.getColor(this, R.color.light)));
		} else{
			if(!toPdf) {
				justifiedPercentText.setText("0%");
			}
			justificationSlices.add(new PieHelper(0, ContextCompat.getColor(this, R.color.justification)));
			justificationSlices.add(new PieHelper(100, ContextCompat.getColor(this, R.color.light)));
		}
		pie.setDate(justificationSlices);
	}

	/**
	 * Counts students whose gender is exactly "M" or "F"; any other value is counted in neither,
	 * and a null gender makes equals throw. Slices are truncated separately, so 1 female and 2
	 * male give 33 and 66, leaving 1 percent unfilled. With toPdf false it writes the two count
	 * texts that generatePdfReport later parses.
	 */
	private void setGenderPie(PieView pie, boolean toPdf){
		int maleCount = 0;
		int femaleCount = 0;
		for (Student student: students){
			if(student.getGender().equals("M")){
				maleCount++;
			}
			if(student.getGender().equals("F")){
				femaleCount++;
			}
		}
		int gendersTotal = femaleCount + maleCount;
		ArrayList<PieHelper> genderSlices = new ArrayList<PieHelper>();
		if (gendersTotal > 0){
			if(!toPdf) {
				totalMaleText.setText("" + maleCount);
				totalFemaleText.setText("" + femaleCount);
			}
			//Compute ratings
			float maleTotal = maleCount;
			float femaleTotal = femaleCount;
			// This local hides the field total, so the statistics denominator used by the other
			// pies stays unchanged.
			float total = maleTotal + femaleTotal;

			int femalePercent = (int)((femaleTotal/total)*100);
			genderSlices.add(new PieHelper(femalePercent, ContextCompat.getColor(this, R.color.female)));
			int malePercent = (int)((maleTotal/total)*100);
			genderSlices.add(new PieHelper(malePercent, ContextCompat.getColor(this, R.color.male)));
		} else{
			if(!toPdf) {
				totalMaleText.setText("0");
				totalFemaleText.setText("0");
			}
			genderSlices.add(new PieHelper(0, ContextCompat.getColor(this, R.color.female)));
			genderSlices.add(new PieHelper(0, ContextCompat.getColor(this, R.color.male)));
		}
		pie.setDate(genderSlices);
		// Index 0 is the female slice and 1 the male slice, matching the order they were added; a
		// tap bolds the matching texts.
		pie.setOnPieClickListener(new PieView.OnPieClickListener() {
			@Override
			public void onPieClick(int pos) {
				if(pos == 0){
					femalePercentText.setTypeface(null, Typeface.BOLD);
					malePercentText.setTypeface(null, Typeface.NORMAL);
					totalFemaleText.setTypeface(null, Typeface.BOLD);
					totalMaleText.setTypeface(null, Typeface.NORMAL);
				} else if(pos == 1) {
					malePercentText.setTypeface(null, Typeface.BOLD);
					femalePercentText.setTypeface(null, Typeface.NORMAL);
					totalFemaleText.setTypeface(null, Typeface.NORMAL);
					totalMaleText.setTypeface(null, Typeface.BOLD);
				}
			}
		});
	}

	/**
	 * Rewrites a day/month/two-digit-year date as four-digit year-month-day, the form compared
	 * against _DATE. Both formats use the default locale. On a parse failure the stack trace is
	 * printed and an empty string is returned, which then becomes a bound of the BETWEEN query.
	 */
	static String convertDate(String dateForConversion){
		String convertedDate = "";
		SimpleDateFormat originDateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
		SimpleDateFormat targetDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		try{
			convertedDate = targetDateFormat.format(originDateFormat.parse(dateForConversion));
		}catch (ParseException pe){
			pe.printStackTrace();
		}
		return convertedDate;
	}

	/**
	 * Builds and starts a native ad request from a background thread. Only a loaded ad changes the
	 * screen, by styling the my_template_gs view and handing it the ad. A failed load is ignored,
	 * so the template stays as laid out.
	 */
	public class AdLoadTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... objects) {

			AdLoader.Builder builder = new AdLoader.Builder(GeneralStatisticsActivity.this, getString(R.string.ad_native_3));
			// Stored in a field so the loader stays referenced after this task returns.
			adLoader = builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
				@Override
				public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd) {
					try{
						NativeTemplateStyle newStyles = new NativeTemplateStyle.Builder().build();
						TemplateView template = findViewById(R.id.my_template_gs);
						template.setStyles(newStyles);
						template.setNativeAd(unifiedNativeAd);
					} catch (Exception ex){
						Log.w("error: ", ex.toString());
					}
				}
			}).withAdListener(new AdListener(){
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);

				}
			}).build();

			adLoader.loadAd(new AdRequest.Builder().build());

			return null;
		}
	}
}
