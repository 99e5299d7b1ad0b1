/*
 * Waits for the module loader to finish, then hands the loaded fragment to a SmartModuleActivity
 * to show. Page data stored earlier through setContentValues and setRequestUrlArgs is copied into
 * a Page fragment's arguments at that point, so those setters only take effect if called before
 * onModuleLoaderComplete. Loader errors end in a permission toast or a generic error message.
 */
package com.lormeno.mobileapp.pages;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class PageModuleStateChangeListener implements OnModuleLoaderStateChange
{
    Activity mActivity;
    /**
     * Content values of the page; null until setContentValues, and then left out of the fragment
     * arguments.
     */
    ContentValues mPageContentValues;
    ConfigRESTRequestUrlArgs mConfigRESTRequestUrlArgs;

    public PageModuleStateChangeListener( Activity activity )
    {
        mActivity = activity;
    }

    /**
     * Set together with the content values; null or empty means no loaded_page_id argument is
     * added.
     */
    private String mPageId;
    public void setContentValues(ContentValues contentValues, String pageId)
    {
        DebugLog.method( 7, contentValues );
        mPageContentValues = contentValues;
        mPageId = pageId;
    }

    /**
     * A null argument is ignored, so earlier url args stay in place.
     */
    public void setRequestUrlArgs(ConfigRESTRequestUrlArgs configRESTRequestUrlArgs)
    {
        DebugLog.method( 7, configRESTRequestUrlArgs );
        if( configRESTRequestUrlArgs != null )
            mConfigRESTRequestUrlArgs = configRESTRequestUrlArgs;
    }

    @Override
    public void onModuleLoaderStart()
    {
        DebugLog.method( 7 );
    }

    @Override
    public void onModulePermissionsGranted()
    {
    }

    @Override
    public void onModuleConfigDataReady( ConfigJsonModuleData moduleConfigData )
    {
        DebugLog.method( 7 );
    }

    @Override
    public void onModuleContentTableReady()
    {
        DebugLog.method( 7 );
    }

    @Override
    public void onModuleContentReady()
    {
    }

    /**
     * Nothing is launched unless the activity is a SmartModuleActivity; a fragment that is not a
     * Page is launched without any added arguments.
     */
    @Override
    public void onModuleLoaderComplete( Fragment moduleFragment )
    {
        DebugLog.method( 7 );
        if( mActivity instanceof SmartModuleActivity )
        {
            if( moduleFragment instanceof Page )
            {
                // Existing arguments are reused so keys the fragment already carries survive; each
                // added key is written only when its value is present.
                Bundle args = moduleFragment.getArguments();
                if(args == null)
                    args = new Bundle();

                if(mPageContentValues != null)
                    args.putParcelable( "content_values", mPageContentValues);

                if(mConfigRESTRequestUrlArgs != null)
                    args.putParcelable( "url_args", mConfigRESTRequestUrlArgs);

                if(!TextUtils.isEmpty(mPageId))
                    args.putString( "loaded_page_id", mPageId);
                DebugLog.d(args);
                moduleFragment.setArguments(args);

            }
            ((SmartModuleActivity) mActivity).launchModuleContainer( moduleFragment, true );
        }
    }

    @Override
    public void onModuleLoaderError( int errorMsgId )
    {
        DebugLog.method( 7 );
        DebugLog.d( "errorMsg=" + ModuleLoader.getMsgString( errorMsgId) );
        // Error id 14 gets the not-granted permission toast; every other id shows the generic
        // module loader error.
        switch( errorMsgId )
        {
            case 14:
                PermissionUtils.toastPermissionNotGranted(mActivity);
                break;
            default:
                {
                    AppUtility.showError( mActivity, R.string.module_loader_error );
                }
        }
    }
}
