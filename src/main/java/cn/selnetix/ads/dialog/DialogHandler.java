/*
 * Runs on the thread whose looper was current when the AdDialog was constructed, so flips posted
 * by the timer thread reach the views there. Message 3 sets slide animations, moves the page
 * indicator, reports the newly shown ad and advances the flipper.
 */
package cn.selnetix.ads.dialog;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import cn.selnetix.fu.data.AdInfo;
import cn.selnetix.fu.helper.AnimationFactory;
import cn.selnetix.fu.helper.AppUtils;

final class DialogHandler extends Handler {

    final AdDialog owner;

    DialogHandler(AdDialog adDialog) {
        owner = adDialog;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        case 3:
            if (owner.flipper != null) {
                AnimationSet inAnimSet = new AnimationSet(true);
                Animation slideIn = AnimationFactory.slideIn();
                inAnimSet.addAnimation(slideIn);
                AnimationSet outAnimSet = new AnimationSet(true);
                Animation slideOut = AnimationFactory.slideOut();
                outAnimSet.addAnimation(slideOut);
                owner.flipper.setInAnimation(inAnimSet);
                owner.flipper.setOutAnimation(outAnimSet);
                int displayedChild = owner.flipper.getDisplayedChild();
                // The last page wraps to ad 0. With 3 ads and page 2 showing, the indicator goes
                // to 0 and ad 0 is reported at position 1. With page 0 showing, ad 1 is shown and
                // reported at position 2 after the increment.
                if (displayedChild >= owner.adItems.size() - 1) {
                    owner.pageIndicator.setIndicatorStyle(((AdInfo) owner.adItems.get(0)).getUserFlag());
                    owner.pageIndicator.setCurrentIndex(0);
                    AppUtils.reportAppEvent(owner.activity, (AdInfo) owner.adItems.get(0), 1, 1);
                } else {
                    owner.pageIndicator.setIndicatorStyle(((AdInfo) 
                            owner.adItems.get(displayedChild + 1)).getUserFlag());
                    owner.pageIndicator.setCurrentIndex(displayedChild + 1);
                    AdInfo adInfo = (AdInfo) owner.adItems.get(displayedChild + 1);
                    displayedChild++;
                    AppUtils.reportAppEvent(owner.activity, adInfo, displayedChild + 1, 1);
                }
                owner.flipper.showNext();
            }
            break;
        }
    }
}
