package com.dorlavia.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Movie autocomplete result that adds the matching movies to the base response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AutocompleteMovies extends AutocompleteResponse {

    @JsonProperty("movies")
    private ArrayList<Movie> mMovies;

    public ArrayList<Movie> getMovies() {
        return mMovies;
    }

    /**
     * Empty only when the base response is empty and the movie list is null or empty.
     */
    @Override
    public boolean isEmpty() {
        return super.isEmpty() && (mMovies == null || mMovies.size() == 0);
    }
}
