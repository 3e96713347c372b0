package cn.selnetix.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.selnetix.fu.data.AdInfo;
import cn.selnetix.fu.data.AdList;
import cn.selnetix.fu.gif.GifView;
import cn.selnetix.fu.helper.AdHistory;
import cn.selnetix.fu.helper.AnimationFactory;
import cn.selnetix.fu.helper.AppUtils;
import cn.selnetix.fu.loader.AdLoadThread;
import cn.selnetix.fu.loader.StatReportTask;
import cn.selnetix.fu.storage.AppPrefs;
import cn.selnetix.fu.storage.LogPrefs;
import cn.selnetix.ads.dialog.WebAdDialog;
import cn.selnetix.fu.view.AdCloseButton;
import cn.selnetix.fu.view.AdItemView;
import cn.selnetix.fu.view.AdViewFlipper;
import cn.selnetix.fu.view.OverlayLayout;
import cn.selnetix.fu.view.PageIndicator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * Full-screen ad display activity that shows a ViewFlipper-based ad carousel.
 *
 * Supports two modes:
 * 1. Standalone activity (ownsActivity=true): uses its own window
 * 2. Embedded in host activity (setActivity called): uses the host's window
 */
public class Pa extends Activity implements View.OnClickListener {

    /** Package names whose ads are removed from the list on restart */
    public static List installedPackages = new ArrayList();

    /** Whether an ad overlay is currently visible */
    public static boolean isShowing = false;

    /** Auto-scroll timer for ad carousel */
    Timer timer;

    boolean adLoaded = false;

    /** Close button for the ad overlay */
    AdCloseButton closeButton;

    /** Page indicator (hidden) */
    PageIndicator indicator;

    /** Main ad overlay layout container */
    OverlayLayout adLayout;

    /** Full-screen image display */
    GifView imageView;

    /** Root LinearLayout containing the overlay */
    LinearLayout container;

    /** Image loader */
    AdHistory imageLoader;

    /** Default placeholder drawable shown while images load */
    Drawable defaultDrawable;

    /** List of ad items to display */
    List ads = new ArrayList();

    /** Host activity reference */
    Activity activity;

    /** Whether this activity created its own window (standalone mode) */
    boolean ownsActivity = false;

    private boolean finishing = false;

    /** Handler for processing ad messages */
    public Handler handler;

    /** Ad request source identifier */
    int source = 1;

    /** Flipper view that cycles through ad items */
    AdViewFlipper viewFlipper;

    /** List of ad image GifViews for cleanup */
    private List imageViews = new ArrayList();

    /** Touch start X coordinate */
    float startX = 0.0F;

    /** Touch start Y coordinate */
    float startY = 0.0F;

    /** Container for the ad overlay */
    private OverlayLayout currentView;

    private BaseAdapter adapter;

    /**
     * Initialize the activity with message handler.
     */
    public Pa() {
        this.handler = new MessageHandler(this);
    }

    /**
     * Start the auto-scroll timer that cycles through ad items.
     * Fires every 8 seconds.
     */
    final void startTimer() {
        this.timer = new Timer();
        RefreshTask refreshTask = new RefreshTask(this);
        // The first tick comes 8000 ms after scheduling, then every 8000 ms, on the Timer's own
        // thread rather than the UI thread. A cancelled Timer cannot be rescheduled, so each start
        // builds a new one.
        this.timer.schedule(refreshTask, 8000L, 8000L);
    }

    /**
     * Handle a click on an ad: open its link, launch or download its app,
     * and close the overlay if configured to do so.
     *
     * @param pa the ad activity
     * @param ad the clicked ad
     * @param clickSource where the click came from
     */
    static void handleAdClick(Pa pa, AdInfo ad, int clickSource) {
        // The listener hears about the click before any branch runs, so it fires even if the user
        // later cancels the download dialog.
        Pm.getInstance(pa.activity).notifyAdClickedListener(true);
        // Ad type 1 is handled by package name (launch, confirm or download); every other type is
        // treated as a link.
        if (ad.getAdType() != 1) {
            if (ad.getClickUrl().startsWith("@")) {
                // "@" prefix: open the link in the stock browser
                String url = ad.getClickUrl().substring(1);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                try {
                    pa.activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No stock browser on this device: any app that views the link opens it.
                    AppUtils.openUrl(pa.activity, url);
                }
                pa.reportClick(ad);
            } else {
                WebAdDialog webLoader = new WebAdDialog(pa.activity);
                webLoader.setActivity(pa.activity);
                webLoader.showUrl(ad.getClickUrl());
                pa.reportClick(ad);
            }
        } else if (Config.userPackages.contains(ad.getPkg())) {
            // App already installed: open it
            AppUtils.launchApp(pa.activity, ad.getPkg());
        } else if (Config.getInstance().isAffirmAgain(pa.activity)) {
            // Ask the user to confirm the download
            AlertDialog.Builder builder = new AlertDialog.Builder(pa.activity);
            // Not cancelable, so back or an outside touch cannot dismiss it; one of the two
            // buttons must be chosen.
            builder.setMessage("\u662f\u5426\u786e\u5b9a\u4e0b\u8f7d?").setTitle("\u63d0\u793a").setCancelable(false)
                    .setPositiveButton("\u786e\u5b9a", new ConfirmDownloadListener(pa, ad, clickSource))
                    .setNegativeButton("\u53d6\u6d88", new CancelDownloadListener(pa));
            AlertDialog dialog = builder.create();
            dialog.show();
            // Set after show(); it still applies because dismissal can only happen later on the UI
            // thread.
            dialog.setOnDismissListener(new DialogDismissListener(pa));
            // Stops the carousel flipping behind the dialog.
            if (pa.timer != null) {
                pa.timer.cancel();
            }
            // The dialog's dismiss listener closes the ad once the user has chosen.
            return;
        } else {
            // Records package name against title before the download report is sent.
            AppPrefs.save(pa.activity, ad.getPkg(), ad.getTitle());
            pa.reportClick(ad);
            // Only source 4 is passed through; every other source, including the download button's
            // 2, is reported as 1.
            if (clickSource == 4) {
                AppUtils.startDownload(ad, pa.activity, 4);
            } else {
                AppUtils.startDownload(ad, pa.activity, 1);
            }
        }
        // Runs after every branch but the confirmation dialog's.
        if (Config.getInstance().isCloseAfterClick(pa.activity)) {
            // Standalone mode finishes this activity; embedded mode finishes the host instead.
            if (pa.ownsActivity) {
                pa.finish();
            } else {
                pa.activity.finish();
            }
        }
    }

    /**
     * Report the ad's click to the server.
     *
     * @param adInfo the ad that was clicked
     */
    final void reportClick(AdInfo adInfo) {
        // Parameters are sent as source first, then token, each with a trailing "&": source 1 and
        // token "abc" give "source=1&ps=abc&".
        String tokenParam = "ps=" + adInfo.getToken() + "&";
        String sourceParam = "source=" + this.source + "&";
        String url = Config.reportUrl;
        StatReportTask statTask = new StatReportTask(this.activity);
        statTask.execute(url, sourceParam + tokenParam);
    }

    /**
     * Decide whether the ad may be downloaded directly, based on the ad's
     * flags and the configured download mode.
     *
     * @param pa the ad activity
     * @param ad the ad to check
     * @return true if a direct download is allowed
     */
    static boolean canDirectDownload(Pa pa, AdInfo ad) {
        // A download flag of 0 blocks download in every mode. In modes 1 to 3 a force flag of 1
        // skips the network check; mode 4 ignores both network and force flag; any other mode
        // value returns false.
        boolean allowed = false;
        if (ad.getClickFlag() != 0) {
            int mode = Config.getInstance().getDlmValue(pa.activity);
            if (mode == 1) {
                if (ad.getOwnFlag() == 1 || AppUtils.isWifiConnected(pa.activity)) {
                    allowed = true;
                }
            } else if (mode == 2) {
                if (ad.getOwnFlag() == 1 || AppUtils.isMobileConnected(pa.activity)) {
                    allowed = true;
                }
            } else if (mode == 3) {
                if (ad.getOwnFlag() == 1 || AppUtils.isWifiConnected(pa.activity)
                        || AppUtils.isMobileConnected(pa.activity)) {
                    allowed = true;
                }
            } else if (mode == 4) {
                allowed = true;
            }
        }
        return allowed;
    }

    /**
     * Flip the carousel to the next ad and report it as shown.
     *
     * @param pa the ad activity
     */
    static void showNextAd(Pa pa) {
        // With fewer than two children there is nothing to flip; a null flipper means finish has
        // already run.
        if (pa.viewFlipper != null && pa.viewFlipper.getChildCount() >= 2) {
            AnimationSet inSet = new AnimationSet(true);
            inSet.addAnimation(AnimationFactory.slideIn());
            AnimationSet outSet = new AnimationSet(true);
            outSet.addAnimation(AnimationFactory.slideOut());
            pa.viewFlipper.setInAnimation(inSet);
            pa.viewFlipper.setOutAnimation(outSet);
            int displayedChild = pa.viewFlipper.getDisplayedChild();
            // Report positions are 1-based. Wrapping reports ads[0] as position 1 and indexes it
            // as 0; otherwise, from child 0 of 3, ads[1] is reported as position 2 and indexed as 1.
            if (displayedChild >= pa.ads.size() - 1) {
                // Wrapping around to the first ad
                pa.indicator.setIndicatorStyle(((AdInfo) pa.ads.get(0)).getUserFlag());
                pa.indicator.setCurrentIndex(0);
                AppUtils.reportAppEvent(pa.activity, (AdInfo) pa.ads.get(0), 1, pa.source);
            } else {
                AdInfo nextAd = (AdInfo) pa.ads.get(displayedChild + 1);
                pa.indicator.setIndicatorStyle(nextAd.getUserFlag());
                pa.indicator.setCurrentIndex(displayedChild + 1);
                AppUtils.reportAppEvent(pa.activity, nextAd, displayedChild + 2, pa.source);
            }
            // Called after reporting, so getDisplayedChild above still referred to the outgoing
            // item.
            pa.viewFlipper.showNext();
        }
    }

    @Override
    public void finish() {
        boolean wasFinishing = this.finishing;
        if (this.viewFlipper != null) {
            // Detaches the items before their GIF views are recycled.
            this.viewFlipper.removeAllViews();
        }
        // Release all GIF views
        for (int i = 0; i < this.imageViews.size(); ++i) {
            GifView gifView = (GifView) this.imageViews.get(i);
            if (gifView != null && gifView.isParsed()) {
                // Only parsed GIF views are recycled; each first gets an empty drawable so it no
                // longer shows the image being released.
                gifView.setImageDrawable(new ColorDrawable());
                gifView.recycle();
            }
        }
        // Also cleared in onSaveInstanceState.
        isShowing = false;
        // A timer tick arriving after this reaches showNextAd, which returns on the null flipper.
        this.viewFlipper = null;
        super.finish();
    }

    /**
     * Handle close button click.
     *
     * @param view the clicked view
     */
    public void onClick(View view) {
        // The same id the close button is looked up by in onCreate.
        switch (view.getId()) {
            case 141972481: // close button
                if (this.ownsActivity) {
                    this.finish();
                } else {
                    // Embedded mode: the host is finished, its content swapped for a blank view
                    // and the ad list dropped. With ads null, onRestart skips its removal loop.
                    this.activity.finish();
                    // Replace content with empty view to free memory
                    View emptyView = new View(this.activity);
                    this.activity.setContentView(emptyView);
                    currentView = null;
                    this.ads = null;
                    System.gc();
                }
                // Stop the refresh timer
                if (this.timer != null) {
                    // The next ad load is started after the timer stops, so one is fetched for the
                    // next show.
                    this.timer.cancel();
                }

                // Queue next ad load
                new AdLoadThread(this.activity).start();

                // Notify close callback
                Pm.getInstance(this.activity).notifyAdClosedListener(true);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Create and display the ad overlay.
     *
     * @param savedInstanceState saved state from previous instance
     */
    protected void onCreate(Bundle savedInstanceState) {
        isShowing = true;

        // With no host set through setActivity, this instance uses its own window; with a host,
        // super.onCreate and the window feature are skipped and only the host's window is used.
        if (this.activity == null) {
            ownsActivity = true;
            super.onCreate(savedInstanceState);
            // No title: the feature has to be requested before setContentView below,
            // or the window rejects it.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setActivity(this);
        }

        // Fires before the intent is read, so it fires even when there is no ad list and the
        // activity is being finished.
        Pm.getInstance(this.activity).notifyAdShowListener(true);

        // Get ad data from intent
        AdList adList = (AdList) this.activity.getIntent().getSerializableExtra("ads");
        if (adList != null) {
            this.ads = adList.getItems();
        } else {
            // finish() does not return; the rest of onCreate still runs, and with the empty
            // initial list the carousel setup is skipped.
            this.activity.finish();
        }

        // Load default placeholder drawable
        this.defaultDrawable = AppUtils.decodeBitmapDrawable(EncodedAssets.pngDefault);

        // Create image loader
        this.imageLoader = new AdHistory(this.activity);

        // Build the layout
        if (this.adLayout == null) {
            this.adLayout = new OverlayLayout(this.activity);
            this.adLayout.setBackgroundColor(Color.TRANSPARENT);
            this.container = (LinearLayout) this.adLayout.findViewById(141972486);
            this.viewFlipper = (AdViewFlipper) this.adLayout.findViewById(141972480);
            this.imageView = (GifView) this.adLayout.findViewById(141972483);
            this.closeButton = (AdCloseButton) this.adLayout.findViewById(141972481);
            this.closeButton.setOnClickListener(this);
            this.indicator = (PageIndicator) this.adLayout.findViewById(141972482);
            this.indicator.setVisibility(View.GONE);
        }

        // In embedded mode this replaces the host activity's whole content.
        this.currentView = this.adLayout;
        this.activity.setContentView(this.currentView);

        // Build the carousel when ads are available
        if (this.ads != null && this.ads.size() > 0) {

            // Trim ad list to the max carousel count
            int maxCount = Config.getInstance().getAdCount(this.activity);
            // subList is a view backed by the intent's list, so removals in onRestart also change
            // that list.
            if (this.ads.size() > maxCount) {
                this.ads = this.ads.subList(0, maxCount);
            }

            // Build each ad item view
            for (int i = 0; i < this.ads.size(); ++i) {
                AdInfo currentAd = (AdInfo) this.ads.get(i);

                // Inflate the item layout
                View itemView = new AdItemView(this.activity);
                final GifView itemImageView = (GifView) itemView.findViewById(141972483);
                // Kept so finish can recycle every item's GIF view.
                this.imageViews.add(itemImageView);

                // Download button
                Button downloadButton = (Button) itemView.findViewById(141972485);

                // Load ad image
                Bitmap cachedBitmap = this.imageLoader.loadBitmap(
                    currentAd.getImageUrl(),
                    new ImageLoadCallback(this, currentAd, itemImageView)
                );

                // A cached bitmap is shown at once only if it is non-null and not recycled;
                // otherwise the placeholder stays until the load callback runs.
                if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                    // The suffix check is case-sensitive, so a ".GIF" URL is shown as a static
                    // bitmap.
                    if (currentAd.getImageUrl().endsWith(".gif")) {
                        // Animated GIF: parse from stream
                        final InputStream gifStream = AdHistory.openStream(
                            this.activity, currentAd.getImageUrl()
                        );
                        itemImageView.loadStream(gifStream);
                    } else {
                        // Static image: set as bitmap
                        itemImageView.setImageBitmap(cachedBitmap);
                    }
                } else {
                    // Use placeholder
                    itemImageView.setImageDrawable(this.defaultDrawable);
                }

                // Touch/click listener for the ad image
                itemImageView.setOnTouchListener(new TouchListener(this, currentAd));

                // Set download button icon based on user flag
                int userFlag = currentAd.getUserFlag();
                // This default also covers any user flag outside 1 to 4.
                Drawable buttonBg = AppUtils.decodeBitmapDrawable(EncodedAssets.pngButtonOne);

                switch (userFlag) {
                    case 1:
                        buttonBg = AppUtils.decodeBitmapDrawable(EncodedAssets.pngButtonOne);
                        break;
                    case 2:
                        buttonBg = AppUtils.decodeBitmapDrawable(EncodedAssets.pngButtonTwo);
                        break;
                    case 3:
                        buttonBg = AppUtils.decodeBitmapDrawable(EncodedAssets.pngButtonThree);
                        break;
                    case 4:
                        buttonBg = AppUtils.decodeBitmapDrawable(EncodedAssets.pngButtonFour);
                        break;
                }

                downloadButton.setBackgroundDrawable(buttonBg);

                // Download button click listener
                downloadButton.setOnClickListener(
                    new ItemClickListener(this, currentAd, 2)
                );

                // Position the download button based on position flag
                RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) downloadButton.getLayoutParams();
                // A position flag outside 1 to 3 adds no rule, so the button keeps the item
                // layout's placement.
                switch (currentAd.getPositionFlag()) {
                    case 1: // left
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams.leftMargin = AppUtils.dpToPx(this.activity, 10.0F);
                        break;
                    case 2: // center
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    case 3: // right
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.rightMargin = AppUtils.dpToPx(this.activity, 10.0F);
                        break;
                }

                // Add the ad item view to the flipper
                this.viewFlipper.addView(itemView);
            }

            // Set up the view flipper
            this.viewFlipper.setAds(this.ads, this.source);

            // Start auto-scroll if multiple ads
            if (this.ads.size() > 1) {
                // A single ad gets no timer here.
                this.startTimer();
            }

            LogPrefs.clearLog(this.activity);
            // Report the first ad as shown
            AppUtils.reportAppEvent(this.activity, (AdInfo) this.ads.get(0), 1, this.source);
        }

        // Apply animations
        Animation fadeIn = AnimationFactory.fadeIn();
        this.viewFlipper.startAnimation(fadeIn);

        Animation buttonAnim = AnimationFactory.scaleIn(this.activity);
        this.closeButton.setAnimation(buttonAnim);

        // Register broadcast receivers
        ReceiverRegistrar.register(this.activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handle hardware back button based on configurable limit.
     *
     * @param keyCode the key code
     * @param event the key event
     * @return true if consumed
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a limit of 2 lets back close the host and returns false for default handling; any
        // other limit swallows the key. In standalone mode the host is this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int limit = Config.getInstance().getLimit(this.activity);
            if (limit != 2) {
                return true;
            }
            this.activity.finish();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * When activity is restored, remove ads whose packages are listed in
     * installedPackages.
     */
    protected void onRestart() {
        super.onRestart();

        // installedPackages is static and shared by all instances. It is cleared only when this
        // instance still has an ad list; otherwise entries carry over.
        if (this.ads != null && !installedPackages.isEmpty()) {
            boolean removed = false;
            // Check each pending package name against ad list
            for (int i = 0; i < installedPackages.size(); ++i) {
                String pendingPkg = (String) installedPackages.get(i);

                Iterator adIterator = this.ads.iterator();
                while (adIterator.hasNext()) {
                    AdInfo currentAd = (AdInfo) adIterator.next();

                    // Ads with a null package name never match.
                    if (pendingPkg.equals(currentAd.getPkg())) {
                        // Its item view goes too, so flipper child i stays the view of ads[i].
                        this.viewFlipper.removeViewAt(this.ads.indexOf(currentAd));
                        adIterator.remove();
                        removed = true;
                    }
                }

                // Once set, removed stays true, so the adapter is also notified for each later
                // package.
                if (removed && this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
            }
            installedPackages.clear();
        }

        // Resume auto-scroll
        this.startTimer();
    }

    protected void onSaveInstanceState(Bundle outState) {
        isShowing = false;
        super.onSaveInstanceState(outState);
    }

    protected void onStop() {
        super.onStop();
        // Stops flipping while the ad is not visible; onRestart builds a new timer.
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    /**
     * Reference to the host activity. If set, ad content is shown
     * in that activity's window instead of a new window.
     *
     * @param activity the host activity
     */
    public void setActivity(Activity activity) {
        // Only a call made before onCreate selects embedded mode.
        this.activity = activity;
    }
}
