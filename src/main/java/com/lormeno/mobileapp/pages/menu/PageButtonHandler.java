/*
 * Turns page button and menu actions into EventBus messages or module launches for a
 * SmartModuleActivity. Delete, save, reset and refresh post a ComponentEvent of matching type.
 * Search and input-screen actions resolve a CLICK/GOTO action and post a GO_TO_PAGE event, either
 * at once or after asking a component on the page for its content values and waiting for the reply
 * in onEvent. Add-to-calendar and sharing read mapped values from the first canvas view, build
 * data from the first page component's config, request a runtime permission and launch a module
 * fragment once it is granted.
 */
package com.lormeno.mobileapp.pages.menu;

import android.Manifest;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.components.jumio.JumioManager;
import com.lormeno.mobileapp.config_data.page_config_data.RESTAddToCalendarData;
import com.lormeno.mobileapp.config_data.page_config_data.RESTSharableFieldsData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAddToCalendar;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPageObj;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTSharableFields;
import com.lormeno.mobileapp.modules.activitylauncher.activities.AddToCalendarModule;
import com.lormeno.mobileapp.modules.activitylauncher.activities.sharemodule.SharingModule;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.tbruyelle.rxpermissions.RxPermissions;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Subscriber;

/**
 * Instances are registered on the default EventBus only while waiting for a component's
 * CONTENT_VALUES reply; at all other times they only post.
 */
public class PageButtonHandler extends FlexButtonHandler
{
    /************************** Constants **************************/
    public static final String MESSAGE_ID = "PageButtonHandler";

    /************************** Member variables **************************/
    protected EventBus mEventBus = EventBus.getDefault();
    /**
     * Page content values attached to GO_TO_PAGE events as the page-level values; may be null.
     */
    protected ContentValues mPageContentValues;
    /**
     * Last CLICK/GOTO action resolved by sendEvent; goToPage reads its id and httpRequestArgs, so
     * it must be set before any navigation, including the deferred one in onEvent.
     */
    protected ConfigRESTAction mConfigRESTAction;
    /**
     * Supplies the nav button triggers, the component list searched by hasComponentOnPage, and the
     * first component's calendar and sharing configs; null turns those paths into no-ops.
     */
    private ConfigRESTPageObj mPageConfig;
    /**
     * Filled with the text fields before the permission request and completed with the picture
     * inside the permission callback, which is why it lives in a field.
     */
    private Bundle mSharingActionArgs;
    /**
     * Kept so the permission callback can read the image to save.
     */
    private RESTSharableFieldsData mSharableFieldsData;

    /************************** Constructors **************************/
    public PageButtonHandler( SmartModuleActivity smartActivity, ConfigRESTPageObj pageConfigObj, ContentValues pageContentValues )
    {
        // Delegates first so the base handler exists before the page fields are assigned.
        this( smartActivity );
        mPageContentValues = pageContentValues;
        mPageConfig = pageConfigObj;
    }

    public PageButtonHandler( SmartModuleActivity smartActivity )
    {
        super( smartActivity, null, null, null );
    }

    /**
     * Affects GO_TO_PAGE events posted after this call, including a reply still pending in
     * onEvent.
     */
    public void setPageContentValues( ContentValues pageContentValues )
    {
        mPageContentValues = pageContentValues;
    }

    /**
     * Changes which nav button, components and first-component configs later actions consult.
     */
    public void setPageConfig( ConfigRESTPageObj pageConfig )
    {
        mPageConfig = pageConfig;
    }

    /************************** ActionBar triggered events **************************/
    @Override
    protected boolean handleDelete( int menuItemId )
    {
        // All four action-bar handlers post an event with empty data from MESSAGE_ID, differ only
        // in the event type, and report true.
        ComponentEvent.ComponentEventData componentEventData = new ComponentEvent.ComponentEventData();
        ComponentEvent componentEvent = new ComponentEvent( MESSAGE_ID, ComponentEvent.DELETE, componentEventData );
        mEventBus.post( componentEvent );
        return true;
    }

    @Override
    protected boolean handleSave( int menuItemId )
    {
        ComponentEvent.ComponentEventData componentEventData = new ComponentEvent.ComponentEventData();
        ComponentEvent componentEvent = new ComponentEvent( MESSAGE_ID, ComponentEvent.SUBMIT, componentEventData );
        mEventBus.post( componentEvent );
        return true;
    }

    @Override
    protected boolean handleReset( int menuItemId )
    {
        ComponentEvent.ComponentEventData componentEventData = new ComponentEvent.ComponentEventData();
        ComponentEvent componentEvent = new ComponentEvent( MESSAGE_ID, ComponentEvent.RESET, componentEventData );
        mEventBus.post( componentEvent );
        return true;
    }

    @Override
    protected boolean handleRefresh( int menuItemId )
    {
        ComponentEvent.ComponentEventData componentEventData = new ComponentEvent.ComponentEventData();
        ComponentEvent componentEvent = new ComponentEvent( MESSAGE_ID, ComponentEvent.REFRESH, componentEventData );
        mEventBus.post( componentEvent );
        return true;
    }

    /**
     * Same navigation path as launchInputScreen, without the navigation view toggle.
     */
    @Override
    protected void handleSearch( ViewInterface viewInterface )
    {
        sendEvent( viewInterface );
    }

    @Override
    protected void launchInputScreen( String mode, ViewInterface view )
    {
        DebugLog.method( 7, mode, view );
        // A SmartNavigationView is built on the activity only to run its toggle before the event
        // is sent.
        SmartNavigationView smartNavigationView = new SmartNavigationView( mSmartActivity );
        smartNavigationView.toggleVisibilityWhenNavigationViewVisible();
        sendEvent( view );
    }

    /**
     * With a view, its CLICK/GOTO action either defers to a component (when it has valid request
     * args) or navigates with no content values; without a view, the page nav button's action
     * navigates with the page content values. If no action is found nothing is posted.
     */
    private void sendEvent( ViewInterface view )
    {
        ConfigRESTActionTriggers configTriggers;
        if( view != null )
        {
            configTriggers = view.getActionTriggers();
            DebugLog.d( configTriggers );
            if( configTriggers != null )
            {
                // Overwritten on every call that finds triggers, even with null, so a stale action
                // is not reused.
                mConfigRESTAction = configTriggers.getAction( "CLICK", "GOTO" );
                if( mConfigRESTAction != null )
                {
                    if( mConfigRESTAction.hasValidHttpRequestArgs() )
                    {
                        // Determines if there is component on the current page to query against
                        // and sends a message to the component to query before continuing.
                        sendComponentEvent();
                    }
                    else
                    {
                        // Since no request args were found, go to the page without any content values.
                        goToPage( "", null, null );
                    }
                }
            }
        }
        else
        {
            // Without a view, the action triggers of the page's nav button are used
            if(mPageConfig != null && mPageConfig.navigationView != null && mPageConfig.navigationView.navButton != null && mPageConfig.navigationView.navButton.actionTriggers != null)
            {
                mConfigRESTAction = mPageConfig.navigationView.navButton.actionTriggers.getAction( "CLICK", "GOTO" );
                // Pass up the current page content values.
                if( mConfigRESTAction != null )
                    goToPage( "", mPageContentValues, null );
            }
        }
    }

    /**
     * Reads the component id from the first request arg. If that component is on this page, the
     * handler asks it for content values and navigates later from onEvent; otherwise it navigates
     * at once with the page content values. Example: id "list1" with "list1" in componentArr posts
     * CONTENT_VALUES; an empty id goes straight to goToPage.
     */
    private void sendComponentEvent()
    {
        String component_id_from_URL = mConfigRESTAction.httpRequestArgs.argsArray[ 0 ].componentId;

        if( ! TextUtils.isEmpty( component_id_from_URL ) )
        {
            if( hasComponentOnPage( component_id_from_URL ) )
            {
                // Registering before posting lets a reply delivered during the post reach onEvent;
                // the guard avoids a second registration when another request arrives before the
                // first reply.
                if( ! mEventBus.isRegistered( this ) )
                    mEventBus.register( this );
                // The reply onEvent accepts must carry MESSAGE_ID as its componentId and the page
                // id as senderId.
                ComponentEvent.ComponentEventData componentEventData = new ComponentEvent.ComponentEventData( component_id_from_URL, mConfigRESTAction );
                ComponentEvent componentEvent = new ComponentEvent( MESSAGE_ID, ComponentEvent.CONTENT_VALUES, componentEventData );
                mEventBus.post( componentEvent );
            }
            else goToPage( "", mPageContentValues, null );
        }
        else goToPage( "", mPageContentValues, null );
    }

    /**
     * Linear scan of componentArr with a case-sensitive id match; entries with empty ids are
     * skipped, and a null config or array yields false.
     */
    private boolean hasComponentOnPage( String componentID )
    {
        boolean found = false;

        if( mPageConfig != null && mPageConfig.componentArr != null )
        {
            for( ConfigRESTComponent component : mPageConfig.componentArr )
            {
                if (!TextUtils.isEmpty(component.componentId) )
                    if (component.componentId.equals(componentID ))
                        return true;
            }
        }

        // Reached only when no component matched.
        return found;
    }

    /************************** Menu item handling **************************/
    public boolean processMenuItemClick( MenuItem item )
    {
        // Empty string as the base handler's second argument.
        return super.processMenuItemClick( item, "" );
    }

    /************************** Page navigation **************************/
    private void goToPage( String id, ContentValues pageContentValues, ContentValues componentContentValues )
    {
        // Posts GO_TO_PAGE with the action id, the target id, both sets of content values and the
        // action's request args; the sender id is empty. Example: the no-args branch of sendEvent
        // posts id "" with both value sets null.
        PageEvent.PageEventData pageEventData = new PageEvent.PageEventData( mConfigRESTAction.id,
                                                                             id,
                                                                             pageContentValues,
                                                                             componentContentValues,
                                                                             mConfigRESTAction.httpRequestArgs );
        mEventBus.post( new PageEvent( "", PageEvent.GO_TO_PAGE_EVENT, pageEventData ) );
    }

    /********************** Interceptions of EventBus messages ***********************/
    public void onEvent( ComponentEvent componentEvent )
    {
        DebugLog.method( 7, componentEvent, AppUtility.getThreadInfo() );

        // Events without data are ignored.
        if( componentEvent != null && componentEvent.getData() != null )
        {
            switch( componentEvent.type )
            {
                case ComponentEvent.CONTENT_VALUES:
                {
                    String sourceComponentId = componentEvent.getData().componentId;
                    // Only replies addressed to this handler are consumed, compared
                    // case-insensitively; others leave the registration in place.
                    if( MESSAGE_ID.equalsIgnoreCase( sourceComponentId ))
                    {
                        // Unregistering before navigating limits each request to one GO_TO_PAGE;
                        // later replies are not received until sendComponentEvent registers again.
                        mEventBus.unregister( this );
                        ContentValues componentContentValues = (ContentValues) componentEvent.getData().object;
                        // The replying event's senderId becomes the target page id.
                        goToPage( componentEvent.senderId, mPageContentValues, componentContentValues );
                    }
                    break;
                }
            }
        }
    }

    /********************** Canvas view lookup ***********************/
    private CanvasViewInterface getCanvasViewInterface( List<View> viewLayoutList )
    {
        // Only the first view is examined: either it is the canvas itself or a ScrollView whose
        // first child is; anything else gives null.
        CanvasViewInterface canvasView = null;

        if( viewLayoutList != null )
        {
            View view = viewLayoutList.get( 0 );
            if (view instanceof CanvasViewInterface)
                canvasView = (CanvasViewInterface) view;
            else if( view instanceof ScrollView )
            {
                ScrollView scrollView = (ScrollView)view;
                if( scrollView.getChildAt( 0 ) instanceof CanvasViewInterface)
                    canvasView = (CanvasViewInterface)scrollView.getChildAt( 0 );
            }
        }

        return canvasView;
    }

    /********************** Add To Calendar ***********************/
    @Override
    protected void launchAddToCalendar( List<View> viewLayoutList )
    {
        // Each missing link in the chain (canvas, mapper, read values, calendar data) ends the
        // action silently.
        CanvasViewInterface canvasView = getCanvasViewInterface( viewLayoutList );
        if( canvasView != null )
        {
            RESTHttpResponseFromJsonObject listItemMapper = canvasView.getListItemMapper();
            if( listItemMapper != null )
            {
                if( listItemMapper.mReadContentValues != null )
                {
                    // Final so the permission callback can capture it.
                    final RESTAddToCalendarData addToCalendarData = resolveAddToCalendarDataMappings( listItemMapper.mReadContentValues );
                    if( addToCalendarData != null )
                    {
                        // The grant result arrives in onNext; a denial is only logged, with no
                        // toast, unlike sharing.
                        RxPermissions.getInstance( mSmartActivity ).request( Manifest.permission.WRITE_CALENDAR ).subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                                // Do nothing
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The error is logged and nothing is launched.
                                String errorMessage = mSmartActivity.getString(R.string.Permission_error);
                                DebugLog.d(errorMessage);
                            }

                            @Override
                            public void onNext(Boolean isPermitted) {
                                if (isPermitted)
                                    doLaunchAddToCalendar(addToCalendarData);
                                else{
                                    DebugLog.d( mSmartActivity.getString( R.string.Permission_not_granted ) );
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Copies the resolved dates, times and title into the argument keys read by
     * AddToCalendarModule, then launches it in the module container.
     */
    private void doLaunchAddToCalendar(RESTAddToCalendarData addToCalendarData) {
        Bundle calendarEvent = new Bundle();
        calendarEvent.putString( "datestart", addToCalendarData.mDateStart );
        calendarEvent.putString( "dateend", addToCalendarData.mDateEnd );
        calendarEvent.putString( "timestart", addToCalendarData.mTimeStart );
        calendarEvent.putString( "timeend", addToCalendarData.mTimeEnd );
        calendarEvent.putString( "name", addToCalendarData.mTitle );

        AddToCalendarModule addToCalendarFragment = new AddToCalendarModule();
        addToCalendarFragment.setArguments( calendarEvent );
        mSmartActivity.launchModuleContainer( addToCalendarFragment, true );
    }

    /**
     * Only the first component's addToCalendarConfig is consulted; returns null when the page
     * config, its array, the first entry's config, or any entry at all is missing.
     */
    private RESTAddToCalendarData resolveAddToCalendarDataMappings( ContentValues contentValues )
    {
        RESTAddToCalendarData restAddToCalendarSharableData = null;

        if( mPageConfig != null )
            if( mPageConfig.componentArr != null )
                if( mPageConfig.componentArr.length > 0 )
                {
                    ConfigRESTAddToCalendar configRESTAddToCalendarData = mPageConfig.componentArr[0].addToCalendarConfig;
                    if( configRESTAddToCalendarData != null )
                        restAddToCalendarSharableData = new RESTAddToCalendarData( contentValues, configRESTAddToCalendarData );
                }

        return restAddToCalendarSharableData;
    }

    /********************** Sharing ***********************/
    @Override
    protected void launchSharingAction( List<View> viewLayoutList )
    {
        // Same lookup chain as add-to-calendar, but the resolved data is kept in a field for the
        // callback.
        CanvasViewInterface canvasView = getCanvasViewInterface( viewLayoutList );
        if( canvasView != null )
        {
            RESTHttpResponseFromJsonObject listItemMapper = canvasView.getListItemMapper();
            if( listItemMapper != null )
            {
                if( listItemMapper.mReadContentValues != null )
                {
                    mSharableFieldsData = resolveSharableFieldsDataMappings( mPageConfig, listItemMapper.mReadContentValues );
                    if( mSharableFieldsData != null )
                    {
                        // Text fields are set before the permission request; the picture can only
                        // be added after the grant.
                        mSharingActionArgs = new Bundle();
                        mSharingActionArgs.putString( "caption", mSharableFieldsData.mCaption );
                        mSharingActionArgs.putString( "description", mSharableFieldsData.mDescription );
                        mSharingActionArgs.putString( "link", mSharableFieldsData.mLink );
                        mSharingActionArgs.putString( "name", mSharableFieldsData.mTitle );

                        // The grant gates the image file save in onNext; without it nothing is
                        // launched.
                        RxPermissions.getInstance( mSmartActivity ).request( Manifest.permission.WRITE_EXTERNAL_STORAGE ).subscribe( new Subscriber<Boolean>()
                        {
                            @Override
                            public void onCompleted()
                            {
                                // Do nothing
                            }

                            @Override
                            public void onError( Throwable e )
                            {
                                String errorMessage = mSmartActivity.getString( R.string.Permission_error );
                                DebugLog.d( errorMessage );
                            }

                            @Override
                            public void onNext( Boolean isPermitted )
                            {
                                if( isPermitted )
                                {
                                    // A null or empty file uri means the module is launched
                                    // without a picture.
                                    String stringFileUri = ImageManager.saveFromCacheToFile( mSharableFieldsData.mImage, "shareImage.jpg" );
                                    if( !TextUtils.isEmpty( stringFileUri ) )
                                        mSharingActionArgs.putString( "picture", stringFileUri );

                                    SharingModule sharingModule = new SharingModule();
                                    sharingModule.setArguments( mSharingActionArgs );
                                    mSmartActivity.launchModuleContainer( sharingModule, true );
                                }
                                else
                                {
                                    // A denial is logged and also shown to the user as a toast.
                                    DebugLog.d( mSmartActivity.getString( R.string.Permission_not_granted ) );
                                    PermissionUtils.toastPermissionNotGranted( mSmartActivity );
                                }
                            }
                        } );
                    }
                }
            }
        }
    }

    /**
     * Mirrors resolveAddToCalendarDataMappings for sharableFieldsConfig, with the page config
     * passed in rather than read from the field.
     */
    private RESTSharableFieldsData resolveSharableFieldsDataMappings( ConfigRESTPageObj configRESTPageAllFieldsData, ContentValues contentValues )
    {
        RESTSharableFieldsData restSharableFieldsData = null;

        if( configRESTPageAllFieldsData != null )
            if( configRESTPageAllFieldsData.componentArr != null )
                if( configRESTPageAllFieldsData.componentArr.length > 0 )
                {
                    ConfigRESTSharableFields configRESTSharableFields = configRESTPageAllFieldsData.componentArr[0].sharableFieldsConfig;
                    if( configRESTSharableFields != null )
                        restSharableFieldsData = new RESTSharableFieldsData( contentValues, configRESTSharableFields );
                }

        return restSharableFieldsData;
    }

    @Override
    protected void launchJumioFastFill()
    {
        DebugLog.d();
        // Delegates to the manager's static bus post, naming this handler's MESSAGE_ID as sender.
        JumioManager.postBusEventToStartJumio( MESSAGE_ID );
    }
}
