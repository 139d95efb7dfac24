/*
 * Hosts three FragmentTabHost tabs and starts on tab 1, the repair page, which also acts as the
 * back-navigation anchor: back from another tab returns there, and back on it finishes. onCreate
 * sets the layout, keeps the flipper and tab host in fields, and calls initialTabHost before
 * setTab, since tabs must be registered before one can be selected by index. Home and
 * personal-center are ordinary buttons in a separate panel: home finishes the activity without
 * setting a result code, and center starts PhoneCenterActivity. initialHomePage defines a listener
 * that records a category and type key in shared preferences.
 */
package com.pellabex.phonerepair.views.house;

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

public class MainTabClientHouse  extends FragmentActivity{

    /**
     * Used only by the home-page listener, which flips it to child index 1.
     */
    private ViewFlipper _viewFlipper = null;

    /**
     * Assigned in onCreate before initialTabHost runs, because setup and addTab are called on it
     * there.
     */
    private FragmentTabHost _mTabHost = null;

    private Handler _handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 获得ViewFlipper
        _viewFlipper = (ViewFlipper)findViewById(R.id.main_rootView);

        // 获得TabHost
        _mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);

        // Order matters: setTab(1) below is meaningful only after initialTabHost has added the
        // tabs at indices 0 to 2.
        initialTabHost();
        initialHandler();

        // 设置当前Tab为1
        setTab(1);
    }

    @Override
    public void onBackPressed(){
        FragmentTabHost mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // When tab 1 is current, super.onBackPressed finishes the activity; otherwise back only
        // returns to tab 1, so a press on tab 0 or 2 never leaves the screen.
        if (mTabHost.getCurrentTab() == 1){
            super.onBackPressed();
        } else if (mTabHost.getCurrentTab() != 1){
            setTab(1);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    // 初始化程序主页
    private void initialHomePage(){
        View.OnClickListener onClick = new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The flipper and tab are switched before the switch statement, so every button
                // also shows the repair tab, except hp_center, whose case replaces it with tab 2.
                _viewFlipper.setDisplayedChild(1);
                _mTabHost.setCurrentTab(1);

                String domain = "手机";
                String type = "domain";
                // The defaults double as the result for hp_center and unmatched ids, so those
                // clicks write domain "手机" and type "domain"; tapping hp_bus instead writes "公交车"
                // and "domain1".
                switch (v.getId()){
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
                    // Only this entry uses "diandongche"; the other vehicle entries share
                    // "domain1", and the device entries above share "domain".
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
                    default:
                        break;
                }
                // commit stores both keys together and synchronously.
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

    // 初始化Handler
    private void initialHandler(){
        // The Handler is tied to the current thread's Looper, here the main thread, so any message
        // posted to it runs onBackPressed on the UI thread and is reported handled by returning
        // true.
        _handler = new Handler(new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg){
                onBackPressed();
                return true;
            }
        });
    }

    // 初始化选项卡
    private void initialTabHost(){
        // 初始化_mTabHost
        _mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        // 获得选项卡控件
        TabWidget tabwidget = _mTabHost.getTabWidget();

        // Inflating with tabwidget as parent but attachToRoot false gives each view
        // parent-generated layout params without adding it; the views are placed later as
        // indicators or panel children.
        Context context = this.getBaseContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // 首页
        View tab0 = inflater.inflate(R.layout.tab_item, tabwidget, false);
        TextView text0 = (TextView) tab0.findViewById(R.id.text);
        ImageView img0 = (ImageView) tab0.findViewById(R.id.icon);
        text0.setText(R.string.home_page);
        img0.setImageResource(R.drawable.icon0_default);
        // 手机款式
        View tab1 = inflater.inflate(R.layout.tab_item, tabwidget, false);
        TextView text1 = (TextView) tab1.findViewById(R.id.text);
        ImageView img1 = (ImageView) tab1.findViewById(R.id.icon);
        text1.setText(R.string.phone_model);
        img1.setImageResource(R.drawable.icon1_default);
        // 手机对比
        View tab3 = inflater.inflate(R.layout.tab_item, tabwidget, false);
        TextView text3 = (TextView) tab3.findViewById(R.id.text);
        ImageView img3 = (ImageView) tab3.findViewById(R.id.icon);
        text3.setText(R.string.phone_contrast);
        img3.setImageResource(R.drawable.icon3_default);
        // One params instance with weight 3 is shared by tab4 and tbb4, making the spacer in the
        // panel as wide a share as the repair indicator in the tab widget.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 3;
        // 手机维修
        View tab4 = inflater.inflate(R.layout.tab_item, tabwidget, false);
        tab4.setLayoutParams(params);
        TextView text4 = (TextView) tab4.findViewById(R.id.text);
        ImageView img4 = (ImageView) tab4.findViewById(R.id.icon);
        text4.setText(R.string.phone_repair);
        img4.setImageResource(R.drawable.icon4_default);
        // 个人中心
        View tab5 = inflater.inflate(R.layout.tab_item, tabwidget, false);
        TextView text5 = (TextView) tab5.findViewById(R.id.text);
        ImageView img5 = (ImageView) tab5.findViewById(R.id.icon);
        text5.setText(R.string.phone_center);
        img5.setImageResource(R.drawable.icon5_default);

        // 透明背景
        View tbb0 = inflater.inflate(R.layout.tab_item, tabwidget, false);
        // INVISIBLE rather than GONE, so each copy still takes up space while showing nothing.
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

        // The visible row is home, an invisible weight-3 spacer, then center; these are not tab
        // indicators, so their clicks go only to the listener below.
        LinearLayout ll_tabs = (LinearLayout) findViewById(R.id.tabs_panel);
        ll_tabs.addView(tab0);
        ll_tabs.addView(tbb4);
        ll_tabs.addView(tab5);

        //  添加到tabhost,tab有主页
        _mTabHost.addTab(_mTabHost.newTabSpec("homePage").setIndicator(tbb0), HomePageFragment.class, null);
        //  添加到tabhost,维修页
        _mTabHost.addTab(_mTabHost.newTabSpec("phoneRepair").setIndicator(tab4), PhoneRepairFragment.class, null);
        // Insertion order fixes the indices: 0 homePage, 1 phoneRepair, 2 phoneCenter. Only the
        // repair indicator is visible, so the other two tabs are selected only from code.
        _mTabHost.addTab(_mTabHost.newTabSpec("phoneCenter").setIndicator(tbb5), PhoneCenterFragment.class, null);

        // 设置点击事件
        View.OnClickListener onClick = new View.OnClickListener(){

            @Override
            public void onClick(View v){
                // Home finishes with no result set here, and center launches PhoneCenterActivity
                // as a separate activity instead of selecting tab 2.
                if (v.equals(tab0)){
                    finish();
                }
                else if(v.equals(tab5)){
                    startActivity(new Intent(MainTabClientHouse.this, PhoneCenterActivity.class));
                }

            }
        };

        tab0.setOnClickListener(onClick);
        tab5.setOnClickListener(onClick);
    }

    // 设置选中页面
    public void setTab(int tabCode){
        // Looks the host up by id rather than using the field; tabCode is a zero-based index over
        // the three added tabs.
        FragmentTabHost mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        mTabHost.setCurrentTab(tabCode);
    }

    // 初始化ActionBar
    private void initialActionBar(){
        // Switches to tab navigation, and the mask restricted to DISPLAY_SHOW_TITLE with value 0
        // turns off only the title, keeping the other display flags.
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
    }
}
