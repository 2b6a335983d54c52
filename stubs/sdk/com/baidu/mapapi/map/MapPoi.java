// Stand-in for the Baidu map SDK's MapPoi: a labelled place of the base map. The stand-in map
// draws no base map, so it never reports one.
package com.baidu.mapapi.map;

public class MapPoi {
}
