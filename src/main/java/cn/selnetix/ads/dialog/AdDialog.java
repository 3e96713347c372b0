/*
 * Shows a translucent full-screen dialog that pages through ads, each an image with an action
 * button. A tap opens a link, an in-app web dialog, an installed app or a package download. The
 * caller sets the activity and the ad list, then calls initViews, which builds the pages and shows
 * the dialog. With more than one ad, RotationTask posts message 3 every 8 seconds and
 * DialogHandler flips the page. The listener classes in this package read and write the
 * package-private fields directly, such as activity, flipper, adItems, the touch coordinates and
 * rotationTimer. dismiss stops rotation, frees parsed GIF views and starts an AdLoadThread.
 */
package cn.selnetix.ads.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.selnetix.ads.Config;
import cn.selnetix.ads.EncodedAssets;
import cn.selnetix.ads.Pm;
import cn.selnetix.ads.ReceiverRegistrar;
import cn.selnetix.fu.data.AdInfo;
import cn.selnetix.fu.data.AdList;
import cn.selnetix.fu.download.DownloadController;
import cn.selnetix.fu.gif.GifView;
import cn.selnetix.fu.helper.AdHistory;
import cn.selnetix.fu.helper.AnimationFactory;
import cn.selnetix.fu.helper.AppUtils;
import cn.selnetix.fu.loader.AdLoadThread;
import cn.selnetix.fu.loader.StatReportTask;
import cn.selnetix.fu.storage.AppPrefs;
import cn.selnetix.fu.storage.LogPrefs;
import cn.selnetix.fu.view.AdCloseButton;
import cn.selnetix.fu.view.AdItemView;
import cn.selnetix.fu.view.AdViewFlipper;
import cn.selnetix.fu.view.OverlayLayout;
import cn.selnetix.fu.view.PageIndicator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 类说明：广告信息显示对话框
 *
 */
public final class AdDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Drawable placeholderDrawable;
    private DownloadController downloadController;
    /**
     * One GifView per ad page, collected in initViews so dismiss can recycle each parsed one.
     */
    private List<GifView> imageViews = new ArrayList<GifView>();

    Activity activity;
    AdHistory imageLoader;
    OverlayLayout overlayView;
    AdCloseButton closeButton;
    LinearLayout contentLayout;
    
    /**
     * Raw list of AdInfo, replaced by setAdList and cut to the configured count in initViews.
     * DialogHandler indexes it in step with the flipper's children, so both must hold the same
     * number of entries.
     */
    List adItems = new ArrayList();

    AdViewFlipper flipper;
    GifView imageView;

    PageIndicator pageIndicator;
    /**
     * Set by startAutoRotate; DismissListener treats a non-null value as "rotation was running"
     * and restarts it.
     */
    Timer rotationTimer;
    public Handler handler;

    public static List cachedAds = new ArrayList();
    boolean ready;
    /**
     * Written by AdTouchListener on move and up events and compared with touchStartX to tell a tap
     * from a swipe.
     */
    float touchCurrentX;
    float touchStartX;

    public AdDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        ready = false;
        touchCurrentX = 0F;
        touchStartX = 0F;
        handler = new DialogHandler(this);
    }

    /**
     * Always false when the ad's click flag is 0. Otherwise the configured mode decides: mode 1
     * needs own flag 1 or Wi-Fi, mode 2 own flag 1 or mobile data, mode 3 own flag 1 or either
     * network, mode 4 is always true, and any other mode is false. Example: mode 1, own flag 0, on
     * mobile data only, gives false.
     */
    boolean canDirectDownload(AdInfo adInfo) {
        boolean result = false;
        
        if (adInfo.getClickFlag() != 0) {
            int displayMode = Config.getInstance().getDlmValue(activity);
            if (displayMode == 1) {
                result = adInfo.getOwnFlag() == 1 || AppUtils.isWifiConnected(activity);
            } else if (displayMode == 2) {
                result = adInfo.getOwnFlag() == 1 || AppUtils.isMobileConnected(activity);
            } else if (displayMode == 3) {
                result = adInfo.getOwnFlag() == 1 || AppUtils.isWifiConnected(activity) || AppUtils.isMobileConnected(activity);
            } else if (displayMode == 4) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds a fresh Timer on each call because a cancelled Timer cannot schedule again. The first
     * flip comes after 8000 ms, then one every 8000 ms.
     */
    final void startAutoRotate() {
        rotationTimer = new Timer();
        rotationTimer.schedule(new RotationTask(this), 8000L, 8000L);
    }

    /**
     * Notifies the click listener first. An ad type other than 1 is treated as a link; type 1 is
     * treated as an app, which is launched if its package is listed in Config.userPackages, or
     * otherwise confirmed or downloaded.
     */
    final void handleAdClick(AdInfo adInfo) {
        Pm.getInstance(activity).notifyAdClickedListener(true);
        if (adInfo.getAdType() != 1) {
            // A leading "@" marks a link for an external browser; the character is stripped before
            // parsing the URI.
            if (adInfo.getClickUrl().startsWith("@")) {
                String clickUrl = adInfo.getClickUrl().substring(1);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(clickUrl));
                // Aims at the stock browser activity explicitly; the catch below falls back when
                // it is missing.
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No stock browser on this device: any app that views the link opens it.
                    AppUtils.openUrl(activity, clickUrl);
                }
                reportClick(adInfo);
            } else {
                WebAdDialog webAdDialog = new WebAdDialog(activity);
                webAdDialog.setActivity(activity);
                webAdDialog.showUrl(adInfo.getClickUrl());
                reportClick(adInfo);
            }
        } else {
            if (Config.userPackages.contains(adInfo.getPkg())) {
                AppUtils.launchApp(activity, adInfo.getPkg());
            } else if (Config.userPackages.contains(adInfo.getPkg())) {
                AppUtils.launchApp(activity, adInfo.getPkg());
            } else if (Config.getInstance().isAffirmAgain(activity)) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                builder.setMessage("\u662F\u5426\u786E\u5B9A\u4E0B\u8F7D?").setTitle("\u63d0\u793a").setCancelable(false).setPositiveButton("\u786e\u5b9a", new ConfirmClickListener(this, adInfo)).setNegativeButton("\u53d6\u6d88", new CancelClickListener(this));
                android.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setOnDismissListener(new DismissListener(this));
                // Rotation pauses while the confirmation is showing; DismissListener either closes
                // the ad or starts a new timer afterwards.
                if (rotationTimer != null) {
                    rotationTimer.cancel();
                }
                // DismissListener closes the ad once the user has chosen.
                return;
            } else {
                // Stores the ad's raw JSON under its package name before reporting the click and
                // starting the download.
                AppPrefs.save(activity, adInfo.getPkg(), adInfo.getRawJson());
                reportClick(adInfo);
                // Stays 0 if parsing throws, so the space check then passes whenever the available
                // size is above zero.
                double fileSize = 0.0D;
                try {
                    fileSize = Double.valueOf(adInfo.getFileSize().replaceAll("", "")).doubleValue();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                boolean hasEnoughSpace;
                // With no mounted external storage the space check is skipped and the download
                // goes ahead.
                if (Environment.getExternalStorageState().equals("mounted")) {
                    long availableSize = AppUtils.getAvailableSdcardSize();
                    if (availableSize > fileSize) {
                        hasEnoughSpace = true;
                    } else {
                        Log.i("log", (new StringBuilder()).append("filesize = ").append(fileSize).append(" sdcard size = ").append(availableSize).toString());
                        hasEnoughSpace = false;
                    }
                } else {
                    hasEnoughSpace = true;
                }
                if (hasEnoughSpace) {
                    AppUtils.recordSource(adInfo, activity, 1);
                    String fileUrl = adInfo.getFileUrl();
                    // A blank package name sends the file URL to openUrl; otherwise
                    // DownloadController downloads it keyed by package and title.
                    if (AppUtils.isBlank(adInfo.getPkg())) {
                        AppUtils.openUrl(activity, fileUrl);
                    } else {
                        downloadController.startDownload(adInfo.getPkg(), adInfo.getTitle(), fileUrl);
                    }
                } else {
                    AppUtils.showToast(activity, "");
                }
            }
        }
        // Reached on every path except the confirmation path, which returns early and leaves
        // closing to DismissListener.
        if (Config.getInstance().isCloseAfterClick(activity)) {
            dismiss();
        }
    }

    /**
     * Builds the payload from the ad's token followed by an ampersand and starts a StatReportTask
     * with Config.reportUrl as its first argument and the payload as its second.
     */
    final void reportClick(AdInfo adInfo) {
        String reportData = (new StringBuilder()).append("").append(adInfo.getToken()).append("&").toString();
        StatReportTask statReportTask = new StatReportTask(activity);
        statReportTask.execute(new String[] { Config.reportUrl, (new StringBuilder()).append(reportData).append("").toString() });
    }

    /**
     * Requires setActivity and setAdList to have been called first. The overlay is built only
     * once, guarded by the null check, so fields found here stay valid across calls. Each ad then
     * gets its own AdItemView page added to the flipper.
     */
    public final void initViews() {
        downloadController = new DownloadController(activity);
        placeholderDrawable = AppUtils.decodeBitmapDrawable(EncodedAssets.pngDialogDefault);
        imageLoader = new AdHistory(activity);
        if (overlayView == null) {
            overlayView = new OverlayLayout(activity);
            overlayView.setBackgroundColor(Color.argb(60, 0, 0, 0));
            // view ids are assigned in code by the layout classes
            contentLayout = (LinearLayout) overlayView.findViewById(141972486);
            flipper = (AdViewFlipper) overlayView.findViewById(141972480);
            imageView = (GifView) overlayView.findViewById(141972483);
            closeButton = (AdCloseButton) overlayView.findViewById(141972481);
            closeButton.setOnClickListener(this);
            pageIndicator = (PageIndicator) overlayView.findViewById(141972482);
            // Hidden from the start; DialogHandler still updates its style and index on every
            // flip.
            pageIndicator.setVisibility(View.GONE);
        }
        if (adItems != null && adItems.size() > 0) {
            int adCount = Config.getInstance().getAdCount(activity);
            // Keeps only the first adCount ads. For example, 5 ads with a count of 3 leaves the
            // first three. subList returns a view backed by the original list.
            if (adItems.size() > adCount) {
                adItems = adItems.subList(0, adCount);
            }
            for (int i = 0; i < adItems.size(); i++) {
                AdInfo adInfo = (AdInfo) adItems.get(i);
                AdItemView adView = new AdItemView(activity);
                GifView gifView = (GifView) adView.findViewById(141972483);
                imageViews.add(gifView);
                Button button = (Button) adView.findViewById(141972485);
                Bitmap bmp = imageLoader.loadBitmap(adInfo.getImageUrl(), new AdImageLoadCallback(this, adInfo, gifView));
                // A usable bitmap returned at once is shown now; otherwise the placeholder stays
                // until AdImageLoadCallback supplies the image.
                if (bmp != null && !bmp.isRecycled()) {
                    // URLs ending in ".gif" are played by streaming the file into the GifView
                    // rather than showing the still bitmap.
                    if (adInfo.getImageUrl().endsWith(".gif")) {
                        InputStream is = AdHistory.openStream(activity, adInfo.getImageUrl());
                        gifView.loadStream(is);
                    } else {
                        gifView.setImageBitmap(bmp);
                    }
                } else {
                    gifView.setImageDrawable(placeholderDrawable);
                }
                // The image takes both swipes and taps through AdTouchListener rather than a click
                // listener.
                gifView.setOnTouchListener(new AdTouchListener(this, adInfo));
                
                // User flags 1 to 4 pick one of four button images; 0 and any other value keep the
                // first image.
                int userFlag = adInfo.getUserFlag();
                Drawable btnDrawable = AppUtils.decodeBitmapDrawable(EncodedAssets.pngButtonOne);
                switch (userFlag) {
                    case 0: default:
                        break;
                    case 1: {
                        btnDrawable = AppUtils.decodeBitmapDrawable(EncodedAssets.pngButtonOne);
                        break;
                    }
                    case 2: {
                        btnDrawable = AppUtils.decodeBitmapDrawable(EncodedAssets.pngButtonTwo);
                        break;
                    }
                    case 3: {
                        btnDrawable = AppUtils.decodeBitmapDrawable(EncodedAssets.pngButtonThree);
                        break;
                    }
                    case 4: {
                        btnDrawable = AppUtils.decodeBitmapDrawable(EncodedAssets.pngButtonFour);
                        break;
                    }
                }
                button.setBackgroundDrawable(btnDrawable);
                button.setOnClickListener(new AdClickListener(this, adInfo));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
                // Position flag 1 aligns the button left with a 10 dp margin, 2 centers it, 3
                // aligns it right with a 10 dp margin; 0 or any other value leaves the layout as
                // built.
                switch (adInfo.getPositionFlag()) {
                    case 0: default:
                        break;
                    case 1:
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.leftMargin = AppUtils.dpToPx(activity, 10F);
                        break;
                    case 2:
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    case 3:
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.rightMargin = AppUtils.dpToPx(activity, 10F);
                        break;
                }
                flipper.addView(adView);
            }
            flipper.setAds(adItems, 1);
            // Rotation runs only with two or more pages; a single ad never flips.
            if (adItems.size() > 1) {
                startAutoRotate();
            }
            LogPrefs.clearLog(activity);
            // Reports the first ad with the same arguments DialogHandler uses when it wraps back
            // to page 0.
            AppUtils.reportAppEvent(activity, (AdInfo) adItems.get(0), 1, 1);
        }
        setContentView(overlayView);
        // Only a limit value of 2 lets the back key cancel the dialog; every other value blocks
        // it.
        if (Config.getInstance().getLimit(activity) == 2) {
            setCancelable(true);
        } else {
            setCancelable(false);
        }
        show();
        Pm.getInstance(activity).notifyAdShowListener(true);
        // Runs on every initViews call; register replaces any earlier registration of the same
        // receiver.
        ReceiverRegistrar.register(activity);
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    public final void setAdList(AdList adList) {
        adItems = adList.getItems();
    }

    /**
     * Reached from the close button, from the close-after-click setting and from DismissListener.
     * It tears down the pages, recycles GIF views that finished parsing, cancels rotation, starts
     * an AdLoadThread and then notifies the close listener.
     */
    @Override
    public final void dismiss() {
        super.dismiss();
        if (flipper != null) {
            flipper.removeAllViews();
        }
        int i = 0;
        do {
            if (i >= imageViews.size()) {
                break;
            }
            GifView gifView = imageViews.get(i);
            // Skips null entries and GIF views that never parsed; only parsed ones are cleared and
            // recycled.
            if (gifView != null && gifView.isParsed()) {
                gifView.setImageDrawable(new ColorDrawable());
                gifView.recycle();
            }
            i++;
        } while (true);
        if (rotationTimer != null) {
            rotationTimer.cancel();
        }
        (new AdLoadThread(activity)).start();
        Pm.getInstance(activity).notifyAdClosedListener(true);
    }

    @Override
    public final void onClick(View view) {
        // Only the close button's id is handled; clicks from any other view are ignored.
        switch (view.getId()) {
            case 141972481:
                dismiss();
                break;
        }
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes adItems directly, so it must match the list's order.
        AdInfo adInfo = (AdInfo) adItems.get(position);
        // A disabled ad is handled unconditionally; an enabled one only when canDirectDownload
        // allows it.
        if (!adInfo.isEnabled()) {
            handleAdClick(adInfo);
        } else if (canDirectDownload(adInfo)) {
            handleAdClick(adInfo);
        }
    }

    /**
     * Needs the views built by initViews: the overlay, the flipper and the close button are
     * animated right after the dialog is shown.
     */
    @Override
    public final void show() {
        super.show();
        Animation fadeIn = AnimationFactory.fadeIn();
        overlayView.startAnimation(fadeIn);
        Animation zoomIn = AnimationFactory.zoomIn();
        flipper.startAnimation(zoomIn);
        Animation scaleIn = AnimationFactory.scaleIn(activity);
        closeButton.setAnimation(scaleIn);
    }


}
