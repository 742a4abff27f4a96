// Stand-in for the AMap search SDK's reverse geocoding result.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private RegeocodeAddress address;

	public RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
