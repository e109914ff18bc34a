/*
 * Holds one artist, filled by Jackson from JSON or from the current row of a database cursor. The
 * id and merged-at timestamp are fields inherited from the superclass rather than declared here.
 * The cursor does not supply the cover images, album list, gallery thumbnail or download state;
 * these come from JSON or from setters. The nested album list lets one JSON object carry the
 * artist's albums.
 */
package com.dorlavia.data.model;

import android.database.Cursor;

import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.download.DownloadHelper;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Artist extends TimestampedObject implements Serializable
{
	@JsonProperty("name")
	private String mName;

	@JsonProperty("track_count")
	private int mTrackCount;
	@JsonProperty("album_count")
	private int mAlbumCount;

	@JsonProperty("is_owned")
	private boolean mIsOwner;

	@JsonProperty("description")
	private String mDescription;

	@JsonProperty("cover")
	private String mCover;

	@JsonProperty("covers")
	private ArrayList<Thumb> mImages;

	@JsonProperty("albums")
	private ArrayList<Album> mAlbums;

    /**
     * Set only through setGalleryThumbUri; neither constructor fills it.
     */
    protected String mGalleryThumbUri;

	protected DownloadHelper.DownloadState mDownloadState;

	public Artist()
	{
	}

	/**
	 * Reads the cursor's current row only. A null or closed cursor leaves all fields at their
	 * defaults. Column names differ from the JSON keys, for example "artist_name" here versus
	 * "name" in JSON.
	 */
	public Artist(Cursor cursor)
	{
		if (cursor != null && !cursor.isClosed())
		{
			mId = cursor.getLong(cursor.getColumnIndex("artist_id"));
			mName = cursor.getString(cursor.getColumnIndex("artist_name"));
			mTrackCount = cursor.getInt(cursor.getColumnIndex("track_count"));
			mAlbumCount = cursor.getInt(cursor.getColumnIndex("album_count"));
			mMergedAtTimestamp = cursor.getInt(cursor.getColumnIndex("merged_at"));
			// Any positive stored value means owned, and 0 means not owned.
			mIsOwner = (cursor.getInt(cursor.getColumnIndex("is_own")) > 0);
			mDescription = cursor.getString(cursor.getColumnIndex("description"));
			mCover = cursor.getString(cursor.getColumnIndex("cover"));
		}
	}

    public String getGalleryThumbUri()
    {
        return mGalleryThumbUri;
    }

    public void setGalleryThumbUri(String value)
    {
        mGalleryThumbUri = value;
    }

	/**
	 * No field in this class declares the id, so the annotation on this getter and on setId binds
	 * the inherited id to the "id" key for writing and reading JSON.
	 */
	@Override
	@JsonProperty("id")
	public long getId()
	{
		return mId;
	}

	@JsonProperty("id")
	public void setId(long id)
	{
		mId = id;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public int getTrackCount()
	{
		return mTrackCount;
	}

	public int getAlbumCount()
	{
		return mAlbumCount;
	}

	public ArrayList<Thumb> getImages()
	{
		return mImages;
	}

	public void setImages(ArrayList<Thumb> images)
	{
		mImages = images;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription(String description)
	{
		mDescription = description;
	}

	public ArrayList<Album> getAlbums()
	{
		return mAlbums;
	}

	public void setAlbums(ArrayList<Album> albums)
	{
		mAlbums = albums;
	}

	public boolean isOwner()
	{
		return mIsOwner;
	}

	public DownloadHelper.DownloadState getDownloadState()
	{
		return mDownloadState;
	}

	public void setDownloadState(DownloadHelper.DownloadState downloadState)
	{
		mDownloadState = downloadState;
	}

	public void setAlbumCount(int albumCount)
	{
		mAlbumCount = albumCount;
	}

	public String getCover()
	{
		return mCover;
	}

	public void setCover(String cover)
	{
		mCover = cover;
	}

}
