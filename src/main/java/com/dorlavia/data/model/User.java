/*
 * Models a user account that is filled in one of three ways: by Jackson from snake_case JSON, from
 * a database Cursor row, or through setters. Static helpers turn lists of users into id arrays or
 * username lists. getUsers parses a friends response with a supplied ObjectMapper. Once a user's
 * id is positive, equality and hashing follow that id, so separately loaded copies of the same
 * account match in sets and maps; users without such an id fall back to object identity.
 */
package com.dorlavia.data.model;

import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unknown JSON keys are skipped instead of failing deserialization, so server fields not modelled
 * here do no harm.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable {
    @JsonProperty
    private long id;

    @JsonProperty("first_name")
    private String firstName;

    @JsonProperty("last_name")
    private String lastName;

    @JsonProperty("username")
    private String username;

    @JsonProperty("email")
    private String email;

    /**
     * This field has no annotation of its own; Jackson fills it through the annotated
     * setAvatarUrl, so the blank-avatar rule applies to JSON input.
     */
    private String avatarUrl;

    @JsonProperty("created_at")
    private String createdAt;


    @JsonProperty("subscription")
    private Subscription mSubscription;

    @JsonProperty("unrecognized_episodes")
    private boolean mHasUnrecognizedEpisodes;

    @JsonProperty("unrecognized_movies")
    private boolean mHasUnrecognizedMovies;

    @JsonProperty("unrecognized_tracks")
    private boolean mHasUnrecognizedTracks;

    /**
     * These six ids use the same key names in JSON and in the database columns, so both sources
     * fill them alike.
     */
    @JsonProperty("audios_cid")
    private long mAudioCid;

    @JsonProperty("books_cid")
    private long mBooksCid;
    @JsonProperty("documents_cid")
    private long mDocumentCid;

    @JsonProperty("mobile_uploads")
    private long mPhotosCid;

    @JsonProperty("movies_cid")
    private long mMoviesCid;
    @JsonProperty("tvshows_cid")
    private long mTvShowsCid;


    public User() {

    }

    /**
     * Reads one row by column name, so the cursor must already sit on a row that has every listed
     * column. A null or closed cursor leaves all fields at their defaults. Subscription and the
     * three unrecognized flags are never read here, so they stay null and false.
     */
    public User(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            this.id = cursor.getLong(cursor.getColumnIndex("user_id"));
            this.firstName = cursor.getString(cursor.getColumnIndex("first_name"));
            // Assigns the field directly, so a stored blank-avatar URL is not cleared the way
            // setAvatarUrl would clear it.
            this.avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
            this.username = cursor.getString(cursor.getColumnIndex("username"));
            this.email = cursor.getString(cursor.getColumnIndex("email"));
            this.lastName = cursor.getString(cursor.getColumnIndex("last_name"));
            this.createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
            mAudioCid = cursor.getLong(cursor.getColumnIndex("audios_cid"));
            mBooksCid = cursor.getLong(cursor.getColumnIndex("books_cid"));
            mDocumentCid = cursor.getLong(cursor.getColumnIndex("documents_cid"));
            mPhotosCid = cursor.getLong(cursor.getColumnIndex("mobile_uploads"));
            mMoviesCid = cursor.getLong(cursor.getColumnIndex("movies_cid"));
            mTvShowsCid = cursor.getLong(cursor.getColumnIndex("tvshows_cid"));
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    // A "default=blank" avatar is treated as no avatar
    @JsonProperty("avatar_url")
    public void setAvatarUrl(String avatarUrl) {
        if (avatarUrl != null && avatarUrl.contains("default=blank")) {
            this.avatarUrl = null;
        } else {
            this.avatarUrl = avatarUrl;
        }
    }


    /**
     * Picks a display name: both names joined by one space, else whichever name is set, else the
     * username. With first "A" and last null the result is "A"; with both null it returns
     * username, which may itself be null.
     */
    public String getFullName() {
        String fullName;
        if (this.firstName != null && this.lastName != null) {
            fullName = this.firstName + " " + this.lastName;
        } else if (this.firstName != null && this.lastName == null) {
            fullName = this.firstName;
        } else if (this.firstName == null && this.lastName != null) {
            fullName = this.lastName;
        } else {
            fullName = this.username;
        }
        return fullName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public long getAudioCid() {
        return mAudioCid;
    }

    public long getBooksCid() {
        return mBooksCid;
    }

    public long getDocumentCid() {
        return mDocumentCid;
    }

    public long getPhotosCid() {
        return mPhotosCid;
    }

    public long getMoviesCid() {
        return mMoviesCid;
    }

    public long getTvShowsCid() {
        return mTvShowsCid;
    }

    public Subscription getSubscription() {
        return mSubscription;
    }


    public boolean isHasUnrecognizedEpisodes() {
        return mHasUnrecognizedEpisodes;
    }

    public boolean isHasUnrecognizedMovies() {
        return mHasUnrecognizedMovies;
    }

    public boolean isHasUnrecognizedTracks() {
        return mHasUnrecognizedTracks;
    }

    /**
     * Returns ids in list order; a null list gives null and an empty list gives an empty array.
     */
    public static long[] getIds(ArrayList<User> list) {
        if (list == null) {
            return null;
        } else {
            long[] longs = new long[list.size()];
            for (int i = 0; i < list.size(); i++) {
                longs[i] = list.get(i).getId();
            }
            return longs;
        }
    }

    /**
     * Collects usernames in list order, keeping a null username as a null entry; a null list gives
     * null.
     */
    public static ArrayList<String> toStringForFilter(ArrayList<User> list) {
        if (list == null) {
            return null;
        } else {
            ArrayList<String> filters = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                filters.add(list.get(i).getUsername());
            }
            return filters;
        }
    }

    /**
     * Expects a shape like {"friends":[{"user":{...}}]}. A friend entry without a user key is
     * skipped, and one that Jackson cannot map is logged and skipped. Returns null when friends is
     * absent or a JSONException occurs, for example when an element is not an object; in that case
     * users already parsed are discarded.
     */
    public static ArrayList<User> getUsers(JSONObject response, ObjectMapper objectMapper) {
        try {
            if (response.has("friends")) {
                JSONArray arrayUsers = response.getJSONArray("friends");
                ArrayList<User> users = new ArrayList<>(arrayUsers.length());
                for (int i = 0; i < arrayUsers.length(); i++) {
                    JSONObject objectUser = arrayUsers.getJSONObject(i);
                    if (objectUser.has("user")) {
                        try {
                            users.add(objectMapper.readValue(objectUser.getJSONObject("user")
                                    .toString(), User.class));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return users;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean equals(Object object) {
        // Only a positive id counts as identity; with an id of 0 or less, two users are equal only
        // if they are the same object.
        if (getId() > 0 && object != null && object instanceof User) {
            return ((User) object).getId() == getId();
        } else {
            return super.equals(object);
        }
    }

    @Override
    public int hashCode() {
        if (getId() > 0) {
            // Folds the upper 32 bits into the lower ones, as Long.hashCode does. For id
            // 4294967301 (2^32 + 5), 4294967301 ^ 1 = 4294967300, whose low 32 bits give 4.
            return (int) (getId() ^ (getId() >>> 32));
        } else {
            // The identity hash pairs with the identity fallback in equals.
            return super.hashCode();
        }
    }
}
