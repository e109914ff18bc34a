/*
 * Shows a TV episode row with its number, name, duration in minutes and a watched toggle, and
 * forwards play and download taps to an OnEpisodeClickListener. setContent binds the episode and
 * registers the cell with a DownloadService through a weak reference so the service can report
 * progress and status. onDetachedFromWindow unregisters that same reference. Progress updates are
 * posted to a Handler bound to the thread that built the cell, and status updates are handed to
 * the DownloadButton together with that Handler. Toggling watched flips the model flag, updates
 * the label and sends the new value through DataActionsLayer.putEpisode.
 */
package com.dorlavia.streamnation.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlavia.data.DataActionsLayer;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.download.DownloadService;
import com.dorlavia.streamnation.R;
import com.dorlavia.views.widget.DownloadButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.DownloadPercentageUpdate;

public class EpisodeCell extends RelativeLayout implements View.OnClickListener, DownloadService.DownloadServiceInterface
{
    public interface OnEpisodeClickListener {
        public void onDownloadEpisodeClick(TVShowEpisode episode);
        /**
         * Used for offline playback. contentId comes from the download button's content object.
         */
        public void onPlayEpisodeClick(TVShowEpisode episode, long contentId, boolean resume);
        /**
         * Used for streaming playback when no completed download is known.
         */
        public void onPlayEpisodeClick(TVShowEpisode episode, boolean resume);
    }

    private TextView mEpisodeNumber, mEpisodeName, mButtonPlay, mEpisodeDuration, mButtonWatched;
    public DownloadButton mDownloadButton;
    private OnEpisodeClickListener mOnEpisodeClickListener;
    public TVShowEpisode mEpisode;
    /**
     * Created once and reused, so the reference passed to removeDownloadServiceInterface is the
     * same object that was added.
     */
    protected WeakReference<DownloadService.DownloadServiceInterface> mSelfWeakReference;
    private DownloadService mDownloadService;
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, normally the UI
     * thread, so posted updates run there.
     */
    private Handler mUIHandler;

    public void setOnEpisodeClickListener(OnEpisodeClickListener onEpisodeClickListener)
    {
        mOnEpisodeClickListener = onEpisodeClickListener;
    }

    public EpisodeCell(Context context)
    {
        super(context);
        commonInit(context);
    }

    public EpisodeCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        commonInit(context);
    }

    public EpisodeCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        commonInit(context);
    }

    private void commonInit(Context context)
    {
        inflate(context, R.layout.view_episode_cell, this);

        // Vertical padding is twice the horizontal small padding on both top and bottom.
        int mHPadding = (int) getResources().getDimension(R.dimen.small_padding);

        setPadding(mHPadding, 2 * mHPadding, mHPadding, 2 * mHPadding);

        mEpisodeNumber = (TextView) findViewById(R.id.episode_number);
        mEpisodeName = (TextView) findViewById(R.id.episode_name);
        mDownloadButton = (DownloadButton) this.findViewById(R.id.download_button);
        mButtonPlay = (TextView) this.findViewById(R.id.play_episode_button);
        mEpisodeDuration = (TextView) this.findViewById(R.id.episode_duration);
        mButtonWatched = (TextView) this.findViewById(R.id.episode_watched);

        mButtonPlay.setOnClickListener(this);
        mDownloadButton.setOnClickListener(this);
        mButtonWatched.setOnClickListener(this);
        mUIHandler = new Handler();
    }

    public void setContent(TVShowEpisode episode, DownloadService downloadService)
    {
        //set labels
        mEpisode = episode;

        if (mEpisode != null)
        {
            // The number is shown with an "E" prefix, for example episode 3 shows "E3".
            mEpisodeNumber.setText("E" + mEpisode.getEpisodeNumber());
            mEpisodeName.setText(mEpisode.getName());
            if (mEpisode.getDuration() > 0)
            {
                // The duration is treated as seconds and truncated to whole minutes. For example,
                // 150 seconds shows "2min".
                long durationInMinutes = TimeUnit.SECONDS.toMinutes((long) mEpisode.getDuration());
                mEpisodeDuration.setText(durationInMinutes + "min");
            }
            else
            {
                mEpisodeDuration.setText("");
            }
            mButtonWatched.setText((mEpisode.isWatched() ? R.string.marked_as_watched : R.string.mark_as_watched));
        }
        //handle download service
        mDownloadService = downloadService;
        if (mDownloadService != null)
        {
            if (mSelfWeakReference == null)
            {
                mSelfWeakReference = new WeakReference<DownloadService.DownloadServiceInterface>(this);
            }
            // Registration happens on every setContent call that has a service, always with the
            // same weak reference.
            mDownloadService.addDownloadServiceInterface(mSelfWeakReference);
        }

        //handle existing downloads
        if (mDownloadButton != null && mEpisode != null)
        {
            // Tells the download button which episode's download to track.
            mDownloadButton.setEpisodeId(mEpisode.getEpisodeId());
        }
    }

    @Override
    public void onClick(View view)
    {
        // Plays offline only when the button's download object reports state 8. Any other state,
        // or no object, streams instead. Both paths pass resume as false.
        if (view.getId() == R.id.play_episode_button)
        {
            //handle play button
            if (mDownloadButton != null && mDownloadButton.getDownloadContentObject() != null
                    && mDownloadButton.getDownloadContentObject().getState() == 8)
            {
                //play offline
                if (mOnEpisodeClickListener != null)
                {
                    mOnEpisodeClickListener.onPlayEpisodeClick(mEpisode,
                            mDownloadButton.getDownloadContentObject().getContentId(), false);
                }
            }
            else
            {
                if (mOnEpisodeClickListener != null)
                {
                    mOnEpisodeClickListener.onPlayEpisodeClick(mEpisode, false);
                }
            }
        }
        else if (view.getId() == R.id.download_button)
        {
            if (mOnEpisodeClickListener != null)
            {
                mOnEpisodeClickListener.onDownloadEpisodeClick(mEpisode);
            }
        }
        else if (view.getId() == R.id.episode_watched)
        {
            // The local flag and label change right away, and the server request then carries the
            // new value.
            mEpisode.setWatched(
                    !mEpisode.isWatched());
            mButtonWatched.setText((mEpisode.isWatched() ? R.string.marked_as_watched : R.string.mark_as_watched));
            DataActionsLayer.putEpisode(watchParams(), getContext());
        }

    }

    @Override
    public void onPercentageChanged(long episodeId, int progressValue)
    {
        if (mEpisode != null && mUIHandler != null)
        {
            // Progress is applied on the handler's thread by a DownloadPercentageUpdate built from
            // this cell, the episode id and the value.
            mUIHandler.post(new DownloadPercentageUpdate(this, episodeId, progressValue));
        }
    }

    @Override
    public void onStatusChanged(long episodeId, int downloadStatus)
    {
        if (mEpisode != null && mUIHandler != null && mDownloadButton != null)
        {
            // The download button does its own posting through the given handler and also receives
            // the bound episode.
            mDownloadButton.onStatusChangedAsync(episodeId, downloadStatus, mEpisode, mUIHandler);
        }
    }

    /**
     * Builds the request body with the episode id and the new watched flag, both as strings, for
     * example "true" or "false".
     */
    private Map<String, String> watchParams()
    {
        final Map<String, String> params = new HashMap<>(2);
        params.put("episode_id", String.valueOf(mEpisode.getEpisodeId()));
        params.put("is_watched", String.valueOf(mEpisode.isWatched()));
        return params;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Unregisters before the view leaves the window, so the service stops calling back into a
        // detached cell.
        if (mDownloadService != null && mSelfWeakReference != null)
        {
            mDownloadService.removeDownloadServiceInterface(mSelfWeakReference);
        }
        super.onDetachedFromWindow();
    }
}
