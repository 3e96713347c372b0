/*
 * Processes messages from download threads on the looper of the thread that built the controller.
 * Completion is signalled by what 10001 or 10006, or by a 10002 progress message reaching 100
 * percent. It removes the package's task, marks the package as downloaded, starts a report request
 * with the value stored for that package and shows the finished notification.
 */
package cn.selnetix.fu.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.selnetix.ads.Config;
import cn.selnetix.fu.helper.AppUtils;
import cn.selnetix.fu.loader.StatReportTask;

final class DownloadHandler extends Handler {
	final DownloadController controller;

	DownloadHandler(DownloadController controller) {
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Any exception, such as a null package name from a bundle without pkg_name, is caught and
		// printed so the handler keeps running.
		try {
			final Bundle bundle = msg.getData();
			int downloadSize;
			int fileSize; // 已下载和总文件大小
			String pkg = bundle.getString("pkg_name");
			String appName = bundle.getString("title");
			String fileName = bundle.getString("file_name");
			// Set before any case so that showFinishedNotification posts, and keys its
			// PendingIntent, per package.
			controller.notificationId = pkg.hashCode(); // 使用包名的哈希作为状态栏通知ID
			String savePath;

			switch (msg.what) {
				// Completion work runs only while the package is still in tasks; removing it first
				// makes a repeated completion message for the same package do nothing.
				case 10001:
				case 10006:
					// 下载完成
					if (DownloadController.tasks.containsKey(pkg)) {
						// 移除任务
						DownloadController.tasks.remove(pkg);

						// 取得加载ID参数并执行下载完成统计上报
						String impId = AppUtils.loadStoredValue(pkg,
								controller.context);
						// 添加应用为已下载状态
						AppUtils.markDownloadPackage(pkg, controller.context);
						new StatReportTask(controller.context).execute(Config.REPORT_URL,
								impId);

						// 发出本地通知
						savePath = controller.savePath + fileName;
						controller.showFinishedNotification(savePath, appName,
								pkg);
					}
					break;
				case 10002:
					// 下载百分比通知
					downloadSize = bundle.getInt("completed");
					fileSize = bundle.getInt("total");
					int percent = DownloadController.calcPercent(
							downloadSize, fileSize);
					// Progress below 100 percent takes no action here; e.g. 900 of 1000 bytes
					// gives 90 and just breaks.
					if (percent >= 100) { //已完成
						if (DownloadController.tasks.containsKey(pkg)) {
							// 移除任务
							DownloadController.tasks.remove(pkg);

							// 添加应用为已下载状态
							AppUtils.markDownloadPackage(pkg, controller.context);

							// 取得加载ID参数并执行下载完成统计上报
							String impId = AppUtils.loadStoredValue(pkg,
									controller.context);
							new StatReportTask(controller.context).execute(Config.REPORT_URL,
									impId);

							// 发出本地通知
							savePath = controller.savePath + fileName;
							controller.showFinishedNotification(
									savePath, appName, pkg);
						}
						break;
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
