// Stand-in for the geocoding server's address-to-point answer; no code here asks for one.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
