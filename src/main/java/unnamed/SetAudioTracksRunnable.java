/*
 * Hands a list of audio tracks to the home activity when run, passing 0 as the second argument.
 * The activity is held weakly, so a pending runnable neither keeps it alive nor does anything once
 * it has been collected.
 */
package unnamed;

import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.activities.HomeActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SetAudioTracksRunnable implements Runnable {
    private WeakReference<HomeActivity> activityRef;
    private ArrayList<Track> tracks;

    public SetAudioTracksRunnable(WeakReference<HomeActivity> activityRef, ArrayList<Track> tracks) {
        this.activityRef = activityRef;
        this.tracks = tracks;
    }

    @Override
    public void run() {
        HomeActivity activity = activityRef.get();
        if (activity != null) {
            activity.setAudioTracks(this.tracks, 0);
        }
    }
}
