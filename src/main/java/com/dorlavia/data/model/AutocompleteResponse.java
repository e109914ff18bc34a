/*
 * Base for autocomplete search results. It holds cast, genres and friends from the JSON response,
 * plus a query string that the caller sets. Friends arrive as counts, and parseFriends turns them
 * into users from the current session when Jackson calls it. Subclasses add their own result lists
 * and extend isEmpty.
 */
package com.dorlavia.data.model;

import com.dorlavia.data.UserSession;
import com.dorlavia.data.database.tables.TimestampedObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AutocompleteResponse extends TimestampedObject implements Serializable
{
	@JsonProperty("cast")
	protected ArrayList<CastPeople> mCast;
	/**
	 * Has no field-level JSON binding; it is filled by parseFriends during deserialization or by
	 * setFriends.
	 */
	protected ArrayList<User> mFriends;
	@JsonProperty("genres")
	protected ArrayList<Genre> mGenres;

	protected String mQuery;

	// Resolves the friend counts from the response to the session's known users
	@JsonProperty("friends")
	protected void parseFriends(ArrayList<FriendsCount> friends)
	{
		// A null or empty input leaves mFriends as it was, which is null on a fresh object.
		if (friends != null && friends.size() > 0)
		{
			mFriends = new ArrayList<User>(friends.size());
			for (FriendsCount friendsCount : friends)
			{
				// Null entries and entries with a count of zero or less are skipped, so [count 3,
				// count 0, null] yields one user. The list's initial capacity may therefore exceed
				// its final size.
				if (friendsCount == null || friendsCount.getCount() <= 0)
				{
					continue;
				}
				// Users are looked up by id in the shared session instance rather than taken from
				// the response, so the result depends on that session's state at parse time.
				User user = UserSession.sharedInstance().getUser(friendsCount.getUser().getId());
				mFriends.add(user);
			}
		}
	}

	public ArrayList<CastPeople> getCast()
	{
		return mCast;
	}

	public void setCast(ArrayList<CastPeople> cast)
	{
		mCast = cast;
	}

	public ArrayList<User> getFriends()
	{
		return mFriends;
	}

	public void setFriends(ArrayList<User> friends)
	{
		mFriends = friends;
	}

	public ArrayList<Genre> getGenres()
	{
		return mGenres;
	}

	public void setGenres(ArrayList<Genre> genres)
	{
		mGenres = genres;
	}

	public String getQuery()
	{
		return mQuery;
	}

	public void setQuery(String query)
	{
		mQuery = query;
	}

	/**
	 * True when cast, genres and friends are each null or empty. The query is not considered.
	 */
	public boolean isEmpty()
	{
		return (mCast == null || mCast.size() == 0) && (mGenres == null || mGenres.size() == 0) && (mFriends == null || mFriends.size() == 0);
	}
}
