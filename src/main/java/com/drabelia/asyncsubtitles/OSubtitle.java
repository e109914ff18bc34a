package com.drabelia.asyncsubtitles;

import java.io.Serializable;
import java.util.Map;

/**
 * One subtitle found on the subtitle service, or a caption file of the user's library (those have
 * no ISO639 and hold their full URI in IDSubtitleFile). Lists sort best rated first.
 */
public class OSubtitle implements Serializable, Comparable<OSubtitle> {

    private String IDSubtitle;
    private String IDSubtitleFile;
    private String SubFileName;
    private String LanguageName;
    private String ISO639;
    private String SubLanguageID;
    private double SubRating;

    /**
     * Reads one entry of a SearchSubtitles answer. Values are read as strings; a rating that is
     * missing or not a number counts as 0.
     */
    static OSubtitle fromStruct(Map<?, ?> struct) {
        OSubtitle subtitle = new OSubtitle();
        subtitle.IDSubtitle = asString(struct.get("IDSubtitle"));
        subtitle.IDSubtitleFile = asString(struct.get("IDSubtitleFile"));
        subtitle.SubFileName = asString(struct.get("SubFileName"));
        subtitle.LanguageName = asString(struct.get("LanguageName"));
        subtitle.ISO639 = asString(struct.get("ISO639"));
        subtitle.SubLanguageID = asString(struct.get("SubLanguageID"));
        try {
            String rating = asString(struct.get("SubRating"));
            subtitle.SubRating = rating == null ? 0 : Double.parseDouble(rating);
        } catch (NumberFormatException e) {
            subtitle.SubRating = 0;
        }
        return subtitle;
    }

    private static String asString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    public String getIDSubtitle() {
        return IDSubtitle;
    }

    public void setIDSubtitle(String iDSubtitle) {
        IDSubtitle = iDSubtitle;
    }

    public String getIDSubtitleFile() {
        return IDSubtitleFile;
    }

    public void setIDSubtitleFile(String iDSubtitleFile) {
        IDSubtitleFile = iDSubtitleFile;
    }

    public String getSubFileName() {
        return SubFileName;
    }

    public void setSubFileName(String subFileName) {
        SubFileName = subFileName;
    }

    public void setLanguageName(String languageName) {
        LanguageName = languageName;
    }

    public String getISO639() {
        return ISO639;
    }

    public String getSubLanguageID() {
        return SubLanguageID;
    }

    /**
     * Higher rating first, then by file name. A null entry sorts before every subtitle, because the
     * subtitle dialog keeps a null "no subtitle" row at the head of the list it sorts.
     */
    @Override
    public int compareTo(OSubtitle other) {
        if (other == null) {
            return 1;
        }
        int byRating = Double.compare(other.SubRating, SubRating);
        if (byRating != 0) {
            return byRating;
        }
        String name = SubFileName == null ? "" : SubFileName;
        String otherName = other.SubFileName == null ? "" : other.SubFileName;
        return name.compareToIgnoreCase(otherName);
    }

    /**
     * Two entries are the same subtitle when both ids match, so merged result lists hold each file
     * once.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OSubtitle)) {
            return false;
        }
        OSubtitle other = (OSubtitle) o;
        return same(IDSubtitle, other.IDSubtitle) && same(IDSubtitleFile, other.IDSubtitleFile);
    }

    @Override
    public int hashCode() {
        return 31 * (IDSubtitle == null ? 0 : IDSubtitle.hashCode())
                + (IDSubtitleFile == null ? 0 : IDSubtitleFile.hashCode());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
