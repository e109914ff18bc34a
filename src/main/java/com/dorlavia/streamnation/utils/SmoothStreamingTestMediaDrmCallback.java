/*
 * Answers PlayReady requests from the platform's MediaDrm, which exists from API 18. Provisioning
 * is refused. Each key request is posted as it stands, with SOAP headers, to the license URL that
 * the request itself carries.
 */
package com.dorlavia.streamnation.utils;

import android.annotation.TargetApi;
import android.media.MediaDrm;
import android.text.TextUtils;

import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Runs PlayReady key requests for test content against the license server the requests name, as
 * SOAP license acquisitions. PlayReady has no provisioning step.
 */
@TargetApi(18)
public class SmoothStreamingTestMediaDrmCallback implements MediaDrmCallback {

    /**
     * Fixed HTTP headers shared by every license post, built once in the static block.
     */
    private static final Map<String, String> KEY_REQUEST_PROPERTIES;

    static {
        KEY_REQUEST_PROPERTIES = new HashMap<String, String>();
        KEY_REQUEST_PROPERTIES.put("Content-Type", "text/xml");
        KEY_REQUEST_PROPERTIES.put("SOAPAction",
                "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) {
        // Throws instead of returning an empty response, so a provisioning request fails loudly.
        throw new UnsupportedOperationException("PlayReady needs no provisioning");
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
        String url = request.getDefaultUrl();
        // A null or empty default URL leaves nowhere to post, so it fails as an IOException, like
        // a network failure.
        if (TextUtils.isEmpty(url)) {
            throw new IOException("No license server in the key request");
        }
        // The request bytes are the body, and the response bytes are returned as the license.
        return Util.executePost(url, request.getData(), KEY_REQUEST_PROPERTIES);
    }
}
