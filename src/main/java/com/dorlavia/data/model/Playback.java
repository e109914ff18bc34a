/*
 * Carries the playback URI and token parsed from JSON, plus HLS, expiry and size fields that this
 * class reads only in toString.
 */
package com.dorlavia.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Playback implements Serializable {
    @JsonProperty("playback_uri") protected String playback_uri;
    @JsonProperty("token") protected String token;

    protected String hls_state;
    protected String hls_uri;
    protected String expires;
    protected long progressive_bytes_size;
    /**
     * Joins six fields with " - " in a fixed order, and null strings print as null, so a URI of x
     * with nothing else set gives "x - null - null - null - null - 0".
     */
    public String toString(){
        String s = "";
        s += playback_uri + " - ";
        s += hls_state + " - ";
        s += hls_uri + " - ";
        s += expires + " - ";
        s += token + " - ";
        s += progressive_bytes_size;
        return s;
    }

    public String getPlayback_uri() {
        return playback_uri;
    }

    public void setPlayback_uri(String playback_uri) {
        this.playback_uri = playback_uri;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
