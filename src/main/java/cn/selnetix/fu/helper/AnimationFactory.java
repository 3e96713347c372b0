package cn.selnetix.fu.helper;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The animations of the ad screens: the carousel's slides, the fade and zoom on opening, and the
 * close button's entrance.
 */
public final class AnimationFactory {

    /** The incoming ad slides in from the right. */
    public static Animation slideIn() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        animation.setDuration(500L);
        return animation;
    }

    /** The outgoing ad slides out to the left. */
    public static Animation slideOut() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        animation.setDuration(500L);
        return animation;
    }

    public static Animation fadeIn() {
        Animation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(500L);
        return animation;
    }

    public static Animation zoomIn() {
        Animation animation = new ScaleAnimation(0.5F, 1.0F, 0.5F, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(500L);
        return animation;
    }

    /** The close button grows from nothing, overshooting a little, after the ad has opened. */
    public static Animation scaleIn(Context context) {
        Animation animation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setInterpolator(context, android.R.anim.overshoot_interpolator);
        animation.setStartOffset(500L);
        animation.setDuration(300L);
        return animation;
    }
}
