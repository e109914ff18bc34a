/*
 * Pairs the media content fields of the superclass with one track, filled from JSON under "track"
 * or from a database row.
 */
package com.dorlavia.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioContent extends MediaContent
{
    @JsonProperty("track")
    private Track mTrack;

    public AudioContent()
    {
    }

    /**
     * The superclass reads its columns first, then the same cursor row is handed to a new Track. A
     * null or closed cursor leaves mTrack null.
     */
    public AudioContent(Cursor cursor, SQLiteDatabase db)
    {
        super(cursor, db);
        if (cursor != null && !cursor.isClosed())
        {
            mTrack = new Track();
            mTrack.parseCursor(cursor);
        }
    }

    @JsonProperty("track")
    public Track getTrack()
    {
        return mTrack;
    }

    @JsonProperty("track")
    public void setTrack(Track track)
    {
        mTrack = track;
    }

}
