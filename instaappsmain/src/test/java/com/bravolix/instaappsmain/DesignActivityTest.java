package com.bravolix.instaappsmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.android.vending.billing.PlayStoreBillingService;
import com.bravolix.instaappsmain.billing.Purchase;
import com.bravolix.instaappsmain.billing.PurchaseDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignActivityTest {

	private static final int PROMO = Color.rgb(20, 40, 90), PLAIN = Color.rgb(0, 120, 120), PHOTO = Color.rgb(230, 120, 30),
			LOCKED = Color.rgb(200, 100, 150), BOTTOM = Color.rgb(150, 170, 150), YELLOW = Color.rgb(242, 218, 12);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<DesignActivity> controller;
	private DesignActivity activity;
	private ImageView preview;

	private void start(boolean playStore) {
		if (playStore) InstaAppsStart.installPlayStore(new PlayStoreBillingService());
		controller = Robolectric.buildActivity(DesignActivity.class,
				new Intent().putExtra("textMessage", "Have a wonderful day")).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		preview = activity.findViewById(R.id.designPreview);
	}

	@After
	public void ads() {
		App_configurations.showAds = true;
	}

	@Test
	public void startListsCategoriesAndDrawsMyDesignWithTheMessage() {
		start(true);
		LinearLayout categories = activity.findViewById(R.id.categoryList);
		assertEquals(2, categories.getChildCount());
		Bitmap free = background(categories.getChildAt(0)), locked = background(categories.getChildAt(1));
		assertEquals(Color.rgb(255, 220, 0), free.getPixel(90, 55)); // highlighted
		assertEquals(Color.rgb(220, 0, 0), locked.getPixel(5, 5)); // lock icon
		assertEquals(Color.rgb(140, 80, 140), locked.getPixel(60, 40));
		LinearLayout themes = activity.findViewById(R.id.themeList);
		assertEquals(2, themes.getChildCount());
		assertEquals(150, themes.getChildAt(0).getLayoutParams().width);

		assertEquals(306, shown().getWidth());
		assertEquals(PROMO, shown().getPixel(5, 5));
		assertTrue(count(shown(), YELLOW, 48, 80) > 100); // the message in the text box
		assertEquals(0, count(shown(), YELLOW, 100, 306));
		assertFalse(activity.findViewById(R.id.btn_back2library).isClickable());
		assertFalse(preview.isClickable());
	}

	@Test
	public void choosingACategoryListsItsThemesAndMovesTheHighlight() {
		start(true);
		LinearLayout categories = activity.findViewById(R.id.categoryList);
		LinearLayout themes = activity.findViewById(R.id.themeList);
		categories.getChildAt(1).performClick();
		assertEquals(1, themes.getChildCount());
		assertEquals(Color.rgb(255, 220, 0), background(categories.getChildAt(1)).getPixel(90, 55));
		assertEquals(Color.rgb(120, 120, 140), background(categories.getChildAt(0)).getPixel(40, 20));
		categories.getChildAt(0).performClick();
		assertEquals(2, themes.getChildCount());
	}

	@Test
	public void choosingAThemeDrawsItAndALockedOneWithWatermarkAndBuyButton() {
		start(true);
		theme(0, 1);
		assertEquals(PLAIN, shown().getPixel(5, 5));
		assertTrue(count(shown(), Color.WHITE, 100, 280) > 100);
		assertFalse(preview.isClickable());

		theme(1, 0);
		assertEquals(LOCKED, shown().getPixel(5, 5));
		assertEquals(Color.WHITE, shown().getPixel(5, 150)); // watermark
		assertEquals(Color.rgb(0, 160, 0), shown().getPixel(150, 245)); // buy button
		assertTrue(preview.isClickable());
	}

	@Test
	public void fontSizeSliderRedrawsTheTextWithinTheThemesRange() {
		start(true);
		theme(0, 1);
		SeekBar slider = activity.findViewById(R.id.fontSizeBar);
		assertEquals(18, slider.getMax());
		assertEquals(8, slider.getProgress());
		int middle = count(shown(), Color.WHITE, 0, 306);
		slider.setProgress(0);
		int smallest = count(shown(), Color.WHITE, 0, 306);
		slider.setProgress(18);
		assertTrue(smallest < middle && middle < count(shown(), Color.WHITE, 0, 306));
	}

	@Test
	public void photoThemeShowsThePhotoUnderItAndEditsRedrawIt() throws Exception {
		start(true);
		assertFalse(activity.findViewById(R.id._90degreeBtn).isClickable());
		theme(0, 0);
		assertEquals(PHOTO, shown().getPixel(5, 5));
		assertEquals(BOTTOM, shown().getPixel(100, 100));
		assertTrue(activity.findViewById(R.id._90degreeBtn).isClickable());

		activity.findViewById(R.id.btn_back2library).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(400)));
		assertEquals(Color.RED, shown().getPixel(50, 50));
		assertEquals(Color.BLUE, shown().getPixel(150, 50));
		assertEquals(PHOTO, shown().getPixel(5, 5));

		long t = SystemClock.uptimeMillis();
		changes(() -> activity.findViewById(R.id.btn_reflect_horizontal).performClick());
		changes(() -> { // pinch: only every second scale event counts
			touch(t, MotionEvent.ACTION_DOWN, 110, 100);
			touch(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 110, 100, 210, 100);
			touch(t, MotionEvent.ACTION_MOVE, 60, 100, 260, 100);
			touch(t, MotionEvent.ACTION_MOVE, 50, 100, 270, 100);
			touch(t, MotionEvent.ACTION_UP, 50, 100, 270, 100);
		});
		changes(() -> { // two-finger turn
			touch(t, MotionEvent.ACTION_DOWN, 60, 100);
			touch(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 100, 260, 100);
			touch(t, MotionEvent.ACTION_MOVE, 160, 0, 160, 200);
			touch(t, MotionEvent.ACTION_UP, 160, 0, 160, 200);
		});
		changes(() -> {
			tap();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		});
		changes(() -> activity.findViewById(R.id._90degreeBtn).performClick());
		changes(() -> {
			touch(t, MotionEvent.ACTION_DOWN, 100, 100);
			touch(t, MotionEvent.ACTION_MOVE, 950, 100);
			touch(t, MotionEvent.ACTION_UP, 950, 100);
		});
		tap();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		tap();
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		theme(0, 1);
		assertFalse(activity.findViewById(R.id._90degreeBtn).isClickable());
	}

	@Test
	public void shareSavesTheFullSizeDesignAndOffersIt() throws Exception {
		start(true);
		theme(0, 1);
		((SeekBar) activity.findViewById(R.id.fontSizeBar)).setProgress(18);
		int text = count(shown(), Color.WHITE, 0, 306);
		activity.findViewById(R.id.shareButton).performClick();
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "InstaApps");
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(new File(dir, "InstaApps.jpg")));
		assertEquals(612, saved.getWidth());
		assertTrue(count(saved, Color.WHITE, 0, 612) > 3 * text); // twice the size each way

		Device.assertShared(activity, new File(dir, "InstaApps.jpg"), "#InstaApps");

		controller.pause().resume();
		assertEquals(306, shown().getWidth());
		assertTrue(ShadowLog.getLogsForTag("Chartboost").stream().anyMatch(l -> l.msg.equals("showInterstitial Default")));
		activity.findViewById(R.id.shareButton).performClick();
		assertTrue(new File(dir, "InstaApps1.jpg").isFile());

		theme(1, 0);
		activity.findViewById(R.id.shareButton).performClick();
		assertEquals("Purchase Theme Package", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(new File(dir, "InstaApps2.jpg").exists());

		theme(0, 0);
		activity.findViewById(R.id.btn_back2library).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(photo(1500))); // shown at 1/4, saved at 1/2
		activity.findViewById(R.id.shareButton).performClick();
		saved = BitmapFactory.decodeStream(new FileInputStream(new File(dir, "InstaApps2.jpg")));
		assertTrue(count(saved, Color.BLUE, 100, 101) > 150); // the blue half starts at 375 of 612
	}

	@Test
	public void buyingAThemePackageIsAnsweredUnpaidAndStaysLocked() {
		start(true);
		theme(1, 0);
		tap();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("Error Purchasing: Unable to buy item (response: 1)", ShadowToast.getTextOfLatestToast());
		assertEquals("getBuyIntent theme_package_01 unlockTheme", ShadowLog.getLogsForTag("PlayStore").get(0).msg);
		ShadowToast.reset();
		activity.findViewById(R.id.shareButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Yes"
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Error Purchasing: Unable to buy item (response: 1)", ShadowToast.getTextOfLatestToast());
		assertEquals(Color.rgb(0, 160, 0), shown().getPixel(150, 245));
	}

	@Test
	public void buyingBeforeBillingIsSetUpAsksToRetry() {
		start(false); // no Play Store: billing is never set up
		theme(1, 0);
		preview.performClick();
		assertEquals("Please retry in a few seconds.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBoughtPackageIsUnlockedAtStart() throws Exception {
		PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
		db.updatePurchase(new Purchase("{\"productId\":\"theme_package_01\"}", ""));
		db.close();
		start(true);
		Bitmap button = background(((LinearLayout) activity.findViewById(R.id.categoryList)).getChildAt(1));
		assertEquals(Color.rgb(140, 80, 140), button.getPixel(5, 5));
		theme(1, 0);
		assertEquals(LOCKED, shown().getPixel(5, 150));
		assertFalse(preview.isClickable());
	}

	@Test
	public void bannerLoadsOnlyWithShowAds() {
		start(true);
		assertTrue(ShadowLog.getLogsForTag("AdView").stream().anyMatch(l -> l.msg.equals("loadAd")));
		ShadowLog.clear();
		App_configurations.showAds = false;
		start(true);
		assertTrue(ShadowLog.getLogsForTag("AdView").stream().noneMatch(l -> l.msg.equals("loadAd")));
	}

	private void theme(int category, int theme) {
		((LinearLayout) activity.findViewById(R.id.categoryList)).getChildAt(category).performClick();
		((LinearLayout) activity.findViewById(R.id.themeList)).getChildAt(theme).performClick();
	}

	private void changes(Runnable edit) {
		Bitmap before = shown();
		edit.run();
		assertFalse(shown().sameAs(before));
	}

	private static Bitmap background(View v) {
		return ((BitmapDrawable) v.getBackground()).getBitmap();
	}

	private Bitmap shown() {
		return ((BitmapDrawable) preview.getDrawable()).getBitmap();
	}

	/** Pixels of about that colour in the rows from top to bottom. */
	private static int count(Bitmap b, int color, int top, int bottom) {
		int n = 0;
		for (int y = top; y < bottom; y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int p = b.getPixel(x, y);
				if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
						+ Math.abs(Color.blue(p) - Color.blue(color)) < 60) n++;
			}
		return n;
	}

	private void tap() {
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, 100, 100);
		touch(t, MotionEvent.ACTION_UP, 100, 100);
	}

	private void touch(long down, int action, float... xy) {
		Device.touch(preview, down, action, xy);
	}

	/** A photo, red on the left half and blue on the right. */
	private Uri photo(int size) throws Exception {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(b).drawRect(0, 0, size / 2, size, red);
		File f = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(f);
	}
}
