package cn.selnetix.ads;

import android.os.Handler;
import android.os.Message;

/**
 * Pa's handler: message 3, from RefreshTask, flips to the next ad.
 */
final class MessageHandler extends Handler {

    final Pa owner;

    MessageHandler(Pa pa) {
        owner = pa;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 3) {
            Pa.showNextAd(owner);
        }
    }
}
