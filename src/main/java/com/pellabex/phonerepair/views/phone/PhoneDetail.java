/*
 * Shows one phone's specifications as a grouped, fully expanded list. A worker thread fetches the
 * phone named by the "goodsid" extra through AWLocalInterface.mobileEdit4Http and splits its
 * values into titled groups using three resource arrays. It then posts the groups as message 2.
 * The main-thread Handler copies them into _PhoneDetails, creates or refreshes the adapter, and
 * expands every group.
 */
package com.pellabex.phonerepair.views.phone;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.views.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneDetail extends BaseActivity 
{
	/** 展开列表 */
	private ExpandableListView _phoneModelList = null;
	/**	消息处理者 */
	private Handler _handler = null;
	/** 手机详情数据 */
	private List<Map<String, Object>> _PhoneDetails = new ArrayList<Map<String,Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_detail);	
		
		// The order matters: the list view and the Handler must exist before the loading thread
		// posts message 2 and the callback touches the view.
		initialView();
		initialHandler();
		initialData();
	}
	
	private void initialView()
	{
		_phoneModelList = (ExpandableListView) findViewById(R.id.phone_models_list);
		// A null indicator hides the expand arrow; the groups are still expanded programmatically
		// once the data arrives.
		_phoneModelList.setGroupIndicator(null);//隐藏分组图标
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
					case 2:
						// Each entry is a group map holding "Title" and "ChildList", as built in
						// initialData.
						List<Map<String, Object>> details = (List<Map<String, Object>>) msg.obj;
						_PhoneDetails.clear();
						_PhoneDetails.addAll(details);
						BaseExpandableListAdapter badapter = (BaseExpandableListAdapter) _phoneModelList.getExpandableListAdapter();
						if(badapter == null)
						{
							// The adapter holds a reference to _PhoneDetails, so replacing its
							// contents later shows after notifyDataSetChanged.
							badapter = new PhoneDetailsAdapter(getBaseContext(),_PhoneDetails);
							_phoneModelList.setAdapter(badapter);
						}
						else
						{
							badapter.notifyDataSetChanged();
						}
						// Every group is expanded after each load, so all values are visible
						// without tapping headers.
						for (int i = 0; i < _PhoneDetails.size(); i++) 
						{
							_phoneModelList.expandGroup(i);
						}
						break;
				}
				return true;
			}});
	}
	
	private void initialData()
	{
		new Thread()
		{
			public void run() 
			{
				String termId = getIntent().getStringExtra("goodsid");
				Map<String, Object> result = AWLocalInterface.mobileEdit4Http(getBaseContext(), termId);
				// phones_sorts supplies the group titles. phones_colv and phones_coln are parallel
				// arrays of child labels and result keys, read at the same index.
				String[] titles = getResources().getStringArray(R.array.phones_sorts);
				String[] phoneNames = getResources().getStringArray(R.array.phones_colv);
				String[] phoneKeys = getResources().getStringArray(R.array.phones_coln);
				List<Map<String, Object>> details = new ArrayList<Map<String,Object>>();
				// This holds the child count for each title in order. The counts total 51, so
				// phones_colv and phones_coln must hold at least 51 entries, and phones_sorts may
				// hold at most 7.
				int[] childCounts = {13, 6, 9, 9, 5, 5, 4};
				// index runs across all groups: group 0 uses entries 0 to 12 and group 1 uses 13
				// to 18.
				int index = 0;
				for (int i = 0; i < titles.length; i++) 
				{
					Map<String, Object> gItem = new HashMap<String, Object>();
					details.add(gItem);
					List<Map<String, Object>> childs = new ArrayList<Map<String,Object>>();
					gItem.put("ChildList", childs);
					gItem.put("Title", titles[i]);
					for (int j = 0; j < childCounts[i]; j++)
					{
						Map<String, Object> cItem = new HashMap<String, Object>();
						childs.add(cItem);
						cItem.put("Name", phoneNames[index]);
						// The value is null when the result map lacks the key; getChildView shows
						// that as empty text.
						cItem.put("Value", result.get(phoneKeys[index])); 
						++index;
					}
				}
				Message msg = _handler.obtainMessage(2, details);
				msg.sendToTarget();
			};
		}.start();
	}

	class PhoneDetailsAdapter extends BaseExpandableListAdapter
	{
		/** 数据列表 */
		private List<Map<String, Object>> _dataList = null;
		/** 上下文对象 */
		private Context _context = null;
		/** 布局填充器 */
		private LayoutInflater _inflater = null;
		
		public PhoneDetailsAdapter(Context context, List<Map<String, Object>> dataList)
		{
			_context = context;
			_dataList = dataList;
			_inflater = LayoutInflater.from(context);
		}
		public Object getChild(int groupPosition, int childPosition)
		{
			// Reads the "ChildList" list that initialData stored in each group map.
			List<Map<String, Object>> childList = (List<Map<String, Object>>) _dataList.get(groupPosition).get("ChildList");
			return childList.get(childPosition);
		}
		public long getChildId(int groupPosition, int childPosition)
		{
			// Example: group 1, child 2 gives 1 + 173 + 326 = 500.
			return groupPosition * groupPosition + 173 + childPosition * 163;
		}
		public int getChildrenCount(int groupPosition) 
		{
			List<Map<String, Object>> childList = (List<Map<String, Object>>) _dataList.get(groupPosition).get("ChildList");
			return childList.size();
		}

		public Object getGroup(int groupPosition) 
		{
			return _dataList.get(groupPosition);
		}

		public int getGroupCount() 
		{
			return _dataList.size();
		}

		public long getGroupId(int groupPosition) 
		{
			// Example: group 2 gives 4 + 173 + 326 = 503.
			return groupPosition * groupPosition + 173 + groupPosition * 163;
		}
		
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			if (convertView == null) 
			{
				convertView = _inflater.inflate(R.layout.detail_item, parent, false);
			}

			Map<String, Object> map = (Map<String, Object>) getChild(groupPosition, childPosition);
			TextView titleT = (TextView) convertView.findViewById(R.id.title);
			TextView contentT = (TextView) convertView.findViewById(R.id.content);
			titleT.setText((String) map.get("Name"));
			// String.valueOf turns a null value into "null", and that text is removed, so a
			// missing value displays as empty.
			String value = String.valueOf(map.get("Value")).trim().replace("null", "");
			contentT.setText(value);
			return convertView;
		}
		
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			// A recycled view that contains grid_panel is not reused; a fresh header is inflated
			// in its place.
			if (convertView == null || (convertView.findViewById(R.id.grid_panel) != null))
			{
				convertView = _inflater.inflate(R.layout.adapter_phonemodle_title, parent, false);
			}

			Map<String, Object> map = (Map<String, Object>) getGroup(groupPosition);
			TextView titleT = (TextView) convertView.findViewById(R.id.header_text);
			titleT.setText(map.get("Title").toString());
			return convertView;
		}
		@Override
		public boolean hasStableIds() 
		{
			// Ids are not declared stable, so the list does not rely on them to keep views across
			// data changes.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) 
		{
			// Child rows cannot be selected or clicked.
			return false;
		}
	}
}
