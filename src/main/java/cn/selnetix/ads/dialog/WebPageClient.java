/*
 * Keeps the WebAdDialog's progress spinner in step with page loading and shows a toast on load
 * errors. It reaches the spinner and the activity through the owning dialog's package-private
 * fields.
 */
package cn.selnetix.ads.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.selnetix.fu.helper.AppUtils;

final class WebPageClient extends WebViewClient {

    final WebAdDialog owner;

    WebPageClient(WebAdDialog webAdDialog) {
        owner = webAdDialog;
    }

    @Override
    public final void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        // Hidden when any page finishes, including pages reached through redirects or links.
        owner.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onPageStarted(WebView webView, String s,
            Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        // Shown again at the start of each page load, so it reappears on navigation inside the
        // WebView.
        owner.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode,
            String description, String failingUrl) {
        // Only the WebView's description is shown; the error code and failing URL are not used.
        AppUtils.showToast(owner.activity, (new StringBuilder()).append("")
                .append(description).toString());
    }

}
