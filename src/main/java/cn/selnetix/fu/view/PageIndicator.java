package cn.selnetix.fu.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Shows which ad of the carousel is on screen, in the colour of that ad's user flag.
 */
public final class PageIndicator extends TextView {

    private static final int[] STYLE_COLORS = {Color.WHITE, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};

    public PageIndicator(Context context) {
        super(context);
        setCurrentIndex(0);
    }

    public final void setIndicatorStyle(int userFlag) {
        setTextColor(STYLE_COLORS[userFlag >= 0 && userFlag < STYLE_COLORS.length ? userFlag : 0]);
    }

    /** index counts from 0. */
    public final void setCurrentIndex(int index) {
        setText(String.valueOf(index + 1));
    }
}
