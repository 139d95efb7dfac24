/*
 * Lists nearby phone repair shops both as a list and as markers on a Baidu map, filtered by
 * province, city, brand and an optional keyword. Each LocationClient fix is converted to a GPS
 * point kept in _gpsPoint and then to Baidu coordinates, which centre the map and feed a reverse
 * geocode whose answer fills the province and city buttons. Worker threads (initialLogos,
 * initialDatas, initialLogosDetail) query cached data first and then the network, and post each
 * result to _handler. That handler is created on the main thread, so view updates from those
 * threads go through it. onCreate must run before onCreateView, because initialView attaches the
 * MapView that initialMap builds.
 */
package com.pellabex.phonerepair.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pellabex.phonerepair.controls.AWEnvironments;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.controls.AWNetworkInterface;
import com.pellabex.phonerepair.models.AWMarkerOverlay;
import com.pellabex.phonerepair.models.GPSUtil;
import com.pellabex.phonerepair.models.ImageManagerNetwork;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also orders shop maps by distance from the last fix (compare), and hides the brand list when the
 * map is tapped.
 */
public class PhoneRepairFragment extends Fragment implements Comparator<Map<String, Object>>, BaiduMap.OnMapClickListener
{
	private Context				_context				= null;
	private View				_contentView			= null;
	private LocationClient		mLocationClient			= null;
	private BDLocationListener	myListener				= new MyLocationListener();
	private GeoCoder			_geoCoder				= null;
	/**
	 * Backs the brand list sorts_listV; the handler inserts a no_limit entry at index 0 whenever
	 * the list is non-empty.
	 */
	private List<Map<String, Object>>	_mendLogosList			= new ArrayList<Map<String, Object>>();
	/**
	 * Set by onStart when it re-posts an already loaded shop list, so the handler redraws without
	 * switching the flipper to the list page.
	 */
	private boolean				isStartRefresh			= false;
	private BaiduMap			mBaiduMap				= null;
	private MapView				_mapView				= null;
	private AWMarkerOverlay		_markerOverlay			= null;
	/**
	 * ViewFlipper child to show: 1 is the shop list and 2 is the map, as set by list_view_btn and
	 * map_view_btn. The handler reapplies it on every message.
	 */
	private int					_currentIndex			= 2;

	private Handler				_handler				= null;

	private ViewFlipper			_viewFlipper			= null;

	/**
	 * The ChangjiaAdapter holds this same list object, so the handler refills it in place and then
	 * calls notifyDataSetChanged.
	 */
	private List<Map<String, Object>>	_changjiasList			= new ArrayList<Map<String, Object>>();
	/**
	 * Province and city come from the reverse geocode; they stay null until the first answer and
	 * are sent to the queries as they are.
	 */
	private String				_selectProvince			= null;
	private String				_selectCity				= null;
	/**
	 * An empty string means no brand filter; it is set from the brand list with the no_limit text
	 * removed.
	 */
	private String				_selectBrand			= "";
	/**
	 * WGS point of the last fix, rounded to 6 decimals. It is null until a fix arrives, and until
	 * then compare treats all shops as equal.
	 */
	private LatLng				_gpsPoint				= null;

	/**
	 * The value is stored under "index", which getShownIndex reads back with 0 as the default.
	 */
	public static PhoneRepairFragment newInstance(int num)
	{
		PhoneRepairFragment f = new PhoneRepairFragment();

		// Supply num input as an argument.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// _contentView must be set before initialView, which looks up every child view through it.
		_contentView = inflater.inflate(R.layout.phone_repair, container, false);

		initialView();

		return _contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Activity activity = getActivity();

		// This context is used for preferences, strings and the list adapter throughout the
		// fragment.
		_context = activity.getBaseContext();

		initialHandler();
		// 通过LocationClient发起定位请求，在 BDLocationListener 中获得定位结果后，会回调 onReceiveLocation 函数。
		mLocationClient = new LocationClient(getActivity().getApplicationContext());

		// The listener and options are set up here, but fixes only arrive after onResume starts
		// the client.
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		initialLocationOptions();
		_geoCoder = GeoCoder.newInstance(); // 创建地理编码器实例对象。
		_geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener()
		{
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result)
			{
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
			{
				ReverseGeoCodeResult.AddressComponent address = result.getAddressDetail();
				if (address != null)
				{
					String provinceN = address.province.trim();
					// Removes every occurrence of the province_select string so the button shows
					// the bare name; the city gets the same treatment with city_select1.
					provinceN = provinceN.replace(_context.getString(R.string.province_select), "");
					String cityN = address.city.trim();
					cityN = cityN.replace(_context.getString(R.string.city_select1), "");
					Button provinceBtn = (Button) _contentView.findViewById(R.id.province_name);
					provinceBtn.setText(provinceN);
					Button cityBtn = (Button) _contentView.findViewById(R.id.city_name);
					cityBtn.setText(cityN);
					_selectProvince = provinceN;
					_selectCity = cityN;
					// Shops are loaded only while the list is empty. With a 500 ms scan span,
					// later fixes do not reload a list that already has entries.
					if (_changjiasList.size() <= 0)
					{
						Thread d = new Thread()
						{
							@Override
							public void run()
							{
								initialDatas(null);
							}
						};
						d.start();
					}
				}
			}
		});

		// initialMap needs _context, which is set above.
		initialMap();
	}

	/**
	 * 从网络加载数据列表
	 */
	private void initialLogos()
	{
		//获取首选项对于域名
		SharedPreferences pref = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
		// A non-empty SecondDomain replaces domain for this request.
		String domain = pref.getString("domain", "");
		String domain1 = pref.getString("SecondDomain", "");
		// 使用第二域名
		if (!domain1.equals(""))
		{
			domain = domain1;
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("domain", domain);
		param.put("datatype", 1);
		List<Map<String, Object>> temp_logosList = AWNetworkInterface.mendLogosList4HttpCache(_context, param);
		// The cached brand list is posted first, so the panel fills without waiting for the
		// network.
		Message msg = _handler.obtainMessage(696325, temp_logosList);
		msg.sendToTarget();
		//强制更新
		temp_logosList = AWNetworkInterface.mendLogosList4Http(_context, param);
		// The network list replaces the cached one only when it is non-empty, so an empty fetch
		// keeps the cached brands on screen.
		if (temp_logosList.size() > 0)
		{
			_handler.obtainMessage(696325, temp_logosList).sendToTarget();
		}
		
	}

	/**
	 * 从我们服务器获取品牌的简介及号码，然后展现在界面上
	 */
	private void initialLogosDetail(String brandtype, String brandname)
	{
		// Runs on a worker thread. The result is posted whatever it holds, and the handler then
		// shows the pp_sc panel with it.
		Map<String, Object> result = AWNetworkInterface.brandByTypeAndName4Http(_context, brandtype, brandname);

			Message msg = _handler.obtainMessage(179163139, result);
			msg.sendToTarget();
		
	}

	@Override
	public void onStart()
	{

		super.onStart();

		// Reloads the brand list on every start. If shops were already loaded, it posts a copy of
		// them so the handler re-sorts and redraws them. The copy is needed because the handler
		// clears _changjiasList before adding the posted list, which would empty the list if it
		// were the same object.
		Thread d = new Thread()
		{
			@Override
			public void run()
			{
				initialLogos();

				if (_changjiasList.size() > 0)
				{
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					list.addAll(_changjiasList);
					isStartRefresh = true;
					Message msg = _handler.obtainMessage(696353, list);
					msg.sendToTarget();
				}
			}
		};
		d.start();

	}

	/**
	 * 启动GPS定位
	 */
	private void requestLoc()
	{
		// A request is made only between onResume and onPause, while the client is started; at
		// other times the GPS button does nothing.
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();
	}

	/**
	 * 实现实时位置回调监听
	 */

	class MyLocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			if (location != null)
			{
				try
				{
					// The fix is converted to WGS and rounded to 6 decimals, e.g. 39.9151234
					// becomes 39.915123. The result is stored in _gpsPoint for distance sorting.
					Map<String, Double> wgs = GPSUtil.gcj2wgs(location.getLongitude(), location.getLatitude());
					double lat = wgs.get("lat");
					double lon = wgs.get("lon");
					BigDecimal blat = new BigDecimal(lat);
					lat = blat.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
					BigDecimal blon = new BigDecimal(lon);
					lon = blon.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
					_gpsPoint = new LatLng(lat, lon);
					// The rounded GPS point is converted to Baidu coordinates for the map marker,
					// the map centre and the geocoder.
					CoordinateConverter converter = new CoordinateConverter();
					converter.from(CoordinateConverter.CoordType.GPS);
					converter.coord(_gpsPoint);
					//gps转百度
					LatLng gps = converter.convert();
					ReverseGeoCodeOption op = new ReverseGeoCodeOption();
					op.location(gps);
					// The reverse geocode is asynchronous; its answer arrives in
					// onGetReverseGeoCodeResult.
					_geoCoder.reverseGeoCode(op);
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(location.getRadius())
							.direction(location.getDirection())
							.latitude(gps.latitude)
							.longitude(gps.longitude)
							.build();

					mBaiduMap.setMyLocationData(locData);

					BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
					MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
					mBaiduMap.setMyLocationConfigeration(config);

					// The map is recentred on every fix, so it follows the user while the client
					// runs.
					MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(gps.latitude, gps.longitude));
					mBaiduMap.setMapStatus(msu);

				} catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * 设置GPS初始参数
	 */
	private void initialLocationOptions()
	{
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType(CoordinateConverter.CoordType.GPS.name());// 返回的定位结果是GPS经纬度
		option.setScanSpan(500);// 设置发起定位请求的间隔时间为500ms
		// Device direction is requested because the location data built from each fix uses
		// getDirection.
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The switch is on resultCode, not requestCode; result 2769 clears the pasd_edit field.
		switch (resultCode)
		{
		case 2769:
			EditText pasdTextV = (EditText) _contentView.findViewById(R.id.pasd_edit);
			pasdTextV.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause()
	{
		// Saves the map centre and zoom. initialMap reads them back on the next creation.
		float lat = (float) _mapView.getMap().getMapStatus().target.latitude;
		float lng = (float) _mapView.getMap().getMapStatus().target.longitude;
		float zoom = _mapView.getMap().getMapStatus().zoom;
		SharedPreferences spf = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = spf.edit();
		edit.putFloat("Zoom", zoom);
		edit.putFloat("Lat", lat);
		edit.putFloat("Lng", lng);
		// commit writes synchronously, so the values are saved before the map is paused.
		edit.commit();
		_mapView.onPause();
		// The client is stopped so no fixes arrive while paused; onResume starts it again.
		mLocationClient.stop();

		super.onPause();
	}

	@Override
	public void onResume()
	{
		_mapView.onResume();
		// 获取GPS信息
		mLocationClient.start();
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		_mapView.onDestroy();
		// Releases the geocoder and detaches the listener that was registered in onCreate.
		_geoCoder.destroy();
		mLocationClient.unRegisterLocationListener(myListener);
		super.onDestroy();
	}

	private void initialMap()
	{
		SharedPreferences spf = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
		// With no saved position, the first start centres the map on 0,0 until a fix arrives. The
		// zoom starts at the saved one, or 15.
		double lat = spf.getFloat("Lat", 0);
		double lng = spf.getFloat("Lng", 0);
		float zoom = spf.getFloat("Zoom", 15);
		// 设置地图参数
		BaiduMapOptions options = new BaiduMapOptions();
		options.zoomControlsEnabled(true); // 设置缩放控制是否显示
		options.mapStatus(new MapStatus.Builder()
							.target(new LatLng(lat, lng))
							.zoom(zoom)
							.build());
		// The MapView is built here rather than in onCreateView, so it outlives view recreation;
		// initialView re-attaches it each time.
		_mapView = new MapView(getActivity(), options);

		// 获取BaiduMap对象
		mBaiduMap = _mapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// Map taps go to onMapClick, which hides the brand list.
		mBaiduMap.setOnMapClickListener(this);
	}

	private void initialHandler()
	{
		_handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				// The current page is reapplied before any message is handled, including messages
				// that change nothing else.
				_viewFlipper.setDisplayedChild(_currentIndex);

				switch (msg.what)
				{
				// A fresh shop list switches to the list page and its buttons, unless it came from
				// onStart's refresh.
				case 696353:
					if (!isStartRefresh)
					{
						_contentView.findViewById(R.id.map_view_btn).setEnabled(true);
						_contentView.findViewById(R.id.list_view_btn).setEnabled(false);
						_currentIndex = 1;
						_viewFlipper.setDisplayedChild(_currentIndex);
					}
					isStartRefresh = false;
					List<Map<String, Object>> tempShopsList = (List<Map<String, Object>>) msg.obj;

					if (tempShopsList == null) tempShopsList = new ArrayList<Map<String, Object>>();

					// Sorting again through compare also writes a Distance value into each shop
					// map, which the list rows and the detail screen use.
					Collections.sort(tempShopsList, PhoneRepairFragment.this);
					if (_markerOverlay == null)
					{
						_markerOverlay = new AWMarkerOverlay(getActivity(), mBaiduMap);
					}

					// The overlay is created once and reused for every later list.
					_markerOverlay.addMarkerPoints(tempShopsList);

					// Clearing and refilling in place keeps the adapter's list reference valid.
					_changjiasList.clear();
					_changjiasList.addAll(tempShopsList);

					ListView listV = (ListView) _contentView.findViewById(R.id.listV);
					BaseAdapter adapter = (BaseAdapter) listV.getAdapter();
					if (adapter == null)
					{
						adapter = new ChangjiaAdapter(_context, _changjiasList);
						listV.setAdapter(adapter);
					} else
					{
						adapter.notifyDataSetChanged();
					}
					// An empty result hides the list and shows the mendlistisnull view instead.
					if (_changjiasList.size() > 0)
					{
						_contentView.findViewById(R.id.mendlistisnull).setVisibility(View.GONE);
						listV.setVisibility(View.VISIBLE);
					} else
					{
						_contentView.findViewById(R.id.mendlistisnull).setVisibility(View.VISIBLE);
						listV.setVisibility(View.GONE);
					}
					break;
				case 179163139:
					View panel = _contentView.findViewById(R.id.pp_sc);
					panel.setVisibility(View.VISIBLE);
					ImageView iconV = (ImageView) panel.findViewById(R.id.icon);
					TextView nameTxt = (TextView) panel.findViewById(R.id.name);
					TextView hotlineTxt = (TextView) panel.findViewById(R.id.hotline);
					TextView supportTxt = (TextView) panel.findViewById(R.id.support);
					Map<String, Object> item = (Map<String, Object>) msg.obj;
					String brandname;
					// String.valueOf turns both a missing value and null into "null", so either
					// one, or a literal "null" string, is shown as empty.
					if ("null".equals(String.valueOf(item.get("brandname")))) brandname = "";
					else brandname = String.valueOf(item.get("brandname"));
					String hotline;
					if ("null".equals(String.valueOf(item.get("hotline")))) hotline = "";
					else hotline = String.valueOf(item.get("hotline"));
					String supporttactics;
					if ("null".equals(String.valueOf(item.get("supporttactics")))) supporttactics = "";
					else supporttactics = String.valueOf(item.get("supporttactics"));
					nameTxt.setText(brandname);
					hotlineTxt.setText(hotline);
					supportTxt.setText(supporttactics);
					// The logo URL is AWEnvironments.PHOTOS_HEAD followed by the item's logo
					// value, shown at 100 by 100 with a placeholder image.
					String url = AWEnvironments.PHOTOS_HEAD + (String) item.get("logo");
					ImageManagerNetwork.from(getActivity()).displayImage(iconV, url, R.drawable.example,100,100);
					// The tag carries the brand map, so the click listener reads the current item
					// from the view itself.
					panel.setTag(item); 
					panel.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Map<String, Object> item = (Map<String, Object>) v.getTag();
							String intro;
							String supportinfo;
							if ("null".equals(String.valueOf(item.get("intro")))) intro = "";
							else intro = String.valueOf(item.get("intro"));
							String brandname;
							if ("null".equals(String.valueOf(item.get("brandname")))) brandname = "";
							else brandname = String.valueOf(item.get("brandname"));
							String hotline;
							if ("null".equals(String.valueOf(item.get("hotline")))) hotline = "";
							else hotline = String.valueOf(item.get("hotline"));
							String supporttactics;
							if ("null".equals(String.valueOf(item.get("supporttactics")))) supporttactics = "";
							else supporttactics = String.valueOf(item.get("supporttactics"));
							if ("null".equals(String.valueOf(item.get("supportinfo")))) supportinfo = "";
							else supportinfo = String.valueOf(item.get("supportinfo"));
							// The detail screen gets the text fields as strings, with the same
							// empty-for-"null" rule as above.
							Intent intent = new Intent(_context, TitleDetail.class);
							intent.putExtra("intro", intro);
							intent.putExtra("brandname", brandname);
							intent.putExtra("hotline", hotline);
							intent.putExtra("supporttactics", supporttactics);
							intent.putExtra("supportinfo", supportinfo);
							startActivity(intent);
						}
					});
					break;
				case 696325:
				{
					List<Map<String, Object>> temp_logosList = (List<Map<String, Object>>) msg.obj;
					// The old brands are cleared before the empty check, and an empty list returns
					// early without rebuilding the list view.
					_mendLogosList.clear();
					_mendLogosList.addAll(temp_logosList);
					if (temp_logosList.size() <= 0) return false;
					Map<String, Object> limit = new HashMap<String, Object>();
					limit.put("dataval", getString(R.string.no_limit));
					// The no_limit entry at position 0 lets the user clear the brand filter.
					_mendLogosList.add(0, limit);
					final ListView sortsListV = (ListView) _contentView.findViewById(R.id.sorts_listV);
					sortsListV.setAdapter(new SimpleAdapter(_context,
															_mendLogosList,
															R.layout.select_list_item1,
															new String[] { "dataval" },
															new int[] { android.R.id.text1 }));

					sortsListV.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
						{
							final Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
							dispLogoPanel();
							// Choosing no_limit leaves an empty _selectBrand, which means no brand
							// filter.
							_selectBrand = (String) item.get("dataval");
							_selectBrand = _selectBrand.replace(getString(R.string.no_limit), "");
							TextView selectBrandTxt = (TextView) _contentView.findViewById(R.id.model_name);
							selectBrandTxt.setText(_selectBrand);
							Thread e = new Thread()
							{
								@Override
								public void run()
								{
									// Position 0 hides the brand detail panel; any other position
									// fetches that brand's detail, passing its domain value as the
									// type.
									if (position == 0)
									{
										_handler.sendEmptyMessage(179163140);
									} else
									{
										initialLogosDetail(String.valueOf(item.get("domain")),
												String.valueOf(item.get("dataval")));
									}
									// Shops are reloaded with the new brand and no keyword.
									initialDatas(null);
								}
							};
							e.start();
						}
					});
				}
					break;
				case 179163140:
					_contentView.findViewById(R.id.pp_sc).setVisibility(View.GONE);
					break;
				default:
					break;
				}

				return true;
			}
		});
	}

	private void dispLogoPanel()
	{
		// Toggles the brand list with a slide animation.
		final ListView sortsListV = (ListView) _contentView.findViewById(R.id.sorts_listV);
		if (sortsListV.getVisibility() == View.VISIBLE)
		{
			Animation animation = AnimationUtils.loadAnimation(_context, R.anim.translate_top);
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// Hiding sets GONE only when the slide-out ends, so the animation stays
					// visible.
					sortsListV.setVisibility(View.GONE);
				}
			});
			sortsListV.startAnimation(animation);
		} else
		{
			Animation animation = AnimationUtils.loadAnimation(_context, R.anim.translate_bottom);
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
					// Showing sets VISIBLE as the slide-in starts, so the list appears as it
					// moves.
					sortsListV.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
				}
			});
			sortsListV.startAnimation(animation);
		}
	}

	/**
	 * 
	 * 
	 * 搜索条件面板的具体业务
	 */
	private void initialView()
	{

		_viewFlipper = (ViewFlipper) _contentView.findViewById(R.id.viewFlipper);

		View.OnClickListener onClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				switch (v.getId())
				{
				case R.id.gps_btn:
					requestLoc();
					break;
				case R.id.search_btn:
					final EditText keywordEt = (EditText) _contentView.findViewById(R.id.search_edit);
					// An empty keyword is still not null, so it runs the keyword query rather than
					// the plain one.
					final String keyword = keywordEt.getText().toString().trim();
					AWLocalInterface.addSearchWords(keyword, keywordEt.getContext());
					Thread e = new Thread()
					{
						@Override
						public void run()
						{
							initialDatas(keyword);
						}
					};
					e.start();
					break;
				case R.id.list_view_btn:
					// The button for the page being shown is disabled, and the other one is
					// enabled.
					_contentView.findViewById(R.id.map_view_btn).setEnabled(true);
					v.setEnabled(false);
					_currentIndex = 1;
					_viewFlipper.setDisplayedChild(_currentIndex);
					break;
				case R.id.map_view_btn:
					_contentView.findViewById(R.id.list_view_btn).setEnabled(true);
					v.setEnabled(false);
					_currentIndex = 2;
					_viewFlipper.setDisplayedChild(_currentIndex);
					break;
				// Tapping the empty-list view only closes the brand list when it is open.
				case R.id.mendlistisnull:
					if (_contentView.findViewById(R.id.sorts_listV).getVisibility() == View.VISIBLE)
					{
						_contentView.findViewById(R.id.sorts_listV).setVisibility(View.GONE);
					}
					break;
				}
			}
		};
		_contentView.findViewById(R.id.map_view_btn).setOnClickListener(onClick);
		_contentView.findViewById(R.id.list_view_btn).setOnClickListener(onClick);
		_contentView.findViewById(R.id.gps_btn).setOnClickListener(onClick);
		_contentView.findViewById(R.id.search_btn).setOnClickListener(onClick);
		_contentView.findViewById(R.id.mendlistisnull).setOnClickListener(onClick);
		ListView listV = (ListView) _contentView.findViewById(R.id.listV);
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (_contentView.findViewById(R.id.sorts_listV).getVisibility() == View.VISIBLE)
				{
					_contentView.findViewById(R.id.sorts_listV).setVisibility(View.GONE);
				}
				Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);

				final Intent intent = new Intent(getActivity(), RepairDetail.class);
				intent.putExtra("MendID", String.valueOf(item.get("mendid")));

				// The distance defaults to 0 when the shop has no Integer Distance value, e.g.
				// before a GPS fix.
				int distI = 0;
				try
				{
					distI = (Integer) item.get("Distance");
				} catch (Exception e)
				{
				}

				intent.putExtra("Distance", distI);
				startActivity(intent);
			}
		});
		View.OnClickListener onClick1 = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only model_name has a case here, so taps on the province and city buttons do
				// nothing.
				switch (v.getId())
				{
				case R.id.model_name:
					dispLogoPanel();
					break;
				}
			}
		};
		_contentView.findViewById(R.id.province_name).setOnClickListener(onClick1);
		_contentView.findViewById(R.id.city_name).setOnClickListener(onClick1);
		_contentView.findViewById(R.id.model_name).setOnClickListener(onClick1);
		// 放置地图
		if (_mapView.getParent() != null)
		{
			ViewGroup _mapVG = (ViewGroup) _mapView.getParent();
			_mapVG.removeAllViews();
		}
		ViewGroup viewG = (ViewGroup) _contentView.findViewById(R.id.map_panel);
		// Index 0 places the map beneath the other children of map_panel.
		viewG.addView(_mapView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 添加我们的数据搜索业务。 1.第一步查询本地数据 2.第二步查询我们的服务器。
	 */
	private void initialDatas(String keyword)
	{
		SharedPreferences pref = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
		String domain = pref.getString("domain", "");
		String domain1 = pref.getString("SecondDomain", "");
		// A typed keyword searches the shop names (Mend/listByKey4http) under the same filters; empty values are not sent.
		String[] keys = { "keyword", "province", "city", "mark", "domain", "domain1" };
		String[] values = { keyword, _selectProvince, _selectCity, _selectBrand, domain, domain1 };

		// 第一步从本地查询数据
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("province", _selectProvince);
		param.put("city", _selectCity);
		param.put("mark", _selectBrand);
		if (!"".equals(domain1)) param.put("domain1", domain1);
		param.put("domain", domain);
		// The null keyword chooses the plain filter query; any other keyword chooses the keyword
		// query. Both read the cache first.
		List<Map<String, Object>> changjiaList1 = keyword == null ? AWLocalInterface.mendList4HttpCache(_context, param) : AWLocalInterface.mendKeyword4HttpCache(_context, keys, values);
		if (changjiaList1.size() > 0)
		{
			// Sorting a single element never calls compare, so its Distance is set here directly.
			// Any failure, such as a missing coord, leaves it unset.
			if (changjiaList1.size() == 1)
			{
				Map<String, Object> item = changjiaList1.get(0);
				try
				{
					String coord = (String) item.get("coord");
					// coord is read as "lat,lon", e.g. "31.2,121.4" gives a latitude of 31.2.
					String[] coords = coord.split(",");
					if (coords.length >= 2)
					{
						double lat = Double.valueOf(coords[0]);
						double lon = Double.valueOf(coords[1]);
						int distance = (int) DistanceUtil.getDistance(_gpsPoint, new LatLng(lat, lon));
						item.put("Distance", distance);
					}
				} catch (Exception e)
				{
				}
			}
			Collections.sort(changjiaList1, this);
			Message msg = _handler.obtainMessage(696353, changjiaList1);
			msg.sendToTarget();
		}

		// 从我们服务器获取数据
		Map<String, Object> param1 = new HashMap<String, Object>();
		param1.put("province", _selectProvince);
		param1.put("city", _selectCity);
		param1.put("mark", _selectBrand);
		if (!"".equals(domain1)) param1.put("domain1", domain1);
		param1.put("domain", domain);

		List<Map<String, Object>> changjiaList2 = keyword == null ? AWLocalInterface.mendList4Http(_context, param1) : AWLocalInterface.mendKeyword4Http(_context, keys, values);
		// The network result is posted when it is non-empty, or when the cache was empty as well.
		// For example, 3 cached and 0 from the network keeps the 3 on screen, while 0 and 0 posts
		// an empty list so the empty view is shown.
		if (changjiaList2.size() > 0 || changjiaList1.size() <= 0)
		{
			if (changjiaList2.size() == 1)
			{
				Map<String, Object> item = changjiaList2.get(0);
				try
				{
					String coord = (String) item.get("coord");
					String[] coords = coord.split(",");
					if (coords.length >= 2)
					{
						double lat = Double.valueOf(coords[0]);
						double lon = Double.valueOf(coords[1]);
						int distance = (int) DistanceUtil.getDistance(_gpsPoint, new LatLng(lat, lon));
						item.put("Distance", distance);
					}
				} catch (Exception e)
				{
				}
			}
			Collections.sort(changjiaList2, this);
			Message msg = _handler.obtainMessage(696353, changjiaList2);
			msg.sendToTarget();
		}
	}

	@Override
	public int compare(Map<String, Object> lhs, Map<String, Object> rhs)
	{
		// Returns 0 with no fix, which leaves the order unchanged.
		int i = 0;
		if (_gpsPoint != null)
		{
			int distance1 = 0;
			int distance2 = 0;
			try
			{
				String coord = (String) lhs.get("coord");
				String[] coords = coord.split(",");
				if (coords.length >= 2)
				{
					double lat = Double.valueOf(coords[0]);
					double lon = Double.valueOf(coords[1]);
					// Distances are in metres, truncated to int, and written back into the map as
					// Distance; a shop whose coord cannot be parsed counts as 0.
					distance1 = (int) DistanceUtil.getDistance(_gpsPoint, new LatLng(lat, lon));
					lhs.put("Distance", distance1);
				}
			} catch (Exception e)
			{
			}
			try
			{
				String coord = (String) rhs.get("coord");
				String[] coords = coord.split(",");
				if (coords.length >= 2)
				{
					double lat = Double.valueOf(coords[0]);
					double lon = Double.valueOf(coords[1]);
					distance2 = (int) DistanceUtil.getDistance(_gpsPoint, new LatLng(lat, lon));
					rhs.put("Distance", distance2);
				}
			} catch (Exception e)
			{
			}
			// Nearer shops sort first: 300 m against 1200 m gives -900, so the 300 m shop comes
			// before the other.
			i = distance1 - distance2;
		}

		return i;
	}

	@Override
	public void onMapClick(LatLng arg0)
	{
		if (_contentView.findViewById(R.id.sorts_listV).getVisibility() == View.VISIBLE)
		{
			_contentView.findViewById(R.id.sorts_listV).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0)
	{
		// Returning false leaves POI taps unhandled.
		return false;
	}

	/**
	 * 维修厂的数据适配器，将查询得到的数据进行展示。
	 * 
	 */
	class ChangjiaAdapter extends BaseAdapter
	{

		/**
		 * This is the same list object as _changjiasList, so refilling that list updates this
		 * adapter.
		 */
		private List<Map<String, Object>>	_datas		= null;
		private Context						_context	= null;
		private LayoutInflater				_inflater	= null;

		private View.OnClickListener		_onClick	= null;

		public ChangjiaAdapter(Context context, List<Map<String, Object>> list)
		{
			_datas = list;
			_context = context;
			_inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return _datas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return _datas.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The id depends only on the position: for example, position 2 gives 43741 + 6 + 4 =
			// 43751.
			return 43741 + (position * 3) + (position * position);
		}

		@Override
		public View getView(int position, View convertV, ViewGroup parent)
		{
			// Recycled rows are reused, and every field is set again below.
			if (convertV == null)
			{
				convertV = _inflater.inflate(R.layout.changjia_item, parent, false);
			}

			final Map<String, Object> item = _datas.get(position);
			String phone = (String) item.get("linktel");
			String name = (String) item.get("mtname");
			if (name == null) name = "";
			// Non-breaking spaces are removed from the name.
			name = name.replace("\u00a0", "");

			TextView nameT = (TextView) convertV.findViewById(R.id.changjia_name);
			TextView addressT = (TextView) convertV.findViewById(R.id.changjia_address);
			TextView juliT = (TextView) convertV.findViewById(R.id.changjia_juli);
			TextView dianhuaT = (TextView) convertV.findViewById(R.id.changjia_dianhua);
			TextView markT = (TextView) convertV.findViewById(R.id.changjia_mark);
			nameT.setText(name);
			addressT.setText(_context.getString(R.string.address) + (CharSequence) item.get("address"));
			dianhuaT.setText(_context.getString(R.string.order_phone) + String.valueOf(phone));
			markT.setText(_context.getString(R.string.sj_mark) + String.valueOf(item.get("mark")));
			int distI = 0;
			try
			{
				distI = (Integer) item.get("Distance");
			} catch (Exception e)
			{
			}
			String dist = String.valueOf(distI);
			if (dist == null || "null".equals(dist)) dist = "";

			// Above 1000 m, the distance is shown in km with two decimals truncated: 1234 becomes
			// 123 / 100 = 1.23km. Exactly 1000 is still shown as "1000m".
			if (distI > 1000)
			{
				float distF = (float) (distI / 10) / 100;
				juliT.setText(distF + "km");
			} else
			{
				juliT.setText(dist + "m");
			}

			// Drawing any row closes the brand list if it is open.
			if (_contentView.findViewById(R.id.sorts_listV).getVisibility() == View.VISIBLE)
			{
				_contentView.findViewById(R.id.sorts_listV).setVisibility(View.GONE);
			}
			return convertV;
		}
	}
}
