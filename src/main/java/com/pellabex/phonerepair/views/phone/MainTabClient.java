/*
 * Hosts the main screen, a FragmentTabHost with six fragment tabs, and opens on tab 1. The tab
 * widget shows real indicators only for tabs 1 to 4, while tabs 0 and 5 use invisible placeholder
 * indicators. Their visible buttons sit in tabs_panel, where one finishes the activity and the
 * other opens PhoneCenterActivity. Back returns to tab 1 before the activity is left. onCreate
 * sets up the tabs before selecting tab 1, because setTab needs the tabs to exist.
 */
package com.pellabex.phonerepair.views.phone;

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
import com.pellabex.phonerepair.views.PhoneRepairFragment;

public class MainTabClient extends FragmentActivity {

	private ViewFlipper _viewFlipper = null;
	private FragmentTabHost _mTabHost = null;
	private Handler _handler = null;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		this._viewFlipper = (ViewFlipper) this.findViewById(R.id.main_rootView);
		this._mTabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
		this.initialTabHost();
		this.initialHandler();
		this.setTab(1);
	}

	@Override
	public void onBackPressed() {
		FragmentTabHost tabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
		// On tab 1, back uses the default behaviour and leaves. From any other tab it first
		// switches to tab 1, so leaving from tab 3 takes two presses.
		if(tabHost.getCurrentTab()==1){
			super.onBackPressed();
		}else if(tabHost.getCurrentTab()!=1){
			this.setTab(1);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initialHandler() {
		this._handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Every message, whatever its code, acts like a back press.
				MainTabClient.this.onBackPressed();
				return true;
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initialTabHost(){
		// setup must come before any addTab call, and android.R.id.tabcontent is the container the
		// fragments are placed in.
		this._mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		final TabWidget tabwidget = this._mTabHost.getTabWidget();
		Context context = getBaseContext();
		/*-Tab0-*/
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with tabwidget as the parent but without attaching gives the view layout
		// params suited to that parent.
		final View tab0 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		TextView text0 = (TextView) tab0.findViewById(R.id.text);
		ImageView img0 = (ImageView) tab0.findViewById(R.id.icon);
		text0.setText(R.string.home_page);
		img0.setImageResource(R.drawable.icon0_default);
		/*-Tab1-*/
		View tab1 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		TextView text1 = (TextView) tab1.findViewById(R.id.text);
		ImageView img1 = (ImageView) tab1.findViewById(R.id.icon);
		text1.setText(R.string.phone_model);
		img1.setImageResource(R.drawable.icon1_default);
		/*-Tab2-*/
		View tab2 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		TextView text2 = (TextView) tab2.findViewById(R.id.text);
		ImageView img2 = (ImageView) tab2.findViewById(R.id.icon);
		text2.setText(R.string.phone_select);
		img2.setImageResource(R.drawable.icon2_default);
		/*-Tab3-*/
		View tab3 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		TextView text3 = (TextView) tab3.findViewById(R.id.text);
		ImageView img3 = (ImageView) tab3.findViewById(R.id.icon);
		text3.setText(R.string.phone_contrast);
		img3.setImageResource(R.drawable.icon3_default);
		/*-Tab4-*/
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		View tab4 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		TextView text4 = (TextView) tab4.findViewById(R.id.text);
		ImageView img4 = (ImageView) tab4.findViewById(R.id.icon);
		text4.setText(R.string.phone_repair);
		img4.setImageResource(R.drawable.icon4_default);
		/*-Tab5-*/
		final View tab5 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		TextView text5 = (TextView) tab5.findViewById(R.id.text);
		ImageView img5 = (ImageView) tab5.findViewById(R.id.icon);
		text5.setText(R.string.phone_center);
		img5.setImageResource(R.drawable.icon5_default);
		
		// All six placeholders use the same item layout as the real tabs, so hidden slots take up
		// the same space. blank0 and blank5 become tab indicators, and blank1 to blank4 fill
		// tabsPanel.
		View blank0 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		blank0.setVisibility(View.INVISIBLE);
		View blank1 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		blank1.setVisibility(View.INVISIBLE);
		View blank2 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		blank2.setVisibility(View.INVISIBLE);
		View blank3 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		blank3.setVisibility(View.INVISIBLE);
		View blank4 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		blank4.setVisibility(View.INVISIBLE);
		View blank5 = inflater.inflate(R.layout.tab_item, tabwidget, false);
		blank5.setVisibility(View.INVISIBLE);
		
		/*首页与个人中心按钮放在tabsPanel中显示，其余位置用隐藏视图占位*/
		LinearLayout tabsPanel = (LinearLayout) this.findViewById(R.id.tabs_panel);
		// The six slots mirror the tab positions. Only the home and personal center buttons are
		// visible, and the hidden views keep the spacing.
		tabsPanel.addView(tab0);
		tabsPanel.addView(blank1);
		tabsPanel.addView(blank2);
		tabsPanel.addView(blank3);
		tabsPanel.addView(blank4);
		tabsPanel.addView(tab5);
		
		// Tab indices follow add order: 0 homePage, 1 phoneModel, 2 phoneSelect, 3 phoneContrast,
		// 4 phoneRepair, 5 phoneCenter. Tabs 0 and 5 get hidden indicators, so their slots in the tab
		// widget stay blank.
		this._mTabHost.addTab(this._mTabHost.newTabSpec("homePage").setIndicator(blank0),HomePageFragment.class, null);
		this._mTabHost.addTab(this._mTabHost.newTabSpec("phoneModel").setIndicator(tab1),PhoneModelsFragment.class, null);
		this._mTabHost.addTab(this._mTabHost.newTabSpec("phoneSelect").setIndicator(tab2),PhoneSelectFragment.class, null);
		this._mTabHost.addTab(this._mTabHost.newTabSpec("phoneContrast").setIndicator(tab3),PhoneContrastFragment.class, null);
		this._mTabHost.addTab(this._mTabHost.newTabSpec("phoneRepair").setIndicator(tab4),PhoneRepairFragment.class, null);
		this._mTabHost.addTab(this._mTabHost.newTabSpec("phoneCenter").setIndicator(blank5),PhoneCenterFragment.class, null);
		
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The home button closes this activity and the center button opens
				// PhoneCenterActivity. Neither switches tab, so tabs 0 and 5 are reached only
				// through setTab.
				if(v.equals(tab0)){
					MainTabClient.this.finish();
				}else if(v.equals(tab5)){
					MainTabClient.this.startActivity(new Intent(MainTabClient.this,PhoneCenterActivity.class));
				}
			}
		};
		tab0.setOnClickListener(onClick);
		tab5.setOnClickListener(onClick);
	}
	
	/**
	 * index must be 0 to 5, in the add order of initialTabHost.
	 */
	public void setTab(int index){
		// This looks the host up by id again; it is the same view held in _mTabHost.
		FragmentTabHost tabhost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
		tabhost.setCurrentTab(index);
	}
	
	@SuppressWarnings("deprecation")
	private void initialActionBar(){
		// Sets tab navigation on the action bar and clears only the show-title flag: 0 is applied
		// under the DISPLAY_SHOW_TITLE mask.
		ActionBar bar = this.getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setDisplayOptions(0,ActionBar.DISPLAY_SHOW_TITLE);

	}
}
