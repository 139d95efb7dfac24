/*
 * An ExpandableListView that listens to its own scrolling and, when a scroll stops, writes the
 * "Title" of the group at the top of the visible list into the brand_headtitle TextView found in
 * its parent. The adapter's groups must be Map<String, Object> values with a String "Title", and
 * the parent must contain that TextView.
 */
package com.pellabex.phonerepair.models;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pellabex.phonerepair.R;

import java.util.Map;

public class PhoneModeExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
	
	public PhoneModeExpandableListView(Context context) {
		super(context);
		initial();
	}
	
	public PhoneModeExpandableListView(Context context, AttributeSet attrs)	{
		super(context, attrs);
		initial();
	}
	
	public PhoneModeExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initial();
	}
	
	private void initial() 	{
		// The view registers itself, so a later setOnScrollListener call from outside replaces it
		// and stops the header updates.
		setOnScrollListener(this);
	}
	
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE: {
			// Show the title of the group at the top of the visible list in the header
			long packedPosition;  
            // The flat position of the first visible row is converted to a packed position, so a
            // child row at the top still yields its group.
            packedPosition = this.getExpandableListPosition(this.getFirstVisiblePosition());  
            int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);  
            Map<String, Object>  group = (Map<String, Object>)this.getExpandableListAdapter().getGroup(groupPosition);
            // The header is looked up in the parent each time the scroll stops, not kept in a
            // field.
            TextView textview = (TextView)((View)absListView.getParent()).findViewById(R.id.brand_headtitle);
            textview.setText((String)group.get("Title"));
            
			break;
		}
		}
	}
}
