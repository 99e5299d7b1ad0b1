/*
 * Callback interface whose single method receives a URL string; implementers decide how to handle
 * it.
 */
package com.lormeno.mobileapp.ui.utilities;

public interface WebViewListener {
    void onOverrideUrlLoading(String url);
}
