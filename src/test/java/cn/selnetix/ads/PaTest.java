/*
 * Robolectric tests that call Pm.show with the Application rather than an Activity, take the
 * Intent that call starts, and build Pa from it. They then check the Recorder's calls, the
 * flipper's children and the requests in standIn's log. setUp must run first: it takes a new
 * standIn and registers the Recorder under a channel id, so later Pm.getInstance(app) calls need
 * none. showInPa is the shared entry point, and it keeps the built Pa in the static field shown so
 * that stopFlipping can cancel its timer after each test.
 */
package cn.selnetix.ads;

import static cn.selnetix.StandIn.await;
import static cn.selnetix.StandIn.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import cn.selnetix.Recorder;
import cn.selnetix.StandIn;
import cn.selnetix.fu.data.AdInfo;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PaTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests compare its calls list with strings such as showAdSucceed(true), in the order the
     * calls arrived.
     */
    private final Recorder listener = new Recorder();
    private AdServerStandIn standIn;
    /**
     * Static so the static helper showInPa can record the Pa it built; it is reset to null after
     * each test.
     */
    private static Pa shown;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.fresh();
        // Giving the channel here lets later calls use the one-argument getInstance.
        Pm.getInstance(app, "pa-channel").setAdRequestListener(listener);
    }

    /** Pm.show on a context that is no activity, and Pa started with the intent it sent. */
    static ActivityController<Pa> showInPa(Application app) {
        // The result of this call can only be seen as an Intent started on the application's
        // shadow.
        Pm.getInstance(app).show(app);
        Intent[] started = new Intent[1];
        // The start may happen off the test thread, so it is polled; the one-element array hands
        // the Intent out of the lambda, which may capture only effectively final locals.
        await("Pa started", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Pa.class.getName(), started[0].getComponent().getClassName());
        // setup() takes the activity through create, start and resume, with the started Intent as
        // its intent.
        ActivityController<Pa> controller = Robolectric.buildActivity(Pa.class, started[0]).setup();
        shown = controller.get();
        return controller;
    }

    /** A screen left open would go on flipping and reporting ads into the next test. */
    @After
    public void stopFlipping() {
        // shown stays null in withoutTheAdListPaFinishes, which never calls showInPa, and timer is
        // checked too before cancel.
        if (shown != null && shown.timer != null) {
            shown.timer.cancel();
        }
        shown = null;
    }

    @Test
    public void showWithoutAnActivityStartsPaWithTheAds() {
        Pa pa = showInPa(app).get();

        assertEquals(Arrays.asList("showAdSucceed(true)"), listener.calls);
        // Three children match the three ads tapped below by index: 0 carries tk-link, 1 tk-app
        // and 2 tk-gif.
        assertEquals(3, pa.viewFlipper.getChildCount());
        // The first shown report names the first ad's token and position 1.
        assertTrue(awaitRequest("POST /shown").endsWith("&source=1&ps=tk-link&pos=1&"));
        assertTrue(Pa.isShowing);
        // ReceiverRegistrar's blank actions still register Pr.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof Pr));

        // With the log cleared, the awaitRequest below can match only a request made after the
        // close.
        standIn.log.clear();
        pa.closeButton.performClick();
        assertTrue(pa.isFinishing());
        assertFalse(Pa.isShowing);
        assertEquals("closeAdSucceed(true)", listener.calls.get(1));
        awaitRequest("POST /ads ");
    }

    @Test
    public void onRestartDropsTheAdsOfInstalledPackages() {
        ActivityController<Pa> controller = showInPa(app);
        Pa.installedPackages.add("com.example.game");
        controller.stop().restart();

        // Three ads less the one for com.example.game leaves two.
        assertEquals(2, controller.get().ads.size());
        // The app ad's view goes with it, so the flipper shows what the list holds.
        assertEquals(2, controller.get().viewFlipper.getChildCount());
        for (Object ad : controller.get().ads) {
            assertFalse("com.example.game".equals(((AdInfo) ad).getPkg()));
        }
        // The restart is also expected to empty the static set, so the package does not carry into
        // other tests.
        assertTrue(Pa.installedPackages.isEmpty());
    }

    @Test
    public void aTapOnPaOpensTheLinkAndAutoCClosesPa() {
        Pm.autoC(app, true);
        Pa pa = showInPa(app).get();
        // A 10-pixel drift between down and up still counts as a tap.
        cn.selnetix.ads.dialog.LinkTapTest.tap(pa.viewFlipper.getChildAt(0).findViewById(141972483), 10);

        assertTrue(listener.calls.contains("clickedAdNotify(true)"));
        // The landing page opens in a dialog, in the WebView found under id 88.
        android.webkit.WebView web = (android.webkit.WebView) ShadowDialog.getLatestDialog().findViewById(88);
        assertEquals(standIn.base + "/files/landing.html", shadowOf(web).getLastLoadedUrl());
        // Pa's click report carries source=1 and a ps field, where the dialog's report in
        // LinkTapTest ends with the bare token.
        assertTrue(awaitRequest("POST /click").endsWith("&source=1&ps=tk-link&"));
        assertTrue(pa.isFinishing());

        // An empty JSON object gives an ad with no flags, the baseline for the checks below.
        AdInfo plain = new AdInfo("{}");
        // With setDlm 4, c_lickflag 0 refuses and the plain ad passes; with 1 the plain ad is
        // refused and d_ownflag 1 passes.
        Pm.setDlm(app, 4);
        assertFalse(Pa.canDirectDownload(pa, new AdInfo("{\"c_lickflag\": 0}")));
        assertTrue(Pa.canDirectDownload(pa, plain));
        Pm.setDlm(app, 1);
        assertFalse(Pa.canDirectDownload(pa, plain));
        assertTrue(Pa.canDirectDownload(pa, new AdInfo("{\"d_ownflag\": 1}")));
    }

    @Test
    public void withAffirmAgainAndAutoCPaClosesOnlyOnceTheDownloadIsConfirmed() {
        Pm.setAffirmagain(app, true);
        Pm.autoC(app, true);
        Pa pa = showInPa(app).get();
        // Child 1 is the app ad, which asks first when affirmagain is set.
        cn.selnetix.ads.dialog.LinkTapTest.tap(pa.viewFlipper.getChildAt(1).findViewById(141972483), 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // Pa must stay open while the question shows.
        assertFalse(pa.isFinishing());

        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitRequest("POST /click");
        // The finish follows the click report and may come later, so it is awaited rather than
        // asserted.
        await("the close", pa::isFinishing);
    }

    @Test
    public void anAtUrlWithoutTheStockBrowserOpensInAnotherViewer() {
        // Called before showInPa, so the tap below finds checkActivities already on.
        cn.selnetix.ads.dialog.LinkTapTest.withoutTheStockBrowser(app);
        Pa pa = showInPa(app).get();
        cn.selnetix.ads.dialog.LinkTapTest.tap(pa.viewFlipper.getChildAt(2).findViewById(141972483), 0);

        Intent intent = shadowOf(pa).getNextStartedActivity();
        // A null component means an implicit VIEW intent, resolved by the system and not aimed at
        // one package.
        assertEquals(null, intent.getComponent());
        assertEquals(standIn.base + "/files/landing.html", intent.getDataString());
        assertTrue(awaitRequest("POST /click").endsWith("&ps=tk-gif&"));
    }

    @Test
    public void withoutTheAdListPaFinishes() {
        // A bare Intent with no ad list; no Pm.show runs, so shown stays null for stopFlipping.
        Pa pa = Robolectric.buildActivity(Pa.class, new Intent(app, Pa.class)).setup().get();
        assertTrue(pa.isFinishing());
        assertEquals(0, pa.viewFlipper.getChildCount());
    }
}
