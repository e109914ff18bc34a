/*
 * Describes a server's answer about downloading one item, mapped from JSON by Jackson: whether
 * download is allowed, the byte size, URI, extension, state, file name, expiry text and an
 * optional vtt object. Unknown JSON keys are ignored. The expiry can also be given as a numeric
 * timestamp, which fills the text form when it is still empty.
 */
package com.dorlavia.data.model;

import com.dorlavia.data.model.utils.DownloadVtt;
import com.dorlavia.data.utils.Utils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DownloadObject implements Serializable {

    @JsonProperty("allow_download")
    private boolean mAllowDownload;
    @JsonProperty("bytes_size")
    private long mBytesSize;
    @JsonProperty("uri")
    private String mUri;
    /**
     * Has no JSON annotation and is given its value through setExpiresTimestamp.
     */
    private long mExpiresTimestamp;
    @JsonProperty("extension")
    private String mExtension;
    @JsonProperty("state")
    private String mState;
    @JsonProperty("filename")
    private String mFilename;
    @JsonProperty("expires")
    private String mExpires;

    @JsonProperty("vtt")
    private DownloadVtt mDownloadVtt;

    public DownloadObject() {
    super();
  }

    public DownloadObject(String uri) {
        mUri = uri;
    }

    public DownloadVtt getDownloadVtt() {
        return mDownloadVtt;
    }

    public long getBytesSize() {
        return mBytesSize;
    }

    public String getExtension() {
        return mExtension;
    }

    public String getState() {
        return mState;
    }

    public String getFilename() {
        return mFilename;
    }

    public boolean isAllowDownload() {
        return mAllowDownload;
    }

    @JsonProperty("uri")
    public String getUri() {
        return mUri;
    }

    @JsonProperty("uri")
    public void setUri(String uri) {
        mUri = uri;
    }

    public long getExpiresTimestamp() {
        return mExpiresTimestamp;
    }

    /**
     * Fills mExpires only when the timestamp is positive and no expiry text exists yet, so an
     * expiry string that came from JSON is kept. A value of 0 or less leaves the text alone. The
     * text comes from Utils.getISO_Z_Date.
     */
    public void setExpiresTimestamp(long expiresTimestamp) {
        mExpiresTimestamp = expiresTimestamp;
        if (mExpiresTimestamp > 0 && mExpires == null) {
            mExpires = Utils.getISO_Z_Date(mExpiresTimestamp);
        }
    }
}
