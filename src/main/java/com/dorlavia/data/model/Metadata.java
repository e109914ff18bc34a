/*
 * Holds details of how a photo was taken, read from JSON: city, camera model, focal length,
 * f-number, creation date, exposure time and ISO. Every value is kept as a string except ISO.
 */
package com.dorlavia.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Metadata implements Serializable {

    @JsonProperty("city_name")
    private String mCityName;

    @JsonProperty("model")
    private String mModel;

    @JsonProperty("focal_length")
    private String mFocalLength;

    @JsonProperty("fnumber")
    private String mFNumber;

    @JsonProperty("creation_date")
    private String mCreationDate;

    @JsonProperty("exposure_time")
    private String mExposureTime;

    /**
     * Stays -1 when the JSON has no iso key, because Jackson leaves unlisted fields at their
     * starting value, so getIso returns -1 in that case.
     */
    @JsonProperty("iso")
    private int mIso = -1;

    public Metadata() {
        super();
    }

    public String getCityName() {
        return mCityName;
    }

    public String getModel() {
        return mModel;
    }

    public String getFocalLength() {
        return mFocalLength;
    }

    public String getFNumber() {
        return mFNumber;
    }

    public int getIso() {
        return mIso;
    }
}
