/*
 * Models a music track, filled by Jackson or parsed from a joined database row that may also carry
 * album and artist columns. The disc number defaults to 1: both constructors set it, and setDisc
 * turns a JSON 0 into 1. parseCursor reads the core id, title and duration columns first, then
 * reads the optional columns inside try blocks. When a query lacks those optional columns, the
 * track keeps the values it already had instead of failing. mTrackState is held only in memory
 * through its accessors.
 */
package com.dorlavia.data.model;

import android.database.Cursor;

import com.dorlavia.data.database.tables.TimestampedObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Track Object
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Track extends TimestampedObject implements Serializable {

    /**
     * Enum representing the state of a track.
     */
    public enum TrackState {
        Playing,
        Paused
    }

    /**
     * A video gallery thumb for the track.
     */
    protected String mGalleryThumbUri;

    public Track() {
        // Default disc 1 also covers JSON that has no "disc" key, since setDisc is then never
        // called.
        mDisc = 1;
    }

    public Track(Cursor cursor) {
        mDisc = 1;
        parseCursor(cursor);
    }

    /**
     * Can be called again on an existing track. It overwrites only the fields it manages to read,
     * and a null or closed cursor changes nothing.
     */
    public void parseCursor(Cursor cursor) {
        if(cursor == null || cursor.isClosed()) {
            return;
        }

        mId = cursor.getLong(cursor.getColumnIndex("track_id"));
        mTitle = cursor.getString(cursor.getColumnIndex("track_title"));
        mDuration = cursor.getLong(cursor.getColumnIndex("track_duration"));

        // Any exception here is swallowed. If reading "track_disc" fails, position and merge time
        // are skipped too, because all three share one try. A disc of 0 read here stays 0, since
        // only setDisc maps 0 to 1.
        try {
            mDisc = cursor.getInt(cursor.getColumnIndex("track_disc"));
            mPosition = cursor.getInt(cursor.getColumnIndex("track_position"));
            mMergedAtTimestamp = cursor.getInt(cursor.getColumnIndex("merged_at"));
        } catch(Exception e) {

        }

        // The ids are read with getInt and widened to long.
        mAlbumId = cursor.getInt(cursor.getColumnIndex("album_id"));
        mArtistId = cursor.getInt(cursor.getColumnIndex("artist_id"));

        try {
            // Nested Album and Artist objects are built from this same row, and only when their
            // name column is non-null. Failures are swallowed, leaving mAlbum and mArtist as they
            // were.
            if (cursor.getString(cursor.getColumnIndex("album_name")) != null) {
                mAlbum = new Album(cursor);
            }

            if (cursor.getString(cursor.getColumnIndex("artist_name")) != null) {
                mArtist = new Artist(cursor);
            }
        } catch (Exception e) {

        }

    }

    public String getGalleryThumbUri() {
        return mGalleryThumbUri;
    }

    public void setGalleryThumbUri(String galleryThumbUri) {
        mGalleryThumbUri = galleryThumbUri;
    }

    @JsonProperty("disc")
    public int getDisc() {
        return mDisc;
    }

    @JsonProperty("disc")
    public void setDisc(int disc) {
        mDisc = disc;

        // Only 0 is replaced. Negative disc numbers are kept as given.
        if(mDisc == 0) {
            mDisc = 1;
        }
    }

    /**
     * Set of audioFiles
     */
    @JsonProperty("contents")
    private ArrayList<AudioContent> mAudioContents;

    /**
     * Artist Id.
     */
    @JsonProperty("artist_id")
    private long mArtistId;

    /**
     * Album Id.
     */
    @JsonProperty("album_id")
    private long mAlbumId;

    /**
     * Track id
     */
    @JsonProperty("id")
    private long mId;

    /**
     * Track title
     */
    @JsonProperty("name")
    private String mTitle;

    /**
     * Cover image.
     */
    @JsonProperty("cover")
    private String mCover;

    /**
     * Artist
     */
    @JsonProperty("artist")
    private Artist mArtist;

    /**
     * Is the track liked by the user
     */
    @JsonProperty("is_liked")
    private boolean mIsLiked;

    /**
     * Is this track to be considered bought.
     */
    @JsonProperty("is_owned")
    private boolean mIsOwned;

    /**
     * Track duration
     */
    @JsonProperty("duration")
    private long mDuration;

    /**
     * The position of the
     * track in the album.
     */
    @JsonProperty("position")
    private int mPosition;

    /**
     * The disc number.
     */
    private int mDisc;

    /**
     * The track state.
     */
    private TrackState mTrackState;

    /**
     * Album
     */
    @JsonProperty("album")
    private Album mAlbum;

    // ********** GETTERS/SETTERS ***************

    @Override
    @JsonProperty("id")
    public long getId() {
        // Overrides the superclass getter, so code that handles a TimestampedObject gets this
        // track's own id.
        return mId;
    }

    @JsonProperty("id")
    public void setId(long id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public ArrayList<AudioContent> getAudioContents() {
        return mAudioContents;
    }

    public void setAudioContents(ArrayList<AudioContent> files) {
        mAudioContents = files;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public Artist getArtist() {
        return mArtist;
    }

    public void setArtist(Artist artist) {
        mArtist = artist;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(long mAlbumId) {
        this.mAlbumId = mAlbumId;
    }

    public long getArtistId() {
        return mArtistId;
    }

    public void setArtistId(long artistId) {
        mArtistId = artistId;
    }

    public Album getAlbum() {
        return mAlbum;
    }

    public void setAlbum(Album album) {
        mAlbum = album;
    }

    public boolean isOwned() {
        return mIsOwned;
    }

    public void setIsOwned(boolean owned) {
        mIsOwned = owned;
    }

    public boolean isLiked() {
        return mIsLiked;
    }

    public void setIsLiked(boolean liked) {
        mIsLiked = liked;
    }

    public TrackState getTrackState() {
        return mTrackState;
    }

    public void setTrackState(TrackState state) {
        mTrackState = state;
    }

    /**
     * A null list yields an empty array. Unlike TVShows.getIds, a null element throws
     * NullPointerException here. Subclasses of Track are accepted.
     */
    public static long[] getIds(ArrayList<? extends Track> tracks) {
        long[] trackIds;

        if(tracks == null) {
            trackIds = new long[0];
        } else {
            trackIds = new long[tracks.size()];

            for(int index=0; index<tracks.size(); index++) {
                trackIds[index] = tracks.get(index).getId();
            }
        }

        return trackIds;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        this.mCover = cover;
    }
}
