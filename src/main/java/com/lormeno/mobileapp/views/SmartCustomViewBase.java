/*
 * Base fragment for screens built from module configuration JSON. onCreate hides the toolbar and
 * bottom navigation, reads the mboId and config URL from the arguments and loads the stored module
 * config for that mboId. It then calls setViewConfigData so each subclass can choose mViewData.
 * onCreateView inflates a RelativeLayout and buildViewLayout fills it with a canvas view made from
 * mViewData, with this fragment as the click listener. Clicks on ViewInterface components reach
 * the subclass through handleOnClick, which can map the component's data type to a ComponentType
 * with getButtonType.
 */
package com.lormeno.mobileapp.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.SmartFragmentBase;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

public abstract class SmartCustomViewBase extends SmartFragmentBase implements View.OnClickListener {
	/**
	 * Filled from the "key_configUrl" and "key_mboId" arguments; both stay null when the arguments
	 * or keys are absent.
	 */
	protected String mConfigUrl;
	protected String mMboId;
	/**
	 * Stays null when mMboId is not a valid string or no stored JSON exists for it; subclasses may
	 * fill it in later.
	 */
	protected ConfigJsonDCMData mConfigData;
	protected ConfigJsonGeneralViewData mViewData;
	/**
	 * Built by buildViewLayout and null until mViewData is available.
	 */
	protected CanvasViewInterface mView;
	protected RelativeLayout mViewLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hidden for this screen; the subclasses shown here turn them back on when they finish.
		mSmartActivity.disableToolbarAndBottomNavView();
		configureModuleContainerSize();
		Bundle args = getArguments();
		// the arguments may be null
		if (args != null) {
			mMboId = args.getString("key_mboId");
			mConfigUrl = args.getString("key_configUrl");
		}

		if (AppUtility.isValidString(mMboId)) {
			mConfigData = fetchConfigJsonDataForMboId(mSmartActivity, mMboId);
		}
		// Runs even when mConfigData is null, so each subclass has to supply its own fallback for
		// that case.
		setViewConfigData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		mViewLayout = (RelativeLayout) inflater.inflate(R.layout.layout_detail_view, container, false);
		buildViewLayout();
		return mViewLayout;
	}

	@Override
	protected void logAnalytics() {
	}

	protected abstract void setViewConfigData();

	protected void buildViewLayout() {
		// With no mViewData nothing is added and the inflated layout stays empty; OptInView calls
		// this again once downloaded config arrives.
		if (mViewData != null) {
			// Width is always USABLE_WIDTH, and height is theme.height times USABLE_HEIGHT,
			// truncated to int: for example 0.5 × 1000 gives 500. The background is the parsed
			// theme.colorBg.
			mView = CanvasViewFactory.getView(mSmartActivity, mMboId, mViewData, AppConstants.USABLE_WIDTH, (int) (mViewData.theme.height * AppConstants.USABLE_HEIGHT), new ColorDrawable(ColorUtils.parseMCDColor(mViewData.theme.colorBg)),true);
			if (mView != null) {
				mViewLayout.addView(mView.getView());
				// Button clicks come back to onClick and from there go to the subclass's
				// handleOnClick.
				mView.setButtonListeners(this);
				mView.setDefaultValues(null);
			}
		}
	}

	/**
	 * Returns null for an invalid id or when the preferences hold no JSON for it, and logs the
	 * missing-JSON case.
	 */
	private static ConfigJsonDCMData fetchConfigJsonDataForMboId(Context context, String mboId) {
		// read the preference key for this mbo
		if (AppUtility.isValidString(mboId)) {
			JSONObject moduleConfigJO = ModuleConfigJsonPrefs.getInstance(context).getModuleConfigJsonObject(mboId);
			if (moduleConfigJO != null) {
				return new ConfigJsonDCMData(moduleConfigJO, false);
			} else {
				DebugLog.d("fetchJsonData: config json error");
			}
		}
		return null;
	}

	protected abstract void handleOnClick(ViewInterface component);

	@Override
	public void onClick(View view) {
		// Views that do not implement ViewInterface are ignored.
		if (view instanceof ViewInterface)
			handleOnClick((ViewInterface) view);
	}

	/**
	 * Looks up the enum constant whose name exactly matches the component's data type. Names that
	 * are not in the enum give unknown, so callers' switch statements fall through to default.
	 */
	protected ComponentConstants.ComponentType getButtonType(ViewInterface component) {
		ComponentConstants.ComponentType buttonType = null;
		String dataType = component.getDataType();
		try {
			buttonType = ComponentConstants.ComponentType.valueOf(dataType);
		} catch (IllegalArgumentException exception) {
			buttonType = ComponentConstants.ComponentType.unknown;
		}
		return buttonType;
	}
}
