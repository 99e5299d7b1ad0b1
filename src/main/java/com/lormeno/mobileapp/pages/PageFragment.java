/*
 * Shows one configurable page whose layout comes from a page configuration fetched by a loader.
 * onStart starts the loader when no configuration or components exist yet. onLoadFinished stores
 * the result and posts a message to LoaderHandler, which creates a positioned canvas view and a
 * component fragment for each configured component inside the activity's content container and
 * then fills the action bar. While started, the fragment is registered on the default EventBus,
 * and PageEvent messages drive moving to other pages, refreshes, closing, authentication and
 * button clicks. Content values sent by input components are kept per component id and handed back
 * in LOAD events when that component is shown again.
 */
package com.lormeno.mobileapp.pages;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.SmartFlyoutMenu;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.framework.Component;
import com.lormeno.mobileapp.components.framework.ComponentFactory;
import com.lormeno.mobileapp.components.framework.InputComponent;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPageObj;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.instructions.InstructionalModule;
import com.lormeno.mobileapp.modules.settings.SettingsModule;
import com.lormeno.mobileapp.pages.menu.PageButtonHandler;
import com.lormeno.mobileapp.pages.menu.PageMenuItems;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.optIn.GimbalOptInView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageFragment extends FragmentBase implements LoaderManager.LoaderCallbacks<Object>, Page
{
    /**
     * Shared by the module loader and the authentication module; GO_TO_PAGE_EVENT stores this
     * page's content values in it before another page module is started.
     */
    protected PageModuleStateChangeListener mPageModuleStateChangeListener;

    /**
     * Registration follows onStart and onStop, so page events reach this fragment only while it is
     * started.
     */
    protected EventBus mEventBus = EventBus.getDefault();

    /**
     * Identifies the page by id, URL and data type and, once loaded, holds the parsed
     * configDataPage; the loader's output replaces it, and onSaveInstanceState saves it.
     */
    protected PageConfiguration mPageConfiguration;
    /**
     * Read from the "url_args" argument and passed unchanged into every component fragment's
     * arguments.
     */
    protected ConfigRESTRequestUrlArgs mConfigDataRequestUrlArgs;

    protected RelativeLayout mContainerView;
    /**
     * The activity's view_content layout; component canvases are added here, and clearComponents
     * removes them together with their fragments.
     */
    protected RelativeLayout mComponentContainerView;

    /**
     * Per component id, the content values last sent with GO_TO_PAGE_EVENT by an input component;
     * COMPONENT_SHOWN looks them up, and an id never stored yields null.
     */
    private HashMap<String, ContentValues> mComponentContentValues;
    /**
     * Components created for the current configuration, in configuration order; emptied before
     * each rebuild and searched by getComponent.
     */
    private List<Component> mComponents = new ArrayList<>();

    /**
     * Page values from the "content_values" argument, given to the button handler, the menu helper
     * and every component fragment.
     */
    protected ContentValues mContentValues;

    protected ModuleLoader mModuleLoader;

    /**
     * When true, DISMISS_INPUT leaves the page open instead of closing it.
     */
    protected boolean bFromTabOrFlyout;

    protected String mPageTitle;
    /**
     * Kept from onCreateOptionsMenu so setupMenu can add page items after the components load;
     * while it is null, setupMenu adds nothing.
     */
    private Menu mMenu;

    protected SmartOptionsMenu mSmartOptionsMenu;

    private PageButtonHandler mButtonHandler;

    private PageMenuItems mPageMenu;

    /**
     * Built during field initialisation with the no-argument Handler constructor, so its messages
     * run on the looper of the thread that constructs the fragment.
     */
    protected Handler mLoaderHandler = new LoaderHandler();

    /**
     * Packs the page descriptor into the bundle that onCreate and isModuleRootFragment read. With
     * a null page the bundle is empty, so onCreate builds a configuration whose id, URL and data
     * type are null, and isModuleRootFragment returns false.
     */
    public static PageFragment newInstance(ConfigRESTAppPage appConfigPage, boolean bFromTabOrFlyOut, boolean bIsRootPage)
    {
        DebugLog.method(7, appConfigPage, bFromTabOrFlyOut);

        Bundle args = new Bundle();
        if(appConfigPage != null)
        {
            args.putString("id", appConfigPage.pageId);
            args.putString("page_title", appConfigPage.displayName);
            args.putString("configuration_url", appConfigPage.configUrl);
            args.putString("configuration_data_type", appConfigPage.dataType);

            args.putBoolean("from_tab_or_flyout", bFromTabOrFlyOut);
            args.putBoolean("root_page", bIsRootPage);
        }

        DebugLog.d(args);

        PageFragment page = new PageFragment();
        page.setArguments(args);

        return page;
    }

    @Override
    public void onAttach(Context context)
    {
        DebugLog.method(7, context);

        super.onAttach(context);

        // The options menu, the module loader with its state listener, and the button handler all
        // take the activity; when mSmartActivity is null they stay null.
        if(mSmartActivity != null)
        {
            mSmartOptionsMenu = new SmartOptionsMenu(mSmartActivity);

            mPageModuleStateChangeListener = new PageModuleStateChangeListener(mSmartActivity);
            mModuleLoader = new ModuleLoader(mSmartActivity, mPageModuleStateChangeListener);

            mButtonHandler = new PageButtonHandler(mSmartActivity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DebugLog.method(7, savedInstanceState);

        DebugLog.d();

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        DebugLog.d(args);

        if(args != null)
        {
            mPageTitle = args.getString("page_title");
            bFromTabOrFlyout = args.getBoolean("from_tab_or_flyout", false);

            String id = args.getString("id");
            String configurationUrl = args.getString("configuration_url");
            String dataType = args.getString("configuration_data_type");

            // A PageConfiguration already stored under "configuration_string" is used as it is;
            // otherwise a new one is built from the id, URL and data type strings, and onStart
            // must still load it.
            mPageConfiguration = args.getParcelable("configuration_string");
            if(mPageConfiguration == null)
            {
                mPageConfiguration = new PageConfiguration();
                mPageConfiguration.pageId = id;
                mPageConfiguration.configurationUrl = configurationUrl;
                mPageConfiguration.dataType = dataType;
            }

            DebugLog.d(mPageConfiguration);

            // newInstance puts neither "content_values" nor "url_args", so for pages created there
            // both of these stay null.
            mContentValues = args.getParcelable("content_values");

            mButtonHandler.setPageContentValues(mContentValues);

            mConfigDataRequestUrlArgs = args.getParcelable("url_args");

            DebugLog.d(mContentValues);
        }

        // Configure SmartToolbar instance to show/hide properly
        if(mSmartToolbar != null)
        {
            mSmartToolbar.configToolbar();
            // The toolbar decides visibility from the page id, and this needs mPageConfiguration
            // to be set, which happens only when arguments were present.
            mSmartToolbar.showOrHide(mSmartActivity, mPageConfiguration.pageId);
        }

        // Configure SmartBottomNavigationView instance
        if(mSmartBottomNav != null) {
            mSmartBottomNav.configBottomNavView();
            mSmartBottomNav.showOrHide();
        }

        // Since we'll be managing our own OptionsMenu inflation, we require setHasOptionsMenu
        setHasOptionsMenu(true);

        if(mSmartActivity != null)
        {
            // Clears the activity's user-auth and UDF flags and re-enables the flyout drawer for
            // this page.
            mSmartActivity.setIsUserAuthModule(false);
            mSmartActivity.setIsUDF(false);

            if(mSmartActivity.getFlyoutMenu() != null)
            {
                mSmartActivity.getFlyoutMenu().enableDrawer();
            }
        }

        // Create the page menu items helper
        mPageMenu = new PageMenuItems(mSmartActivity, mSmartOptionsMenu, mContentValues);

        // Starts empty on every onCreate, so values stored by an earlier instance of this fragment
        // are not carried over.
        mComponentContentValues = new HashMap<>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        DebugLog.method(7, outState);

        if(outState != null)
        {
            // Writes the title, configuration and tab-or-flyout flag under the same keys used in
            // the argument bundle.
            outState.putString("page_title", mPageTitle);
            outState.putParcelable("configuration_string", mPageConfiguration);
            outState.putBoolean("from_tab_or_flyout", bFromTabOrFlyout);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DebugLog.method(7, inflater, container, savedInstanceState);

        // Components go into the activity's content view, not into a view of this fragment.
        mComponentContainerView = (RelativeLayout) mSmartActivity.findViewById(R.id.view_content);

        if(mSmartActivity.getFlyoutMenu() != null)
        {
            // Selects the flyout entry whose id matches this page so the drawer shows the current
            // page.
            mSmartActivity.getFlyoutMenu().setSelectedFlyoutModuleId(mPageConfiguration.pageId);
        }

        //
        // return null here - the components are drawn into the activity's
        // content view instead of a view of this fragment
        //

        return null;
    }

    @Override
    public void onStart()
    {
        DebugLog.method(7);

        super.onStart();

        mEventBus.register(this);

        // A load starts only when no parsed configuration or no components exist, so coming back
        // from onStop with components already built does not fetch again.
        if(mPageConfiguration == null
                || mPageConfiguration.configDataPage == null
                || mComponents == null
                || mComponents.size() < 1)
        {
            loadConfiguration();
        }
    }

    @Override
    public void onResume()
    {
        DebugLog.method(7);

        super.onResume();

        if(PermissionUtils.isLocationPermissionsGranted(mSmartActivity))
        {
            // Location setup runs only when location permission is already granted.
            LocationManager.getInstance().setupPermissions();
        }

        setBackground();
        configureModuleContainerSize();

        if(mSmartToolbar != null)
        {
            mSmartToolbar.show();
            // Title and visibility are set again on every resume, since another page may have
            // changed the shared toolbar.
            mSmartToolbar.setToolbarTitle(200, mPageTitle);
        }

        if(mSmartActivity.getSmartApplication().isEnableInstructionModulePref())
        {
            // While the instruction-module preference is on, the instructional fragment is
            // launched on every resume of this page.
            mSmartActivity.launchInstructionalFragment(InstructionalModule.newInstance(mSmartActivity), null, false);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Pairs with the register call in onStart; events posted while the fragment is stopped are
        // not delivered to it.
        mEventBus.unregister(this);
    }

    @Override
    public void onDestroyView()
    {
        SmartNavigationView snv = new SmartNavigationView(mSmartActivity);
        snv.toggleVisibilityWhenNavigationViewVisible();

        // Component fragments and canvases are removed here, while the container reference is
        // still valid.
        clearComponents();

        // Drops the modified marker for this page id from the module config preferences.
        ModuleConfigJsonPrefs.getInstance(mSmartActivity).removeModuleConfigModified(mPageConfiguration.pageId);

        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        if(mComponents != null)
        {
            mComponents.clear();
        }

        super.onDestroy();
    }

    //======================================================================================
    // ACTION BAR
    //======================================================================================

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        DebugLog.method(7, menu, inflater);

        // The menu is stored for setupMenu and handed to the activity before any items are added.
        mMenu = menu;
        mSmartActivity.setOptionsMenu(menu);

        super.onCreateOptionsMenu(menu, inflater);

        // do not add items while the drawer is open
        boolean bAddItemsToActionBar = true;

        SmartFlyoutMenu flyOut = mSmartActivity.getFlyoutMenu();
        if(flyOut != null)
        {
            if(flyOut.isDrawerOpen())
            {
                bAddItemsToActionBar = false;
            }
        }

        if(bAddItemsToActionBar && SmartToolbar.isToolbarActive())
        {
            if (mSmartToolbar != null){
                if (DebugLog.isInDebugMode()) {DebugLog.d("Use ActionBar");}
                mSmartOptionsMenu.addItemsToMenu(menu, 1); // Add menu items to menu
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        if (DebugLog.isInDebugMode()) {DebugLog.d("+++","onPrepareOptionsMenu()",menu,"---");}
        super.onPrepareOptionsMenu(menu);

        if(mSmartActivity != null)
        {
            // The shareable flag is worked out again on every prepare from the page
            // configuration's nav buttons and given to both the activity and the menu item.
            ConfigRESTPageObj configRESTPageObj = PageUtilities.getConfigRESTPageObj(mPageConfiguration);
            boolean isUsingShareable = PageUtilities.hasNavButtonShareable(configRESTPageObj);
            DebugLog.d("showShareable="+isUsingShareable);
            mSmartActivity.setShareableOnDetailView(isUsingShareable);

            mSmartOptionsMenu.showSharableMenuItem(menu, isUsingShareable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Stays true for the home, settings and more cases, so these always report the item as
        // consumed.
        boolean bLoadFragment = true;

        DebugLog.method(7, item);

        switch(item.getItemId())
        {
            case android.R.id.home:
                // toggle the drawer, if active
                SmartFlyoutMenu flyOut = mSmartActivity.getFlyoutMenu();
                // When a flyout exists, home only toggles the drawer and does nothing if the
                // drawer is inactive; the back press below runs only when there is no flyout.
                if(flyOut != null)
                {
                    if(flyOut.isDrawerActive())
                    {
                        if(flyOut.isDrawerOpen())
                        {
                            flyOut.closeDrawer();
                        }
                        else
                        {
                            flyOut.openDrawer();
                        }
                    }
                }
                // otherwise simulate a back press, unless back is blocked
                else if(!mBlockBack || GimbalOptInView.isShowingGimbalOptIn())
                {
                    // A whole back key press is sent as a down event followed by an up event. Back
                    // is then blocked, so a second home tap does not send another one while back
                    // stays blocked, unless the opt-in view is showing.
                    mSmartActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    mSmartActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    setBlockBack(true);
                }

                break;
            case R.id.options_menu_item_global_settings:                   // Action menu, settings, open the settings module

                mSmartActivity.launchModuleContainer(new SettingsModule(), true);

                break;
            case R.id.options_menu_item_more:

                SmartNavigationView snv = new SmartNavigationView(mSmartActivity);
                // The more item shows or hides the navigation view instead of opening a module.
                snv.toggleVisibility();
                break;

            default:
                // if the button handler doesn't consume the item, call the super method
                bLoadFragment = mButtonHandler.processMenuItemClick(item);
                if(!bLoadFragment)
                {
                    bLoadFragment = super.onOptionsItemSelected(item);
                }
                break;
        }

        return bLoadFragment;
    }

    @Override
    public boolean isModuleRootFragment()
    {
        // True only when mViewName is empty and the arguments hold root_page set to true; a
        // missing key or a set view name gives false.
        boolean bIsFragmentRoot = false;

        if(TextUtils.isEmpty(mViewName))
        {
            Bundle args = getArguments();

            if(args != null)
            {
                if(args.containsKey("root_page"))
                {
                    bIsFragmentRoot = args.getBoolean("root_page", false);
                }
            }
        }

        return bIsFragmentRoot;
    }

    /**
     * EventBus calls this on the main thread for each PageEvent posted while the fragment is
     * registered. Events without data are dropped, even types such as REFRESH and DISMISS that
     * never read it.
     */
    public void onEventMainThread(PageEvent event)
    {
        DebugLog.method(7, event, AppUtility.getThreadInfo());

        if(event == null || event.getData() == null)
        {
            return;
        }

        switch(event.type)
        {
            case PageEvent.GO_TO_PAGE_EVENT:

                if(mModuleLoader != null)
                {
                    if(mPageModuleStateChangeListener != null)
                    {
                        PageEvent.PageEventData pd = event.getData();

                        // Only input components have their values remembered. The map key is the
                        // exact id string, while getComponent matches the id ignoring case.
                        Component component = getComponent(pd.mComponentId);
                        if(component instanceof InputComponent)
                        {
                            mComponentContentValues.put(pd.mComponentId, pd.mComponentContentValues);
                        }

                        // In case the page is reloaded via a back press on a sub-module, retain
                        // the appropriate configuration data within the value storing the page contentvalues.
                        mPageModuleStateChangeListener.setContentValues(pd.mPageContentValues, mPageConfiguration.pageId);
                    }

                    // The target page starts even when the state listener is null; in that case no
                    // values are stored first.
                    mModuleLoader.start(event.getData().mPageId, false, false);
                }

                break;
            case PageEvent.REFRESH:
                // The refresh goes out to the components as a ComponentEvent that carries this
                // page's sender id.
                mEventBus.post(new ComponentEvent(getSenderId(), ComponentEvent.REFRESH));
                break;
            case PageEvent.COMPONENT_SHOWN:

                // Example: input component "form1" sent values with GO_TO_PAGE_EVENT; when "form1"
                // is shown again, a LOAD event carries those same values back, while an id never
                // stored gets null values.
                String id = event.getData().mComponentId;
                ContentValues values = mComponentContentValues.get(id);

                ComponentEvent.ComponentEventData cd = new ComponentEvent.ComponentEventData(id, values);
                ComponentEvent componentEvent = new ComponentEvent(getSenderId(), ComponentEvent.LOAD, cd);

                mEventBus.post(componentEvent);

                break;
            case PageEvent.DISMISS:
                // Closing goes through the handler, so the back stack pop runs in a later message
                // and not during event delivery.
                mLoaderHandler.sendEmptyMessage(LoaderHandler.HANDLER_PAGE_HANDLER_CLOSE_MODULE);
                break;
            case PageEvent.AUTHENTICATE_EVENT:

                // Clears the stored OAuth token by committing null before the authentication
                // module is launched.
                AuthenticationManager.commitOAuthToken(mSmartActivity, null);

                AuthenticationManager.launchAuthenticationModule(getActivity(), mPageModuleStateChangeListener);
                break;
            case PageEvent.CLICK_EVENT: {

                // Only PageClickData payloads are handled; any other data under CLICK_EVENT is
                // ignored.
                if (event.getData() instanceof PageEvent.PageClickData)
                {
                    PageEvent.PageClickData pd = (PageEvent.PageClickData)event.getData();

                    if (mButtonHandler != null) {
                        mButtonHandler.processClick(pd.viewInterface, pd.layoutList, null, false);
                    }
                }
                break;
            }
            case PageEvent.DISMISS_INPUT:
                // Pages opened from a tab or the flyout stay open when input is dismissed.
                if(!bFromTabOrFlyout)
                {
                    mLoaderHandler.sendEmptyMessage(LoaderHandler.HANDLER_PAGE_HANDLER_CLOSE_MODULE);
                }
                break;
            default:
                break;
        }
    }

    protected void setupMenu()
    {
        DebugLog.method(7, mPageMenu, mMenu, mPageConfiguration);

        // Needs the menu from onCreateOptionsMenu, the menu helper and a parsed page object; if
        // any of these is missing, no page items are added.
        if(mPageMenu != null && mMenu != null)
        {
            ConfigRESTPageObj pageObj = PageUtilities.getConfigRESTPageObj(mPageConfiguration);
            if(pageObj != null)
            {
                mPageMenu.populateActionBarWithItems(mMenu, mPageConfiguration.pageId, pageObj);
            }
        }
    }

    protected String analyticsTracker()
    {
        DebugLog.method(7);

        // The analytics screen name is the page title, which is null when the arguments held no
        // title.
        return mPageTitle;
    }

    protected void loadConfiguration()
    {
        DebugLog.method(7);

        try
        {
            // Id 0 must match the cases in onCreateLoader and onLoadFinished. initLoader reuses an
            // existing loader with this id, and forceLoad makes it fetch again even if it already
            // holds data. An exception is only logged, which leaves the page without components.
            final int LOADER_ID_PAGE_CONFIGURATION = 0;
            Loader<Object> loader = getLoaderManager().initLoader(LOADER_ID_PAGE_CONFIGURATION, null, this);

            loader.forceLoad();
        }
        catch (Exception ex)
        {
            DebugLog.ex(ex);
        }
    }

    protected boolean setupComponent(int componentId, ConfigRESTComponent configDataComponent)
    {
        DebugLog.method(7, configDataComponent);

        // The size limits are worked out first because both position values are computed relative
        // to them.
        int wLimit = PageUtilities.getComponentWidth(configDataComponent.componentTheme.width);
        int hLimit = PageUtilities.getComponentHeight(configDataComponent.componentTheme.height);

        int posX = PageUtilities.getComponentPositionValue(configDataComponent.componentTheme.positionX, wLimit);
        int posY = PageUtilities.getComponentPositionValue(configDataComponent.componentTheme.positionY, hLimit);

        CanvasViewInterface componentCanvas;
        if(mSmartActivity != null)
        {
            componentCanvas = CanvasViewFactory.getView(mSmartActivity, posX, posY, wLimit, hLimit);
        }
        else
        {
            componentCanvas = CanvasViewFactory.getView(getActivity(), posX, posY, wLimit, hLimit);
        }

        View componentView = componentCanvas.getView();
        // The view id is the component's 1-based index, so loadComponentFragment can place the
        // fragment into this canvas by id, and clearComponents can find it inside the container
        // later.
        componentView.setId(componentId);

        mComponentContainerView.addView(componentView);

        // The canvas is added before the factory runs, so it stays in the container even when no
        // component is returned.
        Component component = ComponentFactory.getComponent(configDataComponent);
        if(component != null)
        {
            // Creates a bundle only when the fragment has none, so argument keys already set on
            // the component are kept next to the page values, URL args and page id.
            Bundle args = component.getFragment().getArguments();
            if(args == null)
            {
                args = new Bundle();
                component.getFragment().setArguments(args);
            }

            args.putParcelable("content_values", mContentValues);
            args.putParcelable("url_args", mConfigDataRequestUrlArgs);
            args.putString("loaded_page_id", mPageConfiguration.pageId);
        }

        if(component != null)
        {
            // Only non-null components are recorded, so getComponent and onDestroy see the same
            // set that received page arguments.
            mComponents.add(component);
        }

        return PageUtilities.loadComponentFragment(getActivity(), componentId, component, configDataComponent);
    }

    protected boolean loadComponents()
    {
        DebugLog.method(7);

        boolean bLoaded = false;
        // Components are rebuilt only for a loaded configuration with at least one component;
        // otherwise nothing is added and false is returned. The spinner is hidden in every case.
        if(mPageConfiguration != null && mPageConfiguration.isLoaded())
        {
            if(mPageConfiguration.configDataPage != null
                    && mPageConfiguration.configDataPage.pageObj != null
                    && mPageConfiguration.configDataPage.pageObj.componentArr != null
                    && mPageConfiguration.configDataPage.pageObj.componentArr.length > 0)
            {
                // Both the component list and the existing fragments and views are cleared first,
                // so a reload replaces the components instead of adding to them.
                mComponents.clear();
                clearComponents();

                int id = 1; // component view ids start at 1
                ConfigRESTComponent[] componentArr = mPageConfiguration.configDataPage.pageObj.componentArr;
                for (ConfigRESTComponent configDataComponent : componentArr)
                {
                    // bLoaded is overwritten on each pass, so the return value reflects only the
                    // last component. Example: with three configured components, views get ids 1,
                    // 2 and 3, and the result comes from the third.
                    bLoaded = setupComponent(id, configDataComponent);
                    id++;
                }
            }
        }
        stopLoading();

        return bLoaded;
    }

    protected void clearComponents()
    {
        DebugLog.method(7);

        if(mComponentContainerView != null)
        {
            // A fragment belongs to this page when its container id resolves to a view inside the
            // component container; all of these are removed in one transaction.
            FragmentManager fragmentManager = mSmartActivity.getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for(Fragment fragment : fragmentManager.getFragments())
            {
                if(mComponentContainerView.findViewById(fragment.getId()) != null)
                {
                    ft.remove(fragment);
                }
            }
            // commitAllowingStateLoss does not throw when the activity has already saved its
            // state, as it can have by the time onDestroyView runs. The views are removed after
            // the fragment removals are queued.
            ft.commitAllowingStateLoss();
            mComponentContainerView.removeAllViews();
        }
    }

    protected void startLoading()
    {
        if(mSmartActivity != null)
        {
            // The spinner is shown when the configuration loader is created and hidden by
            // loadComponents, showError, or any loader result or reset.
            mSmartActivity.showProgressSpinner();
        }
    }

    protected void stopLoading()
    {
        if(mSmartActivity != null)
        {
            mSmartActivity.hideProgressSpinner();
        }
    }

    protected void showError(String message)
    {
        stopLoading();
        AppUtility.showError(getActivity(), message);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args)
    {
        DebugLog.method(5, id, args);

        Loader<Object> loader = null;
        // Only id 0 yields a loader, built from the current configuration; for any other id, null
        // is returned and no spinner is shown.
        switch(id)
        {
            case 0: // Page configuration loader
                loader = new PageConfigurationLoader(getActivity(), mPageConfiguration);
                break;
            default:
                break;
        }

        if(loader != null)
        {
            startLoading();
        }

        DebugLog.method(6, loader);

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object output)
    {
        DebugLog.method(7, loader, output);

        if(loader != null)
        {
            switch(loader.getId())
            {
                case 0:

                    // On success only a message is sent; the components are built and the menu
                    // filled later in the handler, which also hides the spinner. The button
                    // handler gets the page object only when one could be parsed.
                    if(output instanceof PageConfiguration)
                    {
                        mPageConfiguration = (PageConfiguration)output;
                        mLoaderHandler.sendEmptyMessage(LoaderHandler.HANDLER_PAGE_HANDLER_LOAD_COMPONENTS);

                        ConfigRESTPageObj pageObj = PageUtilities.getConfigRESTPageObj(mPageConfiguration);
                        if(pageObj != null)
                        {
                            ConfigRESTPageObj configObj = mPageConfiguration.configDataPage.pageObj;
                            mButtonHandler.setPageConfig(configObj);
                        }
                    }
                    else
                    {
                        // Failed to load saved configuration - invalid configuration data.
                        mLoaderHandler.sendEmptyMessage(LoaderHandler.HANDLER_PAGE_HANDLER_CONFIGURATION_ERROR);
                    }

                    break;
                default:
                    // Results from other loader ids only hide the spinner.
                    stopLoading();
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader)
    {
        DebugLog.method(7, loader);

        // The spinner is always hidden; an error is shown only for the configuration loader, and
        // only while it is still started.
        stopLoading();
        if(loader != null && loader.isStarted())
        {
            switch(loader.getId())
            {
                case 0:
                    showError("Page Loading Error");
                    break;
                default:
                    break;
            }
        }
    }

    private String getSenderId()
    {
        // Falls back to "PAGE" when there is no configuration, so component events always carry a
        // sender id.
        return (mPageConfiguration != null) ? mPageConfiguration.pageId : "PAGE";
    }

    private Component getComponent(String id)
    {
        // Null or empty ids give null. Matching ignores case and skips null entries, and when
        // several components share an id, the last one in the list is returned.
        Component component = null;
        if(!TextUtils.isEmpty(id))
        {
            if(mComponents != null)
            {
                for(Component c : mComponents)
                {
                    if(c != null)
                    {
                        if(id.equalsIgnoreCase(c.getComponentId()))
                        {
                            component = c;
                        }
                    }
                }
            }
        }

        return component;
    }

    /**
     * Runs page work queued by the loader callbacks and page events.
     */
    private class LoaderHandler extends Handler
    {
        private final static int HANDLER_PAGE_HANDLER_LOAD_COMPONENTS = 0;
        private final static int HANDLER_PAGE_HANDLER_CONFIGURATION_ERROR = 1;
        private final static int HANDLER_PAGE_HANDLER_CLOSE_MODULE = 2;

        @Override
        public void handleMessage(Message msg)
        {
            DebugLog.method(7, msg);
            // Drops further queued messages of the same kind, so several identical requests queued
            // together run only once.
            removeMessages(msg.what);
            switch(msg.what)
            {
                case HANDLER_PAGE_HANDLER_LOAD_COMPONENTS:
                    loadComponents();
                    // The menu is filled after the components load, so it uses the configuration
                    // that has just been stored.
                    setupMenu();
                    break;
                case HANDLER_PAGE_HANDLER_CONFIGURATION_ERROR:
                    showError("Error Loading Configuration");
                    break;
                case HANDLER_PAGE_HANDLER_CLOSE_MODULE:
                    if(mSmartActivity != null)
                    {
                        // Closes the page by popping the back stack at once; nothing happens when
                        // there is no activity.
                        mSmartActivity.smartPopBackStackImmediate(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only when tracking is on, it gathers the screen name from analyticsTracker, the page type
     * from the first configured component and the page id.
     */
    protected void logViewAnalytics(ConfigRESTPageObj pageObj){

        if (mTrackAnalytics) {
            String screenName = analyticsTracker();

            String pageType = null;
            if (pageObj != null) {
                pageType = pageObj.componentArr[0].componentType;
            }

            String pageId = mPageConfiguration.pageId;

            if (mSmartActivity != null && !TextUtils.isEmpty(screenName) && !TextUtils.isEmpty(pageType) && !TextUtils.isEmpty(pageId)) {
            }
        }
    }

    @Override
    protected void logAnalytics(){
        if (mTrackAnalytics) {
            // Records a module view under the name "Pages" together with this page's id.
            AnalyticsTrackService.trackModule(mSmartActivity, "Pages", mPageConfiguration.pageId);
        }
    }
}
