/*
 * Chooses image thumbnails for media models and picks size profiles from pixel widths. It also
 * answers ownership questions against the user held by UserSession. The list-level getThumb does
 * the core work: it picks one Thumb from a list by profile type, falling back through known
 * profiles. The per-model overloads feed it covers, backdrops, fanarts, sleeves or images, falling
 * back between those sources, and write the chosen URI back onto the model as a gallery or full
 * thumb URI. The static sProfileGallery and sProfileFull are filled once and then read by the
 * profile getters.
 */
package com.dorlavia.data.utils;

import android.graphics.Point;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dorlavia.CoreNationApp;
import com.dorlavia.R;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.CollectionContent;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.Content.MediaType;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.Thumb;
import com.dorlavia.data.model.Thumbs;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.User;
import com.dorlavia.data.model.VideoContent;

import java.util.ArrayList;
import java.util.Map;

public class ContentUtils {

	public static final String PROFILE_TYPE_MOBILE = "mobile";
	public static final String PROFILE_TYPE_LOW = "low";
	public static final String PROFILE_TYPE_MEDIUM = "medium";
	public static final String PROFILE_TYPE_HIGH = "high";
	public static final String PROFILE_TYPE_NATIVE = "native";
	
	public static final String PROFILE_TYPE_THUMB = "thumb";
	
	/**
	 * Null until setProfileGallery runs; while null, getProfileGallery answers low.
	 */
	public static String sProfileGallery = null;
	/**
	 * Filled lazily by getProfileFull from the screen width on its first call, then reused for the
	 * life of the process.
	 */
	public static String sProfileFull = null;
	
	/**
	 * False when there is no logged-in user; otherwise true when the content's owner id differs
	 * from the session user's id.
	 */
	public static boolean isFriendContent(Content content){
		return content!=null && UserSession.sharedInstance().getUserInfos()!=null && content.getUserId()!=UserSession.sharedInstance().getUserInfos().getId();
	}
	
	/**
	 * Ownership comes from the collection's own flag, not from the session user.
	 */
	public static boolean isFriendContent(Collection collection){
		return collection!=null && !collection.isOwned();
	}
	
	/**
	 * Ids of zero or below never count as another user's.
	 */
	public static boolean isFriendContent(long user_id){
		return user_id > 0 && UserSession.sharedInstance().getUserInfos()!=null  && user_id!=UserSession.sharedInstance().getUserInfos().getId();
	}
	
	/**
	 * Returns true at the first id owned by another user; a null or empty array, or no session
	 * user, gives false.
	 */
	public static boolean isFriendContent(long[] user_ids){
		boolean bool = false;
		if(user_ids!=null && user_ids.length > 0 && UserSession.sharedInstance().getUserInfos()!=null ){
			for(int i = 0; i < user_ids.length; i++){
				if(isFriendContent(user_ids[i]))
					return true;
			}
		}
		return bool;
	}
	
	public static String getUserName(User user){
		String name = "";
		if(user!=null){
			// Both names must be non-null to be joined with a space; otherwise the username is
			// used, which may itself be null.
			name = user.getFirstName() != null && user.getLastName() != null ? user.getFirstName() + " " + user.getLastName() : user.getUsername();
		}
		return name;
	}
	/**
	 * True if at least one item is the session user's. A null element also counts, since
	 * isFriendContent returns false for null.
	 */
	public static boolean containsMineContent(ArrayList<?extends Content> contents){
		boolean bool = false;
		if(contents!=null && contents.size()!=0 && UserSession.sharedInstance().getUserInfos()!=null ){
			for(int i = 0; i < contents.size(); i++){
				if(!isFriendContent(contents.get(i)))
					return true;
			}
		}
		return bool;
	}
	
	
	/**
	 * The first entry whose type equals the request, ignoring case, is returned at once. Otherwise
	 * the last index of each known profile is remembered; entries with a null type are skipped.
	 * The fallback is native when high was asked for, then mobile, low, medium, high, native.
	 * Example: types [low, medium] with request high and no native gives the low entry. A null or
	 * empty list, or no usable entry, gives a new Thumb, never null. The request type is
	 * dereferenced after the loop, so it must be non-null for a non-empty list.
	 */
	public static Thumb getThumb(ArrayList<Thumb> thumbs, String type){
		if(thumbs!= null && thumbs.size() > 0){
			int mobile = -1;
			int low    = -1;
			int medium = -1;
			int high   = -1;
			int native_size = -1;
			for(int i = 0; i < thumbs.size(); i++){
				if(thumbs.get(i).getType() != null){
					if(thumbs.get(i).getType().equalsIgnoreCase(type))
						return thumbs.get(i);
					else if(thumbs.get(i).getType().equalsIgnoreCase(PROFILE_TYPE_MOBILE))
						mobile = i;
					else if(thumbs.get(i).getType().equalsIgnoreCase(PROFILE_TYPE_NATIVE))
						native_size = i;
					else if(thumbs.get(i).getType().equalsIgnoreCase(PROFILE_TYPE_HIGH))
						high = i;
					else if(thumbs.get(i).getType().equalsIgnoreCase(PROFILE_TYPE_MEDIUM))
						medium = i;
					else if(thumbs.get(i).getType().equalsIgnoreCase(PROFILE_TYPE_LOW))
						low = i;
				}
			}
			if(type.equalsIgnoreCase(PROFILE_TYPE_HIGH) && native_size > -1)
				return thumbs.get(native_size);
			else if(mobile > -1) // default value
				return thumbs.get(mobile);
			else if(low    > -1)
				return thumbs.get(low);
			else if(medium > -1)
				return thumbs.get(medium);
			else if(high   > -1)
				return thumbs.get(high);
			else if(native_size > -1)
				return thumbs.get(native_size);
		}
		return new Thumb();
	}
	
	



	/**
	 * get thumb at correct size for card, cover or fanart
	 * 
	 * @param content
	 * @param profile
	 * @return
	 */
	public static Thumb getThumb(final MediaContent content, String profile) {
		final Thumb thumb = new Thumb();
		if (content != null) {
			// Movies and episodes read their covers through a VideoContent cast; every other media
			// type uses its thumbnails.
			if (content.getMediaType() == MediaType.Movie || content.getMediaType() == MediaType.Episode)
				return getThumb(((VideoContent) content).getCovers(), profile);
			else
				return getThumb(content.getThumbnails(), profile);
		}
		return thumb;
	}

	
	public static Thumb getThumb(final Object object, String profile) {
		final Thumb thumb = new Thumb();
		if (object != null) {
			// The first instanceof that matches decides which overload runs, so this order
			// matters; null or any other type gives an empty Thumb.
			if (object instanceof Movie)
				return getThumb((Movie) object,  profile);
			else if (object instanceof TVShow)
				return getThumb((TVShow) object,  profile);
			else if (object instanceof Album)
				return getThumb((Album) object,  profile);
			else if (object instanceof MediaContent)
				return getThumb((MediaContent) object,  profile);
		}
		return thumb;
	}

	public static Thumb getBackdrop(final Object object, String profile) {
		final Thumb thumb = new Thumb();
		if (object != null) {
			if (object instanceof Movie)
				return getBackdrop((Movie) object,  profile);
			else if (object instanceof TVShow)
				return getBackdrop((TVShow) object, profile);
			else if (object instanceof Album)
				return getThumb((Album) object, profile);
		}
		return thumb;
	}

	public static Thumb getThumbForGrid(final Movie movie) {

		// use the cache first then get the value
		if (movie.getGalleryThumbUri() != null)
			return new Thumb(movie.getGalleryThumbUri());

		Thumb thumb = new Thumb();
		if (movie != null) {
			thumb = getThumb(movie.getCovers(), PROFILE_TYPE_LOW);
			// Stores the low-profile cover URI even when it is null.
			movie.setGalleryThumbUri(thumb.getUri());
		}
		return thumb;
	}

	public static Thumb getThumb(final Movie movie, String profile) {
		Thumb thumb = new Thumb();
		if (movie != null) {
			// Covers come first and backdrops are used only when no cover URI was found; a found
			// URI is recorded as the full thumb URI.
			thumb = getThumb(movie.getCovers(),  profile);
			if (thumb.getUri() == null)
				thumb = getThumb(movie.getBackdrops(), profile);
		}
		if (thumb.getUri() != null)
			movie.setFullThumbUri(thumb.getUri());
		return thumb;
	}

	
	public static Thumb getBackdrop(final Movie movie, String profile) {
		Thumb thumb = new Thumb();
		if (movie != null) {
			// Reverse of getThumb(Movie): backdrops before covers, and nothing is recorded on the
			// movie.
			thumb = getThumb(movie.getBackdrops(), profile);
			if (thumb.getUri() == null)
				thumb = getThumb(movie.getCovers(),  profile);
		}
		return thumb;
	}

	
	public static Thumb getThumb(final TVShow tvShow,  String profile) {
		Thumb thumb = new Thumb();
		if (tvShow != null) {
			// Covers first, then fanarts.
			thumb = getThumb(tvShow.getCovers(), profile);
			if (thumb.getUri() == null)
				thumb = getThumb(tvShow.getFanarts(), profile);
		}
		if (thumb.getUri() != null)
			tvShow.setFullThumbUri(thumb.getUri());
		return thumb;
	}
	
	public static Thumb getBackdrop(final TVShow tvShow, String profile) {
		Thumb thumb = new Thumb();
		if (tvShow != null) {
			// Fanarts first, then covers. This also writes the full thumb URI, overwriting what
			// getThumb(TVShow) stored.
			thumb = getThumb(tvShow.getFanarts(),  profile);
			if (thumb.getUri() == null)
				thumb = getThumb(tvShow.getCovers(), profile);
		}
		if (thumb.getUri() != null)
			tvShow.setFullThumbUri(thumb.getUri());
		return thumb;
	}

	/**
	 * return thumb at correct size for card or cover
	 * 
	 * @param album
	 * @param profile
	 * @return
	 */
	public static Thumb getThumb(final Album album, String profile) {
		Thumb thumb = new Thumb();
		if (album != null) {

			// A cached gallery URI wins and the requested profile is then ignored.
			if (album.getGalleryThumbUri() != null)
				return new Thumb(album.getGalleryThumbUri());

			thumb = getThumb(album.getSleeves(), profile);
			// Unlike the movie and show overloads, an empty URI also counts as missing. The
			// sources are sleeves, then the single cover string, then the artist's images.
			if (thumb == null || TextUtils.isEmpty(thumb.getUri())) {
				if (album.getCover() != null)
					thumb = new Thumb(album.getCover());
			}
			if (thumb == null || TextUtils.isEmpty(thumb.getUri())) {
				if (album.getArtist() != null && album.getArtist().getImages() != null)
					thumb = getThumb(album.getArtist().getImages(), profile);
			}
		}
		// cache uri for later use
		if (thumb.getUri() != null)
			album.setFullThumbUri(thumb.getUri());

		return thumb;
	}

	/**
	 * return thumb at correct size for card or cover
	 * 
	 * @param artist
	 * @param profile
	 * @return
	 */
	public static Thumb getThumb(final Artist artist, String profile) {
		Thumb thumb = new Thumb();
		if (artist != null) {
			thumb = getThumb(artist.getImages(), profile);
		}
		return thumb;
	}

	/**
	 * get thumb for recycling use
	 * 
	 * @param tvShow
	 * @return
	 */
	public static Thumb getThumbForGrid(final TVShow tvShow) {
		// use the cache first then get the value
		if (tvShow.getGalleryThumbUri() != null)
			return new Thumb(tvShow.getGalleryThumbUri());

		Thumb thumb = new Thumb();
		if (tvShow != null) {
			// Same caching scheme as getThumbForGrid(Movie), using low-profile covers.
			thumb = getThumb(tvShow.getCovers(), PROFILE_TYPE_LOW);
			tvShow.setGalleryThumbUri(thumb.getUri());
		}
		return thumb;
	}

	/**
	 * return thumb at correct size for list view such as columns usually small
	 * 
	 * @param album
	 * @return
	 */
	public static Thumb getThumbForList(final Album album) {
		Thumb thumb = new Thumb();
		if (album != null) {
			// use the cache first then get the value
			if (album.getGalleryThumbUri() != null)
				return new Thumb(album.getGalleryThumbUri());

			thumb = getThumb(album.getSleeves(), ContentUtils.PROFILE_TYPE_MOBILE);
			// a missing uri always falls back to the cover, an empty one only when a cover exists
			if (thumb.getUri() == null || (thumb.getUri().isEmpty() && album.getCover() != null)) {
				thumb = new Thumb(album.getCover());
			}
			// The result is cached even when its URI is null.
			album.setGalleryThumbUri(thumb.getUri());
		}
		return thumb;
	}

	/**
	 * return thumb at correct size for list view such as columns usually small
	 * 
	 * @param artist
	 * @return
	 */
	public static Thumb getThumbForList(final Artist artist) {
		Thumb thumb = new Thumb();
		// use the cache first then get the value
		if (artist.getGalleryThumbUri() != null)
			return new Thumb(artist.getGalleryThumbUri());
		// Images are used when the list is non-empty, otherwise the cover; the cache is written
		// only in those two branches.
		if (artist != null && artist.getImages() != null && artist.getImages().size() > 0) {
			thumb = getThumb(artist.getImages(), ContentUtils.PROFILE_TYPE_MOBILE);
			artist.setGalleryThumbUri(thumb.getUri());
		} else if (artist != null && artist.getCover() != null) {
			thumb = new Thumb(artist.getCover());
			artist.setGalleryThumbUri(thumb.getUri());
		}

		return thumb;
	}
	
	public static Thumb getThumbForList(final Track track) {
		Thumb thumb = new Thumb();
		// use the cache first then get the value
		if (track.getGalleryThumbUri() != null)
			return new Thumb(track.getGalleryThumbUri());
		// Sources in order: album sleeves at mobile profile, then the album cover string, then the
		// artist's images. The gallery URI is cached only when one is found. Example: no sleeves
		// and no cover, but an artist image gives that image's URI.
		if(track != null && track.getAlbum() != null){
			thumb = getThumb(track.getAlbum().getSleeves(), ContentUtils.PROFILE_TYPE_MOBILE);
			if(thumb != null && thumb.getUri()!=null){
			track.setGalleryThumbUri(thumb.getUri());
			}else if(track.getAlbum().getCover() != null) {
				track.setGalleryThumbUri(track.getAlbum().getCover());
				thumb.setUri(track.getAlbum().getCover());
			}
		}
		if(thumb.getUri()==null && track != null && track.getArtist()!=null){
			thumb = getThumb(track.getArtist().getImages(), ContentUtils.PROFILE_TYPE_MOBILE);
			if(thumb != null && thumb.getUri()!=null)
				track.setGalleryThumbUri(thumb.getUri());
		}
		 
		return thumb;
	}





	


	/**
	 * return thumb at correct size for grid usually small
	 * 
	 * @param coll
	 * @return
	 */
	public static Thumb getThumbForList(final CollectionContent coll) {
		// use the cache first then get the value
		if (coll.getGalleryThumbUri() != null)
			return new Thumb(coll.getGalleryThumbUri());

		Thumb thumb = new Thumb();
		if (coll != null) {
			// Takes the first Thumbs group that yields a URI for the thumb type or any fallback
			// profile.
			thumb = getThumbs(coll.getCoverThumbs(), ContentUtils.PROFILE_TYPE_THUMB);
			coll.setGalleryThumbUri(thumb.getUri());
		}
		return thumb;
	}

	/**
	 * Each group goes through the list-level getThumb, so a group holding any known-profile entry
	 * ends the search. A null list, or no URI in any group, gives an empty Thumb.
	 */
	private static Thumb getThumbs(ArrayList<Thumbs> thumbs, String type) {
		if(thumbs!=null){
			for(int i = 0 ; i < thumbs.size(); i ++){ 
				Thumb thumb = getThumb(thumbs.get(i).getThumbs(), type);
				if(thumb.getUri()!=null)
					return thumb;
			}
		}else{
			return new Thumb();
		}
		return new Thumb();
	}

	/**
	 * Thresholds: up to 352 is mobile, 704 low, 1126.4 medium, 1760 high, and anything wider is
	 * native. The final branch is reached only above 1760, so its test always holds there.
	 * Example: 1080 gives medium and 1920 gives native; zero or negative widths give mobile.
	 */
	public static String getProfile( int width){
		String profile = PROFILE_TYPE_MOBILE;
		if(width <= 352.0){
			profile = PROFILE_TYPE_MOBILE;
		} else if(width <= 704.0){
			profile = PROFILE_TYPE_LOW;
		} else if(width <= 1126.4){
			profile = PROFILE_TYPE_MEDIUM;
		} else if(width <= 1760.0){
			profile = PROFILE_TYPE_HIGH;
		} else if(width > 1600 ) // higher resolution => show native size
			profile = PROFILE_TYPE_NATIVE;

		return profile;
	}
	public static String getProfile(ImageView imageview){
		if (imageview == null)
			return PROFILE_TYPE_MOBILE;
		// Tries the laid-out width, then the measured width, then the max width, using the first
		// positive one; with none, mobile is returned.
		if (imageview.getWidth() > 0)
			return getProfile(imageview.getWidth());
		else if(imageview.getMeasuredWidth() > 0)
			return getProfile(imageview.getMeasuredWidth());
		else if(imageview.getMaxWidth() > 0)
			return getProfile(imageview.getMaxWidth());
		else 
			return PROFILE_TYPE_MOBILE;
	}
	/**
	 * The width is ignored. Only the first call has an effect: low on Android TV, mobile
	 * elsewhere.
	 */
	public static void setProfileGallery(int width){
		if(sProfileGallery ==null){
			if (CoreNationApp.isAndroidTV())
				sProfileGallery =  PROFILE_TYPE_LOW;
			else
				sProfileGallery =  ContentUtils.PROFILE_TYPE_MOBILE;
		}
	}
	/**
	 * Takes effect only while unset and has no mobile tier, so narrow screens get low. Example:
	 * 1440 gives high and 2560 gives native.
	 */
	public static void setProfileFull(int width){
		if(sProfileFull ==null){
			if(width <= 704.0){
				sProfileFull =  PROFILE_TYPE_LOW;
			} else if(width <= 1126.4){
				sProfileFull = PROFILE_TYPE_MEDIUM;
			} else if(width <= 1760.0){
				sProfileFull = PROFILE_TYPE_HIGH;
			} else if(width > 1600) {// higher resolution => show native size
				sProfileFull = PROFILE_TYPE_NATIVE;
			}
		}
	}
	
	public static String getProfileGallery(Map<String, String> params){
		if(params == null)
			return getProfileGallery();
		if(params.get("currently_playing") == null )
			return getProfileGallery();
		// Low is chosen only when currently_playing is exactly "true", case-sensitive; any other
		// value uses the stored gallery profile.
		return params.get("currently_playing").equals("true")?getProfileGallery(true): getProfileGallery();
	}
	
	public static String getProfileGallery(){
		return sProfileGallery==null?PROFILE_TYPE_LOW:sProfileGallery;
	}
	public static String getProfileGallery(boolean playing){
		if(playing)
			return PROFILE_TYPE_LOW;
		return getProfileGallery();
	}
	public static String getProfileFull(){
		if(ContentUtils.sProfileFull == null){
			Point point = CoreNationApp.getScreenSize(CoreNationApp.getInstance());
			ContentUtils.setProfileFull(point.x);
		}
		// If the screen width still produced nothing, high is returned.
		return sProfileFull==null ? PROFILE_TYPE_HIGH : sProfileFull;
	}

	/**
	 * Matches the rating ignoring case to a drawable resource id; null or unrecognised ratings
	 * give 0.
	 */
	public static int getMpaaRating(String rating) {
		if(rating!=null){
			if (rating.equalsIgnoreCase("R"))
				return R.drawable.ic_moviedetails_mpaa_r;
			else if (rating.equalsIgnoreCase("PG"))
				return R.drawable.ic_moviedetails_mpaa_pg;
			else if (rating.equalsIgnoreCase("G"))
				return R.drawable.ic_moviedetails_mpaa_g;
			else if (rating.equalsIgnoreCase("PG-13"))
				return R.drawable.ic_moviedetails_mpaa_pg13;
			else if (rating.equalsIgnoreCase("NC-17"))
				return R.drawable.ic_moviedetails_mpaa_nc17;
			else if (rating.equalsIgnoreCase("TV-14"))
				return R.drawable.ic_moviedetails_tv_14;
			else if (rating.equalsIgnoreCase("TV-MA"))
				return R.drawable.ic_moviedetails_tv_ma;
			else if (rating.equalsIgnoreCase("TV-Y7"))
				return R.drawable.ic_moviedetails_tv_y7;
			else if (rating.equalsIgnoreCase("TV-Y"))
				return R.drawable.ic_moviedetails_tv_y;
			else if (rating.equalsIgnoreCase("TV-G"))
				return R.drawable.ic_moviedetails_tv_g;
			else if (rating.equalsIgnoreCase("TV-PG"))
				return R.drawable.ic_moviedetails_tv_pg;
		}
		return 0;
	}

}
