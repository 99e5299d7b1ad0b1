/*
 * Navigation menu item that toggles between a normal and a selected look, each with its own icon
 * and label. initializeComponent inflates the navigation_menu_item layout once when the context is
 * an Activity, then binds an image view and a text view from it. setTheme records the themed icon
 * URLs, and updateComponentData copies mUseIcon and both labels from configuration data.
 * setToggled picks the icon and label for the new state and falls back to mIconResource when no
 * themed icon was loaded. Because updateComponentData and setToggled use mTextView and mImageView
 * directly, initializeComponent has to bind those views first.
 */
package com.lormeno.mobileapp.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

public class NavigationComponent extends ToggleComponent {

	/**
	 * Example: with mHeight 40, the icon's minimum and maximum width and height are all (int)52.0
	 * = 52, which fixes it as a 52-pixel square.
	 */
	public static final double DIMENSION_MULTIPLIER = 1.3;

	private RelativeLayout mRelativeLayout;

	/**
	 * This turns icons on or off in both states; it comes from configuration data.
	 */
	protected boolean mUseIcon;
	/**
	 * This is a local drawable resource id; values of 0 or less mean there is no fallback icon.
	 */
	protected int mIconResource;
	/**
	 * These are the themed icon URLs for the unselected and selected states, set by setTheme.
	 */
	protected String mImageIcon;
	protected String mImageIconSelected;

	public NavigationComponent(Context context, String dataType) {
		super(context, dataType);
	}

	public NavigationComponent(Context context, String dataType, String componentName, int width, int height) {
		super(context, dataType, componentName, width, height);
	}

	public NavigationComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unused")
	public NavigationComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init() {

	}

	@Override
	protected void initializeComponent() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "initializeComponent()", "---");
		}

		// The layout is inflated only once, and only for an Activity context; otherwise no views
		// are created here.
		if (mRelativeLayout == null) {
			if (mContext instanceof Activity) {
				Activity activity = (Activity) mContext;
	            LayoutInflater inflater = activity.getLayoutInflater();
	            // The layout is inflated with no parent, then attached with addView so that it
	            // becomes this component's child.
	            mRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.navigation_menu_item, null);
	            
	            // Add the image container to my control
	            if (mRelativeLayout != null) {
	            	addView(mRelativeLayout);
	            }
			}
		}

		if (mRelativeLayout != null) {
			// The views are looked up only when they are unset, so repeated calls keep the
			// existing views.
			if (mImageView == null) {
				mImageView = (NetworkImageView) mRelativeLayout.findViewById(R.id.navigationImageView);
				mImageView.setMinimumWidth((int)(mHeight * DIMENSION_MULTIPLIER));
				mImageView.setMinimumHeight((int)(mHeight * DIMENSION_MULTIPLIER));
				mImageView.setMaxWidth((int)(mHeight * DIMENSION_MULTIPLIER));
				mImageView.setMaxHeight((int)(mHeight * DIMENSION_MULTIPLIER));
				// The image starts empty until setToggled loads an icon.
				mImageView.setImageDrawable(null);
			}
			if (mTextView == null) {
				mTextView = (TextView) mRelativeLayout.findViewById(R.id.navigationTextView);
				mTextView.setText("");
			}
		}
		// The text colour is applied again on every call.
		mTextView.setTextColor(mTextColor);
	}

	@Override
	protected void setupLayoutParams(double x, double y) {
	}

	@Override
	public void setTheme(Object themeData) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setTheme()", themeData, "---");
		}

		if (themeData instanceof ConfigJsonThemeData) {
			ConfigJsonThemeData configJsonThemeData = (ConfigJsonThemeData) themeData;
			// The icon URLs are stored before the parent's theme handling runs.
			mImageIconSelected = configJsonThemeData.imageIconSelected;
			mImageIcon = configJsonThemeData.imageIcon;
		}

		super.setTheme(themeData);
	}

	@Override
	protected void updateComponentData(Object data) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "updateComponentData()", data, "---");
		}
		
		// The parent handles the data first; the configuration values below then override the
		// fields they share.
		super.updateComponentData(data);

		if (data instanceof ConfigJsonBaseData) {
			// Grab the config class data
			ConfigJsonBaseData configClassData = (ConfigJsonBaseData) data;

			// Set the information and settings
			mUseIcon = configClassData.mUseIcon;
			mDisplayTextSelected = configClassData.mDisplayTextSelected;
			mDisplayText = configClassData.mDisplayText;
			// The unselected label is shown until setToggled picks a state.
			mTextView.setText(mDisplayText);
		}
	}
	
	@Override
	public void setToggled(boolean state) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setToggled()", state, "---");
		}
		
		// This becomes false only when a themed icon is actually loaded for the current state.
		boolean useDefaultIcon = true;
		mToggled = state;
		if (mToggled) {
			if (mUseIcon) {
				if (!TextUtils.isEmpty(mImageIconSelected)) {
					useDefaultIcon = false;
					mImageView.setVisibility(View.VISIBLE);
					// The selected icon's height is capped at mHeight; the unselected branch does
					// not reset this cap.
					mImageView.setMaxHeight(mHeight);
					mImageView.loadImage(mImageIconSelected);
				}
				else {
					mImageView.setVisibility(View.GONE);
				}
			}
			else {
				mImageView.setVisibility(View.GONE);
			}
			
			// An empty selected label leaves the current text in place.
			if (!TextUtils.isEmpty(mDisplayTextSelected)) {
				mTextView.setText(mDisplayTextSelected);
			}
		}
		else {
			if (mUseIcon) {
				if (!TextUtils.isEmpty(mImageIcon)) {
					useDefaultIcon = false;
					mImageView.setVisibility(View.VISIBLE);
					mImageView.loadImage(mImageIcon);
				}
				else {
					mImageView.setVisibility(View.GONE);
				}
			}
			else {
				mImageView.setVisibility(View.GONE);
			}
			
			// An empty unselected label likewise leaves the current text in place.
			if (!TextUtils.isEmpty(mDisplayText)) {
				mTextView.setText(mDisplayText);
			}
		}

		// If no themed icon was loaded, fall back to the local icon resource.
		if (useDefaultIcon && mUseIcon && mIconResource > 0) {
			mImageView.setVisibility(View.VISIBLE);
			Drawable drawable = mContext.getResources().getDrawable(mIconResource);
			mImageView.setImageDrawable(drawable);
		}
	}

	/**
	 * Sets the default icon resource for this menu item.
	 *
	 * @param iconResource drawable resource id of the icon
	 */
	@Override
	@SuppressWarnings("unused")
	public void setIconResource(int iconResource) {
		// The resource is only stored here; it takes effect on the next setToggled call.
		this.mIconResource = iconResource;
	}
}
