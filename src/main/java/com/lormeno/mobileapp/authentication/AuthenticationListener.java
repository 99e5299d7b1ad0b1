/*
 * Authentication implements this with an empty start method and a response handler that parses the
 * JSON and re-enables the view.
 */
package com.lormeno.mobileapp.authentication;

import android.app.Dialog;
import android.view.View;

import org.json.JSONObject;

/**
 * Listener for authentication start and response
 */
public interface AuthenticationListener {
	void startAuthentication(final Dialog dialog, final View view);
	void onAuthenticationResponse(final JSONObject json, final View view);
}
