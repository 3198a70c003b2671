/*
 * Opens the photo named by the launching Intent and keeps it in photo, the one bitmap the editors
 * read and that crop and light replace or draw into. Crop and tilt each build a fragment with this
 * activity as listener and add it through openEditor, and their callbacks remove it again through
 * closeEditor. Light needs no fragment and paints the seek bar's preset straight into photo.
 */
package com.bramerel.collage.musically.grid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bramerel.collage.musically.grid.a.StoragePaths;
import com.bramerel.collage.musically.grid.c.CropFragment;
import com.bramerel.collage.musically.grid.hdrlight.LightHelper;
import com.bramerel.collage.musically.grid.tilt.TiltFragment;
import com.bramerel.collage.musically.grid.tilt.TiltParams;

import com.girlfriend.photo.editor.collage.R;

/**
 * Opens the photo named by the Intent's data and offers the crop, tilt-shift and light editors.
 */
public class MainActivity extends FragmentActivity implements CropFragment.CropListener, TiltFragment.TiltListener {

    Bitmap photo;
    ImageView photoView;
    SeekBar lightPreset;
    LightHelper lightHelper;
    // the tilt params last confirmed, shown again when the tilt editor reopens
    TiltParams tiltParams;
    /**
     * The fragment last added by openEditor, which closeEditor removes.
     */
    Fragment editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        // Whatever decodeBitmap writes into the two one-element arrays is not kept. A null Intent
        // data leaves photo null, so it reaches the toast-and-finish branch below.
        if (data != null)
            photo = StoragePaths.decodeBitmap(data.getPath(), StoragePaths.getAppDirectory(this), new int[1],
                    new int[1]);
        if (photo == null) {
            Toast.makeText(this, R.string.no_photo, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        photoView = findViewById(R.id.photo);
        photoView.setImageBitmap(photo);
        lightPreset = findViewById(R.id.light_preset);
        lightHelper = new LightHelper(this);
    }

    public void onCropClicked(View view) {
        CropFragment crop = new CropFragment();
        crop.setBitmap(photo);
        crop.setListener(this);
        openEditor(crop);
    }

    public void onTiltClicked(View view) {
        int width = photo.getWidth(), height = photo.getHeight();
        // Shrinking to an eighth and scaling back to full size gives a blurred copy that the tilt
        // view shows as its mask; 200 by 100 becomes 25 by 12 and then 200 by 100 again. Math.max
        // keeps a side under 8 pixels at 1 instead of 0.
        Bitmap small = Bitmap.createScaledBitmap(photo, Math.max(1, width / 8), Math.max(1, height / 8), true);
        TiltFragment tilt = new TiltFragment();
        tilt.setBitmaps(photo, Bitmap.createScaledBitmap(small, width, height, true));
        // tiltParams is null until the first confirm.
        tilt.setTiltMode(tiltParams);
        tilt.setListener(this);
        openEditor(tilt);
    }

    // renders the chosen light preset and screens it over the photo
    public void onLightClicked(View view) {
        Bitmap light = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        lightHelper.applyPresetAt(light, lightPreset.getProgress());
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        // Screen blending can only lighten. Drawing through a Canvas on photo changes that bitmap
        // itself, so the ImageView needs only invalidate and not a new bitmap.
        new Canvas(photo).drawBitmap(light, 0, 0, paint);
        photoView.invalidate();
    }

    void openEditor(Fragment fragment) {
        editor = fragment;
        getSupportFragmentManager().beginTransaction().add(R.id.editor_container, fragment).commit();
    }

    void closeEditor() {
        getSupportFragmentManager().beginTransaction().remove(editor).commit();
    }

    @Override
    public void onCropCancelled() {
        closeEditor();
    }

    // the edges are rounded, so the right and bottom ones may pass the photo by a pixel
    @Override
    public void onCropConfirmed(int x1, int y1, int x2, int y2) {
        x2 = Math.min(x2, photo.getWidth());
        y2 = Math.min(y2, photo.getHeight());
        // The cut is copied as a mutable ARGB_8888 bitmap so that onLightClicked can later draw
        // into it through a Canvas.
        photo = Bitmap.createBitmap(photo, x1, y1, x2 - x1, y2 - y1).copy(Bitmap.Config.ARGB_8888, true);
        photoView.setImageBitmap(photo);
        closeEditor();
    }

    @Override
    public void onCancel() {
        closeEditor();
    }

    @Override
    public void onConfirm(TiltParams params) {
        // Only the params are kept; nothing here changes the photo itself.
        tiltParams = params;
        closeEditor();
    }
}
