/*
 * Tests two UI helpers: BatteryMonitor, which takes the battery level from the sticky battery
 * broadcast, and ImageLoader, which decodes a file into a bitmap of the requested config and wraps
 * it in an ImageView, returning null when the file is missing or will not decode.
 */
package com.xiaomi.ad.internal.ui;

import static com.xiaomi.ad.TestSupport.context;
import static com.xiaomi.ad.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.xiaomi.ad.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void theBatteryLevelComesFromTheStickyBroadcast() {
        // Sent before the monitor exists, so only the sticky copy can reach it; the singleton is
        // cleared so a new monitor registers and receives it.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        ReflectionHelpers.setStaticField(BatteryMonitor.class, "instance", null);
        BatteryMonitor monitor = BatteryMonitor.getInstance(context());
        idle(0);

        assertEquals(57, monitor.getBatteryLevel());
        // Once a monitor exists, getInstance hands back that same one.
        assertEquals(monitor, BatteryMonitor.getInstance(context()));
    }

    @Test
    public void imagesAreShownScaledInThePixelFormatAsked() throws Exception {
        String path = TestSupport.imageFile("image.png", 30, 20);
        ImageView view = ImageLoader.createScaleImage(context(), path, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565);

        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(30, bitmap.getWidth());
        assertEquals(Bitmap.Config.RGB_565, bitmap.getConfig());
        assertEquals(ImageView.ScaleType.FIT_XY, view.getScaleType());

        // Makes Robolectric's decoder reject bad data, so the missing-file and broken-file cases
        // really yield null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertNull(ImageLoader.createScaleImage(context(), "/no/such.png", ImageView.ScaleType.FIT_XY, null));
        assertNull(ImageLoader.getBitmap(TestSupport.file("broken.png", new byte[8]), null));
    }
}
