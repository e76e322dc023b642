/*
 * Drives the launcher screen and checks four things: the first-run load of the pin database, the
 * schema upgrade from an older database file, the new-version dialog with its rate and mail
 * buttons, and the Help and About dialogs. Background loads queue on the base class's paused
 * executor. Each test therefore calls runTasks, directly or through launchMain, before it checks
 * what a load produced. Preferences and the database file persist between launches within one
 * test, so a second launch sees what the first one stored. helpAndAboutFromMenu is shared with the
 * grid and pin screen tests.
 */
package com.ixretra.MWCAndroidPinHunter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	/**
	 * Reads the preferences file that the activity writes its firstTime, updatedNames and version
	 * entries to.
	 */
	private SharedPreferences prefs() {
		return context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
	}

	@Test
	public void startShowsTheMainScreenInTheTwoFonts() {
		// Resolving the launch intent through the package manager checks that the manifest makes
		// MainActivity the launcher, rather than building the activity by class alone.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		runTasks();
		TextView title = (TextView) main.findViewById(R.id.textViewTitle);
		assertEquals("MWC Android Pin Hunter", title.getText().toString());
		assertEquals("Collections", ((TextView) main.findViewById(R.id.textViewCollectionsTitle)).getText().toString());
		assertEquals("Made by", ((TextView) main.findViewById(R.id.textViewMadeBy)).getText().toString());
		assertNotNull(((ImageView) main.findViewById(R.id.imageButtonMWCPins2012)).getDrawable());
		assertNotNull(((ImageView) main.findViewById(R.id.imageViewLogoIxreTra)).getDrawable());
		// This only proves that the title has some typeface other than the default. The next line
		// only checks that the font asset exists and loads.
		assertNotSame(Typeface.DEFAULT, title.getTypeface());
		assertNotNull(Typeface.createFromAsset(main.getAssets(), "Roboto-Regular.ttf"));
	}

	@Test
	public void firstRunLoadsThe86PinsOnceBehindAProgressDialog() {
		// setup() runs the activity from create through resume, which starts the load. With the
		// executor paused, the progress dialog stays up until runTasks.
		Robolectric.buildActivity(MainActivity.class).setup();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertTrue(progress.isShowing());
		assertFalse(shadowOf(progress).isCancelable());
		// Draining the queue runs the load's background work and then its main-thread completion,
		// which closes the dialog, shows the toast and sets both flags.
		runTasks();
		assertFalse(progress.isShowing());
		assertEquals("Pins loaded", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs().getBoolean("firstTime", false));
		assertTrue(prefs().getBoolean("updatedNames", false));

		MyCollectionsDBAdapter db = openDb();
		assertEquals("MWC Pins Android 2012", db.getCollection(1).getName());
		assertEquals(86, db.getNumberOfItems());
		String[] names = context.getResources().getStringArray(R.array.name_of_pins);
		// n runs from 1 to 86 but the array is 0-based, so pin n's name is names[n - 1], for
		// example pin 1 is names[0].
		for (int n = 1; n <= 86; n++) {
			Item item = db.getItem(1, n);
			assertEquals(names[n - 1], item.getName());
			assertEquals(0, item.getQuantity());
		}
		// Changing one quantity before relaunching tells a skipped load apart from one that
		// rewrote the rows, because a reload would reset pin 7 to 0.
		db.updateQuantity(1, 7, 2);
		db.close();

		// Clears the dialog record so the noneMatch check sees only dialogs from the second
		// launch.
		ShadowDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		// An empty queue shows that the second launch started no load, now that firstTime is
		// stored.
		assertFalse(tasks.hasQueuedTasks());
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog));
		db = openDb();
		assertEquals(2, db.getItem(1, 7).getQuantity());
		assertEquals(86, db.getNumberOfItems());
		db.close();
	}

	@Test
	public void upgradeAddsNamesAndALaunchRefreshesThemKeepingQuantities() {
		// Builds a database by hand under the file name the adapter opens. Its version is set to
		// 2, its items table has no name column, and its collections table is empty.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("MyCollectionsDB"), null);
		old.execSQL("create table items (_id integer primary key autoincrement, collection int not null, "
				+ "numberImage int not null, quantity int not null)");
		old.execSQL("create table collections (_id integer primary key autoincrement, number int not null, "
				+ "name text not null, imageName text not null)");
		for (int n = 1; n <= 86; n++) {
			// Pin 9 gets quantity 4 and every other pin gets 0, so the later check can show that
			// quantities survive the name refresh.
			old.execSQL("insert into items (collection, numberImage, quantity) values (1, ?, ?)",
					new Object[] { n, n == 9 ? 4 : 0 });
		}
		old.setVersion(2);
		old.close();
		// firstTime is set and updatedNames is left absent, so this launch takes the
		// returning-user path with names still to fill in.
		prefs().edit().putBoolean("firstTime", true).commit();

		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		runTasks();

		assertTrue(prefs().getBoolean("updatedNames", false));
		MyCollectionsDBAdapter db = openDb();
		String[] names = context.getResources().getStringArray(R.array.name_of_pins);
		// names[85] is pin 86's name, the last row, so this checks that the refresh reached the
		// end of the list.
		assertEquals(names[85], db.getItem(1, 86).getName());
		assertEquals(4, db.getItem(1, 9).getQuantity());
		assertEquals(86, db.getNumberOfItems());
		db.close();
	}

	@Test
	public void upgradeKeepsANameColumnAlreadyThereAndCreatesAMissingCollectionsTable() {
		// This schema already has a name column. The open must neither add it again nor lose the
		// stored 'kept'. No collections table is created, to check that the open creates one.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("MyCollectionsDB"), null);
		old.execSQL("create table items (_id integer primary key autoincrement, collection int not null, "
				+ "name text not null, numberImage int not null, quantity int not null)");
		old.execSQL("insert into items (collection, name, numberImage, quantity) values (1, 'kept', 1, 3)");
		old.setVersion(2);
		old.close();

		MyCollectionsDBAdapter db = openDb();
		assertEquals("kept", db.getItem(1, 1).getName());
		assertEquals(3, db.getItem(1, 1).getQuantity());
		// A positive row id shows that the collections table exists after the open, although the
		// old file had none.
		assertTrue(db.addCollection(1, "MWC Pins Android 2012", "banner.png") > 0);
		assertEquals("banner.png", db.getImageNameOfCollection(1));
		db.close();
	}

	@Test
	public void newVersionDialogOkStoresTheVersionOnce() {
		launchMain();
		// With no version stored yet, launchMain leaves the new-version dialog as the latest
		// dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("New version v. 1.2", shadowOf(dialog).getTitle().toString());
		dialog.findViewById(R.id.buttonClose).performClick();
		assertFalse(dialog.isShowing());
		// Pressing buttonClose stores "1.2" under version, and the relaunch below shows no dialog
		// at all.
		assertEquals("1.2", prefs().getString("version", null));

		ShadowDialog.reset();
		launchMain();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rateUsOpensTheStoreListingOrTheWebOrSaysThereIsNoConnection() {
		MainActivity main = launchMain();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.buttonRateUs).performClick();
		// Activity checking is off at this point, so the started intent is recorded even though
		// nothing handles it.
		assertEquals(Uri.parse("market://details?id=com.ixretra.MWCAndroidPinHunter"),
				shadowOf(main).getNextStartedActivity().getData());

		// No app takes market: links, one takes the web link.
		shadowOf(main.getApplication()).checkActivities(true);
		// The intent registered below must match the web fallback intent in action and data,
		// because the shadow package manager resolves by intent.
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://market.android.com/details?id=com.ixretra.MWCAndroidPinHunter"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
		dialog.findViewById(R.id.buttonRateUs).performClick();
		assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the click starts nothing and shows a toast about the Internet
		// instead.
		shadowOf(cm).setActiveNetworkInfo(null);
		dialog.findViewById(R.id.buttonRateUs).performClick();
		// getNextStartedActivity consumes each intent it returns, so null here means this click
		// started nothing new.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Internet"));
	}

	@Test
	public void emailUsOffersAChooserForAMailToTheContactAddress() {
		MainActivity main = launchMain();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonEmailUs).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent travels inside the chooser's EXTRA_INTENT. Only its action and recipient
		// list are checked.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "contact@mail.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	/** Picks Help, then About, from the screen's own options menu, and returns the two dialogs. */
	static Dialog[] helpAndAboutFromMenu(Activity screen) {
		// The PopupMenu only supplies a real Menu instance. onCreateOptionsMenu then fills it with
		// the screen's own items, as the system would.
		Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
		screen.onCreateOptionsMenu(menu);
		assertEquals("Help", menu.findItem(R.id.HELP_ID).getTitle().toString());
		screen.onOptionsItemSelected(menu.findItem(R.id.HELP_ID));
		// getLatestDialog is read straight after each selection, because the next selection
		// replaces it. Both dialogs must still be showing afterwards, so About opens on top of
		// Help.
		Dialog help = ShadowDialog.getLatestDialog();
		screen.onOptionsItemSelected(menu.findItem(R.id.ABOUT_ID));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing() && about.isShowing());
		assertEquals("Help", shadowOf(help).getTitle().toString());
		assertNotNull(((ImageView) help.findViewById(R.id.help_image_layout)).getDrawable());
		assertEquals(screen.getString(R.string.help_dialog_text),
				((TextView) help.findViewById(R.id.help_text_layout)).getText().toString());
		assertEquals("Acerca de MWC Android Pin Hunter", shadowOf(about).getTitle().toString());
		assertNotNull(((ImageView) about.findViewById(R.id.image_layout)).getDrawable());
		return new Dialog[] { help, about };
	}

	@Test
	public void helpAndAboutOpenFromTheMenuAndTheLogo() {
		MainActivity main = launchMain();
		Dialog about = helpAndAboutFromMenu(main)[1];
		about.dismiss();
		// assertSame shows that tapping the logo reshows the very About dialog the menu opened,
		// rather than building a new one.
		main.findViewById(R.id.imageViewLogoIxreTra).performClick();
		assertSame(about, ShadowDialog.getLatestDialog());
		assertTrue(about.isShowing());
	}
}
