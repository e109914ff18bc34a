/*
 * Wraps a list response of audio contents with the friends and genres sent alongside them. Jackson
 * fills each list from its JSON key and skips unknown keys. A key missing from the input leaves
 * its list null, so these getters can return null.
 */
package com.dorlavia.data.model;

import com.dorlavia.data.database.tables.TimestampedObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioContents extends TimestampedObject implements Serializable
{
	@JsonProperty("contents")
	private ArrayList<AudioContent> mContents;
	@JsonProperty("friends")
	private ArrayList<User> mFriends;
	@JsonProperty("genres")
	private ArrayList<Genre> mGenres;

	public ArrayList<AudioContent> getContents()
	{
		return mContents;
	}

	public void setContents(ArrayList<AudioContent> contents)
	{
		mContents = contents;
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

}
