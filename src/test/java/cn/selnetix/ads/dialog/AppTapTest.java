/*
 * Tests what a tap on the app ad, flipper child 1 of an AdDialog, leads to. The tap can download
 * the APK from standIn into the download directory, report the click and the download, and post a
 * notification whose tap sends a broadcast. It can also launch an app that is already installed,
 * or resume a partial download from its DownloadDb record. setUp gives Robolectric's StatFs room
 * on external storage, then shows the dialog on a plain Activity; stopRotation cancels the
 * dialog's timer afterwards. The expected bytes come from example/data/files/game.apk, and
 * downloaded() names the file a finished download should leave.
 */
package cn.selnetix.ads.dialog;

import static cn.selnetix.StandIn.await;
import static cn.selnetix.StandIn.awaitRequest;
import static cn.selnetix.ads.dialog.LinkTapTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import cn.selnetix.Recorder;
import cn.selnetix.StandIn;
import cn.selnetix.ads.Config;
import cn.selnetix.ads.Pm;
import cn.selnetix.fu.download.DownloadController;
import cn.selnetix.fu.download.DownloadDb;
import cn.selnetix.fu.download.DownloadState;
import cn.selnetix.fu.download.DownloadThread;
import cn.selnetix.fu.helper.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppTapTest {

    /**
     * Read once when the class loads; if the file is missing, the RuntimeException makes the class
     * fail to initialise, so none of its tests run.
     */
    static final byte[] APK = readApk();
    private final Recorder listener = new Recorder();
    private AdServerStandIn standIn;
    private Activity activity;
    private AdDialog dialog;

    static byte[] readApk() {
        try {
            return Files.readAllBytes(new File("example/data/files/game.apk").toPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.fresh();
        // The device has room for the download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Pm.getInstance(activity, "app-channel").setAdRequestListener(listener);
        Pm.getInstance(activity).show(activity);
        // The dialog appears asynchronously, so the latest dialog is polled until it is an
        // AdDialog.
        await("the ad dialog", () -> ShadowDialog.getLatestDialog() instanceof AdDialog);
        dialog = (AdDialog) ShadowDialog.getLatestDialog();
    }

    static File downloaded(Context ctx) {
        // This is plain concatenation, so getDownloadDir must end with a separator; the finished
        // file is named game, without the .tmp the part file had.
        return new File(AppUtils.getDownloadDir(ctx) + "game");
    }

    /** A screen left open would go on flipping and reporting ads into the next test. */
    @After
    public void stopRotation() {
        if (dialog.rotationTimer != null) {
            dialog.rotationTimer.cancel();
        }
    }

    @Test
    public void aTapOnAnAppAdDownloadsItReportsItAndPostsTheNotification() throws Exception {
        // dx 0 is a tap with no movement.
        tap(dialog.flipper.getChildAt(1).findViewById(141972483), 0);

        assertTrue(listener.calls.contains("clickedAdNotify(true)"));
        // The click report ends with the bare token.
        assertTrue(awaitRequest("POST /click").endsWith("&tk-app&"));
        assertTrue(awaitRequest("POST /download").endsWith("&source=1&ps=tk-app&"));
        // The whole file is compared, so a download with a single byte out of place fails here.
        assertArrayEquals(APK, Files.readAllBytes(downloaded(activity).toPath()));
        // A finished download leaves no entry in the static task map.
        assertTrue(DownloadController.tasks.isEmpty());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the package name's String.hashCode.
        Notification notification = shadowOf(nm).getNotification("com.example.game".hashCode());
        // getSavedIntent gives the intent the PendingIntent wraps: a broadcast with action
        // sinstapp that carries the file path in pathUrl.
        Intent broadcast = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isBroadcastIntent());
        assertEquals("sinstapp", broadcast.getAction());
        assertEquals(downloaded(activity).getPath(), broadcast.getStringExtra("pathUrl"));

        // Downloaded already: the installer opens at once.
        new DownloadController(activity).startDownload("com.example.game", "Game", standIn.base + "/files/game.apk");
        // The install start is recorded on the Application's shadow.
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + downloaded(activity).getPath(), install.getDataString());
    }

    @Test
    public void withAffirmAgainADialogAsksFirst() {
        Pm.setAffirmagain(activity, true);
        // Kept so the test can check later that closing the question left a different Timer in
        // rotationTimer.
        Timer rotation = dialog.rotationTimer;
        tap(dialog.flipper.getChildAt(1).findViewById(141972483), 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The title and the negative button's text are compared with the escaped strings exactly
        // as written.
        assertEquals("\u63d0\u793a", shadowOf(confirm).getTitle().toString());
        assertEquals("\u53d6\u6d88", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StandIn.await("the dismissal", () -> !confirm.isShowing());
        assertNotSame(rotation, dialog.rotationTimer);
        // A cancel must send no click report.
        assertFalse(standIn.log.stream().anyMatch(l -> l.startsWith("POST /click")));

        // With autoC the ad closes once the answer is given, not while the question shows.
        Pm.autoC(activity, true);
        tap(dialog.flipper.getChildAt(1).findViewById(141972483), 0);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // With autoC set, the ad dialog stays up while the question is open.
        assertTrue(dialog.isShowing());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitRequest("POST /download");
        // By the time the download report is seen, the file exists and the ad dialog has closed.
        assertTrue(downloaded(activity).exists());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anInstalledAppIsLaunched() {
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        // An activity with a MAIN and LAUNCHER filter, so that a launch intent for the package can
        // resolve.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The package is also added to Config's static userPackages set, alongside the package
        // manager entry.
        Config.userPackages.add("com.example.game");

        tap(dialog.flipper.getChildAt(1).findViewById(141972483), 0);
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        // Launching the app starts no download.
        assertTrue(DownloadController.tasks.isEmpty());
    }

    @Test
    public void aDownloadCutOffGoesOnFromItsRecordAndASecondTapWhileItRunsOnlyToasts() throws Exception {
        // Half the APK is written to game.tmp and saveTask is given half and APK.length, so a
        // 1000-byte APK would resume from byte 500.
        int half = APK.length / 2;
        File dir = new File(AppUtils.getDownloadDir(activity));
        dir.mkdirs();
        FileOutputStream part = new FileOutputStream(new File(dir, "game.tmp"));
        part.write(Arrays.copyOf(APK, half));
        part.close();
        String url = standIn.base + "/files/game.apk";
        new DownloadDb(activity).saveTask("com.example.game", "Game", url, 0, half, APK.length, 1,
                new File(dir, "game.tmp").getPath());

        new DownloadController(activity).startDownload("com.example.game", "Game", url);
        // The logged GET ends with its Range header, so endsWith checks the offset the download
        // resumes from.
        assertTrue(awaitRequest("GET /files/game.apk").endsWith("Range: bytes=" + half + "-"));
        awaitRequest("POST /download");
        assertArrayEquals(APK, Files.readAllBytes(downloaded(activity).toPath()));

        // A server that never answers keeps a download running.
        try (ServerSocket silent = new ServerSocket(0)) {
            DownloadThread running = new DownloadThread(activity, "http://127.0.0.1:" + silent.getLocalPort() + "/x.apk",
                    dir.getPath() + "/", "com.example.other", "x.apk", new android.os.Handler(), 1, "Other");
            running.start();
            // Put into the static task map by hand, so startDownload finds the package already
            // running.
            DownloadController.tasks.put("com.example.other", running);
            // This URL differs from the running thread's; the test expects a toast while that
            // thread is still DOWNLOADING.
            new DownloadController(activity).startDownload("com.example.other", "Other", "http://127.0.0.1:1/x.apk");
            assertEquals("\u6b63\u5728\u4e0b\u8f7d\u4e2d...", ShadowToast.getTextOfLatestToast());
            assertEquals(DownloadState.DOWNLOADING, running.getState());
        }
    }
}
