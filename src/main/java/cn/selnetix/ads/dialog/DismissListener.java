package cn.selnetix.ads.dialog;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {

    final AdDialog owner;

    DismissListener(AdDialog adDialog) {
        owner = adDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (owner.rotationTimer != null) {
            owner.startAutoRotate();
        }
    }

}
