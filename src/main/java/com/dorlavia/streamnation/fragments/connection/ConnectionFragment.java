/*
 * Shared base for the sign-in screens. It inflates a phone or TV login layout and keeps itself
 * across configuration changes. It also gives subclasses lookups for the form widgets and a
 * loading toggle. onCreateView stores the parent container in mainView, and initializeUI later
 * searches that container for the button, fields, progress bar and the views under the button, so
 * initializeUI has to run after the layout is attached. performFacebookLogin hands off to the
 * hosting LoginActivity and sets isFbLogin, which subclasses read when tagging analytics.
 */
package com.dorlavia.streamnation.fragments.connection;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.LoginActivity;

import unnamed.ConnectionFacebookLoginListener;

public class ConnectionFragment extends Fragment {
	public final static String TAG = LoginFragment.class.getSimpleName();
	
	protected EditText					passwordTextField;
	protected EditText					emailTextField;
	protected DataAccessLayer 			mDataAccessLayer;
	protected ProgressBar				progressBar;
	protected ViewGroup					mainView;
	protected Button					mFacebookButton;
	protected boolean					isFbLogin;
	protected Button					loginButton;
	
	protected TextView					mUnderButtonTextView;
	protected WebView					mUnderButtonWebView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the fields set here, including isFbLogin, across an
		// activity recreation instead of starting from a fresh fragment.
		setRetainInstance(true);
	}
	
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mainView is the parent container, not the inflated view. Widget lookups in initializeUI
		// and the clickable toggling in showLoading/hideLoading both act on this container.
		mainView = container;
		// Inflate the layout for this fragment
		if (CoreNationApp.isAndroidTV())
			return inflater.inflate(R.layout.fragment_login_tv, container, false);
		
		return inflater.inflate(R.layout.fragment_login, container, false);
	}
	
	
	/**
	 * The boolean is not read here; LoginFragment's override uses it. Each lookup can return null
	 * when the chosen layout lacks that id, and only the Facebook button is null-checked before
	 * use.
	 */
	public void initializeUI(boolean tag) {
		loginButton = (Button) mainView.findViewById(R.id.login_button);
		emailTextField = (EditText) mainView.findViewById(R.id.login_email);
		passwordTextField = (EditText) mainView.findViewById(R.id.login_password);
		progressBar = (ProgressBar) mainView.findViewById(R.id.progressbar);
		mFacebookButton = (Button) mainView.findViewById(R.id.facebook_login);
		// The listener is built with this fragment, so the click handling can reach
		// performFacebookLogin.
		if (mFacebookButton != null)
			mFacebookButton.setOnClickListener(new ConnectionFacebookLoginListener(this));
		
		mUnderButtonTextView = (TextView) mainView.findViewById(R.id.forgot_password);
		mUnderButtonWebView = (WebView) mainView.findViewById(R.id.webview_cgu);
	}
	
	
	public void performFacebookLogin() {
		((LoginActivity) getActivity()).performFacebookLoginOrSignup();
		// isFbLogin is never cleared in this class, so once set, later success events are tagged
		// with the Facebook medium.
		isFbLogin = true;
	}
	
	
	protected void showLoading() {
		// This does nothing until initializeUI and onCreateView have set both fields. While a
		// request runs, the container itself is made non-clickable.
		if (progressBar != null && mainView != null) {
			progressBar.setVisibility(View.VISIBLE);
			mainView.setClickable(false);
		}
	}
	
	
	/**
	 * This is the mirror of showLoading with the same null guard. The progress bar becomes
	 * INVISIBLE, so it keeps its layout space.
	 */
	protected void hideLoading() {
		if (progressBar != null && mainView != null) {
			progressBar.setVisibility(View.INVISIBLE);
			mainView.setClickable(true);
		}
	}
	
	
}
