/*
 * Inflates the photoscreen layout and puts the static bmp into its photo view, so a caller must
 * assign bmp before starting this activity; a null bmp shows nothing.
 */
package com.km.draw.artistsketch.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.km.draw.artistsketch.R;

/**
 * Shows the styled photo in the static bmp, which must be set before this screen starts.
 */
public class PhotoScreen extends Activity {

	public static Bitmap bmp;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.photoscreen);
		ImageView photo = (ImageView) findViewById(R.id.photo);
		photo.setImageBitmap(bmp);
	}
}
