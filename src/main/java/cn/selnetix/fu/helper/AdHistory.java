package cn.selnetix.fu.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Cache of ad images in the app's cache folder, one file per image URL.
 */
public final class AdHistory {

    private final Context context;

    public AdHistory(Context context) {
        this.context = context.getApplicationContext();
    }

    static File cacheFile(Context context, String url) {
        return new File(context.getCacheDir(), AppUtils.hashToHex(url));
    }

    /**
     * Fetches an image into the cache unless it is there already. Blocks: call it off the main
     * thread.
     */
    public final void add(String url) {
        if (AppUtils.isBlank(url) || cacheFile(context, url).exists()) {
            return;
        }
        try {
            AppUtils.downloadFile(url, cacheFile(context, url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached image at once, or null: the image is then fetched and handed to the
     * callback on the main thread.
     */
    public final Bitmap loadBitmap(final String url, final ImageLoadCallback callback) {
        File file = cacheFile(context, url);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                return bitmap;
            }
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                add(url);
                File fetched = cacheFile(context, url);
                final Bitmap bitmap = fetched.exists() ? BitmapFactory.decodeFile(fetched.getPath()) : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(bitmap, url);
                    }
                });
            }
        }.start();
        return null;
    }

    /** Opens a cached image, or gives null when it is not cached. */
    public static InputStream openStream(Context context, String url) {
        try {
            return new FileInputStream(cacheFile(context, url));
        } catch (Exception e) {
            return null;
        }
    }
}
