/*
 * Turns the app's content models into Google Cast MediaInfo objects. The five-argument
 * buildMediaInfo gathers a backdrop, overview, rating, release date, thumbnails and an optional
 * subtitle track, then passes them to the twelve-argument overload. That overload fills
 * MediaMetadata and attaches customData JSON from getCustomData. The class also holds the current
 * subtitle in a static field shared by all callers. It saves a playback position locally and sends
 * it with a PUT through DataAccessLayer, and it has a helper that downloads a URL and parses it as
 * JSON.
 */
package com.dorlavia.utils.chromecast;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.User;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.Utils;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;
import com.drabelia.asyncsubtitles.OSubtitle;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromeCastVideoProvider {

    private static final String TAG = "VideoProvider";

    private static String TAG_MEDIA="videos";

    /**
     * Parses a url and returns the corresponding JSONObject or null in case of
     * an error.
     */
    protected JSONObject parseUrl(String urlString) {
        InputStream is = null;
        try {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            is = new BufferedInputStream(urlConnection.getInputStream());
            // Lines are joined with no separator, so line breaks are dropped; JSON treats them as
            // whitespace between tokens, so the parsed result is the same.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream(), "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String json = sb.toString();
            return new JSONObject(json);
        } catch (Exception e) {
            Log.d(TAG, "Failed to parse the json for media list", e);
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /***
     * @param content Content object that could be movie or TVShow
     * @param episode {@link TVShowEpisode} This param won't be null only if the Metadata is TVShow
     * @param mediaObject Object that could be Movie or TVShow
     * @param idTrackForSubtitle content id of the subtitle track
     * @param object {@link OSubtitle}
     * @return MediaInfo to be casted.
     */
    public static MediaInfo buildMediaInfo(MediaContent content ,TVShowEpisode episode, Object mediaObject , String idTrackForSubtitle, OSubtitle object) {

        String subTitle = null;
        String backdropImageUrl = null;
        Double ratingIMDB = null;
        String thumbImageUrl;
        String posterImageUrl;
        Calendar mReleaseDate = null;

        // Gets the metadata from the mediaObject
        if (mediaObject != null) {
            // Artwork, rating and date come only from a non-null mediaObject; with null, the
            // subtitle, backdrop, rating and release date all stay null.
            backdropImageUrl = ContentUtils.getBackdrop(mediaObject , "high").getUri();

            // Movies supply their overview as subtitle, their rating and their release date; TV
            // shows supply only a rating; any other object type adds nothing beyond the backdrop.
            if (mediaObject instanceof Movie) {
                subTitle = ((Movie) mediaObject).getOverview();
                ratingIMDB = ((Movie) mediaObject).getRating();

                if (((Movie) mediaObject).getReleaseDate() != null) {
                    long releaseTimeMillis = Utils.getTimestamp(((Movie) mediaObject).getReleaseDate());

                    // The timestamp is computed first but used only when the date string is
                    // non-empty, so an empty string leaves mReleaseDate null.
                    if (((Movie) mediaObject).getReleaseDate() != null && ((Movie) mediaObject).getReleaseDate().length() > 0) {
                        mReleaseDate = Calendar.getInstance();
                        mReleaseDate.setTimeInMillis(releaseTimeMillis);
                    }
                }
            } else if (mediaObject instanceof TVShow) {
                ratingIMDB = ((TVShow) mediaObject).getRating();
            }
        }

        List<MediaTrack> tracks = new ArrayList<MediaTrack>();

        // The subtitle track is added only when both the track content id and the OSubtitle are
        // given, always with track id 1, so the list holds zero or one entry.
        if (idTrackForSubtitle != null && object != null) {
            tracks.add(new MediaTrack.Builder(1, MediaTrack.TYPE_TEXT).setName(object.getSubFileName())
                    .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                    .setContentId(idTrackForSubtitle).setLanguage(object.getSubLanguageID()).build());
        }

        MediaInfo mediaInfo = null;

        // Without playback data there is no stream URL, so the method returns null.
        if (content.getPlayback() != null) {
            posterImageUrl = ContentUtils.getThumb(mediaObject , "medium").getUri();
            thumbImageUrl = ContentUtils.getThumb(mediaObject , "high").getUri();

            // Gets the Thumbnail if there's no Thumbnail on Metadata
            if(posterImageUrl == null || posterImageUrl.length() == 0){
                posterImageUrl = ContentUtils.getThumb(content,"medium").getUri();
            }
            if(thumbImageUrl == null || thumbImageUrl.length() == 0){
                thumbImageUrl = ContentUtils.getThumb(content,"high").getUri();
            }

            // For an episode the episode name replaces the subtitle; otherwise the movie overview
            // is used, which is null for anything else. Studio is always null from here.
            if(episode == null) {
                mediaInfo = buildMediaInfo(content, episode, content.getTitle(), subTitle, null,
                        content.getPlayback().getPlayback_uri(), posterImageUrl, thumbImageUrl, backdropImageUrl, ratingIMDB, tracks, mReleaseDate);

            } else{
                mediaInfo = buildMediaInfo(content, episode, content.getTitle(), episode.getName(), null,
                        content.getPlayback().getPlayback_uri(), posterImageUrl, thumbImageUrl, backdropImageUrl, ratingIMDB, tracks, mReleaseDate);
            }
        }

        return mediaInfo;
    }

    public static MediaInfo buildMediaInfo(MediaContent content,TVShowEpisode episode, String title, String subTitle,
            String studio, String url, String imgUrl, String highImgUrl, String bigImageUrl, Double ratingIMDB, List<MediaTrack> tracks, Calendar releaseDate) {
        MediaMetadata movieMetadata;

        // The cast metadata type follows the content's media type: Episode gives TV show, Movie
        // gives movie, and any other type gives generic.
        if(content.getMediaType() == Content.MediaType.Episode) {
        	movieMetadata =
        			new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
        } else if(content.getMediaType() == Content.MediaType.Movie){
        	movieMetadata =
        			new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        } else{
        	movieMetadata =
        			new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        }

        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.putString(MediaMetadata.KEY_STUDIO, studio);

        // Images are appended in this order, so when both exist the medium URL comes first and the
        // high one second.
        if(imgUrl != null) {
            movieMetadata.addImage(new WebImage(Uri.parse(imgUrl)));
        }

        if(highImgUrl != null) {
            movieMetadata.addImage(new WebImage(Uri.parse(highImgUrl)));
        }

        movieMetadata.putDate(MediaMetadata.KEY_RELEASE_DATE, releaseDate);

        // If the media is an episode, then is necessary to pass those parameters
        if(content.getMediaType() == Content.MediaType.Episode){
            // Needs a non-null episode whenever the content is an Episode; the five-argument
            // overload passes along whatever episode its caller gave.
            movieMetadata.putInt(MediaMetadata.KEY_SEASON_NUMBER, episode.getSeasonNumber());
            movieMetadata.putInt(MediaMetadata.KEY_EPISODE_NUMBER, episode.getEpisodeNumber());
        }
        JSONObject obj = null;
        try {
            // customData carries the medium image as thumb and the backdrop as cover; the IMDb
            // rating is added only when a rating is known.
            obj = ChromeCastVideoProvider.getCustomData(imgUrl, bigImageUrl , content.getUser());

            if(obj != null && ratingIMDB != null){
                obj.put("imdb", ratingIMDB);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every item is sent as a buffered stream with content type video/mp4, whatever the source
        // format; the track list is attached even when it is empty.
        return new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setCustomData(obj)
                .setContentType(getMediaType())
                .setMetadata(movieMetadata)
                .setMediaTracks(tracks)
                .build();

    }


    private static MediaTrack buildTrack(long id, String type, String subType, String contentId, String name, String language) {
        int typeId = MediaTrack.TYPE_UNKNOWN;
        int subtype = MediaTrack.SUBTYPE_NONE;

        // Maps "text", "video" and "audio" to cast track types; any other string, or null, keeps
        // TYPE_UNKNOWN.
        if("text".equals(type)){
            typeId = MediaTrack.TYPE_TEXT;
        } else if ("video".equals(type)){
            typeId = MediaTrack.TYPE_VIDEO;
        } else if ("audio".equals(type)){
            typeId = MediaTrack.TYPE_AUDIO;
        }

        if(subType != null){
            if("captions".equals(type)){
                subtype = MediaTrack.SUBTYPE_CAPTIONS;
            } else if ("subtitle".equals(type)){
                subtype = MediaTrack.SUBTYPE_SUBTITLES;
            }
        }
        return new MediaTrack.Builder(id, typeId)
                .setName(name)
                .setSubtype(subtype)
                .setContentId(contentId)
                .setLanguage(language)
                .build();
    }

    private static String getMediaType() {
        return "video/mp4";
    }

    // Uses a template and creates the customData to be casted on the Cast.
    public static JSONObject getCustomData(String imgUrl, String bigImageUrl , User user) {
        JSONObject customData = null;

        String userName = null;
        try {
            // Produces {"images":{"thumb":{"url":imgUrl},"cover":{"url":bigImageUrl}}} plus an
            // optional "owner" object; because customData exists before the first put, a
            // JSONException returns it partly filled rather than null.
            customData = new JSONObject();

            JSONObject images = new JSONObject();
            JSONObject thumb = new JSONObject();
            thumb.put("url", imgUrl);
            JSONObject cover = new JSONObject();
            cover.put("url", bigImageUrl);
            images.put("thumb", thumb);
            images.put("cover", cover);
            customData.put("images", images);

            // Sets the owner name and image
            if(user!=null){
                // The owner block is added only for friend content whose user has both a first and
                // a last name, joined with one space as ownerName.
                if(ContentUtils.isFriendContent(user.getId())){

                    if(user.getFirstName()!=null && user.getLastName()!=null){
                        userName=user.getFirstName()+" "+user.getLastName();
                    }

                    if(userName!=null){
                        JSONObject owner = new JSONObject();

                        // A missing avatar is sent as an empty string, so the avatarUrl key is
                        // always present in the owner object.
                        if(user.getAvatarUrl()!=null){
                            owner.put("avatarUrl",user.getAvatarUrl());
                        }else {
                            owner.put("avatarUrl","");
                        }
                        owner.put("ownerName",userName);
                        customData.put("owner", owner);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return customData;
    }


    // This one is used to mark the last posittion being played on the ChromeCast
    public static void bookmarkLastPauseOnCurrentThread(boolean isVideoFinished, int positionToSkip,
                                                        VideoContent videoContent, Context appContext) {
        // Positions of 0 or 1, and null content, are ignored: nothing is stored or sent.
        if (positionToSkip > 1 && videoContent != null) {
            videoContent.setPausedAt(positionToSkip);
            // The position is read back and formatted with Double.toString, so a stored 125 is
            // sent as "125.0".
            String position = Double.toString(videoContent.getPausedAt());
            // The local database row is written first, stamped with the current time, so the local
            // bookmark exists even if the server call that follows fails.
            DNDatabaseHelper.sharedInstance(appContext).insertOrUpdate(videoContent, System.currentTimeMillis());
            HashMap<String, String> hashMap = new HashMap<String, String>(3);
            hashMap.put("content_id", String.valueOf(videoContent.getId()));
            hashMap.put("paused_at", position);

            // A finished video also sends playback_action CLOSE; otherwise only the id and the
            // position go out, which is why the map is sized for three.
            if (isVideoFinished) {
                hashMap.put("playback_action", "CLOSE");
            }

            // Sent with a PUT on the calling thread, not in a separated Thread
            new DataAccessLayer(appContext, null).callPutWs(DataAccessLayer.WS_TYPE.WsTypeContent, hashMap);

        }
    }


    // Singleton to have the current subtitle
    private static OSubtitle mCurrentSubtitle;

    /**
     * Static, so one subtitle selection is shared by every caller in the process until it is
     * replaced; null until one is set.
     */
    public static OSubtitle getCurrentSubtitle() {
        return mCurrentSubtitle;
    }

    public static void setCurrentSubtitle(OSubtitle mCurrentSubtitle) {
        ChromeCastVideoProvider.mCurrentSubtitle = mCurrentSubtitle;
    }
}
