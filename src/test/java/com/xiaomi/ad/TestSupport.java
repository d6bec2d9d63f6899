/*
 * Shared helpers for Robolectric tests. They write files into the app's cache folder, build
 * backend JSON for native and splash ads, and advance the paused main looper. They also read
 * started activities, reset the module manager, load the AdUI module, and record AdEvent types
 * posted on the EventBus.
 */
package com.xiaomi.ad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.xiaomi.ad.common.SdkConfig;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.internal.module.ModuleConfig;
import com.xiaomi.ad.internal.module.ModuleManager;
import com.xiaomi.ad.stub.UpdateServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: files, the main looper, the AdUI module and the posted events. */
public final class TestSupport {
    /** The folder of module APKs that the build makes. */
    public static final File MODULES_DIR = new File(System.getProperty("modules.dir", "target/modules"));

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A PNG file of the given size that decodes. */
    public static String imageFile(String name, int width, int height) throws IOException {
        // The file goes in the Robolectric application's cache folder, and a reused name
        // overwrites the earlier file.
        File file = new File(context().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; the blank ARGB_8888 bitmap
            // decodes at the given width and height.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    public static String file(String name, byte[] data) throws IOException {
        File file = new File(context().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes raw bytes with no format check, so the file need not decode as an image or
            // video.
            out.write(data);
        }
        return file.getAbsolutePath();
    }

    /** A backend native ad: game links, a deeplink with a ref, monitors of which one isn't http. */
    public static JSONObject nativeJson() throws JSONException {
        // Each call builds a new object, so a test may change it freely. Of the two view monitors
        // only the https one has a web scheme, and the deeplink fields sit in a nested parameters
        // object.
        return new JSONObject().put("id", 11).put("title", "Game").put("summary", "Play it")
                .put("landingPageUrl", "https://landing.example/page").put("actionUrl", "https://game.example/detail?id=1")
                .put("imgUrls", new JSONArray().put("https://img.example/1.png").put("https://img.example/2.png"))
                .put("viewMonitorUrls", new JSONArray().put("https://view.example").put("ftp://view.example"))
                .put("clickMonitorUrls", new JSONArray().put("http://click.example")).put("duration", 3000)
                .put("videoUrl", "https://video.example/v.mp4").put("source", "backend")
                .put("parameters", new JSONObject().put("pn", "com.deep").put("adl", "deep://open?ref=abc")
                        .put("ldl", "https://deep.example"));
    }

    /** A backend online splash ad with a skip area and a custom area that lacks its height. */
    public static JSONObject splashJson() throws JSONException {
        // imgConfig, skipcontrl and cuscontrl are stored as JSON text inside strings, not as
        // nested objects. The skip area is x 10, y 20, width 100, height 50; cuscontrl has no
        // height, and the second view monitor has no scheme.
        return new JSONObject().put("id", 22).put("displayType", 1).put("ex", "ex22").put("imgUrl", "https://img.example/s.png")
                .put("imgConfig", new JSONObject().put("rgb", "8888").put("anim", 300).toString())
                .put("landingpageUrl", "https://landing.example/splash").put("duration", 3000).put("max", 5)
                .put("viewMonitorUrls", new JSONArray().put("https://view.example").put("view.example"))
                .put("cusMoniUrls", new JSONArray().put("https://custom.example"))
                .put("cuslandingpageUrl", "https://custom.example/page")
                .put("skipcontrl", new JSONObject().put("x", 10).put("y", 20).put("width", 100).put("height", 50).toString())
                .put("cuscontrl", new JSONObject().put("x", 1).put("y", 2).put("width", 3).toString());
    }

    public static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given time, so posted work, such as
        // an ImageLoadTask, runs only when a test calls this.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    public static Intent nextStartedActivity() {
        // Takes the next recorded activity intent off Robolectric's list, so each call returns a
        // later one, and null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Drops the module manager of an earlier test, whose modules were loaded in another app. */
    public static ModuleManager newModuleManager() {
        // Clears the singleton through its static field named instance, so getInstance builds a
        // new manager for the current application.
        ReflectionHelpers.setStaticField(ModuleManager.class, "instance", null);
        return ModuleManager.getInstance(context());
    }

    /** Starts the AdUI module as a host does, fetching its APK from the update server stand-in. */
    public static void startUiModule() throws IOException {
        UpdateServer server = new UpdateServer(MODULES_DIR, false);
        // Set before loading, because SdkConfig.getUpdateServer reads this property at each call
        // and so picks up this server's URL.
        System.setProperty(SdkConfig.UPDATE_SERVER_PROPERTY, server.getUpdateUrl());
        try {
            newModuleManager().loadModule(new ModuleConfig("AdUI"));
        } finally {
            // The server is stopped even when loading throws; the system property stays set
            // afterwards.
            server.stop();
        }
    }

    /** Collects the types of the AdEvents posted on the EventBus while registered. */
    public static final class Events {
        /**
         * Holds mType values in the order the events were posted.
         */
        public final List<Integer> types = new ArrayList<>();

        public Events() {
            // Registering in the constructor catches every event posted from construction until
            // unregister; an instance that is never unregistered keeps collecting.
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onAdEvent(AdEvent event) {
            types.add(event.mType);
        }

        public void unregister() {
            EventBus.getDefault().unregister(this);
        }
    }
}
