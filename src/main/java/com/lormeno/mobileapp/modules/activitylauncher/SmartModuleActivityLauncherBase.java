package com.lormeno.mobileapp.modules.activitylauncher;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;

/**
 * Base for modules whose job is to start one external activity and handle its result. Subclasses
 * override doActivity and activityReturnedData.
 */
public abstract class SmartModuleActivityLauncherBase extends SmartModuleBase {

    /**
     * Request code for every startActivityForResult call in these modules. onActivityResult never
     * checks it.
     */
    protected static final int DEFAULT_RESULT_CODE = 0;

    //TODO - Can be used and overwritten by each subclass... eliminate?
    protected boolean mPopBackStack = true;


    /**
     * Child classes will implement extraction of data from the returned intent.
     * @param data - the intent received in the onActivityResult call - will not be null.
     */
    protected abstract void activityReturnedData(Intent data);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This runs first, for every result, before the returned data is looked at.
        if (mPopBackStack) {
            mSmartActivity.smartPopBackStackImmediate(true);
        }

        // resultCode is ignored here. Only whether an intent came back decides which branch runs.
        if (data != null) {
            activityReturnedData(data);
        } else {
            // close the host activity when this module is the default landing module
            String landingMod = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);
            // landingMod is checked for null first, and a match means the host activity is
            // finished.
            if (landingMod != null && landingMod.equals(mModuleConfigData.id)) {
                mSmartActivity.finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Bundle args = getArguments();
        // An empty bundle is treated like no arguments, so the no-arg doActivity builds its own
        // bundle.
        if (args != null && !args.isEmpty()) {
            doActivity(args);
        } else {
            doActivity();
        }

        // The launch is requested before super.onCreate runs.
        mLaunchingActivity = true;
        super.onCreate(savedInstanceState);
    }

    //Might be replaced with doActivity(Bundle b) should they prefer to implement that.
    protected void doActivity() {
        // The "Toast" key is the one doActivity(Bundle) reads for its message.
        Bundle argsBundle = new Bundle();
        argsBundle.putString("Toast", "Called default doActivity");
        doActivity(argsBundle);
    }

    protected void doActivity(Bundle argsBundle) {
        Toast.makeText(mSmartActivity, argsBundle.getString("Toast"), Toast.LENGTH_SHORT).show();
        startActivityForResult(new Intent(this.getActivity(), DefaultLaunchedActivity.class), DEFAULT_RESULT_CODE);
    }


}
