/*
 * Exchanges OAuth 2.0 grants for tokens against the endpoint and HTTP verb of the wrapped
 * DefaultApi20. getAccessToken sends the authorization code from the verifier as form body
 * parameters, while renewAccessToken sends the verifier's value as a refresh token and adds a
 * Basic Authorization header built from the client id and secret. Both send the request on the
 * calling thread and pass a non-empty response body to the API's token extractor, giving null when
 * there is no body. There is no request-token step, and signing adds the access token as a query
 * parameter.
 */
package com.lormeno.mobileapp.authentication.types.oauth;

import android.text.TextUtils;
import android.util.Base64;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.UnsupportedEncodingException;

import org.scribe.builder.api.DefaultApi20;
import org.scribe.model.OAuthConfig;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class OAuth20Service implements OAuthService
{
    private static final String VERSION = "2.0";
    private static final String GRANT_TYPE = "grant_type";
    private static final String ACCEPT = "Accept";
    private static final String APPLICATION_JSON = "application/json";

    /**
     * REFRESH_TOKEN is both the grant_type value and the name of the body parameter that carries
     * the token.
     */
    public static final String AUTHORIZATION = "Authorization";
    public static final String COLON = ":";
    public static final String BASIC = "Basic ";
    public static final String UTF_8 = "UTF-8";
    public static final String REFRESH_TOKEN = "refresh_token";

    /**
     * Both are set once in the constructor; mApi supplies the verb, endpoint, extractor and
     * authorization URL for every request.
     */
    protected final DefaultApi20 mApi;
    protected final OAuthConfig mConfig;

    public OAuth20Service(DefaultApi20 api, OAuthConfig config)
    {
        mApi = api;
        mConfig = config;
    }


    @Override
    public Token getAccessToken(Token requestToken, Verifier verifier)
    {
        // requestToken is not used; the verifier's value is sent as the authorization code.
        OAuthRequest request = getAuthRequest(verifier);

        // send performs the HTTP exchange synchronously on the calling thread.
        Response response = request.send();

        Token token = getAccessTokenFromResponse(response);
        DebugLog.d("resp-code=" + response.getCode(), response.getMessage(), "hasToken=" + (token != null));
        return token;
    }

    /**
     * Body order is grant_type (only when DefaultProvider.sGrantType is non-empty, by default
     * "authorization_code"), code, redirect_uri, client_id, client_secret and an optional scope;
     * reading the shared static means a change there affects every service.
     */
    protected final OAuthRequest getAuthRequest(Verifier verifier)
    {
        OAuthRequest request = new OAuthRequest(mApi.getAccessTokenVerb(), mApi.getAccessTokenEndpoint());

        if (!TextUtils.isEmpty(DefaultProvider.sGrantType))
        {
            request.addBodyParameter(GRANT_TYPE, DefaultProvider.sGrantType);
        }

        request.addBodyParameter("code", verifier.getValue());
        request.addBodyParameter("redirect_uri", mConfig.getCallback());
        request.addBodyParameter("client_id", mConfig.getApiKey());
        request.addBodyParameter("client_secret", mConfig.getApiSecret());

        if (mConfig.hasScope())
        {
            request.addBodyParameter("scope", mConfig.getScope());
        }

        return request;
    }

    public Token getRequestToken()
    {
        // Authorization begins from getAuthorizationUrl instead, so callers must not use this
        // step.
        throw new UnsupportedOperationException("Unsupported operation, please use 'getAuthorizationUrl' and redirect your users there");
    }

    public String getVersion()
    {
        return VERSION;
    }

    public void signRequest(Token accessToken, OAuthRequest request)
    {
        // The token travels as the access_token query parameter, not in a header.
        request.addQuerystringParameter("access_token", accessToken.getToken());
    }

    @Override
    public String getAuthorizationUrl(Token requestToken) {
        // requestToken is ignored; the URL comes from the API and this service's config.
        return mApi.getAuthorizationUrl(mConfig);
    }

    /**
     * Base64 of "key:secret" in UTF-8 without line breaks, so "id" and "sec" give "aWQ6c2Vj"; a
     * null config or an encoding failure gives "", and a null key or secret is concatenated as the
     * text "null".
     */
    protected static String getBasicAuthHeader(OAuthConfig config)
    {
        String urlAccess = "";
        if (config != null)
        {
            String header = config.getApiKey() + COLON + config.getApiSecret();
            try
            {
                urlAccess = Base64.encodeToString(header.getBytes(UTF_8), Base64.NO_WRAP);
            }
            catch (UnsupportedEncodingException exception)
            {
                DebugLog.ex(exception);
            }
        }

        return urlAccess;
    }

    /**
     * Returns "" when there is no config.
     */
    public final String getCallBackUrl()
    {
        String callBackUrl = "";
        if (mConfig != null)
        {
            callBackUrl = mConfig.getCallback();
        }

        return callBackUrl;
    }

    /**
     * Here the verifier carries a refresh token, not an authorization code.
     */
    public Token renewAccessToken(Verifier verifier)
    {
        OAuthRequest request = getAccessTokenRequest(verifier);

        Response response = request.send();

        Token token = getAccessTokenFromResponse(response);
        DebugLog.d("resp-code=" + response.getCode(), response.getMessage(), "hasToken=" + (token != null));
        return token;
    }

    protected final OAuthRequest getAccessTokenRequest(Verifier verifier)
    {
        OAuthRequest request = new OAuthRequest(mApi.getAccessTokenVerb(), mApi.getAccessTokenEndpoint());

        // If the encoder returns "", the header below is just "Basic " with no credentials.
        String encodedAuthValue = getBasicAuthHeader(mConfig);
		if (mConfig != null)
		{
			DebugLog.d("clientId=" + mConfig.getApiKey());
		}
        // The client id and secret are sent both in this header and again as body parameters.
        request.addHeader(AUTHORIZATION, BASIC + encodedAuthValue);
        request.addHeader(ACCEPT, APPLICATION_JSON);
		request.addBodyParameter("client_id", mConfig.getApiKey());
		request.addBodyParameter("client_secret", mConfig.getApiSecret());
        request.addBodyParameter(GRANT_TYPE, REFRESH_TOKEN);
        request.addBodyParameter(REFRESH_TOKEN, verifier.getValue());
		request.addBodyParameter("redirect_uri", mConfig.getCallback());

        return request;
    }

    /**
     * Null for a null response or an empty body; otherwise whatever the API's extractor returns
     * for the body.
     */
    private Token getAccessTokenFromResponse(Response response)
    {
        Token token = null;
        if (response != null)
        {
            String body = response.getBody();
            if (!TextUtils.isEmpty(body))
            {
                token = mApi.getAccessTokenExtractor().extract(body);
            }
        }
        return token;
    }
}
