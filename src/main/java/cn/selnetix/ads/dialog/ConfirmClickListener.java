/*
 * Handles the positive button of the download confirmation: it closes the confirmation, stores the
 * ad's raw JSON under its package, reports the click and starts the download through
 * AppUtils.startDownload.
 */
package cn.selnetix.ads.dialog;

import android.content.DialogInterface;

import cn.selnetix.fu.data.AdInfo;
import cn.selnetix.fu.helper.AppUtils;
import cn.selnetix.fu.storage.AppPrefs;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    final AdDialog owner;
    final AdInfo ad;

    ConfirmClickListener(AdDialog adDialog, AdInfo adInfo) {
        owner = adDialog;
        ad = adInfo;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Cancelling first dismisses the confirmation, which fires DismissListener before the
        // download starts.
        dialogInterface.cancel();
        AppPrefs.save(owner.activity, ad.getPkg(), ad.getRawJson());
        owner.reportClick(ad);
        AppUtils.startDownload(ad, owner.activity, 1);
    }

}
