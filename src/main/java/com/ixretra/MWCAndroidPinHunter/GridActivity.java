/*
 * Shows the pins as a grid. Each time the activity resumes, it reads all items from the database,
 * builds an adapter over them on a background task and, when the task finishes, attaches the
 * adapter and hides the progress bar. Tapping a cell opens ItemDetailsActivity with that item's
 * pin number and collection 1. Because the grid reloads in onResume, returning from the details
 * screen shows the updated quantities.
 */
package com.ixretra.MWCAndroidPinHunter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class GridActivity extends BaseActivity {

	private ArrayList<Item> collection;
	private LoadGridAsyncTask loadGridAsyncTask;
	private ProgressBar progressBar;	
	private GridView gridview;
	private LayoutGridAdapter layoutGridAdapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features can only be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.grid);
		gridview = (GridView) findViewById(R.id.gridview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        progressBar.setVisibility(View.VISIBLE);
		MyCollectionsDBAdapter databaseHelper = new MyCollectionsDBAdapter(
				getApplicationContext());
		databaseHelper.open();
		// The database is read on the main thread; only the adapter construction runs in the
		// background.
		collection = databaseHelper.getItems();
		databaseHelper.close();

		loadGridAsyncTask = new LoadGridAsyncTask();
		loadGridAsyncTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps onPostExecute from running against a destroyed activity; the task
		// exists because onResume runs before onDestroy.
		loadGridAsyncTask.cancel(true);
		collection.clear();
		super.onDestroy();
	}

	private class LoadGridAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			layoutGridAdapter = new LayoutGridAdapter(GridActivity.this,
					collection);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressBar.setVisibility(View.GONE);
			gridview.setAdapter(layoutGridAdapter);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					Intent i = new Intent(getBaseContext(),
							ItemDetailsActivity.class);
					// The item's pin number is passed rather than the grid position, since the
					// details screen looks the item up by number.
					i.putExtra("id", collection.get(position).getNumberImage());
					i.putExtra("collection", 1);
					startActivity(i);
				}
			});
		}
	}
}
