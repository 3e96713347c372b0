/*
 * Loads interstitial ads in the background and shows them when done. doInBackground first uses the
 * server switch flag to decide whether ads are enabled. It then fills adList from the cached reply
 * in SettingsPrefs, or from a fresh POST to the ad URL when the cache is empty, older than 24
 * hours or parses to nothing. onPostExecute wraps the list in AdList and shows it in an AdDialog
 * on a live Activity context; otherwise it starts the configured ad activity in a new task. It
 * also records the first load time.
 */
package cn.selnetix.fu.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import cn.selnetix.ads.Config;
import cn.selnetix.ads.DeviceInfo;
import cn.selnetix.ads.Pm;
import cn.selnetix.fu.data.AdInfo;
import cn.selnetix.fu.data.AdList;
import cn.selnetix.ads.dialog.AdDialog;
import cn.selnetix.fu.helper.AdHistory;
import cn.selnetix.fu.helper.AppUtils;
import cn.selnetix.fu.storage.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SpotAdLoadTask extends AsyncTask {

	private Context context;
	/**
	 * Filled by parseAds on the background thread and read in onPostExecute, which AsyncTask runs
	 * only after doInBackground returns.
	 */
	private List adList = null;
	
	public SpotAdLoadTask(Context context) {
		super();
		this.context = context;
	}
	
	// 获得本地化广告数据
	private String loadLocalAds() {
		boolean fromHttp = false;
		adList = new ArrayList();
		try {
			// The cached flag is read first; only a value of 1 enables ads.
			int flag = SettingsPrefs.getInt(context, SettingsPrefs.switchFlagKey, 0);
			Pm.enabled = flag == 1;
			
			if (!Pm.enabled) {
				// 获得当前系统时间
				long longNow = System.currentTimeMillis();
				// 上次检查开关的时间
				long oldCheckTime = SettingsPrefs.getLong(context, SettingsPrefs.switchCheckTimeKey);
				
				// While ads are disabled, the flag is fetched again only when more than five
				// minutes (300000 ms) have passed since the stored check time. A failed fetch
				// throws into the outer catch and leaves adList empty.
				if (longNow - oldCheckTime > 5 * 60 * 1000) {
					int resCode = AppUtils.fetchSwitchFlag(context);
					Pm.enabled = (resCode == 1);
					SettingsPrefs.putValue(context, SettingsPrefs.switchFlagKey,  resCode);
				}
			}
			
			if (Pm.enabled) {
				// 本地缓存的广告数据
				String localAds = SettingsPrefs.getString(context, SettingsPrefs.adDataKey, "");
				// 上次拉取广告的时间
				long lastLoadTime = SettingsPrefs.getLong(context, SettingsPrefs.adLoadTimeKey);
				
				// 24 * 60 * 60 * 1000 = 86400000 ms, which fits in an int. If the load time reads
				// as 0, the difference exceeds a day, so the data comes from the network.
				if ((System.currentTimeMillis() - lastLoadTime) > 24 * 60 * 60 * 1000) {
					// 设置标志，拉取新的数据
					fromHttp = true;
				}
				
				if (lastLoadTime > 0 && fromHttp) {
					Log.i("log", "time is enough 24 hour ,get from web!");
				}
				
				// 有本地广告数据
				if (!"".equals(localAds) && !fromHttp) { 
					// 解析广告信息
					parseAds(localAds, null);
				} else {
					Log.i("log", "no local spot ad,get from web!");
					loadRemoteAds();
				}
				
				// Goes to the network again when the cache parsed to nothing or the remote load
				// above produced nothing, so one call can make two requests.
				if (adList.isEmpty() && Pm.enabled) {
					loadRemoteAds();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	// 解析广告信息
	private void parseAds(String adData, JSONObject mainObj) {
		try {
			if (null == mainObj) {
				mainObj = new JSONObject(adData);
			}
			if (mainObj.has("")) {
				JSONArray adArr = mainObj.getJSONArray("");
				// With hideInstalled, ads for installed packages are dropped; otherwise they are
				// kept but marked shown. A null Config.userPackages throws a NullPointerException,
				// which parseAds does not catch (it catches only JSONException), so it reaches
				// loadLocalAds' catch.
				boolean hideInstalled = Config.getInstance().isHideInstalledApps(context);
				AdHistory adHistory = new AdHistory(context);
				for (int i = 0; i < adArr.length(); i ++) {
					AdInfo adInfo = new AdInfo(adArr.getString(i));
					if (hideInstalled) { 
						// 跳过已安装的应用
						if (!(Config.userPackages.contains(adInfo.getPkg()))) {
							adList.add(adInfo);
						}
					} else {
						if (Config.userPackages.contains(adInfo.getPkg())) {
							adInfo.markShown();
						}
						adList.add(adInfo);
					}
					// The image URL is recorded in history for every entry, including ones skipped
					// as installed.
					adHistory.add(adInfo.getImageUrl());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	// 从远端服务器加载广告
	private void loadRemoteAds() {
		try {
			if(null == DeviceInfo.instance) {
				DeviceInfo.load(context);
			}
			StringBuilder builder = new StringBuilder();
			builder.append(DeviceInfo.instance.toString());
			// Unlike AdLoadThread's fixed count of 4, the ad count here comes from Config.
			builder.append("adCount=" + Config.getInstance().getAdCount(context));
			String postStr = "";
			postStr = postStr + AppUtils.encryptParam(builder.toString()) + "";
			
			AppUtils.log("log", Config.adUrl + "?" + builder.toString());
			
			String resData = AppUtils.httpPost(context, Config.adUrl, postStr);
			
			JSONObject mainObj = new JSONObject(resData);
			
			// The cache and timestamp are updated only for a reply carrying the ad array, so a bad
			// reply leaves the previous cache in place.
			if (mainObj.has("")) {
				SettingsPrefs.putValue(context, SettingsPrefs.adDataKey, resData);
				SettingsPrefs.putValue(context, SettingsPrefs.adLoadTimeKey, System.currentTimeMillis());
				parseAds(resData, mainObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return  loadLocalAds();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		// Pm.enabled was set in doInBackground; when it is false, nothing is shown and the first
		// load time is not recorded.
		if (Pm.enabled) {
			if (adList != null && !adList.isEmpty() && context != null) {
				// 建立广告list数据包
				AdList adListObj = new AdList();
				adListObj.setItems(adList);
				
				boolean useIntent = true;
				// A dialog needs a live Activity window; a finishing Activity or a non-Activity
				// context falls through to the intent path.
				if (context instanceof Activity) {
					if (!((Activity)context).isFinishing()) {
						final AdDialog dialog = new AdDialog(context);
						dialog.setActivity((Activity)context);
						// 设置插页广告数据
						dialog.setAdList(adListObj);
						dialog.initViews();
						useIntent = false;
					}				
				}
				
				// 无可用的Activity时，开启单独的activity来显示广告
				if (useIntent) {
					try {
						
						Class clsActivity = AppUtils.getActivityClass(context);
						
						if (null != clsActivity) {
							// 建立广告插页窗口组件
							Intent adIntent = new Intent(context, clsActivity);
							adIntent.putExtra("spottype", false);
							// 广告列表数据包
							adIntent.putExtra("ads", adListObj);
							// Needed because the context may not be an Activity, and starting an
							// activity from a non-Activity context requires a new task.
							adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// 启动广告展现组件
							context.startActivity(adIntent);
						}
						else {
							Log.i("log", "no activity config");
						}
					} catch (Exception e) {
						AppUtils.showToast(context, "hava you config ad activity?");
						e.printStackTrace();
					}
				}
			}
			else {
				Log.i("log", "load local ads error...");
			}
			// 记录首次加载的时间
			if (SettingsPrefs.getLong(context, SettingsPrefs.firstLoadTimeKey) == 0) {
				SettingsPrefs.putValue(context, SettingsPrefs.firstLoadTimeKey, System.currentTimeMillis());
			} 
		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
