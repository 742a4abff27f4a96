// Stand-in for the AMap search SDK's geocoding result (never produced: the app only reverse-geocodes).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
