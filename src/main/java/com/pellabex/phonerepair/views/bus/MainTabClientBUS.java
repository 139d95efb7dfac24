/*
 * Hosts three fragment tabs, indexed 0 home, 1 repair and 2 center, and opens on tab 1. The
 * visible strip is a separate panel: its home button closes the activity, its center button starts
 * PhoneCenterActivity, and an invisible spacer between them sits where the repair indicator is. In
 * the real tab widget only the repair indicator is visible; the home and center indicators are
 * inflated invisible. Back pressed on any tab but 1 returns to tab 1, and only on tab 1 does it
 * leave.
 */
package com.pellabex.phonerepair.views.bus;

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
import com.pellabex.phonerepair.views.PhoneRepairFragment;

public class MainTabClientBUS extends FragmentActivity
{
	private ViewFlipper _viewFlipper = null;
	private FragmentTabHost _mTabHost = null;
	private Handler _handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// The flipper is only switched by the home-page click handler, which shows child 1.
		_viewFlipper = (ViewFlipper)findViewById(R.id.main_rootView);
		
		_mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		initialTabHost();
		initialHandler();
		
		setTab(1);
	}
	
	@Override
	public void onBackPressed()
	{
		FragmentTabHost mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		// Default back handling, which closes the activity, only happens on the repair tab.
		if (mTabHost.getCurrentTab() == 1)
		{
			super.onBackPressed();
		}
		else if (mTabHost.getCurrentTab() != 1)
		{
			setTab(1);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Wires the home-page buttons to one listener. Each click shows flipper child 1 and tab 1,
	 * then saves a domain/type pair to the private "PhoneRepair.pref" preferences.
	 */
	private void initialHomePage()
	{
		View.OnClickListener onClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_viewFlipper.setDisplayedChild(1);
				_mTabHost.setCurrentTab(1);
				
				// Defaults used when a clicked view matches no case below; the centre button also
				// keeps them while switching to tab 2.
				String domain = "手机";
				String type = "domain";
				
				switch (v.getId())
				{
				case R.id.hp_phone://手机维修
					{
						domain = "手机";
						type = "domain";
					}break;
				case R.id.hp_pad://平板维修
					{
						domain = "平板电脑";
						type = "domain";
					}break;
				case R.id.hp_pc://台式机维修 
					{
						domain = "台式机";
						type = "domain";
					}break;
				case R.id.hp_more://家电维修 
					{
						domain = "家电";
						type = "domain";
					}break;
				case R.id.hp_center://维修中心
					{
						_mTabHost.setCurrentTab(2);
					}break;
				case R.id.hp_car://轿车维修
					{
						domain = "轿车";
						type = "domain1";
					}break;
				case R.id.hp_house://房车维修
					{
						domain = "房车";
						type = "domain1";
					}break;
				case R.id.hp_xc://电动车维修
					{
						domain = "电动车";
						type = "diandongche";
					}break;
				case R.id.hp_bus://公交车维修
					{
						domain = "公交车";
						type = "domain1";
					}break;
				case R.id.hp_gcc://工程车维修
					{
						domain = "工程车";
						type = "domain1";
					}break;
				default:
					break;
				}
				
				SharedPreferences pref = getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("domain", domain);
				edit.putString("type", type);
				// commit writes synchronously, so the pair is stored before the listener returns.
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
	
	private void initialHandler()
	{
		// Any message sent to this handler, whatever its code, triggers the same back behaviour as
		// the hardware key.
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
	
	private void initialTabHost()
	{
		// setup must run before any addTab call, since it binds the host to the fragment manager
		// and the tabcontent container.
		_mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		
		TabWidget tabwidget = _mTabHost.getTabWidget();
		
		Context context = getBaseContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View tab0 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		TextView text0 = (TextView)tab0.findViewById(R.id.text);
		ImageView img0 = (ImageView)tab0.findViewById(R.id.icon);
		text0.setText(R.string.home_page);
		img0.setImageResource(R.drawable.icon0_default);
		
		View tab1 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		TextView text1 = (TextView)tab1.findViewById(R.id.text);
		ImageView img1 = 	(ImageView)tab1.findViewById(R.id.icon);
		text1.setText(R.string.phone_model);
		img1.setImageResource(R.drawable.icon1_default);
		
		View tab3 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		TextView text3 = (TextView)tab3.findViewById(R.id.text);
		ImageView img3 = 	(ImageView)tab3.findViewById(R.id.icon);
		text3.setText(R.string.phone_contrast);
		img3.setImageResource(R.drawable.icon3_default);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		// The same params object, with weight 3, is given to both tab4 and its spacer tbb4. The
		// panel's middle gap therefore takes the same share of width as the repair indicator.
		params.weight = 3.0f;
		View tab4 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		tab4.setLayoutParams(params);
		TextView text4 = (TextView)tab4.findViewById(R.id.text);
		ImageView img4 = 	(ImageView)tab4.findViewById(R.id.icon);
		text4.setText(R.string.phone_repair);
		img4.setImageResource(R.drawable.icon4_default);
		
		View tab5 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		TextView text5 = (TextView)tab5.findViewById(R.id.text);
		ImageView img5 = 	(ImageView)tab5.findViewById(R.id.icon);
		text5.setText(R.string.phone_center);
		img5.setImageResource(R.drawable.icon5_default);
		
		/*
		 * 假的位置控件
		 */
		View tbb0 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		// These placeholders keep the widget's layout slots without being seen; clicks go to the
		// panel views instead.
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
		
		LinearLayout tabsPanel = (LinearLayout)findViewById(R.id.tabs_panel);
		// Panel order is home, spacer, center, mirroring the widget's order of homePage,
		// phoneRepair, phoneCenter.
		tabsPanel.addView(tab0);
		tabsPanel.addView(tbb4);
		tabsPanel.addView(tab5);
		
		// The order of addTab calls fixes the indices used by setTab and onBackPressed: homePage
		// 0, phoneRepair 1, phoneCenter 2.
		_mTabHost.addTab(_mTabHost.newTabSpec("homePage").setIndicator(tbb0), HomePageFragment.class, null);
		_mTabHost.addTab(_mTabHost.newTabSpec("phoneRepair").setIndicator(tab4), PhoneRepairFragment.class, null);
		_mTabHost.addTab(_mTabHost.newTabSpec("phoneCenter").setIndicator(tbb5), PhoneCenterFragment.class, null);
		
		View.OnClickListener onClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the two visible panel buttons carry this listener; home closes this
				// activity rather than switching to tab 0.
				if (v.equals(tab0))
				{
					finish();
				}
				else if (v.equals(tab5))
				{
					Intent intent = new Intent(MainTabClientBUS.this, PhoneCenterActivity.class);
					startActivity(intent);
				}
			}
		};
		tab0.setOnClickListener(onClick);
		tab5.setOnClickListener(onClick);
	}
	
	/**
	 * The index follows the addTab order, so 1 selects the repair tab.
	 */
	public void setTab(int index)
	{
		FragmentTabHost mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		mTabHost.setCurrentTab(index);
	}
	
	@SuppressWarnings("unused")
	private void initialActionBar()
	{
		// Switches the action bar to tab navigation and clears its title display flag.
		ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
	}
	
}
