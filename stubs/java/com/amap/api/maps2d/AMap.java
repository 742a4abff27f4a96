// Stand-in for the AMap 2D map controller: turning on the my-location layer activates the location source; markers and camera moves are kept but not drawn.
package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	private UiSettings uiSettings = new UiSettings();
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private List<Marker> markers = new ArrayList<Marker>();
	private CameraUpdate camera;

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource locationSource) {
		this.locationSource = locationSource;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			activate();
		} else if (locationSource != null) {
			locationSource.deactivate();
		}
	}

	void activate() {
		if (myLocationEnabled && locationSource != null) {
			// The listener here drops each location it gets, where the real AMap shows it as the
			// my-location point.
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				public void onLocationChanged(Location location) {
				}
			});
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		camera = update;
	}
}
