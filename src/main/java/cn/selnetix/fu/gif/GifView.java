package cn.selnetix.fu.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Decoder progress arrives through onStatus. A FrameThread advances frames, and each frame is
 * drawn through uiHandler on the thread that built the view.
 */
public final class GifView extends ImageView implements StatusListener {
    View backgroundView;
    Bitmap frameBitmap;
    boolean paused;
    boolean running;
    Handler uiHandler;
    private Context context;
    private DecodeMode decodeMode;
    GifDecoder decoder;
    private FrameThread frameThread;
    private boolean looping;
    private boolean parsed;

    public GifView(Context paramContext) {
        super(paramContext);
        this.parsed = false;
        this.frameThread = null;
        this.context = null;
        this.decoder = null;
        this.frameBitmap = null;
        this.running = true;
        this.paused = false;
        this.looping = false;
        this.backgroundView = null;
        // By default the first frame is shown as soon as it exists, and playback starts while
        // decoding continues.
        DecodeMode localDecodeMode = DecodeMode.SYNC_DECODER;
        this.decodeMode = localDecodeMode;
        FrameHandler localFrameHandler = new FrameHandler(this);
        this.uiHandler = localFrameHandler;
        Context localContext = paramContext;
        this.context = localContext;
        // FIT_XY stretches each frame to the view bounds, ignoring aspect ratio.
        ImageView.ScaleType localScaleType = ImageView.ScaleType.FIT_XY;
        setScaleType(localScaleType);
    }

    /**
     * The message carries no data. FrameHandler reads frameBitmap when it runs, so a later write
     * before that wins.
     */
    final void postFrame() {
        Handler localHandler = this.uiHandler;
        if (localHandler != null) {
            Message localMessage = this.uiHandler.obtainMessage();
            this.uiHandler.sendMessage(localMessage);
        }
    }

    public final void loadStream(InputStream paramInputStream) {
        // One decoder is reused across calls. parsed is set only after start returns.
        if (this.decoder == null) {
            GifDecoder localGifDecoder = new GifDecoder(this);
            this.decoder = localGifDecoder;
        }
        this.decoder.parse(paramInputStream);
        this.decoder.start();
        this.parsed = true;
    }

    // paramInt: 1 when the first frame is available, -1 when decoding has finished.
    @Override
    public final void onStatus(boolean paramBoolean, int paramInt) {
        if (!paramBoolean) return;
        if (this.decoder != null) {
            switch (this.decodeMode) {
                case WAIT_FINISH:
                    if (paramInt == -1) {
                        if (this.decoder.getFrameCount() > 1) {
                            // No FrameThread is recorded in this mode, so each -1 status starts
                            // another thread.
                            FrameThread localFrameThread2 = new FrameThread(this);
                            localFrameThread2.start();
                        } else {
                            postFrame();
                        }
                    }
                    break;
                case COVER:
                    if (paramInt == 1) {
                        Bitmap localBitmap = this.decoder.getFirstBitmap();
                        this.frameBitmap = localBitmap;
                        postFrame();
                    } else if (paramInt == -1) {
                        if (this.decoder.getFrameCount() > 1) {
                            // The guard keeps a repeated -1 from starting a second playback
                            // thread.
                            if (this.frameThread == null) {
                                FrameThread localFrameThread3 = new FrameThread(this);
                                this.frameThread = localFrameThread3;
                                this.frameThread.start();
                            }
                        } else {
                            postFrame();
                        }
                    }
                    break;
                case SYNC_DECODER:
                    if (paramInt == 1) {
                        Bitmap localBitmap3 = this.decoder.getFirstBitmap();
                        this.frameBitmap = localBitmap3;
                        postFrame();
                    } else if (paramInt == -1) {
                        postFrame();
                    } else if (this.frameThread == null) {
                        FrameThread localFrameThread1 = new FrameThread(this);
                        this.frameThread = localFrameThread1;
                        this.frameThread.start();
                    }
                    break;
                default:
                    break;
            }
        } else {
            Log.e("gif", "parse error");
        }
    }

    public final boolean isParsed() {
        return this.parsed;
    }

    public final void recycle() {
        GifDecoder localGifDecoder = this.decoder;
        if (localGifDecoder != null) {
            this.decoder.release();
        }
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        // View throws IllegalStateException if super is skipped. Returning null keeps no state
        // across recreation.
        super.onSaveInstanceState();
        return null;
    }

}
