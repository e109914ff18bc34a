package com.dorlavia.data.model;

import android.database.Cursor;

import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.download.DownloadHelper;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Model objects can represent a movie.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Movie extends TimestampedObject implements Serializable {
    /**
     * Read from JSON as a double. When the object is built from a cursor, only the integer part is
     * read.
     */
    @JsonProperty("duration") private double mDuration;
    @JsonProperty("paused_at") private int mPausedAt;
    @JsonProperty("like_count") private int mLikeCount;
    @JsonProperty("comment_count") private int mCommentCount;
    @JsonProperty("is_liked") private boolean mIsLiked;
    @JsonProperty("rating") private double mRating;
    @JsonProperty("name") private String mName;
    @JsonProperty("overview") private String mOverview;
    @JsonProperty("release_date") private String mReleaseDate;
    @JsonProperty("cast") private ArrayList<CastPeople> mCastPeople;
    @JsonProperty("crew") private ArrayList<CrewPeople> mCrewPeople;
    @JsonProperty("covers") private ArrayList<Thumb> mCovers;
    @JsonProperty("backdrops") private ArrayList<Thumb> mBackdrops;
    @JsonProperty("contents") private ArrayList<VideoContent> mMediaContents;
    @JsonProperty("trailers") private ArrayList<Trailer> mTrailers;
    @JsonProperty("genres") private List<Genre> mGenres;
    @JsonProperty("watched") private boolean mWatched;
    @JsonProperty("is_owned") private boolean mIsOwn;
    /**
     * Filled from mMediaContents by getContentIds() when it is null, or when it is empty while
     * contents exist.
     */
    @JsonProperty("content_ids") private long[] mContentIds;
    @JsonProperty("cover") private String mCover;
    @JsonProperty("backdrop") private String mBackdrop;
    @JsonProperty("mpaa_rating") private String mMpaaRating;
    protected DownloadHelper.DownloadState mDownloadState;
    protected String mFullThumbUri, mGalleryThumbUri;

    /**
     * Constructs a Movie object.
     */
    public Movie() {
    }

    /**
     * Constructs a Movie from SQLite Cursor.
     * @param cursor The SQLite curosr contains data of a movie.
     */
    public Movie(Cursor cursor) {
        // A null or closed cursor leaves every field at its default: 0, false or null. An open
        // cursor must already be on the row to read.
        if (cursor != null && !cursor.isClosed()) {
            // Every column named below must be in the query's projection, because the cursor is
            // read by column index.
            mId = cursor.getLong(
                cursor.getColumnIndex("movie_id")
            );
            mOverview = cursor.getString(
                cursor.getColumnIndex("overview")
            );
            mName = cursor.getString(
                cursor.getColumnIndex("name")
            );
            // Rating is stored as text and parsed here. A NULL or non-numeric value makes
            // Double.parseDouble throw, which aborts the constructor.
            mRating = Double.parseDouble(cursor.getString(
                cursor.getColumnIndex("rating")
            ));
            mReleaseDate = cursor.getString(
                cursor.getColumnIndex("release_date")
            );
            mLikeCount =  cursor.getInt(
                cursor.getColumnIndex("like_count")
            );
            mCommentCount = cursor.getInt(
                cursor.getColumnIndex("comment_count")
            );
            mMergedAtTimestamp = cursor.getInt(
                cursor.getColumnIndex("merged_at")
            );
            mPausedAt = cursor.getInt(
                cursor.getColumnIndex("paused_at")
            );
            mDuration = cursor.getInt(
                cursor.getColumnIndex("duration")
            );
            // Stored as an integer flag; any value above 0 reads as true.
            mWatched = cursor.getInt(
                cursor.getColumnIndex("watched")
            ) > 0;
            mIsLiked = cursor.getInt(
                cursor.getColumnIndex("is_liked")
            ) > 0;
            mCover = cursor.getString(
                cursor.getColumnIndex("cover")
            );
            mBackdrop = cursor.getString(
                cursor.getColumnIndex("backdrop")
            );
            mMpaaRating = cursor.getString(
                cursor.getColumnIndex("mpaa_rating")
            );
        }
    }

    /**
     * Gets movie ID.
     * @return The movie ID.
     */
    @JsonProperty("movie_id")
    public long getMovieId() { return mId; }

    /**
     * Sets the movie ID.
     * @param index the movie ID.
     */
    @JsonProperty("movie_id")
    public void setMovieId(long index) { this.mId = index; }

    /**
     * Gets full thumbnail URI.
     * @return The full thumbnail URI.
     */
    public String getFullThumbUri() {
        return mFullThumbUri;
    }

    /**
     * Sets full thumbnail URI.
     * @param fullThumbUri the full thumbnail URI.
     */
    public void setFullThumbUri(String fullThumbUri) {
        this.mFullThumbUri = fullThumbUri;
    }

    /**
     * Gets gallery thumbnail URI.
     * @return The gallery thumbnail URI.
     */
    public String getGalleryThumbUri() {
        return mGalleryThumbUri;
    }

    /**
     * Sets gallery thumbnail URI.
     * @param galleryThumbUri The gallery thumbnail URI.
     */
    public void setGalleryThumbUri(String galleryThumbUri) {
        this.mGalleryThumbUri = galleryThumbUri;
    }

    /**
     * Gets the list of genres belong to the movie.
     * @return The list of genres.
     */
    public List<Genre> getGenres() {
        return mGenres;
    }

    /**
     * Sets the list of genre this movie belong to.
     * @param genres The list of genre.
     */
    public void setGenres(ArrayList<Genre> genres) {
        this.mGenres = genres;
    }

    /**
     * Gets the list of thumbnail in different size of this movie.
     * @return The list of uris of this movie.
     */
    public ArrayList<Thumb> getCovers() {
        return mCovers;
    }

    /**
     * Sets the list of thumbnails in different size related to this movie.
     * @param covers he list of uris.
     */
    public void setCovers(ArrayList<Thumb> covers) {
        this.mCovers = covers;
    }

    /**
     * Gets the list of thumbnail in different size of this movie.
     * @return The list of uris of this movie.
     */
    public ArrayList<Thumb> getBackdrops() {
        return mBackdrops;
    }

    /**
     * Sets the list of thumbnails in different size related to this movie.
     * @param backdrops he list of uris.
     */
    public void setBackdrops(ArrayList<Thumb> backdrops) {
        this.mBackdrops = backdrops;
    }

    /**
     * Gets the rating score.
     * @return The rating score.
     */
    public double getRating() {
        return mRating;
    }

    /**
     * Sets the rating score.
     * @param rating The rating score.
     */
    public void setRating(double rating) {
        this.mRating = rating;
    }

    /**
     * Gets release date
     * @return  The release date.
     */
    public String getReleaseDate() {
        return mReleaseDate;
    }

    /**
     * Gets the overview.
     * @return The overview.
     */
    public String getOverview() {
        return mOverview;
    }

    /**
     * Gets the name of the movie.
     * @return The name of the movie.
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets the name of the movie.
     * @param name The name of the movie.
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Gets list of cast people.
     * @return List of cast people.
     */
    public ArrayList<CastPeople> getCastPeople() {
        return mCastPeople;
    }

    /**
     * Sets The list of cast people.
     * @param castPeople The list of cast people
     */
    public void setCastPeople(ArrayList<CastPeople> castPeople) {
        this.mCastPeople = castPeople;
    }

    /**
     * Gets list of crew people.
     * @return List of crew people.
     */
    public ArrayList<CrewPeople> getCrewPeople() {
        return mCrewPeople;
    }

    /**
     * Sets The list of crew people.
     * @param crewPeople The list of crew people
     */
    public void setCrewPeople(ArrayList<CrewPeople> crewPeople) {
        this.mCrewPeople = crewPeople;
    }

    /**
     * Gets the list of related MediaContent objects.
     * @return The list of MediaContent.
     */
    public ArrayList<VideoContent> getMediaContents() {
        return mMediaContents;
    }

    public void setMediaContents(ArrayList<VideoContent> mMediaContents) {
        this.mMediaContents = mMediaContents;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    /**
     * Sets how many likes this movie has.
     * @param likeCount The number of likes.
     */
    public void setLikeCount(int likeCount) {
        this.mLikeCount = likeCount;
    }

    /**
     * Gets the number of comments of this movie has.
     * @return The number of comments.
     */
    public int getCommentCount() {
        return mCommentCount;
    }

    /**
     * Gets The list of content IDs.
     * @return The content IDs.
     */
    public long[] getContentIds() {
        // The result is cached in mContentIds. A non-empty array that was set or deserialized is
        // kept even if mMediaContents changes later. It is rebuilt from the contents only when it
        // is null, or when it is empty while contents are present.
        if (mContentIds == null || (mContentIds.length == 0 && mMediaContents != null && mMediaContents.size() > 0)) {
            mContentIds = Content.getIds(mMediaContents);
        }
        return mContentIds;
    }

    public void setContentIds(long[] mContentIds) {
        this.mContentIds = mContentIds;
    }

    public boolean isLiked() {
        return mIsLiked;
    }

    public void setLiked(boolean mIsLiked) {
        this.mIsLiked = mIsLiked;
    }

    public int getPausedAt() {
        return mPausedAt;
    }

    public void setPausedAt(int pausedAt) {
        this.mPausedAt = pausedAt;
    }

    public double getDuration() {
        return mDuration;
    }

    public void setDuration(double duration) {
        this.mDuration = duration;
    }

    public boolean isWatched() {
        return mWatched;
    }

    public void setWatched(boolean isWatched) {
        this.mWatched = isWatched;
    }

    public DownloadHelper.DownloadState getDownloadState() {
        return mDownloadState;
    }

    public void setDownloadState(DownloadHelper.DownloadState mDownloadState) {
        this.mDownloadState = mDownloadState;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        this.mCover = cover;
    }

    public String getMpaaRating() {
        return mMpaaRating;
    }

    public ArrayList<Trailer> getTrailers() {
        return mTrailers;
    }

    public void setTrailers(ArrayList<Trailer> trailers) {
        this.mTrailers = trailers;
    }

    public boolean isOwn() {
        return mIsOwn;
    }

    /**
     * Returns true if any one detail field holds data. Name, rating and the counters never count,
     * so a record with only those, such as one read from the cursor constructor, is reported as
     * incomplete.
     */
    public boolean isCompleteObject() {
        return ((mOverview != null && mOverview.length() > 0) ||
            (mCastPeople != null && mCastPeople.size() > 0) ||
            (mCrewPeople != null && mCrewPeople.size() > 0) ||
            (mCovers != null && mCovers.size() > 0) ||
            (mBackdrops != null && mBackdrops.size() > 0) ||
            (mGenres != null && mGenres.size() > 0) ||
            (mTrailers != null && mTrailers.size() > 0) ||
            (mMpaaRating != null && mMpaaRating.length() > 0));
    }

    /**
     * A null cast list gives null, not an empty list. Names keep cast order, one per entry, and
     * any null name is added as is.
     */
    public ArrayList<String> getCastPeopleString() {
        if (mCastPeople == null) return null;

        ArrayList<String> res = new ArrayList<String>(mCastPeople.size());
        for (int i = 0; i < mCastPeople.size(); i++) {
            res.add(mCastPeople.get(i).getName());
        }
        return res;
    }


    public String getBackdrop() {
        return mBackdrop;
    }

    public void setBackdrop(String mBackdrop) {
        this.mBackdrop = mBackdrop;
    }
}
