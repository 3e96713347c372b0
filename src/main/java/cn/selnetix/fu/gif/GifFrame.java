/*
 * One GIF frame, held either as an in-memory bitmap or as a file path that FrameThread decodes,
 * with its delay in milliseconds and a next link for chaining frames.
 */
package cn.selnetix.fu.gif;

import android.graphics.Bitmap;

public final class GifFrame {
    public Bitmap bitmap;
    public int delay;
    public GifFrame next;
    public String filePath;

    public GifFrame(Bitmap bitmap, int delay) {
        this.filePath = null;
        this.next = null;
        this.bitmap = bitmap;
        this.delay = delay;
    }

    public GifFrame(String filePath, int delay) {
        this.filePath = null;
        this.next = null;
        this.filePath = filePath;
        this.delay = delay;
    }

}
