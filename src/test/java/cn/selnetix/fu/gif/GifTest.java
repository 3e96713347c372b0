/*
 * Tests GifView and GifDecoder on the three-frame banner.gif, the one-frame /still.gif resource,
 * and bytes that are no GIF. shownColour reads pixel (4,4) of the view's BitmapDrawable, or gives
 * 0 when there is none, so frames are told apart by RED, GREEN and BLUE. decode gives a decoder a
 * callback that appends n on success and 0 on failure to statuses. It then parses and starts the
 * decoder and waits until -1 or 0 appears.
 */
package cn.selnetix.fu.gif;

import static cn.selnetix.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GifTest {

    private static final int RED = 0xffe53935;
    private static final int GREEN = 0xff43a047;
    private static final int BLUE = 0xff1e88e5;

    private final GifView view = new GifView(RuntimeEnvironment.getApplication());
    /**
     * Copy-on-write, because the callback may append from the decoder's thread while the test
     * reads the list.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();

    private int shownColour() {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(4, 4);
    }

    private GifDecoder decode(InputStream in) {
        GifDecoder decoder = new GifDecoder((ok, n) -> statuses.add(ok ? n : 0));
        decoder.parse(in);
        decoder.start();
        // For the banner the list reads 1, 2, 3, -1: one entry per decoded frame, then -1.
        await("the end of decoding", () -> statuses.contains(-1) || statuses.contains(0));
        return decoder;
    }

    @Test
    public void aGifOfSeveralFramesIsShownFrameByFrame() throws Exception {
        view.loadStream(new FileInputStream("example/data/files/banner.gif"));
        Set<Integer> seen = new CopyOnWriteArraySet<Integer>();
        // containsAll is reached only on a poll that adds a new colour, since add returns false
        // for a colour already seen; the frames may appear in any order.
        await("every frame shown", () -> seen.add(shownColour()) && seen.containsAll(Arrays.asList(RED, GREEN, BLUE)));
        assertEquals(3, view.decoder.getFrameCount());
        assertTrue(view.isParsed());

        GifDecoder decoder = decode(new FileInputStream("example/data/files/banner.gif"));
        assertEquals(Arrays.asList(1, 2, 3, -1), statuses);
        // nextFrame walks the frames in order and wraps: the fourth call returns the first frame
        // object again.
        GifFrame first = decoder.nextFrame();
        assertEquals(RED, first.bitmap.getPixel(4, 4));
        assertEquals(GREEN, decoder.nextFrame().bitmap.getPixel(4, 4));
        assertEquals(100, decoder.nextFrame().delay);
        assertSame(first, decoder.nextFrame());
    }

    @Test
    public void aOneFrameGifIsShownOnceAndRecycleReleasesTheDecoder() throws Exception {
        view.loadStream(getClass().getResourceAsStream("/still.gif"));
        await("the frame", () -> shownColour() == BLUE);
        assertEquals(1, view.decoder.getFrameCount());

        // After recycle, the decoder reports 0 frames and nextFrame gives null.
        view.recycle();
        assertEquals(0, view.decoder.getFrameCount());
        assertNull(view.decoder.nextFrame());
    }

    @Test
    public void aStreamThatIsNoGifShowsNothing() throws Exception {
        GifDecoder decoder = decode(new ByteArrayInputStream("not a gif".getBytes()));
        // The only callback is 0, the failure value.
        assertEquals(Arrays.asList(0), statuses);
        assertNull(decoder.nextFrame());

        view.loadStream(new ByteArrayInputStream("not a gif".getBytes()));
        // The sleep and the already-true await give the decode and any posted update their turn
        // before the drawable is checked.
        Thread.sleep(200);
        await("the main looper", () -> true);
        assertNull(view.getDrawable());
    }
}
