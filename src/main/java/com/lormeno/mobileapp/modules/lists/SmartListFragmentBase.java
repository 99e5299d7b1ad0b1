/*
 * Base fragment for a module's list screens, which loads the module's configuration when attached
 * and supplies shared helpers to subclasses. onAttach reads the module id, selected guid, content
 * URL and classification id from the arguments, resolves the module config, then calls
 * fetchConfigJsonData to load the module JSON; onCreate builds the click handler and header/footer
 * only from whatever that step produced, so attach must run first. onSaveInstanceState writes the
 * same four values under the same keys. Subclasses supply startLoading/stopLoading, which
 * swipe-to-refresh triggers, and can use queryAssociatedGuids and downloadListContent for content.
 */
package com.lormeno.mobileapp.modules.lists;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonViewsData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ClassificationToItemsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *  Base class for all the Smart List fragments.
 *
 */
public abstract class SmartListFragmentBase extends ListFragmentBase implements View.OnClickListener {

    protected String mClassificationId;
    protected ClassificationsTable mClassificationsTable;
    protected ConfigJsonViewsData mViewsConfigData;
    protected ConfigJsonDCMData mConfigJsonData;
    protected ConfigJsonModuleData mListModuleConfig;
    protected FlexButtonHandler mButtonClickHandler;
    protected String mMboId;
    protected String mModuleContentUrl;
    protected List<ContentValues> mListContentAL;
    protected DCMHeaderFooter mHeaderFooter;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Kept private so subclasses go through the accessors below; set from arguments in onAttach
     * but cleared again in onCreate.
     */
    private String mSelectedItemGuid;
    /**
     * Static, so it is shared by every instance; the list module base sets it to true when it
     * launches the classes menu.
     */
    protected static boolean sIsClassesMenu = false;
    protected JSONObject mModuleConfigJO;
    protected SmartApplication mSmartApplication;

    protected String getSelectedItemGuid() {
        return mSelectedItemGuid;
    }
    protected void setSelectedItemGuid(String guid) {
        mSelectedItemGuid = guid;
    }
    protected void resetSelectedItemGuid() { mSelectedItemGuid = null; }

    /**
     * Handle fragment's onAttach event.
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onAttach()",
                    context, "---");
        }
        super.onAttach(context);

        // Extract name value from bundle arguments.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMboId = bundle.getString("key_mboId");
            mSelectedItemGuid = bundle.getString("key_guid");
            mModuleContentUrl = bundle.getString("key_contentUrl");
            mClassificationId = bundle.getString("key_classificationId");
        }

        // Config is resolved only for a SmartModuleActivity; in any other activity the config
        // fields stay null and the null checks in onCreate skip the handler and header/footer.
        if (context instanceof SmartModuleActivity) {
            mSmartApplication = (SmartApplication) mSmartActivity.getApplication();
            // With no module id in the arguments, the last module stored in shared prefs is used
            // instead of a lookup by id.
            if (TextUtils.isEmpty(mMboId)) {
                // use last module stored in shared prefs.
                mListModuleConfig = AppConfigDataPrefs.getInstance(mSmartActivity).
                        getModuleDataFromSharedPrefs();
            } else {
                mListModuleConfig =
                        AppConfigUtility.getModuleConfigByMboId(mSmartActivity, mMboId);
            }
            // When mMboId is still null here, fetchConfigJsonData takes it from mListModuleConfig,
            // so one of the two branches above must have set that config.
            fetchConfigJsonData();
        }
    }

    /**
     * Handle base class onCreate() event.  Creates the button click handler and the
     * header/footer when the module config is available.
     *
     * @param savedInstanceState Bundle object
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onCreate()",
                    savedInstanceState, "---");
        }
        super.onCreate(savedInstanceState);

        // Because this clearing happens before the header/footer is built, DCMHeaderFooter always
        // receives a null guid here.
        resetSelectedItemGuid();
        if (mConfigJsonData != null) {
            mButtonClickHandler = new FlexButtonHandler(
                    mSmartActivity, mMboId, null, mConfigJsonData);
        }

        // The raw JSON is only present when fetchConfigJsonData found it; mConfigJsonData is built
        // from it, so both handler and header/footer depend on that lookup.
        if (mModuleConfigJO != null) { // module config JSON required for DCMHeaderFooter.
            mHeaderFooter =  new DCMHeaderFooter(
                    mSmartActivity, mMboId, mSelectedItemGuid, mModuleConfigJO, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Uses the resolved module's id to set toolbar and bottom navigation visibility for this
        // module.
        if (mListModuleConfig != null) setToolbarBottomNavViewVisibility(mListModuleConfig.id);
        if (mSmartActivity != null) mSmartToolbar.getUpIconWrapper().showFlyoutOrBackIcon(this);
    }

    /**
     * Handle fragment's onActivityCreated event.  This configures the list view.
     *
     * @param savedInstanceState saved view state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onActivityCreated()",
                    savedInstanceState, "---");
        }
        super.onActivityCreated(savedInstanceState);

        // Configure the ListView widget.
        ListView listView = getListView();
        // A transparent cache colour hint plus a null divider of height 0 lets each row draw its
        // own background with no separator lines between rows.
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

    @Override
    public void onDestroyView() {
        // Animate header/footer fragments.
        if (mHeaderFooter != null) mHeaderFooter.animateHeaderFooterExit(mSmartActivity);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "onDestroy()", "---");
        if (mHeaderFooter != null) mHeaderFooter.hideAndRemoveViews();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onCreateOptionsMenu()",
                    menu, inflater, "---");
        }
        // Removes every item already in the menu, so only items added from the superclass call
        // onward remain.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Save the module settings in the parameter bundle.
     *
     * @param outState the bundle in which to save the fragment payload.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onSaveInstanceState()",
                    outState, "---");
        }

        // Stored under the same keys that onAttach reads from the arguments.
        if (outState != null) {
            outState.putString("key_mboId", mMboId);
            outState.putString("key_guid", mSelectedItemGuid);
            outState.putString("key_classificationId", mClassificationId);
            outState.putString("key_contentUrl", mModuleContentUrl);
        }

        super.onSaveInstanceState(outState);
    }

    // OnClickListener interface.
    @Override
    public void onClick(View view) {
        // Only views implementing ViewInterface are forwarded; other clicks, and all clicks when
        // no handler could be built, do nothing.
        if (view instanceof ViewInterface) {
            ViewInterface component = (ViewInterface) view;
            if (mButtonClickHandler != null) {
                mButtonClickHandler.processClick(component, null, null, false);
            }
        }
    }

    @Override
    public boolean isModuleRootFragment() {
        // The view name is filled from the arguments only once; a name already set is kept even if
        // the arguments differ.
        if (TextUtils.isEmpty(mViewName)) {
            Bundle b = getArguments();
            if (b != null) {
                if (b.containsKey("key_view_name")) {
                    mViewName = b.getString("key_view_name");
                }
            }
        }
        return AppUtility.isModuleRootFragmentDefaultImpl(mViewName, mModuleConfigJO);
    }

    /**
     * Reads and validates the module and list view config JSON parsed data.
     *
     * @return true is all data present, false otherwise.
     */
    protected boolean isConfigurationValid() {
        boolean isValid = true;
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "isConfigurationValid()",
                    mMboId, mModuleConfigJO, mViewsConfigData, "---");
        }

        // The checks are ordered, so only the first missing piece is logged; for example with a
        // null module JSON, the views data is never checked.
        if (mMboId == null) {
            isValid = false;
            DebugLog.d("isConfigurationValid(): mMboId=null");
        } else if (mModuleConfigJO == null) {
            isValid = false;
            DebugLog.d("isConfigurationValid(): config json error");
        } else if (mViewsConfigData == null) {
            isValid = false;
            DebugLog.d("isConfigurationValid(): listView config JSON error");
        }
        return isValid;
    }

    /**
     * Fetches the item guids associated with the passed in classification id.
     *
     * @param classificationId the classification id associated with the item.
     *
     * @return an array of item guids
     */
    protected String[] queryAssociatedGuids(String classificationId) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "queryAssociatedGuids()",
                    classificationId, "---");
        }

        // Stays null when the table is empty or missing or the query yields no rows, so callers
        // get null rather than an empty array.
        String[] idAry = null;
        ClassificationToItemsTable ctiTable =
                new ClassificationToItemsTable(mSmartActivity, mMboId);
        if (!ctiTable.isEmptyOrNotExists()) {
            Cursor c = ctiTable.queryByClassificationId(classificationId);
            if (c != null && c.moveToFirst()) {
                ArrayList<String> arrList = new ArrayList<>();
                do {
                    // Reads the itemId column of each row; each id is collected in query order,
                    // duplicates included.
                    String id =
                            c.getString(c.getColumnIndex("itemId"));
                    arrList.add(id);
                    DebugLog.d("queryAssociatedGuids: id=" + id);
                } while (c.moveToNext());
                idAry = new String[arrList.size()];
                idAry = arrList.toArray(idAry);
            }
            // Closes the cursor whether or not it had rows.
            if (c != null) c.close();
        }
        return idAry;
    }

    protected void downloadListContent() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "downloadListContent()",
                    mModuleContentUrl, "---");
        }
        // Start the module specific content download service.
        ContentDownloadService.downloadContentXml(
                mSmartActivity, mModuleContentUrl, mMboId, false);
    }

    /**
     * Empty hook; the swipe-refresh listener calls it, so a subclass that does not override it
     * gets no refresh action.
     */
    public void startLoading() { /* Overridden by derived class */ }

    public void stopLoading() { /* Overridden by derived class */ }

    /**
     * Returns null until onAttach has resolved a module config.
     */
    public String getModuleId() {
        return mListModuleConfig == null ? null : mListModuleConfig.id;
    }

    private void fetchConfigJsonData() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "fetchConfigJsonData()", "---");
        }

        // Falls back to the module id held in the resolved list config when the arguments gave
        // none.
        if (mMboId == null) mMboId = mListModuleConfig.mboId;
        if (AppUtility.isValidString(mMboId)) {
            DebugLog.d("mboId=" + mMboId);
            mModuleConfigJO = ModuleConfigJsonPrefs.getInstance(mSmartActivity).
                    getModuleConfigJsonObject(mMboId);
            // A missing JSON only logs; mConfigJsonData then stays null and onCreate skips the
            // click handler.
            if (mModuleConfigJO == null) {
                DebugLog.d("fetchJsonData: config json error");
            } else {
                mConfigJsonData = new ConfigJsonDCMData(mModuleConfigJO, false);
            }
        }
    }

    protected void addSwipeToRefreshLayout() {
        // The null check keeps repeated calls from wrapping the list more than once.
        if (mSwipeRefreshLayout == null) {
            mSwipeRefreshLayout = new SwipeRefreshLayout(getContext());
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    startLoading();
                }
            });
            // Move the list view from its parent into the SwipeRefreshLayout.
            ListView listView = getListView();
            ((ViewGroup)listView.getParent()).addView(mSwipeRefreshLayout);
            ((ViewGroup)listView.getParent()).removeView(listView);
            // The parent is read twice before the list is removed, because getParent changes after
            // removeView; the list must be detached first since a view can have only one parent.
            // The swipe layout is appended as the parent's last child, not placed at the list's
            // former position.
            mSwipeRefreshLayout.addView(listView);
        }
    }
}
