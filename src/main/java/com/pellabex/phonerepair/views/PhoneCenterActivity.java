/*
 * Shows a user-center screen that switches between a logged-out panel and a logged-in panel using
 * the "ISLogin" flag in the private "PhoneRepair.pref" preferences, and fills menu lists whose
 * items open other screens. onCreate creates the handler first and then the views. onStart, when
 * logged in, and any return from request 306 sign in again on a background thread with the stored
 * credentials through refreshLogin. dealLogin saves the result to preferences and posts a message,
 * so refreshLoginState redraws the header on the main thread. A ViewSwitcher holds two copies of
 * the menu layout: child 0 is the normal center and child 1 is the shop variant opened from
 * askfor_shop.
 */
package com.pellabex.phonerepair.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.AWDialogManager;
import com.pellabex.phonerepair.models.PellaBexDatabaseHelper;
import com.pellabex.phonerepair.models.BitmapUtill;
import com.pellabex.phonerepair.models.ImageLoader;
import com.pellabex.phonerepair.models.ImageManagerNetwork;
import com.pellabex.phonerepair.tencent.QQTools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PhoneCenterActivity extends BaseActivity {
	private Context _context = null;
	private View _contentView = null;
	/**
	 * Created in onCreate on the main thread, so its callback runs there; background threads and
	 * clearCache post to it so that views are only touched on that thread.
	 */
	private Handler _handler = null;
	/**
	 * Holds the user id from the last successful refresh and is null until then; dealLogin uses it
	 * to tell a failed refresh after an earlier success apart from a first failure.
	 */
	private String _ueid = null;

	/**
	 * Finds the root by id inside the layout set in onCreate, so it must run after setContentView,
	 * or _contentView is null and initialView fails.
	 */
	public View onCreateView() {
		_contentView = this.findViewById(R.id.my_gome_layout);
		initialView();
		return _contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_center);
		_context = this;
		initialHandler();
		this.onCreateView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so login or logout done on other screens
		// shows up here.
		SharedPreferences pref = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
		boolean isLogin = pref.getBoolean("ISLogin", false);
		if (!isLogin) {
			_contentView.findViewById(R.id.rl_user_no).setVisibility(View.VISIBLE);
			_contentView.findViewById(R.id.rl_user_info).setVisibility(View.GONE);
		} else {
			_contentView.findViewById(R.id.rl_user_no).setVisibility(View.GONE);
			_contentView.findViewById(R.id.rl_user_info).setVisibility(View.VISIBLE);
			ImageView logoImg = (ImageView) _contentView.findViewById(R.id.mygome_logo);
			// Shows the rounded default logo at once; refreshLoginState later replaces it with the
			// stored LogoUrl image.
			Bitmap bim = BitmapFactory.decodeResource(getResources(), R.drawable.mygome_default_logo);
			bim = BitmapUtill.toRoundCorner(bim);
			logoImg.setImageBitmap(bim);
			// The network sign-in runs off the main thread; its result comes back through
			// dealLogin and a handler message.
			new Thread() {
				@Override
				public void run() {
					refreshLogin();
				}
			}.start();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any return from these requests acts. 306 is the code used
		// when starting KDRegActivity, and 4387 is the code used when starting Login.
		switch (requestCode) {
		case 306:
			new Thread() {
				@Override
				public void run() {
					refreshLogin();
				}
			}.start();

			break;
		case 4387:
			// Redraws straight from the stored preferences without a network call, which relies on
			// Login having written them.
			refreshLoginState();
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initialHandler() {
		_handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// 17476 shows a dialog whose content is msg.obj (clearCache passes a string
				// resource id), and 708609 redraws the login header. Returning true marks every
				// message as handled.
				switch (msg.what) {
				case 17476:
					AWDialogManager.showDialog(PhoneCenterActivity.this, msg.obj, null);
					break;
				case 708609:
					refreshLoginState();
					break;
				}
				return true;
			}
		});
	}

	private void initialView() {
		// Both children inflate views with the same ids, so each lookup is scoped to one child to
		// reach that copy.
		ViewSwitcher viewSwitcher = (ViewSwitcher) _contentView.findViewById(R.id.sj_switcher);
		View child0 = viewSwitcher.getChildAt(0);
		View child1 = viewSwitcher.getChildAt(1);

		ListView repairsList = (ListView) child0.findViewById(R.id.mygome_my_repair_list);
		ListView myinfosList = (ListView) child0.findViewById(R.id.mygome_my_info_list);
		ListView mycustomerList = (ListView) child0.findViewById(R.id.mygome_my_customer_list);

		ListView repairsList1 = (ListView) child1.findViewById(R.id.mygome_my_repair_list);
		ListView myinfosList1 = (ListView) child1.findViewById(R.id.mygome_my_info_list);
		ListView mycustomerList1 = (ListView) child1.findViewById(R.id.mygome_my_customer_list);

		// Child 1 hides its whole customer section, including the kf row, so only child 0 offers
		// those items.
		child1.findViewById(R.id.mygome_my_customer_list).setVisibility(View.GONE);
		child1.findViewById(R.id.mygome_my_customer_txt).setVisibility(View.GONE);
		child1.findViewById(R.id.mygome_my_customer_img1).setVisibility(View.GONE);
		child1.findViewById(R.id.mygome_my_customer_img2).setVisibility(View.GONE);
		child1.findViewById(R.id.mygome_my_customer_img3).setVisibility(View.GONE);
		child1.findViewById(R.id.mycenter_item_kf).setVisibility(View.GONE);

		// The kf row reuses the menu item layout's ids; here its second text view is shown to hold
		// the contact content.
		View mycenter_item_kf = child0.findViewById(R.id.mycenter_item_kf);
		TextView kfTle = (TextView) mycenter_item_kf.findViewById(R.id.mygome_main_category_text);
		TextView kfTxt = (TextView) mycenter_item_kf.findViewById(R.id.mygome_main_category_data_text);
		kfTxt.setVisibility(View.VISIBLE);
		kfTle.setText(R.string.kf_qq);
		kfTxt.setText(R.string.kf_qqcontent);

		// Child 1 lists read the sj_ arrays for repairs and infos, while both children use the
		// same customer array.
		String[] strs = getResources().getStringArray(R.array.sj_mycenter_repairs);
		repairsList1.setAdapter(new ArrayAdapter<String>(_context, R.layout.my_center_main_item,
				R.id.mygome_main_category_text, strs));

		strs = getResources().getStringArray(R.array.sj_mycenter_infos);
		myinfosList1.setAdapter(new ArrayAdapter<String>(_context, R.layout.my_center_main_item,
				R.id.mygome_main_category_text, strs));
		strs = getResources().getStringArray(R.array.mycenter_customers);
		mycustomerList1.setAdapter(new ArrayAdapter<String>(_context, R.layout.my_center_main_item,
				R.id.mygome_main_category_text, strs));

		strs = getResources().getStringArray(R.array.mycenter_repairs);
		repairsList.setAdapter(new ArrayAdapter<String>(_context, R.layout.my_center_main_item,
				R.id.mygome_main_category_text, strs));

		strs = getResources().getStringArray(R.array.mycenter_infos);
		myinfosList.setAdapter(new ArrayAdapter<String>(_context, R.layout.my_center_main_item,
				R.id.mygome_main_category_text, strs));
		strs = getResources().getStringArray(R.array.mycenter_customers);
		mycustomerList.setAdapter(new ArrayAdapter<String>(_context, R.layout.my_center_main_item,
				R.id.mygome_main_category_text, strs));

		// isLogin starts Login when logged out and returns false, so the click is dropped and the
		// user taps again after signing in. Position 0 opens MySJInfosActivity, 1 opens
		// MyServices, and other positions do nothing.
		myinfosList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				if (isLogin()) {
					Intent intent = null;
					switch (position) {
					case 0:
						intent = new Intent(_context, MySJInfosActivity.class);
						PhoneCenterActivity.this.startActivity(intent);
						break;
					case 1:
						intent = new Intent(_context, MyServices.class);
						PhoneCenterActivity.this.startActivity(intent);
						break;
					}
				}
			}
		});
		repairsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				if (isLogin()) {

				}
			}
		});
		myinfosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				if (isLogin()) {
					Intent intent = null;
					switch (position) {
					case 0:
						intent = new Intent(_context, MyInfosActivity.class);
						PhoneCenterActivity.this.startActivity(intent);
						break;
					}
				}
			}
		});
		// This list has no login check. Positions 0 and 1 open MoreActivity with a different
		// "ActivityType" extra, while position 2 clears the cache instead of starting the prepared
		// intent.
		mycustomerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Intent intent = new Intent(_context, MoreActivity.class);
				switch (position) {
				case 0:
					intent.putExtra("ActivityType", "wxlc");
					PhoneCenterActivity.this.startActivity(intent);
					break;
				case 1:
					intent.putExtra("ActivityType", "about");
					PhoneCenterActivity.this.startActivity(intent);
					break;
				case 2:
					clearCache();
					break;
				}
			}
		});

		// One listener is shared by the five views registered below and dispatches on the clicked
		// view's id.
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_login_mygome:
					Intent intent = new Intent(_context, Login.class);
					// Request 4387 makes onActivityResult redraw the header from preferences when
					// Login returns.
					startActivityForResult(intent, 4387);
					break;
				case R.id.mygome_exit:

					_contentView.findViewById(R.id.rl_user_no).setVisibility(View.VISIBLE);
					_contentView.findViewById(R.id.rl_user_info).setVisibility(View.GONE);
					_contentView.findViewById(R.id.mygome_exit).setVisibility(View.GONE);
					// Simulates a tap on sj_ptcenter, which switches back to child 0 and restores
					// the account rows before the session is cleared.
					_contentView.findViewById(R.id.sj_ptcenter).performClick();
					QQTools.logout((Activity) _context);

					TextView askShopT = (TextView) _contentView.findViewById(R.id.askfor_shop);
					askShopT.setText(R.string.askfor_shop);
					askShopT.setFocusable(true);

					// Session keys are overwritten with empty values, "0" or -1 rather than
					// removed; "LastLogin" and "LogoUrl" are left as they are.
					SharedPreferences pref = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();
					edit.putBoolean("ISLogin", false);
					edit.putString("openid", "");
					edit.putString("expires_in", "0");
					edit.putLong("expires_in_long", 0);
					edit.putString("access_token", "");
					edit.putString("identity", "");
					edit.putString("uestatus", "");
					edit.putString("ueleibie", "");
					edit.putString("mendstate", "");
					edit.putString("NickName", "");
					edit.putInt("UserID", -1);
					edit.putString("ueaccount", "");
					edit.putString("uepassword", "");
					edit.commit();
					break;
				case R.id.my_devices:
					if (isLogin()) {
						intent = new Intent(_context, MyDevices.class);
						startActivity(intent);
					}
					break;
				// Shop entry depends on stored flags. With ueleibie "1" and mendstate "0" nothing
				// happens. With mendstate "1" child 1 is shown. With any other mendstate, for
				// example "2", KDRegActivity opens with Type "infocomplete". With ueleibie other
				// than "1" KDRegActivity opens with no extra. Both launches use 306, so returning
				// signs in again to pick up the new flags.
				case R.id.askfor_shop:
					if (isLogin()) {

						SharedPreferences pref1 = _context.getSharedPreferences("PhoneRepair.pref",
								Context.MODE_PRIVATE);
						String ueleibie = pref1.getString("ueleibie", "");
						if ("1".equals(ueleibie)) {
							String mendState = pref1.getString("mendstate", "0");
							if ("0".equals(mendState)) {
							} else if ("1".equals(mendState)) {
								ViewSwitcher viewSwitcher1 = (ViewSwitcher) _contentView
										.findViewById(R.id.sj_switcher);
								viewSwitcher1.setDisplayedChild(1);
								_contentView.findViewById(R.id.sj_ptcenter).setVisibility(View.VISIBLE);
								_contentView.findViewById(R.id.my_gome_account_balance_layout).setVisibility(View.GONE);
								_contentView.findViewById(R.id.mygome_clock_points_rl).setVisibility(View.GONE);
								_contentView.findViewById(R.id.mygome_shop_points_rl).setVisibility(View.GONE);

							} else {
								Intent intent2 = new Intent(_context, KDRegActivity.class);
								intent2.putExtra("Type", "infocomplete");
								startActivityForResult(intent2, 306);
							}
						} else {
							Intent intent1 = new Intent(_context, KDRegActivity.class);
							startActivityForResult(intent1, 306);
						}
					}
					break;
				// Returns to child 0 and hides itself. The clock-points row hidden by the shop
				// view is not shown again here.
				case R.id.sj_ptcenter:
					ViewSwitcher viewSwitcher1 = (ViewSwitcher) _contentView.findViewById(R.id.sj_switcher);

					viewSwitcher1.setDisplayedChild(0);
					_contentView.findViewById(R.id.sj_my_money).setVisibility(View.GONE);
					_contentView.findViewById(R.id.sj_my_points).setVisibility(View.GONE);
					_contentView.findViewById(R.id.sj_ptcenter).setVisibility(View.GONE);

					_contentView.findViewById(R.id.my_gome_account_balance_layout).setVisibility(View.VISIBLE);
					_contentView.findViewById(R.id.mygome_shop_points_rl).setVisibility(View.VISIBLE);
					break;
				}
			}
		};
		_contentView.findViewById(R.id.btn_login_mygome).setOnClickListener(onClick);
		_contentView.findViewById(R.id.askfor_shop).setOnClickListener(onClick);
		_contentView.findViewById(R.id.mygome_exit).setOnClickListener(onClick);
		_contentView.findViewById(R.id.my_devices).setOnClickListener(onClick);

		_contentView.findViewById(R.id.sj_ptcenter).setOnClickListener(onClick);

	}

	/**
	 * Acts only when the cache directory exists. It deletes the contents of the cache and files
	 * directories, drops the "weixiu.db" database and releases the helper instance so later use
	 * opens a fresh one, then posts the success dialog.
	 */
	private void clearCache() {
		Context context = this.getBaseContext();
		File cacheDir = this.getCacheDir();
		if (cacheDir.exists()) {
			deleteFile(cacheDir);
			File file = this.getFilesDir();
			deleteFile(file);

			context.deleteDatabase("weixiu.db");
			PellaBexDatabaseHelper.releaseInstance();
			Message msg = _handler.obtainMessage(17476, R.string.clear_cache_success);
			msg.sendToTarget();
		}
	}

	/**
	 * Walks directories recursively but deletes only regular files, so the directory entries
	 * themselves stay in place.
	 */
	private void deleteFile(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				for (File f : file.listFiles()) {
					deleteFile(f);
				}
			} else {
				file.delete();
			}
		}
	}

	/**
	 * Has a side effect: when logged out it starts Login with request 4387. Callers only have to
	 * skip their action on false.
	 */
	private boolean isLogin() {
		SharedPreferences pref = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
		boolean isLogin = pref.getBoolean("ISLogin", false);
		if (!isLogin) {
			Intent intent = new Intent(_context, Login.class);
			startActivityForResult(intent, 4387);
		}
		return isLogin;
	}

	/**
	 * Runs on a background thread and must not touch views. "pt" signs in with the stored account
	 * and password, and the other two values send the stored openid under different parameter
	 * names. Any other "LastLogin", including empty, leaves the map empty, so dealLogin sees no
	 * ueid.
	 */
	private void refreshLogin() {
		SharedPreferences pref = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
		Map<String, Object> map = new HashMap<String, Object>();
		String lastLogin = pref.getString("LastLogin", "");
		if ("pt".equals(lastLogin)) {
			String ueaccount = pref.getString("ueaccount", "");
			String uepassword = pref.getString("uepassword", "");
			map = AWLocalInterface.userLoginHttp(_context, new String[] { "ueaccount", "uepassword" },
					new String[] { ueaccount, uepassword });
		} else if ("qq".equals(lastLogin)) {
			String openid = pref.getString("openid", "");
			map = AWLocalInterface.login4other(_context, new String[] { "openid" }, new String[] { openid });
		} else if ("weixin".equals(lastLogin)) {
			String openid = pref.getString("openid", "");
			map = AWLocalInterface.login4other(_context, new String[] { "weixinid" }, new String[] { openid });
		}

		dealLogin(map);
	}

	/**
	 * Three outcomes. With no ueid after an earlier success, the header is redrawn with the
	 * preferences unchanged. With ueid above zero, for example 42, ISLogin becomes true, the flags
	 * are saved, _ueid becomes "42" and the header is redrawn. Otherwise nothing changes.
	 * String.valueOf turns a missing key into the text "null".
	 */
	private void dealLogin(Map<String, Object> map) {
		if (map.get("ueid") == null && _ueid != null) {
			_handler.sendEmptyMessage(708609);
		} else {
			SharedPreferences pref = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
			// Casts ueid to Integer, so the login calls must return it as an Integer.
			if (map != null && map.get("ueid") != null && (Integer) map.get("ueid") > 0) {

				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean("ISLogin", true);
				edit.putString("identity", String.valueOf(map.get("identity")));
				edit.putString("uestatus", String.valueOf(map.get("uestatus")));
				edit.putString("ueleibie", String.valueOf(map.get("ueleibie")));
				edit.putString("mendstate", String.valueOf(map.get("mendstate")));
				edit.commit();
				_ueid = String.valueOf(map.get("ueid"));

				_handler.sendEmptyMessage(708609);
			}
		}
	}

	/**
	 * Called on the main thread, from the handler or onActivityResult, because it changes views.
	 */
	private void refreshLoginState() {
		final SharedPreferences pref = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
		boolean isLogin = pref.getBoolean("ISLogin", false);
		if (isLogin) {
			_contentView.findViewById(R.id.rl_user_no).setVisibility(View.GONE);
			_contentView.findViewById(R.id.rl_user_info).setVisibility(View.VISIBLE);
			_contentView.findViewById(R.id.mygome_exit).setVisibility(View.VISIBLE);
			TextView nameT = (TextView) _contentView.findViewById(R.id.mygome_login_name);
			nameT.setText(pref.getString("NickName", ""));
			final ImageView logoImg = (ImageView) _contentView.findViewById(R.id.mygome_logo);
			String ueleibie = pref.getString("ueleibie", "");
			TextView askShopT = (TextView) _contentView.findViewById(R.id.askfor_shop);
			// Label and focus come from the stored flags: mendstate "0" shows the pending text and
			// is not focusable, "1" shows the shop text, and other values show the completing
			// text. Users whose ueleibie is not "1" get the apply text.
			if ("1".equals(ueleibie)) {
				String mendState = pref.getString("mendstate", "0");
				if ("0".equals(mendState)) {
					askShopT.setText(R.string.shenheing);
					askShopT.setFocusable(false);
				} else if ("1".equals(mendState)) {
					askShopT.setText(R.string.my_shop);
					askShopT.setFocusable(true);
				} else {
					askShopT.setText(R.string.info_completing);
					askShopT.setFocusable(true);
				}
			} else {
				askShopT.setText(R.string.askfor_shop);
			}

			// The logo URL is loaded on a new thread. On success the file at the returned path is
			// read with 200 by 200 arguments and rounded like the default logo; on failure the
			// current logo stays.
			final ImageLoader imageLoader = new ImageLoader();
			new Thread() {
				@Override
				public void run() {
					imageLoader.loadImage(_context, pref.getString("LogoUrl", ""), new ImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(String bim_path) {
							Bitmap bim = ImageManagerNetwork.getLocalBitmap(bim_path, 200, 200);
							bim = BitmapUtill.toRoundCorner(bim);
							logoImg.setImageBitmap(bim);

						}

						@Override
						public void loadImageFailed() {

						}
					});
				}
			}.start();
		}
	}
}
