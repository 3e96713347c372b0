/*
 * Receives SwitchFlagThread's completion message. When ads are enabled, it either reports cached
 * ad data to Pm as available, or starts a notifying AdLoadThread to fetch the data, whose result
 * then reaches Pm through AdLoadHandler.
 */
package cn.selnetix.fu.loader;

import android.os.Handler;
import android.os.Message;

import cn.selnetix.ads.Pm;
import cn.selnetix.fu.storage.SettingsPrefs;

/*
 * 开关状态消息处理器
 */
final class SwitchFlagHandler extends Handler {

	final SwitchFlagThread loader;

	SwitchFlagHandler(SwitchFlagThread loader) {
		this.loader = loader;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		// The message code is ignored; Pm.enabled, as set by the thread, decides what happens.
		if (Pm.enabled) {  // 开关开启状态
			// 获取本地缓存的广告数据
			String result = SettingsPrefs.getString(loader.context, SettingsPrefs.adDataKey, "");
			
			if ("".equals(result)) { // 无本地广告数据
				new AdLoadThread(loader.context, (byte) 0).start(); // 启动线程，拉取广告数据
			} else {
				Pm.getInstance(loader.context).notifygetAdStatus(true);
			}
		}
	}
}
