package com.pellabex.phonerepair.models;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Panel holding one brand's phone list; hidden until a brand is chosen.
 */
public class PhonesListPanel extends LinearLayout {

	public PhonesListPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}
}
