/*
 * Stand-in for Facebook's Android SDK and server: runs a request on a thread of its own and hands
 * the answer to the listener.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, final Bundle params, final RequestListener listener) {
		new Thread() {

			public void run() {
				try {
					// graphPath is ignored, and only FacebookError reaches the listener; the SDK
					// also reports I/O failures through the other callbacks.
					listener.onComplete(facebook.request(params), null);
				} catch (FacebookError e) {
					listener.onFacebookError(e, null);
				}
			}
		}.start();
	}

	public interface RequestListener {

		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
