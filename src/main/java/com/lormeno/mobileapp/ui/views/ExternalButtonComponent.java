/*
 * A button that stays invisible until its data carries non-empty text. initializeComponent hides
 * it once the parent has built it, and each updateComponentData call shows or hides it again.
 * INVISIBLE keeps the button's layout space while it is hidden.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ExternalButtonComponent extends ButtonComponent {

    public ExternalButtonComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public ExternalButtonComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context, dataType, mboid, width, height);

    }

    public ExternalButtonComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExternalButtonComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initializeComponent() {
        super.initializeComponent();
        setVisibility(INVISIBLE);
    }

    @Override
    protected void updateComponentData(Object data) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "updateComponentData()", data, "---");

        // Starts out hidden, so data that is neither a String nor config data hides the button. A
        // String is stored as the content value even when empty. Config data replaces the content
        // value only when its display text is non-empty, but the button text is set either way.
        boolean hideComponent = true;
        if (data instanceof String) {
            mContentValue = (String) data;
            hideComponent = TextUtils.isEmpty(mContentValue);
        } else if (data instanceof ConfigJsonBaseData) {
            ConfigJsonBaseData baseData = (ConfigJsonBaseData) data;
            hideComponent = TextUtils.isEmpty(baseData.mDisplayText);
            if (!hideComponent) {
                mContentValue = baseData.mDisplayText;
            }
            String displayText = getDisplayTextFromData(baseData);
            setComponentText(displayText);
        }

        if (!hideComponent) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }

    }

}
