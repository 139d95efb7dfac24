/*
 * Lets the user pick a phone model and returns it to the calling activity. A background thread
 * loads the brand list and groups it by initial letter, with a hot-brands group first, into an
 * expandable list. Choosing a brand fetches that brand's phones, filtered by the checked
 * network-type radio button, into a second list. Worker threads never touch views: they post
 * Messages to _handler, whose callback refills the shared lists and notifies the adapters. A
 * keyword search either opens SelectResult, whose pick is passed back unchanged, or shows a dialog
 * when nothing matches.
 */
package com.pellabex.phonerepair.views.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.pellabex.phonerepair.controls.AWEnvironments;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.AWDialogManager;
import com.pellabex.phonerepair.models.DectorTextView;
import com.pellabex.phonerepair.models.FixGridLayout;
import com.pellabex.phonerepair.models.ImageManagerNetwork;
import com.pellabex.phonerepair.models.PhonesListPanel;
import com.pellabex.phonerepair.views.BaseActivity;
import com.pellabex.phonerepair.views.SelectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneModels extends BaseActivity
{
	/**
	 * Its checked button id picks which sub-list of a brand's phone result is shown, and any
	 * change reloads the phones of the last chosen brand.
	 */
	private RadioGroup _nettypeRg = null;
	private int _oldPosition = -1;
	private int _firstItem = -1;
	private ExpandableListView _phoneModelList = null;
	private ListView _listV = null;
	private Handler _handler = null;
	/**
	 * Group entries for PhoneModelsAdapter, each holding a "Title" string and a "ChildList" of
	 * brand maps. The adapter keeps this same list object, so message 1 replaces its contents in
	 * place rather than assigning a new list.
	 */
	private List<Map<String, Object>> _logoslist = new ArrayList<Map<String, Object>>();
	/**
	 * Brand map used by the latest phone fetch, so a radio change (which passes null) can refetch
	 * the same brand.
	 */
	private Map<String, Object> _lastItem = null;
	/**
	 * Backing list of PhonesAdapter, refilled in place by message 3 for the same reason as
	 * _logoslist.
	 */
	private List<Map<String, Object>> _phonesList = new ArrayList<Map<String, Object>>();
	
	/**
	 * The layout must be set before onCreateView, because onCreateView looks up every view through
	 * R.id.rootView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
     	setContentView(R.layout.phone_models);
     	onCreateView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 2771: result from the SelectResult search screen
		if(requestCode == 2771 && data!=null)
		{
			// Copies the five extras into a fresh intent with result code 0, the same shape the
			// phone-list click returns, so the caller sees one format whether the phone was picked
			// here or through search.
			String termid = data.getStringExtra("goodsid");
			String termname = data.getStringExtra("goodsname");
			String brandname = data.getStringExtra("brandname");
			// String.valueOf turns a missing extra into the text "null" rather than a null extra.
			String pubprice = String.valueOf(data.getStringExtra("pubprice"));
			String pic1 = data.getStringExtra("pic1");
			Intent dataIntent = new Intent();
			dataIntent.putExtra("goodsid", termid);
			dataIntent.putExtra("goodsname", termname);
			dataIntent.putExtra("brandname", brandname);
			dataIntent.putExtra("pubprice", pubprice);
			dataIntent.putExtra("pic1", pic1);
			setResult(0, dataIntent);
			finish();
		}
	}
	
	/**
	 * Gives the inner adapters and the handler a short way to reach this activity as an Activity.
	 */
	private Activity getActivity()
	{
		return this;
	}
	
	public View onCreateView()
	{
		final View view = findViewById(R.id.rootView);
		//手机列表
		_phoneModelList = (ExpandableListView) view.findViewById(R.id.phone_models_list);
		// Hides the expand arrow; groups are kept open by the handler and the group-click listener
		// instead.
		_phoneModelList.setGroupIndicator(null);
		TextView headTitle = (TextView)view.findViewById(R.id.brand_headtitle);
		headTitle.setText(getString(R.string.hot_logos));
		_listV = (ListView)view.findViewById(R.id.listV);
		// A tap on a phone row returns that phone's fields to the caller and closes this screen.
		_listV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				@SuppressWarnings("unchecked")
				Map<String, Object> item = (Map<String, Object>)parent.getItemAtPosition(position);
				
				String termid = (String)item.get("goodsid");
				String termname = (String)item.get("goodsname");
				String brandname = (String)item.get("brandname");
				// pubprice may be stored as a non-string, so it is converted with String.valueOf;
				// a null value becomes "null".
				String pubprice = String.valueOf(item.get("pubprice"));
				String pic1 = (String)item.get("pic1");
				Intent dataIntent = new Intent();
				dataIntent.putExtra("goodsid", termid);
				dataIntent.putExtra("goodsname", termname);
				dataIntent.putExtra("brandname", brandname);
				dataIntent.putExtra("pubprice", pubprice);
				dataIntent.putExtra("pic1", pic1);
				setResult(0, dataIntent);
				finish();
			}
		});
		
		// Returning true consumes every group click, so groups can't be collapsed by the user
		// after message 1 expands them.
		_phoneModelList.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{ 
				return true;
			}
		});
		// A brand tapped in a letter group opens the phone panel titled with the brand and starts
		// loading that brand's phones; returning false lets default child-click handling continue.
		_phoneModelList.setOnChildClickListener(new OnChildClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				PhonesListPanel phonesListP = (PhonesListPanel)view.findViewById(R.id.phonesListPanel);
				phonesListP.setVisibility(View.VISIBLE);
				
				Map<String, Object> item = (Map<String, Object>)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
				
				TextView brandTitle = (TextView)view.findViewById(R.id.brand_title);
				brandTitle.setText((String)item.get("brandname"));
				
				refreshPhonesData(item);
				return false;
			}
		});
		
		// With at most one group held, the handler is created and the brand list is loaded. The
		// handler must exist before initialData starts its thread, because that thread posts to
		// it.
		if(_logoslist.size()<=1)
		{
			this.initialHandler();
			this.initialData();
		}
		else
		{
			// A copy is posted because message 1 clears _logoslist before adding msg.obj; posting
			// _logoslist itself would empty it.
			List<Map<String, Object>> temp_logoslist = new ArrayList<Map<String, Object>>();
			temp_logoslist.addAll(_logoslist);
			Message msg = _handler.obtainMessage(1, temp_logoslist);
			msg.sendToTarget();
		}
		OnClickListener onClick = new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				switch(v.getId())
				{
					case R.id.search_btn:
					{
						EditText keywordEt = (EditText)view.findViewById(R.id.search_edit);
						String keyword = keywordEt.getText().toString().trim();
						// The keyword is stored locally before the remote check, whatever that
						// check finds.
						AWLocalInterface.addSearchWords(keyword, keywordEt.getContext());
						checkKeyword(keyword);
					}break;
				}
			}
		};
		view.findViewById(R.id.search_btn).setOnClickListener(onClick);
		
		_nettypeRg = (RadioGroup)view.findViewById(R.id.nettype_radiog);
		_nettypeRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Passing null makes refreshPhonesData reuse _lastItem with the newly checked
				// network type.
				PhoneModels.this.refreshPhonesData(null);
			}
		});
		return view;
	}
	
	private void initialHandler()
	{
		// The handler is built on the main thread during onCreate, so it is bound to the main
		// Looper and its callback may update views. Message codes: 1 brand groups, 3 phones, 2772
		// hide the ad, plus one code each for search hit and search miss.
		_handler = new Handler(new Handler.Callback()
		{
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg)
			{
				switch(msg.what)
				{
					// brand list loaded
					case 1:
					{
						List<Map<String, Object>> temp_logoslist = (List<Map<String, Object>>)msg.obj;
						_logoslist.clear();
						_logoslist.addAll(temp_logoslist);
						
						BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) _phoneModelList.getExpandableListAdapter();
						// The adapter is created on the first load only; later loads just notify
						// it, since it already holds _logoslist.
						if(adapter == null)
						{
							adapter = new PhoneModelsAdapter(getActivity().getBaseContext(), _logoslist);
							_phoneModelList.setAdapter(adapter);
						}
						else
						{
							adapter.notifyDataSetChanged();
						}
						
						// Expands every group; group 0 has zero children, so expanding it shows
						// only its header grid.
						for(int i=0; i<_logoslist.size(); i++)
						{
							_phoneModelList.expandGroup(i);
						}
						
						// The sibling DectorTextView is bound to the same group list object.
						DectorTextView dectorV = (DectorTextView)((View)_phoneModelList.getParent()).findViewById(R.id.dector_textView);
						dectorV.setBindList(_logoslist);
					}break;
					
					// phone list of a brand loaded
					case 3:
					{
						List<Map<String, Object>> tempMobiles = (List<Map<String, Object>>)msg.obj;
						_phonesList.clear();
						_phonesList.addAll(tempMobiles);
						// Same pattern as message 1: create PhonesAdapter once over _phonesList,
						// then only notify it.
						BaseAdapter badapter = (BaseAdapter)_listV.getAdapter();
						if(badapter == null)
						{
							badapter = new PhonesAdapter(getActivity().getBaseContext(), _phonesList);
							_listV.setAdapter(badapter);
						}
						else
						{
							badapter.notifyDataSetChanged();
						}
					}break;
					
					// keyword search found nothing
					case 88425812:
					{
						AWDialogManager.showDialog(PhoneModels.this, R.string.phoneselectisnull, null);
					}break;
					
					// hide the advertisement view
					case 2772:
					{
						View lview = _listV.getRootView().findViewById(R.id.adverticement);
						// Skipped when the layout has no ad view.
						if(lview!=null)lview.setVisibility(View.GONE);
					}break;
					
					// keyword search found results
					case 4539717:
					{
						// msg.obj carries the keyword that was found to have matches; the request
						// code 2771 routes the pick back through onActivityResult.
						String keyword = (String)msg.obj;
						Intent intent = new Intent(getActivity(), SelectResult.class);  
						intent.putExtra("Keywrod", keyword);
						intent.putExtra("Type", "select_device");//选择设备
				        startActivityForResult(intent, 2771);
					}break;
				}
				// Every message, including unknown codes, is reported as handled.
				return true;
			}
		});
	}
	
	private void initialData()
	{
		new Thread()
		{
			public void run()
			{
				// The network fetch runs on this worker thread so the main thread is not blocked.
				List<Map<String, Object>> logoslist = AWLocalInterface.brandList4Http(getBaseContext(), "手机", 1, null);
				List<Map<String, Object>> temp_logoslist = new ArrayList<Map<String, Object>>();
				// Index 0 is the hot-brands label and the rest are letters matched against each
				// brand's "thefirst" field.
				String[] titles = new String[]{getString(R.string.hot_logos), "A", "B", "C", "D", "E", "F", "G", "H", "I",
											   "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
											   "T", "U", "V", "W", "X", "Y", "Z"};
				// Starts at 1 so the hot label is never matched as a letter. A letter group with
				// no brands is dropped; for example, brands starting A, A and H give an A group of
				// 2 and an H group of 1.
				for(int i=1; i<titles.length; i++)
				{
					List<Map<String, Object>> cDatasList = new ArrayList<Map<String, Object>>();
					Map<String, Object> cItem = new HashMap<String, Object>();
					cItem.put("ChildList", cDatasList);
					cItem.put("Title", titles[i]);
					
					for(int j=0; j<logoslist.size(); j++)
					{
						Map<String, Object> item = logoslist.get(j);
						String firstN = (String)item.get("thefirst");
						if(firstN.equals(titles[i]))
						{
							cDatasList.add(item);
						}
					}
					
					if(cDatasList.size()>0)
					{
						temp_logoslist.add(cItem);
					}
				}
				
				// hot brands group goes first
				List<Map<String, Object>> hot_logos = new ArrayList<Map<String, Object>>();
				Map<String, Object> cItem = new HashMap<String, Object>();
				cItem.put("ChildList", hot_logos);
				cItem.put("Title", titles[0]);
				// The hot group is always inserted at index 0, even when empty, because
				// PhoneModelsAdapter renders group 0 as the hot grid.
				temp_logoslist.add(0, cItem);
				
				for(int j=0; j<logoslist.size(); j++)
				{
					Map<String, Object> item = logoslist.get(j);
					// The null check avoids unboxing a missing flag; a brand with ifhot 1 appears
					// both here and in its letter group.
					if(item.get("ifhot")!=null && (Integer)item.get("ifhot")==1)
					{
						hot_logos.add(item);
					}
				}
				// Both messages are sent from this thread in order, so the ad is hidden only after
				// the brand list has been posted.
				Message msg = _handler.obtainMessage(1, temp_logoslist);
				msg.sendToTarget();
				
				_handler.sendEmptyMessage(2772);
			}
		}.start();
	}
	
	private void checkKeyword(final String keyword)
	{
		new Thread()
		{
			@SuppressWarnings("unchecked")
			public void run()
			{
				String[] keys = new String[]{"keyword"};
				Object[] values = new Object[]{keyword};
				// Only whether "AllList" is non-empty matters here; the matches are not passed on,
				// and SelectResult receives just the keyword.
				List<Map<String, Object>> tempMobiles = (List<Map<String, Object>>)AWLocalInterface.mobileKeyword4HttpList(getBaseContext(), keys, values).get("AllList");
				if(tempMobiles!=null && tempMobiles.size()>0)
				{
					Message msg = _handler.obtainMessage(4539717, keyword);
					msg.sendToTarget();
				}
				else
				{
					_handler.sendEmptyMessage(88425812);
				}
			}
		}.start();
	}
	
	private void refreshPhonesData(final Map<String, Object> item)
	{
		new Thread()
		{
			@SuppressWarnings("unchecked")
			public void run()
			{
				// Brand choice: the given item, else _lastItem, else an empty map whose "brandid"
				// lookup yields null.
				Map<String, Object> tempItem = null;
				if(item!=null)tempItem = item;
				if(item==null)tempItem = new HashMap<String, Object>();
				if(item==null && _lastItem!=null)tempItem = _lastItem;
				Map<String, Object> result = AWLocalInterface.mobileList4HttpList(getBaseContext()
														, new String[]{"brandid"}
														, new String[]{(String)tempItem.get("brandid")});
				// Remembered so that a later radio change refetches this brand.
				_lastItem = tempItem;
				List<Map<String, Object>> temp_phonesList = new ArrayList<Map<String, Object>>();
				// If the checked id matches none of the four buttons, the empty list created above
				// is posted and the phone list is cleared.
				if(_nettypeRg.getCheckedRadioButtonId()==R.id.all)temp_phonesList = (List<Map<String, Object>>)result.get("AllList");
				else if(_nettypeRg.getCheckedRadioButtonId()==R.id.yidong)temp_phonesList = (List<Map<String, Object>>)result.get("YidongList");
				else if(_nettypeRg.getCheckedRadioButtonId()==R.id.dianxin)temp_phonesList = (List<Map<String, Object>>)result.get("DianxinList");
				else if(_nettypeRg.getCheckedRadioButtonId()==R.id.liantong)temp_phonesList = (List<Map<String, Object>>)result.get("LiantongList");
				Message msg = _handler.obtainMessage(3, temp_phonesList);
				msg.sendToTarget();
			}
		}.start();
	}
	
	/**
	 * Group 0 shows its hot brands as a grid inside its header view and reports no children. Every
	 * other group lists its brands as child rows.
	 */
	class PhoneModelsAdapter extends BaseExpandableListAdapter
	{
		private List<Map<String, Object>> _dataList = null;
		private Context _context = null;
		private LayoutInflater _inflater = null;
		
		public PhoneModelsAdapter(Context context, List<Map<String, Object>> dataList)
		{
			_context = context;
			_dataList = dataList;
			_inflater = LayoutInflater.from(_context);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			Map<String, Object> gitem = _dataList.get(groupPosition);
			List<Map<String, Object>> childList = (List<Map<String, Object>>)gitem.get("ChildList");
			return childList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			// Derived from positions only; for example, group 2 child 1 gives 4+163+173=340.
			// hasStableIds returns false, so these ids are not treated as stable.
			return groupPosition*groupPosition+childPosition*163+173;
		}

		@SuppressWarnings("unchecked")
		@Override
		public int getChildrenCount(int groupPosition)
		{
			// the hot brands group shows its items in a grid instead of children
			if(groupPosition==0)return 0;
			
			Map<String, Object> gitem = _dataList.get(groupPosition);
			List<Map<String, Object>> childList = (List<Map<String, Object>>)gitem.get("ChildList");
			return childList.size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return _dataList.get(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			return _dataList.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition*groupPosition+groupPosition*163+173;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
        	View view = null;
    		// Reuses the recycled row when one is given, otherwise inflates a new one.
    		if(convertView==null)
    		{
    			view = _inflater.inflate(R.layout.adapter_brand_item, parent, false);
    		}
    		else
    		{
    			view = convertView;
    		}
			
			Map<String, Object> map = (Map<String, Object>)getChild(groupPosition, childPosition);
			ImageView iconV = (ImageView)view.findViewById(R.id.imgView);
			// The image URL is PHOTOS_HEAD with the brand's "logo" value appended.
			String url = AWEnvironments.PHOTOS_HEAD + (String)map.get("logo");
			ImageManagerNetwork.from(PhoneModels.this.getActivity()).displayImage(iconV, url, R.drawable.example, 150, 50);
			
			TextView titleT = (TextView)view.findViewById(R.id.txtView);
			titleT.setText((String)map.get("brandname"));
			return view;
		}

        @SuppressWarnings("unchecked")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent)
        {
    		View view = null;
        	// The hot header is recognised by its grid_panel view. A recycled letter header lacks
        	// it and is not reused here, and a hot header is not reused for letters, as the check
        	// further down shows.
        	if(groupPosition==0)
        	{
	    		if(convertView==null || convertView.findViewById(R.id.grid_panel)==null)
	    		{
	    			view = _inflater.inflate(R.layout.adapter_hotbrand, parent, false);
	    		}
	    		else
	    		{
	    			view = convertView;
	    		}
        		Map<String, Object> map = (Map<String, Object>)getGroup(groupPosition);
        		TextView titleT = (TextView)view.findViewById(R.id.header_text);
        		titleT.setText(map.get("Title").toString());
        		FixGridLayout fixGrid = (FixGridLayout)view.findViewById(R.id.grid_panel);
        		// Cleared first so re-binding the header doesn't stack a second set of tiles.
        		fixGrid.removeAllViews();
        		// One listener serves every tile; the tapped brand is read back from the tile's
        		// tag.
        		OnClickListener onClick = new OnClickListener()
        		{
					@Override
					public void onClick(View v)
					{
						// The adapter holds no view references, so the phone panel and brand title
						// are found from the list's root view.
						View rootView = parent.getRootView();
						PhonesListPanel phonesListP = (PhonesListPanel)rootView.findViewById(R.id.phonesListPanel);
						phonesListP.setVisibility(View.VISIBLE);
						
						Map<String, Object> item = (Map<String, Object>)v.getTag();
						
						TextView brandTitle = (TextView)rootView.findViewById(R.id.brand_title);
						brandTitle.setText((String)item.get("brandname"));
						
						refreshPhonesData(item);
					}
				};
        		List<Map<String, Object>> childList = (List<Map<String, Object>>)map.get("ChildList");
       			for(int i=0; i<childList.size(); i++)
        		{
       				Map<String, Object> item = childList.get(i);
       				// Tiles are inflated fresh on every bind of the hot header, not recycled.
       				View itemV = _inflater.inflate(R.layout.adapter_hotbrand_item, parent, false);
       				fixGrid.addView(itemV);
       				itemV.setTag(item);
       				itemV.setOnClickListener(onClick);
       				ImageView imgV = (ImageView)itemV.findViewById(R.id.imgView);
       				String url = AWEnvironments.PHOTOS_HEAD + (String)item.get("logo");
       				ImageManagerNetwork.from(PhoneModels.this.getActivity()).displayImage(imgV, url, R.drawable.example, 120, 40);
       				
       				TextView txtV = (TextView)itemV.findViewById(R.id.txtView);
       				txtV.setText((String)item.get("brandname"));
        		}
    		}
    		else
    		{
	    		if(convertView==null || convertView.findViewById(R.id.grid_panel)!=null)
	    		{
	    			view = _inflater.inflate(R.layout.adapter_phonemodle_title, parent, false);
	    		}
	    		else
	    		{
	    			view = convertView;
	    		}
	    		Map<String, Object> map = (Map<String, Object>)getGroup(groupPosition);
	    		TextView titleT = (TextView)view.findViewById(R.id.header_text);
	    		titleT.setText(map.get("Title").toString());
    		}
			return view;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}
	
	/**
	 * Flat list of phones in which some rows are section titles. Title rows and phone rows use
	 * different layouts, told apart by whether R.id.icon exists.
	 */
	class PhonesAdapter extends BaseAdapter
	{
		private List<Map<String, Object>> _datas = null;
		private Context _context = null;
		private LayoutInflater _inflater = null;
		private OnClickListener onClick=null;
		
		public PhonesAdapter(Context context, List<Map<String, Object>> datas)
		{
			_datas = datas;
			_context = context;
			_inflater = LayoutInflater.from(context);
			onClick = new OnClickListener()
			{
				@SuppressWarnings("unchecked")
				public void onClick(View v)
				{
					Map<String, Object> item = (Map<String, Object>)v.getTag();
					if(item!=null)
					{
						long id = AWLocalInterface.addDbPhone(item, _context);
						int resmsg = R.string.duibi_msg_failue;
						if(id>0){resmsg=R.string.duibi_msg_success;}
						else if(id==-22L)resmsg=R.string.duibi_msg_more; 
						else if(id==-33L)resmsg=R.string.duibi_msg_over;
						Toast.makeText(_context, resmsg, Toast.LENGTH_SHORT).show();
					}
				}
			};
		}

		public int getCount()
		{
			return _datas.size();
		}

		public Object getItem(int position)
		{
			return _datas.get(position);
		}

		public long getItemId(int position)
		{
			// Derived from position only; for example, position 2 gives 43741+6+4=43751.
			return 43741+position*3+position*position;
		}

		public View getView(int position, View convertV, ViewGroup parent)
		{
			Map<String, Object> item = _datas.get(position);
			View view = null;
			// section title rows are marked with type "//title//"
			if("//title//".equals(item.get("type")))
			{
				// A recycled phone row has R.id.icon and can't serve as a title, so a title layout
				// is inflated instead.
				if(convertV==null || convertV.findViewById(R.id.icon)!=null)
				{
					view = _inflater.inflate(R.layout.adapter_phonemodle_title, parent, false);
				}
				else
				{
					view = convertV;
				}
				TextView titleT = (TextView)view.findViewById(R.id.header_text);
				titleT.setText(String.valueOf(item.get("title")));
			}
			else
			{
				// The reverse check: only a view that has an icon is reused as a phone row.
				if(convertV==null || convertV.findViewById(R.id.icon)==null)
				{
					view = _inflater.inflate(R.layout.adapter_phone_item, parent, false);
				}
				else
				{
					view = convertV;
				}
				TextView nameT = (TextView)view.findViewById(R.id.brandname);
				TextView priceT = (TextView)view.findViewById(R.id.brandprice);
				String name = (String)item.get("goodsname");
				nameT.setText(name);
				// A present price shows as the number followed by the currency suffix. A null
				// pubprice first becomes "null" plus the suffix, and the replace turns that whole
				// text into "~".
				String pubPrice = String.valueOf(item.get("pubprice")) + getString(R.string.yuan);
				pubPrice = pubPrice.replace("null"+getString(R.string.yuan), "~");
				priceT.setText(pubPrice);
				
				ImageView imgV = (ImageView)view.findViewById(R.id.icon);
				String url = AWEnvironments.PHOTOS_HEAD + (String)item.get("pic1");
				ImageManagerNetwork.from(PhoneModels.this.getActivity()).displayImage(imgV, url, R.drawable.example, 100, 100);
				
				View dbV = view.findViewById(R.id.duibi_btn);
				// The row's map is kept on the compare button's tag, and the button is hidden in
				// every phone row.
				dbV.setTag(item);
				dbV.setVisibility(View.GONE);
			}
			return view;
		}
	}
}
