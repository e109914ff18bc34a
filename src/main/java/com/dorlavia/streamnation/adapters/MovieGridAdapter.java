/*
 * Shows movies as grid cells at a fixed item height, each with a cover, title, download-state dot
 * and, in recent mode, a resume button and playback progress bar. setMovies chooses between recent
 * mode and plain mode, and getView applies that mode on every bind. The resume button carries its
 * row position as a tag, which onClick uses to mark that movie as not to be resumed before
 * refreshing the grid.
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

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataActionsLayer;
import com.dorlavia.data.model.Movie;
import com.dorlavia.download.DownloadHelper.DownloadState;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.adapters.utils.GridViewHolder;
import com.dorlavia.views.widget.FadeInNetworkImageView;

import java.util.ArrayList;

import unnamed.AnimationDrawableLayoutListener;

public class MovieGridAdapter extends BaseAdapter implements View.OnClickListener {

    private ArrayList<Movie> mMovies;

    private int mItemHeight;

    private LayoutInflater mLayoutInflater;

    /**
     * Set by setMovies; when true, cells show the resume button and progress bar for paused
     * movies.
     */
    private boolean mIsRecent;

    public MovieGridAdapter(Context context, int itemHeight) {
        mLayoutInflater = LayoutInflater.from(context);
        mItemHeight = itemHeight;
    }

    public ArrayList<Movie> getMovies() {
        return mMovies;
    }

    public void setMovies(ArrayList<Movie> movies, boolean isRecent) {
        this.mMovies = movies;
        this.mIsRecent = isRecent;
    }

    /**
     * A null list is replaced by a copy of the argument; otherwise the movies are appended.
     */
    public void addMovies(ArrayList<Movie> movies) {
        if (mMovies == null) {
            mMovies = new ArrayList<Movie>(movies);
        } else {
            mMovies.addAll(movies);
        }
    }

    @Override
    public int getCount() {
        return mMovies == null ? 0 : mMovies.size();
    }

    @Override
    public Movie getItem(int position) {
        return (mMovies != null && mMovies.size() > position) ? mMovies.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return (mMovies != null && mMovies.size() > position) ? mMovies.get(position).getMovieId() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.grid_recent_item, parent, false);
            // Every new cell gets the fixed height given to the constructor and fills the column
            // width.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));

            viewHolder = new GridViewHolder();

            viewHolder.imageView = (FadeInNetworkImageView) convertView.findViewById(R.id.rng_image_view);
            viewHolder.offlineDot = convertView.findViewById(R.id.recent_grid_offline_dot);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.recent_grid_title_textView);

            viewHolder.resumeButton = convertView.findViewById(R.id.recent_grid_resume_button);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.recent_grid_progress_bar);
            // Tints the progress bar's drawable with the app's yellow color.
            viewHolder.progressBar.getProgressDrawable().setColorFilter(
                    mLayoutInflater.getContext().getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }

        // Assumes the position is within getCount, since the movie is used without a null check.
        Movie movie = getItem(position);

        // Check if we can reuse the same images
        if (movie.getMovieId() != viewHolder.id) {
            viewHolder.imageView.setImageUrl(movie.getCover(), CoreNationApp.getInstance().getImageLoader());
            viewHolder.titleTextView.setText(movie.getName());
        }
        viewHolder.id = movie.getMovieId();

        // Download status
        if (movie.getDownloadState() != null && movie.getDownloadState() != DownloadState.Unknown) {
            viewHolder.offlineDot.setVisibility(View.VISIBLE);

            if (movie.getDownloadState() == DownloadState.Downloaded) {
                viewHolder.offlineDot.setBackgroundResource(R.drawable.rng_offline_material_dot);
            } else {
                Drawable drawable = viewHolder.offlineDot.getBackground();

                // Don't override if that's the current drawable and maybe the animation is playing
                if (drawable == null || !(drawable instanceof AnimationDrawable)) {
                    viewHolder.offlineDot.setBackgroundResource(R.drawable.background_rng_pause_pulse);

                    viewHolder.offlineDot.addOnLayoutChangeListener(new AnimationDrawableLayoutListener(this));
                }
            }
        } else {
            viewHolder.offlineDot.setVisibility(View.GONE);
        }

        // The resume button and progress bar are only shown in recent mode.
        if (mIsRecent) {
            // The resume button and progress bar appear only for movies paused past 0. For
            // example, a duration of 5400 and a pause point of 1800 show the bar one third full.
            viewHolder.resumeButton.setVisibility(movie.getPausedAt() > 0 ? View.VISIBLE : View.GONE);
            // The row position is stored so onClick can find the movie.
            viewHolder.resumeButton.setTag(position);
            viewHolder.resumeButton.setOnClickListener(this);

            if (movie.getPausedAt() > 0) {
                viewHolder.progressBar.setMax((int) movie.getDuration());
                viewHolder.progressBar.setProgress(movie.getPausedAt());
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
            }
        } else {
            // The click listener is removed so a cell recycled from recent mode does not keep it.
            viewHolder.resumeButton.setVisibility(View.GONE);
            viewHolder.resumeButton.setOnClickListener(null);
            viewHolder.progressBar.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Reads the position stored on the resume button, marks that movie through
        // DataActionsLayer.dontResumeMovie, then redraws the grid.
        DataActionsLayer.dontResumeMovie(getItem((Integer) v.getTag()), mLayoutInflater.getContext());

        notifyDataSetChanged();
    }

}
