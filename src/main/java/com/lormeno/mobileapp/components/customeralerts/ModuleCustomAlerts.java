package com.lormeno.mobileapp.components.customeralerts;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.tables.CustomAlertItemsTable;
import com.lormeno.mobileapp.ui.utilities.DateFormatter;
import com.lormeno.mobileapp.ui.views.ComponentUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

/** 
 * This class is a container for all of the Custom Alert reminders available for the current module id.
 */
public class ModuleCustomAlerts {
	/**
	 * Holds one CustomAlertMessage per pair of server record and configured alert time, for a
	 * single module id.
	 */
	private Context 			    mContext = null;
	
	private ArrayList<Integer>      mAlertIdList = null; // alert ids already saved in CustomAlertItemsTable.
	private CustomAlertPrefs        mCustomAlertPrefs = null;
	private ArrayList<Long> 	    mAlertTimeSecsAL = null;
	
	/**
	 * These per-record fields are overwritten on each pass of the constructor loop, so logd()
	 * reports the record just processed.
	 */
	private String					mAlertItemGuid = null;
	
	private String                  mEventNameColumnValue = null;
	private String                  mDateTimeColumnValue = null;  // msg time from database
	private long                    mDateTimeColumnValueSecs = 0;
	
	private String				    mFormattedMsg = null;
				
	private ArrayList<CustomAlertMessage> mCustomAlertMsgs = null;		
	
	//================
	// METHODS
	//================
	/**
	 * @param moduleId - The moduleId of the current request.
	 * @param alertValuesAL - The alert records we got from the server.
	 *    If there are no alerts, this array should be null or of size 0.
	 */
	public ModuleCustomAlerts(Context context, String moduleId, ArrayList<ContentValues> alertValuesAL, boolean isDCM) {
		// When alertValuesAL is null or empty, nothing is built and getCustomAlertMsgs() returns
		// null rather than an empty list.
		mContext = context;
						
		if ((alertValuesAL != null) && (alertValuesAL.size() > 0)) {				
			mCustomAlertPrefs = new CustomAlertPrefs(mContext, moduleId);
			mAlertTimeSecsAL = mCustomAlertPrefs.getAlertTimesInSecs();
			
			DebugLog.d("mAlertTimeSecsAL size=" + mAlertTimeSecsAL.size());
			
			mCustomAlertMsgs = new ArrayList<CustomAlertMessage>();			
							
			// Must run before getValidAlertId() and logd(), which both read mAlertIdList.
			loadAlertIds(); // get our saved list for alertId management.
						
			String guidColName;
			// ContentValues keys are case-sensitive, so DCM records must be read with the
			// upper-case key.
			if (isDCM) {
				guidColName = "GUID";
			} else {
				guidColName = "guid";
			}
						
			for (int i=0; i<alertValuesAL.size(); i++) {				
				ContentValues v = alertValuesAL.get(i);		
				
				mAlertItemGuid = v.getAsString(guidColName);
								
				mDateTimeColumnValue = v.getAsString(mCustomAlertPrefs.getDateTimeField());
				mEventNameColumnValue = v.getAsString(mCustomAlertPrefs.getEventNameField());
				
				mEventNameColumnValue = ComponentUtilities.translateClassifications(mContext, moduleId, mEventNameColumnValue);
				
				DebugLog.d("ModuleCustomAlerts: " + i + ">> mDateTimeColumnValue=" + mDateTimeColumnValue);
				
				Calendar dateTimeColumnAsCalendar = DateFormatter.getCalendarFromString(mDateTimeColumnValue);				
				// Dividing by 1000 drops the milliseconds, keeping whole seconds.
				mDateTimeColumnValueSecs = (dateTimeColumnAsCalendar.getTimeInMillis()) / 1000;
				
				for (Long alertTimeSecs : mAlertTimeSecsAL) {
					// Example: a record time of 1,000,000 s and an alert time of 3600 s give a
					// trigger time of 1,003,600 s.
					long triggerTimeSecs = mDateTimeColumnValueSecs + alertTimeSecs;
					
					// The default offset is added only when the prefs report no explicit times.
					if (!mCustomAlertPrefs.getHasTimes()) {
						triggerTimeSecs += mCustomAlertPrefs.getDefaultTimeOffset();
					}
						
					mFormattedMsg = mCustomAlertPrefs.getFormattedMessage(mEventNameColumnValue, mDateTimeColumnValue, alertTimeSecs);
						
					DebugLog.d(i + ">> alertTimeSecs=" + alertTimeSecs, "mDateTimeColumnValueSecs=" + mDateTimeColumnValueSecs, "triggerTimeSecs=" + triggerTimeSecs);
									
					// A fresh id for every message, even for messages from the same record.
					int alertId = getValidAlertId();
	
					mCustomAlertMsgs.add(new CustomAlertMessage(moduleId, mAlertItemGuid, mFormattedMsg,triggerTimeSecs, alertId));
					
				} // end inner for()
				
				logd(i);
				
			} // end outer for()
		}
		
		DebugLog.d("mCustomAlertMsgs size=" + (mCustomAlertMsgs == null ? -1 : mCustomAlertMsgs.size()));
	}	
	
	public ArrayList<CustomAlertMessage> getCustomAlertMsgs() {
		return mCustomAlertMsgs;
	}
	
	public long convertGMTtoLocalMillis(long gmtMillis) {
		TimeZone currentTimeZone = Calendar.getInstance().getTimeZone();
		
		DebugLog.d("convertGMTtoLocalMillis: tz=" + currentTimeZone.getDisplayName());
		
		Calendar caln = Calendar.getInstance();
		caln.setTimeZone(currentTimeZone);
		caln.setTimeInMillis(gmtMillis);		
		
		return caln.getTimeInMillis();
	} // end convertGMTtoLocalMillis()
	
	public void logd(int idx) {
		String msg = "logd: " + idx + ">" + 
				     "  mEventNameColumnValue=" + mEventNameColumnValue +
				     "\n  mDateTimeColumnValue=" + mDateTimeColumnValue +
					 "\n  mFormattedMsg=" + mFormattedMsg +
					 "\n  alertIdCount=" + mAlertIdList.size();				
		
		DebugLog.d(msg);
	}

	//==========================
	// Alert Id methods
	//==========================	
	/**
	 * These Alert Ids were previously scheduled, so we keep track of them to ensure uniqueness.
	 */
	private int loadAlertIds() {
		mAlertIdList = new ArrayList<Integer>();
	
		// load list from DB
		CustomAlertItemsTable table = CustomAlertItemsTable.getInstance(mContext);
		String[] projection = new String[1];
		projection[0] = "AndroidAlertId";
		
		ArrayList<ContentValues> valuesAL = table.getContentValues(projection, null, null, null);
		ContentValues v = null;
		
		if (valuesAL != null) {
			for (int i=0; i<valuesAL.size(); i++) {
				v = valuesAL.get(i);
				mAlertIdList.add(v.getAsInteger("AndroidAlertId"));
			}
		}
		
		return mAlertIdList.size();
	}
		
	/**
	 * Draws random ints until one is not in mAlertIdList. Only the ids loaded from
	 * CustomAlertItemsTable are checked.
	 */
	private int getValidAlertId() {
		// this method returns a positive value
		Random rand = new Random();
		int id = rand.nextInt();
		
		while (true) {
			id = Math.abs(id); // to ensure positive values
			
			if (!mAlertIdList.contains(id)) {
				break;
			} else {
				id = rand.nextInt();
			}
		}
		
		return id;
	}
	
}
