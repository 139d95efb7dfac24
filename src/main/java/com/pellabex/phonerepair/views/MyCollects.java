/*
 * Shows the my_collects layout and adds no further behaviour.
 */
package com.pellabex.phonerepair.views;

import android.os.Bundle;

import com.pellabex.phonerepair.R;

public class MyCollects extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collects);
	}
}
