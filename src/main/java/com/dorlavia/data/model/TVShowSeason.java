/*
 * Models a season as its number, an availability flag and its episode list, read from JSON.
 * Sorting, equality and hashing all depend on the season number alone, so two seasons with the
 * same number count as equal even when their episodes differ.
 */
package com.dorlavia.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Object representing a TV Show Season
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class TVShowSeason implements Serializable, Comparable<TVShowSeason> {
    @JsonProperty("season_number")
    private int mSeasonNumber;

    @JsonProperty("is_available")
    private boolean mIsAvailable;

    @JsonProperty("episodes")
    private ArrayList<TVShowEpisode> mEpisodes;

    public TVShowSeason() {

    }

    public int getSeasonNumber() {
        return mSeasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        mSeasonNumber = seasonNumber;
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public void setAvailable(boolean available) {
        mIsAvailable = available;
    }

    public ArrayList<TVShowEpisode> getEpisodes() {
        return mEpisodes;
    }

    public void setEpisodes(ArrayList<TVShowEpisode> episodes) {
        mEpisodes = episodes;
    }


    @Override
    public int compareTo(TVShowSeason another) {
        // Orders seasons by descending number. Comparing season 3 with season 1 returns -1, so a
        // sorted list runs 3, 2, 1. Passing null throws.
        return (mSeasonNumber > another.mSeasonNumber)? -1 : (mSeasonNumber == another.mSeasonNumber)? 0 : 1;
    }

    @Override
    public boolean equals(Object object) {
        if(object != null && object instanceof TVShowSeason) {
            return (((TVShowSeason) object).getSeasonNumber() ==  this.getSeasonNumber());
        } else {
            // Anything that is not a TVShowSeason, null included, falls back to Object.equals and
            // so compares unequal.
            return super.equals(object);
        }
    }

    @Override
    public int hashCode() {
        // Matches equals: seasons with the same number hash to the same value.
        return mSeasonNumber;
    }
}
