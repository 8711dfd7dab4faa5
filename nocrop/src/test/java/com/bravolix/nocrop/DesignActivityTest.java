package com.bravolix.nocrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import com.bravolix.instaappsmain.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<DesignActivity> controller;
	private DesignActivity activity;
	private ImageView preview;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(DesignActivity.class).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		preview = activity.findViewById(R.id.designPreview);
	}

	@Test
	public void startShowsPlaceholderWithEditingOff() {
		assertEquals(Color.rgb(221, 221, 221), shown().getPixel(50, 50));
		for (int id : new int[] { R.id.shareButton, R.id.btn_reflect_horizontal, R.id._90degreeBtn, R.id.designPreview })
			assertFalse(activity.findViewById(id).isClickable());
		tap(); // turns the placeholder; nothing to share yet
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertFalse(activity.findViewById(R.id.shareButton).isClickable());
	}

	@Test
	public void pickedPhotoIsFittedAndCentred() throws Exception {
		activity.findViewById(R.id.btn_back2library).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		assertEquals(100, pick.requestCode);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals(100, shown().getWidth());

		pick(photo(400, 200));
		assertEquals(500, shown().getWidth());
		assertEquals(Color.WHITE, shown().getPixel(250, 100));
		assertEquals(Color.RED, shown().getPixel(100, 150));
		assertEquals(Color.BLACK, shown().getPixel(400, 350));
		assertEquals(Color.WHITE, shown().getPixel(250, 400));
		assertTrue(activity.findViewById(R.id.shareButton).isClickable());

		pick(photo(1200, 2400)); // sampled down on decoding
		assertEquals(Color.WHITE, shown().getPixel(100, 250));
		assertEquals(Color.RED, shown().getPixel(150, 100));
		assertEquals(Color.BLACK, shown().getPixel(350, 400));
		assertEquals(Color.WHITE, shown().getPixel(400, 250));

		pick(photo(300, 300)); // a square fills the square
		assertEquals(Color.RED, shown().getPixel(5, 5));
		assertEquals(Color.BLUE, shown().getPixel(495, 5));
		assertEquals(Color.GREEN, shown().getPixel(5, 495));
		assertEquals(Color.BLACK, shown().getPixel(495, 495));
	}

	@Test
	public void gesturesMoveZoomTurnAndMirrorThePhoto() throws Exception {
		pick(photo(400, 200));
		drag(-100, 0);
		assertEquals(Color.BLUE, shown().getPixel(150, 150));
		drag(100, 0);

		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, 110, 250);
		touch(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 110, 250, 210, 250);
		touch(t, MotionEvent.ACTION_MOVE, 60, 250, 260, 250); // only every second scale event counts
		touch(t, MotionEvent.ACTION_MOVE, -40, 250, 360, 250); // twice the span: zoom 2.5 to 5
		assertEquals(Color.GREEN, shown().getPixel(250, 450));
		assertEquals(Color.RED, shown().getPixel(400, 150));
		touch(t, MotionEvent.ACTION_MOVE, -50, 250, 370, 250);
		touch(t, MotionEvent.ACTION_MOVE, -840, 250, 1160, 250); // past the 1200-pixel cap
		assertEquals(Color.RED, shown().getPixel(400, 150));
		touch(t, MotionEvent.ACTION_UP, -840, 250, 1160, 250);

		pick(photo(400, 200));
		t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, 60, 250);
		touch(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 250, 260, 250);
		touch(t, MotionEvent.ACTION_MOVE, 89.3f, 179.3f, 230.7f, 320.7f);
		touch(t, MotionEvent.ACTION_MOVE, 160, 150, 160, 350); // a quarter turn clockwise
		touch(t, MotionEvent.ACTION_UP, 160, 150, 160, 350);
		assertEquals(Color.GREEN, shown().getPixel(50, 200));
		assertEquals(Color.RED, shown().getPixel(200, 200));
		assertEquals(Color.WHITE, shown().getPixel(400, 250));

		pick(photo(400, 200));
		tap();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(Color.RED, shown().getPixel(300, 100));
		assertEquals(Color.WHITE, shown().getPixel(50, 250));
		activity.findViewById(R.id._90degreeBtn).performClick();
		assertEquals(Color.RED, shown().getPixel(400, 300));
		activity.findViewById(R.id.btn_reflect_horizontal).performClick();
		assertEquals(Color.RED, shown().getPixel(100, 300));

		tap();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		tap();
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void shareSavesTheFullSizeImageAndOffersIt() throws Exception {
		pick(photo(2400, 1200));
		activity.findViewById(R.id.shareButton).performClick();
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NoCrop");
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(new File(dir, "NoCrop.jpg")));
		assertEquals(1000, saved.getWidth());
		assertEquals(1000, saved.getHeight());
		assertNotEquals(Color.WHITE, saved.getPixel(500, 300));
		assertEquals(Color.WHITE, saved.getPixel(500, 900));

		Device.assertShared(activity, new File(dir, "NoCrop.jpg"), "#NoCrop");

		controller.pause().resume();
		assertEquals(500, shown().getWidth());
		assertEquals(Color.RED, shown().getPixel(100, 150));
		assertTrue(ShadowLog.getLogsForTag("Chartboost").stream().anyMatch(l -> l.msg.equals("showInterstitial Default")));

		pick(photo(400, 200)); // no bigger sample needed: saved at 1/1, not at the last photo's half
		activity.findViewById(R.id.shareButton).performClick();
		assertNotEquals(Color.WHITE, BitmapFactory.decodeStream(new FileInputStream(new File(dir, "NoCrop1.jpg"))).getPixel(900, 600));
	}

	@Test
	public void bannerLoadsAnAd() {
		assertTrue(ShadowLog.getLogsForTag("AdView").stream().anyMatch(l -> l.msg.equals("loadAd")));
	}

	/** The photo dragged off each edge, turned 0, 90, 180, 270 and mirrored, shows as uncropped. */
	@Test
	public void cropKeepsThePlacementAtTheEdges() throws Exception {
		Uri photo = photo(400, 200);
		Bitmap decoded = decode(photo);
		for (int r = 0; r < 360; r += 90)
			for (int mirror = 0; mirror < 2; mirror++)
				for (int dx = -150; dx <= 450; dx += 300)
					for (int dy = -150; dy <= 450; dy += 300) {
						pick(photo);
						for (int t = 0; t < r / 90; t++)
							activity.findViewById(R.id._90degreeBtn).performClick();
						if (mirror == 1)
							activity.findViewById(R.id.btn_reflect_horizontal).performClick();
						drag(dx, dy);
						Matrix mat = new Matrix();
						mat.postScale(2.5f, 2.5f);
						mat.postRotate(r);
						mat.preScale(1 - 2 * mirror, 1);
						Bitmap expected = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
						expected.eraseColor(Color.WHITE);
						new Canvas(expected).drawBitmap(Bitmap.createBitmap(decoded, 0, 0, 200, 100, mat, false),
								(r % 180 == 0 ? 0 : 125) + dx, (r % 180 == 0 ? 125 : 0) + dy, null);
						for (int x = 5; x < 500; x += 10)
							for (int y = 5; y < 500; y += 10)
								assertEquals(r + " " + mirror + " " + dx + " " + dy,
										expected.getPixel(x, y), shown().getPixel(x, y));
					}
	}

	private void tap() {
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, 160, 200);
		touch(t, MotionEvent.ACTION_UP, 160, 200);
	}

	private void drag(int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, 160, 200);
		touch(t, MotionEvent.ACTION_MOVE, 160 + dx, 200 + dy);
		touch(t, MotionEvent.ACTION_UP, 160 + dx, 200 + dy);
	}

	private void touch(long down, int action, float... xy) {
		Device.touch(preview, down, action, xy);
	}

	private Bitmap shown() {
		return ((BitmapDrawable) preview.getDrawable()).getBitmap();
	}

	private void pick(Uri photo) {
		activity.findViewById(R.id.btn_back2library).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
	}

	private Bitmap decode(Uri photo) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		try (FileInputStream in = new FileInputStream(photo.getPath())) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}

	/** A photo whose quarters are red, blue (top) and green, black (bottom). */
	private Uri photo(int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		int[] colors = { Color.RED, Color.BLUE, Color.GREEN, Color.BLACK };
		for (int q = 0; q < 4; q++) {
			p.setColor(colors[q]);
			c.drawRect(q % 2 * w / 2, q / 2 * h / 2, (q % 2 + 1) * w / 2, (q / 2 + 1) * h / 2, p);
		}
		File f = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(f);
	}
}
