/*
 * Holds the record of one downloadable item: its content and download ids, remote and local
 * locations, title, type, state, extension, finish time, and the kind and ids of its parent. The
 * first constructor builds a new item from what the caller knows before any download row exists.
 * The cursor constructor rebuilds an item from a stored row by reading named columns. Setters let
 * the download code fill in the row id, local path, state and download id as the item moves along.
 */
package com.dorlavia.data.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

public class DownloadContentObject implements Serializable {

    /**
     * The cursor constructor reads this from the same download_content_id column as mContentId, so
     * a rebuilt item starts with both values equal.
     */
    private long mId;
    private long mDownloadId;
    private long mContentId;
    private long mParentContentId;
    private String mType;
    private String mRemoteUrl;
    private String mLocalUrl;
    private int mState;
    private String mTitle;

    /**
     * Read from download_finished_time. The class has no setter for it, so it gets a value only
     * from a cursor.
     */
    private long mDownloadEndTimestamp;

    private String mExtension;

    private long mParentDownloadId;

    /**
     * Null when the stored parent type is negative.
     */
    private DownloadParentType mParentType;

    private ArrayList<DownloadContentObject> mDownloadContentObjects;

    /**
     * The row id, download id, local path, state, extension and parent download fields keep their
     * defaults (0 or null) until setters or storage supply them.
     */
    public DownloadContentObject(long contentId, String remoteUrl, String title, String type, long parentContentId) {
        mContentId = contentId;
        mRemoteUrl = remoteUrl;
        mTitle = title;
        mType = type;
        mParentContentId = parentContentId;
    }

    /**
     * The cursor must already be positioned on a row that has every named column.
     */
    public DownloadContentObject(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex("download_content_id"));

        mContentId = cursor.getLong(cursor.getColumnIndex("download_content_id"));
        mRemoteUrl = cursor.getString(cursor.getColumnIndex("download_url_remote"));
        mLocalUrl = cursor.getString(cursor.getColumnIndex("download_url_local"));
        mTitle = cursor.getString(cursor.getColumnIndex("download_title"));
        mState = cursor.getInt(cursor.getColumnIndex("download_state"));
        mType = cursor.getString(cursor.getColumnIndex("download_type"));
        mDownloadId = cursor.getLong(cursor.getColumnIndex("download_id"));
        mExtension = cursor.getString(cursor.getColumnIndex("download_ext"));
        mParentContentId = cursor.getLong(cursor.getColumnIndex("download_parent_id"));
        mParentDownloadId = cursor.getLong(cursor.getColumnIndex("download_parent_download_id"));
        int parentType = cursor.getInt(cursor.getColumnIndex("download_parent_type"));
        // The stored int is treated as a position in DownloadParentType: 0 Movie, 1 TVShow, 2
        // Album, 3 Playlist, so a stored 2 gives Album. A negative value leaves the type null.
        if(parentType >= 0) {
            mParentType = DownloadParentType.values()[parentType];
        } else {
            mParentType = null;
        }
        mDownloadEndTimestamp = cursor.getLong(cursor.getColumnIndex("download_finished_time"));
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getRemoteUrl() {
        return mRemoteUrl;
    }

    public String getLocalUrl() {
        return mLocalUrl;
    }

    public void setLocalUrl(String localUrl) {
        mLocalUrl = localUrl;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public long getDownloadId() {
        return mDownloadId;
    }

    public void setDownloadId(long downloadId) {
        mDownloadId = downloadId;
    }

    public long getContentId() {
        return mContentId;
    }

    public void setContentId(long contentId) {
        mContentId = contentId;
    }

    public String getExtension() {
        return mExtension;
    }

    public void setExtension(String extension) {
        mExtension = extension;
    }

    public long getParentContentId() {
        return mParentContentId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public long getParentDownloadId() {
        return mParentDownloadId;
    }

    public void setParentDownloadId(long parentDownloadId) {
        mParentDownloadId = parentDownloadId;
    }

    public DownloadParentType getParentType() {
        return mParentType;
    }

    public void setParentType(DownloadParentType parentType) {
        mParentType = parentType;
    }

    public long getDownloadEndTimestamp() {
        return mDownloadEndTimestamp;
    }

    /**
     * The cursor constructor maps stored ints to these constants by position, so reordering or
     * inserting constants changes how existing rows are read.
     */
    public enum DownloadParentType {

        Movie,
        TVShow,
        Album,
        Playlist

    }
}
