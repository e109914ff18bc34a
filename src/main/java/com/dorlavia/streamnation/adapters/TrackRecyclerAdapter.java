/*
 * Lists music tracks, each row showing title, duration, album cover, album title and artist.
 * setTracks stores the list without a refresh, and getView recycles rows through a VHItem kept in
 * the view tag. Covers load through Glide with a placeholder, and the artist text depends on
 * whether an album title was shown.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.Utils;

import java.util.ArrayList;

import com.bumptech.glide.Glide;
import android.widget.ImageView;
import android.widget.TextView;
import com.dorlavia.streamnation.R;

/**
 * Classe Adapter pour l'affichage des morceaux de musique
 */
public class TrackRecyclerAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<Track> mTracks;

    public TrackRecyclerAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public ArrayList<Track> getTracks() {
        return mTracks;
    }

    public void setTracks(ArrayList<Track> tracks) {
        // No notifyDataSetChanged here; the caller refreshes the list after setting tracks.
        mTracks = tracks;
    }

    @Override
    public int getCount() {
        return mTracks == null ? 0 : mTracks.size();
    }

    @Override
    public Track getItem(int position) {
        return mTracks != null && mTracks.size() >= position ? mTracks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TrackRecyclerAdapter.VHItem item;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.cell_list_track, parent, false);
            // The holder looks up the row's views once and is stored in the tag for reuse.
            item = new TrackRecyclerAdapter.VHItem(this, convertView);
            convertView.setTag(item);
        } else {
            item = (TrackRecyclerAdapter.VHItem) convertView.getTag();
        }

        Track track = getItem(position);

        // A null track leaves a recycled row showing its previous content.
        if (track != null) {

            item.title.setText(track.getTitle());
            item.duration.setText(Utils.getDurationMusic(track.getDuration()));

            // Glide loads the album cover center-cropped over a placeholder; without an album the
            // placeholder is set directly. A new into() on the same recycled ImageView replaces
            // Glide's earlier load for it.
            if (track.getAlbum() != null) {
                Glide.with(convertView.getContext())
                        .load(track.getAlbum().getCover())
                        .placeholder(R.drawable.default_placeholder)
                        .centerCrop()
                        .into(item.cover);
            }else{
                item.cover.setImageResource(R.drawable.default_placeholder);
            }

            if (track.getAlbum() != null && track.getAlbum().getTitle() != null){
                item.album.setText(track.getAlbum().getTitle());
            }else{
                // The album text is cleared when missing, because the artist branch below checks
                // its length.
                item.album.setText("");
            }

            if (track.getArtist() != null && track.getArtist().getName() != null){
                // With an album shown, the artist text is a space, the lowercased linker_by
                // string, a space and the name. Without one, it is a space followed by the name.
                if (item.album.length() > 0){
                    item.artist.setText(" " + convertView.getContext().getString(R.string.linker_by).toLowerCase() + " " + track.getArtist().getName());
                }else{
                    item.artist.setText(" " + track.getArtist().getName());
                }
            }else{
                item.artist.setText("");
            }

        }

        return convertView;
    }

    /**
     * Holds one row's views, looked up once by id, along with the owning adapter.
     */
    public static class VHItem {
        final TrackRecyclerAdapter adapter;
        TextView title;
        TextView duration;
        ImageView cover;
        TextView album;
        TextView artist;
        public VHItem(TrackRecyclerAdapter trackRecyclerAdapter, View v) {
            adapter = trackRecyclerAdapter;
            title = (TextView)v.findViewById(R.id.item_title);
            duration = (TextView)v.findViewById(R.id.item_duration);
            cover = (ImageView)v.findViewById(R.id.imageMosaicElement);
            album = (TextView)v.findViewById(R.id.imageMosaicLabelTop);
            artist = (TextView)v.findViewById(R.id.imageMosaicLabelBottom);
        }
    }
}
