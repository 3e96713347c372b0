/*
 * Gathers device identifiers when constructed and renders them as an ampersand-joined text. The
 * constructor reads the telephony device id and the android_id setting, and the Wi-Fi MAC address
 * when ACCESS_WIFI_STATE is granted. It upper-cases each value and passes it through
 * AppUtils.hashToHex. toString then joins the results with a timestamp taken at call time. An
 * identifier that could not be read stays null.
 */
package cn.selnetix.fu.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.selnetix.fu.helper.AppUtils;

public final class DeviceInfo {
    private String androidId;
    private String rawAndroidId;
    private Context context;
    private String imei;
    private String mac;
    private String mac1;
    private String osVersion = "0";

    public DeviceInfo(Context context) {
        this.context = context;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.context.getApplicationContext().getSystemService("phone");
            // getDeviceId returns null when unavailable; imei then stays null.
            this.imei = telephonyManager.getDeviceId();
            if (!AppUtils.isBlank(this.imei)) {
                // Upper-casing before hashToHex makes the same id in lower or upper case give the
                // same output.
                this.imei = AppUtils.hashToHex(this.imei.toUpperCase());
            }
            ContentResolver contentResolver = this.context.getContentResolver();
            String id = Settings.System.getString(contentResolver, "android_id");
            if (!AppUtils.isBlank(id)) {
                // rawAndroidId keeps the upper-cased value before hashing and is reported as
                // AndroidID1 next to the hashed AndroidID.
                this.rawAndroidId = id.toUpperCase();
                this.androidId = AppUtils.hashToHex(this.rawAndroidId);
            }
            PackageManager packageManager = this.context.getPackageManager();
            int permission = packageManager.checkPermission("android.permission.ACCESS_WIFI_STATE", this.context.getPackageName());
            // Without the permission, mac and mac1 stay null.
            if (permission != PackageManager.PERMISSION_GRANTED)
                return;
            WifiManager wifiManager = (WifiManager) this.context.getSystemService("wifi");
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (!AppUtils.isBlank(wifiInfo.getMacAddress())) {
                // mac drops the colons before hashing and mac1 keeps them, so "aa:bb:cc:dd:ee:ff"
                // is hashed as "AABBCCDDEEFF" for mac and as "AA:BB:CC:DD:EE:FF" for mac1.
                this.mac = wifiInfo.getMacAddress().replaceAll(":", "").trim().toUpperCase();
                this.mac = AppUtils.hashToHex(this.mac);
                this.mac1 = AppUtils.hashToHex(wifiInfo.getMacAddress().toUpperCase());
            }
            return;
        } catch (Exception e) {
            // An exception leaves the fields assigned before it in place and the later ones null.
            e.printStackTrace();
        }
    }

    @Override
    public final String toString() {
        // osVersion is never assigned after its initialiser, so the text starts "&OS=0&". Null
        // fields print as "null" through string concatenation, for example "IMEI=null&". TS
        // differs on each call.
        String str1 = "OS=" + this.osVersion + "&";
        String str2 = "IMEI=" + this.imei + "&";
        String str3 = "MAC=" + this.mac + "&";
        String str4 = "MAC1=" + this.mac1 + "&";
        String str5 = "AndroidID=" + this.androidId + "&";
        String str6 = "AndroidID1=" + this.rawAndroidId + "&";
        String str7 = "TS=" + System.currentTimeMillis() + "&";
        return "&" + str1 + str2 + str3 + str4 + str5 + str6 + str7;
    }

}
