// Stand-in for com.google.android.gms.cast.MediaTrack of Google Play Services Cast (the library is not served).
package com.google.android.gms.cast;

/**
 * A text, audio or video track of a media item.
 */
public final class MediaTrack {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    public static final int SUBTYPE_NONE = 0;
    public static final int SUBTYPE_SUBTITLES = 1;
    public static final int SUBTYPE_CAPTIONS = 2;

    private final long mId;
    private final int mType;
    private int mSubtype;
    private String mContentId;
    private String mName;
    private String mLanguage;

    private MediaTrack(long id, int type) {
        mId = id;
        mType = type;
    }

    /**
     * Builds a track of the given id and type.
     */
    public static class Builder {
        private final MediaTrack mTrack;

        public Builder(long trackId, int trackType) {
            mTrack = new MediaTrack(trackId, trackType);
        }

        public Builder setName(String name) {
            mTrack.mName = name;
            return this;
        }

        public Builder setSubtype(int subtype) {
            mTrack.mSubtype = subtype;
            return this;
        }

        public Builder setContentId(String contentId) {
            mTrack.mContentId = contentId;
            return this;
        }

        public Builder setLanguage(String language) {
            mTrack.mLanguage = language;
            return this;
        }

        public MediaTrack build() {
            return mTrack;
        }
    }
}
