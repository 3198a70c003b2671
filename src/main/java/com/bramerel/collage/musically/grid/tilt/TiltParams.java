/*
 * One mutable field, shared by TiltController and read by TiltView on each draw.
 */
package com.bramerel.collage.musically.grid.tilt;

/**
 * The tilt-shift settings that TiltFragment hands back; a new one has no effect.
 */
public class TiltParams {

    public TiltMode mode = TiltMode.NONE;

    public enum TiltMode {
        NONE, RADIAL, LINEAR;

        /**
         * The slot of the mode's button in TiltFragment.
         */
        public int getIndex() {
            // This is the declaration order, so NONE is 0, RADIAL 1 and LINEAR 2.
            return ordinal();
        }
    }
}
