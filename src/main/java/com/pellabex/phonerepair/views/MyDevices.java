/*
 * Shows the signed-in user's devices in a grid. The list is loaded from the server on a worker
 * thread each time the screen starts. The worker fetches the list for the stored UserID and posts
 * it as message 64002 to a handler built on the UI thread, which copies it into _devicesList and
 * attaches a new adapter. Tapping a cell opens the device detail, the add button opens the add
 * screen, and the long-press menu deletes a device and reloads through the same path.
 */
package com.pellabex.phonerepair.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellabex.phonerepair.controls.AWEnvironments;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.ImageManagerNetwork;
import com.pellabex.phonerepair.views.phone.DeviceDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDevices extends BaseActivity {

	/**
	 * Built in onCreate, so it runs on the UI thread's looper; workers only post to it, and only
	 * the UI thread touches the list and grid.
	 */
	private Handler _handler = null;
	/**
	 * Backing list of the current adapter; each map is one device, read here by the keys goodsid,
	 * pic1 and goodsname.
	 */
	private List<Map<String, Object>> _devicesList = new ArrayList<Map<String, Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_devices);
		
		initialHandler();
		initialView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Loading here rather than in onCreate refreshes the grid whenever the screen comes back
		// into view, such as on return from the add or detail screen.
		new Thread(){
			@Override
			public void run() {
				initialData();
			}
		}.start();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		this.getMenuInflater().inflate(R.menu.list_menu_delete, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast holds because the context menu is registered on the grid, which supplies
		// adapter position info.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		switch(item.getItemId()){
		case R.id.deleteTeam:
			// The delete request and the reload run off the UI thread. The reload then posts
			// 64002, which redraws the grid without the deleted item. The device is read here, on
			// the UI thread that alone refills the list.
			final Map<String, Object> goods = _devicesList.get(info.position);
			new Thread(){
				
				@Override
				public void run() {
					AWLocalInterface.mygoodsDeleteHttp(MyDevices.this.getBaseContext(), String.valueOf(goods.get("goodsid")));
					
					initialData();
				}
			}.start();
			break;
		default:
			break;
		}
		return true;
	}
	
	private void initialView(){
		View.OnClickListener onClick = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.add_myService:
					Intent intent = new Intent(MyDevices.this, DeviceAddActivity.class);
					MyDevices.this.startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
		
		this.findViewById(R.id.add_myService).setOnClickListener(onClick);
	
		GridView listV = (GridView) this.findViewById(R.id.devices_listV);
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This is the map that AWDisplaysAdapter.getItem returns for the tapped position.
				Map<String,Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
				
				Intent intent = new Intent(MyDevices.this, DeviceDetail.class);
				intent.putExtra("GoodID", String.valueOf(item.get("goodsid")));
				MyDevices.this.startActivity(intent);
			}
		});
		
		this.registerForContextMenu(listV);
	}
	
	private void initialHandler(){
		_handler = new Handler(new Handler.Callback() {
			
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case 64002:
					// A new adapter is set on each load instead of notifying the old one; it holds
					// a reference to _devicesList, so the list is refilled before it is attached.
					List<Map<String, Object>> templist = (List<Map<String, Object>>) msg.obj;
					
					_devicesList.clear();
					_devicesList.addAll(templist);
					
					GridView listV = (GridView) MyDevices.this.findViewById(R.id.devices_listV);
					listV.setAdapter(new AWDisplaysAdapter(MyDevices.this, _devicesList, 
							R.layout.adapter_device_item_grid, new String[]{"pic1","goodsname"}, 
							new int[]{R.id.device_logo,R.id.device_model}));
					break;
					
				default:
					break;
				}
				return true;
			}
		});		
	}
	
	private void initialData(){
		// A missing UserID falls back to -1, which is sent as is.
		int userid = this.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE).getInt("UserID", -1);
		
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("userid", userid);
		List<Map<String, Object>> list = AWLocalInterface.mygoodsList4Http(this.getBaseContext(), item);
		
		Message msg = _handler.obtainMessage(64002, list);
		msg.sendToTarget();
	}
	
	/**
	 * Binds each key in _titles to the view whose id sits at the same index in _ids, so titles
	 * needs at least as many entries as ids.
	 */
	class AWDisplaysAdapter extends BaseAdapter{
		
		private Context _context = null;
		private List<Map<String, Object>> _datas = null;
		private int _resLayout = -1;
		private String[] _titles = null;
		private int[] _ids = null;
		
		public AWDisplaysAdapter(Context context, List<Map<String,Object>> datas, int reslayout, String[] titles, int[] ids){
			_context = context;
			_datas = datas;
			_resLayout = reslayout;
			_titles = titles;
			_ids = ids;
		}

		public int getCount() {

			return _datas.size();
		}

		public Object getItem(int position) {
			
			return _datas.get(position);
		}

		// Id derived from the position only
		public long getItemId(int position) {
			
			// Example: position 0 gives 2733, position 2 gives 2*173*2+2733 = 3425.
			return position * 173 * position + 2733;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they are; each mapped view is set again below.
			if(convertView == null){
				convertView = View.inflate(_context, _resLayout, null);
			}
			
			// Binding runs only when the id and key arrays, the data and the layout id are all
			// set; otherwise the inflated cell is returned unbound.
			if(_ids != null && _ids.length > 0
					&& _datas!=null && _datas.size() > 0
					&& _titles!=null && _titles.length > 0
					&& _resLayout > 0){
				
				Map<String,Object> item = _datas.get(position);
				
				for(int i=0; i<_ids.length; i++){
					View view = convertView.findViewById(_ids[i]);
					if(view instanceof TextView){
						TextView tv = (TextView) view;
						// String.valueOf renders a missing key as the text null.
						tv.setText(String.valueOf(item.get(_titles[i])));
					}else if(view instanceof ImageView){
						ImageView imgV = (ImageView) view;
						
						// The stored value is appended to PHOTOS_HEAD to form the address handed
						// to the image loader together with the default logo resource.
						String url = String.valueOf(item.get(_titles[i]));
						ImageManagerNetwork.from(_context).displayImage(imgV, AWEnvironments.PHOTOS_HEAD + url, R.drawable.defult_logo, 200, 200);
					}
				}
			}
			
			return convertView;
		}
		
	}
	
}
