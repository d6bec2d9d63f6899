/*
 * Tests module loading against a local UpdateServer serving MODULES_DIR. Before each test the
 * server starts, SdkConfig's update-server property points at it, Launcher's cached resources are
 * cleared and a fresh ModuleManager is made; tearDown stops the server. The tests cover a full
 * load of AdUI, servers that refuse or never answer, MD5 checking of downloads, the interval
 * between update checks, and a request signature that ignores parameter order.
 */
package com.xiaomi.ad.internal.module;

import static com.xiaomi.ad.TestSupport.MODULES_DIR;
import static com.xiaomi.ad.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.xiaomi.ad.TestSupport;
import com.xiaomi.ad.common.SdkConfig;
import com.xiaomi.ad.internal.core.util.HashUtils;
import com.xiaomi.ad.internal.util.SignatureUtils;
import com.xiaomi.ad.stub.UpdateServer;
import com.xiaomi.ad.ui.Launcher;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ModuleManagerTest {
    private UpdateServer server;
    private ModuleManager manager;

    @Before
    public void setUp() throws Exception {
        server = new UpdateServer(MODULES_DIR, false);
        System.setProperty(SdkConfig.UPDATE_SERVER_PROPERTY, server.getUpdateUrl());
        // Launcher holds a loaded module's resources statically; clearing them keeps one test's
        // module from showing up in the next.
        ReflectionHelpers.setStaticField(Launcher.class, "sResources", null);
        manager = TestSupport.newModuleManager();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsDownloadsAndStartsTheUiModule() {
        // Set before loading so the later check shows that loading the module leaves the app key
        // as the host gave it.
        SdkConfig.APP_KEY = "key";
        SdkConfig.APP_SECRET = "secret";
        LoadedModule module = manager.loadModule(new ModuleConfig("AdUI"));

        assertNotNull(module);
        assertEquals(1, module.getVersion());
        assertEquals("key", SdkConfig.APP_KEY);
        // A non-zero id shows the module's resources, under their own package name, are now
        // reachable through Launcher.
        assertNotEquals(0, Launcher.getResources().getIdentifier("default_skip", "drawable", "com.xiaomi.ad.ui"));
        // A second load of the same module returns the instance already loaded.
        assertSame(module, manager.loadModule(new ModuleConfig("AdUI")));

        // The limit is passed straight on to the static SdkConfig.SPEED_LIMIT.
        manager.setSpeedLimit(256);
        assertEquals(256, SdkConfig.SPEED_LIMIT);
    }

    @Test
    public void aServerThatDoesNotAnswerLeavesNoModule() throws Exception {
        // Binding port 0 and closing the socket gives a local port nothing listens on, so
        // connections to it are refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(SdkConfig.UPDATE_SERVER_PROPERTY, "http://127.0.0.1:" + port + "/update");
        ServerUpdateClient client = new ServerUpdateClient(context(), "AdUI");

        // A refused connection makes fetchUpdate return null and mark the client failed;
        // loadModule then returns null and Launcher has no resources.
        assertNull(client.fetchUpdate(0));
        assertTrue(client.isFailed());
        assertNull(manager.loadModule(new ModuleConfig("AdUI")));
        assertNull(Launcher.getResources());

        // A server that takes the connection and never answers times out on both attempts.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty(SdkConfig.UPDATE_SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort() + "/update");
            // The fetch runs on its own thread so a hang fails the test after 20 s instead of
            // blocking it.
            FutureTask<UpdateInfo> fetch = new FutureTask<>(() -> client.fetchUpdate(0));
            new Thread(fetch).start();
            assertNull(fetch.get(20, TimeUnit.SECONDS));
            assertTrue(client.isFailed());
        }
    }

    @Test
    public void aDownloadWhoseMd5DiffersIsNotKept() throws Exception {
        String url = server.getUpdateUrl().replace("/update", "/apk/AdUI-1.apk");
        File target = new File(context().getCacheDir(), "AdUI.apk");
        String md5 = HashUtils.md5(Files.readAllBytes(new File(MODULES_DIR, "AdUI-1.apk").toPath()));

        // A wrong expected MD5 leaves downloaded false and no file at the target path.
        ApkDownloader wrong = new ApkDownloader(context(), url, "0123456789abcdef0123456789abcdef", target.getPath(), false);
        wrong.run();
        assertFalse(wrong.downloaded);
        assertFalse(target.exists());

        ApkDownloader right = new ApkDownloader(context(), url, md5, target.getPath(), false);
        right.run();
        assertTrue(right.downloaded);
        // The kept file hashes to the same MD5 as the APK in MODULES_DIR.
        assertEquals(md5, HashUtils.md5(Files.readAllBytes(target.toPath())));
    }

    @Test
    public void updatesAreCheckedAgainOnlyAfterTheInterval() {
        long now = System.currentTimeMillis();
        manager.setLastUpdateTime("AdUI", now);
        assertFalse(manager.shouldCheckUpdate("AdUI"));

        // A last check exactly 24 hours back is old enough, while one made now is not, so the
        // interval lies between the two.
        manager.setLastUpdateTime("AdUI", now - 24L * 60 * 60 * 1000);
        assertTrue(manager.shouldCheckUpdate("AdUI"));
    }

    @Test
    public void theSignatureCoversEveryParamInAFixedOrder() {
        BasicNameValuePair name = new BasicNameValuePair("name", "AdUI");
        BasicNameValuePair sv = new BasicNameValuePair("sv", "1");

        String signature = SignatureUtils.sign(Arrays.asList(name, sv), "secret");
        // Swapping the params gives the same signature, so sign orders them itself; changing a
        // value or the secret changes the result.
        assertEquals(signature, SignatureUtils.sign(Arrays.asList(sv, name), "secret"));
        assertNotEquals(signature, SignatureUtils.sign(Arrays.asList(name, new BasicNameValuePair("sv", "2")), "secret"));
        assertNotEquals(signature, SignatureUtils.sign(Arrays.asList(name, sv), "other"));
    }
}
