/*
 * Extends the playlist adapter for tablet and TV layouts, optionally putting a header row at
 * position 0 with Play/Resume/Pause and Shuffle entries ahead of the tracks. Callers push playback
 * state through the album, music and content-playing setters, and onBindViewHolder reads that
 * state to pick the header labels and to mark the track whose id matches the playing content. With
 * the header on, every adapter position is one past the list index, so binding converts positions
 * before reading mContents. Focus state (mOnScreen, mFocused) decides which row asks for focus
 * when bound, and header clicks move the focus target back to the first row before the parent's
 * click handling runs.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.download.DownloadHelper;

import unnamed.PlaylistViewHolder;
import unnamed.TabletFocusChangeListener;
import com.dorlavia.streamnation.R;

public class PlaylistTabletRecyclerAdapter extends PlaylistRecyclerAdapter {

    /**
     * When true, adapter position 0 is the header row and every track sits one position later.
     */
    private boolean withHeader;
    private boolean mAlbumIsPlaying, mMusicIsPlaying;
    /**
     * Id of the content being played, compared against Track.getId() to mark the current row.
     */
    private long mAudioContentPlaying;

    /**
     * mOnScreen must be true for any row to take focus during binding.
     */
    private boolean mOnScreen, mRequestFocus;
    /**
     * Adapter position, header included, that requests focus when bound while on screen.
     */
    public int mFocused;

    public PlaylistTabletRecyclerAdapter(Context mContext, PlaylistRecyclerAdapter.PlaylistRecyclerListener playlistRecyclerListener, boolean withHeader) {
        super(mContext, playlistRecyclerListener);
        this.withHeader = withHeader;
    }

    public void setFocused(int position) {
        mFocused = position;
    }

    /**
     * Acts only on a real change of visibility: it resets the focus target to the first row and
     * rebinds everything so that row can take focus. A second call with the same value does
     * nothing, even if requestFocus differs.
     */
    public void setOnScreen(boolean isOnScreen, boolean requestFocus) {
        if (mOnScreen != isOnScreen){
            mFocused = 0;
            mRequestFocus = requestFocus;
            mOnScreen = isOnScreen;
            notifyDataSetChanged();
        }
    }

    /**
     * The playing-state setters only store values and none calls notifyDataSetChanged, so the
     * caller must refresh rows for the header labels and the playing marker to change.
     */
    public void setAlbumIsPlaying(boolean albumIsPlaying) {
        if (mAlbumIsPlaying != albumIsPlaying)
            mAlbumIsPlaying = albumIsPlaying;
    }

    public boolean isAlbumIsPlaying() {
        return mAlbumIsPlaying;
    }

    public void setMusicIsPlaying(boolean musicIsPlaying) {
        if (mMusicIsPlaying != musicIsPlaying){
            mMusicIsPlaying = musicIsPlaying;
        }
    }

    public boolean isMusicIsPlaying() {
        return mMusicIsPlaying;
    }

    public long getAudioContentPlaying() {
        return mAudioContentPlaying;
    }

    public void setAudioContentPlaying(long audioContentPlaying) {
        if (mAudioContentPlaying != audioContentPlaying){
            mAudioContentPlaying = audioContentPlaying;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // View type 0 means the header only when withHeader is set, matching getItemViewType,
        // which returns 0 for position 0 in that case.
        if (withHeader && viewType == 0) {
            final View root = mLayoutInflater.inflate(R.layout.include_playlist_row_header, parent, false);
            viewHolder = new PlaylistViewHolder(this, root);
        }else{
            // Android TV uses its own row layout; both layouts are wrapped in the parent's VHItem,
            // which binding later casts to.
            final View root = CoreNationApp.isAndroidTV() ? mLayoutInflater.inflate(R.layout.include_playlist_row_content_tv, parent, false) : mLayoutInflater.inflate(R.layout.include_playlist_row_content, parent, false);
            viewHolder = new VHItem(root);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (withHeader && position == 0){
            final PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder)holder;
            // Header labels are Pause while the album plays, Resume while it is paused, and Play
            // when the album is not the one playing.
            if (mAlbumIsPlaying){
                if (mMusicIsPlaying){
                    playlistViewHolder.firstTitle.setText(R.string.pause);
                    playlistViewHolder.firstSubtitle.setText(R.string.album_pause);
                }else{
                    playlistViewHolder.firstTitle.setText(R.string.resume);
                    playlistViewHolder.firstSubtitle.setText(R.string.album_resume);
                }
            }else{
                playlistViewHolder.firstTitle.setText(R.string.play);
                playlistViewHolder.firstSubtitle.setText(R.string.album_resume);
            }
            playlistViewHolder.secondTitle.setText(R.string.shuffle);
            playlistViewHolder.secondSubtitle.setText(R.string.shuffle_description);
            // The adapter handles both header rows itself, telling them apart by view id in
            // onClick.
            playlistViewHolder.firstRow.setOnClickListener(this);
            playlistViewHolder.secondRow.setOnClickListener(this);
        }else {
            final PlaylistRecyclerAdapter.VHItem item = (PlaylistRecyclerAdapter.VHItem) holder;
            // Converts adapter position to list index: with the header, position 3 reads mContents
            // index 2 and displays the number 3.
            int realPosition = position;
            if (withHeader) {
                realPosition--;
            }
            final Track track = mContents.get(realPosition);
            item.title.setText(track.getTitle());
            item.position.setText((realPosition + 1) + "");
            item.duration.setText(Utils.getDurationMusic(track.getDuration()));
            // The cell tag holds the list index rather than the adapter position, so click
            // handling gets an index into mContents.
            item.cellView.setTag(realPosition);

            // The download dot is changed only when a download map exists and the layout has the
            // dot. An absent or Unknown state hides it, Downloaded shows the offline icon, and any
            // other state shows the loading animation.
            if (mDownloadedIds != null) {
                if (item.blueDot != null) {
                    DownloadHelper.DownloadState downloadState = mDownloadedIds.get(track.getId());
                    if (downloadState != null && downloadState != DownloadHelper.DownloadState.Unknown) {
                        item.blueDot.setVisibility(View.VISIBLE);
                        if (downloadState == DownloadHelper.DownloadState.Downloaded) {
                            item.blueDot.setImageResource(R.drawable.icon_media_blue_offline);
                        } else {
                            item.blueDot.setImageResource(R.drawable.animation_loading_blue_dot);
                        }
                    } else {
                        item.blueDot.setVisibility(View.GONE);
                    }
                }
            }

            // Binding the last adapter position reports the bottom to the listener; this fires
            // again each time that row is rebound.
            if (position >= getItemCount() - 1 && mPlaylistRecyclerListener != null) {
                mPlaylistRecyclerListener.onBottomReached();
            }

            if (item.playing != null){
                // A row counts as playing only when the album is playing and its track id equals
                // mAudioContentPlaying. Its indicator then animates or stops according to
                // mMusicIsPlaying and takes the place of the position number.
                if (mAlbumIsPlaying && track != null && track.getId() == mAudioContentPlaying){
                    if (mMusicIsPlaying)item.playing.startAnimating();
                    else                item.playing.stopAnimating();
                    item.playing.setVisibility(View.VISIBLE);
                    item.position.setVisibility(View.GONE);
                    item.cellView.setSelected(true);
                }else{
                    item.playing.reset();
                    item.playing.setVisibility(View.GONE);
                    item.position.setVisibility(View.VISIBLE);
                    item.cellView.setSelected(false);
                }
            }
        }

        // The previous listener is removed before requestFocus, so focusing this reused view does
        // not report a change under its old position.
        holder.itemView.setOnFocusChangeListener(null);
        if (mOnScreen && mFocused == position){
            holder.itemView.requestFocus();
        }
        // A new listener carrying this adapter and position is attached after any focus request.
        holder.itemView.setOnFocusChangeListener(new TabletFocusChangeListener(this, position));
    }

    @Override
    public int getItemCount() {
        // With no list the count is 0 even when the header is on; otherwise the header adds one
        // row.
        if (mContents == null)
            return 0;
        else
            return withHeader ? mContents.size() + 1 : mContents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header, the parent's view type decides.
        return withHeader ? (position == 0 ? 0 : 1) : super.getItemViewType(position);
    }

    @Override
    public void onClick(View v) {
        // Header taps start normal or shuffle playback and move the focus target back to the
        // header row. The parent's onClick then runs for every click, these included.
        if (v.getId() == R.id.tablet_header_first) {
            if (mPlaylistRecyclerListener != null)
                mPlaylistRecyclerListener.onPlayClicked();
            mFocused = 0;
        }
        else if (v.getId() == R.id.tablet_header_second) {
            if (mPlaylistRecyclerListener != null)
                mPlaylistRecyclerListener.onPlayShuffleClicked();
            mFocused = 0;
        }
        super.onClick(v);
    }
}
