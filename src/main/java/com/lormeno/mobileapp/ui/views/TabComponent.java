/*
 * A tab bar button with a label and an indicator icon. When the context is a SmartModuleActivity,
 * init reads the app config from preferences, applies the tab bar text and background colours, and
 * inflates the tab layout that supplies both views. String data names a project drawable that
 * becomes the icon and resets the toggle state. setToggled shows the on state by dimming the icon.
 * In any other context no views are created, so setComponentText and setToggled have no effect.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

public class TabComponent extends ViewComponent {

	/**
	 * Label text of the tab bar
	 */
	protected TextView mTextView;

	/**
	 *
	 * @param context
	 * @param dataType
	 *            Data type of the component
	 */
	public TabComponent(Context context, String dataType) {
		super(context, dataType);
	}

	/**
	 *
	 * @param context
	 * @param dataType
	 *            Data type of the component
	 * @param mboid
	 *            Mobile id of the component
	 * @param elementID
	 * @param xPos
	 */
	public TabComponent(Context context, String dataType, String mboid, int elementID, int xPos) {
		super(context, dataType, mboid, elementID, xPos);
	}

	public TabComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TabComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabComponent(Context context, int elementID, int xPos, int width, int height) {
		super(context, elementID, xPos, width, height);
	}



	/*
	 * (non-Javadoc)
	 *
	 * @see com.lormeno.mobileapp.ui.views.ViewComponent#init(android.util.AttributeSet)
	 */
	@Override
	protected void init(AttributeSet attr) {
		super.init(attr);

		// No attribute is read from this array; it is only obtained and recycled.
		TypedArray a = mContext.obtainStyledAttributes(attr, R.styleable.ComponentView);
		if (a != null) {

			a.recycle();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.lormeno.mobileapp.ui.views.ViewComponent#init()
	 */
	@Override
	protected void init() {

		if (mContext instanceof SmartModuleActivity) {
			// Colours come from the config saved in preferences, not from XML attributes.
			mAppData = AppConfigDataPrefs.getInstance(mContext).getAppConfigDataFromPrefs();
			initConfig();
		}
	}

	/**
	 * Perform the configuration setting for the component
	 */
	private void initConfig() {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "initConfig()", "---");
		}

		if (mAppData != null) {
			// Color.parseColor throws IllegalArgumentException for unparsable strings, so the
			// theme values must be valid colour strings such as "#RRGGBB". Without config the
			// earlier colours are kept.
			mTextColor = Color.parseColor(mAppData.applicationConfigData.appTheme.tabBarColorText);
			mBackgroundColor = Color.parseColor(mAppData.applicationConfigData.appTheme.tabBarColorBg);
		}

		// The background is applied even when no config was found.
		setupBackground(mBackgroundColor);

		if (mTextView == null) {
			initializeComponent();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.lormeno.mobileapp.ui.views.ViewComponent#initializeComponent()
	 */
	@Override
	protected void initializeComponent() {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "initializeComponent()", "---");
		}

		if (mContext instanceof SmartModuleActivity) {
			SmartModuleActivity smartModuleActivity = (SmartModuleActivity) mContext;
			if (mTextView == null) {
				// Inflated only once, guarded by the null check, and added at full size.
				View view = smartModuleActivity.inflateView(R.layout.smart_app_tab_button_layout);

				mTextView = (TextView) view.findViewById(R.id.textViewTab);
				mImageView = (NetworkImageView) view.findViewById(R.id.imageViewTabIndicator);


				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				addView(view, layoutParams);
			}

			// Reapplied on every call so a colour set after inflation reaches the existing label.
			mTextView.setTextColor(mTextColor);
		}
		DebugLog.d(mTextView);
		DebugLog.d(mImageView);
	}

	@Override
	protected void updateComponentData(Object object) {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "updateComponentData()", object, "---");
		}
		// Rebuilds the views if either one is missing.
		if (mTextView == null || mImageView == null) {
			initializeComponent();
		}
		if (object instanceof String) {
			String icon = (String) object;
			// The string is an icon name resolved to a drawable resource id in the project.
			int drawable = ImageUtils.getDrawableFromProject(mContext, icon);

			mImageView.setImageResource(drawable);
			// A freshly set icon starts untoggled at full opacity.
			setToggled(false);
		}
	}

	@Override
	public void setComponentText(String data) {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setComponentText()", data, "---");
		}
		if (mTextView != null) {
			mTextView.setText(data);
		}
	}

	@Override
	public void setToggled(boolean toggleOn) {
		if (mImageView != null) {
			if (toggleOn) {
				// Toggled on means half opacity; off restores full opacity.
				mImageView.setAlpha(0.5f);
			} else {
				mImageView.setAlpha(1f);
			}
		}
	}
}
