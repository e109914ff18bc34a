/*
 * Turns server JSON into library model objects. getParsedLibrary walks the library array and hands
 * each entry to parseContent, which chooses a model class from the type and media_type fields and
 * lets a Jackson ObjectMapper fill it from the entry's text. parsePhotoVideos does the same for a
 * timeline of dated groups plus an optional list of dates. One ObjectMapper is passed along and
 * reused for every entry. Parse errors are printed and swallowed, so callers get null or partly
 * filled results rather than exceptions.
 */
package com.dorlavia.data;

import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.model.CollectionContent;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.ImageContent;
import com.dorlavia.data.model.Library;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.MovieContent;
import com.dorlavia.data.model.PhotoVideo;
import com.dorlavia.data.model.TVShowContent;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.data.utils.TimelineContainer;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that takes care of parsing the json received from the server for Library purposes.
 */
public class LibraryParser {
    /**
     * Key under which each entry carries its content type. The constants below are the values
     * compared against it, case-insensitively.
     */
    public static final String COLLECTION_TYPE = "type";
    public static final String COLLECTION_TYPE_CONTENT = "CollectionContent";
    public static final String COLLECTION_TYPE_CAPTION = "CaptionContent";
    public static final String COLLECTION_TYPE_DOCUMENT = "DocumentContent";
    public static final String COLLECTION_TYPE_AUDIO = "AudioContent";
    public static final String COLLECTION_TYPE_IMAGE = "ImageContent";
    public static final String COLLECTION_TYPE_PLAYLIST = "PlaylistContent";
    public static final String COLLECTION_TYPE_VIDEO = "VideoContent";
    /**
     * Key of the secondary field that splits VideoContent entries into episodes, movies and other
     * videos.
     */
    public static final String MEDIA_TYPE = "media_type";

    /**
     * Parses a whole library json (with contents)
     *
     * @param json
     * @return
     */
    public static Library getParsedLibrary(JSONObject json) {
        // A null input returns null, while a JSON error still returns a Library whose contents may
        // be null or only partly filled.
        if (json == null) return null;

        Library library = new Library();
        ObjectMapper objectMapper = new ObjectMapper();
        // Stays null if the library array is missing, because getJSONArray throws before the list
        // is created.
        ArrayList<Content> contentArrayList = null;
        try {
            JSONArray libraryItemsArray = json.getJSONArray("library");
            contentArrayList = new ArrayList<>(libraryItemsArray.length());
            for (int i = 0; i < libraryItemsArray.length(); i++) {
                Content temporalContent = parseContent(libraryItemsArray.getJSONObject(i), objectMapper);
                // Entries that failed to parse come back as null and are dropped, so the result
                // can be shorter than the array.
                if (temporalContent != null) {
                    contentArrayList.add(temporalContent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        library.setLibraryContents(contentArrayList);

        return library;
    }


    public static Content parseContent(JSONObject json, ObjectMapper objectMapper) {
        Content temporalContent = null;
        try {
            // An entry without a type field is treated as a collection and becomes a Folder.
            String temporalType = json.has(LibraryParser.COLLECTION_TYPE) ? json.getString(LibraryParser.COLLECTION_TYPE) : LibraryParser.COLLECTION_TYPE_CONTENT;
            String mediaType = json.has(LibraryParser.MEDIA_TYPE) ? json.getString(LibraryParser.MEDIA_TYPE) : null;

            // Now is time for the deep parse.
            // Video Contents:
            if (temporalType.equalsIgnoreCase(LibraryParser.COLLECTION_TYPE_VIDEO)) {
                // media_type only matters for VideoContent, e.g. type VideoContent with media_type
                // Episode gives a TVShowContent.
                if (mediaType != null && mediaType.equalsIgnoreCase("episode")) {
                    // Each entry is turned back into text so that Jackson, not org.json, maps it
                    // onto the chosen class.
                    temporalContent = objectMapper.readValue(json.toString(), TVShowContent.class);
                    // When the episode carries show metadata, its show gets a new content order of
                    // -1.
                    if (((TVShowContent)temporalContent).getMediaMetadata() != null && ((TVShowContent)temporalContent).getMediaMetadata().getTvShow() != null) {
                        ((TVShowContent) temporalContent).getMediaMetadata().getTvShow().setNewContentOrder(-1L);
                    }
                } else if (mediaType != null && mediaType.equalsIgnoreCase("movie")) {
                    temporalContent = objectMapper.readValue(json.toString(), MovieContent.class);
                    // Covers are copied from the content to the nested movie only when the content
                    // has at least one and the movie has none. For example, two top-level covers
                    // and an empty movie list leave the movie with those two covers.
                    if (((MovieContent) temporalContent).getCovers() != null && ((MovieContent) temporalContent).getCovers().size() > 0 && ((MovieContent) temporalContent).getMediaMetadata() != null
                            && ((MovieContent) temporalContent).getMediaMetadata().getMovie() != null) {
                        if (((MovieContent) temporalContent).getMediaMetadata().getMovie().getCovers() == null || ((MovieContent) temporalContent).getMediaMetadata().getMovie().getCovers().size() == 0) {
                            ((MovieContent) temporalContent).getMediaMetadata().getMovie().setCovers(((MovieContent) temporalContent).getCovers());
                        }
                    }
                } else {
                    temporalContent = objectMapper.readValue(json.toString(), VideoContent.class);
                }
                // All three video branches end up with the Video item type.
                temporalContent.setItemType(Content.ItemType.Video);

                // Image Contents (PHOTOS)
            } else if (temporalType.equalsIgnoreCase(LibraryParser.COLLECTION_TYPE_IMAGE)) {
                temporalContent = objectMapper.readValue(json.toString(), ImageContent.class);
                temporalContent.setItemType(Content.ItemType.Photo);

                // COLLECTION
            } else if (temporalType.equalsIgnoreCase(LibraryParser.COLLECTION_TYPE_CONTENT)) {
                temporalContent = objectMapper.readValue(json.toString(), CollectionContent.class);
                temporalContent.setItemType(Content.ItemType.Folder);

                // AUDIO
            } else if (temporalType.equalsIgnoreCase(LibraryParser.COLLECTION_TYPE_AUDIO)) {
                temporalContent = objectMapper.readValue(json.toString(), AudioContent.class);
                temporalContent.setItemType(Content.ItemType.Music);

                // PLAYLIST
            } else if (temporalType.equalsIgnoreCase(LibraryParser.COLLECTION_TYPE_PLAYLIST)) {
                temporalContent = objectMapper.readValue(json.toString(), MediaContent.class);
                temporalContent.setItemType(Content.ItemType.Playlist);

                // Otherwise it is parsed as a plain Content without an item type.
            } else {
                // CaptionContent, DocumentContent and any unknown type land here, as a plain
                // Content with no item type set.
                temporalContent = objectMapper.readValue(json.toString(), Content.class);
            }

        } catch (JsonMappingException e) {
            // Jackson's mapping and parse exceptions are subclasses of IOException, so they must
            // be caught before it. Every caught error happens before temporalContent is assigned,
            // so the method then returns null.
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return temporalContent;
    }


    /**
     * Parses the photos and videos timeline json.
     *
     * @param objectMapper
     * @param json
     * @return
     */
    public static PhotoVideo parsePhotoVideos(ObjectMapper objectMapper, JSONObject json) {
        // The PhotoVideo is created up front and returned even on failure, holding only the parts
        // that were set before the error.
        PhotoVideo photoVideo = new PhotoVideo();
        try {
            JSONArray resultsJson = json.getJSONArray("results");
            // Each result is one dated group with its contents, a count_partial number and a date
            // string, and all three are required. A missing one throws and stops the whole parse.
            ArrayList<TimelineContainer> containers = new ArrayList<>(resultsJson.length());
            for (int i = 0; i < resultsJson.length(); i++) {
                JSONObject contentJSON = resultsJson.getJSONObject(i);
                TimelineContainer temporalTime = new TimelineContainer();
                JSONArray contentsArrayJson = contentJSON.getJSONArray("contents");
                ArrayList<MediaContent> mediaArrayList = new ArrayList<>(contentsArrayJson.length());
                for (int j = 0; j < contentsArrayJson.length(); j++) {
                    JSONObject temporalJSON = contentsArrayJson.getJSONObject(j);
                    MediaContent temporalContent = null;
                    // Items whose type is VideoContent become VideoContent, and all others,
                    // including those without a type, become plain MediaContent.
                    if (temporalJSON != null && temporalJSON.has("type") && temporalJSON.getString("type").equalsIgnoreCase(LibraryParser.COLLECTION_TYPE_VIDEO)) {
                        temporalContent = objectMapper.readValue(temporalJSON.toString(), VideoContent.class);
                    } else {
                        temporalContent = objectMapper.readValue(temporalJSON.toString(), MediaContent.class);
                    }
                    mediaArrayList.add(temporalContent);
                }
                temporalTime.contents = mediaArrayList;
                temporalTime.countPartial = contentJSON.getInt("count_partial");
                temporalTime.date = contentJSON.getString("date");
                containers.add(temporalTime);
            }

            // Containers are attached only after every group has parsed, so an error in any group
            // leaves the timeline unset.
            photoVideo.setTimelineContainers(containers);
            ArrayList<com.dorlavia.data.utils.Date> dates = new ArrayList<>();
            // The facets object and its all_dates list are optional. Without them, the dates list
            // is set empty.
            if (json.has("facets")) {
                JSONObject temporalObject = json.getJSONObject("facets");
                if (temporalObject != null && temporalObject.has("all_dates")) {
                    JSONArray datesArray = temporalObject.getJSONArray("all_dates");
                    if (datesArray != null) {
                        for (int k = 0; k < datesArray.length(); k++) {
                            JSONObject dateJSON = datesArray.getJSONObject(k);
                            // Each date entry is mapped by Jackson into the project's own Date
                            // class, not java.util.Date.
                            com.dorlavia.data.utils.Date temporalDate = objectMapper.readValue(dateJSON.toString(), com.dorlavia.data.utils.Date.class);
                            dates.add(temporalDate);
                        }
                    }
                }
            }
            photoVideo.setAllDates(dates);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photoVideo;
    }

}
