/*
 * Dialog in which the user chooses between the device location and a typed city or zip code.
 * showAlert displays the dialog, prepares the place suggestions and then preselects a radio button
 * from the GPS state or the saved preferences. Changing the radio selection switches between the
 * location label and the zip entry area. OK passes the marker constant, null or the typed text to
 * the listener, and Cancel reports a cancel.
 */
package com.lormeno.mobileapp.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.managers.location.LocationUtilities;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.placeAutoComplete.PlaceAutoCompleteTextView;

public class FlexLocationSettingsAlert extends SmartAlertBase implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
	private Button mCancelBtn;
	private Button mOkBtn;
	private LocationManager mLocationManager;
	private TextView mEnableLocSrvLabel;
	private RelativeLayout mEnterZipArea;
	private PlaceAutoCompleteTextView mPlaceAutoComplete;
	private RadioGroup mUseWhatRadioGrp;
	private boolean mGpsEnabled = false;
	private FlexLocationAlertListener mFlexLocationAlertListener;
	private static final boolean IGNORE_SAME_ADDRESS = false;
	/**
	 * Passed to onFlexLocationSettingsOK when the current location is chosen and location is
	 * enabled, so callers can tell that choice apart from typed text.
	 */
	public static final String LOCATION_SETTINGS_USE_CURRENT_SELECTED = "com.mobilesmith.LOCATION_SETTINGS_USE_CURRENT_SELECTED";

	public interface FlexLocationAlertListener
	{
		void onFlexLocationSettingsOK(String zipOrCity);
		void onFlexLocationSettingsCancel();
	}

	public FlexLocationSettingsAlert(SmartModuleActivity context, FlexLocationAlertListener flexLocationAlertListener)
	{
		super(context, R.layout.dialog_flex_location_settings_layout, R.string.location_settings_title, 0);
		mFlexLocationAlertListener = flexLocationAlertListener;

		mLocationManager = LocationManager.getInstance();
		// Initialize buttons
		mCancelBtn = (Button) mAlertDlgView.findViewById(R.id.LocSettingsDlg_Cancel_BtnId);
		mOkBtn = (Button) mAlertDlgView.findViewById(R.id.LocSettingsDlg_OK_BtnId);
		mCancelBtn.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		// The label for enabling the location service, depending on the GPS setting
		mEnableLocSrvLabel = (TextView) mAlertDlgView.findViewById(R.id.LocSettingsDlg_EnableLocService_LabelId);
		// Layout area
		mEnterZipArea = (RelativeLayout) mAlertDlgView.findViewById(R.id.LocSettingsDlg_EnterZip_AreaId);
		mPlaceAutoComplete = (PlaceAutoCompleteTextView) mAlertDlgView.findViewById(R.id.LocSettingsDlg_PlacesAutoComplete);
		//  Radio Buttons for the current setting option
		mUseWhatRadioGrp = (RadioGroup) mAlertDlgView.findViewById(R.id.LocSettingsDlg_UseWhat_RadioGrpId);
		mUseWhatRadioGrp.setOnCheckedChangeListener(this);
	}

	/**
	 * The dialog is shown first, then the options are set; checking a radio button fires
	 * onCheckedChanged, which sets the visibility of the label and the zip area.
	 */
	@Override
	public void showAlert(boolean cancelable)
	{
		super.showAlert(cancelable);
		mPlaceAutoComplete.initPlaceListAdapter(mSmartActivity);
		setAlertOptions();
	}

    /**
     * When location is enabled the preferences are switched to GPS and locSetting stays 1;
     * otherwise the saved value is used. Values 0, 2 and 3 select the zip option, 2 and 3 also
     * fill in the saved city or zip, and any other value leaves the radio group as it is.
     */
    private void setAlertOptions()
    {
		mGpsEnabled = mLocationManager.isLocationEnabled();
		int locSetting = 1;
		// If the GPS setting is enabled, then update the prefs to use it. Otherwise, get the saved prefs to determine which option to choose
		if (mGpsEnabled)
			SettingsPrefs.setFlexLocationUseGPS(mSmartActivity);
		else
			locSetting = SettingsPrefs.getFlexLocationSettings(mSmartActivity);

    	DebugLog.d("loc setting=" +locSetting, "mGpsEnabled"+mGpsEnabled);
    	switch(locSetting)
	    {
		    case 0:
			    mUseWhatRadioGrp.check(R.id.LocSettingsDlg_UseZip_RadioId);
			    break;
		    case 1:
			    // Use the current location
	    		mUseWhatRadioGrp.check(R.id.LocSettingsDlg_UseLoc_RadioId);
		    	mEnableLocSrvLabel.setVisibility(View.VISIBLE);
		    	mEnableLocSrvLabel.setText(mGpsEnabled?R.string.location_settings_enabled:R.string.location_settings_enable_loc_service);
				break;
		    case 2:
		    case 3:
			    // Use the saved city or zip code
			    mUseWhatRadioGrp.check(R.id.LocSettingsDlg_UseZip_RadioId);
			    String cityOrZip = SettingsPrefs.getFlexLocationCityZip(mSmartActivity);
			    mPlaceAutoComplete.setText(cityOrZip);
			    break;
		    default:
			    break;
	    	}
    }

	@Override
	public void onClick(View v)
	{
		int buttonId = v.getId();
		if(buttonId == R.id.LocSettingsDlg_Cancel_BtnId)
		{
			mAlertDlg.dismiss();
			mFlexLocationAlertListener.onFlexLocationSettingsCancel();
		}
		else if(buttonId == R.id.LocSettingsDlg_OK_BtnId)
		{
			// If neither option is checked, OK does nothing and the dialog stays open.
			int checkedRadio = mUseWhatRadioGrp.getCheckedRadioButtonId();
			if (checkedRadio == R.id.LocSettingsDlg_UseLoc_RadioId)
			{
				mAlertDlg.dismiss();
				// If the GPS was enabled for this app, then just set the setting to use GPS. Otherwise, return null
		    	if (mGpsEnabled)
					mFlexLocationAlertListener.onFlexLocationSettingsOK(LOCATION_SETTINGS_USE_CURRENT_SELECTED);
		    	else
					mFlexLocationAlertListener.onFlexLocationSettingsOK(null);

			}
			else if (checkedRadio == R.id.LocSettingsDlg_UseZip_RadioId)
			{
				String input = mPlaceAutoComplete.getInputText();
				DebugLog.d("input="+input);
				// The zip format is tested before the city format. Either match closes the dialog,
				// while invalid input keeps it open and shows a toast.
				if (LocationUtilities.isValidZipCode(input))
				{
					mAlertDlg.dismiss();
					if (!isSameCityOrZip(input))
						mFlexLocationAlertListener.onFlexLocationSettingsOK(input);
				}
				else if (LocationUtilities.isValidCityAddress(input))
				{
					mAlertDlg.dismiss();
					if (!isSameCityOrZip(input))
						mFlexLocationAlertListener.onFlexLocationSettingsOK(input);
				}
				else
				{
					Toast.makeText(mSmartActivity, R.string.location_settings_invalid_city_or_zip, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Returns false for every input, so any valid city or zip reaches the listener.
	 */
	private boolean isSameCityOrZip(String input)
	{
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Views missing from the inflated layout are looked up again in the built dialog before
		// their visibility is changed.
		if (mEnableLocSrvLabel == null)
			mEnableLocSrvLabel = (TextView) mAlertDlg.findViewById(R.id.LocSettingsDlg_EnableLocService_LabelId);
		if (mEnterZipArea == null)
			mEnterZipArea = (RelativeLayout) mAlertDlg.findViewById(R.id.LocSettingsDlg_EnterZip_AreaId);
		if(R.id.LocSettingsDlg_UseLoc_RadioId == checkedId)
		{
			mEnableLocSrvLabel.setVisibility(View.VISIBLE);
			mEnterZipArea.setVisibility(View.GONE);
		}
        else if(R.id.LocSettingsDlg_UseZip_RadioId == checkedId)
        {
        	mEnableLocSrvLabel.setVisibility(View.GONE);
        	mEnterZipArea.setVisibility(View.VISIBLE);
        }
	}
}
