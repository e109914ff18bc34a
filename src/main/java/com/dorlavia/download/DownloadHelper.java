package com.dorlavia.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Content.ItemType;
import com.dorlavia.data.model.Content.MediaType;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.DownloadContentObject.DownloadParentType;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.utils.MixpanelUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SaveDownloadContentTask;

/**
 * Helper utility for downloads
 * */
public class DownloadHelper {

    /**
     * Created on the first call to sharedInstance() and reused by every later call.
     */
    private static DownloadHelper sInstance;

    public enum DownloadState {
        /** current state of content/collection is unknown */
        Unknown,
        /** current state is downloading */
        Downloading,
        /** current state is downloaded */
        Downloaded
    }

    /**
     * Return download state from [status] param
     * */
    public static DownloadState getDownloadState(int status) {
        // Any positive status other than STATUS_SUCCESSFUL and STATUS_FAILED maps to Downloading,
        // including pending, running and paused. STATUS_FAILED, zero, and the -1 that
        // updateDownloadContent sets when no download row exists, map to Unknown.
        if (status == DownloadManager.STATUS_SUCCESSFUL)
            return DownloadState.Downloaded;

        if (status > 0 && status != DownloadManager.STATUS_FAILED)
            return DownloadState.Downloading;

        return DownloadState.Unknown;
    }

    /**
     * Return instance of download helper
     */
    public static DownloadHelper sharedInstance() {
        // The instance is created lazily here, so every caller after the first gets the same
        // object.
        if (sInstance == null) {
            sInstance = new DownloadHelper();
        }

        return sInstance;
    }

    /**
     * Return intent for download service
     * */
    private Intent getServiceIntent() {
        // The application context is used, so the intent never holds on to an activity.
        return new Intent(CoreNationApp.getInstance().getApplicationContext(), DownloadService.class);
    }


    /**
     * Perform delete content action through download service
     * @param contentId content to delete
     */
    public void deleteContent(long contentId) {
        Intent serviceIntent = getServiceIntent();
        // The "action" extra selects the operation. Its value and the extra keys must match what
        // DownloadService reads.
        serviceIntent.putExtra("action", "action_delete_content");
        serviceIntent.putExtra("content_id", contentId);
        CoreNationApp.getInstance().getApplicationContext().startService(serviceIntent);
    }

    /**
     * Perform delete album action through download service
     * @param contentId album to delete
     */
    public void deleteAlbum(long contentId) {
        Intent serviceIntent = getServiceIntent();
        serviceIntent.putExtra("action", "action_delete_album");
        serviceIntent.putExtra("content_id", contentId);
        CoreNationApp.getInstance().getApplicationContext().startService(serviceIntent);
    }

    /**
     * Perform delete playlist action through download service
     * @param contentId playlist to delete
     */
    public void deletePlaylist(long contentId) {
        Intent serviceIntent = getServiceIntent();
        serviceIntent.putExtra("action", "action_delete_playlist");
        serviceIntent.putExtra("content_id", contentId);
        CoreNationApp.getInstance().getApplicationContext().startService(serviceIntent);
    }

    /**
     * Delete all downloads
     * */
    public void deleteAll() {
        Intent serviceIntent = getServiceIntent();
        serviceIntent.putExtra("action", "action_delete_all");
        CoreNationApp.getInstance().getApplicationContext().startService(serviceIntent);
    }

    /**
     * Download all child from given media content
     * @param object parent media content
     */
    public void downloadContent(DownloadContentObject object) {
        Intent serviceIntent = getServiceIntent();
        serviceIntent.putExtra("action", "action_download_content_childs");
        // This overload sends the whole parent object, and the service works out its children. The
        // overload below sends a single item with a prepared url.
        serviceIntent.putExtra("content_object", object);
        CoreNationApp.getInstance().getApplicationContext().startService(serviceIntent);
    }

    /**
     * Download only specified content from given parent type
     * @param content to download
     * @param url already prepared url
     * @param type parent type
     */
    public void downloadContent(MediaContent content, String url, DownloadParentType type) {
        Intent serviceIntent = getServiceIntent();
        serviceIntent.putExtra("action", "action_download_content");
        serviceIntent.putExtra("content_object", content);
        serviceIntent.putExtra("content_url", url);
        // The enum goes in as a Serializable extra.
        serviceIntent.putExtra("content_parent_type", type);
        CoreNationApp.getInstance().getApplicationContext().startService(serviceIntent);
    }

    /**
     * Download album from given object
     * @param album to be download
     */
    public void downloadAlbum(Album album) {
        Intent serviceIntent = getServiceIntent();
        serviceIntent.putExtra("action", "action_download_album");
        serviceIntent.putExtra("content_object", album);
        CoreNationApp.getInstance().getApplicationContext().startService(serviceIntent);
        // The event is tagged once the service has been asked to start. It records the request,
        // not a finished download.
        tagDownload("Album");
    }

    /**
     * Download playlist from given object
     * @param collection to download
     */
    public void downloadPlaylist(Collection collection) {
        Intent serviceIntent = getServiceIntent();
        serviceIntent.putExtra("action", "action_download_playlist");
        serviceIntent.putExtra("content_object", collection);
        CoreNationApp.getInstance().getApplicationContext().startService(serviceIntent);
        tagDownload("Playlist");
    }

    /***
     * Tag mixpanel event based on [contentIdentifier] which is Album|Playlist
     * @param contentIdentifier Needed for tag event
     */
    private void tagDownload(String contentIdentifier) {
        // If building the JSON fails, the error is only logged and no event is sent.
        try {
            JSONObject params = new JSONObject();
            params.put("Content", contentIdentifier);
            params.put("Option", "Download");
            params.put("Medium", "Detail page");
            MixpanelUtils.getInstance().tagEvent("Manage Content Success", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create folder for downloaded content if not already present
     *
     * @param folderName name
     */
    public static void createFolderIfNeeded(String folderName) {
        if (folderName != null) {
            // The folder sits under the app-specific external files directory. mkdir creates only
            // the last path segment, so folderName must be a single level.
            File folder = new File(CoreNationApp.getInstance().getExternalFilesDir(null).getAbsolutePath() + "/" + folderName);

            if (folder != null && !folder.exists()) {
                folder.mkdir();
            }
        }
    }

    /**
     * Getting name for downloading file
     *
     * @param context   current context
     * @param contentId content id as name
     * @param extension extension of file
     * @return predetermined file name for value
     */
    public static String getMusicFileName(Context context, long contentId, String extension) {
        // For contentId 42 and extension "mp3", this gives "<external files dir>/music/42.mp3".
        // The path must stay identical to the one built in musicFileExist.
        return context.getExternalFilesDir(null).getAbsolutePath() + "/music/" + contentId + "." + extension;
    }

    /**
     * Check if music file already exist
     *
     * @param context   current context
     * @param contentId content id as name
     * @param extension extension of file
     * @return true if file for given id and extension already exist
     */
    public static boolean musicFileExist(Context context, long contentId, String extension) {
        File file = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/music/" + contentId + "." + extension);

        return file != null && file.exists();
    }

    /**
     * Update content download status
     * */
    public static void updateDownloadContent(DownloadContentObject content, Context context) {
        // The download row is looked up by the id that DownloadManager returned when the download
        // was enqueued.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(content.getDownloadId());
        Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The raw DownloadManager status is stored. getDownloadState turns it into a
                // DownloadState.
                content.setState(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));

                /* save the updated state in the background */
                new SaveDownloadContentTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, content);
            } else {
                /* no matching download: state is set to -1 */
                content.setState(-1);
            }
        }

        // The cursor is closed on both the found and the not-found path.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Try to get uri for given media content,
     * based on its item type and extension
     *
     * @param content source
     * @return uri for given content
     * */
    public static String getURIForContent(MediaContent content) {
        // The extension comes first from the download object and, if that has none, from its uri.
        // With no download object the extension stays null, so music gives null and video can only
        // use the HLS fallback.
        String uri = null;
        String extensionFromPlayers = null;

        /* get extension for uri */
        if (content.getDownloadObject() != null) {
            extensionFromPlayers = content.getDownloadObject().getExtension();
            if (extensionFromPlayers == null) {
                extensionFromPlayers = getExtension(content.getDownloadObject().getUri());
            }
        }

        /* try to get url */
        if (content.getItemType() == ItemType.Music) {
            // A music uri is returned only for a handled extension. Item types other than Music
            // and Video always give null.
            if (isMusicFormatHandled(extensionFromPlayers)) {
                uri = content.getDownloadObject().getUri();
            }
        } else if (content.getItemType() == ItemType.Video) {
            uri = getUrlForVideoContent(content, extensionFromPlayers);
        }

        return uri;
    }

    /**
     * Try to determine best url for video
     * Will check format, and if is type
     * that player can play return back
     *
     * If not, will try to find hls playlist
     *
     * @param content entire content
     * @param extension extension for content
     *
     * @return already determined url for video
     * */
    public static String getUrlForVideoContent(MediaContent content, String extension) {
        // Only movies and episodes qualify. A directly playable format wins; otherwise the first
        // HLS playlist entry is used; otherwise the result is null.
        if (content.getMediaType() == MediaType.Movie || content.getMediaType() == MediaType.Episode) {
            if (isVideoFormatHandled(extension)) {
                return content.getDownloadObject().getUri();
            } else if (content instanceof VideoContent) {
                VideoContent video = (VideoContent) content;

                if (video.getHlsPlaylist() != null && video.getHlsPlaylist().size() > 0) {
                    return video.getHlsPlaylist().get(0).getUri();
                }
            }
        }

        /* if It reach here null is returned */
        return null;
    }

    /**
     * Get extension from given video/audio uri
     *
     * @param uri source string
     * @return video/audio extension
     */
    public static String getExtension(String uri) {
        String extension;

        if (uri == null) {
            extension = null;
        } else {
            int dot = uri.indexOf("?");
            String filenameWithoutPath = uri.substring(0, dot == -1
                    ? uri.length()
                    : dot);
            // lastIndexOf gives -1 when there is no dot, so the whole string before '?' is
            // returned. If the last path segment has no dot, the text after an earlier dot, such
            // as one in the host, is returned instead.
            extension = filenameWithoutPath.substring(filenameWithoutPath.lastIndexOf(".") + 1);
        }

        return extension;
    }

    /**
     * Checking if formate of music is handled
     * by audio player.
     *
     * Will try to find if source is one of the supported formats
     * to play by audio player
     *
     * @param extension current music source extension
     * @return true if format can be played
     */
    public static boolean isMusicFormatHandled(String extension) {
        // Matching ignores case, so "MP3" and "mp3" are treated the same. A null extension is
        // never handled.
        if (extension == null) {
            return false;
        } else if (extension.equalsIgnoreCase("mp3")
                || extension.equalsIgnoreCase("aac")
                || extension.equalsIgnoreCase("mp4")
                || extension.equalsIgnoreCase("flac")
                || extension.equalsIgnoreCase("wav")
                || extension.equalsIgnoreCase("m4a")
                || extension.equalsIgnoreCase("3gp")) {
            return true;
        }

        return false;
    }

    /**
     * Checking if video content format is handled by
     * player
     *
     * Will try to find if format of content is handled for
     * local video playback
     *
     * @param extension class extension for media
     * @return true if player can handle this format
     */
    public static boolean isVideoFormatHandled(String extension) {
        if (extension == null) {
            return false;
        } else if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("ts")
                || extension.equalsIgnoreCase("m4v")) {
            return true;
        }

        return false;
    }

    /**
     * Based on given download id
     * return int value to be
     * used as notification
     *
     * @param downloadId from download manager as long value
     *
     * @return downloadId as int value
     */
    public static int getIntForDownloadId(long downloadId) {
        // Ids below Integer.MAX_VALUE are cast directly. Larger ids keep their last 8 decimal
        // digits; for example, 12345678901 gives 45678901, which always fits in an int. Distinct
        // large ids can therefore map to the same value.
        if (downloadId < Integer.MAX_VALUE) {
            return (int)downloadId;
        } else {
            String temp = String.valueOf(downloadId);
            return Integer.parseInt(temp.substring(temp.length() - 8, temp.length()));
        }
    }

    /**
     * Return percentage for given download
     * */
    public static int getPercentageProgress(long downloadId) {
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadId);

        DownloadManager downloadManager = (DownloadManager) CoreNationApp.getInstance().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);

        Cursor cursor = downloadManager.query(q);
        if (cursor != null && cursor.moveToFirst()) {
            int bytes_total = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int bytes_downloaded = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

            // For example, 2,500,000 of 10,000,000 bytes gives 25. A total of -1 means
            // DownloadManager does not know the size yet, and then 0 is returned.
            long total = cursor.getLong(bytes_total);
            long dl_progress = cursor.getLong(bytes_downloaded);
            if (total != -1) {
                double progress = dl_progress * 100.0 / total;
                // This branch returns early, so the cursor is closed here. The other paths close
                // it below.
                cursor.close();
                // The sign is dropped, so the caller always gets a non-negative percentage.
                return (int) (progress < 0 ? progress * -1 : progress);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return 0;
    }
}
