/*
 * Moves Facebook user data between three forms: the Graph user's JSON, the FBUser holder, and a
 * JSON object for storage. parseMeFacebookRequest and jsonToFBUser copy only keys that are
 * present, and description writes only non-null fields, so an absent field stays absent through a
 * round trip.
 */
package com.dorlavia.utils;

import com.facebook.Response;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class FBHelper {

	/**
	 * Facebook user data.
	 */
	public static class FBUser{

		public String email;
		public String firstName;
		public String lastName;
		public String token;
	}

	public static FBUser parseMeFacebookRequest(GraphUser user, Response set, String fbToken){
		FBUser object = new FBUser();
		JSONObject json = user.getInnerJSONObject();
		String email = null;
		String lastName = null;
		String firstName = null;
		String token = null;
		try{
			if(json.has("email")){
				email = json.getString("email");
			}
			if(json.has("last_name")){
				lastName = json.getString("last_name");
			}
			if(json.has("first_name")){
				firstName = json.getString("first_name");
			}

			token = fbToken;
		}catch(JSONException e){
			e.printStackTrace();
			// On a JSON error only the token and first name are cleared; email and last name keep
			// whatever was read before the error.
			token = null;
			firstName = null;
		}
		object.email = email;
		object.firstName = firstName;
		object.lastName = lastName;
		object.token = token;
		return object;
	}
	
	public static JSONObject description(FBUser fbUser){
		JSONObject json = new JSONObject();
		if(fbUser != null){
			try{
				if(fbUser.email != null){
					json.put("email", fbUser.email);
				}
				if(fbUser.lastName != null){
					json.put("last_name", fbUser.lastName);
				}
				if(fbUser.firstName != null){
					json.put("first_name", fbUser.firstName);
				}
				if(fbUser.token != null){
					// The token is written under "token", the key jsonToFBUser reads back.
					json.put("token", fbUser.token);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return json;
	}

	public static FBUser jsonToFBUser(JSONObject json){
		FBUser fbUser = new FBUser();
		try{
			if(json.has("email")){
				fbUser.email = json.getString("email");
			}
			if(json.has("last_name")){
				fbUser.lastName = json.getString("last_name");
			}
			if(json.has("first_name")){
				fbUser.firstName = json.getString("first_name");
			}
			if(json.has("token")){
				fbUser.token = json.getString("token");
			}
		}catch(JSONException e){
			// A JSON error keeps the fields read before it and leaves the rest null.
			e.printStackTrace();
		}
		return fbUser;
	}
}
