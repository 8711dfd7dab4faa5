package com.bravolix.instaappsmain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The device's part around both apps, for their starts and tests. */
public class Device {

	/** Touches view; pointer i has id i and stands at xy[2i], xy[2i+1]. */
	public static void touch(View view, long down, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Draws the activity's window into target/name.png and prints where. */
	public static void drawWindow(Activity activity, String name) throws IOException {
		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		File png = new File("target/" + name + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(name + ": " + png);
	}

	/** Asserts that the activity has had file scanned and offered in the "Send Method" chooser with text. */
	public static void assertShared(Activity activity, File file, String text) {
		assertEquals(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)).toUri(0), shadowOf(activity.getApplication()).getBroadcastIntents().get(0).toUri(0));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send Method", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Intent htc = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("android.intent.action.SEND_MSG", htc.getAction());
		for (Intent i : new Intent[] { send, htc }) {
			assertEquals(Uri.fromFile(file), i.getParcelableExtra(Intent.EXTRA_STREAM));
			assertEquals(text, i.getStringExtra(Intent.EXTRA_TEXT));
		}
	}
}
