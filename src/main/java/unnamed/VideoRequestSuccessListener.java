package unnamed;

import android.util.Log;

import com.android.volley.Response;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.utils.DownloadBitmapService;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Reads the details of a personal video, hands them to the service's download, then moves the
 * queue on.
 */
public final class VideoRequestSuccessListener implements Response.Listener<JSONObject> {

    final DownloadBitmapService service;

    public VideoRequestSuccessListener(DownloadBitmapService service) {
        this.service = service;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (response != null) {
            // The details come wrapped in "content", as for every content request.
            JSONObject content = response.optJSONObject("content");
            if (content == null) {
                content = response;
            }
            try {
                MediaContent mediaContent = new ObjectMapper().readValue(content.toString(), MediaContent.class);
                service.downloadVideo(mediaContent);
            } catch (IOException e) {
                Log.e("VideoRequestSuccess", "unreadable content", e);
            }
        }
        service.processBitmap();
    }
}
