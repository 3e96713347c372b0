/*
 * Sets a fetched ad image on its GifView, but only when the fetched URL is still this ad's.
 */
package cn.selnetix.ads;

import android.graphics.Bitmap;

import cn.selnetix.fu.data.AdInfo;
import cn.selnetix.fu.gif.GifView;
import cn.selnetix.fu.helper.AdHistory;

/**
 * Shows an ad's image on Pa once AdHistory has fetched it.
 */
final class ImageLoadCallback implements cn.selnetix.fu.helper.ImageLoadCallback {

    final Pa owner;
    final AdInfo ad;
    final GifView imageView;

    ImageLoadCallback(Pa pa, AdInfo adInfo, GifView gifView) {
        owner = pa;
        ad = adInfo;
        imageView = gifView;
    }

    @Override
    public final void onImageLoaded(Bitmap bitmap, String url) {
        // A null or recycled bitmap, or a result for a different URL, is ignored, so a late image
        // from another ad leaves the view alone.
        if (bitmap != null && !bitmap.isRecycled() && ad.getImageUrl().equals(url)) {
            if (ad.getImageUrl().endsWith(".gif")) {
                // For a .gif URL the cached file is streamed into the GifView to animate it; the
                // bitmap only shows that the file arrived.
                imageView.loadStream(AdHistory.openStream(owner.activity, url));
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
