/*
 * Hosts a form screen as a module: on creation it publishes the configured success and failure
 * messages in static fields, and when its view is built it swaps a FormSubmitFragment for the
 * config's mboId into the content area. Its options menu offers submit and cancel. Submit shows a
 * progress spinner and asks the fragment to read its views and upload, while cancel raises a back
 * event. The fragment reference is set only in inflateModuleFragment, so submit depends on
 * onCreateView having run first.
 */
package com.lormeno.mobileapp.modules.form;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartOptionsMenuItem;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.Arrays;
import java.util.List;

public class FormSubmitModule extends SmartModuleBase
{
    private static final String TAG = FormSubmitModule.class.getSimpleName();

    /**
     * Public and static, so each onCreate overwrites both fields and any reader sees the messages
     * of the most recently created form module; they stay null until the first onCreate.
     */
    public static String SUCCESS_RESPONSE = null;
    public static String FAILURE_RESPONSE = null;

    /**
     * Set by inflateModuleFragment; onOptionsItemSelected calls into it when submit is chosen.
     */
    private FormSubmitFragment formFrag;

    public FormSubmitModule() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SUCCESS_RESPONSE = mModuleConfigData.successMessage;
        FAILURE_RESPONSE = mModuleConfigData.failureMessage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView:");
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // replace default empty container fragment
        inflateModuleFragment();
        return v;
    }

    @Override
    public void inflateModuleFragment() {
        String mboId = mModuleConfigData.mboId;
        formFrag = FormSubmitFragment.newInstance(mboId);
        // Placed in R.id.view_content, replacing whatever the base view put there.
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, formFrag, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu: ");
        // The menu model is cleared and refilled before the base call, so only these two items are
        // in it by the time the base method runs.
        mSmartOptionsMenu.clearMenu();
        final List<SmartOptionsMenuItem> FORM_MENUITEMS =
                Arrays.asList(

                        new SmartOptionsMenuItem(R.id.options_menu_item_reg_submit,
                                R.string.options_menu_item_Submit,
                                R.drawable.ic_check),

                        new SmartOptionsMenuItem(R.id.options_menu_item_reg_cancel,
                                R.string.options_menu_item_Cancel,
                                R.drawable.ic_remove)
                );

        mSmartOptionsMenu.appendItemListToOptionsMenu(FORM_MENUITEMS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_reg_submit, true);
        AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_reg_cancel, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.options_menu_item_reg_submit:
                // Shows the spinner, then has the fragment read its views and upload with a null
                // argument; nothing in this method hides the spinner again.
                mSmartActivity.showProgressSpinner();
                formFrag.getViewData();
                formFrag.uploadData(null);
                break;

            case R.id.options_menu_item_reg_cancel:
                AppUtility.generateBackButtonEvent(mSmartActivity);
                break;

            default:
                // Other items go to the base class, whose result is returned; the two form items
                // always return true.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
