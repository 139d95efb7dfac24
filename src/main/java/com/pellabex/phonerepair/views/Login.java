/*
 * Runs the sign-in screen for account/password, QQ and WeChat login. Each path ends in dealLogin,
 * usually on a worker thread: password login through userLoginHttp, WeChat through a
 * WXEntryListener broadcast and then wxLogin, and QQ through BaseUiListener, where the LOGIN step
 * stores the openid and token and the USER_INFO step calls login4other. dealLogin writes the
 * session into "PhoneRepair.pref" and posts to _handler. On the main thread the handler closes the
 * progress dialog, then either finishes with result 2781 or shows an error dialog.
 */
package com.pellabex.phonerepair.views;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.AWDialogManager;
import com.pellabex.phonerepair.tencent.QQTools;
import com.pellabex.phonerepair.wxapi.WXSender;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity {

	/**
	 * Created in onCreate and unregistered in onDestroy through the same API, chosen by SDK level,
	 * that registered it.
	 */
	private BroadcastReceiver _receiver = null;
	
	/**
	 * Handles the QQ login step; a fresh USER_INFO listener is made for each user-info request.
	 */
	private BaseUiListener _loginListener = null;
	
	/**
	 * Built lazily by showDialog and reset to null by dissDialog, so each new wait gets a newly
	 * built dialog.
	 */
	private ProgressDialog _progressDialog = null;
	
	/**
	 * Created on the main thread, so the worker threads that post to it through dealLogin get
	 * their UI work run there.
	 */
	private Handler _handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		
		_loginListener = new BaseUiListener(BaseUiListener.LOGIN);
		
		_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				if ((getPackageName() + ".WXEntryListener").equals(intent.getAction())) {
					// The wait dialog from the WeChat button is closed on every matching
					// broadcast, even one whose isWXLogin extra is false or missing.
					dissDialog();
					if (intent.getBooleanExtra("isWXLogin", false)) {
						showDialog();
						// wxLogin runs off the main thread; its outcome reaches the UI only
						// through _handler.
						new Thread() {
							@Override
							public void run() {
								wxLogin(intent.getStringExtra("openid"), 
										intent.getStringExtra("nickname"), 
										intent.getStringExtra("headimgurl"));
							}
						}.start();
					} 
				}
			}
		};
		IntentFilter wxFilter = new IntentFilter(getPackageName() + ".WXEntryListener");
		// Registration must match the branch in onDestroy, or the wrong unregister call would be
		// made.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(_receiver, wxFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Before 33 a registered receiver is open to every app, so this one listens only to
			// broadcasts sent inside the app (WXSender sends it there).
			LocalBroadcastManager.getInstance(this).registerReceiver(_receiver, wxFilter);
		}
		
		// _handler has to exist before any click or broadcast can start a thread that reaches
		// dealLogin.
		initialHandler();
        
        initialView();
        
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		if (_receiver != null) {
			if (Build.VERSION.SDK_INT >= 33) {
				unregisterReceiver(_receiver);
			} else {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(_receiver);
			}
		}
		super.onDestroy();
	}
	
	/**
	 * 微信登陆
	 */
	private void wxLogin(String openid, String nickName, String headImg) {
		try {
			// Encodes the nickname's chars as ISO-8859-1 bytes and decodes those bytes as UTF-8,
			// so text whose UTF-8 bytes came through one byte per char is restored; for example
			// the two chars "Ã©" become "é".
			nickName = new String(nickName.getBytes("iso-8859-1"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The WeChat openid is sent as weixinid with the nickname as ueaccount. Setting isWXLogin
		// lets dealLogin record LastLogin as "weixin" rather than "qq".
		Map<String, Object> map = 
				AWLocalInterface.login4other(getBaseContext(), new String[]{"weixinid", "ueaccount"},
						new String[]{openid, nickName});
		map.put("openid", openid);
		map.put("NickName", nickName);
		map.put("LogoUrl", headImg);
		map.put("isWXLogin", true);
		dealLogin(map);
	}
	
	/**
	 * 等待框
	 */
	private void showDialog() {
		// Reuses the current dialog if one is already up, so repeated calls don't stack dialogs.
		if (_progressDialog == null) {
			_progressDialog = new ProgressDialog(this);
			_progressDialog.setTitle(android.R.string.dialog_alert_title);
			_progressDialog.setMessage(getString(R.string.logining));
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
	
	private void initialView() {
		final SharedPreferences pref = getSharedPreferences("PhoneRepair.pref", MODE_PRIVATE);

		final EditText user_edit = (EditText)findViewById(R.id.user_edit);
		final EditText pasd_edit = (EditText)findViewById(R.id.pasd_edit);
		
		View.OnClickListener onClick = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.login_btn :
						final String userName = user_edit.getText().toString().trim();
						final String password = pasd_edit.getText().toString().trim();
						// Either field empty after trimming shows a message and starts no login
						// thread.
						if ("".equals(userName) || "".equals(password)) {
							AWDialogManager.showDialog(Login.this, R.string.user_or_paswd_null, null);
							break;
						}
						// The credentials are saved before the attempt, so they are prefilled on
						// the next visit even if this login fails.
						SharedPreferences.Editor edit = pref.edit();
						edit.putString("ueaccount", userName);
						edit.putString("uepassword", password);
						edit.commit();
						
						showDialog();
						
						new Thread(){
							@Override
							public void run() {
								login(userName, password);
							}
						}.start();
						break;
					case R.id.qq_login_btn :
						showDialog();
						// The wait dialog stays up until a handler message arrives or
						// onActivityResult gets request 10100.
						QQTools.login(Login.this, _loginListener, new BaseUiListener(BaseUiListener.USER_INFO));
						break;
					case R.id.wx_login_btn :
						showDialog();
						// The answer comes back as the WXEntryListener broadcast handled in
						// onCreate, which closes this dialog.
						WXSender.sendUserInfo(Login.this);
						break;
					case R.id.regist_btn :
						// 2733 is matched in onActivityResult to log in automatically after
						// registration.
						startActivityForResult(new Intent(Login.this,Regist.class), 2733);
						break;
					
					default:
						break;
				}
			}
		};
		findViewById(R.id.login_btn).setOnClickListener(onClick);
		findViewById(R.id.qq_login_btn).setOnClickListener(onClick);
		findViewById(R.id.wx_login_btn).setOnClickListener(onClick);
		
		findViewById(R.id.regist_btn).setOnClickListener(onClick);
		
		// Prefills with the last saved credentials; the fields are empty when none were saved.
		String userName = pref.getString("ueaccount", "");
		String paswd = pref.getString("uepassword", "");
		
		user_edit.setText(userName);
		pasd_edit.setText(paswd);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 2733 :
				// Result 2561 reads the account and password now in the prefs and starts the same
				// login used by the button.
				if (resultCode == 2561) {
					SharedPreferences pref = getSharedPreferences("PhoneRepair.pref", MODE_PRIVATE);
					final String userName = pref.getString("ueaccount", "");
					final String paswd = pref.getString("uepassword", "");
					
					EditText user_edit = (EditText)findViewById(R.id.user_edit);
					EditText pasd_edit = (EditText)findViewById(R.id.pasd_edit);
					
					user_edit.setText(userName);
					pasd_edit.setText(paswd);
					
					showDialog();
					new Thread(){
						@Override
						public void run() {
							login(userName, paswd);
						}
					}.start();
				}
				break;
			// This result only closes the wait dialog left by the QQ button.
			case 10100:
				dissDialog();
				break;
			default :
				break;
		}
	}

	private void initialHandler() {
		_handler = new Handler(new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				// Every message closes the wait dialog first, whether it reports success or an
				// error.
				dissDialog();
				switch (msg.what) {
					case 708609 :
						setResult(2781);
						finish();
						break;
					case 708612 :
						// msg.obj is either a string resource id or an already resolved String,
						// and is passed on as it is.
						AWDialogManager.showDialog(Login.this, msg.obj, null);
						break;
				}
				return true;
			}
		});
	}
	
	private void login(String username, String paswd) {
		Map<String, Object> map = 
				AWLocalInterface.userLoginHttp(getBaseContext(), new String[]{"ueaccount", "uepassword"}, new String[]{username, paswd});
		// The server's ueaccount is copied to NickName before being overwritten with the typed
		// name. Adding the password makes dealLogin take the account branch and record LastLogin
		// as "pt".
		map.put("NickName", map.get("ueaccount"));
		map.put("LogoUrl", "");
		map.put("ueaccount", username);
		map.put("uepassword", paswd);
		dealLogin(map);
	}
	
	private void dealLogin(Map<String, Object> map) {
		// A null map or a missing ueid posts the error as a resource id; the ueid check below
		// posts it as resolved text.
		if (map == null || map.get("ueid") == null) {
			Message msg = _handler.obtainMessage(708612, R.string.user_or_paswd_error);
			msg.sendToTarget();
			return;
		}
		SharedPreferences pref = getSharedPreferences("PhoneRepair.pref", MODE_PRIVATE);
		// Only a positive ueid counts as success; for example, 0 or -1 falls to the error branch.
		if (map != null && ((Integer) map.get("ueid")) > 0) {
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("ISLogin", true);
			edit.putString("NickName", (String) map.get("NickName"));
			edit.putInt("UserID", ((Integer) map.get("ueid")));
			edit.putString("LogoUrl", (String) map.get("LogoUrl"));
			edit.putString("identity", String.valueOf(map.get("identity")));
			edit.putString("uestatus", String.valueOf(map.get("uestatus")));
			edit.putString("ueleibie", String.valueOf(map.get("ueleibie")));
			edit.putString("mendstate", String.valueOf(map.get("mendstate")));
			
			// Account and password both present means a password login. Otherwise an openid marks
			// a third-party login, whose nickname is stored as ueaccount.
			if (map.get("ueaccount") != null && map.get("uepassword") != null) {
				edit.putString("LastLogin", "pt");
				edit.putString("ueaccount", String.valueOf(map.get("ueaccount")));
				edit.putString("uepassword", String.valueOf(map.get("uepassword")));
			} else if (map.get("openid") != null){
				Object obj = map.get("isWXLogin");
				// A missing flag counts as false, which is how the QQ path, which never sets it,
				// gets recorded as "qq".
				boolean isWXLogin = obj == null ? false : (Boolean) obj;
				edit.putString("LastLogin", isWXLogin ? "weixin" : "qq");
				edit.putString("openid", String.valueOf(map.get("openid")));
				edit.putString("ueaccount", String.valueOf(map.get("NickName")));
			}
			edit.commit();
			// commit writes synchronously, so the prefs are complete before the success message
			// finishes the activity.
			_handler.sendEmptyMessage(708609);
		} else {
			Message msg = _handler.obtainMessage(708612, getString(R.string.user_or_paswd_error));
			msg.sendToTarget();
		}
	}
	
	/**
	 * The type given at construction decides what onComplete does: only LOGIN and USER_INFO are
	 * handled, and any other type ignores the response.
	 */
	public class BaseUiListener implements IUiListener {
		public static final int LOGIN = 11390977;
		public static final int USER_INFO = 11390978;
		public static final int UILISTENER3 = 11390979;
		public static final int UILISTENER4 = 11390980;
		public static final int DEFALUT = 10485761;
		
		private int _listener_type = 0;
		
		public BaseUiListener(int type) {
			_listener_type = type;
		}
	
		@Override
		public void onComplete(Object response) {
			switch (_listener_type) {
				case LOGIN :
					onLoginComplete((JSONObject) response);
					break;
				case USER_INFO :
					Log.w("phonerepair", response.toString());
					onUserInfoComplete((JSONObject) response);
					break;
				default :
					break;
			}
		}
		
		protected void onUserInfoComplete(final JSONObject values) {
			new Thread(){
				@Override
				public void run() {
					SharedPreferences pref = getSharedPreferences("PhoneRepair.pref", MODE_PRIVATE);
					// The openid comes from the prefs that onLoginComplete wrote, so this step
					// must follow the LOGIN step or the openid is "".
					String openid = pref.getString("openid", "");
					
					Map<String, Object> map = null;
					try {
						map = 
								AWLocalInterface.login4other(getBaseContext(), new String[]{"openid", "ueaccount"},
										new String[]{openid, values.getString("nickname")});
						map.put("openid", openid);
						map.put("NickName", values.getString("nickname"));
						map.put("LogoUrl", values.getString("figureurl_qq_2"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					dealLogin(map);
				}
			}.start();
		}

		protected void onLoginComplete(JSONObject values) {
			try {
				SharedPreferences pref = getSharedPreferences("PhoneRepair.pref", MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("openid", values.getString("openid"));
				edit.putString("expires_in", values.getString("expires_in"));
				// Converts the relative expiry into an absolute time: now plus expires_in seconds
				// times 1000, so 7776000 s becomes now + 7,776,000,000 ms.
				edit.putLong("expires_in_long", 
						System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000);
				edit.putString("access_token", values.getString("access_token"));
				edit.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// User info is requested even when storing the token failed.
			QQTools.getUserInfo(Login.this, new BaseUiListener(BaseUiListener.USER_INFO));
		}

		@Override
		public void onError(UiError e) {
			// The error text reaches the user through _handler; onCancel posts nothing, so it
			// leaves the wait dialog open.
			Message msg = _handler.obtainMessage(708612, e.errorMessage);
			msg.sendToTarget();
		}
		@Override
		public void onCancel() {
		}
	}
}
