/*
 * Starts app downloads and shows their notifications. startDownload takes one of four paths: it
 * launches an installed package, opens an already-downloaded file in the package installer, reuses
 * a DownloadThread found in the static tasks map keyed by package name, or creates and registers a
 * new one. Threads report back through the DownloadHandler built for this controller, which uses
 * calcPercent and calls showFinishedNotification when a download ends. The single Notification
 * object made in the constructor is shared and changed by each finished-notification call, with
 * notificationId set beforehand by the handler.
 */
package cn.selnetix.fu.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import cn.selnetix.fu.helper.AppUtils;

public final class DownloadController {
	Context context; // 调用方传入的上下文对象
	String savePath; // 下载后存放的路径
	private String url; // 下载地址
	private String fileName; // 文件保存名称
	private String appName; // 下载应用名称
	private File apkFile; // 下载存放的文件
	private String packageName; // 包名

	/**
	 * Static, so every controller sees the same tasks; an entry is added when a thread starts and
	 * removed by the handler on completion, which is how a second startDownload for a package
	 * finds the running one.
	 */
	public static HashMap<String, DownloadThread> tasks = new HashMap<String, DownloadThread>(); // 当前任务集合

	private Context appContext;
	private NotificationManager notificationManager; // 通知管理器
	private Notification notification; // 通知对象

	private boolean isSdcard = true; // 当前是否存在SDCard
	/**
	 * The handler overwrites this with the package name's hash before each finished notification,
	 * so different packages post separate notifications.
	 */
	int notificationId = 8888; // 默认通知编号

	public DownloadController(Context context) {
		this.context = context;
		appContext = context.getApplicationContext();

		try {
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			Intent noticeIntent = new Intent(appContext, RemoteViews.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					appContext, 0, noticeIntent, 0);
			// appName is still null here because startDownload has not run yet; the text is
			// replaced when the finished notification is built.
			notification.setLatestEventInfo(appContext, appName, "下载中..." + "0%",
					pendingIntent);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager = (NotificationManager) appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理下载线程发回的消息
	 */
	private Handler handler = new DownloadHandler(this);

	/**
	 * 开始下载应用
	 * 
	 * @param packageName
	 *            包名
	 * @param appName
	 *            应用名称
	 * @param url
	 *            下载地址
	 */
	public final void startDownload(String packageName, String appName, String url) {
		this.packageName = packageName;
		this.appName = appName;
		this.url = url;

		final PackageManager pm = appContext.getPackageManager();
		Intent intent = null;
		final boolean isPackageInstalled = AppUtils.isPackageInstalled(appContext, packageName);

		if (!isPackageInstalled) { //未安装应用进行下载
			int s = this.url.lastIndexOf("/");
			fileName = this.url.substring(s+1);

			isSdcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

			savePath = AppUtils.getDownloadDir(appContext);
			// Plain concatenation: "dir/" + "b.apk" gives "dir/b.apk", while a directory without a
			// trailing separator would merge with the name.
			String path = savePath + fileName; //文件存储位置

			if (!tasks.containsKey(packageName)) {
				// Every ".apk" is removed from the path, so "dir/b.apk" is looked up as "dir/b";
				// showFinishedNotification strips the same way, so both refer to one file.
				apkFile = new File(path.replace(".apk", ""));

				if (apkFile.exists()) { //文件已下载完成，直接打开
					// 添加应用为已下载状态
					AppUtils.markDownloadPackage(packageName, context);
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://"
							+ apkFile.getAbsolutePath()),
							"application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(intent);

					return;
				}
			}

			// The finished-file check above runs only when no task exists for the package; once
			// one exists, its state picks the branch here.
			if (tasks.containsKey(packageName) &&
					tasks.get(packageName).getState() == DownloadState.DOWNLOADING) { //已经在下载中的任务，中止
				Toast.makeText(appContext, "正在下载中...", Toast.LENGTH_SHORT).show();

			} else if (tasks.containsKey(packageName) &&
					tasks.get(packageName).getState() != DownloadState.DOWNLOADING) { //排队中的任务，启动
				try {
					DownloadThread thread = tasks.get(this.packageName);

					if (thread != null) {
						// The stored thread is reused; no new thread or map entry is created for
						// this package in this branch.
						thread.pause();
					}

					Toast.makeText(appContext, "开始下载,请稍候...", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else { //新创建任务
				// The int argument reports the storage check as 1 when external storage is mounted
				// and 0 otherwise.
				DownloadThread thread = new DownloadThread(appContext, this.url,
						savePath, this.packageName, this.fileName, handler,
						isSdcard ? 1 : 0, appName);

				// 开始下载任务
				thread.init();
				DownloadThread.prepare(appContext);
				thread.start();

				// The package name is the key the handler later removes when the download
				// completes.
				tasks.put(this.packageName, thread);

				Toast.makeText(appContext, "开始下载,请稍候...", Toast.LENGTH_SHORT)
						.show();
			}
		} else { //直接打开应用
			intent = new Intent();
			intent = pm.getLaunchIntentForPackage(packageName);
			appContext.startActivity(intent);
		}
	}

	public static int calcPercent(int completedSize, int totalSize) {
		int percent = 0;

		if (totalSize > 0) {
			// Multiplying by 100L keeps the product in long so large byte counts don't overflow
			// int; the division truncates before rounding, so 512 of 1024 gives 50 and 1023 of
			// 1024 gives 99. A totalSize of zero or less yields 0.
			percent = Math.round(completedSize * 100L / totalSize);
		}

		return percent;
	}

	/**
	 * 显示下载完成的通知
	 * 
	 * @param path
	 *            路径
	 * @param appName
	 *            应用名称
	 * @param packageName
	 *            包名
	 */
	public final void showFinishedNotification(String path, String appName, String packageName) {
		// Stripping ".apk" matches the file name that startDownload checks for.
		path = path.replace(".apk", "");
		Class<?> receiver = AppUtils.getReceiverClass(appContext);

		// With a receiver class available, a tap sends a broadcast carrying the path, title and
		// package; otherwise it opens the file directly in the package installer.
		if (receiver != null) {
			Intent intent = new Intent(appContext, receiver);
			intent.setAction(new String("sinstapp"));
			intent.putExtra("pathUrl", path);
			intent.putExtra("packagetitle", appName);
			intent.putExtra("packagename", packageName);
			// The ongoing flag replaces auto-cancel here, so unlike the other branch this
			// notification is not dismissed by a tap.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.icon = android.R.drawable.stat_sys_download_done;

			// Using notificationId as the request code keeps each package's PendingIntent
			// distinct, and FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					appContext, notificationId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification
					.setLatestEventInfo(appContext, appName, appName + "下载已完成"
							+ "\t" + "点击安装", pendingIntent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			intent.setDataAndType(Uri.parse("file://" + path),
					"application/vnd.android.package-archive");
			notification.icon = android.R.drawable.stat_sys_download_done;
			PendingIntent pendingIntent = PendingIntent.getActivity(appContext, notificationId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(appContext, appName, appName
					+ "下载已完成" + "\t" + "点击安装", pendingIntent);
		}
		notificationManager.notify(notificationId, notification);
	}
}
