/*
 * Tests InterstitialAdView inside a real Robolectric activity, with the UI module started before
 * each test and its events collected by an Events listener. The view shows the ad image beside a
 * countdown drawable that changes each second until it becomes the skip button; clicks on that
 * button and on the image raise further events and start activities. Helpers build the ad, write
 * its image at a chosen size and read which drawable resource the countdown shows. Other tests
 * cover the choice between deeplink and landing page, long and zero durations, missing image or
 * resources, and how portrait and landscape size the image.
 */
package com.xiaomi.ad.internal.ui;

import static com.xiaomi.ad.TestSupport.context;
import static com.xiaomi.ad.TestSupport.idle;
import static com.xiaomi.ad.TestSupport.imageFile;
import static com.xiaomi.ad.TestSupport.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.xiaomi.ad.TestSupport;
import com.xiaomi.ad.TestSupport.Events;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.ui.Launcher;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdViewTest {
    /**
     * The resource id the countdown view is expected to show once its time has run out and a click
     * skips the ad.
     */
    private static final int SKIP = 0x7f020000;
    /**
     * Records the type of each ad event in the order it arrives; unregistered after every test.
     */
    private Events events;

    @Before
    public void setUp() throws Exception {
        TestSupport.startUiModule();
        events = new Events();
    }

    @After
    public void tearDown() {
        events.unregister();
    }

    /** The interstitial for an ad with the given duration, shown in an activity. */
    private static InterstitialAdView show(JSONObject json, int width, int height) throws Exception {
        NativeAdInfo ad = NativeAdInfo.valueOf(json);
        ad.setImageLocalPath(imageFile("interstitial.png", width, height));
        return show(ad);
    }

    /**
     * A set-up plain activity attaches the view to a window; draining the looper afterwards lets
     * the view's startup, including its first event, run before the caller asserts.
     */
    private static InterstitialAdView show(NativeAdInfo ad) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdView view = new InterstitialAdView(activity, ad);
        activity.setContentView(view);
        idle(0);
        return view;
    }

    private static int shownResId(InterstitialAdView view) {
        // Reads the resource id the countdown drawable was created from, so each countdown step
        // can be checked by id.
        return shadowOf(view.countdownView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void countsDownToASkipButton() throws Exception {
        // With a 3000 ms duration the countdown takes three steps, one per second, before the skip
        // button appears.
        InterstitialAdView view = show(TestSupport.nativeJson().put("duration", 3000), 300, 400);

        assertEquals(view.imageBitmap, ((android.graphics.drawable.BitmapDrawable) view.adImageView.getDrawable()).getBitmap());
        assertEquals(0x7f02000b, shownResId(view));
        idle(1000);
        assertEquals(0x7f02000a, shownResId(view));
        idle(1000);
        assertEquals(0x7f020009, shownResId(view));
        idle(1000);
        assertEquals(SKIP, shownResId(view));
        // Type 0 came when the view was shown and type 3 when the countdown ran out.
        assertEquals(Arrays.asList(0, 3), events.types);

        // Clicking the skip button adds type 2; clicking the image then opens the landing page and
        // adds type 1.
        view.countdownView.performClick();
        assertEquals(Arrays.asList(0, 3, 2), events.types);
        view.adImageView.performClick();
        Intent started = nextStartedActivity();
        assertEquals("https://landing.example/page", started.getDataString());
        assertEquals(Arrays.asList(0, 3, 2, 1), events.types);
    }

    @Test
    public void anInstalledDeeplinkAppWinsOverTheLandingPage() throws Exception {
        InterstitialAdView view = show(TestSupport.nativeJson(), 300, 400);
        // Without the deeplink app installed, a click on the image opens the landing page.
        view.adImageView.performClick();
        assertEquals("https://landing.example/page", nextStartedActivity().getDataString());

        PackageInfo deeplinkApp = new PackageInfo();
        deeplinkApp.packageName = "com.deep";
        deeplinkApp.applicationInfo = new android.content.pm.ApplicationInfo();
        deeplinkApp.applicationInfo.packageName = "com.deep";
        // Once com.deep is installed, the same click opens the deeplink URL and targets the intent
        // at that package.
        shadowOf(context().getPackageManager()).installPackage(deeplinkApp);
        view.adImageView.performClick();
        Intent started = nextStartedActivity();
        assertEquals("deep://open?ref=abc", started.getDataString());
        assertEquals("com.deep", started.getPackage());

        // With only pn and ldl in the parameters, the click opens the ldl URL, still targeted at
        // the installed package.
        JSONObject onlyLanding = new JSONObject().put("pn", "com.deep").put("ldl", "https://deep.example");
        show(TestSupport.nativeJson().put("parameters", onlyLanding), 300, 400).adImageView.performClick();
        started = nextStartedActivity();
        assertEquals("https://deep.example", started.getDataString());
        assertEquals("com.deep", started.getPackage());
    }

    @Test
    public void theCountdownStartsAtNineAtMostAndZeroSkipsAtOnce() throws Exception {
        // A 12000 ms duration does not start the countdown at twelve; it starts at the highest
        // step the view allows.
        assertEquals(0x7f020011, shownResId(show(TestSupport.nativeJson().put("duration", 12000), 300, 400)));

        InterstitialAdView view = show(TestSupport.nativeJson().put("duration", 0), 300, 400);
        assertEquals(SKIP, shownResId(view));
        // Both views report to the same listener, so the list also holds the first view's show
        // event; the zero-duration view raises its events at once instead of after a countdown.
        assertEquals(Arrays.asList(0, 3, 0), events.types);
    }

    @Test
    public void aMissingImageOrMissingUiResourcesLeaveTheViewEmpty() throws Exception {
        NativeAdInfo ad = NativeAdInfo.valueOf(TestSupport.nativeJson());
        ad.setImageLocalPath(new File(context().getCacheDir(), "missing.png").getPath());
        InterstitialAdView withoutImage = show(ad);
        // Even after a measure pass, a view whose image file is missing holds no children.
        withoutImage.measure(View.MeasureSpec.makeMeasureSpec(1100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        assertEquals(0, withoutImage.getChildCount());

        // Clearing Launcher's resources leaves the view empty as well, even with a valid image.
        ReflectionHelpers.setStaticField(Launcher.class, "sResources", null);
        InterstitialAdView withoutResources = show(TestSupport.nativeJson(), 300, 400);
        withoutResources.measure(View.MeasureSpec.makeMeasureSpec(1100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        assertEquals(0, withoutResources.getChildCount());
    }

    @Test
    public void portraitFixesTheImageWidth() throws Exception {
        InterstitialAdView view = show(TestSupport.nativeJson(), 300, 400);
        view.measure(View.MeasureSpec.makeMeasureSpec(1100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));

        // Portrait: in a 1100 by 1600 view a 300 by 400 image is fixed at 900 wide, and its height
        // follows as 900 × 400 / 300 = 1200; the countdown sits at the top end.
        assertEquals(900, view.adImageView.getLayoutParams().width);
        assertEquals(1200, view.adImageView.getLayoutParams().height);
        assertEquals(Gravity.TOP | Gravity.END, ((FrameLayout.LayoutParams) view.countdownView.getLayoutParams()).gravity);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeFixesTheImageHeight() throws Exception {
        InterstitialAdView view = show(TestSupport.nativeJson(), 400, 300);
        view.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1100, View.MeasureSpec.EXACTLY));

        // Landscape: in a 1600 by 1100 view a 400 by 300 image is fixed at 900 high, and its width
        // follows as 900 × 400 / 300 = 1200; the countdown moves to the bottom end.
        assertEquals(900, view.adImageView.getLayoutParams().height);
        assertEquals(1200, view.adImageView.getLayoutParams().width);
        assertEquals(Gravity.BOTTOM | Gravity.END, ((FrameLayout.LayoutParams) view.countdownView.getLayoutParams()).gravity);
    }
}
