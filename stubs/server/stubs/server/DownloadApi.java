package stubs.server;

/**
 * Stands in for the web API's download sources of albums and playlists: the tracks, each with its
 * audio files, a page at a time (number, offset). They are the album's tracks and the playlist's
 * items as the music pages see them, so the answers come from MusicApi.
 */
final class DownloadApi {
    private DownloadApi() {
    }

    static void register(Router router, Store store) {
        // The track lists never touch playbacks.
        MusicApi music = new MusicApi(store, null);
        router.auth("GET", "/api/albums/{id}/sources", music::albumTracks)
              .auth("GET", "/api/playlists/{id}/sources", music::playlistItems);
    }
}
