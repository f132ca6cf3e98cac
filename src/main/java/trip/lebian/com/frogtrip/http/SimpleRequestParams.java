/*
 * Holds request parameters in a string map like RequestParams, but without the put overloads.
 * Numeric and boolean values are converted with String.valueOf before storing, and toString uses
 * the same RequestParams label.
 */
package trip.lebian.com.frogtrip.http;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

public class SimpleRequestParams {
	/**
	 * A repeated key replaces the earlier value.
	 */
	private Map<String, String> params = new HashMap<>();
	private Context context;

	public SimpleRequestParams(){

	}

	public SimpleRequestParams(Context context) {
		this.context = context;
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
			// A failure is printed, and null is returned.
			appPackage = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 16384);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appPackage;
	}

	public Map<String, String> getParams() {
		// The map itself is returned, so callers share its contents.
		return params;
	}

	public void putString(String key, String value) {
	}

	public void putInt(String key, int value) {
		params.put(key, String.valueOf(value));
	}

	public void putLong(String key, Long value) {
		// A null Long is stored as the text "null".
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
