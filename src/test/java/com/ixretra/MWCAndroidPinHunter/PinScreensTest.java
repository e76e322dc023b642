/*
 * Walks the grid and pin-detail screens the way a user reaches them: launch, tap the banner, tap a
 * cell. Each screen is built through follow from the intent the previous screen started, and
 * runTasks lets the grid's background load finish. Quantities are read and written straight
 * through the adapter between steps. This shows that the picker holds spares, and that the stored
 * quantity is spares plus one when the got box is ticked, or zero when it is not. The grid lists
 * pins with quantity 0 first and reloads after a restart.
 */
package com.ixretra.MWCAndroidPinHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quietlycoding.android.picker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PinScreensTest extends AppTestBase {

	/**
	 * Kept as a field so that follow can read the intent the main screen started.
	 */
	private MainActivity main;

	/** Loads the pins, then opens the grid from the banner button as a user does. */
	private ActivityController<GridActivity> openGrid() {
		main = launchMain();
		main.findViewById(R.id.imageButtonMWCPins2012).performClick();
		ActivityController<GridActivity> grid = follow(main, GridActivity.class).setup();
		runTasks();
		return grid;
	}

	/**
	 * Asks the adapter for a fresh view without recycling, so the cell reflects the adapter's
	 * current data.
	 */
	private View cell(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	private String number(View cell) {
		return ((TextView) cell.findViewById(R.id.textViewNumber)).getText().toString();
	}

	/**
	 * A cell counts as got when its tick image is visible.
	 */
	private boolean ticked(View cell) {
		return cell.findViewById(R.id.imageViewOk).getVisibility() == View.VISIBLE;
	}

	/** Taps the grid cell of the pin numbered n and builds the pin screen that it starts. */
	private ActivityController<ItemDetailsActivity> openPin(GridActivity grid, int n) {
		GridView view = (GridView) grid.findViewById(R.id.gridview);
		ListAdapter adapter = view.getAdapter();
		// Cells are searched by the number they show, because the grid order follows quantities
		// and a pin's position differs from its number.
		for (int position = 0; position < adapter.getCount(); position++) {
			if (number(cell(view, position)).equals(String.valueOf(n))) {
				// performItemClick goes through the grid's item listener, which starts the pin
				// screen. follow then checks that screen's class and builds it.
				view.performItemClick(cell(view, position), position, 0);
				return follow(grid, ItemDetailsActivity.class).setup();
			}
		}
		throw new AssertionError("no cell for pin " + n);
	}

	/**
	 * Each helper opens and closes its own adapter, so it reads what the screens wrote and leaves
	 * no connection open.
	 */
	private int storedQuantity(int n) {
		MyCollectionsDBAdapter db = openDb();
		int quantity = db.getItem(1, n).getQuantity();
		db.close();
		return quantity;
	}

	private void store(int n, int quantity) {
		MyCollectionsDBAdapter db = openDb();
		db.updateQuantity(1, n, quantity);
		db.close();
	}

	@Test
	public void gridShowsPinsNotGotFirstAndReloadsWhenItComesBack() {
		ActivityController<GridActivity> controller = openGrid();
		GridView grid = (GridView) controller.get().findViewById(R.id.gridview);
		assertEquals(86, grid.getAdapter().getCount());
		assertEquals(View.GONE, controller.get().findViewById(R.id.progressBar1).getVisibility());
		assertEquals("1", number(cell(grid, 0)));
		assertNotNull(((ImageView) cell(grid, 0).findViewById(R.id.imageViewItem)).getDrawable());
		assertFalse(ticked(cell(grid, 0)));

		store(1, 2);
		// The restart cycle makes the grid reload, and runTasks lets that reload finish before the
		// cells are read.
		controller.pause().stop().restart().start().resume();
		runTasks();
		grid = (GridView) controller.get().findViewById(R.id.gridview);
		// Pin 1 now has quantity 2, so pin 2 moves to position 0 and pin 1 to position 85, the
		// last of 86.
		assertEquals("2", number(cell(grid, 0)));
		assertEquals("1", number(cell(grid, 85)));
		assertTrue(ticked(cell(grid, 85)));
	}

	@Test
	public void pinScreenShowsTheStoredQuantity() {
		ActivityController<GridActivity> grid = openGrid();
		// Stored quantity 3 means the got box is ticked and the picker shows 3 - 1 = 2 spares.
		// Trade is visible because the spares exceed zero.
		store(5, 3);
		ItemDetailsActivity pin = openPin(grid.get(), 5).get();
		String[] names = context.getResources().getStringArray(R.array.name_of_pins);
		assertEquals(names[4], ((TextView) pin.findViewById(R.id.textViewName)).getText().toString());
		assertEquals("5", ((TextView) pin.findViewById(R.id.textViewNumber)).getText().toString());
		assertNotNull(((ImageView) pin.findViewById(R.id.imageViewItem)).getDrawable());
		assertTrue(((CheckBox) pin.findViewById(R.id.gotItemCheck)).isChecked());
		assertEquals(2, ((NumberPicker) pin.findViewById(R.id.itemDetailsNumberPicker)).getCurrent());
		assertEquals(View.VISIBLE, pin.findViewById(R.id.buttonShareTrade).getVisibility());
	}

	@Test
	public void recordingAPinSavesSparesPlusOneAndTheGridFollows() {
		ActivityController<GridActivity> grid = openGrid();
		ActivityController<ItemDetailsActivity> controller = openPin(grid.get(), 1);
		ItemDetailsActivity pin = controller.get();
		NumberPicker picker = (NumberPicker) pin.findViewById(R.id.itemDetailsNumberPicker);
		View trade = pin.findViewById(R.id.buttonShareTrade);
		// Ticking got counts one pin, two increments give 2 spares, and three decrements stop at 0
		// rather than -1, which hides trade. Two more increments give 2 spares again.
		pin.findViewById(R.id.gotItemCheck).performClick();
		picker.findViewById(R.id.increment).performClick();
		picker.findViewById(R.id.increment).performClick();
		assertEquals("2", ((TextView) picker.findViewById(R.id.timepicker_input)).getText().toString());
		assertEquals(View.VISIBLE, trade.getVisibility());
		picker.findViewById(R.id.decrement).performClick();
		picker.findViewById(R.id.decrement).performClick();
		picker.findViewById(R.id.decrement).performClick();
		assertEquals(0, picker.getCurrent());
		assertEquals(View.GONE, trade.getVisibility());
		picker.findViewById(R.id.increment).performClick();
		picker.findViewById(R.id.increment).performClick();

		// The quantity is written on pause: 2 spares plus the got pin gives 3.
		controller.pause().stop().destroy();
		assertEquals(3, storedQuantity(1));
		grid.pause().stop().restart().start().resume();
		runTasks();
		GridView view = (GridView) grid.get().findViewById(R.id.gridview);
		assertEquals("1", number(cell(view, 85)));
		assertTrue(ticked(cell(view, 85)));

		controller = openPin(grid.get(), 1);
		pin = controller.get();
		picker = (NumberPicker) pin.findViewById(R.id.itemDetailsNumberPicker);
		// Unticking resets the spares to 0 and disables the increment button. The pause then
		// stores 0.
		pin.findViewById(R.id.gotItemCheck).performClick();
		assertEquals(0, picker.getCurrent());
		assertFalse(picker.findViewById(R.id.increment).isEnabled());
		controller.pause();
		assertEquals(0, storedQuantity(1));
	}

	@Test
	public void goingBackToTheOpeningQuantityAfterASaveIsWritten() {
		// Pin 4 opens at 0. Ticking saves 1 on pause. After resume, unticking returns to the
		// opening quantity 0, and the test checks that this return is still written.
		ActivityController<ItemDetailsActivity> controller = openPin(openGrid().get(), 4);
		ItemDetailsActivity pin = controller.get();
		pin.findViewById(R.id.gotItemCheck).performClick();
		pin.findViewById(R.id.buttonShareWon).performClick();
		controller.pause();
		assertEquals(1, storedQuantity(4));
		controller.resume();
		pin.findViewById(R.id.gotItemCheck).performClick();
		controller.pause();
		assertEquals(0, storedQuantity(4));
	}

	/**
	 * Clicks a share button and unwraps the plain-text send intent from the chooser it starts.
	 * getNextStartedActivity consumes the intent, so each call sees only its own click.
	 */
	private Intent shared(ItemDetailsActivity pin, int button) {
		pin.findViewById(button).performClick();
		Intent chooser = shadowOf(pin).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		return send;
	}

	@Test
	public void shareButtonsShowByStateAndSendThePin() {
		ItemDetailsActivity pin = openPin(openGrid().get(), 12).get();
		String name = context.getResources().getStringArray(R.array.name_of_pins)[11];
		View won = pin.findViewById(R.id.buttonShareWon);
		View trade = pin.findViewById(R.id.buttonShareTrade);
		// Pin 12 is not got, so only the search share is offered. Won appears after ticking and
		// trade after the first spare.
		assertEquals(View.GONE, won.getVisibility());
		assertEquals(View.GONE, trade.getVisibility());
		assertTrue(shared(pin, R.id.buttonShareSearch).getStringExtra(Intent.EXTRA_TEXT)
				.contains("searching the PIN number 12 (" + name + ")"));

		pin.findViewById(R.id.gotItemCheck).performClick();
		assertEquals(View.VISIBLE, won.getVisibility());
		assertTrue(shared(pin, R.id.buttonShareWon).getStringExtra(Intent.EXTRA_TEXT)
				.contains("got the PIN number 12 (" + name + ")"));

		// The search by id starts at the screen and reaches the picker's increment button inside
		// the layout.
		pin.findViewById(R.id.increment).performClick();
		assertEquals(View.VISIBLE, trade.getVisibility());
		assertTrue(shared(pin, R.id.buttonShareTrade).getStringExtra(Intent.EXTRA_TEXT)
				.contains("surplus(1) of the pin number 12 (" + name + ")"));
	}

	@Test
	public void helpAndAboutOpenFromTheGridAndPinMenus() {
		ActivityController<GridActivity> grid = openGrid();
		// The same helper runs on both screens, checking that each one offers Help and About
		// through its own options menu.
		MainActivityTest.helpAndAboutFromMenu(grid.get());
		MainActivityTest.helpAndAboutFromMenu(openPin(grid.get(), 3).get());
	}
}
