/*
 * Wraps the movie found under the JSON key movie. When built from storage, it first tries to build
 * the movie straight from the cursor row. If that throws IllegalStateException, it loads the movie
 * by content id through MovieJoinContent.
 */
package com.dorlavia.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.database.tables.MovieJoinContent;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaMetadataMovie implements Serializable {
    @JsonProperty("movie")
    private Movie mMovie;

    public MediaMetadataMovie() {
    }

    /**
     * A null or closed cursor leaves mMovie null. The id is used only for the fallback lookup.
     */
    public MediaMetadataMovie(Cursor cursor, SQLiteDatabase db, long id) {

        if (cursor != null && !cursor.isClosed()) {
            try {
                mMovie = new Movie(cursor);
            } catch (IllegalStateException ex) {
                // mMovie is not assigned when the Movie constructor throws, so this check passes
                // and the lookup runs.
                if (mMovie == null || mMovie.getMovieId() <= 0) {
                    mMovie = MovieJoinContent.getMovie(id, db);
                }
            }
        }
    }

    @JsonProperty("movie")
    public Movie getMovie() {
        return mMovie;
    }

    @JsonProperty("movie")
    public void setMovie(Movie movie) {
        mMovie = movie;
    }
}
