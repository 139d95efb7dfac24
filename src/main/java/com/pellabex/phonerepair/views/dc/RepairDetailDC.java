/*
 * Shows the detail page of one charging station or repair point, chosen by the "MendID" intent
 * extra, in four tabs, with a call button and a grid that opens ServiceMaterialDetail. onCreate
 * builds the tabs and the grid, creates a main-thread Handler, then starts a worker thread that
 * fetches the record through AWLocalInterface and posts it as a Map to that Handler, which fills
 * the text views. The Handler must exist before the thread starts, because initialData posts
 * through _handler.
 */
package com.pellabex.phonerepair.views.dc;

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
import com.pellabex.phonerepair.views.BaseActivity;
import com.pellabex.phonerepair.views.ServiceMaterialDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepairDetailDC extends BaseActivity {
	/**
	 * Starts empty and is overwritten with the "linktel" value, possibly null, when the Handler
	 * receives data; the call button reads it on the main thread.
	 */
	private String _sjPhone = "";
	private Handler _handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// The layout must provide the tab host, the four tab content ids, call_btn, grid_panel and
		// every text view the Handler fills.
		setContentView(R.layout.repair_detail_cdz);
		
		initialTabHost();
		initialView();

		initialHandler();
		
		new Thread() {
			public void run() {
				initialData();
			}
		}.start();
	}	
	
	private void initialTabHost() {
		TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		TabWidget tabwidget = mTabHost.getTabWidget();
		Context context = this.getBaseContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View tab1 = inflater.inflate(R.layout.tab_item2, tabwidget, false);
		TextView text = (TextView) tab1.findViewById(R.id.text);
		text.setText(R.string.repair_intro);
		View tab2 = inflater.inflate(R.layout.tab_item2, tabwidget, false);
		text = (TextView) tab2.findViewById(R.id.text);
		text.setText(R.string.fw_prices);
		View tab3 = inflater.inflate(R.layout.tab_item2, tabwidget, false);
		text = (TextView) tab3.findViewById(R.id.text);
		text.setText(R.string.cl_prices);
		View tab4 = inflater.inflate(R.layout.tab_item2, tabwidget, false);
		text = (TextView) tab4.findViewById(R.id.text);
		text.setText(R.string.comment);
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(tab1).setContent(R.id.content1));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(tab2).setContent(R.id.fw_item));
		mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator(tab3).setContent(R.id.cl_item));
		mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator(tab4).setContent(R.id.content4));
		mTabHost.setCurrentTab(0);
		
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.call_btn: 
					if(_sjPhone != null) {
						String[] phones = _sjPhone.split("/");
						if(phones.length > 1) {
							// Later numbers without an area code inherit the first number's prefix
							for(int i = 1; i < phones.length; i ++) {
								// For "010-1234567/7654321" the second entry becomes
								// "010-7654321"; entries that already contain a dash, and all
								// entries when the first has no dash, stay as they are.
								if(phones[0].contains("-") && !phones[i].contains("-"))
									phones[i] = phones[0].substring(0, phones[0].indexOf("-") + 1) + phones[i];
							}
						}
						new AlertDialog.Builder(RepairDetailDC.this)
		    			.setTitle(R.string.phone_title)
		    			.setSingleChoiceItems(phones, 0, 
		    				new DialogInterface.OnClickListener() {
		    					public void onClick(DialogInterface dialog, int which) {
		    						// Choosing an entry dials it at once, since the dialog has no
		    						// confirm button.
		    						PellaBexToolsAndroid.call(RepairDetailDC.this, phones[which]);
		    					}
		    				}
						).show();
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
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
				Intent intent = new Intent(RepairDetailDC.this, ServiceMaterialDetail.class);
				intent.putExtra("Title", String.valueOf(item.get("Title")));
				// The grid position is passed as the type, so ServiceMaterialDetail depends on the
				// order of repair_content_titles.
				intent.putExtra("IntentType", position);
				startActivity(intent);
			}
		};
		String[] titleArray = getResources().getStringArray(R.array.repair_content_titles);
		// The loop indexes this array by title position, and every title gets the same launcher
		// icon.
		int[] icons = {R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher};
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for(int i = 0; i < titleArray.length; i ++) {
			Map<String, Object> item = new HashMap<String, Object>();
			list.add(item);
			item.put("Title", titleArray[i]);
			item.put("Icon", icons[i]);
		}
		SimpleAdapter adapter = new SimpleAdapter(this.getBaseContext(), list, 
				R.layout.adapter_hotbrand_item, new String[] {"Title", "Icon"}, 
				new int[] {R.id.txtView, R.id.imgView});
		fixGrid.setAdapter(adapter);
		fixGrid.setOnItemClickListener(onItemClick);		
	}
	
	private void initialHandler() {
		// Created on the main thread in onCreate, so handleMessage runs there and may touch views
		// even though the data is fetched on a worker thread.
		_handler = new Handler(new Handler.Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				Map<String, Object> mendResult = (Map<String, Object>) msg.obj;
				// Returning false leaves the message unhandled and the views unchanged.
				if(mendResult == null) return false;
				
				String phone = (String) mendResult.get("linktel");
				// Stored before the empty-string fallback below, so a missing number keeps the
				// call button from opening a dialog.
				_sjPhone = phone;
				String address, chargername;
				if(phone == null) phone = "";
				address = (String) mendResult.get("address");
				if(address == null) address = "";
				chargername = (String) mendResult.get("chargername");
				if(chargername == null) chargername = "";
				// Strips non-breaking spaces (U+00A0) from the name.
				chargername = chargername.replace("\u00a0", "");
				int chargertype = (Integer)mendResult.get("chargertype");
				int ifcharge = (Integer)mendResult.get("ifcharge");
				int chargernum = (Integer)mendResult.get("chargernum");	
				// The integer codes index these label arrays directly; code 0 maps to an empty
				// label, which is what initialData sets for repair points.
				String[] charges = { "", "超级充电站", "目的地充电桩" };
				String[] ifcharges = {"", "收费", "免费", "内部使用"};
				
				TextView nameT = (TextView) findViewById(R.id.changjia_name);
				TextView addressT = (TextView) findViewById(R.id.changjia_address);
				TextView juliT = (TextView) findViewById(R.id.changjia_juli);
				TextView dianhuaT = (TextView) findViewById(R.id.changjia_dianhua);
				TextView sortsT = (TextView) findViewById(R.id.shangjia_sots);
				TextView isfreeT = (TextView) findViewById(R.id.shangjia_isfree);
				TextView cdscountsT = (TextView) findViewById(R.id.shangjia_cdzcounts);
				
				nameT.setText(chargername);
				addressT.setText(getString(R.string.address) + address);
				dianhuaT.setText(getString(R.string.order_phone) + phone);
				
				sortsT.setText(getString(R.string.shangjia_sots) + charges[chargertype]);
				isfreeT.setText(getString(R.string.shangjia_isfree) + ifcharges[ifcharge]);
				cdscountsT.setText(getString(R.string.shangjia_cdzcounts) + chargernum);
				
				// The distance comes from the launching intent, not from the fetched record; it is
				// treated as meters and defaults to 0.
				int dist = getIntent().getIntExtra("Distance", 0);
				String juli = String.valueOf(dist);
				if(juli == null || "null".equals(juli)) juli = "";					
				if(dist > 1000) {
					// Integer division first truncates to tens of meters, so 12345 becomes 1234
					// and then 12.34 km; values up to 1000 fall to the else branch and show as
					// meters, e.g. "1000m".
					float jl = (dist / 10) / 100f;
					juliT.setText(String.valueOf(jl) + "km");
				} else 
					juliT.setText(juli + "m");
				return true;
			}
		});
	}
	
	private void initialData() {
		// Runs on the worker thread started in onCreate, so the blocking HTTP calls stay off the
		// main thread.
		String mendid = getIntent().getStringExtra("MendID");
		// The list holds charging stations only for the sub-domain 充电站; other ids are repair points (Mend),
		// whose name is shown as the station name and which have no type, fee or charging points.
		boolean charger = "充电站".equals(getSharedPreferences("PhoneRepair.pref", MODE_PRIVATE).getString("SecondDomain", ""));
		Map<String, Object> mendResult = charger ? AWLocalInterface.chargeEdit4Http(getBaseContext(), mendid) : AWLocalInterface.mendEdit4Http(getBaseContext(), mendid);
		if (!charger) {
			// Repair points carry their name under "mtname"; copying it and zeroing the three
			// codes lets the Handler treat both kinds of record the same way.
			mendResult.put("chargername", mendResult.get("mtname"));
			for (String key : new String[] {"chargertype", "ifcharge", "chargernum"}) {
				mendResult.put(key, 0);
			}
		}
		// The Handler callback ignores the what value and reads only obj.
		Message msg = _handler.obtainMessage(699857, mendResult);
		msg.sendToTarget();
	}
}
