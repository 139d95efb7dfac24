/*
 * Places markers on a Baidu map from a list of maps and opens RepairDetail for a tapped marker.
 * addMarkerPoints clears the map and adds one marker per entry, storing the entry's fields in a
 * Bundle on the marker. The click listener set in the constructor reads that Bundle back and
 * passes the id and distance to RepairDetail.
 */
package com.pellabex.phonerepair.models;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.views.RepairDetail;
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

public class AWMarkerOverlay {

	private BaiduMap _bdMap = null;
	/**
	 * One icon descriptor shared by every marker.
	 */
	private BitmapDescriptor _icon =null;
	private Context _context = null;
	private LatLng _lastPos = null;
	
	public AWMarkerOverlay(Context context,BaiduMap bdMap)
	{
		_bdMap = bdMap;
		_context = context;
		_icon = BitmapDescriptorFactory
			    .fromResource(R.drawable.icon_gcoding);
		
		_bdMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
		    @Override
		    public boolean onMarkerClick(final Marker marker) {
		        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
		            public void onInfoWindowClick() {
		             	_bdMap.hideInfoWindow();	// 关闭infoWindow
		            }
		        };
		        
		        Bundle extraInfo = marker.getExtraInfo();
		        View convertV = View.inflate(_context, R.layout.changjia_item,null);
				TextView nameT = (TextView)convertV.findViewById(R.id.changjia_name);
				TextView distance = (TextView)convertV.findViewById(R.id.changjia_juli);
				distance.setVisibility(TextView.GONE);
				String phone = extraInfo.getString("linktel");
				
				// trim leaves U+00A0 in place, so non-breaking spaces are removed separately.
				String name =  extraInfo.getString("mtname").trim().replace("\u00a0", "");
				
				TextView addressT = (TextView)convertV.findViewById(R.id.changjia_address);
				TextView dianhuaT = (TextView)convertV.findViewById(R.id.changjia_dianhua);
				nameT.setText(name);
				addressT.setText(_context.getString(R.string.address) + extraInfo.getString("address")); // 地址
				dianhuaT.setText(_context.getString(R.string.order_phone) + phone);
				// MendID goes as a string and Distance as an int, 0 when the bundle has none.
				// Returning true marks the tap as handled.
				Intent intent = new Intent(_context,RepairDetail.class);
				intent.putExtra("MendID", String.valueOf(extraInfo.getString("mendid")));
				int distI = 0;
				try
				{
					distI = extraInfo.getInt("Distance");
				}
				catch(Exception ex)
				{
					
				}
				intent.putExtra("Distance",  distI);
				_context.startActivity(intent);
		        return true;
		    }
		});
	}
	
	public void addMarkerPoints(List<Map<String,Object>> markerList)
	{
		// An exception from any entry, such as a missing coord or a non-Integer Distance, is
		// swallowed and ends the loop, so later entries get no marker.
		try
		{
			_bdMap.clear();
			for(int i =0; i < markerList.size(); ++i)
			{
				Map<String,Object> marker = markerList.get(i);
				addMarkerPoint(marker);
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	private void addMarkerPoint(Map<String,Object> marker)
	{
		// coord is "lat,lon". With fewer than two parts no marker is added, and extra parts are
		// ignored.
		String[] cords = ((String)marker.get("coord")).split(",");
		if(cords.length >= 2)
		{
			double lat = 0.0;
			double lon = 0.0;
			try
			{
				// Parsing stops at the first failure and leaves the rest at 0.0, yet the marker is
				// still added: "39.9,abc" gives (39.9, 0.0) and "abc,116.4" gives (0.0, 0.0).
				lat = Double.valueOf(cords[0]);
				lon = Double.valueOf(cords[1]);
			}
			catch(Exception ex)
			{
				
			}
			LatLng point = new LatLng(lat,lon);
			CoordinateConverter converter  = new CoordinateConverter();
			// The input is taken as GPS coordinates and converted to the map's coordinate system.
			converter.from(CoordinateConverter.CoordType.GPS);
			converter.coord(point);
			point = converter.convert(); 
			
			Bundle extraInfo = new Bundle();  
			// String.valueOf turns a missing value into the text "null".
			extraInfo.putString("linktel", String.valueOf(marker.get("linktel")));  
			extraInfo.putString("address", String.valueOf(marker.get("address")));  
			extraInfo.putString("mtname", String.valueOf(marker.get("mtname")));  
			extraInfo.putString("mendid", String.valueOf(marker.get("mendid")));  
			extraInfo.putInt("Distance",marker.get("Distance") == null? 0 : (Integer)marker.get("Distance"));
			OverlayOptions option = new MarkerOptions()
			    .position(point)
			    .icon(_icon)
			    .extraInfo(extraInfo)
			    .title(String.valueOf(marker.get("mtname")));  
			_bdMap.addOverlay(option);
			_lastPos = point;
		}
	}
}
