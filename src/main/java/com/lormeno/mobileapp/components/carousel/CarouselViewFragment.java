/*
 * Shows a module's carousel from content already stored in its local table. onCreate reads the
 * arguments, builds the config from the JSON saved in preferences under the module id, and
 * generates the module's class options table. onCreateView queries the table into a list of rows,
 * builds a pager view that fills its parent, and attaches an InfinitePagerAdapter over those rows.
 * When the query yields no rows, the fragment asks for its container to show the empty carousel
 * view instead.
 */
package com.lormeno.mobileapp.components.carousel;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.components.carousel.adapter.InfinitePagerAdapter;
import com.lormeno.mobileapp.components.carousel.view.CarouselPagerView;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class CarouselViewFragment extends FragmentBase {

    private String mMboId;
    private String mModuleId;
    private String mModuleType;
    private boolean mIsFlexModule;

    /**
     * Rows returned by the table query, one ContentValues per carousel item.
     */
    private ArrayList<ContentValues> mContentValuesAL;
    private ConfigJsonDCMData mConfigJsonData = null;
    private double mWidth;
    private double mHeight;

    private static final String KEY_IS_FLEX_MODULE = "key_module_type";
    private static final String KEY_MODULE_TYPE = "key_is_flex_module";

    protected CarouselPagerView mCarouselPagerView;
    protected InfinitePagerAdapter mInfinitePagerAdapter;
    public static final String KEY_WIDTH = "key_width";
    public static final String KEY_HEIGHT = "key_height";

    public static CarouselViewFragment newInstance(String mboId, String moduleId, String moduleType, boolean isFlexModule, double width, double height){

        if(DebugLog.isInDebugMode()){
            DebugLog.v("+++", "newInstance()", mboId, isFlexModule, "---");
        }

        CarouselViewFragment fragment = new CarouselViewFragment();
        Bundle args = new Bundle();
        // These literal keys have the same values as CarouselModule's KEY_MBOID and KEY_MODULE_ID.
        args.putString("key_mboid", mboId);
        args.putString("key_module_id", moduleId);
        args.putString(KEY_MODULE_TYPE, moduleType);
        args.putBoolean(KEY_IS_FLEX_MODULE, isFlexModule);
        args.putDouble(KEY_WIDTH,width);
        args.putDouble(KEY_HEIGHT, height);
        fragment.setArguments(args);
        return fragment;
    }

    public CarouselViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMboId = getArguments().getString("key_mboid");
            mModuleId = getArguments().getString("key_module_id");
            mModuleType = getArguments().getString(KEY_MODULE_TYPE);
            mIsFlexModule = getArguments().getBoolean(KEY_IS_FLEX_MODULE);
            mWidth = getArguments().getDouble(KEY_WIDTH);
            mHeight = getArguments().getDouble(KEY_HEIGHT);
        }

        // get config jsonObject
        JSONObject jsonObject = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mMboId);
        // This is the config CarouselModule saved after its download, read back under the same
        // module id.
        mConfigJsonData = new ConfigJsonDCMData(jsonObject,false);
        if(DebugLog.isInDebugMode()){
            DebugLog.v("+++", "onCreate()", mMboId, mIsFlexModule, mConfigJsonData, "---");
        }

        ModuleUtilities.generateClassOptionsDataTable(mSmartActivity, mConfigJsonData, mMboId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Runs before the pager is built and may already have asked for the empty view to replace
        // this fragment in its container.
        prepareContentValues();

        ConfigJsonGeneralViewData carouselViews = mConfigJsonData.views.mCarouselViewConfigData;
        mCarouselPagerView = new CarouselPagerView(mSmartActivity, carouselViews);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mCarouselPagerView.setLayoutParams(param);
        // set background
        mCarouselPagerView.setBackgroundColor(Color.TRANSPARENT);

        // An empty but non-null list still gets an adapter; only a null list leaves the pager
        // without one.
        if (mConfigJsonData != null && mContentValuesAL != null) {
            mInfinitePagerAdapter = new InfinitePagerAdapter(mConfigJsonData, mContentValuesAL, mModuleId, mModuleType, mMboId, mSmartActivity, mWidth, mHeight, mIsFlexModule);
            mCarouselPagerView.setAdapter(mInfinitePagerAdapter);
        }

        return mCarouselPagerView;
    }

    @Override
    protected void logAnalytics() {

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }


    private void prepareContentValues(){
        if(DebugLog.isInDebugMode()){
            DebugLog.v("+++", "prepareContentValues()", "---");
        }

        DebugLog.d("prepareContentValues: moduleType="+mModuleType);
        // Starts as an empty list, so a config without carousel view data ends up at the empty
        // view below.
        mContentValuesAL = new ArrayList<ContentValues>();

        String orderBy = mConfigJsonData.generalData.mOrderBy;
        if(mConfigJsonData.views.mCarouselViewConfigData != null){
            SmartDbTableBase table = null;
            String fullQuery = null;
            // Both queries are limited to the carousel's item count and sorted by the config's
            // order; the flex query also applies the mark flag and the publishing setting.
            if (mIsFlexModule) {
                boolean hasMark = (mConfigJsonData.dcmOptions.mHasMark == 1);
                table = new FlexModuleDataTable(mSmartActivity, mMboId);
                fullQuery = FlexModuleDataTable.dcmFullQueryListDataTable(mSmartActivity,
                        orderBy, table.getTableName(), null, null, mMboId, null, hasMark,
                        mConfigJsonData.views.mCarouselViewConfigData.mPublishingEnabled,
                        mConfigJsonData.views.mCarouselViewConfigData.base.mItemCount);
            } else {
                table = new ListDataTable(mSmartActivity, mMboId);
                fullQuery = ListDataTable.fullQueryListDataTable(mSmartActivity, table.getTableName(),
                        null, null, null, orderBy, mConfigJsonData.views.mCarouselViewConfigData.base.mItemCount);
            }
            DebugLog.d("fullQuery="+fullQuery);
            mContentValuesAL = table.rawQueryTable(fullQuery);
        }

        // A null result and an empty one both replace this fragment with the empty carousel view.
        if(mContentValuesAL == null){
            CarouselModule.loadEmptyCarouselView(mSmartActivity, mModuleId, mMboId, mWidth, mHeight, getId());

        }else if(mContentValuesAL.size() <= 0){
            CarouselModule.loadEmptyCarouselView(mSmartActivity, mModuleId, mMboId, mWidth, mHeight, getId());
        }
    }
}
