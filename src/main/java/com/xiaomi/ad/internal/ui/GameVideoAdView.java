/*
 * Plays a locally stored ad video in a black full-size frame, then shows a GameActionView panel
 * and handles its replay, close and action callbacks. The constructor posts GameVideoSetupRunnable
 * to a main-looper handler. That runnable builds the title-and-video container and starts
 * playback. GameVideoCompletionListener swaps the container for the panel, and
 * GameVideoSurfaceCallback resumes playback after the surface is recreated. These helpers read and
 * write this view's package-private fields (container, videoView, titleView, playing, paused,
 * savedPosition, handler) directly. Events go out on two channels: trackEvent posts an AdEvent on
 * the default EventBus, and trackAdEvent sends an analytics action with monitor URLs to the
 * feedback tracker.
 */
package com.xiaomi.ad.internal.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.xiaomi.ad.common.SdkConfig;
import com.xiaomi.ad.common.pojo.Ad;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.core.util.NetworkUtils;
import com.xiaomi.ad.internal.core.util.Logger;
import com.xiaomi.ad.internal.core.util.PackageUtils;
import com.xiaomi.ad.internal.ui.game.GameActionView;
import com.xiaomi.ad.internal.ui.game.GameAdActionListener;
import org.greenrobot.eventbus.EventBus;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public final class GameVideoAdView extends FrameLayout implements GameAdActionListener {

    private static String TAG = "VideoAdViewForGame";
    private Analytics analytics;
    /**
     * True from setup until completion, close or detach. It decides whether detaching reports
     * event 4 and whether a recreated surface resumes playback.
     */
    public boolean playing = false;
    public boolean paused = false; // set when the surface is destroyed during playback
    VideoView videoView;
    Handler handler = new Handler(Looper.getMainLooper());
    int pendingPosition = 0;

    NativeAdInfo adInfo;
    /**
     * Millisecond offset that the surface callback seeks to when resuming; onReplay resets it to
     * 0.
     */
    int savedPosition;
    int duration;
    LinearLayout container;
    GameActionView gameActionView;
    TextView titleView;

    /**
     * A single reused instance, so onDetachedFromWindow can cancel a setup that was posted but has
     * not run yet.
     */
    private Runnable setupRunnable = new GameVideoSetupRunnable(this);

    MediaPlayer.OnCompletionListener completionListener = new GameVideoCompletionListener(this);

    Runnable progressRunnable = new VideoProgressTicker(this);

    private void initAnalytics() {
        analytics = Analytics.getInstance(getContext());
        analytics.setDebugOn(SdkConfig.DEBUG);
    }

    /**
     * Analytics and adInfo are set before setup is posted because setup and the track methods read
     * them. When the constructor runs on the main thread, the posted setup cannot execute until
     * the constructor returns, so gameActionView exists before the completion listener can add it.
     */
    public GameVideoAdView(Context context, NativeAdInfo ad) {
        super(context);
        initAnalytics();
        setAdInfo(ad);
        startSetup();
        gameActionView = new GameActionView(getContext(), ad, this);

        // 黑色背景
        setBackgroundColor(Color.BLACK);
    }

    private void setAdInfo(NativeAdInfo ad) {
        this.adInfo = ad;
    }

    private void startSetup() {
        // make sure on main thread
        handler.post(setupRunnable);
    }

    private void trackView() {
        trackEvent(0);
        trackAdEvent(createAdEvent(0, adInfo));
    }

    private void trackClick() {
        trackEvent(1);
        trackAdEvent(createAdEvent(1, adInfo));
    }

    private void trackComplete() {
        trackEvent(3);
        trackAdEvent(createAdEvent(3, adInfo));
    }

    /**
     * Each call builds a fresh AdEvent, so the EventBus post and the analytics report get separate
     * instances.
     */
    private static AdEvent createAdEvent(int type, Ad ad) {
        return new AdEvent(type, ad);
    }

    /**
     * Does nothing when adInfo is null. This class and its helpers pass 0 on attach and at setup,
     * 1 from trackClick, 3 on close, 4 on detach while playing, and 6 when onAction launches
     * nothing.
     */
    public void trackEvent(int event) {
        if (adInfo != null) {
            EventBus.getDefault().post(createAdEvent(event, adInfo));
        }
    }

    /**
     * Reports event 0 on both channels at every attach. Together with the trackEvent(0) in setup,
     * the first showing posts event 0 to EventBus twice.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.log(TAG, "onAttachedToWindow");
        trackEvent(0);
        trackAdEvent(createAdEvent(0, adInfo));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log(TAG, "onDetachedFromWindow");
        // Event 4 is reported only if playback had not already ended through completion or close.
        if (playing) {
            trackEvent(4);
        }

        playing = false;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // Cancels a pending setup, so a view detached before the main loop reaches it never builds
        // or starts a player.
        handler.removeCallbacks(setupRunnable);
    }

    private void trackAdEvent(AdEvent event) {
        if (event != null && adInfo != null) {
            Logger.log(TAG, "doTrack : " + event.name());

            // type 1 reports click monitors, type 0 view monitors
            List<String> urlList = new ArrayList<String>();
            // Any other type, such as 3 from onClose, leaves the list empty, so only the
            // parameters below are sent.
            if (event.mType == 1) {
                urlList.addAll(adInfo.getClickMonitorUrls());
            } else if (event.mType == 0) {
                urlList.addAll(adInfo.getViewMonitorUrls());
            }

            Context context = getContext();
            AdAction action = Actions.newAdAction(event.name());
            action.addAdMonitor(urlList);
            // t is the wall-clock time in ms, e the event name, ex the ad's ex value, package the
            // host app's package, and n the name of the current network type.
            action.addParam("t", System.currentTimeMillis())
                    .addParam("e", event.name())
                    .addParam("ex", adInfo.getEx())
                    .addParam("package", getContext().getPackageName())
                    .addParam("n", NetworkUtils.getNetworkType(context).name());
            analytics.getTracker("systemadsolution_adfeedback")
                    .track("com.miui.systemAdSolution", action);
        }
    }

    @Override
    public void onReplay() {
        // Resets the resume offset and removes every child, including the action panel, then posts
        // setup again to build a fresh container and player. container is dereferenced here, so
        // setup must already have run.
        savedPosition = 0;
        removeAllViews();
        container.removeAllViews();
        container = null;
        videoView = null;
        titleView = null;
        startSetup();
    }

    @Override
    public void onClose() {
        // Removes only the panel. Reports event 3 on both channels and clears playing, so a later
        // detach does not report event 4.
        removeView(gameActionView);
        trackEvent(3);
        trackAdEvent(createAdEvent(3, adInfo));
        playing = false;
    }

    @Override
    public void onAction(String url) {
        // open the url in the game center, passing the deeplink's ref as channel
        try {
            if (!TextUtils.isEmpty(url)) {
                String referrer = "";
                Uri uri = null;
                // The action URL takes precedence over the landing page URL as the source of ref.
                if (!TextUtils.isEmpty(adInfo.getDeeplinkActionUrl())) {
                    uri = Uri.parse(adInfo.getDeeplinkActionUrl());
                } else if (!TextUtils.isEmpty(adInfo.getDeeplinkLandpageUrl())) {
                    uri = Uri.parse(adInfo.getDeeplinkLandpageUrl());
                }

                if (uri != null) {
                    // getQueryParameter returns null when there is no ref, and TextUtils.isEmpty
                    // below treats null like an empty string.
                    referrer = uri.getQueryParameter("ref");
                }

                String to = url;

                if (!TextUtils.isEmpty(referrer)) {
                    to = to + "&channel=" + referrer;
                }

                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setPackage("com.xiaomi.gamecenter");
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.setData(Uri.parse(to));
                getContext().startActivity(in);
                return;
            }
        } catch (Exception e) {
            // Any exception from parsing or starting the activity, such as no matching activity in
            // that package, is printed, and control falls through to the deeplink route.
            e.printStackTrace();
        }

        // Second route, reached when url is empty or the game center launch threw. It needs at
        // least one deeplink URL, a package name, and that package installed.
        if ((!TextUtils.isEmpty(adInfo.getDeeplinkLandpageUrl()) || !TextUtils.isEmpty(adInfo.getDeeplinkActionUrl()))
                && adInfo.getDeeplinkPackageName() != null) {
            String deeplinkPackage = adInfo.getDeeplinkPackageName();
            boolean installed = isAppInstalled(deeplinkPackage);
            if (installed) { // try launching the installed app
                try {
                    String deeplinkUrl = !TextUtils.isEmpty(adInfo.getDeeplinkActionUrl()) ? adInfo.getDeeplinkActionUrl() : adInfo.getDeeplinkLandpageUrl();
                    // The chosen URL is parsed as an intent URI and pinned to the deeplink
                    // package. A parse or launch failure is logged and falls through.
                    Intent intent = Intent.parseUri(deeplinkUrl, 0);
                    intent.setPackage(adInfo.getDeeplinkPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    return;
                } catch (Exception e) {
                    Logger.logError(TAG, "onAction", e);
                }
            }
        }
        // Reached when neither route launched anything. The whole view is cleared, and event 6 is
        // posted on EventBus only.
        removeAllViews();
        trackEvent(6);
    }

    /**
     * A null PackageInfo, or one without applicationInfo, counts as not installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageInfo info = PackageUtils.getPackageInfo(getContext(), packageName, 0);
        return info != null && info.applicationInfo != null;
    }

    /**
     * Same ref lookup as onAction: returns "" when neither deeplink URL is set, and null when the
     * chosen URL has no ref parameter.
     */
    private String getRefParam() {
        String referrer = "";
        Uri uri = null;
        if (!TextUtils.isEmpty(adInfo.getDeeplinkActionUrl())) {
            uri = Uri.parse(adInfo.getDeeplinkActionUrl());
        } else if (!TextUtils.isEmpty(adInfo.getDeeplinkLandpageUrl ())) {
            uri = Uri.parse(adInfo.getDeeplinkLandpageUrl ());
        }

        if (uri != null) {
            referrer = uri.getQueryParameter("ref");
        }
        return referrer;
    }
}
