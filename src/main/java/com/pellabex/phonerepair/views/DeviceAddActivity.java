/*
 * Collects a new device record: four cascading spinners pick category, sub-category, brand and
 * model, then the purchase date, shop fields and two photos are gathered and submitted. List loads
 * and the submit run on worker threads and hand their results to one Handler, which refills the
 * lists and updates the UI on the main thread. Picking an entry at one level starts a load of the
 * level below; when a loaded list is non-empty its first real entry is selected, so one pick
 * cascades down to the model. A pick counter tags each load, so lists from superseded picks are
 * dropped. Photos come back from gallery or camera results, are previewed, and their paths wait in
 * view tags until submit uploads them.
 */
package com.pellabex.phonerepair.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.controls.AWNetworkInterface;
import com.pellabex.phonerepair.models.AWDatePickerDialog;
import com.pellabex.phonerepair.models.AWDialogManager;
import com.pellabex.phonerepair.models.ImageManagerNetwork;
import com.pellabex.phonerepair.models.ImageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceAddActivity extends BaseActivity{
	
	private TextView equipment_type;
	private EditText purchase_merchant;
	private EditText brand;
	private EditText store_address;
	private EditText store_num;
	private ImageView img1;
	private ImageView img2;
	private TextView purchase_time;
	private Button submit;
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd");
	
	/**
	 * Holds the last picked purchase date; the date dialog opens on it, and each pick overwrites
	 * its fields.
	 */
	private Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	
	/**
	 * Built in initialHandler on the main thread with no Looper argument, so messages posted from
	 * worker threads run on the main thread; it must exist before any worker posts.
	 */
	private Handler _handler = null;
	/**刷新首页设备列表消息*/
	private final static int MSG_REFRESH_FIRSTLIST = 0xAD001;
	/**
	 * What-codes for the loaded lists of the second, third and fourth spinner; arg1 carries the
	 * pick count for the stale check.
	 */
	private final static int MSG_REFRESH_SECLIST = 0xAD003;
	private final static int MSG_REFRESH_THRLIST = 0xAD005;
	private final static int MSG_REFRESH_XHLIST = 0xAD007;
	/**
	 * _pick counts the spinner picks, taken on the UI thread. A pick stores its count for each list
	 * that it reloads, and each loaded list carries the count of its pick in msg.arg1, so the
	 * handler drops a list of an earlier pick.
	 */
	private int _pick = 0;
	/**
	 * Pick count each level last accepted; the handler ignores a list whose arg1 differs from it.
	 */
	private int _secPick = 0;
	private int _thrPick = 0;
	private int _xhPick = 0;
	
	/**
	 * Backing lists of the four spinners, keyed by title, dataval, brandname and goodsname. The
	 * handler refills them in place, so the adapter built on the first load keeps pointing at the
	 * same list; after each load, index 0 holds the select prompt.
	 */
	private List<Map<String, Object>> _dl_datas = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> _xl_datas = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> _pp_datas = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> _xh_datas = new ArrayList<Map<String, Object>>();
	
	private Spinner _equipment_type_spinner_dl = null;
	private Spinner _equipment_type_spinner_xl = null;
	private Spinner _equipment_type_spinner_pp = null;
	private Spinner _equipment_type_spinner_xh = null;
	/**
	 * Created lazily by showDialog and set to null by dissDialog, so each submit builds a new
	 * dialog.
	 */
	private ProgressDialog _progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_add);
		// Order matters: the handler must exist before the spinner listeners or the loading thread
		// can post to it.
		initialHandler();
		initialSpinners();
		initFrameView();
		new Thread(){
			@Override
			public void run() {
				// The local category query runs off the main thread; its result comes back as
				// MSG_REFRESH_FIRSTLIST.
				initialDLdatas();
			}
		}.start();
	}
	
	/**
	 * Binds the form views and routes four clicks through one listener factory keyed by view id.
	 */
	private void initFrameView(){
		purchase_time = (TextView) findViewById(R.id.purchase_time);
		purchase_merchant = (EditText) findViewById(R.id.purchase_merchant);
		store_address = (EditText) findViewById(R.id.store_address);
		store_num = (EditText) findViewById(R.id.store_num);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		submit = (Button) findViewById(R.id.submit);
		View purchase_time_btn = findViewById(R.id.purchase_time_btn);
		submit.setOnClickListener(getSubmitOnClickListener(submit.getId()));
		purchase_time_btn.setOnClickListener(getSubmitOnClickListener(purchase_time_btn.getId()));
		img1.setOnClickListener(getSubmitOnClickListener(img1.getId()));
		img2.setOnClickListener(getSubmitOnClickListener(img2.getId()));
	}
	
	private void initialHandler(){
		_handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Any message dismisses the progress dialog first, whatever its kind; only submit
				// shows that dialog.
				dissDialog();
				switch (msg.what) {
				case 17476:{
					// 错误提示
					AWDialogManager.showDialog(DeviceAddActivity.this, msg.obj, null);
					break;
				}
				// Sent only once, from onCreate, so it carries no pick check.
				case MSG_REFRESH_FIRSTLIST:{
					List<Map<String, Object>> tempList = (List<Map<String, Object>>) msg.obj;
					_dl_datas.clear();
					_dl_datas.addAll(tempList);
					// Prompt entry at index 0; the spinner rests on it, so any real choice is a
					// change of selection.
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("title", getString(R.string.select));
					_dl_datas.add(0,item);
					BaseAdapter adapter = (BaseAdapter) _equipment_type_spinner_dl.getAdapter();
					if(adapter == null){
						adapter = new SimpleAdapter(
								getBaseContext(), _dl_datas, R.layout.select_list_item, 
								new String[]{"title"}, new int[]{android.R.id.text1});
						_equipment_type_spinner_dl.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					
					// Selecting entry 1 fires the listener, which takes the first real category
					// and starts the next load; with no categories the shown text is cleared.
					if(_dl_datas.size()>1){
						_equipment_type_spinner_dl.setSelection(1);
					}else{
						((TextView) findViewById(R.id.equipment_type_dl)).setText("");
					}
					break;
				}
				case MSG_REFRESH_SECLIST:{
					// Example: _secPick is 4 after a new category pick; a sub-category list posted
					// with arg1 3 is dropped here.
					if(msg.arg1 != _secPick){
						break;
					}
					// The sub-category row, hidden on each category pick, reappears only when such
					// a list arrives.
					findViewById(R.id.equipment_type_btn_xl).setVisibility(View.VISIBLE);
					List<Map<String, Object>> tempList = (List<Map<String, Object>>) msg.obj;
					_xl_datas.clear();
					_xl_datas.addAll(tempList);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("dataval", getString(R.string.select));
					_xl_datas.add(0,item);
					BaseAdapter adapter = (BaseAdapter) _equipment_type_spinner_xl.getAdapter();
					if(adapter == null){
						adapter = new SimpleAdapter(
								getBaseContext(), _xl_datas, R.layout.select_list_item, 
								new String[]{"dataval"}, new int[]{android.R.id.text1});
						_equipment_type_spinner_xl.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					
					if(_xl_datas.size()>1){
						_equipment_type_spinner_xl.setSelection(1);
					}else{
						((TextView) findViewById(R.id.equipment_type_xl)).setText("");
					}
					break;
				}
				case MSG_REFRESH_THRLIST:{
					if(msg.arg1 != _thrPick){
						break;
					}
					List<Map<String, Object>> tempList = (List<Map<String, Object>>) msg.obj;
					_pp_datas.clear();
					_pp_datas.addAll(tempList);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("brandname", getString(R.string.select));
					_pp_datas.add(0,item);
					BaseAdapter adapter = (BaseAdapter) _equipment_type_spinner_pp.getAdapter();
					if(adapter == null){
						adapter = new SimpleAdapter(
								getBaseContext(), _pp_datas, R.layout.select_list_item, 
								new String[]{"brandname"}, new int[]{android.R.id.text1});
						_equipment_type_spinner_pp.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					
					if(_pp_datas.size()>1){
						_equipment_type_spinner_pp.setSelection(1);
					}else{
						// With no brands, the brand text and its hadgoods tag are cleared, so
						// submit sends no brand from an earlier pick.
						TextView equipment_type_txt_pp = (TextView) findViewById(R.id.equipment_type_pp);
						equipment_type_txt_pp.setText("");
						equipment_type_txt_pp.setTag(null);
						// The models of the earlier brand go with it.
						_handler.obtainMessage(MSG_REFRESH_XHLIST, _xhPick, 0, new ArrayList<Map<String, Object>>()).sendToTarget();
					}
					break;
				}
				case MSG_REFRESH_XHLIST:{
					// Also drops the cleared list posted above if a newer brand pick has raised
					// _xhPick since.
					if(msg.arg1 != _xhPick){
						break;
					}
					List<Map<String, Object>> tempList = (List<Map<String, Object>>) msg.obj;
					_xh_datas.clear();
					_xh_datas.addAll(tempList);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("goodsname", getString(R.string.select));
					_xh_datas.add(0,item);
					BaseAdapter adapter = (BaseAdapter) _equipment_type_spinner_xh.getAdapter();
					if(adapter == null){
						adapter = new SimpleAdapter(
								getBaseContext(), _xh_datas, R.layout.select_list_item, 
								new String[]{"goodsname"}, new int[]{android.R.id.text1});
						_equipment_type_spinner_xh.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					
					if(_xh_datas.size()>1){
						_equipment_type_spinner_xh.setSelection(1);
					}else{
						TextView equipment_type_txt_xh = (TextView) findViewById(R.id.equipment_type_xh);
						equipment_type_txt_xh.setText("");
						// The tag holds "pic1" for submit; it is cleared so an empty model list
						// leaves no picture from an earlier pick.
						equipment_type_txt_xh.setTag(null);
					}
					break;
				}
				// Sent after a successful save: shows the message and finishes the activity when
				// the dialog button is clicked.
				case 6710886:{
					// 提示后关闭当前页面
					AWDialogManager.showDialog(DeviceAddActivity.this, msg.obj, 
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
					});
					
					break;
				}

				default:
					break;
				}
				// Returning true marks every message as handled.
				return true;
			}
		});
	}
	
	/**
	 * Started by onCreate on a worker thread; the local query result is posted back rather than
	 * applied here.
	 */
	private void initialDLdatas(){
		List<Map<String, Object>> titlesList = AWLocalInterface.queryAllDbHome(getBaseContext());
		Message msg = _handler.obtainMessage(MSG_REFRESH_FIRSTLIST, titlesList);//发送刷新列表消息
		msg.sendToTarget();
	}
	
	/**
	 * Loads the level below sitem on the calling worker thread and posts it tagged with pick. An
	 * item with a drawable is mapped to a domain string, with -1 meaning the item's own dataval.
	 * For six listed domains the next level is a sub-category list (datatype 2); any other case
	 * loads a brand list for the domain.
	 */
	private void initialSecDatas(Map<String, Object> sitem, int pick){
		Context context = getBaseContext();
		String domain = null;
		// Without a drawable, domain stays null and the brand path below uses the item's dataval.
		if(sitem.get("drawable")!=null){
			int drawable = (Integer) sitem.get("drawable");
			switch (drawable) {
			case R.drawable.hp_icon_jd:{
				domain = "家电";
				break;
			}
			case R.drawable.hp_icon_pc:{
				domain = "电脑";
				break;
			}
			case R.drawable.hp_icon_pad:{
				domain = "平板";
				break;
			}
			case R.drawable.hp_icon_phone:{
				domain = "手机";
				break;
			}
			case R.drawable.hp_icon_dc:{
				domain = "电动汽车";
				break;
			}
			case R.drawable.hp_icon_fc:{
				domain = "房车";
				break;
			}
			case R.drawable.hp_icon_kc:{
				domain = "卡车";
				break;
			}
			case R.drawable.hp_icon_xc:{
				domain = "校车";
				break;
			}
			case R.drawable.hp_icon_car:{
				domain = "轿车";
				break;
			}
			case R.drawable.hp_icon_gcc:{
				domain = "工程车";
				break;
			}
			case R.drawable.hp_icon_gcjx:{
				domain = "工程机械";
				break;
			}
			case -1:{
				domain = String.valueOf(sitem.get("dataval"));
				break;
			}
			default:
				break;
			}
			
			// These six domains have a sub-category level; any other domain, or a drawable with no
			// case, goes straight to brands.
			if("工程车".equals(domain)
					||"工程机械".equals(domain)
					||"卡车".equals(domain)
					||"电动汽车".equals(domain)
					||"家电".equals(domain)
					||"电脑".equals(domain)
					){
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("domain", domain);
				param.put("datatype", 2);
				// Marks sitem itself, the map held in the spinner's backing list.
				sitem.put("hasSec", true);
				List<Map<String, Object>> temp_logosList = AWNetworkInterface.mendLogosList4HttpCache(getBaseContext(), param);
				Map<String, Object> item;
				for (int i = 0; i < temp_logosList.size(); i++) {
					item = temp_logosList.get(i);
					// ftitle carries the top category title down, so brand and model queries can
					// name it.
					item.put("ftitle", sitem.get("title"));
				}
				
				// The cached list is posted first for a quick fill; a non-empty network list then
				// replaces it under the same pick, and its selection of entry 1 restarts the
				// cascade on the fresh data.
				Message msg = _handler.obtainMessage(MSG_REFRESH_SECLIST, pick, 0, temp_logosList);
				msg.sendToTarget();
				
				temp_logosList = AWNetworkInterface.mendLogosList4Http(context, param);
				if(temp_logosList.size()>0){
					for (int i = 0; i < temp_logosList.size(); i++) {
						item = temp_logosList.get(i);
						item.put("ftitle", sitem.get("title"));
					}
					_handler.obtainMessage(MSG_REFRESH_SECLIST, pick, 0, temp_logosList).sendToTarget();
				}
				// Returns so no brand list is loaded for a domain that has sub-categories.
				return;
			}
		}
		Map<String, Object> param = new HashMap<String, Object>();
		// Example: a sub-category item with dataval X and no drawable gets domain X.
		if(domain==null)
			domain = String.valueOf(sitem.get("dataval"));
		param.put("domain", domain);
		param.put("datatype", 1);
		List<Map<String, Object>> temp_logosList = AWNetworkInterface.brandList4HttpCache(context, domain, 1, null);
		Map<String, Object> item;
		for (int i = 0; i < temp_logosList.size(); i++) {
			item = temp_logosList.get(i);
			// stitle is the sub-category name and ftitle the top category; for a top category
			// picked directly, sitem has no ftitle, so its title is used.
			item.put("stitle", sitem.get("dataval"));
			item.put("ftitle", sitem.get("ftitle"));
			if(sitem.get("ftitle")==null)
				item.put("ftitle", sitem.get("title"));
		}
		
		Message msg = _handler.obtainMessage(MSG_REFRESH_THRLIST, pick, 0, temp_logosList);
		msg.sendToTarget();
		
		temp_logosList = AWNetworkInterface.brandList4Http(context, domain, 1, null);
		// An empty network reply leaves the cached list in place.
		if(temp_logosList.size()>0){
			for (int i = 0; i < temp_logosList.size(); i++) {
				item = temp_logosList.get(i);
				item.put("stitle", sitem.get("dataval"));
				item.put("ftitle", sitem.get("ftitle"));
				if(sitem.get("ftitle")==null)
					item.put("ftitle", sitem.get("title"));
			}
			_handler.obtainMessage(MSG_REFRESH_THRLIST, pick, 0, temp_logosList).sendToTarget();
		}
	}
	/**
	 * Loads the models of a brand item, using the category names that initialSecDatas stored on
	 * it. domain1 falls back to ftitle when stitle is null. Only one list is posted here, with no
	 * cached first pass.
	 */
	private void initialGoods(Map<String, Object> item, int pick){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("domain", item.get("ftitle"));//第一大类名称
		param.put("domain1", item.get("stitle")==null?item.get("ftitle"):item.get("stitle"));//第二大类名称
		param.put("brandname", item.get("brandname"));//品牌名称
		
		List<Map<String, Object>> temp_logosList = AWNetworkInterface.showGoodsList4Http(getBaseContext(), param);
		Message msg = _handler.obtainMessage(MSG_REFRESH_XHLIST, pick, 0, temp_logosList);
		msg.sendToTarget();
	}
	/**
	 * Each spinner is driven through a separate button and text view: the button opens the
	 * spinner, a choice is copied to the text view, and the spinner is reset to the prompt at
	 * index 0.
	 */
	private void initialSpinners(){
		View.OnClickListener onClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.equipment_type_btn_dl:
					_equipment_type_spinner_dl.performClick();
					break;
				case R.id.equipment_type_btn_xl:
					_equipment_type_spinner_xl.performClick();
					break;
				case R.id.equipment_type_btn_pp:
					_equipment_type_spinner_pp.performClick();
					break;
				case R.id.equipment_type_btn_xh:
					_equipment_type_spinner_xh.performClick();
					break;
				default:
					break;
				}
			}
			
		};
		View equipment_type_btn = findViewById(R.id.equipment_type_btn_dl);
		equipment_type_btn.setOnClickListener(onClick);
		findViewById(R.id.equipment_type_btn_xl).setOnClickListener(onClick);
		findViewById(R.id.equipment_type_btn_pp).setOnClickListener(onClick);
		findViewById(R.id.equipment_type_btn_xh).setOnClickListener(onClick);
		
		
		final TextView equipment_type_txt_dl = (TextView) findViewById(R.id.equipment_type_dl);
		_equipment_type_spinner_dl = (Spinner) findViewById(R.id.equipment_type_spiner_dl);
		_equipment_type_spinner_dl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the prompt, including the reset just below, so it starts nothing.
				if(position!=0){
					_equipment_type_spinner_dl.setSelection(0);
					final Map<String, Object> item = _dl_datas.get(position);
					String title = String.valueOf(item.get("title"));
					equipment_type_txt_dl.setText(title);
					findViewById(R.id.equipment_type_btn_xl).setVisibility(View.GONE);
					// A category pick supersedes all three lower levels, so each stored count
					// takes the new value. Example: _pick 3 becomes 4, and a brand list still
					// tagged 3 fails against _thrPick 4 in the handler.
					final int pick = _secPick = _thrPick = _xhPick = ++_pick;
					new Thread(){
						@Override
						public void run() {
							initialSecDatas(item, pick);
						}
					}.start();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		final TextView equipment_type_txt_xl = (TextView) findViewById(R.id.equipment_type_xl);
		_equipment_type_spinner_xl = (Spinner) findViewById(R.id.equipment_type_spiner_xl);
		_equipment_type_spinner_xl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position!=0){
					_equipment_type_spinner_xl.setSelection(0);
					final Map<String, Object> item = _xl_datas.get(position);
					String title = String.valueOf(item.get("dataval"));
					equipment_type_txt_xl.setText(title);
					// Leaves _secPick alone, so the sub-category list stays, while brand and model
					// loads of earlier picks are superseded.
					final int pick = _thrPick = _xhPick = ++_pick;
					new Thread(){
						@Override
						public void run() {
							// Reuses the category loader with the sub-category item as sitem.
							initialSecDatas(item, pick);
						}
					}.start();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		final TextView equipment_type_txt_pp = (TextView) findViewById(R.id.equipment_type_pp);
		_equipment_type_spinner_pp = (Spinner) findViewById(R.id.equipment_type_spiner_pp);
		_equipment_type_spinner_pp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position!=0){
					_equipment_type_spinner_pp.setSelection(0);
					final Map<String, Object> item = _pp_datas.get(position);
					String title = String.valueOf(item.get("brandname"));
					equipment_type_txt_pp.setText(title);
					// hadgoods rides in the tag until submit sends it.
					equipment_type_txt_pp.setTag(item.get("hadgoods"));
					// A brand pick supersedes only the model level.
					final int pick = _xhPick = ++_pick;
					new Thread(){
						@Override
						public void run() {
							initialGoods(item, pick);
						}
					}.start();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		final TextView equipment_type_txt_xh = (TextView) findViewById(R.id.equipment_type_xh);
		_equipment_type_spinner_xh = (Spinner) findViewById(R.id.equipment_type_spiner_xh);
		_equipment_type_spinner_xh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position!=0){
					_equipment_type_spinner_xh.setSelection(0);
					Map<String, Object> item = _xh_datas.get(position);
					String title = String.valueOf(item.get("goodsname"));
					equipment_type_txt_xh.setText(title);
					// The model's pic1 is kept in the tag, where submit reads it.
					equipment_type_txt_xh.setTag(item.get("pic1"));
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	/**
	 * The btnId captured here, not the clicked view, chooses the action.
	 */
	private View.OnClickListener getSubmitOnClickListener(final int btnId){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (btnId) {
				case R.id.submit:{
					// The progress dialog is dismissed by whichever handler message comes next,
					// such as the submit result.
					showDialog();
					new Thread(){
						@Override
						public void run() {
							submitData();
						}
					}.start();
					break;
				}
				case R.id.purchase_time_btn:{
					new AWDatePickerDialog(DeviceAddActivity.this, 
							 new DatePickerDialog.OnDateSetListener() {
					            @Override
					            public void onDateSet(DatePicker view, int year, int monthOfYear,
					                    int dayOfMonth) {
					                dateAndTime.set(Calendar.YEAR, year);
					                dateAndTime.set(Calendar.MONTH, monthOfYear);
					                dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					                final TextView editT = (TextView) findViewById(R.id.purchase_time);
					                // Calendar months are zero-based, hence +1; numbers are not
					                // padded, so month index 2 and day 5 display as 3 and 5 with
					                // no leading zeros.
					                editT.setText(String.format("%d-%d-%d", dateAndTime.get(Calendar.YEAR),dateAndTime.get(Calendar.MONTH)+1,dateAndTime.get(Calendar.DAY_OF_MONTH)));
					                // The Date in the tag, not the text, is what submit sends as
					                // buydate.
					                editT.setTag(dateAndTime.getTime());
					            }
					        }, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
					break;
				}
				case R.id.img1:{
					// Records which image view the coming result fills; uploadNewPhoto reads it.
					_cur_pictype = 0;
					imageChooseItem();
					break;
				}
				case R.id.img2:{
					_cur_pictype = 1;
					imageChooseItem();
					break;
				}
				default:
					break;
				}
				
			}
			
		};
	}
	private void showDialog(){
		if (_progressDialog==null) {
			_progressDialog = new ProgressDialog(this);
			 // Not cancelable, so it stays until a handler message dismisses it.
			 _progressDialog.setCancelable(false);
			 _progressDialog.setTitle(android.R.string.dialog_alert_title);
			 _progressDialog.setMessage(getString(R.string.subing));
		}
		_progressDialog.show();
	}
	private void dissDialog(){
		if (_progressDialog!=null) {
			_progressDialog.dismiss();
			_progressDialog =null;
		}
	}
	
	/**
	 * Runs on a worker thread: checks that both photos were chosen, uploads each, then saves the
	 * record and posts the outcome. Every early return posts an error message first, which also
	 * dismisses the progress dialog.
	 */
	private void submitData(){
		// The tags hold local file paths set by uploadNewPhoto, or null when no usable image was
		// chosen.
		String path1 = (String) img1.getTag();
		String path2 = (String) img2.getTag();
		Message msg ;
		if (null == path1) {
			msg = _handler.obtainMessage(17476, R.string.fp_noexist);
			msg.sendToTarget();
			return ;
		}
		if (null == path2) {
			msg = _handler.obtainMessage(17476, R.string.sb_noexist);
			msg.sendToTarget();
			return ;
		}
		// The local path is replaced by the upload's result; failuer marks a failed upload whose
		// error was already posted.
		path1 = uploadPhotoing(path1);
		if("failuer".equals(path1)){
			return ;
		}
		path2 = uploadPhotoing(path2);
		if("failuer".equals(path2)){
			return ;
		}
		
		SharedPreferences mingruiPrefs = getSharedPreferences("PhoneRepair.pref",MODE_PRIVATE);
		// -1 is sent when no user id is stored.
		int userid = mingruiPrefs.getInt("UserID", -1);
		
		TextView equipment_type_txt_dl = (TextView) findViewById(R.id.equipment_type_dl);
		TextView equipment_type_txt_pp = (TextView) findViewById(R.id.equipment_type_pp);
		TextView equipment_type_txt_xh = (TextView) findViewById(R.id.equipment_type_xh);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		
		dataMap.put("goodstype", equipment_type_txt_dl.getText().toString());//商品类别名称
		dataMap.put("brandname",equipment_type_txt_pp.getText().toString());//品牌名称
		dataMap.put("hadgoods", equipment_type_txt_pp.getTag());//品牌类别是否有商品
		dataMap.put("goodsname", equipment_type_txt_xh.getText().toString());//商品名称
		// Falls back to the current date when no date was picked.
		dataMap.put("buydate", purchase_time.getTag()==null?new Date():purchase_time.getTag());//购买日期
		dataMap.put("shopname", purchase_merchant.getText().toString());//购买商铺名称
		dataMap.put("shopaddress", store_address.getText().toString());//购买门店地址
		dataMap.put("shoptel", store_num.getText().toString());//购买商家电话
		dataMap.put("userid", userid);//用户Id
		dataMap.put("remark", "");//备注
		// Empty string when the chosen model has no picture or no model was chosen.
		String pic1= (String) (equipment_type_txt_xh.getTag()==null?"":equipment_type_txt_xh.getTag());
		dataMap.put("pic1", pic1);//图片1图片路径
		dataMap.put("billurl", path1);//发票图片路径 
		dataMap.put("proofurl", path2);//保修卡图片路径 
		
		int i = AWLocalInterface.mygoodsSave4Http(getBaseContext(), dataMap );
		
		// Only a result of 1 counts as saved; success finishes the page after its dialog.
		if (i==1) {
			msg = _handler.obtainMessage(6710886, R.string.add_device_success);
			msg.sendToTarget();
		}else {
			msg = _handler.obtainMessage(17476, R.string.add_device_failed);
			msg.sendToTarget();
		}
	}
	
	/**
	 * Loads the image with 800 by 800 as size arguments, saves it through ImageUtils and uploads
	 * that file, returning the upload's result or the failure marker; each failure posts an error.
	 */
	private String uploadPhotoing(String path){
		Bitmap bitmap = ImageManagerNetwork.getLocalBitmap(path, 800, 800);
		Message msg ;
		String url = "failuer";
		if (null == path||null == bitmap) {
			msg = _handler.obtainMessage(17476, R.string.uploa_file_failed);
			msg.sendToTarget();
			return url;
		}
		File file = ImageUtils.saveBitmap(getBaseContext(), bitmap, path);
		url = AWLocalInterface.uploadFile(getBaseContext(), file.getAbsolutePath());
		if ("failuer".equals(url)) {
			msg = _handler.obtainMessage(17476, R.string.uploa_file_failed);
			msg.sendToTarget();
		}
		return url;
	}
	
    /** 
     * 选择图片
     */
	public void imageChooseItem() {
        // Index 0 opens the gallery and index 1 the camera, matching the checks below.
        CharSequence[] items = { "本地图片", "拍照" };
        AlertDialog imageDialog = new AlertDialog.Builder(this)
                .setTitle("上传图片")
                .setIcon(android.R.drawable.btn_star)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                        	startImagePick();
                        } else if (item == 1) {
                        	startActionCamera();
                        }
                    }
                }).create();
        imageDialog.show();
    }
     /** 
      * 调用相机拍照
      */
	  private void startActionCamera(){ 
	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
	        Uri output = getCameraTempFile();
	        // Without external storage there is no file for the photo, so the camera stays closed.
	        if (output == null) {
	        	return;
	        }
	        // The camera writes the photo to this file; the request-1 result then reads it through
	        // protraitPath.
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
	        // Request code 1 marks a camera result.
	        startActivityForResult(intent, 1);      
	  }
	    
	  /** 
	     * 临时文件
	     */
	  private Uri getCameraTempFile() {
		Uri cropUri = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(ImageUtils.FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			// Returns null after the toast; startActionCamera checks for it.
			Toast.makeText(getApplicationContext(), "拍照失败", Toast.LENGTH_SHORT).show();
			return cropUri;
		}

		// 用当前时间给取得的图片命名
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		// The name has a timestamp to the second, and protraitPath keeps its full path for the
		// result handler.
		String cropFileName = "camera_" + timeStamp + ".jpg";// 照片命名
		protraitPath = ImageUtils.FILE_SAVEPATH + cropFileName;// 该照片的绝对路径
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		this.cropUri = cropUri;
		return cropUri;
	}
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// 调用图库
		startActivityForResult(Intent.createChooser(intent, "选择"),
				0);
	}
    
	/**
	 * 0 for img1 and 1 for img2; set before each chooser.
	 */
	int _cur_pictype;
	/** 
      * 更换图片内容处理方法
      */
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  if (requestCode == 2771 && data != null) {
				String brandname = data.getStringExtra("brandname");
				brand.setText(brandname);
			}
		
		  // 结果码不等于取消时候  
	        if (resultCode == RESULT_OK) {  
	            switch (requestCode) {  
	            case 0:  
	                // 从图库中选择图片  
	                Uri thisUri = data.getData();  
	                // The path is taken from the URI directly when possible, else through
	                // ImageUtils.getAbsoluteImagePath.
	                String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);  
	                // 路径为空时按普通URI解析图片路径
	                if (ImageUtils.isEmpty(thePath)) {
	                    protraitPath = ImageUtils.getAbsoluteImagePath(this,thisUri);  
	                } else {  
	                    protraitPath = thePath;  
	                }  
	                uploadNewPhoto();
	                break;  
	            case 1:  
	                // 从相机返回的数据  
	                uploadNewPhoto();
	                break;  
	            default:  
	                break;  
	            }  
	  
	        }  
	  
	    }  
	    /**
	     * Path of the last picked or captured image, shared between the request and its result.
	     */
	    private String protraitPath;//原图片文件路径
	    private File protraitFile;//原图片文件
	    private Uri cropUri;//原图片URI
	  //显示所选图片并记录路径
	    private void uploadNewPhoto(){
	    	Bitmap bitmap = ImageManagerNetwork.getLocalBitmap(protraitPath, 400, 400);
	    	if(_cur_pictype==0){
	    		if(bitmap == null){
	    			img1.setImageResource(R.drawable.pic);
	    			img1.setTag(null);
	    		}else{
	    			img1.setImageBitmap(bitmap);
	    			img1.setTag(protraitPath);
	    		}
	    	}else{
	    		if(bitmap == null){
	    			img2.setImageResource(R.drawable.pic);
	    			img2.setTag(null);
	    		}else{
	    			img2.setImageBitmap(bitmap);
	    			img2.setTag(protraitPath);
	    		}
	    	}
	    }
}
