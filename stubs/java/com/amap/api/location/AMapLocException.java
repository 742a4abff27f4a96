// Stand-in for the AMap location SDK's error state: the fix from the setting never fails (code 0).
package com.amap.api.location;

public class AMapLocException {

	public int getErrorCode() {
		return 0;
	}
}
