/*
 * Main screen that styles its titles, opens GridActivity from the pins button and the about dialog
 * from the logo, and on startup may run one of two background database jobs behind a
 * non-cancelable horizontal progress dialog. Preference flags choose the job: a fresh install gets
 * the full load of collection 1 and its 86 items, while an install that has the data but lacks the
 * name flag only gets the item names rewritten. Both tasks share the pg dialog and mDbHelper
 * fields, report percent progress to pg, and set the flags when they finish with a true result so
 * the work is not repeated.
 */
package com.ixretra.MWCAndroidPinHunter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends BaseActivity {


	private MyCollectionsDBAdapter mDbHelper = null;
	private InitialLoadAsyncTask initialLoadAsyncTask;
	private ProgressDialog pg;
	private UpdateDBAsyncTask updateDBAsyncTask;
	private SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.main);

		Typeface fontRobotoBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		
		// Per-activity preference file holding the firstTime, updatedNames and version keys read
		// below and written by the tasks.
		sharedPreferences = getPreferences(MODE_PRIVATE);
		
		TextView textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(fontRobotoBold);
		
		TextView textViewCollectionsTitle = (TextView)findViewById(R.id.textViewCollectionsTitle);
		textViewCollectionsTitle.setTypeface(fontRobotoBold);
		
		TextView textViewMadeBy = (TextView)findViewById(R.id.textViewMadeBy);
		textViewMadeBy.setTypeface(fontRobotoBold);		
		
		ImageButton imageButtonMWCPins2012 = (ImageButton)findViewById(R.id.imageButtonMWCPins2012);
		imageButtonMWCPins2012.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, GridActivity.class);
				startActivity(intent);
			}
		});		
		
		ImageView imageViewLogo = (ImageView)findViewById(R.id.imageViewLogoIxreTra);
		imageViewLogo.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_ABOUT_ID);
			}
		});
		
		// Both flags default to false, so a fresh install takes the full load; that load sets both
		// flags, which also skips the rename branch on later starts.
		if (!sharedPreferences.getBoolean("firstTime", false)){
		
			pg = new ProgressDialog(this);
			pg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pg.setProgress(0);
			pg.setCancelable(false);
			pg.setTitle(R.string.download_images_title_alertdialog);
			pg.show();
			
			initialLoadAsyncTask = new InitialLoadAsyncTask();
			initialLoadAsyncTask.execute();
		}
		else if (!sharedPreferences.getBoolean("updatedNames", false)){

			pg = new ProgressDialog(this);
			pg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pg.setProgress(0);
			pg.setCancelable(false);
			pg.setTitle(R.string.download_images_title_alertdialog);
			pg.show();
			
			updateDBAsyncTask = new UpdateDBAsyncTask();
			updateDBAsyncTask.execute();
		}
		
		// Shows the new-version dialog whenever the stored version is not 1.2, including when no
		// version was ever saved (the default is 1.0).
		if(!sharedPreferences.getString("version", "1.0").equalsIgnoreCase("1.2"))
			showDialog(NEW_VERSION_ID);
	}
	
	/**
	 * Loads collection 1 from scratch in recordsToLoad steps: one for the collection row plus one
	 * per item, 1 + 86 = 87.
	 */
	private class InitialLoadAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		int recordCounter = 0;
        int recordsToLoad = 87;
		
		@Override
		protected Boolean doInBackground(Void... params) {

			insertMWCPins2012();
			
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// values[0] is a percent from 0 to 100, matching the dialog's default maximum of 100.
			pg.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			// Runs on the UI thread, so the dialog can be dismissed and the toast shown here.
			pg.dismiss();
			
			Toast t = Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT);
			if(result == true){
				
				t.setText(getResources().getString(R.string.good_loaded));
				
				// commit writes synchronously, so the flags hold at the next onCreate and the load
				// is not started again.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("firstTime", true);
				editor.putBoolean("updatedNames", true);
				editor.commit();
			}
			else{
				
				t.setText(getResources().getString(R.string.bad_loaded));
			}
			t.show();
			
			super.onPostExecute(result);
		}

		public void insertMWCPins2012() {
			
			// The string array must hold at least 86 names, or names[i] throws in the loop.
			String[] names = getResources().getStringArray(R.array.name_of_pins);

			// create a new DB helper
			mDbHelper = new MyCollectionsDBAdapter(getBaseContext());
			mDbHelper.open();		

			// Clear any previous data before loading the collection
			mDbHelper.deleteItems();
			// Every item of every collection is wiped first, which resets all quantities to 0, and
			// then collection number 1 is replaced.
			mDbHelper.deleteCollection(1);
			mDbHelper.addCollection(1, "MWC Pins Android 2012","banner_mwc_pins_android_2012.png");

			// Show progress
			recordCounter++;
			// Worked numbers: after the collection row 1 * 100 / 87 = 1, and after the last item
			// 87 * 100 / 87 = 100.
			publishProgress(recordCounter * 100 / recordsToLoad);
			
			for (int i = 0; i < 86; i++) {
				
				// Items get numberImage 1 to 86 with quantity 0; updateName later finds them by
				// this number within collection 1.
				mDbHelper.addItem(1, names[i], i+1, 0);
				
				// Show progress
				recordCounter++;
				publishProgress(recordCounter * 100 / recordsToLoad);
			}
			mDbHelper.close();		
			
		}
	}

	/**
	 * Rewrites only the names of the 86 items of collection 1, leaving quantities intact, in 86
	 * steps.
	 */
	private class UpdateDBAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		int recordCounter = 0;
        int recordsToLoad = 86;
		
		@Override
		protected Boolean doInBackground(Void... params) {

			updateNamesMWCPins2012();
			
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			pg.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			pg.dismiss();
			
			Toast t = Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT);
			if(result == true){
				
				t.setText(getResources().getString(R.string.good_loaded));
				
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("updatedNames", true);
				editor.commit();
			}
			else{
				
				t.setText(getResources().getString(R.string.bad_loaded));
			}
			t.show();
			
			super.onPostExecute(result);
		}

		public void updateNamesMWCPins2012() {
			
			String[] names = getResources().getStringArray(R.array.name_of_pins);

			// create a new DB helper
			mDbHelper = new MyCollectionsDBAdapter(getBaseContext());
			mDbHelper.open();		

			// Show progress
			publishProgress(recordCounter * 100 / recordsToLoad);
			
			for (int i = 0; i < 86; i++) {
				
				// A missing row makes updateName return false; the result is ignored and the loop
				// goes on.
				mDbHelper.updateName(1, i+1, names[i]);
				
				// Show progress
				recordCounter++;
				publishProgress(recordCounter * 100 / recordsToLoad);
			}
			mDbHelper.close();		
			
		}
	}
}
