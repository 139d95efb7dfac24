/*
 * Shows one image: when the "url" extra is non-empty, it loads AWEnvironments.PHOTOS_HEAD1 plus
 * that value into the image view through ImageManagerNetwork, passing R.drawable.pic and 800, 800.
 */
package com.pellabex.phonerepair.views;

import android.os.Bundle;
import android.widget.ImageView;

import com.pellabex.phonerepair.controls.AWEnvironments;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.models.ImageManagerNetwork;

public class ImageDetail extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_detail);
		initialView();
	}
	
	private void initialView() {
		String url = getIntent().getStringExtra("url");
		// A missing or empty extra leaves the image view as the layout defines it.
		if (url != null && !url.equals("")) {
			ImageView imgV = (ImageView) findViewById(R.id.img);
			ImageManagerNetwork.from(this).displayImage(imgV, AWEnvironments.PHOTOS_HEAD1+url, R.drawable.pic, 800, 800);
		}
	}
}
