/*
 * Handles touches on an ad image. Every event goes to the flipper's gesture detector for swipes,
 * and the horizontal travel between down and up decides whether the touch counts as a tap that
 * triggers the ad's click handling. Start and current positions are stored on the owning dialog.
 */
package cn.selnetix.ads.dialog;

import android.view.MotionEvent;
import android.view.View;

import cn.selnetix.fu.data.AdInfo;

final class AdTouchListener implements View.OnTouchListener {

    final AdDialog owner;
    private AdInfo ad;

    public AdTouchListener(AdDialog adDialog, AdInfo adInfo) {
        owner = adDialog;
        ad = adInfo;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Passing every event on lets swipes flip pages even though this listener consumes the
        // touch.
        if (owner.flipper != null) {
            owner.flipper.getGestureDetector().onTouchEvent(motionEvent);
        }
        float x = motionEvent.getX();
        switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
            owner.touchStartX = x;
            break;

        case MotionEvent.ACTION_MOVE:
            owner.touchCurrentX = x;
            break;

        // Up sets the end point even when no move event came. Example: down at 100, up at 120
        // gives a diff of 20, so it is a tap; up at 140 gives 40, so no click. Vertical travel is
        // ignored.
        case MotionEvent.ACTION_UP:
            owner.touchCurrentX = x;
            float diff = owner.touchCurrentX - owner.touchStartX;
            // a short horizontal movement counts as a tap
            if ((diff < 30F && diff >= 0.0F || diff <= 0.0F && diff > -30F) && owner.canDirectDownload(ad)) {
                owner.handleAdClick(ad);
            }
            break;
        }
        // Consumes every event, so the view's own click handling never runs.
        return true;
    }

}
