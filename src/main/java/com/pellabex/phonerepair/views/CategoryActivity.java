/*
 * Lets a signed-in user choose the services they offer as domain, optional group and brand, then
 * saves the choice. A first-level click calls initialSecDatas. That method either loads
 * second-level groups for six domains or loads brands directly. A second-level click loads brands
 * for that group. Brand clicks toggle items in _selectList, and brands already saved as services
 * are put there when a brand list loads. Submit merges brands that share a domain and group into
 * one record, saves the records and closes the screen.
 */
package com.pellabex.phonerepair.views;

import android.content.Context;
import android.graphics.Color;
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

/**
 * Three-column category picker: first-level domains, optional second-level groups, then brands.
 * Background threads load data and post results to _handler; the list fields behind the adapters
 * change only in the handler. _selectList is changed on worker threads and read by the brand
 * adapter, so every use of it holds its lock.
 */
public class CategoryActivity extends BaseActivity {
	/**
	 * Row of the last first-level click, -1 before any; the handler checks it to drop stale group
	 * lists, and the adapter uses it to shade that row.
	 */
	private int _focusFirst = -1;
	/**
	 * Row of the last second-level click, -1 after a new first-level click; used only for shading.
	 */
	private int _focusSecond = -1;
	private int _focusThirst = -1;
	/**
	 * Counts first- and second-level clicks on the UI thread. Each brand list carries the count of
	 * the click that loaded it, so the handler drops brand lists of an earlier click.
	 */
	private int _thrPick = 0;
	/**
	 * Chosen brand rows; contain matches them on ftitle, stitle and brandname.
	 */
	private List<Map<String, Object>> _selectList = new ArrayList<Map<String,Object>>();
	private ListView _bigClsListV = null;
	private ListView _secClsListV = null;
	private ListView _thrClsListV = null;
	private Handler _handler = null;
	/**
	 * Adapters keep references to these three lists, so the handler refills them in place with
	 * clear and addAll and never replaces them.
	 */
	private List<Map<String, Object>> _firdatasList = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> _secdatasList = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> _thddatasList = new ArrayList<Map<String,Object>>();
	private final static int MSG_REFRESH_FIRSTLIST = 0x00AD0011;
	private final static int MSG_REFRESH_SECLIST = 0x00AD0013;
	private final static int MSG_REFRESH_THRLIST = 0x00AD0015;
	private final static int MSG_REFRESH_FINISH = 0x00AD0017;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.category_view);
		
		initialHandler();
		
		initialView();
		
		// initialDatas reports through _handler, so initialHandler must run first.
		new Thread(){
    		public void run(){
    			initialDatas();
    		}
    	}.start();
	}
	
	private void initialView(){
		View.OnClickListener onClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.submit:
					// Saving runs off the UI thread; addCategorys closes the screen through
					// MSG_REFRESH_FINISH when done.
					new Thread(){
						public void run(){
							addCategorys();
						}
					}.start();
					break;
				}
			}
		};
		findViewById(R.id.submit).setOnClickListener(onClick);
		this._bigClsListV = (ListView)this.findViewById(R.id.big_class_listv);
		this._bigClsListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				_focusFirst = position;
				_focusSecond = -1;
				ViewGroup parent = (ViewGroup)_secClsListV.getParent();
				// Both later columns stay hidden until the handler accepts a list for the new
				// pick.
				parent.setVisibility(View.GONE);
				parent = (ViewGroup)_thrClsListV.getParent();
				parent.setVisibility(View.GONE);
				
				@SuppressWarnings("unchecked")
				final Map<String, Object> item = (Map<String, Object>)adapterView.getItemAtPosition(position);
				// A copy is posted because the handler clears the backing list before adding the
				// message's list; posting the list itself would empty it. It is made here, on the UI
				// thread that alone refills the list.
				final List<Map<String, Object>> atempList = new ArrayList<Map<String,Object>>();
				atempList.addAll(_firdatasList);
				final int pick = ++_thrPick;
				new Thread(){
					public void run(){
						// Reposting the first-level list makes the handler invalidate its adapter,
						// so the new _focusFirst shading is drawn.
						Message msg = _handler.obtainMessage(MSG_REFRESH_FIRSTLIST, atempList);
						msg.sendToTarget();
						initialSecDatas(item, position, pick);
					}
				}.start();
			}
		});
		this._secClsListV = (ListView)this.findViewById(R.id.sec_class_listv);
		this._secClsListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				_focusSecond = position;
				@SuppressWarnings("unchecked")
				final Map<String, Object> item = (Map<String, Object>)adapterView.getItemAtPosition(position);
				final List<Map<String, Object>> atempList = new ArrayList<Map<String,Object>>();
				atempList.addAll(_secdatasList);
				// Captured so the group list carries the first-level pick it belongs to.
				final int first = _focusFirst;
				final int pick = ++_thrPick;
				
				new Thread(){
					public void run(){
						Message msg = _handler.obtainMessage(MSG_REFRESH_SECLIST, first, 0, atempList);
						msg.sendToTarget();
						// -1 matches no drawable case, so domain stays "手机", which is not a group
						// domain. initialSecDatas therefore takes the brand branch and uses this
						// group's dataval as the domain.
						item.put("drawable", -1);
						// Passing the group item makes the loaded brands carry its dataval as
						// stitle and its ftitle.
						initialSecDatas(item, first, pick);
					}
				}.start();
			}
		});
		this._thrClsListV = (ListView)this.findViewById(R.id.thr_class_listv);
		this._thrClsListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				@SuppressWarnings("unchecked")
				final Map<String, Object> item = (Map<String, Object>)adapterView.getItemAtPosition(position);

				// Toggles a brand. A selected one is removed along with its stored mark; otherwise
				// it is added. Row 0 is the "不限" row that initialSecDatas inserts. Choosing it
				// drops every other selected brand of this list, and choosing any other row drops
				// "不限".
				new Thread(){
					public void run(){
						int index = -1;
						Context context = getBaseContext();
						synchronized(_selectList){
							index = contain(item);
							if(index >= 0){
								_selectList.remove(index);
								AWLocalInterface.removeServiceMark(context, item);
							}else{
								_selectList.add(item);
							
								if(position == 0){
									for(int ii=1;ii<_thddatasList.size();ii++){
										Map<String, Object> titem = _thddatasList.get(ii);
										index = contain(titem);
										if(index >= 0){
											_selectList.remove(index);
											AWLocalInterface.removeServiceMark(context, titem);
										}
									}
								}else if(position > 0){
									Map<String, Object> titem = _thddatasList.get(0);
									index = contain(titem);
									if(index >= 0){
										_selectList.remove(index);
										AWLocalInterface.removeServiceMark(context, titem);
									}
								}
							}
						}
						// Only repaints brand highlights; the brand list itself is unchanged.
						_handler.sendEmptyMessage(281);
					}
				}.start();
			}
		});
	}
	
	private void initialHandler(){
		this._handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				BaseAdapter adptr = null;
				switch(msg.what){
				case MSG_REFRESH_FIRSTLIST:
					List<Map<String, Object>> fitems = (List<Map<String, Object>>)msg.obj;
					_firdatasList.clear();
					_firdatasList.addAll(fitems);
					// The first message creates the adapter over the shared list; later ones only
					// invalidate it.
					adptr = (BaseAdapter)_bigClsListV.getAdapter();
					if(adptr == null){
						adptr = new ThrAdapter(getBaseContext(), _firdatasList);
						_bigClsListV.setAdapter(adptr);
					}else{
						adptr.notifyDataSetInvalidated();
					}
					break;
				case MSG_REFRESH_SECLIST:
					// A list loaded for an earlier first-level pick is dropped.
					if(msg.arg1 != _focusFirst){
						break;
					}
					ViewGroup parent0 = (ViewGroup)_secClsListV.getParent();
					parent0.setVisibility(View.VISIBLE);
					List<Map<String, Object>> sitems = (List<Map<String, Object>>)msg.obj;
					_secdatasList.clear();
					_secdatasList.addAll(sitems);
					adptr = (BaseAdapter)_secClsListV.getAdapter();
					if(adptr == null){
						adptr = new ThrAdapter(getBaseContext(), _secdatasList);
						_secClsListV.setAdapter(adptr);
					}else{
						adptr.notifyDataSetInvalidated();
					}
					break;
				case MSG_REFRESH_THRLIST:
					// A brand list loaded for an earlier click is dropped.
					if(msg.arg1 != _thrPick){
						break;
					}
					ViewGroup parent1 = (ViewGroup)_thrClsListV.getParent();
					parent1.setVisibility(View.VISIBLE);
					List<Map<String, Object>> titems = (List<Map<String, Object>>)msg.obj;
					_thddatasList.clear();
					_thddatasList.addAll(titems);
					adptr = (BaseAdapter)_thrClsListV.getAdapter();
					if(adptr == null){
						adptr = new ThrAdapter(getBaseContext(), _thddatasList);
						_thrClsListV.setAdapter(adptr);
					}else{
						adptr.notifyDataSetInvalidated();
					}
					break;
				// Sent after a brand click so changed selection colours are redrawn.
				case 281:
					adptr = (BaseAdapter)_thrClsListV.getAdapter();
					if(adptr != null){
						adptr.notifyDataSetChanged();
					}
					break;
				case MSG_REFRESH_FINISH:
					// Closes the screen after addCategorys has saved.
					finish();
					break;
				}
				return true;
			}
		});
	}
	
	/**
	 * userid is -1 when no "UserID" preference is stored.
	 */
	private void addCategorys(){
		int userid = getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE).getInt("UserID", -1);
		List<Map<String, Object>> tempList = new ArrayList<Map<String,Object>>();
		Map<String, Object> item;
		Map<String, Object> itemT;
		int i,j;
		// The counter is unused; the loop ends once _selectList is empty, since each pass removes
		// at least the head item. The lock makes a second submit wait and then find the list empty.
		synchronized(_selectList){
			// Example: selected (P,Q,"A"), (P,Q,"B") and (R,S,"C"). The first pass takes the head,
			// merges "B" into it as "A,B" and removes that item. It then removes the head and
			// outputs (P,Q,"A,B"). The second pass outputs (R,S,"C").
			for(i=0;_selectList.size()>0;i--){
				item = _selectList.get(0);
				/**
				 * 一级分类相同 二级分类相同 品牌不同
				 * 内部合并品牌名称
				 */
				for(j=0;j<_selectList.size();j++){
					itemT = _selectList.get(j);
					// String.valueOf turns a missing value into "null", so two items both lacking
					// stitle count as the same group.
					if(String.valueOf(item.get("ftitle")).equals(String.valueOf(itemT.get("ftitle")))
							&& String.valueOf(item.get("stitle")).equals(String.valueOf(itemT.get("stitle")))
							&& !String.valueOf(item.get("brandname")).equals(String.valueOf(itemT.get("brandname")))){
						item.put("brandname", String.valueOf(item.get("brandname")) + "," + String.valueOf(itemT.get("brandname")));
						_selectList.remove(itemT);
						// Steps back so the item shifted into the removed slot is still checked.
						j--;
					}
				}
				_selectList.remove(item);
				// The save call reads these keys: domain is the first level, domain1 the group,
				// mark the comma-joined brands.
				item.put("userid", userid);
				item.put("domain", item.get("ftitle"));
				item.put("domain1", item.get("stitle"));
				item.put("mark", item.get("brandname"));
				tempList.add(item);
			}
		}
		AWLocalInterface.myBusinessSave4Http(getBaseContext(), tempList);
		_handler.sendEmptyMessage(MSG_REFRESH_FINISH);
	}
	
	/**
	 * Maps the first-level icon to a domain name, defaulting to "手机" when no case matches. For six
	 * domains it loads second-level groups with datatype 2. For other domains it loads brands with
	 * datatype 1, and it uses the group's dataval instead when drawable is -1. Each list is posted
	 * from the cache first. A fresh network list then replaces it, but only when non-empty.
	 */
	private void initialSecDatas(final Map<String, Object> sitem, int position, int pick){
		int drawable = (Integer)sitem.get("drawable");
		String domain = "手机";
		switch(drawable){
		case R.drawable.hp_icon_phone:
			domain = "手机";
			break;
		case R.drawable.hp_icon_pad:
			domain = "平板";
			break;
		case R.drawable.hp_icon_pc:
			domain = "电脑";
			break;
		case R.drawable.hp_icon_car:
			domain = "轿车";
			break;
		case R.drawable.hp_icon_kc:
			domain = "卡车";
			break;
		case R.drawable.hp_icon_dc:
			domain = "电动汽车";
			break;
		case R.drawable.hp_icon_xc:
			domain = "校车";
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
		case R.drawable.hp_icon_jd:
			domain = "家电";
			break;
		}
		
		Context context = getBaseContext();
		if("电脑".equals(domain) || "工程车".equals(domain) || "工程机械".equals(domain) || "卡车".equals(domain) || "电动汽车".equals(domain) || "家电".equals(domain)){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("domain", domain);
			params.put("datatype", 2);
			// The adapter reads this flag to shade the chosen first-level row white2 instead of
			// white3.
			sitem.put("hasSec", true);
			List<Map<String, Object>> temp_logosList = AWNetworkInterface.mendLogosList4HttpCache(getBaseContext(), params);
			for(int i=0;i<temp_logosList.size();i++){
				Map<String, Object> nitem = temp_logosList.get(i);
				nitem.put("ftitle", sitem.get("title"));
				Map<String, Object> pitem = new HashMap<String, Object>();
				pitem.put("domain", nitem.get("ftitle"));
				pitem.put("domain1", nitem.get("dataval"));
				// Marks groups that already have a saved service under this domain so the adapter
				// greys them.
				nitem.put("isExist", AWLocalInterface.isExistService(context, pitem));
			}
			// arg1 carries the first-level pick; the handler drops the list if the user has
			// clicked elsewhere.
			Message msg = _handler.obtainMessage(MSG_REFRESH_SECLIST, position, 0, temp_logosList);
			msg.sendToTarget();
			
			temp_logosList = AWNetworkInterface.mendLogosList4Http(context, params);
			if(temp_logosList.size() > 0){
				Map<String, Object> nitem;
				for(int i=0;i<temp_logosList.size();i++){
					nitem = temp_logosList.get(i);
					nitem.put("ftitle", sitem.get("title"));
					Map<String, Object> pitem = new HashMap<String, Object>();
					pitem.put("domain", nitem.get("ftitle"));
					pitem.put("domain1", nitem.get("dataval"));
					nitem.put("isExist", AWLocalInterface.isExistService(context, pitem));
				}
				_handler.obtainMessage(MSG_REFRESH_SECLIST, position, 0, temp_logosList).sendToTarget();
			}
		}else{
			if(drawable == -1){
				domain = String.valueOf(sitem.get("dataval"));
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("domain", domain);
			params.put("datatype", 1);
			
			List<Map<String, Object>> temp_logosList = AWNetworkInterface.brandList4HttpCache(context, domain, null, 1);
			Map<String, Object> fitem = new HashMap<String, Object>();
			fitem.put("datatype", "1");
			fitem.put("brandname", "不限");
			// The "不限" row always sits at index 0, which the brand click handler relies on.
			temp_logosList.add(0, fitem);
			Map<String, Object> item;
			Map<String, Object> pitem;
			for(int i=0;i<temp_logosList.size();i++){
				item = temp_logosList.get(i);
				item.put("datatype", "1");
				item.put("stitle", sitem.get("dataval"));
				// Group items carry ftitle, but first-level items only have title, hence the
				// fallback below.
				item.put("ftitle", sitem.get("ftitle"));
				if(sitem.get("ftitle") == null)
					item.put("ftitle", sitem.get("title"));
				pitem = new HashMap<String, Object>();
				pitem.put("domain", item.get("ftitle"));
				pitem.put("domain1", item.get("stitle"));
				pitem.put("mark", item.get("brandname"));
				boolean isExist = AWLocalInterface.isExistService(context, pitem);
				synchronized(_selectList){
					// The contain check keeps a brand out of _selectList twice when both the
					// cached and the network lists mark it as saved.
					if(isExist && contain(item) < 0){
						_selectList.add(item);
					}
				}
			}
			// arg1 carries the click count, so the handler ignores brands loaded for an earlier
			// click.
			Message msg = _handler.obtainMessage(MSG_REFRESH_THRLIST, pick, 0, temp_logosList);
			msg.sendToTarget();
			
			temp_logosList = AWNetworkInterface.brandList4Http(context, domain, null, 1);
			if(temp_logosList.size() > 0){
				Map<String, Object> owneritem = new HashMap<String, Object>();
				owneritem.put("datatype", "1");
				owneritem.put("brandname", "不限");
				temp_logosList.add(0, owneritem);
				for(int i=0;i<temp_logosList.size();i++){
					item = temp_logosList.get(i);
					item.put("datatype", "1");
					item.put("stitle", sitem.get("dataval"));
					item.put("ftitle", sitem.get("ftitle"));
					if(sitem.get("ftitle") == null)
						item.put("ftitle", sitem.get("title"));
					pitem = new HashMap<String, Object>();
					pitem.put("domain", item.get("ftitle"));
					pitem.put("domain1", item.get("stitle"));
					pitem.put("mark", item.get("brandname"));
					boolean isExist = AWLocalInterface.isExistService(context, pitem);
					synchronized(_selectList){
						if(isExist && contain(item) < 0){
							_selectList.add(item);
						}
					}
				}
				_handler.obtainMessage(MSG_REFRESH_THRLIST, pick, 0, temp_logosList).sendToTarget();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void initialDatas(){
		Context context = getBaseContext();
		List<Map<String, Object>> temp_mServiceList = AWLocalInterface.queryAllDbHome(getBaseContext());
		for(int i=0;i<temp_mServiceList.size();i++){
			Map<String, Object> nitem = temp_mServiceList.get(i);
			String title = (String)nitem.get("title");
			boolean isExist = false;
			Map<String, Object> pitem = new HashMap<String, Object>();
			pitem.put("domain", title);
			isExist = AWLocalInterface.isExistService(context, pitem);
			nitem.put("isExist", isExist);
		}
		
		Message msg = this._handler.obtainMessage(MSG_REFRESH_FIRSTLIST, temp_mServiceList);
		msg.sendToTarget();
	}
	
	/**
	 * Returns the index of the first selected item that matches on trimmed ftitle, stitle and
	 * brandname, or -1. Missing values compare as "null". The lock is reentrant, so callers
	 * already holding it are fine.
	 */
	private int contain(Map<String, Object> sitem){
		int index = -1;
		synchronized(_selectList){
			for(int i=0;i<_selectList.size();i++){
				Map<String, Object> item = _selectList.get(i);
				if( String.valueOf(item.get("ftitle")).trim().equals(String.valueOf(sitem.get("ftitle")).trim())
						&& String.valueOf(item.get("stitle")).trim().equals(String.valueOf(sitem.get("stitle")).trim())
						&& String.valueOf(item.get("brandname")).trim().equals(String.valueOf(sitem.get("brandname")).trim())){
					index = i;
					break;
				}
			}
		}
		return index;
	}
	
	/**
	 * Serves all three columns. getView picks the row kind by keys: a title marks a first-level
	 * row, datatype "1" a brand and datatype "2" a group.
	 */
	class ThrAdapter extends BaseAdapter{
		private Context _context = null;
		private List<Map<String, Object>> _datasList = null;
		private LayoutInflater _inflater = null;
		
		public ThrAdapter(Context context, List<Map<String, Object>> datasList){
			this._context = context;
			this._datasList = datasList;
			this._inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return this._datasList.size();
		}

		@Override
		public Object getItem(int position) {
			return this._datasList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// For example, position 2 gives 2*173*2 + 2*221 = 692 + 442 = 1134.
			return position*173*position+position*221;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> item = this._datasList.get(position);
			if(convertView == null){
				convertView = this._inflater.inflate(R.layout.adapter_sencodcls_item, null);
			}
			TextView txtView = (TextView)convertView.findViewById(R.id.txtView);
			// Every row gets the arrow first; brand rows clear it below.
			txtView.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.arrowright), null);
			
			String preS = "";
			if(item.get("title") != null){
				preS = (String)item.get("title");
				if(_focusFirst == position){
						boolean hasSec;
						if(item.get("hasSec") == null){
							hasSec = false;
						}else{
							hasSec = true;
						}
						if(hasSec)
							convertView.setBackgroundColor(getResources().getColor(R.color.white2));
						else
							convertView.setBackgroundColor(getResources().getColor(R.color.white3));
				}else{
					convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
			}else if(String.valueOf(item.get("datatype")).equals("1")){
				txtView.setCompoundDrawables(null, null, null, null);
				preS = (String)item.get("brandname");
				// Selected brands are shaded blue.
				if(contain(item) >= 0){
					convertView.setBackgroundColor(getResources().getColor(R.color.bangclepay_keyboard_blue));
				}else{
					convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
			}else if(String.valueOf(item.get("datatype")).equals("2")){
				preS = (String)item.get("dataval");
				if(_focusSecond == position){
					convertView.setBackgroundColor(getResources().getColor(R.color.white3));
				}else{
					convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
			}
			txtView.setText(preS);
			
			// A saved service overrides the row-kind colour with gray2 and a dark red text, since
			// it is applied last.
			boolean isExist = item.get("isExist") == null? false:(Boolean)item.get("isExist");
			if(isExist){
				convertView.setBackgroundColor(getResources().getColor(R.color.gray2));
				txtView.setTextColor(0xA0A00000);
			}else{
				txtView.setTextColor(Color.BLACK);
			}
			
			return convertView;
		}
		
	}

}
