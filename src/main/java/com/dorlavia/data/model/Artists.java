/*
 * Wraps a list response of artists with the friends and genres sent alongside them. Jackson fills
 * each list from its JSON key and ignores unknown keys.
 */
package com.dorlavia.data.model;

import com.dorlavia.data.database.tables.TimestampedObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Artists extends TimestampedObject implements Serializable
{
	@JsonProperty("artists")
	private ArrayList<Artist> mArtists;
	@JsonProperty("friends")
	private ArrayList<User> mFriends;
	@JsonProperty("genres")
	private ArrayList<Genre> mGenres;

	public ArrayList<Artist> getArtists()
	{
		return mArtists;
	}

	public void setArtists(ArrayList<Artist> artists)
	{
		mArtists = artists;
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

	/**
	 * Returns artist ids in list order, so ids 3, 5 and 8 give {3, 5, 8}. A null list yields a
	 * zero-length array, never null, so callers need no null check before looping.
	 */
	public static long[] getIds(ArrayList<Artist> artists)
	{
		long[] ids;
		if (artists == null)
		{
			ids = new long[0];
		}
		else
		{
			ids = new long[artists.size()];
			for (int i = 0; i < artists.size(); ++i)
			{
				ids[i] = artists.get(i).getId();
			}
		}
		return ids;
	}
}
