/*
 * Extends the autocomplete response with music results: albums, artists, playlists and tracks,
 * each deserialized from its own JSON key. The track list is read from the key "songs", not
 * "tracks".
 */
package com.dorlavia.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AutocompleteMusic extends AutocompleteResponse
{
	@JsonProperty("albums")
	private ArrayList<Album> mAlbums;
	@JsonProperty("artists")
	private ArrayList<Artist> mArtists;
	@JsonProperty("playlists")
	private ArrayList<Collection> mPlaylists;
	@JsonProperty("songs")
	private ArrayList<Track> mTracks;

	public ArrayList<Album> getAlbums()
	{
		return mAlbums;
	}

	public void setAlbums(ArrayList<Album> albums)
	{
		mAlbums = albums;
	}

	public ArrayList<Artist> getArtists()
	{
		return mArtists;
	}

	public void setArtists(ArrayList<Artist> artists)
	{
		mArtists = artists;
	}

	public ArrayList<Collection> getPlaylists()
	{
		return mPlaylists;
	}

	public void setPlaylists(ArrayList<Collection> playlists)
	{
		mPlaylists = playlists;
	}

	public ArrayList<Track> getTracks()
	{
		return mTracks;
	}

	public void setTracks(ArrayList<Track> tracks)
	{
		mTracks = tracks;
	}

	/**
	 * Empty only when the inherited cast, genres and friends are empty and all four music lists
	 * are null or empty. A response with no cast but one matching album is therefore not empty.
	 * The base check runs first, and a false result stops the remaining checks.
	 */
	@Override
	public boolean isEmpty()
	{
		return super.isEmpty() &&
				(mAlbums == null || mAlbums.size() == 0) &&
				(mArtists == null || mArtists.size() == 0) &&
				(mTracks == null || mTracks.size() == 0) &&
				(mPlaylists == null || mPlaylists.size() == 0);
	}
}
