/*
 * Lists the user's friends, each row showing a name and a profile picture fetched from the Graph
 * API with the session's access token. Tapping a row shows a spinner and sends an asynchronous FQL
 * query for the photos in albums that friend owns. FriendsImageListener turns the JSON reply into
 * Photo objects, stores them in the static ImageGrid.photos and starts ImageGrid. An empty result
 * or any error closes the spinner and shows a toast. The mSpinner field is shared by the click
 * handler and the listener, which closes the spinner shown most recently.
 */
package com.km.facebookutil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.ImageLoader;
import com.km.draw.artistsketch.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsArrayAdapter extends ArrayAdapter<Friend>
{

	private final Activity context;
	private final ArrayList<Friend> friends;
	/**
	 * Created on each row tap and dismissed by FriendsImageListener when a reply or an error
	 * arrives.
	 */
	private ProgressDialog mSpinner;
	private int resourceId;
	public ImageLoader imageLoader;
	private Facebook facebook = null;
	public FriendsArrayAdapter(Facebook facebook, Activity context, int textViewResourceId,
			ArrayList<Friend> friends) {
		super(context, textViewResourceId, friends);
		this.facebook=facebook;
		this.context = context;
		this.friends = friends;
		this.resourceId = textViewResourceId;
		imageLoader=new ImageLoader(context.getApplicationContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;
		// A recycled row is reused when the list offers one; the layout is inflated only
		// otherwise.
		if (rowView == null) 
		{
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = vi.inflate(resourceId, null);
		}
		final Friend f = friends.get(position);
		TextView rowTxt = (TextView) rowView.findViewById(R.id.rowtext_top);
		rowTxt.setText(f.name);

		ImageView image = (ImageView) rowView.findViewById(R.id.image);
		// The access token travels as a query parameter of the picture URL.
		imageLoader.DisplayImage("https://graph.facebook.com/"+ f.id + "/picture?access_token="+ facebook.getAccessToken(), image);
		
		// The listener is set again on every bind, so a recycled row opens the friend now at this
		// position and not the one it showed before.
		rowView.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				mSpinner = new ProgressDialog(context);
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Getting "+f.name+" photo's");
				mSpinner.show();
				AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
				String fid = f.id;
				// The current user's row carries the id "me", which FQL writes as the function
				// me().
				if(fid.equals("me"))
					fid = "me()";
				// Nested query: the inner part finds the albums the friend owns, and the outer
				// part selects the photos in them with pid and three image sizes.
				String query = "SELECT pid, src_small, src,src_big FROM photo WHERE aid in (SELECT aid FROM album WHERE owner="
						+ fid + ")";
				Bundle params = new Bundle();
				// With a method parameter and a null graph path, the runner sends a REST call to
				// fql.query instead of a Graph request.
				params.putString("method", "fql.query");
				params.putString("query", query);
				mAsyncRunner.request(null, params, new FriendsImageListener());
				
			}
		});

		return rowView;
	}

	/**
	 * Every failure callback goes through failed, and onComplete parses the reply.
	 */
	public class FriendsImageListener implements AsyncFacebookRunner.RequestListener 
	{

		
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			failed(e);
		}

		
		public void onFacebookError(FacebookError e, Object state) {
			failed(e);
		}

		
		public void onIOException(IOException e, Object state) {
			failed(e);
		}

		
		public void onMalformedURLException(MalformedURLException e,Object state) {
			failed(e);
		}

		/** Closes the spinner and tells the user why no photos came. */
		private void failed(final Exception e) {
			mSpinner.dismiss();
			// The toast is posted through runOnUiThread so that it appears on the UI thread,
			// whichever thread delivers the callback.
			context.runOnUiThread(new Runnable() {

				public void run() {
					Toast.makeText(context, "Unable to get photos: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			} );
		}

		public void onComplete(final String response, final Object state) 
		{
			mSpinner.dismiss();
			JSONArray jsonArray;
			try 
			{	    
				Log.d("KM", "response.length(): "
						+ response.length());
				Log.d("KM", "Response: " + response);
				// The reply must be a JSON array of photo objects; anything else throws
				// JSONException and ends in failed.
				jsonArray = new JSONArray(response);

				int d_length = 0;

				if (jsonArray != null) 
				{
					d_length = jsonArray.length();
				}

				Log.d("KM", "d.length(): " + d_length);

				List<Photo> photos = new ArrayList<Photo>();
				for(int i = 0; i < d_length; i++)
				{
					JSONObject o = jsonArray.getJSONObject(i);
					Photo p = new Photo();
					// Thumbnail and source each fall back to src. If src is also missing, or pid
					// is absent, getString throws and the whole list is dropped with a message.
					if (o.has("src_small"))
					{
						p.thumbnail = o.getString("src_small");
					}
					if(p.thumbnail == null)
						p.thumbnail = o.getString("src"); 
					
					if (o.has("src_big"))
					{
						p.source = o.getString("src_big");
					}
					if(p.source == null)
						p.source = o.getString("src"); 
					p.id = o.getString("pid");

					photos.add(p);
					Log.d("KM", "Photo: " + p);
				}

				// With at least one photo, the list is handed over through the static field. An
				// empty array only shows the toast below.
				if (photos.size() > 0) 
				{
					ImageGrid.photos = photos; 
					context.startActivity(new Intent(context, ImageGrid.class));

				}
				else
					context.runOnUiThread(new Runnable() {

						
						public void run() 
						{
							Toast.makeText(context, "No Photos are Tagged for user or Users security settings prevent this. Check another friend.", Toast.LENGTH_LONG).show();										
						}
					} );
			} catch (JSONException e) {
				Log.w("Facebook-Example", "JSON Error in response");
				failed(e);
			}

		}


	}
	

}
