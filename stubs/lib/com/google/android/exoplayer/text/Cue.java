// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.text;

/**
 * One piece of subtitle text.
 */
public final class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
