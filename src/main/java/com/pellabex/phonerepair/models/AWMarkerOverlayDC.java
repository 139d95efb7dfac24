/*
 * Places one icon marker per record on a Baidu map and opens RepairDetailDC when a marker is
 * tapped. addMarkerPoints clears the map and passes each record to addMarkerPoint. addMarkerPoint
 * parses the record's "coord" text, converts it from GPS coordinates into the map's own system,
 * and attaches the record's fields to the marker as a Bundle. The click listener set up in the
 * constructor reads that Bundle back, so the keys written in addMarkerPoint and read in
 * onMarkerClick must stay the same.
 */
package com.pellabex.phonerepair.models;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.views.dc.RepairDetailDC;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.List;
import java.util.Map;

public class AWMarkerOverlayDC {
	private BaiduMap _bdMap=null;
	private BitmapDescriptor _icon=null;
	private Context _context=null;
	private LatLng _lastPos=null;

	public AWMarkerOverlayDC(Context context,BaiduMap bdMap){
		_bdMap=bdMap;
		_context=context;
		_icon=BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		// One listener serves the whole map and is registered once here, so every marker added
		// later is handled by it.
		_bdMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				InfoWindow.OnInfoWindowClickListener listener = null;//点击infowindow后的响应事件

				listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
							_bdMap.hideInfoWindow();
					}
				};
				// Every marker must carry the Bundle built in addMarkerPoint, because the keys
				// below are read from it without a null check.
				Bundle bundle =marker.getExtraInfo();
			
				View convertV=View.inflate(_context, R.layout.changjia_item, null);
				TextView nameT=(TextView)convertV.findViewById(R.id.changjia_name);
				TextView juliT=(TextView)convertV.findViewById(R.id.changjia_juli);
				juliT.setVisibility(View.GONE);
				String phone=bundle.getString("linktel");
				// "mtname" was stored with String.valueOf, so a missing name arrives as the text
				// "null" rather than null. trim does not remove non-breaking spaces (U+00A0), so
				// the replace strips them separately.
				String name=bundle.getString("mtname").trim().replace("\u00A0","");
				TextView addressT=(TextView)(convertV.findViewById(R.id.changjia_address));
				TextView dianhuaT=(TextView)(convertV.findViewById(R.id.changjia_dianhua));
				nameT.setText(name);
				addressT.setText(_context
						.getString(R.string.address)+bundle.getString("address"));
				dianhuaT.setText(_context.getString(R.string.order_phone)+String.valueOf(phone));
				Intent intent=new Intent(_context, RepairDetailDC.class);
				intent.putExtra("MendID", String.valueOf(bundle.getString("mendid")));
				// Defaults to 0. getInt also returns 0 when the key is absent, and the try
				// swallows anything thrown while reading it.
				int distI=0;
				try{
					distI=bundle.getInt("Distance");
				}catch(Exception ex){}
				intent.putExtra("Distance", distI);
				_context.startActivity(intent);
			
				// Returning true marks the tap as handled by this listener.
				return true;
			}
		});
		
	}

	public void addMarkerPoints(List<Map<String ,Object>>markerList){
		// Any exception ends the loop silently, and markers added before the failing record stay
		// on the map. For example, a record with no "coord" throws at split, and every record
		// after it is skipped.
		try{
			// Removes all overlays, so each call replaces the previous set of markers instead of
			// adding to it.
			_bdMap.clear();
			for (int i = 0; i < markerList.size(); i++) {
				Map<String ,Object> marker=markerList.get(i);
				addMarkerPoint(marker);
			}
			
		}catch(Exception ex){}
	}
	
	private void addMarkerPoint(Map<String ,Object>marker){
		String coord=(String)marker.get("coord");
		// "coord" is read as "first,second", and the first value becomes the latitude argument of
		// LatLng. For example, "30.5,114.3" gives latitude 30.5 and longitude 114.3. A value with
		// fewer than two parts is skipped and gets no marker.
		String[] points=coord.split(",");
		if(points.length>=2){
			LatLng point;
			double x=0;
			double y=0;
			// A part that does not parse leaves its value at 0. "abc,114.3" gives (0,0), because
			// the first failure skips the second assignment. "30.5,abc" gives (30.5,0).
			try{
			x=Double.valueOf(points[0]);
			y=Double.valueOf(points[1]);
			}catch(Exception ex){}
			point=new LatLng(x,y);
			CoordinateConverter converter = new CoordinateConverter();
			converter.from(CoordinateConverter.CoordType.GPS);
			// point待转换坐标
			converter.coord(point);
			LatLng desLatLng = converter.convert();
			Bundle bundle = new Bundle();
			bundle.putString("linktel", String.valueOf(marker.get("linktel")));
			bundle.putString("address", String.valueOf(marker.get("address")));
			bundle.putString("mtname", String.valueOf(marker.get("mtname")));
			bundle.putString("mendid", String.valueOf(marker.get("mendid")));
			// A present "Distance" must be an Integer. Any other type throws here, and
			// addMarkerPoints then stops adding the remaining records.
			bundle.putInt("Distance", marker.get("Distance")!=null?(Integer)marker.get("Distance"):0);
				//构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions()
				    .position(desLatLng)
				    .icon(_icon).extraInfo(bundle)
				    .title(String.valueOf(marker.get("mtname")));
				//在地图上添加Marker，并显示
				 _bdMap.addOverlay(option);
				_lastPos=desLatLng;
		}
	}
	
}
