/*
 * Fetches the server ad switch on a worker thread. It refreshes Config.userPackages, gets the code
 * from AppUtils.fetchSwitchFlag, stores it in SettingsPrefs and enables Pm only for code 1. On
 * failure it retries once if the network is available. In every case it posts the final code to
 * SwitchFlagHandler, which may then start ad loading.
 */
package cn.selnetix.fu.loader;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.selnetix.ads.Config;
import cn.selnetix.ads.Pm;
import cn.selnetix.fu.helper.AppUtils;
import cn.selnetix.fu.storage.SettingsPrefs;

/**
 * 拉取广告开关状态
 */
public final class SwitchFlagThread extends Thread {
	
	Context context; // 上下文
	
	/**
	 * Guards the retry; because it belongs to the instance, each new thread may retry once.
	 */
	private boolean started = false; // 失败后只重试一次
	
	// 消息处理器
	private Handler handler = new SwitchFlagHandler(this);

	public SwitchFlagThread(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	public void run() {

		synchronized (this) {
			// 获取用户安装的应用包名列表
			Config.userPackages = AppUtils.getUserAppPackageNames(context);

			int resCode = 0; // 响应状态码
			try {
				// 向服务器请求接口状态
				resCode = AppUtils.fetchSwitchFlag(context);
				
				// 向配置保存请求的状态信息
				SettingsPrefs.putValue(context, SettingsPrefs.switchFlagKey,  resCode);
				
				if (resCode == 1) {
					// 更新广告管理器状态开关，开启
					Pm.enabled = true;
				} else {
					// 更新广告管理器状态开关，关闭
					Pm.enabled = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("log", "swflag get error");

				// resCode keeps whatever value it had when the first attempt failed, usually 0,
				// unless the retry succeeds.
				if (AppUtils.isNetworkAvailable(context) && !started) {
					started = !started;
					try {
						// 向服务器请求接口状态
						resCode = AppUtils.fetchSwitchFlag(context);
						
						// 向配置保存请求的状态信息
						SettingsPrefs.putValue(context, SettingsPrefs.switchFlagKey,  resCode);
						
						if (resCode == 1) {
							// 更新广告管理器状态开关，开启
							Pm.enabled = true;
						} else {
							// 更新广告管理器状态开关，关闭
							Pm.enabled = false;
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			} finally {
				if (null != handler) {
					// Sent from finally, so the handler runs even after both attempts fail;
					// without a successful fetch, Pm.enabled keeps its previous value.
					handler.sendEmptyMessage(resCode);
				}
			}
		}
	}
}
