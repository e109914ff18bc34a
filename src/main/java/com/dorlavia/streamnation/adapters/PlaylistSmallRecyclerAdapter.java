/*
 * Lists a playlist's tracks with a header row at adapter position 0 and the tracks at positions 1
 * to n. Adapter position p therefore shows track p - 1, and the count is one more than the number
 * of tracks, or 0 with no list. The header offers play or pause, shuffle and download; which of
 * these show depends on whether there are tracks and whether the playlist is a friend's, and the
 * play label depends on whether the host activity is playing this playlist. Binding the last track
 * reports onBottomReached so that more tracks can be requested. onClick routes the header's
 * controls by view id and leaves other clicks to the base class.
 */
package com.dorlavia.streamnation.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.download.DownloadHelper.DownloadState;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.PlaylistDownloadViewHolder;

public class PlaylistSmallRecyclerAdapter extends PlaylistRecyclerAdapter
{
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Weak so the adapter does not keep the activity alive; once the activity is gone, header
     * binding skips the label and visibility updates.
     */
    private WeakReference<SlidingPanelActivity> mActivityWeakReference;

    protected boolean mIsFriend;
    protected long mPlaylistId;


    public PlaylistSmallRecyclerAdapter(SlidingPanelActivity context, PlaylistRecyclerListener playlistRecyclerListener)
    {
        super(context, playlistRecyclerListener);
        mActivityWeakReference = new WeakReference<SlidingPanelActivity>(context);
    }

    @Override
    public void setTracks(ArrayList<Track> data, long collectionId, boolean isFriend)
    {
        mContents = data;
        mIsFriend = isFriend;
        // mPlaylistId is later compared with what the activity is playing, and mIsFriend hides the
        // download button.
        mPlaylistId = collectionId;
        notifyDataSetChanged();
    }

    // Return a new VH of the appropriate type
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_HEADER)
        {
            View view = mLayoutInflater.inflate(R.layout.playlist_details_header, viewGroup, false);
            // Stored so the base class getters and setFullyDownload can reach the header.
            mViewHeader = new PlaylistDownloadViewHolder(this, view);

            // A count of 1 or less means only the header and no tracks, so all three controls are
            // hidden; a friend's playlist hides only the download button.
            if (getItemCount()<=1)
            {
                mViewHeader.title.setVisibility(View.INVISIBLE);
                mViewHeader.divider.setVisibility(View.INVISIBLE);
                mViewHeader.downloadButton.setVisibility(View.INVISIBLE);
            }
            else if (mIsFriend)
            {
                mViewHeader.downloadButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                setFullyDownload(mIsFullyDownload);
            }

            viewHolder = mViewHeader;
        }
        else
        {
            View view = mLayoutInflater.inflate(R.layout.item_playlist_track, viewGroup, false);
            viewHolder = new VHItem(view);
        }
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position)
    {
        if (position == 0)
        {
            PlaylistDownloadViewHolder header = (PlaylistDownloadViewHolder) vh;

            // Set callback on play button
            header.title.setOnClickListener(this);

            // The play label and all visibility updates below need the activity, so none of them
            // run once it is gone.
            if (mActivityWeakReference != null && mActivityWeakReference.get() != null)
            {
                // Display play button if nothing is playing
                boolean currentlyPlaying = mActivityWeakReference.get().isCurrentlyPlaying(mPlaylistId);
                // The pause label shows only when this playlist is the current one and playback is
                // running; every other case shows play.
                if (!currentlyPlaying || !mActivityWeakReference.get().isPlaying())
                {
                    header.title.setText(R.string.play_with_arrow);
                }
                else
                { // If this playlist is currently playing, display the pause button
                    header.title.setText(R.string.pause_with_arrow);
                }
                // The visibility rules from creation are applied again because the header holder
                // is reused when the track list changes. Example: a header created for an empty
                // list hides all controls; after setTracks adds tracks, the last branch makes them
                // visible again.
                if (getItemCount()<=1 && mViewHeader!=null)
                {
                    mViewHeader.title.setVisibility(View.INVISIBLE);
                    mViewHeader.downloadButton.setVisibility(View.INVISIBLE);
                    mViewHeader.divider.setVisibility(View.INVISIBLE);
                }
                else if (mIsFriend)
                {
                    header.title.setVisibility(View.VISIBLE);
                    header.divider.setVisibility(View.VISIBLE);
                    mViewHeader.downloadButton.setVisibility(View.INVISIBLE);
                }
                else
                {
                    header.title.setVisibility(View.VISIBLE);
                    header.divider.setVisibility(View.VISIBLE);
                    header.downloadButton.setVisibility(View.VISIBLE);
                    setFullyDownload(mIsFullyDownload);
                }
            }
        }
        else
        {
            Track track;
            VHItem cast = (VHItem) vh;
            // Adapter position 1 holds track 0.
            track = mContents.get(position - 1);
            // Even positions, which are tracks 1, 3 and so on, get the tab background, and odd
            // positions get the plain one.
            if (position % 2 == 0)
            {
                cast.cellView.setBackgroundResource(R.drawable.playlist_tab_background);
            }
            else
            {
                cast.cellView.setBackgroundResource(R.drawable.playlist_no_tab_background);
            }
            cast.title.setText(track.getTitle());
            // The number shown is the adapter position, which is the track index plus one.
            cast.position.setText("" + ((position)));
            cast.duration.setText(Utils.getDurationMusic(track.getDuration()));
            // The tag is the index into mContents that the base onClick passes to onItemClick; for
            // example, position 3 is tagged 2 and a tap calls onItemClick(2).
            cast.cellView.setTag(position - 1);

            // Set download state indicator
            if (mDownloadedIds != null)
            {
                DownloadState downloadState = mDownloadedIds.get(track.getId());
                // A null or Unknown state hides the dot; Downloaded shows the done icon, and any
                // other state shows the downloading icon.
                if (downloadState != null && downloadState != DownloadState.Unknown)
                {
                    cast.blueDot.setVisibility(View.VISIBLE);
                    if (downloadState == DownloadState.Downloaded)
                    {
                        cast.blueDot.setImageResource(R.drawable.offline_ic_done);
                    }
                    else
                    {
                        cast.blueDot.setImageResource(R.drawable.offline_ic_downloading);
                    }
                }
                else
                {
                    cast.blueDot.setVisibility(View.GONE);
                }
            }

            // True only for the last track row: with 5 tracks the count is 6, so binding position
            // 5 fires it; the row fires again on each rebind, so the listener can get repeated
            // calls.
            if (position >= getItemCount()-1 && mPlaylistRecyclerListener != null)
            {
                mPlaylistRecyclerListener.onBottomReached();
            }
        }
    }

    // The first position holds the header
    @Override
    public int getItemViewType(int position)
    {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position)
    {
        return position == 0;
    }

    @Override
    public int getItemCount()
    {
        // One extra row for the header; a null list gives 0, so not even the header shows.
        return mContents == null ? 0 : mContents.size() + 1;
    }

    @Override
    public void onClick(View v)
    {
        // The header's play, shuffle and download controls are matched by id; any other view,
        // including track rows, goes to the base onClick, which uses the Integer tag.
        if (v.getId() == R.id.playPauseButton)
        {
            if (mPlaylistRecyclerListener != null)
            {
                mPlaylistRecyclerListener.onPlayClicked();
            }
        }
        else if (v.getId() == R.id.divider)
        {
            if (mPlaylistRecyclerListener != null)
            {
                mPlaylistRecyclerListener.onPlayShuffleClicked();
            }
        }
        else if (v.getId() == R.id.downloadButton)
        {
            if (mPlaylistRecyclerListener != null)
            {
                mPlaylistRecyclerListener.onDownloadClicked();
            }
        }
        else
        {
            super.onClick(v);
        }
    }
}
