/*
 * Registers one shared broadcast receiver on the application context. If an earlier call left it
 * registered, it is unregistered first, so repeated calls keep a single registration. The filter's
 * two actions and its data scheme are built from the public byte arrays using the platform default
 * charset. Those arrays must therefore be filled before register runs.
 */
package cn.selnetix.ads;

import android.content.Context;
import android.content.IntentFilter;

public final class ReceiverRegistrar {
    /**
     * Shared across all calls: created on the first successful pass through register and reused on
     * every later one.
     */
    private static Pr receiver = null;
    /**
     * True only after registerReceiver returned without throwing; it decides whether the next call
     * must unregister first.
     */
    private static boolean registered = false;
    
    public static byte[] actionOne = {};
    public static byte[] actionTwo = {};
    public static byte[] dataScheme = {};
    public static final byte[] spareBytesOne = {};
    public static final byte[] spareBytesTwo = {};

    public static void register(Context context) {
        // The application context ties the registration to the process rather than to the lifetime
        // of an activity passed in.
        Context appContext = context.getApplicationContext();
        new ReceiverRegistrar();
        if (registered && receiver != null) {
            try {
                // The flag is cleared before unregistering, so an unregister that throws still
                // leaves the state marked as not registered.
                registered = false;
                appContext.unregisterReceiver(receiver);
            } catch (Exception ex) {
                // ignore
            }
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(new String(actionOne));
            filter.addAction(new String(actionTwo));
            filter.addDataScheme(new String(dataScheme));
            if (receiver == null) {
                receiver = new Pr();
            }
            appContext.registerReceiver(receiver, filter);
            // Set only when registration succeeded; any exception above leaves it false and is
            // only printed.
            registered = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
