/*
 * A list screen that fills itself from a configured REST load action, pages through results and
 * runs configured click, delete and dismiss actions on its rows. A LOAD event sets the load
 * action, then loadData starts a loader built from mComponentData. onLoadFinished passes a
 * successful result to bindData, which stores the rows and the next-page URL and tells
 * PaginationListView whether more pages exist; scrolling then calls onLoadMoreItems.
 * mComponentData is shared state: actions write the action to run into it, and bindData replaces
 * it with the loader's result. setConfiguration must run before onCreate, because onCreate and
 * onStart read the configuration; events are received only between onStart and onStop.
 */
package com.lormeno.mobileapp.components.framework;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonArray;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionSequence;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;
import com.lormeno.mobileapp.modules.lists.ListFragmentBase;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.PaginationListView;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ListComponent extends ListFragmentBase
        implements DialogInterface.OnClickListener, LoaderManager.LoaderCallbacks<Object>, Component, PaginationListView.PaginationListener {

    /**
     * Shared default bus; this fragment both posts page and component events and receives
     * ComponentEvents on it.
     */
    protected EventBus mEventBus = EventBus.getDefault();

    protected ConfigRESTComponent mConfigurationDataComponent;
    protected BaseListAdapter mAdapter;
    protected PaginationListView mPaginationListView;
    protected ConfigRESTAction mLoadDataAction;
    /**
     * Values from the "content_values" argument, copied back into mComponentData.pageContentValues
     * each time setupLoadAction runs.
     */
    protected ContentValues mLoadContentValues;
    /**
     * Resolved lazily on the first long press. onLoadFinished recognises a delete result by
     * comparing its action to this exact reference.
     */
    protected ConfigRESTAction mDeleteDataAction;
    protected ComponentData mComponentData;
    protected AlertDialog mDeleteAlert;
    protected View mEmptyView;
    protected View mSelectedView;
    /**
     * Row chosen by the last long press; getContentValues reads it, and it stays 0 until a long
     * press happens.
     */
    protected int mSelectedPosition;
    /**
     * Rows of the most recently loaded page; when this is null or empty, showEmptyView fades to
     * the empty view.
     */
    protected List<RESTHttpResponseFromJsonObject> mListIemMapperArrayList;
    /**
     * URL of the next page; an empty value means there are no more pages to request.
     */
    protected String mNextPageUrl;
    /**
     * Records which of the list and empty views is visible, so each cross-fade runs only when the
     * visible view actually changes.
     */
    protected boolean bComponentViewShowing = true;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Module id from the "loaded_page_id" argument, used in onStart to restore the module and
     * choose the toolbar icon.
     */
    private String mLoadedPageId;

    public static Component newInstance() {

        DebugLog.method(7);

        // An empty Bundle is still attached, so onCreate takes its arguments branch; missing keys
        // read back as null.
        Bundle args = new Bundle();
        DebugLog.d(args);

        ListComponent fragment = new ListComponent();
        fragment.setArguments(args);

        return fragment;
    }

    public void setConfiguration(ConfigRESTComponent configDataComponent) {

        DebugLog.method(7, configDataComponent);

        this.mConfigurationDataComponent = configDataComponent;
    }

    public Fragment getFragment() {

        return this;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // The activity reference may be unset this early, so the options-menu refresh is skipped
        // in that case.
        if (mSmartActivity != null) {
            mSmartActivity.supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        DebugLog.method(7, savedInstanceState);

        super.onCreate(savedInstanceState);

        // A new ComponentData is made for each creation; it carries the action, content values and
        // URL arguments that the loader reads.
        mComponentData = new ComponentData();

        // load any saved data, if any
        Bundle bundle = getArguments();

        DebugLog.d(bundle);

        if (bundle != null) {
            mLoadContentValues = bundle.getParcelable("content_values");
            mComponentData.pageContentValues = mLoadContentValues;
            mComponentData.configDataRequestUrlArgs =
                    (ConfigRESTRequestUrlArgs) bundle.getParcelable("url_args");
            mLoadedPageId = bundle.getString("loaded_page_id");
        }

        // No null check is made here, so a configuration must already be set; onStart dereferences
        // it.
        mComponentData.configDataComponent = mConfigurationDataComponent;

        mAdapter = new ListAdapter(this, mConfigurationDataComponent);
        setListAdapter(mAdapter);
    }

    public void onActivityCreated(Bundle savedInstanceState) {

        DebugLog.method(7, savedInstanceState);

        super.onActivityCreated(savedInstanceState);

        ListView lv = getListView();
        // A zero colour is transparent, so the list draws no cache tint, no dividers and no
        // background of its own.
        lv.setCacheColorHint(0);
        lv.setDivider(null);
        lv.setDividerHeight(0);
        lv.setBackgroundColor(0);
    }

    @Override
    public void onStart() {

        DebugLog.method(7);

        super.onStart();

        setToolbarBottomNavViewVisibility(mComponentData.configDataComponent.componentId);

        String ID = mConfigurationDataComponent.componentId;
        DebugLog.d(">>> ID=" + ID, "type=" + mConfigurationDataComponent.componentType);

        // Only pages opened with a loaded page id restore their module and choose between the
        // flyout icon and the up icon.
        if (!TextUtils.isEmpty(mLoadedPageId)) {

            LaunchedModules.getInstance().restoreCurrentModule(mLoadedPageId);

            // Choose between the flyout icon and the up icon
            UpIconWrapper upIconWrapper = mSmartToolbar.getUpIconWrapper();

            if (LaunchedModules.getInstance().isModuleFromFlyoutOrBottomNav(mLoadedPageId)) {
                upIconWrapper.showFlyoutIcon(true);
            } else {
                upIconWrapper.showUpIcon();
            }
        }

        // Registration is paired with unregister in onStop, so ComponentEvents reach this fragment
        // only while it is started.
        mEventBus.register(this);
        mEventBus.post(new PageEvent(getComponentId(), PageEvent.COMPONENT_SHOWN,
                new PageEvent.PageEventData(getComponentId())));
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onStop() {

        DebugLog.method(7);

        mEventBus.unregister(this);

        super.onStop();
    }

    @Override
    public void onDestroy() {

        DebugLog.method(7);

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        DebugLog.method(7, outState);

        if (outState != null) {

            DebugLog.d(outState);
        }

        super.onSaveInstanceState(outState);
    }

    public void onListItemClick(ListView l, View v, int position, long id) {

        DebugLog.method(7, position, id, l, v);

        if (mConfigurationDataComponent != null && mConfigurationDataComponent.actionTriggers != null) {

            ConfigRESTActionSequence configActionSequence = mConfigurationDataComponent.actionTriggers.getActionSequence("CLICK");

            if (configActionSequence != null) {
                // Only the first action of the sequence is used
                mComponentData.configDataAction = configActionSequence.actions[0];

                // A null row list means nothing has loaded yet, so the click is ignored.
                if (position >= 0 && mListIemMapperArrayList != null) {

                    RESTHttpResponseFromJsonObject listIemMapper = (RESTHttpResponseFromJsonObject) getListAdapter().getItem(position);

                    if (listIemMapper != null) {

                        // The clicked row's fields become the values that goToPage carries to the
                        // next page.
                        mComponentData.componentContentValues = listIemMapper.getFieldsContentValues();

                        DebugLog.d(mComponentData.componentContentValues);

                        ComponentUtilities.goToPage(mComponentData, mEventBus);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pagination_list_layout, container, false);

        FrameLayout frameLayout = null;

        if (view != null) {
            frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
            mPaginationListView = (PaginationListView) view.findViewById(android.R.id.list);
            // Scrolling near the end of the list calls back into onLoadMoreItems.
            mPaginationListView.setPaginationListener(this);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            // Pull-to-refresh clears the list and loads again from the first page.
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            reloadData();
                        }
                    }
            );
        }

        ComponentUtilities.setupComponentTheme(view, mComponentData);

        // create the empty view
        mEmptyView = ComponentUtilities.createEmptyView(mSmartActivity, frameLayout, null, mPaginationListView.getWidth(), mPaginationListView.getHeight(), mComponentData);

        return view;
    }

    /**
     * The greenrobot EventBus calls this on the main thread for each posted ComponentEvent while
     * the fragment is registered.
     */
    public void onEventMainThread(ComponentEvent event) {

        DebugLog.method(7, event, AppUtility.getThreadInfo());

        if (event != null) {

            switch (event.type) {

                case ComponentEvent.LOAD:
                    // ONLY process if mComponentData has been initialized
                    if (mComponentData != null) {

                        // The load action is reset before the target check, so a LOAD addressed to
                        // another component still resets it here.
                        setupLoadAction();

                        // processEvent decides whether the event targets this component; only then
                        // is data requested.
                        if (ComponentUtilities.processEvent(event, getComponentId())) {

                            loadData();
                        }
                    }
                    break;
                case ComponentEvent.REFRESH:
                    // REFRESH goes through no target check, so any refresh event reloads this
                    // list.
                    reloadData();
                    break;
                case ComponentEvent.CONTENT_VALUES:
                    // ONLY process if mComponentData has been initialized
                    if (mComponentData != null) {

                        if (ComponentUtilities.processEvent(event, getComponentId())) {

                            ContentValues contentValues = getContentValues();

                            ComponentEvent.ComponentEventData componentEventData =
                                    new ComponentEvent.ComponentEventData(event.senderId, contentValues);
                            ComponentEvent componentEvent = new ComponentEvent(getComponentId(), ComponentEvent.CONTENT_VALUES, componentEventData);

                            // reply with the selected item's values
                            mEventBus.post(componentEvent);

                        }
                    }
                    break;
            }
        }
    }

    @Override
    public View getCanvas() {
        // canvas is not used by ListView... return null
        return null;
    }

    /**
     * Resolves the configured load action and keeps a copy in mLoadDataAction, so later page
     * requests are built from the original action even after configDataAction changes.
     */
    private void setupLoadAction() {

        if (mComponentData != null) {

            // init components elements
            mComponentData.configDataAction = ComponentUtilities.getLoadConfigDataAction(mComponentData.configDataComponent);
            mLoadDataAction = mComponentData.configDataAction;

            // use preloaded values, if any
            mComponentData.pageContentValues = mLoadContentValues;
            mLoadDataAction = mComponentData.configDataAction;
        }
    }

    /**
     * Reads the row at mSelectedPosition, so it returns row 0 if no long press has happened, and
     * null when the adapter returns no item.
     */
    public ContentValues getContentValues() {

        ContentValues contentValues = null;

        RESTHttpResponseFromJsonObject listIemMapper = (RESTHttpResponseFromJsonObject) getListAdapter().getItem(mSelectedPosition);

        if (listIemMapper != null) {
            contentValues = listIemMapper.getFieldsContentValues();
        }

        return contentValues;
    }

    /**
     * Always returns null.
     */
    public ContentValues getArgumentContentValues() {

        return null;
    }

    public void reset() {
    }

    /**
     * Derived from mComponentData, which bindData replaces, so the id comes from whichever data
     * object is current.
     */
    public String getComponentId() {
        return ComponentUtilities.getComponentId(mComponentData);
    }

    public void startLoading() {

        // While the swipe indicator is already spinning, the activity spinner is not shown as
        // well.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSmartActivity.showProgressSpinner();
        }
    }

    public void stopLoading() {

        // Ends whichever indicator is active: the swipe animation if refreshing, otherwise the
        // activity spinner.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSmartActivity.hideProgressSpinner();
        }
        else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    // call this method when done with list control to toggle the display between the
    // list and empty views
    public void showEmptyView() {

        // Fades only when there are no rows and the list is still visible; clearing the flag stops
        // repeated fades on later empty loads.
        if ((mListIemMapperArrayList == null || mListIemMapperArrayList.size() < 1) && bComponentViewShowing) {

            if (mEmptyView != null) {

                AnimationUtilities.crossFade(mEmptyView, mPaginationListView);

                bComponentViewShowing = false;
            }
        }
    }

    // call this method when done with list control to toggle the display between the
    // list and empty views
    public void showComponentView() {

        // Reverses showEmptyView, and only when the empty view is showing.
        if (!bComponentViewShowing) {

            if (mEmptyView != null) {

                AnimationUtilities.crossFade(mPaginationListView, mEmptyView);

                bComponentViewShowing = true;
            }
        }
    }

    protected void dismissPage() {

        ComponentUtilities.dismissPage(mEventBus, getComponentId(), false);
    }

    /**
     * Runs the action configured for a button type, using the given triggers or, when none are
     * passed, the component's own triggers.
     */
    public void performClickAction(ComponentConstants.ComponentType buttonType, ConfigRESTActionTriggers actionTriggers) {

        DebugLog.method(7, buttonType, actionTriggers);

        ConfigRESTActionTriggers configActionTriggers = actionTriggers;

        // if no actionTriggers were passed in, use the component's actionTriggers
        if (mConfigurationDataComponent != null && configActionTriggers == null) {
            configActionTriggers = mConfigurationDataComponent.actionTriggers;
        }

        if (configActionTriggers != null) {

            ConfigRESTAction configDataAction = ComponentUtilities.getClickAction(buttonType, configActionTriggers);

            if (configDataAction != null) {

                mComponentData.configDataAction = configDataAction;
                // Every action type carries the selected row's values, read through
                // getContentValues.
                mComponentData.componentContentValues = getContentValues();

                DebugLog.d(mComponentData);

                switch (configDataAction.actionType) {

                    // GOTO
                    case "GOTO":
                        ComponentUtilities.goToPage(mComponentData, mEventBus);
                        break;

                    case "REST":
                    case "SUBMIT":
                        loadData();
                        break;

                    case "DELETE":
                        // Swaps in the delete action, so that onLoadFinished's reference check
                        // treats the result as a delete.
                        mComponentData.configDataAction = mDeleteDataAction;
                        loadData();
                        break;

                    // DISMISS
                    case "DISMISS":
                        dismissPage();
                        break;
                }
            }
        }
    }

    /**
     * The action to run must already be in mComponentData, since onCreateLoader builds the loader
     * from it.
     */
    public void loadData() {

        DebugLog.method(7);

        // init, in case we are not called from onLoadMoreItems()
        mNextPageUrl = "";

        Loader<Object> loader = getLoaderManager().initLoader(Component.DATA_LOADER, null, this);
        // force a fresh load rather than relying on cached data
        loader.forceLoad();
    }

    /**
     * Restarts from the first page: clears the rows, re-resolves the load action, then loads.
     */
    private void reloadData() {

        DebugLog.method(7);

        if (mComponentData != null) {
            clearData();
            setupLoadAction();
            loadData();
        }
    }

    private void clearData() {

        // bindData replaces mComponentData with the loader's result, so the configuration is put
        // back before the next load.
        mComponentData.configDataComponent = mConfigurationDataComponent;

        if (mAdapter != null) {
            mAdapter.removeAllItems();
        }

        // Pagination is switched back on, so a fresh first page can request further pages again.
        mPaginationListView.setHasMoreItems(true);
        mNextPageUrl = "";
    }

    /**
     * Called by PaginationListView when the user nears the end of the list. Example: the first
     * page returns next URL X; bindData stores X; scrolling builds a page action for X from
     * mLoadDataAction and loads it; bindData then stores the following URL, or "" to stop.
     */
    @Override
    public void onLoadMoreItems() {

        DebugLog.method(7, mNextPageUrl);

        // An empty next URL means the last page was reached, so nothing is requested.
        if (!TextUtils.isEmpty(mNextPageUrl)) {

            if (mComponentData != null) {
                mComponentData.configDataAction = ComponentUtilities.getPaginationConfigDataAction(mLoadDataAction, mNextPageUrl);
            }

            startLoading();

            loadData();
        }
    }

    /**
     * Ends any indicator, shows the load error, tells the list that loading finished with no more
     * pages, and may switch to the empty view.
     */
    protected void dataLoadError() {

        DebugLog.method(7);

        stopLoading();
        AppUtility.showError(mSmartActivity, R.string.rest_data_load_error);
        mPaginationListView.onFinishLoading(false, mListIemMapperArrayList);

        showEmptyView();
    }

    protected void bindData(int loader, ComponentData otherData) {

        DebugLog.method(7, otherData);

        // From here on, mComponentData is the loader's result, and later actions read from it.
        mComponentData = otherData;

        showComponentView();

        if (ComponentUtilities.isSuccessfulTransaction(mComponentData)) {

            // Only a JSON-array response yields rows and a next URL; other payloads end pagination
            // and keep the previous rows.
            if (mComponentData.dataObject instanceof RESTHttpResponseFromJsonArray) {

                RESTHttpResponseFromJsonArray restHttpResponseInJsonArray =
                        (RESTHttpResponseFromJsonArray) mComponentData.dataObject;
                mListIemMapperArrayList = restHttpResponseInJsonArray.getResponseFromJsonArray();
                mNextPageUrl = restHttpResponseInJsonArray.getNextPaginationUrl();
            } else {
                // TODO The JSON is not an array.  Should we force an error, or
                // only treat as an error if data request was supposed to return data?
                mNextPageUrl = "";
            }

        } else {

            switch (loader) {

                // get more data
                case 1:
                    mNextPageUrl = "";
                    break;

                default:
                    dataLoadError();
                    return;
            }
        }

        showEmptyView();

        // tell PaginationListView to persist data and load more items, if any
        DebugLog.d(mNextPageUrl);
        // More pages are requested only when the response supplied a non-empty next URL.
        mPaginationListView.onFinishLoading(!TextUtils.isEmpty(mNextPageUrl) ? true : false, mListIemMapperArrayList);
    }


    public Loader<Object> onCreateLoader(int id, Bundle args) {

        // Runs only when no loader with this id exists; the loader captures mComponentData at that
        // point.
        return ComponentUtilities.getDataLoader(this, id, mComponentData);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {

        DebugLog.method(7, loader, data);

        if (loader != null) {

            int loaderId = loader.getId();

            // Indicators are stopped for every finished loader, whatever its id.
            stopLoading();

            switch (loaderId) {

                case 0:
                case 1:

                    // Loader 0 is destroyed, so the next loadData has to create a new loader from
                    // the current mComponentData.
                    getLoaderManager().destroyLoader(0);

                    if (data instanceof ComponentData) {

                        ComponentData otherData = (ComponentData) data;
                        // A delete result is recognised by reference equality between its action
                        // and mDeleteDataAction; a successful delete reloads the whole list.
                        if (otherData.configDataComponent != null && mDeleteDataAction == otherData.configDataAction) {

                            if (otherData.error == null) {
                                reloadData();
                            } else {
                                // handle errors
                                if (!ComponentUtilities.handleAuthenticationError(mSmartActivity, mComponentData, mEventBus)) {
                                    // Show standard error alerts
                                    ResponseCodeHandler.processResponseStatusCode(getActivity(), otherData.error.errorCode);
                                }
                            }
                        } else {

                            // Non-delete results are bound on success; on failure, authentication
                            // handling gets the first chance.
                            if (ComponentUtilities.isSuccessfulTransaction(otherData)) {
                                bindData(loaderId, otherData);
                            } else {

                                // handle errors
                                if (!ComponentUtilities.handleAuthenticationError(mSmartActivity, otherData, mEventBus)) {


                                    // A status-code alert appears only when the current data holds
                                    // an error that is not a NumberFormatException; otherwise the
                                    // list just ends pagination and may show the empty view.
                                    if (mComponentData != null && mComponentData.error != null && !(mComponentData.error.errorException instanceof NumberFormatException)) {

                                        // Show standard error alerts
                                        ResponseCodeHandler.processResponseStatusCode(getActivity(), otherData.error.errorCode);

                                    } else {

                                        mPaginationListView.onFinishLoading(false, mListIemMapperArrayList);

                                        showEmptyView();
                                    }
                                }
                            }
                        }
                    } else {
                        // A result that is not a ComponentData is treated as a load error.
                        dataLoadError();
                    }
                    break;
            }
        }
    }

    @Override
    public void processDeleteAction() {
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

        DebugLog.method(7, loader);

        stopLoading();

        // Only a started loader with id 0 reports an error when reset; indicators are stopped in
        // every case.
        if (loader != null && loader.isStarted()) {

            int loaderId = loader.getId();
            switch (loaderId) {

                case 0:
                    dataLoadError();
                    break;
            }
        }
    }

    public void onListItemLongPress(ListView parentList, View v, int itemPosition, int id) {

        DebugLog.method(7, parentList, v, itemPosition, id);

        // With no delete action in the configuration, a long press does nothing.
        if (mDeleteDataAction == null) {
            // look up the REST delete action from the component configuration
            mDeleteDataAction = ComponentUtilities.getDeleteConfigDataAction(mConfigurationDataComponent, "REST");
        }

        if (mDeleteDataAction != null) {

            // The selection is stored before the dialog opens, so a confirmed delete reads this
            // row's values.
            mSelectedView = v;
            mSelectedPosition = itemPosition;
            showDeleteAlert();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        DebugLog.method(7, which);

        // The same listener serves both buttons; the dialog is closed first, and only the positive
        // button goes on to delete.
        mDeleteAlert.dismiss();

        if (which == DialogInterface.BUTTON_POSITIVE) {

            if (mDeleteDataAction != null) {

                // Passing null triggers makes performClickAction use the component's own triggers.
                performClickAction(ComponentConstants.ComponentType.btn_rest_delete, null);
            }
        }
    }

    public void showDeleteAlert() {

        DebugLog.method(7);

        AlertDialog.Builder builder = new AlertDialog.Builder(mSmartActivity);

        builder.setIcon(R.drawable.ic_question)
                .setTitle(R.string.Confirm)
                .setMessage(R.string.Delete_this_item)
                .setCancelable(true)
                .setPositiveButton(R.string.OK, this)
                .setNegativeButton(R.string.Cancel, this);

        // A new dialog is built for each long press and kept in mDeleteAlert so that onClick can
        // dismiss it.
        mDeleteAlert = builder.create();
        mDeleteAlert.show();
    }
}
