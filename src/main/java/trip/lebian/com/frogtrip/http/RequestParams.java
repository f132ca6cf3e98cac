/*
 * Collects request parameters as a string-to-string map. Each typed put converts its value with
 * String.valueOf before storing it, and getParams hands out the map so a request can be built from
 * it.
 */
package trip.lebian.com.frogtrip.http;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

import trip.lebian.com.frogtrip.util.SharedPrefs;

public class RequestParams {
	/**
	 * Keys are unique, so putting the same key again replaces its earlier value.
	 */
	private Map<String, String> params = new HashMap<>();
	private Context context;

	public RequestParams(){

	}

	public RequestParams(Context context) {
		this.context = context;
		if (SharedPrefs.loadUser(context) != null) {
		}
	}

	@Override
	public String toString() {
		return "RequestParams{" +
				"map=" + params.toString() +
				'}';
	}

	private static PackageInfo loadPackageInfo(Context context) {
		PackageInfo appPackage = null;
		try {
			// Any failure is printed, and null is returned.
			appPackage = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 16384);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appPackage;
	}

	public Map<String, String> getParams() {
		// Returns the live map, not a copy, so changes made by callers show up in this object.
		return params;
	}

	public void putString(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, String value) {
		putString(key, value);
	}

	public void put(String key, int value) {
		putInt(key, value);
	}

	public void putInt(String key, int value) {
		params.put(key, String.valueOf(value));
	}

	public void putLong(String key, Long value) {
		// A null Long goes through String.valueOf(Object) and is stored as the text "null".
		params.put(key, String.valueOf(value));
	}

	public void putBoolean(String key, boolean value) {
		params.put(key, String.valueOf(value));
	}

	public void putFloat(String key, float value) {
		params.put(key, String.valueOf(value));
	}


	public void putDouble(String key, double value) {
		params.put(key, String.valueOf(value));
	}
}
