/*
 * Shows the details of one repair shop: four tabs, a grid of service entries, and shop fields that
 * are filled in once the shop record loads. onCreate builds the tabs and the grid on the UI thread
 * and creates the handler. It then starts a worker thread that fetches the record for the "MendID"
 * extra through AWLocalInterface.mendEdit4Http and posts it to the handler. The handler fills the
 * name, address, phone, note and distance views and stores the phone string in _sjPhone, which the
 * call button reads later. Until then the button does nothing.
 */
package com.pellabex.phonerepair.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.PellaBexToolsAndroid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepairDetail extends BaseActivity {
	/**
	 * Slash-separated phone string taken from the loaded record. It stays empty until the handler
	 * runs, and an empty value makes the call button do nothing.
	 */
	private String _sjPhone = "";
	/**
	 * Created on the UI thread before the worker starts, because initialData posts to it from the
	 * background thread.
	 */
	private Handler _handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_detail);
		initialTabHost();
		initialView();
		// hanlder
		initialHandler();
		// data
		new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread because the load may block. _handler must already be set
				// here, or obtainMessage throws a NullPointerException.
				initialData();
			}
		}.start();
	}

	// 初始化标签的列表
	private void initialTabHost() {
		TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required before addTab on a TabHost obtained through findViewById.
		mTabHost.setup();
		TabWidget tabwidget = mTabHost.getTabWidget();
		Context context = this.getBaseContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		// Each indicator is inflated from the same tab layout with attachToRoot set to false, so
		// addTab attaches it rather than the inflater.
		View tab1 = inflater.inflate(R.layout.tab_item2, tabwidget, false);
		((TextView) tab1.findViewById(R.id.text)).setText(R.string.repair_intro);
		View tab2 = inflater.inflate(R.layout.tab_item2, tabwidget, false);
		((TextView) tab2.findViewById(R.id.text)).setText(R.string.fw_prices);
		View tab3 = inflater.inflate(R.layout.tab_item2, tabwidget, false);
		((TextView) tab3.findViewById(R.id.text)).setText(R.string.cl_prices);
		View tab4 = inflater.inflate(R.layout.tab_item2, tabwidget, false);
		((TextView) tab4.findViewById(R.id.text)).setText(R.string.comment);
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(tab1).setContent(R.id.content1));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(tab2).setContent(R.id.fw_item));
		mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator(tab3).setContent(R.id.cl_item));
		mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator(tab4).setContent(R.id.content4));
		// Tabs are added in a fixed order, so index 0 is the intro tab shown first.
		mTabHost.setCurrentTab(0);
		// 为拨打电话的按钮创建事件
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// 拨打电话的号码
				case R.id.call_btn:
					if (_sjPhone != null && _sjPhone.length() > 0) {
						// For example, "010-1234/5678" splits into two entries.
						final String[] phones = _sjPhone.split("/");
						// 处理电话中的-区号
						if (phones.length > 1) {
							for (int i = 1; i < phones.length; i++) {
								// 如果首电话有区号，其它也要带入区号
								if (phones[0].contains("-") && !phones[i].contains("-")) {
									// Copies the first number's prefix up to and including its
									// first hyphen, so "010-1234/5678" becomes "010-1234" and
									// "010-5678". A later number that already has a hyphen keeps
									// its own prefix.
									phones[i] = phones[0].substring(0, phones[0].indexOf("-") + 1) + phones[i];
								}
							}
						}
						// 弹出电话列表的窗口，让用户选择
						new AlertDialog.Builder(RepairDetail.this).setTitle(R.string.phone_title)
								.setSingleChoiceItems(phones, 0, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Tapping any entry passes that number straight to
										// PellaBexToolsAndroid.call. The dialog opens with the
										// first entry preselected.
										PellaBexToolsAndroid.call(RepairDetail.this, phones[which]);
									}
								}).show(); // 处理电话列表的窗口
					}
					break;
				}
			}
		};
		findViewById(R.id.call_btn).setOnClickListener(onClick);
	}

	private void initialView() {
		GridView fixGrid = (GridView) findViewById(R.id.grid_panel);
		AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
				Intent intent = new Intent(RepairDetail.this, ServiceMaterialDetail.class);
				intent.putExtra("Title", String.valueOf(item.get("Title")));
				// The grid position is passed as IntentType, so the order of repair_content_titles
				// decides what ServiceMaterialDetail receives.
				intent.putExtra("IntentType", position);
				startActivity(intent);
			}
		};
		String[] titleArray = getResources().getStringArray(R.array.repair_content_titles);
		// Each title takes the icon at the same index.
		int[] icons = new int[] { R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher };
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < titleArray.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			list.add(item);
			item.put("Title", titleArray[i]);
			item.put("Icon", icons[i]);
		}
		fixGrid.setAdapter(new SimpleAdapter(this.getBaseContext(), list, R.layout.adapter_hotbrand_item, new String[] { "Title", "Icon" }, new int[] {
				R.id.txtView, R.id.imgView }));
		fixGrid.setOnItemClickListener(onItemClick);
	}

	private void initialHandler() {
		// The Handler is bound to the UI thread's looper, so handleMessage runs there and can
		// update views. It does not look at msg.what.
		_handler = new Handler(new Handler.Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				boolean result = true;
				Map<String, Object> mendResult = (Map<String, Object>) msg.obj;
				if (mendResult == null) {
					// A null record leaves every field and _sjPhone unchanged and returns false.
					result = false;
				} else {
					// 电话
					String phone = String.valueOf(mendResult.get("linktel")).trim();
					if ("null".equals(phone))
						phone = "";
					_sjPhone = phone;
					// 商家名字
					String name = String.valueOf(mendResult.get("mtname")).trim();
					if ("null".equals(name))
						name = "";
					// 商家地址
					String address = String.valueOf(mendResult.get("address")).trim();
					if ("null".equals(address))
						address = "";
					// 商家简介
					String mark = String.valueOf(mendResult.get("mark")).trim();
					if ("null".equals(mark))
						mark = "";

					TextView nameT = (TextView) findViewById(R.id.changjia_name);
					TextView markT = (TextView) findViewById(R.id.changjia_mark);
					TextView addressT = (TextView) findViewById(R.id.changjia_address);
					TextView juliT = (TextView) findViewById(R.id.changjia_juli);
					TextView dianhuaT = (TextView) findViewById(R.id.changjia_dianhua);
					nameT.setText(name);
					addressT.setText(getString(R.string.address) + address);
					dianhuaT.setText(getString(R.string.order_phone) + phone);
					markT.setText(getString(R.string.sj_mark) + mark);
					// 计算与我的距离
					Intent intent = RepairDetail.this.getIntent();
					// The distance extra is read as metres and defaults to 0.
					int distI = intent.getIntExtra("Distance", 0);
					String dist = String.valueOf(distI);
					if (dist == null || "null".equals(dist))
						dist = "";
					if (distI > 1000) {
						// Integer division drops the last digit before scaling, so 1234 becomes
						// 123 and then 1.23 km. Values of 1000 or less stay in metres, so exactly
						// 1000 shows "1000m".
						float distF = distI / 10 / 100.0f;
						juliT.setText(distF + "km");
					} else {
						juliT.setText(dist + "m");
					}
				}
				
				return result;
			}
		});
	}

	private void initialData() {
		Intent intent = this.getIntent();
		String mendid = intent.getStringExtra("MendID");
		Map<String, Object> mendResult = AWLocalInterface.mendEdit4Http(this.getBaseContext(), mendid);
		// The handler ignores the what code; only obj matters.
		Message msg = _handler.obtainMessage(699857, mendResult);
		msg.sendToTarget();
	}

}
