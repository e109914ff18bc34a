/*
 * Fills a grid with TV show cards: cover, title and offline-state dot, plus a season/episode
 * label, resume button and watch progress bar in recent mode. setTVShows replaces the list and
 * picks the mode, and addTVSHows appends a page. Neither calls notifyDataSetChanged, so the caller
 * refreshes the grid. getView recycles cells through a GridViewHolder kept in the view tag.
 * Tapping a resume button calls DataActionsLayer.dontResumeTVShow for the show at the tagged
 * position and redraws the grid. The DataAccessLayerListener callbacks take no action.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.DataActionsLayer;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.streamnation.adapters.utils.GridViewHolder;
import com.dorlavia.views.widget.FadeInNetworkImageView;

import java.util.ArrayList;
import java.util.Map;

import unnamed.TVShowAnimationLayoutListener;
import com.dorlavia.streamnation.R;

/**
 * Classe Adapter pour l'affichage de TVShows en GridView
 */
public class TVShowGridAdapter extends BaseAdapter implements View.OnClickListener, DataAccessLayerListener {

    private LayoutInflater mLayoutInflater;
    private ArrayList<TVShow> mTVShows;
    /**
     * Height passed to each cell's layout params, so every cell gets the same height.
     */
    private int mItemHeight;
    /**
     * Recent mode turns on the episode label, resume button and progress bar; it is set together
     * with the list.
     */
    private boolean mIsRecent;

    public TVShowGridAdapter(Context context, int itemHeight) {
        mLayoutInflater = LayoutInflater.from(context);
        mItemHeight = itemHeight;
    }

    public ArrayList<TVShow> getTVShows() {
        return mTVShows;
    }

    public void setTVShows(ArrayList<TVShow> TVShows, boolean isRecent) {
        // The given list is kept as the same object, so later addTVSHows calls append into the
        // caller's list.
        mTVShows = TVShows;
        mIsRecent = isRecent;
    }

    public void addTVSHows(ArrayList<TVShow> TVShows){
        // With no list yet, a copy of the incoming page is made, so the first appended list is not
        // shared.
        if (mTVShows == null)
            mTVShows = new ArrayList<>(TVShows);
        else
            mTVShows.addAll(TVShows);
    }

    @Override
    public int getCount() {
        return mTVShows == null ? 0 : mTVShows.size();
    }

    @Override
    public TVShow getItem(int position) {
        // Returns null past the end of the list.
        return mTVShows != null && mTVShows.size() > position ? mTVShows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return mTVShows != null && mTVShows.size() >= position ? mTVShows.get(position).getShowId() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GridViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_grid_store, parent, false);
            // The inflated cell is forced to the fixed height while its width fills the column.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));

            viewHolder = new GridViewHolder();
            viewHolder.imageView = (FadeInNetworkImageView) convertView.findViewById(R.id.image);
            viewHolder.offlineDot = convertView.findViewById(R.id.offline_dot);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.resumeButton = convertView.findViewById(R.id.resumeButton);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.playableProgressBarMediaCard);
            viewHolder.episodeTextView = (TextView) convertView.findViewById(R.id.item_episode);
            viewHolder.tvshowCellBottomBg = convertView.findViewById(R.id.tvshow_cell_bottom_bg);
            // Tints the progress bar red once, when the cell is created; recycled cells keep the
            // tint.
            viewHolder.progressBar.getProgressDrawable().setColorFilter(mLayoutInflater.getContext().getResources().getColor(R.color.red_main), PorterDuff.Mode.SRC_IN);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }

        // Show
        TVShow tvShow = getItem(position);
        // The holder remembers the show id it last displayed. Rebinding a recycled cell to the
        // same show, as on the redraw after a resume tap, skips reloading the image and title.
        if (viewHolder.id != tvShow.getShowId()){
            viewHolder.imageView.setImageUrl(tvShow.getCover(), CoreNationApp.getInstance().getImageLoader());
            viewHolder.titleTextView.setText(tvShow.getName());
        }
        viewHolder.id = tvShow.getShowId();

        // Offline
        if (tvShow.getDownloadState() != null && tvShow.getDownloadState() != DownloadHelper.DownloadState.Unknown) {
            // Any known download state shows the dot: a static icon once downloaded, a loading
            // animation otherwise.
            viewHolder.offlineDot.setVisibility(View.VISIBLE);
            if (tvShow.getDownloadState() == DownloadHelper.DownloadState.Downloaded) {
                viewHolder.offlineDot.setBackgroundResource(R.drawable.icon_media_orange_offline);
            } else {
                Drawable background = viewHolder.offlineDot.getBackground();
                // The animation and its layout listener are set only when the dot does not already
                // hold an AnimationDrawable. Rebinding a loading cell therefore does not restart
                // the animation or add another listener on each bind.
                if (background == null || !(background instanceof AnimationDrawable)) {
                    viewHolder.offlineDot.setBackgroundResource(R.drawable.grid_default_animation_loading_orange_dot);
                    viewHolder.offlineDot.addOnLayoutChangeListener(new TVShowAnimationLayoutListener(this));
                }
            }
        } else {
            viewHolder.offlineDot.setVisibility(View.GONE);
        }

        // Recents
        if (mIsRecent){
            // A season number of 0 or less means there is no episode info, which hides the label,
            // its backing strip and the resume button.
            if (tvShow.getSeasonNumber() > 0) {
                viewHolder.episodeTextView.setVisibility(View.VISIBLE);
                viewHolder.tvshowCellBottomBg.setVisibility(View.VISIBLE);
                viewHolder.episodeTextView.setText(tvShow.concatSeasonAndEpisode());
            }else{
                viewHolder.episodeTextView.setVisibility(View.GONE);
                viewHolder.tvshowCellBottomBg.setVisibility(View.GONE);
            }
            viewHolder.resumeButton.setVisibility(tvShow.getSeasonNumber() > 0 ? View.VISIBLE : View.GONE);

            // The position tag lets onClick find the show for the tapped button.
            viewHolder.resumeButton.setTag(position);
            viewHolder.resumeButton.setOnClickListener(this);
            // The bar's max is the duration cast to int and its progress is the pause point. A
            // pause point of 0 hides the bar.
            if (tvShow.getPausedAt() > 0){
                viewHolder.progressBar.setMax((int)tvShow.getDuration());
                viewHolder.progressBar.setProgress(tvShow.getPausedAt());
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }else{
                viewHolder.progressBar.setVisibility(View.GONE);
            }
        }else{
            // Outside recent mode, every resume element is hidden and the click listener is
            // detached.
            viewHolder.episodeTextView.setVisibility(View.GONE);
            viewHolder.tvshowCellBottomBg.setVisibility(View.GONE);
            viewHolder.resumeButton.setVisibility(View.GONE);
            viewHolder.resumeButton.setOnClickListener(null);
            viewHolder.progressBar.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the adapter position set in getView. getItem returns null past the end, in
        // which case only the redraw happens.
        final TVShow tvShow = getItem((Integer) v.getTag());
        if (tvShow != null)
            DataActionsLayer.dontResumeTVShow(tvShow, mLayoutInflater.getContext());
        notifyDataSetChanged();
    }

    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE ws_type, Object responseObject, Map<String, String> mapParams, boolean careAboutResult) {
        return null;
    }

    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE ws_type, Object requestObject, Object responseObject, boolean careAboutResult) {

    }

    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE ws_type, Map<String, String> mapParams, boolean careAboutResult) {

    }

    @Override
    public void onFail(DataAccessLayer.WS_TYPE ws_type, VolleyError error) {

    }
}
