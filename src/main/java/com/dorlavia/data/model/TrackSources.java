/*
 * Holds one JSON page of tracks, given as "item_count" and "items". A container id that only
 * callers set records which container the tracks belong to.
 */
package com.dorlavia.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Object to represent a track source
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class TrackSources implements Serializable {
    public TrackSources() {

    }

    /**
     * Read from JSON. It is not recomputed from the size of mTracks, so the two can differ.
     */
    @JsonProperty("item_count")
    private int mItemCount;

    @JsonProperty("items")
    private ArrayList<Track> mTracks;

    /**
     * Has no JSON key and stays 0 until setContainerId is called.
     */
    private long mContainerId;

    public int getItemCount() {
        return mItemCount;
    }

    public void setItemCount(int itemCount) {
        mItemCount = itemCount;
    }

    public ArrayList<Track> getTracks() {
        return mTracks;
    }

    public void setTracks(ArrayList<Track> tracks) {
        mTracks = tracks;
    }

    public long getContainerId() {
        return mContainerId;
    }

    public void setContainerId(long containerId) {
        mContainerId = containerId;
    }
}
