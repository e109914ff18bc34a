/*
 * Models one TV episode, filled either by Jackson from a JSON object or from the current row of a
 * database Cursor, with static helpers that build display labels such as "S01E05 - Name". The
 * episode id is the inherited mId, which two JSON keys compete for: setEpisodeId always writes it,
 * while setId writes only while mId is still not positive. A positive "episode_id" therefore wins
 * whatever order the keys arrive in. Assigning "contents" through setMediaContents tags every
 * content item as a video before it is stored.
 */
package com.dorlavia.data.model;

import android.database.Cursor;

import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.data.model.utils.QualityComparator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Object representing a TV Show Episode.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TVShowEpisode extends TimestampedObject implements Serializable {
    /**
     * Always overwrites mId, so it wins over "id" whether it is read before or after it.
     */
    @JsonProperty("episode_id")
    public void setEpisodeId(long id) {
        this.mId = id;
    }

    /**
     * Fallback id: it is used only when mId is still 0 or negative. For example,
     * {"id":7,"episode_id":42} and {"episode_id":42,"id":7} both end with mId 42. It also
     * overwrites a non-positive "episode_id" read earlier.
     */
    @JsonProperty("id")
    public void setId(long id) {
        if (mId <= 0 ) {
            this.mId = id;
        }
    }

    @JsonProperty("episode_number")
    private int mEpisodeNumber;

    @JsonProperty("season_number")
    private int mSeasonNumber;
    @JsonProperty("name")
    private String mName;
    @JsonProperty("overview")
    private String mOverview;
    @JsonProperty("language")
    private String mLanguage;
    @JsonProperty("like_count")
    private int mLikeCount;
    @JsonProperty("comment_count")
    private int mCommentCount;
    @JsonProperty("rating")
    private double mRating;
    @JsonProperty("is_liked")
    private boolean mIsLiked;
    @JsonProperty("show_id")
    private long mShowId;
    @JsonProperty("duration")
    private double mDuration;
    @JsonProperty("watched")
    private boolean mIsWatched;
    @JsonProperty("paused_at")
    private int mPausedAt;
    @JsonProperty("cover")
    private String mCover;

    /**
     * Jackson routes "contents" through setMediaContents, so items stored here carry
     * ItemType.Video.
     */
    @JsonProperty("contents")
    private ArrayList<VideoContent> mMediaContents;

    @JsonProperty("thumbnails")
    protected ArrayList<Thumb> mThumbnails;

    public TVShowEpisode() {

    }

    /**
     * Reads only the row the cursor is currently on, so the caller must position it first. A null
     * or closed cursor returns early and leaves every field at its default. The column names
     * belong to the database row and differ from the JSON keys, such as "description" for the
     * overview and "tvshow_id" for the show id.
     */
    public TVShowEpisode(final Cursor cursor) {
        if(cursor == null || cursor.isClosed()) {
            return;
        }

        mId = cursor.getLong(cursor.getColumnIndex("episode_id"));
        mEpisodeNumber = cursor.getInt(cursor.getColumnIndex("episodes_number"));
        mSeasonNumber = cursor.getInt(cursor.getColumnIndex("season_number"));
        mName = cursor.getString(cursor.getColumnIndex("name"));
        mOverview = cursor.getString(cursor.getColumnIndex("description"));
        mLanguage = cursor.getString(cursor.getColumnIndex("language"));
        mLikeCount = cursor.getInt(cursor.getColumnIndex("like_count"));
        mCommentCount = cursor.getInt(cursor.getColumnIndex("comment_count"));
        // The rating is read as text and parsed, so a null or non-numeric value in the column
        // makes the constructor throw.
        mRating = Double.parseDouble(cursor.getString(cursor.getColumnIndex("rating")));
        // Any positive integer counts as liked; 0 or a negative value means not liked.
        mIsLiked = (cursor.getInt(cursor.getColumnIndex("is_liked")) > 0) ? true : false;
        mOverview = cursor.getString(cursor.getColumnIndex("description"));
        // The row's merge time goes into the timestamp inherited from TimestampedObject.
        mMergedAtTimestamp = cursor.getInt(cursor.getColumnIndex("merged_at"));
        mShowId = cursor.getLong(cursor.getColumnIndex("tvshow_id"));
        mDuration = cursor.getDouble(cursor.getColumnIndex("duration"));
        mIsWatched = (cursor.getLong(cursor.getColumnIndex("is_watched")) > 0);
        mPausedAt = cursor.getInt(cursor.getColumnIndex("paused_at"));
    }

    // *************** GETTERS & SETTERS ***********************

    public long getEpisodeId() {
        return mId;
    }


    public int getEpisodeNumber() {
        return mEpisodeNumber;
    }


    public int getSeasonNumber() {
        return mSeasonNumber;
    }


    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getOverview() {
        return mOverview;
    }


    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public int getLikeCount() {
        return mLikeCount;
    }


    public int getCommentCount() {
        return mCommentCount;
    }


    public double getRating() {
        return mRating;
    }

    public void setRating(double rating) {
        mRating = rating;
    }


    public boolean isLiked() {
        return mIsLiked;
    }


    public long getShowId() {
        return mShowId;
    }


    public ArrayList<VideoContent> getMediaContents() {
        return mMediaContents;
    }


    public double getDuration() {
        return mDuration;
    }

    public void setDuration(double duration) {
        this.mDuration = duration;
    }

    public boolean isWatched() {
        return mIsWatched;
    }

    public void setWatched(boolean watched) {
        this.mIsWatched = watched;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        this.mCover = cover;
    }

    /**
     * A null list is stored as null and left unchanged. Otherwise each item in the caller's list
     * is changed in place.
     */
    @JsonProperty("contents")
    public void setMediaContents(ArrayList<VideoContent> mediaContents) {
        mMediaContents = mediaContents;

        if(mMediaContents != null) {
            for(int index=0; index<mMediaContents.size(); index++) {
                // Mark every episode content as a video item.
                mMediaContents.get(index).setItemType(Content.ItemType.Video);
            }
        }
    }

    @JsonProperty("thumbnails")
    public ArrayList<Thumb> getThumbnails() {
        return mThumbnails;
    }

    @JsonProperty("thumbnails")
    public void setThumbnails(ArrayList<Thumb> thumbnails) {
        mThumbnails = thumbnails;
    }

    public int getPausedAt() {
        return mPausedAt;
    }

    public void setPausedAt(int pausedAt) {
        mPausedAt = pausedAt;
    }

    /**
     * **********************************************************
     * Util
     **************************************************************/

    public static ArrayList<TVShowContent> orderByQuality(ArrayList<TVShowContent> contents) {
        // Sorts the caller's list in place with QualityComparator and returns that same list, not
        // a copy. A null list throws.
        Collections.sort(contents, new QualityComparator());

        return contents;
    }

    public static String getShortEpisodeNumber(TVShowEpisode episode) {
        String episodeName = "";

        if(episode != null) {
            // Pads single digits to two. Season 3, episode 12 gives "S03E12", season 10, episode 7
            // gives "S10E07", and season 100 gives "S100" with no padding. A null episode yields
            // "".
            episodeName = (episode.getSeasonNumber() < 10 ? "S0" : "S") + episode.getSeasonNumber();
            episodeName += (episode.getEpisodeNumber() < 10 ? "E0" : "E") + episode.getEpisodeNumber();
        }

        return episodeName;
    }

    public static String getEpisodeName(TVShowEpisode episode) {
        String episodeName = "";

        if(episode != null) {
            episodeName = getShortEpisodeNumber(episode);
            // Appends the name as it stands, so season 1, episode 2, "Pilot" gives "S01E02 -
            // Pilot", and a null name gives "S01E02 - null".
            episodeName += " - "+episode.getName();
        }

        return episodeName;
    }

    public static String getFullEpisodeName(TVShow tvShow, TVShowEpisode episode) {
        String episodeName = "";

        // Both arguments must be non-null, otherwise the result is "". Example: show "Lost" with
        // S01E02 "Pilot" gives "Lost S01E02 - Pilot".
        if(episode != null && tvShow != null) {
            episodeName = tvShow.getName() + " " + getShortEpisodeNumber(episode);
            episodeName += " - "+episode.getName();
        }

        return episodeName;
    }

}
