/*
 * Turns the detail fragment into an input form. It always uses the input view configuration, plays
 * the header/footer exit animation instead of filling them, and collects the user's entries for
 * upload. getViewData must run before uploadData, because it sets the values and the image column
 * list that uploadData sends through UploadService. The result returns as a system broadcast
 * caught by ResponseReceiver, which parses the JSON reply and passes it to uploadFinished for
 * subclasses to act on.
 */
package com.lormeno.mobileapp.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldsData;
import com.lormeno.mobileapp.services.UploadService;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartInputViewFragment extends SmartDetailViewFragment {

	protected static final String STATUS = "STATUS";
	protected static final String SUCCESS = "Success";
	protected ContentValues mInputValues;
	protected ArrayList<String> mImageValues;
	protected JSONObject mResponseJsonObject;
	private ResponseReceiver receiver;


	// Need to override this method in the subclass.
	protected void uploadFinished(JSONObject response) {
		DebugLog.d("uploadFinished:");
	}

	protected void outputResponseMessage(String message) {
		Toast.makeText(mSmartActivity, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void getConfigJsonViewData() {
		// Ignores the empty-list flag, so both factory methods lead to the input view
		// configuration.
		mViewConfigData = mConfigJsonData.views.mInputViewConfigData;
	}

	@Override
	protected void initializeHeaderFooter() {
		if (mHeaderFooter != null) {
			mHeaderFooter.animateHeaderFooterExit(mSmartActivity);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//register this fragment with the activity
		// filter on the an intent with broadcast type
		IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP);
		// The receiver is registered with the activity rather than the local broadcast manager,
		// and a new instance is created on each resume.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		mSmartActivity.registerReceiver(receiver, filter);

	}

	@Override
	public void onPause() {
		// Unregistered before the base class pause, which then unregisters the content receiver.
		mSmartActivity.unregisterReceiver(receiver);
		super.onPause();
	}

	public void getViewData() {
		//Hide the keyboard
		InputMethodManager imm = (InputMethodManager)mSmartActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = ((View)getView());
		if(v != null){
			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
		}

		// If requiredFieldsReady is false, mInputValues becomes null so uploadData sends nothing,
		// and the spinner is hidden because no upload will follow.
		if( mDetailViewLayout.requiredFieldsReady()){
			mInputValues= mDetailViewLayout.getContentValues();
		}else{
			mInputValues = null; 
			Toast.makeText(mSmartActivity, R.string.Please_fill_all_fields, Toast.LENGTH_LONG).show();
			mSmartActivity.hideProgressSpinner();
		}
		// Image columns are gathered whether or not the fields were ready.
		findImageFieldCols(mModuleConfigJO);
		DebugLog.d("getViewData:", "mInputValues="+mInputValues);
	}

	/**
	 * Method to get all the image fields from the DCM
	 * @return int -1 if null
	 * 			   0 if none
	 * 			   numFound
	 */
	private int findImageFieldCols(JSONObject dcmConfigJO) {
		// Returns -1 when the config has no fields array, otherwise the number of image fields;
		// for example, fields with two image columns leave both names in mImageValues and return
		// 2.
		int numFound = -1;
		JSONArray fieldJArr =  dcmConfigJO.optJSONArray("fields");
		if(fieldJArr != null){

			ConfigJsonFieldsData fieldsData = new ConfigJsonFieldsData(fieldJArr);
			if (fieldsData.mFieldDataArr != null) {
				// The list is reused and cleared, so it holds only this call's columns; when the
				// fields array is missing it keeps its previous contents.
				if (mImageValues == null){
					mImageValues = new ArrayList<String>();
				} else {
					mImageValues.clear();
				}
				numFound = 0;
				for (ConfigJsonFieldData field : fieldsData.mFieldDataArr) {
					if(field.isImageField()){
						DebugLog.d("findImageFieldCols:","col="+field.mColName );
						mImageValues.add(field.mColName);
						numFound++;
					}
				}
			}
		}
		return numFound;
	}

	public void uploadData(String guid) {

		// Nothing is sent when getViewData found unready fields or was never called.
		if (mInputValues != null) {
			String uploadUrl = mConfigJsonData.generalData.mUploadURL;
			UploadService.uploadUserInput(mSmartActivity, uploadUrl, mInputValues, mImageValues, guid, mSelectedMboId);	
		} 
	}
	
	// defines the listener
	public class ResponseReceiver extends BroadcastReceiver {

		/**
		 * Matched against the filter registered in onResume.
		 */
		public static final String ACTION_RESP = "com.mobilesmith.intent.action.MESSAGE_PROCESSED";

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			try{
				// The spinner is hidden first, so it disappears even when the reply is missing or
				// cannot be parsed.
				mSmartActivity.hideProgressSpinner();
				if(b != null && b.containsKey("responseJson")){
					// A reply that is not valid JSON throws JSONException, which shows the
					// failed-upload toast instead of calling uploadFinished.
					mResponseJsonObject = new JSONObject(b.getString("responseJson"));
					uploadFinished(mResponseJsonObject);
				}
			}catch(JSONException e){
				outputResponseMessage(mSmartActivity.getString( R.string.failed_to_upload));
				DebugLog.ex(e);

			}
		}
	}

}
