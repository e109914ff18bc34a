/*
 * Extends Content with playback and display data: metadata, count, duration, size, resume
 * position, watched flag and time, thumbnails, thumb URIs, playback info and download state.
 * Jackson fills the annotated fields from JSON and ignores unknown keys. The cursor constructor
 * lets Content read its own columns, then parseCursor reads the media columns. When a database is
 * given, parseCursor also loads thumbnails by the content id. The thumb URIs, playback, watched
 * timestamp and download state have no annotation and are not read by parseCursor.
 */
package com.dorlavia.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.database.tables.ThumbnailsContentTable;
import com.dorlavia.download.DownloadHelper.DownloadState;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaContent extends Content {

    @JsonProperty("metadata")
    protected Metadata mMetadata;

    @JsonProperty("count")
    protected int mCount;
    @JsonProperty("duration")
    protected double mDuration;
    @JsonProperty("width")
    protected int mWidth;
    @JsonProperty("height")
    protected int mHeight;
    @JsonProperty("paused_at")
    protected int mPausedAt;
    @JsonProperty("watched")
    protected boolean mWatched;
    @JsonProperty("last_watched_time")
    protected String mLastWatchedTime;
    @JsonProperty("thumbnails")
    protected ArrayList<Thumb> mThumbnails;
    protected String mGalleryThumbUri;
    protected String mFullThumbUri;
    protected Playback mPlayback;
    protected long mLastWatchedTimestamp;
    protected DownloadState mDownloadState;

    public MediaContent() {
        super();
    }

    public MediaContent(Content other) {
        super(other);
    }

    public MediaContent(Cursor cursor, SQLiteDatabase db) {
        super(cursor);
        parseCursor(cursor, db);
    }

    /**
     * Public, so a caller can refill an existing object. A null or closed cursor returns with
     * nothing changed, and a null db skips only the thumbnail lookup.
     */
    public void parseCursor(Cursor cursor, SQLiteDatabase db) {

        if(cursor == null || cursor.isClosed()) {
            return;
        }

        if (db != null) {
            mThumbnails = ThumbnailsContentTable.getThumbnails(getId(), db);
        }
        // Duration is stored as text. A null value makes Double.parseDouble throw
        // NullPointerException, which is caught here to give 0, while text such as "95.4" gives
        // 95.4. Text that is not a number throws NumberFormatException, which is not caught.
        try {
            mDuration = Double.parseDouble(cursor.getString(cursor.getColumnIndex("duration")));
        } catch (NullPointerException ex) {
            mDuration = 0;
        }
        mWidth = cursor.getInt(cursor.getColumnIndex("width"));
        mHeight = cursor.getInt(cursor.getColumnIndex("height"));
        mPausedAt = cursor.getInt(cursor.getColumnIndex("paused_at"));
        mLastWatchedTime = cursor.getString(cursor.getColumnIndex("last_watched_time"));
        // Any positive stored value counts as watched; 0 or a negative value does not.
        mWatched = cursor.getInt(cursor.getColumnIndex("is_watched")) > 0;
        mCount = cursor.getInt(cursor.getColumnIndex("count"));
    }

    public Metadata getMetadata() {
        return mMetadata;
    }

    public Playback getPlayback() {
        return mPlayback;
    }

    public void setPlayback(Playback playback) {
        mPlayback = playback;
    }

    public void setGalleryThumbUri(String galleryThumbUri) {
        mGalleryThumbUri = galleryThumbUri;
    }

    public void setFullThumbUri(String fullThumbUri) {
        mFullThumbUri = fullThumbUri;
    }

    public ArrayList<Thumb> getThumbnails() {
        return mThumbnails;
    }

    public void setThumbnails(ArrayList<Thumb> thumbnails) {
        mThumbnails = thumbnails;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public double getDuration() {
        return mDuration;
    }

    public void setDuration(double duration) {
        mDuration = duration;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public boolean isWatched() {
        return mWatched;
    }

    public void setWatched(boolean watched) {
        mWatched = watched;
    }

    public String getLastWatchedTime() {
        return mLastWatchedTime;
    }

    public int getPausedAt() {
        return mPausedAt;
    }

    public void setPausedAt(int pausedAt) {
        mPausedAt = pausedAt;
    }

    public long getLastWatchedTimestamp() {
        return mLastWatchedTimestamp;
    }

    public DownloadState getDownloadState() {
        return mDownloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        mDownloadState = downloadState;
    }
}
