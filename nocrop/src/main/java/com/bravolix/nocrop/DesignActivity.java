/*
 * Lets the user pick a gallery photo, place it on a white square canvas with drag, pinch, twist
 * and tap gestures, and share the result as a JPEG. Buttons and gesture callbacks change the
 * shared bottom_img_* placement fields and the focal point, then call changePhoto, which draws the
 * image into a new bitmap and shows it in designViewer. changePhoto decodes from mainImage_uri
 * again whenever mainImage is null or a file render is asked for. Previews are 500 by 500, while
 * sendImage requests a 1000 by 1000 render with doubled offsets, writes it to a numbered file and
 * opens a share chooser. A file render drops mainImage and sets justSent, so onResume redraws the
 * preview; a nested fragment hosts a banner ad.
 */
package com.bravolix.nocrop;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bravolix.instaappsmain.RotationGestureDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gesture listeners, button handlers and changePhoto all read and write the same placement fields
 * below, so any new control must call changePhoto after changing them for the preview to follow.
 */
public class DesignActivity extends ChartboostActivity {

	/**
	 * Request code passed to the gallery picker and matched again in onActivityResult.
	 */
	private final int ACTIVITY_SELECT_IMAGE = 100;

	private static final String TAG = "DesignActivity";

	/**
	 * Canvas offset of the drawn image in preview pixels; changePhoto doubles it for the 1000
	 * pixel file render.
	 */
	private int bottom_img_x_pos;
	private int bottom_img_y_pos;
	/**
	 * Degrees of rotation; the quarter-turn controls step it by 90, while the twist gesture can
	 * leave any integer between -359 and 359, for which changePhoto does no crop adjustment.
	 */
	private int bottom_img_rotation;
	/**
	 * Matrix scale applied to the decoded bitmap; a reset render overwrites it with the
	 * fit-to-canvas zoom.
	 */
	private float bottom_img_scale;
	/**
	 * Either 1 or -1, used as the x entry of the reflection matrix, so -1 mirrors the image left
	 * to right.
	 */
	private float bottom_img_reflection;

	/**
	 * Bitmap decoded at the current sample size; null tells changePhoto to decode again from
	 * mainImage_uri.
	 */
	private Bitmap mainImage;
	/**
	 * Stays null until a gallery pick; while null the share button stays unclickable and pinches
	 * are ignored.
	 */
	private Uri mainImage_uri;

	private ImageButton ibtn_back2library;
	private ImageButton ibtn_reflect_horizontal;
	private ImageButton ibtn_90degree;
	private ImageView designViewer;

	private GestureDetector m_doubletap_detector;
	private ScaleGestureDetector m_scale_detector;
	private RotationGestureDetector m_rotation_detector;

	/**
	 * Pivot for the rotation matrix, set to (120, 120) by the quarter-turn controls and to the
	 * gesture focus by a twist.
	 */
	private float focalX;
	private float focalY;

	/**
	 * Toggles between 0 and 1 so onScale acts on every second call.
	 */
	private int scaleCount;
	/**
	 * Sample size chosen for the last preview decode; the file render derives its own size from
	 * it.
	 */
	private int curSampleSize;
	/**
	 * Set by a file render and consumed by onResume to redraw the preview.
	 */
	private boolean justSent;
	/**
	 * Guards sendImage against running again while one send is in progress.
	 */
	private boolean isSending;

	/**
	 * Pixel size of the file render; the preview uses half of each bound.
	 */
	private static final int MAX_WIDTH = 1000;
	private static final int MAX_HEIGHT = 1000;

	/**
	 * Recycles the decoded bitmap and nulls it so the next changePhoto decodes from the new uri,
	 * and puts every placement field back to identity: no offset, no turn, scale 1, no mirror.
	 */
	private void resetBottomImage() {
		if (mainImage != null) {
			mainImage.recycle();
		}
		mainImage = null;
		bottom_img_y_pos = 0;
		bottom_img_x_pos = 0;
		bottom_img_rotation = 0;
		bottom_img_scale = 1.0f;
		bottom_img_reflection = 1.0f;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		/* user has chosen an image from their gallery */
		switch (requestCode) {
		case ACTIVITY_SELECT_IMAGE:
			if (resultCode == RESULT_OK) {

				// Reset must come before the new uri is stored so the old bitmap is not reused for
				// the new photo.
				resetBottomImage();

				mainImage_uri = imageReturnedIntent.getData();

				// reset=true fits and centres the new photo, which also rewrites the offset and
				// scale fields.
				changePhoto(false, true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Chartboost.startWithAppId(this, getString(R.string.cbAppID),
				getString(R.string.cbAppSig));

		super.onCreate(savedInstanceState);
		setContentView(R.layout.design);

		this.designViewer = (ImageView) this.findViewById(R.id.designPreview);

		// This screen has no text, so the size bar from the shared layout is hidden.
		this.findViewById(R.id.fontSizeBar).setVisibility(View.GONE);

		// Shows a placeholder until a photo is picked; mainImage_uri stays null, so sharing stays
		// disabled.
		this.mainImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.placeholder);

		this.designViewer.setImageBitmap(this.mainImage);

		this.isSending = false;

		setupButtons();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// After a file render mainImage is null, so this call decodes again at preview size and
		// redraws with the current placement.
		if (this.justSent) {
			changePhoto(false, false);
			if (App_configurations.showAds)
				Chartboost.showInterstitial("Default");
			this.justSent = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setupButtons() {

		ImageButton shareButton = (ImageButton) this
				.findViewById(R.id.shareButton);
		shareButton.setBackgroundResource(R.drawable.btn_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendImage();
			}
		});

		this.ibtn_back2library = (ImageButton) this
				.findViewById(R.id.btn_back2library);
		this.ibtn_back2library.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Log.d(TAG, "btn_back2library pressed");

				// The picked image comes back through onActivityResult with ACTIVITY_SELECT_IMAGE.
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(i, ACTIVITY_SELECT_IMAGE);

			}

		});

		this.ibtn_reflect_horizontal = (ImageButton) this
				.findViewById(R.id.btn_reflect_horizontal);
		this.ibtn_reflect_horizontal
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Log.d(TAG, "btn_reflect_horizontal pressed");

						// Flipping the sign toggles mirroring; reset=false keeps the current
						// offset and scale.
						bottom_img_reflection = -bottom_img_reflection;
						changePhoto(false, false);
					}
				});

		this.ibtn_90degree = (ImageButton) this.findViewById(R.id._90degreeBtn);
		this.ibtn_90degree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Adds a quarter turn and wraps at 360, so 270 becomes 0; reset=true then fits and
				// centres the turned image.
				bottom_img_rotation = (bottom_img_rotation + 90) % 360;
				focalX = 120;
				focalY = 120;
				Log.d("TAG", "rotation event angle: " + bottom_img_rotation);
				changePhoto(false, true);
			}
		});

		// setOnClickListener makes a view clickable, so these calls must follow it; controls stay
		// disabled until the first changePhoto enables them.
		this.ibtn_reflect_horizontal.setClickable(false);
		this.designViewer.setClickable(false);
		this.ibtn_90degree.setClickable(false);
		shareButton.setClickable(false);

		this.ibtn_reflect_horizontal
				.setBackgroundResource(R.drawable.btn_reflect_horizontal);
		this.ibtn_back2library
				.setBackgroundResource(R.drawable.btn_back2library);
		this.ibtn_90degree.setBackgroundResource(R.drawable.rotate_btn);
		shareButton.setBackgroundResource(R.drawable.btn_share);

		// Only onScroll does anything here; every other callback returns false.
		m_doubletap_detector = new GestureDetector(this,
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// distanceX is the previous position minus the current one, so a finger
						// moving right by 10 gives -10 and the offset grows by 10; the int fields
						// drop any fraction.
						bottom_img_x_pos -= distanceX;
						bottom_img_y_pos -= distanceY;

						Log.d("TAG", "scroll event (x,y): ("
								+ bottom_img_x_pos + "," + bottom_img_y_pos
								+ ")");
						changePhoto(false, false);
						return true;
					}

					@Override
					public void onShowPress(MotionEvent e) {
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}
				});

		// A double tap opens the gallery picker through the library button, and a single tap
		// confirmed as not part of a double tap turns the image like the quarter-turn button.
		m_doubletap_detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				ibtn_back2library.performClick();
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				bottom_img_rotation = (bottom_img_rotation + 90) % 360;
				focalX = 120;
				focalY = 120;
				Log.d("TAG", "rotation event angle: " + bottom_img_rotation);
				changePhoto(false, true);
				return true;
			}
		});

		m_scale_detector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.OnScaleGestureListener() {

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// only every second scale event is applied
						if (scaleCount != 1) {
							// Returning false lets the detector keep accumulating, so the skipped
							// step is folded into the next factor rather than lost.
							scaleCount++;
							return false;
						}
						if (mainImage_uri != null) {

							float temp_scale;

							// Proposed scale, tested before it is applied.
							temp_scale = bottom_img_scale
									* detector.getScaleFactor();

							// Growth is allowed only while both scaled sides of the decoded bitmap
							// stay under 1200 pixels, and shrinking is always allowed; for an 800
							// by 600 bitmap, scale 1.4 gives 1120 by 840 and is accepted, while
							// 1.6 gives 1280 and is refused unless the factor is below 1. Both
							// branches apply this same test.
							if ((bottom_img_rotation == 0
									|| bottom_img_rotation == 180 || bottom_img_rotation == -180)
									&& ((mainImage.getHeight() * temp_scale < 1200 && mainImage
											.getWidth() * temp_scale < 1200) || temp_scale < bottom_img_scale)) {
								bottom_img_scale *= detector.getScaleFactor();
								changePhoto(false, false);
								Log.d(TAG, "zoom scale: "
										+ bottom_img_scale);

							} else if (((mainImage.getHeight() * temp_scale < 1200 && mainImage
									.getWidth() * temp_scale < 1200) || temp_scale < bottom_img_scale)) {

								bottom_img_scale *= detector.getScaleFactor();
								changePhoto(false, false);
								Log.d(TAG, "zoom scale: "
										+ bottom_img_scale);
							}
						}
						// Resets the toggle so the next call is skipped again.
						scaleCount = 0;
						return true;
					}

					@Override
					public boolean onScaleBegin(ScaleGestureDetector detector) {
						return true;
					}

					@Override
					public void onScaleEnd(ScaleGestureDetector detector) {
					}
				});

		m_rotation_detector = new RotationGestureDetector(
				new RotationGestureDetector.OnRotationGestureListener() {

					@Override
					public boolean OnRotation(RotationGestureDetector rotationDetector) {
						boolean success = false;
						try {
							// The angle is negated and added, the int cast drops the fraction, and
							// % 360 keeps the value between -359 and 359.
							bottom_img_rotation = (int) ((bottom_img_rotation + rotationDetector
									.getAngle() * -1) % 360);
							focalX = rotationDetector.getFocalX();
							focalY = rotationDetector.getFocalY();
							Log.d("TAG", "rotation event angle: "
									+ bottom_img_rotation);
							changePhoto(false, false);
							success = true;
						} catch (Exception e) {
						}
						// Any exception leaves success false, which is returned to the detector.
						return success;
					}

				});

		this.designViewer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event goes to all three detectors; returning true keeps the view receiving
				// the rest of each gesture.
				m_scale_detector.onTouchEvent(event);
				m_doubletap_detector.onTouchEvent(event);
				m_rotation_detector.onTouchEvent(event);
				return true;
			}
		});

	}

	/**
	 * Renders the final image, saves it to external storage and offers it
	 * for sharing.
	 */
	private void sendImage() {
		if(!isSending)
		{
			// Set before rendering so a second tap on share is ignored.
			isSending = true;
			
			designViewer.setImageBitmap(null);
			mainImage = null;
			
	
			// The file render is also shown in the preview, drops mainImage and sets justSent, so
			// onResume redraws at preview size.
			Bitmap sendingImage = changePhoto(true, false);
			
			/**
			 * The folder name and file name are set in strings.xml
			 */
			String root = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES).toString()
					+ "/"
					+ getString(R.string.picFolderName) + "/";
			File myDir = new File(root);
			myDir.mkdirs();
			String fname = getString(R.string.picFileName);
			File file = new File(myDir, fname + ".jpg");
			boolean success = false;
			int i = 1;
	
			/**
			 * Iterates out a new name until it finds an empty file
			 */
			try {
				// createNewFile returns false when the name exists, so names run name.jpg,
				// name1.jpg, name2.jpg and so on until a new file is made.
				while (!file.createNewFile()) {
					file = new File(myDir, fname + i + ".jpg");
					i++;
				}
				/**
				 * Outputs the image to the newly created file
				 */
				try (FileOutputStream out = new FileOutputStream(file)) {
					// success only becomes true if compression reports success; quality 100 is the
					// highest JPEG setting.
					success = sendingImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				}
			} catch (IOException e) {
				// An IOException leaves success false, which leads to the warning dialog below.
				e.printStackTrace();
			}
			/**
			 * Lets the system know there is a new file
			 */
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.parse("file://" + file.getPath())));
	
			// The media scan request above is sent whether or not the write succeeded.
			if (!success) {
				AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
				alertbuilder.setTitle("Can't Make Image");
				alertbuilder
						.setMessage("The image failed to create, this is most likely caused by your Storage device not being recognized by your system or it being full. There needs to be space available for it to store a temporary image on your storage device. If you feel this isn't the reason try sending again.");
				alertbuilder.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
	
							public void onClick(DialogInterface dialog, int id) {
								// the dialog dismisses itself
							}
						});
				alertbuilder.setIcon(R.drawable.warning);
				alertbuilder.show();
			} else {
				// The same file URI goes to both the send intent and the extra intent.
				Uri tempUri = Uri.parse("file://" + file.getPath());
	
				/**
				 * Opens a chooser for the send intent, with an additional
				 * HTC-style SEND_MSG intent offered as an initial choice.
				 */
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.instagram_message));
				sendIntent.putExtra(Intent.EXTRA_STREAM, tempUri);
				sendIntent.setType("image/*");
	
				Intent htcIntent = new Intent("android.intent.action.SEND_MSG");
				htcIntent.setType("image/*");
				htcIntent.putExtra(Intent.EXTRA_STREAM, tempUri);
				htcIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.instagram_message));
	
				// EXTRA_INITIAL_INTENTS lists the extra intent ahead of the targets the chooser
				// finds for sendIntent.
				Intent chooser = Intent.createChooser(sendIntent, "Send Method");
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						new Intent[] { htcIntent });
				startActivity(chooser);
	
			}
			// Cleared once the chooser has been started, not when the user finishes sharing.
			isSending = false;
		}
	}

	/**
	 * Draws the current image onto a white square canvas and shows it in the
	 * preview.
	 * 
	 * @param fileCreate
	 *            render at full size for saving to a file
	 * @param reset
	 *            fit and center the image instead of using the current
	 *            position, scale and reflection
	 * @return Bitmap of the rendered image, which is also set on the preview
	 */
	private Bitmap changePhoto(boolean fileCreate, boolean reset) {

		// determine max dimension of final image
		int maxWidth = fileCreate ? MAX_WIDTH : MAX_WIDTH / 2;
		// The preview renders at 500 by 500 and a file at 1000 by 1000, which is why offsets are
		// doubled later for file renders.
		int maxHeight = fileCreate ? MAX_HEIGHT : MAX_HEIGHT / 2;

		/**
		 * Re-enable the controls
		 */
		this.ibtn_reflect_horizontal.setClickable(true);
		// Every render enables these controls; share waits for a picked uri.
		this.designViewer.setClickable(true);
		this.ibtn_90degree.setClickable(true);

		ImageButton shareButton = (ImageButton) this
				.findViewById(R.id.shareButton);
		shareButton.setClickable(mainImage_uri != null);

		Bitmap tempBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options(); // compression
																		// options

		// if mainImage was set to null OR if the file will be created decode
		// from uri
		if (this.mainImage == null || fileCreate) {

			// find dimensions of image (mainImage_uri is set by gallery)
			options.inJustDecodeBounds = true;

			// set compression based on situation
			if (!fileCreate) {
				// The preview decode starts at a sample size of 2 and grows from there.
				options.inSampleSize = 2; // compression of 1/2
			}

			// decode low-compression version to see if we need higher
			// compression
			try {
				// This first pass only reads the bounds because inJustDecodeBounds is set; a
				// second stream is opened below because this one is consumed.
				try (InputStream in = getContentResolver().openInputStream(this.mainImage_uri)) {
					BitmapFactory.decodeStream(in, null, options);
				}
				if (!fileCreate) {

					// adjust to fit screen
					while (((options.outHeight * 2) / options.inSampleSize > MAX_HEIGHT)
							|| ((options.outWidth * 2) / options.inSampleSize > MAX_WIDTH)) {

						// increase compression to fill less memory if too large
						options.inSampleSize += 2;
					}
					// Sample size grows by 2 at a time (2, 4, 6 and so on): if outWidth were 3000,
					// the test gives 3000, then 1500, then 1000 and stops at 6, which is stored
					// for the file render.
					curSampleSize = options.inSampleSize;
				} else {
					// if creating a file decode with the compression of the
					// design view
					options.inSampleSize = (int) Math.ceil(curSampleSize / 2);

				}

				// now decode with the compression found interatively above
				options.inJustDecodeBounds = false;
				try (InputStream in = getContentResolver().openInputStream(mainImage_uri)) {
					this.mainImage = BitmapFactory.decodeStream(in, null, options);
				}

			} catch (Exception e) {
				// Any failure in either decode is only logged here.
				if (mainImage_uri != null) {
					Log.e(TAG,
							"failed to decode at 1/" + options.inSampleSize
									+ " original size "
									+ mainImage_uri.toString());
				}
			}
		}
		// These sizes are used only by the reset path, which transforms the whole bitmap.
		int img_width = this.mainImage.getWidth();
		int img_height = this.mainImage.getHeight();

		if (!reset) {

			// The matrix scales, then rotates about the focal point; preConcat puts the reflection
			// before both, so mirroring is applied to source coordinates first.
			Matrix mat = new Matrix();

			mat.postScale(bottom_img_scale, bottom_img_scale);
			mat.postRotate(bottom_img_rotation, focalX, focalY);

			// implement reflection
			Matrix reflectMatrix = new Matrix();
			reflectMatrix.setValues(new float[] { bottom_img_reflection, 0, 0,
					0, 1, 0, 0, 0, 1 });
			mat.preConcat(reflectMatrix);

			Log.i(TAG,
					"Bottom img matrix values:" + mat.toShortString());

			// start by cropping the whole decoded image
			int crop_width = this.mainImage.getWidth();
			int crop_height = this.mainImage.getHeight();

			Log.i("TAG", "Placing bottom image at (x,y): ("
					+ bottom_img_x_pos + "," + bottom_img_y_pos
					+ ")");

			// init variables for picture placement
			tempBitmap = Bitmap.createBitmap(maxWidth, maxHeight,
					Bitmap.Config.ARGB_8888);
			// The canvas starts white, so any area the image does not cover stays white.
			tempBitmap.eraseColor(Color.rgb(255, 255, 255));
			int x_temp = bottom_img_x_pos;
			int y_temp = this.bottom_img_y_pos;

			// scale positions up for the full size render
			if (fileCreate) {
				// Offsets are stored in preview pixels, so the 1000 pixel render needs them
				// doubled.
				x_temp *= 2;
				y_temp *= 2;
			}

			// adjust source positioning on canvas to accomodate for rotations
			int crop_width_temp = 0;
			int crop_height_temp = 0;
			// Here the canvas x axis runs along image columns and y along rows.
			if (bottom_img_rotation == 0 || bottom_img_rotation == 180
					|| bottom_img_rotation == -180) {
				// Dragged past the left edge: with x_temp -100 and scale 2, 50 source columns are
				// skipped; for an 800 wide image 800*2-100+1 exceeds 500, so the width is cut to
				// 500/2 = 250.
				if (x_temp < 0) {
					crop_width_temp = (int) (x_temp * -1 / bottom_img_scale);
					if (crop_width * bottom_img_scale + x_temp + 1 > tempBitmap
							.getWidth()) {
						crop_width = (int) (tempBitmap.getWidth() / bottom_img_scale);
						// Mirrored at 0 degrees or unmirrored at a half turn, the canvas left edge
						// shows the image's right side, so the start moves to 800-250-50 = 500 in
						// the example above.
						if ((bottom_img_reflection != 1 && bottom_img_rotation == 0)
								|| ((bottom_img_rotation == 180 || bottom_img_rotation == -180) && bottom_img_reflection == 1)) {
							crop_width_temp = mainImage.getWidth()
									- crop_width - crop_width_temp;
						}
					} else {
						crop_width -= crop_width_temp;
						if ((bottom_img_reflection != 1 && bottom_img_rotation == 0)
								|| ((bottom_img_rotation == 180 || bottom_img_rotation == -180) && bottom_img_reflection == 1)) {
							crop_width_temp = 0;
						}
					}
					// The trimmed image is drawn from the canvas left edge.
					x_temp = 0;
				} else if (crop_width * bottom_img_scale + x_temp > tempBitmap
						.getWidth()) {
					if ((bottom_img_reflection != 1 && bottom_img_rotation == 0)
							|| ((bottom_img_rotation == 180 || bottom_img_rotation == -180) && bottom_img_reflection == 1)) {
						// The visible span is stored as the start instead, and the loop after the
						// branches pulls that start back until start plus width fits the image.
						crop_width_temp = (int) (tempBitmap.getWidth()
								/ bottom_img_scale - x_temp
								/ bottom_img_scale);
					} else {
						// Cuts the width to what remains visible: with x_temp 100, scale 1 and a
						// 500 canvas, 400 columns.
						crop_width = (int) (tempBitmap.getWidth()
								/ bottom_img_scale - x_temp
								/ bottom_img_scale);
					}
				}
				// Vertical drags follow the same steps; reflection only mirrors horizontally, so
				// only a rotation of exactly 180 flips which end of the rows is trimmed.
				if (y_temp < 0) {
					crop_height_temp = (int) (y_temp * -1 / bottom_img_scale);
					if (crop_height * bottom_img_scale + y_temp + 1 > tempBitmap
							.getHeight()) {
						crop_height = (int) (tempBitmap.getHeight() / bottom_img_scale);
						if (bottom_img_rotation == 180) {
							crop_height_temp = mainImage.getHeight()
									- crop_height - crop_height_temp;
						}
					} else {
						crop_height -= crop_height_temp;
						if (bottom_img_rotation == 180) {
							crop_height_temp = 0;
						}
					}
					y_temp = 0;
				} else if (crop_height * bottom_img_scale + y_temp > tempBitmap
						.getHeight()) {
					if (bottom_img_rotation == 180) {
						crop_height_temp = (int) (tempBitmap.getHeight()
								/ bottom_img_scale - y_temp
								/ bottom_img_scale);
					} else {
						crop_height = (int) (tempBitmap.getHeight()
								/ bottom_img_scale - y_temp
								/ bottom_img_scale);
					}
				}
			} else if (bottom_img_rotation == 90
					|| bottom_img_rotation == -90
					|| bottom_img_rotation == 270
					|| bottom_img_rotation == -270) {
				// rotated by a quarter turn: canvas x maps to image height and
				// canvas y to image width
				if (x_temp < 0) {
					// A horizontal drag trims image rows, and the start depends on which way the
					// quarter turn faces.
					crop_height_temp = (int) (mainImage.getHeight()
							- x_temp * -1 / bottom_img_scale - (tempBitmap
							.getWidth() / bottom_img_scale));
					if (crop_height * bottom_img_scale + x_temp + 1 > tempBitmap
							.getWidth()) {
						crop_height = (int) (tempBitmap.getWidth() / bottom_img_scale);
						if (bottom_img_rotation == 270
								|| bottom_img_rotation == -90) {
							crop_height_temp = (int) (x_temp / bottom_img_scale * -1);
						}
					} else {
						crop_height = (int) (crop_height - x_temp * -1
								/ bottom_img_scale);
						crop_height_temp = 0;
						if (bottom_img_rotation == 270
								|| bottom_img_rotation == -90) {
							crop_height_temp = (int) (x_temp / bottom_img_scale * -1);
						}
					}
					x_temp = 0;
				} else if (crop_height * bottom_img_scale + x_temp > tempBitmap
						.getWidth()) {
					if (!(bottom_img_rotation == 270 || bottom_img_rotation == -90)
							|| bottom_img_reflection != 1) {
						crop_height_temp = (int) (tempBitmap.getWidth()
								/ bottom_img_scale - x_temp
								/ bottom_img_scale);
					} else {
						crop_height = (int) (tempBitmap.getWidth()
								/ bottom_img_scale - x_temp
								/ bottom_img_scale);
					}
				}
				if (y_temp < 0) {
					// A vertical drag trims image columns; turn direction and mirroring together
					// decide whether the trimmed part is at the start or the end.
					crop_width_temp = (int) (y_temp * -1 / bottom_img_scale);
					if (crop_width * bottom_img_scale + y_temp + 1 > tempBitmap
							.getHeight()) {
						crop_width = (int) (tempBitmap.getHeight() / bottom_img_scale);
						if (((bottom_img_rotation == 270 || bottom_img_rotation == -90) && bottom_img_reflection == 1)
								|| ((bottom_img_rotation == 90 || bottom_img_rotation == -270) && bottom_img_reflection != 1)) {
							crop_width_temp = (int) (mainImage.getWidth()
									- y_temp * -1 / bottom_img_scale
									- tempBitmap.getHeight() / bottom_img_scale);
						}
					} else {
						crop_width = (int) (crop_width - y_temp * -1
								/ bottom_img_scale);
						crop_width_temp = (int) (y_temp / bottom_img_scale * -1);
						if (((bottom_img_rotation == 270 || bottom_img_rotation == -90) && bottom_img_reflection == 1)
								|| ((bottom_img_rotation == 90 || bottom_img_rotation == -270) && bottom_img_reflection != 1)) {
							crop_width_temp = 0;

						}
					}
					y_temp = 0;
				} else if (crop_width * bottom_img_scale + y_temp > tempBitmap
						.getHeight()) {
					if (bottom_img_rotation == 270
							|| (bottom_img_rotation == -90 && bottom_img_reflection == 1)
							|| ((bottom_img_rotation == 90 || bottom_img_rotation == -270) && bottom_img_reflection != 1)) {
						crop_width_temp = (int) (tempBitmap.getHeight()
								/ bottom_img_scale - y_temp
								/ bottom_img_scale);
					} else {
						crop_width = (int) (tempBitmap.getHeight()
								/ bottom_img_scale - y_temp
								/ bottom_img_scale);
					}
				}
			}

			// createBitmap throws IllegalArgumentException if the rectangle leaves the source, so
			// the start is pulled back: width 800, start 500, size 400 ends at start 400.
			while ((crop_width_temp + crop_width) > this.mainImage.getWidth()) {
				crop_width_temp--;
			}
			while ((crop_height_temp + crop_height) > this.mainImage.getHeight()) {
				crop_height_temp--;
			}

			Canvas c = new Canvas(tempBitmap);
			try {
				// createBitmap sizes its output to the transformed bounds, so the pivot and
				// mirroring change orientation only, and x_temp and y_temp decide where it lands.
				Bitmap picImage = Bitmap.createBitmap(mainImage,
						crop_width_temp, crop_height_temp, crop_width,
						crop_height, mat, false);

				c.drawBitmap(picImage, x_temp, y_temp, null);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Caught ERROR about making bitmap!!!!!");
			}
			Log.e(TAG, "Successfully added image to frame");
		} else {
			// Reset path: fit the longer side to the canvas, centre the other, and store the
			// result as the new placement.
			int x_temp = 0;
			int y_temp = 0;

			float zoom = 1.0f;
			tempBitmap = Bitmap.createBitmap(maxWidth, maxHeight,
					Bitmap.Config.ARGB_8888);
			tempBitmap.eraseColor(Color.rgb(255, 255, 255));

			Canvas c = new Canvas(tempBitmap);
			Matrix m = new Matrix();

			// apply fix for landscape images
			if (mainImage.getHeight() <= mainImage.getWidth()) {
				// Landscape or square: an 800 wide image on a 500 canvas gives zoom 0.625.
				zoom = (float) tempBitmap.getWidth()
						/ (float) mainImage.getWidth();
			}
			// apply fix for portrait images
			if (mainImage.getWidth() < mainImage.getHeight()) {
				// Portrait images fit their height instead.
				zoom = (float) tempBitmap.getHeight()
						/ (float) mainImage.getHeight();
			}

			// rotate and scale the image
			m.postRotate(bottom_img_rotation, focalX, focalY);
			m.postScale(zoom, zoom);
			Bitmap picImage = Bitmap.createBitmap(mainImage, 0, 0,
					img_width, img_height, m, false);

			// apply center fix for landscape images
			if (mainImage.getHeight() <= mainImage.getWidth()) {
				// A quarter turn makes a landscape image tall, so it is centred horizontally;
				// otherwise it is centred vertically, e.g. 800 by 600 at 0.625 gives 500 by 375
				// and y = 250 - 187 = 63.
				if (bottom_img_rotation == 90
						|| bottom_img_rotation == 270) {
					x_temp = (tempBitmap.getWidth() / 2)
							- (picImage.getWidth() / 2);
					y_temp = 0;
				} else {
					y_temp = (tempBitmap.getHeight() / 2)
							- (picImage.getHeight() / 2);
					x_temp = 0;
				}
			}
			// apply center fix for portrait images
			if (mainImage.getWidth() < mainImage.getHeight()) {
				// Portrait images take the opposite axis for centring.
				if (bottom_img_rotation == 90
						|| bottom_img_rotation == 270) {
					y_temp = (tempBitmap.getHeight() / 2)
							- (picImage.getHeight() / 2);
					x_temp = 0;
				} else {
					x_temp = (tempBitmap.getWidth() / 2)
							- (picImage.getWidth() / 2);
					y_temp = 0;
				}
			}

			try {
				c.drawBitmap(picImage, x_temp, y_temp, null);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Caught ERROR about making bitmap!!!!!");
				// On failure the decoded bitmap is returned and the preview is left unchanged.
				return mainImage;
			}
			Log.e(TAG, "Successfully added image to frame");

			// Later drags and pinches continue from the fitted layout; the rotation and mirror
			// fields are kept.
			bottom_img_x_pos = x_temp;
			bottom_img_y_pos = y_temp;
			bottom_img_scale = zoom;
		}

		// Both preview and file renders are shown here.
		designViewer.setImageBitmap(tempBitmap);

		if (fileCreate) {
			// The file render's bitmap was decoded at a finer sample size, so it is dropped for
			// onResume to decode again at preview size.
			mainImage = null;
			justSent = true;
		}
		
		return tempBitmap;
	}

	private Bitmap createMutableBitmap(Bitmap bitmap) throws Exception {
		// Returns a mutable copy in the source's pixel format.
		return bitmap.copy(bitmap.getConfig(), true);
	}

	/**
	 * Inflates the fragment_ad layout, starts a banner request when ads are enabled, and passes
	 * the pause, resume and destroy lifecycle steps on to the ad view.
	 */
	public static class AdFragment extends Fragment {
		private AdView mAdView;

		public AdFragment() {
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// Gets the ad view defined in the fragment_ad layout.
			mAdView = (AdView) getView().findViewById(R.id.adView);

			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Start loading the ad in the background.
			if (App_configurations.showAds)
				mAdView.loadAd(adRequest);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_ad, container, false);
		}

		/** Called when leaving the activity */
		@Override
		public void onPause() {
			// mAdView is null until onActivityCreated has run, hence the checks here and below.
			if (mAdView != null) {
				mAdView.pause();
			}
			super.onPause();
		}

		/** Called when returning to the activity */
		@Override
		public void onResume() {
			super.onResume();
			if (mAdView != null) {
				mAdView.resume();
			}
		}

		/** Called before the activity is destroyed */
		@Override
		public void onDestroy() {
			if (mAdView != null) {
				mAdView.destroy();
			}
			super.onDestroy();
		}
	}

}
