/*
 * Robolectric tests drive the app through sign-in, friends list, photo grid, style choice and
 * result screen. Before each test, two PNG files and an SQL graph are written to a temporary
 * folder. System properties then point the Facebook class at that graph as user 7. Screens pass
 * photos and bitmaps on through static fields, which the tests read directly. The helpers poll the
 * main looper, because queries and fetches finish on other threads.
 */
package com.km.draw.artistsketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.km.draw.artistsketch.ui.PhotoPickScreen;
import com.km.draw.artistsketch.ui.PhotoScreen;
import com.km.draw.artistsketch.ui.SelectStyle;
import com.km.facebookutil.Friend;
import com.km.facebookutil.ImageGrid;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics makes Bitmap pixels and PNG encoding and decoding real, and the colour and size
 * checks rely on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * File URI of the 60×40 image whose left half is red and right half blue; the grid tests
	 * compare URLs and pixels against it.
	 */
	private String wide;

	@Before
	public void graph() throws Exception {
		wide = image(halves(60, 40, Color.RED, Color.BLUE), "wide");
		// All green, 320×470; a later test checks that its height of 470 survives fitting.
		String tall = image(halves(320, 470, Color.GREEN, Color.GREEN), "tall");
		// In this graph user 7 has friends 8 and 9; user 10 is a friend of 8 only. Album 1 belongs
		// to 7 and album 2 to 8, while 9 has none. Photo 80 lacks src_small, and photo 81's src
		// names a file that does not exist. Each statement ends in a semicolon and newline,
		// because Facebook.request splits the script there.
		File script = dir.newFile("graph.sql");
		Files.write(script.toPath(), ("CREATE TABLE user (uid INTEGER, name TEXT);\n"
				+ "CREATE TABLE friend (uid1 INTEGER, uid2 INTEGER);\n"
				+ "CREATE TABLE album (aid INTEGER, owner INTEGER);\n"
				+ "CREATE TABLE photo (pid, aid, src_small, src, src_big);\n"
				+ "INSERT INTO user VALUES (7, 'Ann'), (8, 'Bob'), (9, 'Cy'), (10, 'Stranger');\n"
				+ "INSERT INTO friend VALUES (7, 8), (7, 9), (8, 10);\n"
				+ "INSERT INTO album VALUES (1, 7), (2, 8);\n"
				+ "INSERT INTO photo VALUES (70, 1, '" + tall + "', '" + tall + "', NULL),\n"
				+ " (80, 2, NULL, '" + wide + "', '" + wide + "'), (81, 2, '" + wide + "', 'file:none.bin', NULL);\n")
				.getBytes());
		// The user is read at sign-in, and the graph on the first query of each Facebook object.
		// Later changes therefore need a fresh screen.
		System.setProperty("facebook.graph", script.getPath());
		System.setProperty("facebook.user", "7");
	}

	private String image(Bitmap bitmap, String name) throws Exception {
		File file = dir.newFile(name + ".bin");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A file: URI, which java.net.URL opens like any other image URL.
		return file.toURI().toString();
	}

	private static Bitmap halves(int w, int h, int left, int right) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				bitmap.setPixel(x, y, x < w / 2 ? left : right);
		return bitmap;
	}

	/**
	 * Each try runs pending main-thread work, then checks for a started intent, then sleeps 50 ms.
	 * The result is null after about tries × 50 ms, e.g. 5 s for 100.
	 */
	private static Intent started(Activity activity, int tries) throws Exception {
		for (int i = 0; i < tries; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null)
				return intent;
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Sign-in completes inside onCreate, but the friends query answers on its own thread. The loop
	 * therefore idles until the adapter appears, for up to about 5 s.
	 */
	private static PhotoPickScreen start() throws Exception {
		PhotoPickScreen screen = Robolectric.setupActivity(PhotoPickScreen.class);
		for (int i = 0; i < 100 && screen.getListAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static Intent tapRow(PhotoPickScreen screen, int row) throws Exception {
		screen.getListView().getChildAt(row).performClick();
		return started(screen, 100);
	}

	private static Activity launch(Class<? extends Activity> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Allows 200 tries, about 10 s, for taps whose work runs on other threads before the next
	 * screen can start.
	 */
	private static Intent tap(Activity activity, int id, int child) throws Exception {
		((ViewGroup) activity.findViewById(id)).getChildAt(child).performClick();
		return started(activity, 200);
	}

	@Test
	public void startListsTheUserThenTheFriendsOfTheGraph() throws Exception {
		ListAdapter list = start().getListAdapter();
		assertEquals(3, list.getCount());
		String[] ids = { "me", "8", "9" }, names = { "Me", "Bob", "Cy" };
		for (int i = 0; i < 3; i++) {
			assertEquals(ids[i], ((Friend) list.getItem(i)).id);
			assertEquals(names[i], ((Friend) list.getItem(i)).name);
		}
	}

	@Test
	public void tappingARowOpensTheGridWithThatPersonsPhotos() throws Exception {
		PhotoPickScreen screen = start();
		assertEquals(ImageGrid.class.getName(), tapRow(screen, 1).getComponent().getClassName());
		assertEquals(2, ImageGrid.photos.size());
		assertEquals(wide, ImageGrid.photos.get(0).thumbnail);
		assertEquals("81", ImageGrid.photos.get(1).id);
		assertEquals("file:none.bin", ImageGrid.photos.get(1).source);

		assertNotNull(tapRow(screen, 0));
		assertEquals("70", ImageGrid.photos.get(0).id);
	}

	@Test
	public void aFriendWithNoPhotosOrAFailedQueryGetsAToast() throws Exception {
		// Row 2 is Cy, who owns no album, so nothing starts and a "No Photos" toast appears.
		PhotoPickScreen screen = start();
		assertNull(tapRow(screen, 2));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Photos"));

		File broken = dir.newFile("broken.sql");
		// This graph has no album or photo table, so the photo query fails. SQLite's "no such
		// table" message is carried as the FacebookError text into the toast.
		Files.write(broken.toPath(), ("CREATE TABLE user (uid INTEGER, name TEXT);\n"
				+ "CREATE TABLE friend (uid1 INTEGER, uid2 INTEGER);\n"
				+ "INSERT INTO user VALUES (8, 'Bob');\nINSERT INTO friend VALUES (7, 8);\n").getBytes());
		System.setProperty("facebook.graph", broken.getPath());
		// A new screen is needed because the graph is loaded once per Facebook object.
		assertNull(tapRow(start(), 1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("no such table"));
	}

	@Test
	public void tappingAThumbnailFitsThePhotoAndOpensSelectStyle() throws Exception {
		PhotoPickScreen screen = start();
		Intent grid = tapRow(screen, 1);
		Activity first = launch(ImageGrid.class, grid);
		Intent style = tap(first, R.id.myGrid, 0);
		assertEquals(SelectStyle.class.getName(), style.getComponent().getClassName());
		assertTrue(first.isFinishing());
		Bitmap fitted = SelectStyle.bmp;
		assertEquals(PhotoPickScreen.width, fitted.getWidth());
		assertEquals(PhotoPickScreen.height, fitted.getHeight());
		assertTrue(fitted.getWidth() < fitted.getHeight());
		assertEquals(Color.RED, fitted.getPixel(fitted.getWidth() / 2, 5));
		assertEquals(Color.BLUE, fitted.getPixel(fitted.getWidth() / 2, fitted.getHeight() - 5));

		// Row 0 is the user, whose photo 70 is the tall 320×470 image; its bitmap must come out
		// unrecycled.
		assertNotNull(tap(launch(ImageGrid.class, tapRow(screen, 0)), R.id.myGrid, 0));
		assertEquals(470, SelectStyle.bmp.getHeight());
		assertFalse(SelectStyle.bmp.isRecycled());
	}

	@Test
	public void aPhotoThatCannotBeFetchedLeavesTheGridOpen() throws Exception {
		Activity grid = launch(ImageGrid.class, tapRow(start(), 1));
		// Backlog 1 lets the fetch connect but never get an answer until the timer closes the
		// socket after 1 s. That makes the fetch fail while the progress dialog is up.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		ImageGrid.photos.get(0).source = "http://" + server.getInetAddress().getHostAddress() + ":"
				+ server.getLocalPort() + "/";
		new Timer().schedule(new TimerTask() {

			public void run() {
				try {
					server.close();
				} catch (Exception e) {
				}
			}
		}, 1000);
		((ViewGroup) grid.findViewById(R.id.myGrid)).getChildAt(0).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// 60 tries, about 3 s, outlast the 1 s before the socket closes, so the failure has surely
		// been handled.
		assertNull(started(grid, 60));
		assertFalse(grid.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sketchDrawsEdgesDarkOnWhite() throws Exception {
		// The edge lies between x = 9 and x = 10. Both flat halves must turn pure white, and the
		// edge dark, with a red channel below 64.
		SelectStyle.bmp = halves(20, 20, Color.BLACK, Color.WHITE);
		Intent result = tap(launch(SelectStyle.class, null), R.id.stylecontainerphotobackground, 0);
		assertEquals(PhotoScreen.class.getName(), result.getComponent().getClassName());
		assertTrue(Color.red(PhotoScreen.bmp.getPixel(10, 10)) < 64);
		assertEquals(Color.WHITE, PhotoScreen.bmp.getPixel(4, 10));
		assertEquals(Color.WHITE, PhotoScreen.bmp.getPixel(15, 10));

		// With no photo, tapping the sketch style must neither start a screen nor close this one.
		SelectStyle.bmp = null;
		Activity style = launch(SelectStyle.class, null);
		((ViewGroup) style.findViewById(R.id.stylecontainerphotobackground)).getChildAt(0).performClick();
		assertNull(started(style, 20));
		assertFalse(style.isFinishing());
	}

	@Test
	public void oilPaintChangesAPhotoWithDetail() throws Exception {
		// Red rises 8 per column and green 12 per row, while blue is x*y mod 256, so no region is
		// flat. Oil paint (child 1) must keep the 30×20 size yet change some pixels.
		Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 30; x++)
			for (int y = 0; y < 20; y++)
				photo.setPixel(x, y, Color.rgb(x * 8, y * 12, (x * y) % 256));
		SelectStyle.bmp = photo;
		assertNotNull(tap(launch(SelectStyle.class, null), R.id.stylecontainerphotobackground, 1));
		Bitmap result = PhotoScreen.bmp;
		assertEquals(30, result.getWidth());
		assertEquals(20, result.getHeight());
		assertFalse(result.sameAs(photo));
	}

	@Test
	public void photoScreenShowsTheResult() {
		PhotoScreen.bmp = halves(4, 4, Color.BLACK, Color.WHITE);
		ImageView view = (ImageView) launch(PhotoScreen.class, null).findViewById(R.id.photo);
		assertSame(PhotoScreen.bmp, ((BitmapDrawable) view.getDrawable()).getBitmap());
	}
}
