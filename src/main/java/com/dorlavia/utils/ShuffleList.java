/*
 * Randomly reorders a list in place with a Fisher–Yates shuffle, then moves one chosen entry to
 * the front so the rest stays shuffled behind it. The same steps exist twice, once for
 * AudioContent and once for Track, each with its own swap helper. Both methods return the list
 * they were given, not a copy.
 */
package com.dorlavia.utils;

import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.model.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShuffleList {
    /**
     * Exchanges the entries at two positions. Both indices must be in range.
     */
    private static void swap(List<AudioContent> list, int i, int j) {
        final AudioContent tmp = list.get(i);
        list.set(i, list.get(j));
        list.set(j, tmp);
    }

    private static void swapTrack(List<Track> list, int i, int j) {
        final Track tmp = list.get(i);
        list.set(i, list.get(j));
        list.set(j, tmp);
    }

    /**
     * Shuffles the received list, while keeping the selected song first
     * 
     * @param audioContentList
     *            List of AudioContent.java
     * @param songIndexToKeep
     *            optional index of the song to keep. If the song is not in the
     *            received list, leave at -1
     */
    public static ArrayList<AudioContent> shuffleList(ArrayList<AudioContent> audioContentList, int songIndexToKeep) {
        // Remembers the item rather than the index, because the shuffle below moves it. An index
        // of -1, or one at or past the size, means no item is kept, and no error is raised.
        AudioContent selectedSong = null;
        if (songIndexToKeep >= 0 && audioContentList.size() > songIndexToKeep)
            selectedSong = audioContentList.get(songIndexToKeep);
        final int count = audioContentList.size();
        final Random rnd = new Random();
        rnd.nextInt();

        for (int i = 0; i < count; i++) {
            // j = i + nextInt(count - i) falls in i..count-1, so each remaining entry is equally
            // likely to land at i. With 3 items, i = 0 draws from 0..2, and i = 2 can only swap
            // with itself. An empty list skips the loop.
            swap(audioContentList, i, i + rnd.nextInt(count - i));
        }

        int selectedIndexInShuffledList = -1;
        if (selectedSong != null) {
            for (int i = 0; i < count; i++) {
                // Matching uses equals, so when equal duplicates exist, the first equal entry
                // after the shuffle is moved, which may be a different object from the one picked.
                if (audioContentList.get(i).equals(selectedSong)) {
                    selectedIndexInShuffledList = i;
                    break;
                }
            }
        }
        if (selectedIndexInShuffledList >= 0) {
            final AudioContent temp = audioContentList.get(selectedIndexInShuffledList);
            // Removing and then inserting at 0 keeps the shuffled order of the other entries;
            // those that were before the old position shift back by one.
            audioContentList.remove(selectedIndexInShuffledList);
            audioContentList.add(0, temp);
        }

        return audioContentList;
    }
    
    
    
    /**
     * Same steps as shuffleList, for Track lists, with the same handling of an out-of-range index.
     */
    public static ArrayList<Track> shuffleListTrack(ArrayList<Track> audioContentList, int songIndexToKeep) {
        Track selectedSong = null;
        if (songIndexToKeep >= 0 && audioContentList.size() > songIndexToKeep)
            selectedSong = audioContentList.get(songIndexToKeep);
        final int count = audioContentList.size();
        final Random rnd = new Random();
        rnd.nextInt();

        for (int i = 0; i < count; i++) {
            swapTrack(audioContentList, i, i + rnd.nextInt(count - i));
        }

        int selectedIndexInShuffledList = -1;
        if (selectedSong != null) {
            for (int i = 0; i < count; i++) {
                if (audioContentList.get(i).equals(selectedSong)) {
                    selectedIndexInShuffledList = i;
                    break;
                }
            }
        }
        if (selectedIndexInShuffledList >= 0) {
            final Track temp = audioContentList.get(selectedIndexInShuffledList);
            audioContentList.remove(selectedIndexInShuffledList);
            audioContentList.add(0, temp);
        }

        return audioContentList;
    }
}
