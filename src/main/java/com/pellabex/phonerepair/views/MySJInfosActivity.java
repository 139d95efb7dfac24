/*
 * Loads one merchant record on a background thread, passes it to the UI thread through `_handler`,
 * and builds one row per entry of the `sj_infos` arrays, each row either editable or read-only.
 * `_savedMap` starts as a copy of the loaded record, and confirmed edits and spinner picks
 * overwrite it key by key. Pressing back shows a blocking progress dialog, sends the user id plus
 * `_savedMap` from a worker thread, and then the handler dismisses the dialog and finishes. The
 * two spinners are shared pickers: a row's value view is stored as the spinner's tag, so the
 * selection listener knows which row to fill.
 */
package com.pellabex.phonerepair.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pellabex.phonerepair.controls.AWEnvironments;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.AWDialogManager;
import com.pellabex.phonerepair.models.ImageManagerNetwork;
import com.pellabex.phonerepair.models.KeysoftManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//商家信息
public class MySJInfosActivity extends BaseActivity{

	/**
	 * Created lazily by `showDialog` and set back to null by `dissDialog`, so the next
	 * `showDialog` builds a fresh dialog.
	 */
	private ProgressDialog _progressDialog=null;
	private Handler _handler=null;
	/**
	 * Values sent on back: seeded from the loaded record in `refreshInfos`, then overwritten by
	 * confirmed text edits and spinner picks, and read by the back-press thread through `putAll`.
	 */
	private Map<String, Object> _savedMap=new HashMap<String, Object>();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sjinfos);
		
		// Must run before the loader thread starts, because `initialData` posts its result to
		// `_handler`.
		initialHandler();
		initialView();
		new Thread(){
			public void run(){
				initialData();
			};
		}.start();
		
	}

	@Override
	public void onBackPressed() {
		// The dialog cannot be cancelled, so the screen stays blocked until the handler receives
		// the finish message.
		showDialog();
		new Thread(){
			public void run(){
				// Same preference file and key as `initialData`; -1 is sent when no user id is
				// stored.
				SharedPreferences pref=getSharedPreferences("PhoneRepair.pref", MODE_PRIVATE);
				int userid=pref.getInt("UserID", -1);
				Map<String, Object> param=new HashMap<String, Object>();
				param.put("ueId", userid);
				// Added after `ueId`, so a `ueId` key inside `_savedMap` would replace the stored
				// user id.
				param.putAll(_savedMap);
				AWLocalInterface.mendUpdate4Http(getBaseContext(), param);
				// Dismissing the dialog and finishing are posted back to the UI thread instead of
				// being done here on the worker.
				_handler.sendEmptyMessage(56580);
			};
		}.start();
		
	}
	private void showDialog(){
		if(_progressDialog==null){
			_progressDialog=new ProgressDialog(MySJInfosActivity.this);
			_progressDialog.setCancelable(false);
			_progressDialog.setTitle(android.R.string.dialog_alert_title);
			_progressDialog.setMessage(getString(R.string.updating_info));
		}
		_progressDialog.show();
	}
	private void dissDialog(){
		if(_progressDialog!=null){
			_progressDialog.dismiss();
			_progressDialog=null;
		}
	}
	private void initialHandler(){
		// The Handler is built in `onCreate` without a Looper argument, so this callback runs on
		// the main thread and may touch views.
		_handler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Every message, whatever its code, first switches the ViewSwitcher to its second
				// child.
				ViewSwitcher viewSwitcher=(ViewSwitcher) findViewById(R.id.view_switcher);
				viewSwitcher.setDisplayedChild(1);
				
				switch(msg.what){
				// Carries the record map produced by `initialData`.
				case 6710886:{
					Map<String, Object> result=(Map<String, Object>) msg.obj;
					refreshInfos(result);
					break;
				}
				case 56580:{
					dissDialog();
					finish();
					break;
				}
				case 17476:{
					AWDialogManager.showDialog(MySJInfosActivity.this, msg.obj, null);
					break;
				}
				}
				return true;
			}
		});
	}
	private void initialView(){
	}
	private void initialData(){

		SharedPreferences pref=getSharedPreferences("PhoneRepair.pref", MODE_PRIVATE);
		int userid=pref.getInt("UserID", -1);
		Map<String, Object> param=new HashMap<String, Object>();
		param.put("userid", userid);
		List<Map<String, Object>> mendlist=AWLocalInterface.mendList4Http(getBaseContext(), param);
		// Only the first list entry is used; an empty list gives an empty map, so most rows fall
		// back to the `temp_no` hint.
		Map<String, Object> result=mendlist.size()>0?mendlist.get(0):new HashMap<String, Object>();
		
		Message msg=_handler.obtainMessage(6710886, result);
		msg.sendToTarget();
	}
	private void refreshInfos(final Map<String, Object> result){
		if(result!=null){
			// Seeding with the whole record means fields the user never edits are still sent back
			// unchanged.
			_savedMap.putAll(result);
			//商业性质
			int mttype=(result.get("mttype")==null?0:((Integer)result.get("mttype")))-1;
			String[] typeStr=getResources().getStringArray(R.array.wxtypes);
			//营业执照号名称
			TextView yyzzTxt=(TextView) findViewById(R.id.yyzz);
			TextView zzjgTxt=(TextView) findViewById(R.id.zzjgdmz);
			if(mttype==3){
				yyzzTxt.setText(R.string.sfzzm);
				zzjgTxt.setText(R.string.sfzfm);
			}else{
				yyzzTxt.setText(R.string.yyzz);
				zzjgTxt.setText(R.string.zzjgdmz);
			}
			//是否参与上门
			final int ifvisit=result.get("ifvisit")==null?0:((Integer)result.get("ifvisit"));
			final String ifvisitStr;
			if(ifvisit==1){
				ifvisitStr="支持";
			}else{
				ifvisitStr="不支持";
			}
			//加入界面
			ViewGroup infoPanel=(ViewGroup) findViewById(R.id.base_panel);
			String[] title=getResources().getStringArray(R.array.sj_infos_colnames);
			final String[] key=getResources().getStringArray(R.array.sj_infos_keys);
			{//下拉列表数据
				// The spinner holds no row of its own: `onClick` puts the tapped row's EditText in
				// its tag before `performClick`. While the tag is null, as on the initial
				// selection callback, nothing is written.
				Spinner worktime_spiner=(Spinner) findViewById(R.id.work_time_spinner);
				worktime_spiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapter, View view,
							int position, long id) {
						String content=(String)adapter.getItemAtPosition(position);
						Spinner worktime_spiner=(Spinner) findViewById(R.id.work_time_spinner);
						if(worktime_spiner.getTag()!=null){
							EditText editT=(EditText) worktime_spiner.getTag();
							editT.setText(content);
							_savedMap.put("servetime", content);
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {}
				});
				
				Spinner ifvisit_spiner=(Spinner) findViewById(R.id.ifvisit_spinner);
				ifvisit_spiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapter, View view,
							int position, long id) {
						String content=(String)adapter.getItemAtPosition(position);
						Spinner ifvisit_spiner=(Spinner) findViewById(R.id.ifvisit_spinner);
						if(ifvisit_spiner.getTag()!=null){
							EditText editT=(EditText) ifvisit_spiner.getTag();
							editT.setText(content);
							// Stores the list position rather than the text, matching the integer
							// form read back above, where 1 means supported.
							_savedMap.put("ifvisit", position);
						}
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {}
				});
			}
			// Shared by all rows: value clicks open the pickers, and `ok_btn` confirms a typed
			// edit.
			View.OnClickListener onClick=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewGroup vg=(ViewGroup)v.getParent();
					switch(v.getId()){
					case R.id.value:{
						if("servetime".equals(v.getTag())){
							findViewById(R.id.work_time_spinner).setTag(v);
							findViewById(R.id.work_time_spinner).performClick();
						}else if("ifvisit".equals(v.getTag())){
							findViewById(R.id.ifvisit_spinner).setTag(v);
							findViewById(R.id.ifvisit_spinner).performClick();
						}
						break;
					}
					case R.id.ok_btn:{
						// Confirming hides the ok button, restores the edit icon and transparent
						// background, and commits the text under the row's tag key.
						v.setVisibility(View.GONE);
						
						vg.findViewById(R.id.dialog_edit).setVisibility(View.VISIBLE);
						vg.findViewById(R.id.value).setBackgroundResource(android.R.color.transparent);
						EditText editT=((EditText)vg.findViewById(R.id.value));
						KeysoftManager.hideSoftKeyboard(editT);
						if(editT.getTag()!=null){
							_savedMap.put(String.valueOf(editT.getTag()), editT.getText().toString());
						}
						// Moving focus away makes the focus listener rewrite the field from
						// `_savedMap`, which by now holds the value just confirmed.
						findViewById(R.id.requestFocus).requestFocus();
						break;
					}
					}
				}
			};
			// On focus gain, the row shows the edit background and the ok button. On focus loss,
			// text is reset from `_savedMap`, so typing that was not confirmed with ok is
			// discarded.
			View.OnFocusChangeListener onFocusChanged=new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					ViewGroup vg=(ViewGroup)v.getParent();
					if(hasFocus){
						v.setBackgroundResource(android.R.drawable.edit_text);
						vg.findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);
						vg.findViewById(R.id.dialog_edit).setVisibility(View.GONE);
					}else{
						EditText editT=(EditText) vg.findViewById(R.id.value);
						
						if(editT.getTag()!=null){
							editT.setBackgroundResource(android.R.color.transparent);
							vg.findViewById(R.id.ok_btn).setVisibility(View.GONE);
							vg.findViewById(R.id.dialog_edit).setVisibility(View.VISIBLE);
							editT.setText(String.valueOf(_savedMap.get(String.valueOf(editT.getTag()))==null?"":_savedMap.get(String.valueOf(editT.getTag()))));
						}
					}
				}
			};
			final String tempNo=getString(R.string.temp_no);
			Context context=getBaseContext();
			// `title` and `key` are read in parallel by index, so `key` needs at least as many
			// entries as `title`.
			for(int i=0; i<title.length; i++){
				View itemV=View.inflate(context, R.layout.infos_item, null);
				infoPanel.addView(itemV);
				TextView titleT=(TextView)itemV.findViewById(R.id.title);
				TextView valueT=(TextView)itemV.findViewById(R.id.value);
				
				titleT.setText(title[i]);
				Object value=null;
				if("mttype".equals(key[i])){
					// Clamping to 0..3 keeps the `typeStr` index in range for out-of-range stored
					// types, given at least four `wxtypes` entries.
					if(mttype<0){
						mttype=0;
					}
					if(mttype>3){
						mttype=3;
					}
					value=typeStr[mttype];
				}else if("ifvisit".equals(key[i])){
					value=ifvisitStr;
				}else if("regdate".equals(key[i])){
					// `regdate` must arrive as a `Date` object; it is shown as `yyyy-MM-dd` and is
					// left null if absent.
					Date date=(Date) result.get(key[i]);
					if(date!=null){
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						value=sdf.format(date);
					}
				}else{
					if(result.get(key[i])==null){
						value=tempNo;
					}else{
						value=result.get(key[i]);
					}
				}
				// The placeholder is shown as a hint over empty text rather than as real content.
				if(tempNo.equals(value)){
					valueT.setHint(tempNo);
					valueT.setText("");
				}else{
					valueT.setText(String.valueOf(value));
				}
				// read-only fields are not editable
				if(!key[i].equals("deposit")
						&&!key[i].equals("state")
						&&!key[i].equals("entname")
						&&!key[i].equals("entemail")
						&&!key[i].equals("entaddr")
						&&!key[i].equals("licenseid")
						&&!key[i].equals("regaddr")
						&&!key[i].equals("regdate")
						&&!key[i].equals("mtowner")
						&&!key[i].equals("owneraddr")
						&&!key[i].equals("province")
						&&!key[i].equals("city")
						&&!key[i].equals("area")
						&&!key[i].equals("address")
						&&!key[i].equals("coord")
						){
					// The tag is the `_savedMap` key used by the ok button, the focus listener and
					// the spinner listeners.
					valueT.setTag(key[i]);
					// Picker rows are not focusable, so a tap reaches `onClick` instead of opening
					// the keyboard.
					if(key[i].equals("mttype")||key[i].equals("servetime")||key[i].equals("ifvisit")){
						valueT.setOnClickListener(onClick);
						valueT.setFocusable(false);
					}else{
						valueT.setOnFocusChangeListener(onFocusChanged);
					}
					itemV.findViewById(R.id.ok_btn).setOnClickListener(onClick);
					itemV.findViewById(R.id.dialog_edit).setVisibility(View.VISIBLE);
					// Assumes the `value` view in `infos_item` is an EditText.
					EditText editT=(EditText)valueT;
					if(key[i].equals("linktel")){
						editT.setInputType(InputType.TYPE_CLASS_PHONE);
					}
				}else{
					// Read-only rows get no tag and no listeners, so nothing can write their keys
					// into `_savedMap` from the UI.
					valueT.setFocusable(false);
				}
			}
			//展示图片
			String pic1=(String)result.get("licensecopy");
			String pic11=(String)result.get("licensecopy2");
			String pic2=(String)result.get("identity");
			
			ImageView icon1=(ImageView) findViewById(R.id.img1);
			ImageView icon11=(ImageView) findViewById(R.id.img11);
			ImageView icon2=(ImageView) findViewById(R.id.img2);
			// Each image is requested at 800x600 from `PHOTOS_HEAD1` plus the stored name, with
			// `R.drawable.pic` as the placeholder.
			ImageManagerNetwork.from(MySJInfosActivity.this).displayImage(icon1, AWEnvironments.PHOTOS_HEAD1+pic1, R.drawable.pic, 800, 600);
			ImageManagerNetwork.from(MySJInfosActivity.this).displayImage(icon11, AWEnvironments.PHOTOS_HEAD1+pic11, R.drawable.pic, 800, 600);
			ImageManagerNetwork.from(MySJInfosActivity.this).displayImage(icon2, AWEnvironments.PHOTOS_HEAD1+pic2, R.drawable.pic, 800, 600);
			//设置点击监听
			View.OnClickListener onClick1=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail screen receives the bare stored name, without the `PHOTOS_HEAD1`
					// prefix.
					Intent intent=new Intent(MySJInfosActivity.this, ImageDetail.class);
					switch(v.getId()){
					case R.id.img11:{
						intent.putExtra("url", pic11);
						break;
					}
					case R.id.img1:{
						intent.putExtra("url", pic1);
						break;
					}
					case R.id.img2:{
						intent.putExtra("url", pic2);
						break;
					}
					}
					startActivity(intent);
				}
			};
			icon1.setOnClickListener(onClick1);
			icon11.setOnClickListener(onClick1);
			icon2.setOnClickListener(onClick1);
		}
	}
}
