/*
 * Holds the tilt params it shares with its TiltView, which reads params.mode on every draw;
 * setMode changes the mode and invalidates the view.
 */
package com.bramerel.collage.musically.grid.tilt;

/**
 * Keeps the params that a TiltView draws with, and redraws it when they change.
 */
public class TiltController {

    TiltView view;
    public TiltParams params;

    public TiltController(TiltView view, TiltParams params) {
        this.view = view;
        this.params = params;
    }

    public void setMode(TiltParams.TiltMode mode) {
        params.mode = mode;
        view.invalidate();
    }
}
