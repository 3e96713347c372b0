/*
 * Applies an image that finished loading to the GifView of the ad page it was created for. It
 * holds the owning dialog for its activity, the ad whose URL must match, and the target view.
 */
package cn.selnetix.ads.dialog;

import android.graphics.Bitmap;

import cn.selnetix.fu.data.AdInfo;
import cn.selnetix.fu.gif.GifView;
import cn.selnetix.fu.helper.AdHistory;
import cn.selnetix.fu.helper.ImageLoadCallback;

import java.io.InputStream;

final class AdImageLoadCallback implements ImageLoadCallback {

    final AdDialog owner;
    final AdInfo ad;
    final GifView imageView;

    AdImageLoadCallback(AdDialog adDialog, AdInfo adInfo, GifView gifView) {
        owner = adDialog;
        ad = adInfo;
        imageView = gifView;
    }

    @Override
    public final void onImageLoaded(Bitmap bitmap, String url) {
        // The URL check ignores results for any other image, and recycled or null bitmaps are
        // dropped.
        if (bitmap != null && !bitmap.isRecycled() && ad.getImageUrl().equals(url)) {
            // GIFs are reopened as a stream through the owner's activity so the view plays the
            // animation rather than a single frame.
            if (ad.getImageUrl().endsWith(".gif")) {
                InputStream inputStream = AdHistory
                        .openStream(owner.activity, url);
                imageView.loadStream(inputStream);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

}
