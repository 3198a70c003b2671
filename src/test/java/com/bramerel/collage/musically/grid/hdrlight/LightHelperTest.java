/*
 * Checks fillCurveLut and computeSpline on small sets of points. It then renders presets into 20
 * by 10 bitmaps through applyPreset to check that the output repeats, that curves reach the pixels
 * and that the overlay offset shifts the texture.
 */
package com.bramerel.collage.musically.grid.hdrlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LightHelperTest {

    int[] lut(CurvePoint... points) {
        int[] lut = new int[256];
        LightHelper.fillCurveLut(points, lut);
        return lut;
    }

    @Test
    public void curvesHaveFlatClampedEnds() {
        // Below the first point at x 64 the table stays flat at that point's y of 32. The y of 300
        // is clamped to 255 and stays flat after x 192.
        int[] lut = lut(new CurvePoint(64, 32), new CurvePoint(128, 128), new CurvePoint(192, 300));
        assertEquals(32, lut[0]);
        assertEquals(32, lut[63]);
        assertEquals(128, lut[128]);
        assertEquals(255, lut[191]);
        assertEquals(255, lut[255]);
        // An end point's y is kept as given and is not stretched to 255.
        assertEquals(200, lut(new CurvePoint(0, 0), new CurvePoint(255, 200))[255]);
    }

    @Test
    public void splinesBendOnlyThroughInnerPoints() {
        int[] line = lut(new CurvePoint(0, 0), new CurvePoint(255, 255));
        for (int x = 0; x < 256; x++)
            assertEquals(x, line[x]);
        double[] y2 = LightHelper.computeSpline(new CurvePoint(0, 0), new CurvePoint(128, 200), new CurvePoint(255, 255));
        // The second derivatives are zero at both ends and negative at the raised middle point,
        // where the curve bends downward.
        assertEquals(0, y2[0], 0);
        assertTrue(y2[1] < 0);
        assertEquals(0, y2[2], 0);
        // the bent curve passes its middle point above the straight line
        assertTrue(lut(new CurvePoint(0, 0), new CurvePoint(128, 200), new CurvePoint(255, 255))[64] > 110);
        // A one-point curve must leave the table exactly as it was.
        int[] kept = { 7 };
        LightHelper.fillCurveLut(new CurvePoint[] { new CurvePoint(10, 99) }, kept);
        assertArrayEquals(new int[] { 7 }, kept);
    }

    LightPreset texture() {
        LightPreset preset = new LightPreset();
        preset.seedX = 5;
        preset.octaves = 3;
        preset.frequency = 0.2f;
        preset.lacunarity = 2;
        return preset;
    }

    int[] render(LightPreset preset) {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        LightHelper.applyPreset(bitmap, preset);
        int[] pixels = new int[200];
        bitmap.getPixels(pixels, 0, 20, 0, 0, 20, 10);
        return pixels;
    }

    @Test
    public void presetsRenderTheSameLightEachTime() {
        LightHelper helper = new LightHelper(RuntimeEnvironment.getApplication());
        assertEquals(49, helper.presets.size());
        // Rendering the same preset twice gives identical pixels, so nothing beyond its settings
        // feeds the texture.
        assertArrayEquals(render(helper.presets.get(3)), render(helper.presets.get(3)));
    }

    @Test
    public void theNativeStepsShapeTheTexture() {
        int[] plain = render(texture());
        // The plasma texture is not flat: its first and last pixels differ.
        assertNotEquals(plain[0], plain[199]);

        LightPreset noRed = texture();
        noRed.redCurve = lut(new CurvePoint(0, 0), new CurvePoint(255, 0));
        // A red curve that maps every input to 0 removes red from every pixel.
        for (int pixel : render(noRed))
            assertEquals(0, Color.red(pixel));

        // black everywhere, but for the texture laid back, shifted, over the right half
        LightPreset overlay = texture();
        // Reusing the all-zero curve as the composite curve gives the black base. With
        // overlayAlpha 255 and offsetX 10, column 12 must equal column 2 of the plain render.
        overlay.compositeCurve = noRed.redCurve;
        overlay.overlayAlpha = 255;
        overlay.offsetX = 10;
        int[] pixels = render(overlay);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 20; x++)
                assertEquals(x < 10 ? Color.BLACK : plain[y * 20 + x - 10], pixels[y * 20 + x]);
        }
    }
}
