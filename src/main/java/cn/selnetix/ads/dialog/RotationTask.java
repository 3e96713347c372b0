/*
 * Timer task that sends message 3 to the dialog's handler, so the page flip happens on the
 * handler's thread rather than the timer thread.
 */
package cn.selnetix.ads.dialog;

import java.util.TimerTask;

final class RotationTask extends TimerTask {

    final AdDialog owner;

    RotationTask(AdDialog adDialog) {
        owner = adDialog;
    }

    @Override
    public final void run() {
        owner.handler.sendEmptyMessage(3);
    }

}
