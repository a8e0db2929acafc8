package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK v2 MapPoi (a POI label tapped on the map; the stand-in map has
 * none, so it only serves as the MKMapViewListener parameter type).
 */
public class MapPoi {
}
