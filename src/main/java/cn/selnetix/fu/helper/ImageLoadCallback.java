package cn.selnetix.fu.helper;

import android.graphics.Bitmap;

/**
 * Told on the main thread when AdHistory has fetched an image; url names the image.
 */
public interface ImageLoadCallback {
    void onImageLoaded(Bitmap bitmap, String url);
}
