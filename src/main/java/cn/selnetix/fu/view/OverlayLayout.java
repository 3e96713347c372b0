/*
 * The constructor builds the ad screen's whole view tree in code. A 320 dp container is centred in
 * this RelativeLayout, and its children stack vertically: the flipper, then a GifView, then the
 * indicator. The close button is placed in this outer layout by the container's id, not added to
 * the container.
 */
package cn.selnetix.fu.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.selnetix.fu.gif.GifView;
import cn.selnetix.fu.helper.AppUtils;

/**
 * The ad screen, built in code: a centred container (141972486) holding the carousel
 * (AdViewFlipper 141972480), a GifView (141972483) and the page indicator (141972482), with the
 * close button (141972481) on the container's top right corner.
 */
public final class OverlayLayout extends RelativeLayout {

    public OverlayLayout(Context context) {
        super(context);
        int margin = AppUtils.dpToPx(context, 20F);
        LinearLayout container = new LinearLayout(context);
        container.setId(141972486);
        container.setOrientation(LinearLayout.VERTICAL);
        // The container fills the width and is 320 dp tall, with a 20 dp margin on every side.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 320F));
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerParams.setMargins(margin, margin, margin, margin);
        addView(container, containerParams);

        AdViewFlipper flipper = new AdViewFlipper(context);
        flipper.setId(141972480);
        // A height of 0 with weight 1 lets the flipper take all the height the GifView and
        // indicator leave.
        container.addView(flipper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1F));
        GifView image = new GifView(context);
        image.setId(141972483);
        // While GONE, the GifView takes no space, so the flipper has the room.
        image.setVisibility(View.GONE);
        container.addView(image);
        PageIndicator indicator = new PageIndicator(context);
        indicator.setId(141972482);
        container.addView(indicator, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        AdCloseButton closeButton = new AdCloseButton(context);
        closeButton.setId(141972481);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These rules resolve only because the container is a sibling here with id 141972486. The
        // button is added last, so it is drawn over the container's top-right corner.
        closeParams.addRule(RelativeLayout.ALIGN_TOP, 141972486);
        closeParams.addRule(RelativeLayout.ALIGN_RIGHT, 141972486);
        addView(closeButton, closeParams);
    }
}
