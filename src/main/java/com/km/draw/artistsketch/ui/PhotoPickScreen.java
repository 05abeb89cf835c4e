/*
 * On creation it signs in with scopes for the user's and friends' photos. The sign-in callback
 * sends an FQL query for the uid and name of each friend of me(). The answer reaches
 * FriendsListener on a worker thread, which builds the rows with the user first. It then hands the
 * rows to the UI thread to become the list adapter.
 */
package com.km.draw.artistsketch.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.km.draw.artistsketch.R;
import com.km.facebookutil.Friend;
import com.km.facebookutil.FriendsArrayAdapter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: signs in to Facebook and lists the user, then the user's friends. Also holds the
 * screen size, which ImageGrid fills.
 */
public class PhotoPickScreen extends ListActivity {

	public static int width, height;
	private Facebook facebook;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		facebook = new Facebook("artistsketch");
		facebook.authorize(this, new String[] { "user_photos", "friends_photos" },
				new Facebook.DialogListener() {

					public void onComplete(Bundle values) {
						Bundle params = new Bundle();
						params.putString("method", "fql.query");
						// Only rows whose uid1 is the signed-in user count. For user 7 with friend
						// rows (7,8), (7,9) and (8,10), it returns 8 and 9 but never 10.
						params.putString("query",
								"SELECT uid, name FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())");
						// The listener is called off the UI thread, so it may not touch views
						// directly.
						new AsyncFacebookRunner(facebook).request(null, params, new FriendsListener());
					}
				});
	}

	private class FriendsListener implements AsyncFacebookRunner.RequestListener {

		public void onComplete(String response, Object state) {
			final ArrayList<Friend> friends = new ArrayList<Friend>();
			// The user is added before parsing, so row 0 is always "Me", even when the response
			// cannot be parsed at all.
			Friend me = new Friend();
			me.id = "me";
			me.name = "Me";
			friends.add(me);
			try {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject o = jsonArray.getJSONObject(i);
					Friend f = new Friend();
					f.id = o.getString("uid");
					f.name = o.getString("name");
					friends.add(f);
				}
			} catch (JSONException e) {
				Log.w("KM", "JSON Error in friends response");
			}
			// setListAdapter changes views and must run on the UI thread; friends is not changed
			// after this point.
			runOnUiThread(new Runnable() {

				public void run() {
					setListAdapter(new FriendsArrayAdapter(facebook, PhotoPickScreen.this,
							R.layout.friendrow, friends));
				}
			});
		}

		/**
		 * No adapter is set on an error, so the list stays empty and only the log shows why.
		 */
		public void onFacebookError(FacebookError e, Object state) {
			Log.w("KM", "Facebook error: " + e.getMessage());
		}

		public void onIOException(IOException e, Object state) {
		}

		public void onFileNotFoundException(FileNotFoundException e, Object state) {
		}

		public void onMalformedURLException(MalformedURLException e, Object state) {
		}
	}
}
