/*
 * Shows the user's business list. Each time the screen starts, a worker thread fetches the list
 * and posts it to `_handler`, which copies it into `_servicesList` and then creates or refreshes
 * the adapter. A long press opens a context menu whose delete item removes the row by its `busiid`
 * on a worker thread and reloads the same way. Tapping the add button or any row opens
 * `CategoryActivity`.
 */
package com.pellabex.phonerepair.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellabex.phonerepair.controls.AWEnvironments;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.ImageManagerNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//我的业务
public class MyServices extends BaseActivity{

	private Handler _handler=null;
	/**
	 * The same list object is handed to the adapter, and only the handler changes it, so
	 * `notifyDataSetChanged` is enough to show new data.
	 */
	private List<Map<String, Object>> _servicesList=new ArrayList<Map<String,Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_services);
		
		initialHandler();
		initialView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Because loading runs in `onStart`, returning from `CategoryActivity` refreshes the list.
		new Thread(){
			public void run(){
				initialData();
			};
		}.start();
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.list_menu_delete, menu);
	}
	@Override
	public boolean onContextItemSelected(final MenuItem item){
		final AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch(item.getItemId()){
		case R.id.deleteTeam:{
			// The list may have been replaced since the menu opened, so the index is checked. The
			// row is read here, on the UI thread that alone refills the list.
			final Map<String, Object> service=_servicesList.size()>info.position?_servicesList.get(info.position):null;
			new Thread(){
				public void run(){
					
					// Deletion and the reload run on this background thread.
					if(service!=null){
						AWLocalInterface.myBusinessDeleteHttp(getBaseContext(), String.valueOf(service.get("busiid")));
						// The reload goes through the same handler message, so the list on screen
						// is replaced on the UI thread.
						initialData();
					}
				};
			}.start();
			break;
		}
		}
		return true;	
	}
	private void initialView(){
		View.OnClickListener onClick=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.add_myService:{
					Intent intent=new Intent(MyServices.this, CategoryActivity.class);
					startActivity(intent);
					break;
				}
				}
			}
		};
		findViewById(R.id.add_myService).setOnClickListener(onClick);
		final ListView listV=(ListView)findViewById(R.id.listV);
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(MyServices.this, CategoryActivity.class);
				startActivity(intent);
			}
		});
		registerForContextMenu(listV);
	}
	private void initialHandler(){
		_handler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case 64002:{
					List<Map<String, Object>> list=(List<Map<String, Object>>) msg.obj;
					// The contents are replaced rather than the list object, so the adapter's
					// reference stays valid.
					_servicesList.clear();
					_servicesList.addAll(list);
					ListView listV=(ListView)findViewById(R.id.listV);
					BaseAdapter adapter=(BaseAdapter) listV.getAdapter();
					// The adapter is created on the first delivery only; later deliveries just
					// notify it.
					if(adapter==null){
						// Keys and view ids pair by index: `domain` to the big-project text,
						// `domain1` to the small-project text, and `mark` to the logo image.
						adapter=new AWDisplaysAdapter(MyServices.this, 
								_servicesList, R.layout.adapter_service_item1, 
								new String[]{"domain","domain1","mark"},
								new int[]{R.id.weixiu_bigproj, R.id.weixiu_smallproj, R.id.weixiu_logos});
						listV.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					break;
				}
				}
				return true;
			}
		});
	}
	private void initialData(){

		SharedPreferences pref=getSharedPreferences("PhoneRepair.pref", MODE_PRIVATE);
		int userid=pref.getInt("UserID", -1);
		Map<String, Object> item=new HashMap<String, Object>();
		item.put("userid", userid);
		List<Map<String, Object>> list=AWLocalInterface.myBusinessList4Http(getBaseContext(), item);
		Message msg=_handler.obtainMessage(64002, list);
		msg.sendToTarget();
	}
	class AWDisplaysAdapter extends BaseAdapter{
		private Context _context=null;
		private List<Map<String, Object>> _datas=null;
		private int _resLayout=-1;
		private String[] _titles=null;
		private int[] _ids=null;
		
		public AWDisplaysAdapter(Context context, List<Map<String, Object>> datas, int reslayout, String[] titles, int[] ids){
			_context=context;
			_datas=datas;
			_resLayout=reslayout;
			_titles=titles;
			_ids=ids;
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
			// Derived from position alone, for example position 2 gives 2*173*2+2733 = 3425.
			return position*173*position+2733;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; a new one is inflated only when none is passed in.
			if(convertView==null){
				convertView=View.inflate(_context, _resLayout, null);
			}
			// Binding is skipped when any configuration array or the data is empty, and the row is
			// then returned as inflated or recycled.
			if(_ids!=null && _ids.length>0
					&& _datas!=null && _datas.size()>0
					&& _titles!=null && _titles.length>0 && _resLayout>0){
				
				Map<String, Object> item=_datas.get(position);
				// Each view id uses the key at the same index. A TextView shows the value, or
				// empty when it is missing. An ImageView loads `PHOTOS_HEAD` plus the value at
				// 200x200, with `defult_logo` as the placeholder.
				for(int i=0; i<_ids.length; i++){
					View view=convertView.findViewById(_ids[i]);
					if(view instanceof TextView){
						TextView tv=(TextView)view;
						tv.setText(item.get(_titles[i])==null?"":String.valueOf(item.get(_titles[i])));
					}else if(view instanceof ImageView){
						ImageView imgV=(ImageView)view;
						String url=String.valueOf(item.get(_titles[i]));
						ImageManagerNetwork.from(_context).displayImage(imgV,
								AWEnvironments.PHOTOS_HEAD+url,
								R.drawable.defult_logo, 200, 200);
					}
				}
			}
			return convertView;
		}
	}
}
