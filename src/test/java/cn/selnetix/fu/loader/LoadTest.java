/*
 * Drives Pm.load under Robolectric against an AdServerStandIn and follows one load through its
 * steps: the GET /switch, the POST /ads, the ads and times cached in SettingsPrefs, the banner
 * file kept by AdHistory, and the callback recorded by Recorder. Further tests check that a reply
 * without the ad list reports failure and caches nothing. They also check that a switch status of
 * 0, or no active network, produces no callback.
 */
package cn.selnetix.fu.loader;

import static cn.selnetix.StandIn.await;
import static cn.selnetix.StandIn.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.selnetix.Recorder;
import cn.selnetix.StandIn;
import cn.selnetix.ads.Pm;
import cn.selnetix.fu.helper.AdHistory;
import cn.selnetix.fu.storage.SettingsPrefs;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoadTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Recorder listener = new Recorder();
    private AdServerStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.fresh();
        // Later loads go through Pm.getInstance(ctx), yet the assertions expect this listener to
        // hear them.
        Pm.getInstance(ctx, "load-channel").setAdRequestListener(listener);
    }

    @Test
    public void loadFetchesAndCachesTheAdsThenTellsTheListener() throws Exception {
        Pm.getInstance(ctx).load(ctx);
        await("the listener", () -> !listener.calls.isEmpty());

        assertEquals(Collections.singletonList("getAdStatusSucceed(true)"), listener.calls);
        assertTrue(Pm.getInstance(ctx).isLoaded());
        assertTrue(Pm.enabled);
        assertEquals(1, SettingsPrefs.getInt(ctx, SettingsPrefs.switchFlagKey, 0));
        // The body holds the channel set in setUp and an empty uid and address, since no lookup
        // ran here.
        assertTrue(awaitRequest("POST /ads ").contains("&channel=load-channel&uid=&address=&adCount=4"));
        assertTrue(SettingsPrefs.getString(ctx, SettingsPrefs.adDataKey, "").contains("tk-gif"));
        assertTrue(SettingsPrefs.getLong(ctx, SettingsPrefs.adLoadTimeKey) > 0);
        // The banner named by the ads was fetched during load and can be read back.
        assertTrue(AdHistory.openStream(ctx, standIn.base + "/files/banner.gif") != null);

        // With ads cached, a second load succeeds without asking for the ads again.
        standIn.log.clear();
        Pm.getInstance(ctx).load(ctx);
        await("the second callback", () -> listener.calls.size() == 2);
        assertEquals("getAdStatusSucceed(true)", listener.calls.get(1));
        // Only the switch status is asked for again; the ads come from the cache.
        assertEquals(Collections.singletonList("GET /switch"), standIn.log);
    }

    @Test
    public void anAnswerWithoutTheAdListFails() throws Exception {
        // With no ads, the server answers with an error object that lacks the ad list.
        standIn.ads = Collections.emptyList();
        Pm.getInstance(ctx).load(ctx);
        await("the listener", () -> !listener.calls.isEmpty());
        assertEquals(Collections.singletonList("getAdStatusFail(false)"), listener.calls);
        assertEquals("", SettingsPrefs.getString(ctx, SettingsPrefs.adDataKey, ""));
    }

    @Test
    public void switchOffOrNoNetworkFiresNothing() throws Exception {
        standIn.switchStatus = 0;
        Pm.getInstance(ctx).load(ctx);
        // Waiting for the request and then the stored 0 confirms the switch answer was handled
        // before the absence of callbacks is checked.
        awaitRequest("GET /switch");
        await("the switch status stored", () -> SettingsPrefs.getInt(ctx, SettingsPrefs.switchFlagKey, -1) == 0);
        // The pause and the looper turn give any late callback a chance to show up before
        // asserting there was none.
        Thread.sleep(300);
        StandIn.await("the main looper", () -> true);
        assertFalse(Pm.enabled);
        assertEquals(Collections.singletonList("GET /switch"), standIn.log);
        assertTrue(listener.calls.isEmpty());

        standIn.log.clear();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, load is expected to stop before even asking for the switch
        // status.
        shadowOf(cm).setActiveNetworkInfo(null);
        Pm.getInstance(ctx).load(ctx);
        Thread.sleep(300);
        // On failure the message shows the requests that were logged.
        assertFalse(standIn.log.toString(), standIn.log.contains("GET /switch"));
    }
}
