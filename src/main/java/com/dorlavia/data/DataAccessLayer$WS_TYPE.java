package com.dorlavia.data;

/**
 * Request kinds used throughout the data layer. name() is also the request queue tag that
 * cancelRequest matches, and parseData returns null for kinds it has no branch for.
 */
public enum DataAccessLayer$WS_TYPE
{
  WsTypeLogin, WsTypeSignup, WsTypeUserMe, WsTypeResetPass, WsTypeFriends, WsTypePhotoVideo, WsTypeLibrary,
  WsTypeTVShows, WsTypeTVShow, WsTypeTVShowSeason, WsTypeMovies, WsTypeMovie, WsTypeContents, WsTypeContent, WsTypeVideoContent,
  WsTypeAlbums, WsTypeArtists, WsTypeAlbum, WsTypeAlbumTracks, WsTypeArtistAlbums, WsTypeArtist, WsTypePlaylists, WsTypePlaylist, WsTypeTracks, WsTypeTrack, WsTypePlayback,
  WsTypeFilterGenresMusic, WsTypeFilterGenresMovie, WsTypeFilterGenresTVShow,
  WSTypeFilterFriendsMusic, WSTypeFilterFriendsMovie, WSTypeFilterFriendsTVShow,
  WsTypeMovieSources, WsTypeShowsSources, WsTypeCategories,
  WsTypeAutocompleteMovies, WsTypeAutocompleteShows, WsTypeMoviesUnrecognized, WsTypeShowsUnrecognized, WsTypeTracksUnrecognized, WsTypeAutocompleteMusic, WsTypePlaylistSources, WsTypeAlbumSources;
}
