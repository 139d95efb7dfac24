/*
 * Hosts three fragments in a FragmentTabHost behind a bottom bar and starts on the repair tab at
 * index 1. onCreate builds the tabs before selecting one, and back presses return to tab 1 before
 * the activity closes. Two panel buttons outside the tab host end the screen with a home-page
 * result or open PhoneCenterActivity.
 */
package com.pellabex.phonerepair.views.kc;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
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

public class MainTabClientKC extends FragmentActivity{
	private ViewFlipper _viewFlipper = null;
	private FragmentTabHost _mTabHost = null;
	/**
	 * Messages sent here run the same back logic as the hardware key.
	 */
	private Handler _handler = null;
	
	/**
	 * Tabs must exist before setTab(1), so initialTabHost runs first; index 1 is phoneRepair.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		_viewFlipper = (ViewFlipper)findViewById(R.id.main_rootView);
		_mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		
		initialTabHost();
		initialHandler();
		setTab(1);
	}
	
	/**
	 * From tab 0 or 2 this moves to tab 1; only from tab 1 does the default back behavior finish
	 * the activity.
	 */
	@Override
	public void onBackPressed(){
		FragmentTabHost fth = (FragmentTabHost)findViewById(android.R.id.tabhost);
		if(fth.getCurrentTab() == 1){
			super.onBackPressed();
		}else if(fth.getCurrentTab() != 1){
			setTab(1);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	
	/**
	 * The callback ignores the message contents and returns true so no further handling runs.
	 */
	private void initialHandler(){
		_handler = new Handler( new Handler.Callback(){

			@Override
			public boolean handleMessage(Message msg) {
				onBackPressed();
				return true;
			}
			
		});
	}

	private void initialTabHost() {
		// Calling setup before addTab ties the host to the fragment manager and the tabcontent
		// container.
		_mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		TabWidget tabwidget = _mTabHost.getTabWidget();
		Context context = getBaseContext();
		LayoutInflater inflater = LayoutInflater.from(context);	
		
    	//tab 0
    	View tab0 = inflater.inflate(R.layout.tab_item, tabwidget, false);
    	TextView text0 = (TextView)tab0.findViewById(R.id.text);
    	ImageView img0 = (ImageView)tab0.findViewById(R.id.icon);
    	text0.setText(R.string.home_page);
    	img0.setImageResource(R.drawable.icon0_default);

    	//tab 1
    	View tab1 = inflater.inflate(R.layout.tab_item, tabwidget, false);
    	TextView text1 = (TextView)tab1.findViewById(R.id.text);
    	ImageView img1 = (ImageView)tab1.findViewById(R.id.icon);
    	text1.setText(R.string.phone_model);
    	img1.setImageResource(R.drawable.icon1_default);

    	//tab 3
    	View tab3 = inflater.inflate(R.layout.tab_item, tabwidget, false);
    	TextView text3 = (TextView)tab3.findViewById(R.id.text);
    	ImageView img3 = (ImageView)tab3.findViewById(R.id.icon);
    	text3.setText(R.string.phone_contrast);
    	img3.setImageResource(R.drawable.icon3_default);
    	
    	//tab 4
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.WRAP_CONTENT,
               LinearLayout.LayoutParams.WRAP_CONTENT);
    	// tab4 and the placeholder tbb4 share these weight-3 params, giving the panel spacer the
    	// same weight as the tab4 indicator.
    	params.weight = 3;
    	View tab4 = inflater.inflate(R.layout.tab_item, tabwidget, false);
    	tab4.setLayoutParams(params);
    	TextView text4 = (TextView)tab4.findViewById(R.id.text);
    	ImageView img4 = (ImageView)tab4.findViewById(R.id.icon);
    	text4.setText(R.string.phone_repair);
    	img4.setImageResource(R.drawable.icon4_default);
    	
    	//tab 5
    	View tab5 = inflater.inflate(R.layout.tab_item, tabwidget, false);
    	TextView text5 = (TextView)tab5.findViewById(R.id.text);
    	ImageView img5 = (ImageView)tab5.findViewById(R.id.icon);
    	text5.setText(R.string.phone_center);
    	img5.setImageResource(R.drawable.icon5_default);
    	
    	// 不可见的tab作为点击区域的占位符 tab placeholder:tbb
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
    	
    	LinearLayout tabs_panel = (LinearLayout) findViewById(R.id.tabs_panel);
    	
    	// Order in the panel is tab0, the invisible spacer, then tab5.
    	tabs_panel.addView(tab0);
    	tabs_panel.addView(tbb4);
        tabs_panel.addView(tab5);
        
        // Indices follow this order: homePage 0, phoneRepair 1, phoneCenter 2; homePage and
        // phoneCenter get invisible indicators, leaving phoneRepair as the only visible one.
        _mTabHost.addTab(_mTabHost.newTabSpec("homePage").setIndicator(tbb0), HomePageFragment.class, null);
        _mTabHost.addTab(_mTabHost.newTabSpec("phoneRepair").setIndicator(tab4), PhoneRepairFragment.class, null);
        _mTabHost.addTab(_mTabHost.newTabSpec("phoneCenter").setIndicator(tbb5), PhoneCenterFragment.class, null);


        // Matches by view identity: tab0 returns SecondClassActivity.HOME_PAGE and finishes, tab5
        // opens PhoneCenterActivity while this screen stays on its current tab.
        View.OnClickListener onClick = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (v.equals(tab0)) {
					setResult(SecondClassActivity.HOME_PAGE);
					finish();
				}else if(v.equals(tab5)){
					startActivity(new Intent(MainTabClientKC.this,PhoneCenterActivity.class));
				}
			}
        	
        };
        tab0.setOnClickListener(onClick);
        tab5.setOnClickListener(onClick);
        
    	
	}
	
	/** 切换底部导航条 */
    public void setTab(int index) {
    	// Resolves the same host as _mTabHost by id; an out-of-range index leaves the selection
    	// unchanged.
    	FragmentTabHost mTabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
        mTabHost.setCurrentTab(index);
    }
	
	
	private void initialActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Clearing just the DISPLAY_SHOW_TITLE bit hides the title and keeps the other display
		// flags.
		actionBar.setDisplayOptions(0,ActionBar.DISPLAY_SHOW_TITLE);
	}
	
	
	
}
