package com.dorlavia.data.model;

import com.dorlavia.data.database.tables.TimestampedObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Model objects can represent a list of movies.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Movies extends TimestampedObject implements Serializable {
    private ArrayList<User> mFriends;
    @JsonProperty("genres") private ArrayList<Genre> mGenres;
    @JsonProperty("movies") private ArrayList<Movie> mMovies;

    /**
     * Gets the list of movies.
     * @return The list of movies.
     */
    public ArrayList<Movie> getMovies() {
        return mMovies;
    }

    /**
     * Sets the list of movies.
     * @param mMovies The list of movies.
     */
    public void setMovies(ArrayList<Movie> mMovies) {
        this.mMovies = mMovies;
    }

    /**
     * Gets the list of genres.
     * @return The list of genres.
     */
    public ArrayList<Genre> getGenres() {
        return mGenres;
    }

    /**
     * Sets the list of genres
     * @param genres The list of genres.
     */
    public void setGenres(ArrayList<Genre> genres) {
        this.mGenres = genres;
    }

    /**
     * Gets the list of friends
     * @return The list of friends.
     */
    public ArrayList<User> getFriends() {
        return mFriends;
    }

    /**
     * Sets the list of friends
     * @param friends The list of friends.
     */
    public void setFriends(ArrayList<User> friends) {
        this.mFriends = friends;
    }

    /**
     * A null list gives an empty array, never null. IDs keep list order, and duplicate movies give
     * duplicate IDs.
     */
    public static long[] getIds(ArrayList<Movie> movies) {
        long[] movieIds = null;
        if (movies == null) {
            movieIds = new long[0];
        } else {
            movieIds = new long[movies.size()];
            for (int i = 0; i< movies.size();i++){
                movieIds[i] = movies.get(i).getMovieId();
            }
        }
        return movieIds;
    }

    /**
     * Only MediaContent entries with item type Video and media type Movie are used. Any such entry
     * must be a MovieContent with metadata set, or the cast or getMovie() call fails. A null list
     * gives an empty array.
     */
    public static long[] getIdsFromContents(ArrayList<Content> contents) {
        long[] movieIds = null;
        if (contents == null) {
            movieIds = new long[0];
        } else {
            ArrayList<Movie> movies = new ArrayList<>();
            for (int i = 0; i<contents.size();i++) {
                if (contents.get(i) instanceof MediaContent) {
                    MediaContent mediaContent = (MediaContent) contents.get(i);
                    if (mediaContent.getItemType() != null &&
                            mediaContent.getItemType() == Content.ItemType.Video &&
                            mediaContent.getMediaType() != null &&
                            mediaContent.getMediaType() == Content.MediaType.Movie) {
                        MovieContent movieContent = (MovieContent) mediaContent;
                        Movie movie = movieContent.getMediaMetadata().getMovie();
                        // Duplicates are dropped using Movie.equals, and first-seen order is kept.
                        // For example, three contents of two movies give two IDs.
                        if (!movies.contains(movie)) {
                            movies.add(movie);
                        }
                    }
                }
            }
            movieIds = getIds(movies);
        }
        return movieIds;
    }

}
