package cn.selnetix.ads;

import static cn.selnetix.StandIn.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.selnetix.StandIn;
import cn.selnetix.fu.data.AdInfo;
import cn.selnetix.fu.download.DownloadController;
import cn.selnetix.fu.helper.AppUtils;
import cn.selnetix.fu.storage.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AdServerStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.fresh();
    }

    @Test
    public void theFinishedNotificationOpensTheInstaller() throws Exception {
        // The notification is posted directly, without running any download.
        new DownloadController(app).showFinishedNotification("/sdcard/download/game.apk", "Game", "com.example.game");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);

        // Sending the content intent does not start the activity at once, so the test runs the
        // main looper until an activity start is recorded.
        notification.contentIntent.send();
        StandIn.await("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file:///sdcard/download/game", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void packageAddedAndRemovedAreReportedAndFollowed() {
        // What a tap on the app ad leaves: the ad under its package, and its report data.
        AdInfo ad = new AdInfo("{\"p_kg\": \"com.example.game\", \"t_oken\": \"tk-app\"}");
        // These two lines recreate what a tap on the ad leaves behind. The AppPrefs entry passes
        // the install gate, and recordSource stores "source=1&ps=tk-app&".
        AppPrefs.save(app, ad.getPkg(), ad.getRawJson());
        AppUtils.recordSource(ad, app, 1);

        new Pr().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        // The body ends with the stored report data followed by the package and the install event.
        assertTrue(awaitRequest("POST /install").endsWith("&source=1&ps=tk-app&pkg=com.example.game&event=install&"));
        assertTrue(Pa.installedPackages.contains("com.example.game"));
        assertTrue(Config.userPackages.contains("com.example.game"));
        assertEquals("", AppPrefs.loadString(app, "com.example.game", ""));

        // An app that no ad downloaded is not reported.
        standIn.log.clear();
        // com.example.other has no AppPrefs entry, so it is neither reported nor added to the
        // lists.
        new Pr().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        assertFalse(Config.userPackages.contains("com.example.other"));

        new Pr().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        assertTrue(awaitRequest("POST /install").endsWith("&pkg=com.example.game&event=remove&"));
        assertFalse(Config.userPackages.contains("com.example.game"));
        // The log was cleared before com.example.other was added, so a single entry here, the
        // removal, shows that the other package sent nothing.
        assertEquals(1, standIn.log.size());
    }
}
