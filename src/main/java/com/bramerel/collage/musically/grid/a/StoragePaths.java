package com.bramerel.collage.musically.grid.a;

import android.content.Context;
import android.os.Environment;

import com.girlfriend.photo.editor.collage.R;

import java.io.File;

public class StoragePaths {

	/**
	 * Appends the directory string resource straight to the storage root; any leading separator
	 * must come from the resource.
	 */
	public static String getAppDirectory(Context context) {
		File dir = Environment.getExternalStorageDirectory();
		return dir.toString() + context.getString(R.string.directory);
	}
}
