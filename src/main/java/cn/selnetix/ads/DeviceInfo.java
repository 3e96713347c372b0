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
    private final String channel;
    private final String uniqueId;
    private String address = "";

    private DeviceInfo(Context context) {
        device = new cn.selnetix.fu.data.DeviceInfo(context);
        channel = Pm.getChannelId(context);
        uniqueId = AppUtils.loadStoredValue(SettingsPrefs.keyH, context);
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
        return device.toString() + "channel=" + channel + "&uid=" + uniqueId + "&address=" + address + "&";
    }
}
