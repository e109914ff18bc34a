/*
 * Holds one TV show's data, filled either by Jackson from JSON (unknown keys ignored) or from the
 * current row of a database cursor. Instance accessors expose the fields, and getCover lazily
 * derives a cover URI from the covers list. Static helpers treat a season-number to episode-count
 * map as a flat list of episodes laid out season after season, converting between list positions
 * and seasons. Other static helpers build that flat list, padding seasons whose episodes are not
 * loaded with null entries. Equality goes by show id once the id is positive.
 */
package com.dorlavia.data.model;

import android.content.Context;
import android.database.Cursor;

import com.dorlavia.R;
import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.download.DownloadHelper.DownloadState;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties (ignoreUnknown = true)
public class TVShow extends TimestampedObject implements Serializable
{
	protected String mFullThumbUri;
	protected long mNewContentOrder;
	protected long mMergedAtTimestamp;
	protected String mGalleryThumbUri;

	@JsonProperty("mpaa_rating")
	private String mMpaaRating;

	@JsonProperty("genres")
	private List<Genre> mGenres;

	@JsonProperty("rating")
	private double mRating;

	@JsonProperty("first_aired")
	private String mFirstAired;

	@JsonProperty("like_count")
	private int mLikeCount;

	@JsonProperty("is_liked")
	private boolean mIsLiked;

	@JsonProperty("comments_count")
	private int mCommentsCount;

	@JsonProperty("episodes_count")
	private int mEpisodesCount;

	@JsonProperty("overview")
	private String mOverview;

	@JsonProperty("name")
	private String mName;

	@JsonProperty("covers")
	private ArrayList<Thumb> mCovers;

	@JsonProperty("backdrops")
	private ArrayList<Thumb> mFanarts;

	@JsonProperty("imdb_rating")
	private double mImdbRating;

	@JsonProperty("seasons")
	private ArrayList<TVShowSeason> mTVShowSeason;

	@JsonProperty("cover")
	private String mCover;

	@JsonProperty("season_numbers")
	private Integer[] mSeasonNumbers;

	@JsonProperty("paused_at")
	private int mPausedAt;

	@JsonProperty("duration")
	private double mDuration;

	@JsonProperty("season_number")
	private int mSeasonNumber;

	@JsonProperty("episode_number")
	private int mEpisodeNumber;

	// Has no field annotation; JSON "episode_counts" reaches it through the private setter below,
	// which copies the map into this insertion-ordered type.
	private LinkedHashMap<Integer, Integer> mEpisodesCounts;

	@JsonProperty("cast")
	private ArrayList<CastPeople> mCast;

	@JsonProperty("backdrop")
	private String mBackdrop;

	protected DownloadState mDownloadState;

	public TVShow() {}

	// Reads only the cursor's current row and never moves it; a null or closed cursor leaves every
	// field at its default.
	public TVShow (Cursor c)
	{
		if(c == null || c.isClosed()) return;

		// The show id lives in the inherited mId, the same value getShowId returns and equals
		// compares.
		mId = c.getLong(c.getColumnIndex("tvshow_id"));
		// Both ratings are stored as text and parsed here, so these columns must hold parseable
		// numbers.
		mRating = Double.parseDouble(c.getString(c.getColumnIndex("rating")));
		mImdbRating = Double.parseDouble(c.getString(c.getColumnIndex("imdb_rating")));
		mLikeCount = c.getInt(c.getColumnIndex("like_count"));
		mCommentsCount = c.getInt(c.getColumnIndex("comments_count"));
		mEpisodesCount = c.getInt(c.getColumnIndex("episodes_count"));
		mIsLiked = c.getInt(c.getColumnIndex("is_liked")) > 0;
		// The "description" and "title" columns feed the JSON-named overview and name fields.
		mOverview = c.getString(c.getColumnIndex("description"));
		mName = c.getString(c.getColumnIndex("title"));
		mCover = c.getString(c.getColumnIndex("cover"));
		mBackdrop = c.getString(c.getColumnIndex("backdrop"));
		mMergedAtTimestamp = c.getLong(c.getColumnIndex("merged_at"));
		mNewContentOrder = c.getInt(c.getColumnIndex("new_content_order"));
		mPausedAt = c.getInt(c.getColumnIndex("paused_at"));
		// Read with getInt, so any fractional part stored in the column is dropped before widening
		// to double.
		mDuration = c.getInt(c.getColumnIndex("duration"));
		mSeasonNumber = c.getInt(c.getColumnIndex("season_number"));
		mEpisodeNumber = c.getInt(c.getColumnIndex("episode_number"));
		mMpaaRating = c.getString(c.getColumnIndex("mpaa_rating"));
		mFirstAired = c.getString(c.getColumnIndex("first_aired"));
	}


	public String getFullThumbUri()
	{
		return mFullThumbUri;
	}

	public void setFullThumbUri(String fullThumbUri)
	{
		mFullThumbUri = fullThumbUri;
	}

	public long getNewContentOrder()
	{
		return mNewContentOrder;
	}

	public void setNewContentOrder(long newContentOrder)
	{
		mNewContentOrder = newContentOrder;
	}

	@Override
	public long getMergedAtTimestamp()
	{
		return mMergedAtTimestamp;
	}

	@Override
	public void setMergedAtTimestamp(long mergedAtTimestamp)
	{
		mMergedAtTimestamp = mergedAtTimestamp;
	}

	public String getGalleryThumbUri()
	{
		return mGalleryThumbUri;
	}

	public void setGalleryThumbUri(String galleryThumbUri)
	{
		mGalleryThumbUri = galleryThumbUri;
	}

	public long getShowId ()
	{
		return mId;
	}

	// JSON "show_id" writes the same mId that the cursor constructor fills from "tvshow_id".
	@JsonProperty ("show_id")
	public void setShowId (long id)
	{
		mId = id;
	}

	public List<Genre> getGenres ()
	{
		return mGenres;
	}

	public void setGenres (ArrayList<Genre> genres)
	{
		this.mGenres = genres;
	}

	public double getRating ()
	{
		return mRating;
	}

	public void setRating (double rating)
	{
		this.mRating = rating;
	}

	public int getLikeCount ()
	{
		return mLikeCount;
	}

	public void setLikeCount (int mLikeCount)
	{
		this.mLikeCount = mLikeCount;
	}

	public boolean isLiked ()
	{
		return mIsLiked;
	}

	public void setLiked (boolean mIsLiked)
	{
		this.mIsLiked = mIsLiked;
	}

	public int getCommentsCount ()
	{
		return mCommentsCount;
	}

	public int getEpisodesCount ()
	{
		return mEpisodesCount;
	}

	public String getOverview ()
	{
		return mOverview;
	}

	public String getName ()
	{
		return mName;
	}

	public void setName (String name)
	{
		this.mName = name;
	}

	public ArrayList<Thumb> getCovers ()
	{
		return mCovers;
	}

	public void setCovers (ArrayList<Thumb> covers)
	{
		this.mCovers = covers;
	}

	public ArrayList<Thumb> getFanarts ()
	{
		return mFanarts;
	}

	public void setFanarts (ArrayList<Thumb> fanarts)
	{
		this.mFanarts = fanarts;
	}

	public double getImdbRating ()
	{
		return mImdbRating;
	}

	public ArrayList<TVShowSeason> getTVShowSeason ()
	{
		return mTVShowSeason;
	}

	public void setTVShowSeason (ArrayList<TVShowSeason> tVShowSeasons)
	{
		this.mTVShowSeason = tVShowSeasons;
	}

	// When mCover is null and covers exist, picks a thumb for the profile gallery and caches its
	// URI in mCover; later changes to mCovers are then not reflected. Returns null when neither is
	// set.
	public String getCover ()
	{
		if(mCover == null)
		{
			if(mCovers != null && mCovers.size() > 0)
			{
				mCover = ContentUtils.getThumb(mCovers, ContentUtils.getProfileGallery()).getUri();
			}
		}

		return mCover;
	}

	public void setCover (String mCover)
	{
		this.mCover = mCover;
	}

	public Integer[] getSeasonNumbers ()
	{
		return mSeasonNumbers;
	}

	// The array is stored by reference and sorted ascending in place, so the caller's array is
	// reordered too; a null argument makes Arrays.sort throw.
	public void setSeasonNumbers (Integer[] mSeasonNumbers)
	{
		this.mSeasonNumbers = mSeasonNumbers;
		Arrays.sort(this.mSeasonNumbers);
	}

	public int getPausedAt ()
	{
		return mPausedAt;
	}

	public void setPausedAt (int mPausedAt)
	{
		this.mPausedAt = mPausedAt;
	}

	public double getDuration ()
	{
		return mDuration;
	}

	public void setDuration (double mDuration)
	{
		this.mDuration = mDuration;
	}

	public int getSeasonNumber ()
	{
		return mSeasonNumber;
	}

	public void setSeasonNumber (int mSeasonNumber)
	{
		this.mSeasonNumber = mSeasonNumber;
	}

	public int getEpisodeNumber ()
	{
		return mEpisodeNumber;
	}

	public void setEpisodeNumber (int mEpisodeNumber)
	{
		this.mEpisodeNumber = mEpisodeNumber;
	}

	public LinkedHashMap<Integer, Integer> getEpisodesCounts ()
	{
		return mEpisodesCounts;
	}

	public void setEpisodesCounts (LinkedHashMap<Integer, Integer> episodesCounts)
	{
		mEpisodesCounts = episodesCounts;
	}

	public String getFirstAired ()
	{
		return mFirstAired;
	}

	public String getMpaaRating ()
	{
		return mMpaaRating;
	}

	public ArrayList<CastPeople> getCast ()
	{
		return mCast;
	}

	public void setCast (ArrayList<CastPeople> cast)
	{
		mCast = cast;
	}

	public String getBackdrop ()
	{
		return mBackdrop;
	}

	public void setBackdrop (String backdrop)
	{
		mBackdrop = backdrop;
	}

	// Jackson's entry point for "episode_counts"; the position helpers later walk the copy in the
	// iteration order of the map passed in.
	@JsonProperty ("episode_counts")
	private void setEpisodesCounts (HashMap<Integer, Integer> episodesCounts)
	{
		mEpisodesCounts = new LinkedHashMap<>(episodesCounts);
	}

	// Collects the map's keys and sorts them descending, ignoring map order: {1:10, 2:8} gives [2,
	// 1]; an empty map gives an empty array.
	public static Integer[] getSeasonsFromHashMap (LinkedHashMap<Integer, Integer> episodesCount)
	{
		Iterator<Map.Entry<Integer, Integer>> it = episodesCount.entrySet().iterator();
		Integer[] seasons = new Integer[episodesCount.size()];

		int position = 0;
		while (it.hasNext())
		{
			Map.Entry<Integer, Integer> pairs = it.next();
			seasons[position] = pairs.getKey();

			position++;
		}

		//sort
		Arrays.sort(seasons, Collections.reverseOrder());

		return seasons;
	}

	// Sums every season's count: {1:10, 2:8} gives 18, an empty map gives 0.
	public static int getTotalEpisodes (LinkedHashMap<Integer, Integer> episodesCount)
	{
		int count = 0;

		for(Map.Entry<Integer, Integer> item : episodesCount.entrySet())
		{
			count += item.getValue();
		}

		return count;
	}

	// Treats position as 1-based over the running total: with {1:10, 2:8}, positions 0 to 10 give
	// season 1 and 11 to 18 give season 2; anything past 18 falls back to 1 whatever the keys are.
	public static int getSeasonNumberForPosition (LinkedHashMap<Integer, Integer> episodesCount, int position)
	{
		int count = 0;

		for(Map.Entry<Integer, Integer> item : episodesCount.entrySet())
		{
			count += item.getValue();

			if(position <= count) return item.getKey();
		}

		return 1;
	}

	// Same walk as above but returns the entry's index: with {1:10, 2:8}, position 11 gives 1.
	// Past the total it also returns 1, which then matches the second entry.
	public static int getSeasonPositionForPosition (LinkedHashMap<Integer, Integer> episodesCount, int position)
	{
		int count = 0;
		int i = 0;

		for(Map.Entry<Integer, Integer> item : episodesCount.entrySet())
		{
			count += item.getValue();

			if(position <= count) return i;

			i++;
		}

		return 1;
	}

	// Inverse of the walk above: returns how many episodes come before the entry at
	// seasonPosition. With {1:10, 2:8}, 0 gives 0 and 1 gives 10; a position past the last entry
	// gives 0.
	public static int getItemPositionForSeasonPosition (LinkedHashMap<Integer, Integer> episodesCount, int seasonPosition)
	{
		int i = 0;
		int count = 0;

		for(Map.Entry<Integer, Integer> item : episodesCount.entrySet())
		{
			if(seasonPosition <= i) return count;

			i++;
			count += item.getValue();
		}

		return 0;
	}

	// Builds picker labels with the "all" entry first, so label i names mSeasonNumbers[i - 1];
	// returns null when no season numbers are set.
	public String[] getSeasonNumbersStrings (Context context)
	{
		String[] strings = null;

		if(mSeasonNumbers != null)
		{
			String season = context.getString(R.string.group_data_season);

			strings = new String[1 + mSeasonNumbers.length];
			strings[0] = context.getResources().getString(R.string.generic_all);

			for(int i = 1; i < 1 + mSeasonNumbers.length; i++)
			{
				strings[i] = season + " " + mSeasonNumbers[i - 1];
			}
		}

		return strings;
	}

	// Zero-pads numbers below 10 to two digits: season 3, episode 12 gives "S03 E12". Unlike
	// getTVShowName, a space separates the two parts.
	public String concatSeasonAndEpisode ()
	{
		String seasonString = "S";
		seasonString = mSeasonNumber < 10 ? seasonString + "0" + mSeasonNumber : seasonString + "" + mSeasonNumber;

		seasonString += " ";

		seasonString = mEpisodeNumber < 10 ? seasonString + "E0" + mEpisodeNumber : seasonString + "E" + mEpisodeNumber;

		return seasonString;
	}

	// Shows with a positive id are equal when ids match; an id of zero or less, or a non-TVShow
	// argument, defers to the superclass.
	@Override
	public boolean equals (Object obj)
	{
		if(obj == null) return false;

		if(this == null) return false;

		if(getShowId() <= 0) return super.equals(obj);

		if(obj instanceof TVShow)
		{
			return (((TVShow) obj).getShowId() == this.getShowId());
		}
		else
		{
			return super.equals(obj);
		}
	}

	// The Long is unboxed for a numeric comparison; a non-positive own id never matches.
	public boolean equals (Long showId)
	{
		if(showId == null) return false;

		if(this == null) return false;

		if(getShowId() <= 0) return false;

		return (showId == getShowId());
	}

	public DownloadState getDownloadState()
	{
		return mDownloadState;
	}

	public void setDownloadState(DownloadState mDownloadState)
	{
		this.mDownloadState = mDownloadState;
	}

	// Returns the first season whose number matches, as a fresh list without null episodes; null
	// when the show, its seasons or a match is missing.
	public static ArrayList<TVShowEpisode> getTVShowEpisodeForSeason (TVShow show, int seasonNumber)
	{
		if(show == null) return null;

		if(show.getTVShowSeason() == null) return null;

		if(show.getTVShowSeason().size() == 0) return null;

		for(TVShowSeason season : show.getTVShowSeason())
		{
			if(season.getSeasonNumber() == seasonNumber)
			{
				return getTVShowEpisodeForSeason(season);
			}
		}

		return null;
	}

	public static TVShowSeason getTVShowSeasonForNumber (TVShow show, int seasonNumber)
	{
		if(show == null) return null;

		if(show.getTVShowSeason() == null) return null;

		if(show.getTVShowSeason().size() == 0) return null;

		for(TVShowSeason season : show.getTVShowSeason())
		{
			if(season.getSeasonNumber() == seasonNumber)
			{
				return season;
			}
		}

		return null;
	}

	// Returns the season's index in the list; 0 both for a miss and for the first season.
	public static int getTVShowSeasonPositionForNumber (TVShow show, int seasonNumber)
	{
		if(show == null) return 0;

		if(show.getTVShowSeason() == null) return 0;

		if(show.getTVShowSeason().size() == 0) return 0;

		int i = 0;
		for(TVShowSeason season : show.getTVShowSeason())
		{
			if(season.getSeasonNumber() == seasonNumber)
			{
				return i;
			}
			i++;
		}

		return 0;
	}

	// Copies into a new list, dropping null episodes, so callers can change the result without
	// touching the season's list.
	private static ArrayList<TVShowEpisode> getTVShowEpisodeForSeason (TVShowSeason season)
	{
		ArrayList<TVShowEpisode> episodes = null;

		if(season == null)
		{
			return episodes;
		}
		else
		{
			if(season.getEpisodes() == null)
			{
				return episodes;
			}
			else
			{
				episodes = new ArrayList<>(season.getEpisodes().size());

				for(TVShowEpisode episode : season.getEpisodes())
				{
					if(episode != null)
					{
						episodes.add(episode);
					}
				}

				return episodes;
			}
		}

	}

	// Index of the first episode with the same season and episode numbers as the content's
	// metadata episode; with no match it returns episodes.size(). Content and its metadata episode
	// must be non-null, and so must every list element, unlike the padded lists built below.
	public static int getPlayingPosition (ArrayList<TVShowEpisode> episodes, TVShowContent content)
	{
		if(episodes == null) return 0;

		TVShowEpisode episode = content.getMediaMetadata().getTvShowEpisode();

		int position = 0;
		for(TVShowEpisode currentEpisode : episodes)
		{
			if((currentEpisode.getSeasonNumber() == episode.getSeasonNumber()) && (currentEpisode.getEpisodeNumber() == episode.getEpisodeNumber()))
			{
				break;
			}
			position++;
		}

		return position;
	}

	// Same search as getPlayingPosition against a given episode, with the same non-null
	// requirements.
	public static int getEpisodePosition (ArrayList<TVShowEpisode> episodes, TVShowEpisode linkedEpisode)
	{
		if(episodes == null) return 0;

		TVShowEpisode episode = linkedEpisode;

		int position = 0;
		for(TVShowEpisode currentEpisode : episodes)
		{
			if((currentEpisode.getSeasonNumber() == episode.getSeasonNumber()) && (currentEpisode.getEpisodeNumber() == episode.getEpisodeNumber()))
			{
				break;
			}
			position++;
		}

		return position;
	}

	// One episode-less season per key, sorted by TVShowSeason's own ordering and then reversed.
	public static ArrayList<TVShowSeason> getSeasonsWithHashMap (HashMap<Integer, Integer> episodeCounts)
	{
		ArrayList<TVShowSeason> tVShowSeasons = generateSeasons(episodeCounts);

		//order list
		Collections.sort(tVShowSeasons);
		Collections.reverse(tVShowSeasons);

		return tVShowSeasons;
	}

	// Static and synchronized, so all calls share one class lock. The seasons argument is copied
	// before sorting so the caller's list keeps its order. episodeCounts must be non-null.
	public static synchronized ArrayList<TVShowEpisode> getEpisodesWithHashMap (ArrayList<TVShowSeason> tvShowSeasons,
	                                                                            HashMap<Integer, Integer> episodeCounts)
	{
		ArrayList<TVShowSeason> tVShowSeasons;

		if(tvShowSeasons != null)
		{
			tVShowSeasons = new ArrayList<>(tvShowSeasons);
			Collections.sort(tVShowSeasons);
			Collections.reverse(tVShowSeasons);
		}
		else
		{
			tVShowSeasons = generateSeasons(episodeCounts);

			//order list
			Collections.sort(tVShowSeasons);
			Collections.reverse(tVShowSeasons);
		}

		//iterate
		ArrayList<TVShowEpisode> tVShowEpisodes = new ArrayList<>();
		// The output follows episodeCounts' iteration order, not the sorted season list.
		Iterator it = episodeCounts.entrySet().iterator();

		while(it.hasNext())
		{
			Map.Entry<Integer, Integer> pairs = (Map.Entry<Integer, Integer>) it.next();
			boolean action = false;

			for(TVShowSeason item : tVShowSeasons)
			{
				// Every season with this number and loaded episodes contributes all of them; a
				// season with more episodes than the count gets no padding.
				if(item.getSeasonNumber() == pairs.getKey() && item.getEpisodes() != null && item.getEpisodes().size() > 0)
				{
					int episodeCount = 0;

					for(TVShowEpisode episode : item.getEpisodes())
					{
						tVShowEpisodes.add(episode);
						episodeCount++;
					}

					//is it all?
					int leftEps = pairs.getValue() - episodeCount;

					if(leftEps > 0)
					{
						for(int i = 0; i < leftEps; i++)
						{
							tVShowEpisodes.add(null);
						}
					}

					action = true;
				}
			}

			// No season with loaded episodes matched, so the whole season becomes count null
			// placeholders and later positions stay aligned with the counts.
			if(!action)
			{
				//add empty episodes before inserting the next row
				int size = pairs.getValue();
				if(size > 0)
				{
					for(int i = 0; i < size; i++)
					{
						tVShowEpisodes.add(null);
					}
				}
			}
		}

		return tVShowEpisodes;
	}

	// Sets only the season number on each new season, one per map key.
	private static ArrayList<TVShowSeason> generateSeasons (HashMap<Integer, Integer> episodeCounts)
	{
		ArrayList<TVShowSeason> tVShowSeasons = new ArrayList<>();
		for(Map.Entry<Integer, Integer> entry : episodeCounts.entrySet())
		{
			TVShowSeason season = new TVShowSeason();
			season.setSeasonNumber(entry.getKey());
			tVShowSeasons.add(season);
		}

		return tVShowSeasons;
	}

	// True when any detail field is non-empty; a show carrying only summary fields such as name,
	// ratings and counts reports false.
	public boolean isCompleteObject()
	{
		return ((mOverview != null && mOverview.length() > 0) || (mFanarts != null && mFanarts.size() > 0)
			|| (mSeasonNumbers != null && mSeasonNumbers.length > 0) || (mCovers != null && mCovers.size() > 0)
			|| (mTVShowSeason != null && mTVShowSeason.size() > 0));
	}

	// Appends "SxxEyy" with no space after " S": "Name S01E05". With both numbers zero it returns
	// the plain name.
	public static String getTVShowName(TVShow tvShow)
	{
		if(tvShow == null) return null;

		if(tvShow.getEpisodeNumber() == 0 && tvShow.getSeasonNumber() == 0)
		{
			return tvShow.getName();
		}
		else
		{
			String name = tvShow.getName();
			name += " S";

			//inserts season number
			name = tvShow.getSeasonNumber() < 10 ? name + "0" + tvShow.getSeasonNumber() : name + tvShow.getSeasonNumber();

			name += "E";

			//inserts episode number
			name = tvShow.getEpisodeNumber() < 10 ? name + "0" + tvShow.getEpisodeNumber() : name + tvShow.getEpisodeNumber();

			return name;
		}
	}

	// Reverses natural order, so [1, 3, 2] sorts to [3, 2, 1].
	public static class IntegerComparator implements Comparator<Integer>
	{
		@Override
		public int compare(Integer o1, Integer o2)
		{
			// descending order
			return o2.compareTo(o1);
		}
	}
}
