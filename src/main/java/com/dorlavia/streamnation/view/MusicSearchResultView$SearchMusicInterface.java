package com.dorlavia.streamnation.view;

import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Track;

import java.util.ArrayList;

/**
 * Receives user actions from MusicSearchResultView. Track clicks get the full loaded list with the
 * clicked index.
 */
public interface MusicSearchResultView$SearchMusicInterface {
    void onItemClick(ArrayList<Track> tracks, int index);
    void onItemClick(Album album);
    void onItemClick(Artist artist);
    void onItemClick(Collection playlist);
    void playAlbum(Album album, int index);
    void playPlaylist(Collection collection, int index);
}
