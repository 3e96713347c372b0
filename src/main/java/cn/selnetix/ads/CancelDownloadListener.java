/*
 * A dialog click handler that only cancels the dialog it was clicked in, whatever the button.
 */
package cn.selnetix.ads;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnClickListener {

    final Pa owner;

    CancelDownloadListener(Pa pa) {
        owner = pa;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
