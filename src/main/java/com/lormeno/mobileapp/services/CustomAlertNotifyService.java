/*
 * Handles alert requests delivered as Intents, choosing the work by the "service_request" string
 * extra. It either posts one system notification, or builds alert messages from a module's data
 * rows and hands them to CustomAlertManager as auto alerts or as manual additions and deletions.
 * The static helpers at the bottom are the entry points: each packs a request code and an optional
 * module id and guid into an Intent and starts the service, and doIntentServiceJob unpacks them
 * and calls one process method. Requests with a DCM code read FlexModuleDataTable; the others read
 * ListDataTable. Manual add, schedule and delete requests finish by sending an "alert_broadcast"
 * intent.
 */
package com.lormeno.mobileapp.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertMessage;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.components.customeralerts.ModuleCustomAlerts;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.CustomAlertItemsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.USILDataTable;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

public class CustomAlertNotifyService extends SmartIntentServiceBase {
	/**
	 * Request codes carried in the "service_request" extra. Each SCHEDULE_*_MANUAL_ALERTS code
	 * shares a handler with the matching ADD code and differs only in being sent with no guid.
	 */
	public static final String SET_ALERT_NOTIFICATION = "set_alert_notification";
	public static final String SCHEDULE_AUTO_ALERTS = "schedule_auto_alerts";
	public static final String SCHEDULE_DCM_AUTO_ALERTS = "schedule_dcm_auto_alerts";
	public static final String ADD_MANUAL_ALERT= "add_manual_alert";
	public static final String SCHEDULE_MANUAL_ALERTS= "schedule_manual_alerts";
	public static final String DEL_MANUAL_ALERT= "del_manual_alert";
	public static final String ADD_DCM_MANUAL_ALERT= "add_dcm_manual_alert";
	public static final String SCHEDULE_DCM_MANUAL_ALERTS= "schedule_dcm_manual_alerts";
	public static final String DEL_DCM_MANUAL_ALERT= "del_dcm_manual_alert";
	
	/**
	 * These extra keys are private, so callers can set them only through the static helpers, which
	 * go through startAlertService.
	 */
	private static final String KEY_ALERT_MBOID= "alert_mboid";
	private static final String KEY_ALERT_GUID = "alert_guid";
	private static final String KEY_ALERT_UPDATE= "alert_update";
	/**
	 * Used when a SET_ALERT_NOTIFICATION intent has no "key_alert_id". Because notify() replaces a
	 * notification posted under the same id, all such notifications overwrite one another.
	 */
	private static final int DEFAULT_ALERT_ID = 1;


	@Override
	protected void doIntentServiceJob(Intent intent) {
		if (intent != null) {
			String httpRequest = intent.getStringExtra("service_request");
			// Only the manual add, schedule and delete branches set this; auto scheduling and
			// plain notifications finish without a broadcast.
			boolean sendBroadcast = false;
			
			DebugLog.d("doIntentServiceJob: httpRequest=" + httpRequest);
			if (SET_ALERT_NOTIFICATION.equals(httpRequest)) {
				String alertTitle = intent.getStringExtra("key_alert_title");
				String alertMsg = intent.getStringExtra("key_alert_msg");
				int alertIcon = intent.getIntExtra("key_alert_icon", R.drawable.ic_alert_on);
				int alertId = intent.getIntExtra("key_alert_id", DEFAULT_ALERT_ID);
				DebugLog.d("doIntentServiceJob: alertId=" + alertId);
				// Posts at once, using the given or default id and icon.
				sendNotification(getApplicationContext(), alertId, alertTitle, alertMsg, alertIcon, false);
				
			} else if (SCHEDULE_AUTO_ALERTS.equals(httpRequest)) {
				String mboId= intent.getStringExtra(KEY_ALERT_MBOID);
				processAutoAlerts(mboId);
				
			} else if (SCHEDULE_DCM_AUTO_ALERTS.equals(httpRequest)) {
				String mboId= intent.getStringExtra(KEY_ALERT_MBOID);
				processDCMAutoAlerts(mboId);
				
			} else if (ADD_MANUAL_ALERT.equals(httpRequest) || SCHEDULE_MANUAL_ALERTS.equals(httpRequest)) {
				String mboId= intent.getStringExtra(KEY_ALERT_MBOID);
				String guid= intent.getStringExtra(KEY_ALERT_GUID);
				processAddManualAlert(mboId, guid);
				sendBroadcast = true;
				
			} else if (DEL_MANUAL_ALERT.equals(httpRequest)) {
				String mboId= intent.getStringExtra(KEY_ALERT_MBOID);
				String guid= intent.getStringExtra(KEY_ALERT_GUID);
				processDeleteManualAlert(mboId, guid);
				sendBroadcast = true;
				
			} else if (ADD_DCM_MANUAL_ALERT.equals(httpRequest) || SCHEDULE_DCM_MANUAL_ALERTS.equals(httpRequest)) {
				String mboId= intent.getStringExtra(KEY_ALERT_MBOID);
				String guid= intent.getStringExtra(KEY_ALERT_GUID);
				processAddDCMManualAlert(mboId, guid);
				sendBroadcast = true;
				
			} else if (DEL_DCM_MANUAL_ALERT.equals(httpRequest)) {
				String mboId= intent.getStringExtra(KEY_ALERT_MBOID);
				String guid= intent.getStringExtra(KEY_ALERT_GUID);
				processDeleteDCMManualAlert(mboId, guid);
				sendBroadcast = true;
			}
			
			if (sendBroadcast) {
				// An intent with only an action, sent through Context.sendBroadcast, so any
				// receiver registered for "alert_broadcast" gets it.
				Intent ai = new Intent();
				ai.setAction("alert_broadcast");
				sendBroadcast(ai);
			}
		}
	}
	
	/**
	 * Looks up the module's configuration rows by "mboid" and returns "dataType" from the first
	 * match, or null when the module has no row.
	 */
	private String getModuleType(String mboId) {
		ConfigJsonModulesTable configXmlTable = ConfigJsonModulesTable.getInstance(mApplication);
		String[] whereArr = { mboId };
		ArrayList<ContentValues> valuesAL= configXmlTable.getContentValuesByColumn("mboid", whereArr, null);
		if (valuesAL != null && valuesAL.size() > 0) {
			ContentValues values = valuesAL.get(0);
			return values.getAsString("dataType");
		}

		return null;
	}

	/**
	 * Rebuilds auto alerts from the list table. The saved date-time and event-name field names are
	 * passed to the table query, ModuleCustomAlerts turns the resulting rows into messages, and
	 * updateAutoAlerts receives them. An empty table or an empty row list returns before the
	 * manager is touched.
	 */
	private void processAutoAlerts(String mboId) {
		ListDataTable listDataTable = new ListDataTable(mApplication, mboId);
		if (listDataTable.isEmpty()) {
			DebugLog.d("processAutoAlerts: mboId=" + mboId + ", empty table: " + listDataTable.getTableName());
			return;
		}
		
		String moduleType= getModuleType(mboId);
		CustomAlertPrefs alertPrefs= new CustomAlertPrefs(mApplication, mboId);
		String dateTimeField = alertPrefs.getDateTimeField();
		String eventNameField = alertPrefs.getEventNameField();
		// Passes null as the guid argument, where the manual path passes the requested guid.
		ArrayList<ContentValues> alertValuesAL = listDataTable.getCustomAlertValuesAL(null, dateTimeField, eventNameField);
		
		DebugLog.d("processAutoAlerts: mMboId=" + mboId 
			+ ", moduleType=" + moduleType + ", dateTimeField=" + dateTimeField + ", eventNameField=" + eventNameField  
					+ ", alertValuesAL size: " + ((alertValuesAL == null) ? -1 : alertValuesAL.size()));
		
		if (alertValuesAL == null || alertValuesAL.size() <= 0) 
			return;
		
		// The final flag is false on the list-table paths and true on the flex-module paths.
		ModuleCustomAlerts customAlerts = new ModuleCustomAlerts(mApplication, mboId, alertValuesAL, false);
		ArrayList<CustomAlertMessage> alertMessageAL = customAlerts.getCustomAlertMsgs();
		DebugLog.d("processAutoAlerts: alertMessageAL size=" + ((alertMessageAL == null) ? -1 : alertMessageAL.size()));
		CustomAlertManager customerAlertsMgr = CustomAlertManager.getInstance(mApplication);
		customerAlertsMgr.updateAutoAlerts(alertMessageAL);
	}
	
	/**
	 * Same flow as processAutoAlerts, but over FlexModuleDataTable, with the empty-result check
	 * done by AppUtility.isValidArrayList.
	 */
	private void processDCMAutoAlerts(String mboId) {
		FlexModuleDataTable flexModuleDataTable = new FlexModuleDataTable(mApplication, mboId);
		if (flexModuleDataTable.isEmpty()) {
			DebugLog.d("empty table: " + flexModuleDataTable.getTableName());
			return;
		}
		
		CustomAlertPrefs alertPrefs= new CustomAlertPrefs(mApplication, mboId);
		String dateTimeField = alertPrefs.getDateTimeField();
		String eventNameField = alertPrefs.getEventNameField();
		ArrayList<ContentValues> alertValuesAL = flexModuleDataTable.getCustomAlertValuesAL(null, dateTimeField, eventNameField);
		
		DebugLog.d("mMboId=" + mboId 
				+ ", dateTimeField=" + dateTimeField + ", eventNameField=" + eventNameField 
				+ ", alertValuesAL size: " + ((alertValuesAL == null) ? -1 : alertValuesAL.size()));
		
		if (!AppUtility.isValidArrayList(alertValuesAL)) 
			return;
		
		ModuleCustomAlerts customAlerts = new ModuleCustomAlerts(mApplication, mboId, alertValuesAL, true);
		ArrayList<CustomAlertMessage> alertMessageAL = customAlerts.getCustomAlertMsgs();
		DebugLog.d("processDCMAutoAlerts: alertMessageAL size=" + ((alertMessageAL == null) ? -1 : alertMessageAL.size()));
		CustomAlertManager customerAlertsMgr= CustomAlertManager.getInstance(mApplication);
		customerAlertsMgr.updateAutoAlerts(alertMessageAL);
	}
	
	/**
	 * Builds manual alerts for one row when a guid is given, or for all rows that already have a
	 * saved alert item when it is null. It passes them to addManualAlerts with the guid and a flag
	 * that is true only in the null-guid case.
	 */
	private void processAddManualAlert(String mboId, String guid) {
		ListDataTable listDataTable = new ListDataTable(mApplication, mboId);
		if (listDataTable.isEmpty()) {
			DebugLog.d("processAddManualAlert: mboId=" + mboId + ", empty table: " + listDataTable.getTableName());
			return;
		}
		
		boolean setManualAlertPrefs= false;
		CustomAlertPrefs alertPrefs= new CustomAlertPrefs(mApplication, mboId);
		String dateTimeField = alertPrefs.getDateTimeField();
		String eventNameField = alertPrefs.getEventNameField();
		ArrayList<ContentValues> alertValuesAL = listDataTable.getCustomAlertValuesAL(guid, dateTimeField, eventNameField);
		// Filtering runs before the size check below, so a schedule request with no matching saved
		// items ends with an empty list and returns without calling the manager.
		if (guid == null) {
			removeAlertOffItems(mboId, alertValuesAL, false);
			setManualAlertPrefs= true;
		}
		
		DebugLog.d("processAutoAlerts: mMboId=" + mboId 
				+ ", dateTimeField=" + dateTimeField + ", eventNameField=" + eventNameField 
				+ ", alertValuesAL size: " + ((alertValuesAL == null) ? -1 : alertValuesAL.size()) 
				+ ", guid=" + guid);
		
		if (alertValuesAL == null || alertValuesAL.size() <= 0) 
			return;
		
		ModuleCustomAlerts customAlerts= new ModuleCustomAlerts(mApplication, mboId, alertValuesAL, false);
		ArrayList<CustomAlertMessage> alertMessageAL= customAlerts.getCustomAlertMsgs();
		DebugLog.d("processAutoAlerts: alertMessageAL size=" + ((alertMessageAL == null) ? -1 : alertMessageAL.size()));
		CustomAlertManager customerAlertsMgr = CustomAlertManager.getInstance(mApplication);
		customerAlertsMgr.addManualAlerts(alertMessageAL, mboId, guid, setManualAlertPrefs);
	}
	
	/**
	 * The table is only checked for emptiness and its rows are not read; removal by mboId and guid
	 * is done by CustomAlertManager. The guid is null when the caller passed an empty one.
	 */
	private void processDeleteManualAlert(String mboId, String guid) {
		ListDataTable listDataTable = new ListDataTable(mApplication, mboId);
		if (listDataTable.isEmpty()) {
			DebugLog.d("processDeleteManualAlert: mboId=" + mboId + ", empty table: " + listDataTable.getTableName());
			return;
		}
		
		CustomAlertManager customerAlertsMgr = CustomAlertManager.getInstance(mApplication);
		customerAlertsMgr.deleteManualAlerts(mboId, guid);
	}
	
	/**
	 * Flex-module counterpart of processAddManualAlert; removeAlertOffItems is told isDCM so it
	 * reads each row id from "GUID".
	 */
	private void processAddDCMManualAlert(String mboId, String guid) {
		FlexModuleDataTable flexModuleDataTable = new FlexModuleDataTable(mApplication, mboId);
		if (flexModuleDataTable.isEmpty()) {
			DebugLog.d("processAddDCMManualAlert: empty table: " + flexModuleDataTable.getTableName());
			return;
		}
		
		boolean setManualAlertPrefs= false;
		CustomAlertPrefs alertPrefs= new CustomAlertPrefs(mApplication, mboId);
		String dateTimeField = alertPrefs.getDateTimeField();
		String eventNameField = alertPrefs.getEventNameField();
		ArrayList<ContentValues> alertValuesAL = flexModuleDataTable.getCustomAlertValuesAL(guid, dateTimeField, eventNameField);
		if (guid == null) {
			removeAlertOffItems(mboId, alertValuesAL, true);
			setManualAlertPrefs= true;
		}
		
		DebugLog.d("processAddDCMManualAlert: mMboId=" + mboId 
				+ ", dateTimeField=" + dateTimeField + ", eventNameField=" + eventNameField 
				+ ", alertValuesAL size: " + ((alertValuesAL == null) ? -1 : alertValuesAL.size()));
		
		if (alertValuesAL == null || alertValuesAL.size() <= 0) 
			return;
		
		ModuleCustomAlerts customAlerts = new ModuleCustomAlerts(mApplication, mboId, alertValuesAL, true);
		ArrayList<CustomAlertMessage> alertMessageAL = customAlerts.getCustomAlertMsgs();
		DebugLog.d("processAddDCMManualAlert: alertMessageAL size=" + ((alertMessageAL == null) ? -1 : alertMessageAL.size()));
		CustomAlertManager customerAlertsMgr= CustomAlertManager.getInstance(mApplication);
		customerAlertsMgr.addManualAlerts(alertMessageAL, mboId, guid, setManualAlertPrefs);
	}
	
	/**
	 * Flex-module counterpart of processDeleteManualAlert; only the table checked for emptiness
	 * differs.
	 */
	private void processDeleteDCMManualAlert(String mboId, String guid) {
		FlexModuleDataTable flexModuleDataTable = new FlexModuleDataTable(mApplication, mboId);
		if (flexModuleDataTable.isEmpty()) {
			DebugLog.d("processDeleteDCMManualAlert: mboId=" + mboId + ", empty table: " + flexModuleDataTable.getTableName());
			return;
		}
		
		CustomAlertManager customerAlertsMgr= CustomAlertManager.getInstance(mApplication);
		customerAlertsMgr.deleteManualAlerts(mboId, guid);
	}
	
	/**
	 * Keeps only rows whose "guid" appears in the "item_guid" column of the module's
	 * USILDataTable, and an empty table clears the list. Unlike removeAlertOffItems, a query that
	 * returns no rows leaves the list unchanged.
	 */
	private void removeUnselectedItems(String mboId, ArrayList<ContentValues> alertValuesAL) {
		USILDataTable usilDataTable = new USILDataTable(mApplication, mboId);
		if (usilDataTable.isEmpty()) {
			alertValuesAL.clear();
		} else {

			String[] columns = { "item_guid" };
			ArrayList<ContentValues> usilGuidValuesAL = usilDataTable.getContentValues(columns, null, null, null);
			if (usilGuidValuesAL != null && usilGuidValuesAL.size() > 0) {
				ArrayList<String> usilGuidArr = new ArrayList<String>();
				for (ContentValues values : usilGuidValuesAL) {
					usilGuidArr.add(values.getAsString("item_guid"));
				}

				// Walks backward so removing index i never shifts rows not yet visited.
				for (int i = alertValuesAL.size() - 1; i >= 0; i--) {
					ContentValues acv = alertValuesAL.get(i);
					String guid = acv.getAsString("guid");
					if (!usilGuidArr.contains(guid)) {
						alertValuesAL.remove(i);
					}
				}
			}
		}
		DebugLog.d("removeUnselectedItems: alertValuesAL size="	+ ((alertValuesAL == null) ? -1 : alertValuesAL.size()));
	}

	/**
	 * Narrows alertValuesAL in place to rows whose id matches a "SysId" stored in
	 * CustomAlertItemsTable for this MboId. For example, with row ids a, b, c and saved SysIds
	 * {b}: i=2 drops c, i=1 keeps b, i=0 drops a, leaving [b]. An empty items table, or no saved
	 * items for this module, clears the list.
	 */
	private void removeAlertOffItems(String mboId, ArrayList<ContentValues> alertValuesAL, boolean isDCM) {
		CustomAlertItemsTable alertItemsTable= CustomAlertItemsTable.getInstance(mApplication);
		if (alertItemsTable.isEmpty()) {
			alertValuesAL.clear();
		} else {
			String columns[]= { "SysId" };
			String whereArgs[]= { mboId };
			// The selection is built on the MboId column and bound to whereArgs, so only this
			// module's saved items are read.
			String whereClause= DatabaseUtilities.formQuerySelection("MboId", whereArgs);
			ArrayList<ContentValues> scheduledItemsValuesAL= alertItemsTable.getContentValues(columns, whereClause, whereArgs, null);
			DebugLog.d("removeAlertOffItems: scheduledItemsValuesAL size="	+ ((scheduledItemsValuesAL == null) ? -1 : scheduledItemsValuesAL.size()));
			if (scheduledItemsValuesAL != null && scheduledItemsValuesAL.size() > 0) {
				ArrayList<String> scheduledGuidArr= new ArrayList<String>();
				for (ContentValues values : scheduledItemsValuesAL) {
					scheduledGuidArr.add(values.getAsString("SysId"));
				}

				DebugLog.d("removeAlertOffItems: scheduledGuidArr size="	+ ((scheduledGuidArr == null) ? -1 : scheduledGuidArr.size()));
				for (int i = alertValuesAL.size() - 1; i >= 0; i--) {
					ContentValues acv = alertValuesAL.get(i);
					// DCM rows carry the id in "GUID", list rows in "guid"
					String guid= (isDCM ? acv.getAsString("GUID") : acv.getAsString("guid"));
					// ArrayList.contains compares with equals, so a row with a null id is kept
					// only if a null SysId was also read.
					if (!scheduledGuidArr.contains(guid)) {
						alertValuesAL.remove(i);
					}
				}
			} else {
				alertValuesAL.clear();
			}
		}
		DebugLog.d("removeAlertOffItems: alertValuesAL size="	+ ((alertValuesAL == null) ? -1 : alertValuesAL.size()));
	}
	
	/**
	 * Builds and posts a notification with the default notification sound. Tapping it fires
	 * pIntent, and FLAG_AUTO_CANCEL removes it once tapped. Posting again with the same id
	 * replaces the one shown.
	 */
	private void sendNotification(Context context, int id, String title, String text, int icon, boolean bOnGoing) {
		// Prepare intent which is triggered if the notification is selected
	    Intent intent = new Intent(context, SmartApplicationImpl.class);
	    // Request code 0 and flags 0, so repeated calls for the same target intent get back the
	    // existing PendingIntent while it is still alive.
	    PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
	    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    NotificationCompat.Builder notiBldr = new NotificationCompat.Builder(context)
	    										.setContentTitle(title)
										        .setContentText(text)
										        .setSmallIcon(icon)
										        .setSound(alarmSound)
										        .setContentIntent(pIntent);
	    Notification notiItem = notiBldr.build();
	    NotificationManager notiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Set on the built Notification rather than through the builder; it must be set before
	    // notify() to take effect.
	    notiItem.flags |= Notification.FLAG_AUTO_CANCEL;

	    notiMgr.notify(id, notiItem);
	}
	
	/**
	 * Picks the DCM or list request code and sends no guid, so the handler rebuilds alerts for the
	 * whole module.
	 */
	public static void scheduleAutoAlerts(Context context, String mboId, boolean isDCM) {
		DebugLog.d("mboId=" + mboId + ", isDCM=" + isDCM);
		startAlertService(context, (isDCM ? SCHEDULE_DCM_AUTO_ALERTS : SCHEDULE_AUTO_ALERTS), mboId, null);
	}
	
	/**
	 * Sends no guid, which routes into the null-guid path of the add handlers, where only rows
	 * with saved alert items are rescheduled.
	 */
	public static void scheduleManualAlerts(Context context, String mboId, boolean isDCM) {
		DebugLog.d("mboId=" + mboId + ", isDCM=" + isDCM);
		startAlertService(context, (isDCM ? SCHEDULE_DCM_MANUAL_ALERTS : SCHEDULE_MANUAL_ALERTS), mboId, null);
	}
	
	public static void addManualAlert(Context context, String mboId, String guid, boolean isDCM) {
		DebugLog.d("mboId=" + mboId + ", guid=" + guid + ", isDCM=" + isDCM);
		startAlertService(context, (isDCM ? ADD_DCM_MANUAL_ALERT : ADD_MANUAL_ALERT), mboId, guid);
	}
	
	public static void deleteManualAlert(Context context, String mboId, String guid, boolean isDCM) {
		DebugLog.d("mboId=" + mboId + ", guid=" + guid + ", isDCM=" + isDCM);
		startAlertService(context, (isDCM ? DEL_DCM_MANUAL_ALERT : DEL_MANUAL_ALERT), mboId, guid);
	}
	
	/**
	 * Empty or null mboId and guid are left out of the intent, so the handler reads them back as
	 * null. For example, addManualAlert(ctx, "m1", "", false) behaves exactly like
	 * scheduleManualAlerts(ctx, "m1", false).
	 */
	private static void startAlertService(Context context, String request, String mboId, String guid) {
		Intent intent= new Intent(context, CustomAlertNotifyService.class);
		intent.putExtra("service_request", request);
		if (!TextUtils.isEmpty(mboId))
			intent.putExtra(KEY_ALERT_MBOID, mboId);
		if (!TextUtils.isEmpty(guid))
			intent.putExtra(KEY_ALERT_GUID, guid);
		context.startService(intent);
	}
}
