/*
 * Flattens different search result models into one shape, with a title, image URL, ID and numeric
 * type code set by whichever constructor is used. Codes run Movie 0, CastPeople 1, User 2, Genre
 * 3, TVShow 4, TVShowEpisode 5, Album 6, Artist 7, Track 8, Collection 9. Each constructor calls
 * methods on its argument directly, so a null argument throws NullPointerException.
 */
package com.dorlavia.data.model;

import java.io.Serializable;

public class SearchStandardObject implements Serializable {
    public String title;
    public String imgUrl;
    public long objectId;
    public int type;
    /**
     * No constructor sets this, so it starts false and changes only when callers assign it.
     */
    public boolean playing;

    public SearchStandardObject(Movie movie) {
        title = movie.getName();
        imgUrl = movie.getCover();
        objectId = movie.getMovieId();
        type = 0;
    }

    public SearchStandardObject(Album album) {
        title = album.getTitle();
        imgUrl = album.getCover();
        objectId = album.getId();
        type = 6;
    }

    public SearchStandardObject(Artist artist) {
        title = artist.getName();
        imgUrl = artist.getCover();
        objectId = artist.getId();
        type = 7;
    }

    public SearchStandardObject(Collection collection) {
        title = collection.getName();
        // Collections carry no image here, so imgUrl is null, as it is for genres.
        imgUrl = null;
        objectId = collection.getId();
        type = 9;
    }

    public SearchStandardObject(Track track) {
        title = track.getTitle();
        imgUrl = track.getCover();
        // A track without its own cover borrows its album's cover; with neither, imgUrl stays
        // null.
        if (imgUrl == null && track.getAlbum() != null) {
            imgUrl = track.getAlbum().getCover();
        }
        objectId = track.getId();
        type = 8;
    }

    public SearchStandardObject(TVShowEpisode tvShowEpisode) {
        title = TVShowEpisode.getEpisodeName(tvShowEpisode);
        imgUrl = tvShowEpisode.getCover();
        // The ID is the episode ID.
        objectId = tvShowEpisode.getEpisodeId();
        type = 5;
    }

    public SearchStandardObject(TVShow show) {
        title = show.getName();
        imgUrl = show.getCover();
        objectId = show.getShowId();
        type = 4;
    }

    public SearchStandardObject(CastPeople actor) {
        title = actor.getName();
        imgUrl = actor.getProfilePath();
        objectId = actor.getCastId();
        type = 1;
    }

    public SearchStandardObject(User friend) {
        title = friend.getFullName();
        imgUrl = friend.getAvatarUrl();
        objectId = friend.getId();
        type = 2;
    }

    public SearchStandardObject(Genre genre) {
        title = genre.getName();
        imgUrl = null;
        objectId = genre.getGenreId();
        type = 3;
    }
}
