/*
 * Email login and signup form. It reuses the base widgets and switches labels, analytics and the
 * area under the button by the activity's MODE extra (1 sign-in, 0 join). performLogin validates
 * the fields, hides the keyboard, shows progress and posts identity and password through
 * DataAccessLayer as a signup or login call, with this fragment receiving the result. A successful
 * signup switches to login mode and calls performLogin again with the same field contents. A
 * successful login opens HomeActivity on a cleared task; on Android TV it instead runs the
 * Categories runnable, and onThreadFinished counts categories completions before launching.
 */
package com.dorlavia.streamnation.fragments.connection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.activities.ResetPasswordActivity;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.utils.MixpanelUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LoginCategoriesRunnable;
import unnamed.LoginClickListener;
import unnamed.LoginEditorActionListener;

public class LoginFragment extends ConnectionFragment implements OnClickListener, DataAccessLayerListener {	

	public final static String TAG = LoginFragment.class.getSimpleName();
	/**
	 * The two counters are compared in onThreadFinished. Navigation fires on the categories
	 * completion that makes receivedCategories equal requestedCategories; for example, with 3
	 * requested, the third completion launches.
	 */
	public int		receivedCategories;
	public int		requestedCategories;

	/**
	 * The default 1 (sign-in) applies until onActivityCreated reads the intent. onViewCreated runs
	 * first, so its initializeUI pass always uses sign-in mode.
	 */
	private int		mMode = 1;
	/**
	 * This flag makes the form-view event go out at most once per fragment instance, even though
	 * initializeUI runs twice and the instance is retained.
	 */
	private boolean isEventSend = false;
	private Runnable Categories = new LoginCategoriesRunnable(this);
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		// The extra defaults to 1, so an intent without MODE opens in sign-in mode.
		mMode = getActivity().getIntent().getIntExtra("MODE", 1);
		// Configure the view in function of the mode
		if (mMode == 1){
			activity.getSupportActionBar().setTitle(R.string.textview_sign_in_uppercase);
			if (getView() != null && getView().findViewById(R.id.header_tv) != null)
				((TextView)getView().findViewById(R.id.header_tv)).setText(R.string.login_title);
		}
		else{ 
			activity.getSupportActionBar().setTitle(R.string.textview_join_uppercase);
			if (getView() != null && getView().findViewById(R.id.header_tv) != null)
				((TextView)getView().findViewById(R.id.header_tv)).setText(R.string.textview_join_uppercase);
		}
		
		// This second pass runs now that mMode is known. Passing true allows the form-view
		// analytics event, which the first pass from onViewCreated skips.
		if (getView() != null)
			initializeUI(true);
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initializeUI(false);
		// The data layer is created after the first UI pass and reports back through the listener
		// methods below.
		mDataAccessLayer = new DataAccessLayer(getActivity(), this);
	
    }
	
	
	@Override
	public void initializeUI(boolean trackViewEvent) {
		super.initializeUI(trackViewEvent);
		if (loginButton != null)
			loginButton.setOnClickListener(new LoginClickListener(this));
		
		// passwordTextField, and mUnderButtonWebView in both branches below, are used without a
		// null check, so the layout needs login_password and webview_cgu.
		passwordTextField.setOnEditorActionListener(new LoginEditorActionListener(this));
		
		if (mMode == 0) {
			if (!isEventSend && trackViewEvent) {
				MixpanelUtils.getInstance().tagEvent("Signup Form View");
				isEventSend = true;
			}
			
			if (loginButton != null)
				loginButton.setText(R.string.textview_join_uppercase);
			
			if (getView() != null && getView().findViewById(R.id.header_tv) != null)
				((TextView)getView().findViewById(R.id.header_tv)).setText(R.string.textview_join_uppercase);
			
			if (mFacebookButton != null)	
				mFacebookButton.setText(R.string.signin_title_facebook);
			
			// Join mode shows the disclaimer HTML from resources in the web view instead of the
			// forgot-password text. A background colour of 0 is fully transparent.
			mUnderButtonWebView.loadData(getString(R.string.description_disclaimer), "text/html; charset=UTF-8", null);
			
			if (mUnderButtonTextView != null)
				mUnderButtonTextView.setVisibility(View.GONE);
			
			mUnderButtonWebView.setVisibility(View.VISIBLE);
			mUnderButtonWebView.setBackgroundColor(0);
			mUnderButtonWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		else {
			if (!isEventSend && trackViewEvent) {
				MixpanelUtils.getInstance().tagEvent("Login Form View");
				isEventSend = true;
			}
			
			// In sign-in mode the forgot-password text is routed to onClick, which opens
			// ResetPasswordActivity.
			if (mUnderButtonTextView != null) {
				mUnderButtonTextView.setOnClickListener(this);
				mUnderButtonTextView.setVisibility(View.VISIBLE);
			}
			
			mUnderButtonWebView.setVisibility(View.GONE);
		}
	}
	
	
	public final void performLogin() {
		// When Utils.checkLoginPassword returns false, nothing is sent and no progress is shown.
		if (Utils.checkLoginPassword(getResources(), emailTextField, passwordTextField)) {
			String emailAddress = emailTextField.getText().toString();
			String password = passwordTextField.getText().toString();

			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(emailTextField.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(passwordTextField.getWindowToken(), 0);
			
			showLoading();
			// Both endpoints get the same identity and password parameters; only the WS_TYPE
			// differs by mode.
			Map<String, String> urlParams = new HashMap<String, String>(2);
			urlParams.put("identity", emailAddress);
			urlParams.put("password", password);

			if (mMode == 0) {
				mDataAccessLayer.callPostWs(WS_TYPE.WsTypeSignup, urlParams);
			} else {
				mDataAccessLayer.callPostWs(WS_TYPE.WsTypeLogin, urlParams);
			}
		}
	}


	@Override
	public Object onSuccessOnBg(WS_TYPE wsCode, Object object, Map<String, String> urlParams, boolean wsCallPostMode) {
		// The response is returned unchanged; no background processing happens here.
		return object;
	}
	
	
	@Override
	public void onSuccessOnMainThread(WS_TYPE wsCode, Object object, Object object1bis, boolean wsCallPostMode) {		
		// Responses that arrive after the fragment has detached are ignored, since getActivity
		// would be null.
		if (getActivity() != null) {
			
			JSONObject properties = new JSONObject();
			try {
				properties.put("Medium", isFbLogin == true ? "Facebook" : "Email");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The success event is chosen by mMode at response time. After a signup this tags
			// "Signup Success", and the follow-up login then tags "Login Success" because mMode is
			// 1 by then.
			if (mMode == 0)
				MixpanelUtils.getInstance().tagEvent("Signup Success", properties);
			else
				MixpanelUtils.getInstance().tagEvent("Login Success", properties);
			
			if (wsCode == WS_TYPE.WsTypeSignup) {
				// Switch to login mode so that the account just created gets logged in
				mMode = 1;
				performLogin();
			} else if (wsCode == WS_TYPE.WsTypeLogin) {
				hideLoading();
				// Navigation happens only when UserSession holds user info. Otherwise the loading
				// indicator is hidden and the user stays on the form.
				if (UserSession.sharedInstance().getUserInfos() != null) {
					if (CoreNationApp.isAndroidTV()) {
						// On TV, navigation waits for onThreadFinished, and the return skips the
						// phone launch below.
						Categories.run();
						return ;
					}
					else {
						Intent intent = new Intent(getActivity(), HomeActivity.class);
						if (CoreNationApp.isAndroidTV())
							intent = new Intent(getActivity(), TVMainActivity.class);
						
						// CLEAR_TASK combined with NEW_TASK leaves the new screen as the only
						// activity, so back does not return to the login flow.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				}
			}
		}	
	}

	
	@Override
	public void onFail(WS_TYPE wsCode, VolleyError error) {
		if (getActivity() != null) {
			String strErrorMessage = getString(R.string.connection_error);
			// The default is the generic connection message. A 401 or 403 becomes the sign-in
			// error. A NetworkError becomes the no-connection message only when a network response
			// is attached. Errors without a networkResponse keep the generic text.
			if (error != null && error.networkResponse != null) {
				if (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403) {
					strErrorMessage = getString(R.string.signin_error);
				} else if (error instanceof NetworkError) {
					strErrorMessage = getString(R.string.no_connection_error);
				}
			}
			
			Toast.makeText(getActivity(), strErrorMessage, Toast.LENGTH_LONG).show();
			hideLoading();
		}
	}
	
	
	@Override
	public void onThreadFinished(WS_TYPE wsCode, Map<String, String> urlparams, boolean wsCallPostMode) {
	
		// Completions of other call types are ignored here.
		if (wsCode == WS_TYPE.WsTypeCategories) {
			receivedCategories++;

			if (receivedCategories == requestedCategories) {
				Intent intent = new Intent(getActivity(), HomeActivity.class);
				if (CoreNationApp.isAndroidTV())
					intent = new Intent(getActivity(), TVMainActivity.class);
				
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Only the forgot-password view is handled here; the login button uses LoginClickListener
		// instead.
		if (v.getId() == R.id.forgot_password)
			startActivity(new Intent(getActivity(), ResetPasswordActivity.class));
	}
	
}
