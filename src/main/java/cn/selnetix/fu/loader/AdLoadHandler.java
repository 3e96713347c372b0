/*
 * Turns the result codes posted by AdLoadThread into a success or failure notification on the Pm
 * singleton, using that thread's context.
 */
package cn.selnetix.fu.loader;

import android.os.Handler;
import android.os.Message;

import cn.selnetix.ads.Pm;

// 消息处理
final class AdLoadHandler extends Handler {
	
	final AdLoadThread loader;
	
	AdLoadHandler(AdLoadThread loader) {
		this.loader = loader;
	}
	
	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		// Codes other than 1 and 2 are ignored.
		switch (message.what) {
		case 1: // 获取成功
			Pm.getInstance(loader.context).notifygetAdStatus(true);
			break;
		case 2: // 获取失败
			Pm.getInstance(loader.context).notifygetAdStatus(false);
			break;
		}
	}
}
