/*
 * Hosts three fragments in a FragmentTabHost and opens on the middle one. Of the three tab
 * indicators only the middle one is visible. The bar the user taps is a separate LinearLayout with
 * a visible first item, an invisible weighted spacer and a visible last item. Its clicks close the
 * activity or start PhoneCenterActivity instead of switching tabs. A back press on any other tab
 * returns to the middle tab, and only from there leaves the activity.
 */
package com.pellabex.phonerepair.views.xc;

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

public class MainTabClientXC extends FragmentActivity {
	private ViewFlipper _viewFlipper = null;
	/**
	 * Looked up once in onCreate; setTab and onBackPressed find the same view by ID again.
	 */
	private FragmentTabHost mTabHost = null;
	private Handler _handler = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		 
		_viewFlipper = (ViewFlipper)findViewById(R.id.main_rootView);
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		 
		// The host is set up inside initialTabHost, which has to happen before setTab, because a
		// FragmentTabHost must be set up before tabs are added or selected.
		initialTabHost();
		initialHandler();
		
		// Index 1 is the phoneRepair tab, the second one added in initialTabHost.
		setTab(1);
    }
	
	@Override
	public void onBackPressed() {
		FragmentTabHost mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		// Tab 1 is the base: back leaves the activity only from there, and from any other tab it
		// first switches to tab 1.
		if(mTabHost.getCurrentTab() == 1)
			super.onBackPressed();
		else if(mTabHost.getCurrentTab() != 1)
			setTab(1);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initialHomePage(){
		View.OnClickListener onClick  = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_viewFlipper.setDisplayedChild(1);
				mTabHost.setCurrentTab(1);
				String domain = "手机";
				String type = "domain";
				switch(v.getId()){
				case R.id.hp_phone:
					domain = "手机";type = "domain";
					break;
				case R.id.hp_pad:
					domain = "平板电脑";type = "domain";
					break;
				case R.id.hp_pc:
					domain = "台式机";type = "domain";
					break;
				case R.id.hp_more:
					domain = "家电";type = "domain";
					break;
				case R.id.hp_center:
					mTabHost.setCurrentTab(2);
					break;
				case R.id.hp_car:
					domain = "轿车";type = "domain1";
					break;
				case R.id.hp_house:
					domain = "房车"; type = "domain1";
					break;
				case R.id.hp_xc:
					domain = "电动车";type = "diandongche";
					break;
				case R.id.hp_bus:
					domain = "公交车";type = "domain1";
					break;
				case R.id.hp_gcc:
					domain = "工程车";type = "domain1";
					break;
				}
				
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
	
	private void initialHandler(){
		// Any message, whatever its what field, runs the same back logic; built without a Looper
		// argument, the handler runs on the creating thread, here the main thread.
		_handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				onBackPressed();
				return true;
			}
		});
	}
	
	private void initialTabHost(){
		// Binds the host to this activity's support fragment manager and to the tabcontent
		// container where the tab fragments are placed.
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		 
		TabWidget tabwidget = mTabHost.getTabWidget();
		Context context = getBaseContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		
        View tab0 = inflater.inflate(R.layout.tab_item, tabwidget,false);
        View tab1 = inflater.inflate(R.layout.tab_item, tabwidget,false);
		View tab3 = inflater.inflate(R.layout.tab_item, tabwidget,false);
		View tab4 = inflater.inflate(R.layout.tab_item, tabwidget,false);
		// Weight 3 gives the item three shares of the spare width in a horizontal LinearLayout;
		// this one params object is applied to both tab4 and tbb4.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 3;
		tab4.setLayoutParams(params);
		View tab5 = inflater.inflate(R.layout.tab_item, tabwidget,false);
        
        TextView text0 = (TextView)tab0.findViewById(R.id.text);
        ImageView img0 = (ImageView)tab0.findViewById(R.id.icon);
        text0.setText(R.string.home_page);
        img0.setImageResource(R.drawable.icon0_default);
        TextView text1 = (TextView)tab1.findViewById(R.id.text);
        ImageView img1 = (ImageView)tab1.findViewById(R.id.icon);
        text1.setText(R.string.phone_model);
        img1.setImageResource(R.drawable.icon1_default);
        TextView text3 = (TextView)tab3.findViewById(R.id.text);
        ImageView img3 = (ImageView)tab3.findViewById(R.id.icon);
        text3.setText(R.string.phone_contrast);
        img3.setImageResource(R.drawable.icon3_default);
        TextView text4 = (TextView)tab4.findViewById(R.id.text);
        ImageView img4 = (ImageView)tab4.findViewById(R.id.icon);
        text4.setText(R.string.phone_repair);
        img4.setImageResource(R.drawable.icon4_default);
        TextView text5 = (TextView)tab5.findViewById(R.id.text);
        ImageView img5 = (ImageView)tab5.findViewById(R.id.icon);
        text5.setText(R.string.phone_center);
        img5.setImageResource(R.drawable.icon5_default);
        
        // Invisible indicators keep tab slots in the TabWidget without showing them, so tabs 0 and
        // 2 cannot be tapped and are reached through setCurrentTab, as setTab does.
        View tbb0 = inflater.inflate(R.layout.tab_item, tabwidget,false);
        tbb0.setVisibility(View.INVISIBLE);
        View tbb1 = inflater.inflate(R.layout.tab_item, tabwidget,false);
        tbb1.setVisibility(View.INVISIBLE);
        View tbb3 = inflater.inflate(R.layout.tab_item, tabwidget,false);
        tbb3.setVisibility(View.INVISIBLE);
        View tbb4 = inflater.inflate(R.layout.tab_item, tabwidget,false);
        tbb4.setLayoutParams(params);
        tbb4.setVisibility(View.INVISIBLE);
		View tbb5 = inflater.inflate(R.layout.tab_item, tabwidget,false);
        tbb5.setVisibility(View.INVISIBLE);
        
        // The items added here are views apart from the tab indicators, so tapping them never
        // changes the current tab; the listener below handles them.
        LinearLayout tabs_panel = (LinearLayout)findViewById(R.id.tabs_panel);
        
        tabs_panel.addView(tab0);
        tabs_panel.addView(tbb4);
        tabs_panel.addView(tab5);
       
        // Tab indexes follow the order of adding: 0 homePage, 1 phoneRepair, 2 phoneCenter.
        mTabHost.addTab(mTabHost.newTabSpec("homePage").setIndicator(tbb0),
        		HomePageFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("phoneRepair").setIndicator(tab4),
        		PhoneRepairFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("phoneCenter").setIndicator(tbb5),
        		PhoneCenterFragment.class, null);
        
       View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// tab0 closes the activity and tab5 opens PhoneCenterActivity on top of it; clicks
				// on any other view are ignored.
				if (v.equals(tab0))
					finish();
				else if(v.equals(tab5))
					startActivity(new Intent(MainTabClientXC.this, PhoneCenterActivity.class));
			}};
			
		tab0.setOnClickListener(onClick);
		tab5.setOnClickListener(onClick);
	}
	
	/**
	 * The index goes to FragmentTabHost unchanged; valid values are 0 to 2 for the three tabs
	 * added in initialTabHost.
	 */
	public void setTab(int index){
		FragmentTabHost mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		mTabHost.setCurrentTab(index);
	}
	
	private void initialActionBar(){
		ActionBar bar=getActionBar(); 
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS); 
		bar.setDisplayOptions(0,ActionBar.DISPLAY_SHOW_TITLE); 
	}
}
