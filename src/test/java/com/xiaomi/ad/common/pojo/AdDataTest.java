/*
 * Checks ad and config parsing under Robolectric. Each ad kind must survive serialize and
 * Ad.parseJson field for field. Splash display types, click areas and monitor URLs are checked, as
 * are local paths whose files are gone and push sources that aren't objects. SplashConfig and
 * PushConfig must keep their values through toJson.
 */
package com.xiaomi.ad.common.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.xiaomi.ad.TestSupport;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdDataTest {

    /** Every field of both objects, up to Ad, is equal; JSON objects by their text. */
    private static void assertSameFields(Object expected, Object actual) throws Exception {
        // The classes must match exactly, so an ad read back as another kind fails here before any
        // field is compared.
        assertEquals(expected.getClass(), actual.getClass());
        // Walks from the concrete class up through Ad and stops at Object, so private fields
        // declared in Ad, such as mBackendObj, are compared too.
        for (Class<?> c = expected.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                Object a = field.get(expected);
                Object b = field.get(actual);
                // JSONObject has no value equality, so both sides are compared as text;
                // String.valueOf turns a null on the actual side into the text null instead of
                // throwing.
                if (a instanceof JSONObject) {
                    a = a.toString();
                    b = String.valueOf(b);
                }
                assertTrue(field.getName() + ": " + a + " != " + b, Objects.equals(a, b));
            }
        }
    }

    @Test
    public void adsAreReadBackFromTheirSerializedForm() throws Exception {
        NativeAdInfo nativeAd = NativeAdInfo.valueOf(TestSupport.nativeJson());
        // Both local paths point at files that exist, because a path whose file is gone is left
        // out of the JSON, as a later test checks.
        nativeAd.setImageLocalPath(TestSupport.imageFile("native.png", 4, 4));
        nativeAd.setVideoLocalPath(TestSupport.file("native.mp4", new byte[16]));
        nativeAd.setLocalLandingPageUrl("/landing.html");
        nativeAd.setStyle(NativeAdInfo.STYLE_GAME_VIDEO);
        SplashAdInfo splashAd = SplashAdInfo.valueOf(TestSupport.splashJson());
        splashAd.setSplashImagePath(TestSupport.imageFile("splash.png", 4, 4));
        // The push ad is built inline with the source object it requires; maxInstallDays 30 inside
        // source is what getMaxInstalledDays returns below.
        PushAdInfo pushAd = PushAdInfo.valueOf(new JSONObject().put("id", 33).put("adTemplateId", PushAdInfo.TYPE_ACTIVE_APP)
                .put("title", "Come back").put("source", new JSONObject().put("adVer", 2).put("maxInstallDays", 30)));

        for (Ad ad : Arrays.asList(nativeAd, splashAd, pushAd)) {
            // serialize returns text, which is parsed back into a JSON object so that parseJson
            // can pick the kind from it.
            assertSameFields(ad, Ad.parseJson(new JSONObject(ad.serialize())));
        }
        assertEquals(22, splashAd.getId());
        assertEquals(30, pushAd.getMaxInstalledDays());
    }

    @Test
    public void splashAdsAcceptOnlyOnlineAndPrecacheTypes() throws Exception {
        // displayType 3 and a missing displayType both throw, while 1, the fixture's value, and 2
        // are accepted.
        assertThrows(Exception.class, () -> SplashAdInfo.valueOf(TestSupport.splashJson().put("displayType", 3)));
        JSONObject noType = TestSupport.splashJson();
        noType.remove("displayType");
        assertThrows(Exception.class, () -> SplashAdInfo.valueOf(noType));

        // With type 2 the image URL is still read but the landing page is not, so
        // getLandingPageUrl is null even though the JSON has one.
        SplashAdInfo precache = SplashAdInfo.valueOf(TestSupport.splashJson().put("displayType", 2));
        assertTrue(precache.isPrecache());
        assertEquals("https://img.example/s.png", precache.getSplashImageUrl());
        assertNull(precache.getLandingPageUrl());
    }

    @Test
    public void clickAreasAndMonitorsAreParsedStrictly() throws Exception {
        SplashAdInfo splash = SplashAdInfo.valueOf(TestSupport.splashJson());
        // The skip JSON gives x 10, y 20, width 100, height 50, so the Rect runs from left 10 and
        // top 20 to right 110 and bottom 70.
        assertEquals(new Rect(10, 20, 110, 70), splash.getSkipArea());
        // cuscontrl has no height, so the whole custom area is null instead of having a zero
        // height.
        assertNull(splash.getCustomArea());
        // The view monitor with no scheme is dropped, and only the https one is kept.
        assertEquals(Arrays.asList("https://view.example"), splash.getViewMonitorUrls());

        NativeAdInfo nativeAd = NativeAdInfo.valueOf(TestSupport.nativeJson());
        // Native ads drop the ftp monitor but keep the http click monitor, so both http and https
        // pass.
        assertEquals(Arrays.asList("https://view.example"), nativeAd.getViewMonitorUrls());
        assertEquals(Arrays.asList("http://click.example"), nativeAd.getClickMonitorUrls());
    }

    @Test
    public void localPathsWhoseFilesAreGoneAreLeftOut() throws Exception {
        NativeAdInfo nativeAd = NativeAdInfo.valueOf(TestSupport.nativeJson());
        nativeAd.setImageLocalPath("/no/such/image.png");
        // The path names no file, so toJson leaves the key out, and the ad read back gives an
        // empty path, not null.
        JSONObject json = nativeAd.toJson();
        assertFalse(json.has("imgLocalPath"));
        assertEquals("", ((NativeAdInfo) Ad.parseJson(json)).getImageLocalPath());
    }

    @Test
    public void pushAdsNeedASourceObject() throws Exception {
        JSONObject push = new JSONObject().put("id", 33).put("source", "not an object");
        // In org.json, put with a null value removes the key, so the second call checks a missing
        // source; a non-object source and a missing one both throw JSONException.
        assertThrows(JSONException.class, () -> PushAdInfo.valueOf(push));
        assertThrows(JSONException.class, () -> PushAdInfo.valueOf(push.put("source", null)));
    }

    @Test
    public void splashConfigLooksUpListedPackagesAndDefaultsTheRest() throws Exception {
        // One listed package has its own default-image duration of 2500. The top-level defimgDur
        // of 1200 is not what unlisted packages get, as the last check shows.
        SplashConfig config = SplashConfig.valueOf(new JSONObject().put("packInfoList", new JSONArray()
                .put(new JSONObject().put("packName", "com.host").put("slogan", "https://slogan.example")
                        .put("sloganPath", "/slogan.png").put("defimgPath", "/default.png").put("issystem", true).put("defimgDur", 2500)))
                .put("defimgDur", 1200));
        // Round-trips through toJson, so every check below reads the reparsed config.
        config = SplashConfig.valueOf(config.toJson());

        // No timeout was given, so the config reports 1500; the check interval likewise falls back
        // to its constant.
        assertEquals(1500, config.getAdTimeout());
        assertEquals(SplashConfig.DEFAULT_CHECK_CONFIG_INTERVAL, config.getCheckConfigInterval());
        assertEquals("/slogan.png", config.getSplashSloganPath("com.host"));
        assertEquals("/default.png", config.getDefaultImgPath("com.host"));
        assertTrue(config.isSystemSplash("com.host"));
        assertEquals(2500, config.getDefaultImageDuration("com.host"));
        // Disabling one package leaves the others enabled, as the checks on com.other show.
        config.setEnabled("com.host", false);
        assertFalse(config.isEnabled("com.host"));

        // An unlisted package, or an empty name, gets null strings, false, enabled and the default
        // duration, not an error.
        assertNull(config.getSplashSloganUrl("com.other"));
        assertNull(config.getSplashSloganPath(""));
        assertFalse(config.isSystemSplash("com.other"));
        assertTrue(config.isEnabled("com.other"));
        assertEquals(SplashConfig.DEFAULT_IMG_SHOW_DURATION, config.getDefaultImageDuration("com.other"));
    }

    @Test
    public void pushConfigKeepsEveryValueThroughJson() throws Exception {
        PushConfig config = PushConfig.valueOf(new JSONObject().put("queryadsinterval", 1L).put("queryconfiginterval", 2L)
                .put("expiryinterval", 3L).put("dailyadscap", 4).put("downloadnetstate", PushConfig.VALUE_NET_4G)
                .put("maxadspershow", 5));
        PushConfig copy = PushConfig.valueOf(config.toJson());

        // The copy's JSON text matches the original's, so toJson loses and renames no value.
        assertEquals(config.toJsonString(), copy.toJsonString());
        assertEquals(PushConfig.VALUE_NET_4G, copy.getDownloadNetState());
        assertEquals(5, copy.getMaxAdsPreShow());
        // An empty object gives WIFI as the download net state.
        assertEquals("WIFI", PushConfig.valueOf(new JSONObject()).getDownloadNetState());
    }
}
