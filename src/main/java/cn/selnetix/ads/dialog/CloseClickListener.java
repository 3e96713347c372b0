/*
 * Dismisses the owning WebAdDialog when its close button is clicked.
 */
package cn.selnetix.ads.dialog;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    final WebAdDialog owner;

    CloseClickListener(WebAdDialog webAdDialog) {
        owner = webAdDialog;
    }

    @Override
    public final void onClick(View view) {
        owner.dismiss();
    }

}
