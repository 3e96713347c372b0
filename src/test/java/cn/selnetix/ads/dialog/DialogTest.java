/*
 * Tests the AdDialog that Pm.show opens on a plain Activity. The checks cover the listener calls,
 * the three ads' colours and layout rules, rotation driven through the handler, the placeholder
 * for an image that fails to load, the refetch of a stale cache, and the back key. show() waits
 * for a dialog other than the latest one before the call and keeps it in shown, so stopRotation
 * can cancel its timer. A test that shows twice leaves only the last dialog in shown.
 */
package cn.selnetix.ads.dialog;

import static cn.selnetix.StandIn.await;
import static cn.selnetix.StandIn.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.selnetix.Recorder;
import cn.selnetix.StandIn;
import cn.selnetix.ads.Pm;
import cn.selnetix.fu.helper.AdHistory;
import cn.selnetix.fu.storage.SettingsPrefs;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    private final Recorder listener = new Recorder();
    private AdServerStandIn standIn;
    private Activity activity;
    private AdDialog shown;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.fresh();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Pm.getInstance(activity, "dialog-channel").setAdRequestListener(listener);
    }

    /**
     * Waits for a new dialog: an earlier one would stand in for it, and this show's task would then
     * run on into the next test.
     */
    private AdDialog show() {
        Object before = ShadowDialog.getLatestDialog();
        Pm.getInstance(activity).show(activity);
        await("the ad dialog", () -> ShadowDialog.getLatestDialog() instanceof AdDialog && ShadowDialog.getLatestDialog() != before);
        shown = (AdDialog) ShadowDialog.getLatestDialog();
        return shown;
    }

    /** A screen left open would go on flipping and reporting ads into the next test. */
    @After
    public void stopRotation() {
        if (shown.rotationTimer != null) {
            shown.rotationTimer.cancel();
        }
    }

    private static int colour(View view, boolean background) {
        // The bitmap comes from the background or, for an ImageView, from its drawable; both casts
        // expect a BitmapDrawable and throw ClassCastException for anything else.
        Bitmap bitmap = ((BitmapDrawable) (background ? view.getBackground() : ((ImageView) view).getDrawable())).getBitmap();
        // The centre pixel, for example (50,50) of a 100 by 100 bitmap, as an ARGB int with alpha
        // ff.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void showOpensTheAdsInADialogAndTheCloseButtonEndsIt() {
        AdDialog dialog = show();

        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("showAdSucceed(true)"), listener.calls);
        assertEquals(3, dialog.flipper.getChildCount());
        assertTrue(awaitRequest("POST /shown").endsWith("&source=1&ps=tk-link&pos=1&"));
        View first = dialog.flipper.getChildAt(0);
        View second = dialog.flipper.getChildAt(1);
        assertEquals(0xff00897b, colour(first.findViewById(141972483), false));
        assertEquals(0xff2e7d32, colour(first.findViewById(141972485), true));
        assertEquals(0xff1565c0, colour(second.findViewById(141972485), true));
        // getRules is indexed by verb, and a boolean rule that is set holds RelativeLayout.TRUE:
        // the first ad centres view 141972485 and the second aligns it right.
        int[] rules = ((RelativeLayout.LayoutParams) first.findViewById(141972485).getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        rules = ((RelativeLayout.LayoutParams) second.findViewById(141972485).getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);

        standIn.log.clear();
        // The close control is looked up on the dialog itself, not inside a flipper child.
        dialog.findViewById(141972481).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("closeAdSucceed(true)", listener.calls.get(1));
        awaitRequest("POST /ads ");
    }

    @Test
    public void adCountCutsTheListAndRotationWrapsToTheFirstAd() throws Exception {
        // Stored as an Integer under keyG before show; two children are expected from the three
        // ads served.
        SettingsPrefs.putValue(activity, SettingsPrefs.keyG, Integer.valueOf(2));
        AdDialog dialog = show();
        assertEquals(2, dialog.flipper.getChildCount());

        // Each message 3 sent by hand is followed by a flip, so the test does not wait on
        // rotationTimer.
        dialog.handler.sendEmptyMessage(3);
        await("the flip", () -> dialog.flipper.getDisplayedChild() == 1);
        await("the second ad's report", () -> standIn.log.stream().anyMatch(l -> l.endsWith("&ps=tk-app&pos=2&")));
        dialog.handler.sendEmptyMessage(3);
        // From the last of the two ads, the next flip wraps back to index 0.
        await("the wrap", () -> dialog.flipper.getDisplayedChild() == 0);
        // The first ad was reported when the dialog opened: once per display.
        Thread.sleep(300);
        assertEquals(2, standIn.log.stream().filter(l -> l.startsWith("POST /shown")).count());
    }

    @Test
    public void anImageNotCachedShowsThePlaceholderUntilItsFetchCallsBack() throws Exception {
        // One ad whose image URL points at missing.png.
        standIn.ads = Arrays.asList("{\"i_mgurl\": \"" + standIn.base + "/files/missing.png\", \"t_oken\": \"tk-missing\"}");
        AdDialog dialog = show();
        // The fetch fails: the placeholder stays.
        Thread.sleep(300);
        // An await whose condition is already true, run after the sleep so the callback has had
        // its turn.
        await("the failed fetch's callback", () -> true);
        // The placeholder colour, read from the ImageView's drawable.
        assertEquals(0xff607d8b, colour(dialog.flipper.getChildAt(0).findViewById(141972483), false));

        Bitmap[] loaded = new Bitmap[1];
        String url = standIn.base + "/files/app.png";
        // An uncached image gives null and reaches the callback later; once fetched, the second
        // call returns it at once, with no callback.
        assertEquals(null, new AdHistory(activity).loadBitmap(url, (bitmap, u) -> loaded[0] = bitmap));
        await("the fetch", () -> loaded[0] != null);
        assertEquals(0xfff9a825, loaded[0].getPixel(1, 1));
        assertTrue(new AdHistory(activity).loadBitmap(url, null) != null);
    }

    @Test
    public void adsCachedOverADayAgoAreFetchedAgainAndTheNewOnesKept() {
        // A load time of 1 lies far over a day in the past, so show has to fetch again.
        SettingsPrefs.putValue(activity, SettingsPrefs.adDataKey, "{\"\": []}");
        SettingsPrefs.putValue(activity, SettingsPrefs.adLoadTimeKey, Long.valueOf(1));
        assertEquals(3, show().flipper.getChildCount());
        awaitRequest("POST /ads ");
        // The refetch writes data holding tk-gif over the cache and moves the load time past 1.
        assertTrue(SettingsPrefs.getString(activity, SettingsPrefs.adDataKey, "").contains("tk-gif"));
        assertTrue(SettingsPrefs.getLong(activity, SettingsPrefs.adLoadTimeKey) > 1);
    }

    @Test
    public void backClosesTheDialogOnlyWithLimitTwo() {
        AdDialog dialog = show();
        // With the default limit, back leaves the dialog up.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // Dismissed by hand, so the second show gets a new dialog.
        dialog.dismiss();

        // The same value that SettingsTest reads through getLimit; with 2, back closes the dialog
        // and reports closeAdSucceed.
        Pm.setZoclbtn(activity, 2);
        dialog = show();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertTrue(listener.calls.contains("closeAdSucceed(true)"));
    }
}
