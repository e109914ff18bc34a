/*
 * Wraps the JSON "thumbs" list and offers a static reader that turns the rows of a thumbnail
 * cursor into Thumb objects. Each row is parsed by the Thumb cursor constructor.
 */
package com.dorlavia.data.model;

import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Object for thumbnails
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Thumbs implements Serializable {

    public Thumbs() {

    }


    @JsonProperty("thumbs")
    private ArrayList<Thumb> mThumbs;

    @JsonProperty("thumbs")
    public ArrayList<Thumb> getThumbs() {
        return mThumbs;
    }

    @JsonProperty("thumbs")
    public void setThumbs(ArrayList<Thumb> thumbs) {
        mThumbs = thumbs;
    }

    /**
     * Reads every row of the cursor as a thumbnail; returns null for a missing or closed cursor.
     */
    public static ArrayList<Thumb> getThumbsFromCursor(Cursor cursor, String thumbnailTableName) {
        ArrayList<Thumb> thumbs = null;

        if(cursor != null && !cursor.isClosed()) {
            // An open cursor with no rows gives an empty list, unlike the null returned for a
            // missing cursor.
            thumbs = new ArrayList<Thumb>();

            // Rewinds to the first row, so rows before the cursor's current position are not
            // skipped. The cursor is left past the last row, and every Thumb gets the same table
            // name.
            if(cursor.moveToFirst()) {
                do {
                    thumbs.add(new Thumb(cursor, thumbnailTableName));
                } while (cursor.moveToNext());
            }
        }

        return thumbs;
    }
}
