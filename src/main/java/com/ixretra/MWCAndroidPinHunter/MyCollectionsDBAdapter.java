package com.ixretra.MWCAndroidPinHunter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Adapater for accesing SQLite database across our application.
 */
public class MyCollectionsDBAdapter {

	// We want to increment the database version when we want to alter the db schema
	// beacuse it won't replace the original db without an upgrade so we should instead manually
	// implement the upgrade on the old db
	// @see DatabaseHelper.onUpgrade
	private static final int DATABASE_VERSION = 3;	
	private static final String DATABASE_NAME = "MyCollectionsDB";		
	
	// Constants for table collections
	private static final String DATABASE_TABLE_COLLECTIONS = "collections";
	public static final String KEY_COLLECTIONS_NUMBER = "number";
	public static final String KEY_COLLECTIONS_NAME = "name";
	public static final String KEY_COLLECTIONS_IMAGENAME = "imageName";
	/**
	 * number is the value getCollection and getImageNameOfCollection look up. _id is assigned
	 * separately and need not equal it.
	 */
	private static final String DATABASE_CREATE_COLLECTIONS =
			"create table collections (_id integer primary key autoincrement, "
					+ "number int not null, "
					+ "name text not null, "
					+ "imageName text not null"
					+");";	
	
	// Constants for table items
	private static final String DATABASE_TABLE_ITEMS = "items";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_COLLECTION = "collection";
	public static final String KEY_NAME = "name";
	public static final String KEY_NUMBERIMAGE = "numberImage";
	public static final String KEY_QUANTITY = "quantity";
	private static final String DATABASE_CREATE_ITEMS =
			"create table items (_id integer primary key autoincrement, "
					+ "collection int not null, "
					+ "name text not null, "
					+ "numberImage int not null, "
					+ "quantity int not null"
					+");";

	private static final String TAG = "DbAdapter";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private final Context mCtx;

	public MyCollectionsDBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Opening with DATABASE_VERSION makes SQLiteOpenHelper call onCreate for a new file,
			// or onUpgrade when the stored version is lower.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// A fresh database gets the current schema, items.name included, so onUpgrade never
			// runs for it.
			db.execSQL(DATABASE_CREATE_ITEMS);
			db.execSQL(DATABASE_CREATE_COLLECTIONS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade adds items.name when the old table lacks it, and the collections table when
			// it is missing. Rows written before the name column hold a null name until updateName
			// fills them, since the added column has no not null constraint.
			if(newVersion > oldVersion){
				Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
								+ newVersion + ", which adds what the items and collections tables lack");
				Cursor items = db.rawQuery("SELECT * FROM items LIMIT 0", null);
				boolean hasName = items.getColumnIndex(KEY_NAME) != -1;
				items.close();
				if (!hasName)
					db.execSQL("ALTER TABLE items ADD COLUMN name text");
				Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
						new String[] { DATABASE_TABLE_COLLECTIONS });
				boolean hasCollections = tables.getCount() > 0;
				tables.close();
				if (!hasCollections)
					db.execSQL(DATABASE_CREATE_COLLECTIONS);
			}
		}
	}

	/**
	 * Open the database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public MyCollectionsDBAdapter open() throws SQLException {
		
		// Each open builds a new helper. getWritableDatabase is where the file is created or
		// upgraded, so the first call does the schema work.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		
		return this;
	}

	public void close() {
		// Closing the helper also closes mDb. Call open again before using any other method.
		mDbHelper.close();
	}

	/**
	 * Create a new item using the values provided. If
	 * the item is successfully created return the new rowId
	 * for that item, otherwise return a -1 to indicate failure.
	 * 
	 * @param collection
	 *            the collection the item belongs to
	 * @param name
	 *            the name of the item
	 * @param numberImage
	 *            the number of the item's image
	 * @param quantity
	 *            the quantity owned
	 * @return rowId or -1 if failed
	 */
	public long addItem(int collection, String name, int numberImage, int quantity) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_COLLECTION, collection);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_NUMBERIMAGE, numberImage);
		initialValues.put(KEY_QUANTITY, quantity);

		return mDb.insert(DATABASE_TABLE_ITEMS, null, initialValues);
	}

	/**
	 * Delete the item with the given rowId
	 * 
	 * @param rowId
	 *            id of item to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteItem(long rowId) {
		
		return mDb.delete(DATABASE_TABLE_ITEMS,  KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean deleteCollection(long number) {
		
		// Matches the number column, which need not equal _id.
		return mDb.delete(DATABASE_TABLE_COLLECTIONS,  KEY_COLLECTIONS_NUMBER + "=?", new String[] { String.valueOf(number) }) > 0;
	}
	
	public boolean deleteItems() {
		
		// A null where clause deletes every row. Returns false when the table was already empty.
		return mDb.delete(DATABASE_TABLE_ITEMS, null, null) > 0;
	}	

	/**
	 * Return a Cursor over the list of all items in the database
	 * 
	 * @return Cursor over all items
	 */
	public Cursor fetchAllItems() {

		// On an empty result moveToFirst leaves the cursor without a row. Callers must check
		// getCount or isAfterLast before reading a column.
		Cursor mCursor = mDb.query(DATABASE_TABLE_ITEMS, new String[] { KEY_ROWID,
				KEY_COLLECTION, KEY_NAME, KEY_NUMBERIMAGE, KEY_QUANTITY, }, null, null, null, null,
				null);
		
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	/**
	 * Return a Cursor positioned at the item that matches the given
	 * rowId
	 * 
	 * @param rowId
	 *            id of item to retrieve
	 * @return Cursor positioned to matching item, if found
	 * @throws SQLException
	 *             if item could not be found/retrieved
	 */
	public Cursor fetchItem(long rowId) throws SQLException {

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_ITEMS, new String[] { KEY_ROWID,
				KEY_COLLECTION, KEY_NAME, KEY_NUMBERIMAGE, KEY_QUANTITY, }, KEY_ROWID + "=" + rowId, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Update the item using the details provided. The item to be
	 * updated is specified using the rowId, and it is altered to use the
	 * values passed in
	 * 
	 * @param rowId
	 *            id of item to update
	 * @param collection
	 *            value to set the item collection to
	 * @param name
	 *            value to set the item name to
	 * @param numberImage
	 *            value to set the item image number to
	 * @param quantity
	 *            value to set the item quantity to
	 * @return true if the item was successfully updated, false
	 *         otherwise
	 */
	public boolean updateItem(long rowId, int collection, String name, int numberImage, int quantity) {
		
		ContentValues args = new ContentValues();
		args.put(KEY_COLLECTION, collection);
		args.put(KEY_NAME, name);
		args.put(KEY_NUMBERIMAGE, numberImage);
		args.put(KEY_QUANTITY, quantity);

		return mDb.update(DATABASE_TABLE_ITEMS, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	public boolean updateName(int collection, int numberImage, String name) {
		
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, name);
		
		// The integers are concatenated into the where clause, so no quoting is needed. Every row
		// with this collection and numberImage is renamed, and the method returns true if at least
		// one matched.
		return mDb.update(DATABASE_TABLE_ITEMS, args, KEY_COLLECTION + "=" + collection + " and " + KEY_NUMBERIMAGE + "=" + numberImage, null) > 0;
	}	
	
	public boolean updateQuantity(int collection, int numberImage, int quantity) {
		
		ContentValues args = new ContentValues();
		args.put(KEY_QUANTITY, quantity);
		
		return mDb.update(DATABASE_TABLE_ITEMS, args, KEY_COLLECTION + "=" + collection + " and " + KEY_NUMBERIMAGE + "=" + numberImage, null) > 0;
	}

	/**
	 * Check if the items table is empty
	 * 
	 * @return true if is empty, false otherwise
	 */
	public boolean isEmpty(){
		
		boolean result = false;
		
		// COUNT(*) always yields exactly one row, so reading column 0 is valid even on an empty
		// table.
		Cursor mCursor = mDb.rawQuery(
				"SELECT COUNT(*) FROM [" + DATABASE_TABLE_ITEMS + "]", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		if(mCursor.getLong(0) == 0)
			result = true;
		else
			result = false;
		
		mCursor.close();

		return result;		
	}

	/**
	 * Get number of items in database
	 * 
	 * @return Number of items
	 */
	public int getNumberOfItems() {
		
		Cursor mCursor = mDb.rawQuery(
				"SELECT COUNT(*) FROM [" + DATABASE_TABLE_ITEMS + "]", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		int numRows = mCursor.getInt(0);
		mCursor.close();

		return numRows;
	}  	
	
	/**
	 * Get all items, those not owned first
	 */
	public ArrayList<Item> getItems() {
		
		// The UNION ALL puts unowned items (quantity below 1) before owned ones (quantity above
		// 0). There is no ORDER BY, so the order within each group is whatever SQLite returns.
		ArrayList<Item> result = new ArrayList<Item>();
		
		// Query database with SQL
		Cursor mCursor = mDb.rawQuery("SELECT " + KEY_NUMBERIMAGE + ", " + KEY_NAME + "," + KEY_QUANTITY + ", " + KEY_COLLECTION + " FROM [" + DATABASE_TABLE_ITEMS + "] WHERE quantity<1" +
				" UNION ALL SELECT " + KEY_NUMBERIMAGE + ", " + KEY_NAME + "," + KEY_QUANTITY + ", " + KEY_COLLECTION +
				" FROM [" + DATABASE_TABLE_ITEMS + "] WHERE quantity>0 ", null);
	    try{
		    // Retrieve field indices
		    int nameIndex = mCursor.getColumnIndex(KEY_NAME);
		    int numberImageIndex = mCursor.getColumnIndex(KEY_NUMBERIMAGE);
		    int quantityIndex = mCursor.getColumnIndex(KEY_QUANTITY);
		    int collectionIndex = mCursor.getColumnIndex(KEY_COLLECTION);

		    if (mCursor != null) {
				mCursor.moveToFirst();
			}

			// The getCount test covers an empty result, where moveToFirst fails and no row can be
			// read.
			while (mCursor.getCount() > 0 && !(mCursor.isAfterLast())) {
		        // Item takes collection, name, numberImage, quantity, which is not the select
		        // order.
		        result.add(new Item(mCursor.getInt(collectionIndex), mCursor.getString(nameIndex), mCursor.getInt(numberImageIndex), mCursor.getInt(quantityIndex)));
				mCursor.moveToNext();
			}
	    }
	    finally{
	    	if(mCursor != null)
	    		mCursor.close();
	    }
	    
	    return result;
	}
	
	/**
	 * Get an item
	 */
	public Item getItem(int collection, int numberImage) {
		
		Item result;
		
		// The collection and numberImage pair must exist. With no row, moveToFirst fails and
		// the first read throws CursorIndexOutOfBoundsException.
		String query = "SELECT * FROM [" + DATABASE_TABLE_ITEMS + "] WHERE [" + KEY_COLLECTION + "]= " + collection + " AND [" + KEY_NUMBERIMAGE + "]=" + numberImage + " ORDER BY " + KEY_NUMBERIMAGE;
		
		// Query database with SQL
		Cursor mCursor = mDb.rawQuery(query, null);
	    try{
		    // Retrieve field indices
		    int nameIndex = mCursor.getColumnIndex(KEY_NAME);
		    int numberImageIndex = mCursor.getColumnIndex(KEY_NUMBERIMAGE);
		    int collectionIndex = mCursor.getColumnIndex(KEY_COLLECTION);
		    int quantityIndex = mCursor.getColumnIndex(KEY_QUANTITY);
		    
		    mCursor.moveToFirst();

			result = new Item(mCursor.getInt(collectionIndex), mCursor.getString(nameIndex), mCursor.getInt(numberImageIndex), mCursor.getInt(quantityIndex));
	    }
	    finally{
	    	if(mCursor != null)
	    		mCursor.close();
	    }
	    
		return result;
	}
	
	/**
	 * Create a new collection using the values provided. If
	 * the collection is successfully created return the new rowId
	 * for that collection, otherwise return a -1 to indicate failure.
	 * 
	 * @param number
	 *            the number of the collection
	 * @param name
	 *            the name of the collection
	 * @param imageName
	 *            the image name of the collection
	 * @return rowId or -1 if failed
	 */
	public long addCollection(int number, String name, String imageName) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_COLLECTIONS_NUMBER, number);
		initialValues.put(KEY_COLLECTIONS_NAME, name);
		initialValues.put(KEY_COLLECTIONS_IMAGENAME, imageName);

		return mDb.insert(DATABASE_TABLE_COLLECTIONS, null, initialValues);
	}	
	
	public String getImageNameOfCollection(int number) {
		
		// Looks up by the number column, not _id. The collection must exist, or the read after
		// moveToFirst throws.
		String query = "SELECT * FROM [" + DATABASE_TABLE_COLLECTIONS + "] WHERE [" + KEY_COLLECTIONS_NUMBER + "]= " + number;
		
		String result;		
		
		// Query database with SQL
		Cursor mCursor = mDb.rawQuery(query, null);
	    try{
		    // Retrieve field indices
		    int imageNameIndex = mCursor.getColumnIndex(KEY_COLLECTIONS_IMAGENAME);
		    
		    mCursor.moveToFirst();

			result = mCursor.getString(imageNameIndex);
	    }
	    finally{
	    	if(mCursor != null)
	    		mCursor.close();
	    }
	    
		return result;
	}	
	
	/**
	 * Return a Cursor over the list of all collections in the database
	 * 
	 * @return Cursor over all collections
	 */
	public Cursor fetchAllCollections() {

		Cursor mCursor = mDb.query(DATABASE_TABLE_COLLECTIONS, new String[] { KEY_ROWID,
				KEY_COLLECTIONS_NUMBER, KEY_COLLECTIONS_NAME, KEY_COLLECTIONS_IMAGENAME }, null, null, null, null,
				null);
		
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}
	
	/**
	 * Return a Cursor positioned at the collection that matches the given
	 * rowId
	 * 
	 * @param rowId
	 *            id of collection to retrieve
	 * @return Cursor positioned to matching collection, if found
	 * @throws SQLException
	 *             if collection could not be found/retrieved
	 */
	public Cursor fetchCollection(long rowId) throws SQLException {

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_COLLECTIONS, new String[] { KEY_ROWID,
				KEY_COLLECTIONS_NUMBER, KEY_COLLECTIONS_NAME, KEY_COLLECTIONS_IMAGENAME }, KEY_ROWID + "=" + rowId, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Get collections installed
	 */
	public ArrayList<Collection> getCollections() {
		
		ArrayList<Collection> result = new ArrayList<Collection>();
		
		// Sorted by number, so collections come back in ascending collection number regardless of
		// insertion order.
		String query = "SELECT * FROM [" + DATABASE_TABLE_COLLECTIONS + "] ORDER BY " + KEY_COLLECTIONS_NUMBER;
		
		// Query database with SQL
		Cursor mCursor = mDb.rawQuery(query, null);
	    try{
		    // Retrieve field indices
		    int numberIndex = mCursor.getColumnIndex(KEY_COLLECTIONS_NUMBER);
		    int nameIndex = mCursor.getColumnIndex(KEY_COLLECTIONS_NAME);
		    int imageNameIndex = mCursor.getColumnIndex(KEY_COLLECTIONS_IMAGENAME);
		  
		    if (mCursor != null) {
				mCursor.moveToFirst();
			}

			while (mCursor.getCount() > 0 && !(mCursor.isAfterLast())) {
		        result.add(new Collection(mCursor.getInt(numberIndex), mCursor.getString(nameIndex), mCursor.getString(imageNameIndex)));
				mCursor.moveToNext();
			}
	    }
	    finally{
	    	if(mCursor != null)
	    		mCursor.close();
	    }
	    
	    return result;
	}	
	
	/**
	 * Same precondition as getItem: a row with this number must exist or the cursor read throws.
	 * With duplicate numbers, the first row returned wins.
	 */
	public Collection getCollection(int number) {
		
		Collection result;		
		
		String query = "SELECT * FROM [" + DATABASE_TABLE_COLLECTIONS + "] WHERE [" + KEY_COLLECTIONS_NUMBER + "]= " + number + " ORDER BY " + KEY_COLLECTIONS_NUMBER;
		
		// Query database with SQL
		Cursor mCursor = mDb.rawQuery(query, null);
	    try{
		    // Retrieve field indices
		    int numberIndex = mCursor.getColumnIndex(KEY_COLLECTIONS_NUMBER);
		    int nameIndex = mCursor.getColumnIndex(KEY_COLLECTIONS_NAME);
		    int imageNameIndex = mCursor.getColumnIndex(KEY_COLLECTIONS_IMAGENAME);
		    
		    mCursor.moveToFirst();

			result = new Collection(mCursor.getInt(numberIndex), mCursor.getString(nameIndex), mCursor.getString(imageNameIndex));
	    }
	    finally{
	    	if(mCursor != null)
	    		mCursor.close();
	    }
	    
		return result;
	}	
}
