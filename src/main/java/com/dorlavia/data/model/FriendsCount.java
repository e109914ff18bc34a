package com.dorlavia.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of an autocomplete "friends" list: a friend and how many results they own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendsCount {

    @JsonProperty("count")
    private int mCount;
    @JsonProperty("user")
    private User mUser;

    public int getCount() {
        return mCount;
    }

    public User getUser() {
        return mUser;
    }
}
