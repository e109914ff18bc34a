/*
 * Wraps the JSON contents array as a list of VideoContent objects, ignores unknown response keys
 * and inherits from TimestampedObject.
 */
package com.dorlavia.data.model;

import com.dorlavia.data.database.tables.TimestampedObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoContents extends TimestampedObject implements Serializable {
    @JsonProperty("contents")
    private ArrayList<VideoContent> mContents;

    public ArrayList<VideoContent> getContents() {
        return mContents;
    }

    public void setContents(ArrayList<VideoContent> contents) {
        this.mContents = contents;
    }
}
