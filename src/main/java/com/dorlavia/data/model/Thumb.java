/*
 * Describes one thumbnail image: its size, type and URI come from JSON, or from a thumbnail table
 * row. mThumbnailId and mThumbnailTableName carry no JSON keys and are set only from a cursor or
 * through their setters. They tie the thumbnail to the database row and table it was read from.
 */
package com.dorlavia.data.model;

import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Object for a thumbnail representation
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Thumb implements Serializable {
    @JsonProperty("height")
    private int mHeight;
    @JsonProperty("type")
    private String mType;
    @JsonProperty("uri")
    private String mUri;
    @JsonProperty("size")
    private long mSize;
    @JsonProperty("width")
    private int mWidth;

    /**
     * Filled from the row's "thumbnail_content_id" column.
     */
    private long mThumbnailId;
    private String mThumbnailTableName;

    public Thumb() {

    }

    public Thumb(String uri) {
        mUri = uri;
    }

    /**
     * Reads the current cursor row. A null cursor, a closed cursor or a null table name leaves
     * every field at its default. mSize is not read here and stays 0.
     */
    public Thumb(Cursor cursor, String thumbnailTableName) {
        if(cursor == null || cursor.isClosed() || thumbnailTableName == null) {
            return;
        }

        mHeight = cursor.getInt(cursor.getColumnIndex("height"));
        mWidth = cursor.getInt(cursor.getColumnIndex("width"));
        mType = cursor.getString(cursor.getColumnIndex("type"));
        mUri = cursor.getString(cursor.getColumnIndex("uri"));
        mThumbnailId = cursor.getLong(cursor.getColumnIndex("thumbnail_content_id"));
        mThumbnailTableName = thumbnailTableName;
    }

    public long getThumbnailId() {
        return mThumbnailId;
    }

    public void setThumbnailId(long id) {
        this.mThumbnailId = id;
    }

    public String getThumbnailTableName() {
        return mThumbnailTableName;
    }

    public void setThumbnailTableName(String name) {
        this.mThumbnailTableName = name;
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
