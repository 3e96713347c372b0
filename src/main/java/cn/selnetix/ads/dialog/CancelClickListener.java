/*
 * Cancels the download confirmation when its negative button is pressed; the confirmation's
 * dismiss listener then decides whether the ad stays open.
 */
package cn.selnetix.ads.dialog;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    final AdDialog owner;

    CancelClickListener(AdDialog adDialog) {
        owner = adDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

}
