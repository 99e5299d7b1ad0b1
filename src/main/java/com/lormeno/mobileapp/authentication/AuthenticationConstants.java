/*
 * Shared authentication constants: URL pieces, auth type names matched against the stored auth
 * type, and JSON response keys.
 */
package com.lormeno.mobileapp.authentication;

public class AuthenticationConstants {


	
	public static final String EQUALS = "=";
	public static final String OAUTH_VERIFIER = "oauth_verifier";
	public static final String OAUTH_RESPONSE_TYPE_CODE = "code";
	public static final String OAUTH_RESPONSE_TYPE_TOKEN = "token";
	public static final String CODE = "code";
	public static final String STATE = "MobileSmith";
	/**
	 * getAuthorizationUrlString appends AMP when the URL already contains QM and QM otherwise, so
	 * "a?b" becomes "a?b&" and "a" becomes "a?".
	 */
	public static final String AMP = "&";
	public static final String QM = "?";
	public static final String ACCESS_TOKEN = "access_token=";
	// the default consumer secret when none is available
	public static final String DEFAULT_OAUTH_SECRET = "null"; 



	/*
	 * constants for authentication type
	 */
	
	public static final String AUTH_TYPE_SESSION = "websession";
	public static final String AUTH_TYPE_ACTIVATION = "activation";
	public static final String AUTH_TYPE_REMOTE = "activationremote";
	public static final String AUTH_TYPE_TOKEN = "token";
	/**
	 * Auth types are compared with case-sensitive equals against the stored auth_type, so "oauth"
	 * would not match this value.
	 */
	public static final String AUTH_TYPE_OAUTH = "OAuth";


	/*
	 * constants for receiving json response
	 */
	
	public static final int RESPONSE_VALUE_SUCCESS = 1;
	public static final String RESPONSE_STRING_SUCCESS = "SUCCESS";
	public static final String RESPONSE_JSON_STATUS = "STATUS";
	public static final String RESPONSE_JSON_SUCCESS = "Success";
	public static final String RESPONSE_JSON_MESSAGE = "MESSAGE";
	public static final String RESPONSE_JSON_TOKEN = "Token";

	
	public static final String AUTHORIZATION_HEADER = "Authorization";

	/**
	 * The trailing space lets the token be appended directly after this prefix.
	 */
	public static final String AUTHORIZATION_BEARER = "Bearer ";
}
