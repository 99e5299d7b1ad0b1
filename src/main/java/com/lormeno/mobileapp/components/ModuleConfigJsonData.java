/*
 * Holds a module's configuration as twenty public string fields and keeps them in a private
 * SharedPreferences file. saveConfigDataToSharedPrefs writes each field under a key made from
 * PREFIX and the field's name, and getConfigDataFromSharedPrefs reads the same keys into a fresh
 * instance, so the two key lists must stay in step. mDataArr is neither saved nor restored and
 * only appears in toString. Every value is kept as a string, including flags and timeouts, and any
 * field may be null.
 */
package com.lormeno.mobileapp.components;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Arrays;

public class ModuleConfigJsonData
{
	// Size of mDataArr
    private static final int DATA_N	= 10;

	/**
	 * The file is opened with MODE_PRIVATE; renaming it means values saved under the old name are
	 * no longer found and every field loads as null.
	 */
	public static final String PREFS = "com.lormeno.module_config_data_prefs";
	/**
	 * All keys share this prefix; changing it or any key suffix, including the lowercase
	 * "configurl" and "contenturl", stops earlier saved values from loading.
	 */
	public static final String PREFIX = "module_config_data_";
	/* Preference keys for the stored module config fields */
	public static final String PREFS_KEY_AUTHTYPE       = PREFIX + "authType";
	public static final String PREFS_KEY_AUTHURL        = PREFIX + "authUrl";
	public static final String PREFS_KEY_CONFIGURL      = PREFIX + "configurl";
	public static final String PREFS_KEY_CONTENTURL     = PREFIX + "contenturl";
	public static final String PREFS_KEY_DATA_TYPE      = PREFIX + "dataType";
	public static final String PREFS_KEY_DISPLAY_NAME   = PREFIX + "displayName";
	public static final String PREFS_KEY_EMAIL_ADDRESS  = PREFIX + "emailAddress";
	public static final String PREFS_KEY_FAILURE_MSG    = PREFIX + "failureMessage";
	public static final String PREFS_KEY_HASWEBCONTROLS = PREFIX + "hasWebControls";
	public static final String PREFS_KEY_ID             = PREFIX + "id";
	public static final String PREFS_KEY_LOCATION       = PREFIX + "location";
	public static final String PREFS_KEY_MBOID          = PREFIX + "mboid";
	public static final String PREFS_KEY_PHONE_NUMBER   = PREFIX + "phoneNumber";
	public static final String PREFS_KEY_RECIPIENT_EMAIL= PREFIX + "recipientEmail";
	public static final String PREFS_KEY_SENDER_EMAIL   = PREFIX + "senderEmail";
	public static final String PREFS_KEY_SESSIONTIMEOUT = PREFIX + "sessionTimeOut";
	public static final String PREFS_KEY_SUBJECT        = PREFIX + "subject";
	public static final String PREFS_KEY_SUCCESS_MSG    = PREFIX + "successMessage";
	public static final String PREFS_KEY_VERSION        = PREFIX + "version";
	public static final String PREFS_KEY_WEBSITE_URL    = PREFIX + "websiteUrl";

	/**
	 * Ten slots, all null at first; neither persistence method touches it.
	 */
	public String[] mDataArr = new String[DATA_N];
	/**
	 * Null is both the starting value and the value the loader falls back to when a key is
	 * missing.
	 */
	public String mAuthType         = null;
	public String mAuthUrl          = null;
	public String mConfigUrl        = null;
	public String mContentUrl       = null;
	public String mDataType         = null;
	public String mDisplayName      = null;
	public String mEmailAddress     = null;
	public String mFailureMessage   = null;
	public String mHasWebControls   = null;
	public String mId               = null;
	public String mLocation         = null;
	public String mMboId            = null;
	public String mPhoneNumber      = null;
	public String mRecipientEmail   = null;
	public String mSenderEmail      = null;
	public String mSessionTimeout   = null;
	public String mSubject          = null;
	public String mSuccessMessage   = null;
	public String mVersion          = null;
	public String mWebsiteUrl       = null;



	/**
	 * The context must not be null. A null field is passed to putString, which removes that key,
	 * so a later load yields null again and the round trip holds.
	 */
	public void saveConfigDataToSharedPrefs(Context context)
	{
		DebugLog.d("saveToSharedPrefs: id=" + mId);
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString(PREFS_KEY_AUTHTYPE,        mAuthType);
		editor.putString(PREFS_KEY_AUTHURL,         mAuthUrl);
		editor.putString(PREFS_KEY_CONFIGURL,       mConfigUrl);
		editor.putString(PREFS_KEY_CONTENTURL,      mContentUrl);
		editor.putString(PREFS_KEY_DATA_TYPE,       mDataType);
		editor.putString(PREFS_KEY_DISPLAY_NAME,    mDisplayName);
		editor.putString(PREFS_KEY_EMAIL_ADDRESS,   mEmailAddress);
		editor.putString(PREFS_KEY_FAILURE_MSG,     mFailureMessage);
		editor.putString(PREFS_KEY_HASWEBCONTROLS,  mHasWebControls);
		editor.putString(PREFS_KEY_ID,              mId);
		editor.putString(PREFS_KEY_LOCATION,        mLocation);
		editor.putString(PREFS_KEY_MBOID,           mMboId);
		editor.putString(PREFS_KEY_PHONE_NUMBER,    mPhoneNumber);
		editor.putString(PREFS_KEY_RECIPIENT_EMAIL, mRecipientEmail);
		editor.putString(PREFS_KEY_SENDER_EMAIL,    mSenderEmail);
		editor.putString(PREFS_KEY_SESSIONTIMEOUT,  mSessionTimeout);
		editor.putString(PREFS_KEY_SUBJECT,         mSubject);
		editor.putString(PREFS_KEY_SUCCESS_MSG,     mSuccessMessage);
		editor.putString(PREFS_KEY_VERSION,         mVersion);
		editor.putString(PREFS_KEY_WEBSITE_URL,     mWebsiteUrl);

		// commit writes synchronously on the calling thread, unlike apply.
		editor.commit();
	}

	/**
	 * Always returns a new non-null instance; each getString default is that field's own initial
	 * null, so a key never saved loads as null, and mDataArr comes back as ten nulls.
	 */
	public static ModuleConfigJsonData getConfigDataFromSharedPrefs(Context context)
	{
		DebugLog.d("getFromSharedPrefs:");
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		ModuleConfigJsonData data = new ModuleConfigJsonData();

		data.mAuthType          = prefs.getString(PREFS_KEY_AUTHTYPE,       data.mAuthType);
		data.mAuthUrl           = prefs.getString(PREFS_KEY_AUTHURL,        data.mAuthUrl);
		data.mConfigUrl         = prefs.getString(PREFS_KEY_CONFIGURL,      data.mConfigUrl);
		data.mContentUrl        = prefs.getString(PREFS_KEY_CONTENTURL,     data.mContentUrl);
		data.mDataType          = prefs.getString(PREFS_KEY_DATA_TYPE,      data.mDataType);
		data.mDisplayName       = prefs.getString(PREFS_KEY_DISPLAY_NAME,   data.mDisplayName);
		data.mEmailAddress      = prefs.getString(PREFS_KEY_EMAIL_ADDRESS,  data.mEmailAddress);
		data.mFailureMessage    = prefs.getString(PREFS_KEY_FAILURE_MSG,    data.mFailureMessage);
		data.mHasWebControls    = prefs.getString(PREFS_KEY_HASWEBCONTROLS, data.mHasWebControls);
		data.mId                = prefs.getString(PREFS_KEY_ID,             data.mId);
		data.mLocation          = prefs.getString(PREFS_KEY_LOCATION,       data.mLocation);
		data.mMboId             = prefs.getString(PREFS_KEY_MBOID,          data.mMboId);
		data.mPhoneNumber       = prefs.getString(PREFS_KEY_PHONE_NUMBER,   data.mPhoneNumber);
		data.mRecipientEmail    = prefs.getString(PREFS_KEY_RECIPIENT_EMAIL,data.mRecipientEmail);
		data.mSenderEmail       = prefs.getString(PREFS_KEY_SENDER_EMAIL,   data.mSenderEmail);
		data.mSessionTimeout    = prefs.getString(PREFS_KEY_SESSIONTIMEOUT, data.mSessionTimeout);
		data.mSubject           = prefs.getString(PREFS_KEY_SUBJECT,        data.mSubject);
		data.mSuccessMessage    = prefs.getString(PREFS_KEY_SUCCESS_MSG,    data.mSuccessMessage);
		data.mVersion           = prefs.getString(PREFS_KEY_VERSION,        data.mVersion);
		data.mWebsiteUrl        = prefs.getString(PREFS_KEY_WEBSITE_URL,    data.mWebsiteUrl);

		return data;
	}

    /**
     * Prints mDataArr, then every field in single quotes in declaration order; a null field shows
     * as 'null', and mId "7" appears as ", mId='7'".
     */
    @Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();

		builder.append("ModuleConfigJsonData{");
		builder.append("mDataArr=");
		// Arrays.toString lists every slot, so a fresh instance prints ten nulls in brackets.
		builder.append(Arrays.toString(mDataArr));
		builder.append(", mAuthType='");
		builder.append(mAuthType).append('\'');
		builder.append(", mAuthUrl='");
		builder.append(mAuthUrl).append('\'');
		builder.append(", mConfigUrl='");
		builder.append(mConfigUrl).append('\'');
		builder.append(", mContentUrl='");
		builder.append(mContentUrl).append('\'');
		builder.append(", mDataTyle='");
		builder.append(mDataType).append('\'');
		builder.append(", mDisplayName='");
		builder.append(mDisplayName).append('\'');
		builder.append(", mEmailAddress='");
		builder.append(mEmailAddress).append('\'');
		builder.append(", mFailureMessage='");
		builder.append(mFailureMessage).append('\'');
		builder.append(", mHasWebControls='");
		builder.append(mHasWebControls).append('\'');
		builder.append(", mId='");
		builder.append(mId).append('\'');
		builder.append(", mLocation='");
		builder.append(mLocation).append('\'');
		builder.append(", mMboId='");
		builder.append(mMboId).append('\'');
		builder.append(", mPhoneNumber='");
		builder.append(mPhoneNumber).append('\'');
		builder.append(", mRecipientEmail='");
		builder.append(mRecipientEmail).append('\'');
		builder.append(", mSenderEmail='");
		builder.append(mSenderEmail).append('\'');
		builder.append(", mSessionTimeout='");
		builder.append(mSessionTimeout).append('\'');
		builder.append(", mSubject='");
		builder.append(mSubject).append('\'');
		builder.append(", mSuccessMessage='");
		builder.append(mSuccessMessage).append('\'');
		builder.append(", mVersion='");
		builder.append(mVersion).append('\'');
		builder.append(", mWebsiteUrl='");
		builder.append(mWebsiteUrl).append('\'');
		builder.append('}');

		return builder.toString();
	}
}
