package cn.selnetix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.selnetix.ads.Config;
import cn.selnetix.ads.EncodedAssets;
import cn.selnetix.ads.dialog.AdDialog;
import cn.selnetix.fu.helper.AppUtils;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        } finally {
            System.out.println("[example] the stand-in received:");
            for (String line : standIn.log) {
                System.out.println("[example]   " + line);
            }
            standIn.stop();
        }
    }

    private void showInDialog() {
        Robolectric.buildActivity(HostActivity.class).setup();
        await("the ad dialog", () -> ShadowDialog.getLatestDialog() instanceof AdDialog);
        AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
        ViewGroup flipper = (ViewGroup) dialog.findViewById(141972480);
        System.out.println("[example] ad dialog showing: " + dialog.isShowing() + ", ads: " + flipper.getChildCount());
        Bitmap placeholder = ((BitmapDrawable) AppUtils.decodeBitmapDrawable(EncodedAssets.pngImageEight)).getBitmap();
        for (int i = 0; i < flipper.getChildCount(); i++) {
            System.out.println("[example]   ad " + (i + 1) + ": " + describe(image(flipper, i), placeholder));
        }
        await("the shown report", () -> logged("POST /shown"));
    }

    static ImageView image(ViewGroup flipper, int index) {
        return (ImageView) flipper.getChildAt(index).findViewById(141972483);
    }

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
        synchronized (standIn.log) {
            for (String line : standIn.log) {
                if (line.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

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
