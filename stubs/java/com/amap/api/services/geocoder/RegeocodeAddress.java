// Stand-in for the AMap search SDK's reverse geocoding address.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private String formatAddress;
	private String city;

	public RegeocodeAddress(String formatAddress, String city) {
		this.formatAddress = formatAddress;
		this.city = city;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getCity() {
		return city;
	}
}
