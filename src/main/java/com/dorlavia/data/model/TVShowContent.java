/*
 * Extends video content with show metadata, read from JSON "media_metadata" or built from a cursor
 * row plus the database.
 */
package com.dorlavia.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties (ignoreUnknown = true)
public class TVShowContent extends VideoContent
{
	@JsonProperty("media_metadata")
	protected MediaMetadataShow mMediaMetadata;

	public TVShowContent() {}

	public TVShowContent(Cursor contentRow, SQLiteDatabase db)
	{
		super(contentRow, db);

		// The base constructor runs first. With a closed or null database the metadata stays null,
		// which TVShow.getPlayingPosition then dereferences.
		if(db == null || !db.isOpen()) return;

		mMediaMetadata = new MediaMetadataShow(contentRow, db, getId());
	}

	@JsonProperty ("media_metadata")
	public MediaMetadataShow getMediaMetadata ()
	{
		return mMediaMetadata;
	}

	@JsonProperty ("media_metadata")
	public void setMediaMetadata (MediaMetadataShow mediaMetadata)
	{
		this.mMediaMetadata = mediaMetadata;
	}
}
