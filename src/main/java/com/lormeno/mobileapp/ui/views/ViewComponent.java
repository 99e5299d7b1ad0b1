/*
 * Provides a FrameLayout base for configurable components that are sized, positioned, colored and
 * given a background image either from XML styled attributes or from a theme object, and then
 * filled with data. Subclasses supply initializeComponent and updateComponentData: setTheme turns
 * theme fractions into pixel size and margins, stores colors, padding and text style, applies
 * background and image, and then calls initializeComponent, while setData copies binding settings
 * from config data or stores a string before calling updateComponentData. One NetworkImageView is
 * created lazily by whichever setupImage overload runs first, and every later call reuses it.
 * Classification text can be translated on an AsyncTask that cancels the previous task and writes
 * its result through setComponentText.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonDateRangeData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Several methods below have empty or constant bodies (setButtonSelected, setComponentText,
 * isToggled returning false, isEnabled returning true), so subclasses override the ones that apply
 * to them.
 */
public abstract class ViewComponent extends FrameLayout implements ViewInterface {

    /**
     * Kept separately from getContext() and used for styled attributes, resources, new image views
     * and the translation task.
     */
    protected Context mContext;
    protected String mDataType;
    protected String mMboid;
    protected AndroidAppConfigJsonData mAppData;

    protected NetworkImageView mImageView;
    /**
     * Holds the latest translation task so that a new request can cancel the previous one before
     * its result overwrites the text.
     */
    private TranslateClassificationTask mTranslateTask;
    /**
     * False by default, so translateDataFormat shows data unchanged until
     * setTranslateClassOptions(true) is called.
     */
    private boolean mTranslateClassOptions;
    protected boolean bForceHeightWidth;   //flag indicating this component's size must be kept fixed



    // CONTAINER VARIABLES
    protected int mPositionX;
    /**
     * Together with mPositionX, this is set only by the constructor that takes a position;
     * setTheme places the view through margins and leaves both unchanged.
     */
    protected int mPositionY;
    /**
     * mWidth and mHeight are pixel sizes; setTheme derives them from theme fractions, and
     * setupLayoutParams uses them as the layout width and height.
     */
    protected int mWidth;
    protected int mHeight;

    /**
     * The container size in pixels is set only by the constructor that takes an mboid; with the
     * other constructors it stays 0, so theme-derived width, height and margins all come out as 0.
     */
    protected int mContainerHeight;
    protected int mContainerWidth;

    /**
     * An integer flag from the theme; getWebControls reports true only for the value 1.
     */
    protected int mHasWebControls;
    protected boolean mFixedSize;
    protected boolean mTextBold;
    protected boolean mTextItalic;
    /**
     * From XML this is a pixel dimension (default 14); from a theme it is the result of
     * adjustTextPxByRatio passed through pixelsToSp and truncated to int.
     */
    protected int mTextSize = 14;
    protected int mTextColor = ComponentConstants.DEFAULT_TEXT_COLOR;
    protected ComponentConstants.TextAlignment mTextAlignment = ComponentConstants.TextAlignment.center;

    protected String mImageBackgroundUrl;
    protected String mImageBackgroundSelectedUrl;
    protected int mVerticalPadding;
    protected int mHorizontalPadding;
    protected int mCornerRadius;
    /**
     * 0 equals Color.TRANSPARENT, so until XML or a theme sets a color, setupBackground clears the
     * background.
     */
    protected int mBackgroundColorSelected = 0;
    protected int mBackgroundColor = 0;
    protected String mModuleLink;
    /**
     * Set from ConfigJsonBaseData in setData and checked by dataReady.
     */
    protected boolean mRequired;

    private View.OnClickListener mClickListener;
    /**
     * Together with mThemeHeight, this keeps the raw theme fraction rather than a pixel value.
     */
    protected double mThemePositionY;
    protected double mThemeHeight;
    /**
     * Updated only when setData receives a String; getData returns "" while this is null.
     */
    protected String mContentValue;
    protected String mColumnName;
    protected String mJumioFieldKey;
    protected String mMapping;
    protected String mRestMapping;
    protected String mDefaultValue;
    /**
     * Created on the first setMetaData call; reads return null until then.
     */
    protected Map<String, Object> mMetaData;


    // ACTION TRIGGER
    protected ConfigRESTActionTriggers mActionTriggers;

    // Date Range for date pickers (optional)
    protected ConfigJsonDateRangeData mDateRange;

    /**
     * No container size is given here, so theme fractions later multiply 0.
     */
    public ViewComponent(Context context, String dataType) {
        super(context);
        mContext = context;
        mDataType = dataType;
        init();
    }

    /**
     * Supplies the container size that setTheme and setupLayoutParams multiply theme fractions by.
     */
    public ViewComponent(Context context, String dataType, String mboid, int containerWidth, int containerHeight) {
        super(context);
        mContext = context;
        mMboid = mboid;
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
        mDataType = dataType;
        init();
    }

    /**
     * Sets an absolute position and size; mDataType and the container size stay null and 0.
     */
    public ViewComponent(Context context, int positionX, int positionY, int width, int height)  {
        super(context);
        mContext = context;
        mPositionX = positionX;
        mPositionY = positionY;
        mWidth = width;
        mHeight = height;
        init();
    }

    /**
     * Because this runs inside the superclass constructor, any subclass overrides of
     * initializeComponent and setComponentText called from init(attrs) execute before the
     * subclass's own field initializers; the no-argument init() hook runs last.
     */
    public ViewComponent(Context context, AttributeSet attrs)  {
        super(context, attrs);
        mContext = context;
        init(attrs);
        init();
    }

    /**
     * Follows the same sequence as the two-argument XML constructor, with a default style applied.
     */
    public ViewComponent(Context context, AttributeSet attrs, int defStyle)  {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs);
        init();
    }

    /**
     * A hook called at the end of every constructor; it does nothing here.
     */
    protected void init() { }

    /**
     * Called by init(attrs) after the attributes are parsed and at the end of every setTheme call,
     * so it can run more than once per instance.
     */
    protected abstract void initializeComponent();
    /**
     * setData calls this with the same object after it has copied the base fields, and only for
     * String or config data.
     */
    protected abstract void updateComponentData(Object data);

    /**
     * Set the ON CLICK LISTENER for this component layout.
     */
    protected void resetOnClickListener() {
        // Re-registers the listener stored by setOnClickListener; removeOnClickListener leaves
        // that field intact, so the pair can toggle clicks off and on.
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "resetOnClickListener()", mClickListener, "---");
        }
        super.setOnClickListener( mClickListener );
    }


    /**
     * Remove the ON CLICK LISTENER for this component layout.
     */
    protected void removeOnClickListener() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "removeOnClickListener()", mClickListener, "---");
        }
        // Passes null straight to super, so mClickListener is kept for a later
        // resetOnClickListener.
        super.setOnClickListener( null );
    }


    @Override
    public void setOnClickListener( View.OnClickListener callback ) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setOnClickListener()", callback, "---");
        }
        // Stored before registering, so resetOnClickListener can restore it after a removal.
        mClickListener = callback;
        super.setOnClickListener(callback);
    }

    @Override
    public boolean isFixedSize() {
        return mFixedSize;
    }

    @Override
    public void setButtonSelected(boolean bSelected) {
        //default method implementation is empty
    }

    protected void init(AttributeSet attrs) {
        // The integer arguments below are indexes into the ComponentView styleable array; index 8
        // is not read here.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.ComponentView);

        if (a != null) {
            // In edit mode a fixed height is used instead of the usable screen height
            int screenHeight = AppConstants.USABLE_HEIGHT;
            if (isInEditMode()) {
                screenHeight = 720;
            }

            // Parse parameters from the attributes.
            mCornerRadius = ViewUtilities.adjustPxByRatio(a.getInteger(2, 0), screenHeight);
            // The corner radius above is scaled against screenHeight, while the paddings and text
            // size are read as plain dimension pixels with no ratio scaling.
            mHorizontalPadding = a.getDimensionPixelSize(3, 0);
            mVerticalPadding = a.getDimensionPixelSize(4, 0);

            mBackgroundColor = a.getColor(5, Color.TRANSPARENT);
            mTextColor = a.getColor(6, Color.BLACK);
            mTextSize = a.getDimensionPixelSize(0, 14);
            // A missing alignment attribute gives 0 to parseTextAlignment.
            mTextAlignment = ComponentUtilities.parseTextAlignment(a.getInteger(7, 0));

            mImageBackgroundUrl = a.getString(9);
            // initializeComponent runs before the background and image, so the image view added by
            // setupImage(String) is appended after, and drawn above, any children the subclass
            // created.
            initializeComponent();
            setupBackground(mBackgroundColor);
            // A missing attribute gives a null URL, and setupImage then does nothing.
            setupImage(mImageBackgroundUrl);

            String contentValue = a.getString(1);
            // The default setComponentText does nothing; subclasses display this value.
            setComponentText(contentValue);

            // Recycling must come after the last read from the TypedArray.
            a.recycle();
        }
    }

    @Override
    public void setTheme(Object theme) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setTheme()", theme, "---");
        }

        if (theme instanceof ConfigJsonThemeData) {
            ConfigJsonThemeData themeData = (ConfigJsonThemeData) theme;

            // Worked example: width 0.5 on a 1080 container gives 540; with widthOverHeight 1.5
            // the height is 540 / 1.5 = 360; otherwise height 0.1 on a 1920 container gives 192.
            // Each result is truncated to int.
            int width = (int) ( themeData.width * mContainerWidth );
            setComponentWidth(width);
            if (themeData.widthOverHeight > 0) {
                int height = (int) ( width / themeData.widthOverHeight);
                setComponentHeight(height);
            } else {
                setComponentHeight((int) (themeData.height * mContainerHeight));
            }

            // Parse parameters from the theme
            mBackgroundColor = ColorUtils.parseMCDColor(themeData.colorBg);

            // A CustomImageButtonComponent always gets a transparent background whatever colorBg
            // says; its selected color is still parsed.
            if(this instanceof CustomImageButtonComponent){
                mBackgroundColor = Color.TRANSPARENT;
            }
            mBackgroundColorSelected = ColorUtils.parseMCDColor(themeData.colorBgSelected);

            mHasWebControls = themeData.hasWebControls;

            // Get padding values
            mHorizontalPadding = ViewUtilities.adjustPxByRatio(themeData.paddingX);
            // These calls use the single-argument adjustPxByRatio, unlike the XML path, which
            // passes the screen height.
            mVerticalPadding = ViewUtilities.adjustPxByRatio(themeData.paddingY);

            mCornerRadius = ViewUtilities.adjustPxByRatio((int) themeData.cornerRadius);

            // Set the background url
            mImageBackgroundUrl = themeData.imageBg;
            // The default URL starts equal to the current one; setImageUri later changes only
            // mImageBackgroundUrl.
            mDefaultBackgroundUrl = themeData.imageBg;

            // Falls back to imageBgButton when imageBg is null or empty.
            if (TextUtils.isEmpty(mImageBackgroundUrl)) {
                mImageBackgroundUrl = themeData.imageBgButton;
                mDefaultBackgroundUrl = themeData.imageBgButton;
            }

            mImageBackgroundSelectedUrl = themeData.imageBgSelected;
            mImageCrop = themeData.imageCrop;
            // An empty theme text color is replaced by the default hex; parseMCDTextColor also
            // receives the current mTextColor as a fallback argument.
            if (TextUtils.isEmpty(themeData.colorText)) {
                mTextColorHex = ComponentConstants.DEFAULT_TEXT_COLOR_HEX;
            } else {
                mTextColorHex = themeData.colorText;
            }
            mTextColor = ColorUtils.parseMCDTextColor(mTextColorHex, mTextColor);

            // Set the typeface parameters of the text in components
            mTextSize = ViewUtilities.pixelsToSp(mContext, (float) ViewUtilities.adjustTextPxByRatio(themeData.textSize));
            mTextAlignment = ComponentUtilities.parseTextAlignment(themeData.textAlignH);
            mTextBold = themeData.boldFont;
            mTextItalic = themeData.italicFont;

            mFixedSize = themeData.htmlFixedSize;

            // The raw fractions are kept for callers such as getThemePositionY.
            mThemePositionY = themeData.positionY;
            mThemeHeight = themeData.height;

            // Needs mWidth and mHeight from above, because setupLayoutParams builds its layout
            // params from them; for example, positionX 0.25 on a 1080 container gives a 270 px
            // left margin.
            setupLayoutParams(themeData.positionX, themeData.positionY);

            // Applied after mCornerRadius is set, so a non-transparent color gets the rounded
            // shape.
            setupBackground(mBackgroundColor);
        }

        // Runs even when theme is not ConfigJsonThemeData, reloading whatever URL is already
        // stored.
        setupImage(mImageBackgroundUrl);

        // Called last, so the subclass sees every theme value set above.
        initializeComponent();
    }

    public boolean getWebControls() {
        return mHasWebControls == 1;
    }

    @Override
    public void setData(Object data) {
        DebugLog.method(7, data);
        // Any other type is ignored without calling updateComponentData; a ConfigJsonChildData
        // that is not a ConfigJsonBaseData goes straight to updateComponentData.
        if (data instanceof String || data instanceof ConfigJsonBaseData || data instanceof ConfigJsonChildData) {
            if (data instanceof ConfigJsonBaseData) {

                mRequired = ((ConfigJsonBaseData) data).mIsRequired;
                if (DebugLog.isInDebugMode() ) {
                    DebugLog.d( "mRequired", mRequired );
                }

                // make sure to get the colName given from the data!
                mColumnName = ((ConfigJsonBaseData) data).mColName;
                mJumioFieldKey = ((ConfigJsonBaseData)data).mJumioFieldKey;
                mMapping = ((ConfigJsonBaseData)data).mMapping;
                mRestMapping = ((ConfigJsonBaseData)data).mRestMapping;
                mDefaultValue = ((ConfigJsonBaseData) data).mDefaultValue;
                // Each of these fields, including the date range, is overwritten even when the new
                // value is null.
                mDateRange = ((ConfigJsonBaseData)data).mDateRange;

            } else if(data instanceof String){
                // Config objects leave mContentValue unchanged; only a String replaces it.
                mContentValue = (String) data;
            }
            updateComponentData( data );
        }
    }

    // ----------------------------------------------------------------------------------------
    // SUPPORT METHODS IMAGE CHANGING
    // ----------------------------------------------------------------------------------------

    public void setImageUri(String imageuri) {
        // mDefaultBackgroundUrl is left untouched, so it still holds the theme's URL.
        mImageBackgroundUrl = imageuri;
        setupImage(mImageBackgroundUrl);
    }

    public String getImageUri() {
        return mImageBackgroundUrl;
    }

    public void setImageBitmap(Bitmap bitmap) {
        // wrapContent only matters if the image view does not exist yet.
        setupImage(bitmap, false);
    }

    public void setComponentText(String text) {
        //default method implementation is empty
    }
    public String getComponentText() {
        //default method implementation is empty
        return "";
    }

    public void setToggled(boolean pressed) {
        //default method implementation is empty
    }

    @Override
    public void setToggled(int pressed) {
        // 1 maps to true; any other value, including 2 or -1, maps to false.
        setToggled(pressed==1);
    }

    public boolean isToggled() {
        return false;
    }

    // ----------------------------------------------------------------------------------------
    // SUPPORT METHODS
    // ----------------------------------------------------------------------------------------

    /**
     *  Store the given metadata value for this component.
     * @param key
     * @param value
     */
    public void setMetaData(String key, Object value) {
        DebugLog.method(7, key, value);
        if (mMetaData == null) {
            mMetaData = new HashMap<String, Object>();
        }
        // HashMap semantics apply: a repeated key replaces the earlier value, and null keys and
        // values are accepted.
        mMetaData.put(key, value);
    }


    public String getMetaData(String key) {
        DebugLog.method(5, key);

        String returnData = null;
        Object o = getMetaDataObject( key );
        // A non-String value yields null, the same result as a missing key.
        if ( o instanceof String ) {
            returnData = (String) o;
        }
        DebugLog.method(6, returnData);
        return returnData;
    }

    public Object getMetaDataObject(String key) {
        DebugLog.method(5, key);
        Object o = null;
        if ( mMetaData != null ) {
            o = mMetaData.get( key );
        }
        DebugLog.method(6, o);
        return o;
    }

    /**
     * This only stores the value; the view's layout changes when setupLayoutParams next builds
     * params from it.
     */
    public void setComponentWidth(int width) {
        mWidth = width;
    }

    public void setComponentHeight(int height) {
        mHeight = height;
    }


    public int getComponentWidth(){
        return mWidth;
    }

    public int getComponentHeight(){
        return mHeight;
    }

    public int getPositionX() {
        return mPositionX;
    }

    public double getThemePositionY() {
        return mThemePositionY;
    }

    public int getPositionY() {
        return mPositionY;
    }

    public void clear() {
    }
    public void setIconResource(int resourceId) {
        //default method implementation is empty
    }

    @Override
    public boolean dataReady() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "dataReady()");
        }
        // Not required gives true; required gives true only if getComponentText is non-empty.
        // Because the default getComponentText returns "", a required component that does not
        // override it always reports false.
        boolean dataReady = ( !mRequired || !TextUtils.isEmpty(getComponentText()) );
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("---", dataReady, "mRequired = "+mRequired);
        }
        return dataReady;
    }

    @Override
    public String getPlaceholderText() {
        return "";
    }

    /**
     * @return String the column name assigned to this component or a empty String if the colname is null.
     */
    public String getColumnName() {
        // A null column name comes back as "".
        return (mColumnName != null ? mColumnName : "");
    }

    public String getData() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getData()", mContentValue, "---");
        }
        return (mContentValue != null ? mContentValue : "");
    }

    @Override
    public void setTag(Object object) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setTag()", object, "---");
        }
        super.setTag(object);
    }

    @Override
    public Object getTag() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getTag()");
        }
        Object object = super.getTag();
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("---", object);
        }
        return object;
    }

    public void setComponentEnabled(boolean enable) {
        //default method implementation is empty
    }

    @Override
    public boolean isEnabled() {
        // Always reports true, whatever setEnabled was given, and setComponentEnabled does nothing
        // here.
        return true;
    }

    @Override
    public void setWebViewListener(WebViewListener listener) {
        //default method implementation is empty
    }

    /**
     * Load the image at the given url into the component's image view.
     */
    protected void setupImage(String imageUrl) {
        setupImage(imageUrl, false);
    }

    protected void setupImage(String imageUrl, boolean wrapContent) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setupImage(url, wrapContent)", imageUrl, wrapContent, "mCornerRadius = "+mCornerRadius, "---");
        }

        // A null URL does nothing, not even create the view, while an empty string creates it and
        // clears the drawable.
        if (imageUrl != null) {
            if (mImageView == null) {
                mImageView = new NetworkImageView(mContext);
                // The size is fixed when the view is first created; later calls with another
                // wrapContent do not resize it.
                int size = wrapContent? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
                FrameLayout.LayoutParams imageViewLayoutParams =
                        new FrameLayout.LayoutParams(size, size);
                imageViewLayoutParams.gravity = Gravity.CENTER;
                if (bForceHeightWidth) {
                    setComponentWidth(getComponentWidth());
                    setComponentHeight(getComponentHeight());
                }
                // Added without an index, so it sits above existing children, whereas the resource
                // and bitmap overloads insert at index 0, behind them.
                addView(mImageView, imageViewLayoutParams);
            }

            if (TextUtils.isEmpty( imageUrl )) {
                // Avoid garbage data from old image
                mImageView.setImageDrawable(null);
            } else {
                // Shown again in case it was hidden earlier.
                mImageView.setVisibility(View.VISIBLE);
                // Edit mode is the layout-editor preview, where no network load is attempted.
                if (isInEditMode()) {
                    // In edit mode, show the placeholder icon, with rounded corners if needed
                    if (mCornerRadius > 0) {
                        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
                        mImageView.loadImage(bitmap, mCornerRadius);
                    } else {
                        mImageView.setBackgroundResource(R.drawable.icon);
                    }
                } else {
                    // Load the image from its URL
                    mImageView.loadImage( imageUrl, mCornerRadius, null );
                }
                // A hook for subclasses, called only after a non-empty URL has been handed to the
                // image view.
                positionImage();
            }
        }
    }

    protected void setupBackground( int backgroundColor) {

        // A transparent color or a radius of 0 or less gives a plain color; for example, radius 8
        // with an opaque color gives a rounded shape drawable.
        if(backgroundColor == Color.TRANSPARENT || mCornerRadius <= 0) {
            // Clearing first removes any shape drawable set by an earlier call before the plain
            // color is applied.
            setBackground(null);
            setBackgroundColor(backgroundColor);
        }else {
            setBackground(ComponentUtilities.getColoredShapeDrawable(backgroundColor, mCornerRadius));
        }
    }
    /**
     * Add an imageView with the gived drawable resource to the container
     */
    protected void setupImage(int imageResourceId, boolean wrapContent, boolean stretchBackground) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setupImage()", imageResourceId, wrapContent, stretchBackground, "---");
        }
        // A resource id of 0 or less is ignored.
        if (imageResourceId > 0) {
            if (mImageView == null) {
                mImageView = new NetworkImageView(mContext);
                int size = wrapContent? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
                FrameLayout.LayoutParams imageViewLayoutParams =
                        new FrameLayout.LayoutParams(size, size);
                imageViewLayoutParams.gravity = Gravity.CENTER;
                // Index 0 places the image behind any existing children.
                addView(mImageView, 0, imageViewLayoutParams);
            }

            if (stretchBackground) {
                // FIT_XY stretches the image to fill the view; CENTER shows it unscaled in the
                // middle.
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                mImageView.setScaleType(ImageView.ScaleType.CENTER);
            }

            mImageView.setImageResource(imageResourceId);
        }
    }

    /**
     * Add an imageView with the gived drawable bitmap to the container
     *
     * @param imageBitmap
     * @param wrapContent
     */
    protected void setupImage(Bitmap imageBitmap, boolean wrapContent) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setupImage()", imageBitmap, wrapContent, "---");
        }

        // A null bitmap leaves the view and its current image as they are.
        if (imageBitmap != null) {
            if (mImageView == null) {
                mImageView = new NetworkImageView(mContext);
                int size = wrapContent? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
                FrameLayout.LayoutParams imageViewLayoutParams =
                        new FrameLayout.LayoutParams(size, size);
                imageViewLayoutParams.gravity = Gravity.CENTER;
                addView(mImageView, 0, imageViewLayoutParams);
                // The scale type is set only when the view is created; an existing view keeps
                // whatever scale type it already has.
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageView.setImageBitmap(imageBitmap);
            } else {
                mImageView.setImageBitmap(imageBitmap);
            }
        }

    }

    /**
     * Hook for subclasses to position the image after it is loaded; does nothing by default
     */
    protected void positionImage() {

    }

    /**
     * Set the size and the position margins within the container
     */
    protected void setupLayoutParams( double moduleWX, double moduleWY ) {
        // Margins come from fractions of the container; for example, moduleWX 0.1 on a 1080
        // container gives a 108 px left margin. The right and bottom margins are always 0.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(mWidth, mHeight);
        int xPosition = (int) ((double)mContainerWidth * moduleWX);
        int yPosition = (int) ((double)mContainerHeight * moduleWY);
        layoutParams.setMargins( xPosition, yPosition, 0, 0);
        setLayoutParams( layoutParams );
    }

    public void setTranslateClassOptions( boolean translateClassOptions ) {
        mTranslateClassOptions = translateClassOptions;
    }

    protected void translateDataFormat( String data ) {
        DebugLog.method(7, data);
        // Without translation the data is shown at once, on the calling thread.
        if ( ! mTranslateClassOptions ) {
            // Print the value as is using the default implementation
            setComponentText( data );
        } else {
            // Translate the classification options
            if (mTranslateTask != null) { mTranslateTask.cancel( true ); }
            // The earlier task was cancelled just above, so its onPostExecute will not overwrite
            // newer text; a new instance is needed because an AsyncTask can be executed only once.
            mTranslateTask = new TranslateClassificationTask();
            mTranslateTask.execute( data );
        }
    }

    /**
     * mImageCrop, mTextColorHex and mDefaultBackgroundUrl are filled by setTheme; mDisplayText and
     * mDisplayTextSelected are only declared here.
     */
    protected String mDisplayText, mDisplayTextSelected;
    protected String mImageCrop;
    protected String mTextColorHex;
    protected String mDefaultBackgroundUrl;

    public String getModuleLink() {
        return mModuleLink;
    }

    /**
     * Only TextView instances are changed; for example, bold and italic together give BOLD_ITALIC,
     * and neither gives NORMAL.
     */
    protected void setTypeFace(View view){

        if (view instanceof TextView) {
            // Set the typeface for a text view
            TextView textView = (TextView) view;

            if (mTextBold && mTextItalic) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
            } else if (mTextBold) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
            } else if (mTextItalic) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
            } else {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
            }
        }
    }

    @Override
    public void setActionTriggers( ConfigRESTActionTriggers actionTriggers ) {
        mActionTriggers = actionTriggers;
    }

    @Override
    public ConfigRESTActionTriggers getActionTriggers() {
        return mActionTriggers;
    }

    @Override
    public String getJumioFieldKey() {
        return mJumioFieldKey;
    }

    @Override
    public ConfigJsonDateRangeData getDateRange() {
        return mDateRange;
    }

    @Override
    public String getDataType() {
        return mDataType;
    }

    @Override
    public View getView() {
        // The component is its own view, so callers can add it to a layout directly.
        return this;
    }

    @Override
    public String toString(){
        // Lists a subset of fields; mContext prints through its own toString.
        String s = "ViewComponent{"
                + "mDataType='" + mDataType + '\''
                + ", mMboid='" + mMboid + '\''
                + ", mHasWebControls=" + mHasWebControls
                + ", mMetaData=" + mMetaData
                + ", mTextAlignment=" + mTextAlignment
                + ", mTextBold=" + mTextBold
                + ", mTextItalic=" + mTextItalic
                + ", mTextSize=" + mTextSize
                + ", mTextColor=" + mTextColor
                + ", mContainerHeight=" + mContainerHeight
                + ", mContainerWidth=" + mContainerWidth
                + ", mHeight=" + mHeight
                + ", mWidth=" + mWidth
                + ", mPositionY=" + mPositionY
                + ", mPositionX=" + mPositionX
                + ", mImageBackgroundSelectedUrl='" + mImageBackgroundSelectedUrl + '\''
                + ", mImageBackgroundUrl='" + mImageBackgroundUrl + '\''
                + ", mVerticalPadding=" + mVerticalPadding
                + ", mHorizontalPadding=" + mHorizontalPadding
                + ", mCornerRadius=" + mCornerRadius
                + ", mBackgroundColorSelected=" + mBackgroundColorSelected
                + ", mBackgroundColor=" + mBackgroundColor
                + ", mModuleLink='" + mModuleLink + '\''
                + ", mRequired=" + mRequired
                + ", mContentValue='" + mContentValue + '\''
                + ", mColumnName='" + mColumnName + '\''
                + ", mContext=" + mContext
                + '}';
        return s;
    }

    protected boolean needsClear(){
        // True when either mapping string set by setData is non-empty.
        return !TextUtils.isEmpty(mMapping) || !TextUtils.isEmpty(mRestMapping);
    }

    @Override
    public String getMboid() {
        return mMboid;
    }

    /**
     * Async task to fetch translated data through util method
     */
    private class TranslateClassificationTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground( String... params ) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.v("+++", "doInBackground()", params, "---");
            }
            // Runs off the main thread and translates only the first parameter, using the
            // component's context and mboid.
            return ComponentUtilities.translateClassifications( mContext, mMboid, params[0] );
        }

        @Override
        protected void onPostExecute( String data ) {
            // onPostExecute runs on the main thread, so setComponentText can update views; a
            // cancelled task skips this step.
            setComponentText( data );
        }

    }

}
