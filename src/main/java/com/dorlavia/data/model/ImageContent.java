/*
 * A media item whose JSON may carry a download_thumbnails list in addition to the thumbnails
 * MediaContent handles. When it is rebuilt from storage, the superclass reads the row first, and
 * the download thumbnails are then looked up in ThumbnailsDownloadContentTable by that row's id.
 */
package com.dorlavia.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.database.tables.ThumbnailsDownloadContentTable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageContent extends MediaContent {

    @JsonProperty("download_thumbnails")
    private ArrayList<Thumb> mDownloadThumbnail;

    public ImageContent() {
        super();
    }

    public ImageContent(Cursor cursor, SQLiteDatabase db) {
        super(cursor, db);
        // getId() has a value here because super(cursor, db) has already read the row.
        mDownloadThumbnail = ThumbnailsDownloadContentTable.getThumbnails(getId(), db);
    }
}
