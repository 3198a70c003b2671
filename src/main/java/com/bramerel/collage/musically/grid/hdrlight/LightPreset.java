/*
 * Holds one light's settings, read from a raw JSON resource by fromResource. Every field starts at
 * the value that a missing key leaves in place. Curves arrive as arrays of points and are stored
 * as 256-entry lookup tables, which readCurve builds through LightHelper.fillCurveLut.
 */
package com.bramerel.collage.musically.grid.hdrlight;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

/**
 * One light: the plasma texture's settings and the curves and adjustments that
 * LightHelper.applyPreset hands to the native code. A new preset is neutral.
 */
public class LightPreset {

	public int seedX, seedY, octaves = 1, noiseDithering, blurType, blurSize, dithering, overlayAlpha, offsetX,
			offsetY;
	public float scaleX = 1, scaleY = 1, frequency, lacunarity, saturation, contrast, vibrance, exposure, gamma = 1,
			vignette, highlights, shadows;
	// overlay opacity in percent
	public float opacity = 100;
	// 256-entry tables
	public int[] compositeCurve = readCurve(null), redCurve = readCurve(null), greenCurve = readCurve(null),
			blueCurve = readCurve(null);

	/**
	 * Scales the percent to a fraction: 100 gives 1 and 50 gives 0.5.
	 */
	public float overlayOpacity() {
		return opacity / 100f;
	}

	/**
	 * Reads a raw JSON preset whose keys are the field names; a key left out keeps its neutral
	 * value, and a curve is an array of [x, y] points.
	 */
	public static LightPreset fromResource(Context context, int rawId) {
		// The \\A delimiter matches only at the start of the input, so next() returns the whole
		// resource as one token.
		Scanner scanner = new Scanner(context.getResources().openRawResource(rawId), "UTF-8").useDelimiter("\\A");
		try {
			JSONObject json = new JSONObject(scanner.next());
			LightPreset p = new LightPreset();
			// Each read passes the field's current value as the fallback, so a missing key, or one
			// that is not a number, keeps the default.
			p.seedX = json.optInt("seedX", p.seedX);
			p.seedY = json.optInt("seedY", p.seedY);
			p.octaves = json.optInt("octaves", p.octaves);
			p.noiseDithering = json.optInt("noiseDithering", p.noiseDithering);
			p.blurType = json.optInt("blurType", p.blurType);
			p.blurSize = json.optInt("blurSize", p.blurSize);
			p.dithering = json.optInt("dithering", p.dithering);
			p.overlayAlpha = json.optInt("overlayAlpha", p.overlayAlpha);
			p.offsetX = json.optInt("offsetX", p.offsetX);
			p.offsetY = json.optInt("offsetY", p.offsetY);
			p.scaleX = (float) json.optDouble("scaleX", p.scaleX);
			p.scaleY = (float) json.optDouble("scaleY", p.scaleY);
			p.frequency = (float) json.optDouble("frequency", p.frequency);
			p.lacunarity = (float) json.optDouble("lacunarity", p.lacunarity);
			p.saturation = (float) json.optDouble("saturation", p.saturation);
			p.contrast = (float) json.optDouble("contrast", p.contrast);
			p.vibrance = (float) json.optDouble("vibrance", p.vibrance);
			p.exposure = (float) json.optDouble("exposure", p.exposure);
			p.gamma = (float) json.optDouble("gamma", p.gamma);
			p.vignette = (float) json.optDouble("vignette", p.vignette);
			p.highlights = (float) json.optDouble("highlights", p.highlights);
			p.shadows = (float) json.optDouble("shadows", p.shadows);
			p.opacity = (float) json.optDouble("opacity", p.opacity);
			// A missing curve key makes optJSONArray return null, which gives the identity table.
			p.compositeCurve = readCurve(json.optJSONArray("compositeCurve"));
			p.redCurve = readCurve(json.optJSONArray("redCurve"));
			p.greenCurve = readCurve(json.optJSONArray("greenCurve"));
			p.blueCurve = readCurve(json.optJSONArray("blueCurve"));
			return p;
		} catch (JSONException e) {
			// Wrapping the error in an unchecked exception that names the resource id makes a bad
			// file fail at load instead of being skipped.
			throw new RuntimeException("Bad light preset " + rawId, e);
		} finally {
			// Closing the scanner also closes the resource stream it reads.
			scanner.close();
		}
	}

	// the identity table, shaped by the curve's points where there are any
	static int[] readCurve(JSONArray points) {
		int[] lut = new int[256];
		for (int i = 0; i < 256; i++)
			lut[i] = i;
		if (points != null) {
			CurvePoint[] curve = new CurvePoint[points.length()];
			for (int i = 0; i < curve.length; i++) {
				JSONArray point = points.optJSONArray(i);
				curve[i] = new CurvePoint(point.optInt(0), (float) point.optDouble(1));
			}
			// fillCurveLut overwrites the identity values; LightHelperTest shows a one-point curve
			// leaving its table untouched.
			LightHelper.fillCurveLut(curve, lut);
		}
		return lut;
	}
}
