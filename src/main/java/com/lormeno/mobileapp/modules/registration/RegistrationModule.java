/*
 * Container for the registration module. It disables the nav drawer and hides the bottom nav. It
 * then picks between the RegistrationFragment input form and a detail view according to the shown
 * fragment type. The options menu is filled to match, and submit, cancel and edit taps are routed
 * from it. The registration guid comes from the arguments or, failing that, from the first stored
 * row of the module's list table.
 */
package com.lormeno.mobileapp.modules.registration;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

public class RegistrationModule extends SmartModuleBase
{
    /**
     * Argument key for the registration guid, set by the edit action and read in onCreate.
     */
    public static final String REG_GUID = "reg_guid";

    public static final String REG_SHOW_INPUT_VIEW = "reg_show_input_view";
    public static final String REG_SHOW_DETAIL_VIEW = "reg_show_detail_view";
    public static final String KEY_LAUNCH_FROM_SPLASH_SCREEN = "key_launch_from_splash_screen";

    private String mGuid = null;
    private RegistrationFragment mRegistrationFrag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Disable the nav drawer
        if (mSmartActivity.getFlyoutMenu() != null) {
            mSmartActivity.getFlyoutMenu().disableDrawer();
        }

        // Input view is the default. It is kept when there are no arguments or when the launch
        // came from the splash screen.
        setShownFragmentType(REG_SHOW_INPUT_VIEW);

        Bundle arguments = getArguments();
        String fragmentType;
        if (arguments != null)
        {
            boolean launchFromSplash = arguments.getBoolean(KEY_LAUNCH_FROM_SPLASH_SCREEN);
            if (launchFromSplash) {
                setShownFragmentType(REG_SHOW_INPUT_VIEW);
            } else {
                // For any other launch the stored key_shown_fragment_type is passed on as it is,
                // and it is null when absent.
                fragmentType = arguments.getString("key_shown_fragment_type");
                setShownFragmentType(fragmentType);
            }

            mGuid =  arguments.getString(REG_GUID);
        }

        DebugLog.d("mShownFragmentType=" + mShownFragmentType, "httpRequestArgs=" + arguments);
    }

    @Override
    public void onStart() {
        UpIconWrapper.setRegistrationModuleStarted(true);

        super.onStart();
    }

    @Override
    public void onStop() {
        UpIconWrapper.setRegistrationModuleStarted(false);

        super.onStop();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        //Registration option menu
        mSmartOptionsMenu.clearMenu();
        // The detail view offers Edit, and any other type offers the checkmark submit; Remove is
        // added in both cases.
        if (REG_SHOW_DETAIL_VIEW.equals(mShownFragmentType))
            mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.EditItem);
        else
            mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.Checkmark);
        mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.Remove);

        mSmartOptionsMenu.addItemsToMenu(menu, 2);
    }

    @Override
    public void inflateModuleFragment() {
        // Show the input view or the detail view, depending on the shown fragment type

        if (mGuid == null)  //Not registered yet
            mGuid = getRegistrationGuid(mSelectedMboId);

        // A guid from the arguments takes precedence; the table is searched only when it is
        // absent. It stays null when no registration is stored.
        Fragment fragment = null;
        if (REG_SHOW_INPUT_VIEW.equals(mShownFragmentType)) {
           mRegistrationFrag = RegistrationFragment.newInstance(mSelectedMboId, mGuid);
           fragment = mRegistrationFrag;
        } else if (REG_SHOW_DETAIL_VIEW.equals(mShownFragmentType) || (mShownFragmentType == null)) {
            fragment = SmartDetailViewFragment.newInstance(mSelectedMboId, mGuid, null);
        }

        if(fragment != null) {
            ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, null, false, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View container_view = super.onCreateView(inflater, container, savedInstanceState);

        // The inner fragment is placed once the base container view has been created.
        inflateModuleFragment();

        return container_view;
    }

   @Override
    protected void setToolbarBottomNavViewVisibility(String moduleConfigId) {
        if (mSmartToolbar != null)
            mSmartToolbar.showOrHide(mSmartActivity, moduleConfigId);

       // The bottom nav is hidden on this screen regardless of configuration, which is why the
       // container is resized afterwards.
       if (mSmartBottomNav != null)
           mSmartBottomNav.hide();

       // Resize the module container now that the bottom nav is hidden
       configureModuleContainerSize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;

        int itemId = item.getItemId();
        // Forwards to the RegistrationFragment created when the input view was inflated. The item
        // is disabled at once and re-enabled by that fragment after the reply.
        if (itemId == R.id.options_menu_item_reg_submit) {
            item.setEnabled(false);
            Log.d("RxPermissions", "onOptionsItemSelected: Guid: "+mGuid);
            mRegistrationFrag.onRegistrationSubmit(item, mGuid);

        } else if (itemId == R.id.options_menu_item_reg_cancel) {
            // Cancelling a first registration, shown in input view with no stored guid, finishes
            // the whole activity. Otherwise the back stack pops and the toolbar and bottom nav are
            // shown again.
            if (REG_SHOW_INPUT_VIEW.equals(mShownFragmentType) && (mGuid == null))
                mSmartActivity.finish();
            else {
                mSmartActivity.smartPopBackStackImmediate(true);
                mSmartActivity.enableToolbarAndBottomNavView();
            }
        } else if (itemId == R.id.options_menu_item_reg_edit) {
            // Edit launches a fresh container in input view for the same guid; onCreate reads both
            // values back from these arguments.
            Bundle bundle = new Bundle();
            bundle.putString("key_shown_fragment_type", REG_SHOW_INPUT_VIEW);
            bundle.putString(REG_GUID, mGuid);

            RegistrationModule moduleContainer = new RegistrationModule();
            moduleContainer.setArguments(bundle);
            mSmartActivity.launchModuleContainer(moduleContainer, true);
        } else
            isHandled = super.onOptionsItemSelected(item);

        return isHandled;
    }

    private String getRegistrationGuid(String mboId){
        String registrationGuid = null;

        // LIKE '%' matches any non-null guid, so rows without one are skipped. The first returned
        // row wins: if the query returns g1 then g2, g1 is used.
        String selection = "guid LIKE '%'";
        ListDataTable registrationTable = new ListDataTable(mSmartActivity, mboId);
        ArrayList<ContentValues> regTableAL = null;

        // An empty or missing table returns null without running the query.
        if (!registrationTable.isEmptyOrNotExists()){
            regTableAL = registrationTable.getContentValues(null, selection, null, null);

            if(regTableAL != null && regTableAL.size() > 0) {
                registrationGuid = regTableAL.get(0).getAsString("guid");
                Log.d("RxPermissions", "getRegistrationGuid: mboid=" + mboId + ", guid=" + registrationGuid);
            }
        }

        return registrationGuid;
    }


}
