package com.drabelia.asyncsubtitles;

/**
 * What to look for on the subtitle service: the video's title (used for text searches), its movie
 * hash (used with the byte size for hash searches), an optional IMDb id and the wanted subtitle
 * language ids.
 */
public class ORequest {

    private final String mTitle;
    private final String mMovieHash;
    private final String mImdbId;
    private final String[] mLanguages;

    public ORequest(String title, String movieHash, String imdbId, String[] languages) {
        mTitle = title;
        mMovieHash = movieHash;
        mImdbId = imdbId;
        mLanguages = languages;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMovieHash() {
        return mMovieHash;
    }

    public String getImdbId() {
        return mImdbId;
    }

    /**
     * The language ids joined with commas, as the service expects them; null entries are skipped.
     * Example: {"eng", null, "fre"} gives "eng,fre".
     */
    public String getLanguageIds() {
        StringBuilder builder = new StringBuilder();
        if (mLanguages != null) {
            for (String language : mLanguages) {
                if (language != null && language.length() > 0) {
                    if (builder.length() > 0) {
                        builder.append(',');
                    }
                    builder.append(language);
                }
            }
        }
        return builder.toString();
    }
}
