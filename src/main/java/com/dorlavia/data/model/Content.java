/*
 * Base model for a content item, filled by Jackson from JSON, from a database cursor row in a
 * minimal or full form, or copied from another Content. Raw strings are turned into enums: "type"
 * into an ItemType by doItemType and "media_type" into a MediaType by doMediaType. Both set the
 * enum only while it is still null, so the first value derived stays. The creation time string is
 * converted to a timestamp when set, and the update timestamp is parsed lazily on first request.
 * The owning User is looked up by user id in the shared UserSession.
 */
package com.dorlavia.data.model;

import android.database.Cursor;

import com.dorlavia.data.UserSession;
import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.data.utils.Utils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Content extends TimestampedObject implements Serializable, Comparable<Content>
{
	public static final String     MEDIA_TYPE_EPISODE = "episode";
	public static final String     MEDIA_TYPE_MOVIE   = "movie";
	/**
	 * The capital letter has no effect, because doMediaType compares with equalsIgnoreCase.
	 */
	public static final String     MEDIA_TYPE_TRACK   = "Track";

	public enum ItemType
	{
		Folder, Video, Photo, Music, Caption, Playlist, Document, File
	}

	public enum MediaType
	{
		Track, Episode, Movie
	}

	@JsonProperty("allow_download_setting")
	protected boolean              mAllowDownloadSetting;

	@JsonProperty("can_change_permission")
	protected boolean              mCanChangePermission;

	@JsonProperty("comment_count")
	protected int                  mCommentCount;

	@JsonProperty("cron_sort_date")
	protected String               mCronSortDate;

	@JsonProperty("cron_sort_value")
	protected long                 mCronSortValue;

	@JsonProperty("created_at")
	protected String               mCreatedAt;

	/**
	 * Computed in setCreatedAt from mCreatedAt; it stays 0 when created_at is null or when the
	 * string is assigned to the field directly.
	 */
	protected long                 mCreatedAtTimestamp;

	@JsonProperty("custom_permissions_friend_ids")
	protected long[]               mCustomPermissionsFriendIds;

	@JsonProperty("download")
	protected DownloadObject       mDownloadObject;

	@JsonProperty("inherited_permission_type")
	protected String               mInheritedPermissionType;

	@JsonProperty("is_liked")
	protected boolean              mIsLiked;

	@JsonProperty("like_count")
	protected int                  mLikeCount;

	@JsonProperty("media_type")
	protected String               mMType;

	/**
	 * Not read from JSON; it comes from the cursor's "merged_at" column or from
	 * setMergedAtTimestamp.
	 */
	protected long                 mMergedAtTimestamp;

	protected MediaType            mMediaType;

	@JsonProperty("metadata")
	private Metadata               mMetadata;

	@JsonProperty("parent_id")
	protected long                 mParentId;

	@JsonProperty("permission_type")
	protected String               mPermissionType;

	@JsonProperty("title")
	protected String               mTitle;

	@JsonProperty("type")
	protected String               mType;

	/**
	 * Zero means not yet computed; getUpdatedAtTimestamp fills it on first call.
	 */
	protected long                 mUpdatedAtTimestamp;

	@JsonProperty("updated_at")
	protected String               mUpdatedAt;

	/**
	 * JSON "user_id" reaches this field through setUserId, which also resolves mUser.
	 */
	protected long                 mUserId;

	@JsonProperty("user")
	protected User                 mUser;

	/**
	 * Derived from mType by doItemType, or set directly through setItemType.
	 */
	private ItemType               mItemType;

	/**
	 * Copies only id, title, type, created-at string, user id, like count and liked flag. The
	 * created-at string is assigned directly, so the creation timestamp stays 0, and mMType is not
	 * copied, so doMediaType leaves the media type null.
	 */
	public Content(Content content)
	{
		super();
		this.mId = content.getId();
		this.mTitle = content.getTitle();
		this.mType = content.getType();
		this.mCreatedAt = content.getCreatedAt();
		this.mUserId = content.getUserId();
		this.mLikeCount = content.getLikeCount();
		this.mIsLiked = content.isLiked();
		this.generateUser();
		this.doItemType();
		this.doMediaType();
	}

	public Content()
	{
	}

	/**
	 * Reads a smaller set of columns than the full constructor and derives neither item type nor
	 * media type, so getItemType returns null for such objects. A null or closed cursor leaves
	 * every field at its default.
	 */
	public Content(Cursor cursor, boolean minimal)
	{
		if (cursor == null || cursor.isClosed()) { return; }

		this.mId = cursor.getLong(cursor.getColumnIndex("content_id"));
		this.mTitle = cursor.getString(cursor.getColumnIndex("title"));
		this.mType = cursor.getString(cursor.getColumnIndex("content_type"));
		this.mCreatedAt = cursor.getString(cursor.getColumnIndex("created_at"));
		this.mUserId = cursor.getLong(cursor.getColumnIndex("user_id"));
		this.mLikeCount = cursor.getInt(cursor.getColumnIndex("like_count"));
		this.mIsLiked = cursor.getInt(cursor.getColumnIndex("is_liked")) > 0;

		// A DownloadObject is always created, from the download_uri string, which is null when the
		// column is SQL NULL.
		this.mDownloadObject = new DownloadObject(cursor.getString(cursor.getColumnIndex("download_uri")));

		this.generateUser();
	}

	/**
	 * Full row form. A null or closed cursor leaves all defaults; otherwise every column listed
	 * below must exist in the row.
	 */
	public Content(Cursor cursor)
	{
		if (cursor == null || cursor.isClosed()) { return; }

		this.mId = cursor.getLong(cursor.getColumnIndex("content_id"));
		this.mTitle = cursor.getString(cursor.getColumnIndex("title"));
		this.mType = cursor.getString(cursor.getColumnIndex("content_type"));
		this.mPermissionType = cursor.getString(cursor.getColumnIndex("permission_type"));
		// Goes through setCreatedAt so the creation timestamp is computed, unlike in the minimal
		// constructor.
		this.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
		this.mUpdatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
		this.mMergedAtTimestamp = cursor.getLong(cursor.getColumnIndex("merged_at"));
		this.mCanChangePermission = cursor.getInt(cursor.getColumnIndex("can_change_permission")) > 0;
		this.mAllowDownloadSetting = cursor.getInt(cursor.getColumnIndex("allow_download_setting")) > 0;

		// friend ids are stored as a comma-separated list
		String ids = cursor.getString(cursor.getColumnIndex("custom_permissions_friend_ids"));
		if (ids != null && ids.length() > 0)
		{
			// The pattern also strips spaces around commas: "12, 34 ,56" gives [12, 34, 56]. Any
			// piece that is not a number makes Long.parseLong throw NumberFormatException. A null
			// or empty column leaves the array null.
			List<String> idList = Arrays.asList(ids.split("\\s*,\\s*"));
			this.mCustomPermissionsFriendIds = new long[idList.size()];
			for (int loop = 0; loop < idList.size(); loop++)
			{
				this.mCustomPermissionsFriendIds[loop] = Long.parseLong(idList.get(loop));
			}
		}

		this.mDownloadObject = new DownloadObject(cursor.getString(cursor.getColumnIndex("download_uri")));
		this.mUserId = cursor.getLong(cursor.getColumnIndex("user_id"));
		this.mParentId = cursor.getLong(cursor.getColumnIndex("parent_id"));

		this.mMType = cursor.getString(cursor.getColumnIndex("media_type"));
		this.mLikeCount = cursor.getInt(cursor.getColumnIndex("like_count"));
		this.mIsLiked = cursor.getInt(cursor.getColumnIndex("is_liked")) > 0;

		// These run last because each needs fields read above: the user needs mUserId, the item
		// type needs mType, and the media type needs mMType.
		this.generateUser();
		this.doItemType();
		this.doMediaType();
	}

	/**
	 * Compares titles ignoring case. A missing title sorts before any present title, and two
	 * missing titles compare as equal, so such items keep their order under a stable sort.
	 */
	@Override
	public int compareTo(Content lhs)
	{
		if (lhs == null) { return 0; }
		if (this.getTitle() == null || lhs.getTitle() == null)
		{
			return (this.getTitle() == null ? 0 : 1) - (lhs.getTitle() == null ? 0 : 1);
		}

		return this.getTitle().compareToIgnoreCase(lhs.getTitle());
	}

	/**
	 * Acts only while mItemType is null and mType is set, so a later setType does not change an
	 * item type already derived. Matching ignores case ("videocontent" gives Video), and any
	 * unrecognised string gives File.
	 */
	private void doItemType()
	{
		if (mItemType == null && this.mType != null)
		{
			if (this.mType.equalsIgnoreCase("ImageContent"))
			{
				mItemType = ItemType.Photo;
			}
			else if (this.mType.equalsIgnoreCase("CollectionContent"))
			{
				mItemType = ItemType.Folder;
			}
			else if (this.mType.equalsIgnoreCase("VideoContent"))
			{
				mItemType = ItemType.Video;
			}
			else if (this.mType.equalsIgnoreCase("AudioContent"))
			{
				mItemType = ItemType.Music;
			}
			else if (this.mType.equalsIgnoreCase("CaptionContent"))
			{
				mItemType = ItemType.Caption;
			}
			else if (this.mType.equalsIgnoreCase("PlaylistContent"))
			{
				mItemType = ItemType.Playlist;
			}
			else if (this.mType.equalsIgnoreCase("DocumentContent"))
			{
				mItemType = ItemType.Document;
			}
			else
			{
				mItemType = ItemType.File;
			}
		}
	}

	/**
	 * Static form of the same mapping used by doItemType. A null argument throws
	 * NullPointerException when equalsIgnoreCase is called on it.
	 */
	public static ItemType getItemTypeFor(String type)
	{
		if (type.equalsIgnoreCase("ImageContent"))
		{
			return ItemType.Photo;
		}
		else if (type.equalsIgnoreCase("CollectionContent"))
		{
			return ItemType.Folder;
		}
		else if (type.equalsIgnoreCase("VideoContent"))
		{
			return ItemType.Video;
		}
		else if (type.equalsIgnoreCase("AudioContent"))
		{
			return ItemType.Music;
		}
		else if (type.equalsIgnoreCase("CaptionContent"))
		{
			return ItemType.Caption;
		}
		else if (type.equalsIgnoreCase("PlaylistContent"))
		{
			return ItemType.Playlist;
		}
		else if (type.equalsIgnoreCase("DocumentContent"))
		{
			return ItemType.Document;
		}
		else
		{
			return ItemType.File;
		}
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

	public String getType()
	{
		return this.mType;
	}

	@JsonProperty("type")
	public void setType(String mType)
	{
		this.mType = mType;
		this.doItemType();
	}

	public String getTitle()
	{
		return this.mTitle;
	}

	public void setTitle(String mTitle)
	{
		this.mTitle = mTitle;
	}

	public boolean isAllowDownloadSetting()
	{
		return this.mAllowDownloadSetting;
	}

	public void setAllowDownloadSetting(boolean mAllowDownloadSetting)
	{
		this.mAllowDownloadSetting = mAllowDownloadSetting;
	}

	public String getPermissionType()
	{
		return this.mPermissionType;
	}

	public void setPermissionType(String mPermissionType)
	{
		this.mPermissionType = mPermissionType;
	}

	public String getCreatedAt()
	{
		return this.mCreatedAt;
	}

	/**
	 * A null string leaves the previous timestamp in place rather than resetting it to 0.
	 */
	@JsonProperty("created_at")
	public void setCreatedAt(String mCreatedAt)
	{
		this.mCreatedAt = mCreatedAt;
		if (this.mCreatedAt != null)
		{
			this.mCreatedAtTimestamp = Utils.getTimestamp(this.mCreatedAt);
		}
	}

	public long getUserId()
	{
		return this.mUserId;
	}

	/**
	 * generateUser fills mUser only while it is null, so changing the id after a user is resolved
	 * keeps the earlier User object.
	 */
	@JsonProperty("user_id")
	public void setUserId(long mUserId)
	{
		this.mUserId = mUserId;
		this.generateUser();
	}

	public long getParentId()
	{
		return this.mParentId;
	}

	public ItemType getItemType()
	{
		return this.mItemType;
	}

	public void setItemType(ItemType mItemType)
	{
		this.mItemType = mItemType;
	}

	public void setMediaType(MediaType mediaType)
	{
		this.mMediaType = mediaType;
	}

	public String getMType()
	{
		return this.mMType;
	}

	public MediaType getMediaType()
	{
		return this.mMediaType;
	}

	/**
	 * Goes through doMediaType, which leaves an already set MediaType untouched and leaves it null
	 * for strings it does not recognise.
	 */
	@JsonProperty("media_type")
	public void setMediaType(String mMType)
	{
		this.mMType = mMType;
		this.doMediaType();
	}

	public String getUpdatedAt()
	{
		return this.mUpdatedAt;
	}

	public long[] getCustomPermissionsFriendIds()
	{
		return this.mCustomPermissionsFriendIds;
	}

	public String getInheritedPermissionType()
	{
		return this.mInheritedPermissionType;
	}

	public boolean isCanChangePermission()
	{
		return this.mCanChangePermission;
	}

	public long getCronSortValue()
	{
		return this.mCronSortValue;
	}

	public String getCronSortDate()
	{
		return this.mCronSortDate;
	}

	public DownloadObject getDownloadObject()
	{
		return this.mDownloadObject;
	}

	public void setDownloadObject(DownloadObject mDownloadObject)
	{
		this.mDownloadObject = mDownloadObject;
	}

	/**
	 * Checks the session cache first. Only when the cache has no user for mUserId does it fall
	 * back to the stored mUser, and it then overwrites mUserId with that user's id.
	 */
	public User getUser()
	{
		User user = UserSession.sharedInstance().getUser(this.mUserId);
		if (user == null && this.mUser != null)
		{
			user = this.mUser;
			this.mUserId = this.mUser.getId();
		}
		return user;
	}

	/**
	 * Plain session lookup that ignores this object's own user fields.
	 */
	public User getUser(long userId)
	{
		return UserSession.sharedInstance().getUser(userId);
	}

	/**
	 * Case-insensitive: "track", "EPISODE" and "Movie" map to Track, Episode and Movie. Any other
	 * string, or a MediaType that is already set, leaves mMediaType as it is.
	 */
	protected void doMediaType()
	{
		if (this.mMType != null && this.mMediaType == null)
		{
			if (this.mMType.equalsIgnoreCase(Content.MEDIA_TYPE_TRACK))
			{
				this.mMediaType = MediaType.Track;
			}
			else if (this.mMType.equalsIgnoreCase(Content.MEDIA_TYPE_EPISODE))
			{
				this.mMediaType = MediaType.Episode;
			}
			else if (this.mMType.equalsIgnoreCase(Content.MEDIA_TYPE_MOVIE))
			{
				this.mMediaType = MediaType.Movie;
			}
		}
	}

	public long getCreatedAtTimestamp()
	{
		return this.mCreatedAtTimestamp;
	}

	/**
	 * Parses the string only while the cached value is 0, so a parse result of 0 is parsed again
	 * on each call.
	 */
	public long getUpdatedAtTimestamp()
	{
		if (this.mUpdatedAtTimestamp == 0 && this.mUpdatedAt != null)
		{
			this.mUpdatedAtTimestamp = Utils.getTimestamp(this.mUpdatedAt);
		}
		return this.mUpdatedAtTimestamp;
	}

	public boolean isLiked()
	{
		return this.mIsLiked;
	}

	public int getLikeCount()
	{
		return this.mLikeCount;
	}

	@Override
	public long getMergedAtTimestamp()
	{
		return this.mMergedAtTimestamp;
	}

	@Override
	public void setMergedAtTimestamp(long mergedAtTimestamp)
	{
		this.mMergedAtTimestamp = mergedAtTimestamp;
	}

	/**
	 * Items with no positive id fall back to the superclass equals; otherwise equality is an id
	 * match with any Content.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(o == null || this == null || this.getId() <= 0)
		{
			return super.equals(o);
		}

		return o instanceof Content && ((Content)o).getId() == this.getId();
	}

	/**
	 * A null list gives an empty array; ids keep list order and duplicates are kept.
	 */
	public static long[] getIds(ArrayList<? extends Content> ObjectList)
	{
		if (ObjectList == null) { return new long[0]; }

		long idList[] = new long[ObjectList.size()];

		for (int loop = 0; loop < ObjectList.size(); loop++)
		{
			idList[loop] = ObjectList.get(loop).getId();
		}

		return idList;
	}

	/**
	 * Keeps only MediaContent instances, in their original order: [plain item, MediaContent with
	 * id 5] gives [5]. A null list gives an empty array.
	 */
	public static long[] getMediaContentIds(ArrayList<? extends Content> ObjectList)
	{
		if (ObjectList == null) { return new long[0]; }

		ArrayList<MediaContent> mediaObjectList = new ArrayList<>();
		for (int i = 0; i < ObjectList.size(); i++)
		{
			if (ObjectList.get(i) instanceof MediaContent)
			{
				mediaObjectList.add((MediaContent)ObjectList.get(i));
			}
		}

		long idList[] = new long[mediaObjectList.size()];

		for (int loop = 0; loop < mediaObjectList.size(); loop++)
		{
			idList[loop] = mediaObjectList.get(loop).getId();
		}

		return idList;
	}

	/**
	 * Resolves mUser from the session only while it is null, so a failed lookup is retried on the
	 * next call and a found user is never replaced.
	 */
	private void generateUser()
	{
		if (this.mUser == null)
		{
			this.mUser = UserSession.sharedInstance().getUser(this.mUserId);
		}
	}
}
