/*
 * Loads a native image-effects library and keeps a list of 49 light presets, each read from a raw
 * resource. Applying a preset to a bitmap makes two native calls in a fixed order on the same
 * bitmap. First it renders plasma noise with the preset's seed, scale and octave settings, then it
 * applies the preset's curves and adjustments. The static curve helpers turn control points into a
 * 256-entry lookup table through a natural cubic spline, solved by computeSpline and sampled by
 * fillCurveLut.
 */
package com.bramerel.collage.musically.grid.hdrlight;

import android.content.Context;
import android.graphics.Bitmap;

import com.girlfriend.photo.editor.collage.R;

import java.util.ArrayList;

public class LightHelper {

	static {
		// Runs once when the class is initialised, so the native methods below are bound before
		// any preset is applied.
		System.loadLibrary("hdrlight");
	}

	/**
	 * Filled once by the constructor; the position of each entry is the number that applyPresetAt
	 * takes.
	 */
	ArrayList<LightPreset> presets;

	public LightHelper(Context context) {
		presets = loadPresets(context);
	}

	/**
	 * Builds a new list on each call, one LightPreset per raw resource, in the order added here.
	 * That order defines the indices 0 to 48 that applyPresetAt uses, so inserting or reordering
	 * entries shifts every later index.
	 */
	public static ArrayList<LightPreset> loadPresets(Context context) {
		ArrayList<LightPreset> presets = new ArrayList<LightPreset>();
		presets.add(LightPreset.fromResource(context, R.raw.autumn));
		presets.add(LightPreset.fromResource(context, R.raw.basic));
		presets.add(LightPreset.fromResource(context, R.raw.cp0));
		presets.add(LightPreset.fromResource(context, R.raw.basicgreen));
		presets.add(LightPreset.fromResource(context, R.raw.basicwarm));
		presets.add(LightPreset.fromResource(context, R.raw.bluehdr));
		presets.add(LightPreset.fromResource(context, R.raw.cporiginal));
		presets.add(LightPreset.fromResource(context, R.raw.pink));
		presets.add(LightPreset.fromResource(context, R.raw.retrox));
		presets.add(LightPreset.fromResource(context, R.raw.cfr));
		presets.add(LightPreset.fromResource(context, R.raw.darkhdr));
		presets.add(LightPreset.fromResource(context, R.raw.deneysel));
		presets.add(LightPreset.fromResource(context, R.raw.depblue));
		presets.add(LightPreset.fromResource(context, R.raw.dx));
		presets.add(LightPreset.fromResource(context, R.raw.bluehdr2));
		presets.add(LightPreset.fromResource(context, R.raw.cmylmz));
		presets.add(LightPreset.fromResource(context, R.raw.pink2));
		presets.add(LightPreset.fromResource(context, R.raw.elegant));
		presets.add(LightPreset.fromResource(context, R.raw.hdrsimple));
		presets.add(LightPreset.fromResource(context, R.raw.retro1));
		presets.add(LightPreset.fromResource(context, R.raw.greenx));
		presets.add(LightPreset.fromResource(context, R.raw.weirdo));
		presets.add(LightPreset.fromResource(context, R.raw.retrosepia));
		presets.add(LightPreset.fromResource(context, R.raw.gangam));
		presets.add(LightPreset.fromResource(context, R.raw.hhdrx));
		presets.add(LightPreset.fromResource(context, R.raw.interest));
		presets.add(LightPreset.fromResource(context, R.raw.nostalgic));
		presets.add(LightPreset.fromResource(context, R.raw.retro4));
		presets.add(LightPreset.fromResource(context, R.raw.vignette));
		presets.add(LightPreset.fromResource(context, R.raw.old1));
		presets.add(LightPreset.fromResource(context, R.raw.old2));
		presets.add(LightPreset.fromResource(context, R.raw.old3));
		presets.add(LightPreset.fromResource(context, R.raw.old4));
		presets.add(LightPreset.fromResource(context, R.raw.old5));
		presets.add(LightPreset.fromResource(context, R.raw.bw));
		presets.add(LightPreset.fromResource(context, R.raw.bw2));
		presets.add(LightPreset.fromResource(context, R.raw.bw3));
		presets.add(LightPreset.fromResource(context, R.raw.bw4));
		presets.add(LightPreset.fromResource(context, R.raw.bw5));
		presets.add(LightPreset.fromResource(context, R.raw.bw6));
		presets.add(LightPreset.fromResource(context, R.raw.bw8));
		presets.add(LightPreset.fromResource(context, R.raw.bw9));
		presets.add(LightPreset.fromResource(context, R.raw.bw10));
		presets.add(LightPreset.fromResource(context, R.raw.us1));
		presets.add(LightPreset.fromResource(context, R.raw.us2));
		presets.add(LightPreset.fromResource(context, R.raw.painty));
		presets.add(LightPreset.fromResource(context, R.raw.paint));
		presets.add(LightPreset.fromResource(context, R.raw.cartt));
		presets.add(LightPreset.fromResource(context, R.raw.acaip));

		return presets;
	}

	/**
	 * An index outside 0 to presets.size() - 1 makes ArrayList.get throw IndexOutOfBoundsException
	 * before any native call.
	 */
	public void applyPresetAt(Bitmap bitmap, int no) {
		applyPreset(bitmap, presets.get(no));
	}

	/**
	 * The overlay region starts at the preset's offset and has the bitmap's size. For an offset of
	 * (10, 20) on a 100x50 bitmap, the region is left 10, top 20, right 110, bottom 70.
	 */
	public static void applyPreset(Bitmap bitmap, LightPreset params) {
		LightHelper.renderPlasma2(bitmap, params.seedX, params.seedY, params.scaleX, params.scaleY, params.octaves,
				params.frequency, params.lacunarity, params.noiseDithering);
		LightHelper.applyAdjustment(bitmap, params.compositeCurve, params.redCurve, params.greenCurve,
				params.blueCurve, params.blurType, params.blurSize, params.dithering, params.saturation,
				params.contrast, params.vibrance, params.exposure, params.gamma, params.overlayAlpha,
				params.vignette, params.highlights, params.shadows, params.offsetX, params.offsetY,
				params.offsetX + bitmap.getWidth(), params.offsetY + bitmap.getHeight(), params.overlayOpacity());
	}

	/**
	 * Applies the curves and adjustments to the bitmap; the last four ints give
	 * the overlay region.
	 */
	static native void applyAdjustment(Bitmap bitmap, int[] compositeCurve, int[] redCurve, int[] greenCurve,
			int[] blueCurve, int preBlurType, int preBlurSize, int dithering, float sat, float con, float vib,
			float exp, float gamma, int overlayAlpha, float vignette, float highlights, float shadows,
			int overLeft, int overTop, int overRight, int overBottom, float overlayOpacity);

	/**
	 * Renders a plasma noise texture into the bitmap.
	 */
	static native void renderPlasma2(Bitmap bitmap, int seedx, int seedy, float scalex, float scaley, int octave,
			float freq, float lacun, int dithering);

	/**
	 * Needs at least two points sorted by strictly increasing x. With a single point the loop
	 * never runs and the table is left untouched. Example: points (0,0) and (255,255) give
	 * all-zero second derivatives, so x = 128 gives t = 128/255 and y = 128, a straight line.
	 */
	public static void fillCurveLut(CurvePoint[] curvePoints, int[] curveLutRGB) {
		double[] y2 = computeSpline(curvePoints);
		for (int i = 0; i < curvePoints.length - 1; i++) {
			CurvePoint point = curvePoints[i];
			CurvePoint next = curvePoints[i + 1];
			// Indices before the first point's x take the first point's y, so the curve is flat to
			// the left.
			if (i == 0 && point.x > 0) {
				for (int j = 0; j < point.x; j++) {
					if (j < 256) {
						curveLutRGB[j] = Math.round(point.y);
						if (curveLutRGB[j] < 0)
							curveLutRGB[j] = 0;
						if (curveLutRGB[j] > 255)
							curveLutRGB[j] = 255;
					}
				}
			}
			for (int x = point.x; x < next.x; x++) {
				// t runs from 0 at point.x toward 1 at next.x. next.x itself is not written here;
				// the next segment, or the tail fill below, writes it.
				double t = (double) (x - point.x) / (next.x - point.x);

				double a = 1 - t, b = t, h = next.x - point.x;
				// Standard cubic-spline evaluation: linear interpolation plus a correction
				// weighted by the second derivatives at both ends of the segment.
				double y = a * point.y + b * next.y + (h * h / 6) * ((a * a * a - a) * y2[i] + (b * b * b - b) * y2[i + 1]);

				// x values of 256 or more are skipped, and results are clamped to 0 to 255, so
				// overshoot between points cannot leave the byte range.
				if (x < 256) {
					curveLutRGB[x] = (int) Math.round(y);
					if (curveLutRGB[x] < 0)
						curveLutRGB[x] = 0;
					if (curveLutRGB[x] > 255)
						curveLutRGB[x] = 255;
				}
			}
			// Only after the last segment: indices from the last point's x up to 255 take its y.
			// This also covers the last point's own x, which the segment loop never writes.
			if (i == curvePoints.length - 2 && next.x < 256) {
				for (int j = next.x; j < 256; j++) {
					if (j < 256) {
						curveLutRGB[j] = Math.round(next.y);
						if (curveLutRGB[j] < 0)
							curveLutRGB[j] = 0;
						if (curveLutRGB[j] > 255)
							curveLutRGB[j] = 255;
					}
				}
			}
		}
	}

	/**
	 * Solves the tridiagonal system for the second derivatives of a natural
	 * cubic spline through the given points.
	 */
	public static double[] computeSpline(CurvePoint... xy) {
		// Each row holds sub-, main and super-diagonal coefficients; r is the right-hand side.
		int n = xy.length;
		double[][] a = new double[n][3];
		double[] r = new double[n];
		// Rows 0 and n-1 are just 1 on the diagonal with r = 0. This fixes the end second
		// derivatives at zero, the natural boundary.
		a[0][1] = 1;
		for (int i = 1; i < n - 1; i++) {
			a[i][0] = (xy[i].x - xy[i - 1].x) / 6.0;
			a[i][1] = (xy[i + 1].x - xy[i - 1].x) / 3.0;
			a[i][2] = (xy[i + 1].x - xy[i].x) / 6.0;
			// Difference of the slopes of the two segments that meet at point i. Two points with
			// equal x would divide by zero here.
			r[i] = (xy[i + 1].y - xy[i].y) / (xy[i + 1].x - xy[i].x) - (xy[i].y - xy[i - 1].y) / (xy[i].x - xy[i - 1].x);
		}
		a[n - 1][1] = 1;
		// The forward sweep clears the sub-diagonal, using each previous row's diagonal as the
		// pivot.
		for (int i = 1; i < n; i++) {
			double m = a[i][0] / a[i - 1][1];
			a[i][1] -= m * a[i - 1][2];
			a[i][0] = 0;
			r[i] -= m * r[i - 1];
		}
		// The backward sweep clears the super-diagonal. Only the diagonal is left, so each unknown
		// is r[i] divided by it.
		for (int i = n - 2; i >= 0; --i) {
			double m = a[i][2] / a[i + 1][1];
			a[i][1] -= m * a[i + 1][0];
			a[i][2] = 0;
			r[i] -= m * r[i + 1];
		}
		double v[] = new double[n];
		for (int i = 0; i < n; i++) {
			v[i] = r[i] / a[i][1];
		}
		return v;
	}
}
