/*
 * Stand-in for Facebook's Android SDK and server: an error the server answers with.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	/**
	 * Message only; the SDK's class also carries an error type and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
