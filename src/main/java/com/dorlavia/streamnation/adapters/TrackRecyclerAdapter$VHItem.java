package com.dorlavia.streamnation.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one cell_list_track row. The album goes in the top mosaic label and the
 * artist in the bottom one.
 */
public class TrackRecyclerAdapter$VHItem {
    final TrackRecyclerAdapter adapter;
    TextView title;
    TextView duration;
    ImageView cover;
    TextView album;
    TextView artist;
    public TrackRecyclerAdapter$VHItem(TrackRecyclerAdapter trackRecyclerAdapter, View v) {
        adapter = trackRecyclerAdapter;
        title = (TextView)v.findViewById(R.id.item_title);
        duration = (TextView)v.findViewById(R.id.item_duration);
        cover = (ImageView)v.findViewById(R.id.imageMosaicElement);
        album = (TextView)v.findViewById(R.id.imageMosaicLabelTop);
        artist = (TextView)v.findViewById(R.id.imageMosaicLabelBottom);
    }
}
