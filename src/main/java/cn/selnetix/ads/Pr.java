package cn.selnetix.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.selnetix.fu.helper.AppUtils;

/**
 * Receiver for package and install broadcasts.
 * Handles three event types:
 * 1. ACTION_PACKAGE_ADDED    -- a new app was installed
 * 2. ACTION_PACKAGE_REMOVED  -- an app was removed
 * 3. "sinstapp"  -- a custom broadcast
 *
 */
public class Pr extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new EmptyHolder();
        String action = intent.getAction();

        // PACKAGE_ADDED and PACKAGE_REMOVED are also sent when an app is updated in place.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {

            // An app was installed: the intent data URI is like "package:com.example.app"
            String packageName = intent.getData().toString().substring(8);
            AppUtils.onPackageAdded(packageName, context);

        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {

            // substring(8) drops the 8-character "package:" prefix: "package:com.example.app"
            // gives "com.example.app".
            String packageName = intent.getData().toString().substring(8);
            AppUtils.onPackageRemoved(packageName, context);

        } else if (action.equals(new String("sinstapp"))) {

            // The custom action is compared by value, not by reference.
            AppUtils.onInstallRequest(context, intent);
        }
    }
}
