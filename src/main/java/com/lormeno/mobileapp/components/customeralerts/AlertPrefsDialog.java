/*
 * Shows a dialog where the user turns on up to three alerts for one module record and saves them
 * in the CustomAlertPrefs for that mboid. Each alert is an amount, a unit and a before/after
 * position. The constructor loads the prefs and checks the module's field list for a datetime
 * field; that flag picks the unit scale and decides whether a default time of day is asked for.
 * onCreate fills the controls from the saved prefs. The apply button then validates, saves,
 * reschedules through CustomAlertNotifyService, refreshes the activity menu and dismisses.
 */
package com.lormeno.mobileapp.components.customeralerts;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.services.CustomAlertNotifyService;
import com.lormeno.mobileapp.ui.canvas.Pickers;
import com.lormeno.mobileapp.ui.utilities.DateFormatter;
import com.lormeno.mobileapp.ui.views.ViewInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertPrefsDialog extends Dialog {
	private static final String TAG = "AlertPrefsDialog";
	
	/**
	 * Used for the adapters, the time picker and scheduling, and cast to SmartModuleActivity on
	 * apply, so it must be that activity.
	 */
	private Context mContext = null;
	private String mMboid = null;
	private JSONObject mModuleJSONObject = null;
	/**
	 * True when the field named by the prefs' date-time field has a datetime type; it selects
	 * minutes, hours, days and weeks instead of only days and weeks, and hides the default-time
	 * row.
	 */
	private boolean mHasTimes = false;
	private boolean mIsFlexModule = false;

	private CustomAlertPrefs mPrefs = null;

	/**
	 * Indices for the date-only unit scale, counted from zero.
	 */
	public static final int UNIT_VALUE_SIMPLE_DAYS = 0;
	public static final int UNIT_VALUE_SIMPLE_WEEKS = 1;

	public static final int JUXTAPOSITION_VALUE_BEFORE = 0;
	public static final int JUXTAPOSITION_VALUE_AFTER = 1;

	/**
	 * Indices for the datetime unit scale, which puts minutes and hours ahead of days and weeks.
	 */
	public static final int UNIT_VALUE_COMPLEX_MINUTES = 0;
	public static final int UNIT_VALUE_COMPLEX_HOURS = 1;
	public static final int UNIT_VALUE_COMPLEX_DAYS = 2;
	public static final int UNIT_VALUE_COMPLEX_WEEKS = 3;

	protected AlertPrefsDialog(Context context, String mboid, JSONObject jsonObject, boolean isFlexModule) {
		super(context);

		mContext = context;
		mMboid = mboid;
		mModuleJSONObject = jsonObject;
		// mPrefs must exist before setHasTimes runs, because that method compares field names
		// against mPrefs.getDateTimeField().
		mPrefs = new CustomAlertPrefs(context, mMboid);
		mIsFlexModule = isFlexModule;
		setHasTimes();
	}

	/**
	 * Sets mHasTimes when any field whose col_name equals the prefs' date-time field has a
	 * datatype containing "datetime", ignoring case. A JSONException, such as a missing fields
	 * array or key, stops the scan and leaves the flag as found so far, false by default.
	 */
	private void setHasTimes() {

		try {
			// check to see if this field is been instantiated with a datetime value in the alert prefs

			JSONArray fields = mModuleJSONObject.getJSONArray("fields");

			for (int i = 0; i < fields.length(); i++) {
				JSONObject field = (JSONObject) fields.get(i);
				if (field.getString("col_name").equals(mPrefs.getDateTimeField())) {
					if (field.getString("datatype").toLowerCase().contains("datetime")) {
						mHasTimes = true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("Configure Alerts");
		setContentView(R.layout.alertdialoglayout);
		
		// ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the amount fields stay
		// visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// update UI to existing values
		
		// checkbox
		if (mPrefs.getAlertTimesInSecs().size() > 0) {
			((CheckBox)findViewById(R.id.alertcheck)).setChecked(true);
			// Any saved alert time means alerts are on, so the master box starts checked with its
			// settings shown.
			findViewById(R.id.alertprefscontainer).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.alertprefscontainer).setVisibility(View.GONE);
		}
		
		/*alert units
		   datetime fields - minutes, hours, days, weeks 
		   datefields - days, weeks */
		
		ArrayAdapter<CharSequence> unitOptionsAdapter = null;
		
		// Datetime fields get the four-unit list and no default-time row, since only date-only
		// fields store a default time on apply.
		if (mHasTimes) {
			findViewById(R.id.alertdeftime).setVisibility(View.GONE);
			unitOptionsAdapter = ArrayAdapter.createFromResource(
	                mContext, R.array.string_array_alert_units_complex, android.R.layout.simple_spinner_item);
		} else {
			unitOptionsAdapter = ArrayAdapter.createFromResource(
	                mContext, R.array.string_array_alert_units_simple, android.R.layout.simple_spinner_item);
			((ViewInterface)findViewById(R.id.deftime)).setComponentText(mPrefs.getDefaultTime());
		}
		
		// One adapter backs all three unit spinners, and another below backs all three position
		// spinners.
		unitOptionsAdapter.setDropDownViewResource(R.layout.simple_spinner_item_with_padding);
		((Spinner)findViewById(R.id.a1unit)).setAdapter(unitOptionsAdapter);
		((Spinner)findViewById(R.id.a2unit)).setAdapter(unitOptionsAdapter);
		((Spinner)findViewById(R.id.a3unit)).setAdapter(unitOptionsAdapter);
		
		// alert positions
		ArrayAdapter<CharSequence> positionOptionsAdapter = ArrayAdapter.createFromResource(
                mContext, R.array.string_array_alert_juxtaposition, android.R.layout.simple_spinner_item);
		positionOptionsAdapter.setDropDownViewResource(R.layout.simple_spinner_item_with_padding);

		((Spinner)findViewById(R.id.a1position)).setAdapter(positionOptionsAdapter);
		((Spinner)findViewById(R.id.a2position)).setAdapter(positionOptionsAdapter);
		((Spinner)findViewById(R.id.a3position)).setAdapter(positionOptionsAdapter);
		
		//default alert time, if necessary
		if (!mHasTimes) {
			((ViewInterface)findViewById(R.id.deftime)).setComponentText(mPrefs.getDefaultTime());
		
		}
		
		// first alert
		if (mPrefs.getFirstAlertEnabled()) {
			((CheckBox)findViewById(R.id.togglealert1)).setChecked(true);
			// All three controls come from the one stored seconds value: getJuxtapositionValue
			// gives the position index, getLargestUnitValue with false gives the unit index, and
			// with true gives the amount in that unit.
			findViewById(R.id.alert1config).setVisibility(View.VISIBLE);
			
			// set position, unit, and value
			Long currentAlert1Value = mPrefs.getFirstAlertInSecs();
			
			((Spinner)findViewById(R.id.a1position)).setSelection(CustomAlertPrefs.getJuxtapositionValue(currentAlert1Value));
			((Spinner)findViewById(R.id.a1unit)).setSelection(CustomAlertPrefs.getLargestUnitValue(currentAlert1Value, mHasTimes, false));
			((EditText)findViewById(R.id.a1amount)).setText(String.valueOf(CustomAlertPrefs.getLargestUnitValue(currentAlert1Value, mHasTimes, true)));
			
		} else {
			findViewById(R.id.alert1config).setVisibility(View.GONE);
		}

		// second alert
		if (mPrefs.getSecondAlertEnabled()) {
			((CheckBox)findViewById(R.id.togglealert2)).setChecked(true);
			findViewById(R.id.alert2config).setVisibility(View.VISIBLE);
			
			// set position, unit, and value
			Long currentAlert2Value = mPrefs.getSecondAlertInSecs();
			
			((Spinner)findViewById(R.id.a2position)).setSelection(CustomAlertPrefs.getJuxtapositionValue(currentAlert2Value));
			((Spinner)findViewById(R.id.a2unit)).setSelection(CustomAlertPrefs.getLargestUnitValue(currentAlert2Value, mHasTimes, false));
			((EditText)findViewById(R.id.a2amount)).setText(String.valueOf(CustomAlertPrefs.getLargestUnitValue(currentAlert2Value, mHasTimes, true)));

		} else {
			findViewById(R.id.alert2config).setVisibility(View.GONE);
		}
		
		// third alert
		if (mPrefs.getThirdAlertEnabled()) {
			((CheckBox)findViewById(R.id.togglealert3)).setChecked(true);
			findViewById(R.id.alert3config).setVisibility(View.VISIBLE);

			// set position, unit, and value
			Long currentAlert3Value = mPrefs.getThirdAlertInSecs();
			
			((Spinner)findViewById(R.id.a3position)).setSelection(CustomAlertPrefs.getJuxtapositionValue(currentAlert3Value));
			((Spinner)findViewById(R.id.a3unit)).setSelection(CustomAlertPrefs.getLargestUnitValue(currentAlert3Value, mHasTimes, false));
			((EditText)findViewById(R.id.a3amount)).setText(String.valueOf(CustomAlertPrefs.getLargestUnitValue(currentAlert3Value, mHasTimes, true)));

		} else {
			findViewById(R.id.alert3config).setVisibility(View.GONE);
		}

		// check box listener
		findViewById(R.id.alertcheck).setOnClickListener(new View.OnClickListener() {
			
			// Unchecking the master box also unchecks and hides all three alert toggles, so apply
			// then saves every alert as disabled with 0 seconds.
			@Override
			public void onClick(View v) {
				CheckBox alertsCheckbox = (CheckBox)v;
				
				if (alertsCheckbox.isChecked()) {
					
					findViewById(R.id.alertprefscontainer).setVisibility(View.VISIBLE);
					
					// keep the alerts checkbox checked
					((CheckBox)findViewById(R.id.alertcheck)).setChecked(true);
					
				} else {
					findViewById(R.id.alertprefscontainer).setVisibility(View.GONE);
					
					// uncheck the first alert toggle if the topmost alert checkbox is off
					((CheckBox)findViewById(R.id.togglealert1)).setChecked(false);
					findViewById(R.id.alert1config).setVisibility(View.GONE);
					// uncheck the second and third alert toggles as well
					((CheckBox)findViewById(R.id.togglealert2)).setChecked(false);
					findViewById(R.id.alert2config).setVisibility(View.GONE);
					((CheckBox)findViewById(R.id.togglealert3)).setChecked(false);
					findViewById(R.id.alert3config).setVisibility(View.GONE);
				}
				
			}
		});
		
		// Clicks on the malerts view are forwarded to the master checkbox with performClick, which
		// flips it and runs the listener above.
		findViewById(R.id.malerts).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox alertsCheckbox = (CheckBox)findViewById(R.id.alertcheck);
				
				alertsCheckbox.performClick();
			}
		});
		
		// quick picker
		final Pickers quickPicker = new Pickers(mContext);
		
		// set onclick listeners for time picker
		ViewInterface defTimeView = (ViewInterface)findViewById(R.id.deftime);
		// Tapping the default-time view opens the time picker on it; the resulting text is read
		// back on apply.
		defTimeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				quickPicker.showTimePickerOnView(v);
			}
		});
		
		// set toggle listeners for first alert
		findViewById(R.id.togglealert1).setOnClickListener(new View.OnClickListener() {
			
			// Each toggle shows or hides its alert's settings to match its checked state; the
			// three listeners differ only in their view ids.
			@Override
			public void onClick(View v) {
				try {
					CheckBox toggleCheckBox = (CheckBox)v;
					
					if (toggleCheckBox.isChecked()) {
						
						findViewById(R.id.alert1config).setVisibility(View.VISIBLE);
						
					} else {
						
						findViewById(R.id.alert1config).setVisibility(View.GONE);
						
					}
				} catch (ClassCastException cce) {
					cce.printStackTrace();
				}
			}
		});
		

		// set toggle listeners for second alert
		findViewById(R.id.togglealert2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					CheckBox toggleCheckBox = (CheckBox)v;
					
					if (toggleCheckBox.isChecked()) {
						
						findViewById(R.id.alert2config).setVisibility(View.VISIBLE);
						
					} else {
						
						findViewById(R.id.alert2config).setVisibility(View.GONE);
						
					}
				} catch (ClassCastException cce) {
					cce.printStackTrace();
				}
			}
		});

		// set toggle listeners for third alert
		findViewById(R.id.togglealert3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					CheckBox toggleCheckBox = (CheckBox)v;
					
					if (toggleCheckBox.isChecked()) {
						
						findViewById(R.id.alert3config).setVisibility(View.VISIBLE);
						
					} else {
						
						findViewById(R.id.alert3config).setVisibility(View.GONE);
						
					}
				} catch (ClassCastException cce) {
					cce.printStackTrace();
				}
			}
		});

		// Kept so the apply listener can dismiss the dialog, because inside the anonymous listener
		// this refers to the listener.
		final AlertPrefsDialog dialog = this;
		
		// buttons
		findViewById(R.id.applybtn).setOnClickListener(new View.OnClickListener() {
			
			// Order matters: validate amounts, save each alert, save the default time for
			// date-only fields, save the flag, schedule alerts, refresh the menu, then dismiss.
			@Override
			public void onClick(View v) {
				
				// verify first
				// make sure that there is a value to be saved before we save it.
				String a1CurrentAmount = ((EditText)findViewById(R.id.a1amount)).getText().toString();
				// A blank or zero amount unchecks its toggle through performClick before saving,
				// so the save step stores that alert as disabled and never runs Long.parseLong on
				// an empty string.
				if (a1CurrentAmount.length() < 1 || Integer.parseInt(a1CurrentAmount) == 0) {
					if (((CheckBox)findViewById(R.id.togglealert1)).isChecked()) {
						findViewById(R.id.togglealert1).performClick(); 
					}
				}
				String a2CurrentAmount = ((EditText)findViewById(R.id.a2amount)).getText().toString();
				if (a2CurrentAmount.length() < 1 || Integer.parseInt(a2CurrentAmount) == 0) {
					if (((CheckBox)findViewById(R.id.togglealert2)).isChecked()) {
						findViewById(R.id.togglealert2).performClick(); 
					}
				}
				String a3CurrentAmount = ((EditText)findViewById(R.id.a3amount)).getText().toString();
				if (a3CurrentAmount.length() < 1 || Integer.parseInt(a3CurrentAmount) == 0) {
					if (((CheckBox)findViewById(R.id.togglealert3)).isChecked()) {
						findViewById(R.id.togglealert3).performClick(); 
					}
				}
				
				// save preferences
				if (((CheckBox)findViewById(R.id.togglealert1)).isChecked()) {
					
					// fieldsToTime receives the selected unit and position labels rather than
					// indices and returns the offset stored in seconds; a disabled alert is stored
					// as 0.
					Long a1Amount = Long.parseLong(((EditText)findViewById(R.id.a1amount)).getText().toString());
					Long a1Time = CustomAlertPrefs.fieldsToTime(a1Amount, 
							((Spinner)findViewById(R.id.a1unit)).getSelectedItem().toString(),
							((Spinner)findViewById(R.id.a1position)).getSelectedItem().toString());

					mPrefs.setFirstAlertEnabled(true);
					mPrefs.setFirstAlertInSecs(a1Time);
				} else {
					mPrefs.setFirstAlertEnabled(false);
					mPrefs.setFirstAlertInSecs(Long.valueOf(0));
				}
				
				if (((CheckBox)findViewById(R.id.togglealert2)).isChecked()) {
					
					Long a2Amount = Long.parseLong(((EditText)findViewById(R.id.a2amount)).getText().toString());
					Long a2Time = CustomAlertPrefs.fieldsToTime(a2Amount, 
							((Spinner)findViewById(R.id.a2unit)).getSelectedItem().toString(),
							((Spinner)findViewById(R.id.a2position)).getSelectedItem().toString());

					mPrefs.setSecondAlertEnabled(true);
					mPrefs.setSecondAlertInSecs(a2Time);
				} else {
					mPrefs.setSecondAlertEnabled(false);
					mPrefs.setSecondAlertInSecs(Long.valueOf(0));
				}

				if (((CheckBox)findViewById(R.id.togglealert3)).isChecked()) {
					
					Long a3Amount = Long.parseLong(((EditText)findViewById(R.id.a3amount)).getText().toString());
					Long a3Time = CustomAlertPrefs.fieldsToTime(a3Amount, 
							((Spinner)findViewById(R.id.a3unit)).getSelectedItem().toString(),
							((Spinner)findViewById(R.id.a3position)).getSelectedItem().toString());

					mPrefs.setThirdAlertEnabled(true);
					mPrefs.setThirdAlertInSecs(a3Time);
				} else {
					mPrefs.setThirdAlertEnabled(false);
					mPrefs.setThirdAlertInSecs(Long.valueOf(0));
				}
				
				// Date-only alerts need a time of day, so the picker text is saved both as text
				// and as seconds after midnight.
				if (!mHasTimes) {
					mPrefs.setDefaultTime(((ViewInterface)findViewById(R.id.deftime)).getComponentText());
					
					// set seconds
					//convert default time text
					ViewInterface dsmPicker = (ViewInterface)findViewById(R.id.deftime);
					String s = dsmPicker.getComponentText();
					
					long defaultTime = 0;
					SimpleDateFormat dateFormatter;
					// Tries each format in DateFormatter.TIME_FORMATS and keeps the first that
					// parses; if none parses, the offset stays 0, which is midnight.
					for (String timeFormat : DateFormatter.TIME_FORMATS) {
						   try {
							   dateFormatter = new SimpleDateFormat(timeFormat, Locale.getDefault());
							   Date date=dateFormatter.parse(s);
							   // Seconds after midnight, for example 9:30:00 gives (9*60+30)*60+0
							   // = 34200.
							   defaultTime = (date.getHours()*60+date.getMinutes())*60+date.getSeconds();
							   break;
						} catch (ParseException e) {
							   //continue for loop
						}
					}

					
					mPrefs.setDefaultTimeOffset(defaultTime);
				}
				
				// Saved with the alert values so later readers of these prefs see the same
				// datetime flag the dialog used.
				mPrefs.setHasTimes(mHasTimes);

				Log.d(TAG, "onClick Apply: isAutoAlert=" + mPrefs.isAutoAlert());
				// isAutoAlert picks one of the two scheduling paths; both receive the context,
				// mboid and flex-module flag.
				if (mPrefs.isAutoAlert()) {
					CustomAlertNotifyService.scheduleAutoAlerts(mContext, mMboid, mIsFlexModule);
				} else {
					CustomAlertNotifyService.scheduleManualAlerts(mContext, mMboid, mIsFlexModule);
				}
				
				// menu update
				((SmartModuleActivity)mContext).supportInvalidateOptionsMenu();
				
				// Dismissal comes last, after the prefs are written, alerts are scheduled and the
				// SmartModuleActivity menu is refreshed.
				dialog.dismiss();
			}
		});
		
	}


}
