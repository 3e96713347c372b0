package cn.selnetix.fu.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.selnetix.fu.helper.AppUtils;

/**
 * Collects device identifiers, each passed through AppUtils.hashToHex, for the query-string form
 * in toString.
 */
public final class DeviceInfo {
    private String androidId;
    private String rawAndroidId;
    private Context context;
    private String imei;
    private String mac;
    private String mac1;
    private String osVersion = "0";

    public DeviceInfo(Context paramContext) {
        this.context = paramContext;
        // One try covers every step. The first exception is printed and skips the rest, leaving
        // later fields null.
        try {
            Context localContext2 = this.context.getApplicationContext();
            String str1 = "phone";
            TelephonyManager localTelephonyManager = (TelephonyManager) localContext2.getSystemService(str1);
            // getDeviceId returns null when unavailable; imei then stays null.
            String str2 = localTelephonyManager.getDeviceId();
            this.imei = str2;
            if (!AppUtils.isBlank(this.imei)) {
                String str3 = AppUtils.hashToHex(this.imei.toUpperCase());
                this.imei = str3;
            }
            Context localContext3 = this.context;
            ContentResolver localContentResolver = localContext3.getContentResolver();
            String str4 = "android_id";
            String str5 = Settings.System.getString(localContentResolver, str4);
            if (!AppUtils.isBlank(str5)) {
                // rawAndroidId keeps the upper-cased value before hashing; androidId gets the
                // hash.
                this.rawAndroidId = str5.toUpperCase();
                String str6 = AppUtils.hashToHex(this.rawAndroidId);
                this.androidId = str6;
            }
            PackageManager localPackageManager = this.context.getPackageManager();
            String str7 = "android.permission.ACCESS_WIFI_STATE";
            Context localContext4 = this.context;
            String str8 = localContext4.getPackageName();
            int i = localPackageManager.checkPermission(str7, str8);
            // Without the permission, mac and mac1 stay null.
            if (i != PackageManager.PERMISSION_GRANTED)
                return;
            Context localContext5 = this.context;
            String str9 = "wifi";
            WifiManager localWifiManager = (WifiManager) localContext5.getSystemService(str9);
            WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
            if (!AppUtils.isBlank(localWifiInfo.getMacAddress())) {
                // mac hashes the address without colons, and mac1 with them. For example,
                // aa:bb:cc:dd:ee:ff is hashed as AABBCCDDEEFF for mac and AA:BB:CC:DD:EE:FF for
                // mac1.
                String str10 = localWifiInfo.getMacAddress().replaceAll(":", "").trim().toUpperCase();
                this.mac = str10;
                String str11 = this.mac;
                String str12 = AppUtils.hashToHex(str11);
                this.mac = str12;
                String str13 = localWifiInfo.getMacAddress().toUpperCase();
                String str14 = AppUtils.hashToHex(str13);
                this.mac1 = str14;
            }
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    @Override
    public final String toString() {
        // Unset fields print as "null". osVersion is always "0" in this class.
        String str1 = "OS=" + this.osVersion + "&";
        String str2 = "IMEI=" + this.imei + "&";
        String str3 = "MAC=" + this.mac + "&";
        String str4 = "MAC1=" + this.mac1 + "&";
        String str5 = "AndroidID=" + this.androidId + "&";
        String str6 = "AndroidID1=" + this.rawAndroidId + "&";
        // TS is taken on each call, so two calls never need to match. The result starts and ends
        // with "&".
        String str7 = "TS=" + System.currentTimeMillis() + "&";
        return "&" + str1 + str2 + str3 + str4 + str5 + str6 + str7;
    }

}
