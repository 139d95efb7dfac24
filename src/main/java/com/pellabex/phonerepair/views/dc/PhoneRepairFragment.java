/*
 * Shows nearby repair points, or charging stations for one domain setting, as a list and a map,
 * with province, city, brand and keyword filters. onCreate sets up the Baidu location client,
 * reverse geocoder, message handler and map. Each location fix updates _gpsPoint and starts a
 * reverse geocode that fills in the province and city. The first geocode result starts
 * initialDatas on a worker thread. initialDatas and initialLogos read cached data, then network
 * data, and post the lists to _handler, which updates the adapters and map overlay on the thread
 * that created the handler. onCreate must run before onCreateView, because initialView attaches
 * the MapView that initialMap builds.
 */
package com.pellabex.phonerepair.views.dc;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.controls.AWNetworkInterface;
import com.pellabex.phonerepair.models.AWMarkerOverlayDC;
import com.pellabex.phonerepair.models.GPSUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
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
 * Acts as its own Comparator so that repair-point lists can be sorted by distance from _gpsPoint;
 * compare also caches each computed distance under "Distance" in the map it measures.
 */
public class PhoneRepairFragment extends Fragment implements Comparator<Map<String, Object>> {
	private Context _context = null;
	private View _contentView = null;
	private LocationClient mLocationClient = null;
	/**
	 * Registered with mLocationClient in onCreate and unregistered in onDestroy; it receives every
	 * periodic fix.
	 */
	private BDLocationListener myListener = new MyLocationListener();
	private GeoCoder _geoCoder = null;
	/**
	 * Backs the brand SimpleAdapter; message 696325 rebuilds it in place with a "no limit" entry
	 * first.
	 */
	private List<Map<String, Object>> _mendLogosList = new ArrayList<Map<String, Object>>();
	/**
	 * Set by the onStart thread just before it reposts existing points, and cleared by the next
	 * 696353 message, so that repost does not switch the view to list mode.
	 */
	private boolean isStartRefresh = false;

	/**
	 * The number is stored under "index" in the arguments bundle so it survives fragment
	 * re-creation.
	 */
	public static PhoneRepairFragment newInstance(int num) {
		PhoneRepairFragment f = new PhoneRepairFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", num);
		f.setArguments(args);

		return f;
	}

	public int getShownIndex() {
		// Returns 0 when no "index" argument was set.
		return getArguments().getInt("index", 0);
	}

	/**
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 *      android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initialView relies on _mapView and _handler, which onCreate has already created.
		_contentView = inflater.inflate(R.layout.phone_repair, container, false);
		initialView();
		return _contentView;
	}

	/**
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始定义
		Activity activity = getActivity();
		_context = activity.getBaseContext();

		// The handler is created here, on the thread running onCreate, so worker threads can post
		// results back to it.
		initialHandler();

		// 初始定位
		mLocationClient = new LocationClient(getActivity().getApplicationContext());
		// Fixes arrive only after onResume starts the client.
		mLocationClient.registerLocationListener(myListener);
		initialLocationOptions();
		// 初始化位置结果接收处理
		_geoCoder = GeoCoder.newInstance();
		// Reverse geocode results come back here for each request sent by MyLocationListener,
		// which is once per location fix.
		_geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				ReverseGeoCodeResult.AddressComponent address = result.getAddressDetail();
				// getAddressDetail may return null, for example when the geocode fails; the result
				// is then ignored.
				if (address != null) {
					String provinceN = address.province.trim();
					// Removes the province_select resource text, and below the city_select1 text,
					// so that plain names are stored as the selected filters.
					provinceN = provinceN.replace(_context.getString(R.string.province_select), "");

					String cityN = address.city.trim();
					cityN = cityN.replace(_context.getString(R.string.city_select1), "");
					Button provinceBtn = (Button) _contentView.findViewById(R.id.province_name);
					provinceBtn.setText(provinceN);

					Button cityBtn = (Button) _contentView.findViewById(R.id.city_name);
					cityBtn.setText(cityN);

					_selectProvince = provinceN;
					_selectCity = cityN;

					// Only loads points while none are loaded yet, so repeated fixes every 500 ms
					// do not trigger repeated fetches.
					if (_changjiasList.size() <= 0) {
						new Thread() {
							@Override
							public void run() {
								initialDatas(null);
							}
						}.start();
					}
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		});
		// 初始地图
		initialMap();
	}

	/**
	 * Runs on the onStart worker thread, because the network call blocks.
	 */
	private void initialLogos() {
		SharedPreferences pref = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);

		String domain = pref.getString("domain", "");
		String domain1 = pref.getString("SecondDomain", "");
		// A non-empty SecondDomain replaces domain in the request.
		if (!domain1.equals("")) {
			domain = domain1;
		}
		pref.getString("type", "domain");

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("domain", domain);
		param.put("datatype", 1);
		// 读缓存数据
		List<Map<String, Object>> temp_logosList = AWNetworkInterface.mendLogosList4HttpCache(_context, param);
		// The cached list is posted even when it is empty; the handler then returns false and
		// leaves the brand list as it was.
		Message msg = _handler.obtainMessage(696325, temp_logosList);
		msg.sendToTarget();
		// 读网络数据
		temp_logosList = AWNetworkInterface.mendLogosList4Http(_context, param);
		// Network results are posted only when they are non-empty, so an empty or failed fetch
		// keeps the cached brands on screen.
		if (temp_logosList.size() > 0) {
			msg = _handler.obtainMessage(696325, temp_logosList);
			msg.sendToTarget();
		}
	}

	/**
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Loads the brands, then reposts any repair points already loaded, for example after
		// returning from the detail screen.
		new Thread() {
			@Override
			public void run() {
				initialLogos();
				// 如果已有维修点数据,先显示出来
				if (_changjiasList.size() > 0) {
					// A copy is posted because the handler clears _changjiasList before calling
					// addAll with the message list; posting the same list would empty it.
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					list.addAll(_changjiasList);
					isStartRefresh = true;
					Message msg = _handler.obtainMessage(696353, list);
					msg.sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Does nothing while the client is stopped, that is, before onResume or after onPause.
	 */
	private void requestLoc() {
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();
	}

	private void initialLocationOptions() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
		option.setCoorType(CoordinateConverter.CoordType.GPS.name());// 设置返回的定位结果坐标系
		// Asks for a fix every 500 ms while the client runs.
		option.setScanSpan(500);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 设置需要地址信息
		option.setNeedDeviceDirect(true);// 设置需要设备方向结果
		mLocationClient.setLocOption(option);
	}

	/**
	 * @see android.support.v4.app.Fragment#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode: result 2769 clears the pasd_edit field, and
		// every other result is ignored.
		switch (resultCode) {
		case 2769:
			EditText pwd_edit = (EditText) _contentView.findViewById(R.id.pasd_edit);
			pwd_edit.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		// The map centre and zoom are saved so initialMap can reopen at the same place.
		float lat = (float) _mapView.getMap().getMapStatus().target.latitude;
		float lng = (float) _mapView.getMap().getMapStatus().target.longitude;
		float zoom = _mapView.getMap().getMapStatus().zoom;
		SharedPreferences spf = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		edit.putFloat("Zoom", zoom);
		edit.putFloat("Lat", lat);
		edit.putFloat("Lng", lng);
		// commit writes synchronously, so the values are stored before the map is paused.
		edit.commit();

		_mapView.onPause();
		// Stopping here makes requestLoc a no-op until onResume starts the client again.
		mLocationClient.stop();
		super.onPause();
	}

	/**
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		_mapView.onResume();
		mLocationClient.start();
		super.onResume();
	}

	/**
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Releases the map, the geocoder and the listener registration.
		_mapView.onDestroy();
		_geoCoder.destroy();
		mLocationClient.unRegisterLocationListener(myListener);
		super.onDestroy();
	}

	/**
	 * Created lazily on the first 696353 message, once mBaiduMap exists.
	 */
	private AWMarkerOverlayDC _markerOverlay = null;
	private int _currentIndex = 2;// 1:列表模式， 2：地图模式
	private Handler _handler = null;
	private ViewFlipper _viewFlipper = null;
	/**
	 * Shared with ChangjiaAdapter, which keeps a reference to this same list; it is refilled in
	 * place so notifyDataSetChanged can refresh the rows.
	 */
	private List<Map<String, Object>> _changjiasList = new ArrayList<Map<String, Object>>();
	private String _selectProvince = null;// 选中省份
	private String _selectCity = null;// 选中城市

	private String _selectModel = "";
	/**
	 * Null until the first fix; while it is null, compare returns 0 and no distances are stored.
	 */
	private LatLng _gpsPoint = null;// 当前点

	private BaiduMap mBaiduMap = null;
	private MapView _mapView = null;

	private void initialMap() {
		// With no saved state, the map opens at latitude 0, longitude 0 and zoom 15.
		float lat = 0;
		float lng = 0;
		float zoom = 15;
		SharedPreferences spf = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
		lat = spf.getFloat("Lat", 0);
		lng = spf.getFloat("Lng", 0);
		zoom = spf.getFloat("Zoom", 15);

		BaiduMapOptions options = new BaiduMapOptions();
		options.zoomControlsEnabled(true);
		options.mapStatus(new MapStatus.Builder().target(new LatLng(lat, lng)).zoom(zoom).build());
		// Built here from the activity rather than inflated, so initialView can attach it to
		// map_panel.
		_mapView = new MapView(getActivity(), options);

		mBaiduMap = _mapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
	}

	private void initialHandler() {
		_handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Restores the flipper to _currentIndex before handling any message.
				_viewFlipper.setDisplayedChild(_currentIndex);
				switch (msg.what) {
				case 696325: {// 刷新品牌列表
					List<Map<String, Object>> temp_logosList = (List<Map<String, Object>>) msg.obj;
					// Clears and refills the list instead of replacing it, because the
					// SimpleAdapter holds this list.
					_mendLogosList.clear();
					_mendLogosList.addAll(temp_logosList);
					if (temp_logosList.size() > 0) {
						Map<String, Object> limit = new HashMap<String, Object>();
						limit.put("dataval", getString(R.string.no_limit));
						// The entry at index 0 carries the no_limit text; selecting it clears the
						// brand filter.
						_mendLogosList.add(0, limit);
						ListView sortsListV = (ListView) _contentView.findViewById(R.id.sorts_listV);
						SimpleAdapter adapter = new SimpleAdapter(_context, _mendLogosList, R.layout.select_list_item1,
								new String[] { "dataval" }, new int[] { android.R.id.text1 });
						sortsListV.setAdapter(adapter);
						sortsListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
								dispLogoPanel();

								_selectModel = (String) item.get("dataval");
								// Removing the no_limit text turns the index 0 entry into an empty
								// string, which the request then sends as no brand filter.
								_selectModel = _selectModel.replace(getString(R.string.no_limit), "");
								TextView selectModelTxt = (TextView) _contentView.findViewById(R.id.model_name);
								selectModelTxt.setText(_selectModel);
								new Thread() {
									@Override
									public void run() {
										initialDatas(null);
									}
								}.start();
							}
						});
					} else {
						// An empty list leaves the old brand list and adapter untouched.
						return false;
					}

					break;
				}
				case 696353: {// 刷新维修点列表
					// A user-driven or geocode-driven refresh switches to list mode (child 1); an
					// onStart repost keeps the current mode.
					if (!isStartRefresh) {
						// 刷新时显示到列表模式
						_contentView.findViewById(R.id.map_view_btn).setEnabled(true);
						_contentView.findViewById(R.id.list_view_btn).setEnabled(false);
						_currentIndex = 1;
						_viewFlipper.setDisplayedChild(_currentIndex);
					}
					isStartRefresh = false;
					List<Map<String, Object>> changjiaList = (List<Map<String, Object>>) msg.obj;
					if (changjiaList == null)
						changjiaList = new ArrayList<Map<String, Object>>();
					// Sorts again by distance, which also fills in "Distance" for each item when
					// _gpsPoint is set.
					Collections.sort(changjiaList, PhoneRepairFragment.this);

					if (_markerOverlay == null) {
						_markerOverlay = new AWMarkerOverlayDC(getActivity(), mBaiduMap);
					}

					// The overlay receives the new points before the list refreshes.
					_markerOverlay.addMarkerPoints(changjiaList);
					_changjiasList.clear();
					_changjiasList.addAll(changjiaList);
					ListView listV = (ListView) _contentView.findViewById(R.id.listV);
					BaseAdapter adapter = (BaseAdapter) listV.getAdapter();
					// The adapter is created once, bound to _changjiasList; later messages only
					// notify it.
					if (adapter == null) {
						adapter = new ChangjiaAdapter(_context, _changjiasList);
						listV.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

					// Shows the mendlistisnull notice in place of the list when there are no
					// points.
					if (_changjiasList.size() > 0) {
						_contentView.findViewById(R.id.mendlistisnull).setVisibility(View.GONE);
						listV.setVisibility(View.VISIBLE);
					} else {
						_contentView.findViewById(R.id.mendlistisnull).setVisibility(View.VISIBLE);
						listV.setVisibility(View.GONE);
					}
					break;
				}
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * 切换品牌筛选列表的显示与隐藏
	 */
	private void dispLogoPanel() {
		// Hides the panel when it is visible, setting GONE once the slide-out animation ends;
		// otherwise it sets VISIBLE as the slide-in starts.
		final ListView sortsListV = (ListView) _contentView.findViewById(R.id.sorts_listV);
		if (sortsListV.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(_context, R.anim.translate_top);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					sortsListV.setVisibility(View.GONE);
				}
			});
			sortsListV.startAnimation(animation);
		} else {
			Animation animation = AnimationUtils.loadAnimation(_context, R.anim.translate_bottom);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					sortsListV.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			sortsListV.startAnimation(animation);
		}
	}

	private void initialView() {

		// Child 1 of the flipper is the list and child 2 is the map; the handler and these buttons
		// switch between them through _currentIndex.
		_viewFlipper = (ViewFlipper) _contentView.findViewById(R.id.viewFlipper);

		View.OnClickListener onClick = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.map_view_btn:
					_contentView.findViewById(R.id.list_view_btn).setEnabled(true);
					// The button for the current mode is disabled, so only the other mode's button
					// can be pressed.
					v.setEnabled(false);
					_currentIndex = 2;
					_viewFlipper.setDisplayedChild(_currentIndex);
					break;
				case R.id.list_view_btn:
					_contentView.findViewById(R.id.map_view_btn).setEnabled(true);
					v.setEnabled(false);
					_currentIndex = 1;
					_viewFlipper.setDisplayedChild(_currentIndex);
					break;
				case R.id.gps_btn:// 刷新位置
					requestLoc();
					break;
				case R.id.search_btn:
					final EditText keywordEt = (EditText) _contentView.findViewById(R.id.search_edit);
					// The keyword is trimmed but may be empty; it is still non-null, so
					// initialDatas takes the keyword search path.
					final String keyword = keywordEt.getText().toString().trim();
					// 存搜索关键词
					AWLocalInterface.addSearchWords(keyword, keywordEt.getContext());
					new Thread() {
						@Override
						public void run() {
							initialDatas(keyword);
						}
					}.start();
					break;
				default:
					break;
				}
			}
		};

		// 初始列表和地图
		_contentView.findViewById(R.id.map_view_btn).setOnClickListener(onClick);
		_contentView.findViewById(R.id.list_view_btn).setOnClickListener(onClick);
		_contentView.findViewById(R.id.gps_btn).setOnClickListener(onClick);
		_contentView.findViewById(R.id.search_btn).setOnClickListener(onClick);

		{
			ListView listV = (ListView) _contentView.findViewById(R.id.listV);

			listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping a row closes the brand panel if it is open.
					if (_contentView.findViewById(R.id.sorts_listV).getVisibility() == View.VISIBLE) {
						_contentView.findViewById(R.id.sorts_listV).setVisibility(View.GONE);
					}

					Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
					Intent intent = new Intent(getActivity(), RepairDetailDC.class);
					// String.valueOf turns a missing mendid into "null".
					intent.putExtra("MendID", String.valueOf(item.get("mendid")));
					int distI = 0;
					try {
						// A missing or non-Integer Distance throws and is caught, so 0 is sent
						// instead.
						distI = (Integer) item.get("Distance");
					} catch (Exception e) {
					}
					intent.putExtra("Distance", distI);
					startActivity(intent);
				}
			});
		}

		// Only model_name has a case; the province and city buttons share this listener and reach
		// the default branch.
		View.OnClickListener onClick1 = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.model_name:
					dispLogoPanel();
					break;
				default:
					break;
				}
			}
		};

		_contentView.findViewById(R.id.province_name).setOnClickListener(onClick1);
		_contentView.findViewById(R.id.city_name).setOnClickListener(onClick1);
		_contentView.findViewById(R.id.model_name).setOnClickListener(onClick1);

		// When the fragment view is recreated, the retained MapView may still belong to the old
		// layout, and a view with a parent cannot be added again; removeAllViews clears every
		// child of that old parent.
		if (_mapView.getParent() != null) {
			ViewGroup _mapVG = (ViewGroup) _mapView.getParent();
			_mapVG.removeAllViews();
		}
		ViewGroup viewG = (ViewGroup) _contentView.findViewById(R.id.map_panel);
		// Index 0 places the map beneath the other children of map_panel.
		viewG.addView(_mapView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Runs on a worker thread. It fetches cached results and then network results for the current
	 * province, city, brand and domains, and posts each non-empty list to the handler as message
	 * 696353.
	 */
	private void initialDatas(String keyword) {
		List<Map<String, Object>> changjiaList1 = null;
		SharedPreferences pref = _context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);

		String domain = pref.getString("domain", "");
		String domain1 = pref.getString("SecondDomain", "");
		// A typed keyword searches the repair point names (Mend/listByKey4http) under the same filters; empty values are not sent.
		String[] keys = { "keyword", "province", "city", "mark", "domain", "domain1" };
		String[] values = { keyword, _selectProvince, _selectCity, _selectModel, domain, domain1 };
		// When SecondDomain equals this fixed value, station records are fetched by province and
		// city only, and chargername and chargerid are copied into mtname and mendid so that the
		// list, overlay and detail screen can use the same keys.
		if ("充电站".equals(domain1)) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("province", _selectProvince);
			param.put("city", _selectCity);
			// 读缓存数据
			changjiaList1 = AWLocalInterface.chargeList4HttpCache(_context, param);
			for (int i = 0; i < changjiaList1.size(); i++) {
				Map<String, Object> item = changjiaList1.get(i);
				item.put("mtname", item.get("chargername"));
				item.put("mendid", item.get("chargerid"));
			}
		} else {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("province", _selectProvince);
			param.put("city", _selectCity);
			param.put("mark", _selectModel);
			param.put("domain", domain);
			if (!"".equals(domain1)) {
				param.put("domain1", domain1);
			}

			// 读缓存数据
			changjiaList1 = keyword == null ? AWLocalInterface.mendList4HttpCache(_context, param) : AWLocalInterface.mendKeyword4HttpCache(_context, keys, values);
		}

		if (changjiaList1.size() > 0) {
			// Collections.sort never calls compare for a one-element list, so that single item's
			// distance is computed here; a missing or bad coord leaves it without a distance.
			if (changjiaList1.size() == 1) {
				Map<String, Object> item = changjiaList1.get(0);
				try {
					String[] coords = ((String) item.get("coord")).split(",");
					if (coords.length >= 2) {
						double[] coordsI = new double[] { Double.valueOf(coords[0]), Double.valueOf(coords[1]) };
						item.put("Distance", (int) DistanceUtil.getDistance(_gpsPoint, new LatLng(coordsI[0], coordsI[1])));
					}
				} catch (Exception e) {
				}
			}
			// Cached results are shown first; the network results that follow replace them.
			Collections.sort(changjiaList1, this);
			Message msg = _handler.obtainMessage(696353, changjiaList1);
			msg.sendToTarget();
		}

		List<Map<String, Object>> changjiaList2 = null;
		if ("充电站".equals(domain1)) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("province", _selectProvince);
			param.put("city", _selectCity);
			// 读网络数据
			changjiaList2 = AWLocalInterface.chargeList4Http(_context, param);
			for (int i = 0; i < changjiaList2.size(); i++) {
				Map<String, Object> item = changjiaList2.get(i);
				item.put("mtname", item.get("chargername"));
				item.put("mendid", item.get("chargerid"));
			}
		} else {

			Map<String, Object> param = new HashMap<String, Object>();
			param.put("province", _selectProvince);
			param.put("city", _selectCity);
			param.put("mark", _selectModel);
			param.put("domain", domain);
			if (!"".equals(domain1)) {
				param.put("domain1", domain1);
			}

			// 读网络数据
			changjiaList2 = keyword == null ? AWLocalInterface.mendList4Http(_context, param) : AWLocalInterface.mendKeyword4Http(_context, keys, values);
		}

		// Network results are posted when they are non-empty, or when the cache was empty too, so
		// an empty result still reaches the handler and shows the empty notice.
		if (changjiaList2.size() > 0 || changjiaList1.size() <= 0) {
			if (changjiaList2.size() == 1) {
				Map<String, Object> item = changjiaList2.get(0);
				try {
					String[] coords = ((String) item.get("coord")).split(",");
					if (coords.length >= 2) {
						double[] coordsI = new double[] { Double.valueOf(coords[0]), Double.valueOf(coords[1]) };
						item.put("Distance", (int) DistanceUtil.getDistance(_gpsPoint, new LatLng(coordsI[0], coordsI[1])));
					}
				} catch (Exception e) {
				}
			}

			Collections.sort(changjiaList2, this);
			Message msg = _handler.obtainMessage(696353, changjiaList2);
			msg.sendToTarget();
		}
	}

	/**
	 * 按距离进行排序 升序
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
		int ret = 0;
		// With no fix yet, every pair compares equal, and the stable Collections.sort keeps the
		// server order.
		if (_gpsPoint != null) {
			int dist1 = 0;
			int dist2 = 0;
			try {
				// coord is read as "lat,lng": for example, "30.5,114.3" gives LatLng(30.5, 114.3).
				// A missing or unparsable coord leaves the distance at 0, which sorts that item
				// first.
				String[] coords = ((String) lhs.get("coord")).split(",");
				if (coords.length >= 2) {
					double[] coordsI = new double[] { Double.valueOf(coords[0]), Double.valueOf(coords[1]) };
					dist1 = (int) DistanceUtil.getDistance(_gpsPoint, new LatLng(coordsI[0], coordsI[1]));
					lhs.put("Distance", dist1);
				}
			} catch (Exception e) {
			}
			try {
				String[] coords = ((String) rhs.get("coord")).split(",");
				if (coords.length >= 2) {
					double[] coordsI = new double[] { Double.valueOf(coords[0]), Double.valueOf(coords[1]) };
					dist2 = (int) DistanceUtil.getDistance(_gpsPoint, new LatLng(coordsI[0], coordsI[1]));
					rhs.put("Distance", dist2);
				}
			} catch (Exception e) {
			}
			// The result is the difference in whole meters: 850 m against 1200 m gives -350, so
			// nearer points come first.
			ret = dist1 - dist2;
		}
		return ret;
	}

	/**
	 * Renders one repair point per row from the list it is given, which is the fragment's
	 * _changjiasList.
	 */
	class ChangjiaAdapter extends BaseAdapter {
		private List<Map<String, Object>> _datas = null;
		private Context _context = null;
		private LayoutInflater _inflater = null;
		private View.OnClickListener _onClick = null;

		public ChangjiaAdapter(Context context, List<Map<String, Object>> list) {
			_datas = list;
			_context = context;
			_inflater = LayoutInflater.from(context);
		}

		/**
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return _datas.size();
		}

		/**
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return _datas.get(position);
		}

		/**
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// Derives an id from the position alone: position 2 gives 43741 + 6 + 4 = 43751.
			return 43741 + position * 3 + position * position;
		}

		/**
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertV, ViewGroup parent) {
			// Recycled rows are reused; every field is set again below, so no stale text remains.
			if (convertV == null) {
				convertV = _inflater.inflate(R.layout.changjia_item, parent, false);
			}
			Map<String, Object> item = _datas.get(position);
			// String.valueOf maps a missing key to "null", which is replaced by an empty string.
			String phone = String.valueOf(item.get("linktel")).trim();
			if ("null".equals(phone))
				phone = "";
			String name = String.valueOf(item.get("mtname")).trim();
			if ("null".equals(name))
				name = "";
			String address = String.valueOf(item.get("address")).trim();
			if ("null".equals(address))
				address = "";
			TextView nameT = (TextView) convertV.findViewById(R.id.changjia_name);
			TextView addressT = (TextView) convertV.findViewById(R.id.changjia_address);
			TextView juliT = (TextView) convertV.findViewById(R.id.changjia_juli);
			TextView dianhuaT = (TextView) convertV.findViewById(R.id.changjia_dianhua);

			nameT.setText(name);
			addressT.setText(_context.getString(R.string.address) + address);
			dianhuaT.setText(_context.getString(R.string.order_phone) + phone);

			// Distance
			int distI = 0;
			try {
				// Items without an Integer Distance show 0m.
				distI = (Integer) item.get("Distance");
			} catch (Exception e) {
			}
			String dist = String.valueOf(distI);
			if (dist == null || "null".equals(dist))
				dist = "";
			// Integer division truncates to tens of meters: 1234 becomes 123, then 1.23km. Exactly
			// 1000 still shows as 1000m.
			if (distI > 1000) {
				float distF = distI / 10 / 100.0F;
				juliT.setText(distF + "km");
			} else {
				juliT.setText(dist + "m");
			}

			// 隐藏品牌筛选列表
			if (_contentView.findViewById(R.id.sorts_listV).getVisibility() == View.VISIBLE) {
				_contentView.findViewById(R.id.sorts_listV).setVisibility(View.GONE);
			}

			return convertV;
		}
	}

	/**
	 * Handles each fix. It stores a corrected point for distances, converts it to Baidu
	 * coordinates, requests a reverse geocode, and moves the my-location marker and the map to the
	 * fix.
	 */
	class MyLocationListener implements BDLocationListener {
		/**
		 * @see com.baidu.location.BDLocationListener#onReceiveLocation(com.baidu.location.BDLocation)
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				try {

					// 获取GPS定位的经、纬度
					Map<String, Double> wgs = GPSUtil.gcj2wgs(location.getLongitude(), location.getLatitude());
					// The reported longitude and latitude go through GPSUtil.gcj2wgs, and the
					// result map is read by its "lat" and "lon" keys.
					double lat = wgs.get("lat");
					double lon = wgs.get("lon");
					BigDecimal blat = new BigDecimal(lat);
					// Rounds half-up to six decimals: 39.9087654 becomes 39.908765.
					lat = blat.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
					BigDecimal blon = new BigDecimal(lon);
					lon = blon.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();

					// _gpsPoint stays in GPS coordinates, the same system as the coord strings it
					// is compared with in compare and initialDatas.
					_gpsPoint = new LatLng(lat, lon);

					// GPS坐标转换为百度坐标
					CoordinateConverter converter = new CoordinateConverter();
					converter.from(CoordinateConverter.CoordType.GPS);
					converter.coord(_gpsPoint);
					// The converted point is used only for the geocoder and the map display.
					LatLng gps = converter.convert();

					// 发起反向地理编码请求(经纬度->地址信息)
					ReverseGeoCodeOption op = new ReverseGeoCodeOption();
					op.location(gps);
					// The result arrives in the listener set on _geoCoder in onCreate.
					_geoCoder.reverseGeoCode(op);
					// 构造定位数据
					MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 设置方向信息
							.direction(location.getDirection()).latitude(gps.latitude).longitude(gps.longitude).build();
					// 设置定位数据
					mBaiduMap.setMyLocationData(locData);

					BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
					MyLocationConfiguration config = new MyLocationConfiguration(
							MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
					// Any exception during this update is caught and dropped, so a failed fix
					// leaves the previous _gpsPoint and map state in place.
					mBaiduMap.setMyLocationConfigeration(config);
					// 地图移动到当前位置
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(gps.latitude, gps.longitude)));
				} catch (Exception e) {
				}
			}
		}
	}
}
