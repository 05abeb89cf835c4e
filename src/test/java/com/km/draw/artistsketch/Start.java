/*
 * Polls the main looper until the friends query has set the list adapter, then prints each
 * friend's name. It then waits half a second and idles again, so pending UI work lands before the
 * decor view is drawn. The drawing is written to target/start.png. No properties are set, so
 * Facebook's defaults pick the graph and user.
 */
package com.km.draw.artistsketch;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.km.draw.artistsketch.ui.PhotoPickScreen;
import com.km.facebookutil.Friend;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, Android's host here: prints the rows of the friends list and
 * draws the screen to target/start.png. Run with mvn -q test -Dtest=Start; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		PhotoPickScreen screen = Robolectric.setupActivity(PhotoPickScreen.class);
		// Waits up to about 5 s; if no answer comes by then, list stays null and the name loop
		// throws.
		for (int i = 0; i < 100 && screen.getListAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListAdapter list = screen.getListAdapter();
		for (int i = 0; i < list.getCount(); i++)
			System.out.println(((Friend) list.getItem(i)).name);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		View view = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		// The path is relative to the working directory, and FileOutputStream does not create the
		// target folder if it is missing.
		FileOutputStream out = new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
