/*
 * Record of one pin: its collection number, name, pin number (also used to pick its image) and
 * owned quantity, where only the quantity can change after construction.
 */
package com.ixretra.MWCAndroidPinHunter;

public class Item {

	private int mCollection;
	private String mName;
	private int mNumberImage;
	private int mQuantity;
	
	public Item(int collection, String name, int numberImage, int quantity) {
		mCollection = collection;
		mName = name;
		mNumberImage  = numberImage;
		mQuantity = quantity;
	}
	
	public String getName() {
		return mName;
	}
	
	public int getNumberImage() {
		return mNumberImage;
	}
	
	public int getQuantity() {
		return mQuantity;
	}

	public void setQuantity(int mQuantity) {
		this.mQuantity = mQuantity;
	}
	
	public int getCollection() {
		return mCollection;
	}	
}
