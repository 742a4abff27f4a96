/*
 * Copies latitude and longitude from a search-service point into a map-model LatLng.
 */
package com.pj.medical.tools;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/** 地图坐标转换 */
public class AMapUtil {

	/** 搜索服务的坐标转为地图坐标 */
	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
