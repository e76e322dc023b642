/*
 * Exercises the database adapter directly on a fresh database, which is opened before each test
 * and closed after it. The first test takes items through add, fetch, list, update and delete.
 * Updates are addressed by collection plus number and deletes by row id. The second test covers
 * collections, which are looked up and deleted by their number rather than by row id.
 */
package com.ixretra.MWCAndroidPinHunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionsDBAdapterTest extends AppTestBase {

	private MyCollectionsDBAdapter db;

	@Before
	public void open() {
		db = openDb();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void itemsAreAddedUpdatedCountedListedAndDeleted() {
		assertTrue(db.isEmpty());
		// deleteItems returns false when it removes no row, as on this empty table.
		assertFalse(db.deleteItems());
		long first = db.addItem(1, "first", 1, 2);
		// Items are addressed by collection plus number, so "other" shares number 1 with "first"
		// but lives in collection 2.
		long second = db.addItem(1, "second", 2, 0);
		db.addItem(2, "other", 1, 0);
		assertFalse(db.isEmpty());
		assertEquals(3, db.getNumberOfItems());

		Cursor row = db.fetchItem(second);
		assertEquals("second", row.getString(row.getColumnIndex(MyCollectionsDBAdapter.KEY_NAME)));
		row.close();
		Cursor all = db.fetchAllItems();
		assertEquals(3, all.getCount());
		all.close();

		ArrayList<Item> items = db.getItems();
		assertEquals(3, items.size());
		// getItems does not keep insertion order here: "first" was added first but comes back at
		// index 2.
		assertEquals("first", items.get(2).getName());
		assertEquals(2, items.get(2).getQuantity());

		assertTrue(db.updateName(1, 2, "renamed"));
		assertTrue(db.updateQuantity(1, 2, 5));
		Item renamed = db.getItem(1, 2);
		assertEquals("renamed", renamed.getName());
		assertEquals(5, renamed.getQuantity());
		assertEquals("other", db.getItem(2, 1).getName());
		// Collection 3 has no item numbered 1, so the update touches no row and returns false.
		assertFalse(db.updateQuantity(3, 1, 1));

		// updateItem addresses the row by id and rewrites every field, so the item is then found
		// under number 9.
		assertTrue(db.updateItem(first, 1, "moved", 9, 0));
		assertEquals("moved", db.getItem(1, 9).getName());
		assertTrue(db.deleteItem(first));
		assertFalse(db.deleteItem(first));
		assertEquals(2, db.getNumberOfItems());
		assertTrue(db.deleteItems());
		assertTrue(db.isEmpty());
	}

	@Test
	public void collectionsAreLookedUpAndDeletedByNumber() {
		// Number 2 is added before number 1, yet getCollections lists number 1 first, so the list
		// is not in insertion order.
		db.addCollection(2, "Second", "second.png");
		long rowOne = db.addCollection(1, "First", "first.png");

		ArrayList<Collection> collections = db.getCollections();
		assertEquals(1, collections.get(0).getNumber());
		assertEquals(2, collections.get(1).getNumber());
		assertEquals("Second", db.getCollection(2).getName());
		assertEquals("first.png", db.getImageNameOfCollection(1));

		Cursor row = db.fetchCollection(rowOne);
		assertEquals("First", row.getString(row.getColumnIndex(MyCollectionsDBAdapter.KEY_COLLECTIONS_NAME)));
		row.close();
		Cursor all = db.fetchAllCollections();
		assertEquals(2, all.getCount());
		all.close();

		// The second delete of number 2 returns false because no such row remains.
		assertTrue(db.deleteCollection(2));
		assertFalse(db.deleteCollection(2));
		assertEquals(1, db.getCollections().size());
		assertEquals("First", db.getCollections().get(0).getName());
	}
}
