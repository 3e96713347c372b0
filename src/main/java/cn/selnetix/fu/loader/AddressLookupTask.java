/*
 * Resolves a latitude/longitude pair into an address on a background thread and hands it to
 * DeviceInfo. doInBackground requires exactly two non-empty strings. lookupAddress sends a GET
 * request to the configured address service, builds a "province|city|formatted address" string and
 * caches it with its time in SettingsPrefs. onPostExecute passes the result, possibly empty, to
 * DeviceInfo.setAddress on the UI thread.
 */
package cn.selnetix.fu.loader;

import android.content.Context;
import android.os.AsyncTask;

import cn.selnetix.ads.Config;
import cn.selnetix.ads.DeviceInfo;
import cn.selnetix.fu.helper.AppUtils;
import cn.selnetix.fu.storage.SettingsPrefs;

import org.json.JSONObject;

/*
 * 根据经纬度获取地址信息
 */
public final class AddressLookupTask extends AsyncTask {
	
	private Context context;
	
	public AddressLookupTask(Context context) {
		super();
		this.context = context;
	}
	
	// 根据具体的经纬度，请求服务器，转换出地址
	private String lookupAddress(String latitude, String longitude) {
		// Stays empty on any failure or when the reply has no result object, so callers get an
		// empty string rather than null.
		String address = "";
		try {
			
			String url = Config.addressUrl; // 接口地址
			StringBuilder req = new StringBuilder();
			// The coordinates are appended directly to the configured URL, latitude first and
			// comma-separated, e.g. URL + "39.9,116.4".
			req.append(url + latitude + "," + longitude);
			
			String lbsLog = req.toString();
			AppUtils.log("log", lbsLog);
			
			// 获得城市
			String locStr = AppUtils.httpGet(context, req.toString());
			
			JSONObject locJsonObj = new JSONObject(locStr);
			if (locJsonObj.has("result")) {
				JSONObject resultJsonObj = locJsonObj.getJSONObject("result");
				
				StringBuilder sb = new StringBuilder();
				JSONObject addrJsonObj = resultJsonObj.getJSONObject("addressComponent");
				
				String province = addrJsonObj.optString("province", "");
				String city     = addrJsonObj.optString("city", "");
				String address1 = resultJsonObj.optString("formatted_address", "");
				
				sb.append("");
				sb.append(province + "|");
				sb.append(city + "|");
				sb.append(address1);
				
				SettingsPrefs.putValue(context, SettingsPrefs.addressKey, sb.toString()); // 当前地址信息
				
				address = sb.toString();
				SettingsPrefs.putValue(context, SettingsPrefs.addressTimeKey, System.currentTimeMillis());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		String latitude = "";
		String longitude = "";
		String address = "";
		if (null != params) {
			// copyOf throws ArrayStoreException if any argument is not a String.
			String[] points = java.util.Arrays.copyOf(params, params.length, String[].class);
			if (points.length == 2) {
				latitude = points[0];
				longitude = points[1];
				if (null != latitude && !"".equals(latitude) 
						&& null != longitude && !"".equals(longitude)) {
					address = lookupAddress(latitude, longitude);                                    
				}
			}
		}
		return address;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Runs on the UI thread; result is the empty string whenever the lookup was skipped or
		// failed.
		DeviceInfo.setAddress(context, (String) result);
	}
}
