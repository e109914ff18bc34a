/*
 * Starts playback of the video's content through whichever activity holds it, but only while the
 * play button is enabled.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.dorlavia.CoreNationApp;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.streamnation.activities.TVExoPlayerActivity;
import com.dorlavia.streamnation.androidtv.ui.TVBaseActivity;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.utils.chromecast.ChromeCastSingleton;
import com.dorlavia.utils.chromecast.ChromeCastVideoProvider;
import com.dorlavia.views.widget.SourceVideo;

public class ResumePlaybackRunnable implements Runnable {
	final SourceVideo video;
	
	public ResumePlaybackRunnable(SourceVideo video) {
		this.video = video;
	}

	@Override
	public void run() {
		if (video.mButtonPlay.isEnabled()) {
			// instanceof is false for a cleared reference, so this branch also covers a null
			// activity.
			if (video.mActivityWeakReference != null && video.mActivityWeakReference.get() instanceof SlidingPanelActivity) {
				// Sets subtitles to null
				ChromeCastVideoProvider.setCurrentSubtitle(null);
				ChromeCastSingleton.getVideoCastManager(video.getContext()).setSubtitle(null);
				
				SlidingPanelActivity sliding = (SlidingPanelActivity)video.mActivityWeakReference.get();
				
				// Stops current playback before the panel's contents are cleared and replaced.
				if (sliding.isPlaying()) {
					sliding.playPause();
				}
				
				sliding.clearContents();

				// Start over resets the saved position to 0 before the content is handed on, so
				// playback begins at the start.
				if (video.mStartOver) {
					video.mContent.setPausedAt(0);
				}

				sliding.handlePlayContent(video.mContent, video.mObject, video.mEpisode);
			} else if (CoreNationApp.isAndroidTV() && video.mActivityWeakReference != null && video.mActivityWeakReference.get() != null) {
				if (video.mStartOver) {
					video.mContent.setPausedAt(0);
				}

				// Current playback is paused by whichever of the two TV activity types is present.
				// Any other activity type is not paused.
				if (video.mActivityWeakReference.get() instanceof TVBaseActivity) {
					TVBaseActivity activity = (TVBaseActivity)video.mActivityWeakReference.get();
					
					if (activity.isPlaying()) {
						activity.pause();
					}
				} else if (video.mActivityWeakReference.get() instanceof TVContentActivity) {
					TVContentActivity activity = (TVContentActivity)video.mActivityWeakReference.get();
					
					if (activity.isPlaying()) {
						activity.playPause();
					}
				}
				
				Intent intent = TVExoPlayerActivity.getPlayerIntent((Context) video.mActivityWeakReference.get(), 
						video.mContent, video.mObject, video.mEpisode, true, 
						null, null, null, 0L);
				// The player is launched from the same activity that built the intent.
				video.mActivityWeakReference.get().startActivity(intent);
			}
		}
	}

}
