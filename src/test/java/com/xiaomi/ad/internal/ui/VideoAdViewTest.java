/*
 * Robolectric tests for VideoAdView and GameVideoAdView. Each test builds a view over an ad parsed
 * from TestSupport's native JSON, with a local video file attached. The test then drives the
 * shadowed VideoView by calling its completion listener or surface callbacks directly. It checks
 * the view's children, the intents it starts and the event types that the Events recorder
 * collected, in order. setUp gives every test a fresh recorder and activity, and tearDown
 * unregisters the recorder afterwards.
 */
package com.xiaomi.ad.internal.ui;

import static com.xiaomi.ad.TestSupport.idle;
import static com.xiaomi.ad.TestSupport.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.xiaomi.ad.TestSupport;
import com.xiaomi.ad.TestSupport.Events;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.ui.game.GameActionView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoAdViewTest {
    /**
     * The tests compare the whole recorded list, so one extra or missing event type fails a test.
     */
    private Events events;
    private Activity activity;

    @Before
    public void setUp() {
        events = new Events();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        events.unregister();
    }

    /**
     * The 64 bytes are never decoded: the shadowed VideoView only records the path it is given.
     */
    private static NativeAdInfo videoAd(JSONObject json) throws Exception {
        NativeAdInfo ad = NativeAdInfo.valueOf(json);
        ad.setVideoLocalPath(TestSupport.file("ad.mp4", new byte[64]));
        return ad;
    }

    /**
     * stopPlayback and seekTo(0) reset the shadow between the destroy and create callbacks. A
     * position of 5000 afterwards can therefore only come from the view's own handling of the new
     * surface.
     */
    private static void recreateSurface(VideoView video) {
        SurfaceHolder holder = video.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        video.stopPlayback();
        video.seekTo(0);
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @Test
    public void playsTheLocalVideoAndReportsItsEnd() throws Exception {
        NativeAdInfo ad = videoAd(TestSupport.nativeJson());
        VideoAdView view = new VideoAdView(activity, ad);
        activity.setContentView(view);
        idle(0);

        ShadowVideoView video = shadowOf(view.videoView);
        assertEquals(ad.getVideoLocalPath(), video.getVideoPath());
        assertTrue(view.videoView.isPlaying());
        assertEquals(Arrays.asList(0), events.types);

        // The shadow never finishes playback by itself, so the completion is fired by hand. The
        // view then removes all its children.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(0, view.getChildCount());
        ((ViewGroup) view.getParent()).removeView(view);
        // Detaching after the video has ended adds 3. Detaching mid-play, in the next test, adds 4
        // instead.
        assertEquals(Arrays.asList(0, 3), events.types);
    }

    @Test
    public void aDetachWhilePlayingInterrupts() throws Exception {
        VideoAdView view = new VideoAdView(activity, videoAd(TestSupport.nativeJson()));
        activity.setContentView(view);
        idle(0);

        ((ViewGroup) view.getParent()).removeView(view);
        assertEquals(Arrays.asList(0, 4), events.types);
    }

    @Test
    public void aNewSurfaceResumesWhereTheVideoWas() throws Exception {
        VideoAdView view = new VideoAdView(activity, videoAd(TestSupport.nativeJson()));
        idle(0);
        view.videoView.seekTo(5000);
        idle(1000);

        recreateSurface(view.videoView);
        // recreateSurface left the shadow at 0. So 5000 shows that the view kept the position from
        // before the surface died and sought back to it.
        assertEquals(5000, view.videoView.getCurrentPosition());
        assertTrue(view.videoView.isPlaying());
    }

    /** The game video, played to its end, with the game's action view shown. */
    private GameVideoAdView playGameVideo(JSONObject json) throws Exception {
        GameVideoAdView view = new GameVideoAdView(activity, videoAd(json));
        idle(0);
        shadowOf(view.videoView).getOnCompletionListener().onCompletion(null);
        // This check fails every caller early if completion did not swap in the action view.
        assertTrue(view.getChildAt(0) instanceof GameActionView);
        return view;
    }

    private static void click(GameVideoAdView view, String word) {
        ViewGroup actions = (ViewGroup) view.getChildAt(0);
        for (int i = 0; i < actions.getChildCount(); i++) {
            View child = actions.getChildAt(i);
            // contentEquals compares against whatever CharSequence getText returns, which need not
            // be a String. Only the first matching button is clicked, and a missing one fails with
            // its word.
            if (child instanceof Button && word.contentEquals(((Button) child).getText())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no " + word);
    }

    @Test
    public void theGameVideoCountsDownAndEndsWithTheGamesActions() throws Exception {
        GameVideoAdView view = new GameVideoAdView(activity, videoAd(TestSupport.nativeJson()));
        idle(0);
        // The shadow's position does not advance with time, so 15000 - 4300 = 10700 ms remain. The
        // title must read "10", whole seconds with the fraction dropped.
        shadowOf(view.videoView).setDuration(15000);
        view.videoView.seekTo(4300);
        idle(1000);
        assertEquals("10", view.titleView.getText().toString());

        shadowOf(view.videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(view.getChildAt(0) instanceof GameActionView);
        click(view, "Play");
        // The package and data come from the link fields in TestSupport.nativeJson.
        Intent started = nextStartedActivity();
        assertEquals("com.xiaomi.gamecenter", started.getPackage());
        assertEquals("https://game.example/detail?id=1&channel=abc", started.getDataString());

        click(view, "Replay");
        idle(0);
        assertTrue(view.videoView.isPlaying());
        // Replay must put the video container back as the first child and start playing again.
        assertEquals(view.container, view.getChildAt(0));
        shadowOf(view.videoView).getOnCompletionListener().onCompletion(null);
        click(view, "Close");
        assertEquals(0, view.getChildCount());
        // The first play and the replay each record 0. Close after the second completion records
        // 3.
        assertEquals(Arrays.asList(0, 0, 3), events.types);
    }

    @Test
    public void withoutAGameLinkTheActionOpensTheDeeplinkAppOrNothing() throws Exception {
        // Only actionUrl is blanked; the rest of the JSON still holds the deeplink data used
        // below.
        JSONObject noLink = TestSupport.nativeJson().put("actionUrl", "");
        GameVideoAdView view = playGameVideo(noLink);
        click(view, "Play");
        // The deeplink package is not installed yet, so Play starts nothing, closes the view and
        // records 6.
        assertNull(nextStartedActivity());
        assertEquals(0, view.getChildCount());
        assertEquals(Arrays.asList(0, 6), events.types);

        PackageInfo deeplinkApp = new PackageInfo();
        deeplinkApp.packageName = "com.deep";
        deeplinkApp.applicationInfo = new ApplicationInfo();
        deeplinkApp.applicationInfo.packageName = "com.deep";
        // Once com.deep is installed in the shadow package manager, the same JSON opens that app
        // with its deeplink.
        shadowOf(activity.getPackageManager()).installPackage(deeplinkApp);
        // A fresh view is needed, because the previous click closed the last one.
        click(playGameVideo(noLink), "Play");
        Intent started = nextStartedActivity();
        assertEquals("com.deep", started.getPackage());
        assertEquals("deep://open?ref=abc", started.getDataString());

        // put returns the same noLink object and replaces its parameters. The view then has only
        // pn and ldl, and the intent carries the ldl url.
        JSONObject onlyLanding = new JSONObject().put("pn", "com.deep").put("ldl", "https://deep.example");
        click(playGameVideo(noLink.put("parameters", onlyLanding)), "Play");
        started = nextStartedActivity();
        assertEquals("com.deep", started.getPackage());
        assertEquals("https://deep.example", started.getDataString());
    }
}
