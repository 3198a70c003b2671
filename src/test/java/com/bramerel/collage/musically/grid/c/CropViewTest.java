/*
 * Builds a CropView from either a bitmap or a file path. It checks the crop rectangle the view
 * reports in image pixels after ratio modes, handle drags, frame drags, and downsampled or
 * undecodable input.
 */
package com.bramerel.collage.musically.grid.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    CropView view(Bitmap bitmap, String path) {
        return new CropView(RuntimeEnvironment.getApplication(), path, 1000, 1000, bitmap, 1);
    }

    void assertCrop(CropView view, int left, int top, int right, int bottom) {
        assertEquals(left, view.getLeftPos());
        assertEquals(top, view.getTopPos());
        assertEquals(right, view.getRightPos());
        assertEquals(bottom, view.getBottomPos());
    }

    void touch(CropView view, int action, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aRatioModeFitsTheCentredRectangle() {
        CropView view = view(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888), null);
        view.setMode(1);
        // Mode 1 fits the largest centred square into 800 by 600: it is 600 wide, so left is (800
        // - 600) / 2 = 100.
        assertCrop(view, 100, 0, 700, 600);
        view.setMode(3); // 1:2
        // At 1:2 the height stays 600 and the width becomes 300, centred from 250 to 550.
        assertCrop(view, 250, 0, 550, 600);
    }

    @Test
    public void aHandleStopsAtTheMinimumCropSize() {
        CropView view = view(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888), null);
        float right = view.bottomRight.x, bottom = view.bottomRight.y;
        touch(view, MotionEvent.ACTION_DOWN, view.topLeft.x, view.topLeft.y);
        touch(view, MotionEvent.ACTION_MOVE, right - 10, bottom - 10);
        // A drag that would leave less than minCropSize is ignored, so the crop stays the whole
        // image.
        assertCrop(view, 0, 0, 800, 600);
        touch(view, MotionEvent.ACTION_MOVE, right - view.minCropSize, bottom - view.minCropSize);
        // At exactly minCropSize the move is taken, so the left edge, in image pixels, sits
        // minCropSize divided by imageScale short of 800.
        assertEquals(Math.round(800 - view.minCropSize / view.imageScale), view.getLeftPos());
    }

    @Test
    public void theFrameMovesWithinTheImage() {
        CropView view = view(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888), null);
        view.setMode(1);
        touch(view, MotionEvent.ACTION_DOWN, 500, 400);
        touch(view, MotionEvent.ACTION_MOVE, 450, 400);
        // A 50-pixel drag on screen moves the frame 43 image pixels, from left 100 to left 57.
        assertCrop(view, 57, 0, 657, 600);
        touch(view, MotionEvent.ACTION_MOVE, -500, 900);
        touch(view, MotionEvent.ACTION_UP, -500, 900);
        // Dragging far past the left and bottom clamps the frame to the image, so the 600 square
        // rests at the left edge.
        assertCrop(view, 0, 0, 600, 600);
    }

    @Test
    public void aDownsampledPhotoReportsFullSizePixels() throws IOException {
        File photo = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropView view = view(null, photo.getPath());
        // The 2400 by 1800 file is read at a sample size of 4, giving a 600-wide bitmap, yet the
        // crop is still reported at full size.
        assertEquals(4, view.sampleSize);
        assertEquals(600, view.bitmap.getWidth());
        assertCrop(view, 0, 0, 2400, 1800);
    }

    @Test
    public void aPhotoThatDoesNotDecodeLeavesAnEmptyView() throws IOException {
        CropView view = view(null, folder.newFile("photo.jpg").getPath());
        assertNull(view.bitmap);
        view.setMode(2);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // The test passes only if none of these calls throws on the null bitmap.
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }
}
