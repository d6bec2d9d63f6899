/*
 * Full-screen interstitial that shows one native ad image with a numbered countdown badge, and
 * turns the badge into a skip button when the count reaches zero. The constructor decodes the
 * bitmap and inflates a portrait or landscape layout from the launcher's resources, then posts
 * ResourceLoadTask to the main thread to attach that layout. Attaching starts a chain of
 * CountdownTask ticks, one per second, which share the countdown field with this view. Image
 * clicks go through AdClickListener to handleAdClick, and ad events of types 0 to 3 are both
 * posted on EventBus and sent to the analytics feedback tracker.
 */
package com.xiaomi.ad.internal.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xiaomi.ad.common.SdkConfig;
import com.xiaomi.ad.common.pojo.Ad;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.core.util.Logger;
import com.xiaomi.ad.internal.core.util.NetworkUtils;
import com.xiaomi.ad.internal.core.util.PackageUtils;
import com.xiaomi.ad.ui.Launcher;
import org.greenrobot.eventbus.EventBus;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public final class InterstitialAdView extends FrameLayout {
    private static final String TAG = "InterstitialAdView";
    /**
     * Fraction of the view's width (portrait) or height (landscape) that onMeasure gives to the ad
     * image.
     */
    private static final float SCALE_RATIO = 0.8181818f;
    /**
     * Indexed by the remaining count, which is 1 to 9 whenever it is used; the constructor caps
     * the count at 9, so the index stays inside these ten entries.
     */
    static int[] frameDrawables = new int[]{2130837512, 2130837513, 2130837514, 2130837515, 2130837516, 2130837517, 2130837518, 2130837519, 2130837520, 2130837521};
    /**
     * Width-to-height ratios that matchRatio snaps the ad image to: portrait candidates are below
     * 1 and landscape candidates are above 1.
     */
    private static final float[] portraitRatios = new float[]{0.75f, 0.8333333f};
    private static final float[] landscapeRatios = new float[]{1.3333334f, 1.2f};
    Bitmap imageBitmap;
    NativeAdInfo adInfo;
    ImageView adImageView;
    private boolean portrait;
    ImageView countdownView;
    /**
     * Seconds left, from 0 to 9. The constructor sets it and CountdownTask lowers it on the main
     * thread.
     */
    int countdown;
    private Analytics analytics;
    private boolean isFinished;
    private boolean isCountingDown;
    private boolean isRunning;
    ViewGroup contentView;
    Resources resources;
    /**
     * Uses the main looper, so ResourceLoadTask and every CountdownTask run on the UI thread and
     * can touch the views and countdown directly.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts true and is cleared on detach; onCountdownEnded reads it to drop the completion event
     * once the view has left the window.
     */
    private boolean isAttached = true;
    /**
     * Each helper is created once per view; it holds this view and reaches its package-private
     * fields.
     */
    private Runnable resourceLoadTask = new ResourceLoadTask(this);
    private OnClickListener skipListener = new SkipClickListener(this);
    private OnClickListener adClickListener = new AdClickListener(this);

    @SuppressWarnings("deprecation")
    public InterstitialAdView(Context context, NativeAdInfo nativeAdInfo) {
        super(context);
        Logger.d(TAG, "new IntersititialAdView " + nativeAdInfo);
        this.adInfo = nativeAdInfo;
        this.analytics = Analytics.getInstance(getContext());
        this.analytics.setDebugOn(SdkConfig.DEBUG);
        // Portrait unless the configuration reports landscape. Missing resources or a missing
        // configuration also count as portrait. This choice picks both the layout and the
        // candidate ratios.
        this.portrait = context.getResources() == null || context.getResources().getConfiguration() == null || context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        try {
            // If decoding returns null, ResourceLoadTask is never posted and the view stays empty.
            this.imageBitmap = ImageLoader.getBitmap(this.adInfo.getImageLocalPath(), Bitmap.Config.RGB_565);
            // The layout, ids and drawables below come from these resources rather than from the
            // host context. If they are null, all UI setup is skipped.
            this.resources = Launcher.getResources();
            if (this.resources != null) {
                this.contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(this.resources.getLayout(this.portrait ? 2130903041 : 2130903040), null);
                this.adImageView = this.contentView.findViewById(2131099648);
                this.adImageView.setOnClickListener(this.adClickListener);
                this.countdownView = this.contentView.findViewById(2131099650);
                // Converted to whole seconds and clamped to 0..9 so the count fits frameDrawables:
                // 4500 ms gives 4, 15000 ms gives 9, and a negative duration gives 0.
                int duration = this.adInfo.getDuration();
                int nonNegativeDuration = duration >= 0 ? duration : 0;
                int seconds = nonNegativeDuration / 1000;
                if (seconds > 9) {
                    seconds = 9;
                }
                this.countdown = seconds;
                if (this.imageBitmap != null) {
                    // Posting moves the adding of content to a later main-thread message, after
                    // construction returns.
                    this.mainHandler.post(this.resourceLoadTask);
                }
            }
        } catch (Exception e) {
            // the view stays empty when the ad resources cannot be loaded
        }
    }

    private int getAdDuration() {
        int duration = this.adInfo.getDuration();
        return duration < 0 ? 0 : duration;
    }

    /**
     * Returns the candidate nearest the bitmap's width/height ratio for the current orientation.
     * matched starts at 0, so the first candidate is always taken, and a tie keeps the earlier
     * one. Example: a 720x1000 portrait image has ratio 0.72, and its distance of 0.03 from 0.75
     * beats 0.113 from 0.8333, so 0.75 is returned; a 1920x1080 landscape image (1.78) gets
     * 1.3333.
     */
    private float matchRatio(Bitmap bitmap) {
        float matched = 0.0f;
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        Logger.d(TAG, "true ratio : " + ratio);
        if (this.portrait) {
            for (float candidate : portraitRatios) {
                if (matched == 0.0f || Math.abs(ratio - candidate) < Math.abs(ratio - matched)) {
                    matched = candidate;
                }
            }
        } else {
            for (float candidate : landscapeRatios) {
                if (matched == 0.0f || Math.abs(ratio - candidate) < Math.abs(ratio - matched)) {
                    matched = candidate;
                }
            }
        }
        Logger.d(TAG, "matched ratio : " + matched);
        return matched;
    }

    private void initAnalytics() {
        this.analytics = Analytics.getInstance(getContext());
        this.analytics.setDebugOn(SdkConfig.DEBUG);
    }

    /**
     * Each report method sends the same type twice: to EventBus subscribers through postEvent and
     * to the tracker through doTrack.
     */
    private void reportView() {
        postEvent(0);
        doTrack(createAdEvent(0, this.adInfo));
    }

    final void reportClick() {
        postEvent(1);
        doTrack(createAdEvent(1, this.adInfo));
    }

    private void reportComplete() {
        postEvent(3);
        doTrack(createAdEvent(3, this.adInfo));
    }

    private void reportSkip() {
        postEvent(2);
        doTrack(createAdEvent(2, this.adInfo));
    }

    static AdEvent createAdEvent(int type, Ad ad) {
        return new AdEvent(type, ad);
    }

    /**
     * Does nothing while adInfo is null; each call builds a new AdEvent.
     */
    void postEvent(int type) {
        if (this.adInfo != null) {
            EventBus.getDefault().post(createAdEvent(type, this.adInfo));
        }
    }

    void doTrack(AdEvent adEvent) {
        if (adEvent != null && this.adInfo != null) {
            Logger.d(TAG, "doTrack : " + adEvent.name());
            // Only click (type 1) and view (type 0) events carry the ad's monitor URLs; other
            // types are tracked with an empty list.
            List<String> monitorUrls = new ArrayList<>();
            if (adEvent.mType == 1) {
                monitorUrls.addAll(this.adInfo.getClickMonitorUrls());
            } else if (adEvent.mType == 0) {
                monitorUrls.addAll(this.adInfo.getViewMonitorUrls());
            }
            Context context = getContext();
            AdAction newAdAction = Actions.newAdAction(adEvent.name());
            newAdAction.addAdMonitor(monitorUrls);
            // The params are the time in milliseconds, the event name, the ad's ex value, the host
            // package name and the current network type name.
            newAdAction.addParam("t", System.currentTimeMillis()).addParam("e", adEvent.name()).addParam("ex", this.adInfo.getEx()).addParam("package", getContext().getPackageName()).addParam("n", NetworkUtils.getNetworkType(context).name());
            this.analytics.getTracker("systemadsolution_adfeedback").track("com.miui.systemAdSolution", newAdAction);
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.d(TAG, "onAttachedToWindow");
        this.isAttached = true;
        // If the duration gave no whole second, no tick is scheduled: the skip button appears at
        // once and completion is posted.
        if (this.countdown > 0) {
            scheduleNextFrame();
        } else {
            showSkipButton();
            onCountdownEnded();
        }
        // A view event is posted and tracked on every attach.
        postEvent(0);
        doTrack(createAdEvent(0, this.adInfo));
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d(TAG, "onDetachedFromWindow");
        // Cleared first, so a CountdownTask that ends the count after detach posts no completion
        // event.
        this.isAttached = false;
        removeAllViews();
    }

    private int getResourceId(String name, String type) {
        return this.resources == null ? 0 : this.resources.getIdentifier(name, type, "com.xiaomi.ad.ui");
    }

    final void scheduleNextFrame() {
        // Each tick schedules the next one, so the count runs only through this chain; a tick
        // fires one second after this call.
        this.mainHandler.postDelayed(new CountdownTask(this), 1000L);
    }

    final void showSkipButton() {
        // Missing UI resources leave no badge to turn into a skip button.
        if (this.countdownView == null) {
            return;
        }
        // countdownView is set only after resources was found non-null, so resources can be used
        // here. From this point the badge shows a fixed drawable and responds to clicks as the
        // skip button.
        this.countdownView.setImageDrawable(this.resources.getDrawable(2130837504));
        this.countdownView.setOnClickListener(this.skipListener);
    }

    final void onCountdownEnded() {
        if (this.isAttached) {
            // The completion event goes only to EventBus; it is not sent through doTrack.
            postEvent(3);
        }
    }

    /**
     * Tries the deep link first. That needs a non-empty action or landing deep-link URL, a package
     * name, and that package installed; the action URL wins when both URLs are set. A launched
     * deep link reports a click and returns, while a parse or launch failure falls through to the
     * plain landing page. When neither path applies, nothing is launched and no click is reported.
     */
    void handleAdClick(NativeAdInfo nativeAdInfo) {
        boolean installed = true;
        if (!TextUtils.isEmpty(nativeAdInfo.getDeeplinkLandpageUrl()) || !TextUtils.isEmpty(nativeAdInfo.getDeeplinkActionUrl())) {
            if (nativeAdInfo.getDeeplinkPackageName() != null) {
                String deeplinkPackageName = nativeAdInfo.getDeeplinkPackageName();
                PackageInfo packageInfo = PackageUtils.getPackageInfo(getContext(), deeplinkPackageName, 0);
                if (packageInfo == null || packageInfo.applicationInfo == null) {
                    installed = false;
                }
                if (installed) {
                    try {
                        Intent deeplinkIntent = Intent.parseUri(!TextUtils.isEmpty(nativeAdInfo.getDeeplinkActionUrl()) ? nativeAdInfo.getDeeplinkActionUrl() : nativeAdInfo.getDeeplinkLandpageUrl(), 0);
                        restrictIntent(deeplinkIntent);
                        // Set after restrictIntent, so the intent can resolve only inside the ad's
                        // package.
                        deeplinkIntent.setPackage(nativeAdInfo.getDeeplinkPackageName());
                        // getContext() may not be an Activity, and starting an activity from a
                        // non-Activity context requires a new task.
                        deeplinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(deeplinkIntent);
                        reportClick();
                        return;
                    } catch (Exception e) {
                        Logger.e(TAG, "onAction", e);
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(nativeAdInfo.getLandingPageUrl())) {
            try {
                Intent landingIntent = Intent.parseUri(nativeAdInfo.getLandingPageUrl(), 0);
                restrictIntent(landingIntent);
                // Limits resolution to activities that accept browsable intents.
                landingIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                landingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(landingIntent);
                reportClick();
            } catch (Exception e) {
                Logger.e(TAG, "onAction", e);
            }
        }
    }

    /**
     * parseUri can fill in a component, selector and flags from the URI text. Clearing the
     * component and selector makes resolution go through intent filters, and the mask removes
     * every URI grant flag, so the launched app gets no URI access through this launch.
     */
    private static void restrictIntent(Intent intent) {
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    }

    private boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = PackageUtils.getPackageInfo(getContext(), packageName, 0);
        return packageInfo != null && packageInfo.applicationInfo != null;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Sizes are taken straight from the specs, and an unspecified spec carries no usable size,
        // so it is rejected.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("Layout cannot have UNSPECIFIED dimensions");
        }
        setMeasuredDimension(widthSize, heightSize);
        // Without the image or the layout the view stays empty, with nothing to size.
        if (this.adImageView == null || this.imageBitmap == null) {
            return;
        }
        // Example: in portrait, a width of 1080 and ratio 0.75 give an 883 by 1177 image; in
        // landscape, a height of 1080 and ratio 1.3333 give 1177 by 883.
        ViewGroup.LayoutParams layoutParams = this.adImageView.getLayoutParams();
        float matchRatio = matchRatio(this.imageBitmap);
        if (this.portrait) {
            layoutParams.width = (int) (SCALE_RATIO * widthSize);
            layoutParams.height = (int) (layoutParams.width / matchRatio);
        } else {
            layoutParams.height = (int) (SCALE_RATIO * heightSize);
            layoutParams.width = (int) (layoutParams.height * matchRatio);
        }
        // Runs after the params change, so FrameLayout measures the image view at its new size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
