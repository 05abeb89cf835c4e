/*
 * DisplayImage records which URL each view wants, then either sets a cached bitmap at once or
 * queues a download on three pool threads. A download decodes and caches the bitmap, then posts to
 * a main-looper handler. That handler sets the bitmap only if the view still maps to the same URL.
 * The cache and the wanted map are both reached from the UI thread and from pool threads.
 */
package com.facebook.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews off the UI thread. Loaded bitmaps stay in memory, so a
 * URL is fetched once. Lists recycle their views, so a bitmap is set only if the view still wants
 * its URL.
 */
public class ImageLoader {

	/**
	 * Nothing is ever evicted, so every decoded bitmap stays until the loader itself is dropped.
	 */
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let discarded views be collected, and a later call for the same view replaces its
	 * URL.
	 */
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the cache check, so that an older download still pending for this view
		// finds a different URL and leaves the view alone.
		wanted.put(imageView, url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Two calls for the same uncached URL both download it, because the cache is filled only
		// after decoding.
		executor.submit(new Runnable() {

			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// decodeStream gives null for data it cannot decode; throwing sends that case
					// to the same log, so nothing is cached and the view keeps its image.
					if (bitmap == null)
						throw new IOException("not an image");
					cache.put(url, bitmap);
					handler.post(new Runnable() {

						public void run() {
							if (url.equals(wanted.get(imageView)))
								imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.w("ImageLoader", "unable to load " + url, e);
				}
			}
		});
	}
}
