/*
 * Gathers height reports from tagged WebViewComponents and, once every registered tag has
 * reported, moves sibling views down to make room. registerView stores a null placeholder per tag;
 * onWebViewHeightChange replaces it with the reported values. Any report that leaves no
 * placeholder triggers resetLayout, which walks the container's children and sets each child's top
 * margin to its current top plus the summed growth of every reported WebView whose designed bottom
 * lies at or above that child's theme top. Registering all views before any report means the reset
 * runs once, with the full set.
 */
package com.lormeno.mobileapp.ui.views;

import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.ui.canvas.BaseAbstractView;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebViewsLayoutListener implements WebViewComponent.OnWebViewLayoutListener {

    // ---------------------------------------------------------------------------------------------
    // Private variables
    // ---------------------------------------------------------------------------------------------
    private BaseAbstractView mContainerLayout;
    /**
     * Maps each tag to its report, or to null until it reports; duplicate tags share one entry,
     * and reports from untagged views are stored under their null or empty tag.
     */
    private Map<String, WebViewProperties> mWebViewsProperties = new HashMap<>();

    // ---------------------------------------------------------------------------------------------
    // Overridden methods
    // ---------------------------------------------------------------------------------------------
    public WebViewsLayoutListener(BaseAbstractView pContainerLayout) {

        mContainerLayout = pContainerLayout;
    }

    @Override
    public void onWebViewHeightChange(String pBaseViewTag,
                                      int pDefaultHeight,
                                      int pDeltaInHeight,
                                      double pZeroBottomPositionUnits) {
        DebugLog.method(7, pBaseViewTag, pDefaultHeight, pDeltaInHeight, pZeroBottomPositionUnits);

        // Store current WebView height in pixels according to the current device from where the App it's running
        // Note: it is stored the difference of the pixels count because of being measured wrap_content
        //       and the default height defined in the designer by the user. This delta in height it
        //       will be used for the vertical movement.
        WebViewProperties webViewProperties = new WebViewProperties(pBaseViewTag, pDefaultHeight, pDeltaInHeight, pZeroBottomPositionUnits);
        // Replaces the placeholder; a repeated report from the same tag overwrites the earlier one
        // and runs the reset check again.
        mWebViewsProperties.put(pBaseViewTag, webViewProperties);

        if (allWebViewsLoaded()) {
            resetLayout();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------------------------
    public int registerView(ViewComponent pViewComponent) {

        DebugLog.method(7, pViewComponent);

        String viewTag = (String) pViewComponent.getTag();
        // Tags failing the check are not stored, but the current count is still returned.
        if (AppUtility.isValidString(viewTag)) {
            mWebViewsProperties.put(viewTag, null);
        }

        // Counts distinct stored tags, including entries that have already reported.
        int count = mWebViewsProperties.size();
        DebugLog.d("count=" + count, "viewTag=" + viewTag);

        return count;
    }

    // ---------------------------------------------------------------------------------------------
    // Private methods
    // ---------------------------------------------------------------------------------------------
    private boolean allWebViewsLoaded() {

        boolean result = false;

        int webViewCount = mWebViewsProperties.entrySet().size();
        DebugLog.method(5, webViewCount);

        // The first null value means a registered view has not reported yet, so false is returned
        // at once.
        for (Map.Entry<String, WebViewProperties> entry : mWebViewsProperties.entrySet()) {
            if (entry.getValue() == null) {
                DebugLog.method(6, result);
                return result;
            }
        }

        // All WebViews has been loaded
        result = true;
        DebugLog.method(6, result);

        return result;
    }

    private void resetLayout() {

        DebugLog.method(7);

        int count = mContainerLayout.getChildCount();
        DebugLog.d("count=" + count);
        for (int i = 0; i < count; i++) {
            View currentView = mContainerLayout.getChildAt(i);
            // Only ViewInterface children are considered; other children stay where they are.
            if (currentView instanceof ViewInterface) {
                String viewTag = (String) currentView.getTag();
                String type = ((ViewInterface) currentView).getDataType();
                // The pixel top is used for the new margin, while the theme position is used to
                // decide which WebViews lie above this child.
                int viewTopPix = currentView.getTop();
                double viewTopPos = ((ViewInterface) currentView).getThemePositionY();

                DebugLog.d("> idx=" + (i + 1), "tag=" + viewTag, "type=" + type, "viewTopPos=" + viewTopPos, "shown=" + currentView.isShown());

                // Vertically shift the component's position that is being in between the updates of the WebViews heights
                int shiftByPix = getVerticalShiftValue(viewTopPos, viewTag);
                int newTopPix = viewTopPix + shiftByPix;

                DebugLog.d(">> viewTopPix=" + viewTopPix, "shiftByPix=" + shiftByPix, "newTopPix=" + newTopPix);

                // Only downward shifts are applied; a shift of zero leaves the child untouched.
                if (shiftByPix > 0) {
                    // Children are expected to carry RelativeLayout params; the cast fails for any
                    // other type.
                    RelativeLayout.LayoutParams currentViewLayout = (RelativeLayout.LayoutParams) currentView.getLayoutParams();
                    if (currentViewLayout != null) {
                        currentViewLayout.topMargin = newTopPix;
                        currentView.setLayoutParams(currentViewLayout);
                        currentView.invalidate();
                    }
                }
            }
        }
    }

    /**
     * Sums the growth of every WebView whose designed bottom is at or above pViewTopPos. Example:
     * A with bottom 100 and growth 40, and B with bottom 200 and growth 30; a child at 200 gets 70
     * and a child at 150 gets 40. A WebView's own top lies above its bottom, so it does not shift
     * itself unless its designed height is zero.
     */
    private int getVerticalShiftValue(double pViewTopPos, String pTag) {

        DebugLog.method(5, pViewTopPos, pTag);

        int shiftBy = 0;
        Set<Map.Entry<String, WebViewProperties>> entries = mWebViewsProperties.entrySet();

        for (Map.Entry<String, WebViewProperties> entry : entries) {
            // Entries are non-null here because resetLayout runs only after allWebViewsLoaded
            // finds no placeholder.
            WebViewProperties webViewProperties = entry.getValue();
            final double epsilon = 0.004; // for view position equality check. See below.
            double delta = webViewProperties.defaultBottomYPosition - pViewTopPos;
            DebugLog.d(">> defaultBottomYPosition=" + webViewProperties.defaultBottomYPosition, "positionY=" + pViewTopPos, "delta=" + delta);
            // The tolerance still counts bottoms just below the top; for example, 200 against
            // 199.998 gives 0.002, which matches.
            if (delta <= epsilon) {
                // There is a shift on the view position that will be displaced because of the change
                // of height of one the WebViews located over it.
                shiftBy += webViewProperties.deltaInHeight;
                DebugLog.d(">>> deltaInHeight=" + webViewProperties.deltaInHeight, "shiftBy=" + shiftBy);
            }
        }

        DebugLog.method(6, shiftBy);
        return shiftBy;
    }


    // ---------------------------------------------------------------------------------------------
    // Private inner classes
    // ---------------------------------------------------------------------------------------------
    private class WebViewProperties {

        public double defaultBottomYPosition;
        public int defaultHeight;
        public int deltaInHeight;
        public String baseViewTag;

        public WebViewProperties(String pBaseViewTag, int pDefaultHeight, int pDeltaInHeight, double pDefaultBottomYPosition) {
            baseViewTag = pBaseViewTag;
            defaultHeight = pDefaultHeight;
            deltaInHeight = pDeltaInHeight;
            defaultBottomYPosition = pDefaultBottomYPosition;
        }

        @Override
        public String toString() {

            final StringBuilder sb = new StringBuilder("WebViewProperties{");
            sb.append("baseViewTag=").append(baseViewTag);
            sb.append(", defaultBottomYPosition=").append(defaultBottomYPosition);
            sb.append(", defaultHeight=").append(defaultHeight);
            sb.append(", deltaInHeight=").append(deltaInHeight);
            sb.append('}');

            return sb.toString();
        }
    }
}
