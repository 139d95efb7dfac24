/*
 * Runs a three-tab FragmentTabHost that starts on the repair fragment, with a custom bottom bar
 * standing in for the tab widget. onCreate inflates activity_main, stores the flipper and tab
 * host, calls initialTabHost to build tabs and bar, and then selects tab 1. Back presses return to
 * tab 1 before the system handles them. The bar's home button sets the result code
 * SecondClassActivity.HOME_PAGE and finishes, and its center button launches PhoneCenterActivity.
 * The home-page listener saves a domain and type pair in the "PhoneRepair.pref" preferences file.
 */
package com.pellabex.phonerepair.views.pc;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.views.HomePageFragment;
import com.pellabex.phonerepair.views.PhoneCenterActivity;
import com.pellabex.phonerepair.views.PhoneCenterFragment;
import com.pellabex.phonerepair.views.SecondClassActivity;
import com.pellabex.phonerepair.views.PhoneRepairFragment;

public class MainTabClientPC extends FragmentActivity {
	/**
	 * Holds the root flipper from activity_main; home-page clicks display its child at index 1.
	 */
	private ViewFlipper _viewFlipper = null;
	private FragmentTabHost _mTabHost = null;
	/**
	 * Set up by initialHandler, which turns every message into a back press.
	 */
	private Handler _handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// The layout must be set first, and _mTabHost must be assigned before initialTabHost calls
		// setup on it.
		_viewFlipper = (ViewFlipper) findViewById(R.id.main_rootView);
		_mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		initialTabHost();
		initialHandler();
		// Tab 1 is phoneRepair, the second tab added in initialTabHost.
		setTab(1);
	}

	@Override
	public void onBackPressed() {
		// Finds the same tab host again by id instead of reading _mTabHost.
		FragmentTabHost mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // 如果处于默认标签页，由系统处理返回键
        if (mTabHost.getCurrentTab() == 1) {
        	super.onBackPressed();
        }
        // 否则返回默认标签页
        else if ((mTabHost.getCurrentTab() != 1)) {
        	// From tab 0 or 2 this only moves to tab 1, so a second press is needed to leave the
        	// activity.
        	setTab(1);
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/* 首页事件 */
	private void initialHomePage() {
		// A single listener for the ten home-page buttons. It shows flipper child 1 and tab 1,
		// then sets domain and type by the clicked id.
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_viewFlipper.setDisplayedChild(1);
				_mTabHost.setCurrentTab(1);
				String domain = "手机", type = "domain";
				switch (v.getId()) {
					case R.id.hp_phone:domain = "手机";type = "domain";break;
					case R.id.hp_pad:domain = "平板电脑";type = "domain";break;
					case R.id.hp_pc:domain = "台式机";type = "domain";break;
					case R.id.hp_more:domain = "家电";type = "domain";break;
					// Moves on to tab 2 but leaves domain and type unchanged, so the stored pair
					// is "手机" and "domain".
					case R.id.hp_center:_mTabHost.setCurrentTab(2);break;
					case R.id.hp_car:domain = "轿车";type = "domain1";break;
					case R.id.hp_house:domain = "房车";type = "domain1";break;
					case R.id.hp_xc:domain = "电动车";type = "diandongche";break;
					case R.id.hp_bus:domain = "公交车";type = "domain1";break;
					case R.id.hp_gcc:domain = "工程车";type = "domain1";break;
					default:break;
				}
				// Saves the pair in the private "PhoneRepair.pref" file with a synchronous commit.
				// For example, hp_xc writes domain "电动车" and type "diandongche".
				SharedPreferences pref = getSharedPreferences("PhoneRepair.pref", MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("domain", domain);
				edit.putString("type", type);
				edit.commit();
			}
		};
		findViewById(R.id.hp_bus).setOnClickListener(onClick);
		findViewById(R.id.hp_house).setOnClickListener(onClick);
		findViewById(R.id.hp_car).setOnClickListener(onClick);
		findViewById(R.id.hp_center).setOnClickListener(onClick);
		findViewById(R.id.hp_gcc).setOnClickListener(onClick);
		findViewById(R.id.hp_more).setOnClickListener(onClick);
		findViewById(R.id.hp_pad).setOnClickListener(onClick);
		findViewById(R.id.hp_pc).setOnClickListener(onClick);
		findViewById(R.id.hp_phone).setOnClickListener(onClick);
		findViewById(R.id.hp_xc).setOnClickListener(onClick);
	}
	
	private void initialHandler() {
		// The callback returns true so the message counts as handled. Because the handler is
		// created in onCreate, it dispatches on the main thread.
		_handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				MainTabClientPC.this.onBackPressed();
				return true;
			}
		});
	}
	
	private void initialTabHost() {
		// setup has to precede addTab; tab fragments go into android.R.id.tabcontent through the
		// support fragment manager.
		_mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		TabWidget tabwidget = _mTabHost.getTabWidget();
		Context context = getBaseContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View tab0 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		TextView text0 = (TextView) tab0.findViewById(R.id.text);
		ImageView img0 = (ImageView) tab0.findViewById(R.id.icon);
		text0.setText(R.string.home_page);
		img0.setImageResource(R.drawable.icon0_default);
		View tab1 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		TextView text1 = (TextView) tab1.findViewById(R.id.text);
		ImageView img1 = (ImageView) tab1.findViewById(R.id.icon);
		text1.setText(R.string.phone_model);
		img1.setImageResource(R.drawable.icon1_default);
		View tab3 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		TextView text3 = (TextView) tab3.findViewById(R.id.text);
		ImageView img3 = (ImageView) tab3.findViewById(R.id.icon);
		text3.setText(R.string.phone_contrast);
		img3.setImageResource(R.drawable.icon3_default);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The same weight-3 params object is later set on both tab4 and the hidden spacer tbb4.
		params.weight = 3f;
		View tab4 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		tab4.setLayoutParams(params);
		TextView text4 = (TextView) tab4.findViewById(R.id.text);
		ImageView img4 = (ImageView) tab4.findViewById(R.id.icon);
		text4.setText(R.string.phone_repair);
		img4.setImageResource(R.drawable.icon4_default);
		View tab5 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		TextView text5 = (TextView) tab5.findViewById(R.id.text);
		ImageView img5 = (ImageView) tab5.findViewById(R.id.icon);
		text5.setText(R.string.phone_center);
		img5.setImageResource(R.drawable.icon5_default);
		
		// 不可见的占位标签
		View tbb0 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		tbb0.setVisibility(View.INVISIBLE);
		View tbb1 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		tbb1.setVisibility(View.INVISIBLE);
		View tbb3 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		tbb3.setVisibility(View.INVISIBLE);
		View tbb4 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		tbb4.setLayoutParams(params);
		tbb4.setVisibility(View.INVISIBLE);
		View tbb5 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		tbb5.setVisibility(View.INVISIBLE);
		
		// The bar sits outside the TabWidget: tab0, then the invisible weight-3 spacer tbb4, then
		// tab5. This leaves an empty middle slot between two button-like views.
		LinearLayout tabsPanel = (LinearLayout) findViewById(R.id.tabs_panel);
		tabsPanel.addView(tab0);
		tabsPanel.addView(tbb4);
		tabsPanel.addView(tab5);
		
		// The add order defines indices 0 homePage, 1 phoneRepair and 2 phoneCenter. Tabs 0 and 2
		// use invisible indicators, so tab4 is the only one shown inside the widget.
		_mTabHost.addTab(_mTabHost.newTabSpec("homePage").setIndicator(tbb0),
				HomePageFragment.class, null);
		_mTabHost
				.addTab(_mTabHost.newTabSpec("phoneRepair").setIndicator(tab4),
						PhoneRepairFragment.class, null);
		_mTabHost.addTab(_mTabHost.newTabSpec("phoneCenter")
				.setIndicator(tbb5), PhoneCenterFragment.class, null);
		
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.equals(tab0)) {
					// The activity that started this one for a result receives HOME_PAGE as the
					// result code once this one finishes.
					setResult(SecondClassActivity.HOME_PAGE);
					finish();
				}
				else if (v.equals(tab5)) {
					Intent intent = new Intent(MainTabClientPC.this,
							PhoneCenterActivity.class);
					startActivity(intent);
				}
			}
		};
		tab0.setOnClickListener(onClick);
		tab5.setOnClickListener(onClick);
	}
	
	/**
	 * Switches to a tab by its add order in initialTabHost. The host is found by id, so this needs
	 * setContentView to have run.
	 */
	public void setTab(int index) {
		FragmentTabHost mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setCurrentTab(index);
	}
	
	/******************************************************************************
	 * Actionbar
	 **************************************************************************/
	private void initialActionBar() {
		// Switches the action bar to tab navigation and clears just the title flag from its
		// display options.
		ActionBar topActionBar = this.getActionBar();
		topActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		topActionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
	}
}
