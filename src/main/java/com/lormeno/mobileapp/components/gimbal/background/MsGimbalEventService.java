package com.lormeno.mobileapp.components.gimbal.background;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lormeno.mobileapp.components.gimbal.GimbalManager;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Started service (never bound) that keeps GimbalManager observation enabled for as long as it
 * lives.
 */
public class MsGimbalEventService extends Service
{
    private GimbalManager mGimbalMgr;

    /* Check to see if this service is running */
    public static boolean isRunning(Context context)
    {
        return AppUtility.isServiceRunning(context, MsGimbalEventService.class);
    }

    /* Start the Gimbal event service */
    public static void startServiceIfNotRunning(Context context)
    {
        // Check to see if service has already been started
        DebugLog.d("serviceRunning=" + isRunning(context));
        // The check before startService keeps repeated calls from delivering extra start commands.
        if (!isRunning(context))
        {
            // create service intent and start it
            Intent intent = new Intent(context, MsGimbalEventService.class);
            context.startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported, so clients must use startService.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Instantiate GIMBAL connection object
        if (mGimbalMgr == null)
        {
            // Created once per service instance. onStartCommand depends on this being non-null.
            mGimbalMgr = GimbalManager.getInstance(this, getApplication());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        // This runs on every start command, so enableGimbal must tolerate repeated calls.
        DebugLog.d("serviceRunning=" + isRunning(this));

        // Enable GIMBAL service observation
        mGimbalMgr.enableGimbal();

        // START_STICKY asks the system to recreate the service after it is killed, so observation
        // resumes. The intent may then be null, but it is not read here.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // Disable GIMBAL service observation
        mGimbalMgr.disableGimbal();
    }
}
