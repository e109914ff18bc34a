/*
 * Shows trailer thumbnails in a grid and opens the YouTube player activity when one is tapped.
 * setYoutubeIds replaces the trailer list and title, then redraws. Each new cell's
 * YouTubeThumbnailView is initialized once with a shared listener. Once thumbnailViewToLoaderMap
 * holds a loader for a view, recycled cells switch video through that loader; until then the
 * wanted id waits in the view's tag.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dorlavia.data.model.Trailer;
import com.dorlavia.streamnation.activities.youtube.YoutubePlayerActivity;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.google.android.youtube.player.ThumbnailLoader;
import unnamed.TrailerThumbnailListener;
import com.dorlavia.streamnation.R;

/**
 * Classe Adapter pour l'affichage des trailers en GridView
 */
public class TrailerGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private LayoutInflater mLayoutInflater;
    private ArrayList<Trailer> mYoutubeIds;
    private Context mContext;
    private String mName;

    /**
     * Read in getView to decide how a recycled cell changes video; nothing in this class adds
     * entries to it.
     */
    public final Map<YouTubeThumbnailView, ThumbnailLoader> thumbnailViewToLoaderMap;
    private final TrailerThumbnailListener thumbnailListener;

    public TrailerGridAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        thumbnailViewToLoaderMap = new HashMap<>();
        thumbnailListener = new TrailerThumbnailListener(this, null);
    }

    public void setYoutubeIds(ArrayList<Trailer> youtubeIds, String name) {
        mYoutubeIds = youtubeIds;
        mName = name;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mYoutubeIds != null ? mYoutubeIds.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // Returns the YouTube id string, not the Trailer, and null past the end.
        return mYoutubeIds != null && mYoutubeIds.size() > position ? mYoutubeIds.get(position).getYoutubeId() : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String id = getItem(position);
        YouTubeThumbnailView youTubeThumbnailView;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_grid_trailer, parent, false);
            youTubeThumbnailView = (YouTubeThumbnailView)convertView.findViewById(R.id.image_trailer);
            // The id is stored on the view before initialization starts, since there is no loader
            // yet to receive it.
            youTubeThumbnailView.setTag(id);
            youTubeThumbnailView.initialize("YOUR_YOUTUBE_API_KEY", thumbnailListener);
        }else{
            youTubeThumbnailView = (YouTubeThumbnailView)convertView.findViewById(R.id.image_trailer);
            ThumbnailLoader thumbnailLoader = thumbnailViewToLoaderMap.get(youTubeThumbnailView);
            // With no loader recorded for this view, only the tag is updated to the new id.
            if(thumbnailLoader == null){
                youTubeThumbnailView.setTag(id);
            }else{
                // With a loader, the cell first shows the placeholder image and then asks the
                // loader for the new video, so the previous trailer's thumbnail is not left
                // visible meanwhile.
                youTubeThumbnailView.setImageResource(R.drawable.grid_trailer_supposed_ratio);
                thumbnailLoader.setVideoId(id);
            }
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, YoutubePlayerActivity.class);
        intent.putExtra("ARG_YOUTUBE_ID", getItem(position));
        // The title is the name, the trailer string and a one-based number; position 0 gives "#1".
        intent.putExtra("ARG_YOUTUBE_TITLE", mName + " " + mContext.getString(R.string.trailer) + " #" + (position + 1));
        mContext.startActivity(intent);
    }

    @Override
    public boolean areAllItemsEnabled(){
        // Returning false makes the grid ask isEnabled for each position, which BaseAdapter
        // answers with true by default.
        return false;
    }

}
