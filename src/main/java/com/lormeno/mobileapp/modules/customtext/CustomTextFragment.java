package com.lormeno.mobileapp.modules.customtext;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.modules.ModuleConstants;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;

/**
 * Shows a URL in a WebView (webpage_layout); with web controls, the options menu has
 * back, refresh and forward. As an overlay it lies over the current module.
 */
public class CustomTextFragment extends ModuleViewBase {

    private static final String KEY_OVERLAY = "key_overlay";

    private WebView mWebView;

    public static CustomTextFragment newInstance(String url, boolean overlay) {
        Bundle args = new Bundle();
        args.putString(ModuleConstants.URL_TO_LOAD, url);
        args.putBoolean(KEY_OVERLAY, overlay);
        CustomTextFragment fragment = new CustomTextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu shows only when the arguments hold KEY_HAS_WEB_CONTROLS as true. newInstance
        // never sets it, so the menu stays off unless the caller adds that key.
        setHasOptionsMenu(getArguments().getBoolean(ModuleConstants.KEY_HAS_WEB_CONTROLS));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.webpage_layout, container, false);
        mWebView = (WebView) rootView.findViewById(R.id.generic_webpage);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        if (getArguments().getBoolean(KEY_OVERLAY)) {
            // A clickable root takes the touches, so they don't fall through to the module lying
            // underneath.
            rootView.setClickable(true);
        }
        String url = getArguments().getString(ModuleConstants.URL_TO_LOAD);
        // Without a URL, the page stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SmartOptionsMenu webMenu = new SmartOptionsMenu(mSmartActivity);
        webMenu.appendItemListToOptionsMenu(SmartOptionsMenu.WebViewItems);
        // The web items are added before the superclass adds its own.
        webMenu.addItemsToMenu(menu, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.options_menu_item_ct_back:
                // At either end of the history, back and forward do nothing but still count as
                // handled.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                return true;
            case R.id.options_menu_item_ct_forward:
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                return true;
            case R.id.options_menu_item_list_refresh:
                mWebView.reload();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
