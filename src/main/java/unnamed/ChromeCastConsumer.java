/*
 * Relays Cast connection events from the cast companion library to the video player fragment that
 * owns this consumer. When an application connects, the fragment loads its current media remotely
 * and an analytics "Cast" event is tagged. Choosing a device shows the fragment's Chromecast
 * loader, and disconnects and failures hide it again. Temporary connection loss and recovery only
 * show toasts. Each callback works on the one shared fragment, including its mCastManager and
 * mObject.
 */
package unnamed;

import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.fragment.video.ExoPlayerFragment;
import com.dorlavia.utils.MixpanelUtils;
import com.dorlavia.utils.chromecast.ChromeCastUtils;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import org.json.JSONException;
import org.json.JSONObject;
import com.dorlavia.streamnation.R;

public class ChromeCastConsumer extends VideoCastConsumerImpl {

    final ExoPlayerFragment fragment;

    public ChromeCastConsumer(ExoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
        // When the application is connected, load the current media on the Chromecast
        fragment.loadRemoteMedia();
        // The event is tagged only when mObject is a Movie or a TVShow. For any other object the
        // method returns untagged, after remote loading has already been started. A JSONException
        // from put is printed and the event is dropped.
        try {
            JSONObject prop1 = new JSONObject();
            if(fragment.mObject instanceof Movie){
                prop1.put("Type", "Movie");
            } else if(fragment.mObject instanceof TVShow){
                prop1.put("Type", "Episodes");
            } else return;
            prop1.put("Medium", "Chromecast");
            MixpanelUtils.getInstance().tagEvent("Cast", prop1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onApplicationDisconnected(int i) {
        fragment.hideChromeCastLoader();
    }

    @Override
    public void onDisconnected() {
        // Pause is tried before disconnect. Each of the three cast exceptions is only printed, so
        // disconnect still runs when pause fails. With a null mCastManager this block is skipped,
        // but the loader is hidden either way.
        if (fragment.mCastManager != null) {
            try {
                fragment.mCastManager.pause();
            } catch (CastException e) {
                e.printStackTrace();
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }

            fragment.mCastManager.disconnect();
        }

        fragment.hideChromeCastLoader();
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
        fragment.hideChromeCastLoader();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        ChromeCastUtils.showToast(fragment.getActivity(), R.string.connection_temp_lost);
    }

    @Override
    public void onConnectivityRecovered() {
        ChromeCastUtils.showToast(fragment.getActivity(), R.string.connection_recovered);
    }

    @Override
    public void onDeviceSelected(CastDevice device) {
        // A null device shows no loader but is still passed on to the superclass.
        if(device != null){
            fragment.showChromeCastLoader();
        }
        super.onDeviceSelected(device);
    }
}
