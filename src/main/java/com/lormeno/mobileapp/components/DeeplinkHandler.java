/*
 * Launches one stored deeplink on a SmartModuleActivity by posting a message to a Handler bound to
 * the main looper, so the launch runs on the UI thread whatever thread calls handleDeeplink. A
 * null URI means nothing is posted. When the message runs, launchDeepLinkUri is called, and a
 * failure toast appears only in debug mode.
 */
package com.lormeno.mobileapp.components;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class DeeplinkHandler
{
    private static final int LAUNCH_DEEPLINK = 1;

    private SmartModuleActivity mActivity;
    private Uri mDeeplinkUri;

    /*
     * Launches a deeplink for the activity specified. It uses a handler
     * to run it on the UI thread.
     */
    public DeeplinkHandler(SmartModuleActivity smartModuleActivity, Uri uri)
    {
        mActivity = smartModuleActivity;
        mDeeplinkUri = uri;
    }

    /**
     * Created as a field initialiser, so it exists before the constructor body stores the activity
     * and URI.
     */
    private Handler mDeeplinkHandelr = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            DebugLog.d("mDeeplinkUri=" + mDeeplinkUri);
            boolean didLaunch = true;
            switch (msg.what)
            {
                case LAUNCH_DEEPLINK:
                    didLaunch = mActivity.launchDeepLinkUri(mDeeplinkUri);

                    if (!didLaunch && DebugLog.isInDebugMode())
                    {
                        Toast.makeText(mActivity, "Launch failed", Toast.LENGTH_SHORT).show();
                    }

                    break;
            }

            // Drops launch messages still queued, so several handleDeeplink calls made before the
            // first one is handled lead to one launch.
            removeMessages(LAUNCH_DEEPLINK);
        }
    };


    public void handleDeeplink()
    {
        if (mDeeplinkUri != null)
        {
            mDeeplinkHandelr.sendEmptyMessage(LAUNCH_DEEPLINK);
        }
    }
}
