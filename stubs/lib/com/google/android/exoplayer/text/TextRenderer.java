// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.text;

import java.util.List;

/**
 * Shows the cues a TextTrackRenderer hands over.
 */
public interface TextRenderer {

    /**
     * Called with the cues to show now; an empty list clears them.
     */
    void onCues(List<Cue> cues);
}
