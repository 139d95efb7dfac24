/*
 * Shows the locally stored phones as a checkable list, lets the user pick up to two, and opens a
 * side-by-side comparison screen for them. Worker threads read the stored phones through
 * AWLocalInterface and post the result to a Handler created in onCreate, which copies it into
 * _phonesList and creates or refreshes the adapter. The selection lives in _checkePhones: item
 * clicks toggle it and the adapter reads it to set each row's check box. A long-press deletes one
 * phone and the clear button drops all of them after a confirmation, and each then triggers a
 * reload.
 */
package com.pellabex.phonerepair.views.phone;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellabex.phonerepair.controls.AWEnvironments;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.AWDialogManager;
import com.pellabex.phonerepair.models.ImageManagerNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhoneContrastFragment extends Fragment 
{
	/**
	 * Stores the index in the arguments bundle under "index"; getShownIndex reads it back and
	 * falls back to 0 if the key is absent.
	 */
	public static PhoneContrastFragment newInstance(int index)
	{
		PhoneContrastFragment f = new PhoneContrastFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		
		return f;
	}

	public int getShownIndex() 
	{
		return getArguments().getInt("index", 0);
	}
	
	/** listview 控件 */
	private ListView _listV = null;
	/**	消息处理者 */
	private Handler _handler = null;
	/** 被选中的手机 */
	private List<Map<String, Object>> _checkePhones = new ArrayList<Map<String,Object>>();
	/** 所有手机 */
	private List<Map<String, Object>> _phonesList = new ArrayList<Map<String,Object>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// attachToRoot is false because the framework attaches the returned view to the container
		// itself.
		View view = inflater.inflate(R.layout.phone_contrast, container, false);
		_listV = (ListView) view.findViewById(R.id.selectphone_list);
		// A long-press on a row opens the menu built in onCreateContextMenu, and the chosen entry
		// is handled in onContextItemSelected.
		registerForContextMenu(_listV);//注册contextMenu，即注册长按弹出菜单
		_listV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
				// Tapping a selected phone deselects it; otherwise the phone is added only while
				// fewer than two are selected.
				if(_checkePhones.contains(item))
				{
					_checkePhones.remove(item);
				}
				else
				{
					// With sizes 0 and 1 the add goes through; at size 2 a third tap shows the
					// dialog and returns, leaving the selection unchanged.
					if(_checkePhones.size() > 1)
					{
						AWDialogManager.showDialog(getActivity(), R.string.duibi_msg_phone_over, null);
						return;
					}
					_checkePhones.add(item);
				}
				// Redrawing makes getView re-check every row's check box against the changed
				// selection.
				BaseAdapter badapter = (BaseAdapter) _listV.getAdapter();
				badapter.notifyDataSetChanged();
			}});
		View.OnClickListener onClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				switch (v.getId()) 
				{
				// 点击对比
				case R.id.phones_contrast_btn:
					// Only exactly two selected phones open the comparison; with zero or one the
					// tap does nothing. A missing map value is passed as the text "null" through
					// String.valueOf.
					if (_checkePhones.size() == 2)
					{
						Map<String, Object> item1 = _checkePhones.get(0);
						Map<String, Object> item2 = _checkePhones.get(1);
						Intent intent = new Intent(getActivity(), ContrastPhoneDetail.class);
						intent.putExtra("TermID1", String.valueOf(item1.get("goodsid")));
						intent.putExtra("TermID2", String.valueOf(item2.get("goodsid")));
						intent.putExtra("TermName1", String.valueOf(item1.get("goodsname")));
						intent.putExtra("TermName2", String.valueOf(item2.get("goodsname")));
						intent.putExtra("PIC1", String.valueOf(item1.get("pic1")));
						intent.putExtra("PIC2", String.valueOf(item2.get("pic1")));
						
						intent.putExtra("PubPrice1", String.valueOf(item1.get("pubprice")));
						intent.putExtra("PubPrice2", String.valueOf(item2.get("pubprice")));
						startActivity(intent);
					}
					break;
				case R.id.phones_clear_btn://清空列表
					// With an empty list the tap does nothing and no dialog appears.
					if(_phonesList.size() > 0)
					{
						AWDialogManager.showDialog(
									getActivity(),
									getString(R.string.clear_phonecontrast_msg),
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which) 
										{
											dialog.dismiss();
											// After confirmation, clearing, dropping the stored
											// phones and reloading run off the UI thread; the new
											// list reaches the view only through message 3.
											new Thread()
											{
												public void run()
												{
													_checkePhones.clear();
													AWLocalInterface.dropDbPhone(_listV.getContext());
													refreshPhonesData();
												}
											}.start();
										}

									}
								);
					}
					break;
				case R.id.add_selectPhone://返回添加手机
					// The cast requires the hosting activity to be a MainTabClient; it then
					// switches to tab 1.
					MainTabClient tbClient = (MainTabClient) getActivity();
					tbClient.setTab(1);
					break;
				}
			}
		};
		view.findViewById(R.id.phones_contrast_btn).setOnClickListener(onClick);//点击对比
		view.findViewById(R.id.phones_clear_btn).setOnClickListener(onClick);//点击清空列表
		view.findViewById(R.id.add_selectPhone).setOnClickListener(onClick);//点击返回添加手机
		//显示手机数据
		new Thread()
		{
			public void run() 
			{
				// Initial load. onCreate has already run by now, so _handler exists when
				// refreshPhonesData posts to it.
				refreshPhonesData();				
			};
		}.start();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The Handler is built on the main thread, so its callback runs there. Because onCreate
		// precedes onCreateView, it exists before any loading thread starts.
		initialHandler();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.list_menu_delete, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		// info.position is the long-pressed row's position, which indexes _phonesList because the
		// adapter shows that same list.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();//在此获得用户操作项
	    switch (item.getItemId()) 
	    {//分支选择用户操作
	        case R.id.deleteTeam:
	        	new Thread()
	        	{
	        		public void run() 
	        		{
	        			// The phone is removed from the selection first so a deleted phone cannot
	        			// stay checked. It is then deleted by goodsid and the list is reloaded.
	        			Map<String, Object> item = _phonesList.get(info.position);
	        			if(_checkePhones.contains(item))
	        			{
	        				_checkePhones.remove(item);
	        			}
	        			AWLocalInterface.deleteDbPhone(String.valueOf(item.get("goodsid")), _listV.getContext());
	        			refreshPhonesData();				
	        		};
	        	}.start();
	            break;
	        default:
	            break;
	    }
	    // Returns true for every item id, including unmatched ones, so the event is always treated
	    // as consumed.
	    return true;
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
					case 3://显示所有手机
						List<Map<String, Object>> tempMobiles = (List<Map<String, Object>>) msg.obj;
						// The contents are replaced in place instead of reassigning the field,
						// because the adapter holds a reference to this same list.
						_phonesList.clear();
						_phonesList.addAll(tempMobiles);
						BaseAdapter badapter = (BaseAdapter) _listV.getAdapter();
						// The first message creates the adapter over _phonesList; later messages
						// only notify it.
						if(badapter == null)
						{
							badapter = new PhonesAdapter(_listV.getContext(), _phonesList);
							_listV.setAdapter(badapter);
						}
						else
						{
							badapter.notifyDataSetChanged();
						}
						break;
				}
				return true;
			}});
	}
	
	/**
	 * 刷新手机数据 
	 */
	private void refreshPhonesData()
	{
		// This is called from worker threads. The query result is posted as message 3, and the
		// list is only touched in handleMessage. The list view's context stays set after the
		// fragment is detached, unlike getActivity().
		List<Map<String, Object>> temp_phonesList = AWLocalInterface.selectDbPhone(_listV.getContext());
		// obtainMessage sets what to 3 and obj to the list, and sendToTarget queues it for
		// _handler's callback on the main thread.
		Message msg = _handler.obtainMessage(3, temp_phonesList);
		msg.sendToTarget();
	}
	
	/**
	 * 手机列表适配器 
	 */
	class PhonesAdapter extends BaseAdapter
	{
		/** 手机数据 */
		private List<Map<String, Object>> _datas = null;
		/**	Context对象  */
		private Context _context = null;
		/** 布局填充器 */
		private LayoutInflater _inflater = null;
		/** 点击事件 */
		private View.OnClickListener onClick = null;
		
		public PhonesAdapter(Context context, List<Map<String, Object>> list)
		{
			// The adapter keeps the caller's list reference, so changes the Handler makes to
			// _phonesList show after notifyDataSetChanged.
			_datas = list;
			_context = context;
			_inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() 
		{
			return _datas.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return _datas.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			// Ids are derived from position alone, e.g. position 2 gives 43741 + 6 + 4 = 43751, so
			// an id follows the row slot and not the phone.
			return 43741 + 3 * position + position * position;
		}

		@Override
		public View getView(int position, View convertV, ViewGroup parent) 
		{
			if(convertV == null)
			{
				convertV = _inflater.inflate(R.layout.adapter_phone_item, parent, false);
			}
			Map<String, Object> item = _datas.get(position);
			TextView nameT = (TextView) convertV.findViewById(R.id.brandname);
			TextView priceT = (TextView) convertV.findViewById(R.id.brandprice);
			String name = (String) item.get("goodsname");
			nameT.setText(name);
			// When pubprice is absent, String.valueOf yields "null", so "null" plus the yuan
			// suffix is replaced by "~".
			String pubPrice = String.valueOf(item.get("pubprice")) + getString(R.string.yuan);
			pubPrice = pubPrice.replace("null" + getString(R.string.yuan), "~");
			priceT.setText(pubPrice);
			
			ImageView imgV = (ImageView) convertV.findViewById(R.id.icon);//获取控件
			//获取图片地址
			String url = AWEnvironments.PHOTOS_HEAD + (String) item.get("pic1");
			//为ImageView设置异步加载图片
			ImageManagerNetwork.from(getActivity()).displayImage(imgV, url, R.drawable.example, 100, 100);
			// INVISIBLE hides the compare button but keeps its space in the row layout.
			convertV.findViewById(R.id.duibi_btn).setVisibility(View.INVISIBLE);
			CheckBox cb = (CheckBox) convertV.findViewById(R.id.check_btn);
			cb.setVisibility(View.VISIBLE);
			// The check state is set in both branches because a recycled row keeps the checked
			// state from its previous item.
			if(_checkePhones.contains(item))
			{
				cb.setChecked(true);
			}
			else
			{
				cb.setChecked(false);
			}
			return convertV;
		}
	}
}
