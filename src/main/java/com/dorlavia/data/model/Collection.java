/*
 * Holds one collection of media items (movie, show or track type), filled either by Jackson from
 * JSON through the annotated fields and setOwnerIds, or from one database cursor row whose column
 * names start with "collection_". The type enum is never read from JSON here; it comes from the
 * cursor, from setCollectionType, or from getCollectionTypeForString mapping a metadata "type"
 * string. The numeric id is the identity used by equals and getIds.
 */
package com.dorlavia.data.model;

import android.database.Cursor;

import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.download.DownloadHelper.DownloadState;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Collection extends TimestampedObject implements Serializable
{
	public static final String MOVIE = "movie";

	public static final String SHOW  = "show";

	public static final String TRACK = "track";

	public enum CollectionType
	{
		Movie, Show, Track
	}

	@JsonProperty("covers")
	private ArrayList<String> mCovers;

	@JsonProperty("duration")
	private long mDuration;

	@JsonProperty("id")
	private long mId;

	@JsonProperty("is_liked")
	private boolean mIsLiked;

	@JsonProperty("is_owned")
	private boolean mIsOwned;

	@JsonProperty("item_count")
	private int mItemCount;

	@JsonProperty("name")
	private String mName;

	/**
	 * Has no JSON annotation of its own; JSON fills it only through setOwnerIds, and the cursor
	 * constructor reads it directly.
	 */
	private long mOwnerId;

	private CollectionType mCollectionType;

	/**
	 * Neither the cursor constructor nor any JSON annotation fills this, so it stays null until
	 * setDownloadState is called.
	 */
	protected DownloadState mDownloadState;

	public Collection()
	{
	}

	/**
	 * A null or closed cursor returns at once and leaves every field at its default (ids 0, flags
	 * false, type null). Integer flag columns count as true only when greater than zero.
	 */
	public Collection(Cursor cursor)
	{
		if (cursor == null || cursor.isClosed()) { return; }

		this.mId = cursor.getLong(cursor.getColumnIndex("collection_id"));
		this.mName = cursor.getString(cursor.getColumnIndex("collection_title"));
		this.mIsOwned = cursor.getInt(cursor.getColumnIndex("collection_is_own")) > 0;
		this.mOwnerId = cursor.getLong(cursor.getColumnIndex("collection_owner_id"));
		this.mIsLiked = cursor.getInt(cursor.getColumnIndex("collection_is_liked")) > 0;
		this.mItemCount = cursor.getInt(cursor.getColumnIndex("collection_item_count"));
		this.mDuration = cursor.getLong(cursor.getColumnIndex("collection_duration"));
		// the type column holds the enum ordinal
		this.mCollectionType = CollectionType.values()[cursor.getInt(cursor.getColumnIndex("collection_type"))];
	}

	public CollectionType getCollectionType()
	{
		return this.mCollectionType;
	}

	public void setCollectionType(CollectionType mCollectionType)
	{
		this.mCollectionType = mCollectionType;
	}

	public long getDuration()
	{
		return this.mDuration;
	}

	public void setDuration(long mDuration)
	{
		this.mDuration = mDuration;
	}

	@Override
	public long getId()
	{
		return this.mId;
	}

	public void setId(long mId)
	{
		this.mId = mId;
	}

	public boolean isLiked()
	{
		return this.mIsLiked;
	}

	public void setIsLiked(boolean mIsLiked)
	{
		this.mIsLiked = mIsLiked;
	}

	public boolean isOwned()
	{
		return this.mIsOwned;
	}

	public void setIsOwned(boolean mIsOwned)
	{
		this.mIsOwned = mIsOwned;
	}

	public int getItemCount()
	{
		return this.mItemCount;
	}

	public void setItemCount(int mItemCount)
	{
		this.mItemCount = mItemCount;
	}

	public String getName()
	{
		return this.mName;
	}

	public void setName(String mName)
	{
		this.mName = mName;
	}

	public long getOwnerId()
	{
		return this.mOwnerId;
	}

	public void setOwnerId(long mOwnerId)
	{
		this.mOwnerId = mOwnerId;
	}

	/**
	 * Only the first id of the JSON array is kept, so [7, 9] sets the owner to 7. A null or empty
	 * array leaves the current owner id unchanged.
	 */
	@JsonProperty("owner_ids")
	public void setOwnerIds(long[] ids)
	{
		if (ids != null && ids.length > 0)
		{
			this.mOwnerId = ids[0];
		}
	}

	public ArrayList<String> getCovers()
	{
		return this.mCovers;
	}

	public void setCovers(ArrayList<String> mCovers)
	{
		this.mCovers = mCovers;
	}

	public DownloadState getDownloadState()
	{
		return this.mDownloadState;
	}

	public void setDownloadState(DownloadState mType)
	{
		this.mDownloadState = mType;
	}

	/**
	 * Matching ignores case, so "Movie" or "MOVIE" both give Movie. A null map, a missing "type"
	 * key or any other string such as "album" returns null.
	 */
	public static CollectionType getCollectionTypeForString(Map<String, String> metadata)
	{
		CollectionType collectionType = null;
		String type = null;
		if (metadata != null && metadata.get("type") != null)
		{
			type = metadata.get("type");
			if (type.equalsIgnoreCase(Collection.MOVIE))
			{
				collectionType = CollectionType.Movie;
			}
			else if (type.equalsIgnoreCase(Collection.SHOW))
			{
				collectionType = CollectionType.Show;
			}
			else if (type.equalsIgnoreCase(Collection.TRACK))
			{
				collectionType = CollectionType.Track;
			}
		}
		return collectionType;
	}

	@Override
	public boolean equals(Object o)
	{
		// Objects with no positive id fall back to the superclass equals; otherwise two
		// collections are equal exactly when their ids match.
		if(o == null || this == null || this.getId() <= 0)
		{
			return super.equals(o);
		}

		return o instanceof Collection && ((Collection)o).getId() == this.getId();
	}

	/**
	 * A null list gives an empty array; otherwise ids come out in list order with duplicates kept.
	 */
	public static long[] getIds(ArrayList<? extends Collection> ObjectList)
	{
		if (ObjectList == null) { return new long[0]; }

		long idList[] = new long[ObjectList.size()];

		for (int loop = 0; loop < ObjectList.size(); loop++)
		{
			idList[loop] = ObjectList.get(loop).getId();
		}

		return idList;
	}
}
