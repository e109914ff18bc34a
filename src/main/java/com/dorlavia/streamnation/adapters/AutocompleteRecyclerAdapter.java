/*
 * Turns one autocomplete response (movies, shows or music) into a flat list of display rows
 * grouped by category and shows them in a RecyclerView. Each setter stores the response and query,
 * rebuilds the row list and the position-to-view-type map, empties the image maps, then asks for a
 * full redraw. Binding picks the holder by row type, shows a placeholder image, then either reuses
 * a cached bitmap or queues a Volley image request. It also highlights the query inside the label
 * and shows a section header on the first row of each group. getEpisodeWithId reads back into the
 * stored show response to find an episode.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageRequest;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.AutocompleteMovies;
import com.dorlavia.data.model.AutocompleteMusic;
import com.dorlavia.data.model.AutocompleteResponse;
import com.dorlavia.data.model.AutocompleteShows;
import com.dorlavia.data.model.CastPeople;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Genre;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.User;
import com.dorlavia.streamnation.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.BitmapResponseListener;
import unnamed.ImageErrorListener;

public class AutocompleteRecyclerAdapter extends RecyclerView.Adapter<AutocompleteRecyclerAdapter.AutocompleteViewHolder> {
    /**
     * Kept only so getEpisodeWithId can search the episodes of the current response; each setter
     * replaces it.
     */
    private AutocompleteResponse mAutocompleteResponse;
    /**
     * Null before any setter runs or when a setter got a null response; getItemCount then reports
     * zero rows.
     */
    private ArrayList<AutocompleteDisplay> mAutocompleteDisplays;
    /**
     * Keyed by image URL. The weak reference lets a bitmap be collected, so a present key whose
     * get() is null counts as a miss. Nothing in this class puts entries here; the adapter itself
     * is handed to the image listeners.
     */
    public HashMap<String, WeakReference<Bitmap>> mBitmapRequest = new HashMap<>();
    /**
     * Holds the last ImageView bound for each URL. When two rows share a URL, or a recycled view
     * is rebound, the later bind overwrites the entry.
     */
    public HashMap<String, WeakReference<ImageView>> mImageViewRequest = new HashMap<>();
    /**
     * Substring to highlight in labels; when null, labels are shown without highlighting.
     */
    private String mQuery;
    private Context mContext;
    /**
     * Maps position to the ordinal of that row's type; generateTypes rebuilds it.
     */
    private HashMap<Integer, Integer> mItemType = new HashMap<>();

    /**
     * Each constant's ordinal is used directly as the RecyclerView view type, and view type 0
     * corresponds to AutocompleteMovie.
     */
    public enum AutocompleteType {AutocompleteMovie, AutocompleteShow, AutocompleteEpisode, AutocompleteCast, AutocompleteGenre, AutocompleteFriend,
    AutocompleteAlbum, AutocompleteArtist, AutocompleteSong, AutocompletePlaylist}

    public AutocompleteRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * All three setters follow the same order. The rows are built first, generateTypes reads them,
     * the image maps are emptied so no bitmap or view from the previous results is reused, and
     * only then is the view notified.
     */
    public void setAutocompleteMovie(AutocompleteMovies autocompleteMovies, String query) {
        this.mAutocompleteResponse = autocompleteMovies;
        mQuery = query;
        mAutocompleteDisplays = getAutocompleteDisplayFromMovie(autocompleteMovies);

        // Must come after mAutocompleteDisplays is assigned, because it reads that list.
        generateTypes();
        clearHashes();

        // Refreshes every row at once rather than item by item, so no change animations play.
        notifyDataSetChanged();
    }

    /**
     * Same sequence as setAutocompleteMovie, for show results.
     */
    public void setAutocompleteShow(AutocompleteShows autocompleteShows, String query) {
        this.mAutocompleteResponse = autocompleteShows;
        mQuery = query;
        mAutocompleteDisplays = getAutocompleteDisplayFromShows(autocompleteShows);

        generateTypes();
        clearHashes();

        notifyDataSetChanged();
    }

    /**
     * Same sequence as setAutocompleteMovie, for music results.
     */
    public void setAutocompleteMusic(AutocompleteMusic autocompleteMusic, String query) {
        this.mAutocompleteResponse = autocompleteMusic;
        mQuery = query;
        mAutocompleteDisplays = getAutocompleteDisplayFromMusic(autocompleteMusic);

        generateTypes();
        clearHashes();

        notifyDataSetChanged();
    }

    @Override
    public AutocompleteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AutocompleteViewHolder vh;
        // Friend rows get the circle holder. Movie, show and episode rows share one square layout,
        // and all other types use a second square layout. onBindViewHolder casts the holder by row
        // type, so this pairing and that cast must change together.
        if (viewType == AutocompleteType.AutocompleteFriend.ordinal()) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(2130903140, parent, false);
            vh = new AutocompleteCircleViewHolder(v);
        } else if (viewType == AutocompleteType.AutocompleteEpisode.ordinal() ||
                viewType == AutocompleteType.AutocompleteShow.ordinal() ||
                viewType == AutocompleteType.AutocompleteMovie.ordinal()) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(2130903139, parent, false);
            vh = new AutocompleteSquareViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(2130903141, parent, false);
            vh = new AutocompleteSquareViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final AutocompleteViewHolder holder, int position) {
        // position is bounded by getItemCount, so the list is non-null and the index is valid
        // here.
        AutocompleteDisplay autocompleteDisplay = mAutocompleteDisplays.get(position);

        ImageView imageView;
        // Sets the placeholder image before any load starts, so a recycled view does not keep
        // showing the previous row's picture.
        if (autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteFriend) {
            imageView = ((AutocompleteCircleViewHolder)holder).imageView;
            imageView.setImageResource(2130837765);
        } else {
            imageView = ((AutocompleteSquareViewHolder)holder).imageView;
            if (autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteGenre) {
                ((AutocompleteSquareViewHolder)holder).imageView.setImageResource(2130837836);
            } else if (autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteCast) {
                ((AutocompleteSquareViewHolder)holder).imageView.setImageResource(2130837765);
                ((AutocompleteSquareViewHolder)holder).imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                ((AutocompleteSquareViewHolder)holder).imageView.setImageResource(2130837981);
            }
        }

        // A null or empty URL leaves the placeholder in place and queues no request.
        if (autocompleteDisplay.imageUrl != null && autocompleteDisplay.imageUrl.length() > 0) {
            try {
                // The map is updated before the lookup so that the URL's entry points at the view
                // now showing this row.
                mImageViewRequest.put(autocompleteDisplay.imageUrl, new WeakReference<>(imageView));
                WeakReference<Bitmap> bitmapRequest = mBitmapRequest.get(autocompleteDisplay.imageUrl);
                // Both the reference and its referent are checked, so a collected bitmap falls
                // through to a fresh network request.
                if (bitmapRequest != null && bitmapRequest.get() != null) {
                    // This reads back the reference put three lines above, so it is this row's
                    // imageView.
                    WeakReference<ImageView> imageViReq = mImageViewRequest.get(autocompleteDisplay.imageUrl);
                    if (imageViReq != null) {
                        imageViReq.get().setImageBitmap(bitmapRequest.get());
                    }
                } else {
                    // With max width and height 0, Volley decodes the image at full size. RGB_565
                    // uses 2 bytes per pixel with no alpha, so a 500×500 image takes 500,000 bytes
                    // instead of 1,000,000 in ARGB_8888. Both listeners receive the adapter and
                    // the display row.
                    ImageRequest bitmapRequest2 = new ImageRequest(autocompleteDisplay.imageUrl,
                            new BitmapResponseListener(this, autocompleteDisplay), 0, 0, Bitmap.Config.RGB_565,
                            new ImageErrorListener(this, autocompleteDisplay));
                    CoreNationApp.getInstance().addToRequestQueue(bitmapRequest2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        holder.label.setText(getSpannableForString(autocompleteDisplay.plainText));

        // isWithHeader is true only on the first row of each group. GONE also removes the header's
        // space, so recycled rows do not keep a gap.
        if (autocompleteDisplay.isWithHeader) {
            holder.sectionHeaderContainer.setVisibility(View.VISIBLE);
            holder.sectionHeader.setText(getHeaderForType(autocompleteDisplay.autocompleteType, mContext));
        } else {
            holder.sectionHeaderContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when no list is set or when the position is at or past the end.
     */
    public AutocompleteDisplay getItem(int position) {
        if (mAutocompleteDisplays != null && position < mAutocompleteDisplays.size()) {
            return mAutocompleteDisplays.get(position);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return mAutocompleteDisplays == null ? 0 : mAutocompleteDisplays.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position missing from the map yields 0, which is AutocompleteMovie's ordinal.
        Integer positionValue = mItemType.get(position);
        return positionValue == null ? 0 : positionValue;
    }

    /**
     * Example: two albums and one artist give ordinals {0:6, 1:6, 2:7}, since Album and Artist are
     * the seventh and eighth constants.
     */
    private void generateTypes() {
        mItemType.clear();
        if (mAutocompleteDisplays != null) {
            for (int i = 0; i < mAutocompleteDisplays.size(); i++) {
                AutocompleteType categoryType = mAutocompleteDisplays.get(i).autocompleteType;
                mItemType.put(i, categoryType.ordinal());
            }
        }
    }

    /**
     * Strings are fetched through the context, so they follow the app's resources and locale. A
     * type with no branch yields an empty string, though each of the ten constants has a branch
     * here.
     */
    private static String getHeaderForType(AutocompleteType autocompleteType, Context context) {
        String result = "";
        if (autocompleteType == AutocompleteType.AutocompleteMovie) {
            result = context.getString(2131296362);
        } else if (autocompleteType == AutocompleteType.AutocompleteShow) {
            result = context.getString(2131296363);
        } else if (autocompleteType == AutocompleteType.AutocompleteEpisode) {
            result = context.getString(2131296360);
        } else if (autocompleteType == AutocompleteType.AutocompleteCast) {
            result = context.getString(2131296359);
        } else if (autocompleteType == AutocompleteType.AutocompleteGenre) {
            result = context.getString(2131296361);
        } else if (autocompleteType == AutocompleteType.AutocompleteFriend) {
            result = context.getString(2131296364);
        } else if (autocompleteType == AutocompleteType.AutocompleteAlbum) {
            result = context.getString(2131296708);
        } else if (autocompleteType == AutocompleteType.AutocompleteArtist) {
            result = context.getString(2131296709);
        } else if (autocompleteType == AutocompleteType.AutocompleteSong) {
            result = context.getString(2131296711);
        } else if (autocompleteType == AutocompleteType.AutocompletePlaylist) {
            result = context.getString(2131296710);
        }

        return result;
    }

    /**
     * Rows are appended in this order: albums, artists, tracks, playlists, genres, friends. A null
     * response gives a null list. index restarts for each group so that only a group's first row
     * carries a header, and an empty group adds no rows and no header.
     */
    private static ArrayList<AutocompleteDisplay> getAutocompleteDisplayFromMusic(AutocompleteMusic autocompleteMusic) {
        ArrayList<AutocompleteDisplay> autocompleteDisplays = null;
        if (autocompleteMusic != null) {
            autocompleteDisplays = new ArrayList<>();
            int index = 0;
            if (autocompleteMusic.getAlbums() != null) {
                for (Album album : autocompleteMusic.getAlbums()) {
                    AutocompleteDisplay autocompleteDisplay = new AutocompleteDisplay();
                    autocompleteDisplay.plainText = album.getTitle();
                    autocompleteDisplay.id = album.getId();
                    autocompleteDisplay.imageUrl = album.getCover();
                    autocompleteDisplay.autocompleteType = AutocompleteType.AutocompleteAlbum;

                    // index counts the rows already added in this group, so it is 0 only for the
                    // first one.
                    if (index == 0) {
                        autocompleteDisplay.isWithHeader = true;
                    }

                    autocompleteDisplays.add(autocompleteDisplay);
                    index++;
                }
            }

            index = 0;
            if (autocompleteMusic.getArtists() != null) {
                for (Artist artist : autocompleteMusic.getArtists()) {
                    AutocompleteDisplay autocompleteDisplay = new AutocompleteDisplay();
                    autocompleteDisplay.plainText = artist.getName();
                    autocompleteDisplay.id = artist.getId();
                    autocompleteDisplay.imageUrl = artist.getCover();
                    autocompleteDisplay.autocompleteType = AutocompleteType.AutocompleteArtist;

                    if (index == 0) {
                        autocompleteDisplay.isWithHeader = true;
                    }

                    autocompleteDisplays.add(autocompleteDisplay);
                    index++;
                }
            }

            index = 0;
            if (autocompleteMusic.getTracks() != null) {
                for (Track track : autocompleteMusic.getTracks()) {
                    AutocompleteDisplay autocompleteDisplay = new AutocompleteDisplay();
                    autocompleteDisplay.plainText = track.getTitle();
                    autocompleteDisplay.id = track.getId();

                    autocompleteDisplay.imageUrl = track.getCover();
                    // The album cover is used only when the track cover is null. An empty-string
                    // cover is kept, and onBindViewHolder then skips loading an image.
                    if (autocompleteDisplay.imageUrl == null && track.getAlbum() != null) {
                        autocompleteDisplay.imageUrl = track.getAlbum().getCover();
                    }

                    autocompleteDisplay.autocompleteType = AutocompleteType.AutocompleteSong;

                    if (index == 0) {
                        autocompleteDisplay.isWithHeader = true;
                    }

                    autocompleteDisplays.add(autocompleteDisplay);
                    index++;
                }
            }

            index = 0;
            if (autocompleteMusic.getPlaylists() != null) {
                for (Collection collection : autocompleteMusic.getPlaylists()) {
                    AutocompleteDisplay autocompleteDisplay = new AutocompleteDisplay();
                    autocompleteDisplay.plainText = collection.getName();
                    autocompleteDisplay.id = collection.getId();
                    // Playlist rows never load an image and keep the placeholder.
                    autocompleteDisplay.imageUrl = null;
                    autocompleteDisplay.autocompleteType = AutocompleteType.AutocompletePlaylist;

                    if (index == 0) {
                        autocompleteDisplay.isWithHeader = true;
                    }

                    autocompleteDisplays.add(autocompleteDisplay);
                    index++;
                }
            }

            // Genres with a count of zero or less are dropped inside
            // getAutocompleteDisplayForGenre.
            if (autocompleteMusic.getGenres() != null) {
                autocompleteDisplays.addAll(getAutocompleteDisplayForGenre(autocompleteMusic.getGenres()));
            }

            if (autocompleteMusic.getFriends() != null) {
                autocompleteDisplays.addAll(getAutocompleteDisplayForUsers(autocompleteMusic.getFriends()));
            }
        }

        return autocompleteDisplays;
    }

    /**
     * Rows are appended in this order: shows, episodes, cast, genres, friends. A null response
     * gives a null list.
     */
    private static ArrayList<AutocompleteDisplay> getAutocompleteDisplayFromShows(AutocompleteShows autocompleteShows) {
        ArrayList<AutocompleteDisplay> autocompleteDisplays = null;
        if (autocompleteShows != null) {
            autocompleteDisplays = new ArrayList<>();
            int index = 0;
            if (autocompleteShows.getTVShows() != null) {
                for (TVShow tvShow : autocompleteShows.getTVShows()) {
                    AutocompleteDisplay autocompleteDisplay = new AutocompleteDisplay();
                    autocompleteDisplay.plainText = tvShow.getName();

                    autocompleteDisplay.id = tvShow.getShowId();
                    autocompleteDisplay.imageUrl = tvShow.getCover();

                    autocompleteDisplay.autocompleteType = AutocompleteType.AutocompleteShow;

                    if (index == 0) {
                        autocompleteDisplay.isWithHeader = true;
                    }

                    // Incrementing before the add gives the same result, since the header was
                    // already decided from the old value.
                    index++;
                    autocompleteDisplays.add(autocompleteDisplay);
                }
            }

            index = 0;
            if (autocompleteShows.getTVShowEpisodes() != null) {
                for (TVShowEpisode episode : autocompleteShows.getTVShowEpisodes()) {
                    AutocompleteDisplay autocompleteDisplay = new AutocompleteDisplay();
                    // The label joins the short episode number and the episode name with " : ".
                    autocompleteDisplay.plainText = TVShowEpisode.getShortEpisodeNumber(episode) + " : " + episode.getName();
                    // The id is the episode id. getEpisodeWithId matches the same id to find the
                    // episode, so the two must change together.
                    autocompleteDisplay.id = episode.getEpisodeId();
                    autocompleteDisplay.imageUrl = episode.getCover();
                    autocompleteDisplay.autocompleteType = AutocompleteType.AutocompleteEpisode;

                    if (index == 0) {
                        autocompleteDisplay.isWithHeader = true;
                    }

                    index++;
                    autocompleteDisplays.add(autocompleteDisplay);
                }
            }

            if (autocompleteShows.getCast() != null) {
                autocompleteDisplays.addAll(getAutocompleteDisplayForCast(autocompleteShows.getCast()));
            }

            if (autocompleteShows.getGenres() != null) {
                autocompleteDisplays.addAll(getAutocompleteDisplayForGenre(autocompleteShows.getGenres()));
            }

            if (autocompleteShows.getFriends() != null) {
                autocompleteDisplays.addAll(getAutocompleteDisplayForUsers(autocompleteShows.getFriends()));
            }
        }

        return autocompleteDisplays;
    }

    /**
     * Rows are appended in this order: movies, cast, genres, friends. A null response gives a null
     * list.
     */
    private static ArrayList<AutocompleteDisplay> getAutocompleteDisplayFromMovie(AutocompleteMovies autocompleteMovie) {
        ArrayList<AutocompleteDisplay> autocompleteDisplays = null;
        if (autocompleteMovie != null) {
            autocompleteDisplays = new ArrayList<>();

            if (autocompleteMovie.getMovies() != null) {
                int index = 0;
                for (Movie movie : autocompleteMovie.getMovies()) {
                    AutocompleteDisplay autocompleteDisplay = new AutocompleteDisplay();
                    autocompleteDisplay.plainText = movie.getName();
                    autocompleteDisplay.id = movie.getMovieId();
                    autocompleteDisplay.imageUrl = movie.getCover();
                    autocompleteDisplay.autocompleteType = AutocompleteType.AutocompleteMovie;

                    if (index == 0) {
                        autocompleteDisplay.isWithHeader = true;
                    }

                    autocompleteDisplays.add(autocompleteDisplay);
                    index++;
                }
            }

            if (autocompleteMovie.getCast() != null) {
                autocompleteDisplays.addAll(getAutocompleteDisplayForCast(autocompleteMovie.getCast()));
            }

            if (autocompleteMovie.getGenres() != null) {
                autocompleteDisplays.addAll(getAutocompleteDisplayForGenre(autocompleteMovie.getGenres()));
            }

            if (autocompleteMovie.getFriends() != null) {
                autocompleteDisplays.addAll(getAutocompleteDisplayForUsers(autocompleteMovie.getFriends()));
            }
        }

        return autocompleteDisplays;
    }

    /**
     * The caller has already checked the list for null. Null genres and genres whose count is not
     * above zero are skipped, and index only advances on kept genres. Example: counts [0, 3, 5]
     * yield two rows, and the header goes on the genre with count 3.
     */
    private static ArrayList<AutocompleteDisplay> getAutocompleteDisplayForGenre(ArrayList<Genre> generalGenreArray) {
        ArrayList<AutocompleteDisplay> autocompleteDisplays = new ArrayList<>();
        int index = 0;
        for (Genre genre : generalGenreArray) {
            if (genre != null && genre.getCount() > 0) {
                AutocompleteDisplay autocompleteDisplay = new AutocompleteDisplay();
                autocompleteDisplay.plainText = genre.getName();
                autocompleteDisplay.id = genre.getGenreId();

                autocompleteDisplay.imageUrl = null;
                autocompleteDisplay.autocompleteType = AutocompleteType.AutocompleteGenre;

                if (index == 0) {
                    autocompleteDisplay.isWithHeader = true;
                }

                autocompleteDisplays.add(autocompleteDisplay);
                index++;
            }
        }

        return autocompleteDisplays;
    }

    /**
     * Unlike the genre builder there is no skip here: every element becomes a row and must be
     * non-null. The caller has already checked the list itself for null.
     */
    private static ArrayList<AutocompleteDisplay> getAutocompleteDisplayForCast(ArrayList<CastPeople> castPeople) {
        ArrayList<AutocompleteDisplay> autocompleteDisplays = new ArrayList<>();
        int index = 0;
        for (CastPeople cast : castPeople) {
            AutocompleteDisplay autocompleteDisplay = new AutocompleteDisplay();
            autocompleteDisplay.plainText = cast.getName();
            autocompleteDisplay.id = cast.getCastId();
            autocompleteDisplay.imageUrl = cast.getProfilePath();
            autocompleteDisplay.autocompleteType = AutocompleteType.AutocompleteCast;

            if (index == 0) {
                autocompleteDisplay.isWithHeader = true;
            }

            autocompleteDisplays.add(autocompleteDisplay);
            index++;
        }

        return autocompleteDisplays;
    }

    /**
     * Same pattern as the cast builder. Every user becomes a friend row, and the header goes on
     * the first one.
     */
    private static ArrayList<AutocompleteDisplay> getAutocompleteDisplayForUsers(ArrayList<User> friendArray) {
        ArrayList<AutocompleteDisplay> autocompleteDisplays = new ArrayList<>();
        int index = 0;
        for (User user : friendArray) {
            AutocompleteDisplay autocompleteDisplay = new AutocompleteDisplay();
            autocompleteDisplay.plainText = user.getFullName();
            autocompleteDisplay.id = user.getId();
            autocompleteDisplay.imageUrl = user.getAvatarUrl();
            autocompleteDisplay.autocompleteType = AutocompleteType.AutocompleteFriend;

            if (index == 0) {
                autocompleteDisplay.isWithHeader = true;
            }

            autocompleteDisplays.add(autocompleteDisplay);
            index++;
        }

        return autocompleteDisplays;
    }

    /**
     * testString must be non-null, because it is lowercased when a query is set. Only the first
     * match gets both spans. Example: label "The Matrix" with query "mat" is lowercased to "the
     * matrix", the match is at index 4, and spans 4 to 7 cover "Mat". mQuery itself is not
     * lowercased.
     */
    private SpannableString getSpannableForString(String testString) {
        SpannableString spannableString = new SpannableString(testString);
        if (mQuery != null) {
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(-1);

            int startIndex = testString.toLowerCase().indexOf(mQuery);

            if (startIndex > -1) {
                // With EXCLUSIVE_EXCLUSIVE, the spans do not grow over text inserted at their
                // edges.
                spannableString.setSpan(boldSpan, startIndex, startIndex + mQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(redSpan, startIndex, startIndex + mQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    /**
     * Searches only when the current response holds shows. It matches on the same episode id that
     * getAutocompleteDisplayFromShows stores as the row id, and returns null otherwise.
     */
    public TVShowEpisode getEpisodeWithId(long episodeId) {
        // Any other response kind, or no response at all, returns null.
        if (mAutocompleteResponse != null && mAutocompleteResponse instanceof AutocompleteShows) {
            AutocompleteShows tvShowEpisode = (AutocompleteShows) mAutocompleteResponse;
            if (tvShowEpisode.getTVShowEpisodes() != null) {
                for (TVShowEpisode episode : tvShowEpisode.getTVShowEpisodes()) {
                    // Null entries in the episode list are skipped rather than compared.
                    if (episode != null) {

                        if (episode.getEpisodeId() == episodeId) {
                            return episode;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * The maps are public and non-final, so outside code can replace them with null; the checks
     * cover that case.
     */
    public void clearHashes() {
        if (mBitmapRequest != null) {
            mBitmapRequest.clear();
        }

        if (mImageViewRequest != null) {
            mImageViewRequest.clear();
        }
    }

    /**
     * Used for every row type except friends; its image is found under list_item_image.
     */
    public static final class AutocompleteSquareViewHolder extends AutocompleteViewHolder {
        public ImageView imageView;

        public AutocompleteSquareViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView)itemView.findViewById(R.id.list_item_image);
        }
    }

    /**
     * Used only for friend rows. The friend layout must hold a CircleImageView under
     * list_item_image, or the cast fails.
     */
    public static final class AutocompleteCircleViewHolder extends AutocompleteViewHolder {
        public CircleImageView imageView;

        public AutocompleteCircleViewHolder(View itemView) {
            super(itemView);

            imageView = (CircleImageView)itemView.findViewById(R.id.list_item_image);
        }
    }

    /**
     * Every layout that onCreateViewHolder inflates must contain these three ids. Otherwise the
     * fields are null and binding throws.
     */
    public static class AutocompleteViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public View sectionHeaderContainer;
        public TextView sectionHeader;

        public AutocompleteViewHolder(View itemView) {
            super(itemView);

            label = (TextView)itemView.findViewById(R.id.list_item_label);
            sectionHeader = (TextView)itemView.findViewById(R.id.section_header_text);
            sectionHeaderContainer = itemView.findViewById(R.id.section_header_container);
        }
    }

    /**
     * Every field is an enum, a primitive or a String, so rows can go through Java serialization.
     */
    public static class AutocompleteDisplay implements Serializable {
        public AutocompleteType autocompleteType;
        /**
         * The id's meaning depends on the type: album, artist, track, playlist, show, episode,
         * movie, cast, genre or user id.
         */
        public long id;
        public String imageUrl;
        public boolean isWithHeader;
        public String plainText;
    }
}
