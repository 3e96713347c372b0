/*
 * Shows a URL full screen in a translucent dialog: a WebView, a centered progress spinner and a
 * close button at the top right. setActivity must come before showUrl, which builds the layout,
 * configures the WebView, loads the page and shows the dialog. WebPageClient toggles the spinner
 * and CloseClickListener dismisses. The back key walks the WebView history before closing.
 */
package cn.selnetix.ads.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.selnetix.ads.EncodedAssets;
import cn.selnetix.fu.helper.AppUtils;
import cn.selnetix.fu.view.AdCloseButton;

import java.util.ArrayList;
import java.util.List;

public final class WebAdDialog extends Dialog {

    AdCloseButton closeButton;
    Activity activity;
    private RelativeLayout rootLayout;
    public static List instances = new ArrayList();
    private WindowManager windowManager;
    private WebView webView;
    ProgressBar progressBar;

    public WebAdDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a new view tree on every call, so each call replaces the previous layout, WebView and
     * progress bar fields.
     */
    public final void showUrl(String url) {
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout = new RelativeLayout(activity);
        // Opaque dark grey behind the page while it loads.
        rootLayout.setBackgroundColor(0xff444444);
        rootLayout.setLayoutParams(rootParams);
        AppUtils.dpToPx(activity, 20F);
        closeButton = new AdCloseButton(activity);
        closeButton.setBackgroundDrawable(AppUtils.decodeBitmapDrawable(EncodedAssets.pngClose));
        closeButton.setOnClickListener(new CloseClickListener(this));
        webView = new WebView(activity);
        webView.setId(88);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        webView.setLayoutParams(webParams);
        progressBar = new ProgressBar(activity);
        progressBar.setEnabled(true);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setLayoutParams(progressParams);
        // Children added later draw on top in a RelativeLayout, so the spinner and the close
        // button sit above the WebView.
        rootLayout.addView(webView);
        rootLayout.addView(progressBar);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(closeButton, closeParams);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Clears cache, form data and history before loading, so each showing starts without
        // earlier state and back cannot leave the new page.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        // Null restores the WebView's default user agent.
        webSettings.setUserAgentString(null);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDatabaseEnabled(true);
        // Storage for the page's databases goes in a private app directory named "database".
        webSettings.setDatabasePath(activity.getDir("database", Context.MODE_PRIVATE).getPath());
        webView.requestFocus(View.FOCUS_DOWN);
        // The client is attached before loadUrl so the first page start already shows the spinner.
        webView.setWebViewClient(new WebPageClient(this));
        setContentView(rootLayout);
        webView.loadUrl(url);
        show();
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        if (windowManager != null) {
            windowManager.removeView(rootLayout);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back, or back with no WebView, return false and are left unhandled.
        boolean handled = false;
        // Back moves through page history first and closes the dialog only when there is nothing
        // to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                handled = true;
            } else {
                dismiss();
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }

    @Override
    public final void show() {
        super.show();
    }

}
