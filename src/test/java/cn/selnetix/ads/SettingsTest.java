/*
 * Checks that the values written through Pm's static setters are read back through Config,
 * SettingsPrefs and DeviceInfo on the same Context. The first assertions read the defaults, so
 * they rely on an empty store when the test starts. The last part calls Pm.getInstance again with
 * a new channel, and shows which later writes replace the stored values.
 */
package cn.selnetix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import cn.selnetix.fu.helper.AppUtils;
import cn.selnetix.fu.storage.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void whatPmStoresIsWhatConfigReads() {
        Config config = Config.getInstance();
        // With nothing stored, isAffirmAgain is false, getDlmValue gives 3 and getAdCount gives 4.
        assertFalse(config.isAffirmAgain(ctx));
        assertEquals(3, config.getDlmValue(ctx));
        assertEquals(4, config.getAdCount(ctx));

        // The uid given here shows up in DeviceInfo's string below.
        Pm.getInstance(ctx, "chan-1", "uid-9");
        Pm.setAffirmagain(ctx, true);
        Pm.setDlm(ctx, 1);
        Pm.autoC(ctx, true);
        Pm.hInstallApp(ctx, true);
        Pm.setZoclbtn(ctx, 2);
        Pm.showcst(ctx, true);
        // setime is an instance method, so it goes through getInstance(ctx).
        Pm.getInstance(ctx).setime(ctx, 30);

        assertEquals("chan-1", Pm.getChannelId(ctx));
        assertEquals("chan-1", Pm.loadChannelFromStore(ctx));
        assertTrue(config.isAffirmAgain(ctx));
        assertEquals(1, config.getDlmValue(ctx));
        // The setters and getters pair across different names: autoC with isCloseAfterClick,
        // hInstallApp with isHideInstalledApps, setZoclbtn with getLimit, showcst with keyF and
        // setime with keyTime.
        assertTrue(config.isCloseAfterClick(ctx));
        assertTrue(config.isHideInstalledApps(ctx));
        assertEquals(2, config.getLimit(ctx));
        assertTrue(SettingsPrefs.getBoolean(ctx, SettingsPrefs.keyF));
        assertEquals(30, SettingsPrefs.getInt(ctx, SettingsPrefs.keyTime, 0));
        // A device with no IMEI still gives its android id and MAC.
        Settings.System.putString(ctx.getContentResolver(), "android_id", "a1b2");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The MAC reaches the string only in hashed form: the colons are dropped and the letters
        // upper-cased, and that text goes through AppUtils.hashToHex.
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // load fills the static DeviceInfo.instance, so it has to follow the channel and device
        // setup above.
        DeviceInfo.load(ctx);
        assertTrue(DeviceInfo.instance.toString().contains("&channel=chan-1&uid=uid-9&"));
        assertTrue(DeviceInfo.instance.toString().contains("&IMEI=null&MAC=" + AppUtils.hashToHex("AABBCCDDEEFF") + "&"));
        // The stored a1b2 is read back upper-cased.
        assertTrue(DeviceInfo.instance.toString().contains("&AndroidID1=A1B2&"));
        // A string never saved reads as the caller's default.
        assertEquals("plain default", SettingsPrefs.getString(ctx, "never-saved", "plain default"));

        // A later getInstance with a new channel overwrites the stored one.
        Pm.getInstance(ctx, "chan-2");
        assertEquals("chan-2", Pm.loadChannelFromStore(ctx));
        // A time of 0 does not overwrite the stored value: keyTime still reads 30.
        Pm.getInstance(ctx).setime(ctx, 0);
        assertEquals(30, SettingsPrefs.getInt(ctx, SettingsPrefs.keyTime, 0));
    }
}
