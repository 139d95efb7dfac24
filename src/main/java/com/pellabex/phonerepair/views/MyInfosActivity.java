/*
 * Shows the user's profile as title/value rows and lets the editable rows be changed in place,
 * saving on back. onCreate fetches the profile on a worker thread for the stored UserID and posts
 * it as 6710886. The UI-thread handler then switches the ViewSwitcher to its second child and
 * builds the rows. Loaded values and confirmed edits collect in _savedMap. Pressing back shows a
 * blocking progress dialog and sends _savedMap with ueId from a worker thread; message 56580 then
 * dismisses the dialog and finishes the activity.
 */
package com.pellabex.phonerepair.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.AWDialogManager;
import com.pellabex.phonerepair.models.KeysoftManager;

import java.util.HashMap;
import java.util.Map;

public class MyInfosActivity extends BaseActivity {

	/**
	 * Created lazily by showDialog and cleared by dissDialog, so each save gets a fresh dialog.
	 */
	private ProgressDialog _progressDialog = null;
	private Handler _handler = null;
	/**
	 * Values sent on save: first the loaded profile, then overwritten key by key as each edit is
	 * confirmed with the ok button.
	 */
	private Map<String, Object> _savedMap = new HashMap<String, Object>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_infos);
		
		initialHandler();
		initialView();
		
		new Thread(){
			@Override
			public void run() {
				initialData();
			}
		}.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so back does not close the screen itself; the activity finishes
		// only once the update returns through 56580.
		showDialog();
		
		new Thread(){
			
			public void run() {
				int userid = MyInfosActivity.this.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE).getInt("UserID", -1);
				
				Map<String, Object> param = new HashMap<String, Object>();
				
				param.put("ueId",userid);
				// Added after ueId, so a ueId key in the saved map would replace the value from
				// preferences.
				param.putAll(_savedMap);
				
				AWLocalInterface.userUpdate4Http(MyInfosActivity.this.getBaseContext(), param);
				
				_handler.sendEmptyMessage(56580);
			};
			
		}.start();
	}
	
	private void showDialog(){
		if(_progressDialog == null){
			_progressDialog = new ProgressDialog(this);
			// Not cancelable, so the dialog stays up until dissDialog runs.
			_progressDialog.setCancelable(false);
			_progressDialog.setTitle(android.R.string.dialog_alert_title);
			_progressDialog.setMessage(this.getString(R.string.updating_info));
		}
		_progressDialog.show();
	}
	
	private void dissDialog(){
		if(_progressDialog != null){
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
	
	private void initialHandler(){
		_handler = new Handler(new Handler.Callback() {
			
			@SuppressWarnings({ "unchecked" })
			@Override
			public boolean handleMessage(Message msg) {
				
				ViewSwitcher viewSwitcher = (ViewSwitcher) MyInfosActivity.this.findViewById(R.id.view_switcher);
				// Every message switches to the second child before it is handled.
				viewSwitcher.setDisplayedChild(1);
				
				switch(msg.what){
				case 6710886:
					Map<String,Object> result = (Map<String, Object>) msg.obj;
					
					refreshInfos(result);
					break;
				case 17476:
					// Shows msg.obj through the dialog manager.
					AWDialogManager.showDialog(MyInfosActivity.this, msg.obj, null);
					break;
					
				case 56580:
					dissDialog();
					
					MyInfosActivity.this.finish();
					
					break;
				default:
					break;
				}
				return true;
			}
		});
		
	}
	
	private void initialView(){
	
	}
	
	private void initialData(){
		int userid = this.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE).getInt("UserID", -1);
		
		// The user id is sent as a string; a missing id becomes -1.
		Map<String,Object> result = AWLocalInterface.userEdit4Http(this.getBaseContext(), String.valueOf(userid));
		
		Message msg = _handler.obtainMessage(6710886, result);
		msg.sendToTarget();
	}
	
	private void refreshInfos(Map<String, Object> result){
		if(result != null){
			// Copied before ueaccount is added below, so the account from preferences is displayed
			// but only reaches _savedMap, and the save, if the server result already had it.
			_savedMap.putAll(result);
			
			SharedPreferences pref = this.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
			result.put("ueaccount", pref.getString("ueaccount",""));
			
			ViewGroup infoPanel = (ViewGroup) this.findViewById(R.id.base_panel);
			
			// Titles and keys are paired by index, so the key array must be at least as long as
			// the title array.
			String titleArray[] = this.getResources().getStringArray(R.array.my_infos_colnames);
			String keyArray[] = this.getResources().getStringArray(R.array.my_infos_keys);
			
			View.OnClickListener onClick = new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					ViewGroup vg = (ViewGroup) v.getParent();
					
					switch(v.getId()){
					case R.id.value:
						v.setBackgroundResource(android.R.drawable.edit_text);
						vg.findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);
						vg.findViewById(R.id.dialog_edit).setVisibility(View.GONE);
						break;
					case R.id.ok_btn:
						v.setVisibility(View.GONE);
						vg.findViewById(R.id.dialog_edit).setVisibility(View.VISIBLE);
						vg.findViewById(R.id.value).setBackgroundResource(android.R.color.transparent);
						
						EditText editT = (EditText) vg.findViewById(R.id.value);
						KeysoftManager.hideSoftKeyboard(editT);
						
						if(editT.getTag() != null){
							// Saving before focus moves away matters: the focus loss that follows
							// resets the text from _savedMap, so the new value must already be
							// there.
							_savedMap.put(String.valueOf(editT.getTag()), editT.getText().toString());
						}
						
						MyInfosActivity.this.findViewById(R.id.requestFocus).requestFocus();
						break;
					default:
						break;
					}
				}
				
			};
			
			View.OnFocusChangeListener onFocusChanged = new View.OnFocusChangeListener(){

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					ViewGroup vg = (ViewGroup) v.getParent();
					
					if(hasFocus){
						v.setBackgroundResource(android.R.drawable.edit_text);
						vg.findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);
						vg.findViewById(R.id.dialog_edit).setVisibility(View.GONE);
					}else{
						// Losing focus without pressing ok reverts the field to its last saved
						// value; a key with no saved value shows empty text.
						EditText editT = (EditText) vg.findViewById(R.id.value);
						
						// Untagged rows are the read-only ones and are left untouched.
						if(editT.getTag() != null){
							editT.setBackgroundResource(android.R.color.transparent);
							vg.findViewById(R.id.ok_btn).setVisibility(View.GONE);
							vg.findViewById(R.id.dialog_edit).setVisibility(View.VISIBLE);
							
							editT.setText(String.valueOf(_savedMap.get(String.valueOf(editT.getTag()))==null?"":_savedMap.get(String.valueOf(editT.getTag()))));
						}
					}
				}
				
			};
			
			String tempNo = this.getString(R.string.temp_no);
			Context context = this.getBaseContext();
			for(int i=0; i<titleArray.length; i++){
				View itemV = View.inflate(context, R.layout.infos_item, null);
				infoPanel.addView(itemV);
				
				TextView titleT = (TextView) itemV.findViewById(R.id.title);
				TextView valueT = (TextView) itemV.findViewById(R.id.value);
				titleT.setText(titleArray[i]);
				
				// A missing value shows the temp_no string as a hint over empty text; a value
				// equal to that string is shown the same way.
				Object value = result.get(keyArray[i]) == null ? tempNo : result.get(keyArray[i]);
				if(tempNo.equals(value)){
					valueT.setHint(tempNo);
					valueT.setText("");
				}else{
					valueT.setText(String.valueOf(value));
				}
				
				// Account and balance fields are read-only
				if(keyArray[i].equals("ueaccount") || keyArray[i].equals("uelevel") || keyArray[i].equals("ueintegral")
						|| keyArray[i].equals("uemoney") || keyArray[i].equals("uesum")){
					
					// With no tag or listeners, these rows can be neither edited nor saved by key.
					valueT.setFocusable(false);
					
				}else{
					valueT.setTag(keyArray[i]);
					valueT.setOnFocusChangeListener(onFocusChanged);
					
					itemV.findViewById(R.id.ok_btn).setOnClickListener(onClick);
					
					// The cast requires the value view in infos_item to be an EditText.
					EditText editT = (EditText) valueT;
					if(keyArray[i].equals("tel") || keyArray[i].equals("phone")){
						editT.setInputType(InputType.TYPE_CLASS_PHONE);
					}
					
					// The edit icon stays visible until the row gains focus, which swaps it for
					// the ok button.
					itemV.findViewById(R.id.dialog_edit).setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
}
