/*
 * Holds one crew credit (department, job and name), filled by Jackson from JSON, where unknown
 * keys are ignored, or from the same-named columns of a cursor row.
 */
package com.dorlavia.data.model;

import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CrewPeople implements Serializable
{
	@JsonProperty("department")
	private String mDepartment;

	@JsonProperty("job")
	private String mJob;

	@JsonProperty("name")
	private String mName;

	public CrewPeople()
	{
	}

	/**
	 * A null or closed cursor returns at once and leaves all three fields null; otherwise the row
	 * must contain the department, name and job columns.
	 */
	public CrewPeople(Cursor cursor)
	{
		if (cursor == null || cursor.isClosed()) { return; }

		this.mDepartment = cursor.getString(cursor.getColumnIndex("department"));
		this.mName = cursor.getString(cursor.getColumnIndex("name"));
		this.mJob = cursor.getString(cursor.getColumnIndex("job"));
	}

	public String getDepartment()
	{
		return this.mDepartment;
	}

	public String getJob()
	{
		return this.mJob;
	}

	public String getName()
	{
		return this.mName;
	}

	public void setName(String mName)
	{
		this.mName = mName;
	}
}
