/*
 * Fills list rows with playlists, each showing a cover built from the playlist's covers, its name,
 * a video-count subtitle and friend and offline markers. Rows are recycled through an
 * ItemPlaylistViewHolder stored as the view's tag. The holder keeps the id of the playlist last
 * bound, so the placeholder image and cover loading happen only when a row switches to another
 * playlist. A positive item height fixes the row height and also drops the duration from the
 * subtitle. On phones, a tap on the cover goes to PlaylistPlayClickListener, built with this
 * adapter and the row position.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.User;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.download.DownloadHelper.DownloadState;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.adapters.utils.ItemPlaylistViewHolder;
import com.dorlavia.utils.FourSquareObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.PlaylistPlayClickListener;

public class PlaylistListAdapter extends BaseAdapter
{
    private Context                  mContext;
    private LayoutInflater           mLayoutInflater;
    private ArrayList<Collection> mPlaylists;
    private int                      mItemHeight         = 0;
    public PlaylistListInterface mPlaylistListInterface;

    public interface PlaylistListInterface
    {
        void playPlaylist(int i);
    }

    public PlaylistListAdapter(Context context, int itemHeight, PlaylistListInterface playlistListInterface)
    {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mItemHeight = itemHeight;
        // Read once; on tablets no click listener is put on the cover.
        isTablet = mContext.getResources().getBoolean(R.bool.is_tablet);
        mPlaylistListInterface = playlistListInterface;
    }

    public ArrayList<Collection> getPlaylists()
    {
        return mPlaylists;
    }

    public void setPlaylists(ArrayList<Collection> movies)
    {
        // Keeps the caller's list object itself and does not notify, so notifyDataSetChanged must
        // be called afterwards for the list to update.
        mPlaylists = movies;
    }

    public void addPlaylists(ArrayList<Collection> movies)
    {
        // The first batch is copied into a new list; later batches are appended to whatever list
        // is held, which after setPlaylists is the caller's own list object.
        if (mPlaylists == null)
        {
            mPlaylists = new ArrayList<Collection>(movies);
        }
        else
        {
            mPlaylists.addAll(movies);
        }
    }

    @Override
    public int getCount()
    {
        // No list yet counts as empty.
        return mPlaylists == null ? 0 : mPlaylists.size();
    }

    @Override
    public Collection getItem(int position)
    {
        // Positions at or past the end give null instead of throwing, and getView leaves such rows
        // unbound.
        return mPlaylists != null && mPlaylists.size() > position ? mPlaylists.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Falls back to the position as the id when no playlist is there.
        return mPlaylists != null && mPlaylists.size() > position ? mPlaylists.get(position).getId() : position;
    }

    private boolean isTablet = false;

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ItemPlaylistViewHolder holder;
        if (convertView == null)
        {
            convertView = mLayoutInflater.inflate(R.layout.item_playlist_holder, parent, false);
            // A height of 0 or less keeps the layout's own row height.
            if (mItemHeight > 0)
            {
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
                convertView.setLayoutParams(layoutParams);
            }

            holder = new ItemPlaylistViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.video_image);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.friend = (TextView) convertView.findViewById(R.id.friend);
            holder.offlineAvailable = convertView.findViewById(R.id.offline);
            holder.fromFriend = convertView.findViewById(R.id.from_friend);

            // The tag lets a recycled row reuse its looked-up views without calling findViewById
            // again.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ItemPlaylistViewHolder) convertView.getTag();
        }

        Collection playlist = getItem(position);
        if (playlist != null)
        {
            // Only reload the covers if it's a different playlist
            boolean newPlaylist = holder.id != playlist.getId();
            {
                if (newPlaylist)
                {
                    // The placeholder replaces the previous playlist's cover while the new covers
                    // load.
                    holder.imageView.setImageResource(R.drawable.default_showboxart);
                }
                holder.id = playlist.getId();
                holder.title.setText(playlist.getName());
                // The quantity string is chosen by the item count and also formatted with it.
                String subtitle = mContext.getResources().getQuantityString(R.plurals.number_of_videos, playlist.getItemCount(), playlist.getItemCount());

                // Without a fixed item height, append the duration to the number of videos
                if (mItemHeight <= 0)
                {
                    subtitle += " - " + Utils.getDurationMovie(playlist.getDuration());
                }
                holder.subtitle.setText(subtitle);

                // Both branches set visibility because a recycled row may still carry the other
                // state.
                if (ContentUtils.isFriendContent(playlist))
                {
                    holder.fromFriend.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.fromFriend.setVisibility(View.GONE);
                }

                // A null or Unknown state hides the offline marker; Downloaded shows the done
                // icon, and any other state shows the downloading icon.
                if (playlist.getDownloadState() != null && playlist.getDownloadState() != DownloadState.Unknown)
                {
                    if (playlist.getDownloadState() == DownloadState.Downloaded)
                    {
                        holder.offlineAvailable.setBackgroundResource(R.drawable.offline_ic_done);
                    }
                    else
                    {
                        holder.offlineAvailable.setBackgroundResource(R.drawable.offline_ic_downloading);
                    }

                    holder.offlineAvailable.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.offlineAvailable.setVisibility(View.GONE);
                }

                // The layout may have no friend view, in which case this block is skipped.
                if (holder.friend != null)
                {
                    // Display recommended-by text if needed
                    User user = UserSession.sharedInstance().getUser(playlist.getOwnerId());

                    boolean showFriend = false;
                    // The text shows only when the owner is a user known to UserSession and the
                    // playlist is friend content; otherwise the view is hidden so a recycled row
                    // does not keep an old name.
                    if (user != null && ContentUtils.isFriendContent(playlist))
                    {
                        showFriend = true;
                        String friendText = mContext.getString(R.string.discover_rec_by).toLowerCase() + " " + ContentUtils.getUserName(user);

                        holder.friend.setText(friendText);
                    }

                    holder.friend.setVisibility(showFriend ? View.VISIBLE : View.GONE);
                }

                if (newPlaylist)
                {
                    // Create the FourSquareObject and fill it with the covers
                    FourSquareObject fourSquareObject = new FourSquareObject();
                    // The image view is passed in a one-element list of weak references, so cover
                    // loading does not keep a discarded row's view alive.
                    ArrayList<WeakReference<ImageView>> tmp = new ArrayList<WeakReference<ImageView>>(1);
                    tmp.add(new WeakReference<ImageView>(holder.imageView));
                    fourSquareObject.generateBitmapStrings(playlist.getCovers(), tmp, mContext);
                }

                if (!isTablet)
                {
                    // A new listener is set on each bind so it carries this row's current
                    // position, which changes as rows are recycled.
                    holder.imageView.setOnClickListener(new PlaylistPlayClickListener(this, position));
                }
            }
        }

        return convertView;
    }
}
