/*
 * Shows and hides a navigation panel, its gradient overlay and a menu view looked up in the
 * activity layout. Visibility changes only take effect while the panel exists and has child views;
 * showing it also shows the gradient and replays the menu's animation, and hiding it makes the
 * gradient invisible. toggleVisibilityWhenNavigationViewVisible uses the private getVisibility
 * check to act as a close-if-open call that reports whether it did anything.
 */
package com.lormeno.mobileapp.components;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class SmartNavigationView {
	/**
	 * Last animation seen on the menu view, kept so later shows can start it again.
	 */
	private Animation					mAnimation;
	private Activity					mActivity;
	private RelativeLayout				mNavigationRight;
	private RelativeLayout			    mNavigationGradient;
	private View 						mNavigationMenu;

//============================================================================
	public SmartNavigationView(SmartModuleActivity activity) {
		// Any of these lookups can give null when the layout lacks the id; each method checks
		// before use.
		mActivity				= activity;
		mNavigationRight			= (RelativeLayout)mActivity.findViewById(R.id.navigation_view);
		mNavigationGradient    		= 	(RelativeLayout)mActivity.findViewById(R.id.smartNavigationGradient);
		mNavigationMenu			= (View)mActivity.findViewById(R.id.listView);
		DebugLog.d(mNavigationRight);
		DebugLog.d(mNavigationRight!=null?mNavigationRight.getChildCount():"view is null");
		DebugLog.d(mNavigationRight!=null?mNavigationRight.getVisibility():"view is null");
	}

//============================================================================
	public boolean removeAllViews() {
		// Returns true only when there were children to remove; the panel is hidden before it is
		// emptied.
		boolean result = false;
		if ((mNavigationRight != null) && (mNavigationRight.getChildCount() > 0)) {
			mNavigationRight.setVisibility(View.GONE);
			mNavigationRight.removeAllViews();
			result = true;
		}
		return result;
	}

//============================================================================
	public 	void toggleVisibility() {
		DebugLog.method(7,mActivity);
		// An empty or missing panel is never toggled.
		if ((mNavigationRight != null) && (mNavigationRight.getChildCount() > 0)) {
			if (mNavigationRight.getVisibility() == View.VISIBLE) {
				mNavigationRight.setVisibility(View.GONE);
				if(mNavigationGradient!=null){
				    // The gradient becomes INVISIBLE rather than GONE, so it keeps its layout
				    // space while hidden.
				    mNavigationGradient.setVisibility(View.INVISIBLE);
				}
			}
			else {
				mNavigationRight.setVisibility(View.VISIBLE);
				if(mNavigationGradient!=null){
				    mNavigationGradient.setVisibility(View.VISIBLE);
				}
				if(mNavigationMenu!=null){
					beginViewAnimation(mNavigationMenu);
				}
			}
		}
	}

//============================================================================
	public 	boolean toggleVisibilityWhenNavigationViewVisible() {
		boolean result = false;
		// Only ever closes: a hidden or empty panel is left alone and false is returned.
		if (getVisibility() == true) {
			toggleVisibility();
			result = true;
		}
		return result;
	}

//============================================================================
	private 	boolean getVisibility() {
		// True only for a present panel that has children and is VISIBLE; INVISIBLE and GONE both
		// count as hidden.
		boolean result = true;
		DebugLog.method(7,mActivity);
		if (mNavigationRight != null) {
			if ((mNavigationRight.getChildCount() <= 0) || (mNavigationRight.getVisibility() != View.VISIBLE)) {
				result = false;
			}
		}
		else result = false;
		return result;
	}

//=======================================================================
//   START OF METHODS TO ANIMATE A VIEW
//=======================================================================
	private void beginViewAnimation(View ourView)
	{
		Animation anim = ourView.getAnimation();
	  // keep the last non-null animation so it can be replayed later
	    if(anim!=null){
	    	mAnimation	= anim;
		    }
	    // If the menu has never carried an animation, nothing is started.
	    if(mAnimation!=null){
		    ourView.startAnimation(mAnimation);
	    };
	}//end of beginViewAnimation()
}
