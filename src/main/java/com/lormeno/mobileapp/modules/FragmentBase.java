package com.lormeno.mobileapp.modules;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

/**
 * All other Fragments, which correspond to actual Modules in a Module stack,
 * should extend FragmentBase<br>
 * Fragment structure is as follows:
 * <ul><li>Activity holds the Fragment associated with the Flyout Menu (FragmentBase)
 * <ul><li>Flyout Fragment may Add other FragmentBase Fragments to show relevant Modules</li></ul>
 * </li></ul>
 * 
 */
public abstract class FragmentBase extends Fragment {
	// host Activity
    protected SmartModuleActivity mSmartActivity;
    /**
     * Set from whichever host type attaches; both stay null when the host is neither
     * SmartModuleActivity nor ActivityBase.
     */
    protected SmartToolbar mSmartToolbar;
    protected SmartBottomNavView mSmartBottomNav;

    // if current Module is NOT the root/base of its Module stack,
    // mViewName defined in config file will NOT BE empty
    protected String mViewName;
    protected ModuleConfigJsonPrefs mModuleConfigJsonPrefs;

    // for Analytics
    protected boolean mTrackAnalytics;

    // allow back or not
    protected boolean mBlockBack = false;

    /**
     * Whether or not a Module is a "Root" Module in a Module Stack
     * @return <code>true</code> if Module is the base Module in a Module Stack, <code>false</code> otherwise.
     */
    public boolean isModuleRootFragment(){
    	// NOTE: An empty view name in the config denotes the "root" Module of a Module Stack
        return TextUtils.isEmpty(mViewName);
    }

    @Override
    public void onAttach(Context context) {
    	DebugLog.method(7);
        super.onAttach(context);

        // Note that mSmartActivity stays null unless the host is a SmartModuleActivity
        if(context instanceof SmartModuleActivity) {
        	// Main Activity
            mSmartActivity = (SmartModuleActivity) context;
            mSmartToolbar = mSmartActivity.getSmartToolbar();
            mSmartBottomNav = mSmartActivity.getSmartBottomNav();
            // Only the main Activity supplies this flag; under any other host it keeps its default
            // of false.
            mTrackAnalytics = mSmartActivity.isUsingAnalytics();
        }
        else if(context instanceof ActivityBase){
        	// An Activity launched from the Main Activity via a Module (e.g. Settings, Bookmarks, UserAuth, etc.)
            ActivityBase act = (ActivityBase) context;
            // For these hosts mSmartActivity stays null, so onStart skips the LaunchedModules and
            // toolbar updates and configureModuleContainerSize returns false.
            mSmartToolbar = act.getSmartToolbar();
            mSmartBottomNav = act.getSmartBottomNav();
        }

        // set up SharedPrefs instance
		mModuleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	DebugLog.method(5, savedInstanceState);
        super.onCreate(savedInstanceState);
        // Arguments are absent when the Fragment was created without a Bundle; mViewName then
        // stays null, which isModuleRootFragment reads as a root Module.
        Bundle args = getArguments();
        if (args != null) {
        	// get the data from the Bundle and set up variables
        	mViewName = args.getString("key_view_name");
        }
        DebugLog.method(6);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	DebugLog.method(7, inflater, container, savedInstanceState);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
    	// Runs on every start, so the most recently started Module becomes the current one in
    	// LaunchedModules; the toolbar call below expects mSmartToolbar to be set whenever
    	// mSmartActivity is.
    	DebugLog.method(7);
    	super.onStart();
    	
    	// set Toolbar and BottomNavView Views (if applicable)
		if(mSmartActivity != null) {
    		// set current Module Fragment in LaunchedModules
			LaunchedModules.getInstance().setCurrentModuleFragment(this);

			// set Toolbar hamburger/back icon based on where current Module is in Module stack
			mSmartToolbar.getUpIconWrapper().showFlyoutOrBackIcon(this);

			// sync Flyout Drawer State
			if(mSmartActivity.getFlyoutMenu() != null) {
				mSmartActivity.getFlyoutMenu().syncState();
			}
		}
    }

    @Override
    public void onResume() {
    	DebugLog.method(7);
    	// Analytics are logged on every resume, including a return from the background, not just
    	// on first display.
    	super.onResume();
    	
    	// log Analytics for this Module
		logAnalytics();
    }
    
    @Override
    public void onPause() {
    	DebugLog.method(7);
    	super.onPause();
    }
    
    @Override
    public void onStop() {
    	DebugLog.method(7);
    	super.onStop();
    }
    
    @Override
    public void onDestroy() {
    	DebugLog.method(7);
    	super.onDestroy();
    }
    
    /**
     * Hide or show Toolbar/BottomNavView Views based on data populated in
     * <code>mSmartActivity</code>.
     * @param showHide_NativeCommand Module id passed on to the Toolbar's show/hide logic
     */
    protected void setToolbarBottomNavViewVisibility(String showHide_NativeCommand) {
		// Visibility is applied before resizing so the container size is set after the bars have
		// changed; mSmartActivity may be null here under an ActivityBase host.
		DebugLog.method(7);

        // Toolbar
        if (mSmartToolbar != null) {
            mSmartToolbar.showOrHide(mSmartActivity, showHide_NativeCommand);
        }

        // BottomNavView
        if (mSmartBottomNav != null) {
            mSmartBottomNav.showOrHide();
        }

        // set ModuleContainer size correctly to maximize space use
        configureModuleContainerSize();
    }

	/**
	 * Configure the ModuleContainer object in the Main Activity so that it is sized
	 * to the usable width and height of the screen.
	 * @return {@code true} if the ModuleContainer object was found and resized, {@code false} otherwise.
	 */
	protected boolean configureModuleContainerSize(){
		DebugLog.method(7);
		boolean success = false;

		if(mSmartActivity != null) {
			View moduleContainer = mSmartActivity.findViewById(R.id.module_container);
			if (moduleContainer != null) {
				// These are FrameLayout params, so the container's parent is expected to be a
				// FrameLayout; the size values are taken as pixels.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						AppConstants.USABLE_WIDTH,
						AppConstants.USABLE_HEIGHT);
				moduleContainer.setLayoutParams(params);
				success = true;
            }
        }

        return success;
    }

    /**
     * Block the back navigation : only for some fragments
     * @param blockBack : block back or not
     **/
    public void setBlockBack(boolean blockBack) {
        DebugLog.method(7);

        // Also false when mSmartActivity is null; mBlockBack only changes when an action bar
        // exists, so it can differ from the value passed in.
        if(mSmartActivity instanceof ActivityBase) {
            ActionBar supportActionBar = mSmartActivity.getSupportActionBar();

            if(supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(!blockBack);
                mBlockBack = blockBack;
            }
        }
    }

	/**
	 * Assign background resources of either the Main Activity or a Module Activity.
	 */
	public void setBackground() {
        DebugLog.method(5);

		// set the Background Color for all modules
		int bgColor = SmartApplication.getBackgroundColor();
		// Requires the Fragment to be attached and the Activity layout to contain module_layout.
		getActivity().findViewById(R.id.module_layout).setBackgroundColor(bgColor);

		// set background Drawable only once (when it is null) for all Modules/Activities
		int bgImgId =  SmartApplication.getBackgroundResId();
		// The drawable is cached in a static field shared by all Modules, so only the first call's
		// image id is ever resized; later ids reuse it.
		if(SmartApplication.sBackgroundDrawable == null) {
			SmartApplication.sBackgroundDrawable = ImageUtils.resizeImage(getActivity(), bgImgId);
		}

		// set background resource if it is valid
		if(bgImgId > 0) {
			// Only a positive resource id replaces the colour set above with the shared drawable.
			getActivity().findViewById(R.id.module_layout).setBackgroundDrawable(SmartApplication.sBackgroundDrawable);
		}

        DebugLog.method(6);
    }

	/**
	 * Log pertinent Analytics for the Module.
	 */
	protected abstract void logAnalytics();
}
