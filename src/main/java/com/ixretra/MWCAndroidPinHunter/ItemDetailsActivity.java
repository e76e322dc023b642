/*
 * Detail screen for one pin, loaded from the database by the collection and pin number in the
 * starting intent. A checkbox marks the pin as owned, and a number picker holds the extra copies
 * beyond the first. The stored quantity is therefore 0 when unchecked and the picker value plus
 * one when checked, and the share buttons follow that state. The database is opened in onCreate
 * and onRestart and closed in onStop. onPause writes any changed quantity first, so edits are
 * saved before the connection closes.
 */
package com.ixretra.MWCAndroidPinHunter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quietlycoding.android.picker.NumberPicker;

public class ItemDetailsActivity extends BaseActivity {

	private MyCollectionsDBAdapter mDatabaseHelper;
	private NumberPicker mNumberPicker;
	private CheckBox mGotItemCheckBox;
	private Item mItem;
	private Button shareButtonWon;
	private Button shareButtonSearch;
	private Button shareButtonTrade;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.itemdetails);

		Typeface fontRobotoBold = Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf");
		Typeface fontRobotoRegular = Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf");			
		
		Bundle bundle = getIntent().getExtras();		
		mDatabaseHelper = new MyCollectionsDBAdapter(this);
		mDatabaseHelper.open();
		// Missing extras default to collection 1 and pin 0.
		mItem = mDatabaseHelper.getItem(bundle.getInt("collection", 1), bundle.getInt("id", 0));
		ImageView imageViewItem = (ImageView) findViewById(R.id.imageViewItem); 
		// The image id is pin01's id offset by the pin number. Pin 1 uses pin01 itself; pin 5
		// uses pin01 plus 4.
		imageViewItem.setImageDrawable(getResources().getDrawable(R.drawable.pin01+mItem.getNumberImage()-1));
		TextView textViewNumberTitle = (TextView) findViewById(R.id.textViewNumberTitle); 
		final TextView textViewNameTitle = (TextView) findViewById(R.id.textViewNameTitle); 
		TextView textViewGotItTitle = (TextView) findViewById(R.id.textViewGotItTitle); 
		TextView textViewRepeatedTitle = (TextView) findViewById(R.id.textViewRepeatedTitle);
		TextView textViewShareTitle = (TextView) findViewById(R.id.textViewShareTitle);
		textViewNameTitle.setTypeface(fontRobotoBold);
		textViewNumberTitle.setTypeface(fontRobotoBold);
		textViewGotItTitle.setTypeface(fontRobotoBold);
		textViewRepeatedTitle.setTypeface(fontRobotoBold);
		textViewShareTitle.setTypeface(fontRobotoBold);
	    shareButtonWon = (Button) findViewById(R.id.buttonShareWon);
	    shareButtonSearch = (Button) findViewById(R.id.buttonShareSearch);
	    shareButtonTrade = (Button) findViewById(R.id.buttonShareTrade);
		
		mNumberPicker = (NumberPicker) findViewById(R.id.itemDetailsNumberPicker);		
		// The picker starts at 0 and disabled, so nothing can be picked until the pin is marked as
		// owned; the soft keyboard is also hidden from the picker's window.
		mNumberPicker.setCurrent(0);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mNumberPicker.getWindowToken(), 0);
		mNumberPicker.setEnabled(false);
		
		TextView textViewName = (TextView) findViewById(R.id.textViewName);
		textViewName.setText(mItem.getName());
		textViewName.setTypeface(fontRobotoRegular);
		TextView textViewNumber = (TextView) findViewById(R.id.textViewNumber);
		textViewNumber.setText(""+mItem.getNumberImage());
		mGotItemCheckBox = (CheckBox) findViewById(R.id.gotItemCheck);
	    // The checkbox still has its layout default here; the owned state from the database is
	    // applied further down.
	    if (mGotItemCheckBox.isChecked()) {
	    	shareButtonWon.setVisibility(View.VISIBLE);
	    }else{
	    	shareButtonWon.setVisibility(View.GONE);
	    }
		// Unchecking resets the picker to 0, so a later check starts at quantity 1, and hides both
		// share buttons that only apply to owned pins.
		mGotItemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mNumberPicker.setEnabled(true);
					shareButtonWon.setVisibility(View.VISIBLE);
				}else{
					mNumberPicker.setEnabled(false);
					mNumberPicker.setCurrent(0);
					shareButtonWon.setVisibility(View.GONE);
					shareButtonTrade.setVisibility(View.GONE);
				}
			}
		});
		
		// The listener is already registered, so setChecked(true) also runs it and shows the won
		// button. The picker shows quantity minus one: quantity 3 gives 2 extra copies, and
		// trading is offered only when the quantity is above 1.
		if (mItem.getQuantity() > 0) {
			mGotItemCheckBox.setChecked(true);
			mNumberPicker.setEnabled(true);
			mNumberPicker.setCurrent(mItem.getQuantity()-1);
			if (mItem.getQuantity() > 1) {
				shareButtonTrade.setVisibility(View.VISIBLE);
			}else{
				shareButtonTrade.setVisibility(View.GONE);
			}
		}else{
			mNumberPicker.setEnabled(false);
			shareButtonTrade.setVisibility(View.GONE);
		}
		
		
		mNumberPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
            public void onChanged(NumberPicker picker,int oldVal, int newVal) {
            	// Trading appears once there is at least one extra copy, that is, a stored
            	// quantity of 2 or more.
            	if (picker.getCurrent() > 0) {
            		shareButtonTrade.setVisibility(View.VISIBLE);					
				}else{
					shareButtonTrade.setVisibility(View.GONE);
				}
            }
        });
		
		shareButtonWon.setTypeface(fontRobotoBold);
		shareButtonSearch.setTypeface(fontRobotoBold);
		shareButtonTrade.setTypeface(fontRobotoBold);
	    shareButtonWon.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	share("MWCPinHunter: ", "I just got the PIN number "+ mItem.getNumberImage()+" ("+mItem.getName()+
	        			") at the **** stand #MWCPinHunter");
	        }
	    });
	    shareButtonSearch.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	share("MWCPinHunter: ", "I'm searching the PIN number "+ mItem.getNumberImage()+" ("+mItem.getName()+
	        			"). Contact with me please. #MWCPinHunter");
	        }
	    });
	    shareButtonTrade.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// The surplus reported is the picker value, meaning the copies beyond the one
	        	// kept.
	        	share("MWCPinHunter: ", "someone wants to share? I have surplus("+mNumberPicker.getCurrent()+
	        			") of the pin number "+ mItem.getNumberImage()+" ("+mItem.getName()+
	        			"). Contact with me please. #MWCPinHunter");
	        }
	    });
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Rebuilds the item from the saved keys only if it is still null after onCreate.
		if (mItem == null) {
			String name = savedInstanceState.getString("name");
			int initialQuantity = savedInstanceState.getInt("initialQuantity", 0);
			int id = savedInstanceState.getInt("id", 0);
			int collection = savedInstanceState.getInt("collection", 0);
			boolean isChecked = savedInstanceState.getBoolean("checked", false);
			mItem = new Item(collection, name, id, initialQuantity);
			mNumberPicker.setCurrent(savedInstanceState.getInt("currentQuantity", 0));
			mNumberPicker.setEnabled(isChecked);
			mGotItemCheckBox.setChecked(isChecked);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match those read in onRestoreInstanceState; the picker's current value
		// is saved separately from the item's stored quantity.
		outState.putString("name", mItem.getName());
		outState.putInt("currentQuantity", mNumberPicker.getCurrent());
		outState.putInt("initialQuantity", mItem.getQuantity());
		outState.putInt("id", mItem.getNumberImage());
		outState.putInt("collection", mItem.getCollection());
		outState.putBoolean("checked", mGotItemCheckBox.isChecked());
		super.onSaveInstanceState(outState);
	}
	

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reopens the connection closed in onStop, since onCreate does not run again on restart.
		mDatabaseHelper.open();
	}
	
	@Override
	protected void onPause() {
		// Runs before onStop closes the database, so the write happens on an open connection.
		updateItem();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		mDatabaseHelper.close();
		super.onStop();
	}
	
	/**
	 * Unchecked means quantity 0; checked means picker + 1, so picker 0 gives 1. It writes only
	 * when this differs from mItem's quantity, which then takes the written value.
	 */
	protected void updateItem() {
		int quantity = 0;
		if (mGotItemCheckBox.isChecked()) {
			quantity = mNumberPicker.getCurrent() + 1;
		}
		// Example: checked with the picker at 2 gives 3; if the item already holds 3, nothing is
		// written.
		if (mItem.getQuantity() != quantity) {
			mDatabaseHelper.updateQuantity(mItem.getCollection(), mItem.getNumberImage(), quantity);
			mItem.setQuantity(quantity);
		}		
	}
	
	/**
	 * Opens a chooser over apps that accept plain text, passing the subject and body as extras.
	 */
	public void share(String subject, String text){
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
	}
}
