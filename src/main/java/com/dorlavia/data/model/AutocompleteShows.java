/*
 * Extends the autocomplete response with TV results, shows and episodes, each deserialized from
 * its own JSON key.
 */
package com.dorlavia.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AutocompleteShows extends AutocompleteResponse
{
	@JsonProperty("shows")
	private ArrayList<TVShow> mTVShows;
	@JsonProperty("episodes")
	private ArrayList<TVShowEpisode> mTVShowEpisodes;

	public ArrayList<TVShow> getTVShows()
	{
		return mTVShows;
	}

	public void setTVShows(ArrayList<TVShow> shows)
	{
		mTVShows = shows;
	}

	public ArrayList<TVShowEpisode> getTVShowEpisodes()
	{
		return mTVShowEpisodes;
	}

	public void setTVShowEpisodes(ArrayList<TVShowEpisode> episodes)
	{
		mTVShowEpisodes = episodes;
	}

	/**
	 * Reports empty only when the inherited cast, genres and friends checks pass and both the show
	 * and episode lists are null or empty.
	 */
	@Override
	public boolean isEmpty()
	{
		return super.isEmpty() &&
				(mTVShows == null || mTVShows.size() == 0) &&
				(mTVShowEpisodes == null || mTVShowEpisodes.size() == 0);
	}
}
