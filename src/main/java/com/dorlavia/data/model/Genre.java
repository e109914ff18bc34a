package com.dorlavia.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A genre with the number of items filed under it. Music genres are keyed by "id", video genres
 * by "genre_id"; the two ids are kept apart, as the tables read one or the other.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Genre implements Serializable {

    @JsonProperty("id")
    private long mId;
    @JsonProperty("genre_id")
    private long mGenreId;
    @JsonProperty("name")
    private String mName;
    @JsonProperty("count")
    private int mCount;

    public Genre() {
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getGenreId() {
        return mGenreId;
    }

    public void setGenreId(long genreId) {
        mGenreId = genreId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }
}
