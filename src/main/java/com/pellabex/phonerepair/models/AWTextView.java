/*
 * A TextView subclass that adds no behaviour. Each of its constructors only passes its arguments
 * to TextView.
 */
package com.pellabex.phonerepair.models;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AWTextView extends TextView {

	public AWTextView(Context context) {
		super(context);
	}

	public AWTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AWTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
