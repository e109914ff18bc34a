/*
 * Extends the cast library's controller activity to keep the content, the selected subtitle, the
 * metadata object and the episode passed in its launching Intent. On a subtitle choice it builds a
 * small JSON message and sends it to the receiver through the shared cast manager. The message
 * either points the receiver at a WebVTT subtitle URL or tells it to disable subtitles.
 */
package com.dorlavia.utils.chromecast;

import android.os.Bundle;

import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.VideoContent;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.cast.player.VideoCastControllerActivity;
import com.drabelia.asyncsubtitles.OSubtitle;

import org.json.JSONException;
import org.json.JSONObject;
import com.dorlavia.streamnation.R;

public class SNVideoCastControllerActivity extends VideoCastControllerActivity {
	
	 private VideoContent mVideoContent;
     private OSubtitle mCurrentSubtitle;
    private Object mObject;
    private TVShowEpisode mEpisode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Extras are read after super.onCreate; an absent extra leaves its field null, and the
    	// casts expect the sender to have stored the matching types under these keys.
    	mVideoContent=(VideoContent)getIntent().getSerializableExtra("EXTRA_CONTENT_PLAYER");
    	mCurrentSubtitle = (OSubtitle) getIntent().getSerializableExtra("EXTRA_SELECTED_SUBTITLE");
        mObject = getIntent().getSerializableExtra("EXTRA_OBJECT_PLAYER");
        mEpisode = (TVShowEpisode) getIntent().getSerializableExtra("EXTRA_EPISODE_PLAYER");
    }
	
	public void onChoosedSubtitle(String subUrl , OSubtitle selSubtitle){
		// Stored even when null, which is how a disable request clears the selection.
		mCurrentSubtitle = selSubtitle;

        // Passing true also puts the shared manager into video mode for later one-argument calls.
        VideoCastManager mCastMgr= ChromeCastSingleton.getVideoCastManager(getApplicationContext(), true);

        JSONObject obj = new JSONObject();

        // Only with both a URL and a subtitle is a WebVTT URL sent, built from the server address,
        // the subtitle's language code and file id, and the session access token; otherwise the
        // receiver gets type Disable with an empty url.
        if(subUrl != null && selSubtitle!=null){
            String url = getString(R.string.server_url_private) +
                    "?language=" + selSubtitle.getISO639() +
                    "&subtitle_id=" + selSubtitle.getIDSubtitleFile() +
                    "&format=vtt&access_token=" + UserSession.sharedInstance().getOAuthToken();

            try {
                obj.put("type", "WebVTT");
                obj.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                obj.put("type", "Disable");
                obj.put("url", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // If the cast session is disconnected, the stack trace is printed and the message is
        // dropped with no retry.
        try {
            mCastMgr.sendDataMessage(obj.toString());
        } catch (TransientNetworkDisconnectionException e1) {
            e1.printStackTrace();
        } catch (NoConnectionException e1) {
            e1.printStackTrace();
        }
	}
	
	@Override
    protected void onPause() {
        if(mVideoCastControllerFragment!=null && mVideoContent != null){
        }
        super.onPause();
    }
}
