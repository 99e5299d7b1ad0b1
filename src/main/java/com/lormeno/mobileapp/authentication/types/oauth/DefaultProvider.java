/*
 * Configures Scribe's OAuth 2.0 flow from static fields that callers set before use.
 * getAuthorizationUrl extends a base url from AuthenticationManager with the client id, encoded
 * redirect uri, a fresh random state, the response type and an optional scope. It keeps that state
 * in a static field for later comparison. createService pairs this provider with the config in an
 * OAuth20Service, and token responses are parsed as JSON.
 */
package com.lormeno.mobileapp.authentication.types.oauth;

import android.text.TextUtils;

import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.scribe.builder.api.DefaultApi20;
import org.scribe.extractors.AccessTokenExtractor;
import org.scribe.extractors.JsonTokenExtractor;
import org.scribe.model.OAuthConfig;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;
import org.scribe.utils.OAuthEncoder;
import org.scribe.utils.Preconditions;

import java.util.UUID;

public class DefaultProvider extends DefaultApi20
{
	/**
	 * CLIENT_ID alone has no leading "&" because it is appended first, straight after the base url
	 * string.
	 */
	public static final String CLIENT_ID = "client_id=";
	public static final String CLIENT_SECRET = "&client_secret=";
	public static final String REDIRECT_URI = "&redirect_uri=";
	public static final String RESPONSE_TYPE = "&response_type=";
	public static final String SCOPE = "&scope=";
	public static final String STATE_PARAM = "&state=";


	/**
	 * Static, so every instance shares one configuration.
	 */
	public static String sAuthorizationUrl = "";
	public static String sAccessTokenEndpoint = "";
	public static String sReponseType = "";
	public static Verb sAccessTokenVerb = Verb.POST;
	// the state sent with the last authorization url, which its callback must bring back
	public static String sState = "";
	public static String sGrantType = "authorization_code";


	@Override
	public Verb getAccessTokenVerb()
	{
		return sAccessTokenVerb;
	}

	@Override
	public String getAccessTokenEndpoint()
	{
		return sAccessTokenEndpoint;
	}

	/*
	 * Builds the authorization url from the configured base url, the client id,
	 * the redirect uri, a new random state, the response type and the optional scope.
	 */
	@Override
	public String getAuthorizationUrl(OAuthConfig config)
	{
		DebugLog.method(5);
		// A null config skips all building and returns this empty string.
		String authUrlString = "";
		if (config != null)
		{
			// Throws before anything is built if the callback is not a valid url.
			Preconditions.checkValidUrl(config.getCallback(), "Must provide a valid url as callback.");
			authUrlString = AuthenticationManager.getAuthorizationUrlString(sAuthorizationUrl);
			String apiKey = config.getApiKey();
			String respType = getResponseType();
			String redirecUri = config.getCallback();
			// A new UUID on each call replaces the previous one, so only the latest url's state
			// stays stored.
			sState = UUID.randomUUID().toString();

			// The UUID state needs no encoding, and respType is either empty or already prefixed
			// with "&response_type=".
			authUrlString += CLIENT_ID 	+ OAuthEncoder.encode(apiKey)
					  + REDIRECT_URI 	+ OAuthEncoder.encode(redirecUri)
					  + STATE_PARAM 	+ sState
					  + respType;

			if (config.hasScope())
			{
				String scope = config.getScope();
				authUrlString += SCOPE + OAuthEncoder.encode(scope);
			}

			if (respType != null && "token".equals(respType.toLowerCase()))
			{
				String apiSecret = config.getApiSecret();
				authUrlString += getClientSecret(apiSecret);
			}

		}
		DebugLog.method(6, authUrlString);
		return authUrlString;
	}



	@Override
	public AccessTokenExtractor getAccessTokenExtractor()
	{
		return new JsonTokenExtractor();
	}


	@Override
	public OAuthService createService(OAuthConfig config)
	{
		return new OAuth20Service(this, config);
	}

	protected static String getClientSecret(String apiSecret)
	{
		// Null, empty or the text "null" in any case gives ""; "abc" gives "&client_secret=abc".
		return (!"null".equalsIgnoreCase(apiSecret) && !TextUtils.isEmpty(apiSecret) ?
				CLIENT_SECRET + apiSecret : "");
	}

	protected static String getResponseType()
	{
		// For example, "code" gives "&response_type=code", and an empty value adds nothing.
		return (TextUtils.isEmpty(sReponseType) ? "" : RESPONSE_TYPE + sReponseType);
	}
}
