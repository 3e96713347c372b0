/*
 * Sends a statistics report by POST: the device info string, followed by the optional data, is
 * encrypted by AppUtils.encryptParam and posted to the given URL. The caller passes the URL, and
 * optionally a data string, to execute. onPreExecute makes sure DeviceInfo is loaded before
 * doInBackground reads it.
 */
package cn.selnetix.fu.loader;

import android.content.Context;
import android.os.AsyncTask;

import cn.selnetix.ads.DeviceInfo;
import cn.selnetix.fu.helper.AppUtils;

/*
 * 统计上报任务，参数加密后以POST方式提交
 */
public final class StatReportTask extends AsyncTask {

	private Context context;
	
	/**
	 * Never set to true in this class, so the device info prefix is always added.
	 */
	private boolean noPrefix = false;

	public StatReportTask(Context context) {
		super();
		this.context = context;
	}

	private Void sendReport(String... params) {
		if (null != params) {
			// With only a URL, the body is the device info alone; any argument count other than
			// one or two sends nothing.
			if (params.length == 1) {
				postReport(params[0], "");
			} else if (params.length == 2) {
				postReport(params[0], params[1]);
			}
		}
		return null;
	}

	private void postReport(String reportUrl, String data) {
		StringBuilder sb = new StringBuilder();

		if (!noPrefix) {
			sb.append(DeviceInfo.instance.toString()); // 获取设备参数
		}

		sb.append(data);

		AppUtils.log("log", reportUrl + "?" + sb.toString());

		String reqParam = null;
		// Failures in encryption or posting are only printed, and nothing is retried.
		try {
			reqParam = "";
			reqParam = reqParam + AppUtils.encryptParam(sb.toString()) + "";
			AppUtils.log("log", "" + reportUrl + "?" + reqParam); // 加密后的参数
			AppUtils.log("log", AppUtils.httpPost(context, reportUrl, reqParam));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// execute(url, data) hands in an Object[], not a String[].
		return sendReport(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (null == DeviceInfo.instance) {
			// 加载设备信息
			DeviceInfo.load(context);
		}
	}
}
