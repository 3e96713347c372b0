/*
 * Sends a statistics report as a plain GET, with the data appended to the URL as the query and no
 * device info prefix. execute takes the URL and, optionally, a data string. onPreExecute loads
 * DeviceInfo on the calling thread first. doInBackground converts the arguments and hands them to
 * postReport, which logs the reply.
 */
package cn.selnetix.fu.loader;

import android.content.Context;
import android.os.AsyncTask;

import cn.selnetix.ads.DeviceInfo;
import cn.selnetix.fu.helper.AppUtils;

/*
 * 不附带设备参数，以GET方式上报统计
 */
public final class StatReportQuietTask extends AsyncTask {

	private Context context;
	private boolean noPrefix = false;
	
	public StatReportQuietTask(Context context) {
		super();
		this.context = context;
		// Always true after construction, so postReport never takes the device info prefix branch.
		noPrefix = true;
	}
	
	private Void sendReport(String... params) {
		if (null != params) {
			// Any argument count other than one or two sends nothing.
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
			// 获取设备参数
			sb.append(DeviceInfo.instance.toString());
		}
		
		sb.append(data);

		AppUtils.log("log", reportUrl + "?" + sb.toString());
		
		// Network errors are only printed; the task always returns null.
		try {
			String reqParam = sb.toString();
			AppUtils.log("log", 
					AppUtils.httpGet(context, reportUrl + "?" + reqParam));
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
