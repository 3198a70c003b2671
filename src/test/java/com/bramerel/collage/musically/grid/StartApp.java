/*
 * Builds the activity on a photo file, draws its decor view into a bitmap of the window's size,
 * saves that as a PNG and prints where it went.
 */
package com.bramerel.collage.musically.grid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start on this machine, where Robolectric stands in for the device: opens MainActivity
 * on -Dphoto=FILE and writes what its window shows to -Dshot=FILE. Run it as
 * mvn test -Dtest=StartApp -Dphoto=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws IOException {
        // The default photo.jpg is resolved against the working directory.
        Uri photo = Uri.fromFile(new File(System.getProperty("photo", "photo.jpg")).getAbsoluteFile());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, photo))
                .setup().get();
        View window = activity.getWindow().getDecorView();
        // setup() has already laid the window out, so getWidth and getHeight give its real size.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The default target/start.png needs the target folder to exist, or the FileOutputStream
        // throws.
        File file = new File(System.getProperty("shot", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The window is in " + file);
    }
}
