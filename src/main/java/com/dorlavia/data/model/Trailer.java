/*
 * Holds the YouTube video id of a movie or show trailer. It is read from JSON "youtube_id" or
 * passed to the constructor.
 */
package com.dorlavia.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Object representing a movie/tvshow trailer.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Trailer implements Serializable {

    @JsonProperty("youtube_id")
    private String mYoutubeId;

    public Trailer() {

    }

    public Trailer(String youtube) {
        this.mYoutubeId = youtube;
    }

    public String getYoutubeId() {
        return this.mYoutubeId;
    }

    public void setYoutubeId(String youtubeId) {
        this.mYoutubeId = youtubeId;
    }
}
