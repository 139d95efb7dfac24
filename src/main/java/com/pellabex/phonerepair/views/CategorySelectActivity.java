/*
 * Shows a two-level category picker. The first list comes from a local query, and the second list
 * is loaded for whichever first-level row is tapped. Worker threads never touch views: they post
 * lists to _handler, which runs on the main thread and copies them into _firdatasList or
 * _secdatasList. The ThrAdapters hold those two lists by reference. _focusFirst and _focusSecond
 * are read by the click listeners, the handler and the adapters alike, both to highlight rows and
 * to drop second lists that arrive for a row no longer picked.
 */
package com.pellabex.phonerepair.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.controls.AWNetworkInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategorySelectActivity extends BaseActivity {

	private static final int MSG_REFRESH_FIRSTLIST = 0xad0011;
	private static final int MSG_REFRESH_SECLIST = 0xad0013;
	/**
	 * -1 means no row is picked, so no row is highlighted and no second list can match before the
	 * first tap.
	 */
	private int _focusFirst = -1;
	private int _focusSecond = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_select);
		// Must run before the worker thread below starts, because initialDatas posts through
		// _handler.
		initialHandler();
		initialView();
		new Thread() {
			public void run() {
				initialDatas();
			}
		}.start();
	}
	
	/**
	 * Both lists are only refilled in place on the UI thread, so each adapter keeps pointing at
	 * the same object.
	 */
	private List<Map<String, Object>> _firdatasList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> _secdatasList = new ArrayList<Map<String, Object>>();
	private ListView _bigClsListV = null;
	private ListView _secClsListV = null;
	private Handler _handler = null;
	
	private void initialDatas() {
		List<Map<String, Object>> titlesList = AWLocalInterface.querySelectDbHome(getBaseContext());
		
		Message msg = _handler.obtainMessage(MSG_REFRESH_FIRSTLIST, titlesList);
		msg.sendToTarget();
	}

	/**
	 * Runs on a worker thread. It posts the cached list first so something shows at once. The
	 * network list then replaces it only if it is non-empty, so an empty network result keeps the
	 * cached rows on screen. Each list carries the picked first-level position, so the handler
	 * drops lists of a row that is no longer picked.
	 */
	@SuppressWarnings("unchecked")
	private void initialSecDatas(Map<String, Object> sitem, int position) {
		
		// Each row must carry an Integer "drawable". A value of -1 takes the domain from the row's
		// "dataval", and an id not listed keeps the default set on the next line.
		int drawable = (Integer)sitem.get("drawable");
		String domain = "手机";
		switch(drawable) {
		case -1:
			domain = String.valueOf(sitem.get("dataval"));
			break;
		case R.drawable.hp_icon_phone:
			domain = "手机";
			break;
		case R.drawable.hp_icon_pad:
			domain = "平板";
			break;
		case R.drawable.hp_icon_pc:
			domain = "电脑";
			break;
		case R.drawable.hp_icon_xc:
			domain = "校车";
			break;
		case R.drawable.hp_icon_kc:
			domain = "卡车";
			break;
		case R.drawable.hp_icon_jd:
			domain = "家电";
			break;
		case R.drawable.hp_icon_gcjx:
			domain = "工程机械";
			break;
		case R.drawable.hp_icon_gcc:
			domain = "工程车";
			break;
		case R.drawable.hp_icon_fc:
			domain = "房车";
			break;
		case R.drawable.hp_icon_dc:
			domain = "电动汽车";
			break;
		case R.drawable.hp_icon_car:
			domain = "轿车";
			break;
		default: 
			break;
		}
		Context context = getBaseContext();
		// These domains have an extra sub-category level
		if ("工程机械".equals(domain) || "卡车".equals(domain) || "电动汽车".equals(domain) || "家电".equals(domain)) {
			// datatype 2 is the request for these domains. Marking the picked row with "hasSec"
			// changes the map that _firdatasList also holds.
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("domain", domain);
			param.put("datatype", 2);
			sitem.put("hasSec", true);
			List<Map<String, Object>> temp_logosList = AWNetworkInterface.mendLogosList4HttpCache(getBaseContext(), param);
			for (int i = 0; i < temp_logosList.size(); i++) {
				Map<String, Object> item = temp_logosList.get(i);
				item.put("ftitle", sitem.get("title"));
			}
			// arg1 carries the picked position so the handler can compare it with _focusFirst.
			Message msg = _handler.obtainMessage(MSG_REFRESH_SECLIST, position, 0, temp_logosList);
			msg.sendToTarget();
			
			// A blocking network call, which is why this method runs off the UI thread.
			temp_logosList = AWNetworkInterface.mendLogosList4Http(context, param);
			if (temp_logosList.size() > 0) {
				for (int i = 0; i < temp_logosList.size(); i++) {
					Map<String, Object> item = temp_logosList.get(i);
					item.put("ftitle", sitem.get("title"));
				}
				msg = _handler.obtainMessage(MSG_REFRESH_SECLIST, position, 0, temp_logosList);
				msg.sendToTarget();
			}
			// Returning here keeps the datatype 1 request below from also running.
			return;
		}
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("domain", domain);
		// Each row gets "stitle" from the picked row's "dataval". "ftitle" is inherited from the
		// picked row, falling back to its "title": a picked row titled X with no "ftitle" gives
		// every logo "ftitle" X.
		param.put("datatype", 1);
		List<Map<String, Object>> temp_logosList = AWNetworkInterface.mendLogosList4HttpCache(context, param);
		for (int i = 0; i < temp_logosList.size(); i++) {
			Map<String, Object> item = temp_logosList.get(i);
			item.put("stitle", sitem.get("dataval"));
			item.put("ftitle", sitem.get("ftitle"));
			if (sitem.get("ftitle") == null) {
				item.put("ftitle", sitem.get("title"));
			}
		}
		Message msg = _handler.obtainMessage(MSG_REFRESH_SECLIST, position, 0, temp_logosList);
		msg.sendToTarget();
		
		temp_logosList = AWNetworkInterface.mendLogosList4Http(context, param);
		if (temp_logosList.size() > 0) {
			for (int i = 0; i < temp_logosList.size(); i++) {
				Map<String, Object> item = temp_logosList.get(i);
				item.put("stitle", sitem.get("dataval"));
				item.put("ftitle", sitem.get("ftitle"));
				if (sitem.get("ftitle") == null) {
					item.put("ftitle", sitem.get("title"));
				}
			}
			msg = _handler.obtainMessage(MSG_REFRESH_SECLIST, position, 0, temp_logosList);
			msg.sendToTarget();
		}
	}
	
	private void initialView() {
		_bigClsListV = (ListView)findViewById(R.id.big_class_listv);
		_bigClsListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Focus is set before anything is posted, so the redraw highlights the new row and
				// any second list still loading for the old row is dropped.
				_focusFirst = position;
				_focusSecond = -1;
				@SuppressWarnings("unchecked")
				final Map<String, Object> item = (Map<String, Object>)parent.getItemAtPosition(position);
				// A copy is posted because the handler clears _firdatasList before adding.
				// Posting the field itself would empty it. The repost redraws the new
				// highlight. The copy is made here, on the UI thread that alone refills the list.
				final List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
				tempList.addAll(_firdatasList);
				// initialSecDatas does network calls, so it runs on a new thread. The first-list
				// repost is sent before those calls start.
				new Thread() {
					public void run() {
						Message msg = _handler.obtainMessage(MSG_REFRESH_FIRSTLIST, tempList);
						msg.sendToTarget();
						initialSecDatas(item, position);
					}
				}.start();
				
			}  
			
		});
		
		_secClsListV = (ListView)findViewById(R.id.sec_class_listv);
		_secClsListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only records the position for ThrAdapter's next getView; nothing is notified
				// here.
				_focusSecond = position;
			}
			
		});
		
	}
	
	private void initialHandler() {
		// A Handler built without a Looper binds to the calling thread, which is the main thread
		// in onCreate, so handleMessage may touch views.
		_handler = new Handler(new Handler.Callback() {

			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what) {
				case MSG_REFRESH_FIRSTLIST:
					List<Map<String, Object>> tempList = (List<Map<String, Object>>)msg.obj;
					// The list is cleared and refilled in place rather than replaced, so the
					// adapter set on the first message keeps seeing current data.
					_firdatasList.clear();
					_firdatasList.addAll(tempList);
					BaseAdapter adapter = (BaseAdapter)_bigClsListV.getAdapter();
					// The first message creates the adapter. Later messages only invalidate it,
					// and it redraws using the current focus.
					if (adapter == null) {
						adapter = new ThrAdapter(getBaseContext(), _firdatasList);
						_bigClsListV.setAdapter(adapter);
					} else {
						adapter.notifyDataSetInvalidated();
					}
					break;
				case MSG_REFRESH_SECLIST:
					// A list loaded for an earlier first-level pick is dropped.
					if (msg.arg1 != _focusFirst) {
						break;
					}
					ViewGroup vg = (ViewGroup)_secClsListV.getParent();
					// The second list's container is shown only once a list for the current pick
					// is accepted.
					vg.setVisibility(View.VISIBLE);
					List<Map<String, Object>> tempList_sec = (List<Map<String, Object>>)msg.obj;
					_secdatasList.clear();
					_secdatasList.addAll(tempList_sec);
					BaseAdapter adapter_sec = (BaseAdapter)_secClsListV.getAdapter();
					if (adapter_sec == null) {
						adapter_sec = new ThrAdapter(getBaseContext(), _secdatasList);
						_secClsListV.setAdapter(adapter_sec);
					} else {
						adapter_sec.notifyDataSetInvalidated();
					}
					break;
				}
				return true;
			}
		});
	}
	
	/**
	 * Backs both lists. A row is treated as first-level when it has a "title" and as second-level
	 * otherwise, which decides its text and which focus field highlights it.
	 */
	class ThrAdapter extends BaseAdapter {

		private Context _context = null;
		private List<Map<String, Object>> _datasList = null;
		private LayoutInflater _inflater = null;
		
		public ThrAdapter(Context context, List<Map<String, Object>> datasList) {
			_context = context;
			_datasList = datasList;
			_inflater = LayoutInflater.from(_context);
		}

		@Override
		public int getCount() {
			return _datasList.size();
		}

		@Override
		public Object getItem(int position) {
			return _datasList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A position-derived id, e.g. position 2 gives 2*173*2 + 2*221 = 1134, and position 0
			// gives 0.
			return position * 173 * position + position * 221;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Map<String, Object> item = _datasList.get(position);
			
			View view = null;
			// A recycled row view is reused, so its background is reset on every call below.
			if (convertView == null) {
				view = _inflater.inflate(R.layout.adapter_sencodcls_item, null);
			} else {
				view = convertView;
			}
			String text = null;
			// The text value must be a String or the cast throws ClassCastException.
			if (item.get("title") != null) {
				text = (String)item.get("title");
				if (_focusFirst == position) {
					view.setBackgroundColor(getResources().getColor(R.color.white2));
					
				} else {
					view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
			} else {
				text = (String)item.get("dataval");
				if (_focusSecond == position) {
					view.setBackgroundColor(getResources().getColor(R.color.white3));
					
				} else {
					view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
			}
			TextView textV = (TextView)view.findViewById(R.id.txtView);
			textV.setText(text);
			
			return view;
		}
		
		
	}

}
