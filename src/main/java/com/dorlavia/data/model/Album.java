/*
 * Holds one album, filled either by Jackson from a JSON object or from the current row of a
 * database cursor. The annotations map JSON keys to fields. The cursor constructor reads named
 * columns and also sets the inherited merged-at timestamp. Neither path fills the thumbnail URIs,
 * download state or track list; those are set afterwards through their setters. Friend owners are
 * stored in the database as a comma-separated string and become a long array here.
 */
package com.dorlavia.data.model;

import android.database.Cursor;

import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.download.DownloadHelper;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unknown JSON keys are skipped instead of failing deserialization, so extra keys in the input are
 * ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Album extends TimestampedObject implements Serializable
{
    protected String mFullThumbUri;
    protected String mGalleryThumbUri;

	@JsonProperty("id")
	private long mId;
	@JsonProperty("name")
	private String mTitle;
	@JsonProperty("release_date")
	private String mReleaseDate;
	@JsonProperty("cover")
	private String mCover;
	@JsonProperty("covers")
	private ArrayList<Thumb> mSleeves;
	@JsonProperty("track_count")
	private int mTrackCount;

	@JsonProperty("is_liked")
	private boolean mIsLiked;
	@JsonProperty("is_owned")
	private boolean mIsOwner;
	@JsonProperty("friend_owner_ids")
	private long[] mFriendOwnerIds;

	@JsonProperty("artist_id")
	private long mArtistId;
	@JsonProperty("artist")
	private Artist mArtist;

	protected DownloadHelper.DownloadState mDownloadState;

    private ArrayList<Track> mTracks;

	public Album()
	{
	}

	/**
	 * Reads only the cursor's current row, so the caller must position the cursor first. A null or
	 * closed cursor leaves every field at its default.
	 */
	public Album(Cursor cursor)
	{
		if (cursor != null && !cursor.isClosed())
		{
			mId = cursor.getLong(cursor.getColumnIndex("album_id"));
			mArtistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
			mTitle = cursor.getString(cursor.getColumnIndex("album_name"));
			mReleaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
			mCover = cursor.getString(cursor.getColumnIndex("sleeve_external_url"));
			mTrackCount = cursor.getInt(cursor.getColumnIndex("track_count"));
			mMergedAtTimestamp = cursor.getInt(cursor.getColumnIndex("merged_at"));
			// Any positive stored value counts as owned, so 1 and 2 both give true and 0 gives
			// false.
			mIsOwner = (cursor.getInt(cursor.getColumnIndex("is_own")) > 0);

			// Stored as a comma-separated list of user ids
			String friendIds = cursor.getString(cursor.getColumnIndex("friend_owner_ids"));
			// A null or empty column leaves mFriendOwnerIds null rather than an empty array, so
			// readers must check for null.
			if (friendIds != null && friendIds.length() > 0)
			{
				// The regex also drops spaces around each comma, so "12, 34 ,56" gives 12, 34 and
				// 56. split discards trailing empty pieces, but any non-numeric piece makes
				// Long.parseLong throw.
				List<String> friends = Arrays.asList(friendIds.split("\\s*,\\s*"));
				mFriendOwnerIds = new long[friends.size()];

				for (int i=0; i<friends.size(); ++i)
				{
					mFriendOwnerIds[i] = Long.parseLong(friends.get(i));
				}
			}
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

    public String getFullThumbUri()
    {
        return mFullThumbUri;
    }

    public void setFullThumbUri(String value)
    {
        mFullThumbUri = value;
    }

	@Override
	public long getId()
	{
		return mId;
	}

	public void setId(long id)
	{
		mId = id;
	}

	/**
	 * A JSON object may carry the id under "album_id" as well as "id". Both write mId, so
	 * whichever is read later wins.
	 */
	@JsonProperty("album_id")
	public void setAlbumId(long id)
	{
		mId = id;
	}

	public long getArtistId()
	{
		return mArtistId;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public String getReleaseDate()
	{
		return mReleaseDate;
	}

	public String getCover()
	{
		return mCover;
	}

	public int getTrackCount()
	{
		return mTrackCount;
	}

	public ArrayList<Thumb> getSleeves()
	{
		return mSleeves;
	}

	public void setSleeves(ArrayList<Thumb> sleeves)
	{
		mSleeves = sleeves;
	}

	public Artist getArtist()
	{
		return mArtist;
	}

	public void setArtist(Artist artist)
	{
		mArtist = artist;
	}

	public boolean isOwner()
	{
		return mIsOwner;
	}

    public long[] getFriendOwnerIds()
    {
        return mFriendOwnerIds;
    }

	public DownloadHelper.DownloadState getDownloadState()
	{
		return mDownloadState;
	}

	public void setDownloadState(DownloadHelper.DownloadState downloadState)
    {
		mDownloadState = downloadState;
	}

    public ArrayList<Track> getTracks()
    {
        return mTracks;
    }

    public void setTracks(ArrayList<Track> tracks)
    {
        mTracks = tracks;
    }
}
