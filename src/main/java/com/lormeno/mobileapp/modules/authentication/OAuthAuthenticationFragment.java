/*
 * Variant of the credential fragment that runs login through a WebView instead of fields. With no
 * detail-view config, it inflates a web page layout and hands it straight to the static listener's
 * startAuthentication with no dialog. With config, the inherited form is built, and a
 * btn_oauth_login button opens a cancelable dialog whose configured WebView is passed to the
 * listener. Other button types go to the superclass.
 */
package com.lormeno.mobileapp.modules.authentication;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class OAuthAuthenticationFragment extends AuthenticationFragment {

    //UI
    private WebView mWebView;

    /**
     * No auth URL is put in the arguments, so the inherited mAuthUrl stays null after onCreate.
     */
    public static OAuthAuthenticationFragment newInstance(String mboId) {
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        OAuthAuthenticationFragment frag = new OAuthAuthenticationFragment();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.method(5, mConfigJsonData);

        View view;
        if (mViewConfigData == null) {
            view = inflater.inflate(R.layout.webpage_layout, null);
            sAuthSuccessListener.startAuthentication(null, view);
        } else {
            // Runs AuthenticationFragment.onCreateView, which builds the config-driven form
            // because config is present.
            view = super.onCreateView(inflater, container, savedInstanceState);
        }

        DebugLog.method(6, view);
        return view;
    }

    @Override
    protected void getConfigJsonViewData() {
        // Reads the detail-view config rather than the parent's input-view config; if views is
        // null, the previous value is kept.
        if (mConfigJsonData != null && mConfigJsonData.views != null)
            mViewConfigData = mConfigJsonData.views.mDetailViewConfigData;
    }

    @Override
    public void onClick(View v) {
        DebugLog.method(7, v);

        // Views that are not ViewInterface are ignored entirely and never reach super.onClick.
        if (v instanceof ViewInterface) {
            ViewInterface viewInterface = (ViewInterface) v;

            ComponentConstants.ComponentType buttonType;
            try {
                // A data type that names no ComponentType constant becomes unknown and takes the
                // default branch to super.onClick.
                buttonType = ComponentConstants.ComponentType.valueOf(viewInterface.getDataType());
            } catch (IllegalArgumentException e) {
                buttonType = ComponentConstants.ComponentType.unknown;
            }

            switch (buttonType) {
                case btn_oauth_login:
                    launchOauthDiaglog();
                    break;
                default:
                    super.onClick(v);
            }
        }
    }

    private void setupWebView(WebView webView, View containerLayout) {
        // An explicit WebView wins, and containerLayout is searched only when webView is null; if
        // both are null, mWebView is null and the settings are skipped.
        if (webView == null && containerLayout != null)
            mWebView = (WebView) containerLayout.findViewById(R.id.generic_webpage);
        else
            mWebView = webView;

        if (mWebView != null) {
            // The cache is cleared and then disabled so each login page loads fresh; JavaScript is
            // on, pinch zoom works without on-screen controls, and rendering uses a software
            // layer.
            mWebView.clearCache(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void launchOauthDiaglog() {
        DebugLog.method(7);
        Dialog webViewDialog = new Dialog(getActivity());
        webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webViewDialog.setContentView(R.layout.webpage_layout);
        webViewDialog.setCancelable(true);
        WebView webView = (WebView) webViewDialog.findViewById(R.id.generic_webpage);
        setupWebView(webView, null);
        webViewDialog.show();
        // The listener gets the dialog plus mWebView, which setupWebView has just set to the
        // dialog's WebView.
        sAuthSuccessListener.startAuthentication(webViewDialog, mWebView);
    }
}
