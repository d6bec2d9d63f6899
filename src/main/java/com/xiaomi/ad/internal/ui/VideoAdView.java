/*
 * Plays a single locally stored ad video that fills the frame and reports its lifecycle. The
 * constructor posts VideoAdViewSetupRunnable to a main-looper handler; setup adds the VideoView,
 * reports event 0 and starts playback. VideoProgressRunnable records the position about once a
 * second, and VideoSurfaceCallback resumes from that position after the surface is recreated.
 * VideoCompletionListener removes the video and reports event 3. These helpers share this view's
 * package-private fields directly. trackEvent posts on the default EventBus, while trackAdEvent
 * sends analytics actions with monitor URLs to the feedback tracker.
 */
package com.xiaomi.ad.internal.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.xiaomi.ad.common.SdkConfig;
import com.xiaomi.ad.common.pojo.Ad;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.core.util.NetworkUtils;
import com.xiaomi.ad.internal.core.util.Logger;
import org.greenrobot.eventbus.EventBus;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频广告的 View
 */
public final class VideoAdView extends FrameLayout {
    private static String TAG = "VideoAdView";
    private Analytics analytics;

    /**
     * Set by setup and cleared on completion or detach. The progress runnable stops rescheduling
     * once it is false, and detaching while it is true reports event 4.
     */
    public boolean playing = false;
    public boolean paused = false; // set when the surface is destroyed during playback
    VideoView videoView;
    Handler handler = new Handler(Looper.getMainLooper());

    NativeAdInfo adInfo;
    /**
     * Refreshed only while the video is actually playing, about once a second. A resume after
     * surface recreation can therefore restart up to roughly a second before where playback
     * stopped.
     */
    int savedPosition;

    /**
     * One reused instance, so onDetachedFromWindow can cancel a posted setup that has not run yet.
     */
    private Runnable setupRunnable = new VideoAdViewSetupRunnable(this);

    MediaPlayer.OnCompletionListener completionListener = new VideoCompletionListener(this);

    Runnable progressRunnable = new VideoProgressRunnable(this);

    private void initAnalytics() {
        analytics = Analytics.getInstance(getContext());
        analytics.setDebugOn(SdkConfig.DEBUG);
    }

    /**
     * Analytics and adInfo must be in place before setup runs, since setup reports events and
     * reads the video path.
     */
    public VideoAdView(Context context, NativeAdInfo ad) {
        super(context);
        initAnalytics();
        setAdInfo(ad);
        startSetup();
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
     * Package-private and static so the setup runnable and completion listener can build events.
     */
    static AdEvent createAdEvent(int type, Ad ad) {
        return new AdEvent(type, ad);
    }

    /**
     * Does nothing when adInfo is null. Codes used with this view are 0 at setup, 3 on completion,
     * and 4 on detach while playing.
     */
    public void trackEvent(int event) {
        if (adInfo != null) {
            EventBus.getDefault().post(createAdEvent(event, adInfo));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.log(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log(TAG, "onDetachedFromWindow");
        // Reported only when playback had not already completed.
        if (playing) {
            trackEvent(4);
        }

        playing = false;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // Cancels a setup still waiting on the main loop. A pending progress poll ends the chain
        // on its own, because playing is now false.
        handler.removeCallbacks(setupRunnable);
    }

    /**
     * Type 1 attaches click monitors and type 0 view monitors. Other types, such as 3 from
     * completion, send an empty monitor list with only the parameters: time in ms, event name, the
     * ad's ex value, host package and network type name.
     */
    void trackAdEvent(AdEvent event) {
        if (event != null && adInfo != null) {
            Logger.log(TAG, "doTrack : " + event.name());

            // type 1 reports click monitors, type 0 view monitors
            List<String> urlList = new ArrayList<String>();
            if (event.mType == 1) {
                urlList.addAll(adInfo.getClickMonitorUrls());
            } else if (event.mType == 0) {
                urlList.addAll(adInfo.getViewMonitorUrls());
            }

            Context context = getContext();
            AdAction action = Actions.newAdAction(event.name());
            action.addAdMonitor(urlList);
            action.addParam("t", System.currentTimeMillis())
                    .addParam("e", event.name())
                    .addParam("ex", adInfo.getEx())
                    .addParam("package", getContext().getPackageName())
                    .addParam("n", NetworkUtils.getNetworkType(context).name());
            analytics.getTracker("systemadsolution_adfeedback").track("com.miui.systemAdSolution", action);
        }
    }
}
