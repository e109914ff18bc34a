/*
 * Does one seekbar refresh for the task's player activity and is posted by SeekbarUpdateTask to
 * the activity's handler on each timer tick. It stores the player duration once one is known and,
 * while a positive duration exists, reads the current position and passes both to updateSeekbar.
 */
package unnamed;

import android.util.Log;

class SeekbarUpdateRunnable implements Runnable {
    final SeekbarUpdateTask task;

    SeekbarUpdateRunnable(SeekbarUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.activity.player != null && task.activity.player.getPlayerControl() != null) {
            // the playback duration may not be available from the beginning
            // so we check it on every update iteration
            long duration = task.activity.player.getPlayerControl().getDuration();
            // A zero or negative reading does not overwrite an earlier duration, so a momentary 0
            // keeps the last known value.
            if (duration > 0) {
                task.activity.playerDuration = duration;
            }

            if (task.activity.playerDuration > 0) {
                try {
                    task.activity.mCurrentPos = task.activity.player.getCurrentPosition();
                    task.activity.updateSeekbar(task.activity.mCurrentPos, task.activity.playerDuration);
                } catch (Exception e) {
                    Log.d("MusicService", "Failed to get current media position", e);
                }
            }
        }
    }
}
