package cn.selnetix.ads;

import android.content.Context;

import cn.selnetix.fu.helper.AppUtils;
import cn.selnetix.fu.storage.SettingsPrefs;

/**
 * The device part of every request: the device ids, the host's channel and second id, and the
 * address that the last look-up found.
 */
public final class DeviceInfo {

    public static DeviceInfo instance;

    private final cn.selnetix.fu.data.DeviceInfo device;
    private final Context context;
    private String address = "";

    private DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
        device = new cn.selnetix.fu.data.DeviceInfo(context);
    }

    public static void load(Context context) {
        instance = new DeviceInfo(context);
    }

    public static void setAddress(Context context, String address) {
        if (instance == null) {
            load(context);
        }
        instance.address = address;
    }

    @Override
    public String toString() {
        // Like the device ids' string, this one ends with "&", so a parameter can follow.
        // The channel and the second id are read on each request, so a later Pm.getInstance counts.
        return device.toString() + "channel=" + Pm.getChannelId(context) + "&uid="
                + AppUtils.loadStoredValue(SettingsPrefs.keyH, context) + "&address=" + address + "&";
    }
}
