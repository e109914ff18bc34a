/*
 * Wraps a list response that carries albums together with the genres and friends sent alongside
 * them. Jackson fills the three lists from their JSON keys and skips unknown keys.
 */
package com.dorlavia.data.model;

import com.dorlavia.data.database.tables.TimestampedObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Albums extends TimestampedObject implements Serializable
{
	@JsonProperty("albums")
	private ArrayList<Album> mAlbums;
	@JsonProperty("genres")
	private ArrayList<Genre> mGenres;
	@JsonProperty("friends")
	private ArrayList<User> mFriends;

	public ArrayList<Album> getAlbums()
	{
		return mAlbums;
	}

	public void setAlbums(ArrayList<Album> albums)
	{
		mAlbums = albums;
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
	 * Collects the album ids in list order, so albums with ids 7 and 9 give {7, 9}. A null list
	 * gives an empty array instead of null, so callers can iterate the result without a null
	 * check.
	 */
	public static long[] getIds(ArrayList<Album> albums)
	{
		long[] ids;
		if (albums == null)
		{
			ids = new long[0];
		}
		else
		{
			ids = new long[albums.size()];
			for (int i = 0; i < albums.size(); ++i)
			{
				ids[i] = albums.get(i).getId();
			}
		}
		return ids;
	}

	public ArrayList<User> getFriends()
	{
		return mFriends;
	}

	public void setFriends(ArrayList<User> friends)
	{
		mFriends = friends;
	}
}
