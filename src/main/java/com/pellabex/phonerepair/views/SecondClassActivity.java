/*
 * Lists second-level categories for the domain saved in preferences and opens a domain-specific
 * tab activity for the chosen row. onCreate reads the "title" extra, creates the handler and wires
 * the list, then starts a worker thread. The worker posts a cached list first and a network list
 * afterwards, each through MSG_REFRESHLIST. The handler copies each list into _datasList, which
 * backs a SimpleAdapter. A click saves the row's value as "SecondDomain" and starts the child
 * activity for a result. A HOME_PAGE result closes this screen as well.
 */
package com.pellabex.phonerepair.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWNetworkInterface;
import com.pellabex.phonerepair.views.dc.MainTabClientDC;
import com.pellabex.phonerepair.views.gcc.MainTabClientGCC;
import com.pellabex.phonerepair.views.gcjx.MainTabClientGCJX;
import com.pellabex.phonerepair.views.jd.MainTabClientJD;
import com.pellabex.phonerepair.views.kc.MainTabClientKC;
import com.pellabex.phonerepair.views.pc.MainTabClientPC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondClassActivity extends BaseActivity {
	/**
	 * Result code a child activity can return to make this activity finish too; it is public so
	 * other classes can use it.
	 */
	public static final int HOME_PAGE = 710963;
	private static final int MSG_REFRESHLIST = 11390977;
	private String _intent_extra_title = "";
	private Handler _handler = null;
	private ListView _listV = null;
	/**
	 * Shared by reference with the SimpleAdapter, so it is refilled in place rather than replaced.
	 */
	private List<Map<String, Object>> _datasList = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_content);

		Intent intent = this.getIntent();
		// Shown as the page title; it is null when the extra is absent.
		_intent_extra_title = intent.getStringExtra("title");

		initialHandler();
		initialView();

		new Thread() {
			@Override
			public void run() {
				initialDatas();
			}
		}.start();

	}

	private void initialHandler() {
		_handler = new Handler(new Handler.Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_REFRESHLIST:
					// The worker must post a non-null list, because addAll throws a
					// NullPointerException on null.
					List<Map<String, Object>> tempList = (List<Map<String, Object>>) msg.obj;
					_datasList.clear();
					_datasList.addAll(tempList);

					BaseAdapter adapter = (BaseAdapter) _listV.getAdapter();
					// The first message creates the adapter. Later messages only notify it, since
					// it already holds _datasList.
					if (adapter == null) {
						adapter = new SimpleAdapter(SecondClassActivity.this.getBaseContext(), _datasList, R.layout.adapter_sencodcls_item,
								new String[] { "dataval" }, new int[] { R.id.txtView });
						_listV.setAdapter(adapter);
					} else
						adapter.notifyDataSetChanged();

					break;
				}
				return true;
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void initialView() {
		_listV = (ListView) findViewById(R.id.listV);
		_listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
				SharedPreferences pref = getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("SecondDomain", String.valueOf(item.get("dataval")));
				// commit writes synchronously, so the value is stored before the next activity
				// starts.
				edit.commit();
				if ("家电".equals(item.get("domain"))) {
					// Every branch uses request code 1312. Results come back to onActivityResult,
					// which checks only resultCode.
					startActivityForResult(new Intent(SecondClassActivity.this, MainTabClientJD.class), 1312);
				} 
				if ("电脑".equals(item.get("domain"))) {
					startActivityForResult(new Intent(SecondClassActivity.this, MainTabClientPC.class), 1312);
				} else if ("卡车".equals(item.get("domain"))) {
					startActivityForResult(new Intent(SecondClassActivity.this, MainTabClientKC.class), 1312);
				} else if ("工程车".equals(item.get("domain"))) {
					startActivityForResult(new Intent(SecondClassActivity.this, MainTabClientGCC.class), 1312);
				} else if ("工程机械".equals(item.get("domain"))) {
					startActivityForResult(new Intent(SecondClassActivity.this, MainTabClientGCJX.class), 1312);
				} else if ("电动汽车".equals(item.get("domain"))) {
					startActivityForResult(new Intent(SecondClassActivity.this, MainTabClientDC.class), 1312);
				} else if ("电脑".equals(item.get("domain"))) {
					startActivityForResult(new Intent(SecondClassActivity.this, MainTabClientPC.class), 1312);
				}
			}
		});
		TextView titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(_intent_extra_title);
	}

	private void initialDatas() {
		Context context = this.getBaseContext();
		SharedPreferences shared = context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
		// Falls back to "手机" when no domain has been saved.
		String domain = shared.getString("domain", "手机");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("domain", domain);
		params.put("datatype", 2);
		List<Map<String, Object>> temp_logosList = null;
		// 缓存数据
		temp_logosList = AWNetworkInterface.mendLogosList4HttpCache(this.getBaseContext(), params);
		Message msg = _handler.obtainMessage(MSG_REFRESHLIST, temp_logosList);
		msg.sendToTarget();
		// 网络数据
		temp_logosList = AWNetworkInterface.mendLogosList4Http(context, params);
		// An empty network result leaves the cached rows on screen.
		if (temp_logosList.size() > 0) {
			msg = _handler.obtainMessage(MSG_REFRESHLIST, temp_logosList);
			msg.sendToTarget();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked: HOME_PAGE finishes this activity and any other code is
		// ignored.
		switch (resultCode) {
		case HOME_PAGE:
			this.finish();
			break;
		}
	}
}
