/*
 * Describes one HLS variant: pixel size, profile name, m3u8 URI, byte size and segment count.
 * Jackson fills it from JSON and ignores unknown keys, while the cursor constructor rebuilds it
 * from a stored row.
 */
package com.dorlavia.data.model;

import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HlsPlaylist implements Serializable{

    @JsonProperty("height")
    private int mHeight;
    /**
     * The profile name arrives under the JSON key profile_name and is read from the cursor column
     * of the same name.
     */
    @JsonProperty("profile_name")
    private String mType;
    @JsonProperty("width")
    private int mWidth;
    @JsonProperty("m3u8")
    private String mUri;
    @JsonProperty("bytes_size")
    private long mSize;
    @JsonProperty("ts_count")
    private int mTsCount;

    public HlsPlaylist() {
        super();
    }

    public HlsPlaylist(String uri) {
        mUri = uri;
    }

    /**
     * A null or closed cursor leaves every field at its default. Only height, width, profile name
     * and uri are read, so size and segment count stay 0 for rows rebuilt this way.
     */
    public HlsPlaylist(Cursor cursor) {
        if(cursor != null && !cursor.isClosed()) {
            mHeight = cursor.getInt(cursor.getColumnIndex("height"));
            mWidth = cursor.getInt(cursor.getColumnIndex("width"));
            mType = cursor.getString(cursor.getColumnIndex("profile_name"));
            mUri = cursor.getString(cursor.getColumnIndex("uri"));
        }
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }
}
