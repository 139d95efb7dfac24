/*
 * Lays children out in a grid of equal-width columns. The column count is how many copies of the
 * first child's measured width fit in window_width, with a minimum of one. Each column is
 * window_width divided by that count. onMeasure sets window_width from the parent's first child,
 * then adds one child height for every row after the first. The cell-size setters only store
 * values and request layout; neither layout method reads them.
 */
package com.pellabex.phonerepair.models;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class FixGridLayout extends LinearLayout {
	/**
	 * Defaults to 100 when the int constructor gets zero or less; onMeasure overwrites it from the
	 * parent.
	 */
	private int window_width = 0;
	
	private int mCellWidth;
	
	private int mCellHeight;
	
	public FixGridLayout(Context context,int w) {
		super(context);
		
		window_width = w<=0?100:w;
		
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public FixGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public void setmCellWidth(int w) {
		this.mCellWidth = w;
		requestLayout();
	}

	public void setmCellHeight(int h) {
		this.mCellHeight= h;
		requestLayout();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = this.getChildCount();
        int rcount = 0;
        
        // number of columns that fit, based on the first child's width
        for(int j=0;j<count;j++){        
        	// Always uses the first child, so j counts how many copies of its width fit.
        	View childView = this.getChildAt(0);
        	int w = childView.getMeasuredWidth();  	
        	
        	if(w*(j+1)<=window_width)
        		rcount = j+1;
        	else
        		break;
        }
        rcount = rcount>0?rcount:1;        
        // With window 320 and child width 100, widths 100, 200 and 300 fit and 400 does not, so
        // rcount is 3 and pw is 106.
        int pw =window_width/rcount;
        
        int x = 0;
    	int y = 0;  
        
        for(int j=0;j<count;j++){        
        	View childView = this.getChildAt(j);
        	int h = childView.getMeasuredHeight();   
        	int left = x;
        	int top = y;
        	int right = left+pw;
        	int bottom = h+top;
        	childView.layout(left, top, right, bottom);
        	// After each rcount-th child the row wraps, and y grows by that child's height.
        	if((j+1)%rcount==0){
        		x=0;
        		y+=h;
        	}else{
        		x+=pw;
        	}
        }
	
	}
       
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 super.onMeasure( 2000000, heightMeasureSpec);
		
		 ViewGroup parentV = (ViewGroup) this.getParent();
		 
		 // Requires the parent to be a ViewGroup whose first child is already measured.
		 window_width = parentV.getChildAt(0).getMeasuredWidth();
	     int w = this.getMeasuredWidth();
	     
         int count = this.getChildCount();
         int rcount = 0;
         int ph=0;
         for(int j=0;j<count;j++){        
         	View childView = this.getChildAt(0);
         	int cw = childView.getMeasuredWidth();  
         	ph = childView.getMeasuredHeight();  
         	if(cw*(j+1)<=window_width)
         		rcount = j+1;
         	else
         		break;
         }

         rcount = rcount>0?rcount:1;
         
         // extra rows beyond the first one
         int ccount = count/rcount;
         // With 7 children and 3 columns, this gives 2 extra rows; with 6 children it gives 1.
         // With no children it gives -1, but ph is then 0, so the height is unchanged.
         ccount =count%rcount ==0? ccount-1:ccount;
         int heightSize = this.getMeasuredHeight() + ph* ccount;
	     setMeasuredDimension(resolveSize(w,widthMeasureSpec), resolveSize(heightSize, heightMeasureSpec));
	}
}
