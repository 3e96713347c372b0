package cn.selnetix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.selnetix.ads.Config;
import cn.selnetix.ads.DeviceInfo;
import cn.selnetix.ads.Pa;
import cn.selnetix.ads.Pm;
import cn.selnetix.fu.download.DownloadController;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.AdServerStandIn;

/** Starts the stand-in once, at the address surefire gives Config, on the example's sample data. */
public final class StandIn {
    private static AdServerStandIn server;
    private static java.util.List<String> sampleAds;

    /** The stand-in with an empty log, and the SDK's process-wide state as at a fresh start. */
    public static AdServerStandIn fresh() throws Exception {
        if (server == null) {
            server = new AdServerStandIn(Integer.parseInt(Config.server.replaceAll(".*:", "")),
                    new File("example/data/ads.json"), new File("example/data/files"), new File("example/data/places.tsv"));
            sampleAds = server.ads;
        }
        server.log.clear();
        server.switchStatus = 1;
        server.ads = sampleAds;
        Pm.enabled = false;
        DeviceInfo.instance = null;
        Config.userPackages = new ArrayList();
        DownloadController.tasks.clear();
        Pa.installedPackages.clear();
        return server;
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the stand-in to log a request that starts with the prefix, and gives it. */
    public static String awaitRequest(String prefix) {
        String[] found = new String[1];
        await("a request " + prefix, () -> {
            synchronized (server.log) {
                for (String line : server.log) {
                    if (line.startsWith(prefix)) {
                        found[0] = line;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }
}
