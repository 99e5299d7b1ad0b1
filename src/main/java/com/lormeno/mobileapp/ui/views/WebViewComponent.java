/*
 * Hosts a WebView that shows either a URL (String data from updateComponentData) or styled HTML
 * from loadData, and sends tapped links to the dialer, an email composer, a PDF viewer, app deep
 * links, an in-app web screen or a WebViewListener. mWebView is created lazily by
 * initializeComponent; updateComponentData and setupLayoutListener create it when it is null,
 * while loadUrl and loadData do nothing until it exists. After setupLayoutListener, a pre-draw
 * listener waits for a positive measured height. For tagged views it also waits until that height
 * stops growing for more than 50 passes, then reports the growth beyond the designed height to
 * OnWebViewLayoutListener.
 */
package com.lormeno.mobileapp.ui.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.IntentUtils;
import com.lormeno.mobileapp.utilities.TelUtility;
import com.lormeno.mobileapp.utilities.UriUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import rx.Subscriber;

public class WebViewComponent extends ViewComponent {

    // ---------------------------------------------------------------------------------------------
    // Protected variables
    // ---------------------------------------------------------------------------------------------
    protected WebView mWebView;

    // ---------------------------------------------------------------------------------------------
    // Private variables
    // ---------------------------------------------------------------------------------------------
    private OnWebViewLayoutListener mLayoutListener;
    /**
     * Designed height given to setupLayoutListener; calculateYPosition subtracts it from the
     * measured content height.
     */
    private int mViewHeight;
    /**
     * Observer taken from the WebView on the first setupLayoutListener call and reused for later
     * listener additions.
     */
    private ViewTreeObserver mViewTreeObserver;
    /**
     * Created on the first tagged pre-draw that qualifies and kept afterwards, so its count
     * carries across pre-draw passes.
     */
    private WebViewOnPreDrawCounter mOnPreDrawCounter;
    /**
     * Last URL or raw HTML passed in, before any wrapping; getData and getComponentText return it,
     * and when it is empty calculateYPosition reports no height change.
     */
    private String mData;
    private WebViewListener mWebViewListener;
    /**
     * Set by calculateYPosition or by an encoding failure in loadData; once true, onPreDraw treats
     * even a zero height as final.
     */
    private boolean mContentLoaded;

    // ---------------------------------------------------------------------------------------------
    // Overridden methods: ViewComponent
    // ---------------------------------------------------------------------------------------------
    public WebViewComponent(Context context,
                            String dataType) {

        super(context, dataType);
    }

    public WebViewComponent(Context pContext, String pDataType, String mboid, int pWidth, int pHeight) {
        super(pContext, pDataType, mboid, pWidth, pHeight);
    }

    public WebViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WebViewComponent(Context pContext,
                            int pPositionX,
                            int pPositionY,
                            int pWidth,
                            int pHeight) {
        super(pContext, pPositionX, pPositionY, pWidth, pHeight);
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    protected void initializeComponent() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "initializeComponent()", "---");
        }

        // Reuses an existing WebView, so calling this again only reapplies the settings and does
        // not add a second child.
        if (mWebView == null) {
            mWebView = new WebView(mContext);
            this.addView(mWebView);
            this.bringChildToFront(mWebView);
        }

        // Support padding for text transparent background
        mWebView.setPadding(mHorizontalPadding, mVerticalPadding,
                            mHorizontalPadding, mVerticalPadding);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // Allow Javascript for a more rich content for the html, if needed
        webSettings.setJavaScriptEnabled(true);
        // Allow fit the content to the screen size
        webSettings.setLoadWithOverviewMode(true);
        // With the wide viewport off, page layout width follows the WebView's own width, which
        // matches the single-column layout set next.
        webSettings.setUseWideViewPort(false);
        // Don't allow content to scale because of zoom
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWebView.setHorizontalScrollBarEnabled(false);
        // Scrollbars appear only for fixed-size components; other components grow to their content
        // through the layout listener.
        mWebView.setVerticalScrollBarEnabled(mFixedSize);

        // Set transparency background.
        // Note: Background color and style for the text is set in method loadData()
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // Software layer and transparent drawing cache on API 14-15
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            mWebView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        }

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (DebugLog.isInDebugMode()) {
                    DebugLog.d("tag=" + getTag(), "measuredH=" + getMeasuredHeight());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true keeps the WebView from navigating itself; when no branch matches,
                // false lets it load the URL in place.
                boolean result = false;

                // The branches are checked in order: phone, email, PDF, app deep link, web URL,
                // then listener; the first match wins.
                final String phoneNbrUrl = TelUtility.getPhoneNumberUrl(url);

                if (!TextUtils.isEmpty(phoneNbrUrl)) {
                    // Launch dialer
                    if (AppUtility.hasTelephony(mContext)) {
                        String permission = Manifest.permission.CALL_PHONE;
                        DebugLog.d("Check pemission: Manifest.permission.CALL_PHONE");
                        // The dial intent starts only when the request emits granted; a denial
                        // does nothing and an error is only logged.
                        RxPermissions.getInstance(mContext).request(permission).subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                String error = mContext.getString(R.string.Permission_error);
                                DebugLog.d(error);
                            }

                            @Override
                            public void onNext(Boolean isGranted) {
                                if (isGranted) {
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                    // Surrounding whitespace is trimmed from the number URL before
                                    // parsing.
                                    callIntent.setData(Uri.parse(phoneNbrUrl.trim()));
                                    mContext.startActivity(callIntent);
                                }
                            }
                        });
                    }
                    // The tel link is consumed even without telephony or permission, so the
                    // WebView never tries to load it.
                    result = true;
                } else if (UriUtils.isEmailUrl(url)) {
                    // Launch email composer
                    IntentUtils.emailIntent(mContext, url);
                    result = true;
                } else if (UriUtils.isPdfUrl(url)) {
                    // Launch PDF application
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(pdfIntent);
                    result = true;
                } else if (UriUtils.isValidAppblockUrl(url)) {
                    // Deep links are opened only when hosted in a SmartModuleActivity; in any
                    // other context the link is consumed without effect.
                    if (mContext instanceof SmartModuleActivity) {
                        ((SmartModuleActivity) mContext).launchDeepLinkUri(Uri.parse(url));
                    }
                    result = true;
                } else if (UriUtils.isValidWebUrl(url) && mContext instanceof SmartModuleActivity) {
                    ModuleUtilities.launchWebview((SmartModuleActivity) mContext, url);
                    result = true;
                }
                else if (mWebViewListener != null) {
                    mWebViewListener.onOverrideUrlLoading(url);
                    result = true;
                }

                return result;
            }

        });
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams pParams) {

        if (mWebView != null) {
            // Only width and height are copied onto the inner WebView as FrameLayout params; any
            // margins on pParams stay with this component.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(pParams.width,
                                                                                 pParams.height);
            mWebView.setLayoutParams(layoutParams);
        }

        super.setLayoutParams(pParams);
    }

    @Override
    protected void updateComponentData(Object pData) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "updateComponentData()", pData, "---");
        }

        // Creates the WebView on first use so that data arriving before initialization is not
        // lost.
        if (mWebView == null) {
            initializeComponent();
        }

        // Data that is not a String is ignored.
        if (pData instanceof String) {
            // String data is loaded as a URL
            loadUrl((String) pData);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Overridden methods: ViewInterface
    // ---------------------------------------------------------------------------------------------
    @Override
    public String getComponentText() {

        return mData;
    }

    @Override
    public String getData() {

        return mData;
    }

    @Override
    public void setWebViewListener(WebViewListener pWebViewListener) {

        mWebViewListener = pWebViewListener;
    }

    // ---------------------------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------------------------
    protected void loadUrl(String pUrl) {

        // Before initialization the URL is dropped and mData keeps its previous value.
        if (mWebView != null) {
            mData = pUrl;
            mWebView.loadUrl(mData);
        }
    }

    /**
     * Wraps the html content in a styled body and loads it into the WebView. The content is
     * URL encoded and the plus (+) characters produced by the encoding for white spaces are
     * replaced with "%20".
     *
     * @param pData     html content
     * @param pMimeType mime type of the data
     * @param pEncoding data encoding type
     */
    public void loadData(String pData, String pMimeType, String pEncoding) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "loadData()", pData, pMimeType, pEncoding, "---");
        }

        if (mWebView != null) {
            mData = pData;

            String formatText = "%s";
            // With both flags set, italic wraps bold: the format becomes <i><b>%s</b></i>.
            if (mTextBold) {
                formatText = "<b>" + formatText + "</b>";
            }
            if (mTextItalic) {
                formatText = "<i>" + formatText + "</i>";
            }

            // The three placeholders take, in order, the alignment enum's constant name as the CSS
            // text-align value, the parsed color and the raw content, which is inserted without
            // escaping.
            String stringFormat = "<body style=\"display: vertical-align: middle; text-align: %s; color: %s\">" + formatText + "</body>";

            String dataString = String.format(stringFormat,
                                              mTextAlignment.name(),
                                              ColorUtils.parseHexColorNoTransparency(mTextColorHex),
                                              mData);
            int measuredH = -1;
            try {
                // URLEncoder writes spaces as "+", which percent-decoding does not read as a
                // space, so they are replaced; for example "a b" becomes "a+b" and then "a%20b".
                String encodedData = URLEncoder.encode(dataString, "utf-8");
                encodedData = encodedData.replaceAll("\\+", "%20");
                mWebView.loadData(encodedData, pMimeType, pEncoding);
                // The height read right after loadData is only logged, since the WebView loads
                // content asynchronously; the layout listener measures later.
                measuredH = mWebView.getMeasuredHeight();
            }
            catch (UnsupportedEncodingException ex) {
                DebugLog.ex(ex);
                // Nothing is loaded on this path, but the flag stops the pre-draw listener from
                // waiting for a height.
                mContentLoaded = true;
            }
            DebugLog.d("measuredH=" + measuredH, "dataString=" + dataString);

            // Set transparency background.
            mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        }
    }

    /**
     * Each call adds another pre-draw listener, and each one removes itself once it has reported.
     */
    public void setupLayoutListener(OnWebViewLayoutListener pLayoutListener, int pViewHeight) {

        if (mWebView == null) {
            initializeComponent();
        }

        mLayoutListener = pLayoutListener;
        mViewHeight = pViewHeight;
        if (mViewTreeObserver == null) {
            mViewTreeObserver = mWebView.getViewTreeObserver();
        }

        mViewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                // A height of zero or less means the content is empty or not laid out yet.
                int measuredH = mWebView.getMeasuredHeight();
                DebugLog.d("measuredH=" + measuredH, "mContentLoaded=" + mContentLoaded);

                if (measuredH > 0 || mContentLoaded) {
                    // Note: Some valid views has no tags assigned to them within the designer, but
                    //       in most cases them are not empty. And if a view/url has a "real" empty
                    //       content, their respective measuredH is less or equal to zero.

                    String viewTag = (String) getTag();
                    // Untagged views report on the first qualifying pass without stability
                    // counting, and registerView never stores a placeholder for them, so the
                    // layout listener does not wait for them.
                    if (TextUtils.isEmpty(viewTag)) {
                        // Allow non registered views on the screen with valid content be handled
                        mWebView.getViewTreeObserver().removeOnPreDrawListener(this);
                        calculateYPosition(measuredH);
                    }
                    else {
                        if (mOnPreDrawCounter == null) {
                            mOnPreDrawCounter = new WebViewOnPreDrawCounter(viewTag);
                        }
                        // Tagged views report only after validatePreDraw sees the height stop
                        // growing for enough passes.
                        if (mOnPreDrawCounter.validatePreDraw(measuredH)) {
                            // It is a WebView that already has been measured as a constant value
                            // through all the onPreDraw loops
                            mWebView.getViewTreeObserver().removeOnPreDrawListener(this);
                            calculateYPosition(measuredH);
                        }
                    }
                }

                // While a height exists, returning false cancels this draw so another pre-draw
                // follows, which drives the counter. The draw goes ahead only while nothing is
                // measured and the content is not flagged loaded.
                return !(measuredH > 0 || mContentLoaded);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Protected methods
    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (DebugLog.isInDebugMode()) {
            DebugLog.d("tag=" + getTag(), "h=" + h, "oldh=" + oldh);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Private methods
    // ---------------------------------------------------------------------------------------------
    private void calculateYPosition(int pContentHeight) {
        // Marks the content final so that later pre-draw passes stop waiting for height.
        mContentLoaded = true;

        // Growth is never negative: content 420 with designed height 300 gives 120, and content
        // 250 gives 0.
        int deltaInHeight = Math.max(pContentHeight - mViewHeight, 0);
        // Empty data reports no growth whatever the WebView measured.
        if (TextUtils.isEmpty(mData)) {
            deltaInHeight = 0;
        }
        double defaultBottomYPosition = getThemeBottomPositionY();

        String baseViewTag = (String) getTag();
        // The tag is passed as is, so an untagged view reports a null or empty tag.
        mLayoutListener.onWebViewHeightChange(baseViewTag, mViewHeight, deltaInHeight, defaultBottomYPosition);
    }

    private double getThemeBottomPositionY() {

        // Designed bottom edge in theme units, top plus height; the layout listener compares other
        // views' theme tops against it.
        return mThemePositionY + mThemeHeight;
    }

    // ---------------------------------------------------------------------------------------------
    // Private inner classes
    // ---------------------------------------------------------------------------------------------
    private class WebViewOnPreDrawCounter {

        /**
         * Number of pre-draw passes without growth, after the latest increase, that counts as
         * stable.
         */
        private static final int PREDRAW_STABLE_LIMIT = 50;
        /**
         * Here mViewHeight is the largest height seen in the current round, separate from the
         * outer designed height.
         */
        private int mViewHeight, mCounter;
        private final String mTag;

        WebViewOnPreDrawCounter(String pTag) {

            mTag = pTag;
        }

        boolean validatePreDraw(int pMeasureHeight) {

            // Trace: 300 on the first call sets the max and resets the count; then each call at
            // 300 or lower adds one, and the 51st such call exceeds 50 and returns true. Any
            // shrink counts as stable, and any growth restarts the count.
            boolean result = true;

            DebugLog.d(mTag, "mViewHeight=" + mViewHeight, "measuredHeight=" + pMeasureHeight, "mCounter=" + mCounter);

            if (mViewHeight < pMeasureHeight) {
                // onPreDraw has been executed with different values for the View height
                mViewHeight = pMeasureHeight;
                // Growth restarts the stability count from zero.
                mCounter = 0;
                result = false;
            }
            else if (++mCounter > PREDRAW_STABLE_LIMIT) {
                // Height stayed stable long enough
                mViewHeight = 0;
                // Resetting both values makes the next round start fresh.
                mCounter = 0;
                result = true;
            }
            else {
                result = false;
            }

            return result;
        }
    }
    // ---------------------------------------------------------------------------------------------
    // Listeners and Callback interfaces
    // ---------------------------------------------------------------------------------------------
    public interface OnWebViewLayoutListener {

        /**
         * Arguments: view tag, designed height, growth in pixels (0 or more) and the designed
         * bottom edge in theme units.
         */
        void onWebViewHeightChange(String pBaseViewTag, int pDefaultHeight, int pDeltaInHeight, double pZeroBottomPositionUnits);
    }
}
