/*
 * Answers Widevine requests by posting to the URLs the platform's DRM engine supplies. For
 * provisioning, the signed request goes into the query string and the body is empty. For keys, the
 * request bytes are the body and no extra headers are sent.
 */
package com.dorlavia.streamnation.utils;

import android.annotation.TargetApi;
import android.media.MediaDrm;
import android.text.TextUtils;

import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.util.UUID;

/**
 * Runs Widevine provisioning and key requests for test content against the servers the requests
 * name.
 */
@TargetApi(18)
public class WidevineTestMediaDrmCallback implements MediaDrmCallback {

    /**
     * Only used to name the content in the error for a key request that has no license URL.
     */
    private final String contentId;

    public WidevineTestMediaDrmCallback(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request)
            throws IOException {
        // For example, a default URL ending in ?a=1 with request data xyz becomes
        // ?a=1&signedRequest=xyz.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        return Util.executePost(url, null, null);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
        String url = request.getDefaultUrl();
        if (TextUtils.isEmpty(url)) {
            throw new IOException("No license server for " + contentId);
        }
        return Util.executePost(url, request.getData(), null);
    }
}
