package cn.selnetix.fu.gif;

import android.graphics.Bitmap;

/**
 * Node of a singly linked frame list. It holds either a bitmap or a file path; FrameThread sleeps
 * delay milliseconds after showing it.
 */
public final class GifFrame {
    public Bitmap bitmap;
    public int delay;
    public GifFrame next;
    public String filePath;

    public GifFrame(Bitmap paramBitmap, int paramInt) {
        this.filePath = null;
        this.next = null;
        this.bitmap = paramBitmap;
        int i = paramInt;
        this.delay = i;
    }

    public GifFrame(String paramString, int paramInt) {
        this.filePath = null;
        this.next = null;
        String str = paramString;
        this.filePath = str;
        int i = paramInt;
        this.delay = i;
    }

}
