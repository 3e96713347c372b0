package cn.selnetix.ads;

import android.content.Context;

import cn.selnetix.fu.helper.AppUtils;
import cn.selnetix.fu.loader.SpotAdLoadTask;
import cn.selnetix.fu.loader.SwitchFlagThread;
import cn.selnetix.fu.storage.SettingsPrefs;

/**
 * Main SDK entry point.
 *
 * Typical usage:
 *   Pm.getInstance(this, channelId).setAdRequestListener(listener);
 *   Pm.getInstance(this).load(this);
 */
public class Pm {

    /** Static channel ID — shared across all instances within the same process */
    private static String channelId;

    /** Whether an ad is ready to show */
    private boolean loaded;

    /** Optional callback for ad status events */
    private static AdStatusListener listener;

    /** Singleton instance */
    private static Pm instance;

    public static boolean enabled = false;

    public Pm() {
    }

    /**
     * Get the current channel ID. Checks in-memory cache first, then falls
     * back to persisted storage.
     *
     * @param context app context
     * @return the channel ID
     */
    static String getChannelId(Context context) {
        // Reads storage at most once per process. A stored empty string is cached too, since it is
        // not null.
        if (channelId == null) {
            channelId = AppUtils.loadChannelId(context);
        }
        return channelId;
    }

    /**
     * Store the auto flag in the configuration.
     *
     * @param c app context
     * @param v the flag to store
     */
    public static void autoC(Context c, boolean v) {
        Config.getInstance().setCloseAfterClick(v, c);
    }

    /**
     * Load the channel ID from stored settings.
     *
     * @param context app context
     * @return the stored channelId, or "" if not found
     */
    static String loadChannelFromStore(Context context) {
        // Falls back to "" when the key is absent.
        return SettingsPrefs.getString(context, SettingsPrefs.keyChannel, "");
    }

    /**
     * Get or create the Pm singleton.
     *
     * @param context any context
     * @return the singleton instance
     */
    public static Pm getInstance(Context context) {
        // The context is not used; the one instance is process-wide.
        if (instance == null) {
            instance = new Pm();
        }
        return instance;
    }

    /**
     * Get or create the Pm singleton with a channel ID.
     * The channel ID is also saved for later use.
     *
     * @param context any context
     * @param channelId the channel/media identifier
     * @return the singleton instance
     */
    public static Pm getInstance(Context context, String channelId) {
        if (instance == null) {
            instance = new Pm();
        }
        // The static channel ID is overwritten and saved on every call, even when the instance
        // already existed.
        Context appContext = context.getApplicationContext();
        Pm.channelId = channelId;
        AppUtils.saveChannelId(channelId, appContext);
        return instance;
    }

    /**
     * Get or create the Pm singleton with a channel ID and a second
     * identifier, both saved for later use.
     *
     * @param context any context
     * @param channelId the channel identifier
     * @param uniqueId the second identifier
     * @return the singleton instance
     */
    public static Pm getInstance(Context context, String channelId, String uniqueId) {
        if (instance == null) {
            instance = new Pm();
        }
        // This variant saves both values through the context as passed, not its application
        // context.
        Pm.channelId = channelId;
        AppUtils.saveChannelId(channelId, context);
        AppUtils.saveUniqueId(uniqueId, context);
        return instance;
    }

    public static void hInstallApp(Context c, boolean v) {
        Config.getInstance().setHideInstalledApps(v, c);
    }

    /**
     * Set whether a download must be confirmed by the user first.
     *
     * @param c app context
     * @param v true to ask for confirmation
     */
    public static void setAffirmagain(Context c, boolean v) {
        Config.getInstance().setAffirmAgain(v, c);
    }

    /**
     * Store a positive time value in the settings; values of 0 or less are ignored.
     *
     * @param context app context
     * @param minutes the value to store
     */
    public void setime(Context context, int minutes) {
        if (minutes > 0) {
            SettingsPrefs.putValue(context, SettingsPrefs.keyTime, Integer.valueOf(minutes));
        }
    }

    public static void showcst(Context c, boolean v) {
        Config.getInstance().setShowEnabled(v, c);
    }
    
    /**
     * Set the download mode.
     */
    public static void setDlm(Context c, int v) { Config.getInstance().setDlmValue(v, c); }

    /**
     * Store the zoclbtn value in the configuration.
     */
    public static void setZoclbtn(Context c, int v) { Config.getInstance().setZoclbtnValue(v, c); }

    /** Returns whether an ad is loaded and ready to show */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Begin loading an ad. Checks network connectivity first, then
     * starts the loading thread.
     *
     * @param context app context for network checks and ad loading
     */
    public void load(Context context) {
        // Without a network nothing starts and no listener callback fires.
        if (AppUtils.isNetworkAvailable(context)) {
            new SwitchFlagThread(context).start();
        }
    }

    /**
     * Notify the registered listener that an ad was clicked.
     *
     * @param clicked always true
     */
    public void notifyAdClickedListener(boolean clicked) {
        // The listener is static, so every instance and caller shares it.
        if (listener != null) {
            listener.clickedAdNotify(clicked);
         }
    }

    /**
     * Called by Pa when the full-screen ad is dismissed.
     * Forwards the close event to the registered listener.
     *
     * @param closed always true
     */
    public void notifyAdClosedListener(boolean closed) {
        if (listener != null) {
            listener.closeAdSucceed(closed);
        }
    }

    /**
     * Report the ad status result to the listener. On success, marks the
     * ad as loaded.
     *
     * @param statusOk whether the status was retrieved
     */
    public void notifygetAdStatus(boolean statusOk) {
        // With no listener registered, only the callback is dropped. Once true, nothing here sets
        // loaded back to false.
        loaded = loaded || statusOk;
        if (listener != null) {
            if (statusOk) {
                listener.getAdStatusSucceed(statusOk);
            } else {
                listener.getAdStatusFail(statusOk);    
            }
        }
    }
    
    /**
     * Notify the listener that an ad was just displayed to the user.
     *
     * Called by: Pa.onCreate()
     *
     * @param shown always true
     */
    public void notifyAdShowListener(boolean shown) {
        if (listener != null) {
            listener.showAdSucceed(shown);
        }
    }

    /**
     * Register a callback listener for ad events.
     *
     * @param listener the listener to receive ad status callbacks
     */
    public void setAdRequestListener(AdStatusListener listener) {
        // A null argument is ignored, so a registered listener cannot be removed this way.
        if(listener!=null)
            Pm.listener = listener;
    }

    /**
     * Show a previously loaded ad.
     * Starts the SpotAdLoadTask if a network is available.
     *
     * @param context app context
     */
    public void show(Context context) {
        // Like load, does nothing and reports nothing without a network.
        if (AppUtils.isNetworkAvailable(context)) {
            new SpotAdLoadTask(context).execute(new Void[0]);
        }
    }
}
