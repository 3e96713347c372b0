/*
 * Forwards a click on an ad page's action button to the owning dialog's handleAdClick, passing the
 * ad bound when the listener was built.
 */
package cn.selnetix.ads.dialog;

import android.view.View;

import cn.selnetix.fu.data.AdInfo;

final class AdClickListener implements View.OnClickListener {

    final AdDialog owner;
    private AdInfo ad;
    private int clickType;

    public AdClickListener(AdDialog adDialog, AdInfo adInfo) {
        owner = adDialog;
        ad = adInfo;
        clickType = 2;
    }

    @Override
    public final void onClick(View view) {
        owner.handleAdClick(ad);
    }

}
