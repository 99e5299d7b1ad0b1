/*
 * Collects login credentials and passes them, with the auth URL and mbo id, to
 * AuthenticationManager.startAuthenticationService. When no input-view config exists it uses a
 * fixed layout with its own fields and button. Otherwise the superclass builds a config-driven
 * form, and its submit arrives in onButtonClick. newInstance writes the arguments and onCreate
 * reads them back. The response comes back through uploadFinished, which hands it and the pressed
 * submit control to a static listener shared by all instances. While the fragment is started,
 * configured toolbar and bottom bar are hidden, and they are restored on stop.
 */
package com.lormeno.mobileapp.modules.authentication;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.authentication.AuthenticationListener;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.fragments.SmartInputViewFragment;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

public class AuthenticationFragment extends SmartInputViewFragment {
    /**
     * Static, so one listener is shared by every instance and by the OAuth subclass; it has to be
     * set before a non-null response reaches uploadFinished.
     */
    protected static AuthenticationListener sAuthSuccessListener;
    private static final String KEY_AUTH_URL = "auth_url";
    private static final String USERNAME = "UserName";
    private static final String PASSWORD = "password";
    private String mAuthUrl;
    private EditText mUsername, mPassword;
    /**
     * Holds whichever submit control was pressed last, the built-in button or the config-driven
     * one, so uploadFinished can pass it to the listener after it was disabled.
     */
    private View mSubmitButton;

    public static void setAuthSuccessListener(AuthenticationListener listener) {
        sAuthSuccessListener = listener;
    }

    /**
     * The arguments bundle keeps the mbo id and auth URL across fragment recreation; onCreate
     * reads them back under the same keys.
     */
    public static AuthenticationFragment newInstance(String mboId, String authUrl) {
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString(KEY_AUTH_URL, authUrl);
        AuthenticationFragment frag = new AuthenticationFragment();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mSelectedMboId = args.getString("key_mboId");
            mAuthUrl = args.getString(KEY_AUTH_URL);
        }
    }

    /**
     * If any link in the config chain is null, mViewConfigData keeps its previous value;
     * onCreateView treats null as the signal to use the fixed layout.
     */
    @Override
    protected void getConfigJsonViewData() {
        DebugLog.method(7, mConfigJsonData);

        if (mConfigJsonData != null && mConfigJsonData.views != null
                && mConfigJsonData.views.mInputViewConfigData != null)
            mViewConfigData = mConfigJsonData.views.mInputViewConfigData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        DebugLog.method(5, mConfigJsonData);

        View view;
        // With no config the fixed layout supplies its own fields and button; otherwise the
        // activity is flagged as using a user-defined form, this fragment registers for flex
        // button events and the superclass builds the view.
        if (mViewConfigData == null) {
            view = inflater.inflate(R.layout.authentication_layout, null);
            if (view != null) {
                // Use the splash screen image as the background of the authentication page.
                int splashScreenResId = SmartApplication.getSplashScreenResId();
                if (splashScreenResId > 0)
                    view.setBackgroundResource(splashScreenResId);

                DebugLog.d(view);
                final Button submit = (Button) view.findViewById(R.id.buttonAuthenticationSubmit);
                mSubmitButton = submit;
                mUsername = (EditText) view.findViewById(R.id.authenticationUserName);
                mPassword = (EditText) view.findViewById(R.id.authenticationPassword);
                submit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Disabling the button first keeps repeated taps from starting more
                        // requests; the guid argument is unused by uploadData.
                        submit.setEnabled(false);
                        //Start API call with username password as parameters
                        uploadData(null);
                    }
                });
            }
        } else {
            mSmartActivity.setIsUDF(true);
            FlexButtonHandler.setOnMenuItemListener(this);
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        DebugLog.method(6, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only bars that the app config shows are hidden, so onStop can restore exactly those.
        if (mSmartToolbar != null && mSmartToolbar.isShownInAppConfig())
            mSmartToolbar.hide();
        if (mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig())
            mSmartBottomNav.hide();

        configureModuleContainerSize();
    }

    @Override
    public void onStop() {
        // Mirrors onStart: the bars are restored and the container resized for their new
        // visibility before super.onStop runs.
        if (mSmartToolbar != null && mSmartToolbar.isShownInAppConfig())
            mSmartToolbar.showOrHide(mSmartActivity, mModuleConfigData.id);
        if (mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig())
            mSmartBottomNav.showOrHide();

        configureModuleContainerSize();

        super.onStop();
    }

    @Override
    public boolean onButtonClick(ComponentConstants.ComponentType buttonType, View button) {
        DebugLog.method(7, buttonType, button);

        // Only the form's submit button type is acted on, and every click returns false.
        if (ComponentConstants.ComponentType.btn_udfsubmit.equals(buttonType)) {
            mSubmitButton = button;
            // Values are read under the fixed keys "Username" and "Password", then re-keyed with
            // the names in authOptionsData.fieldKeys; if fieldKeys.username were "login", the
            // typed username would be sent under "login".
            if (mDetailViewLayout.requiredFieldsReady()) {
                button.setEnabled(false);
                ContentValues values = mDetailViewLayout.getContentValues();
                String username = values.getAsString("Username");
                String userPassword = values.getAsString("Password");
                DebugLog.d("username=" + username);
                ContentValues authValues = new ContentValues();
                authValues.put(mConfigJsonData.authOptionsData.fieldKeys.username, username);
                authValues.put(mConfigJsonData.authOptionsData.fieldKeys.password, userPassword);
                AuthenticationManager.startAuthenticationService(mSmartActivity, mConfigJsonData,
                        mAuthUrl, authValues, mSelectedMboId);
            } else
                Toast.makeText(mSmartActivity, R.string.missing_required_fields, Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    @Override
    public void uploadData(String guid) {
        DebugLog.method(7, guid);
        ContentValues values = new ContentValues();
        // The fields are null when the config-driven form was built, and a missing field leaves
        // its key out of the request.
        if (mUsername != null && mUsername.getText() != null)
            values.put(USERNAME, mUsername.getText().toString());
        if (mPassword != null && mPassword.getText() != null)
            values.put(PASSWORD, mPassword.getText().toString());
        AuthenticationManager.startAuthenticationService(mSmartActivity, mConfigJsonData, mAuthUrl,
                values, mSelectedMboId);
    }

    @Override
    protected void uploadFinished(JSONObject response) {
        DebugLog.method(7, response);
        // A null response is dropped without notifying the listener.
        if (response != null)
            sAuthSuccessListener.onAuthenticationResponse(response, mSubmitButton);
    }
}
