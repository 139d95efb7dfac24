/*
 * Drives a ViewFlipper screen of app info, feedback, cache clearing and version update. Buttons
 * switch between child pages, with 0 as the menu. The feedback submit and cache clear report
 * through _handler, which closes the non-cancelable progress dialog and shows the outcome. An
 * "ActivityType" intent extra can open the about, feedback or WeChat-process page directly.
 */
package com.pellabex.phonerepair.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.models.AWDialogManager;
import com.pellabex.phonerepair.models.AWUpdateMode;

import java.io.File;

public class MoreActivity extends BaseActivity {
	
	private ProgressDialog _progressDialog = null;

	private Handler _handler = null;
	
	/**
	 * Child indexes 0–4 are hard-coded in the click switch, onBackPressed and the feedback success
	 * dialog, so reordering the layout's children breaks them.
	 */
	private ViewFlipper _viewFlipper = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		
		initialView();
		initialHandler();
	}
	
	/**
	 * 等待框
	 */
	private void showDialog() {
		if (_progressDialog == null) {
			_progressDialog = new ProgressDialog(this);
			// The dialog can't be cancelled by the user, so only a _handler message closes it.
			_progressDialog.setCancelable(false);
			_progressDialog.setTitle(android.R.string.dialog_alert_title);
			_progressDialog.setMessage(getString(R.string.subing));
		}
		_progressDialog.show();
	}
	
	/**
	 * 隐藏等待框
	 */
	private void dissDialog() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
	
	private void initialHandler() {
		_handler = new Handler(new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				dissDialog();
				switch (msg.what) {
					// On success the feedback box is emptied, and confirming the dialog returns to
					// page 0.
					case 419430 :
						((EditText)findViewById(R.id.input_yjjy_edit)).setText("");
						AWDialogManager.showDialog(MoreActivity.this, R.string.sub_yj_success, 
								new DialogInterface.OnClickListener(){
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										_viewFlipper.setDisplayedChild(0);
									}
								});
						break;
					case 17476 :
						// msg.obj is a resource id from clearCache or a String from subYj.
						AWDialogManager.showDialog(MoreActivity.this, msg.obj, null);
						break;
				}
				return true;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back on page 4 goes to page 2; on any other page, including 1–3, it leaves the activity.
		if (_viewFlipper.getDisplayedChild() == 4) {
			_viewFlipper.setDisplayedChild(2);
		} else {
			super.onBackPressed();
		}
	}
	
	private void initialView() {
		_viewFlipper = (ViewFlipper)findViewById(R.id.rootView);
		View.OnClickListener onClick = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.tjlc_btn :
						_viewFlipper.setDisplayedChild(1);
						break;
					case R.id.about_us_btn :
						_viewFlipper.setDisplayedChild(2);
						break;
					case R.id.yjfk_btn :
						_viewFlipper.setDisplayedChild(3);
						break;
					case R.id.clear_cache_btn :
						clearCache();
						break;
					case R.id.soft_intro_btn :
						_viewFlipper.setDisplayedChild(4);
						break;
					case R.id.sub_btn :
						showDialog();
						new Thread(){
							@Override
							public void run() {
								subYj();
							}
						}.start();
						break;
					
					default:
						break;
				}
			}
		};
		findViewById(R.id.tjlc_btn).setOnClickListener(onClick);
		findViewById(R.id.about_us_btn).setOnClickListener(onClick);
		findViewById(R.id.yjfk_btn).setOnClickListener(onClick);
		findViewById(R.id.clear_cache_btn).setOnClickListener(onClick);
		findViewById(R.id.sub_btn).setOnClickListener(onClick);
		findViewById(R.id.soft_intro_btn).setOnClickListener(onClick);
		// The shared listener has no case for this button, so it does nothing unless
		// refreshVersion, which runs later, replaces it when a new version exists.
		findViewById(R.id.version_update_btn).setOnClickListener(onClick);
		
		// The "XX" placeholder in the prompt is filled with the 200-character budget.
		String inputPrompt = getString(R.string.input_numchar).replace("XX", "200");
		final TextView inputNumT = (TextView)findViewById(R.id.input_numchar);
		inputNumT.setText(inputPrompt);
		
		final EditText editT = (EditText)findViewById(R.id.input_yjjy_edit);
		editT.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Remaining count is 200 minus the current length; for example, 35 typed chars
				// shows 165.
				int length = 200 - editT.getText().length();
				String inputPrompt = getString(R.string.input_numchar);
				inputPrompt = inputPrompt.replace("XX", String.valueOf(length));
				inputNumT.setText(inputPrompt);
			}
		});
		
		refreshVersion();
		
		// Opening a page by performClick reuses the button listener; a missing or unknown value
		// stays on page 0.
		String activityType = getIntent().getStringExtra("ActivityType");
		if ("about".equals(activityType)) {
			findViewById(R.id.about_us_btn).performClick();
		} else if ("yijianfk".equals(activityType)) {
			findViewById(R.id.yjfk_btn).performClick();
		} else if ("wxlc".equals(activityType)) {
			findViewById(R.id.tjlc_btn).performClick();
		}
	}
	
	private void refreshVersion() {
		PackageManager packMg = getPackageManager();
		try {
			// If the app's own package can't be found, the error is printed and the version texts
			// keep their layout values.
			PackageInfo packInfo = packMg.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			
			String localVersionName = packInfo.versionName;
			TextView appVT = (TextView)findViewById(R.id.app_version_txt);
			appVT.setText(localVersionName);
			
			final AWUpdateMode updateM = new AWUpdateMode(this);
			boolean isNew = updateM.isHaveNewVersion();
			String s1 = isNew ? getString(R.string.new_version) : getString(R.string.nearest_version);
			
			TextView versionUpT = (TextView)findViewById(R.id.version_update);
			versionUpT.setText(s1);
			
			// Only when a newer version exists does the text turn red and the button start the
			// update.
			if (isNew) {
				versionUpT.setTextColor(Color.RED);
				findViewById(R.id.version_update_btn).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						updateM.update();
					}
				});
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交意见; nothing is sent, so it always reports success
	 */
	private void subYj() {
		String errorInfo = "";
		
		if (!"".equals(errorInfo)) {
			Message msg = _handler.obtainMessage(17476, errorInfo);
			msg.sendToTarget();
		} else {
			_handler.sendEmptyMessage(419430);
		}
	}
	
	private void clearCache() {
		Context context = getBaseContext();
		File cacheDir = getCacheDir();
		// Clearing happens only if the cache dir exists. It covers the cache dir, the files dir
		// and the weixiu.db database, then reports success; if the dir is absent, nothing is
		// reported.
		if (cacheDir.exists()) {
			deleteFile(cacheDir);
			File file = getFilesDir();
			deleteFile(file);
			context.deleteDatabase("weixiu.db");
			Message msg = _handler.obtainMessage(17476, R.string.clear_cache_success);
			msg.sendToTarget();
		}
	}
	
	private void deleteFile(File file) {
		// Recurses into subdirectories and deletes only plain files, so the directories themselves
		// remain.
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				deleteFile(f);
			}
		} else {
			file.delete();
		}
	}
}
