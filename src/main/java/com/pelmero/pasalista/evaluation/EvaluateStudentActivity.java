/*
 * Lets a user grade one student on one evaluation. onCreate narrows the evaluation, category and
 * subcategory lists from the intent (or from saved state) to the chosen evaluation, and onResume
 * builds one header row per category plus a seek bar and number field per subcategory.
 * LoadEvaluationTask reads stored grades from STUDENTS_EVALUATIONS and writes them into the fields
 * by position. SaveEvaluationTask reads the fields back, checks them against the evaluation's
 * range, and updates or inserts one row per field. Both tasks share the activity's single database
 * handle, holding a reference on it while they run, and both find fields by walking the same view
 * tree.
 */
package com.pelmero.pasalista.evaluation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.school.db.SchoolDatabaseHelper;

import com.pelmero.pasalista.R;
import app.school.data.model.EvaluationItem;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class EvaluateStudentActivity extends AppCompatActivity {

	/**
	 * Filtered in onCreate down to the items whose id equals evalId; element 0 supplies the title
	 * and the grade range.
	 */
	ArrayList<EvaluationItem> evaluationItems= null;
	/**
	 * Kept only for categories whose parent id is evalId.
	 */
	ArrayList<EvaluationItem> categories= null;
	/**
	 * Loses the subcategories of every category removed in onCreate; SaveEvaluationTask pairs its
	 * i-th field with the i-th entry here.
	 */
	ArrayList<EvaluationItem> subCategories= null;
	ArrayList<String> spinnerValues;
	
	TextView nameView,studentNameView;
	LinearLayout container;
	FancyButton saveButton,exitButton;
	SQLiteDatabase db;
	String evalId;
	int studentId;
	String studentName;
	List<Integer> calficationValues;
	/**
	 * Upper bound of every seek bar, parsed from the evaluation's max value.
	 */
	int maxValue;
	
	/**
	 * 
	 * Open the database for writing into database
	 */
	private void openDatabase(){
		SchoolDatabaseHelper helper = new SchoolDatabaseHelper(this);
		db = helper.getWritableDatabase();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_student);
		
		getIntent().getIntExtra("list_id", -1);
		evalId = getIntent().getStringExtra("eval_id");
		studentName = getIntent().getStringExtra("student_name");
		studentId =  getIntent().getIntExtra("student_id", -1);
		openDatabase();
		
		// A list of the integers 0 through 100.
		calficationValues = new ArrayList<Integer>();
		for(int i =0;i<=100;i++){
			calficationValues.add(i);
		}
		
		
		// After a recreation the lists come back already filtered, and filtering them again below
		// leaves them unchanged.
		if(savedInstanceState != null){
			evaluationItems = savedInstanceState.getParcelableArrayList("data_evaluation");
			categories = savedInstanceState.getParcelableArrayList("data_categories");
			subCategories = savedInstanceState.getParcelableArrayList("data_sub_categories");
			spinnerValues = savedInstanceState.getStringArrayList("data_spinners");
		}else{
			evaluationItems = getIntent().getExtras().getParcelableArrayList("data_evaluation");
			categories = getIntent().getExtras().getParcelableArrayList("data_categories");
			subCategories = getIntent().getExtras().getParcelableArrayList("data_sub_categories");
		}
		
		// Walks backwards so that removing index i does not shift the items still to be checked.
		for(int i=evaluationItems.size()-1;i>=0;i--){
			EvaluationItem item = evaluationItems.get(i);
			if(!item.getId().equals(evalId)){
				evaluationItems.remove(i);
			}
		}
		
		// A category of another evaluation is removed along with every subcategory whose parent id
		// is that category's id; for example, dropping category "c2" also drops the subcategories
		// whose parent is "c2".
		for(int i=categories.size()-1;i>=0;i--){
			EvaluationItem item = categories.get(i);
			if(!item.getParentId().equals(evalId)){
				String idCategory = item.getId();
				categories.remove(i);
				
				for(int k=subCategories.size()-1;k>=0;k--){
					EvaluationItem currentSubCat = subCategories.get(k);
					
					if(currentSubCat.getParentId().equals(idCategory)){
						subCategories.remove(k);
					}
				}
			}
		}
		
		// Needs at least one evaluation item matching evalId, since get(0) throws on an empty
		// list; the max value must also parse as a whole number.
		maxValue = Integer.parseInt(evaluationItems.get(0).getMaxValue());
		nameView = (TextView)findViewById(R.id.tv_student_evaluation_name);
		studentNameView = (TextView)findViewById(R.id.tv_student_evaluation_name_2);
		
		nameView.setText(evaluationItems.get(0).getName());
		studentNameView.setText(studentName);
		container = (LinearLayout) findViewById(R.id.ll_student_evaluation_view);
		
		saveButton = (FancyButton) findViewById(R.id.btn_save_evaluation_student);
		exitButton = (FancyButton) findViewById(R.id.btn_exit_evaluation_student);
		
		// Each click starts a new save task, which validates on the UI thread before touching the
		// database.
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SaveEvaluationTask task = new SaveEvaluationTask();
				task.execute();
			}
		});
		
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		LoadEvaluationTask task = new LoadEvaluationTask();
		task.execute();
		
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// close() drops the activity's own reference, so a task still holding the reference it
		// took in onPreExecute keeps the database usable until it releases it.
		if(db!=null && db.isOpen()){
			db.close();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, such as leaving the screen, finishes the activity, so entries that were not
		// saved are discarded.
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the whole form from the filtered lists. Each category gives a horizontal row
		// holding two TextViews. Each of its subcategories gives a vertical block holding a name
		// TextView and a horizontal row with the seek bar and the EditText. The tasks rely on each
		// EditText sitting exactly two LinearLayout levels below the container.
		container.removeAllViews();
		for(EvaluationItem category : categories){
			// Only items typed "cat" get a row; any other item is skipped along with its
			// subcategories.
			if(category.getType().equals("cat")){
				LinearLayout categRow = new LinearLayout(this);
				categRow.setOrientation(LinearLayout.HORIZONTAL);
				categRow.setPadding(30, 20, 20, 15);
				
				TextView tv = new TextView(this);
			
				tv.setText(category.getName());
				tv.setTypeface(null, Typeface.BOLD);
				tv.setTextSize(17);
				categRow.addView(tv);
				
				tv = new TextView(this);
				
				tv.setText(category.getPercentage()+"%");
				tv.setTypeface(null, Typeface.BOLD);
				tv.setTextSize(17);
				
				LinearLayout.LayoutParams percentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1);
			    percentParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
			    percentParams.setMargins(40,0, 0, 0);
			    tv.setLayoutParams(percentParams);
			    categRow.addView(tv);
				container.addView(categRow);
		
				// Scans the whole subcategory list for each category, so fields follow the order
				// of subCategories within each category.
				for(EvaluationItem subCategory : subCategories){
					if(subCategory.getType().equals("subcat") &&
							subCategory.getParentId().equals(category.getId())){
						
						LinearLayout subCateg = new LinearLayout(this);
						subCateg.setOrientation(LinearLayout.VERTICAL);
						subCateg.setPadding(60, 5, 20, 2);
						
						TextView subTxt = new TextView(this);
						subTxt.setText(subCategory.getName());
						subTxt.setTextSize(17);
						LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1);
						nameParams.setMargins(20, 0, 40, 0);
						subTxt.setLayoutParams(nameParams);
						
						subCateg.addView(subTxt);
						
						LinearLayout subCategRow = new LinearLayout(this);
						subCategRow.setOrientation(LinearLayout.HORIZONTAL);
						subCategRow.setPadding(20, 0, 10, 0);
						
						LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1);
					    seekBarParams.gravity = Gravity.CENTER_VERTICAL;
					    
						final AppCompatSeekBar sb = new AppCompatSeekBar(this);
						sb.setLayoutParams(seekBarParams);
						// Progress runs from 0 to maxValue in whole steps.
						sb.setMax(maxValue);
						
						subCategRow.addView(sb);
						
						final EditText et = new EditText(this);
						et.setText(subCategory.getName());
						et.setTextSize(17);
						LinearLayout.LayoutParams gradeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,3);
					    gradeParams.setMargins(50, 0 , 0, 0);
					    et.setLayoutParams(gradeParams);
						// Each field starts at "0"; LoadEvaluationTask overwrites it only where a
						// stored grade exists.
						et.setText("0");
						// A number input type with the decimal flag, so the keyboard allows a
						// fractional grade.
						et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						
						et.addTextChangedListener(new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before,
									int count) {
								try{
									// Typing moves the bar. "7.8" truncates to progress 7, and
									// text that fails to parse, such as an empty field, resets the
									// bar to 0. Values above maxValue are clamped by the seek bar
									// itself.
									float val = Float.parseFloat(s.toString());
									sb.setProgress((int)val);
								}catch(Exception e){
									Log.w("progress error", "ontextchanged error");
									sb.setProgress(0);
								}
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {
								
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								
							}
						});
						
						subCategRow.addView(et);
						subCateg.addView(subCategRow);
						
						sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								
							}
							
							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
								
							}
							
							@Override
							public void onProgressChanged(SeekBar seekBar, int progress,
									boolean fromUser) {
								// Only user drags rewrite the text. Progress set from the text
								// watcher arrives with fromUser false, so the two listeners do not
								// feed each other in a loop.
								if(fromUser){
									et.setText(sb.getProgress()+"");
								}
							}
						});
						
						container.addView(subCateg);
					}
				}
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the filtered lists so that a recreated activity skips the intent extras;
		// spinnerValues may be null here, since onCreate only assigns it from saved state.
		outState.putParcelableArrayList("data_evaluation", evaluationItems);
		outState.putParcelableArrayList("data_categories", categories);
		outState.putParcelableArrayList("data_sub_categories", subCategories);
		outState.putStringArrayList("data_spinners", spinnerValues);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Reads stored grades on a background thread, then fills them into the fields that onResume
	 * built, on the UI thread.
	 */
	public class LoadEvaluationTask extends AsyncTask<Object, Object, Object>{

		/**
		 * One entry per loaded pair, with null meaning no stored grade; the UI thread reads it
		 * only after doInBackground finishes.
		 */
		ArrayList<Float> values = new ArrayList<Float>();
		
		@Override
		protected Object doInBackground(Object... params) {
			// Every category is paired with every subcategory. Each pair that has a field on the
			// form adds its saved grade to values, or null when it has no saved row yet, so values
			// holds one entry per field, in category then subcategory order.
			for(EvaluationItem category : categories){
				for(EvaluationItem subCategory : subCategories){
					// LIMIT 1 keeps only the first matching row if several exist for the same key.
					Cursor cursor = db.rawQuery("SELECT * FROM STUDENTS_EVALUATIONS " +
							"WHERE _STUDENT_ID = ? AND _EVALUATION_ID = ?" +
							" AND _CATEGORY_ID = ? AND _SUBCATEGORY_ID = ? LIMIT 1",
							new String[]{String.valueOf(studentId), String.valueOf(evalId),
									String.valueOf(category.getId()), String.valueOf(subCategory.getId())});
					
					if(cursor.getCount()>0){
						cursor.moveToFirst();
						int colIndex = cursor.getColumnIndex("_CALIF");
						float grade = cursor.getFloat(colIndex);
						values.add(grade);
					}else if(category.getType().equals("cat") && subCategory.getType().equals("subcat") &&
							subCategory.getParentId().equals(category.getId())){
						values.add(null);
					}
					cursor.close();
				}
				
			}
			// Balances the acquireReference in onPreExecute.
			db.releaseReference();
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			// The load is positional. values[n] goes into the n-th EditText found in the tree; a
			// field with no saved grade keeps its "0".
			if(values.size() > 0){
				int counter = 0;
				// Walks the container's LinearLayouts, their LinearLayout children and those
				// children's EditTexts. Category rows hold only TextViews, so only the subcategory
				// fields are counted.
				for(int i=0;i < container.getChildCount();i++){
					if(container.getChildAt(i) instanceof LinearLayout){
						LinearLayout categRow = (LinearLayout) container.getChildAt(i);
						
						for(int j = 0;j<categRow.getChildCount();j++){
							if(categRow.getChildAt(j) instanceof LinearLayout){
								LinearLayout subCategRow = (LinearLayout) categRow.getChildAt(j);
								
								for(int k =0;k<subCategRow.getChildCount();k++){
									if(subCategRow.getChildAt(k) instanceof EditText){
										EditText et = (EditText) subCategRow.getChildAt(k);
										// A float prints with a decimal point, so a stored 8 shows
										// as "8.0".
										if(values.get(counter) != null) et.setText(values.get(counter)+"");
										counter++;
									}
								}
							}
						}
					}
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Held until doInBackground ends, so leaving the screen does not close the database
			// under this task.
			db.acquireReference();
		}
		
	}
	
	/**
	 * Validates the form on the UI thread in onPreExecute and writes the grades in doInBackground.
	 * It then reports the result and closes the screen only on success.
	 */
	public class SaveEvaluationTask extends AsyncTask<Object, Object, Object>{

		/**
		 * Collected in form order in onPreExecute, before doInBackground reads allValues off the
		 * UI thread.
		 */
		ArrayList<EditText> allFields = new ArrayList<EditText>();
		ArrayList<String> allValues = new ArrayList<String>();
		/**
		 * Set by the checks in onPreExecute; either one skips the database writes.
		 */
		boolean emptyFields = false, hasExceededLimits=false;
		
		@Override
		protected Object doInBackground(Object... params) {
			
			// Both flags must be false; the non-short-circuit & gives the same result as && here.
			if(!emptyFields & !hasExceededLimits){

			
				for(int i=0;i<allValues.size();i++){
					// The i-th field is paired with the i-th subcategory, using its parent id as
					// the category id, so the form's field order must match the order of
					// subCategories.
					String subCategoryId = subCategories.get(i).getId();
					String categId = subCategories.get(i).getParentId();
					String[] args = new String[]{String.valueOf(studentId), String.valueOf(evalId),
							String.valueOf(categId), String.valueOf(subCategoryId)};
					
					//Check it out if we already have a saved data.
					Cursor cursor = db.rawQuery("SELECT * FROM STUDENTS_EVALUATIONS " +
							"WHERE _STUDENT_ID = ? AND _EVALUATION_ID = ?" +
							" AND _CATEGORY_ID = ? AND _SUBCATEGORY_ID = ?", args);
					
					ContentValues values = new ContentValues();
					values.put("_CALIF", Float.parseFloat(allValues.get(i)));
					
					// An existing row gets only its grade updated, while a new row also gets the
					// four key columns.
					if(cursor.getCount()>0){
						db.update("STUDENTS_EVALUATIONS", values,"_STUDENT_ID = ? AND _EVALUATION_ID = ?" +
								" AND _CATEGORY_ID = ? AND _SUBCATEGORY_ID = ?", args);
					}else{
						values.put("_STUDENT_ID", studentId);
						values.put("_EVALUATION_ID", evalId);
						values.put("_CATEGORY_ID", categId);
						values.put("_SUBCATEGORY_ID",subCategoryId);
						db.insert("STUDENTS_EVALUATIONS", null, values);
					}
					cursor.close();
					
				}
			}
			// Released whether or not anything was written.
			db.releaseReference();
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Empty fields are reported first. An empty text also fails to parse and sets
			// hasExceededLimits, but this message wins.
			if(emptyFields){
				Toast.makeText(EvaluateStudentActivity.this, getResources().getString(R.string.check_empty_fields), Toast.LENGTH_SHORT).show();
			}else if(hasExceededLimits){
				Toast.makeText(EvaluateStudentActivity.this, getResources().getString(R.string.check_range), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(EvaluateStudentActivity.this, getResources().getString(R.string.data_eval_saved), Toast.LENGTH_LONG).show();
				// Only a successful save closes the screen; a validation message leaves the form
				// open for correction.
				finish();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Held until doInBackground ends, as in LoadEvaluationTask.
			db.acquireReference();
			
			// Same tree walk as LoadEvaluationTask.onPostExecute, so allFields and allValues hold
			// one entry per subcategory field, in form order.
			for(int i=0;i<container.getChildCount();i++){
				if(container.getChildAt(i) instanceof LinearLayout){
					LinearLayout categRow = (LinearLayout) container.getChildAt(i);
					
					for(int j = 0;j<categRow.getChildCount();j++){
						if(categRow.getChildAt(j) instanceof LinearLayout){
							LinearLayout subCategRow = (LinearLayout) categRow.getChildAt(j);
							
							for(int k =0;k<subCategRow.getChildCount();k++){
								if(subCategRow.getChildAt(k) instanceof EditText){
									EditText et = (EditText) subCategRow.getChildAt(k);
									allFields.add(et);
									allValues.add(et.getText().toString());
								}
							}
						}
					}
				}
			}
			
			// A single empty field is enough to block the save.
			for(int i=0;i<allFields.size();i++){
				if(TextUtils.isEmpty(allFields.get(i).getText().toString())){
					emptyFields = true;
					break;
				}
			}
			
			// Stops at the first failing field. With a range of 0 to 10, "10.5" is above the max
			// and "-1" is below the min, and each sets hasExceededLimits. Both bounds are
			// inclusive, so "10" and "0" pass.
			for(int i=0;i<allFields.size();i++){
				EditText curr = allFields.get(i);
				float val;
				try{
					val = Float.parseFloat(curr.getText().toString());
				}catch(NumberFormatException e){
					// a value that is not a number can't be saved
					hasExceededLimits = true;
					break;
				}
				
				// value outside the evaluation's min/max range
				if(val > Float.parseFloat(evaluationItems.get(0).getMaxValue()) | val <  Float.parseFloat(evaluationItems.get(0).getMinValue())){
					hasExceededLimits = true;
					break;
				}
			}
		}
		
	}
}
