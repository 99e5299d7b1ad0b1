package com.lormeno.mobileapp.ui.views;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.config_json.ConfigJsonDateRangeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;

/**
 * This is the common contract for every component ViewFactory builds. Callers hold this type
 * rather than the concrete class, so a member one component needs must be declared here and
 * implemented by all.
 */
public interface ViewInterface {
    //region Views
    View getView();

    void setOnClickListener(View.OnClickListener onClickListener);

    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    void setTag(Object tag);

    Object getTag();
    //endregion

    //region Component text
    void setComponentText(String componentText);

    String getComponentText();
    //endregion

    //region Placeholder text
    String getPlaceholderText();
    //endregion

    //region Position Y
    int getPositionY();

    /**
     * getPositionY returns an int, but the theme position is a double, so the two cannot be
     * compared without a conversion.
     */
    double getThemePositionY();
    //endregion

    //region Position X
    int getPositionX();
    //endregion

    //region Component width
    void setComponentWidth(int width);

    int getComponentWidth();
    //endregion

    //region Component height
    void setComponentHeight(int height);

    int getComponentHeight();

    boolean isFixedSize();
    //endregion

    //region Data type
    String getDataType();
    //endregion

    //region Date range
    ConfigJsonDateRangeData getDateRange();
    //endregion

     //region Web view controls
    boolean getWebControls();
    //endregion

    //region Image Uri
    void setImageUri(String imageUri);

    String getImageUri();

    void setImageBitmap(Bitmap bitmap);
    //endregion

    //region Enable/disable component
    void setComponentEnabled(boolean isEnabled);

    boolean isEnabled();
    //endregion

    //region Column name
    String getColumnName();

    String getMboid();
    //endregion

    //region Data
    void setData(Object data);

    String getData();
    //endregion

    //region Theme
    void setTheme(Object themeJson);
    //endregion

    //region Clear data
    void clear();
    //endregion

    //region Icon
    void setIconResource(int iconRes);
    //endregion

    //region Actions
    ConfigRESTActionTriggers getActionTriggers();
    void setActionTriggers(ConfigRESTActionTriggers triggers);
    //endregion

    //region Translate Class Options
    void setTranslateClassOptions(boolean translate);
    //endregion

    //region Toggle
    void setButtonSelected(boolean isSelected);

    void setToggled(boolean isChecked);

    void setToggled(int size);

    boolean isToggled();

    boolean dataReady();

    String getModuleLink();

    /**
     * Metadata is stored per key as any Object. getMetaData returns a String, while
     * getMetaDataObject returns it as Object.
     */
    void setMetaData(String key, Object data);

    String getMetaData(String key);

    Object getMetaDataObject(String key);
    //endregion


    void setWebViewListener(WebViewListener webViewListener);

    String getJumioFieldKey();

}
