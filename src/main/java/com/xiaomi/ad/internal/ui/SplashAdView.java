/*
 * Shows one splash ad from an AdIntent. The constructor reads the slogan path from the stored
 * splash config and takes the ad from the intent's list. Through updateUI it then starts
 * asynchronous loads for the slogan and ad image and adds click areas for a custom action and for
 * skip. drawSplashView fades a loaded view in beneath those areas and starts the timeout.
 * Exposure, click, custom click, skip, finish and interrupt each post an AdEvent on EventBus and
 * send an analytics action. Only the first of skip, finish or interrupt is reported, and nothing
 * is reported while detached.
 */
package com.xiaomi.ad.internal.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;

import com.xiaomi.ad.common.SdkConfig;
import com.xiaomi.ad.common.pojo.Ad;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.AdIntent;
import com.xiaomi.ad.common.pojo.SplashAdInfo;
import com.xiaomi.ad.common.pojo.SplashConfig;
import com.xiaomi.ad.internal.core.AdSettingsStore;
import com.xiaomi.ad.internal.core.util.Logger;
import com.xiaomi.ad.internal.core.util.NetworkUtils;
import com.xiaomi.ad.ui.Launcher;
import org.greenrobot.eventbus.EventBus;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SplashAdView extends AdViewGroup {
    private static final String TAG = "SplashAdView";

    private static final String DEFAULT_SKIP_DRAWABLE = "default_skip";

    /**
     * Bound to the main looper, so the timeout and finish run on the UI thread whichever thread
     * schedules them.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Together with skipped and finished this forms isDismissed. None of the three is cleared in
     * this class, so once the first of skip, finish or interrupt sets its flag, every later click,
     * skip, finish and interrupt is ignored.
     */
    boolean interrupted;
    private boolean skipped;
    private boolean finished;

    /**
     * Null unless the intent supplied a parsed SplashAdInfo. Every handler checks it, so without
     * it updateUI adds nothing and no event is reported.
     */
    SplashAdInfo splashInfo;
    /**
     * Starts true in the constructor so events work before the view is in a window. Detaching
     * clears it and stops all reporting, and reattaching sets it again.
     */
    boolean attached;

    private Resources resources;
    private Analytics analytics;

    private AdIntent adIntent;

    private String sloganPath;

    public SplashAdView(Context context, AdIntent intent) {
        super(context);
        attached = true;
        this.finished = false;
        this.skipped = false;
        this.interrupted = false;
        String configString = AdSettingsStore.getInstance(context).getSplashConfig();
        Logger.debug(TAG, "new SplashAdView " + configString);
        adIntent = intent;
        resources = Launcher.getResources();
        // Any failure, including a missing or malformed config, leaves sloganPath null and the
        // splash shows no slogan.
        try {
            JSONObject object = new JSONObject(configString);
            SplashConfig splashConfig = SplashConfig.valueOf(object);
            sloganPath = splashConfig.getSplashSloganPath(adIntent.mPackageName);
        } catch (Exception e) {

        }
        // Set up before updateUI so analytics exists for any trackEvent that follows.
        initAnalytics();
        loadSplashInfo(adIntent);
        updateUI();
    }

    private void initAnalytics() {
        analytics = Analytics.getInstance(getContext());
        analytics.setDebugOn(SdkConfig.DEBUG);
    }

    /**
     * Stops at the first entry that parses and keeps it only if it is a SplashAdInfo. For a list
     * of an unparsable entry, then another Ad type, then a splash ad, the loop ends at the second
     * entry and splashInfo stays null.
     */
    private void loadSplashInfo(AdIntent intent) {
        if (intent != null) {
            List<String> adList = intent.mAdList;
            if (adList != null) {
                for (int i = 0; i < adList.size(); i++) {
                    try {
                        JSONObject object = new JSONObject(adList.get(i));
                        Ad info = Ad.parseJson(object);
                        if (info instanceof SplashAdInfo) {
                            splashInfo = (SplashAdInfo) info;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void updateUI() {
        if (splashInfo != null) {
            Logger.debug(TAG, "updateUI");
            removeAllViews();
            if (!TextUtils.isEmpty(sloganPath)) {
                Logger.debug(TAG, "addSloganView " + sloganPath);
                new ImageLoadTask(new SplashSloganViewProvider(this, sloganPath)).setCallback(new SplashSloganCallback(this)).load();
            }
            String imagePath = splashInfo.getSplashImagePath();
            String imageRgb = splashInfo.getSplashImageRgb();
            if (!TextUtils.isEmpty(imagePath)) {
                Logger.debug(TAG, "add splash view " + imagePath);
                new ImageLoadTask(new SplashImageViewProvider(this, imageRgb, imagePath)).setCallback(new SplashAdImageCallback(this)).load();
            }
            // Added only when the ad defines a custom area, since addClickArea ignores null
            // bounds. It gets no drawable, so it is an invisible tap target.
            addClickArea(splashInfo.getCustomArea(), customAreaClickListener, null);
            if (splashInfo.getSkipArea() != null) {
                addClickArea(splashInfo.getSkipArea(), skipClickListener, null);
            } else if (resources != null) {
                try {
                    Drawable drawable = resources.getDrawable(
                            resources.getIdentifier(DEFAULT_SKIP_DRAWABLE, "drawable", "com.xiaomi.ad.ui"));
                    Logger.debug(TAG, "default skip drawable: " + drawable);
                    if (drawable != null) {
                        // The rect is in thousandths of this view. On a 1080 by 1920 view it
                        // becomes 1080*129/1000 = 139 px wide and 1920*42/1000 = 80 px high, at
                        // left 875 and top 40.
                        addClickArea(new Rect(811, 21, 940, 63), skipClickListener, drawable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private View addClickArea(Rect bounds, View.OnClickListener listener) {
        return addClickArea(bounds, listener, null);
    }

    /**
     * Wraps the bounds, read as thousandths of this view, in an AreaView with the listener and an
     * optional background. Returns null and adds nothing when bounds is null. Background errors
     * are swallowed, so the area is still added without it.
     */
    private View addClickArea(Rect bounds, View.OnClickListener listener, Drawable drawable) {
        View view = null;
        if (bounds != null) {
            AreaView aView = new AreaView(getContext());
            aView.setBounds(bounds);
            aView.setOnClickListener(listener);
            if (drawable != null) {
                try {
                    // setBackground exists from API 16; older releases use setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        aView.setBackground(drawable);
                    } else {
                        aView.setBackgroundDrawable(drawable);
                    }
                } catch (Exception e) {
                }
            }
            addAreaView(aView);
            view = aView;
        }
        return view;
    }

    private void addSplashImage(String path, String rgbValue) {
        if (!TextUtils.isEmpty(path)) {
            Logger.debug(TAG, "add splash view " + path);
            new ImageLoadTask(new SplashImageViewProvider(this, rgbValue, path)).setCallback(new SplashAdImageCallback(this)).load();
        }
    }

    private void addSloganView(String path) {
        if (!TextUtils.isEmpty(path)) {
            Logger.debug(TAG, "addSloganView " + path);
            new ImageLoadTask(new SplashSloganViewProvider(this, path)).setCallback(new SplashSloganCallback(this)).load();
        }
    }

    /**
     * Fades the loaded view in over the ad's animation duration, or 500 ms when there is no ad; a
     * duration of 0 or less shows it at once. Adding it also restarts the timeout and reports an
     * exposure.
     */
    void drawSplashView(View view) {
        if (view != null) {
            Logger.debug(TAG, "drawSplashView");
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            int duration = 500;
            if (splashInfo != null) {
                duration = splashInfo.getSplashAnimationDuration();
            }
            if (duration > 0) {
                anim.setDuration(duration);
                view.startAnimation(anim);
            }
            // Index 0 draws it first, beneath the click areas added in updateUI, so those areas
            // stay visible and get touches before it.
            addView(view, 0);
            scheduleTimeout();
            view.setOnClickListener(clickListener);
            trackExposure();
        }
    }

    /**
     * Clamps the ad duration to 3000..6000 ms: 0 gives 3000, 4500 stays 4500, and 10000 gives
     * 6000. Removing any pending run first keeps only one timeout, counted from the latest call.
     */
    private void scheduleTimeout() {
        if (splashInfo != null) {
            handler.removeCallbacks(timeoutRunnable);
            int duration = Math.max(3000, splashInfo.getDuration());
            handler.postDelayed(timeoutRunnable, Math.min(6000, duration));
        }
    }

    private void cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    private AdEvent buildEvent(int type) {
        return new AdEvent(type, splashInfo);
    }

    /**
     * Reaching the timeout reports a finish, unless the splash was already skipped or interrupted.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClick();
        }
    };

    private View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            skip();
        }
    };

    private View.OnClickListener customAreaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleCustomClick();
        }
    };

    public void finish() {
        handleFinish();
    }

    public void skip() {
        handleSkip();
    }

    /**
     * Type 0 is the exposure; unlike the other handlers it is not blocked by isDismissed.
     */
    private void trackExposure() {
        if (splashInfo != null && attached) {
            Logger.debug(TAG, "onExposure");
            EventBus.getDefault().post(new AdEvent(0, splashInfo));
            trackEvent(buildEvent(0));
        }
    }

    /**
     * The EventBus click event is posted even without a landing URL, but analytics is sent only
     * when there is one. It is sent after openUrl even if the launch failed, since openUrl
     * swallows its errors.
     */
    void handleClick() {
        if (splashInfo != null && attached && !isDismissed()) {
            Logger.debug(TAG, "onSplashClick");
            String url = splashInfo.getLandingPageUrl();
            if (!TextUtils.isEmpty(url)) {
                openUrl(url);
                trackEvent(buildEvent(1));
            }
            EventBus.getDefault().post(new AdEvent(1, splashInfo));
        }
    }

    /**
     * Works like handleClick, but uses the custom action URL and type 5.
     */
    private void handleCustomClick() {
        if (splashInfo != null && attached && !isDismissed()) {
            String url = splashInfo.getCustomActionUrl();
            Logger.debug(TAG, "onCustomClick : " + url);
            if (!TextUtils.isEmpty(url)) {
                openUrl(url);
                trackEvent(buildEvent(5));
            }
            EventBus.getDefault().post(new AdEvent(5, splashInfo));
        }
    }

    /**
     * Skipping does not cancel the timeout; when it fires, handleFinish sees isDismissed and
     * reports nothing.
     */
    final void handleSkip() {
        if (splashInfo != null && attached && !isDismissed()) {
            Logger.debug(TAG, "onSplashSkip");
            skipped = true;
            EventBus.getDefault().post(new AdEvent(2, splashInfo));
            trackEvent(buildEvent(2));
        }
    }

    final boolean isDismissed() {
        return finished || skipped || interrupted;
    }

    /**
     * The host's call when it closes the splash early.
     */
    public void onDestroy() {
        handleInterrupt();
    }

    /**
     * Type 4; like skip and finish, it is reported only if nothing ended the splash first.
     */
    void handleInterrupt() {
        if (splashInfo != null && attached && !isDismissed()) {
            Logger.debug(TAG, "onSplashInterrupt");
            interrupted = true;
            EventBus.getDefault().post(new AdEvent(4, splashInfo));
            trackEvent(buildEvent(4));
        }
    }

    final void handleFinish() {
        if (splashInfo != null && attached && !isDismissed()) {
            Logger.debug(TAG, "onFinished");
            finished = true;
            EventBus.getDefault().post(new AdEvent(3, splashInfo));
            trackEvent(buildEvent(3));
        }
    }

    /**
     * Parses the URL as an intent URI and narrows it to a browsable launch. Component and selector
     * are cleared so the system resolves the target from the remaining data, and the URI
     * read/write grant flags are removed so the target gets no grants. The host package goes in as
     * the browser application id. NEW_TASK is needed because the view's context may not be an
     * activity.
     */
    final void openUrl(String url) {
        try {
            Intent intent = Intent.parseUri(url, 0);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, adIntent.mPackageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            Logger.error(TAG, "onAction", e);
        }
    }

    /**
     * Drops the event when the ad or intent is missing. Only click (1), exposure (0) and custom
     * click (5) carry the ad's monitor URLs; skip, finish and interrupt send an empty list. The
     * from parameter is 0 when the host app is the intent's package and 1 otherwise.
     */
    private void trackEvent(AdEvent event) {
        if (event == null || splashInfo == null || adIntent == null) {
            return;
        }
        Logger.debug(TAG, "doTrack : " + event.name());
        List<String> monitorUrls = new ArrayList<>();
        if (event.mType == 1) {
            monitorUrls.addAll(splashInfo.getClickMonitorUrls());
        } else if (event.mType == 0) {
            monitorUrls.addAll(splashInfo.getViewMonitorUrls());
        } else if (event.mType == 5) {
            monitorUrls.addAll(splashInfo.getCustomMonitorUrls());
        }
        Context context = getContext();
        AdAction adAction = Actions.newAdAction("splashAd", event.name());
        adAction.addAdMonitor(monitorUrls);
        adAction.addParam("pn", adIntent.mPackageName)
                .addParam("ei", adIntent.mExperimentalId)
                .addParam("ex", splashInfo.getAdEx())
                .addParam("ti", adIntent.mTriggerId)
                .addParam("ai", splashInfo.getId())
                .addParam("n", NetworkUtils.getNetworkType(context).name())
                .addParam("e", event.name())
                .addParam("from", getContext().getPackageName().equals(adIntent.mPackageName) ? "0" : "1");
        // Events go to the staging tracker when SdkConfig.USE_STAGING is set.
        analytics.getTracker(SdkConfig.USE_STAGING ?
                "systemadsolution_adeventstaging" : "systemadsolution_adevent2")
                .track("com.miui.systemAdSolution", adAction);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug(TAG, "onDetachedFromWindow");
        // Clearing attached makes any later click, timeout or host call report nothing.
        attached = false;
        removeAllViews();
    }
}
