/*
 * Wraps the lists of one JSON response: playlists go into Collection objects, together with
 * friends and genres. The collection type is not part of that JSON; setCollectionType stamps it
 * onto the wrapper and onto every playlist held at that moment.
 */
package com.dorlavia.data.model;

import com.dorlavia.data.database.tables.TimestampedObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Collections extends TimestampedObject implements Serializable
{
	@JsonProperty("playlists")
	private ArrayList<Collection> mCollections;

	@JsonProperty("friends")
	private ArrayList<User> mFriends;

	@JsonProperty("genres")
	private ArrayList<Genre> mGenres;

	private Collection.CollectionType mCollectionType;

	public Collection.CollectionType getCollectionType()
	{
		return this.mCollectionType;
	}

	/**
	 * Only collections already in the list receive the type. A list set later with setCollections
	 * is not updated, so call this after the list is filled.
	 */
	public void setCollectionType(Collection.CollectionType mCollectionType)
	{
		this.mCollectionType = mCollectionType;
		if (mCollections != null)
		{
			for (Collection collection : mCollections)
			{
				collection.setCollectionType(this.mCollectionType);
			}
		}
	}

	public ArrayList<Collection> getCollections()
	{
		return this.mCollections;
	}

	public void setCollections(ArrayList<Collection> mCollections)
	{
		this.mCollections = mCollections;
	}

	public ArrayList<User> getFriends()
	{
		return this.mFriends;
	}

	public void setFriends(ArrayList<User> mFriends)
	{
		this.mFriends = mFriends;
	}

	public ArrayList<Genre> getGenres()
	{
		return this.mGenres;
	}

	public void setGenres(ArrayList<Genre> mGenres)
	{
		this.mGenres = mGenres;
	}
}
