package cn.selnetix.ads;

import android.content.DialogInterface;

/**
 * When Pa's download dialog goes, the ad closes if it closes after a click; else the carousel
 * flips again.
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {

    final Pa owner;

    DialogDismissListener(Pa pa) {
        owner = pa;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (Config.getInstance().isCloseAfterClick(owner.activity)) {
            // The host: Pa itself in standalone mode, where onCreate set it as its own activity.
            owner.activity.finish();
        } else if (owner.timer != null) {
            owner.startTimer();
        }
    }
}
