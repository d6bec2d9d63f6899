/*
 * Plays a host app's splash flow end to end. onCreate registers for EventBus events and loads the
 * AdUI module on a worker thread, then returns to the UI thread to build the splash. showSplash
 * writes two solid-colour PNGs into the cache directory through image, saves a splash config
 * naming this package and its slogan, and wraps one splash ad in an AdIntent for a SplashAdView.
 * Ad events come back through onAdEvent until one of a type other than 0 finishes the activity,
 * and onDestroy unregisters from the bus.
 */
package com.xiaomi.ad.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.AdIntent;
import com.xiaomi.ad.common.pojo.SplashAdInfo;
import com.xiaomi.ad.internal.core.AdSettingsStore;
import com.xiaomi.ad.internal.module.ModuleConfig;
import com.xiaomi.ad.internal.module.ModuleManager;
import com.xiaomi.ad.internal.ui.SplashAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/** A host app's splash screen: it loads the AdUI module, then shows a splash ad and its events. */
public class HostActivity extends Activity {
    /**
     * Assigned only in showSplash; onAdEvent reads its children, so it must be set before a type 0
     * event arrives.
     */
    private ViewGroup splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the module starts loading, so events raised while the splash is built
        // are already delivered here.
        EventBus.getDefault().register(this);
        new Thread(() -> {
            // off the main thread: the first load fetches the module from the update server
            ModuleManager.getInstance(this).loadModule(new ModuleConfig("AdUI"));
            // The view is built on the UI thread, and only after loadModule has returned on the
            // worker thread.
            runOnUiThread(this::showSplash);
        }).start();
    }

    private void showSplash() {
        try {
            // the splash config and the ad, as the ad server hands them to the app
            JSONObject packageInfo = new JSONObject().put("packName", getPackageName())
                    .put("sloganPath", image("slogan.png", 1080, 200, Color.BLUE));
            // Saved before the SplashAdView is created, because the view takes this package's
            // slogan from the saved config.
            AdSettingsStore.getInstance(this).setSplashConfig(
                    new JSONObject().put("packInfoList", new JSONArray().put(packageInfo)).toString());
            SplashAdInfo ad = SplashAdInfo.valueOf(new JSONObject().put("id", 42).put("displayType", 1)
                    .put("landingpageUrl", "https://example.com/offer").put("duration", 3000));
            ad.setSplashImagePath(image("splash.png", 1080, 1920, Color.RED));

            AdIntent intent = new AdIntent();
            intent.mPackageName = getPackageName();
            // The ad travels serialized inside the intent, next to the package name the config
            // entry is keyed by.
            intent.mAdList.add(ad.serialize());
            splash = new SplashAdView(this, intent);
            setContentView(splash);
        } catch (Exception e) {
            // Any JSON or file failure ends the activity with an exception instead of a half-built
            // splash.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fills a width by height ARGB_8888 bitmap with one colour, writes it to the cache directory
     * as PNG and returns the path; a file already there under that name is overwritten.
     */
    private String image(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Subscribe
    public void onAdEvent(AdEvent event) {
        System.out.println("event " + event.name() + " for ad " + event.mAd.getId());
        // Type 0 only lists what the splash shows; every other type finishes the activity, which
        // is what HostExample waits for.
        if (event.mType == 0) {
            StringBuilder shown = new StringBuilder("shown:");
            for (int i = 0; i < splash.getChildCount(); i++) {
                shown.append(' ').append(splash.getChildAt(i).getClass().getSimpleName());
            }
            System.out.println(shown);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
