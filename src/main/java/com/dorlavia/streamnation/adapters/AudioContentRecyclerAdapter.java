/*
 * Binds a list of audio tracks to list rows, showing each track's title and formatted duration
 * with a fixed playlist icon, while hiding the album and artist fields. Callers supply the list
 * through setTracks; until then the adapter reports zero rows. getView inflates a row and its view
 * holder once, stores the holder in the row's tag, and reuses both when the list passes back a
 * recycled view.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.streamnation.R;

import java.util.ArrayList;

public class AudioContentRecyclerAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Stored as passed, not copied, and null until setTracks runs.
     */
    private ArrayList<AudioContent> mTracks;

    public AudioContentRecyclerAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    public ArrayList<AudioContent> getTracks() {
        return mTracks;
    }

    public void setTracks(ArrayList<AudioContent> tracks) {
        this.mTracks = tracks;

    }

    @Override
    public int getCount() {
        return mTracks == null ? 0 : mTracks.size();
    }

    @Override
    public AudioContent getItem(int i) {
        // Returns null when no list is set or i is at or past its size, for example i = 3 with
        // three tracks.
        return mTracks != null && mTracks.size() > i ? mTracks.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        VHItem vh;
        if (convertView == null) {
            View view = mLayoutInflater.inflate(R.layout.list_item_audio_content_, viewGroup, false);
            vh = new VHItem(view);
            view.setTag(vh);
            convertView = view;
        } else {
            // A recycled row already carries its holder in the tag set when it was inflated.
            vh = (VHItem) convertView.getTag();
        }
        AudioContent item = getItem(i);
        // With a null item the row keeps whatever text it last showed.
        if (item != null) {
            vh.title.setText(item.getTitle());
            vh.duration.setText(Utils.getDurationMusic((long) item.getDuration()));
            vh.cover.setImageResource(R.drawable.ic_playlist);
            // Album and artist are hidden on every bound row.
            vh.album.setVisibility(View.GONE);
            vh.artist.setVisibility(View.GONE);
        }
        return convertView;
    }

    // Holds the row's child views so they are looked up only once per recycled row.
    public class VHItem {
        TextView title, duration, album, artist;
        ImageView cover;

        public VHItem(View view) {
            title = (TextView) view.findViewById(R.id.list_item_audio_content_title);
            duration = (TextView) view.findViewById(R.id.list_item_audio_content_duration);

            cover = (ImageView) view.findViewById(R.id.list_item_audio_content_cover);
            album = (TextView) view.findViewById(R.id.list_item_audio_content_album);
            artist = (TextView) view.findViewById(R.id.list_item_audio_content_artist);

        }


    }
}
