/*
 * An AppCompat image button that fits the component interface shared by the other views and stores
 * size, identity, metadata and action triggers. setTheme sizes the button from theme ratios, picks
 * its background image and tint, then calls setupImage. setupImage loads the image through a
 * NetworkImageView and copies the bitmap onto the button when it arrives. setData forwards to
 * updateComponentData, which is empty here, and many interface methods are no-ops or return fixed
 * null or false values.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lormeno.mobileapp.config_json.ConfigJsonDateRangeData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

public class ImageButtonComponent extends AppCompatImageButton implements ViewInterface {

    protected Context mContext;
    protected int mBackgroundColor = 0;

    protected Map<String, Object> mMetaData;
    protected String mImageBackgroundUrl;
    protected String mImageBackgroundSelectedUrl;
    protected String mDisplayText;
    protected String mMboid;
    protected String mDataType;
    protected int mPositionX;
    protected int mPositionY;
    /**
     * These hold the size from the constructor until setTheme replaces them with the themed frame
     * size.
     */
    protected int mWidth;
    protected int mHeight;
    protected boolean bForceHeightWidth;

    protected ConfigRESTActionTriggers mActionTriggers;
    /**
     * Raw theme values; the position is what getThemePositionY reports.
     */
    protected double mThemePositionY;
    protected double mThemeHeight;

    /**
     * Only this constructor records a position; the others leave mPositionX and mPositionY at 0.
     */
    public ImageButtonComponent(Context context, int positionX, int positionY, int width, int height) {
        super(context);
        mContext = context;
        mPositionX = positionX;
        mPositionY = positionY;
        mWidth = width;
        mHeight = height;
    }

    public ImageButtonComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public ImageButtonComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context);
        mContext = context;
        mDataType = dataType;
        mMboid = mboid;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Chains to the five-argument constructor with no mboid and zero width and height.
     */
    public ImageButtonComponent(Context context, String dataType) {
        this(context, dataType, null, 0, 0);
    }

    public ImageButtonComponent(Context context, AttributeSet attrs) {
        // Uses the AppCompat image button style attribute as the default style.
        this(context, attrs, android.support.v7.appcompat.R.attr.imageButtonStyle);
    }

    /**
     * Empty hook reached through setData, for subclasses to override.
     */
    protected void updateComponentData(Object data) {

    }

    @Override
    public void setTheme(Object themeData) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setTheme()", themeData, "---");

        if (themeData instanceof ConfigJsonThemeData) {
            ConfigJsonThemeData baseThemeData = (ConfigJsonThemeData) themeData;
            // The width is the theme's fraction times the current width. A positive
            // width-over-height ratio derives the height from that width; otherwise the height is
            // the theme's fraction times the current height. Example: width 0.5 with mWidth 400
            // gives 200, and a ratio of 2 then gives a height of 100.
            int frameWidth;
            frameWidth = (int) (baseThemeData.width * mWidth);
            setComponentWidth(frameWidth);
            if (baseThemeData.widthOverHeight > 0) {
                int frameHeight = (int) (frameWidth / baseThemeData.widthOverHeight);
                setComponentHeight(frameHeight);
            } else {
                setComponentHeight((int) (baseThemeData.height * mHeight));
            }
            // Falls back to the button background image when no general background image is set.
            mImageBackgroundUrl = baseThemeData.imageBg;
            if (TextUtils.isEmpty(mImageBackgroundUrl)) {
                mImageBackgroundUrl = baseThemeData.imageBgButton;
            }
            mImageBackgroundSelectedUrl = baseThemeData.imageBgSelected;
            mThemePositionY = baseThemeData.positionY;
            mThemeHeight = baseThemeData.height;
            mBackgroundColor = ColorUtils.parseMCDColor(baseThemeData.colorBg);
            // A non-transparent colour tints the existing background drawable by multiplying,
            // which keeps its shape. A transparent colour replaces the background outright.
            if (mBackgroundColor != Color.TRANSPARENT) {
                getBackground().setColorFilter(mBackgroundColor, PorterDuff.Mode.MULTIPLY);
            } else {
                setBackgroundColor(mBackgroundColor);
            }
            // Only these two exact lowercase values change the scale type; any other value leaves
            // the current one.
            if (!TextUtils.isEmpty(baseThemeData.imageCrop)) {
                switch (baseThemeData.imageCrop) {
                    case "resize_fit_center":
                        setScaleType(ScaleType.FIT_CENTER);
                        break;

                    case "resize_crop_center":
                        setScaleType(ScaleType.CENTER_CROP);
                        break;
                }
            }
        }
        // Padding is cleared and the image reloaded even for theme objects of another type, using
        // whatever URL is already stored.
        setPadding(0, 0, 0, 0);
        setupImage(mImageBackgroundUrl);

    }

    @Override
    public boolean getWebControls() {
        return false;
    }

    @Override
    public void clear() {

    }


    @Override
    public void setData(Object data) {
        updateComponentData(data);
    }

    @Override
    public void setMetaData(String key, Object value) {
        DebugLog.method(7, key, value);

        // The map is created on the first write, and writing a key again replaces its value.
        if (mMetaData == null) {
            mMetaData = new HashMap<String, Object>();
        }
        mMetaData.put(key, value);
    }

    @Override
    public String getMetaData(String key) {
        DebugLog.method(5, key);
        // Returns the stored value only when it is a String; other types and missing keys give
        // null.
        String returnData = null;
        Object data = getMetaDataObject(key);
        if (data instanceof String) {
            returnData = (String) data;
        }
        DebugLog.method(6, returnData);
        return returnData;
    }

    @Override
    public Object getMetaDataObject(String key) {
        DebugLog.method(5, key);
        Object returnData = null;
        // Gives null before any metadata has been set.
        if (mMetaData != null) {
            returnData = mMetaData.get(key);
        }
        DebugLog.method(6, returnData);
        return returnData;
    }

    @Override
    public String getDataType() {
        if (DebugLog.isInDebugMode()) DebugLog.v(7, "getDataType()", mDataType);
        return mDataType;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public double getThemePositionY() {
        return mThemePositionY;
    }

    @Override
    public void setImageUri(String imageUri) {
        // The field is set first because setupImage loads from mImageBackgroundUrl.
        mImageBackgroundUrl = imageUri;
        setupImage(mImageBackgroundUrl);
    }

    @Override
    public String getImageUri() {
        return mImageBackgroundUrl;
    }

    @Override
    public void setComponentText(String data) {

    }

    @Override
    public String getComponentText() {
        return null;
    }

    @Override
    public void setWebViewListener(WebViewListener webViewListener) {

    }

    @Override
    public void setToggled(int status) {

    }

    @Override
    public void setToggled(boolean toggle) {

    }

    @Override
    public boolean isToggled() {
        return false;
    }

    @Override
    public void setComponentWidth(int width) {
        // These setters only record the size and leave the layout parameters unchanged.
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
    public void setIconResource(int resId) {

    }

    @Override
    public boolean dataReady() {
        return true;
    }

    @Override
    public String getPlaceholderText() {
        return null;
    }

    @Override
    public String getColumnName() {
        return null;
    }

    @Override
    public String getMboid() {
        return mMboid;
    }

    @Override
    public String getData() {
        return null;
    }

    @Override
    public void setTranslateClassOptions(boolean bTranslateOption) {

    }

    @Override
    public String getModuleLink() {
        return null;
    }

    @Override
    public void setButtonSelected(boolean bSelected) {

    }


    @Override
    public void setComponentEnabled(boolean enabled) {

    }

    @Override
    public boolean isFixedSize() {
        return false;
    }



    @Override
    public void setActionTriggers(ConfigRESTActionTriggers configRESTActionTriggers) {
        mActionTriggers = configRESTActionTriggers;
    }

    @Override
    public ConfigRESTActionTriggers getActionTriggers() {
        return mActionTriggers;
    }

    @Override
    public String getJumioFieldKey() {
        return null;
    }

    @Override
    public ConfigJsonDateRangeData getDateRange() {
        return null;
    }


    protected void setupImage(final String url) {
        if(DebugLog.isInDebugMode()) DebugLog.v(7, "setupImage(url)", url);
        // Loads from mImageBackgroundUrl, so callers set that field before calling. An empty URL
        // loads nothing and keeps the current image. A detached NetworkImageView does the loading;
        // on success its bitmap is copied onto this button, and errors are ignored.
        if (!TextUtils.isEmpty(mImageBackgroundUrl)) {
            final NetworkImageView iv = new NetworkImageView(mContext);
            iv.loadImage(mImageBackgroundUrl, 0 , new ImageManager.ImageLoadListener() {
                @Override
                public void onSuccess() {
                    BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
                    setImageBitmap(bd.getBitmap());
                }

                @Override
                public void onError() {

                }
            });
        }
    }


}
