package cn.selnetix.fu.gif;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Runs on the looper of the thread that created GifView, so frames are drawn there and never on
 * FrameThread.
 */
final class FrameHandler extends Handler {
    private final GifView owner;

    FrameHandler(GifView paramGifView) {
        this.owner = paramGifView;
    }

    @Override
    public final void handleMessage(Message paramMessage) {
        try {
            // With backgroundView set, the frame goes to that view's background and this view is
            // left unchanged.
            if (this.owner.backgroundView != null) {
                Drawable localDrawable = new BitmapDrawable(this.owner.frameBitmap);
                this.owner.backgroundView.setBackgroundDrawable(localDrawable);
                return;
            }
            GifView localGifView = this.owner;
            Bitmap localBitmap = this.owner.frameBitmap;
            localGifView.setImageBitmap(localBitmap);
            this.owner.invalidate();
            return;
        } catch (Exception localException) {
            // Errors are logged and dropped, so one bad frame does not stop later messages.
            Log.e("GifView", localException.toString());
        }
    }
}
