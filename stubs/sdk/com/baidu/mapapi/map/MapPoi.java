// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapPoi (a tapped point of interest; none are shown here).
package com.baidu.mapapi.map;

public final class MapPoi {
}
