/*
 * Refreshes the activity background, preferring the stored URL and falling back to a weakly held
 * bitmap.
 */
package unnamed;

class BackgroundUpdateRunnable implements Runnable {
    final BackgroundUpdateTask task;
    BackgroundUpdateRunnable(BackgroundUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (this.task.activity.mBackgroundUrl != null) {
            this.task.activity.updateBackground(this.task.activity.mBackgroundUrl);
            return;
        }
        // Both the reference and its referent are checked because the bitmap may already have been
        // garbage collected.
        if ((this.task.activity.mWeakBitmap != null) && (this.task.activity.mWeakBitmap.get() != null)) {
            this.task.activity.updateBackgroundBmp(this.task.activity.mWeakBitmap.get());
        }
    }
}
