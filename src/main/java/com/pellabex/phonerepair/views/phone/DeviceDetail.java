/*
 * Shows one device record chosen by the "GoodID" extra. The record is loaded on a background
 * thread and sent to a main-thread handler as one of two codes. On failure (17476) a dialog
 * appears, and its button finishes the activity. On success (6710886) the handler fills labelled
 * rows, loads two images and makes each one open ImageDetail with its path. onCreate creates the
 * handler before starting the thread, because initialData posts to it.
 */
package com.pellabex.phonerepair.views.phone;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellabex.phonerepair.controls.AWEnvironments;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.AWDialogManager;
import com.pellabex.phonerepair.models.ImageManagerNetwork;
import com.pellabex.phonerepair.views.BaseActivity;
import com.pellabex.phonerepair.views.ImageDetail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class DeviceDetail extends BaseActivity {

	private Handler _handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.device_detail);
		this.initialHandler();
		new Thread(){
			@Override
			public void run() {
				DeviceDetail.this.initialData();
			}
		}.start();
	}

	private void initialView() {
		
	}
	

	private void initialHandler() {
		this._handler = new Handler(new Handler.Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 17476:
					AWDialogManager.showDialog(DeviceDetail.this,
							msg.obj,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									DeviceDetail.this.finish();
								}
							});
					break;
				case 6710886:{
					// The map from mygoodsEdit4Http, sent only when "goodstype" is present.
					final Map<String, Object> result = (Map<String, Object>) msg.obj;
					LinearLayout baseInfoPanle = (LinearLayout) findViewById(R.id.baseinfo_panel);
					// Clears earlier rows, so a repeated message does not duplicate them.
					baseInfoPanle.removeAllViews();
					String[] titleArrays = DeviceDetail.this.getResources().getStringArray(R.array.devices_titles);
					// Each key matches the title at the same index, so devices_titles may have at
					// most 8 entries.
					String[] keys = {"goodstype","brandname","goodsname","buydate","shopname","shopaddress","shoptel","remark"};
					for(int i=0; i<titleArrays.length; i++){
						View cView = View.inflate(DeviceDetail.this.getBaseContext(), R.layout.detail_item, null);
						baseInfoPanle.addView(cView);
						TextView titleT = (TextView) cView.findViewById(R.id.title);
						TextView contentT = (TextView) cView.findViewById(R.id.content);
						titleT.setText(titleArrays[i]);
						// buydate must be a Date and is formatted as yyyy-MM-dd. When it is null,
						// the row keeps the layout's default text.
						if("buydate".equals(keys[i])){
							Date buydate = (Date) result.get(keys[i]);
							if(buydate!=null){
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								contentT.setText(sdf.format(buydate));
							}
						}else{
							// A missing value shows as the text "null".
							contentT.setText(String.valueOf(result.get(keys[i])));
						}
					}
					// These are final so the click listener can capture them.
					final String pic1 = (String) result.get("billurl");
					final String pic2 = (String) result.get("proofurl");
					ImageView img1 = (ImageView) findViewById(R.id.img1);
					ImageView img2 = (ImageView) findViewById(R.id.img2);
					ImageManagerNetwork.from(DeviceDetail.this).displayImage(img1, AWEnvironments.PHOTOS_HEAD1+pic1, R.drawable.pic, 400, 400);
					ImageManagerNetwork.from(DeviceDetail.this).displayImage(img2, AWEnvironments.PHOTOS_HEAD1+pic2, R.drawable.pic, 400, 400);
					View.OnClickListener onClick = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(DeviceDetail.this, ImageDetail.class);
							switch(v.getId()){
							case R.id.img1:{
								// The extra carries the stored path without the PHOTOS_HEAD1
								// prefix that displayImage uses above.
								intent.putExtra("url", pic1);
							}break;
							case R.id.img2:{
								intent.putExtra("url", pic2);
							}break;
							}
							DeviceDetail.this.startActivity(intent);
						}
					};
					img1.setOnClickListener(onClick);
					img2.setOnClickListener(onClick);
				}break;
				}
				return true;
			}
		});
	}

	private void initialData() {
		String goodid = this.getIntent().getStringExtra("GoodID");
		Map<String, Object> result = AWLocalInterface.mygoodsEdit4Http(getBaseContext(), goodid);
		// A missing "goodstype" counts as a failed lookup. The result map itself is assumed to be
		// non-null.
		if(result.get("goodstype")==null){
			// obj here is a string resource id, which is passed on to showDialog.
			Message msg = this._handler.obtainMessage(17476, R.string.select_device_failed);
			msg.sendToTarget();
		}else{
			Message msg = this._handler.obtainMessage(6710886, result);
			msg.sendToTarget();
		}
	}
}
