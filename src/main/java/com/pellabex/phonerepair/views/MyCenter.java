/*
 * Shows the user-centre screen and reports through its result code how it was left. Quitting
 * clears the login flag and the saved account and password, then returns 2769; pressing back
 * returns 2722 so the caller can tell the two apart.
 */
package com.pellabex.phonerepair.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.pellabex.phonerepair.R;

public class MyCenter extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	private void initialView() {
		initialMyCenterView();
	}
	
	private void initialMyCenterView() {
		setContentView(R.layout.my_center);
		
		View.OnClickListener onClick = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.quit_btn :
						SharedPreferences pref = getSharedPreferences("PhoneRepair.pref", MODE_PRIVATE);
						SharedPreferences.Editor edit = pref.edit();
						// Only the login flag and credentials are reset; NickName, UserID, openid
						// and the other saved fields stay.
						edit.putBoolean("ISLogin", false);
						edit.putString("ueaccount", "");
						edit.putString("uepassword", "");
						edit.commit();
						
						setResult(2769);
						finish();
						break;
					default:
						break;
				}
			}
		};
		findViewById(R.id.quit_btn).setOnClickListener(onClick);
	}

	@Override
	public void onBackPressed() {
		setResult(2722);
		super.onBackPressed();
	}
}
