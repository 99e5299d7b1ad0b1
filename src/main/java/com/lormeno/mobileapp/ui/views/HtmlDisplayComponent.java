/*
 * Shows HTML in the parent's web view, either by loading a URL or by rendering markup passed in
 * directly. Initialization builds the web view and then sets its default font size from mTextSize.
 * Updates initialize on demand first.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class HtmlDisplayComponent extends WebViewComponent {

    public HtmlDisplayComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public HtmlDisplayComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context, dataType, mboid, width, height);
    }

    public HtmlDisplayComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlDisplayComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HtmlDisplayComponent(Context context, int positionX, int positionY, int width, int height) {
        super(context, positionX, positionY, width, height);
    }

    @Override
    protected void initializeComponent() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "initializeComponent()", "---");
        super.initializeComponent();
        setFontSize();
    }

    @Override
    protected void updateComponentData(Object data) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "updateComponentData()", data, "---");
        if (mWebView == null) {
            initializeComponent();
        }
        // Any string starting with http, including https, is treated as a URL. Anything else is
        // rendered as UTF-8 HTML with no base URL.
        if (data instanceof String) {
            if (((String)data).startsWith("http")) {
                loadUrl((String)data);
            } else {
                loadData((String) data, "text/html; charset=UTF-8", null);
            }
        } else if (data instanceof ConfigJsonBaseData) {
            ConfigJsonBaseData baseData = (ConfigJsonBaseData) data;
            // The content value keeps its old contents when the display text is empty, but the
            // display text is still passed to loadData.
            if (!TextUtils.isEmpty(baseData.mDisplayText)) {
                mContentValue = baseData.mDisplayText;
            }
            loadData(baseData.mDisplayText, "text/html; charset=UTF-8", null);
        }
    }

    @Override
    public void setupLayoutListener(OnWebViewLayoutListener webViewLayoutListener, int delay) {
        super.setupLayoutListener(webViewLayoutListener, delay);
    }

    protected void setFontSize() {
        // Does nothing until the web view exists, so it has effect only after the parent's
        // initializeComponent.
        if (mWebView != null) {
            WebSettings settings = mWebView.getSettings();
            settings.setDefaultFontSize(mTextSize);
        }
    }
}
