package com.dorlavia.data;

import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.Library;

import java.util.ArrayList;

import unnamed.IntLongHolder;

public class DataMerger {

    /**
     * Merges two Libraries. Returns an array of contentIds that have to be added to the place where the received library comes in.
     * @param receivedLibrary
     * @param storedLibrary
     * @return
     */
    public static ArrayList<Long> mergeContents(Library receivedLibrary, Library storedLibrary) {
        return mergeContents(receivedLibrary.getLibraryContents(), storedLibrary.getLibraryContents());
    }

    /**
     * Merges two Lists of Contents. Returns an array of contentIds that have to be added to the place where the received library comes in.
     * @param receivedList
     * @param storedList
     * @return
     */
    public static ArrayList<Long> mergeContents(ArrayList<Content> receivedList, ArrayList<Content> storedList) {
        ArrayList<Long> newIds = new ArrayList<>();
        IntLongHolder lastCommonContent = new IntLongHolder(null);
        // A null or empty received list, or an empty stored list, yields an empty result.
        if (receivedList == null || receivedList.size() == 0 || storedList.size() == 0) {
            return newIds;
        }

        // Let's store the indexes of each content in the new library.
        ArrayList<IntLongHolder> indexes = new ArrayList<>();
        // The merge only runs when the first stored item also appears in the received list;
        // otherwise nothing is reported as new. Matching relies on Content.equals.
        if (receivedList.lastIndexOf(storedList.get(0)) > -1) {
            for (int i = 0; i < receivedList.size(); i++) {
                IntLongHolder completeContent = new IntLongHolder(null);
                completeContent.longValue = receivedList.get(i).getId();
                completeContent.intValue = i;

                // If is on the stored, it's also the content that is right before the first new content introduced to the library.
                if (storedList.contains(receivedList.get(i))) {
                    // Later matches overwrite this, so it ends up as the last received item that
                    // is also in the stored list.
                    lastCommonContent = completeContent;
                } else {
                    indexes.add(completeContent);
                }
            }
        }

        // Here lies the idea of the function.
        // All the content before the LastCommon Content are NEW CONTENTS
        for (int i = 0; i < indexes.size(); i++) {
            // Example: received [A, N1, B, N2] and stored [A, B] give B at index 2 as the last
            // common item. Only N1 (index 1) is returned; N2 comes after it and is not.
            if (indexes.get(i).intValue < lastCommonContent.intValue) {   // This means that the index is lower than the last common object.
                newIds.add(indexes.get(i).longValue);
            }
        }

        return newIds;
    }


}
