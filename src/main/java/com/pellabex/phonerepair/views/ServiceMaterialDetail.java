/*
 * Shows six identical rows of either service or material details, chosen by the "IntentType" extra
 * (1 or 2), under a title taken from the "Title" extra. onCreate builds the title and header row,
 * then creates the handler, and only then starts a worker thread, because initialData posts its
 * finished row list through _handler. The handler runs on the thread that created it, which is the
 * UI thread here. It copies the rows into _datas and then either builds a SimpleAdapter for the
 * list or tells the existing one to refresh.
 */
package com.pellabex.phonerepair.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pellabex.phonerepair.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceMaterialDetail extends BaseActivity
{
	/**
	 * Created in initialHandler before the worker thread starts; initialData reads it, so it must
	 * not be null by then.
	 */
	private Handler _handler = null;
	/**
	 * The adapter is given this exact list, so later updates change its contents in place rather
	 * than replacing the reference.
	 */
	private List<Map<String, Object>> _datas = new ArrayList<Map<String,Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_material);
		
		initialView();
		initialHandler();
		
		// Rows are built off the UI thread; the only thing that comes back is the message posted
		// to _handler.
		new Thread()
		{
			public void run()
			{
				initialData();
			};
		}.start();
	}

	private void initialView()
	{
		TextView titleT = (TextView) findViewById(R.id.title_txt);
		String title = getIntent().getStringExtra("Title");
		titleT.setText(title);
		
		LinearLayout panel = (LinearLayout)findViewById(R.id.list_panel);
		// Type 1 puts the service row layout and type 2 the material row layout at the top of the
		// panel, matching the rows below; any other type adds nothing.
		int type = getIntent().getIntExtra("IntentType", 0);
		switch (type)
		{
		case 1:
			{
				panel.addView(View.inflate(getBaseContext(), R.layout.adapter_service_item, null), 0);
			}break;
		case 2:
			{
				panel.addView(View.inflate(getBaseContext(), R.layout.adapter_material_item, null), 0);
			}break;
		}
	}
	
	private void initialHandler()
	{
		_handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				switch (msg.what)
				{
				// data prepared by initialData
				case 11197697:
					{
						// Unchecked cast, which relies on initialData always sending a List of row
						// maps as msg.obj.
						List<Map<String, Object>> tempDatas = (List<Map<String, Object>>)msg.obj;
						// Clearing and refilling keeps the same list object that the SimpleAdapter
						// holds, so notifyDataSetChanged sees the new rows.
						_datas.clear();
						_datas.addAll(tempDatas);
						
						ListView listV = (ListView) findViewById(R.id.listV);
						BaseAdapter adapter = (BaseAdapter) listV.getAdapter();
						
						int type = getIntent().getIntExtra("IntentType", 0);
						// On the first delivery no adapter exists yet. The type cannot be anything
						// but 1 or 2 here, because initialData returns without posting for other
						// types.
						if (null == adapter)
						{
							switch (type)
							{
							case 1:
								{
									// These keys must match the ones initialData writes, and each
									// key pairs by position with the view id in the array below.
									// For example, "WXPrice" fills weixiu_price.
									String[] serviceTitles = {"WXService", "WXPrice", "WXYouhui", 
											"WXIntro", "WXMark"};
									adapter = new SimpleAdapter(
											getBaseContext(), 
											_datas, 
											R.layout.adapter_service_item, 
											serviceTitles, 
											new int[]{R.id.weixiu_service, R.id.weixiu_price, R.id.weixiu_youhui, 
														R.id.weixiu_intro, R.id.weixiu_mark});
								}break;
							case 2:
								{
									String[] materialTitles = {"WXMaterial", "WXCJ", "WXSYJX", 
											"WXPPrice", "WXKuCun", "WXMark"};
									adapter = new SimpleAdapter(
											getBaseContext(), 
											_datas, 
											R.layout.adapter_material_item, 
											materialTitles, 
											new int[]{R.id.weixiu_pjname, R.id.weixiu_cj, R.id.weixiu_syjx, 
														R.id.weixiu_pprice, R.id.weixiu_kucun, R.id.weixiu_mark});
								}break;
							}
							
							listV.setAdapter(adapter);
						}
						else
						{
							// Any later delivery reuses the adapter already bound to _datas.
							adapter.notifyDataSetChanged();
						}
						
					}break;
				}
				// Returning true marks every message as handled, including codes other than the
				// one above.
				return true;
			}
		});
	}
	
	/**
	 * Runs on the worker thread and builds the rows from string resources for the current type.
	 */
	private void initialData()
	{
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		int type = getIntent().getIntExtra("IntentType", 0);
		switch (type)
		{
		case 1:
			{
				String[] serviceTitles = {"WXService", "WXPrice", "WXYouhui", 
						"WXIntro", "WXMark"};
				int[] serviceContentRes = {R.string.weixiu_service, R.string.weixiu_price, R.string.weixiu_youhui, 
						R.string.weixiu_intro, R.string.weixiu_mark};
				// The row count is fixed at six, and every row gets the same resource strings.
				// Type 1 yields six maps of five entries; type 2 yields six maps of six.
				for (int i = 0; i < 6; i++)
				{
					Map<String, Object> item = new HashMap<String, Object>();
					list.add(item);
					
					// Index j pairs each key with the resource id at the same position, so both
					// arrays must stay the same length.
					for (int j = 0; j < serviceTitles.length; j++)
					{
						item.put(serviceTitles[j], getString(serviceContentRes[j]));
					}
				}
			}break;
		case 2:
			{
				String[] materialTitles = {"WXMaterial", "WXCJ", "WXSYJX", 
						"WXPPrice", "WXKuCun", "WXMark"};
				int[] materialContentRes = {R.string.weixiu_pjname, R.string.weixiu_cj, R.string.weixiu_syjx, 
						R.string.weixiu_pprice, R.string.weixiu_kucun, R.string.weixiu_mark};
				for (int i = 0; i < 6; i++)
				{
					Map<String, Object> item = new HashMap<String, Object>();
					list.add(item);
					
					for (int j = 0; j < materialTitles.length; j++)
					{
						item.put(materialTitles[j], getString(materialContentRes[j]));
					}
				}
			}break;
		default:
			// For any other type nothing is posted, so _datas stays empty and no adapter is ever
			// set.
			return;
		}
		
		// The list travels as msg.obj, and sendToTarget hands it to _handler's callback on the UI
		// thread.
		Message msg = _handler.obtainMessage(11197697, list);
		msg.sendToTarget();
	}

}
