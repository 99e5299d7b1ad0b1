/*
 * Hosts a SmartCameraFragment in a portrait-locked screen with an Up button, inheriting the shared
 * lifecycle bindings from ActivityBase.
 */
package com.lormeno.mobileapp.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.fragments.SmartCameraFragment;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class SmartCameraActivity extends ActivityBase
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
        DebugLog.d();
        super.onCreate( savedInstanceState );

        setContentView( R.layout.smart_camera_activity );
        // Locks the screen to portrait regardless of device rotation.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        //Enable Up button in Action Bar
        ActionBar ab = getSupportActionBar();
        if ( ab != null )
		{
        	ab.setDisplayHomeAsUpEnabled( true );
		}

       	// On recreation the fragment manager restores the existing camera fragment, so a new one
       	// is added only on a first launch to avoid duplicates.
       	if ( savedInstanceState == null )
       	{
    		FragmentManager fragManager = getSupportFragmentManager();
    		FragmentTransaction fragTrans = fragManager.beginTransaction();

    		SmartCameraFragment fragment = SmartCameraFragment.newInstance();
    		fragTrans.add( R.id.smart_camera_layout, fragment );
    		fragTrans.commit();
       	}
	}
}
