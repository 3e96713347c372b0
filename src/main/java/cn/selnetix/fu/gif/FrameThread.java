/*
 * A background loop walks the decoder's frames, stores each one as the owner's frameBitmap and
 * posts it through the owner, then sleeps for that frame's delay. It keeps going while the owner's
 * running flag is true. While paused, or when no frame is ready, it waits in steps of 50 ms. It
 * ends after one post when the image has a single frame, or when the owner's uiHandler is null.
 */
package cn.selnetix.fu.gif;

import android.graphics.BitmapFactory;
import android.os.SystemClock;

final class FrameThread extends Thread {
    private final GifView owner;

    FrameThread(GifView gifView) {
        this.owner = gifView;
    }

    @Override
    public final void run() {
        if (this.owner.decoder == null) {
            return;
        }
        while (this.owner.running) {
            // A single-frame image is shown once and the decoder released.
            if (this.owner.decoder.getFrameCount() == 1) {
                this.owner.frameBitmap = this.owner.decoder.nextFrame().bitmap;
                this.owner.decoder.release();
                this.owner.postFrame();
                return;
            }
            if (!this.owner.paused) {
                GifFrame localGifFrame2 = this.owner.decoder.nextFrame();
                if (localGifFrame2 == null) {
                    SystemClock.sleep(50L);
                    continue;
                }
                if (localGifFrame2.bitmap != null) {
                    this.owner.frameBitmap = localGifFrame2.bitmap;
                } else if (localGifFrame2.filePath != null) {
                    // A frame kept as a file is decoded here. A frame with neither a bitmap nor a
                    // path leaves the previous bitmap, which is then posted again.
                    this.owner.frameBitmap = BitmapFactory.decodeFile(localGifFrame2.filePath);
                }
                long l = localGifFrame2.delay;
                if (this.owner.uiHandler != null) {
                    this.owner.postFrame();
                    // delay is used as milliseconds, so a delay of 0 moves straight to the next
                    // frame.
                    SystemClock.sleep(l);
                    continue;
                }
                return;
            }
            SystemClock.sleep(50L);
        }
    }

}
