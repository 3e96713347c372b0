package cn.selnetix.fu.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import cn.selnetix.fu.data.AdInfo;
import cn.selnetix.fu.helper.AnimationFactory;
import cn.selnetix.fu.helper.AppUtils;

import java.util.List;

/**
 * The carousel of ads. A swipe flips to the next or the previous ad and reports the ad now shown.
 */
public final class AdViewFlipper extends ViewFlipper {

    private List ads;
    private int source;
    private final GestureDetector gestureDetector;

    public AdViewFlipper(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Under 30 px across a touch is a tap, as the ad screens' touch listeners count it.
                if (ads == null || getChildCount() < 2 || e1 == null || Math.abs(e2.getX() - e1.getX()) < 30) {
                    return false;
                }
                setInAnimation(AnimationFactory.slideIn());
                setOutAnimation(AnimationFactory.slideOut());
                if (velocityX < 0) {
                    showNext();
                } else {
                    showPrevious();
                }
                int shown = getDisplayedChild();
                AppUtils.reportAppEvent(getContext(), (AdInfo) ads.get(shown), shown + 1, source);
                return true;
            }
        });
    }

    public final void setAds(List ads, int source) {
        this.ads = ads;
        this.source = source;
    }

    public final GestureDetector getGestureDetector() {
        return gestureDetector;
    }
}
