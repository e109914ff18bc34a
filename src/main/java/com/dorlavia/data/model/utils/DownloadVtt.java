package com.dorlavia.data.model.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * WebVTT subtitle file offered with a download; its uri is used as the subtitle file id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DownloadVtt implements Serializable {

    @JsonProperty("uri")
    private String mUri;

    public String getUri() {
        return mUri;
    }
}
