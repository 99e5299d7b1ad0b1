/*
 * Base fragment for configuration-driven components that load data through a loader and react to
 * bus events. setConfiguration must run before onCreate, because onCreate copies the configuration
 * into a new ComponentData along with the page values, URL arguments and page id from the fragment
 * arguments. onCreateView builds the canvas from that data and places it in a frame alongside an
 * empty view. Between onStart and onStop the fragment is registered on the default EventBus.
 * Events and clicks store an action in ComponentData and call loadData. onLoadFinished then hands
 * the result to bindData or to action handling that may dismiss the page.
 */
package com.lormeno.mobileapp.components.framework;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import de.greenrobot.event.EventBus;

/* Base fragment for the components created by ComponentFactory.
 */
public abstract class BaseComponent extends Fragment implements LoaderManager.LoaderCallbacks< Object >, View.OnClickListener, Component
{

    /* Class Variables
    ============================================================================================================ */
    protected SmartModuleActivity mSmartActivity;
    /**
     * Request state shared with the loader: each action handler overwrites configDataAction and
     * componentContentValues just before loadData, so the loader always sees the latest action.
     */
    protected ComponentData mComponentData;
    protected ConfigRESTComponent mComponentConfig;
    /**
     * Process-wide default bus; this fragment receives events only between registerSticky in
     * onStart and unregister in onStop.
     */
    protected EventBus mEventBus = EventBus.getDefault();
    /**
     * Source of this component's field values; while it is null, getContentValues returns null and
     * showEmptyView is allowed to switch to the empty view.
     */
    protected RESTHttpResponseFromJsonObject mItemMapper;

    /**
     * Read from the "loaded_page_id" argument; when non-empty it selects the toolbar icon in
     * onStart and is passed to the canvas factory.
     */
    private String mLoadedPageId;

    protected FrameLayout mFrameLayout;
    protected View mComponentView;
    protected CanvasViewInterface mCanvasView;
    /**
     * Pixel size computed in createContainerView and reused for the empty view, so it stays 0 when
     * there is no configuration.
     */
    protected int mWidth;
    protected int mHeight;

    protected View mProgressView;
    protected View mEmptyView;
    /**
     * Tracks which of the canvas and empty view is visible, so a cross-fade runs only when
     * visibility actually changes.
     */
    protected boolean bComponentViewShowing = true;




    /* Interface Methods
    ============================================================================================================ */
    public Fragment getFragment()
    {
        return this;
    }


    /**
     * Must be called before onCreate; otherwise the ComponentData built there gets a null
     * configDataComponent.
     */
    @Override
    public void setConfiguration( ConfigRESTComponent configDataComponent )
    {
        DebugLog.method(7, configDataComponent);

        mComponentConfig = configDataComponent;
    }


    @Override
    public void onAttach( Context context )
    {
        DebugLog.method( 7, context );

        super.onAttach( context );

        // Only a SmartModuleActivity host is kept; with any other host mSmartActivity stays null
        // for the spinner, toolbar and error calls below.
        if( context instanceof SmartModuleActivity )
        {
            mSmartActivity = (SmartModuleActivity)context;

            mSmartActivity.supportInvalidateOptionsMenu();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DebugLog.method(7, savedInstanceState);

        super.onCreate(savedInstanceState);

        // A new ComponentData is built on every onCreate, so any action stored in the previous one
        // is dropped.
        mComponentData = new ComponentData();
        mComponentData.configDataComponent = mComponentConfig;

        // Keys "content_values" and "url_args" fill the page values and URL arguments used by the
        // canvas and the loader; with no arguments, both remain null.
        Bundle args = getArguments();
        if( args != null )
        {
            mComponentData.pageContentValues = args.getParcelable( "content_values" );
            mComponentData.configDataRequestUrlArgs = args.getParcelable( "url_args" );
            mLoadedPageId = args.getString("loaded_page_id");
        }

        DebugLog.d(mComponentData.pageContentValues);
        DebugLog.d(mComponentData.configDataRequestUrlArgs);
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.component_layout, null );

        mFrameLayout = (FrameLayout) view.findViewById( R.id.frameLayout );

        // Runs after onCreate, so pageContentValues is available; it also sets mWidth and mHeight,
        // which the empty view needs below.
        mComponentView = createContainerView( inflater, container, savedInstanceState, mComponentView );
        if (mComponentView != null)
        {
            ComponentUtilities.setupComponentTheme(mComponentView, mComponentData);
            mFrameLayout.addView(mComponentView);
        }

        // Must follow createContainerView, since it reads the dimensions that call computed.
        mEmptyView = ComponentUtilities.createEmptyView( mSmartActivity, mFrameLayout, this, mWidth, mHeight, mComponentData );

        return view;
    }


    @Override
    public void onStart()
    {
        super.onStart();

        // The toolbar icon is only changed when a page id was passed: the flyout icon for modules
        // opened from the flyout or bottom navigation, otherwise the up icon.
        if( !TextUtils.isEmpty( mLoadedPageId ) )
        {
            UpIconWrapper upIconWrapper = mSmartActivity.getSmartToolbar().getUpIconWrapper();
            if( LaunchedModules.getInstance().isModuleFromFlyoutOrBottomNav( mLoadedPageId ) )
                upIconWrapper.showFlyoutIcon( true );
            else
                upIconWrapper.showUpIcon();
        }

        // Sticky registration also delivers any sticky events already posted to the bus, so an
        // event sent before this fragment started still reaches it.
        mEventBus.registerSticky( this );
        // Announces that this component is on screen, tagged with its own id as both sender and
        // payload.
        mEventBus.post( new PageEvent( getComponentId(), PageEvent.COMPONENT_SHOWN, new PageEvent.PageEventData(getComponentId())) );
    }


    @Override
    public void onStop()
    {
        mEventBus.unregister( this );

        super.onStop();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    /**
     * Every case except DISMISS first requires ComponentUtilities.processEvent to accept the event
     * for this component's id; DISMISS acts on any event of that type.
     */
    @Override
    public void onEventMainThread(ComponentEvent  event)
    {
        DebugLog.method( 7, event, AppUtility.getThreadInfo() );

        if( event != null )
        {
            switch( event.type )
            {
                case ComponentEvent.LOAD://LOAD action
                {
                    if( mComponentData != null )
                    {
                        // The load action is assigned before the processEvent check, so
                        // configDataAction is replaced even when the event is not accepted.
                        mComponentData.configDataAction = ComponentUtilities.getLoadConfigDataAction(mComponentData.configDataComponent);
                        if( ComponentUtilities.processEvent( event, getComponentId() ) )
                            loadData();
                    }
                    break;
                }

                case ComponentEvent.DELETE://DELETE action
                {
                    if( mComponentData != null && ComponentUtilities.processEvent( event, getComponentId() ) )
                        processDeleteAction();
                    break;
                }

                case ComponentEvent.SUBMIT://SUBMIT action
                {
                    if( mComponentData != null && ComponentUtilities.processEvent( event, getComponentId() ) )
                    {
                        // A submit event is ignored when the configuration has no submit action.
                        final ConfigRESTAction action = ComponentUtilities.getSubmitConfigDataAction(mComponentConfig);
                        if( action != null )
                        {
                            mComponentData.configDataAction = action;
                            // Values are captured before the required-field check, so they are
                            // stored even when the submit is refused.
                            mComponentData.componentContentValues = getContentValues();

                            if( mCanvasView.requiredFieldsReady() )
                                loadData();
                            else
                                AppUtility.showError(mSmartActivity, R.string.Please_fill_all_fields);
                        }
                    }
                    break;
                }
                case ComponentEvent.CONTENT_VALUES://GOTO action: reply to the sender with this component's values
                {
                    // Only answers when the event payload is a ConfigRESTAction, which becomes
                    // this component's current action.
                    if( mComponentData != null && ComponentUtilities.processEvent( event, getComponentId() ) && event.getData().object instanceof ConfigRESTAction )
                    {
                        mComponentData.configDataAction = (ConfigRESTAction)event.getData().object;

                        ContentValues cv = getContentValues();

                        ComponentEvent.ComponentEventData componentEventData = new ComponentEvent.ComponentEventData(event.senderId, cv);

                        // The reply uses the same CONTENT_VALUES type, with this component as
                        // sender and the original sender id inside the data.
                        ComponentEvent componentEvent = new ComponentEvent( getComponentId(), ComponentEvent.CONTENT_VALUES, componentEventData);
                        mEventBus.post( componentEvent );
                    }
                    break;
                }
                case ComponentEvent.RESET://RESET action
                {
                    if( mComponentData != null && ComponentUtilities.processEvent( event, getComponentId() ) )
                        reset();
                    break;
                }
                case ComponentEvent.DISMISS://DISMISS action
                {
                    dismissPage();
                    break;
                }
            }
        }
    }


    //Returns the disabled transition animation while the disable flag is set.
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return AnimationUtilities.sDisableFragmentAnimations ? AnimationUtilities.disableTransitionAnimation() : super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Looks up the configured "DELETE" action, stores it with the current values, and loads; it
     * does nothing when no such action exists.
     */
    public void processDeleteAction()
    {
        final ConfigRESTAction action = ComponentUtilities.getDeleteConfigDataAction(mComponentConfig, "DELETE" );
        if( action != null )
        {
            mComponentData.configDataAction = action;
            mComponentData.componentContentValues = getContentValues();

            loadData();
        }
    }

    @Override
    public String getComponentId()
    {
        return ComponentUtilities.getComponentId( mComponentData );
    }


    @Override
    public void startLoading()
    {
        mSmartActivity.showProgressSpinner();
    }


    @Override
    public void stopLoading()
    {
        mSmartActivity.hideProgressSpinner();
    }


    @Override
    public void showEmptyView()
    {
        // A component that has an item mapper keeps its canvas visible even after a load with no
        // data.
        if( bComponentViewShowing && mEmptyView != null && mItemMapper == null )
        {
            AnimationUtilities.crossFade( mEmptyView, mComponentView );
            bComponentViewShowing = false;
        }
    }


    @Override
    public void showComponentView()
    {
        if( !bComponentViewShowing && mEmptyView != null )
        {
            AnimationUtilities.crossFade( mComponentView, mEmptyView );
            bComponentViewShowing = true;
        }
    }


    /**
     * Hides the spinner before showing the message, so the error is not left behind a progress
     * indicator.
     */
    protected void dataUploadError()
    {
        DebugLog.method( 7 );

        stopLoading();
        AppUtility.showError( mSmartActivity, R.string.rest_data_upload_error );
    }


    protected void dataLoadError()
    {
        DebugLog.method( 7 );

        stopLoading();
        AppUtility.showError( mSmartActivity, R.string.rest_data_load_error );
    }




    /* Loader Methods
    ============================================================================================================ */
    @Override
    public void loadData()
    {
        DebugLog.method( 7 );

        // initLoader reuses a live loader with this id, and forceLoad starts a fresh load either
        // way; because onLoadFinished destroys the loader, the next call normally goes through
        // onCreateLoader again.
        Loader<Object> l = getLoaderManager().initLoader( Component.DATA_LOADER, null, this );
        l.forceLoad();
    }


    @Override
    public Loader< Object > onCreateLoader( int id, Bundle args )
    {
        // The loader is built from mComponentData, so it carries whatever action and values were
        // stored just before loadData.
        return ComponentUtilities.getDataLoader( this, id, mComponentData );
    }


    @Override
    public void onLoadFinished( Loader< Object > loader, Object data )
    {
        DebugLog.method( 7, loader, data );

        if( loader != null )
        {
            switch( loader.getId() )
            {
                case Component.DATA_LOADER:
                {
                    // Destroying the loader makes the next loadData create a new one from the
                    // current ComponentData instead of redelivering this result.
                    getLoaderManager().destroyLoader( Component.DATA_LOADER );
                    stopLoading();
                    // The canvas is restored first and showEmptyView runs after the branches
                    // below. With a null mItemMapper the component therefore ends on the empty
                    // view after every data load; otherwise it stays on the canvas.
                    showComponentView();

                    if( data instanceof ComponentData )
                    {
                        final ComponentData componentData = (ComponentData)data;

                        // On success, checkConfigDataAction returns true for SUBMIT, DISMISS and
                        // DELETE after it has dismissed the page, and the status code is then also
                        // passed to ResponseCodeHandler here. Any other action binds the data.
                        if (ComponentUtilities.isSuccessfulTransaction( componentData ))
                        {
                            if (!checkConfigDataAction( componentData ))
                            {
                                bindData( componentData );
                            }
                            else
                            {
                                ResponseCodeHandler.processResponseStatusCode( getActivity(), componentData.responseStatusCode );
                            }
                        }
                        else if( !checkConfigDataAction( componentData ) && !ComponentUtilities.handleAuthenticationError( mSmartActivity, mComponentData, mEventBus ) )
                                ResponseCodeHandler.processResponseStatusCode(getActivity(), componentData.responseStatusCode);
                    }
                    else
                        dataLoadError();

                    showEmptyView();
                    break;
                }
            }
        }
    }


    protected abstract void bindData( ComponentData componentData );


    /**
     * Returns true only when the current action type is SUBMIT, DISMISS or DELETE, whether the
     * transaction succeeded or not. On success it dismisses the page, and SUBMIT also reports the
     * status code first. On failure it tries authentication handling and falls back to the status
     * code. Other types, or no action, return false.
     */
    private boolean checkConfigDataAction( ComponentData componentData )
    {
        DebugLog.method( 5, componentData );

        boolean returnValue = false;

        if( mComponentData != null && mComponentData.configDataAction != null && mComponentData.configDataAction.actionType != null )
        {
            switch( mComponentData.configDataAction.actionType )
            {
                case "SUBMIT":
                case "DISMISS":
                case "DELETE":
                {
                    if( ComponentUtilities.isSuccessfulTransaction( componentData ) )
                    {
                        if( "SUBMIT".equals( mComponentData.configDataAction.actionType ) )
                            ResponseCodeHandler.processResponseStatusCode( getActivity(), componentData.responseStatusCode );

                        dismissPage();
                    }
                    else if (!ComponentUtilities.handleAuthenticationError( mSmartActivity, mComponentData, mEventBus ) )
                        ResponseCodeHandler.processResponseStatusCode( getActivity(), componentData.responseStatusCode );

                    returnValue = true;
                    break;
                }
            }
        }

        DebugLog.method( 6, returnValue );

        return returnValue;
    }


    @Override
    public void onLoaderReset( Loader< Object > loader )
    {
        DebugLog.method( 7, loader );

        stopLoading();

        // A load error is reported only when the reset loader was still started.
        if( loader != null && loader.isStarted() )
        {
            switch( loader.getId() )
            {
                case Component.DATA_LOADER:
                {
                    dataLoadError();
                    break;
                }
            }
        }
    }


    /* Click Handling Methods
    ============================================================================================================ */
    @Override
    public void onClick( View view )
    {
        DebugLog.method( 7, view );

        // Only views that implement ViewInterface are routed, together with the current field
        // values.
        if( view instanceof ViewInterface )
        {
            ViewInterface viewInterface = (ViewInterface)view;
            ComponentUtilities.processClick( mSmartActivity, this, viewInterface, mComponentData, getContentValues(), mEventBus );
        }
    }


    @Override
    public void performClickAction(ComponentConstants.ComponentType buttonType, ConfigRESTActionTriggers actionTriggers)
    {
        DebugLog.method( 7, buttonType, actionTriggers );

        // A null trigger set falls back to the component's configured triggers; if both are null
        // the click does nothing.
        if (mComponentConfig != null && actionTriggers == null) {
            actionTriggers = mComponentConfig.actionTriggers;
        }

        if( actionTriggers != null )
        {
            ConfigRESTAction action = ComponentUtilities.getClickAction( buttonType, actionTriggers );

            if( action != null )
            {
                mComponentData.configDataAction = action;
                // Action and values are stored before branching, so both the loader and goToPage
                // read them from mComponentData.
                mComponentData.componentContentValues = getContentValues();

                DebugLog.d( mComponentData );

                // DELETE, SUBMIT and REST load only when required fields are filled; GOTO
                // navigates; DISMISS closes the page. Any other type only leaves the action
                // stored.
                switch (action.actionType)
                {
                    case "DELETE":
                    case "SUBMIT":
                    case "REST":
                    {
                        if( mCanvasView.requiredFieldsReady() )
                            loadData();
                        else
                            AppUtility.showError(mSmartActivity, R.string.Please_fill_all_fields);
                        break;
                    }
                    case "GOTO":
                    {
                        ComponentUtilities.goToPage(mComponentData, mEventBus);
                        break;
                    }
                    case "DISMISS":
                    {
                        dismissPage();
                    }
                }
            }
        }
    }


    @Override
    public ContentValues getContentValues()
    {
        DebugLog.method( 7 );

        // Returns null when no item mapper is set.
        return mItemMapper != null ? mItemMapper.getFieldsContentValues() : null;
    }


    @Override
    public ContentValues getArgumentContentValues() {

        DebugLog.method(7);

        // Returns the same mapper field values as getContentValues.
        return mItemMapper != null ? mItemMapper.getFieldsContentValues() : null;
    }

    @Override
    public View getCanvas() {
        // Delegates to the canvas created in createContainerView.
        return mCanvasView.getCanvas();
    }

    private void dismissPage()
    {
        DebugLog.method( 7 );

        // An input component clears its fields on dismissal only when the current action's HTTP
        // request verb is POST.
        if( isInputComponent() && null!=mComponentData && null!=mComponentData.configDataAction && null!=mComponentData.configDataAction.httpRequest && "POST".equals( mComponentData.configDataAction.httpRequest.requestVerb ) )
            clear();

        //Send dismiss event to any component on altContainer
        ComponentUtilities.dismissPage(mEventBus, getComponentId(), isInputComponent());
    }




    /* Public Methods
    ============================================================================================================ */
    public abstract void reset();


    /**
     * Called by dismissPage for input components after a POST action.
     */
    public abstract void clear();




    /* Utility Methods
    ============================================================================================================ */
    protected View createContainerView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View view )
    {
        DebugLog.method( 7, inflater, container, savedInstanceState, view );

        // Without a configuration the passed-in view is returned unchanged and no canvas is
        // created.
        if( mComponentConfig != null )
        {
            //  Define the container dimensions in pixels
            mWidth = AppConstants.USABLE_WIDTH;
            mHeight = AppConstants.USABLE_HEIGHT;

            //  Determine the area for the container based on the ratio sizes
            if(mComponentConfig.componentTheme != null)
            {
                // Theme width and height are ratios of the usable area; for example, a usable
                // width of 1080 with ratio 0.5 gives 540, with the cast truncating any fraction.
                mWidth = (int) (mWidth * mComponentConfig.componentTheme.width);
                mHeight = (int) (mHeight * mComponentConfig.componentTheme.height);
            }

            // create the activity form elements
            mCanvasView = CanvasViewFactory.getView(mSmartActivity, mLoadedPageId, mComponentConfig, mComponentData.pageContentValues, mWidth, mHeight, new ColorDrawable(Color.TRANSPARENT), true);
            // Registers this fragment as the click listener, so canvas buttons reach onClick.
            mCanvasView.setButtonListeners(this);

            view = mCanvasView.getView();
        }

        return view;
    }

    /**
     * Defaults to false; subclasses that return true get their fields cleared after a POST
     * dismissal.
     */
    protected boolean isInputComponent() {
        return false;
    }
}
