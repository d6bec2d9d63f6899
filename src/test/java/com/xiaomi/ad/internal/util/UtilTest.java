/*
 * Tests for the SDK's file and system helpers under Robolectric. The tests copy a bundled asset
 * into the cache dir, overwrite files with streams and read the app's package info and
 * orientation. The results are checked through each helper's boolean return and the bytes left on
 * disk.
 */
package com.xiaomi.ad.internal.util;

import static com.xiaomi.ad.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.ad.TestSupport;
import com.xiaomi.ad.internal.module.ModuleConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * This is the text of the test asset module.txt; the copied file must equal it byte for byte.
     */
    private static final String ASSET = "module asset v2\n";

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    @Test
    public void assetsAreCopiedOnlyWhenTheFileDiffers() throws Exception {
        String target = new File(context().getCacheDir(), "module.txt").getPath();
        assertTrue(AssetCopier.copyAssetToFile(context(), "module.txt", target));
        assertEquals(ASSET, read(target));
        // A target that already matches the asset is left alone, so both helpers report false.
        assertFalse(AssetCopier.copyAssetToFile(context(), "module.txt", target));
        assertFalse(ModuleConfig.copyAssetIfChanged(context(), "module.txt", target));

        // TestSupport.file is expected to write the same cache path as target here. Stale content
        // makes copyAssetIfChanged copy again and return true.
        TestSupport.file("module.txt", "module asset v1\n".getBytes());
        assertTrue(ModuleConfig.copyAssetIfChanged(context(), "module.txt", target));
        assertEquals(ASSET, read(target));
        // A missing asset gives false rather than an exception.
        assertFalse(AssetCopier.copyAssetToFile(context(), "no-such-asset", target));
    }

    @Test
    public void streamsReplaceTheFileTheyAreWrittenTo() throws Exception {
        String target = TestSupport.file("stream.txt", "old and longer".getBytes());
        assertTrue(FileUtils.writeStream(new ByteArrayInputStream("new".getBytes()), new File(target)));
        // The target reads "new", not "new and longer", so the writer replaces the file rather
        // than overwriting it in place.
        assertEquals("new", read(target));
    }

    @Test
    @Config(qualifiers = "land")
    public void systemUtilsReadTheAppAndItsOrientation() {
        assertFalse(SystemUtils.isPortrait(context()));
        assertEquals(context(), SystemUtils.getAppContext(context()));
        assertEquals(1, SystemUtils.getVersionCode(context(), context().getPackageName()));
        // The test app's own version code reads as 1. A package that is not installed gives 0
        // instead of throwing.
        assertEquals(0, SystemUtils.getVersionCode(context(), "com.not.installed"));
    }
}
