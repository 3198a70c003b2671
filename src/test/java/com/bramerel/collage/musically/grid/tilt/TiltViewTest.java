/*
 * Draws a TiltView of a red photo over a blue mask into a bitmap and samples its centre and four
 * corners in each mode.
 */
package com.bramerel.collage.musically.grid.tilt;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TiltViewTest {

    Bitmap filled(int color) {
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    // the view's centre and its four corners
    int[] shown(TiltView view) {
        // onMeasure ignores the specs, so measure(0, 0) still gives 400 by 200 for a 100 by 50
        // bitmap in a 400 box.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        int w = out.getWidth() - 1, h = out.getHeight() - 1;
        return new int[] { out.getPixel(w / 2, h / 2), out.getPixel(0, 0), out.getPixel(w, 0), out.getPixel(0, h),
                out.getPixel(w, h) };
    }

    @Test
    public void theMaskCoversAllButTheFocus() {
        TiltView view = new TiltView(RuntimeEnvironment.getApplication(), filled(Color.RED), filled(Color.BLUE), 400,
                400, null);
        // In the default NONE mode the mask is never drawn, so every sample shows the photo's red.
        for (int pixel : shown(view))
            assertEquals(Color.RED, pixel);
        for (TiltParams.TiltMode mode : new TiltParams.TiltMode[] { TiltParams.TiltMode.RADIAL,
                TiltParams.TiltMode.LINEAR }) {
            view.tiltController.setMode(mode);
            int[] pixels = shown(view);
            // The centre lies inside both focus shapes and every corner lies outside them, so only
            // the centre stays red.
            assertEquals(Color.RED, pixels[0]);
            for (int i = 1; i < pixels.length; i++)
                assertEquals(Color.BLUE, pixels[i]);
        }
    }
}
