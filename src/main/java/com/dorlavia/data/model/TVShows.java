/*
 * Holds a list of shows and genres read from JSON, plus a list of friends that only a caller
 * fills. Its two static helpers turn show lists into arrays of show ids. getIdsFromContents
 * filters mixed content down to episode videos, collects their distinct shows and then hands them
 * to getIds.
 */
package com.dorlavia.data.model;

import com.dorlavia.data.database.tables.TimestampedObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Object to Hold a array list of TV Shows
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class TVShows extends TimestampedObject implements Serializable {
    private ArrayList<User> mFriends;

    @JsonProperty("shows")
    private ArrayList<TVShow> mTVShows;

    @JsonProperty("genres")
    private ArrayList<Genre> mGenres;

    public TVShows() {

    }

    public ArrayList<TVShow> getTVShows() {
        return mTVShows;
    }

    public void setTVShows(ArrayList<TVShow> tvShows) {
        mTVShows = tvShows;
    }

    public ArrayList<Genre> getGenres() {
        return mGenres;
    }

    public void setGenres(ArrayList<Genre> genres) {
        mGenres = genres;
    }

    public ArrayList<User> getFriends() {
        return mFriends;
    }

    public void setFriends(ArrayList<User> friends) {
        mFriends = friends;
    }

    public static long[] getIds(ArrayList<TVShow> tvShows) {
        long[] trackIds;

        // A null list yields an empty array rather than null.
        if(tvShows == null) {
            trackIds = new long[0];
        } else {
            trackIds = new long[tvShows.size()];

            for(int index=0; index<tvShows.size(); index++) {
                // A null entry leaves 0 at its index, so the array length always matches the list
                // size and indexes stay aligned.
                if(tvShows.get(index) != null) {
                    trackIds[index] = tvShows.get(index).getShowId();
                }
            }
        }

        return trackIds;
    }

    public static long[] getIdsFromContents(ArrayList<Content> contents) {
        long[] ids = new long[0];

        if(contents != null) {
            // Only MediaContent items whose item type is Video and media type is Episode count.
            // Every other item is skipped.
            MediaContent mediaContent;
            ArrayList<TVShow> tvShows = new ArrayList<>();

            for(int index=0; index<contents.size(); index++) {
                if(contents.get(index) instanceof MediaContent) {
                    mediaContent = (MediaContent) contents.get(index);
                    if(mediaContent.getItemType() != null && mediaContent.getItemType() == Content.ItemType.Video
                        && mediaContent.getMediaType() != null && mediaContent.getMediaType() == Content.MediaType.Episode) {
                            // The cast assumes every episode video is a TVShowContent; any other
                            // class here throws ClassCastException.
                            TVShow tvshow = ((TVShowContent)mediaContent).getMediaMetadata().getTvShow();
                        // Keeps shows in order of first appearance and removes duplicates using
                        // TVShow.equals, so two episodes of one show add a single id.
                        if(!tvShows.contains(tvshow)) {
                            tvShows.add(tvshow);
                        }
                    }
                }
            }

            ids = getIds(tvShows);
        }

        return ids;
    }
}
