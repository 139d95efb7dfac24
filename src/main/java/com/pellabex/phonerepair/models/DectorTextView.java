/*
 * Draws a vertical strip of single characters, evenly spaced down the view, and turns touches on
 * it into list navigation in its parent. Pressing or dragging shows the character under the finger
 * in the parent's R.id.center_txt view. Releasing scrolls the parent's R.id.phone_models_list to
 * the group at the touched slot and shows the matching headTitles entry in R.id.brand_headtitle.
 * setBindList replaces both the strip text and the titles. The parent view must contain all three
 * ids.
 */
package com.pellabex.phonerepair.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pellabex.phonerepair.R;

import java.util.List;
import java.util.Map;

public class DectorTextView extends TextView {
	
	/**
	 * Release-time titles, indexed by touch slot; slot 0 is always the hot-logos string.
	 */
	private String[] headTitles = null;
	private String _content = "";
	
	public DectorTextView(Context context) {
		super(context);
		initial();
	}
	
	public DectorTextView(Context context, AttributeSet attrs, int defStyle){		
		super(context, attrs, defStyle);
		initial();
	}
	
	public DectorTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		initial();
	}
	
	/**
	 * Shared by every constructor so the strip and titles exist before the first draw or touch.
	 */
	private void initial(){
		_content = getContext().getString(R.string.dector_line);
		headTitles = new String[]{getContext().getString(R.string.hot_logos),"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
		// TextView may skip onDraw without this, and the strip would not appear.
		setWillNotDraw(false);
	}
	
	
	/**
	 * Needs at least one entry, because index 0 is written unconditionally; entry 0's "Title" is
	 * never read. Titles "A" and "B" at indexes 1 and 2 give the strip "#AB" and titles
	 * [hot-logos, "A", "B"].
	 */
	public void setBindList(List<Map<String, Object>> logoslist){
		
		StringBuffer strBuf = new StringBuffer("#");
		String[] tempTitles = new String[logoslist.size()];
		tempTitles[0] = getContext().getString(R.string.hot_logos);		
		for(int i =1;i<logoslist.size();i++){
			String title = (String)logoslist.get(i).get("Title");
			strBuf.append(title);
			tempTitles[i] = title;
		}
		_content = strBuf.toString();
		headTitles = tempTitles;
		this.postInvalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		
		Paint paint = getPaint(); 			
		
		int width = getMeasuredWidth();	
		int height = getMeasuredHeight();		
		
		// Splits the height into length+1 bands, leaving a margin at the bottom. With "#AB" and
		// height 400, nh is 100 and the baselines fall at 100, 200 and 300.
		int nh = height/(_content.length()+1);
		
		canvas.save();
		for(int i=0;i<_content.length();i++){
			String s = String.valueOf(_content.charAt(i));
			canvas.drawText(s,width/2-paint.measureText(s)/2,(i+1)*nh, paint);
		}		
		canvas.restore();	
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true below keeps MOVE and UP events arriving after DOWN.
		super.onTouchEvent(event);
		
		
		int height = getMeasuredHeight();
		int nh = height/(_content.length()+1);
		
		View view = (View) this.getParent();
		
		TextView centerTitle = (TextView) view.findViewById(R.id.center_txt);
		TextView branHeadtitle = (TextView) view.findViewById(R.id.brand_headtitle);
		
		ExpandableListView listV = (ExpandableListView)view.findViewById(R.id.phone_models_list); 
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			centerTitle.setVisibility(View.VISIBLE);
			this.setBackgroundResource(R.drawable.brandreputation_divier_line);		
			// falls through to show the letter under the finger
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();	
			
			// A touch at y=150 with nh=100 gives slot 1, the second character; the slot is then
			// clamped into the string.
			int i = (int)(y/nh);
			if(i>=_content.length()){
				i=_content.length()-1;
			}
			if(i<0){
				i=0;
			}
			centerTitle.setText(String.valueOf(_content.charAt(i)));
			break;
		case MotionEvent.ACTION_UP:
			centerTitle.setVisibility(View.INVISIBLE);
			this.setBackgroundResource(android.R.color.transparent);	
			
			float yi = event.getY();	
			
			int ii = (int)(yi/nh);
			// This clamps against headTitles, not _content, so the release slot indexes the titles
			// array.
			if(ii>=headTitles.length){
				ii=headTitles.length-1;
			}
			if(ii<0){
				ii=0;
			}
			
			long flatP = listV.getPackedPositionForGroup(ii);
			try{
				// If the conversion throws, the packed value from the line above is used as the
				// position.
				flatP = listV.getFlatListPosition(flatP);
			}catch(Exception e){				
			}			
			listV.setSelectionFromTop((int)flatP, 0);
			branHeadtitle.setText(headTitles[ii]);
			break;
		default:
			break;
		}
		
		return true;
	}
}
