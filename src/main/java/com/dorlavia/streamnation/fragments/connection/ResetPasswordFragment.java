/*
 * Forgot-password screen with a single email field. Clicking the reset button sends its text to
 * DataAccessLayer.forgotPassword, and an editor-action listener built with this fragment is
 * attached to the field. The data layer reports back through the listener methods: success shows a
 * confirmation toast and any failure shows the generic connection-error toast.
 */
package com.dorlavia.streamnation.fragments.connection;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.streamnation.R;

import java.util.Map;

import unnamed.ResetPasswordEditorListener;

public class ResetPasswordFragment extends Fragment implements OnClickListener, DataAccessLayerListener {
	private DataAccessLayer	mDataAccessLayer;
	private EditText mEditText;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
		
		mEditText = (EditText) view.findViewById(2131820917);
		view.findViewById(R.id.reset_button).setOnClickListener(this);
		mEditText.setOnEditorActionListener(new ResetPasswordEditorListener(this));
		
		mDataAccessLayer = new DataAccessLayer(getActivity(), this);
		return view;
	}

		
	/**
	 * The field text is sent as-is with no local validation, so an empty field is still submitted.
	 */
	public final void resetPassword() {
		mDataAccessLayer.forgotPassword(mEditText.getText().toString());
	}

	
	@Override
	public Object onSuccessOnBg(WS_TYPE wsCode, Object object, Map<String, String> urlParams, boolean wsCallPostMode) {
		// This returns null; onSuccessOnMainThread ignores the result object and only shows a
		// toast.
		return null;
	}
	
	
	@Override
	public void onSuccessOnMainThread(WS_TYPE wsCode, Object object, Object object1bis,	boolean wsCallPostMode) {
		Toast.makeText(getActivity(), R.string.passport_reset_success, Toast.LENGTH_LONG).show();
	}

	
	@Override
	public void onFail(WS_TYPE wsCode, VolleyError error) {
			// Every failure shows the same connection-error message whatever the status code,
			// unlike LoginFragment's onFail.
			Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_LONG).show();
	}
	
	
	@Override
	public void onThreadFinished(WS_TYPE wsCode, Map<String, String> urlparams, boolean wsCallPostMode) {
	
	}
	
	
	@Override
	public void onClick(View v) {
		// Only the reset button triggers a request here.
		if (v.getId() == R.id.reset_button)
			resetPassword();
	}
	
}
