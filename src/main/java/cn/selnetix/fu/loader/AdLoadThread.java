/*
 * Fetches ad data in the background. It builds a request from the device info string plus a fixed
 * ad count, encrypts it and posts it to the ad URL. If the reply holds the ad array, it caches the
 * reply and the load time in SettingsPrefs and records each entry in AdHistory. Only a thread
 * built with the constructor that takes a flag byte posts code 1 or 2 to AdLoadHandler, which
 * reports the outcome to Pm.
 */
package cn.selnetix.fu.loader;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.selnetix.ads.Config;
import cn.selnetix.ads.DeviceInfo;
import cn.selnetix.fu.helper.AdHistory;
import cn.selnetix.fu.helper.AppUtils;
import cn.selnetix.fu.storage.SettingsPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 拉取广告数据线程
 */
public final class AdLoadThread extends Thread {
	
	/**
	 * Set only by the constructor that takes a flag byte; the byte's value is not read.
	 */
	private boolean notifyResult; // 是否发送结果消息
	
	Context context; // 上下文
	
	// 消息处理器
	private Handler handler = new AdLoadHandler(this);
	
	public AdLoadThread(Context context) {
		this.context = context;
		if (null == DeviceInfo.instance) {
			DeviceInfo.load(context); // 加载，抓取设备信息数据
		}
	}
	public AdLoadThread(Context context, byte notifyFlag) {
		this.context = context;
		notifyResult = true;
		if (null == DeviceInfo.instance) {
			DeviceInfo.load(context); // 加载，抓取设备信息数据
		}
	}
	public AdLoadThread() {
	}
	
	@Override
	public void run() {
	
		synchronized (this) {
			// The package list is refreshed only when it exists but is empty; a null list stays
			// null.
			if (null != Config.userPackages && Config.userPackages.isEmpty()) {
				// 获取用户安装的应用包名列表
				Config.userPackages = AppUtils.getUserAppPackageNames(context);
			}
			
			try {
				StringBuilder builder = new StringBuilder();
				builder.append(DeviceInfo.instance.toString()); // 获取设备参数
				builder.append("adCount=4"); // 广告个数
				
				AppUtils.log("log", Config.adUrl+ "?" + builder.toString());
				
				String postStr = "";
				postStr = postStr + AppUtils.encryptParam(builder.toString()) + "";
				
				AppUtils.log("log", Config.adUrl+ "?" + postStr);
				
				// POST提交请求，并返回结果
				String resData = AppUtils.httpPost(context, Config.adUrl, postStr);
				AppUtils.log("log", resData);
				
				// Any network, encryption or parse failure lands in the catch, which reports
				// failure (code 2) when notification is on.
				JSONObject mainObj = new JSONObject(resData);
				if (mainObj.has("")){
					SettingsPrefs.putValue(context, SettingsPrefs.adDataKey, resData);  // 服务器返回的广告数据
					
					SettingsPrefs.putValue(context, SettingsPrefs.adLoadTimeKey, System.currentTimeMillis()); // 拉取广告的时间
					JSONArray adArr = mainObj.getJSONArray("");
					AdHistory adHistory = new AdHistory(context);
					for (int i = 0; i < adArr.length(); i ++){
						// Each entry's field value is recorded, defaulting to an empty string when
						// the field is absent.
						adHistory.add(adArr.getJSONObject(i).optString("",""));
					}
					if (notifyResult) {
						handler.sendEmptyMessage(1);
					}
				}
				else{
					if (notifyResult) {
						handler.sendEmptyMessage(2);
					}
				}
				Log.i("log", "get success...");
			} catch (Exception e2) {
				Log.i("log", "get error...");
				e2.printStackTrace();
				if (notifyResult) {
					handler.sendEmptyMessage(2);
				}
			}				
		}
	}
}
