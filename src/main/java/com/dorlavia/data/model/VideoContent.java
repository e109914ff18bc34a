/*
 * Extends the shared media model with video data: playback availability, HLS playlist variants,
 * covers, byte size and a subtitle hash. These are filled either by Jackson from JSON or from a
 * database row plus lookups in the playlist and thumbnail tables.
 */
package com.dorlavia.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.database.tables.HlsPlaylistTable;
import com.dorlavia.data.database.tables.ThumbnailsContentVideoTable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoContent extends MediaContent {

    @JsonProperty("playback_available")
    private boolean mIsPlaybackAvailable;

    @JsonProperty("hls_playlist")
    private ArrayList<HlsPlaylist> mHlsPlaylist;

    @JsonProperty("covers")
    private ArrayList<Thumb> mCovers;

    @JsonProperty("video_bytes_size")
    private long mVideoBytesSize;

    @JsonProperty("subtitle_hash")
    private String mSubtitleHash;


    public VideoContent() {
    }

    /**
     * Needs a non-null cursor on a row with video_bytes_size and subtitle_hash. The super call
     * runs first, and the getId() it provides keys the HLS and thumbnail queries. Playback
     * availability is not read here, so it stays false.
     */
    public VideoContent(Cursor cursor, SQLiteDatabase db) {
        super(cursor, db);
        mHlsPlaylist = HlsPlaylistTable.getHlsPlaylist(getId(), db);
        mCovers = ThumbnailsContentVideoTable.getThumbnails(getId(), db);
        mVideoBytesSize = cursor.getLong(cursor.getColumnIndex("video_bytes_size"));
        mSubtitleHash = cursor.getString(cursor.getColumnIndex("subtitle_hash"));
    }

    public boolean isPlaybackAvailable() {
        return mIsPlaybackAvailable;
    }

    public ArrayList<HlsPlaylist> getHlsPlaylist() {
        return mHlsPlaylist;
    }

    public ArrayList<Thumb> getCovers() {
        return mCovers;
    }

    public long getVideoBytesSize() {
        return mVideoBytesSize;
    }

    public String getSubtitleHash() {
        return mSubtitleHash;
    }
}
