/*
 * A RelativeLayout canvas that builds child component views from JSON or REST configuration, then
 * moves data in and out of them. initializeView sets the inner size from the theme, and each
 * child's size and margins are fractions of that size. The constructors run initializeView before
 * addChildViews because the children need that size. Values are filled in from ContentValues or a
 * REST response mapper: each child's tag, with known prefixes stripped, gives the column key. They
 * are read back into ContentValues keyed by tag or REST body key. The last values, mapper and
 * folder map are kept so that resetContentValues can apply them again, and setButtonListeners
 * joins the opt-in checkbox to the submit button that addChildView found.
 */
package com.lormeno.mobileapp.ui.canvas;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.components.folderData.FolderData;
import com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap;
import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTHttpUtils;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.DisplayFieldData;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;
import com.lormeno.mobileapp.config_json.ConfigJsonAppBlockTargetData;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonSharableFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdown;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdownOption;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTEmptyComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.ui.views.ButtonComponent;
import com.lormeno.mobileapp.ui.views.CarouselComponent;
import com.lormeno.mobileapp.ui.views.CheckboxToggleComponent;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.CustomButtonComponent;
import com.lormeno.mobileapp.ui.views.FolderImageComponent;
import com.lormeno.mobileapp.ui.views.FullImageComponent;
import com.lormeno.mobileapp.ui.views.HtmlDisplayComponent;
import com.lormeno.mobileapp.ui.views.ImageButtonComponent;
import com.lormeno.mobileapp.ui.views.ImageComponent;
import com.lormeno.mobileapp.ui.views.MaterialPickerButtonComponent;
import com.lormeno.mobileapp.ui.views.PickerButtonComponent;
import com.lormeno.mobileapp.ui.views.ToggleComponent;
import com.lormeno.mobileapp.ui.views.ViewComponent;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.ui.views.WebViewComponent;
import com.lormeno.mobileapp.ui.views.WebViewsLayoutListener;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class BaseAbstractView extends RelativeLayout implements CanvasViewInterface{
    /**
     * The last translate flag, content values and folder map given to setContentValues, kept so
     * resetContentValues can apply them again.
     */
    private boolean mTranslateClassOptions;
    /**
     * Also set by the REST constructor that takes ContentValues, before children are built, so
     * getPrefillValue can read pass-through fields from it.
     */
    private ContentValues mContentValues;
    private ItemViewFolderDataMap mFoldersDataMap;
    /**
     * The last REST response given to setValues; when set, resetContentValues uses it instead of
     * mContentValues.
     */
    private RESTHttpResponseFromJsonObject mListItemMapper;
    /**
     * Created once in initializeView and reused by every picker button's click handler.
     */
    private Pickers mPickers;
    private Drawable mBackground;
    /**
     * Found by data type in addChildView (CheckBoxOptIn and btn_optin_submit); setButtonListeners
     * lets the checkbox state enable or disable the submit view.
     */
    private ViewInterface mOptInCheckBox;
    private ViewInterface mOptInSubmit;
    /**
     * Created on the first WebViewComponent and shared by every web view on this canvas whose size
     * is not fixed.
     */
    private WebViewsLayoutListener mWebViewsLayoutListener;
    protected Context mContext;
    protected String mMboid;
    /**
     * Inner size after the theme's widthInner/heightInner fractions; every child's size and
     * margins are fractions of these two values.
     */
    protected int mWidth;
    protected int mHeight;
    /**
     * Passed to ViewFactory.getView for each new child.
     */
    protected boolean isHomeScreen;
    /**
     * In dp, added to the layout height of each ButtonComponent after dpToPixels turns it into
     * pixels.
     */
    public static final int materialDesignHeightDelta = 10;
    public static final String BUTTON_COMPONENT = "ButtonComponent";
    public static final String IMAGE_BUTTON_COMPONENT = "ImageButtonComponent";
    public static final String EXTERNAL_BUTTON_COMPONENT = "ExternalButtonComponent";
    public static final String PICKER_BUTTON_COMPONENT = "PickerButtonComponent";
    public static final String IMAGE_PICKER_BUTTON_COMPONENT = "ImagePickerButtonComponent";

    @Override
    public RESTHttpResponseFromJsonObject getListItemMapper() {
        return mListItemMapper;
    }


    /**
     * config.theme may be null; initializeView then keeps the full width and height.
     */
    public BaseAbstractView(Context context, String mboId, ConfigJsonGeneralViewData config, int width, int height, Drawable background) {
        super(context);

        ConfigJsonThemeData themeData = config.theme;

        initializeView(context, mboId, themeData, width, height, background);

        addChildViews(config.mChildDataArr);
    }

    public BaseAbstractView(Context context, String mboId, ConfigJsonThemeData themeData, ConfigJsonChildData[] childDataArr, int width, int height, Drawable background) {
        super(context);

        initializeView(context, mboId, themeData, width, height, background);

        addChildViews(childDataArr);
    }

    /**
     * Sets the fields directly and does not call initializeView or add children, so mPickers stays
     * unset and no layout params are set until setData runs initializeView.
     */
    public BaseAbstractView(Context context, String mboId, int width, int height, Drawable background) {
        super(context);

        mContext = context;
        mMboid = mboId;

        mWidth = width;
        mHeight = height;

        mBackground = background;
    }

    //REST Support

    public BaseAbstractView(Context context, String mboId, ConfigRESTComponent component, int width, int height, Drawable background) {
        // Same order as the other constructors: size first, then children built from the
        // component's views.
        super(context);

        ConfigJsonThemeData themeData = component.componentTheme;

        initializeView(context, mboId, themeData, width, height, background);

        addChildViews(component.componentViews);
    }

    public BaseAbstractView(Context context, String mboId, ConfigRESTComponent component, ContentValues contentValues, int width, int height, Drawable background) {
        super(context);

        ConfigJsonThemeData themeData = component.componentTheme;
        // Stored before addChildViews so getPrefillValue can take pass-through values while the
        // children are created.
        mContentValues = contentValues;

        initializeView(context, mboId, themeData, width, height, background);

        addChildViews(component.componentViews);
    }

    public BaseAbstractView(Context context, String mboId, ConfigRESTEmptyComponent config, int width, int height, Drawable background) {
        super(context);

        ConfigJsonThemeData themeData = config.theme;

        initializeView(context, mboId, themeData, width, height, background);

        addChildViews(config.views);
    }

    /**
     * widthInner and heightInner are fractions of the given size; for example width 1000 with
     * widthInner 0.9 gives mWidth 900, while 0 or less keeps 1000.
     */
    protected void initializeView(Context context, String mboId, ConfigJsonThemeData theme, int width, int height, Drawable background){
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "initializeView()", context, mboId, theme, width, height, background,"---");}

        mContext = context;
        mMboid = mboId;
        mBackground = background;

        if(theme != null){
            mWidth = (int) ((theme.widthInner > 0) ? (theme.widthInner * width) : width);
            mHeight = (int) ((theme.heightInner > 0) ? (theme.heightInner * height) : height);
        }
        else{
            mWidth = width;
            mHeight = height;
        }

        // Kept across repeated calls, so when setData runs this again the existing Pickers and its
        // dialogs stay in place.
        if(mPickers == null)
            mPickers = new Pickers(mContext);

        // These params use the outer size, but the call below replaces them with RelativeLayout
        // params of the inner size, and those are the params the parent sees.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        setLayoutParams(layoutParams);
        setBackgroundDrawable(background);
        setLayoutParams(new RelativeLayout.LayoutParams(mWidth,mHeight));
    }

    /**
     * A null argument is ignored. Otherwise the current mWidth/mHeight are passed as the outer
     * size, so an inner fraction is applied again: mWidth 900 with widthInner 0.9 becomes 810. All
     * children are then rebuilt.
     */
    @Override
    public void setData(ConfigJsonChildData configJsonChildData) {
        if(configJsonChildData != null) {
            initializeView(mContext, mMboid, configJsonChildData.theme, mWidth, mHeight, mBackground);
            addChildViews(configJsonChildData.mChildDataArr);
        }
    }


    @Override
    public View getView() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getView()", "---");
        }

        return this;
    }

    /**
     * The canvas and the child container are both this layout itself.
     */
    @Override
    public View getCanvas() {
        return this;
    }

    @Override
    public RelativeLayout getChildContainer() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getChildContainer()", "---");
        }

        return this;
    }

    /**
     * Only direct children that are WebViewComponents get the listener; nested views are not
     * searched.
     */
    @Override
    public void setWebViewListener(WebViewListener listener){
        int numberChildren = this.getChildCount();

        for(int i = 0; i < numberChildren; i++){
            View baseView = this.getChildAt(i);

            if(baseView instanceof ViewInterface){

                ViewInterface currentView = (ViewInterface) baseView;

                if(currentView instanceof WebViewComponent){
                    currentView.setWebViewListener(listener);
                }
            }
        }
    }

    /**
     * removeAllViews runs first and at most one view is added per position, so
     * getChildAt(childPosition) in addChildView finds no view and each usable entry gets a new
     * view. The position still advances when an entry adds nothing.
     */
    protected void addChildViews(ConfigJsonChildData[] children) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "addChildViews()", children, "---");
        }

        int childPosition = 0;
        removeAllViews();

        if(children != null && children.length > 0){
            for(ConfigJsonChildData currentChild : children)
            {
                addChildView(currentChild,childPosition);

                childPosition++;
            }
        }
    }


    /**
     * Same rebuild as the overload above, for entries that carry only base and theme data.
     */
    protected void addChildViews(ConfigBaseAndTheme[] children) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "addChildViews()", children, "---");
        }
        int childPosition = 0;
        removeAllViews();

        if(children != null && children.length > 0){
            for(ConfigBaseAndTheme currentChild : children)
            {
                addChildView(currentChild,childPosition);

                childPosition++;
            }
        }
    }

    /**
     * Each config kind supplies different extras: ConfigJsonChildData gives an app block target,
     * ConfigRESTView also gives action triggers and dropdown options, and a plain
     * ConfigBaseAndTheme gives neither.
     */
    @SuppressLint("NewApi")
    protected void addChildView(Object object, int childPosition){
        DebugLog.method(7, object, childPosition);

        ConfigJsonBaseData configJsonBaseData;
        ConfigJsonThemeData configJsonThemeData;
        ConfigJsonAppBlockTargetData appBlockTargetData = null;
        ConfigRESTActionTriggers actionTriggers = null;
        ConfigRESTDropdown options = null;
        String dataType;

        if(object instanceof ConfigJsonChildData) {
            ConfigJsonChildData childData = (ConfigJsonChildData) object;
            configJsonBaseData = childData.base;
            configJsonThemeData = childData.theme;
            appBlockTargetData = ((ConfigJsonChildData)object).mAppBlockTarget;
        } else if(object instanceof ConfigRESTView) {
            ConfigRESTView childData = (ConfigRESTView) object;
            configJsonBaseData = childData.base;
            configJsonThemeData = childData.theme;
            appBlockTargetData = ((ConfigRESTView) object).appBlockTarget;
            actionTriggers = ((ConfigRESTView)object).actionTriggers;
            options = ((ConfigRESTView)object).dropdown;
        } else if(object instanceof ConfigBaseAndTheme) {
            ConfigBaseAndTheme childData = (ConfigBaseAndTheme) object;
            configJsonBaseData = childData.base;
            configJsonThemeData = childData.theme;
        } else {
            // Objects of any other type add no view.
            return;
        }

        // An entry without base or theme data adds nothing.
        if(configJsonBaseData == null || configJsonThemeData == null)
            return;

        if(configJsonBaseData != null){
            dataType = configJsonBaseData.mDataType;
        }
        else{
            dataType = "";
        }

        // Theme width and height are fractions of the inner size: width 0.5 with mWidth 900 gives
        // 450 px.
        int viewWidth = (int) (configJsonThemeData.width * mWidth);
        int viewHeight = (int) (configJsonThemeData.height * mHeight);

        // A positive width-over-height ratio replaces the height fraction: 450 px wide with ratio
        // 1.5 gives 300 px high.
        if(configJsonThemeData.widthOverHeight > 0){
            viewHeight = (int) (viewWidth / configJsonThemeData.widthOverHeight);
        }

        LayoutParams layoutParams = new LayoutParams(viewWidth, viewHeight);

        // Children are placed by left and top margins inside the RelativeLayout: positionX 0.1
        // with mWidth 900 puts the view 90 px from the left.
        int marginLeft = (int) (configJsonThemeData.positionX * mWidth);
        int marginTop = (int) (configJsonThemeData.positionY * mHeight);
        layoutParams.setMargins(marginLeft, marginTop, 0, 0);

        View currentView = getChildAt(childPosition);
        boolean findNewView = true;

        // A view already at this position is kept only if its data type matches, ignoring case.
        if(currentView instanceof ViewInterface){
            ViewInterface baseView = (ViewInterface) currentView;
            if(baseView.getDataType().equalsIgnoreCase(dataType)){
                findNewView = false;
            }
        }

        if(findNewView){
            ViewInterface newView = null;

            // The factory picks the view class from the data type and button type; a null result
            // means no view is added.
            newView = ViewFactory.getView(mContext, dataType, configJsonThemeData.buttonType, mMboid, mWidth, mHeight, isHomeScreen);

            DebugLog.d(newView);

            if(newView != null){
                // Non-HTML views, and HTML views whose data type contains "TextLabel", get full
                // setup. Any other HtmlDisplayComponent only loads the app block's data1, and only
                // while the network is connected; otherwise it is dropped.
                if(!(newView instanceof HtmlDisplayComponent) || newView.getDataType().contains("TextLabel")) {
                    if (newView instanceof WebViewComponent) {
                        if (mWebViewsLayoutListener == null)
                            mWebViewsLayoutListener = new WebViewsLayoutListener(this);

                        WebViewComponent webViewComponent = (WebViewComponent) newView;

                        // The REST mapping takes priority over the column name. setContentValues
                        // and setValues strip the "webview_" prefix to get the key back.
                        // setupComponent is not called here, so this tag is kept.
                        String colName = configJsonBaseData.mColName;

                        if (!TextUtils.isEmpty(configJsonBaseData.mRestMapping)) {
                            colName = configJsonBaseData.mRestMapping;
                        }

                        webViewComponent.setTag("webview_" + colName);
                        webViewComponent.setTheme(configJsonThemeData);
                        webViewComponent.setData(configJsonBaseData);
                        // Only web views that can resize register with the shared listener,
                        // starting from the configured height.
                        if(!webViewComponent.isFixedSize()) {
                            webViewComponent.setupLayoutListener(mWebViewsLayoutListener, viewHeight);
                            mWebViewsLayoutListener.registerView(webViewComponent);
                        }

                        // Web views get a WRAP_CONTENT height in place of the computed one. The
                        // margins must be set again because this is a new params object.
                        layoutParams = new LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(marginLeft, marginTop, 0, 0);
                    }
                    else if(newView instanceof FullImageComponent){
                        newView.setTheme(configJsonThemeData);
                        newView.setData(configJsonBaseData);
                        setupComponent(newView, configJsonBaseData, appBlockTargetData, options);
                    }
                    else{
                        newView.setTheme(configJsonThemeData);
                        // A carousel gets the whole config entry, not just its base data, and
                        // skips prefill.
                        if (newView instanceof CarouselComponent) {
                            newView.setData(object);
                        } else {
                            // The prefill must be written into mDisplayText before setData, which
                            // reads it. It changes the config object itself, so later builds from
                            // the same config see the changed text.
                            String prefillValue = getPrefillValue(configJsonBaseData);
                            if (!TextUtils.isEmpty(prefillValue)) {
                                // For dropdowns the shown text is the label of the option whose
                                // value equals the prefill: prefill "2" with options 1→"One",
                                // 2→"Two" shows "Two" and records "2" as selectedOptionId. With no
                                // options or no match nothing changes.
                                if (ComponentConstants.ComponentType.DropDown.name().equals(configJsonBaseData.mDataType)) {
                                    if (options != null)
                                    for (ConfigRESTDropdownOption configJsonDropdownOption : options.options) {
                                        if (configJsonDropdownOption.value.equals(prefillValue)) {
                                            configJsonBaseData.mDisplayText = configJsonDropdownOption.label;
                                            newView.setMetaData("selectedOptionId", prefillValue);
                                        }
                                    }
                                } else {
                                    configJsonBaseData.mDisplayText = prefillValue;
                                }
                            }
                            newView.setData(configJsonBaseData);
                        }

                        setupComponent(newView, configJsonBaseData, appBlockTargetData, options);
                    }
                }
                else if(appBlockTargetData != null && !TextUtils.isEmpty(appBlockTargetData.data1) && AppUtility.isNetworkConnected(mContext)) {
                    newView.setData(appBlockTargetData.data1);
                }
                else
                    newView = null;
            }

            if(newView != null){

                if (DebugLog.isInDebugMode()) { DebugLog.d("Adding", newView); }

                // The element id is stored as metadata and also set as the view's content
                // description.
                if(!TextUtils.isEmpty(configJsonBaseData.mElID)){
                    newView.setMetaData("elId", configJsonBaseData.mElID);
                    newView.getView().setContentDescription(configJsonBaseData.mElID);
                }

                // The opt-in checkbox always starts unchecked; if several children match, the last
                // one found is kept.
                if(ComponentConstants.ComponentType.CheckBoxOptIn.name().equalsIgnoreCase(dataType)){
                    mOptInCheckBox = newView;
                    mOptInCheckBox.setToggled(false);
                }
                else if(ComponentConstants.ComponentType.btn_optin_submit.name().equalsIgnoreCase(dataType)){
                    mOptInSubmit = newView;
                }

                // Null for entries that are not ConfigRESTView.
                newView.setActionTriggers(actionTriggers);

                if((newView instanceof ButtonComponent)){
                    // Raises the button's height by 10 dp, in pixels; the width and margins stay
                    // the same.
                    layoutParams.height +=  ViewUtilities.dpToPixels(getContext(), materialDesignHeightDelta);
                }

                // No index is given, so the view is appended after the views already added.
                addView(newView.getView(), layoutParams);
            }
        }
    }

    /**
     * Tag priority ends as REST mapping, then column name, then label, then data type. The label
     * is set after the data type, so it wins when both exist. That tag is the key that the content
     * value methods read and write.
     */
    private void setupComponent(ViewInterface newView, ConfigJsonBaseData configJsonBaseData, ConfigJsonAppBlockTargetData appBlockTargetData, ConfigRESTDropdown options) {
        if(newView != null && configJsonBaseData != null) {
            if(configJsonBaseData.mColName != null && configJsonBaseData.mColName.length() > 0)
                newView.setTag(configJsonBaseData.mColName);
            else{
                if(configJsonBaseData.mDataType != null){
                    newView.setTag(configJsonBaseData.mDataType);
                }
                if(configJsonBaseData.mLabel != null)
                    newView.setTag(configJsonBaseData.mLabel);
            }

            // Set even when the format is null.
            newView.setMetaData("formatDateTime", configJsonBaseData.mFormatDateTime);

            if(configJsonBaseData.mClassOptionsData != null){
                newView.setMetaData("options", configJsonBaseData.mClassOptionsJSONArray.toString());
            }

            // targetId defaults to the app block's id; for a "CFWModule" target, a non-empty
            // gesture page id is used instead.
            if(appBlockTargetData != null){
                String targetId = appBlockTargetData.id;

                if("CFWModule".equalsIgnoreCase(appBlockTargetData.type) && configJsonBaseData.mGestureData != null && !TextUtils.isEmpty(configJsonBaseData.mGestureData.mPageId)){
                    targetId = configJsonBaseData.mGestureData.mPageId;
                }

                newView.setMetaData("targetId", targetId);
            }

            if(configJsonBaseData.mMapping != null){
                newView.setMetaData("mapping", configJsonBaseData.mMapping);
            }

            // Toggle setup runs after the tag and metadata above are in place.
            if(newView instanceof ToggleComponent){
                ToggleComponent toggleComponent = (ToggleComponent) newView;
                toggleComponent.setupToggle();
            }

            if(!TextUtils.isEmpty(configJsonBaseData.mRestMapping)){
                newView.setTag(configJsonBaseData.mRestMapping);
            }

            if(!TextUtils.isEmpty(configJsonBaseData.mRestBodyKey)){
                newView.setMetaData("rest_body_key",configJsonBaseData.mRestBodyKey);
            }

            // Sets the "options" key again with the REST dropdown, after any class-options string
            // stored above.
            if(options != null) {
                newView.setMetaData("options", options);
            }
        }
    }

    /**
     * An empty id is ignored; otherwise each direct FolderImageComponent child gets the id as its
     * data.
     */
    @Override
    public void setClassificationId(String classificationId) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setClassificationId()", classificationId, "---");
        }

        if(!TextUtils.isEmpty(classificationId)){
            int numberChildren = getChildCount();

            for(int i = 0; i < numberChildren; i++){
                View childView = getChildAt(i);

                if(childView instanceof FolderImageComponent)
                    ((ViewComponent)childView).setData(classificationId);
            }
        }
    }

    /**
     * Passes no folder map, so folder images are not filled from classification data.
     */
    @Override
    public void setContentValues(ContentValues values, boolean translate) {

        setContentValues(values, translate, null);

    }

    /**
     * Null values change nothing, including the stored state. For each child the key is its tag
     * without "htmltool_"/"webview_" and, for pass-through or form-field REST mappings, without
     * the mapping prefix: tag "webview_Description" reads column "Description".
     */
    @Override
    public void setContentValues(ContentValues values, boolean translateClassOptions, ItemViewFolderDataMap foldersDataMap) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setContentValues()", values, translateClassOptions, foldersDataMap, "---");
        }

        if(values != null){
            mContentValues = values;
            mTranslateClassOptions = translateClassOptions;
            mFoldersDataMap = foldersDataMap;

            int numberChildren = getChildCount();

            for(int i = 0; i < numberChildren; i++){
                View baseView = getChildAt(i);

                String colName = "";

                if(baseView != null && baseView.getTag() != null){
                    colName = baseView.getTag().toString().replace("htmltool_","").replace("webview_","");

                    if(RESTHttpUtils.isPassThroughRestMapping(colName) || RESTHttpUtils.isFormFieldRestMapping(colName))
                        colName = RESTHttpUtils.removeRestMappingPrefix(colName);
                }

                if (DebugLog.isInDebugMode()) {
                    DebugLog.d("currentKey", colName);
                }

                // A child whose key is absent from the values is cleared, so old data from a
                // previous item does not stay on screen.
                if(values.containsKey(colName)){
                    String colValue = values.getAsString(colName);
                    setContentValue(baseView, colValue, translateClassOptions);
                }
                else{
                    ((ViewInterface)baseView).clear();
                }

                if(baseView instanceof ViewInterface){
                    ViewInterface currentView = (ViewInterface) baseView;

                    // Location views also get the row's Latitude and Longitude as metadata when
                    // present.
                    if(ViewUtilities.isLocation(currentView.getDataType())){
                        if(values.containsKey("Latitude"))
                            currentView.setMetaData("Latitude", values.getAsString("Latitude"));

                        if(values.containsKey("Longitude"))
                            currentView.setMetaData("Longitude", values.getAsString("Longitude"));
                    }

                    // A btn_mark view is toggled on only when MAF_IsVisible is 1. If getAsInteger
                    // cannot convert the value it returns null, and the unboxing then throws,
                    // which the catch logs.
                    if("btn_mark".equalsIgnoreCase(currentView.getDataType())) {
                        if (values.containsKey("MAF_IsVisible")) {
                            try {
                                final boolean isOptIn = values.getAsInteger("MAF_IsVisible") == 1;
                                currentView.setToggled(isOptIn);
                            } catch (Exception ex) {
                                DebugLog.ex(ex);
                            }
                        }
                    }
                    // Runs after setData, so a matching folder image replaces the column value
                    // just set.
                    if(currentView instanceof FolderImageComponent && foldersDataMap != null)
                    {
                        handleLoadingClassificationData(currentView, foldersDataMap);
                    }
                }

            }
        }
    }

    /**
     * Views that are not a ViewInterface are ignored. The translate flag is set before the data so
     * setData can use it.
     */
    public void setContentValue(View baseView, String colValue, boolean translateClassOptions) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setContentValue()", baseView, colValue, "---");
        }

        if(baseView != null && baseView instanceof ViewInterface){
            ViewInterface currentView = (ViewInterface) baseView;
            currentView.setTranslateClassOptions(translateClassOptions);

            // Web views load the string as HTML with UTF-8 through loadData; every other view gets
            // it through setData.
            if(currentView instanceof WebViewComponent){
                ((WebViewComponent)currentView.getView()).loadData(colValue, "text/html; charset=UTF-8", null);
            }
            else{
                currentView.setData(colValue);
            }
        }
    }

    /**
     * mapping is compared with each folder's parentId, and the data type picks the icon, thumb or
     * image. The loop does not stop, so the last matching folder wins. Other data types leave the
     * view unchanged. It reads mFoldersDataMap, which setContentValues has just set to the same
     * map it passes here.
     */
    private void handleLoadingClassificationData(ViewInterface currentView , ItemViewFolderDataMap foldersDataMap){
        String mapping = currentView.getMetaData("mapping");
        String dataType = currentView.getDataType();
        String colValue = null;
        if((AppUtility.isValidString(mapping)) && (AppUtility.isValidString(dataType))){
            for (FolderData folderData : mFoldersDataMap.folderDataAL) {
                if (mapping.equals(folderData.parentId)) {
                    if (dataType.equals("classIcon")) {
                        colValue = folderData.classIcon;
                    } else if (dataType.equals("classThumb")) {
                        colValue = folderData.classThumb;
                    } else if (dataType.equals("classImage")) {
                        colValue = folderData.classImage;
                    }
                }
            }
            if (colValue != null)
                currentView.setData(colValue);
        }
    }

    @Override
    public void setValues(RESTHttpResponseFromJsonObject mResponseFromJson) {
        DebugLog.method(7, mResponseFromJson);

        if(mResponseFromJson != null){
            mListItemMapper = mResponseFromJson;
            int numberChildren = getChildCount();

            for(int i = 0; i < numberChildren; i++){
                View baseView = getChildAt(i);

                String colName = "";

                if(baseView != null && baseView.getTag() != null){
                    colName = baseView.getTag().toString().replace("htmltool_","").replace("webview_","");
                }

                DebugLog.d(colName);

                DisplayFieldData data = mListItemMapper.getDisplayFieldData(colName);

                DebugLog.d(data);

                if(data != null){
                    String colValue = data.fieldValue;
                    // An empty field value first sets "" and then sets the value itself, which may
                    // be null.
                    if(TextUtils.isEmpty(colValue) && baseView instanceof ViewInterface) {
                         setContentValue(baseView, "", false);
                    }
                    setContentValue(baseView, colValue, false);
                }
                else if(baseView instanceof WebViewComponent){
                    setContentValue(baseView, "", false);
                }
                else if(baseView instanceof ImageComponent){
                    setContentValue(baseView, null, false);
                }
                else{
                    // Other views are blanked only when their text is already empty, so text they
                    // already show is kept.
                    if(baseView instanceof ViewInterface){
                        ViewInterface currentView = (ViewInterface) baseView;
                        String colValue = currentView.getComponentText();

                        if(TextUtils.isEmpty(colValue)){
                            setContentValue(baseView, "", false);
                        }
                    }
                }
            }
        }
    }

    /**
     * The key is the view's Jumio field key, or its tag when that is empty. A key present with a
     * null value falls back to the placeholder text. Keys not in the values leave the view
     * unchanged.
     */
    @Override
    public void setJumioValues(ContentValues jumioContentValues) {
        if(jumioContentValues != null){
            int numberChildren = getChildCount();

            for(int i = 0; i < numberChildren; i++){
                View baseView = getChildAt(i);

                if(baseView instanceof ViewInterface){
                    ViewInterface currentView = (ViewInterface) baseView;
                    String jumioKey = currentView.getJumioFieldKey();

                    if(TextUtils.isEmpty(jumioKey)){
                        jumioKey = currentView.getTag().toString();
                    }

                    if(jumioContentValues.containsKey(jumioKey)){
                        String colValue = jumioContentValues.getAsString(jumioKey);

                        if(colValue == null)
                            colValue = currentView.getPlaceholderText();

                        setContentValue(baseView, colValue, false);
                    }
                }
            }
        }
    }

    /**
     * Built the same way as getContentValues, except that for views with a REST body key a
     * non-empty Jumio field key is used as the key instead.
     */
    @Override
    public ContentValues getJumioContentValues() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getJumioContentValues()");
        }

        ContentValues contentValues = new ContentValues();

        int numberChildren = getChildCount();

        for(int i = 0; i < numberChildren; i++){
            View baseView = getChildAt(i);

            if(baseView instanceof ViewInterface){
                ViewInterface currentView = (ViewInterface) baseView;
                String dataType = currentView.getDataType();
                String tag = (String) currentView.getTag();
                String restBody = currentView.getMetaData("rest_body_key");
                String jumioKey = currentView.getJumioFieldKey();

                // Without a REST body key the tag is the key: dropdowns give the selected option
                // id, image pickers the image URI, any view with a selected date that date, and
                // inputs or pickers other than TextLabelHTML their text, with CheckBox giving
                // "true" or "false". Duplicate tags keep the later child's value.
                if(TextUtils.isEmpty(restBody)){
                    if("DropDown".equalsIgnoreCase(dataType)){
                        contentValues.put(tag, currentView.getMetaData("selectedOptionId"));
                    }
                    else if("ImagePicker".equalsIgnoreCase(dataType)){
                        contentValues.put(tag, currentView.getMetaData("selectedImageUri"));
                    }
                    else if(!TextUtils.isEmpty(currentView.getMetaData("selectedDate"))){
                        contentValues.put(tag, currentView.getMetaData("selectedDate"));
                    }
                    else if(!"TextLabelHTML".equalsIgnoreCase(dataType) && (ViewUtilities.isPicker(dataType) || ViewUtilities.isInput(dataType))){

                        if("CheckBox".equalsIgnoreCase(currentView.getDataType())){
                            contentValues.put(tag, Boolean.toString(currentView.isToggled()));
                        }
                        else{
                            contentValues.put(tag, currentView.getComponentText());
                        }
                    }
                    else{
                        if (DebugLog.isInDebugMode()) {
                            DebugLog.d("Don't add", dataType);
                        }
                    }
                }
                else{
                    String value = null;

                    if("DropDown".equalsIgnoreCase(dataType)){
                        value = currentView.getMetaData("selectedOptionId");

                        if(TextUtils.isEmpty(jumioKey)){
                            contentValues.put(restBody, value);
                        }
                        else{
                            contentValues.put(jumioKey, value);
                        }

                    }
                    else if(ViewUtilities.isInput(dataType)){
                        value = currentView.getComponentText();

                        if(TextUtils.isEmpty(jumioKey)){
                            contentValues.put(restBody, value);
                        }
                        else{
                            contentValues.put(jumioKey, value);
                        }
                    }
                }
            }
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("---", "getContentValues", contentValues);
        }

        return contentValues;
    }

    /**
     * Each child whose data type contains "bookmark" or "alert", ignoring case, such as
     * "btn_Bookmark", gets the table id as its data. Empty data types are skipped.
     */
    @Override
    public void setDefaultValues(String dataTableId) {
        DebugLog.method(7, dataTableId);
        int numberChildren = getChildCount();

        for(int i = 0; i < numberChildren; i++){
            View baseView = getChildAt(i);

            if(baseView instanceof ViewInterface){
                ViewInterface viewInterface = (ViewInterface) baseView;
                String dataType = viewInterface.getDataType();

                if(TextUtils.isEmpty(dataType))
                    continue;

                if(dataType.toLowerCase().contains("bookmark") || dataType.toLowerCase().contains("alert"))
                    viewInterface.setData(dataTableId);
            }
        }
    }

    /**
     * Reads each direct ViewInterface child into a new ContentValues. REST-mapped dropdowns and
     * inputs are keyed by their body key; other views follow the tag rules in
     * getJumioContentValues.
     */
    @Override
    public ContentValues getContentValues() {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getContentValues()");
        }

        ContentValues contentValues = new ContentValues();

        int numberChildren = getChildCount();

        for(int i = 0; i < numberChildren; i++){
            View baseView = getChildAt(i);

            if(baseView instanceof ViewInterface){
                ViewInterface currentView = (ViewInterface) baseView;
                String dataType = currentView.getDataType();
                String tag = (String) currentView.getTag();
                String restBody = currentView.getMetaData("rest_body_key");

                if(TextUtils.isEmpty(restBody)) {
                    if ("DropDown".equalsIgnoreCase(dataType)) {
                        contentValues.put(tag, currentView.getMetaData("selectedOptionId"));
                    } else if ("ImagePicker".equalsIgnoreCase(dataType)) {
                        contentValues.put(tag, currentView.getMetaData("selectedImageUri"));
                    } else if (!TextUtils.isEmpty(currentView.getMetaData("selectedDate"))) {
                        contentValues.put(tag, currentView.getMetaData("selectedDate"));
                    } else if (!"TextLabelHTML".equalsIgnoreCase(dataType) && (ViewUtilities.isPicker(dataType) || ViewUtilities.isInput(dataType))) {

                        if ("CheckBox".equalsIgnoreCase(currentView.getDataType())) {
                            contentValues.put(tag, Boolean.toString(currentView.isToggled()));
                        } else {
                            contentValues.put(tag, currentView.getComponentText());
                        }
                    } else {
                        if (DebugLog.isInDebugMode()) {
                            DebugLog.d("Don't add", dataType);
                        }
                    }
                } else{
                    if("DropDown".equalsIgnoreCase(dataType)){
                        contentValues.put(restBody, currentView.getMetaData("selectedOptionId"));

                    }
                    else if(ViewUtilities.isInput(dataType)){
                        contentValues.put(restBody, currentView.getComponentText());
                    }
                }
            }
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("---", "getContentValues", contentValues);
        }

        return contentValues;
    }

    /**
     * Only String values are returned: an Integer stored under the column gives null, as do no
     * stored values or a null column name.
     */
    @Override
    public String getContentValueByColumn(String colName) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getContentValueByColumn()", colName);
        }

        String value = null;

        if(mContentValues != null && colName != null){
            Object rawValue = mContentValues.get(colName);

            if(rawValue instanceof String){
                value = (String) rawValue;
            }
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("---", value);
        }

        return value;
    }

    /**
     * True when any of the eleven mapped columns has a String value; the checks stop at the first
     * hit.
     */
    @Override
    public boolean containsShareableFields(ConfigJsonSharableFieldData mShareableFieldData) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "containsShareableFields()", mShareableFieldData,"---");
        }

        return getContentValueByColumn(mShareableFieldData.mCaption) != null
                || getContentValueByColumn(mShareableFieldData.mSource) != null
                || getContentValueByColumn(mShareableFieldData.mName) != null
                || getContentValueByColumn(mShareableFieldData.mPicture) != null
                || getContentValueByColumn(mShareableFieldData.mDateStart) != null
                || getContentValueByColumn(mShareableFieldData.mLink) != null
                || getContentValueByColumn(mShareableFieldData.mDateEnd) != null
                || getContentValueByColumn(mShareableFieldData.mDescription) != null
                || getContentValueByColumn(mShareableFieldData.mHashTag) != null
                || getContentValueByColumn(mShareableFieldData.mTimeEnd) != null
                || getContentValueByColumn(mShareableFieldData.mTimeStart) != null;
    }

    /**
     * Only the views are cleared; the stored values and mapper are kept, so resetContentValues can
     * bring the data back.
     */
    @Override
    public void clearContentValues() {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "clearContentValues()", "---");
        }

        int numberChildren = getChildCount();

        for(int i = 0; i < numberChildren; i++){
            View view = getChildAt(i);

            if(view instanceof ViewInterface){
                ViewInterface viewInterface = (ViewInterface) view;
                viewInterface.clear();
            }
        }
    }

    /**
     * The REST mapper is used first, then the stored content values; with neither, the views are
     * cleared.
     */
    @Override
    public void resetContentValues() {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "resetContentValues()", "---");
        }

        if(mListItemMapper != null){
            setValues(mListItemMapper);
        }
        else if(mContentValues == null){
            clearContentValues();
        }
        else {
            setContentValues(mContentValues, mTranslateClassOptions, mFoldersDataMap);
        }
    }

    /**
     * The loop stops at the first child that is not a ViewInterface, so children after it get no
     * listener.
     */
    @Override
    public void setButtonListeners(OnClickListener listener) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setButtonListeners()", listener, "---");
        }

        int numberChildren = getChildCount();

        for(int i = 0; i < numberChildren; i++){
            View baseView = getChildAt(i);

            if (baseView instanceof ViewInterface) {

                ViewInterface currentView = (ViewInterface) baseView;

                DebugLog.d(currentView);

                // Buttons, custom buttons, image buttons and toggles other than checkbox toggles
                // get the caller's listener, except picker buttons, which get a handler that opens
                // a picker here. The opt-in submit is enabled when it gets the listener.
                if (currentView instanceof ButtonComponent || currentView instanceof CustomButtonComponent || currentView instanceof ImageButtonComponent || (currentView instanceof ToggleComponent && !(currentView instanceof CheckboxToggleComponent))) {
                    if(!(currentView instanceof PickerButtonComponent) && !(currentView instanceof MaterialPickerButtonComponent)){
                        currentView.setOnClickListener(listener);

                        if(currentView == mOptInSubmit)
                            mOptInSubmit.setComponentEnabled(true);
                    }
                    else{
                        // The picker shown depends on the clicked view's data type; a type not
                        // listed below does nothing on click.
                        currentView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (DebugLog.isInDebugMode()) {
                                    DebugLog.v("+++", "onClick()", v,"---");
                                }

                                if(v instanceof ViewInterface){
                                    ViewInterface clickedView = (ViewInterface) v;

                                    if("DatePicker".equalsIgnoreCase(clickedView.getDataType())){
                                        mPickers.showDatePickerOnView(v);
                                    }
                                    else if("TimePicker".equalsIgnoreCase(clickedView.getDataType())){
                                        mPickers.showTimePickerOnView(v);
                                    }
                                    else if("DateTimePicker".equalsIgnoreCase(clickedView.getDataType())){
                                        mPickers.showDateTimePickerOnView(v);
                                    }
                                    else if("DropDown".equalsIgnoreCase(clickedView.getDataType())){
                                        // Dropdown options are shown with this canvas's mboid.
                                        mPickers.showOptionsOnView(v, mMboid);
                                    }
                                    else if("ImagePicker".equalsIgnoreCase(clickedView.getDataType())){
                                        mPickers.showSmartCamera(v);
                                    }
                                }
                            }
                        });
                    }
                } else if(currentView == mOptInCheckBox) {
                    currentView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (DebugLog.isInDebugMode()) {
                                DebugLog.v("+++", "onClick()", v,"---");
                            }

                            currentView.setToggled(!currentView.isToggled());

                            if(mOptInSubmit != null){
                                mOptInSubmit.setComponentEnabled(currentView.isToggled());
                            }
                        }
                    });
                }
            } else {
                break;
            }
        }
    }

    /**
     * False at the first ViewInterface child whose dataReady is false. Other children are skipped,
     * so a canvas with no such children returns true.
     */
    @Override
    public boolean requiredFieldsReady(){

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "requiredFieldsReady()", "---");
        }

        boolean fieldsReady = true;

        int numberChildren = getChildCount();

        for(int i = 0; i < numberChildren; i++){
            View baseView = getChildAt(i);

            if(baseView instanceof ViewInterface){
                ViewInterface currentView = (ViewInterface) baseView;

                if(!currentView.dataReady()){
                    fieldsReady = false;
                    break;
                }
            }
        }

        return fieldsReady;
    }

    // Begin REST Support
    protected void addChildViews(ConfigRESTView[] children) {
        // REST view entries are rebuilt the same way as the other overloads, and they also carry
        // action triggers and dropdown options.
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "addChildViews()", children, "---");
        }

        int childPosition = 0;
        removeAllViews();

        if(children != null && children.length > 0){
            for(ConfigRESTView currentChild : children)
            {
                addChildView(currentChild,childPosition);

                childPosition++;
            }
        }
    }


    /**
     * A pass-through mapping with display text and stored content values reads the stored field
     * under the mapping without its prefix; the result may be null if that field is absent.
     * Otherwise the default value is used, or "". The caller treats null and "" alike as no
     * prefill.
     */
    private String getPrefillValue(ConfigJsonBaseData configJsonBaseData) {
        String value = "";

        String restMapping = configJsonBaseData.mRestMapping;

        if (RESTHttpUtils.isPassThroughRestMapping(restMapping) && configJsonBaseData.mDisplayText != null && mContentValues != null) {
            String field = RESTHttpUtils.removeRestMappingPrefix(restMapping);
            value = mContentValues.getAsString(field);
        } else if (configJsonBaseData.mDefaultValue != null) {
            value = configJsonBaseData.mDefaultValue;
        }

        return value;
    }
    // End REST Support

}
