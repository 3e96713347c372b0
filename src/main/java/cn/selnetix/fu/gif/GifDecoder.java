package cn.selnetix.fu.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF off the UI thread, frame by frame, through the gifdecoder package. The listener
 * hears onStatus(true, 1) at the first frame, onStatus(true, n) at frame n and onStatus(true, -1)
 * at the end; onStatus(false, 0) when the stream is no GIF.
 */
public final class GifDecoder implements Runnable {

    private final StatusListener listener;
    private final List<GifFrame> frames = new ArrayList<GifFrame>();
    private byte[] data;
    private volatile boolean finished;
    private volatile boolean released;
    private int nextIndex;

    public GifDecoder(StatusListener listener) {
        this.listener = listener;
    }

    /** Reads the whole stream and closes it. */
    public final void parse(InputStream in) {
        synchronized (frames) {
            frames.clear();
            nextIndex = 0;
        }
        finished = false;
        released = false;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            data = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            data = new byte[0];
        }
    }

    /** Decodes on a thread of its own. */
    public final void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider());
        decoder.read(data);
        int count = decoder.getStatus() == StandardGifDecoder.STATUS_OK ? decoder.getFrameCount() : 0;
        if (count == 0) {
            listener.onStatus(false, 0);
            return;
        }
        for (int i = 0; i < count && !released; i++) {
            decoder.advance();
            Bitmap bitmap = decoder.getNextFrame();
            GifFrame frame = new GifFrame(bitmap, decoder.getDelay(i));
            synchronized (frames) {
                if (!frames.isEmpty()) {
                    frames.get(frames.size() - 1).next = frame;
                }
                frames.add(frame);
            }
            listener.onStatus(true, i + 1);
        }
        decoder.clear();
        finished = true;
        listener.onStatus(true, -1);
    }

    public final int getFrameCount() {
        synchronized (frames) {
            return frames.size();
        }
    }

    public final Bitmap getFirstBitmap() {
        synchronized (frames) {
            return frames.isEmpty() ? null : frames.get(0).bitmap;
        }
    }

    /** The next frame, from the first again after the last; null while it is not decoded yet. */
    public final GifFrame nextFrame() {
        synchronized (frames) {
            if (nextIndex >= frames.size()) {
                if (!finished || frames.isEmpty()) {
                    return null;
                }
                nextIndex = 0;
            }
            return frames.get(nextIndex++);
        }
    }

    /** Drops the frames and stops decoding. */
    public final void release() {
        released = true;
        synchronized (frames) {
            frames.clear();
        }
        data = null;
    }

    private static final class GifBitmapProvider implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
            bitmap.recycle();
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
            // Arrays are left to the garbage collector.
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
            // Arrays are left to the garbage collector.
        }
    }
}
