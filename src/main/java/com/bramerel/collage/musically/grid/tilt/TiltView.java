/*
 * Sizes itself to the photo fitted into the given box. On each draw it paints the photo, and
 * unless the mode is NONE it then paints the mask in an offscreen layer with the focus gradient
 * cut out. The mode is read from tiltController.params at draw time.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

/**
 * Draws the photo scaled to fit, and its blurred copy (the mask) over it everywhere but the sharp
 * circle or band that the mode chooses.
 */
public class TiltView extends View {

    Bitmap bitmap, maskBitmap;
    public TiltController tiltController;
    float imageScale;
    Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    // clears the mask where the photo stays sharp, the way CropView clears its dimming layer
    Paint focusPaint = new Paint();

    public TiltView(Context context, Bitmap bitmap, Bitmap maskBitmap, int width, int height, TiltParams params) {
        super(context);
        this.bitmap = bitmap;
        this.maskBitmap = maskBitmap;
        tiltController = new TiltController(this, params != null ? params : new TiltParams());
        // Fits the bitmap inside width by height and keeps its ratio: a 100 by 50 bitmap in 400 by
        // 400 takes min(4, 8) = 4, which gives 400 by 200.
        imageScale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        focusPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    // only as much space as the scaled bitmap
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so a parent cannot shrink or stretch the view.
        setMeasuredDimension(Math.round(bitmap.getWidth() * imageScale), Math.round(bitmap.getHeight() * imageScale));
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        Rect view = new Rect(0, 0, w, h);
        canvas.drawBitmap(bitmap, null, view, bitmapPaint);
        TiltParams.TiltMode mode = tiltController.params.mode;
        if (mode == TiltParams.TiltMode.NONE)
            return;

        // sharp inside a quarter of the shorter side (radial) or an eighth of the height (linear)
        // from the centre, fading into the mask over as much again
        int opaque = 0xFF000000, clear = 0;
        if (mode == TiltParams.TiltMode.RADIAL) {
            // In a 400 by 200 view the radius is 100. The mask is fully cut within 50 of the
            // centre, fades out by 100, and CLAMP leaves it whole beyond that.
            focusPaint.setShader(new RadialGradient(w / 2f, h / 2f, Math.min(w, h) / 2f,
                    new int[] { opaque, opaque, clear }, new float[] { 0, 0.5f, 1 }, Shader.TileMode.CLAMP));
        } else {
            // For a height of 200 the gradient runs from y 50 to y 150 and cuts fully between 75
            // and 125. CLAMP keeps the clear end colour above 50 and below 150.
            focusPaint.setShader(new LinearGradient(0, h / 4f, 0, h * 3 / 4f,
                    new int[] { clear, opaque, opaque, clear }, new float[] { 0, 0.25f, 0.75f, 1 },
                    Shader.TileMode.CLAMP));
        }
        // DST_OUT lowers the alpha of what is already drawn by the alpha of the shader. The layer
        // limits that to the mask, because on the main canvas it would cut the photo as well.
        int layer = canvas.saveLayer(0, 0, w, h, null);
        canvas.drawBitmap(maskBitmap, null, view, bitmapPaint);
        canvas.drawRect(view, focusPaint);
        canvas.restoreToCount(layer);
    }
}
