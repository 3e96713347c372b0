package cn.selnetix.ads;

import android.view.MotionEvent;
import android.view.View;

import cn.selnetix.fu.data.AdInfo;

/**
 * A touch on an ad's image on Pa: a swipe goes to the flipper, a tap (under 30 px across) clicks
 * the ad when the download mode allows it.
 */
final class TouchListener implements View.OnTouchListener {

    final Pa owner;
    private AdInfo ad;

    TouchListener(Pa pa, AdInfo adInfo) {
        owner = pa;
        ad = adInfo;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (owner.viewFlipper != null) {
            owner.viewFlipper.getGestureDetector().onTouchEvent(motionEvent);
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                owner.startX = motionEvent.getX();
                owner.startY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                float diff = motionEvent.getX() - owner.startX;
                if (diff > -30F && diff < 30F && Pa.canDirectDownload(owner, ad)) {
                    Pa.handleAdClick(owner, ad, 1);
                }
                break;
        }
        return true;
    }
}
