/*
 * On a click it cancels the dialog, saves the ad's package and title through AppPrefs, reports the
 * click through the owner, and starts the download with the owner's activity.
 */
package cn.selnetix.ads;

import android.content.DialogInterface;

import cn.selnetix.fu.data.AdInfo;
import cn.selnetix.fu.helper.AppUtils;
import cn.selnetix.fu.storage.AppPrefs;

/**
 * Confirm in Pa's download dialog: the download goes on as it does without the dialog.
 */
final class ConfirmDownloadListener implements DialogInterface.OnClickListener {

    final Pa owner;
    final AdInfo ad;
    final int clickSource;

    ConfirmDownloadListener(Pa pa, AdInfo adInfo, int source) {
        owner = pa;
        ad = adInfo;
        clickSource = source;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        AppPrefs.save(owner.activity, ad.getPkg(), ad.getTitle());
        owner.reportClick(ad);
        // Click source 4 is passed on as 4; every other source becomes 1.
        AppUtils.startDownload(ad, owner.activity, clickSource == 4 ? 4 : 1);
    }
}
