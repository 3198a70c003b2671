package com.bramerel.collage.musically.grid.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.girlfriend.photo.editor.collage.R;

import java.io.File;

public class StoragePaths {

	// longest side that a photo is decoded to
	static final int MAX_DECODED_SIZE = 1024;

	/**
	 * Appends the directory string resource straight to the storage root; any leading separator
	 * must come from the resource.
	 */
	public static String getAppDirectory(Context context) {
		File dir = Environment.getExternalStorageDirectory();
		return dir.toString() + context.getString(R.string.directory);
	}

	/**
	 * Decodes the photo, mutable, halving it until its longer side is at most MAX_DECODED_SIZE;
	 * a relative photoPath is taken inside directory. The sample size goes to sampleSize[0] and the
	 * decoded height to decodedHeight[0]. Returns null where the file does not decode.
	 */
	public static Bitmap decodeBitmap(String photoPath, String directory, int[] sampleSize, int[] decodedHeight) {
		File file = new File(photoPath);
		if (!file.isAbsolute())
			file = new File(directory, photoPath);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODED_SIZE)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		options.inMutable = true;

		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		sampleSize[0] = options.inSampleSize;
		if (bitmap != null)
			decodedHeight[0] = bitmap.getHeight();
		return bitmap;
	}
}
