/*
 * Holds only names; DownloadPlaylistTable uses them for a reference in its schema.
 */
package com.dorlavia.data.database.tables;

public class DownloadTrackTable {

    public static final String CONTENT_ID = "content_id";
    public static final String DOWNLOAD_CONTENT_ID = "download_content_id";
    public static final String DOWNLOAD_TRACK_TABLE = "download_content_table";
}
