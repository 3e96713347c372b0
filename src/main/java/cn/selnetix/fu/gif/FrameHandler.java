package cn.selnetix.fu.gif;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Draws the owner's current frameBitmap on the looper of the thread that created this handler. It
 * sets the bitmap as backgroundView's background when one is set, or else as the view's own image.
 * FrameThread fills frameBitmap and GifView.postFrame sends the message.
 */
final class FrameHandler extends Handler {
    private final GifView owner;

    FrameHandler(GifView gifView) {
        this.owner = gifView;
    }

    @Override
    public final void handleMessage(Message paramMessage) {
        try {
            if (this.owner.backgroundView != null) {
                this.owner.backgroundView.setBackgroundDrawable(new BitmapDrawable(this.owner.frameBitmap));
                return;
            }
            this.owner.setImageBitmap(this.owner.frameBitmap);
            this.owner.invalidate();
            return;
        } catch (Exception e) {
            // A failure is logged and that frame is skipped.
            Log.e("GifView", e.toString());
        }
    }
}
