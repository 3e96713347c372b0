/*
 * Static helpers the SDK shares: network checks, HTTP GET and POST with fixed timeouts, package
 * lookups and launches, values kept in SettingsPrefs, and the ad paths for downloads, shown
 * reports and install events. In the download path, startDownload calls recordSource, which stores
 * report data under the ad's package. When PACKAGE_ADDED arrives, onPackageAdded reads that data
 * back through loadStoredValue and puts it at the front of the install report, but only if
 * AppPrefs also holds an entry for the package. HTTP calls run open, then readAll, then copyBody,
 * and copyBody closes both streams.
 */
package cn.selnetix.fu.helper;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import cn.selnetix.ads.Config;
import cn.selnetix.ads.Pa;
import cn.selnetix.ads.Pr;
import cn.selnetix.fu.data.AdInfo;
import cn.selnetix.fu.download.DownloadController;
import cn.selnetix.fu.loader.StatReportQuietTask;
import cn.selnetix.fu.loader.StatReportTask;
import cn.selnetix.fu.storage.AppPrefs;
import cn.selnetix.fu.storage.InstallPrefs;
import cn.selnetix.fu.storage.LogPrefs;
import cn.selnetix.fu.storage.SettingsPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers of the SDK: network state, HTTP, stored values, reports and the install events
 * that Pr hands on.
 */
public final class AppUtils {

    /**
     * Null, empty and whitespace-only strings all count as blank; for example " " trims to length
     * 0.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it is logged.
        Log.i(tag, String.valueOf(msg));
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 20 dp at density 2.625 is
        // 52.5, plus 0.5 is 53.0, which gives 53.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /** MD5 of the text's UTF-8 bytes, as lower-case hex. */
    public static String hashToHex(String text) {
        try {
            // MD5 always yields 16 bytes, so the result is 32 hex characters. Any exception here
            // is rethrown unchecked, including the one for a null text.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the signed byte non-negative, so -1 prints as "ff"
                // rather than "ffffffff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Request parameters are sent through the same encoding as the stored strings. */
    public static String encryptParam(String param) {
        // Unlike hashToHex, this takes the bytes in the platform's default charset before the
        // Base64 step in Codec.
        return Codec.encode(param.getBytes());
    }

    /** Loads a PNG shipped as a Java resource of this library. */
    public static Drawable decodeBitmapDrawable(String path) {
        // A path without a leading '/' is resolved relative to this class's package, by the rules
        // of Class.getResourceAsStream.
        return new BitmapDrawable(BitmapFactory.decodeStream(AppUtils.class.getResourceAsStream(path)));
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which is why all three
        // callers check for null first.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are in milliseconds: 15 s to connect and 30 s for each read. Nothing is
        // sent until a later call needs the response.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        return conn;
    }

    /** Copies a response's body, or throws on an error status. */
    static void copyBody(HttpURLConnection conn, OutputStream out) throws Exception {
        // Any status of 400 or above becomes an IOException that names the code and the URL. Lower
        // statuses have their body copied.
        if (conn.getResponseCode() >= 400) {
            throw new java.io.IOException("HTTP " + conn.getResponseCode() + " from " + conn.getURL());
        }
        InputStream in = conn.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        // Both streams are closed, including the caller's. Closing the ByteArrayOutputStream in
        // readAll has no effect, so its contents can still be read afterwards.
        in.close();
        out.close();
    }

    static String readAll(HttpURLConnection conn) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyBody(conn, out);
        // The body is always decoded as UTF-8, whatever charset the server declares.
        return out.toString("UTF-8");
    }

    public static String httpGet(Context context, String url) throws Exception {
        return readAll(open(url));
    }

    public static String httpPost(Context context, String url, String body) throws Exception {
        HttpURLConnection conn = open(url);
        // Output must be enabled before getOutputStream. The body is written and closed before
        // readAll asks for the response code.
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        return readAll(conn);
    }

    /** Fetches a URL into a file, through a partial file so that a cut-off fetch leaves none. */
    static void downloadFile(String url, File file) throws Exception {
        File part = new File(file.getPath() + ".part");
        copyBody(open(url), new FileOutputStream(part));
        part.renameTo(file);
    }

    /** The ad switch: 1 when the server lets ads be shown. */
    public static int fetchSwitchFlag(Context context) throws Exception {
        // The body is trimmed and parsed as an int. A body that is not a number throws
        // NumberFormatException to the caller.
        return Integer.parseInt(httpGet(context, Config.switchUrl).trim());
    }

    /** Package names of the apps the user installed (system apps left out). */
    public static List getUserAppPackageNames(Context context) {
        List names = new ArrayList();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // Packages without FLAG_SYSTEM are kept, and so are packages that have no
            // applicationInfo.
            if (info.applicationInfo == null
                    || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                names.add(info.packageName);
            }
        }
        return names;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that case maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The launch intent is null when the package has no launcher entry or is not installed;
        // then nothing is started.
        if (intent != null) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The folder downloads go to, ending with a separator. */
    public static String getDownloadDir(Context context) {
        // The folder is "download" on external storage when it is mounted, otherwise in the app's
        // private files folder. The folder is not created here.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? new File(Environment.getExternalStorageDirectory(), "download")
                : new File(context.getFilesDir(), "download");
        return dir.getPath() + File.separator;
    }

    public static long getAvailableSdcardSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    private static Class findComponent(Context context, int flags, Class base) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
            // With GET_ACTIVITIES the declared activities are searched; with any other flag the
            // receivers are searched.
            ActivityInfo[] components = flags == PackageManager.GET_ACTIVITIES ? info.activities : info.receivers;
            if (components != null) {
                for (ActivityInfo component : components) {
                    // If any declared class fails to load, the exception ends the whole search and
                    // null is returned, even if a later entry would have matched.
                    Class cls = Class.forName(component.name);
                    if (base.isAssignableFrom(cls)) {
                        return cls;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The activity the host declared that is Pa or extends it, or null. */
    public static Class getActivityClass(Context context) {
        return findComponent(context, PackageManager.GET_ACTIVITIES, Pa.class);
    }

    /** The receiver the host declared that is Pr or extends it, or null. */
    public static Class<?> getReceiverClass(Context context) {
        return findComponent(context, PackageManager.GET_RECEIVERS, Pr.class);
    }

    public static String loadStoredValue(String key, Context context) {
        // A key that was never stored gives "".
        return SettingsPrefs.getString(context, key, "");
    }

    /** The channel id the host set. */
    public static String loadChannelId(Context context) {
        return loadStoredValue(SettingsPrefs.keyChannel, context);
    }

    public static void saveChannelId(String channelId, Context context) {
        SettingsPrefs.putValue(context, SettingsPrefs.keyChannel, channelId);
    }

    /** The host's second identifier. */
    public static void saveUniqueId(String uniqueId, Context context) {
        SettingsPrefs.putValue(context, SettingsPrefs.keyH, uniqueId);
    }

    /** Keeps, under the ad's package, the report data its download and install reports carry. */
    public static void recordSource(AdInfo ad, Context context, int source) {
        // The value ends in "&" so that onPackageAdded can append "pkg=..." directly. Source 1
        // with token tk-app stores "source=1&ps=tk-app&"; a later call for the same package
        // replaces it.
        SettingsPrefs.putValue(context, ad.getPkg(), "source=" + source + "&ps=" + ad.getToken() + "&");
    }

    public static void markDownloadPackage(String packageName, Context context) {
        InstallPrefs.save(context, packageName, Boolean.TRUE);
    }

    /**
     * Downloads an ad's app: records where the click came from, checks the space, then hands the
     * package to DownloadController, or opens the file URL when the ad names no package.
     */
    public static void startDownload(AdInfo ad, Context context, int source) {
        double fileSize = 0.0D;
        try {
            // A size that cannot be parsed leaves 0, so the space check below fails only when no
            // bytes are free.
            fileSize = Double.parseDouble(ad.getFileSize());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Space is checked only while external storage is mounted. When free bytes do not exceed
        // the size, a toast is shown and the method returns before anything is recorded.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && getAvailableSdcardSize() <= fileSize) {
            showToast(context, "");
            return;
        }
        // The report data is recorded before either branch, so a later install report can find it.
        recordSource(ad, context, source);
        if (isBlank(ad.getPkg())) {
            openUrl(context, ad.getFileUrl());
        } else {
            new DownloadController(context).startDownload(ad.getPkg(), ad.getTitle(), ad.getFileUrl());
        }
    }

    /**
     * Reports an ad as shown, once per display (LogPrefs holds what was reported, and each display
     * clears it), and hits its monitor URL when it has one.
     */
    public static void reportAppEvent(Context context, AdInfo ad, int position, int source) {
        // The LogPrefs flag is keyed by the ad's token and set before the report, so a second call
        // for the same token returns here.
        if (LogPrefs.isSet(context, ad.getToken())) {
            return;
        }
        LogPrefs.setFlag(context, ad.getToken());
        new StatReportTask(context).execute(Config.shownUrl,
                "source=" + source + "&ps=" + ad.getToken() + "&pos=" + position + "&");
        if (!isBlank(ad.getMonitorUrl())) {
            new StatReportQuietTask(context).execute(ad.getMonitorUrl());
        }
    }

    /** PACKAGE_ADDED: an app that an ad downloaded was installed. */
    public static void onPackageAdded(String packageName, Context context) {
        // Without an AppPrefs entry for the package, nothing is reported and neither list changes.
        if (isBlank(AppPrefs.loadString(context, packageName, ""))) {
            return;
        }
        new StatReportTask(context).execute(Config.installUrl,
                loadStoredValue(packageName, context) + "pkg=" + packageName + "&event=install&");
        Pa.installedPackages.add(packageName);
        Config.userPackages.add(packageName);
        // Removing the AppPrefs entry makes a reinstall of the same package return early at the
        // gate above. The SettingsPrefs report data is kept.
        AppPrefs.remove(context, packageName);
    }

    /** PACKAGE_REMOVED. */
    public static void onPackageRemoved(String packageName, Context context) {
        // Unlike installs, every removal is reported, with no gate and no stored source data.
        new StatReportTask(context).execute(Config.installUrl, "pkg=" + packageName + "&event=remove&");
        Config.userPackages.remove(packageName);
    }

    /** "sinstapp", from the finished-download notification: opens the installer. */
    public static void onInstallRequest(Context context, Intent intent) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(new File(intent.getStringExtra("pathUrl"))),
                "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
        String packageName = intent.getStringExtra("packagename");
        if (packageName != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is cancelled by the id derived from the package name's hashCode.
            nm.cancel(packageName.hashCode());
        }
    }
}
