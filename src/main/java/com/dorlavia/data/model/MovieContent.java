package com.dorlavia.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * MovieContent extends VideoContent with extra information related to MediaType.Movie
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MovieContent extends VideoContent {
    @JsonProperty("media_metadata") protected MediaMetadataMovie mMediaMetadata;

    /**
     * Construct a MovieContent object.
     */
    public MovieContent() {
    }

    /**
     * Construct a MovieContent from SQL cursor.
     * @param c The SQL cursor contains data of the movie content.
     * @param db The SQLite database.
     */
    public MovieContent(Cursor c, SQLiteDatabase db) {
        // super must run first so getId() returns the ID read from the cursor. The metadata is
        // then loaded for that ID from the same cursor and database.
        super(c, db);
        mMediaMetadata = new MediaMetadataMovie(c, db, getId());
    }

    @JsonProperty("media_metadata")
    public MediaMetadataMovie getMediaMetadata() {
        return mMediaMetadata;
    }

    @JsonProperty("media_metadata")
    public void setMediaMetadata(MediaMetadataMovie mediaMetadata) {
        this.mMediaMetadata = mediaMetadata;
    }
}
