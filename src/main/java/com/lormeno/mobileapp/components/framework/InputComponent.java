package com.lormeno.mobileapp.components.framework;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTHttpUtils;
import com.lormeno.mobileapp.components.jumio.JumioManager;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequestBody;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequestBodyElem;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Set;

/**
 * This component is used for displaying input data fields on a screen. Its view is rendered by a <CanvasView>
 * widget, which holds the data entered by the user.
 */
public class InputComponent extends DetailComponent
{
	//############################################
	//# CLASS ATTRIBUTIES / STATIC METHODS
	//############################################
		
	// Used to store Jumio values for rotation
	private static ContentValues sCanvasViewContentValues;	
	
	/**
	 * This is a factory method for creating a new instance of a <InputComponent>
	 * 
	 * @return A <Component> is returned.
	 */
	public static Component newInstance()
	{
		// Arguments start as an empty bundle; the component reads its configuration elsewhere.
		DebugLog.method(7);

		Bundle args = new Bundle();
		DebugLog.d(args);

		Component fragment = new InputComponent();
		fragment.setArguments(args);
		return fragment;
	}
	
	//############################################
	//# ATTRIBUTES
	//############################################

    private JumioManager mJumioMgr;
    
	//############################################
	//# METHODS
	//############################################

	/**
	 * This is the default constructor for the <InputComponent> object.
	 */
	public InputComponent()
	{
	}

	/**
	 * This method is called by the system to notify the object that all of the
	 * save information is to be reset.
	 */
	@Override
	public void reset()
	{
		// A no-op when the canvas view has not been created yet.
		if (mCanvasView != null)
		{
			mCanvasView.resetContentValues();
		}
	}

	/**
	 * This method is called by the system to notify the object that all the
	 * save information is to be cleared.
	 */
	@Override
	public void clear()
	{
		// A no-op when the canvas view has not been created yet.
		if (mCanvasView != null)
		{
			mCanvasView.clearContentValues();
		}
	}
	
	/**
	 * This method is called by the system to retreive the data that is to be saved or merged. Since most of the data
	 * operations for this object is done using <CanvasView> object, we can ask the object for its data instead of 
	 * iterating through all the visible elements, which is a big win. 
	 * 
	 * @return A <ContentValues> object is returned that contains the field name and data entered by the user.
	 */
	@Override
	public ContentValues getContentValues()
	{
		// Returns null rather than an empty set before the view exists, so callers must handle
		// null.
		if (mCanvasView == null)
		{
			return null;
		}
		
		ContentValues values = mCanvasView.getContentValues();

		//#
		//# Now check to see if need to add data from the page data
		//# 
		ConfigRESTAction actionConfig = mComponentData.configDataAction;
		
		// Page values are merged only for a SUBMIT action whose request is a POST; any other
		// action returns just the canvas values.
		if (actionConfig != null && "SUBMIT".equals(actionConfig.actionType)  )
		{
			if ( "POST".equals(actionConfig.httpRequest.requestVerb) )
			{
				ConfigRESTHttpRequestBody httpRequestBody = actionConfig.httpRequest.body;
				
				if ( httpRequestBody != null && httpRequestBody.hasValidBodyArray() )
				{
					for ( ConfigRESTHttpRequestBodyElem elem : httpRequestBody.bodyArray )
					{
						String value = RESTHttpUtils.getValueForVariableWithPrefix( elem.restMapping , mComponentData.pageContentValues );
						// Empty page values are skipped, so a canvas value under the same body key
						// is kept. A non-empty one replaces it.
						if ( TextUtils.isEmpty( value ) == false )
						{
							values.put( elem.restBodyKey , value );
						}
					}
				}
			}
		}
		
		return values;
	}
	
	@Override
	protected boolean isInputComponent()
	{
		return true;
	}
		
	@Override
	public void showEmptyView()
	{
		// nothing
	}
	
	//###########
	//# Life cycle
	//###########
	
	/**
	 * This method is called by the system whenever the life cycle manager is trying to run the object through
	 * its life cycle cycle. It sets up the Jumio manager when fast fill is enabled for this component.
	 * 
	 * @param savedInstanceState
	 *            If the fragment is being re-created from a previous saved state, this is the state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // init jumio manager
        if (SmartApplication.sAppCredentials.isJumioFastFillEnabledInApp() && mComponentConfig != null && mComponentConfig.fastfillMappings != null)
        {
        	// Without this manager the Jumio start and result events are ignored and no values are
        	// restored.
        	mJumioMgr = new JumioManager(mSmartActivity, mComponentConfig);
        }
	}
	
	@Override
	public void onDestroy()
	{
		// The static snapshot is kept only across a configuration change such as rotation, where
		// this instance is destroyed and a new one reads it back. A real exit discards it.
		if (getActivity() == null || !getActivity().isChangingConfigurations())
		{
			sCanvasViewContentValues = null;
		}
		super.onDestroy();
	}
	
	//############################################
	//# LOAD METHODS
	//############################################
	
	@Override
	public void onLoadFinished( Loader<Object> loader , Object data )
	{
		super.onLoadFinished( loader , data );
		
		// restore Jumio values from before screen rotation
		if (mJumioMgr != null && sCanvasViewContentValues != null)
		{
			// Runs after the base load so the restored scan values are applied over freshly loaded
			// data.
			mCanvasView.setJumioValues(sCanvasViewContentValues);
		}
	}
	
	//############################################
	//# EVENT BUS - Fragment Specific Methods
	//############################################
	
	/**
	 * This method is registered with the event bus and is used to receive time sensitive events. It handles
	 * events for setting the values of this component and for Jumio scans; all other events are passed on
	 * to its base class.
	 * 
	 * @param	event	This is the event received from the event bus. 
	 */
	@Override
	public void onEventMainThread( ComponentEvent event )
	{
		if ( event == null )
		{
			return;
		}

		// Now to handle the specific events
		mEventBus.removeStickyEvent( event );
		
		// The sticky event is removed first, so it is handled once and not redelivered to a
		// recreated fragment.
		switch ( event.type )
	    {
    		// set values
    		case ComponentEvent.LOAD:
    		{
    			// see if it is my event
    			if ( ComponentUtilities.processEvent( event , getComponentId() ) )
    			{
    				//
    				// Set values
    				
    				ContentValues contentValues = (ContentValues) event.getData().object;
    				ModuleConfigJsonPrefs prefs = ModuleConfigJsonPrefs.getInstance( mSmartActivity );
    				String pageId = LaunchedModules.getInstance().getCurrentModuleId();
    				boolean isModified = prefs.getModuleConfigModified( pageId );
    				
    				// Falls back to the base handling when there are no values or the module
    				// config has been modified.
    				if ( contentValues == null || isModified )
    				{
    					super.onEventMainThread( event );
    				}
    				else
    				{
    					mCanvasView.setContentValues( contentValues , false );
    				}
    			}
    		}
    		break;

    		// start a Jumio scan
    		case ComponentEvent.JUMIO_FASTFILL_START:
    		{
    			if (mJumioMgr != null)
    			{
    		    	// Snapshots the current fields before the scan activity starts, so they can be
    		    	// restored after rotation and merged with the scan result.
    		    	sCanvasViewContentValues = mCanvasView.getJumioContentValues();
    				mJumioMgr.netverifyStartScan();
    			}
    		}
    		break;
    		
    		// Jumio scan result
    		case ComponentEvent.JUMIO_FASTFILL_RESULT:
			{
    	        // NetverifyActivity has returned. Handle its result.
    			if (mJumioMgr != null && event.getData() != null)
    			{
    				Bundle bundle = (Bundle) event.getData().object;
    				if (bundle != null)
    				{
    					// A missing key reads as 0.
    					int requestCode = bundle.getInt("Key_onActivityResult_requestCode");
    					int resultCode = bundle.getInt("Key_onActivityResult_resultCode");

    					Bundle dataBundle = bundle.getBundle("Key_onActivityResult_data");
    					// Stays null when no extras came back, and is passed on as null.
    					Intent data = null;
    					if (dataBundle != null)
    					{
    						data = new Intent();
    						data.putExtras(dataBundle);
    					}

    					//handle result of the scan
    					ContentValues jumioResult = mJumioMgr.onJumioScanResult(requestCode, resultCode, data);
    					if (jumioResult != null)
    					{
    				        //Update the local ContentValues object (sCanvasViewContentValues) so it can be restored if device is rotated.
    				        updatesCanvasViewContentValuesWithJumioResult(jumioResult);
    						// Applies the merged snapshot, not just the scan result, so fields
    						// entered before the scan are kept.
    						mCanvasView.setJumioValues(sCanvasViewContentValues);	
    					}
    				}
    			}
			}
		break;
		
    		default:
    		{
    			super.onEventMainThread( event );
    		}
    		break;
	    }

	}

    /**
     * This method is used to put the flattened jumioResult object into a local ContentValues object (sCanvasViewContentValues)
     */
	private static void updatesCanvasViewContentValuesWithJumioResult(ContentValues jumioResult)
	{
		// If no snapshot was taken when the scan started, the scan result is not merged.
		if (sCanvasViewContentValues != null && jumioResult != null)
		{
		    Set<String> keys = jumioResult.keySet();
		    for (String key: keys) 
		    {
		    	String value = jumioResult.getAsString(key);
				// Empty scan fields do not overwrite values the user already entered.
				if (TextUtils.isEmpty(value) == false)
				{
					sCanvasViewContentValues.put(key, value);
				}    	
		    }
		}
	}	
}
