package cn.selnetix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.selnetix.fu.storage.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void whatPmStoresIsWhatConfigReads() {
        Config config = Config.getInstance();
        assertFalse(config.isAffirmAgain(ctx));
        assertEquals(3, config.getDlmValue(ctx));
        assertEquals(4, config.getHeartCount(ctx));

        Pm.getInstance(ctx, "chan-1", "uid-9");
        Pm.setAffirmagain(ctx, true);
        Pm.setDlm(ctx, 1);
        Pm.autoC(ctx, true);
        Pm.hInstallApp(ctx, true);
        Pm.setZoclbtn(ctx, 2);
        Pm.showcst(ctx, true);
        Pm.getInstance(ctx).setime(ctx, 30);

        assertEquals("chan-1", Pm.getChannelId(ctx));
        assertEquals("chan-1", Pm.loadChannelFromStore(ctx));
        assertTrue(config.isAffirmAgain(ctx));
        assertEquals(1, config.getDlmValue(ctx));
        assertTrue(config.isCloseAfterClick(ctx));
        assertTrue(config.isSoundEnabled(ctx));
        assertEquals(2, config.getLimit(ctx));
        assertTrue(SettingsPrefs.getBoolean(ctx, SettingsPrefs.keyF));
        assertEquals(30, SettingsPrefs.getInt(ctx, SettingsPrefs.keyTime, 0));
        DeviceInfo.load(ctx);
        assertTrue(DeviceInfo.instance.toString().contains("&channel=chan-1&uid=uid-9&"));

        Pm.getInstance(ctx, "chan-2");
        assertEquals("chan-2", Pm.loadChannelFromStore(ctx));
        Pm.getInstance(ctx).setime(ctx, 0);
        assertEquals(30, SettingsPrefs.getInt(ctx, SettingsPrefs.keyTime, 0));
    }
}
