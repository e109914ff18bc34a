package com.dorlavia.views.widget;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.streamnation.R;

import unnamed.CorrespondingDownloadTask;
import unnamed.DownloadButtonStateRunnable;
import unnamed.DownloadProgressRunnable2;
import unnamed.DownloadRefreshTask;
import unnamed.DownloadStatusRunnable2;
import unnamed.DownloadStatusUpdateRunnable;

/**
 * Download button of a content, album or playlist. It holds the stored download of its content and
 * shows its DownloadManager state: "download" when there is none, the progress while it runs, and
 * "downloaded" once it has finished. DownloadService events are passed in through the
 * onStatusChanged / onPercentageChanged overloads.
 */
public class DownloadButton extends Button {
    public DownloadContentObject mDownloadContentObject;
    private boolean mIsPrimary;
    private boolean mIsFriend;
    /** The background from the layout or from the last caller; the failure look never replaces it. */
    private Drawable mNormalBackground;

    public DownloadButton(Context context) {
        super(context);
        mNormalBackground = getBackground();
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNormalBackground = getBackground();
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mNormalBackground = getBackground();
    }

    /**
     * A primary button (the one of a video source) uses the strong background.
     */
    public void setIsPrimary(boolean isPrimary) {
        mIsPrimary = isPrimary;
        showNormalBackground();
    }

    /**
     * A friend's content uses the friend colour.
     */
    public void setFriend(boolean isFriend) {
        mIsFriend = isFriend;
        showNormalBackground();
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        if (resid != R.drawable.download_button_bg_failure) {
            mNormalBackground = getBackground();
        }
    }

    public DownloadContentObject getDownloadContentObject() {
        return mDownloadContentObject;
    }

    /**
     * Shows the state stored in the given download, or "download" for null.
     */
    public void setDownloadContentObject(DownloadContentObject downloadContentObject) {
        if (downloadContentObject == null) {
            mDownloadContentObject = null;
            resetButton();
        } else {
            setStatusChanged(downloadContentObject.getState(), downloadContentObject.getDownloadId(), downloadContentObject, false);
        }
    }

    /**
     * Binds the button to an episode (a recycled cell gets a new one): it shows "download" until
     * the episode's stored download, if any, has been read in the background.
     */
    public void setEpisodeId(long episodeId) {
        mDownloadContentObject = null;
        resetButton();
        new CorrespondingDownloadTask(this, episodeId, getContext())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new long[][]{new long[0]});
    }

    /**
     * Processing is shown as the activated state; the button reads "downloading" until a
     * percentage is shown. Callers set the text of a finished download themselves.
     */
    public void setProcessing(boolean processing) {
        setActivated(processing);
        if (processing) {
            showNormalBackground();
            setText(R.string.downloading);
        }
    }

    /**
     * Progress of an album or playlist download.
     */
    public void setPercentChanged(int percent) {
        setProcessing(percent <= 99);
        setText(percent + "%");
    }

    /**
     * Back to the "nothing downloaded" look.
     */
    public void resetButton() {
        setActivated(false);
        showNormalBackground();
        setText(R.string.download);
    }

    /**
     * Shows a status. For a content, the held download decides: none shows "download", and an
     * event about another download shows the held one's own state. An album or playlist
     * (hasCollection) has no single download record, so the status is shown as it is, -1 meaning
     * nothing is downloaded.
     */
    public void setStatusChanged(int status, long downloadId, DownloadContentObject downloadContentObject, boolean hasCollection) {
        mDownloadContentObject = downloadContentObject;

        int state = status;
        if (!hasCollection) {
            if (downloadContentObject == null) {
                resetButton();
                return;
            }
            if (downloadContentObject.getDownloadId() != downloadId) {
                state = downloadContentObject.getState();
            } else if (status == -1) {
                // The held download was removed.
                mDownloadContentObject = null;
                resetButton();
                return;
            }
        } else if (status == -1) {
            resetButton();
            return;
        }

        if (state == DownloadManager.STATUS_SUCCESSFUL) {
            setProcessing(false);
            showNormalBackground();
            setText(R.string.downloaded);
        } else {
            // A failed download, or a record DownloadManager no longer knows (-1), shows the
            // failure look; any other state is still running.
            new DownloadButtonStateRunnable(this, state == DownloadManager.STATUS_FAILED ? -1 : state).run();
        }
    }

    /**
     * For callers on any thread: the status is applied on handler's thread when the button already
     * holds a download, otherwise after the episode's download has been read in the background.
     */
    public void onStatusChangedAsync(long downloadId, int status, TVShowEpisode episode, Handler handler) {
        if (mDownloadContentObject != null) {
            handler.post(new DownloadStatusRunnable2(this, status, downloadId));
        } else {
            new DownloadRefreshTask(this, downloadId, status, episode, getContext())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * From a service callback: the update runs on the activity's UI thread (at once when already
     * there).
     */
    public void onPercentageChanged(Context context, long downloadId, int percentage, long[] contentIds) {
        runOnUiThread(context, new DownloadProgressRunnable2(this, downloadId, percentage, contentIds));
    }

    /**
     * On the UI thread.
     */
    public void onPercentageChanged(long downloadId, int percentage, long contentId) {
        new DownloadProgressRunnable2(this, downloadId, percentage, contentId).run();
    }

    /**
     * On the UI thread.
     */
    public void onPercentageChanged(long downloadId, int percentage, TVShowEpisode episode) {
        new DownloadProgressRunnable2(this, downloadId, percentage, episode).run();
    }

    public void onStatusChanged(Context context, long downloadId, int status, long[] contentIds) {
        runOnUiThread(context, new DownloadStatusUpdateRunnable(this, downloadId, status, contentIds));
    }

    public void onStatusChanged(Context context, long albumId, int status, Album album) {
        runOnUiThread(context, new DownloadStatusUpdateRunnable(this, albumId, status, (long[]) null, album));
    }

    public void onStatusChanged(Context context, long playlistId, int status, Collection playlist) {
        runOnUiThread(context, new DownloadStatusUpdateRunnable(this, playlistId, status, (long[]) null, playlist));
    }

    /**
     * On the UI thread.
     */
    public void onStatusChanged(long downloadId, int status, long contentId) {
        new DownloadStatusUpdateRunnable(this, downloadId, status, contentId).run();
    }

    private void runOnUiThread(Context context, Runnable runnable) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(runnable);
        } else {
            post(runnable);
        }
    }

    private void showNormalBackground() {
        if (mIsFriend) {
            super.setBackgroundResource(R.drawable.btn_play_source);
        } else if (mIsPrimary) {
            super.setBackgroundResource(R.drawable.btn_blue_background);
        } else if (getBackground() != mNormalBackground) {
            setBackground(mNormalBackground);
        }
    }
}
