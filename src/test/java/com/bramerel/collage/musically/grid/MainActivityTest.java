/*
 * Starts MainActivity on a solid-colour PNG written to a temporary folder. It drives the activity
 * through clicks as a user would and checks the photo field, the editor containers and the toast.
 */
package com.bramerel.collage.musically.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.bramerel.collage.musically.grid.tilt.TiltParams;
import com.girlfriend.photo.editor.collage.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The editors' jobs, through the app's start, pressing the buttons as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * setup() takes the activity through create, start, resume and visible, so its layout is ready
     * for clicks.
     */
    ActivityController<MainActivity> controller(File photo) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo)))
                .setup();
    }

    MainActivity start(File photo) {
        return controller(photo).get();
    }

    File photo(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The photo is one flat colour, so any lighting shows up as changed pixels.
        bitmap.eraseColor(Color.rgb(40, 90, 160));
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    void press(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // commit() only queues the transaction; idling the looper runs it before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cropsToTheChosenRatio() throws IOException {
        ActivityController<MainActivity> controller = controller(photo(400, 300));
        MainActivity activity = controller.get();
        press(activity, R.id.button_crop);
        press(activity, R.id.button_cancel_action);
        // The container exists only while the crop editor is added, so its absence shows the
        // editor closed.
        assertNull(activity.findViewById(R.id.crop_view_container));
        assertEquals(400, activity.photo.getWidth());

        press(activity, R.id.button_crop);
        press(activity, R.id.button2); // 1:1
        assertEquals(Color.WHITE, ((Button) activity.findViewById(R.id.button2)).getCurrentTextColor());
        // After both steps the container must still hold exactly one crop view, and the 1:1 ratio
        // must still hold when confirmed.
        controller.pause().stop().restart().start().resume(); // leaving the app and coming back
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape); // turning the phone
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.crop_view_container)).getChildCount());
        press(activity, R.id.button_ok);
        // A 1:1 crop of 400 by 300 is 300 square; the delta of 1 allows for the rounding of the
        // crop edges.
        assertEquals(300, activity.photo.getWidth(), 1);
        assertEquals(300, activity.photo.getHeight(), 1);
        assertNull(activity.findViewById(R.id.crop_view_container));
    }

    @Test
    public void tiltReopensWithTheConfirmedMode() throws IOException {
        MainActivity activity = start(photo(200, 100));
        press(activity, R.id.button_tilt);
        press(activity, R.id.tilt_button_radial);
        press(activity, R.id.tilt_ok);
        assertEquals(TiltParams.TiltMode.RADIAL, activity.tiltParams.mode);
        assertNull(activity.findViewById(R.id.tilt_view_container));

        press(activity, R.id.button_tilt);
        // The selected mode's button is the one with a ColorDrawable background, so the radial
        // button must be marked again after reopening.
        assertTrue(activity.findViewById(R.id.tilt_button_radial).getBackground() instanceof ColorDrawable);
        assertFalse(activity.findViewById(R.id.tilt_button_none).getBackground() instanceof ColorDrawable);
        assertFalse(activity.findViewById(R.id.tilt_button_linear).getBackground() instanceof ColorDrawable);
        press(activity, R.id.tilt_cancel);
        assertNull(activity.findViewById(R.id.tilt_view_container));
    }

    @Test
    public void lightsTheFirstAndLastPresetsDifferently() throws IOException {
        File photo = photo(60, 40);
        Bitmap[] lit = new Bitmap[2];
        // Progress 0 and 48 pick the first and the last of the 49 presets that LightHelperTest
        // counts.
        for (int i = 0; i < 2; i++) {
            MainActivity activity = start(photo);
            ((SeekBar) activity.findViewById(R.id.light_preset)).setProgress(48 * i);
            press(activity, R.id.button_light);
            lit[i] = activity.photo;
            // Each result must differ from the unlit photo of a fresh start, so a preset that
            // draws nothing fails here.
            assertFalse(lit[i].sameAs(start(photo).photo));
        }
        assertFalse(lit[0].sameAs(lit[1]));
    }

    @Test
    public void aMissingPhotoIsToldAndCloses() {
        // The file is never created, so no bitmap decodes and onCreate takes its toast-and-finish
        // branch.
        MainActivity activity = start(new File(folder.getRoot(), "missing.jpg"));
        assertEquals(activity.getString(R.string.no_photo), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
