/*
 * Shows a three-tab FragmentTabHost screen that starts on the repair tab (index 1), where Back on
 * tab 0 or 2 returns to tab 1 and Back on tab 1 leaves. onCreate must find the views before
 * initialTabHost adds the tabs, and only then can setTab(1) select one. The tab widget shows only
 * the repair indicator. The separate panel's home button finishes with result code HOME_PAGE for
 * the calling activity, and its center button opens PhoneCenterActivity over this screen.
 */
package com.pellabex.phonerepair.views.dc;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class MainTabClientDC extends FragmentActivity
{
	/**
	 * Root flipper; the home-page listener switches it to child 1 on every click.
	 */
	private ViewFlipper _viewFlipper = null;
	private FragmentTabHost _mTabHost = null;
	/**
	 * Assigned in initialHandler; a message sent to it acts like pressing Back.
	 */
	private Handler _handler = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// activity_main must contain main_rootView, tabhost, tabcontent and tabs_panel with the
		// view types cast below, or a cast or later call fails.
		setContentView(R.layout.activity_main);
		_viewFlipper = (ViewFlipper) findViewById(R.id.main_rootView);
		_mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Order matters: _mTabHost is assigned first, initialTabHost sets it up and adds tabs, and
		// only then does tab index 1 exist for setTab.
		initialTabHost();
		initialHandler();
		setTab(1);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed()
	{
		FragmentTabHost mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Tab 1 acts as this screen's base: only from there does Back reach the default handling.
		// From tab 0 or 2, one press returns to tab 1 and a second press leaves.
		if (mTabHost.getCurrentTab() == 1)
		{
			super.onBackPressed();
		}
		else if (mTabHost.getCurrentTab() != 1)
		{
			setTab(1);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * 处理首页按钮点击事件
	 */
	private void initialHomePage()
	{
		// A single listener for all ten home-page buttons: it shows flipper child 1 and tab 1,
		// then saves the chosen domain label and type under keys domain and type.
		OnClickListener onClick = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_viewFlipper.setDisplayedChild(1);
				_mTabHost.setCurrentTab(1);
				// Defaults cover hp_center and any unmatched id; hp_center moves to tab 2 but
				// still saves the phone label with type domain.
				String domain = "手机";
				String type = "domain";
				// Type by id: domain for hp_phone, hp_pad, hp_pc, hp_more; domain1 for hp_car,
				// hp_house, hp_bus, hp_gcc; diandongche only for hp_xc.
				switch (v.getId())
				{
					case R.id.hp_phone:
						domain = "手机";
						type = "domain";
						break;
					case R.id.hp_pad:
						domain = "平板电脑";
						type = "domain";
						break;
					case R.id.hp_pc:
						domain = "台式机";
						type = "domain";
						break;
					case R.id.hp_more:
						domain = "家电";
						type = "domain";
						break;
					case R.id.hp_center:
						_mTabHost.setCurrentTab(2);
						break;
					case R.id.hp_car:
						domain = "轿车";
						type = "domain1";
						break;
					case R.id.hp_house:
						domain = "房车";
						type = "domain1";
						break;
					case R.id.hp_xc:
						domain = "电动车";
						type = "diandongche";
						break;
					case R.id.hp_bus:
						domain = "公交车";
						type = "domain1";
						break;
					case R.id.hp_gcc:
						domain = "工程车";
						type = "domain1";
						break;
				}
				// commit is synchronous and both keys are replaced on each click, so the stored
				// pair always comes from the same click.
				SharedPreferences pref = getSharedPreferences("PhoneRepair.pref", MODE_PRIVATE);
				Editor edit = pref.edit();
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

	@SuppressLint("HandlerLeak")
	private void initialHandler()
	{
		// The callback runs on the looper of the thread that created the handler, the main thread
		// here, so onBackPressed runs on the UI thread as it requires.
		_handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				onBackPressed();
				return true;
			}
		});
	}

	/**
	 * 初始化TabHost控件
	 */
	private void initialTabHost()
	{
		// addTab calls fail unless setup has first given the host a FragmentManager and the
		// tabcontent container.
		_mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		TabWidget tabwidget = _mTabHost.getTabWidget();
		Context context = getBaseContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Indicator views are inflated against tabwidget for layout parameters only; attachToRoot
		// false leaves attaching them to addTab or tabsPanel.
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
		// tab4 and tbb4 share this same weight-3 params instance, so changing it later changes
		// both.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 3;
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

		// 隐藏的占位标签
		View tbb0 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		// INVISIBLE placeholders still take up layout space, unlike GONE.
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

		// The visible panel holds home, an invisible weight-3 spacer and center; these views are
		// not tab indicators, so tapping them does not switch tabs.
		LinearLayout tabsPanel = (LinearLayout) findViewById(R.id.tabs_panel);
		tabsPanel.addView(tab0);
		tabsPanel.addView(tbb4);
		tabsPanel.addView(tab5);

		// Indexes follow insertion order: 0 homePage, 1 phoneRepair, 2 phoneCenter. Only tab 1
		// shows an indicator, so tabs 0 and 2 are selected only through setCurrentTab.
		_mTabHost.addTab(_mTabHost.newTabSpec("homePage").setIndicator(tbb0), HomePageFragment.class, null);
		_mTabHost.addTab(_mTabHost.newTabSpec("phoneRepair").setIndicator(tab4), PhoneRepairFragment.class, null);
		_mTabHost.addTab(_mTabHost.newTabSpec("phoneCenter").setIndicator(tbb5), PhoneCenterFragment.class, null);

		OnClickListener onClick = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// v is matched against the captured views; a tap on anything else does nothing.
				if (v.equals(tab0))
				{
					// The caller receives result code HOME_PAGE in onActivityResult. setResult must
					// come before finish for the code to be delivered.
					setResult(SecondClassActivity.HOME_PAGE);
					finish();
				}
				else if (v.equals(tab5))
				{
					// PhoneCenterActivity opens on top; this activity stays on the back stack and
					// is seen again when the user returns.
					startActivity(new Intent(MainTabClientDC.this, PhoneCenterActivity.class));
				}
			}
		};
		tab0.setOnClickListener(onClick);
		tab5.setOnClickListener(onClick);
	}

	public void setTab(int index)
	{
		// Finds the tab host by id instead of reading _mTabHost; after onCreate both refer to the
		// same view.
		FragmentTabHost mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setCurrentTab(index);
	}

	private void initialActionBar()
	{
		ActionBar bar = getActionBar();
		// The mask DISPLAY_SHOW_TITLE with value 0 turns off only the title bit and keeps every
		// other display option.
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
	}
}
