/*
 * Holds one timeline group decoded by Jackson from the date, count_partial and contents JSON
 * fields, skipping unknown fields.
 */
package com.dorlavia.data.utils;

import com.dorlavia.data.model.MediaContent;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TimelineContainer {
    @JsonProperty("date")
    public String date;
    @JsonProperty("count_partial")
    public int countPartial;
    @JsonProperty("contents")
    public ArrayList<MediaContent> contents;

    /**
     * Public fields without a JsonProperty annotation.
     */
    public String monthLong;
    public int year;

    private int mItemsFlagAsDelete;

    public int getItemsFlagAsDelete() {
        return mItemsFlagAsDelete;
    }

    public void setItemsFlagAsDelete(int itemsFlagAsDelete) {
        this.mItemsFlagAsDelete = itemsFlagAsDelete;
    }
}
