/*
 * Shows phone models found either by filter arguments or by a keyword, split by network type
 * through a radio group. onCreate sets up the handler and views. initialData then starts a worker
 * thread that calls AWLocalInterface.mobileKeyword4HttpList and posts the list for the checked
 * radio button as message 4353; every radio change reruns the query. Tapping a row opens
 * PhoneDetail, or, when the "Type" extra is "select_device", returns the chosen model's fields to
 * the caller. PhonesAdapter draws title rows and model rows, and its button passes a model to
 * AWLocalInterface.addDbPhone.
 */
package com.pellabex.phonerepair.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pellabex.phonerepair.controls.AWEnvironments;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.ImageManagerNetwork;
import com.pellabex.phonerepair.views.phone.PhoneDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectResult extends BaseActivity {

	private RadioGroup _nettypeRg = null;
	private Handler _handler = null;
	/**
	 * Backing list shared by reference with PhonesAdapter and refilled in place.
	 */
	List<Map<String, Object>> _mobiles = new ArrayList<Map<String, Object>>();

	// 重载
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_result);
		// 处理消息
		initialHandler();
		// 初始化组件
		initialView();
		// 初始化数据
		initialData();
	}

	// 初始化组件
	private void initialView() {
		ListView listV = (ListView) findViewById(R.id.listV);
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
				// 选择设备时回传所选手机
				if ("select_device".equals(getIntent().getStringExtra("Type"))) {
					String termid = (String) item.get("goodsid");
					String termname = (String) item.get("goodsname");
					String brandname = (String) item.get("brandname");
					// pubprice goes through String.valueOf, so a missing price is returned as the
					// text "null".
					String pubprice = String.valueOf(item.get("pubprice"));
					String pic1 = (String) item.get("pic1");
					// 回传
					Intent dataIntent = new Intent();
					dataIntent.putExtra("goodsid", termid);
					dataIntent.putExtra("goodsname", termname);
					dataIntent.putExtra("brandname", brandname);
					dataIntent.putExtra("pubprice", pubprice);
					dataIntent.putExtra("pic1", pic1);
					// Result code 0 is returned together with these extras.
					setResult(0, dataIntent);
					// 结束当前页面
					finish();
				} else {
					Intent intent = new Intent(SelectResult.this, PhoneDetail.class);
					intent.putExtra("goodsid", (String) item.get("goodsid"));
					startActivity(intent);
				}
			}

		});
		_nettypeRg = (RadioGroup) findViewById(R.id.nettype_radiog);
		_nettypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each change starts a new worker thread and runs a fresh query.
				initialData();
			}
		});
	}

	// 消息处理
	private void initialHandler() {
		_handler = new Handler(new Handler.Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// 根据型号查询的结果
				case 4353:
					List<Map<String, Object>> tempMobiles = (List<Map<String, Object>>) msg.obj;
					_mobiles.clear();
					_mobiles.addAll(tempMobiles);
					ListView listV = (ListView) findViewById(R.id.listV);
					BaseAdapter adapter = (BaseAdapter) listV.getAdapter();
					// The first result creates PhonesAdapter over _mobiles. Later results only
					// notify it.
					if (adapter == null) {
						adapter = new PhonesAdapter(SelectResult.this.getBaseContext(), _mobiles);
						listV.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	// 初始化数据
	private void initialData() {
		new Thread() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				List<Map<String, Object>> tempMobiles = null;
				// SelectArgs takes precedence over the keyword. If neither extra is present,
				// tempMobiles stays null and nothing is posted.
				String[] selectArgs = getIntent().getStringArrayExtra("SelectArgs");
				String keyword = getIntent().getStringExtra("Keywrod");
				if (selectArgs != null) {
					// Keys match selectArgs by index. values has the length of selectArgs, so
					// fewer arguments send fewer values.
					String[] keys = new String[] { "brandname", "pubpricebegin", "pubpriceend", "scrnsizebegin", "scrnsizeend", "nettype2", "sysid",
							"issuedate" };
					Object[] values = new Object[selectArgs.length];
					for (int i = 0; i < values.length; i++) {
						values[i] = selectArgs[i];
					}
					if (values.length > 2) {
						// Indices 1 and 2 become Integer, and indices 3 and 4 become Double. A
						// non-numeric string throws NumberFormatException on the worker thread.
						values[1] = Integer.valueOf((String) values[1]);
						values[2] = Integer.valueOf((String) values[2]);
					}
					if (values.length > 4) {
						values[3] = Double.valueOf((String) values[3]);
						values[4] = Double.valueOf((String) values[4]);
					}
					Map<String, Object> result = AWLocalInterface.mobileKeyword4HttpList(getBaseContext(), keys, values);
					// 根据radiobutton的选择
					if (_nettypeRg.getCheckedRadioButtonId() == R.id.all) {
						tempMobiles = (List<Map<String, Object>>) result.get("AllList");
					} else if (_nettypeRg.getCheckedRadioButtonId() == R.id.yidong) {
						tempMobiles = (List<Map<String, Object>>) result.get("YidongList");
					} else if (_nettypeRg.getCheckedRadioButtonId() == R.id.dianxin) {
						tempMobiles = (List<Map<String, Object>>) result.get("DianxinList");
					} else if (_nettypeRg.getCheckedRadioButtonId() == R.id.liantong) {
						tempMobiles = (List<Map<String, Object>>) result.get("LiantongList");
					}
				} else if (keyword != null) {
					String[] keys = new String[] { "keyword" };
					Object[] values = new Object[] { keyword };
					Map<String, Object> result = AWLocalInterface.mobileKeyword4HttpList(getBaseContext(), keys, values);
					// 根据radiobutton的选择
					if (_nettypeRg.getCheckedRadioButtonId() == R.id.all) {
						tempMobiles = (List<Map<String, Object>>) result.get("AllList");
					} else if (_nettypeRg.getCheckedRadioButtonId() == R.id.yidong) {
						tempMobiles = (List<Map<String, Object>>) result.get("YidongList");
					} else if (_nettypeRg.getCheckedRadioButtonId() == R.id.dianxin) {
						tempMobiles = (List<Map<String, Object>>) result.get("DianxinList");
					} else if (_nettypeRg.getCheckedRadioButtonId() == R.id.liantong) {
						tempMobiles = (List<Map<String, Object>>) result.get("LiantongList");
					}
				}

				// A null list posts nothing, so the previous rows stay.
				if (tempMobiles != null) {
					Message msg = _handler.obtainMessage(4353, tempMobiles);
					msg.sendToTarget();
				}
			}
		}.start();
	}

	// 适配器
	class PhonesAdapter extends BaseAdapter {

		/**
		 * Holds the list it was given, so refills of _mobiles show after notifyDataSetChanged.
		 */
		private List<Map<String, Object>> _datas = null;
		private Context _context = null;
		private LayoutInflater _inflater = null;
		// 给手机添加事件
		private View.OnClickListener onClick = null;

		public PhonesAdapter(Context context, List<Map<String, Object>> list) {
			_datas = list;
			_context = context;
			_inflater = LayoutInflater.from(context);
			// One listener serves every row; it reads the row's map from the view tag set in
			// getView.
			onClick = new View.OnClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onClick(View v) {
					Map<String, Object> item = (Map<String, Object>) v.getTag();
					int resmsg = 0;
					if (item != null) {
						// A positive id shows the success message and -22 and -33 each select
						// their own message. Any other value shows the failure message.
						long id = AWLocalInterface.addDbPhone(item, _context);
						resmsg = R.string.duibi_msg_failue;
						if (id > 0) {
							resmsg = R.string.duibi_msg_success;
						} else if (id == -22) {
							resmsg = R.string.duibi_msg_more;
						} else if (id == -33) {
							resmsg = R.string.duibi_msg_over;
						}
						Toast.makeText(_context, resmsg, Toast.LENGTH_SHORT).show();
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
			// Ids depend on position only; for example, position 2 gives 43741 + 6 + 4 = 43751.
			return 43741 + position * 3 + position * position;
		}

		@Override
		public View getView(int position, View convertV, ViewGroup parent) {
			Map<String, Object> item = _datas.get(position);
			// Rows whose "type" is "//title//" use the header layout.
			if ("//title//".equals(item.get("type"))) {
				// R.id.icon exists only in the model row layout, so its presence tells which
				// layout a recycled view has. A view of the wrong kind is replaced by a newly
				// inflated one.
				if (convertV == null || convertV.findViewById(R.id.icon) != null)
					convertV = _inflater.inflate(R.layout.adapter_phonemodle_title, parent, false);
				TextView titleT = (TextView) convertV.findViewById(R.id.header_text);
				titleT.setText(String.valueOf(item.get("title")));
			} else {
				if (convertV == null || convertV.findViewById(R.id.icon) == null)
					convertV = _inflater.inflate(R.layout.adapter_phone_item, parent, false);
				TextView nameT = (TextView) convertV.findViewById(R.id.brandname);
				TextView priceT = (TextView) convertV.findViewById(R.id.brandprice);
				String name = (String) item.get("goodsname");
				nameT.setText(name);
				String pubPrice = String.valueOf(item.get("pubprice")) + getString(R.string.yuan);
				// A missing price produces "null" plus the unit, which is replaced by "~".
				pubPrice = pubPrice.replace("null" + getString(R.string.yuan), "~");
				priceT.setText(pubPrice);
				ImageView imgV = (ImageView) convertV.findViewById(R.id.icon);
				// PHOTOS_HEAD is prefixed to the "pic1" path, and R.drawable.example and a 100 by
				// 100 size are passed to ImageManagerNetwork.
				String url = AWEnvironments.PHOTOS_HEAD + (String) item.get("pic1");
				ImageManagerNetwork.from(SelectResult.this).displayImage(imgV, url, R.drawable.example, 100, 100);
				// 放置事件
				View dbV = convertV.findViewById(R.id.duibi_btn);
				// The tag carries the row's map to the shared onClick listener.
				dbV.setTag(item);
				dbV.setOnClickListener(onClick);
				// 隐藏界面上的添加手机
				if ("select_device".equals(getIntent().getStringExtra("Type"))) {
					// Visibility is set in both branches because a recycled view may arrive in
					// either state.
					dbV.setVisibility(View.GONE);
				} else {
					dbV.setVisibility(View.VISIBLE);
				}
			}

			return convertV;
		}

	}

}
