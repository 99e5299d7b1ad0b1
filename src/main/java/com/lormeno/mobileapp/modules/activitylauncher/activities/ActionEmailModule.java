/*
 * Opens an email address or URI with ACTION_VIEW. The value comes from the EMAIL_URI argument or,
 * when that fails AppUtility.isValidString, from the configured address; each failure is reported
 * with a toast.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.IntentUtils;

public class ActionEmailModule extends SmartModuleActivityLauncherBase {

    public static final String EMAIL_URI = "emailURI";

    @Override
    protected void doActivity() {
        String emailUri = mModuleConfigData.emailAddress;
        Bundle argsBundle = new Bundle();
        argsBundle.putString(EMAIL_URI, emailUri);

        doActivity(argsBundle);
    }

    @Override
    protected void doActivity(Bundle argsBundle) {
        String emailUri = argsBundle.getString(EMAIL_URI);

        if (AppUtility.isValidString(emailUri)) {

            String emailAddress = emailUri.trim();

            // The trimmed value is checked again, so input made only of whitespace ends at the
            // invalid-address toast.
            if (TextUtils.isEmpty(emailAddress)) {
                Toast.makeText(mSmartActivity, mSmartActivity.getText(R.string.Invalid_address), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The address is parsed as a URI exactly as given, with no scheme added here.
                intent.setData(Uri.parse(emailAddress));

                // Starts the intent only when IntentUtils.verifyActivityForIntent approves it;
                // otherwise a toast says no email app was found.
                if(IntentUtils.verifyActivityForIntent(mSmartActivity, intent)) {
                    startActivityForResult(intent, DEFAULT_RESULT_CODE);
                } else {
                    Toast.makeText(mSmartActivity, mSmartActivity.getText(R.string.Email_app_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (AppUtility.isValidString(mModuleConfigData.emailAddress)) {
            // Retries with the configured address, which has just passed the same validity check,
            // so this recursion goes one level deep.
            doActivity();
        } else {
            Toast.makeText(mSmartActivity, mSmartActivity.getText(R.string.Invalid_address), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void activityReturnedData(Intent data) {

    }
}
