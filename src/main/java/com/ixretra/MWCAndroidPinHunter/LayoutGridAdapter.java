/*
 * Feeds the pin grid. It reports a fixed count of 86 cells and, for each position, shows the
 * item's number, its pin image and a mark that is visible only when the item's quantity is above
 * zero. Cell views are inflated once and then recycled, with their child views cached in a
 * ViewHolder stored as the view's tag. The constructor keeps the caller's list reference, so the
 * list must hold at least as many items as the count.
 */
package com.ixretra.MWCAndroidPinHunter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LayoutGridAdapter extends BaseAdapter {

	/**
	 * Caches a cell's child views so that recycled cells skip findViewById.
	 */
	static class ViewHolder {
		TextView textViewNumber;
		ImageView imageViewItem;
		ImageView imageViewOk;
	}	
	
    private Context mContext;
    private int mLength;
    private ArrayList<Item> mCollection;    
    Typeface fontRobotoRegular;
    Typeface fontRobotoBold;
    private LayoutInflater mInflater;
    
    public LayoutGridAdapter(Context context,ArrayList<Item> collection) {
    	mContext = context;
    	// getCount returns this fixed value regardless of the list's size, so positions 0 to 85
    	// are requested.
    	mLength = 86;
    	mCollection = collection;
    	// Fonts are loaded once per adapter and reused for every cell.
    	fontRobotoRegular = Typeface.createFromAsset(mContext.getAssets(),"Roboto-Regular.ttf");
    	fontRobotoBold = Typeface.createFromAsset(mContext.getAssets(),"Roboto-Bold.ttf");
    	mInflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        return mLength;
    }

    /**
     * The grid's click handler reads the activity's list by position instead of calling these
     * methods.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // Inflate or reuse the view of a grid element and fill it with its item
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	
    	// A null convertView means no recycled cell is available, so a new one is inflated and its
    	// holder attached as the tag; otherwise the tag already holds the found views.
    	if (convertView == null) {
    		convertView = mInflater.inflate(R.layout.element_of_grid, null);
    		holder = new ViewHolder();
    		holder.textViewNumber = (TextView) convertView.findViewById(R.id.textViewNumber);
    		holder.imageViewItem = (ImageView) convertView.findViewById(R.id.imageViewItem);
    		holder.imageViewOk = (ImageView) convertView.findViewById(R.id.imageViewOk);
    		convertView.setTag(holder);
    	}
    	else{
    		holder = (ViewHolder) convertView.getTag();
    	}
    	Item item = mCollection.get(position);
    	if(item!=null) {
    		holder.textViewNumber.setText(""+item.getNumberImage());
    		holder.textViewNumber.setTypeface(fontRobotoRegular);
    		// The image id is pin01's id plus the pin number minus one, so pin 1 shows pin01 and
    		// pin 3 shows pin01 plus 2.
    		holder.imageViewItem.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pin01+item.getNumberImage()-1));
    		// Visibility is set in both branches because a recycled cell keeps the previous item's
    		// state; INVISIBLE keeps the mark's space in the layout.
    		if (item.getQuantity() > 0) {
    			holder.imageViewOk.setVisibility(View.VISIBLE);
			}else{
    			holder.imageViewOk.setVisibility(View.INVISIBLE);
    		}
    	}
        return convertView;
    }
}
