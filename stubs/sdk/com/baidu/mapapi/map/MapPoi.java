// Stand-in for a map renderer's point of interest; the stand-in draws none, so none is ever tapped.
package com.baidu.mapapi.map;

public class MapPoi {
}
