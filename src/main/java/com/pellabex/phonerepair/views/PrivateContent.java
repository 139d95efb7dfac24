/*
 * Shows a list whose first row is a grid of the records from AWLocalInterface.querySelectDbHome,
 * followed by one row for each record from queryAllDbHome whose is_select is not "0". onStart and
 * every tap start a background thread that runs refreshDatas, which builds a new list and posts it
 * as a MSG_REFRESHLIST message. The handler then copies that list into _datasList on the main
 * thread and either creates the adapter or notifies it. Tapping a row's plus view writes "0" for
 * that record's id, and tapping a grid cell writes "1"; each write is followed by another refresh.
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateContent extends BaseActivity {
	/**
	 * Built in onCreate on the main thread, so messages posted from worker threads are handled on
	 * the main thread, where the views may be changed.
	 */
	private Handler _handler = null;
	private ListView _listV = null;
	/**
	 * The single list the adapter holds; the handler refills it in place so the adapter keeps
	 * pointing at the same object.
	 */
	private List<Map<String, Object>> _datasList = new ArrayList<Map<String, Object>>();
	private static final int MSG_REFRESHLIST = 11390977;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.private_content);

		initialHandler();
		initialView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so coming back to the screen reloads from the database, and the
		// queries stay off the main thread.
		new Thread() {
			public void run() {
				refreshDatas();
			}
		}.start();
	}

	private void initialHandler() {
		_handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				switch (message.what) {
				case MSG_REFRESHLIST:
					// obj is the list refreshDatas built; its contents are copied rather than
					// assigning the field, because the adapter already holds _datasList.
					List<Map<String, Object>> tempList = (List<Map<String, Object>>) message.obj;
					_datasList.clear();
					_datasList.addAll(tempList);
					BaseAdapter adapter = (BaseAdapter) _listV.getAdapter();
					// Only the first message creates the adapter; every later one just notifies
					// it.
					if (adapter == null) {
						adapter = new PrivateContentAdapter(getBaseContext(),
								_datasList);
						_listV.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					break;
				}
				return true;
			}
		});
	}

	private void initialView() {
		_listV = (ListView) findViewById(R.id.listV);
	}

	private void refreshDatas() {
		// 加载父数据
		List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
		Map<String, Object> fitem = new HashMap<String, Object>();
		// 添加一条首行数据
		tempList.add(fitem);
		List<Map<String, Object>> allList = AWLocalInterface.queryAllDbHome(getBaseContext());
		for (int i = 0; i < allList.size(); i++) {
			Map<String, Object> item = allList.get(i);
			// Only the exact string "0" drops a record: "1", a missing value (null) or an Integer
			// 0 all fail equals and are kept.
			if(!"0".equals(item.get("is_select"))){
				tempList.add(item);
			}
		}

		// 加载子数据 - 特权
		List<Map<String, Object>> selectList = AWLocalInterface.querySelectDbHome(getBaseContext());
		// fitem is already in tempList, so adding the child list now still reaches row 0 because
		// both refer to the same map.
		fitem.put("ChildList", selectList);

		// refreshDatas runs on worker threads, so the list goes to the handler instead of touching
		// the ListView here.
		Message msg = _handler.obtainMessage(MSG_REFRESHLIST, tempList);
		msg.sendToTarget();
	}

	class PrivateContentAdapter extends BaseAdapter {
		private List<Map<String, Object>> _datas = null;
		private Context _context = null;
		private LayoutInflater _inflater = null;
		private View.OnClickListener onClick = null;
		private AdapterView.OnItemClickListener _onItemClick = null;

		public PrivateContentAdapter(Context context,
				List<Map<String, Object>> list) {
			_datas = list;
			_context = context;
			_inflater = LayoutInflater.from(context);
			// The clicked view carries its record as a tag set in getView; a view with no tag does
			// nothing.
			onClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Map<String, Object> item = (Map<String, Object>) v
							.getTag();
					if (item != null) {
						new Thread() {
							public void run() {
								int sort = (int) item.get("sort");
								// 设置数据为未选择状态
								AWLocalInterface.updateDbHome(
										String.valueOf(item.get("id")), "0",
										_context);
								refreshDatas();
							}
						}.start();
					}
				}
			};

			_onItemClick = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 如果非首行时
					if (position != 0) {
						final Map<String, Object> item = (Map<String, Object>) parent
								.getItemAtPosition(position);
						new Thread() {
							public void run() {
								int sort = (int) item.get("sort");
								// 设置数据为选择状态
								AWLocalInterface.updateDbHome(
										String.valueOf(item.get("id")), "1",
										_context);
								refreshDatas();
							}
						}.start();
					}
				}
			};
		}

		@Override
		public int getCount() {
			return _datas.size();
		}

		@Override
		public Object getItem(int position) {
			return _datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are derived from position only; for example position 2 gives 43741 + 6 + 4 =
			// 43751.
			return 43741 + (position * 3) + (position * position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> item = _datas.get(position);
			// A recycled view may come from the other layout, so it is reused only if it contains
			// private_grid; otherwise the grid layout is inflated.
			if (position == 0) {
				if (convertView == null
						|| convertView.findViewById(R.id.private_grid) == null) {
					convertView = _inflater.inflate(
							R.layout.adapter_private_firstv, parent, false);
				}

				List<Map<String, Object>> selectList = (List<Map<String, Object>>) item
						.get("ChildList");
				// When the selected list is null, the grid is not touched; an empty one empties it.
				if (selectList != null) {
					GridView gridV = (GridView) convertView
							.findViewById(R.id.private_grid);
					// A fresh SimpleAdapter is set on each bind, showing each child's "title" in
					// R.id.txt.
					gridV.setAdapter(new SimpleAdapter(_context, selectList,
							R.layout.adapter_private_grid_item,
							new String[] { "title" }, new int[] { R.id.txt }));
					gridV.setOnItemClickListener(_onItemClick);
				}
			} else {
				// Same reuse test for ordinary rows, keyed on private_itempanel.
				if (convertView == null
						|| convertView.findViewById(R.id.private_itempanel) == null) {
					convertView = _inflater.inflate(
							R.layout.adapter_private_item, parent, false);
				}

				TextView titleV = (TextView) convertView
						.findViewById(R.id.txtView);
				// A record with no title shows the text "null", since String.valueOf turns null
				// into that word.
				titleV.setText(String.valueOf(item.get("title")));

				convertView.findViewById(R.id.plusView).setTag(item);
				convertView.findViewById(R.id.plusView).setOnClickListener(
						onClick);
			}
			return convertView;
		}
	}
}
