/*
 * Runs three scenarios in one Robolectric application, in a fixed order: the ad dialog from
 * HostActivity, Pa, then an address look-up that is followed by a new ad load. All three go
 * against a single AdServerStandIn, whose request log is the shared state. Scenarios wait on that
 * log through logged and await, and await keeps idling the main looper so that work posted to it
 * from background threads runs. The finally block prints the log and stops the server even when a
 * scenario throws.
 */
package cn.selnetix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.selnetix.ads.Config;
import cn.selnetix.ads.EncodedAssets;
import cn.selnetix.ads.Pa;
import cn.selnetix.ads.Pm;
import cn.selnetix.ads.Pr;
import cn.selnetix.ads.dialog.AdDialog;
import cn.selnetix.ads.dialog.WebAdDialog;
import cn.selnetix.fu.data.AdList;
import cn.selnetix.fu.helper.AppUtils;
import cn.selnetix.fu.loader.AddressLookupTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.AdServerStandIn;

/**
 * Runs the example host app under Robolectric, its host here, on the stand-in and the sample data
 * in example/data, and prints what happens: the listener callbacks, what the ad screens show, and
 * the requests the stand-in received. Start it with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    private AdServerStandIn standIn;

    @Test
    public void run() throws Exception {
        standIn = new AdServerStandIn(Integer.parseInt(Config.server.replaceAll(".*:", "")),
                new File("example/data/ads.json"), new File("example/data/files"), new File("example/data/places.tsv"));
        System.out.println("[example] stand-in at " + standIn.base + ", Config.adUrl = " + Config.adUrl);
        try {
            showInDialog();
            showInPa();
            lookUpAddress();
        } finally {
            System.out.println("[example] the stand-in received:");
            for (String line : standIn.log) {
                System.out.println("[example]   " + line);
            }
            standIn.stop();
        }
    }

    private void showInDialog() throws Exception {
        // setup() runs HostActivity.onCreate, which starts the load; the dialog appears only after
        // the success callback calls show.
        Robolectric.buildActivity(HostActivity.class).setup();
        await("the ad dialog", () -> ShadowDialog.getLatestDialog() instanceof AdDialog);
        AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
        ViewGroup flipper = (ViewGroup) dialog.findViewById(141972480);
        System.out.println("[example] ad dialog showing: " + dialog.isShowing() + ", ads: " + flipper.getChildCount());
        // Decodes the same placeholder resource the dialog uses, so describe can tell, through
        // sameAs, an image still waiting from a fetched one.
        Bitmap placeholder = ((BitmapDrawable) AppUtils.decodeBitmapDrawable(EncodedAssets.pngDialogDefault)).getBitmap();
        for (int i = 0; i < flipper.getChildCount(); i++) {
            System.out.println("[example]   ad " + (i + 1) + ": " + describe(image(flipper, i), placeholder));
        }
        await("the shown report", () -> logged("POST /shown"));

        // The child at index 2 is taken as the GIF ad; its drawable must be a BitmapDrawable, or
        // the cast below throws.
        ImageView gif = image(flipper, 2);
        StringBuilder colours = new StringBuilder();
        int last = 0;
        // Samples pixel (4, 4) every 20 ms for one second and idles the main looper each time, so
        // frame changes posted to it take effect. Only a colour change is recorded. Because last
        // starts at 0, the first frame is recorded unless its pixel is 0.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            int colour = ((BitmapDrawable) gif.getDrawable()).getBitmap().getPixel(4, 4);
            if (colour != last) {
                colours.append(" #").append(Integer.toHexString(colour));
                last = colour;
            }
        }
        System.out.println("[example] the GIF ad over one second shows frames:" + colours);

        tap(image(flipper, 0));
        await("the web dialog", () -> ShadowDialog.getLatestDialog() instanceof WebAdDialog);
        Dialog web = ShadowDialog.getLatestDialog();
        // The WebView is found by id 88 in the web dialog, and its shadow gives the last URL
        // loaded.
        System.out.println("[example] a tap on the link ad opens the web dialog on "
                + shadowOf((WebView) web.findViewById(88)).getLastLoadedUrl());
        await("the click report", () -> logged("POST /click"));
        web.dismiss();

        // The view with id 141972481 is clicked directly, and the next line prints whether the
        // dialog is still showing.
        dialog.findViewById(141972481).performClick();
        System.out.println("[example] after the close button, ad dialog showing: " + dialog.isShowing());
    }

    private void showInPa() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers 1000 total, free and available blocks for external storage, so StatFs queries
        // on that path return nonzero figures under Robolectric.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Pm.getInstance(app).show(app);
        await("Pa started", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Pa is built from the intent that show recorded, so its extras, including "ads" read
        // after the restart, are the ones Pm set.
        ActivityController<Pa> controller = Robolectric.buildActivity(Pa.class, shadowOf(app).getNextStartedActivity()).setup();
        ViewGroup flipper = (ViewGroup) controller.get().findViewById(141972480);
        System.out.println("[example] Pa started by Pm.show(application context), ads: " + flipper.getChildCount());
        Bitmap placeholder = ((BitmapDrawable) AppUtils.decodeBitmapDrawable(EncodedAssets.pngDefault)).getBitmap();
        for (int i = 0; i < flipper.getChildCount(); i++) {
            System.out.println("[example]   ad " + (i + 1) + ": " + describe(image(flipper, i), placeholder));
        }

        tap(image(flipper, 1));
        // DownloadThread drops ".apk" from the saved name, so "game.apk" is stored as "game" in
        // the download folder.
        File apk = new File(AppUtils.getDownloadDir(app) + "game");
        await("the download report", () -> logged("POST /download"));
        System.out.println("[example] a tap on the app ad downloaded " + apk + ": " + apk.length() + " bytes, the same as the sample: "
                + Arrays.equals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File("example/data/files/game.apk").toPath())));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first notification and throws if the download posted none.
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        System.out.println("[example] notification: " + shadowOf(notification).getContentTitle() + " / " + shadowOf(notification).getContentText());

        // Sending the content intent makes the shadow application record the activity it starts,
        // which the await below picks up.
        notification.contentIntent.send();
        await("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        System.out.println("[example] the notification's intent starts " + install.getAction() + " on " + install.getDataString()
                + " (" + install.getType() + "); notifications left: " + shadowOf(nm).getAllNotifications().size());

        // Delivers PACKAGE_ADDED for com.example.game straight to a new Pr, just as the system
        // broadcast would arrive.
        new Pr().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        await("the install report", () -> logged("POST /install"));
        // stop and restart rerun the activity's lifecycle, and the line after reads the ad list
        // and carousel again.
        controller.stop().restart();
        System.out.println("[example] after PACKAGE_ADDED and a restart, Pa's ad list holds "
                + ((AdList) controller.get().getIntent().getSerializableExtra("ads")).getItems().size() + " ads, its carousel "
                + ((android.view.ViewGroup) controller.get().findViewById(141972480)).getChildCount());
        controller.get().findViewById(141972481).performClick();
    }

    private void lookUpAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AddressLookupTask task = new AddressLookupTask(app);
        task.execute("23.10", "113.30");
        // get blocks for up to 10 seconds and throws TimeoutException if the look-up has not
        // finished.
        String address = (String) task.get(10, TimeUnit.SECONDS);
        System.out.println("[example] address of 23.10,113.30: " + address);
        // Idles the main looper so work the task posted back to it runs before load is called.
        shadowOf(Looper.getMainLooper()).idle();
        // The ads are cached: the host shows them at once, and closing them fetches the next ones.
        Pm.getInstance(app).load(app);
        await("the ad dialog", () -> ShadowDialog.getLatestDialog() instanceof AdDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(141972481).performClick();
        // The next POST /ads line must contain the address found above, which DeviceInfo adds to
        // every request as address=.
        await("the next ad request", () -> logged("POST /ads", address));
    }

    /**
     * Sends DOWN and then UP 40 ms later at the same point (100, 100). The x distance is 0, inside
     * TouchListener's ±30 px, so it counts as a tap rather than a swipe.
     */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * Each carousel child holds its image under id 141972483; a child without that view makes the
     * cast or a later call fail.
     */
    static ImageView image(ViewGroup flipper, int index) {
        return (ImageView) flipper.getChildAt(index).findViewById(141972483);
    }

    /**
     * Three outcomes: a drawable that is not a BitmapDrawable gives "no image"; a bitmap equal to
     * the placeholder gives "placeholder"; anything else gives its size and centre pixel colour.
     */
    static String describe(ImageView view, Bitmap placeholder) {
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return "no image";
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap.sameAs(placeholder)) {
            return "placeholder";
        }
        return "image loaded, " + bitmap.getWidth() + "x" + bitmap.getHeight() + ", colour #"
                + Integer.toHexString(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    private boolean logged(String prefix) {
        // Passes an empty part, which String.contains finds in every line, so only the prefix
        // decides.
        return logged(prefix, "");
    }

    private boolean logged(String prefix, String part) {
        // Holds the log list's monitor while scanning, so a writer that synchronizes on the same
        // list cannot change it mid-scan.
        synchronized (standIn.log) {
            for (String line : standIn.log) {
                if (line.startsWith(prefix) && line.contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks the condition before the deadline, so a condition already true returns at once
     * without idling. Otherwise it idles the main looper and sleeps 20 ms per round for up to 10
     * seconds, then fails with an AssertionError naming what it waited for.
     */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
