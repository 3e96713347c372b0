/*
 * The constructor alone builds the button: white text over a background decoded from the
 * EncodedAssets.pngClose resource through AppUtils.decodeBitmapDrawable.
 */
package cn.selnetix.fu.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

import cn.selnetix.ads.EncodedAssets;
import cn.selnetix.fu.helper.AppUtils;

/**
 * The button that closes an ad screen.
 */
public final class AdCloseButton extends Button {

    public AdCloseButton(Context context) {
        super(context);
        setText("\u5173\u95ed");
        setTextColor(Color.WHITE);
        setBackgroundDrawable(AppUtils.decodeBitmapDrawable(EncodedAssets.pngClose));
    }
}
