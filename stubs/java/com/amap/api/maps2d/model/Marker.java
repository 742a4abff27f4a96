// Stand-in for the AMap 2D map's marker (not drawn).
package com.amap.api.maps2d.model;

public class Marker {
	private MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public void showInfoWindow() {
	}
}
