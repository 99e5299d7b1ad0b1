package com.lormeno.mobileapp.modules.form;

import android.os.Bundle;

import com.lormeno.mobileapp.fragments.SmartFragmentConstants;
import com.lormeno.mobileapp.fragments.SmartInputViewFragment;

import org.json.JSONObject;

/**
 * The email submit form's input view: the module's fields, checked and uploaded as
 * SmartInputViewFragment does it; the server's answer is shown with the module's configured
 * success or failure message.
 */
public class FormSubmitFragment extends SmartInputViewFragment {

    public static FormSubmitFragment newInstance(String mboId) {
        Bundle args = new Bundle();
        args.putString(SmartFragmentConstants.KEY_MBOID, mboId);
        FormSubmitFragment fragment = new FormSubmitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void uploadFinished(JSONObject response) {
        mSmartActivity.hideProgressSpinner();
        boolean success = response != null && SUCCESS.equals(response.optString(STATUS));
        String message = success ? FormSubmitModule.SUCCESS_RESPONSE : FormSubmitModule.FAILURE_RESPONSE;
        if (message == null || message.isEmpty()) {
            message = (response != null) ? response.optString("MESSAGE") : null;
        }
        if (message != null && !message.isEmpty()) {
            outputResponseMessage(message);
        }
    }
}
