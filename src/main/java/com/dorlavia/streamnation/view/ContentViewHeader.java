/*
 * Fills the header from a movie, a TV show or an artist, choosing the Android TV or the phone
 * layout when the view is built. The movie and show setters join year and duration with a "  |  "
 * separator only when both are present. They append a separator to the rating text only when no
 * MPAA badge will appear, and they prefix genres with a separator in landscape. The rating views
 * start hidden and only become visible when a rating is positive, and setArtist always hides them.
 * Two static helpers format the year and the genre list.
 */
package com.dorlavia.streamnation.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.Genre;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.streamnation.R;

import java.util.Calendar;
import java.util.List;

/**
 * Header showing a content's title, rating, year, duration and genres.
 */
public class ContentViewHeader extends LinearLayout
{
    private TextView mImdbRating, mHeaderRating, mTitleTextView, mYearDurationTextView, mGenresTextView;
    private ImageView mPaaRating;

    public ContentViewHeader(Context context)
    {
        super(context);
        commonInit(context);
    }

    public ContentViewHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        commonInit(context);
    }

    public ContentViewHeader(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        commonInit(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ContentViewHeader(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        commonInit(context);
    }

    private void commonInit(Context context)
    {
        // The TV and phone layouts must both contain every id looked up below, or the casts and
        // later calls fail.
        if (CoreNationApp.isAndroidTV())
        {
            inflate(context, R.layout.view_content_header_tv, this);
        }
        else
        {
            inflate(context, R.layout.view_content_header, this);
        }

        setOrientation(VERTICAL);
        // Fills the parent in both directions. A parent that sets its own layout params replaces
        // these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mImdbRating = (TextView) findViewById(R.id.imdb_rating);
        mHeaderRating = (TextView) findViewById(R.id.headerRating);
        mTitleTextView = (TextView) findViewById(R.id.headerTitle);
        mYearDurationTextView = (TextView) findViewById(R.id.headerYearDuration);
        mGenresTextView = (TextView) findViewById(R.id.headerGenres);
        mPaaRating = (ImageView) findViewById(R.id.headerRatingImage);
        // Both rating views stay hidden until a setter sees a positive rating.
        mHeaderRating.setVisibility(View.GONE);
        mImdbRating.setVisibility(View.GONE);
    }

    public void setMovie(Movie movie)
    {
        if (movie != null)
        {
            // A zero or negative rating leaves the rating views in whatever state an earlier call
            // left them.
            if (movie.getRating() > 0)
            {
                mHeaderRating.setText(movie.getRating() + " IMDb");
                mHeaderRating.setVisibility(View.VISIBLE);
                mImdbRating.setVisibility(View.VISIBLE);
            }

            // Null when the movie has no release date. The line below turns that into an empty
            // string.
            String movieYear = getYearFromDate(movie.getReleaseDate());

            String duration = Utils.getDurationMovie((long) movie.getDuration());
            String yearDuration = "";
            // The separator is added only when both parts are non-empty. For example, "2014" with
            // an empty duration shows just "2014".
            if (movieYear != null && movieYear.length() > 0
                    && duration != null && duration.length() > 0)
            {
                movieYear += "  |  ";
            }
            yearDuration = (movieYear != null ? movieYear : "") + duration;
            mYearDurationTextView.setText(yearDuration);

            // getMpaaRating yields a drawable resource id, and a value of zero or less means there
            // is no badge for this rating.
            int mpaaRating = ContentUtils.getMpaaRating(movie.getMpaaRating());
            if (mpaaRating > 0)
            {
                mPaaRating.setImageResource(mpaaRating);
                mPaaRating.setVisibility(View.VISIBLE);
            }
            else
            {
                //set ' | ' if necessary
                if (mHeaderRating.getText() != null && mHeaderRating.getText().length() > 0
                        && mYearDurationTextView.getText() != null && mYearDurationTextView.getText().length() > 0)
                {
                    // With no badge, the separator goes on the rating text, but only when both the
                    // rating text and the year line already have content.
                    mHeaderRating.setText(mHeaderRating.getText() + "  |  ");
                }
                mPaaRating.setVisibility(View.GONE);
            }

            mTitleTextView.setText(movie.getName());

            String genres = getGenres(movie.getGenres());
            // In landscape, a non-empty genre list gets a leading separator. An empty list shows
            // nothing.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && genres != null && genres.length() > 0)
            {
                genres = "  |  " + genres;
            }
            mGenresTextView.setText(genres);
        }
    }

    public void setTvShow(TVShow show)
    {
        if (show != null)
        {
            if (show.getRating() > 0)
            {
                mHeaderRating.setText(show.getRating() + " IMDb");
                mHeaderRating.setVisibility(View.VISIBLE);
                mImdbRating.setVisibility(View.VISIBLE);
            }

            String movieYear = "";
            // The year is the first four characters of the first-aired string, and only when the
            // string is longer than four. "2008-01-20" gives "2008", but "2008" on its own gives
            // an empty year.
            if (show.getFirstAired() != null && show.getFirstAired().length() > 4)
            {
                movieYear = show.getFirstAired().substring(0, 4);
            }

            String duration = Utils.getDurationMovie((long) show.getDuration());
            String yearDuration = "";
            if (movieYear != null && movieYear.length() > 0
                    && duration != null && duration.length() > 0)
            {
                movieYear += "  |  ";
            }
            yearDuration = movieYear + duration;
            mYearDurationTextView.setText(yearDuration);

            int mpaaRating = ContentUtils.getMpaaRating(show.getMpaaRating());
            if (mpaaRating > 0)
            {
                mPaaRating.setImageResource(mpaaRating);
                mPaaRating.setVisibility(View.VISIBLE);
            }
            else
            {
                //set ' | ' if necessary
                if (mHeaderRating.getText() != null && mHeaderRating.getText().length() > 0
                        && yearDuration != null && yearDuration.length() > 0)
                {
                    mHeaderRating.setText(mHeaderRating.getText() + "  |  ");
                }
                mPaaRating.setVisibility(View.GONE);
            }

            mTitleTextView.setText(show.getName());

            String genres = getGenres(show.getGenres());
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && genres != null && genres.length() > 0)
            {
                genres = "  |  " + genres;
            }
            mGenresTextView.setText(genres);
        }
    }

    public void setArtist(Artist artist)
    {
        if (artist != null)
        {
            mTitleTextView.setText(artist.getName());
            // Shows the album count followed by the localized string resource, for example "5 "
            // plus that string.
            mYearDurationTextView.setText(artist.getAlbumCount() + " " + (getResources().getString(R.string.alb)));
        }

        // Runs even for a null artist, so the rating views are hidden after any call.
        mHeaderRating.setVisibility(View.GONE);
        mImdbRating.setVisibility(View.GONE);
    }

    /**
     * Returns null for a null or empty date. Otherwise it converts the date to milliseconds with
     * Utils.getTimestamp and reads YEAR from a Calendar in the device's default time zone.
     */
    static public String getYearFromDate(String date)
    {
        String yearString = null;
        if (date != null)
        {
            long releaseDateInMillis = Utils.getTimestamp(date);

            if (date != null && date.length() > 0)
            {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(releaseDateInMillis);
                int year = c.get(Calendar.YEAR);
                yearString = year + "";
            }
        }
        return yearString;
    }

    /**
     * Joins genre names with ", " and no trailing separator. For example, Drama and Comedy give
     * "Drama, Comedy". A null or empty list gives "".
     */
    static public String getGenres(List<Genre> genres)
    {
        String genresString = "";
        if (genres != null)
        {
            for (int i = 0; i < genres.size(); i++)
            {
                genresString += genres.get(i).getName();
                if (i < genres.size() - 1)
                {
                    genresString += ", ";
                }
            }
        }
        return genresString;
    }
}
