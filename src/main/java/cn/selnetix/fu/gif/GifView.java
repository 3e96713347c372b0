/*
 * An ImageView that plays a GIF. loadStream hands the stream to a GifDecoder, which reports its
 * progress back through onStatus. Depending on decodeMode, onStatus posts a single frame or starts
 * a FrameThread. Frames reach the screen through the shared fields frameBitmap, paused and
 * running, and through postFrame, which messages the FrameHandler made in the constructor. recycle
 * releases the decoder.
 */
package cn.selnetix.fu.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

public final class GifView extends ImageView implements StatusListener {
    /**
     * These package-private fields are shared with FrameThread, which writes frameBitmap and reads
     * paused and running, and with FrameHandler, which draws frameBitmap into backgroundView when
     * that is set.
     */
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

    public GifView(Context context) {
        super(context);
        this.parsed = false;
        this.frameThread = null;
        this.context = null;
        this.decoder = null;
        this.frameBitmap = null;
        this.running = true;
        this.paused = false;
        this.looping = false;
        this.backgroundView = null;
        this.decodeMode = DecodeMode.SYNC_DECODER;
        // Created in the constructor, so the handler is bound to the looper of the thread that
        // constructs the view.
        this.uiHandler = new FrameHandler(this);
        this.context = context;
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    final void postFrame() {
        if (this.uiHandler != null) {
            this.uiHandler.sendMessage(this.uiHandler.obtainMessage());
        }
    }

    public final void loadStream(InputStream inputStream) {
        // An existing decoder is reused, so a second call parses the new stream on the same
        // decoder.
        if (this.decoder == null) {
            this.decoder = new GifDecoder(this);
        }
        this.decoder.parse(inputStream);
        this.decoder.start();
        this.parsed = true;
    }

    // stage: 1 when the first frame is available, -1 when decoding has finished.
    @Override
    public final void onStatus(boolean parseOk, int stage) {
        if (!parseOk) return;
        if (this.decoder != null) {
            switch (this.decodeMode) {
                // WAIT_FINISH shows nothing until decoding ends at stage -1, then animates when
                // there are several frames and otherwise posts once.
                case WAIT_FINISH:
                    if (stage == -1) {
                        if (this.decoder.getFrameCount() > 1) {
                            new FrameThread(this).start();
                        } else {
                            postFrame();
                        }
                    }
                    break;
                // COVER posts the first bitmap at stage 1, then at stage -1 starts at most one
                // playback thread, guarded by frameThread.
                case COVER:
                    if (stage == 1) {
                        this.frameBitmap = this.decoder.getFirstBitmap();
                        postFrame();
                    } else if (stage == -1) {
                        if (this.decoder.getFrameCount() > 1) {
                            if (this.frameThread == null) {
                                this.frameThread = new FrameThread(this);
                                this.frameThread.start();
                            }
                        } else {
                            postFrame();
                        }
                    }
                    break;
                // SYNC_DECODER lets playback overlap decoding. For stages 1, 2, 3, -1 it posts the
                // first bitmap at 1, starts the single thread at 2, does nothing at 3 and posts
                // again at -1.
                case SYNC_DECODER:
                    if (stage == 1) {
                        this.frameBitmap = this.decoder.getFirstBitmap();
                        postFrame();
                    } else if (stage == -1) {
                        postFrame();
                    } else if (this.frameThread == null) {
                        this.frameThread = new FrameThread(this);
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
        if (this.decoder != null) {
            this.decoder.release();
        }
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        // The superclass state is discarded and null returned, so this view keeps no saved state
        // across recreation.
        super.onSaveInstanceState();
        return null;
    }

}
