/*
 * Pairs a show with one of its episodes, mapped from the JSON keys show and episode. The storage
 * constructor resolves the episode first and the show second. Each is built from the cursor and,
 * on IllegalStateException, falls back to a database lookup. The show step depends on the episode,
 * because its fallback is keyed by the episode id.
 */
package com.dorlavia.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.database.tables.EpisodeJoinContent;
import com.dorlavia.data.database.tables.TVShowJoinEpisode;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaMetadataShow implements Serializable {

    @JsonProperty("show")
    private TVShow mTvShow;

    @JsonProperty("episode")
    private TVShowEpisode mTvShowEpisode;

    public MediaMetadataShow() {

    }

    /**
     * The id is the content id used for the episode fallback. A null or closed cursor leaves both
     * fields null.
     */
    public MediaMetadataShow(Cursor cursor, SQLiteDatabase db, long id) {

        if (cursor != null && !cursor.isClosed()) {
            try {
                mTvShowEpisode = new TVShowEpisode(cursor);
            } catch (IllegalStateException ex) {
                if (mTvShowEpisode == null || mTvShowEpisode.getShowId() <= 0) {
                    mTvShowEpisode = EpisodeJoinContent.getEpisode(id, db);
                }
            }
        }
        // Skipped when no episode was found, so a missing episode also leaves the show null.
        if (cursor != null && !cursor.isClosed() && mTvShowEpisode != null) {
            try {
                mTvShow = new TVShow(cursor);
            } catch (IllegalStateException ex) {
                if (mTvShow == null || mTvShow.getShowId() <= 0) {
                    // Looks the show up through the episode's own id, not the content id passed
                    // in.
                    mTvShow = TVShowJoinEpisode.getTVShow(mTvShowEpisode.getEpisodeId(), db);
                }
            }
        }
    }

    @JsonProperty("show")
    public TVShow getTvShow() {
        return mTvShow;
    }

    @JsonProperty("show")
    public void setTVShow(TVShow tvShow) {
        mTvShow = tvShow;
    }

    @JsonProperty("episode")
    public TVShowEpisode getTvShowEpisode() {
        return mTvShowEpisode;
    }

    @JsonProperty("episode")
    public void setTvShowEpisode(TVShowEpisode tvShowEpisode) {
        mTvShowEpisode = tvShowEpisode;
    }
}
