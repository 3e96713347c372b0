/*
 * A view click listener that passes the Pa, ad and click source it was built with to
 * Pa.handleAdClick.
 */
package cn.selnetix.ads;

import android.view.View;

import cn.selnetix.fu.data.AdInfo;

/**
 * A click on an ad's download button on Pa.
 */
final class ItemClickListener implements View.OnClickListener {

    final Pa owner;
    private AdInfo ad;
    private int clickSource;

    ItemClickListener(Pa pa, AdInfo adInfo, int source) {
        owner = pa;
        ad = adInfo;
        clickSource = source;
    }

    @Override
    public final void onClick(View view) {
        Pa.handleAdClick(owner, ad, clickSource);
    }
}
