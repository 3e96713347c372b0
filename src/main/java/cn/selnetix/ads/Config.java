package cn.selnetix.ads;

import android.content.Context;

import cn.selnetix.fu.storage.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Server addresses and the settings a host makes through Pm. Every setting is kept in
 * SettingsPrefs, so a value set through Pm is what its reader here gives back.
 */
public final class Config {

    /** One setting names the server: the system property selnetix.server. */
    public static String server = System.getProperty("selnetix.server", "http://127.0.0.1:8080");

    public static String adUrl = server + "/ads";
    public static String reportUrl = server + "/click";
    public static String REPORT_URL = server + "/download";
    public static String switchUrl = server + "/switch";
    public static String shownUrl = server + "/shown";
    public static String installUrl = server + "/install";
    public static String addressUrl = server + "/geocoder?location=";

    /** Package names of the user's installed apps; SwitchFlagThread fills it. */
    public static List userPackages = new ArrayList();

    private static Config instance;

    public static Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    public void setAffirmAgain(boolean v, Context c) {
        SettingsPrefs.putBoolean(c, SettingsPrefs.keyA, v);
    }

    /** Whether a download is confirmed by the user first. */
    public boolean isAffirmAgain(Context c) {
        return SettingsPrefs.getBoolean(c, SettingsPrefs.keyA);
    }

    public void setDlmValue(int v, Context c) {
        SettingsPrefs.putValue(c, SettingsPrefs.keyB, Integer.valueOf(v));
    }

    /** Download mode: 1 wifi, 2 mobile, 3 either, 4 always. */
    public int getDlmValue(Context c) {
        return SettingsPrefs.getInt(c, SettingsPrefs.keyB, 3);
    }

    public void setCloseAfterClick(boolean v, Context c) {
        SettingsPrefs.putBoolean(c, SettingsPrefs.keyC, v);
    }

    /** Whether the ad screen closes after a click. */
    public boolean isCloseAfterClick(Context c) {
        return SettingsPrefs.getBoolean(c, SettingsPrefs.keyC);
    }

    public void setHideInstalledApps(boolean v, Context c) {
        SettingsPrefs.putBoolean(c, SettingsPrefs.keyD, v);
    }

    /** Whether ads of apps already installed are left out. */
    public boolean isHideInstalledApps(Context c) {
        return SettingsPrefs.getBoolean(c, SettingsPrefs.keyD);
    }

    public void setZoclbtnValue(int v, Context c) {
        SettingsPrefs.putValue(c, SettingsPrefs.keyE, Integer.valueOf(v));
    }

    /** 2 lets the back key close the ad. */
    public int getLimit(Context c) {
        return SettingsPrefs.getInt(c, SettingsPrefs.keyE, 0);
    }

    public void setShowEnabled(boolean v, Context c) {
        SettingsPrefs.putBoolean(c, SettingsPrefs.keyF, v);
    }

    /** Ads shown on one screen. */
    public int getAdCount(Context c) {
        return SettingsPrefs.getInt(c, SettingsPrefs.keyG, 4);
    }
}
