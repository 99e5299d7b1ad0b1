/*
 * Opens the dialer for a phone number once the CALL_PHONE permission is granted. The number comes
 * from the TEL_URI argument or, failing that, from the module configuration. The permission answer
 * arrives asynchronously in a subscriber, which either starts the dial intent for a result,
 * leaving back-stack handling to the base onActivityResult, or simulates a Back press.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

public class ActionCallModule extends SmartModuleActivityLauncherBase {

    /**
     * Holds the number between doActivity(Bundle) and the permission callback, which reads this
     * field when the answer arrives rather than a value taken at request time.
     */
    private String mTelUri;

    public static final String TEL_URI = "telURI";

    @Override
    protected void doActivity() {
        // Without a configured number nothing is launched; this return also ends the fallback from
        // doActivity(Bundle), which calls back here when TEL_URI is missing.
        if (mModuleConfigData.phoneNumber == null) {
            return;
        }
        Bundle argsBundle = new Bundle();
        argsBundle.putString(TEL_URI, mModuleConfigData.phoneNumber);
        doActivity(argsBundle);
    }

    @Override
    protected void doActivity(Bundle argsBundle) {
        if (argsBundle != null) {
            mTelUri = argsBundle.getString(TEL_URI);
            if (mTelUri == null) {
                // Falls back to the configured number; that call passes a bundle with TEL_URI set,
                // so this branch is not reached twice.
                doActivity();
            } else {
                // On devices where AppUtility.hasTelephony is false, no permission request is made
                // and nothing is launched.
                if (AppUtility.hasTelephony(mSmartActivity)) {
                    DebugLog.d("Check pemission: Manifest.permission.CALL_PHONE");

                    RxPermissions.getInstance(mSmartActivity)
                            .request(Manifest.permission.CALL_PHONE)
                            .subscribe(new Subscriber<Boolean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    //TODO: what to do on error?
                                    String err = mSmartActivity.getString(R.string.Permission_error);
                                    DebugLog.d(err);
                                }

                                @Override
                                public void onNext(Boolean aBoolean) {
                                    if (aBoolean){

                                        Intent intent = new Intent("android.intent.action.DIAL");
                                        // The stored value is only trimmed before parsing, so any
                                        // scheme such as tel: has to be part of it already.
                                        intent.setData(Uri.parse(mTelUri.trim()));
                                        startActivityForResult(intent, DEFAULT_RESULT_CODE);

                                    } else {
                                        DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
                                        FragmentManager fragmentManager = mSmartActivity.getSupportFragmentManager();
                                        // On refusal, a Back key press is simulated on the host
                                        // activity, but only when the fragment back stack has an
                                        // entry.
                                        if (fragmentManager.getBackStackEntryCount() > 0)
                                        {
                                            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                                            mSmartActivity.onKeyDown(KeyEvent.KEYCODE_BACK, event);
                                        }
                                    }
                                }
                            });
                }
            }
        }
    }

    @Override
    protected void activityReturnedData(Intent data) {

    }

}
