/*
 * Runs when the download confirmation closes. It closes the ad dialog if the close-after-click
 * setting is on; otherwise it restarts rotation, but only if a timer had existed.
 */
package cn.selnetix.ads.dialog;

import android.content.DialogInterface;

import cn.selnetix.ads.Config;

final class DismissListener implements DialogInterface.OnDismissListener {

    final AdDialog owner;

    DismissListener(AdDialog adDialog) {
        owner = adDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (Config.getInstance().isCloseAfterClick(owner.activity)) {
            owner.dismiss();
        } else if (owner.rotationTimer != null) {
            owner.startAutoRotate();
        }
    }

}
