/*
 * A TimerTask that sends message 3 to the owner's handler on each run, leaving the timer thread.
 */
package cn.selnetix.ads;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {

    final Pa owner;

    RefreshTask(Pa pa) {
        owner = pa;
    }

    @Override
    public final void run() {
        owner.handler.sendEmptyMessage(3);
    }
}
