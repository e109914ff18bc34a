/*
 * Handles keys on the playback overlay. Play and play/pause keys drive the player, forward and
 * rewind keys move a local seek position, and most keys fade the overlay in. Holding a seek key
 * sends repeated ACTION_DOWN events, each of which pauses playback, grows the step and moves
 * fragment.currentPosition. On ACTION_UP the player seeks to that position, resumes and resets the
 * hold counter. The method always returns false.
 */
package unnamed;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.dorlavia.streamnation.androidtv.ui.fragment.PlaybackOverlayFragment;
import com.dorlavia.streamnation.R;

public class PlaybackSeekKeyListener implements View.OnKeyListener {

    final PlaybackOverlayFragment fragment;

    public PlaybackSeekKeyListener(PlaybackOverlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.d("SeekTouchListener", "onKey keyCode" + keyCode);
        Log.d("SeekTouchListener", "onKey event getAction" + event.getAction());
        boolean showOverlay = true;

        // Back and both B key codes skip all handling, including the overlay fade-in.
        if (!(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_B
                || keyCode == KeyEvent.KEYCODE_BUTTON_B)) {
            if (PlaybackOverlayFragment.isButtonPress(keyCode)) {

                // Play and play/pause act only on key release, so a held key does not fire them on
                // every repeat.
                if (event.getKeyCode() ==  KeyEvent.KEYCODE_MEDIA_PLAY) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (fragment.mVideoOverlayControlInterface != null) {
                            fragment.mVideoOverlayControlInterface.forceResume();
                        }
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (fragment.mVideoOverlayControlInterface != null) {
                            fragment.mVideoOverlayControlInterface.togglePlayPause();
                        }
                    }
                }

                // Either the forward button's view id or the media fast-forward key starts a seek,
                // so the media key works from any view that has this listener.
                if (v.getId() == R.id.overlay_forward || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        // the seek step grows the longer the key is held
                        if (fragment.mSeekInteraction > 80)
                            fragment.currentPosition += 40000;
                        else if (fragment.mSeekInteraction > 60)
                            fragment.currentPosition += 30000;
                        else if (fragment.mSeekInteraction > 40)
                            fragment.currentPosition += 20000;
                        else if (fragment.mSeekInteraction > 20)
                            fragment.currentPosition += 10000;
                        else
                            fragment.currentPosition += 5000;

                        // The thresholds use the counter's value before the increment. Counting
                        // from a reset counter, down events 1–21 add 5000 each, 22–41 add 10000,
                        // 42–61 add 20000, 62–81 add 30000, and later ones add 40000. The cap
                        // applies only when a duration is known, that is, when it is greater than
                        // 0.
                        if (fragment.mContentDuration > 0 && fragment.currentPosition > fragment.mContentDuration) {
                            fragment.currentPosition = fragment.mContentDuration;
                        }

                        fragment.startSeeking = true;
                        fragment.mSeekInteraction++;

                        if (fragment.mVideoOverlayControlInterface != null) {
                            // Playback is paused on every down event during a hold and resumes
                            // only on release.
                            fragment.mVideoOverlayControlInterface.forcePause();
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (fragment.mVideoOverlayControlInterface != null) {
                            // On release the player jumps once to the position built up during the
                            // hold. If there is no controller, the seek is dropped but
                            // startSeeking and the counter are still reset.
                            fragment.mVideoOverlayControlInterface.seekTo(fragment.currentPosition);
                            fragment.mVideoOverlayControlInterface.forceResume();
                        }
                        fragment.startSeeking = false;
                        fragment.mSeekInteraction = 0;
                    }
                    // The seek bar is updated on both press and release, so it follows the
                    // position during a hold.
                    fragment.updateSeekbar(fragment.currentPosition);
                } else if (v.getId() == R.id.overlay_rewind || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        if (fragment.mSeekInteraction > 80)
                            fragment.currentPosition -= 40000;
                        else if (fragment.mSeekInteraction > 60)
                            fragment.currentPosition -= 30000;
                        else if (fragment.mSeekInteraction > 40)
                            fragment.currentPosition -= 20000;
                        else if (fragment.mSeekInteraction > 20)
                            fragment.currentPosition -= 10000;
                        else
                            fragment.currentPosition -= 5000;

                        // Rewind clamps at 0, which needs no known duration.
                        if (fragment.currentPosition < 0)
                            fragment.currentPosition = 0;

                        fragment.startSeeking = true;
                        fragment.mSeekInteraction++;

                        if (fragment.mVideoOverlayControlInterface != null) {
                            fragment.mVideoOverlayControlInterface.forcePause();
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (fragment.mVideoOverlayControlInterface != null) {
                            fragment.mVideoOverlayControlInterface.seekTo(fragment.currentPosition);
                            fragment.mVideoOverlayControlInterface.forceResume();
                        }
                        fragment.startSeeking = false;
                        fragment.mSeekInteraction = 0;
                    }
                    fragment.updateSeekbar(fragment.currentPosition);
                }

                // Keys on the play/pause button leave showOverlay false, so no fade-in happens.
                // Media fast-forward and rewind are the exception and still fade the overlay in.
                if (v.getId() == R.id.overlay_play_pause) {
                    if (event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD && event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_REWIND) {
                        showOverlay = false;
                    }
                }
            }

            // fadeIn is passed 3000 while a video is playing and 0 otherwise.
            if (showOverlay)
                fragment.fadeIn(fragment.mIsVideoPlaying ? 3000L : 0L);
        }

        // Returning false leaves the event unconsumed, so the view's own key handling still runs.
        return false;
    }
}
