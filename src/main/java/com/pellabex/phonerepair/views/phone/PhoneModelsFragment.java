/*
 * Shows phone brands in an expandable list, with the hot brands drawn as a grid in the first group
 * and the rest grouped by first letter, plus a panel listing the phones of the chosen brand,
 * filtered by the checked radio button. Every fetch runs on a new worker thread and hands its
 * result to one Handler made on the UI thread, keyed by message code: 1 replaces the brand groups,
 * 3 replaces the phone rows, MSG_TOAST reports a compare result, and two more open keyword results
 * or an empty-result dialog. onCreateView calls initialHandler before initialData, so the handler
 * exists before any thread posts. The last accepted brand and its result are kept so the filter
 * can be re-applied without a new request.
 */
package com.pellabex.phonerepair.views.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.pellabex.phonerepair.controls.AWEnvironments;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.AWDialogManager;
import com.pellabex.phonerepair.models.DectorTextView;
import com.pellabex.phonerepair.models.FixGridLayout;
import com.pellabex.phonerepair.models.ImageManagerNetwork;
import com.pellabex.phonerepair.models.KeysoftManager;
import com.pellabex.phonerepair.models.PhonesListPanel;
import com.pellabex.phonerepair.views.SelectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneModelsFragment extends Fragment{

	/**
	 * Message code for the compare toast, whose obj is a string resource id. It differs from the
	 * other codes the handler reads: 1, 3, 4539717 and 88425812.
	 */
	private static final int MSG_TOAST = 0xAD01;
	
	private RadioGroup _nettypeRg = null;
	
	private int _oldPosition = -1;
	private int _firstItem = -1;
	
	private ExpandableListView _phoneModelList = null;
	private ListView _listV = null;
	/**
	 * Built by initialHandler on the UI thread, so its callback runs there. Worker threads only
	 * post to it.
	 */
	private Handler _handler = null;
	
	/**
	 * Brand groups as built by groupBrands: index 0 is the hot group, then one group per letter
	 * that has brands. The brand adapter and the letter view hold this same list, so it is
	 * refilled in place rather than replaced.
	 */
	private List<Map<String,Object>> _logoslist = new ArrayList<Map<String,Object>>();
	/**
	 * Last accepted phone result, with the keys AllList, YidongList, DianxinList and LiantongList.
	 * The radio listener re-filters it without refetching. It is null until one request is
	 * accepted.
	 */
	private Map<String,Object> _lastResult = null;
	/**
	 * Brand map of the last accepted request, reused when refreshPhonesData is given null.
	 */
	private Map<String,Object> _lastItem = null;
	/**
	 * Phone request counter, where only the newest request may publish. Volatile so worker threads
	 * see the latest increment made on the UI thread.
	 */
	private volatile int _phonesRequest = 0;
	/**
	 * Rows shown by PhonesAdapter, which holds this same list.
	 */
	private List<Map<String,Object>> _phonesList = new ArrayList<Map<String,Object>>();
	/**
	 * Stores num in the arguments under index, so it survives the fragment being recreated.
	 * getShownIndex reads it back, defaulting to 0.
	 */
	public static PhoneModelsFragment newInstance(int num)
	{
		PhoneModelsFragment f = new PhoneModelsFragment();
		
		Bundle args = new Bundle();
		args.putInt("index", num);
		f.setArguments(args);
		
		return f;
	}
	
	public int getShownIndex()
	{
		return getArguments().getInt("index",0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.phone_models, container,false);
		_phoneModelList = (ExpandableListView) view.findViewById(R.id.phone_models_list);
		// No expand arrow is drawn, in line with groups that stay expanded and cannot be toggled.
		_phoneModelList.setGroupIndicator(null);
		
		TextView headTitle = (TextView)view.findViewById(R.id.brand_headtitle);
		headTitle.setText(this.getString(R.string.hot_logos));
		
		
		_listV = (ListView) view.findViewById(R.id.listV);
		
		// Opens the detail screen for the tapped phone row, passing its goodsid.
		_listV.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String,Object> item = (Map<String,Object>)parent.getItemAtPosition(position);
				
				Intent intent = new Intent(getActivity(),PhoneDetail.class);
				intent.putExtra("goodsid", (String)item.get("goodsid"));
				startActivity(intent);
			}
			
		});
		
		// Returning true consumes the group click, so a tap never collapses a group that the
		// handler expanded.
		_phoneModelList.setOnGroupClickListener(new OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				return true;
			}
			
		});
		
		// A tapped brand in a letter group shows the phones panel, titles it with the brand name,
		// then fetches that brand's phones. Hot brands take the same path through the grid
		// listener in getGroupView.
		_phoneModelList.setOnChildClickListener(new OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				PhonesListPanel phonesListP = (PhonesListPanel)view.findViewById(R.id.phonesListPanel);
				phonesListP.setVisibility(View.VISIBLE);
				Map<String,Object> item = (Map<String,Object>)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
				TextView brandTitle = (TextView)view.findViewById(R.id.brand_title);
				brandTitle.setText((String)item.get("brandname"));
				refreshPhonesData(item);
				
				return false;
			}
			
		});
		
		// If no more than the hot group is loaded, the brands are fetched anew. Otherwise the view
		// is being recreated while the fields kept their data, so the existing handler redraws
		// from them.
		if (_logoslist.size() <= 1) {
			initialHandler();
			initialData();
		}
		else
		{
			// A copy is posted because case 1 clears _logoslist before adding msg.obj; posting
			// _logoslist itself would leave it empty.
			List<Map<String,Object>> temp_logoslist = new ArrayList<Map<String,Object>>();
			temp_logoslist.addAll(_logoslist);
			Message msg = _handler.obtainMessage(1, temp_logoslist);
			msg.sendToTarget();
		}
		
		OnClickListener onClick = new OnClickListener(){

			@Override
			public void onClick(View v) {
				switch(v.getId())
				{
				case R.id.search_btn:
					EditText keywordEt = (EditText)view.findViewById(R.id.search_edit);
					// The keyword is trimmed, so surrounding spaces never reach addSearchWords or
					// the lookup.
					String keyword = keywordEt.getText().toString().trim();
					AWLocalInterface.addSearchWords(keyword, keywordEt.getContext());
					checkKeyword(keyword);
					break;
				}
			}
		};

		view.findViewById(R.id.search_btn).setOnClickListener(onClick);
		
		EditText keywordEt = (EditText)view.findViewById(R.id.search_edit);
		keywordEt.setOnEditorActionListener(new OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action runs a lookup, but true is returned for every action, so
				// no editor action falls through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					EditText keywordEt = (EditText)view.findViewById(R.id.search_edit);
					
					//隐藏软键盘
					KeysoftManager.hideSoftKeyboard(keywordEt);
					
					String keyword = keywordEt.getText().toString().trim();
					AWLocalInterface.addSearchWords(keyword, keywordEt.getContext());
					checkKeyword(keyword);
				}
				return true;
			}
			
		});
		
		_nettypeRg = (RadioGroup)view.findViewById(R.id.nettype_radiog);
		// Switching the filter re-reads the cached _lastResult without a request, and does nothing
		// before a brand result has been accepted. If no known button is checked, the posted list
		// is empty.
		_nettypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if (_lastResult!=null)
				{
					List<Map<String,Object>> temp_phonesList = new ArrayList<Map<String,Object>>();
					
					if (_nettypeRg.getCheckedRadioButtonId()==R.id.all)
					{
						temp_phonesList=(List<Map<String,Object>>)_lastResult.get("AllList");
					}
					else if (_nettypeRg.getCheckedRadioButtonId()==R.id.yidong)
					{
						temp_phonesList=(List<Map<String,Object>>)_lastResult.get("YidongList");
					}
					else if (_nettypeRg.getCheckedRadioButtonId()==R.id.dianxin)
					{
						temp_phonesList=(List<Map<String,Object>>)_lastResult.get("DianxinList");
					}
					else if (_nettypeRg.getCheckedRadioButtonId()==R.id.liantong)
					{
						temp_phonesList=(List<Map<String,Object>>)_lastResult.get("LiantongList");
					}
					
					// A result lacking the chosen key yields an empty list rather than null, so
					// the addAll in case 3 always gets a list.
					if (temp_phonesList==null)
					{
						temp_phonesList = new ArrayList<Map<String,Object>>();
					}
					
					Message msg = _handler.obtainMessage(3, temp_phonesList);
					msg.sendToTarget();
				}
			}
			
		});
				
		return view;
	}

	private void initialHandler()
	{
		// A Handler built without a Looper binds to the calling thread's looper, here the UI
		// thread, so every case may touch views.
		_handler = new Handler(new Handler.Callback(){

			@Override
			public boolean handleMessage(Message msg) {
				
				switch(msg.what)
				{
				// Refills _logoslist in place, creates the adapter on the first load and only
				// notifies it afterwards, then expands every group because taps cannot expand
				// them.
				case 1:
					List<Map<String,Object>> temp_logoslist = (List<Map<String,Object>>)msg.obj;
					_logoslist.clear();
					_logoslist.addAll(temp_logoslist);
					BaseExpandableListAdapter adapter = (BaseExpandableListAdapter)_phoneModelList.getExpandableListAdapter();
					if (adapter==null)
					{
						adapter = new PhoneModelsAdapter(_phoneModelList.getContext(),_logoslist);
						_phoneModelList.setAdapter(adapter);
					}
					else
					{
						adapter.notifyDataSetChanged();
					}
					
					for (int i=0;i<_logoslist.size();i++) {
						_phoneModelList.expandGroup(i);
					}
					// The letter view is found through the list's parent view and is bound to the
					// same group list.
					DectorTextView dectorV = (DectorTextView)((View)_phoneModelList.getParent()).findViewById(R.id.dector_textView);
					dectorV.setBindList(_logoslist);
					
					break;
				// Same in-place refresh for the phone rows, built from whichever sublist the radio
				// filter picked.
				case 3:
					List<Map<String,Object>> tempMobiles = (List<Map<String,Object>>)msg.obj;
					_phonesList.clear();
					_phonesList.addAll(tempMobiles);
					BaseAdapter badapter = (BaseAdapter)_listV.getAdapter();
					if (badapter==null)
					{
						badapter = new PhonesAdapter(_listV.getContext(),_phonesList);
						_listV.setAdapter(badapter);
					}
					else
					{
						badapter.notifyDataSetChanged();
					}
					break;
				// msg.obj is a boxed string resource id, so makeText resolves it as a resource.
				case MSG_TOAST:
                	Toast.makeText(getActivity(), (Integer)msg.obj,Toast.LENGTH_SHORT).show();
                	break;
				// Any matches open SelectResult, passing the keyword under the key Keywrod,
				// spelled exactly as written.
				case 4539717:
					{
						String keyword = (String)msg.obj;
						Intent intent = new Intent(getActivity(),SelectResult.class);
						intent.putExtra("Keywrod", keyword);
						startActivityForResult(intent, 0xAD3);
					}
					break;
				// When the keyword has no matches, a dialog shows the phoneselectisnull message.
				case 88425812:
					AWDialogManager.showDialog(getActivity(), R.string.phoneselectisnull, null);
					break;
				}
				return true;
			}
			
		});
	}
	
	/**
	 * Loads brands twice on one thread: the cached list is grouped and posted first so the list
	 * fills at once, then the network list is grouped and posted over it. Titles are read here on
	 * the UI thread, with the hot heading at index 0 followed by A to Z.
	 */
	private void initialData() 
	{
		final String[] titles = new String[]{this.getString(R.string.hot_logos),"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
		// Taken here, as the thread may outlive the fragment's attachment.
		final Context context = getActivity();
		new Thread()
        {
            @Override
            public void run()
            {
            	List<Map<String,Object>> logoslist = AWLocalInterface.brandList4HttpCache(context, "手机", 1, null);
        		List<Map<String,Object>> temp_logoslist = new ArrayList<Map<String,Object>>();
        		
        		groupBrands(titles, logoslist, temp_logoslist);
        		
            	Message msg = _handler.obtainMessage(1, temp_logoslist);
            	msg.sendToTarget();
            	
            	logoslist = AWLocalInterface.brandList4Http(context, "手机", 1, null);
        		// An empty network result is not posted, so the cached groups stay on screen.
        		if (logoslist.size()>0)
            	{
            		List<Map<String,Object>> temp_logoslist1 = new ArrayList<Map<String,Object>>();
            		groupBrands(titles, logoslist, temp_logoslist1);
                	_handler.obtainMessage(1,temp_logoslist1).sendToTarget();
            	}
            }
        }.start();
	}
	
	/**
	 * Runs the lookup on a worker thread and only checks whether AllList has entries. The list is
	 * not kept, and SelectResult receives just the keyword.
	 */
	private void checkKeyword(final String keyword) 
	{
		final Context context = getActivity();
		new Thread()
        {
			@Override
			public void run()
			{
				String[] keys = new String[]{"keyword"};
				Object[] values =new Object[]{keyword};

				List<Map<String,Object>> tempMobiles = (List<Map<String,Object>>)AWLocalInterface.mobileKeyword4HttpList(context,keys,values).get("AllList");

				if (tempMobiles!=null && tempMobiles.size()>0)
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
	
	/**
	 * Fills temp_logoslist with one group, in title order, for each letter title that has at least
	 * one brand whose thefirst equals it. The hot group is then inserted at index 0 with every
	 * brand whose ifhot reads 1. That group is added even when empty, so the result always has at
	 * least one entry. Example: brands with thefirst A, A and H, one of them marked hot, give
	 * [hot(1), A(2), H(1)]. A brand whose thefirst matches no title lands in no letter group.
	 */
	private void groupBrands(String[] titles,List<Map<String,Object>> logoslist,List<Map<String,Object>> temp_logoslist) 
	{
		//0是热门品牌
		for (int i=1, j=0; i<titles.length; i++) {
			List<Map<String,Object>> cDatasList = new ArrayList<Map<String,Object>>();
			
			Map<String,Object> cItem = new HashMap<String,Object>();
			cItem.put("ChildList", cDatasList);
			cItem.put("Title", titles[i]);
			
			for(j=0; j<logoslist.size(); j++)
			{
				Map<String,Object> item = logoslist.get(j);
				String firstN = (String)item.get("thefirst");
				if (firstN.equals(titles[i]))
				{
					cDatasList.add(item);
				}
			}
			if (cDatasList.size()>0)
				temp_logoslist.add(cItem);
		}
		
		List<Map<String,Object>> hot_logos = new ArrayList<Map<String,Object>>();
		
		Map<String,Object> cItem = new HashMap<String,Object>();
		cItem.put("ChildList", hot_logos);
		cItem.put("Title", titles[0]);
		
		temp_logoslist.add(0,cItem);
		
		for(int j=0; j<logoslist.size(); j++)
		{
			Map<String,Object> item = logoslist.get(j);
			// String.valueOf lets a number 1 and the text 1 match alike.
			if ((item.get("ifhot")!=null && String.valueOf(item.get("ifhot")).equals("1")))
			{
				hot_logos.add(item);
			}
		}
	}

	/**
	 * Fetches phones for item, or for the last accepted brand when item is null, or with a null
	 * brandid when neither exists.
	 */
	private void refreshPhonesData(final Map<String,Object> item) 
	{
		// Numbered on the UI thread, so a reply to an older tap is dropped and the list stays that
		// of the brand title shown last.
		final int request = ++_phonesRequest;
		final Context context = getActivity();
		new Thread()
        {
			@Override
			public void run()
			{
				Map<String,Object> params;
				if (item!=null)
				{
					params = item;
				}
				else
				{
					params = new HashMap<String,Object>();
				}
				
				if (item==null && _lastItem!=null)
				{
					params = _lastItem;
				}

				Map<String,Object> result = AWLocalInterface.mobileList4HttpList(context, 
						new String[]{"brandid"}, new String[]{(String)params.get("brandid")});
				// Example: taps on brands A then B make requests 1 and 2. If A's reply arrives
				// last, 1 differs from 2 and it returns before touching _lastItem or _lastResult.
				if (request != _phonesRequest)
				{
					return;
				}
				
				_lastItem=params;
				_lastResult=result;
				
				List<Map<String,Object>> temp_phonesList = new ArrayList<Map<String,Object>>();
				
				// The checked button picks the sublist. A button matching none leaves the empty
				// list created above.
				if (_nettypeRg.getCheckedRadioButtonId()==R.id.all)
				{
					temp_phonesList=(List<Map<String,Object>>)result.get("AllList");
				}
				else if (_nettypeRg.getCheckedRadioButtonId()==R.id.yidong)
				{
					temp_phonesList=(List<Map<String,Object>>)result.get("YidongList");
				}
				else if (_nettypeRg.getCheckedRadioButtonId()==R.id.dianxin)
				{
					temp_phonesList=(List<Map<String,Object>>)result.get("DianxinList");
				}
				else if (_nettypeRg.getCheckedRadioButtonId()==R.id.liantong)
				{
					temp_phonesList=(List<Map<String,Object>>)result.get("LiantongList");
				}
				
				if (temp_phonesList==null)
				{
					temp_phonesList = new ArrayList<Map<String,Object>>();
				}
				
				Message msg = _handler.obtainMessage(3, temp_phonesList);
				msg.sendToTarget();
			}
        }.start();
	}
	
	/**
	 * Group 0 reports no children and draws its hot brands as a grid inside its own group view.
	 * Every other group lists its brands as children.
	 */
	class PhoneModelsAdapter extends BaseExpandableListAdapter {

		private List<Map<String,Object>> _dataList = null;
		private Context _context = null;
		private LayoutInflater _inflater = null;
		
		public PhoneModelsAdapter(Context context, List<Map<String,Object>> dataList)
		{
			_context = context;
			_dataList = dataList;
			_inflater = LayoutInflater.from(context);
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			List<Map<String,Object>> childList = (List<Map<String,Object>>)_dataList.get(groupPosition).get("ChildList");
			return childList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids derive from positions; for example group 2, child 1 gives 173 + 4 + 163 = 340.
			return 173+groupPosition*groupPosition+childPosition*163;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The hot brands already appear in the group view's grid, so reporting no children
			// keeps them from being listed twice.
			if (groupPosition==0)
				return 0;
			
			List<Map<String,Object>> childList = (List<Map<String,Object>>)_dataList.get(groupPosition).get("ChildList");
			return childList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return _dataList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return _dataList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Example: group 1 gives 173 + 1 + 163 = 337.
			return 173+groupPosition*groupPosition+groupPosition*163;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = _inflater.inflate(R.layout.adapter_brand_item, parent, false);
			}
			
			Map<String,Object> map = (Map<String,Object>)getChild(groupPosition, childPosition);
			
			ImageView iconV = (ImageView)convertView.findViewById(R.id.imgView);
			// The logo field is appended to PHOTOS_HEAD to form the URL. R.drawable.example and a
			// 200 by 200 size are passed to the loader.
			String url = AWEnvironments.PHOTOS_HEAD+(String)map.get("logo");
			ImageManagerNetwork.from(getActivity()).displayImage(iconV, url, R.drawable.example, 200, 200);
			
			TextView titleT =(TextView)convertView.findViewById(R.id.txtView);
			titleT.setText((String)map.get("brandname"));
			
			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// A recycled view may come from either group layout. The grid_panel check tells them
			// apart and re-inflates on a mismatch.
			if (groupPosition==0)
			{
				if (convertView == null || convertView.findViewById(R.id.grid_panel)==null) {
					convertView = _inflater.inflate(R.layout.adapter_hotbrand, parent, false);
				}
				
				Map<String,Object> map = (Map<String,Object>)getGroup(groupPosition);
				
				TextView titleT =(TextView)convertView.findViewById(R.id.header_text);
				titleT.setText(map.get("Title").toString());
				
				FixGridLayout fixGrid = (FixGridLayout)convertView.findViewById(R.id.grid_panel);
				// The grid is cleared and rebuilt on every bind, so a recycled view never keeps
				// stale brand cells.
				fixGrid.removeAllViews();
				
				// One listener serves every cell and reads the tapped brand from the cell's tag.
				// The panel and title are looked up from the root view, not from this list.
				OnClickListener onClick = new OnClickListener() {

					@Override
					public void onClick(View v) {
						View rootView = parent.getRootView();
						
						PhonesListPanel phonesListP=(PhonesListPanel)rootView.findViewById(R.id.phonesListPanel);
						phonesListP.setVisibility(View.VISIBLE);
						
						Map<String,Object> item = (Map<String,Object>)v.getTag();
						TextView brandTitle = (TextView)rootView.findViewById(R.id.brand_title);
						brandTitle.setText((String)item.get("brandname"));
						refreshPhonesData(item);
					}
					
				};
				
				List<Map<String,Object>> childList = (List<Map<String,Object>>)map.get("ChildList");
				for (int i=0;i<childList.size();i++)
				{
					Map<String,Object> item = childList.get(i);
					View itemV = _inflater.inflate(R.layout.adapter_hotbrand_item, parent, false);
					fixGrid.addView(itemV);
					itemV.setTag(item);
					
					itemV.setOnClickListener(onClick);
					ImageView imgV = (ImageView)itemV.findViewById(R.id.imgView);
					String url = AWEnvironments.PHOTOS_HEAD+(String)item.get("logo");
					ImageManagerNetwork.from(getActivity()).displayImage(imgV, url, R.drawable.example, 100, 100);
					TextView txtV = (TextView)itemV.findViewById(R.id.txtView);
					txtV.setText((String)item.get("brandname"));
				}
			}
			else
			{
				// A recycled hot-group view carries grid_panel and is not reused as a letter
				// header.
				if (convertView == null || convertView.findViewById(R.id.grid_panel)!=null) {
					convertView = _inflater.inflate(R.layout.adapter_phonemodle_title, parent, false);
				}
				
				Map<String,Object> map = (Map<String,Object>)getGroup(groupPosition);
				
				TextView titleT =(TextView)convertView.findViewById(R.id.header_text);
				titleT.setText(map.get("Title").toString());
			}
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/**
	 * Adapter over _phonesList that mixes header rows and phone rows. Each phone row's compare
	 * button adds the phone on a worker thread and reports the outcome by toast.
	 */
	class PhonesAdapter extends BaseAdapter {
		
		private List<Map<String,Object>> _datas = null;
		private Context _context = null;
		private LayoutInflater _inflater = null;
		
		private OnClickListener onClick = null;
		
		public PhonesAdapter(Context context, List<Map<String,Object>> list)
		{
			_datas = list;
			_context = context;
			_inflater = LayoutInflater.from(context);
			
			// Shared by every row's compare button. The phone map comes from the tag set on the
			// button in getView.
			onClick = new OnClickListener(){
				@Override
				public void onClick(final View v) {
					new Thread() {
						@Override
						public void run() {
							Map<String,Object> item = (Map<String,Object>)v.getTag();
							if (item!=null)
							{
								// The returned id picks the message: above 0 is success, -22 and
								// -33 each have their own message, and anything else is failure.
								long id = AWLocalInterface.addDbPhone(item, _context);
								int resmsg = R.string.duibi_msg_failue;
								if (id>0)
								{
									resmsg = R.string.duibi_msg_success;
								}
								else if (id==-22)
								{
									resmsg = R.string.duibi_msg_more;
								}
								else if(id==-33)
								{
									resmsg = R.string.duibi_msg_over;
								}
								
								// Dropping any pending toast and delaying the new one by a second
								// means rapid taps show only the last outcome.
								_handler.removeMessages(MSG_TOAST);
								Message msg = _handler.obtainMessage(MSG_TOAST, resmsg);
								_handler.sendMessageDelayed(msg, 1000);
							}
						}
					}.start();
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
			// Example: position 2 gives 43741 + 6 + 4 = 43751.
			return 43741+position*3+position*position;
		}

		@Override
		public View getView(int position, View convertV, ViewGroup parent) {
			Map<String,Object> item = _datas.get(position);
			// Rows whose type is //title// are headers. When recycling, the R.id.icon check tells
			// the two layouts apart.
			if ("//title//".equals(item.get("type"))) {
				if (convertV == null || convertV.findViewById(R.id.icon)!=null)
				{
					convertV = _inflater.inflate(R.layout.adapter_phonemodle_title, parent,false);
				}
				
				TextView titleT = (TextView)convertV.findViewById(R.id.header_text);
				titleT.setText(String.valueOf(item.get("title")));
			}
			else
			{
				if (convertV == null || convertV.findViewById(R.id.icon)==null)
				{
					convertV = _inflater.inflate(R.layout.adapter_phone_item, parent,false);
				}
				
				TextView nameT =(TextView)convertV.findViewById(R.id.brandname);
				TextView priceT =(TextView)convertV.findViewById(R.id.brandprice);
				String name = (String)item.get("goodsname");
				nameT.setText(name);
				// A missing pubprice concatenates as the text null, which the replace turns into
				// ~. For example, 1999 shows as 1999 followed by the yuan string.
				String pubPrice = item.get("pubprice")+getString(R.string.yuan);
				pubPrice = pubPrice.replace("null"+getString(R.string.yuan), "~");
				priceT.setText(pubPrice);
				
				ImageView imgV = (ImageView)convertV.findViewById(R.id.icon);
				String url = AWEnvironments.PHOTOS_HEAD+(String)item.get("pic1");
				ImageManagerNetwork.from(getActivity()).displayImage(imgV, url, R.drawable.example, 100, 100);
				
				
				// The tag is reset on every bind, so a recycled button adds the phone of its
				// current row.
				View dbV = convertV.findViewById(R.id.duibi_btn);
				dbV.setTag(item);
				dbV.setOnClickListener(onClick);
			}
			
			return convertV;
		}
	}
	
}
