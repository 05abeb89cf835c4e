/*
 * Applies a pencil-sketch or oil-paint effect to the shared photo in bmp and passes the result to
 * PhotoScreen. onCreate shows that photo half transparent as the background. Each button handler
 * runs its effect on a new thread while a progress dialog shows, stores the result in
 * PhotoScreen.bmp and starts PhotoScreen. If the effect throws, only the dialog is closed and the
 * user stays here.
 */
package com.km.draw.artistsketch.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jabistudio.androidjhlabs.filter.OilFilter;
import com.km.draw.artistsketch.R;

public class SelectStyle extends Activity {

	/**
	 * Input photo, set before this activity starts (ImageGrid does so), and read by onCreate and
	 * both effects.
	 */
	public static Bitmap bmp;
	private final static String TAG = "KM";
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.selectstyle);
		Drawable back = new BitmapDrawable(bmp);
		// Alpha 127 of 255 draws the photo at about half opacity.
		back.setAlpha(127);
		LinearLayout styleContainer = (LinearLayout) findViewById(R.id.stylecontainerphotobackground);	        		
		styleContainer.setBackgroundDrawable(back);
	}

	public Bitmap oilPaintEffect(Bitmap src) {
		int width = src.getWidth();
		int height = src.getHeight();
		// copyPixels
		int[] colourArray = new int[width * height];
		// Pixels are read row by row with stride width, so pixel (x, y) sits at index y*width + x.
		src.getPixels(colourArray, 0, width, 0, 0, width, height);

		int colourArrayDest[] = new int[colourArray.length];
		System.arraycopy(colourArray, 0, colourArrayDest, 0,
				colourArray.length);

		OilFilter oilFilter = new OilFilter();
		oilFilter.setLevels(5);
		oilFilter.setRange(5);
		// Both filter settings are fixed at 5, and the returned pixel array becomes an ARGB_8888
		// bitmap of the source size.
		colourArrayDest = oilFilter.filter(colourArrayDest, width, height);

		return Bitmap.createBitmap(colourArrayDest, width, height,
				Bitmap.Config.ARGB_8888);
	}
	public void sketch(View v) {
		final ProgressDialog dialog = ProgressDialog.show(SelectStyle.this, "",
				"Sketching the Photo. Please wait...", true);
		dialog.show();
		new Thread(new Runnable() {

			public void run() {
				try {

					PhotoScreen.bmp = detectEdges(bmp);
					dialog.dismiss();
					startActivity(new Intent(SelectStyle.this, PhotoScreen.class));

				} catch (Exception e) {
					dialog.dismiss();
				}

			}

		}).start();

	}
	

	public void oilPaint(View v) {
		final ProgressDialog dialog = ProgressDialog.show(SelectStyle.this, "",
				"Oil Painting the Photo. Please wait...", true);
		dialog.show();
		
		new Thread(new Runnable() {

			public void run() {
				try {
					PhotoScreen.bmp = oilPaintEffect(bmp);
					dialog.dismiss();
					startActivity(new Intent(SelectStyle.this, PhotoScreen.class));

				} catch (Exception e) {
					dialog.dismiss();
				}

			}

		}).start();
	}

	/**
	 * Runs a Sobel edge-detection algorithm over this image.
	 * Uses the pixels' b&w luminance as the magnitude.
	 */
	public Bitmap detectEdges(Bitmap src) {
		// dst starts blank with the source's size and config; only interior pixels are written, so
		// the one-pixel border keeps its initial content.
		int width =src.getWidth(),height=src.getHeight();
		Bitmap dst=Bitmap.createBitmap(width, height, src.getConfig());

		int colourArrayDest[] = new int[width * height];

		int [][]gray = new int[width][height];
		
		src.getPixels(colourArrayDest, 0, width, 0, 0, width, height);
		
		// Rebuilds each pixel from its red, green and blue bytes with alpha 0xff, making it opaque
		// without changing its colour.
		for (int y = 0; y < height; y++) 
		{
			for (int x = 0; x < width; x++) 
			{
				int d;
				int r = (colourArrayDest[y*width+x] >> 16) & 0xff;
				int g = (colourArrayDest[y*width+x] >> 8) & 0xff;
				int b = colourArrayDest[y*width+x] & 0xff;
				d =  0xff000000 | r << 16 | g << 8 | b;      
				colourArrayDest[y * width + x] = d;
			}
		}
		
		// grays[i] paints rgb(i, i, i), so a gray level indexes its colour directly.
		Paint[] grays = new Paint[256];
		 for (int i = 0; i <= 255; i++) 
		 {
			 Paint p = new Paint();
	            p.setColor(Color.rgb(i, i, i));
	            grays[i] = p;
	     }
		
		 
		boolean doSelections = false;
		boolean [][]smask = null;
		 
		for (int y = 0; y < height; y++) 
		{
			for (int x = 0; x < width; x++) 
			{
				// The luminance weights sum to 0.99, so white (255, 255, 255) maps to 252.
				if (!(doSelections) || smask[x][y] == true)
					gray[x][y]= luminance((colourArrayDest[y*width+x] & 0xff0000) >>> 16,
							(colourArrayDest[y*width+x] & 0xff00) >>> 8,
							(colourArrayDest[y*width+x] & 0xff));
			}
		}


		// The outer rows and columns are skipped because each 3x3 Sobel window needs a neighbour
		// on every side.
		for (int y = 1; y < height - 1; y++) 
		{
			for (int x = 1; x < width - 1; x++) 
			{
				Paint grayPaint;
				int grayLevel;
				if (!(doSelections) || smask[x][y] == true)
				{
					// gr is the vertical gradient (row below minus row above, middle column
					// doubled); gr2 is the horizontal one (left column minus right).
					int gr = -gray[x-1][y-1] + gray[x-1][y-1+2] -gray[x-1+1][y-1] * 2 + gray[x-1+1][y-1+2]*2
					- gray[x-1+2][y-1] + gray[x-1+2][y-1+2];
					int gr2 = gray[x-1][y-1] + gray[x-1][y-1+1]*2 + gray[x-1][y-1+2]
					       - gray[x-1+2][y-1] - gray[x-1+2][y-1+1]*2 - gray[x-1+2][y-1+2];
					
					// The summed gradient is capped at 255 and inverted, so edges come out dark on
					// white. Flat area: gr = gr2 = 0 gives 255. Left column 0 and right column 252
					// give gr2 = -1008, which is capped to 255 and gives level 0.
					grayLevel = clamp(255 - clamp(Math.abs(gr) + Math.abs(gr2)));
					if(grayLevel<0)
						grayLevel =0;
						
					grayPaint = grays[grayLevel];
					
					colourArrayDest[src.getWidth() * y + x] = grayPaint.getColor();
					dst.setPixel(x, y, grayPaint.getColor());
				}
				
			}
		}
		
		return dst;
	}
	
	private int luminance(int r, int g, int b) 
	{
		return (int) (0.299 * r + 0.58 * g + 0.11 * b);
	}
	private int clamp(int x) 
	 {
	     if (x < 0) x = 0;
	     if (x > 255) x = 255;
	     return x;
	 } 
}
