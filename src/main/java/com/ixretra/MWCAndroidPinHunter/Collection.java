/*
 * Holds a collection's number, name and image name, set once in the constructor and read through
 * getters.
 */
package com.ixretra.MWCAndroidPinHunter;

public class Collection {

	private int mNumber;
	private String mName;
	private String mImageName;
	
	public Collection(int number, String name, String imageName) {
		mNumber = number;
		mName = name;
		mImageName = imageName;
	}
	
	public int getNumber() {
		return mNumber;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getImageName() {
		return mImageName;
	}
}
