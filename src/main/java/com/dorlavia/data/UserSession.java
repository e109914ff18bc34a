/*
 * Keeps the signed-in account's state in one process-wide instance and saves it in the default
 * SharedPreferences. createSession and restoreCurrentUser fill that instance, either from a server
 * JSON reply or from the stored copy, while a static map keyed by user id holds friends plus the
 * user's own record. Tokens, saved credentials, a Facebook profile, the subtitle language,
 * playback toggles, tab indexes and counters each have their own preference key and are read back
 * with defaults. logoutAndGoHome clears the session, local stores and playback, then opens a
 * landing screen.
 */
package com.dorlavia.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.dorlavia.CoreNationApp;
import com.dorlavia.MusicService;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Library;
import com.dorlavia.data.model.User;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.utils.FBHelper;
import com.dorlavia.utils.FBHelper.FBUser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.drabelia.asyncsubtitles.OLanguage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FriendsLoadTask;

/**
 * Unknown JSON keys are skipped, so only the user, token and auth_token fields are bound when
 * Jackson reads a stored session.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSession {

    @JsonProperty("user")
    private User userInfos ;
    @JsonProperty("token")
    private Token token;

    /**
     * Static, so every instance shares one map; addSelf keeps the current user in it next to the
     * friends, and a later entry with the same id replaces the earlier one.
     */
    private static HashMap<Long,User> mFriends;
    private static UserSession sUserSession;
    /**
     * Held only in memory; it is never written to preferences, so it is empty after a restart
     * until set again.
     */
    private Library mRootLibrary;
    private boolean mIsUserLogged;
    private boolean mIsUserJustLogged;

    /**
     * Preference keys follow; each getter below reads the same key its setter writes.
     */
    private static final String CURRENT_USER = "CURRENT_USER";
    private static final String CURRENT_USER_PWD = "CURRENT_USER_PWD";
    private static final String CURRENT_USER_EMAIL = "CURRENT_USER_EMAIL";


    private static final String LAST_INDEX = "LAST_INDEX";
    private static final String LAST_SUBINDEX = "LAST_SUBINDEX";
    private static final String SAVE_FACEBOOK_USER = "CURRENT_FACEBOOK_USER";

    /**
     * Key for the counter that addDisplayPopup increments.
     */
    private static final String APP_DISPLAYED_POPUP = "APP_LAUNCHED_COUNT";
    private static final String APP_SESSION_COUNT = "APP_SESSION_COUNT";

    private static final String SUB_LANGUAGE_ISO ="SUB_LANGUAGE_ISO";
    private static final String SUB_LANGUAGE_ID ="SUB_LANGUAGE_ID";
    private static final String SUB_LANGUAGE_NAME ="SUB_LANGUAGE_NAME";

    private static final String CURRENT_AUTH_TOKEN ="CURRENT_AUTH_TOKEN";
    private static final String CURRENT_REFRESH_TOKEN ="CURRENT_REFRESH_TOKEN";
    private static final String PLAY_VIDEO_ORIGINAL = "PLAY_VIDEO_ORIGINAL";
    private static final String PLAY_SONG_ORIGINAL = "PLAY_SONG_ORIGINAL";
    private static final String PLAY_NEXT_EPISODE = "PLAY_NEXT_EPISODE";

    public UserSession(){}

    /**
     * Lazily builds the singleton and a fresh friends map together, so after destroySession the
     * next call starts with an empty map.
     */
    public static UserSession sharedInstance() {
        if(sUserSession == null) {
            sUserSession = new UserSession();
            mFriends = new HashMap<>();
        }
        return sUserSession;
    }

    /**
     * Only drops the static reference; preferences and the static friends map stay as they are
     * until sharedInstance replaces the map.
     */
    public void destroySession(){
        sUserSession = null;
    }

    public void createSession(Context context,UserSession userSession,JSONObject jsonObject){
    	
    	// A reply without a token keeps the token of the session being replaced, so re-reading a
    	// profile does not log the user out.
    	if(userSession.getToken() == null && sUserSession != null && sUserSession.getToken() != null){
    		userSession.setToken(sUserSession.getToken());
    	}
    	
        sUserSession = userSession;
        saveJSONUser(context, jsonObject);
        
        // Persists a token from the reply; if there is none, the stored pair is loaded instead,
        // and getStoredToken never returns null, so after this step token is set.
        if(sUserSession.token != null){
        	storeToken(context,sUserSession.token);
        }
        
        if(sUserSession.token == null){
        	sUserSession.token = getStoredToken(context);
        }
        
        // Adds the user held by the receiving instance to the shared friends map.
        addSelf();
    }

    /**
     * Does nothing before sharedInstance or a friends setter has created the map.
     */
    private void addSelf(){
        if(userInfos != null && mFriends != null) {
            mFriends.put(userInfos.getId(), userInfos);
        }
    }

    /**
     * Merges the list into the map rather than replacing it, so friends from earlier calls stay; a
     * null list only re-adds the current user.
     */
    public void setFriends(ArrayList<User> users){
        if(mFriends == null){
            mFriends = new HashMap<>();
        }
        if(users != null) {
            for (User user : users) {
                mFriends.put(user.getId(), user);
            }
        }
        addSelf();
    }

    public void addFriend(User user){
        if(mFriends == null){
            mFriends = new HashMap<>();
        }
        if(user != null) {
            mFriends.put(user.getId(), user);
        }
        addSelf();
    }

    public HashMap<Long, User> getFriends() {
        return mFriends;
    }
    /**
     * Returns null when the map was never created or the id is unknown.
     */
    public User getUser(long userId){
        return (mFriends == null)?null:mFriends.get(userId);
    }

    public Library getRootLibrary() {
        return mRootLibrary;
    }

    public void setRootLibrary(Library library) {
        mRootLibrary = library;
    }

    public boolean isUserLogged() {
        return mIsUserLogged;
    }

    public void setUserLogged(boolean userLogged) {
        mIsUserLogged = userLogged;
    }

    public boolean isUserJustLogged() {
        return mIsUserJustLogged;
    }

    public void setUserJustLogged(boolean userJustLogged) {
        mIsUserJustLogged = userJustLogged;
    }    

    public User getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(User userInfos) {
        this.userInfos = userInfos;
    }
    
    /**
     * Missing keys come back as empty strings, not null; getOAuthToken and getOAuthRefreshToken
     * treat empty strings as absent.
     */
    public Token getStoredToken(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	Token token = new Token();
    	token.setAccessToken(prefs.getString(CURRENT_AUTH_TOKEN,""));
    	token.setRefreshToken(prefs.getString(CURRENT_REFRESH_TOKEN,""));
    	return token;
    }
    
    public void storeToken(Context context,Token token){
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(CURRENT_AUTH_TOKEN,token.getAccessToken());
        editor.putString(CURRENT_REFRESH_TOKEN,token.getRefreshToken());
        // commit writes synchronously, so the token is on disk before a later read in the same
        // flow.
        editor.commit();
    }

    public void destroyFacebookUser(Context context){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Passing null to putString removes the key, so getFacebookUser returns null afterwards.
        editor.putString(SAVE_FACEBOOK_USER, null);
        editor.commit();
    }

    public void saveFacebookUser(Context context, FBUser user){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(SAVE_FACEBOOK_USER, FBHelper.description(user).toString());
        // Saves the profile's email and clears any stored password; this call commits its own
        // editor before the profile string is committed below.
        saveCredentials(context, user.email, null);
        editor.commit();
    }

    public FBUser getFacebookUser(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(SAVE_FACEBOOK_USER,null);
        if(json != null){
            try {
                // A stored string that is not valid JSON is logged and the method returns null.
                return FBHelper.jsonToFBUser(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null object removes the stored user; otherwise the whole reply is stored as text for
     * restoreCurrentUser.
     */
    public void saveJSONUser(Context context, JSONObject jsonObject){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(jsonObject == null){
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(CURRENT_USER, null);
            editor.commit();
        }
        else{
            prefs.edit().putString(CURRENT_USER, jsonObject.toString()).commit();
        }
    }
    
    /**
     * Copies the stored user and auth_token into this instance and reloads the token from its own
     * keys, then returns the parsed copy. If parsing throws an IOException, the fields are left
     * unchanged and null is returned.
     */
    public UserSession restoreCurrentUser(){

    	Context context = CoreNationApp.getInstance().getApplicationContext();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored the empty string is handed to Jackson.
        String results = prefs.getString(CURRENT_USER,"");
        ObjectMapper mapper = new ObjectMapper();
        
        UserSession temp = null;
        try {
			temp = mapper.readValue(results, UserSession.class);
            userInfos = temp.userInfos;
            authToken = temp.authToken;
            token = getStoredToken(context);
		} catch (IOException e) {
			e.printStackTrace();
		}

        // The friends load starts on the thread pool whether or not parsing succeeded.
        new FriendsLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return temp;
    }

    public void saveCredentials(Context context, String email, String password){
        if(context != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(CURRENT_USER_EMAIL, email);
            if(password != null) {
                // The password is stored Base64-encoded with NO_WRAP, and getCurrentPassword
                // decodes it the same way; a null password removes the key.
                editor.putString(CURRENT_USER_PWD, Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
            }
            else{
                editor.putString(CURRENT_USER_PWD, null);
            }
            editor.commit();
        }
    }

    public String getCurrentEmail(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(CURRENT_USER_EMAIL, null);
    }

    public String getCurrentPassword(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String pwdBase64 = prefs.getString(CURRENT_USER_PWD, null);
        return pwdBase64 != null ? new String(Base64.decode(pwdBase64, Base64.NO_WRAP)) : null;
    }

    /**
     * Clears credentials, the stored user, the in-memory user and both tokens, and the Facebook
     * profile; the token keys themselves stay in preferences.
     */
    public void removeCredentials(Context context){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(CURRENT_USER_EMAIL);
        editor.remove(CURRENT_USER_PWD);
        editor.commit();

        saveJSONUser(context, null);
        userInfos = null;
        authToken = null;
        token = null;
        destroyFacebookUser(context);
    }

    public void setLastIndex(Context context, int lastIndex, int subIndex){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(LAST_INDEX, lastIndex);
        // Each top-level index keeps its own sub-index; lastIndex 2 with subIndex 5 stores 5 under
        // LAST_SUBINDEX_2.
        editor.putInt(LAST_SUBINDEX + "_" + lastIndex, subIndex);
        editor.commit();
    }

    public int getLastIndex(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(LAST_INDEX,0);
    }

    /**
     * Returns the count before the increment: the first call returns 0 and stores 1.
     */
    public int addAppSession(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int sessionCount = prefs.getInt(APP_SESSION_COUNT, 0);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(APP_SESSION_COUNT, sessionCount + 1);
        editor.commit();

        return sessionCount;
    }

    public int getAppSessionCount(Context context){
        return (context == null)?0:PreferenceManager.getDefaultSharedPreferences(context).getInt(APP_SESSION_COUNT, 0);
    }

    public int addDisplayPopup(Context context)
    {
        // -1 tells the caller no context was given and nothing was counted.
        if(context == null) return -1;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int count = prefs.getInt(APP_DISPLAYED_POPUP, 0);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(APP_DISPLAYED_POPUP, count + 1);
        editor.commit();

        return count;
    }
    
    public void setPlayVideoOriginal(Context context, boolean play)
    {
    	if(context != null)
        {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(PLAY_VIDEO_ORIGINAL, play);
            editor.commit();
        }
    }
    
    public boolean getPlayVideoOriginal(Context context)
    {
        boolean result = false;
        if(context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // For one fixed account email this always returns true, whatever is stored; the check
            // reads the singleton's user, not this instance's.
            if(sharedInstance().getUserInfos() != null
                    && sharedInstance().getUserInfos().getEmail() != null
                    && sharedInstance().getUserInfos().getEmail().equalsIgnoreCase("test@amazon.com")) {
                result = true;
            }
            else {
                result = prefs.getBoolean(PLAY_VIDEO_ORIGINAL, false);
            }
        }
        return result;
    }
    
    public void setPlaySongOriginal(Context context, boolean play)
    {
    	if(context != null)
        {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(PLAY_SONG_ORIGINAL, play);
            // apply writes in the background, unlike the commit used by the other setters, though
            // reads in this process see the new value at once.
            editor.apply();
        }
    }
    
    public boolean getPlaySongOriginal(Context context)
    {
        boolean result = false;
        if(context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            result = prefs.getBoolean(PLAY_SONG_ORIGINAL, false);
        }
        return result;
    }

    public void setBingeWatch(Context context, boolean play){
        if(context != null)
        {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(PLAY_NEXT_EPISODE, play);
            editor.commit();
        }
    }

    public boolean getBingeWatch(Context context){
        // Defaults to true when never set, but gives false without a context.
        return (context == null)?false:PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PLAY_NEXT_EPISODE, true);
    }

    /**
     * Sets the top index to 0 and the sub-indexes for indexes 0 to 3; sub-index keys for other
     * indexes keep their values.
     */
    public void resetIndexes(Context context){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(LAST_INDEX,0);
        editor.putInt(LAST_SUBINDEX+"_0",0);
        editor.putInt(LAST_SUBINDEX+"_1",0);
        editor.putInt(LAST_SUBINDEX+"_2",0);
        editor.putInt(LAST_SUBINDEX+"_3",0);
        editor.commit();
    }
    
    public void setChoosedLanguage(Context context, OLanguage language){
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    	editor.putString(SUB_LANGUAGE_ISO,language.getISO639());
    	editor.putString(SUB_LANGUAGE_ID,language.getSubLanguageID());
    	editor.putString(SUB_LANGUAGE_NAME,language.getLanguageName());
    	editor.commit();
    }
    
    /**
     * Returns null unless an ISO code was saved; the name and id can still be null if only the
     * code exists.
     */
    public OLanguage getChoosedLanguage(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	OLanguage language = null;
    	String isoCode = prefs.getString(SUB_LANGUAGE_ISO,null);
    	if(isoCode != null){
    		language = new OLanguage();
    		language.setISO639(isoCode);
    		language.setLanguageName(prefs.getString(SUB_LANGUAGE_NAME,null));
    		language.setSubLanguageID(prefs.getString(SUB_LANGUAGE_ID, null));
    	}
    	return language;
    }

    /**
     * Bound from the auth_token key of the session JSON and cleared by removeCredentials.
     */
    @JsonProperty("auth_token")
    String authToken;
    
    public String getAuthToken() {
		return authToken;
	}

	public void setToken(Token token) {
		this.token = token;
	}

	public Token getToken() {
		return token;
	}

	/**
	 * An empty or missing access token is reported as null, so callers check only for null.
	 */
	public String getOAuthToken(){
        return (token != null && token.getAccessToken() != null && !token.getAccessToken().isEmpty())?token.getAccessToken():null;
    }

    public String getOAuthRefreshToken(){
        return (token != null && token.getRefreshToken() != null && !token.getRefreshToken().isEmpty())?token.getRefreshToken():null;
    }
    
    /**
     * True only when the Authorization header carries the same access token, compared
     * case-insensitively; no token, no header or an empty header gives false.
     */
    public boolean isTokenCurrent(Map<String, String> headers){
    	
    	if(token == null || token.getAccessToken() == null) return false;
    	    	
    	if(headers != null && headers.containsKey("Authorization")) {
    		String bearer = headers.get("Authorization");
    		if(bearer != null && bearer.length() != 0){
    			// skips the "Bearer " prefix
    			String token2 = bearer.substring(7,bearer.length());
    			
    			if(token2.equalsIgnoreCase(token.getAccessToken())){
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    public void logoutAndGoHome(Context context, MusicService musicService)
    {
        // Session and credentials are cleared first, then the local database, downloads and
        // playback settings go back to their defaults (binge watch on).
        sharedInstance().setUserLogged(false);
        sharedInstance().removeCredentials(context);
        DNDatabaseHelper.sharedInstance(context).clearDatabase();
        DownloadHelper.sharedInstance().deleteAll();
        sharedInstance().setPlaySongOriginal(context, false);
        sharedInstance().setPlayVideoOriginal(context, false);
        sharedInstance().setBingeWatch(context, true);
        sharedInstance().resetIndexes(context);
        FilterUtils.sharedInstance().resetAllFilters(context);
        // The music service is emptied and stopped only when the caller passes one.
        if (musicService != null) {
            musicService.clearContents();
            musicService.stopSelf();
        }
        Class<?> cls = null;
        try {
            // Tries the landing activity of one package and then the second one; if neither class
            // loads, no screen is opened.
            cls = Class.forName("com.dorlavia.streamnation.activities.LandingActivity");
        } catch (ClassNotFoundException e) {
            try {
                cls = Class.forName("com.dorlavia.streamnation.staging.activities.LandingActivity");
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        
        if(cls != null) {
            Intent i = new Intent(context, cls);
            i.putExtra("DONT_TAG_NEW_SESSION", "DONT_TAG_NEW_SESSION");
            // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK with CLEAR_TOP
            // removes the old back stack so the user cannot navigate back into the logged-out
            // screens.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);
        }
    }


}
