/*
 * An authentication error that passes its message and integer value unchanged to BaseError.
 */
package com.lormeno.mobileapp.authentication;

import com.lormeno.mobileapp.components.framework.BaseError;

public class AuthenticationError extends BaseError {


	public AuthenticationError(String message, int iValue) {
		super(message, iValue);
	}

	

}
