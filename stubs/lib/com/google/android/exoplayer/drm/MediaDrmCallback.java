// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.drm;

import android.annotation.TargetApi;
import android.media.MediaDrm;

import java.util.UUID;

/**
 * Executes the provisioning and key requests of a DRM session.
 */
@TargetApi(18)
public interface MediaDrmCallback {

    byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception;
}
