/*
 * Builds a user-center screen whose header shows either a login prompt or the signed-in user,
 * based on the "ISLogin" flag in the "PhoneRepair.pref" preferences, and whose body is a two-page
 * ViewSwitcher of menu lists. onCreate creates the Handler, and onCreateView inflates the layout
 * and wires the lists and buttons in initialView. When the user is logged in, onStart and the 306
 * activity result re-run the stored login on a background thread (refreshLogin, then dealLogin).
 * dealLogin writes the role fields back to preferences and posts message 708609, so that
 * refreshLoginState redraws the header through the handler. Login and registration screens are
 * started for results 4387 and 306, and the exit button overwrites the stored session keys.
 */
package com.pellabex.phonerepair.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.AWDialogManager;
import com.pellabex.phonerepair.models.BitmapUtill;
import com.pellabex.phonerepair.models.ImageLoader;
import com.pellabex.phonerepair.models.ImageManagerNetwork;
import com.pellabex.phonerepair.tencent.QQTools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PhoneCenterFragment extends Fragment
{
	/**
	 * The activity captured in onCreate; every later preference read and intent goes through it,
	 * so it is null until onCreate has run.
	 */
	private Context _context = null;
	private View _contentView = null;
	/**
	 * Created in onCreate; background work posts messages here so that dialogs and header redraws
	 * run in its callback rather than on the worker thread.
	 */
	private Handler _handler = null;
	/**
	 * The server user id from the last successful login in dealLogin; once it is set, a later
	 * login reply without "ueid" still counts as a successful refresh.
	 */
	private String _ueid = null;

	/**
	 * Stores num under "index" in the argument bundle, where getShownIndex reads it back with 0 as
	 * the default.
	 */
	public static PhoneCenterFragment newInstance(int num)
	{
		PhoneCenterFragment f = new PhoneCenterFragment();

//		 Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", num);
		f.setArguments(args);
		return f;
	}
	public int getShownIndex()
	{
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// The view must exist before initialView runs, because every widget lookup there goes
		// through _contentView.
		this._contentView = inflater.inflate(R.layout.my_center, container, false);
		this.initialView();
		return this._contentView;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_context = this.getActivity();
		this.initialHandler();
	}
	@Override
	public void onStart()
	{
		super.onStart();
		// The flag is written true by dealLogin and false by the exit button; a missing key counts
		// as logged out.
		boolean isLogin = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE).getBoolean(
				"ISLogin", false);
		if(!isLogin)
		{
			_contentView.findViewById(R.id.rl_user_no).setVisibility(View.VISIBLE);
			_contentView.findViewById(R.id.rl_user_info).setVisibility(View.GONE);
		} else
		{
			_contentView.findViewById(R.id.rl_user_no).setVisibility(View.GONE);
			_contentView.findViewById(R.id.rl_user_info).setVisibility(View.VISIBLE);
			ImageView logoImg = (ImageView) _contentView.findViewById(R.id.mygome_logo);
			// The rounded default avatar is shown while refreshLogin runs; refreshLoginState later
			// replaces it with the downloaded logo.
			Bitmap bim = BitmapFactory.decodeResource(this.getResources(), R.drawable.mygome_default_logo);
			bim = BitmapUtill.toRoundCorner(bim);
			logoImg.setImageBitmap(bim);
			// The network login runs off the main thread, and its outcome comes back only through
			// _handler.
			new Thread()
			{
				@Override
				public void run()
				{
					refreshLogin();
				}
			}.start();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			// This is the result of KDRegActivity, started from the askfor_shop button; the role
			// fields may have changed, so the login is re-run to fetch them again.
			case 306: // 判断请求码，是则进行业务操作
				new Thread()
				{
					@Override
					public void run()
					{
						refreshLogin();
					}
				}.start();

			break;
			// This is the result of the Login screen, started by the login button or by isLogin;
			// the header is redrawn from preferences without a network call.
			case 4387:
				this.refreshLoginState();
			break;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private void initialHandler()
	{
		this._handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				// 17476 carries a string resource id in obj (sent by clearCache) and shows it in a
				// dialog; 708609 is posted by dealLogin after a login refresh succeeds.
				switch(msg.what)
				{
					case 17476:
						AWDialogManager.showDialog(getActivity(), msg.obj, null);
					break;
					case 708609:
						refreshLoginState();
					break;
				}
				return true;
			}
		});
	}
	private void initialView()
	{
		// Child 0 is the user menu and child 1 the shop menu; both hold lists with the same ids,
		// so each list is looked up inside its own child.
		ViewSwitcher viewSwitcher = (ViewSwitcher) _contentView.findViewById(R.id.sj_switcher);
		View child0 = viewSwitcher.getChildAt(0);
		View child1 = viewSwitcher.getChildAt(1);
		ListView repairsList = (ListView) child0.findViewById(R.id.mygome_my_repair_list);
		ListView myinfosList = (ListView) child0.findViewById(R.id.mygome_my_info_list);
		ListView mycustomerList = (ListView) child0.findViewById(R.id.mygome_my_customer_list);
		ListView repairsList1 = (ListView) child1.findViewById(R.id.mygome_my_repair_list);
		ListView myinfosList1 = (ListView) child1.findViewById(R.id.mygome_my_info_list);
		ListView mycustomerList1 = (ListView) child1.findViewById(R.id.mygome_my_customer_list);
		// The shop page hides the whole customer-service section and the contact item.
		child1.findViewById(R.id.mygome_my_customer_list).setVisibility(View.GONE);
		child1.findViewById(R.id.mygome_my_customer_txt).setVisibility(View.GONE);
		child1.findViewById(R.id.mygome_my_customer_img1).setVisibility(View.GONE);
		child1.findViewById(R.id.mygome_my_customer_img2).setVisibility(View.GONE);
		child1.findViewById(R.id.mygome_my_customer_img3).setVisibility(View.GONE);
		child1.findViewById(R.id.mycenter_item_kf).setVisibility(View.GONE);
		// On the user page the contact item shows a title and a detail text, both taken from
		// string resources.
		View mycenter_item_kf = child0.findViewById(R.id.mycenter_item_kf);
		TextView kfTle = (TextView) mycenter_item_kf.findViewById(R.id.mygome_main_category_text);
		TextView kfTxt = (TextView) mycenter_item_kf.findViewById(R.id.mygome_main_category_data_text);
		kfTxt.setVisibility(View.VISIBLE);
		kfTle.setText(R.string.kf_qq);
		kfTxt.setText(R.string.kf_qqcontent);
		// The shop page lists use the sj_ arrays, while the customer list on both pages uses the
		// same mycenter_customers array.
		String[] strs = this.getResources().getStringArray(R.array.sj_mycenter_repairs);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, R.layout.my_center_main_item,
				R.id.mygome_main_category_text, strs);
		repairsList1.setAdapter(adapter);
		strs = this.getResources().getStringArray(R.array.sj_mycenter_infos);
		adapter = new ArrayAdapter<String>(_context, R.layout.my_center_main_item, R.id.mygome_main_category_text, strs);
		myinfosList1.setAdapter(adapter);
		strs = this.getResources().getStringArray(R.array.mycenter_customers);
		adapter = new ArrayAdapter<String>(_context, R.layout.my_center_main_item, R.id.mygome_main_category_text, strs);
		mycustomerList1.setAdapter(adapter);

		strs = this.getResources().getStringArray(R.array.mycenter_repairs);
		adapter = new ArrayAdapter<String>(_context, R.layout.my_center_main_item, R.id.mygome_main_category_text, strs);
		repairsList.setAdapter(adapter);
		strs = this.getResources().getStringArray(R.array.mycenter_infos);
		adapter = new ArrayAdapter<String>(_context, R.layout.my_center_main_item, R.id.mygome_main_category_text, strs);
		myinfosList.setAdapter(adapter);
		strs = this.getResources().getStringArray(R.array.mycenter_customers);
		adapter = new ArrayAdapter<String>(_context, R.layout.my_center_main_item, R.id.mygome_main_category_text, strs);
		mycustomerList.setAdapter(adapter);
		// Only position 0 of the shop info list opens a screen; when the user is logged out,
		// isLogin opens Login instead.
		myinfosList1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				if(isLogin())
				{
					switch(position)
					{
						case 0:
							Intent intent = new Intent(_context, MySJInfosActivity.class);
							startActivity(intent);
						break;
					}
				}
			}
		});
		// Clicking a repair item only runs the login check, which opens Login when the user is
		// logged out.
		repairsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				if(isLogin())
				{
				}
			}
		});
		// 我的信息
		myinfosList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				if(isLogin())
				{
					switch(position)
					{
						case 0:
							Intent intent = new Intent(_context, MyInfosActivity.class);
							startActivity(intent);
						break;
					}
				}
			}
		});
		// 我的客服
		mycustomerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				// Positions 0 and 1 open MoreActivity with ActivityType "wxlc" or "about", and
				// position 2 clears the cache; none of these needs a login.
				Intent intent = new Intent(_context, MoreActivity.class);
				switch(position)
				{
					case 0:
						intent.putExtra("ActivityType", "wxlc");
						startActivity(intent);
					break;
					case 1:
						intent.putExtra("ActivityType", "about");
						startActivity(intent);
					break;
					case 2:
						clearCache();
					break;
				}
			}
		});
		// One listener is shared by the five buttons registered at the end of this method, and it
		// dispatches on the view id.
		View.OnClickListener onClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch(v.getId())
				{
					case R.id.btn_login_mygome: 
						Intent intent = new Intent(getActivity(), Login.class);
						// Request code 4387 makes onActivityResult call refreshLoginState when the
						// Login screen returns.
						startActivityForResult(intent, 4387);
					break;
					case R.id.askfor_shop:
						if(isLogin())
						{
							SharedPreferences pref = _context.getSharedPreferences("PhoneRepair.pref",
									Context.MODE_PRIVATE);
							String ueleibie = pref.getString("ueleibie", "");
							// A ueleibie of "1" marks a shop account, and its mendstate then
							// decides: "0" does nothing, "1" switches to the shop page, and any
							// other value opens KDRegActivity in "infocomplete" mode. Non-shop
							// accounts open KDRegActivity without a type. Both use request 306, so
							// the login is refreshed afterwards.
							if("1".equals(ueleibie))
							{
								String mendState = pref.getString("mendstate", "0");
								if("0".equals(mendState))
								{
								}
									// TODO 审核中
								else if("1".equals(mendState))
								{
									// TODO 管理
									ViewSwitcher viewSwitcher = (ViewSwitcher) _contentView
											.findViewById(R.id.sj_switcher);
									// Switches to the shop page, shows the sj_ptcenter return
									// button and hides the balance and points rows of the user
									// page.
									viewSwitcher.setDisplayedChild(1);
									_contentView.findViewById(R.id.sj_ptcenter).setVisibility(View.VISIBLE);
									_contentView.findViewById(R.id.my_gome_account_balance_layout).setVisibility(
											View.GONE);
									_contentView.findViewById(R.id.mygome_clock_points_rl).setVisibility(View.GONE);
									_contentView.findViewById(R.id.mygome_shop_points_rl).setVisibility(View.GONE);
								} else
								{
									// TODO 信息补全身份认证
									intent = new Intent(getActivity(), KDRegActivity.class);
									intent.putExtra("Type", "infocomplete");
									startActivityForResult(intent, 306);
								}
							} else
							{
								intent = new Intent(getActivity(), KDRegActivity.class);
								startActivityForResult(intent, 306);
							}
						}
					break;
					case R.id.sj_ptcenter:
						// Goes back to the user page, hiding the shop money and points rows and
						// the return button, and showing the balance and shop points rows again.
						ViewSwitcher viewSwitcher = (ViewSwitcher) _contentView.findViewById(R.id.sj_switcher);
						viewSwitcher.setDisplayedChild(0);
						_contentView.findViewById(R.id.sj_my_money).setVisibility(View.GONE);
						_contentView.findViewById(R.id.sj_my_points).setVisibility(View.GONE);
						_contentView.findViewById(R.id.sj_ptcenter).setVisibility(View.GONE);
						_contentView.findViewById(R.id.my_gome_account_balance_layout).setVisibility(View.VISIBLE);
						_contentView.findViewById(R.id.mygome_shop_points_rl).setVisibility(View.VISIBLE);
					break;
					case R.id.mygome_exit:
						_contentView.findViewById(R.id.rl_user_no).setVisibility(View.VISIBLE);
						_contentView.findViewById(R.id.rl_user_info).setVisibility(View.GONE);
						_contentView.findViewById(R.id.mygome_exit).setVisibility(View.GONE);
						// The programmatic click runs the sj_ptcenter branch above, so that after
						// logout the user page is the one displayed.
						_contentView.findViewById(R.id.sj_ptcenter).performClick();
						QQTools.logout(getActivity());
						TextView askShopT = (TextView) _contentView.findViewById(R.id.askfor_shop);
						askShopT.setText(R.string.askfor_shop);
						askShopT.setFocusable(true);
						SharedPreferences pref = _context.getSharedPreferences("PhoneRepair.pref",
								Context.MODE_PRIVATE);
						// Session and role keys are overwritten rather than removed, so later
						// reads get empty strings, "0", 0 or -1 instead of their defaults;
						// "LastLogin" and "LogoUrl" are left as they were.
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
						// commit writes synchronously, so the next isLogin or onStart check
						// already sees false.
						edit.commit();
					break;
					case R.id.my_devices:
						if(isLogin())
						{
							Intent i = new Intent(getActivity(), MyDevices.class);
							startActivity(i);
						}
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
	 * Files under the app cache directory are deleted and the success dialog is posted through the
	 * handler; if the directory does not exist, nothing is shown.
	 */
	private void clearCache()
	{
		File cacheDir = _context.getCacheDir();
		if(cacheDir.exists())
		{
			this.deleteFile(cacheDir);
			Message msg = this._handler.obtainMessage(17476,
					R.string.clear_cache_success);
			msg.sendToTarget();
		}
	}
	/**
	 * Recurses into directories and deletes only non-directory entries, so the folder structure
	 * itself remains.
	 */
	private void deleteFile(File file)
	{
		if(file.isDirectory())
		{
			for(File f : file.listFiles())
			{
				deleteFile(f);
			}
		} else
		{
			file.delete();
		}
	}
	/**
	 * Returns the stored flag. When the flag is false, it also opens Login with request 4387, so
	 * every guarded click sends a logged-out user to the login screen.
	 */
	private boolean isLogin()
	{
		boolean isLogin = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE).getBoolean(
				"ISLogin", false);
		if(!isLogin)
		{
			Intent intent = new Intent(this.getActivity(), Login.class);
			startActivityForResult(intent, 4387);
		}
		return isLogin;
	}
	/**
	 * Runs on a worker thread and picks the re-login call from "LastLogin". "pt" sends the stored
	 * account and password, "qq" sends the openid under "openid", and "weixin" sends the same
	 * stored openid under "weixinid". Any other value leaves the map empty for dealLogin.
	 */
	private void refreshLogin()
	{
		SharedPreferences pref = this.getActivity().getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
		Map<String, Object> map = new HashMap<String, Object>();
		String lastLogin = pref.getString("LastLogin", "");
		if("pt".equals(lastLogin))
		{
			String ueaccount = pref.getString("ueaccount", "");
			String uepassword = pref.getString("uepassword", "");
			map = AWLocalInterface.userLoginHttp(_context, new String[] { "ueaccount", "uepassword" }, new String[] {
					ueaccount, uepassword });
		} else if("qq".equals(lastLogin))
		{
			String openid = pref.getString("openid", "");
			map = AWLocalInterface.login4other(_context, new String[] { "openid" }, new String[] { openid });
		}else if("weixin".equals(lastLogin))
		{
			String openid = pref.getString("openid", "");
			map = AWLocalInterface.login4other(_context, new String[] { "weixinid" }, new String[] { openid });
		}
		this.dealLogin(map);
	}
	/**
	 * There are two ways to succeed. If _ueid is already known, a reply without "ueid" just posts
	 * the redraw. Otherwise a positive "ueid" stores ISLogin true and the four role fields,
	 * remembers the id and then posts. Example: the first call with an empty map and a null _ueid
	 * reaches the else branch, fails the ueid check and posts nothing.
	 */
	private void dealLogin(Map<String, Object> map)
	{
		if(map.get("ueid") == null && this._ueid != null)
		{
			// 刷新成功
			this._handler.sendEmptyMessage(708609);
		} else
		{
			SharedPreferences pref = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
			if(map != null && map.get("ueid") != null && (Integer) map.get("ueid") > 0)
			{
				SharedPreferences.Editor edit1 = pref.edit();
				edit1.putBoolean("ISLogin", true);
				// String.valueOf turns a missing field into the text "null"; for mendstate this is
				// neither "0" nor "1", so refreshLoginState shows R.string.info_completing.
				edit1.putString("identity", String.valueOf(map.get("identity")));
				edit1.putString("uestatus", String.valueOf(map.get("uestatus")));
				edit1.putString("ueleibie", String.valueOf(map.get("ueleibie")));
				edit1.putString("mendstate", String.valueOf(map.get("mendstate")));
				edit1.commit();
				this._ueid = String.valueOf(map.get("ueid"));
				// 刷新成功
				this._handler.sendEmptyMessage(708609);
			}
		}
	}
	/**
	 * Called through _handler or from onActivityResult, and reads only preferences, so it shows
	 * whatever dealLogin or the Login screen last stored.
	 */
	private void refreshLoginState()
	{
		SharedPreferences pref = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
		boolean isLogin = pref.getBoolean("ISLogin", false);
		if(isLogin)
		{
			_contentView.findViewById(R.id.rl_user_no).setVisibility(View.GONE);
			_contentView.findViewById(R.id.rl_user_info).setVisibility(View.VISIBLE);
			_contentView.findViewById(R.id.mygome_exit).setVisibility(View.VISIBLE);
			TextView nameT = (TextView) _contentView.findViewById(R.id.mygome_login_name);
			nameT.setText(pref.getString("NickName", ""));
			final ImageView logoImg = (ImageView) _contentView.findViewById(R.id.mygome_logo);
			String ueleibie = pref.getString("ueleibie", "");
			final TextView askShopT = (TextView) _contentView.findViewById(R.id.askfor_shop);
			// For shop accounts the askfor_shop label follows mendstate: "0" shows
			// R.string.shenheing and is made unfocusable, "1" shows R.string.my_shop, and anything
			// else shows R.string.info_completing. Other accounts get R.string.askfor_shop.
			if("1".equals(ueleibie))
			{
				String mendState = pref.getString("mendstate", "0");
				if("0".equals(mendState))
				{
					askShopT.setText(R.string.shenheing);
					askShopT.setFocusable(false);
				} else if("1".equals(mendState))
				{
					askShopT.setText(R.string.my_shop);
					askShopT.setFocusable(true);
				} else
				{
					askShopT.setText(R.string.info_completing);
					askShopT.setFocusable(true);
				}
			} else
			{
				askShopT.setText(R.string.askfor_shop);
			}
			// The avatar from the stored "LogoUrl" is loaded on a new thread. On success, the file
			// at bim_path is decoded at 200 by 200 and rounded; on failure, the current image
			// stays.
			final ImageLoader imageLoader = new ImageLoader();
			new Thread() {
				@Override
				public void run()
				{
					imageLoader.loadImage(_context, pref.getString("LogoUrl", ""),
							new ImageLoader.ImageCallback() {

								@Override
								public void loadImageFailed()
								{
								}
								@Override
								public void imageLoaded(String bim_path)
								{
									Bitmap bim = ImageManagerNetwork.getLocalBitmap(bim_path, 200 , 200);
									bim = BitmapUtill.toRoundCorner(bim);
									logoImg.setImageBitmap(bim);
								}
							});
				}
			}.start();
		}
	}
}
