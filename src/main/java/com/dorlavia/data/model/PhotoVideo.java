/*
 * Holds a JSON response whose results array is read into timeline containers, alongside a separate
 * list of dates; Jackson fills the containers through the annotated field and skips unknown keys.
 */
package com.dorlavia.data.model;

import com.dorlavia.data.utils.Date;
import com.dorlavia.data.utils.TimelineContainer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoVideo {
    @JsonProperty("results") private ArrayList<TimelineContainer> mTimelineContainers;
    /**
     * Not tied to an annotated key, so the results array never fills it; it is set through
     * setAllDates.
     */
    private ArrayList<Date> mAllDates;

    public ArrayList<TimelineContainer> getTimelineContainers() {
        return mTimelineContainers;
    }

    public void setTimelineContainers(ArrayList<TimelineContainer> mTimelineContainers) {
        this.mTimelineContainers = mTimelineContainers;
    }

    public ArrayList<Date> getAllDates() {
        return mAllDates;
    }

    public void setAllDates(ArrayList<Date> mAllDates) {
        this.mAllDates = mAllDates;
    }
}
