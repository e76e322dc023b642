/*
 * Shared base for the app's screens. It supplies the options menu with help and about entries,
 * builds the dialogs that those entries and subclasses request by id, and offers helpers to open
 * the store listing and to check network state. A menu selection calls showDialog, which makes the
 * framework call onCreateDialog with one of the three id constants. The new-version dialog is not
 * reached from the menu, so a subclass has to request it. That dialog's close button writes to the
 * preferences of whichever activity shows it.
 */
package com.ixretra.MWCAndroidPinHunter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class BaseActivity extends Activity{

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog, so each must be distinct.
	 */
	protected static final int DIALOG_ABOUT_ID = 0;
	protected static final int DIALOG_HELP_ID = 1;
	protected static final int NEW_VERSION_ID = 2;
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) { 
       getMenuInflater().inflate(R.menu.menu, menu); 
       return true; 
    } 
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
       boolean result = true; 
       // Help and about are handled here and return true; any other item goes to the superclass,
       // whose answer is returned.
       switch(item.getItemId()) { 
	       case R.id.HELP_ID: 
	    	   showDialog(DIALOG_HELP_ID);
	    	   break; 
	    	   
	       case R.id.ABOUT_ID: 
	    	   showDialog(DIALOG_ABOUT_ID);
	    	   break;
	    	   
           default: 
              result = super.onOptionsItemSelected(item); 
       } 
       return result; 
    }  
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // The framework calls this once per id and caches the Dialog, so later showDialog calls
        // for the same id reuse this setup.
        Dialog dialog = new Dialog(this);

        // Fonts to be used in the dialogs
    	Typeface fontRobotoBold = Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf");
    	// Both fonts are loaded from assets on every call, even for dialogs that use neither.
    	Typeface fontRobotoRegular = Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf");
        
        switch(id) {
        
        // About dialog
	        case DIALOG_ABOUT_ID:
				dialog.setContentView(R.layout.about_dialog);
				dialog.setTitle("Acerca de " + getResources().getString(R.string.app_name));
				dialog.setCancelable(true);
				ImageView image = (ImageView)dialog.findViewById(R.id.image_layout);
				image.setImageResource(R.drawable.logo);
				image.setAdjustViewBounds(true);				
	            break;
	            
	        case DIALOG_HELP_ID:
				dialog.setContentView(R.layout.help_dialog);
				dialog.setTitle(R.string.help_dialog_help);
				dialog.setCancelable(true);
				ImageView helpImage = (ImageView)dialog.findViewById(R.id.help_image_layout);
				helpImage.setImageResource(R.drawable.banner_mwc_pins_2012);
				helpImage.setAdjustViewBounds(true);
				break;   
				
	        case NEW_VERSION_ID:
				dialog.setContentView(R.layout.new_version_dialog);
				dialog.setTitle(getResources().getString(R.string.new_version_dialog) + " v. 1.2");
				dialog.setCancelable(true);
				final TextView textViewText = (TextView)dialog.findViewById(R.id.text_layout);
				textViewText.setTypeface(fontRobotoRegular);
				// Linkify turns the email addresses in the text into tappable links.
				Linkify.addLinks(textViewText, Linkify.EMAIL_ADDRESSES);
				final Button buttonOk = (Button)dialog.findViewById(R.id.buttonClose);
				buttonOk.setTypeface(fontRobotoBold);
				buttonOk.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
				    	// Stores the version under the key version in this activity's private
				    	// preferences before closing; commit writes synchronously.
				    	SharedPreferences preferences = getPreferences(MODE_PRIVATE);
				    	SharedPreferences.Editor editor = preferences.edit();
				    	editor.putString("version", "1.2");		
				    	editor.commit();	    	
				        dialog.cancel();
					}
				});
				final Button buttonRateUs = (Button)dialog.findViewById(R.id.buttonRateUs);
				buttonRateUs.setTypeface(fontRobotoBold);
				buttonRateUs.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						abrirDetallesAplicacionEnMarket();
					}
					
				});
				final Button buttonEmailUs = (Button)dialog.findViewById(R.id.buttonEmailUs);
				buttonEmailUs.setTypeface(fontRobotoBold);
				buttonEmailUs.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sends through a chooser so the user picks the mail app, with recipient,
						// subject and body prefilled as extras.
						final Intent i = new Intent(android.content.Intent.ACTION_SEND);
						i.setType("plain/text");
						i.putExtra(Intent.EXTRA_EMAIL, new String[] {"contact@mail.example"});
						i.putExtra(Intent.EXTRA_SUBJECT, "Email from MWC Android Pin Hunter");
						i.putExtra(Intent.EXTRA_TEXT, "Insert here your question/advice/idea");
						startActivity(Intent.createChooser(i, getResources().getString(R.string.sendEmail)));						
					}
				});
				ImageView newVersionImage = (ImageView)dialog.findViewById(R.id.new_version_image_layout);
				newVersionImage.setImageResource(R.drawable.logo_ixretra);
				newVersionImage.setAdjustViewBounds(true);
				break;			

			default:
	            // An unknown id still returns a Dialog, but one that is already cancelled and has
	            // no content.
	            dialog.cancel();
        }
        return dialog;
    }
	
	/**
	 * Open the app in Android Market
	 */
	public void abrirDetallesAplicacionEnMarket() {
		// Without a connected or connecting network, only a toast is shown. The store-scheme
		// intent is tried first; if starting it throws, for example when no app handles that
		// scheme, the same listing is opened as a web address instead.
		if(existeConexionInternet()){
			try{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri
						.parse("market://details?id=com.ixretra.MWCAndroidPinHunter"));
				startActivity(i);
	
			}catch(Exception e){
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri
						.parse("http://market.android.com/details?id=com.ixretra.MWCAndroidPinHunter"));
				startActivity(i);
			}
		}else{
			Toast.makeText(
					getApplicationContext(),
					"Para poder realizar esta acci\u00f3n se necesita conexi\u00f3n a Internet.",
					Toast.LENGTH_LONG).show();		
		}
	}
	
	/**
	 * True only when an active network exists and is connected or connecting; a null active
	 * network gives false.
	 */
	public boolean existeConexionInternet() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}	
}
