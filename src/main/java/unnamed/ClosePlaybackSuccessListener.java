package unnamed;

import com.android.volley.Response;
import com.dorlavia.MusicService;

/**
 * The server closed a friend stream: its url slot, kept "pending" meanwhile, is emptied so the
 * next play of that content asks for a fresh playback.
 */
public class ClosePlaybackSuccessListener implements Response.Listener<String> {

    /**
     * MusicService's marker for a request in flight.
     */
    static final String PLAYBACK_PENDING = "pending";

    final MusicService service;
    final long contentId;

    public ClosePlaybackSuccessListener(MusicService service, long contentId) {
        this.service = service;
        this.contentId = contentId;
    }

    @Override
    public void onResponse(String response) {
        releaseUrl(service, contentId);
    }

    /**
     * Only a slot still marked pending is emptied; a url stored since then is kept.
     */
    static void releaseUrl(MusicService service, long contentId) {
        if (service.mPlaybackUrls != null && PLAYBACK_PENDING.equals(service.mPlaybackUrls.get(contentId))) {
            service.mPlaybackUrls.put(contentId, null);
        }
    }
}
