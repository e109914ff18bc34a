/*
 * Shows a playlist row with a track's position, formatted duration and title, an alternating
 * background, and a separate download indicator. setTrack rebinds only when the track id changes.
 * setDownloadState is driven independently by the caller, and getTrackId lets that caller match a
 * state update to the right row.
 */
package com.dorlavia.streamnation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.streamnation.R;

public class AudioContentCell extends LinearLayout
{
    private Track mTrack;
    private TextView mPositionTextView, mDurationTextView, mTitleTextView;
    private ImageView mDownloadStateImage;

    public AudioContentCell(Context context)
    {
        super(context);
        commonInit(context);
    }

    public AudioContentCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        commonInit(context);
    }

    public AudioContentCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        commonInit(context);
    }

    private void commonInit(Context context)
    {
        inflate(context, R.layout.view_audio_cell, this);

        mDurationTextView = (TextView)findViewById(R.id.song_duration);
        mPositionTextView = (TextView)findViewById(R.id.song_position);
        mTitleTextView = (TextView)findViewById(R.id.song_title);

        mDownloadStateImage = (ImageView) findViewById(R.id.download_indicator);
    }

    public void setTrack(Track track, int index)
    {
        // The first bind always goes through. Later calls with a track of the same id leave the
        // row as it is, including its background.
        if((mTrack == null && track != null) || mTrack.getId() != track.getId())
        {
            mTrack = track;

            // Appending "" turns the position into a String for setText.
            mPositionTextView.setText(mTrack.getPosition() + "");
            mDurationTextView.setText(Utils.getDurationMusic(mTrack.getDuration()) + "");
            // Below, an odd index gets the default drawable and an even index gets the highlighted
            // one. For example, index 0 is highlighted and index 1 is plain.
            mTitleTextView.setText(mTrack.getTitle());

            // alternate row backgrounds
            if(index % 2 == 1)
                setBackgroundResource(R.drawable.playlist_cell_default);
            else
                setBackgroundResource(R.drawable.playlist_cell_highlighted);
        }
    }

    public long getTrackId()
    {
        // Returns -1 while no track has been bound.
        return mTrack == null ? -1 : mTrack.getId();
    }

    public void setDownloadState(DownloadHelper.DownloadState state)
    {
        // Null and Unknown both hide the indicator. Downloaded shows the active icon, and every
        // other state shows the inactive icon.
        if(state == null || state == DownloadHelper.DownloadState.Unknown)
        {
            mDownloadStateImage.setVisibility(GONE);
        }
        else
        {
            mDownloadStateImage.setVisibility(VISIBLE);
            if(state == DownloadHelper.DownloadState.Downloaded)
            {
                mDownloadStateImage.setImageResource(R.drawable.offline_icon_active);
            }
            else
            {
                mDownloadStateImage.setImageResource(R.drawable.offline_icon_inactive);
            }
        }
    }
}
