/*
 * Holds a JSON track list and its "track_count", plus a container id set only by callers. The
 * count can be set but has no getter.
 */
package com.dorlavia.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Object to hold tracks.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tracks implements Serializable {

    @JsonProperty("track_count")
    private int mTrackCount;

    @JsonProperty("tracks")
    private ArrayList<Track> mTracks;

    /**
     * Has no JSON key and stays 0 until setContainerId is called.
     */
    private long mContainerId;

    public Tracks() {

    }

    public ArrayList<Track> getTracks() {
        return mTracks;
    }

    public void setTracks(ArrayList<Track> tracks) {
        this.mTracks = tracks;
    }

    public void setTrackCount(int count) {
        mTrackCount = count;
    }

    public long getContainerId() {
        return mContainerId;
    }

    public void setContainerId(long containerId) {
        mContainerId = containerId;
    }
}
