/*
 * Holds one cast member, with character, name, order and profile path, filled from JSON or from a
 * database row. getActors flattens a list of cast members into their names.
 */
package com.dorlavia.data.model;

import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CastPeople implements Serializable
{
	@JsonProperty("character")
	private String mCharacter;
	@JsonProperty("name")
	private String mName;
	@JsonProperty("order")
	private int mOrder;
	/**
	 * The JSON key "cover" fills the profile path, while the database column for the same value is
	 * "profile_path".
	 */
	@JsonProperty("cover")
	private String mProfilePath;

	@JsonProperty("cast_id")
	private long mCastId;

	public CastPeople()
	{
	}

	/**
	 * Reads the current row only. mCastId is not read from the cursor and stays 0. A null or
	 * closed cursor leaves all fields at their defaults.
	 */
	public CastPeople(Cursor cursor)
	{
		if (cursor != null && !cursor.isClosed())
		{
			mCharacter = cursor.getString(cursor.getColumnIndex("character"));
			mName = cursor.getString(cursor.getColumnIndex("name"));
			mOrder = cursor.getInt(cursor.getColumnIndex("cast_order"));
			mProfilePath = cursor.getString(cursor.getColumnIndex("profile_path"));
		}
	}

	public String getCharacter()
	{
		return mCharacter;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public int getOrder()
	{
		return mOrder;
	}

	public void setOrder(int order)
	{
		mOrder = order;
	}

	public String getProfilePath()
	{
		return mProfilePath;
	}

	public long getCastId()
	{
		return mCastId;
	}

	/**
	 * Returns null, not an empty list, for a null input. Otherwise it returns the names in list
	 * order, including any null names.
	 */
	public static ArrayList<String> getActors(ArrayList<CastPeople> castPeoples)
	{
		ArrayList<String> actors;
		if (castPeoples == null)
		{
			actors = null;
		}
		else
		{
			actors = new ArrayList<String>(castPeoples.size());
			for (CastPeople castPeople : castPeoples)
			{
				actors.add(castPeople.getName());
			}
		}
		return actors;
	}
}
