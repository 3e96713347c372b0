package cn.selnetix.fu.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.selnetix.fu.gif.GifView;
import cn.selnetix.fu.helper.AppUtils;

/**
 * One ad of the carousel: its image (id 141972483) with the download button (id 141972485) at
 * the bottom; the ad screens place the button across by the ad's position flag.
 */
public final class AdItemView extends RelativeLayout {

    public AdItemView(Context context) {
        super(context);
        GifView image = new GifView(context);
        image.setId(141972483);
        addView(image, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Button button = new Button(context);
        button.setId(141972485);
        button.setText("\u4e0b\u8f7d");
        button.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = AppUtils.dpToPx(context, 10F);
        addView(button, params);
    }
}
