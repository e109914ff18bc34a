/*
 * Base for RecyclerView adapters that list a playlist's tracks under a header. It holds the
 * tracks, a map from track id to download state, the header holder that subclasses create, and the
 * listener. Track rows send their clicks to onClick, which reads the row's Integer tag as the
 * track index. The getters expose header views as the play, shuffle and download buttons and
 * return null until a header exists.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavia.data.model.Track;
import com.dorlavia.download.DownloadHelper.DownloadState;
import com.dorlavia.streamnation.R;
import com.dorlavia.views.TextViewFontAnimated;
import com.dorlavia.views.widget.DownloadButton;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.PlaylistDownloadViewHolder;

public abstract class PlaylistRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener
{
    protected LayoutInflater mLayoutInflater;
    protected ArrayList<Track> mContents;
    protected PlaylistRecyclerListener mPlaylistRecyclerListener;
    protected PlaylistDownloadViewHolder mViewHeader;
    /**
     * Remembered even before the header exists; PlaylistSmallRecyclerAdapter applies it again when
     * it creates or binds the header.
     */
    protected boolean           mIsFullyDownload;
    /**
     * Track id to download state; read when a track row is bound.
     */
    protected HashMap<Long, DownloadState> mDownloadedIds;

    public void setFullyDownload(boolean isFullyDownload)
    {
        // Only a true value changes the button, by setting the synced background; false leaves the
        // current background as it is.
        mIsFullyDownload = isFullyDownload;

        if (mViewHeader != null && mViewHeader.downloadButton != null)
        {
            if (mIsFullyDownload)
            {
                mViewHeader.downloadButton.setBackgroundResource(R.drawable.synced_playlist);
            }
        }
    }

    public interface PlaylistRecyclerListener
    {
        void onItemClick(int position);
        void onBottomReached();
        void onPlayClicked();
        void onPlayShuffleClicked();
        void onDownloadClicked();
    }

    public PlaylistRecyclerAdapter(Context context, PlaylistRecyclerListener playlistRecyclerListener)
    {
        mLayoutInflater = LayoutInflater.from(context);
        mPlaylistRecyclerListener = playlistRecyclerListener;
    }


    public void setTracks(ArrayList<Track> data, long collectionId, boolean isFriend)
    {
        // The base stores only the list; collectionId and isFriend are ignored here.
        mContents = data;
        notifyDataSetChanged();
    }

    public void setTracksState(HashMap<Long, DownloadState> downloadIds)
    {
        // No notify follows, so rows show the new states the next time they are bound.
        mDownloadedIds = downloadIds;
    }

    @Override
    public void onClick(View v)
    {
        // Call on click listener
        if (v.getTag() != null && v.getTag() instanceof Integer)
        {
            Integer position = (Integer) v.getTag();
            mPlaylistRecyclerListener.onItemClick(position);
        }
    }

    public class VHItem extends RecyclerView.ViewHolder
    {
        TextViewFontAnimated playing;
        TextView title;
        TextView duration;
        TextView position;
        View cellView;
        ImageView blueDot;

        public VHItem(View itemView)
        {
            super(itemView);
            cellView = itemView;
            title = (TextView) itemView.findViewById(R.id.title);
            position = (TextView) itemView.findViewById(R.id.position);
            playing = (TextViewFontAnimated) itemView.findViewById(R.id.playing);
            duration = (TextView) itemView.findViewById(R.id.duration);
            blueDot = (ImageView) itemView.findViewById(R.id.offline);

            // Every track row shares the adapter as its click listener, so a subclass override of
            // onClick sees track clicks too.
            itemView.setOnClickListener(PlaylistRecyclerAdapter.this);
        }
    }

    /**
     * The header's title view serves as the play button.
     */
    public TextView getPlayButton()
    {
        if (mViewHeader == null || mViewHeader.title == null)
        {
            return null;
        }

        return mViewHeader.title;
    }

    /**
     * The header's divider view serves as the shuffle button.
     */
    public View getShuffleButton()
    {
        if (mViewHeader == null || mViewHeader.divider == null)
        {
            return null;
        }

        return mViewHeader.divider;
    }

    public DownloadButton getDownloadButton()
    {
        if (mViewHeader == null || mViewHeader.downloadButton == null)
        {
            return null;
        }

        return mViewHeader.downloadButton;
    }
}
