/*
 * Runs the home screen, which has an auto-advancing ad pager with dot indicators, a category list,
 * and two buttons. Each onStart loads ads and titles on a worker thread and posts them to
 * _handler, which updates views on the main thread. A Timer posts a paging message every 10 s, and
 * the handler advances the pager modulo the ad count. Tapping a category maps its "drawable" id to
 * a domain and type, stores both in SharedPreferences and opens that category's screen. onDestroy
 * unregisters the receiver and cancels the timer.
 */
package com.pellabex.phonerepair.views;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.AWDialogManager;
import com.pellabex.phonerepair.models.AWUpdateMode;
import com.pellabex.phonerepair.models.AdverticeAdapter;
import com.pellabex.phonerepair.views.car.MainTabClientCar;
import com.pellabex.phonerepair.views.house.MainTabClientHouse;
import com.pellabex.phonerepair.views.pad.MainTabClientPad;
import com.pellabex.phonerepair.views.phone.MainTabClient;
import com.pellabex.phonerepair.views.xc.MainTabClientXC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomePageActivity extends BaseActivity {
	
	private BroadcastReceiver _receiver = null;
	private static final int MSG_HOMEPAGETITLES = 0xadd003;
	private static final int MSG_ADVERTICEMENT = 0xadd005;
	private static final int MESSAGE_FINISH = 0xadd044;
	/**
	 * Holds the ad data that feeds both the pager adapter and the dot indicators, so both always
	 * reflect the same count.
	 */
	private List<Map<String, Object>> _adsenseDataList = new ArrayList<Map<String, Object>>();
	private Handler _handler = null;
	private List<Map<String, Object>> _titlesList = new ArrayList<Map<String, Object>>();
	private Timer _timer = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		// 初始化页面控件
		initialView();
		// 初始化Handler类中处理方式
		initialHandler();
		// 注册广播
		initialBroadcast();
		// 提示更新信息
		new AWUpdateMode(this).update();
		// 更新广告信息
		_timer = new Timer();
		// Fires on the Timer thread every 10 s, starting after 10 s, until onDestroy cancels it.
		// Paging is done by the handler on the UI thread.
		_timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				_handler.sendEmptyMessage(0xAAAAAA);
			}
		}, 10000, 10000);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart fires every time the screen becomes visible again, so ads and titles are
		// reloaded on each return.
		new Thread() {
			public void run() {
				// 初始化广告数据
				initialAdverticeList();
				// 初始化首页列表中数据
				initialHomeTitles();
			}
		}.start();
	}
	
	@Override
	public void onDestroy() {
	if (_receiver != null) {
			unregisterReceiver(_receiver);
		}
		// Cancelling stops the Timer thread; otherwise it would keep posting paging messages after
		// the activity is gone.
		_timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		AWDialogManager.finishApp(this);
	}
	
	private void initialBroadcast() {
		_receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if ((getPackageName() + "killprocess").equals(intent.getAction())) {
				} else if ((getPackageName() + "network_disconnect").equals(intent.getAction())) {
					Toast.makeText(getBaseContext(), getString(R.string.network_disconnect), Toast.LENGTH_SHORT).show();
                	return;
				}
			}
		};
		
		// One receiver is registered with two filters, and the single unregisterReceiver call in
		// onDestroy removes both.
		registerReceiver(_receiver, new IntentFilter(getPackageName() + "killprocess"));
		registerReceiver(_receiver, new IntentFilter(getPackageName() + "network_disconnect"));
	}
	
	// 退出程序
	private void killProcess() {
		try {
			// 获取系统的ActivityManager。
			ActivityManager activityMng = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			// 获取正在运行的程序镜像
			List<ActivityManager.RunningAppProcessInfo> processList = activityMng.getRunningAppProcesses();
			for (int i = 0; i < processList.size(); i++) {
				ActivityManager.RunningAppProcessInfo process = processList.get(i);
				if (process.processName.equals(getPackageName())) {
					// 杀死当前程序
					android.os.Process.killProcess(process.pid);
				}
			}
		} catch(Exception ex) {
		}
		// 延时4000毫秒发送结束消息
		_handler.sendEmptyMessageDelayed(MESSAGE_FINISH, 4000);
	}
	
	private void initialHandler() {
		_handler = new Handler(new Handler.Callback() {
			
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_HOMEPAGETITLES:
						List<Map<String, Object>> dataList = (List<Map<String, Object>>) msg.obj;
						// Refilled in place so the SimpleAdapter created on the first message
						// keeps its reference.
						_titlesList.clear();
						_titlesList.addAll(dataList);
						ListView listV = (ListView) findViewById(R.id.listV);
						BaseAdapter adapter = (BaseAdapter) listV.getAdapter();
						if (adapter == null) {
							// Binds each row's "title" to txtView and its "drawable" resource id
							// to imgView.
							adapter = new SimpleAdapter(getBaseContext(), _titlesList, R.layout.adapter_homepage_item, new String[] {
									"title", "drawable"
								}, new int[] {
									R.id.txtView, R.id.imgView
								});
							listV.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						break;
					case MSG_ADVERTICEMENT:
						List<Map<String, Object>> tempList = (List<Map<String, Object>>) msg.obj;
						_adsenseDataList.clear();
						_adsenseDataList.addAll(tempList);
						ViewPager viewP = (ViewPager) findViewById(R.id.viewPager);
						// Each ads message builds a fresh pager adapter, so the indicators are
						// reset to the first page.
						PagerAdapter padapter = new AdverticeAdapter(HomePageActivity.this, _adsenseDataList);
						viewP.setAdapter(padapter);
						generatePageControl(0);
						break;
					case 0xAAAAAA:
						try {
						// The size check keeps the modulo from dividing by zero. With 3 ads on
						// page 2, (2 + 1) % 3 = 0 wraps back to the first ad.
						if (_adsenseDataList.size() > 0) {
							ViewPager viewP1 = (ViewPager) findViewById(R.id.viewPager);
							viewP1.setCurrentItem((viewP1.getCurrentItem() + 1) % _adsenseDataList.size());
						}
						} catch (Exception ex) {
						}
						break;
					case MESSAGE_FINISH:
						finish();
						break;
				}
				return true;
			}
		});
	}
	
	private void initialView() {
		ViewPager viewP = (ViewPager) findViewById(R.id.viewPager);
		// Each page change rebuilds the dots so the focused dot follows the visible page.
		viewP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				generatePageControl(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			
			@Override
			public void onPageScrollStateChanged(int arg0) { }
		});
		
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.hp_center:
						startActivity(new Intent(HomePageActivity.this, PhoneCenterActivity.class));
						break;
					case R.id.hp_private:
						Intent priIntent = new Intent(HomePageActivity.this, PrivateContent.class);
						// Request code 2720 is matched in onActivityResult to reload the titles
						// when this screen returns.
						startActivityForResult(priIntent, 2720);
						break;
				}
			}
		};
		findViewById(R.id.hp_center).setOnClickListener(onClick);
		findViewById(R.id.hp_private).setOnClickListener(onClick);
		
		ListView listV = (ListView) findViewById(R.id.listV);
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> item = (Map<String, Object>)parent.getItemAtPosition(position);
				// Each row must carry an Integer "drawable". An id not listed leaves intent null,
				// so the preferences are still written with the defaults above but no screen
				// opens.
				int drawable = (Integer) item.get("drawable");
				Intent intent = null;
				String domain = "手机";
				String type = "domain";
				switch (drawable) {
					case R.drawable.hp_icon_phone:
						domain = "手机";
						type = "domain";
						intent = new Intent(HomePageActivity.this, MainTabClient.class);
						break;
					case R.drawable.hp_icon_pad:
						domain = "平板";
						type = "domain";
						intent = new Intent(HomePageActivity.this, MainTabClientPad.class);
						break;
					case R.drawable.hp_icon_pc:
						domain = "电脑";
						type = "domain";
						intent = new Intent(HomePageActivity.this, SecondClassActivity.class);
						break;
					case R.drawable.hp_icon_xc:
						domain = "校车";
						type = "domain1";
						intent = new Intent(HomePageActivity.this, MainTabClientXC.class);
						break;
					case R.drawable.hp_icon_kc:
						domain = "卡车";
						type = "domain";
						intent = new Intent(HomePageActivity.this, SecondClassActivity.class);
						break;
					case R.drawable.hp_icon_jd:
						domain = "家电";
						type = "domain";
						intent = new Intent(HomePageActivity.this, SecondClassActivity.class);
						break;
					case R.drawable.hp_icon_gcjx:
						domain = "工程机械";
						type = "domain";
						intent = new Intent(HomePageActivity.this, SecondClassActivity.class);
						break;
					case R.drawable.hp_icon_gcc:
						domain = "工程车";
						type = "domain";
						intent = new Intent(HomePageActivity.this, SecondClassActivity.class);
						break;
					case R.drawable.hp_icon_fc:
						domain = "房车";
						type = "domain1";
						intent = new Intent(HomePageActivity.this, MainTabClientHouse.class);
						break;
					case R.drawable.hp_icon_dc:
						domain = "电动汽车";
						type = "diandongche";
						intent = new Intent(HomePageActivity.this, SecondClassActivity.class);
						break;
					case R.drawable.hp_icon_car:
						domain = "轿车";
						type = "domain1";
						intent = new Intent(HomePageActivity.this, MainTabClientCar.class);
						break;
				}
				SharedPreferences pref = getSharedPreferences("PhoneRepair.pref", MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("domain", domain);
				// The second-level domain is cleared on every pick so a value from an earlier
				// category is not carried over.
				edit.putString("SecondDomain", "");
				edit.putString("type", type);
				// commit writes synchronously, so the preferences are stored before the next
				// screen starts.
				edit.commit();
				if (intent != null) {
					intent.putExtra("title", String.valueOf(item.get("title")));
					startActivity(intent);					
				}
			}
		});
	}
	
	/**
	 * Rebuilds one dot per ad, with the focused dot at currentIndex modulo the count; e.g. 4 ads
	 * and index 5 focus dot 1. An empty list leaves no dots.
	 */
	private void generatePageControl(int currentIndex) {
		Context context = this.getBaseContext();
		LinearLayout pageControl = (LinearLayout) findViewById(R.id.page_control);
		pageControl.removeAllViews();
		if (_adsenseDataList.size() > 0) {
			currentIndex = currentIndex % _adsenseDataList.size();
			for (int index = 0; index < _adsenseDataList.size(); index++) {
				ImageView iv = new ImageView(context);
				if (currentIndex == index) {
					iv.setImageResource(R.drawable.page_indicator_focused);
				} else {
					iv.setImageResource(R.drawable.page_indicator);
				}
				pageControl.addView(iv);
			}
		}
	}
	
	private void initialAdverticeList() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("place", 101);
		param.put("state", 1);
		List<Map<String, Object>> adverticeList = AWLocalInterface.adverticeList4Http(getBaseContext(), param);
		Message msg = _handler.obtainMessage(MSG_ADVERTICEMENT, adverticeList);
		msg.sendToTarget();
	}
	
	private void initialHomeTitles() {
		// Runs off the UI thread, which is why the result is posted to _handler rather than
		// applied here.
		List<Map<String, Object>> titlesList = AWLocalInterface.querySelectDbHome(getBaseContext());
		Message msg = _handler.obtainMessage(MSG_HOMEPAGETITLES, titlesList);
		msg.sendToTarget();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored, so any return from request 2720 reloads the titles on a
		// worker thread.
		switch (requestCode) {
			case 2720:
				new Thread() {
					public void run() {
						initialHomeTitles();
					}
				}.start();
				
				break;
		}
	}
}
