/*
 * Shows a friend's photos as a grid of thumbnails and lets the user pick one to edit. The list
 * comes from the static photos field, which must be filled before this activity starts. Tapping a
 * cell downloads the full-size source on a worker thread and fits it to the screen, giving
 * landscape photos a quarter turn. The result goes into SelectStyle.bmp, SelectStyle opens and
 * this grid finishes. A failed download only closes the spinner.
 */
package com.km.facebookutil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.facebook.android.ImageLoader;
import com.km.draw.artistsketch.R;
import com.km.draw.artistsketch.ui.PhotoPickScreen;
import com.km.draw.artistsketch.ui.SelectStyle;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class ImageGrid extends Activity {
	/**
	 * Filled by FriendsArrayAdapter before this activity starts; getCount reads its size, so it
	 * must not be null.
	 */
	public static List<Photo> photos;
	public ImageLoader imageLoader; 
	private ProgressDialog mSpinner;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galleryview);
        
        imageLoader=new ImageLoader(getApplicationContext());
        
        GridView g = (GridView) findViewById(R.id.myGrid);
        g.setAdapter(new ImageAdapter(this));       
    }
    private final static String TAG=null;
    /**
     * Adapter over the static photos list; each item and its id are simply its position.
     */
    public class ImageAdapter extends BaseAdapter {
      
    	private Context mContext;
        
        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return photos.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            
        	ImageView imageView;
            if (convertView == null) {  // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                // Each cell is a fixed 45 by 45 pixels, cropped to fill, with 8 pixels of padding
                // on every side.
                imageView.setLayoutParams(new AbsListView.LayoutParams(45, 45));
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(8, 8, 8, 8);
            } else {
                imageView = (ImageView) convertView;
            }

            imageLoader.DisplayImage( photos.get(position).thumbnail, imageView);

            // Final copy so that the click handler downloads the photo at the position bound now.
            final int loc = position;
            
            imageView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					mSpinner = new ProgressDialog(ImageGrid.this);
					mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
					mSpinner.setMessage("Downloading  photo");
					mSpinner.show();
					// The photo is fetched on a worker thread, as the network may not be used on the
					// UI thread.
					new Thread(new Runnable() {

						public void run() {
							try {
								// For an image URL, getContent yields a stream, which is decoded
								// to a full-size bitmap and then closed.
								InputStream in = (InputStream) new URL(photos.get(loc).source).getContent();
								Bitmap bmpLocal = BitmapFactory
										.decodeStream(in);
								in.close();
						
								// The screen size is stored in PhotoPickScreen's static fields and
								// is the target size below.
								Display display = getWindowManager().getDefaultDisplay();
						        PhotoPickScreen.width = display.getWidth();
						        PhotoPickScreen.height = display.getHeight();
				        
								// Wider than tall: scale to height by width, then rotate 90
								// degrees to get width by height. On a 480 by 800 screen, a 1024
								// by 768 photo becomes 800 by 480, then 480 by 800.
								if (bmpLocal.getHeight() < bmpLocal.getWidth()) {

									Bitmap scaledBmp = Bitmap.createScaledBitmap(
											bmpLocal, PhotoPickScreen.height, PhotoPickScreen.width, true);
									// Each source bitmap is recycled after the next one is built from it,
									// to free pixel memory early, unless scaling returned it unchanged.
									if (scaledBmp != bmpLocal)
										bmpLocal.recycle();
									Matrix matrix = new Matrix();

									// Perform the rotation
									matrix.postRotate(90);
									SelectStyle.bmp = Bitmap.createBitmap(scaledBmp, 0, 0,
											PhotoPickScreen.height, PhotoPickScreen.width, matrix, true);
									scaledBmp.recycle();

								} else {
									// Portrait or square photos are stretched straight to the
									// screen size, so their aspect ratio is not kept.
									SelectStyle.bmp = Bitmap.createScaledBitmap(bmpLocal, PhotoPickScreen.width, PhotoPickScreen.height,
											true);
									if (SelectStyle.bmp != bmpLocal)
										bmpLocal.recycle();
								}

							} catch (Exception e) {
								// On failure the grid stays open, so another photo can be picked.
								Log.d(TAG, "unable to download facebook Image");
								mSpinner.dismiss();
								return;
							}
							mSpinner.dismiss();
							startActivity(new Intent(ImageGrid.this,
									SelectStyle.class));
							// Finishing the grid means going back from SelectStyle skips it.
							finish();
						}
					}).start();
				}
			});
            
            return imageView;
        }

        
    }
    
}
