/*
 * Holds the list of media items found under the JSON key contents, with timestamp support from
 * TimestampedObject; unknown keys are ignored.
 */
package com.dorlavia.data.model;

import com.dorlavia.data.database.tables.TimestampedObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaContents extends TimestampedObject implements Serializable {
    @JsonProperty("contents")
    private ArrayList<MediaContent> mContents;

    /**
     * Jackson uses this no-argument constructor and then fills mContents from JSON.
     */
    public MediaContents() {
    }

    public ArrayList<MediaContent> getContents() {
        return mContents;
    }

    public void setContents(ArrayList<MediaContent> contents) {
        mContents = contents;
    }
}
