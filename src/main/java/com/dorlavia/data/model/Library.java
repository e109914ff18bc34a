/*
 * Wraps the list of contents under the JSON key library, with the timestamp support of
 * TimestampedObject. The list can be set directly or copied from an untyped list.
 */
package com.dorlavia.data.model;

import com.dorlavia.data.database.tables.TimestampedObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Library extends TimestampedObject implements Serializable {

    @JsonProperty("library")
    private ArrayList<Content> mLibraryContents;

    public Library() {
        super();
    }

    public Library(ArrayList<Content> libraryContents) {
        mLibraryContents = libraryContents;
    }

    @JsonProperty("library")
    public ArrayList<Content> getLibraryContents() {
        return mLibraryContents;
    }

    @JsonProperty("library")
    public void setLibraryContents(ArrayList<Content> libraryContents) {
        mLibraryContents = libraryContents;
    }

    /**
     * Builds a new list sized to other and casts each element to Content in order. A non-Content
     * element throws ClassCastException, and a null other throws NullPointerException. Later
     * changes to other do not affect this list.
     */
    public void setLibraryObjectContents(ArrayList<? extends Object> other) {
        mLibraryContents = new ArrayList<>(other.size());
        for (int i = 0; i < other.size(); i++) {
            mLibraryContents.add((Content) other.get(i));
        }
    }
}
