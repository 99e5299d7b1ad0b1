/*
 * Button view that configures itself from page-config data. setTheme scales the stored width and
 * height and reads colors, text size and alignment from a theme object, then calls
 * initializeComponent to push those values onto the Android widget. setData records data flags
 * from a config object, or keeps a raw string as the content value, and then updateComponentData
 * turns the input into display text. Metadata is kept in a map created on first use, and
 * translateDataFormat can route text through a background task before it is shown. Many interface
 * methods are empty or return fixed values so subclasses can override only what they need.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonDateRangeData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic Button implementation
 */
public class ButtonComponent extends Button implements ViewInterface {

    protected Context mContext;

    protected String mDisplayText;
    protected String mTextColorHex;

    protected int mWidth;
    protected int mHeight;

    /**
     * Zero means no tint: initializeComponent then calls setBackgroundColor with 0, which in ARGB
     * is fully transparent. Any other value is multiplied onto the existing background drawable.
     */
    protected int mBackgroundColor = 0;
    protected int mBackgroundColorSelected = 0;
    /**
     * Copied from ComponentConstants when the object is built, so a later change to that non-final
     * field only affects components created after it.
     */
    protected int mTextColor = ComponentConstants.DEFAULT_TEXT_COLOR;
    protected int mTextSize = ComponentConstants.DEFAULT_TEXT_SIZE;

    protected ComponentConstants.TextAlignment mTextAlignment = ComponentConstants.TextAlignment.center;

    protected boolean mFixedSize;
    protected boolean mTextBold;
    protected boolean mTextItalic;

    protected int mPositionX;
    protected int mPositionY;
    /**
     * Raw theme values stored as they are by setTheme, unlike mWidth and mHeight, which are
     * multiplied into pixel sizes.
     */
    protected double mThemePositionY;
    protected double mThemeHeight;

    /**
     * Starts false and backs the isEnabled override, so the component reports itself disabled
     * until setComponentEnabled(true) is called.
     */
    protected boolean mEnabled;

    /**
     * Created on the first setMetaData call; while it is still null, getMetaDataObject treats
     * every key as missing.
     */
    protected Map<String, Object> mMetaData;

    protected ConfigRESTActionTriggers mActionTriggers;

    // Data flags
    protected boolean mRequired;

    protected String mColumnName;
    @SuppressWarnings("unused")
    protected String mDefaultValue;
    @SuppressWarnings("unused")
    protected String mDataType;
    @SuppressWarnings("unused")
    protected String mJumioFieldKey;
    protected String mMapping;
    @SuppressWarnings("unused")
    protected String mRestMapping;
    protected String mMboid;
    @SuppressWarnings("unused")
    protected ConfigJsonDateRangeData mDateRange;
    /**
     * Holds the last String passed to setData; getData returns it, or an empty string when none
     * was set.
     */
    protected String mContentValue;

    protected String mImageBackgroundUrl;
    protected String mImageBackgroundSelectedUrl;

    private boolean mTranslateClassOptions;

    /**
     * The most recent translation task, kept so the next translateDataFormat call can cancel it
     * before starting another.
     */
    private TranslateClassificationTask mTranslateTask;

    /*************************
     * Constructors
     *************************/
    public ButtonComponent(Context context, AttributeSet attrs, int defStyle) {
        // XML inflation path: sizes, position, mboid and data type stay at their defaults (0 or
        // null).
        super(context, attrs, defStyle);
        mContext = context;
    }

    public ButtonComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonComponent(Context context, String dataType) {
        // Delegates with no mboid and a 0 by 0 size. setTheme keeps such a size at 0 whatever the
        // theme's fractions or ratio.
        this(context, dataType, null, 0, 0);
    }

    public ButtonComponent(Context context, String dataType, String mboid, int w, int h) {
        super(context);
        mContext = context;
        mDataType = dataType;
        mMboid = mboid;
        mWidth = w;
        mHeight = h;
    }

    public ButtonComponent(Context context, int positionX, int positionY, int w, int h) {
        super(context);
        mContext = context;
        mPositionX = positionX;
        mPositionY = positionY;
        mWidth = w;
        mHeight = h;
    }

    /*************************
     * Initialization
     *************************/
    protected void initializeComponent() {

        DebugLog.method(7);

        // Initialize the text color and size to use the default values if a theme hasn't been set
        setTextColor(mTextColor);
        setTextSize(mTextSize);
        setTextGravity();

        // Check whether to set the background color
        if (mBackgroundColor != 0) {

            // MULTIPLY tints the drawable already in place and keeps it, instead of replacing it
            // with a plain color drawable as setBackgroundColor does.
            getBackground().setColorFilter(mBackgroundColor, PorterDuff.Mode.MULTIPLY);
        } else {

            // With the value 0, this replaces the background with a fully transparent color.
            setBackgroundColor(mBackgroundColor);
        }
    }

    @Override
    public void clear() {

    }


    @Override
    public void setIconResource(int resource) {

    }

    /****************************
     * Events
     ****************************/

    @Override
    public boolean dataReady() {

        return true;
    }

    /*************************
     * Utility
     *************************/

    @Override
    public String getPlaceholderText() {

        return null;
    }

    @Override
    public String getColumnName() {

        return null;
    }

    @Override
    public String getData() {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(7, "getData()", mContentValue);
        }

        // Null is mapped to an empty string, so callers of getData never receive null.
        return mContentValue == null ? "" : mContentValue;
    }

    @Override
    public void setTranslateClassOptions(boolean translate) {

        mTranslateClassOptions = translate;
    }

    @Override
    public String getModuleLink() {

        return null;
    }

    @Override
    public void setButtonSelected(boolean selected) {

    }

    protected void setTextGravity() {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setTextGravity()", "---");
        }

        // setGravity takes an int gravity, so convertTextAlignment turns the enum into that value;
        // the second argument is passed as true.
        setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, true));
    }

    protected void updateComponentData(Object data) {

        DebugLog.method(7);

        String displayText = "";

        // Strings go through setComponentText. A ConfigJsonBaseData shows its display or
        // placeholder text, and any other object clears the text to an empty string.
        if (data instanceof String) {
            setComponentText((String) data);
        } else {

            if (data instanceof ConfigJsonBaseData) {
                displayText = getTextFromConfig((ConfigJsonBaseData) data);
            }

            mDisplayText = displayText;
            setText(displayText);
        }
    }

    protected String getTextFromConfig(ConfigJsonBaseData configData) {

        // Falls back to the placeholder when the display text is null or empty; the placeholder
        // itself is returned without a check.
        String text = configData.mDisplayText;

        if (TextUtils.isEmpty(text)) {
            text = configData.mPlaceholderText;
        }

        return text;
    }

    protected String getDisplayTextFromData(ConfigJsonBaseData data) {

        // Example: a null mDisplayText becomes empty, which then falls through to mLabel; a
        // non-empty display text is returned unchanged.
        String displayText = data.mDisplayText;

        if (displayText == null) {
            displayText = "";
        }

        // If we don't have a display text value use the label
        if (TextUtils.isEmpty(displayText)) {
            displayText = data.mLabel;
        }

        return displayText;
    }

    @Override
    public void setComponentEnabled(boolean enable) {

        DebugLog.method(7);
        // The cached flag backs isEnabled. Enabled and clickable are kept in step, so a disabled
        // button ignores taps.
        mEnabled = enable;

        setEnabled(enable);

        if (enable) {
            setClickable(true);
        } else {
            setClickable(false);
        }
    }

    @Override
    public boolean isEnabled() {

        return mEnabled;
    }

    @Override
    public boolean isFixedSize() {

        return false;
    }

    @Override
    public void setWebViewListener(WebViewListener listener) {

    }

    @Override
    public void setActionTriggers(ConfigRESTActionTriggers triggers) {

        mActionTriggers = triggers;
    }

    @Override
    public ConfigRESTActionTriggers getActionTriggers() {

        return mActionTriggers;
    }

    @Override
    public double getThemePositionY() {

        return mThemePositionY;
    }

    @Override
    public String getJumioFieldKey() {

        return null;
    }

    @Override
    public ConfigJsonDateRangeData getDateRange() {

        return null;
    }

    @Override
    public void setTheme(Object themeObj) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(7, "setTheme()", themeObj);
        }

        if (themeObj instanceof ConfigJsonThemeData) {

            ConfigJsonThemeData theme = (ConfigJsonThemeData) themeObj;

            // The theme width is a multiplier on the current mWidth: 0.5 times 400 gives 200.
            // Because setComponentWidth overwrites mWidth, a later setTheme call scales from 200.
            int newWidth = (int) (theme.width * mWidth);

            setComponentWidth(newWidth);

            int newHeight = 0;

            // A positive width-over-height ratio derives the height from the new width: 200 wide
            // at a ratio of 2.0 gives 100. Otherwise theme.height scales the stored height the
            // same way the width is scaled.
            if (theme.widthOverHeight > 0) {

                newHeight = (int) (newWidth / theme.widthOverHeight);

                // Set the height to match the updated width to keep the image ratio
                setComponentHeight(newHeight);
            } else {
                // Set the height normally
                newHeight = (int) (theme.height * mHeight);
                setComponentHeight(newHeight);
            }

            // Background color
            mBackgroundColor = ColorUtils.parseMCDColor(theme.colorBg);
            mBackgroundColorSelected = ColorUtils.parseMCDColor(theme.colorBgSelected);

            // Text color
            if (TextUtils.isEmpty(theme.colorText)) {
                mTextColorHex = ComponentConstants.DEFAULT_TEXT_COLOR_HEX;
            } else {
                mTextColorHex = theme.colorText;
            }

            mTextColor = ColorUtils.parseMCDTextColor(mTextColorHex, mTextColor);

            // Text size
            mTextSize = ViewUtilities.pixelsToSp(mContext, (float) ViewUtilities.adjustTextPxByRatio(theme.textSize));

            // Other text attributes
            mTextAlignment = ComponentUtilities.parseTextAlignment(theme.textAlignH);

            mTextBold = theme.boldFont;
            mTextItalic = theme.italicFont;

            mFixedSize = theme.htmlFixedSize;

            // Raw theme fractions kept for getThemePositionY; they are not multiplied by any size.
            mThemePositionY = theme.positionY;
            mThemeHeight = theme.height;
        }

        // Runs whether or not a theme was recognised, so any other object still pushes the current
        // or default colors and size onto the widget.
        initializeComponent();
    }

    @Override
    public boolean getWebControls() {

        return false;
    }

    /**
     * Used to set the data on the specified component.
     *
     * @param data object containing the data for the component.
     */
    @Override
    public void setData(Object data) {

        DebugLog.method(7, data);

        // Data of any other type is ignored entirely, leaving both the fields and the text
        // untouched.
        if (data instanceof String || data instanceof ConfigJsonBaseData || data instanceof ConfigJsonChildData) {

            if (data instanceof ConfigJsonBaseData) {

                // Flags from a config object overwrite the earlier values on each call, while
                // mContentValue is left as it was.
                mRequired = ((ConfigJsonBaseData) data).mIsRequired;

                if (DebugLog.isInDebugMode()) {
                    DebugLog.d("mRequired", mRequired);
                }

                mColumnName = ((ConfigJsonBaseData) data).mColName;
                mJumioFieldKey = ((ConfigJsonBaseData) data).mJumioFieldKey;
                mMapping = ((ConfigJsonBaseData) data).mMapping;
                mRestMapping = ((ConfigJsonBaseData) data).mRestMapping;
                mDefaultValue = ((ConfigJsonBaseData) data).mDefaultValue;
                mDateRange = ((ConfigJsonBaseData) data).mDateRange;
            } else if (data instanceof String) {
                // Only a raw string becomes the content value that getData reports.
                mContentValue = (String) data;
            }

            updateComponentData(data);
        }
    }

    @Override
    public void setMetaData(String key, Object meta) {

        DebugLog.method(7, key, meta);

        // The map is created on first use; putting an existing key replaces its value.
        if (mMetaData == null) {
            mMetaData = new HashMap<>();
        }

        mMetaData.put(key, meta);
    }

    @Override
    public String getMetaData(String key) {

        DebugLog.method(5, key);

        String metaData = null;

        Object result = getMetaDataObject(key);

        // A value of any other type and a missing key both give null here; getMetaDataObject
        // returns the raw object instead.
        if (result instanceof String) {
            metaData = (String) result;
        }

        DebugLog.method(6, metaData);

        return metaData;
    }

    @Override
    public Object getMetaDataObject(String key) {

        DebugLog.method(5, key);

        Object meta = null;

        if (mMetaData != null) {
            meta = mMetaData.get(key);
        }

        DebugLog.method(6, meta);

        return meta;
    }

    @Override
    public String getDataType() {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(7, "getDataType()", mDataType);
        }

        return mDataType;
    }

    @Override
    public View getView() {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(7, "getView()", this);
        }

        return this;
    }

    @Override
    public void setImageUri(String imageUri) {

    }

    @Override
    public String getImageUri() {

        return null;
    }

    @Override
    public void setImageBitmap(Bitmap image) {
    }

    /**
     * Used here instead of setText(...) to make this method consistent with other components.
     *
     * @param value string containing the text to be added to this component.
     */
    @Override
    public void setComponentText(String value) {

        mDisplayText = value;
        // Keeps mDisplayText in step with the widget text; the translation task also delivers its
        // result through this method.
        setText(value);
    }

    @Override
    public String getComponentText() {

        return (String) getText();
    }

    @Override
    public void setToggled(boolean toggled) {
    }

    @Override
    public void setToggled(int position) {
    }

    /**
     * Used to determine whether the toggle has been toggled
     *
     * @return true if toggled.
     */
    @Override
    public boolean isToggled() {

        return false;
    }

    @Override
    public void setComponentWidth(int width) {

        // Stores the size only; no layout parameters are changed here.
        mWidth = width;
    }

    @Override
    public void setComponentHeight(int height) {

        mHeight = height;
    }

    @Override
    public int getComponentWidth() {

        return mWidth;
    }

    @Override
    public int getComponentHeight() {

        return mHeight;
    }

    @Override
    public int getPositionX() {

        return mPositionX;
    }

    @Override
    public int getPositionY() {

        return mPositionY;
    }

    @Override
    public String getMboid() {

        return mMboid;
    }

    /*********************************
     * Utility
     *********************************/
    protected void translateDataFormat(String text) {

        DebugLog.method(7, text);

        // With translation off, the text is shown at once on the calling thread.
        if (!mTranslateClassOptions) {
            setComponentText(text);
            return;
        }

        if (mTranslateTask != null) {
            // A cancelled AsyncTask never reaches onPostExecute, so only the newest request can
            // set the text.
            mTranslateTask.cancel(true);
        }

        mTranslateTask = new TranslateClassificationTask();
        // An AsyncTask instance can be executed only once, so each call builds a new one.
        mTranslateTask.execute(text);
    }

    /*********************************
     * Nested Classes
     *********************************/
    private class TranslateClassificationTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            if (DebugLog.isInDebugMode()) {
                DebugLog.v("+++", "doInBackground()", params, "---");
            }

            // Runs off the UI thread and reads the outer component's context and mboid; only the
            // first parameter is used.
            return ComponentUtilities.translateClassifications(mContext, mMboid, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            // onPostExecute runs on the UI thread, where changing the view is allowed.
            setComponentText(result);
        }
    }
}
