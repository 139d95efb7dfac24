/*
 * Main screen built on a FragmentTabHost with three fragment tabs, of which only the repair tab at
 * index 1 has a visible indicator and is selected on start. The home and center tabs get invisible
 * indicators; their visible buttons sit in a separate tabs_panel row, where home finishes the
 * activity with SecondClassActivity.HOME_PAGE as the result and center starts PhoneCenterActivity
 * instead of switching tabs. Back returns to the repair tab first and leaves the screen only from
 * there. A Handler turns any message it receives into a back press.
 */
package com.pellabex.phonerepair.views.gcc;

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

public class MainTabClientGCC extends FragmentActivity {
	/**
	 * Read only by the home-page click handler, which switches it to child 1.
	 */
	private ViewFlipper _viewFlipper = null;
	private FragmentTabHost _mTabHost = null;
	private Handler _handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		_viewFlipper = (ViewFlipper) findViewById(R.id.main_rootView);
		_mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		
		initialTabHost();
		initialHandler();
		setTab(1);
	}
	
	@Override
	public void onBackPressed() {
		// Looks up the same tab host that _mTabHost already holds.
		FragmentTabHost mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		// From tab 0 or 2 the first back press jumps to tab 1; only a press while on tab 1
		// performs the default back action.
		if(mTabHost.getCurrentTab() == 1)
			super.onBackPressed();
		else if(mTabHost.getCurrentTab() != 1) 
			setTab(1);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("unused")
	private void initialHomePage() {
		
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every home-page button first shows flipper child 1 and tab 1; hp_center then
				// moves on to tab 2.
				_viewFlipper.setDisplayedChild(1);
				_mTabHost.setCurrentTab(1);
				// These defaults stay in force when hp_center, or any id not listed, is clicked.
				String domain = "手机", type = "domain"; 
				switch(v.getId()) {
				case R.id.hp_phone: domain = "手机"; type = "domain"; break;
				case R.id.hp_pad: domain = "平板电脑"; type = "domain"; break;
				case R.id.hp_pc: domain = "台式机"; type = "domain"; break;
				case R.id.hp_more: domain = "家电"; type = "domain"; break;
				case R.id.hp_center: _mTabHost.setCurrentTab(2); break;
				// Vehicle buttons store type "domain1", except hp_xc, which stores "diandongche";
				// for example hp_car saves domain "轿车" with type "domain1".
				case R.id.hp_car: domain = "轿车"; type = "domain1"; break;
				case R.id.hp_house: domain = "房车"; type = "domain1"; break;
				case R.id.hp_xc: domain = "电动车"; type = "diandongche"; break;
				case R.id.hp_bus: domain = "公交车"; type = "domain1"; break;
				case R.id.hp_gcc: domain = "工程车"; type = "domain1"; break;
				}
				SharedPreferences pref = getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit(); 
				edit.putString("domain", domain);
				edit.putString("type", type);
				// commit() writes synchronously, so both values are stored before the click
				// handler returns.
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
		// Any message, whatever its what or obj, triggers onBackPressed on the thread that created
		// this Handler.
		_handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				onBackPressed();
				return true;
			}
		});
	}
	
	private void initialTabHost() {
		// The support fragment manager places each tab's fragment into android.R.id.tabcontent;
		// setup must run before addTab.
		_mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		TabWidget tabwidget = _mTabHost.getTabWidget();
		Context context = this.getBaseContext();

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
		
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// One params object with weight 3 is shared by tab4 and the spacer tbb4, so the invisible
		// spacer in tabs_panel takes the same share of width as the visible repair indicator in
		// the tab widget.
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
		
		// Invisible placeholder indicators
		View tbb0 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		// INVISIBLE rather than GONE, so these views still take up layout space.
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
		
		LinearLayout tabsPanel = (LinearLayout) findViewById(R.id.tabs_panel);
		// The visible home and center buttons live here, outside the tab widget, with the
		// invisible tbb4 between them leaving room where the repair indicator appears.
		tabsPanel.addView(tab0);
		tabsPanel.addView(tbb4);
		tabsPanel.addView(tab5);

		// Tabs 0 and 2 get invisible indicators, so they can be reached only through setTab or
		// setCurrentTab calls, not by tapping an indicator.
		_mTabHost.addTab(_mTabHost.newTabSpec("homePage").setIndicator(tbb0), HomePageFragment.class, null);
		_mTabHost.addTab(_mTabHost.newTabSpec("phoneRepair").setIndicator(tab4), PhoneRepairFragment.class, null);
		_mTabHost.addTab(_mTabHost.newTabSpec("phoneCenter").setIndicator(tbb5), PhoneCenterFragment.class, null);
				
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are matched by identity against the captured indicator views.
				if(v.equals(tab0)) {
					// This result code tells the calling activity that the home button was
					// pressed.
					MainTabClientGCC.this.setResult(SecondClassActivity.HOME_PAGE);
					MainTabClientGCC.this.finish();
				} else if(v.equals(tab5)) {
					startActivity(new Intent(MainTabClientGCC.this, PhoneCenterActivity.class));
				}
			}
		};
		tab0.setOnClickListener(onClick);
		tab5.setOnClickListener(onClick);
	}

	public void setTab(int index) {
		FragmentTabHost mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		// Selecting a tab makes the FragmentTabHost attach that tab's fragment.
		mTabHost.setCurrentTab(index);
	}
	
	@SuppressWarnings("unused")
	private void initialActionBar() {
		ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		
	}
}
