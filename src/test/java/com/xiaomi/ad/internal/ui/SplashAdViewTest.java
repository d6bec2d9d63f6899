/*
 * Tests SplashAdView and DefaultSplashView with the UI module started and ad events recorded.
 * showSplash saves a config giving com.host a slogan, builds a splash ad with a custom click area
 * and no skip control of its own, serializes it into an AdIntent and creates the view. The tests
 * follow a splash through its timed end, a skip, clicks, a close by the host and an image that
 * will not decode, then check how the default splash chooses between its image and its slogan.
 */
package com.xiaomi.ad.internal.ui;

import static com.xiaomi.ad.TestSupport.context;
import static com.xiaomi.ad.TestSupport.idle;
import static com.xiaomi.ad.TestSupport.imageFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.ad.TestSupport;
import com.xiaomi.ad.TestSupport.Events;
import com.xiaomi.ad.common.pojo.AdIntent;
import com.xiaomi.ad.common.pojo.SplashAdInfo;
import com.xiaomi.ad.internal.core.AdSettingsStore;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class SplashAdViewTest {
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

    /**
     * Wraps one package entry, forced to com.host, in the packInfoList shape the splash config
     * uses; the JSONObject passed in is changed in place.
     */
    private static String packageConfig(JSONObject packageInfo) throws JSONException {
        return new JSONObject().put("packInfoList", new JSONArray().put(packageInfo.put("packName", "com.host"))).toString();
    }

    /** A splash for com.host, whose slogan the saved config gives, with the default skip button. */
    private static SplashAdView showSplash(String imagePath) throws Exception {
        AdSettingsStore.getInstance(context()).setSplashConfig(
                packageConfig(new JSONObject().put("sloganPath", imageFile("slogan.png", 108, 20))));
        JSONObject json = TestSupport.splashJson()
                .put("cuscontrl", new JSONObject().put("x", 100).put("y", 800).put("width", 800).put("height", 100).toString());
        json.remove("skipcontrl");
        SplashAdInfo ad = SplashAdInfo.valueOf(json);
        ad.setSplashImagePath(imagePath);
        AdIntent intent = new AdIntent();
        intent.mPackageName = "com.host";
        intent.mAdList.add(ad.serialize());
        SplashAdView view = new SplashAdView(context(), intent);
        idle(0);
        return view;
    }

    /**
     * The splash shows two AreaViews: the one with a background is the skip button and the one
     * without is the custom click area, so the flag picks between them; null when neither matches.
     */
    private static AreaView findArea(SplashAdView view, boolean withBackground) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof AreaView && (child.getBackground() != null) == withBackground) {
                return (AreaView) child;
            }
        }
        return null;
    }

    @Test
    public void showsTheAdAndSloganThenFinishes() throws Exception {
        SplashAdView view = showSplash(imageFile("splash.png", 108, 192));

        ImageView image = (ImageView) view.getChildAt(0);
        assertNotNull(image.getDrawable());
        ImageView slogan = (ImageView) view.getChildAt(view.getChildCount() - 1);
        assertEquals(ImageView.ScaleType.FIT_END, slogan.getScaleType());
        // The skip button's bounds are placed from the view's own layout, as no skipcontrl was
        // given.
        assertEquals(new Rect(811, 21, 940, 63), findArea(view, true).getBounds());
        assertEquals(Arrays.asList(0), events.types);

        // Nothing more arrives within two seconds; by three seconds type 3 ends the splash, and a
        // later onDestroy adds no close event.
        idle(2000);
        assertEquals(Arrays.asList(0), events.types);
        idle(1000);
        assertEquals(Arrays.asList(0, 3), events.types);
        view.onDestroy();
        assertEquals(Arrays.asList(0, 3), events.types);
    }

    @Test
    public void aSkipEndsTheSplashBeforeItsTime() throws Exception {
        SplashAdView view = showSplash(imageFile("splash.png", 108, 192));

        // A skip raises type 2 and stops the timer, so six more seconds and onDestroy add nothing.
        findArea(view, true).performClick();
        idle(6000);
        view.onDestroy();
        assertEquals(Arrays.asList(0, 2), events.types);
    }

    @Test
    public void clicksOpenTheLandingPageAndTheCustomUrl() throws Exception {
        SplashAdView view = showSplash(imageFile("splash.png", 108, 192));

        // The image opens the landing page and raises type 1; the custom area opens its own URL
        // and raises type 5.
        view.getChildAt(0).performClick();
        assertEquals("https://landing.example/splash", TestSupport.nextStartedActivity().getDataString());
        findArea(view, false).performClick();
        assertEquals("https://custom.example/page", TestSupport.nextStartedActivity().getDataString());
        assertEquals(Arrays.asList(0, 1, 5), events.types);
    }

    @Test
    public void theHostClosingTheSplashInterruptsIt() throws Exception {
        SplashAdView view = showSplash(imageFile("splash.png", 108, 192));

        // Closing before the end raises type 4 once; the second onDestroy and the stopped timer
        // add nothing.
        view.onDestroy();
        view.onDestroy();
        idle(6000);
        assertEquals(Arrays.asList(0, 4), events.types);
    }

    @Test
    public void anImageThatWontDecodeInterruptsAndIsRemoved() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File broken = new File(TestSupport.file("broken.png", "not an image".getBytes()));

        // A failed decode raises type 4 alone, with no show event, and the broken file is deleted.
        showSplash(broken.getPath());
        assertEquals(Arrays.asList(4), events.types);
        // Polls for up to 50 × 20 ms = 1 s for the file to be removed.
        for (int i = 0; i < 50 && broken.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(broken.exists());
    }

    @Test
    public void theDefaultSplashPrefersItsImageToTheSlogan() throws Exception {
        DefaultSplashView view = new DefaultSplashView(context(), packageConfig(new JSONObject()
                .put("defimgPath", imageFile("default.png", 108, 192)).put("sloganPath", imageFile("slogan.png", 108, 20))), "com.host");
        idle(0);

        // With both a default image and a slogan, only the image is shown, stretched with FIT_XY
        // and with no background.
        assertEquals(1, view.getChildCount());
        assertEquals(ImageView.ScaleType.FIT_XY, ((ImageView) view.getChildAt(0)).getScaleType());
        assertNull(view.getBackground());
    }

    @Test
    public void theDefaultSplashShowsASloganAloneOnWhite() throws Exception {
        DefaultSplashView view = new DefaultSplashView(context(), packageConfig(new JSONObject()
                .put("sloganPath", imageFile("slogan.png", 108, 20))), "com.host");
        idle(0);

        assertEquals(1, view.getChildCount());
        // A slogan alone sits at the end of a white background; a config that isn't JSON makes the
        // constructor throw JSONException.
        assertEquals(ImageView.ScaleType.FIT_END, ((ImageView) view.getChildAt(0)).getScaleType());
        assertEquals(Color.WHITE, ((ColorDrawable) view.getBackground()).getColor());
        assertThrows(JSONException.class, () -> new DefaultSplashView(context(), "not json", "com.host"));
    }
}
