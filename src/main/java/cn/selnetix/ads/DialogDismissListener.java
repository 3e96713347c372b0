package cn.selnetix.ads;

import android.content.DialogInterface;

/**
 * When Pa's download dialog goes, the carousel flips again.
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {

    final Pa owner;

    DialogDismissListener(Pa pa) {
        owner = pa;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (owner.timer != null) {
            owner.startTimer();
        }
    }
}
