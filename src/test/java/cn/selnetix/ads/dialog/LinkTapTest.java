/*
 * Tests taps on the link ads in an AdDialog and holds the tap and withoutTheStockBrowser helpers
 * that the other test classes call. tap feeds a view a down, a move and an up at fixed times, so a
 * test picks by dx whether the gesture is a tap or a swipe. A tap on child 0 is expected to open a
 * WebAdDialog on the landing page. Child 2 is expected to start an ACTION_VIEW intent for the
 * stock browser, or, after withoutTheStockBrowser, an implicit intent. The last test checks
 * canDirectDownload against setDlm values and ad flags.
 */
package cn.selnetix.ads.dialog;

import static cn.selnetix.StandIn.await;
import static cn.selnetix.StandIn.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import cn.selnetix.Recorder;
import cn.selnetix.StandIn;
import cn.selnetix.ads.Pm;
import cn.selnetix.fu.data.AdInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LinkTapTest {

    private final Recorder listener = new Recorder();
    private AdServerStandIn standIn;
    private Activity activity;
    private AdDialog dialog;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.fresh();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Pm.getInstance(activity, "tap-channel").setAdRequestListener(listener);
        Pm.getInstance(activity).show(activity);
        await("the ad dialog", () -> ShadowDialog.getLatestDialog() instanceof AdDialog);
        dialog = (AdDialog) ShadowDialog.getLatestDialog();
    }

    /** A touch that moves dx pixels across between down and up. */
    public static void tap(View view, float dx) {
        // The events come at 0, 20 and 40 ms from (100,100), and only x moves: by half of dx, then
        // by all of it, so dx -40 ends at x 60.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100 + dx / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
    }

    /** Starting an activity that is not there throws; another app than the stock browser views http links. */
    public static void withoutTheStockBrowser(Application app) {
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the http scheme is registered, so only http links resolve to this viewer.
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // checkActivities stays on for the rest of the test, so this must come after any start
        // that still needs the stock browser.
        shadowOf(app).checkActivities(true);
    }

    /** A screen left open would go on flipping and reporting ads into the next test. */
    @After
    public void stopRotation() {
        if (dialog.rotationTimer != null) {
            dialog.rotationTimer.cancel();
        }
    }

    @Test
    public void aTapOnALinkAdOpensItInTheWebDialogAndReportsTheClick() {
        // A 10-pixel move still counts as a tap on child 0.
        tap(dialog.flipper.getChildAt(0).findViewById(141972483), 10);

        assertTrue(listener.calls.contains("clickedAdNotify(true)"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebAdDialog);
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(88);
        assertEquals(standIn.base + "/files/landing.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(awaitRequest("POST /click").endsWith("&tk-link&"));
        // The ad dialog stays open under the web dialog.
        assertTrue(dialog.isShowing());

        WebAdDialog page = (WebAdDialog) ShadowDialog.getLatestDialog();
        // closeButton must be visible, not merely present, before it is clicked.
        assertTrue(page.closeButton.isShown());
        page.closeButton.performClick();
        assertFalse(page.isShowing());
    }

    @Test
    public void anAtUrlGoesToTheBrowserAndASwipeIsNoTap() {
        // A 40-pixel move left is a swipe: no click is reported, and the flipper moves to child 1.
        tap(dialog.flipper.getChildAt(0).findViewById(141972483), -40);
        assertFalse(listener.calls.contains("clickedAdNotify(true)"));
        assertEquals(1, dialog.flipper.getDisplayedChild());
        // Both shown reports are expected: pos 1 from the open and pos 2 after the swipe.
        assertTrue(awaitRequest("POST /shown").contains("&ps=tk-link&pos=1&"));
        await("the swiped-to ad's report", () -> standIn.log.stream().anyMatch(l -> l.endsWith("&ps=tk-app&pos=2&")));

        // A 20-pixel move left still counts as a tap, so the swipe cut-off lies above 20 and at
        // most 40 pixels.
        tap(dialog.flipper.getChildAt(2).findViewById(141972483), -20);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(standIn.base + "/files/landing.html", intent.getDataString());
        // An explicit component in the stock browser's package, checked before
        // withoutTheStockBrowser is applied.
        assertEquals("com.android.browser", intent.getComponent().getPackageName());
        assertTrue(awaitRequest("POST /click").endsWith("&tk-gif&"));

        // Without the stock browser another app that views the link opens it.
        withoutTheStockBrowser(activity.getApplication());
        tap(dialog.flipper.getChildAt(2).findViewById(141972483), 0);
        intent = shadowOf(activity).getNextStartedActivity();
        // The fallback intent has no component, so the system resolves it to the registered
        // viewer.
        assertEquals(null, intent.getComponent());
        assertEquals(standIn.base + "/files/landing.html", intent.getDataString());
    }

    @Test
    public void whetherATapCountsFollowsTheModeAndTheFlags() {
        // Three ads parsed from JSON: one with c_lickflag 0, one with no flags and one with
        // d_ownflag 1.
        AdInfo noClick = new AdInfo("{\"c_lickflag\": 0}");
        AdInfo plain = new AdInfo("{}");
        AdInfo own = new AdInfo("{\"d_ownflag\": 1}");
        Pm.setDlm(activity, 4);
        assertFalse(dialog.canDirectDownload(noClick));
        assertTrue(dialog.canDirectDownload(plain));

        Pm.setDlm(activity, 1);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric reports a mobile network here; on it, setDlm 1 refuses the plain ad and
        // setDlm 2 allows it.
        assertEquals(ConnectivityManager.TYPE_MOBILE, cm.getActiveNetworkInfo().getType());
        assertFalse(dialog.canDirectDownload(plain));
        assertTrue(dialog.canDirectDownload(own));
        Pm.setDlm(activity, 2);
        assertTrue(dialog.canDirectDownload(plain));
    }
}
