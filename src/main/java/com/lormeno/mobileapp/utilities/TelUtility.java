package com.lormeno.mobileapp.utilities;

import android.text.TextUtils;

public class TelUtility {

	public static final String TEL = "tel:";
	
	/**
	 * Returns phone number url if it is found in the passed string
	 * If not returns null
	 * @param str
	 * @return
	 */
	public static String getPhoneNumberUrl(String str){

		String phoneNumberUrl = null;
		
		// The match ignores case and surrounding spaces. The result is lowercased and trimmed,
		// e.g. " TEL:555" gives "tel:555".
		if ( ! TextUtils.isEmpty(str) && 
			   str.toLowerCase().trim().startsWith(TEL) ){
			phoneNumberUrl = str.toLowerCase().trim();
		}
		
		return phoneNumberUrl;
	}
}
