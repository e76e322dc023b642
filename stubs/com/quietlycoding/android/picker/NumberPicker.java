/*
 * Stand-in for the third-party com.quietlycoding.android.picker.NumberPicker widget, which no
 * package registry serves. It holds only what the app calls: a value shown between a + and a -
 * button, never below 0, and a listener told of each change made with the buttons.
 */
package com.quietlycoding.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretra.MWCAndroidPinHunter.R;

public class NumberPicker extends LinearLayout {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private final View mIncrement;
	private final View mDecrement;
	private final TextView mText;
	private int mCurrent;
	private OnChangedListener mListener;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		mIncrement = findViewById(R.id.increment);
		mDecrement = findViewById(R.id.decrement);
		mText = (TextView) findViewById(R.id.timepicker_input);
		mIncrement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				change(mCurrent + 1);
			}
		});
		mDecrement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				change(mCurrent - 1);
			}
		});
		setCurrent(0);
	}

	private void change(int value) {
		int old = mCurrent;
		setCurrent(Math.max(0, value));
		if (mListener != null) {
			mListener.onChanged(this, old, mCurrent);
		}
	}

	public void setCurrent(int current) {
		mCurrent = current;
		mText.setText(String.valueOf(current));
	}

	public int getCurrent() {
		return mCurrent;
	}

	public void setOnChangeListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mIncrement.setEnabled(enabled);
		mDecrement.setEnabled(enabled);
		mText.setEnabled(enabled);
	}
}
