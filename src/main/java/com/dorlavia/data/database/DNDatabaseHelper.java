/*
 * Keeps one writable SQLite database behind a shared helper and passes each read or write for
 * users, content, movies, TV shows, music, categories and downloads to a static method of the
 * matching table class, handing over the shared database handle. The constructor opens the
 * database through DBHelper. The handle sits in a static field that the delegating methods read,
 * so open has to run before any query. Many methods first call throwIfOnMainThread, which throws
 * IllegalStateException on the Android main looper, so those calls belong on a background thread.
 * TV shows read by id are also kept in an in-memory map, and clearDatabase empties the listed
 * tables inside one transaction.
 */
package com.dorlavia.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.dorlavia.data.database.tables.AlbumJoinUser;
import com.dorlavia.data.database.tables.AlbumTable;
import com.dorlavia.data.database.tables.ArtistTable;
import com.dorlavia.data.database.tables.AudioContentTable;
import com.dorlavia.data.database.tables.CastTable;
import com.dorlavia.data.database.tables.CategoryTable;
import com.dorlavia.data.database.tables.CollectionTable;
import com.dorlavia.data.database.tables.ContentTable;
import com.dorlavia.data.database.tables.CrewTable;
import com.dorlavia.data.database.tables.DownloadAlbumTable;
import com.dorlavia.data.database.tables.DownloadContentTable;
import com.dorlavia.data.database.tables.DownloadPlaylistTable;
import com.dorlavia.data.database.tables.EpisodeJoinContent;
import com.dorlavia.data.database.tables.EpisodeTable;
import com.dorlavia.data.database.tables.GenresJoinShow;
import com.dorlavia.data.database.tables.GenresMusicTable;
import com.dorlavia.data.database.tables.GenresVideosTable;
import com.dorlavia.data.database.tables.HlsPlaylistTable;
import com.dorlavia.data.database.tables.MovieJoinContent;
import com.dorlavia.data.database.tables.MovieTable;
import com.dorlavia.data.database.tables.PhotosVideosTable;
import com.dorlavia.data.database.tables.TVShowJoinEpisode;
import com.dorlavia.data.database.tables.TVShowSeasonTable;
import com.dorlavia.data.database.tables.TVShowTable;
import com.dorlavia.data.database.tables.ThumbnailsAlbumTable;
import com.dorlavia.data.database.tables.ThumbnailsArtistTable;
import com.dorlavia.data.database.tables.ThumbnailsContentCoverTable;
import com.dorlavia.data.database.tables.ThumbnailsContentTable;
import com.dorlavia.data.database.tables.ThumbnailsContentVideoTable;
import com.dorlavia.data.database.tables.ThumbnailsDownloadContentTable;
import com.dorlavia.data.database.tables.ThumbnailsMovieBackdropsTable;
import com.dorlavia.data.database.tables.ThumbnailsMovieCoversTable;
import com.dorlavia.data.database.tables.ThumbnailsTVShowCoversTable;
import com.dorlavia.data.database.tables.ThumbnailsTVShowFanartsTable;
import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.data.database.tables.TrackJoinAlbum;
import com.dorlavia.data.database.tables.TrackJoinPlaylist;
import com.dorlavia.data.database.tables.TrackTable;
import com.dorlavia.data.database.tables.UserFilterMovie;
import com.dorlavia.data.database.tables.UserFilterMusic;
import com.dorlavia.data.database.tables.UserFilterTVShow;
import com.dorlavia.data.database.tables.UserTable;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Albums;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.Artists;
import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.model.AudioContents;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Collection.CollectionType;
import com.dorlavia.data.model.Collections;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.DownloadContentObject.DownloadParentType;
import com.dorlavia.data.model.Genre;
import com.dorlavia.data.model.Library;
import com.dorlavia.data.model.MediaContents;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.Movies;
import com.dorlavia.data.model.PhotoVideo;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.TVShowSeason;
import com.dorlavia.data.model.TVShows;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.User;
import com.dorlavia.data.model.VideoContents;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.FilterSort;
import com.dorlavia.download.DownloadHelper.DownloadState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Callers normally get the shared object through sharedInstance. The public constructor still
 * works, but it builds its own DBHelper and reassigns the static database handle that every
 * instance reads.
 */
public class DNDatabaseHelper {

    /**
     * Created lazily by sharedInstance on its first call and returned unchanged by every later
     * call.
     */
    private static DNDatabaseHelper sInstance;

    /**
     * Static, so it is shared by all DNDatabaseHelper instances; open assigns it, and the
     * delegating methods pass it to the table classes.
     */
    private static SQLiteDatabase database;
    /**
     * Supplies the writable handle in open and is the object that close acts on.
     */
    private DBHelper dbHelper;
    /**
     * Cache keyed by TV show id, filled by getTVShow and read by getTVShowFromCacheIfPossible;
     * this class only ever puts into it, so an entry stays as last loaded until getTVShow runs
     * again for that id.
     */
    private HashMap<Long, TVShow> mTVShowHashMap = new HashMap<Long, TVShow>();

    /**
     * Builds the helper on first use from the given context; later calls ignore their context
     * argument and return the existing object.
     */
    public static DNDatabaseHelper sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DNDatabaseHelper(context);
        }
        return sInstance;
    }

    /**
     * Opens the writable database straight away, so a freshly built helper can serve queries with
     * no separate open call.
     */
    public DNDatabaseHelper(Context context) {
        dbHelper = new DBHelper(context);
        open(context);
    }

    /**
     * Reassigns the static handle from dbHelper; the context argument is not used here.
     */
    public void open(Context context) {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes through dbHelper, but the static database field still holds its old reference, so
     * open must be called again before further queries.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Returns the same shared handle that every table call in this class receives.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    public PhotoVideo getPhotosVideos() {

        PhotoVideo photos = new PhotoVideo();
        return photos;
    }

    /**
     * Like most readers here, this checks the calling thread before delegating to UserTable.
     */
    public ArrayList<User> getAllFriends() {
        throwIfOnMainThread();
        return UserTable.getUsers(database);
    }

    public ArrayList<User> getFriends(long[] userIds) {
        throwIfOnMainThread();
        return UserTable.getUsers(database, userIds);
    }

    public ArrayList<User> getFriendsMovie() {
        throwIfOnMainThread();
        return UserFilterMovie.getUserFilterMovies(database);
    }

    public ArrayList<User> getFriendsTVShow() {
        throwIfOnMainThread();
        return UserFilterTVShow.getUserFilterTvShow(database);
    }

    public ArrayList<User> getFriendsMusic() {
        throwIfOnMainThread();
        return UserFilterMusic.getUserFilterMusic(database);
    }

    public void insertUser(User user) {
        throwIfOnMainThread();
        UserTable.insertOrUpdate(user, null, database);
    }

    /**
     * The three insertUserIds methods write id lists into separate per-media filter tables, which
     * getFriendsMovie, getFriendsTVShow and getFriendsMusic read back as users.
     */
    public void insertUserIdsMovie(long[] ids) {
        throwIfOnMainThread();
        UserFilterMovie.insertUsers(ids, database);
    }

    public void insertUserIdsTVShow(long[] ids) {
        throwIfOnMainThread();
        UserFilterTVShow.insertUsers(ids, database);
    }

    public void insertUserIdsMusic(long[] ids) {
        throwIfOnMainThread();
        UserFilterMusic.insertUsers(ids, database);
    }

    /**
     * Video and music genres go to separate tables; getFilterMovie reads the video table and
     * getFilterMusic reads the music one.
     */
    public void addGenresVideo(ArrayList<Genre> genres) {
        throwIfOnMainThread();
        GenresVideosTable.addGenres(genres, database);
    }

    public void addGenresMusic(ArrayList<Genre> genres) {
        throwIfOnMainThread();
        GenresMusicTable.addGenres(genres, database);
    }

    /**
     * An empty page becomes null. When ContentTable returns null or an empty list, the caller gets
     * null instead of an empty Library, so a page past the end reads as no result.
     */
    public Library getLibrary(long userId, int page, int pageSize, FilterSort sort, List<String> origins) {
        throwIfOnMainThread();
        ArrayList<Content> contents = ContentTable.getCollection(database, userId, page, pageSize, sort, origins);
        return contents != null && contents.size() != 0 ? new Library(contents) : null;
    }

    /**
     * The false third argument is the only thing that sets this apart from flagContentAsDeleted,
     * which passes true for the same rows and user.
     */
    public void insertOrUpdate(Library library, long userId) {
        throwIfOnMainThread();
        ContentTable.insertOrUpdate(library.getLibraryContents(), database, false, userId);
    }

    /**
     * Array form of the content lookup: it checks the thread first, then returns the short
     * contents for the given ids from ContentTable.
     */
    public ArrayList<? extends Content> getContent(long[] contentIds) {
        throwIfOnMainThread();
        return ContentTable.getShortContents(database, contentIds);
    }

    /**
     * Unlike the array overload, this one does not call throwIfOnMainThread.
     */
    public Content getContent(long contentId) {
        return ContentTable.getShortContent(contentId, database);
    }

    public void insertOrUpdate(Content content, long userId) {
        ContentTable.insertOrUpdate(content, database, false, userId);
    }

    /**
     * The MediaContents, AudioContents and VideoContents overloads each unwrap getContents and
     * store the rows the same way, with owner passed as the user id.
     */
    public void insertOrUpdate(MediaContents contents, long owner) {
        throwIfOnMainThread();
        ContentTable.insertOrUpdate(contents.getContents(), database, false, owner);
    }

    public void insertOrUpdate(AudioContents contents, long owner) {
        throwIfOnMainThread();
        ContentTable.insertOrUpdate(contents.getContents(), database, false, owner);
    }

    public void insertOrUpdate(VideoContents contents, long owner) {
        throwIfOnMainThread();
        ContentTable.insertOrUpdate(contents.getContents(), database, false, owner);
    }

    /**
     * Only the content ids reach MovieJoinContent, whereas insertSourcesToEpisode passes the full
     * content objects.
     */
    public void insertSourcesToMovie(VideoContents contents, long movieId) {
        throwIfOnMainThread();
        MovieJoinContent.insertOrUpdate(movieId, Content.getIds(contents.getContents()), database);
    }

    public void insertSourcesToEpisode(VideoContents contents, long episodeId) {
        throwIfOnMainThread();
        EpisodeJoinContent.insertOrUpdate(contents.getContents(), episodeId, database);
    }

    public void insertOrUpdate(Collections collections) {
        throwIfOnMainThread();
        CollectionTable.insertOrUpdate(collections, database);
    }

    /**
     * Collection reads skip the main-thread check.
     */
    public Collection getCollection(long collectionId) {
        return CollectionTable.getCollection(collectionId, database);
    }

    public ArrayList<Collection> getCollections(CollectionType type, boolean onlyActive) {
        return CollectionTable.getCollections(type, onlyActive, database);
    }

    /**
     * Returns null rather than an empty Movies when the query gives null or no rows, the same rule
     * as getLibrary and getTVShows.
     */
    public Movies getMovies(int page, int pageSize, FilterSort filterSort, int[] userIds, String[] mainCategories, boolean onlyLocal) {
        throwIfOnMainThread();
        Movies movies = new Movies();
        ArrayList<Movie> moviesList = MovieTable.getMovies(database, page, pageSize, filterSort, userIds, mainCategories, onlyLocal);
        if (moviesList != null && moviesList.size() != 0) {
            movies.setMovies(moviesList);
        } else return null;
        return movies;
    }

    public Movie getMovie(long movieId) {
        throwIfOnMainThread();
        return MovieTable.getFullMovie(movieId, database);
    }

    /**
     * The like, watched and don't-resume writes for movies go straight to MovieTable without the
     * thread check.
     */
    public void likeMovie(long movieId, boolean like) {
        MovieTable.likeMovie(movieId, like, database);
    }

    public void watchedMovie(long movieId, boolean watched) {
        MovieTable.watchedMovie(movieId, watched, database);
    }

    public void dontResumeMovie(long movieId) {
        MovieTable.dontResumeMovie(movieId, database);
    }

    public Movie getMovieWithContentId(long contentId) {
        throwIfOnMainThread();
        return MovieTable.getFullMovieForContentId(contentId, database);
    }

    public ArrayList<Genre> getFilterMovie() {
        throwIfOnMainThread();
        return GenresVideosTable.getGenresMovie(database);
    }

    /**
     * Fills the TVShows wrapper first, then returns null if the stored list is null or empty.
     */
    public TVShows getTVShows(int page, int pageSize, FilterSort filterSort, int[] userIds, String[] mainCategories,
                              boolean onlyLocal) {
        throwIfOnMainThread();
        TVShows tvShows = new TVShows();
        tvShows.setTVShows(TVShowTable.getTVShows(database, page, pageSize, filterSort, userIds,
                mainCategories, onlyLocal));
        return tvShows.getTVShows() != null && tvShows.getTVShows().size() != 0 ? tvShows : null;
    }

    /**
     * A hit returns the cached show. A miss, including a null cached by an earlier lookup that
     * found nothing, falls through to getTVShow, which refreshes the cache.
     */
    public TVShow getTVShowFromCacheIfPossible(long tvShowId) {
        TVShow cachedShow = mTVShowHashMap.get(tvShowId);
        if (cachedShow == null) {
            cachedShow = getTVShow(tvShowId);
        }
        return cachedShow;
    }

    /**
     * Always queries the database and overwrites the cache entry, even with null when no show
     * comes back, so the next cached lookup for that id reads the database again.
     */
    public TVShow getTVShow(long tvShowId) {
        TVShow show = TVShowTable.getTVShow(database, tvShowId);
        mTVShowHashMap.put(tvShowId, show);
        return show;
    }

    /**
     * Returns null only when EpisodeTable yields null. An empty episode list still gives a season
     * that has the requested number and no episodes.
     */
    public TVShowSeason getTVShowSeason(long tvShowId, int seasonNumber) {
        TVShowSeason season = new TVShowSeason();
        ArrayList<TVShowEpisode> episodes = EpisodeTable.getEpisodeForTVShow(tvShowId, seasonNumber, database);
        if (episodes == null) {
            return null;
        } else {
            season.setSeasonNumber(seasonNumber);
            season.setEpisodes(episodes);
            return season;
        }
    }

    /**
     * Writing shows does not touch mTVShowHashMap, so a cached show can lag behind the stored row
     * until getTVShow is called for its id.
     */
    public void insertOrUpdate(TVShows tvShows, long userId) {
        throwIfOnMainThread();
        TVShowTable.insertOrUpdate(tvShows, database, userId, false, false, false);
    }

    public void insertOrUpdate(TVShow tvShow, long userId) {
        throwIfOnMainThread();
        TVShowTable.insertOrUpdate(tvShow, database, userId, false);
    }

    /**
     * A null season, or a season whose episode list is null, is ignored without error; otherwise
     * the episodes are stored under the show id and the season number.
     */
    public void insertOrUpdate(TVShowSeason season, long tvShowId, long owner) {
        throwIfOnMainThread();
        if (season != null && season.getEpisodes() != null) {
            EpisodeTable.insertOrUpdate(season.getEpisodes(), tvShowId, season.getSeasonNumber(), database, owner);
        }
    }

    public void likeTVShow(long tvShowId, boolean like) {
        TVShowTable.likeTVShow(tvShowId, like, database);
    }

    public void dontResumeTVShow(long tvShowId) {
        TVShowTable.dontResumeTVShow(tvShowId, database);
    }

    /**
     * TV show genres are read through GenresJoinShow, while movie and music genres come from their
     * own genre tables.
     */
    public ArrayList<Genre> getFilterTVShow() {
        throwIfOnMainThread();
        return GenresJoinShow.getAllGenresForShow(database);
    }

    /**
     * Lookups of episodes and shows by content or episode id skip the main-thread check.
     */
    public long getTVShowIdWithContentId(long contentId) {
        return TVShowJoinEpisode.getTVShowIdWithContentId(contentId, database);
    }

    public TVShowEpisode getTVShowEpisodeForContentId(long contentId) {
        return EpisodeJoinContent.getEpisode(contentId, database);
    }

    /**
     * Turns the episode's contents into their ids; a null list from EpisodeJoinContent stays null
     * rather than becoming an empty array.
     */
    public long[] getContentIdsForEpisodeId(long episodeId) {
        ArrayList<Content> contentsList = (ArrayList<Content>) EpisodeJoinContent.getContents(episodeId, database);
        if (contentsList != null)
            return Content.getIds(contentsList);
        else return null;
    }

    public TVShowEpisode getTVShowEpisode(long episodeId) {
        return EpisodeTable.getEpisode(episodeId, database);
    }

    public void watchEpisode(long episodeId, boolean watched) {
        EpisodeTable.watchedEpisode(episodeId, watched, database);
    }

    /**
     * Unlike getMovies and getTVShows, this always returns a wrapper, even when the page is empty,
     * so callers must check the list inside instead of testing for null.
     */
    public Albums getAlbums(int page, int pageSize, FilterSort filterSort, int[] userIds, String[] mainCategories,
                            boolean getLocal) {
        Albums albums = new Albums();
        albums.setAlbums(AlbumTable.getAlbums(database, page, pageSize, filterSort, userIds, mainCategories, getLocal));
        return albums;
    }

    public ArrayList<Album> getAlbums(long artistId) {
        return AlbumTable.getAlbums(database, artistId, false);
    }

    public Album getAlbum(long albumId) {
        return AlbumTable.getAlbum(albumId, database);
    }

    public Album getAlbumShort(long albumId) {
        return AlbumTable.getAlbumShort(albumId, database);
    }

    /**
     * Stamps the whole batch with one current time in milliseconds, taken once for all tracks.
     */
    public void insertTracks(ArrayList<Track> tracks) {
        TrackTable.insertTracks(tracks, database, System.currentTimeMillis());
    }

    public ArrayList<Genre> getFilterMusic() {
        return GenresMusicTable.getGenresMusic(database);
    }

    public Artist getArtist(long artistId, boolean withAlbums) {
        return ArtistTable.getArtist(artistId, database, withAlbums);
    }

    /**
     * Same contract as getAlbums: an empty page still yields an Artists wrapper, not null.
     */
    public Artists getArtists(int page, int pageSize, FilterSort filterSort, int[] userIds, String[] mainCategories,
                              boolean getLocal) {
        Artists artists = new Artists();
        artists.setArtists(ArtistTable.getArtists(database, page, pageSize, filterSort, userIds, mainCategories, getLocal));
        return artists;
    }

    public MediaContents getPlaylists(int page, int pageSize, boolean onlyLocal) {
        return AudioContentTable.getPlaylists(database, page, pageSize, onlyLocal);
    }

    public ArrayList<AudioContent> getPlaylist(long playlistId, int page, int pageSize, boolean onlyLocal) {
        return AudioContentTable.getAudioContentsForPlaylist(playlistId, database, page, pageSize, onlyLocal);
    }

    /**
     * Requests the playlist with page 0, page size 0 and onlyLocal false, while getPlaylist lets
     * the caller choose those three values.
     */
    public ArrayList<AudioContent> getPlaylistComplete(long playlistId) {
        return AudioContentTable.getAudioContentsForPlaylist(playlistId, database, 0, 0, false);
    }

    public Track getTrack(long trackId) {
        return TrackTable.getTrack(trackId, database);
    }

    /**
     * Writes the content with the third flag set to true, which is the only difference from
     * insertOrUpdate(Content, long).
     */
    public void flagContentAsDeleted(Content content, long userId) {
        ContentTable.insertOrUpdate(content, database, true, userId);
    }

    private void flagContentAsDeleted(ArrayList<Content> contents, long userId) {
        ContentTable.insertOrUpdate(contents, database, true, userId);
    }

    /**
     * Only the first element is checked: if it is a Content, the whole list is cast to
     * ArrayList<Content> and stored with the flag set. A null or empty list does nothing.
     */
    public void flagAsDeleted(ArrayList<? extends TimestampedObject> urls, long userId) {
        throwIfOnMainThread();
        // Only content lists are flagged; other object types are ignored
        if (urls != null && urls.size() > 0 && urls.get(0) instanceof Content) {
            ContentTable.insertOrUpdate((ArrayList<Content>) urls, database, true, userId);
        }
    }

    /**
     * A batch of movies goes through MovieTable.insert with morePages passed on, while a single
     * Movie goes through MovieTable.insertOrUpdate.
     */
    public void insertOrUpdate(Movies movies, long userId, boolean morePages) {
        throwIfOnMainThread();
        MovieTable.insert(movies, database, userId, morePages);
    }

    public void insertOrUpdate(Movie movie, long userId) {
        throwIfOnMainThread();
        MovieTable.insertOrUpdate(movie, database, userId);
    }

    public void insertOrUpdate(Album album, long userId) {
        throwIfOnMainThread();
        AlbumTable.insertOrUpdate(album, database, userId, false, true);
    }

    public void insertOrUpdate(Albums albums, long userId) {
        throwIfOnMainThread();
        AlbumTable.insertOrUpdate(albums, database, userId);
    }

    public void insertOrUpdate(Artists artists, long userId) {
        throwIfOnMainThread();
        ArtistTable.insertOrUpdate(artists, database, userId);
    }

    public void insertOrUpdate(Artist artist, long userId) {
        throwIfOnMainThread();
        ArtistTable.insertOrUpdate(artist, database, userId, true);
    }

    /**
     * isLocal is an int, not a boolean, and is passed on as given together with the album id the
     * tracks are stored under.
     */
    public void insertOrUpdate(ArrayList<Track> tracks, long albumId, int isLocal, long userId) {
        throwIfOnMainThread();
        TrackTable.insertTracks(tracks, albumId, isLocal, database, userId);
    }

    public void insertOrUpdate(Track track, long userId) {
        throwIfOnMainThread();
        TrackTable.insertTrack(track, database, userId);
    }

    /**
     * The where value selects which stored category set is read; insertCategories writes under the
     * same where value.
     */
    public ArrayList<Filter> getCategories(final String where, Context context) {
        return CategoryTable.getFilters(where, database, context);
    }

    public void insertCategories(String where, ArrayList<Filter> categories) {
        CategoryTable.insertCategories(categories, where, database);
    }

    /**
     * Stores one download row from explicit fields, stamps it with the current time and returns
     * the object built by DownloadContentTable.
     */
    public DownloadContentObject setDownloadContent(long contentId, String remoteUrl, String localUrl, int state,
                                                    String title, String type, String extension, long downloadId,
                                                    long parentContentId, long parentDownloadId, DownloadParentType parentType) {
        return DownloadContentTable.setDownloadContent(database, contentId, remoteUrl, localUrl, state, title, type,
                extension, downloadId, parentContentId, parentDownloadId, parentType, System.currentTimeMillis());
    }

    /**
     * Unpacks each field of the object into the same table call as the overload above, with a
     * fresh timestamp, and discards the returned object.
     */
    public void setDownloadContent(DownloadContentObject downloadContentObject) {
        DownloadContentTable.setDownloadContent(database, downloadContentObject.getContentId(),
                downloadContentObject.getRemoteUrl(), downloadContentObject.getLocalUrl(),
                downloadContentObject.getState(), downloadContentObject.getTitle(),
                downloadContentObject.getType(), downloadContentObject.getExtension(),
                downloadContentObject.getDownloadId(), downloadContentObject.getParentContentId(),
                downloadContentObject.getParentDownloadId(), downloadContentObject.getParentType(),
                System.currentTimeMillis());
    }

    public DownloadContentObject getDownloadContentWithDlId(long downloadId) {
        return DownloadContentTable.getDownloadWithDlId(database, downloadId);
    }

    public ArrayList<String> getUrlsForParentDlId(long downloadId) {
        return DownloadContentTable.getUrlsForParentDlId(database, downloadId);
    }

    public DownloadContentObject getDownloadContentWithContentId(long contentId) {
        return DownloadContentTable.getDownloadWithContentId(database, contentId);
    }

    public long[] getParentContentIds() {
        return DownloadContentTable.getParentContentIds(database);
    }

    public long[] getDownloadIds(long parentContentId) {
        return DownloadContentTable.getDownloadIds(database, parentContentId);
    }

    /**
     * Counts the downloads under one parent content id whose state equals the given int.
     */
    public long getDownloadCount(long parentContentId, int state) {
        return DownloadContentTable.getDownloadCount(database, parentContentId, state);
    }

    public void deleteDownloads(long parentContentId) {
        DownloadContentTable.deleteDownloads(database, parentContentId);
    }

    /**
     * Takes an array of content ids and returns a single DownloadContentObject, or whatever
     * DownloadContentTable resolves for that array.
     */
    public DownloadContentObject getCorrespondingDownload(long[] contentId) {
        return DownloadContentTable.getDownloadWithContentId(database, contentId);
    }

    public DownloadContentObject getCorrespondingDownloadForMovie(long movieId) {
        return DownloadContentTable.getDownloadWithMovieId(database, movieId);
    }

    public DownloadContentObject getCorrespondingDownloadForEpisode(long episodeId) {
        return DownloadContentTable.getDownloadWithEpisodeId(database, episodeId);
    }

    public DownloadContentObject hasAnyFriendContent() {
        return DownloadContentTable.friendContent(database);
    }

    /**
     * Looks the download up first so it can still be returned after deletion. The found object's
     * content id is passed to deleteDownloads, and null is returned, with nothing deleted, when no
     * download matches.
     */
    public DownloadContentObject removeDownload(long[] contentId) {
        DownloadContentObject download = DownloadContentTable.getDownloadWithContentId(database, contentId);
        if (download != null) {
            DownloadContentTable.deleteDownloads(database, download.getContentId());
        }
        return download;
    }

    public boolean isFullyDownloaded(long[] contentId) {
        return DownloadContentTable.isFullyDownloaded(database, contentId);
    }

    public ArrayList<DownloadContentObject> getTvShowsDownloadObject() {
        return DownloadContentTable.getTvShowsDownloadObject(database);
    }

    public HashMap<Long, Integer> getTvShowsIdStatus() {
        return DownloadContentTable.getTvShowsIdStatus(database);
    }

    /**
     * Each call records one track of an album download with its artist, download id and track
     * number; setTrackAlbumDownloaded later marks rows by download id and album id.
     */
    public void insertAlbumToDownload(long albumId, long artistId, long trackId, long downloadId, int trackNumber) {
        DownloadAlbumTable.insertAlbumToDownload(database, albumId, artistId, trackId, downloadId, trackNumber);
    }

    public void setTrackAlbumDownloaded(long downloadId, long albumId) {
        DownloadAlbumTable.setTrackDownloaded(database, downloadId, albumId);
    }

    public int getAlbumState(long albumId) {
        return DownloadAlbumTable.getAlbumState(database, albumId);
    }

    public boolean isAlbumDownloaded(long albumId) {
        return DownloadAlbumTable.isAlbumDownloaded(database, albumId);
    }

    public void deleteAlbum(long albumId) {
        DownloadAlbumTable.deleteAlbum(database, albumId);
    }

    public ArrayList<Long> getAlbumDownloadedTracks(long albumId) {
        return DownloadAlbumTable.getDownloadedTracks(database, albumId);
    }

    /**
     * Returns the state of each track of the album as DownloadState values keyed by a Long id.
     */
    public HashMap<Long, DownloadState> getTrackStateForAlbum(long albumId) {
        return DownloadAlbumTable.getTrackStateForAlbum(database, albumId);
    }

    public long[] getAllAlbums() {
        return DownloadAlbumTable.getAllAlbumsId(database);
    }

    /**
     * Playlist download rows carry a content id per track, where the album rows carry an artist
     * id.
     */
    public void insertPlaylistToDownload(long playlistId, long trackId, long contentId, long downloadId, int trackNumber) {
        DownloadPlaylistTable.insertPlaylistToDownload(database, playlistId, trackId, contentId, downloadId, trackNumber);
    }

    public void setTrackPlaylistDownloaded(long downloadId, long playlistId) {
        DownloadPlaylistTable.setTrackDownloaded(database, downloadId, playlistId);
    }

    public void deletePlaylist(long playlistId) {
        DownloadPlaylistTable.deletePlaylist(database, playlistId);
    }

    public int getPlaylistState(long playlistId) {
        return DownloadPlaylistTable.getPlaylistState(database, playlistId);
    }

    public ArrayList<Long> getPlaylistDownloadedTracks(long playlistId) {
        return DownloadPlaylistTable.getDownloadedTracks(database, playlistId);
    }

    public HashMap<Long, DownloadState> getTrackStateForPlaylist(long playlistId) {
        return DownloadPlaylistTable.getTrackStateForPlaylist(database, playlistId);
    }

    public long getContentIdForTrackId(long trackId) {
        return DownloadPlaylistTable.getContentIdForTrackId(database, trackId);
    }

    public long getDownloadIdForPlaylist(long playlistId) {
        return DownloadPlaylistTable.getDownloadIdForPlaylist(database, playlistId);
    }

    public long[] getAllPlaylist() {
        return DownloadPlaylistTable.getAllPlaylistId(database);
    }

    /**
     * Runs every delete inside one transaction so they commit together. mTVShowHashMap is not
     * cleared here, so shows cached earlier can still be returned by getTVShowFromCacheIfPossible
     * after the wipe.
     */
    public void clearDatabase() {
        database.beginTransaction();
        UserTable.deleteAll(database);
        ContentTable.deleteAll(database);
        ArtistTable.deleteAll(database);
        AlbumTable.deleteAll(database);

        // Thumbnail tables for albums, artists, contents, movies, TV shows and downloads are
        // emptied in the same transaction as the main tables.
        ThumbnailsAlbumTable.deleteAll(database);
        ThumbnailsArtistTable.deleteAll(database);
        ThumbnailsContentTable.deleteAll(database);
        ThumbnailsContentCoverTable.deleteAll(database);
        ThumbnailsMovieBackdropsTable.deleteAll(database);
        ThumbnailsMovieCoversTable.deleteAll(database);
        ThumbnailsTVShowCoversTable.deleteAll(database);
        ThumbnailsTVShowFanartsTable.deleteAll(database);
        ThumbnailsDownloadContentTable.deleteAll(database);
        ThumbnailsContentVideoTable.deleteAll(database);

        CastTable.deleteAll(database);
        CrewTable.deleteAll(database);

        TVShowTable.deleteAll(database);
        TrackTable.deleteAll(database);
        MovieTable.deleteAll(database);
        PhotosVideosTable.deleteAll(database);
        EpisodeTable.deleteAll(database);
        EpisodeJoinContent.deleteAll(database);
        HlsPlaylistTable.deleteAll(database);
        MovieJoinContent.deleteAll(database);
        TVShowJoinEpisode.deleteAll(database);
        TVShowSeasonTable.deleteAll(database);

        GenresVideosTable.deleteAll(database);
        GenresMusicTable.deleteAll(database);
        UserFilterMusic.deleteAll(database);
        UserFilterMovie.deleteAll(database);
        UserFilterTVShow.deleteAll(database);

        TrackJoinPlaylist.deleteAll(database);
        TrackJoinAlbum.deleteAll(database);
        AlbumJoinUser.deleteAll(database);

        // Download bookkeeping is wiped too, so the album, playlist and content download queries
        // above read empty tables afterwards.
        DownloadAlbumTable.deleteAll(database);
        DownloadContentTable.deleteAll(database);
        DownloadPlaylistTable.deleteAll(database);

        CategoryTable.deleteAll(database);

        // Marking the transaction successful before endTransaction is what commits the deletes;
        // without it, endTransaction rolls all of them back.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Compares the calling thread's looper with the main looper. A thread with no looper gets null
     * from myLooper, so it passes the check.
     */
    private void throwIfOnMainThread() {
        Looper mainLooper = Looper.getMainLooper();
        if (Looper.myLooper() == mainLooper) {
            throw new IllegalStateException("Must not be invoked from the main thread.");
        }
    }
}
