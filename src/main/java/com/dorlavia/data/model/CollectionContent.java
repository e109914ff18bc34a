/*
 * Extends Content with a container type, image and video counts and cover thumbnails, filled from
 * JSON or, after Content's full cursor constructor has run, from three further cursor columns. The
 * three counts start at -1, so -1 means neither source supplied a value.
 */
package com.dorlavia.data.model;

import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionContent extends Content implements Serializable
{
	/**
	 * These values are compared with mContainerType, which holds the raw JSON or cursor integer.
	 */
	public static final int CONTAINER_TYPE_MOVIES = 1;
	public static final int CONTAINER_TYPE_PHOTOS = 0;
	public static final int CONTAINER_TYPE_TVSHOW = 2;

	@JsonProperty("container_type")
	private int mContainerType = -1;

	@JsonProperty("count_images")
	private int mCountImages = -1;

	@JsonProperty("count_videos")
	private int mCountVideos = -1;

	@JsonProperty("cover_thumbs")
	private ArrayList<Thumbs> mCoverThumbs;

	/**
	 * Neither JSON nor the cursor fills this; it is set only through setGalleryThumbUri.
	 */
	protected String mGalleryThumbUri;

	public CollectionContent()
	{
		super();
	}

	public CollectionContent(Cursor cursor)
	{
		// Runs Content's full cursor constructor first, so content id, type and the derived item
		// and media types are set before the three container columns are read.
		super(cursor);

		this.mContainerType = cursor.getInt(cursor.getColumnIndex("container_type"));
		this.mCountImages = cursor.getInt(cursor.getColumnIndex("count_images"));
		this.mCountVideos = cursor.getInt(cursor.getColumnIndex("count_videos"));
	}

	public String getGalleryThumbUri()
	{
		return this.mGalleryThumbUri;
	}

	public void setGalleryThumbUri(String mGalleryThumbUri)
	{
		this.mGalleryThumbUri = mGalleryThumbUri;
	}

	public ArrayList<Thumbs> getCoverThumbs()
	{
		return this.mCoverThumbs;
	}

	public int getContainerType()
	{
		return this.mContainerType;
	}

	public int getCountImages()
	{
		return this.mCountImages;
	}

	public int getCountVideos()
	{
		return this.mCountVideos;
	}
}
