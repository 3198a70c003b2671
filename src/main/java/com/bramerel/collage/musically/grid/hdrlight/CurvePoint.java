/*
 * One control point; LightHelper.fillCurveLut turns an array of these into a lookup table.
 */
package com.bramerel.collage.musically.grid.hdrlight;

/**
 * A point of a tone curve: input x (0..255) and the output y it maps to.
 */
public class CurvePoint {

	public int x;
	public float y;

	public CurvePoint(int x, float y) {
		this.x = x;
		this.y = y;
	}
}
