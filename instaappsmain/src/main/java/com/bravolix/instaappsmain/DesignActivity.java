package com.bravolix.instaappsmain;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bravolix.instaappsmain.billing.IabHelper;
import com.bravolix.instaappsmain.billing.IabResult;
import com.bravolix.instaappsmain.billing.Purchase;
import com.bravolix.instaappsmain.billing.PurchaseDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DesignActivity extends ChartboostActivity{
	
	private static final String TAG = "DesignActivity"; // this is used for organizing/distinguishing the messages in "logcat" screens
	
	private IabHelper mHelper;
	private ImageView designViewer;
	private LinearLayout categoryList;
	private final String START_CATEGORY = "category_00";
	private ImageButton currentButton;
	private Drawable curButDrawable;
	private Bitmap currentImage;
	private Bitmap themeImage;
	private String message;
	private String curLockId;
	private String curLockPurchaseName;
	private int curCategoryId;
	private ArrayList<String> purchasedItems;
	private SeekBar fontSizer;
	private PurchaseDatabase purchaseDatabase;
	private boolean curLockStatus;
	private boolean isSending;
	private boolean justPurchased;
	private boolean justSent;
	private boolean creatingNew;
	private Uri m_bottom_image_uri;
	private Bitmap m_bottom_image;
	private int curSampleSize;
	private int bottom_img_y_pos, bottom_img_x_pos;
	private int bottom_img_rotation;
	private float bottom_img_scale;
	private float focalX,focalY,bottom_img_reflection;
	private GestureDetector m_doubletap_detector;
	private ScaleGestureDetector m_scale_detector;
	private RotationGestureDetector m_rotation_detector;
	private int scaleCount;
	private TreeMap<String, String> m_lastTheme;
	private boolean hasChanged;
	private ImageButton ibtn_reflect_horizontal, ibtn_back2library, ibtn_90degree;
	
	private final int ACTIVITY_SELECT_IMAGE = 100;
	
	private void resetBottomImage()
	{
		m_bottom_image_uri = null;
		if( m_bottom_image != null ) m_bottom_image.recycle();
		m_bottom_image = null;
		bottom_img_y_pos = 0;
		bottom_img_x_pos = 0;
		bottom_img_rotation = 0;
		bottom_img_scale = 1.0f;
		bottom_img_reflection = 1.0f;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

	    // Pass on the activity result to the helper for handling
	    if (mHelper == null){
	    	super.onActivityResult(requestCode, resultCode, data);
	    	setImageReturned(requestCode, resultCode, data);
	    }
	    else if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        // not handled by the billing helper, so handle it ourselves
	    	super.onActivityResult(requestCode, resultCode, data);
	    	setImageReturned(requestCode, resultCode, data);
	    }
	    else {
	        Log.d(TAG, "onActivityResult handled by IABUtil.");
	    }
	}
	
	private void setImageReturned( int requestCode, int resultCode, Intent imageReturnedIntent )
	{
        switch(requestCode) { 
        case ACTIVITY_SELECT_IMAGE:
            if(resultCode == RESULT_OK){  
                resetBottomImage();
                m_bottom_image_uri = imageReturnedIntent.getData();
                changeThemeView(m_lastTheme,false,false);
                hasChanged = true;
            }
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		//Chartboost
		Chartboost.startWithAppId(this, getString(R.string.cbAppID),getString(R.string.cbAppSig));

		super.onCreate(savedInstanceState);
		setContentView(R.layout.design);
		
		if( Boolean.parseBoolean(getString(R.string.canType)) )  message = getIntent().getStringExtra("textMessage");
		designViewer = (ImageView) findViewById(R.id.designPreview);
		categoryList = (LinearLayout) findViewById(R.id.categoryList);
		purchasedItems = new ArrayList<String>();
		curLockStatus = false;
		
		//My Design
		TreeMap<String, String> themeInfo = new TreeMap<String, String>();
		themeInfo.put("alignment", "left");
		themeInfo.put("default font size", "23");
		themeInfo.put("font color", "242,218,12");
		themeInfo.put("font name", "Shadows Into Light Two");
		themeInfo.put("image", "promotheme.jpg");
		themeInfo.put("thumb image", "thumb_promotheme.jpg");
		themeInfo.put("min-max font size", "15,30");
		themeInfo.put("text box corners", "14,96,594,317");
		
		m_lastTheme = themeInfo;
		
		// setup purchase handler
		String base64EncodedPublicKey = getString(R.string.base64EncodedPublicKey);
		Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        boolean isDebugging = Boolean.parseBoolean(getString(R.string.isDebugging));
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(isDebugging);

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
                
                if (mHelper != null) Log.d(TAG, "Setup successful.");
            }
        });

        //Setup purchase DB
        purchaseDatabase = new PurchaseDatabase(this);
        Cursor purchasedItemsDb = purchaseDatabase.queryAllPurchasedItems();
        purchasedItemsDb.moveToFirst();
        while(purchasedItemsDb.isAfterLast() == false) {
        	purchasedItems.add(purchasedItemsDb.getString(0));
        	purchasedItemsDb.moveToNext();
        }
        purchasedItemsDb.close();
        isSending = false;
        setupButtons();
      
        ViewTreeObserver vto = currentButton.getViewTreeObserver(); 
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
            @Override 
            public void onGlobalLayout() {

            	creatingNew = true;
            	currentButton.performClick();
            	ViewTreeObserver obs = currentButton.getViewTreeObserver();
            	resetBottomImage();
            	changeThemeView( themeInfo ,false,false);
            	obs.removeGlobalOnLayoutListener(this);
            	creatingNew = false;
            }
        });	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		purchaseDatabase.close();
	}

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    if(justSent) {
	    	changeThemeView(m_lastTheme,false,false);
	    	justSent = false;
	    	
		    //Chartboost
	    	if(App_configurations.showAds) Chartboost.showInterstitial("Default");

	    }
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
	}
	
	private void setupButtons() {
		ImageButton shareButton = (ImageButton) findViewById(R.id.shareButton);
		fontSizer = (SeekBar) findViewById(R.id.fontSizeBar);
		
		shareButton.setBackgroundResource(R.drawable.btn_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendImage();
			}
		});
		
		ibtn_back2library = (ImageButton) findViewById(R.id.btn_back2library);		
		ibtn_back2library.setOnClickListener(new View.OnClickListener() { // opens the gallery to pick a photo
			
			public void onClick(View v) {
				Log.d(TAG,"btn_back2library pressed");
				Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		        startActivityForResult(i, ACTIVITY_SELECT_IMAGE);
		}});
		ibtn_back2library.setClickable(false);
		
		ibtn_reflect_horizontal = (ImageButton) findViewById(R.id.btn_reflect_horizontal);		
		ibtn_reflect_horizontal.setOnClickListener(new View.OnClickListener() { // mirrors the photo horizontally
			
			public void onClick(View v) {
				Log.d(TAG,"btn_reflect_horizontal pressed");
				
				bottom_img_reflection = - bottom_img_reflection;		
				changeThemeView(m_lastTheme,false,true);
		}});
		ibtn_reflect_horizontal.setClickable(false);

		ibtn_90degree = (ImageButton) findViewById(R.id._90degreeBtn);		
		ibtn_90degree.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log.d(TAG,"btn_90degree pressed");
				bottom_img_rotation = (bottom_img_rotation + 90) % 360;
				focalX = 120;
				focalY = 120;
				changeThemeView(m_lastTheme,false,true);
		}});
		ibtn_90degree.setClickable(false);
		
		ibtn_reflect_horizontal.setBackgroundResource(R.drawable.btn_reflect_horizontal);
		ibtn_back2library.setBackgroundResource(R.drawable.btn_back2library);
		ibtn_90degree.setBackgroundResource(R.drawable.rotate_btn);
		
		m_doubletap_detector = new GestureDetector(this, new GestureDetector.OnGestureListener() { 
			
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
				bottom_img_x_pos -= distanceX;
				bottom_img_y_pos -= distanceY;
				
				Log.d("TAG","scroll event (x,y): (" + bottom_img_x_pos + "," + bottom_img_y_pos + ")");
				changeThemeView(m_lastTheme,false,true);
				return true;
			}

			@Override
			public void onShowPress(MotionEvent e) {
				
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}});
		
		m_doubletap_detector.setOnDoubleTapListener( new GestureDetector.OnDoubleTapListener() {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (m_bottom_image_uri != null)
				{
					ibtn_back2library.performClick();
				}
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if( curLockStatus ) // if this is a locked item, then make this a touch up for the buy button.
				{
					designViewer.performClick();
				}
				else
				{
					bottom_img_rotation = (bottom_img_rotation + 90) % 360;
					focalX = 120;
					focalY = 120;
					
					Log.d("TAG","rotation event angle: " + bottom_img_rotation );
					changeThemeView(m_lastTheme,false,true);
				}
				return true;
			}
			
		});
		

		m_scale_detector = new ScaleGestureDetector( this, new ScaleGestureDetector.OnScaleGestureListener(){

			@Override
			public boolean onScale(ScaleGestureDetector s) {
				if( scaleCount == 1 ) {
					if(m_bottom_image_uri!=null){
						float temp_scale = bottom_img_scale*s.getScaleFactor();
						// limit growing to 900 pixels per side when upright, 700 when turned sideways
						if(bottom_img_rotation==0||bottom_img_rotation==180||bottom_img_rotation==-180) {
							if( ( temp_scale * m_bottom_image.getHeight()) <900 && (temp_scale*m_bottom_image.getWidth())< 900 || temp_scale < bottom_img_scale ) {
								bottom_img_scale *=s.getScaleFactor();
								changeThemeView(m_lastTheme,false,true);
								Log.d(TAG,"zoom scale: " + bottom_img_scale);
							}
						} else {
							if( ( temp_scale * m_bottom_image.getHeight()) <700 && (temp_scale*m_bottom_image.getWidth())< 700 || temp_scale < bottom_img_scale ) {
								bottom_img_scale *=s.getScaleFactor();
								changeThemeView(m_lastTheme,false,true);
								Log.d(TAG,"zoom scale: " + bottom_img_scale);
							}
						}
					}
					scaleCount = 0;
					return true;
				} else {
					scaleCount++;
					return false;
				}
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector s) { 	return true;	}

			@Override
			public void onScaleEnd(ScaleGestureDetector s) {	}});
		m_rotation_detector = new RotationGestureDetector( new RotationGestureDetector.OnRotationGestureListener(){

			@Override
			public boolean OnRotation(RotationGestureDetector rotationDetector) {
				try{
					bottom_img_rotation =  (int) ((bottom_img_rotation + ((-1)*rotationDetector.getAngle()))%360);
					focalX = rotationDetector.getFocalX();
					focalY = rotationDetector.getFocalY();
					Log.d("TAG","rotation event angle: " + bottom_img_rotation );
							
					changeThemeView(m_lastTheme,false,true);
					return true;
				}
				catch(Exception E) {
					return false;
				}
			}});
		
		designViewer.setOnTouchListener( new View.OnTouchListener() { // handle appropriately the events according to type of touch event (single tap assigned to purchase event, doubletap to go to gallery and move/etc with single scroll)
			
			public boolean onTouch(View view, MotionEvent event) {
				m_scale_detector.onTouchEvent(event);
				m_doubletap_detector.onTouchEvent(event);
				m_rotation_detector.onTouchEvent(event);
				
				return true;
		}});
		
		designViewer.setOnClickListener( new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String ok = "unlockTheme";
				try {
					mHelper.launchPurchaseFlow(DesignActivity.this, curLockId,  Integer.parseInt(getString(R.string.IM_REQUEST)),mPurchaseFinishedListener, ok);
				} catch (IllegalStateException e) {
					Toast.makeText(DesignActivity.this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
					mHelper.flagEndAsync();
				}
				
			}});
		designViewer.setClickable(false);
		
		fontSizer.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});

		try {
			setupCategoryScroller();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendImage() {
		Bitmap sendingImage;
    	if(curLockStatus) {
    		AlertDialog alertbuilder = new AlertDialog.Builder(this).create();
    		alertbuilder.setTitle("Purchase Theme Package");
    		alertbuilder.setMessage("This theme is in a locked theme package that you haven't purchased yet, so it is not available for sending." +
    				" Would you like to purchase it now?");
    		alertbuilder.setButton(AlertDialog.BUTTON_POSITIVE,"No",new DialogInterface.OnClickListener() {
    			@Override
				public void onClick(DialogInterface dialog, int which) { }});
    		alertbuilder.setButton(AlertDialog.BUTTON_NEGATIVE,"Yes",new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) { 
    				String ok = "unlockTheme";
    				try {
						mHelper.launchPurchaseFlow(DesignActivity.this, curLockId,  Integer.parseInt(getString(R.string.IM_REQUEST)),mPurchaseFinishedListener, ok);
					} catch (IllegalStateException e) {
						Toast.makeText(DesignActivity.this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
						mHelper.flagEndAsync();
					}
    			}});
    		alertbuilder.show();
    	} else if(!isSending) {
    		isSending = true;
    		designViewer.setImageBitmap(null);
    		if( m_bottom_image != null )
    		{
    			m_bottom_image.recycle();
    		}
    		m_bottom_image = null;
    		if( currentImage != null) { currentImage.recycle(); }
    		currentImage = null;
    		if( themeImage != null) { themeImage.recycle(); }
    		themeImage = null;
    		
    		sendingImage = changeThemeView(m_lastTheme,true,false);
    		
    		String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/"+getString(R.string.picFolderName) +"/";
    		
    		File myDir = new File(root);
    		myDir.mkdirs();

    		String fname = getString(R.string.picFileName);
    		File file = new File (myDir, fname + ".jpg");
    		
    		int count = 1;
    		boolean successful = false;
    		try {
    			while(!file.createNewFile()) {
    				file = new File(myDir,fname + count + ".jpg");
    				count++;
    			}
    			try (FileOutputStream out = new FileOutputStream(file)) {
    				successful = sendingImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
    				out.flush();
    			}
    		} catch(IOException e) {
    			e.printStackTrace();
    		}

    		//need this to prompt a media scan of the new file... 
    		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath())));
    		
    		if(!successful) {
    			AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
        		alertbuilder.setTitle("Can't Make Image");
        		alertbuilder.setMessage("The image failed to create, this is most likely caused by your Storage device not being recognized by your system or it being full. There needs to be space available for it to store a temporary image on your storage device. If you feel this isn't the reason try sending again.");
        		alertbuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	        	   // do nothing
        	           }
        	       });
        		alertbuilder.setIcon(R.drawable.warning);
    		    alertbuilder.show();
    		} else {
    			Uri tempUri = Uri.parse("file://" + file.getPath());
    		
    			Intent sendIntent = new Intent(Intent.ACTION_SEND);
    			sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.instagram_message));
    			sendIntent.putExtra(Intent.EXTRA_STREAM, tempUri);
    			sendIntent.setType("image/*");
    			Intent htcIntent = new Intent("android.intent.action.SEND_MSG");
    			htcIntent.setType("image/*");
    			htcIntent.putExtra(Intent.EXTRA_STREAM, tempUri);
    			htcIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.instagram_message));
    			Intent chooser = Intent.createChooser(sendIntent, "Send Method");
    			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { htcIntent });
    			startActivity(chooser);
    		}
    		isSending = false;
    	}
	}
	
	
	private void setupCategoryScroller() throws XmlPullParserException, IOException {
		XmlPullParser categories = getResources().getXml(R.xml.theme_categories);
		String categoryTag = "category";
		int categoryId = 0;
		String tempR_Name;
		
		while (categories.next() != XmlPullParser.END_DOCUMENT) {
			String name = categories.getName();
			if ( (name != null) && name.equals(categoryTag)) {
				if (categories.getEventType() == XmlPullParser.START_TAG) {
					categories.next();
					tempR_Name = categories.getText();
					categoryId = 0;
					//Using Reflection to grab the xml file id for the theme list of each category
					try {
						Class res = R.xml.class;    		
						Field field = res.getField(tempR_Name);
						categoryId = field.getInt(null);
					} catch (Exception e) {
						Log.e("MyTag", "Failure to get xml id.", e);
					}
					if(categoryId != 0) {
						ImageButton button = setupCategoryButton(tempR_Name,categoryId);
						categoryList.addView(button);
					}	
				}
			}
		}
	}
	
	private ImageButton setupCategoryButton(String name,int categoryId) throws XmlPullParserException, IOException {
		XmlPullParser categoryInfo;
		categoryInfo = getResources().getXml(categoryId);
		TreeMap<String, String> catInfoMap = new TreeMap<String, String>();
		String currentName;
		int resId;
		boolean notFinished = true;
		
		// read the category's key/value pairs up to the "theme items" key
		while(notFinished) {
			categoryInfo.next();
			currentName = categoryInfo.getName();
			if( ( (currentName!=null) && currentName.equals("dict") ) && categoryInfo.getEventType() == XmlPullParser.START_TAG ) {
					String test = "start";
					while(!test.equals("theme items")) {
						categoryInfo.next();
						currentName = categoryInfo.getName();
						if( ( (currentName!=null) && currentName.equals("key") ) && categoryInfo.getEventType() == XmlPullParser.START_TAG ) {
							categoryInfo.next();
							if(categoryInfo.getText().equals("theme items")) {
								notFinished = false;
							} else {
								String key = categoryInfo.getText();
								categoryInfo.next();
								categoryInfo.next();
								categoryInfo.next();
								String info = categoryInfo.getText();
								catInfoMap.put(key, info);
							}
						}
						if( categoryInfo.getEventType() == XmlPullParser.TEXT ) 
							test = categoryInfo.getText();
					}
				
			}
		}
		
		ImageButton button = new ImageButton(this);
		boolean isLocked = true;
		if(catInfoMap.get("IAP product identifier").equals("free")) isLocked = false;
		else {
			for(int i = 0;i<purchasedItems.size();i++) {
				if(purchasedItems.get(i).equals(catInfoMap.get("IAP product identifier"))) isLocked = false;
			}
		}
		Scanner buttonImageName = new Scanner(catInfoMap.get("category button image"));
		buttonImageName.useDelimiter("\\.");
		String buttonName = buttonImageName.next();
		buttonImageName.close();
		
		try {
			Class res = R.drawable.class; // "R" resources are looked up by reflection
			Field field = res.getField(buttonName);  //note this starts from the java source code perspective (i.e., it excludes extension...)
			resId = field.getInt(null);
			
			if(name.equals(START_CATEGORY) && currentButton==null ) {
				currentButton = button;
				curCategoryId = categoryId;
				curButDrawable = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), resId));
				try {
					Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.highlighted_state);
					if(!background.isMutable()) {
						background = createMutableBitmap(background);
					}
						Canvas canvas = new Canvas(background);
						canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), resId), 0, 0, null);
					button.setBackgroundDrawable(new BitmapDrawable(getResources(),background));
				} catch(Exception e) {
					e.printStackTrace();
				}
			
			} else if(justPurchased && curCategoryId == categoryId) {
				currentButton = button;
				curButDrawable = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), resId));
				try {
					Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.highlighted_state);
					if(!background.isMutable()) {
						background = createMutableBitmap(background);
					}
						Canvas canvas = new Canvas(background);
						canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), resId), 0, 0, null);
					button.setBackgroundDrawable(new BitmapDrawable(getResources(),background));
				} catch(Exception e) {
					e.printStackTrace();
				}
				justPurchased = false;
			} else if(isLocked) {
				try {
					Bitmap background = BitmapFactory.decodeResource(getResources(), resId);
					if(!background.isMutable()) {
						background = createMutableBitmap(background);
					}
						Canvas canvas = new Canvas(background);
						canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.locked_icon), 0, 0, null);
					button.setBackgroundDrawable(new BitmapDrawable(getResources(),background));
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				button.setBackgroundResource(resId);
			}
		} catch (Exception e){
			Log.e("MyTag", "Failure to get xml id.", e);
		}
		
		final boolean isLockedFinal = isLocked;
		final String productSkuId = catInfoMap.get("IAP product identifier");
		final String productPurchaseName = catInfoMap.get("purchase button text");
		button.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				curLockId = productSkuId;
				curLockPurchaseName = productPurchaseName;
				setupCategoryButtonClick(v,categoryId,isLockedFinal);
			}});
		
		return button;
	}

	
	private void setupCategoryButtonClick(View v,int categoryId,boolean isLocked) {
		if(!creatingNew) {
			currentButton.setBackgroundDrawable(curButDrawable);
			curButDrawable = v.getBackground();
			currentButton = (ImageButton) v;
			curCategoryId = categoryId;
			try {
				Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.highlighted_state);
				if(!background.isMutable()) {
					background = createMutableBitmap(background);
				}
					Canvas canvas = new Canvas(background);
					curButDrawable.draw(canvas);
				currentButton.setBackgroundDrawable(new BitmapDrawable(getResources(),background));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		curLockStatus = isLocked;
		
		findViewById(R.id.themeScroller).scrollTo(0, 0);
		
		XmlPullParser categoryInfo;
		categoryInfo = getResources().getXml(categoryId);
		LinearLayout themeLayout = (LinearLayout)findViewById(R.id.themeList);
		themeLayout.removeAllViews();
		ImageButton themeButton;
		TreeMap<String, String> infoMap = new TreeMap<String, String>();
		try {
			while (categoryInfo.next() != XmlPullParser.END_DOCUMENT) {
				String currentName = categoryInfo.getName();
				if( ( (currentName != null) && currentName.equals("array") ) && categoryInfo.getEventType() == XmlPullParser.START_TAG ) {
					boolean notFinished = true;
					while(notFinished) {
						if( !( (currentName != null) && currentName.equals("array") ) || categoryInfo.getEventType() != XmlPullParser.END_TAG ) {
							categoryInfo.next();
							currentName = categoryInfo.getName();
							if( ( (currentName != null) && currentName.equals("dict") ) && categoryInfo.getEventType() == XmlPullParser.START_TAG ) {
								infoMap.clear();
								boolean themeNotFinished = true;
									while(themeNotFinished) {
									if( !( (currentName != null) && currentName.equals("dict") ) || categoryInfo.getEventType() != XmlPullParser.END_TAG) { 
										categoryInfo.next();
										currentName = categoryInfo.getName();
										if( ( (currentName != null) && currentName.equals("key") ) && categoryInfo.getEventType() == XmlPullParser.START_TAG ) {
											categoryInfo.next();
											String key = categoryInfo.getText();
											categoryInfo.next();
											categoryInfo.next();
											categoryInfo.next();
											String info = categoryInfo.getText();
											infoMap.put(key, info);
										}
									} else {
										themeNotFinished = false;
									}
								}
								themeButton = makeThemeButton(infoMap);
								themeLayout.addView(themeButton);
								LinearLayout.LayoutParams params =(LinearLayout.LayoutParams)themeButton.getLayoutParams();
								int margin = 3;
								params.width = (int) (categoryList.getHeight()*2.5);
								params.height = (int) (categoryList.getHeight()*2.5);
								params.setMargins(margin, margin, margin, margin);
								themeButton.setLayoutParams(params);
								
							}
						} else {
							notFinished = false;
						}
					}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private ImageButton makeThemeButton(TreeMap<String, String> themeInfoMap) {
		ImageButton themeButton = new ImageButton(this);
		final TreeMap<String, String> themeMap = (TreeMap<String, String>) themeInfoMap.clone();
		
		Scanner scanName = new Scanner(themeInfoMap.get("thumb image"));
		scanName.useDelimiter("\\.");
		int imageResId;
		try {
			Class res = R.drawable.class;    	// "R" resources are looked up by reflection
			String tempName = scanName.next();
			scanName.close();
			Field field = res.getField(tempName);  //note this starts from the java source code perspective (i.e., it excludes extension...)
			imageResId = field.getInt(null);
			themeButton.setBackgroundResource(imageResId);
		} catch (Exception e) {
			Log.e("MyTag", "Failure to get xml id.", e);
		}
		
		themeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  m_lastTheme = (TreeMap<String, String>) themeMap.clone();
			  if( !hasChanged) resetBottomImage();
		      changeThemeView(themeMap,false,false);
			}
		  });
		
		return themeButton;
		
	}

	private Bitmap changeThemeView(TreeMap<String, String> themeInfoMap, boolean isFinal, boolean bottomOnly) {// note: isFinal will provide the upscaled image (meant for viewing/sharing)
		creatingNew = true;
		int defaultFontSize = Integer.parseInt(themeInfoMap.get("default font size"));
		
		Scanner sizeScan = new Scanner(themeInfoMap.get("min-max font size"));
		sizeScan.useDelimiter(",");
		int minFontSize = sizeScan.nextInt();
		int maxFontSize  = sizeScan.nextInt();
		sizeScan.close();
		
		Bitmap themeImage;
		
		// change image to the new theme (note: this should for most part only be ran at the start of using this activity
		// and when changing it from the last used theme image. The scrolling and changing of size in the font bar will all mainly just edit the last designed bitmap)
		if( !isFinal && !justSent ) {
			themeImage = changeThemeViewInternal(themeInfoMap,defaultFontSize,true,isFinal,bottomOnly);
		} else {
			int size = fontSizer.getProgress();
			themeImage = changeThemeViewInternal(themeInfoMap,size,false,isFinal,bottomOnly);
		}
		
		
		//change max and min font size text pertinent to new theme as well as drawing the current text over the new theme image
		if(!bottomOnly && !isFinal && !justSent) {
			fontSizer.setMax(maxFontSize - minFontSize);
			fontSizer.setProgress(defaultFontSize - minFontSize);
		}
		final TreeMap<String, String> themeMap = (TreeMap<String, String>) themeInfoMap.clone();
		
		fontSizer.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if( !creatingNew ) {
					int size = fontSizer.getProgress();
					changeThemeViewInternal(themeMap,size,false,false,false);
					
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }
			
		});
		
		creatingNew = false;
		return themeImage;
	}
	
	@SuppressLint("FloatMath")
	private Bitmap changeThemeViewInternal(TreeMap<String, String> themeInfoMap,int fontSize,boolean defaultFontSize,boolean isFinal,boolean bottomOnly) {
		
		// if needed grab + change theme image
		if( !bottomOnly ) {
			themeImage = null;
			try {
				Scanner scanName = new Scanner(themeInfoMap.get("image"));
				scanName.useDelimiter("\\.");
				Class res = R.drawable.class;    	// "R" resources are looked up by reflection
				String tempName = scanName.next();
				scanName.close();
				Field field = res.getField(tempName);  //note this starts from the java source code perspective (i.e., it excludes extension...)
				int imageResId = field.getInt(null);
				BitmapFactory.Options options = new BitmapFactory.Options();
				if(!isFinal) options.inSampleSize = 2;
				themeImage = BitmapFactory.decodeResource(getResources(), imageResId,options);
			} catch (Exception e) {
				Log.e("MyTag", "Failure to get xml id.", e);
			}
			
			try {
				if(!themeImage.isMutable()) {
					themeImage = createMutableBitmap(themeImage);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			// generate theme image
			Canvas themeCanvas = new Canvas(themeImage);
			Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
			TextPaint textPaint = new TextPaint();
			
			if(themeInfoMap.get("alignment").equals("left")){
				textPaint.setTextAlign(Paint.Align.LEFT);
				alignment = Layout.Alignment.ALIGN_NORMAL;
			} else if(themeInfoMap.get("alignment").equals("center")) {
				textPaint.setTextAlign(Paint.Align.LEFT);
				alignment = Layout.Alignment.ALIGN_CENTER;
			} else if(themeInfoMap.get("alignment").equals("right")) {
				textPaint.setTextAlign(Paint.Align.LEFT);
				alignment = Layout.Alignment.ALIGN_OPPOSITE;
			}
			
			Scanner sizeScan = new Scanner(themeInfoMap.get("min-max font size"));
			sizeScan.useDelimiter(",");
			int minFontSize = sizeScan.nextInt();
			sizeScan.close();
			
			if(defaultFontSize) {
				if(!isFinal) textPaint.setTextSize((fontSize*2.2f)/2f);
				else textPaint.setTextSize(fontSize*2.2f);
				
			}else {
				if(!isFinal) textPaint.setTextSize(((minFontSize+fontSize)*2.2f)/2f);
				else textPaint.setTextSize((minFontSize+fontSize)*2.2f);
			}
			
			Scanner colorScan = new Scanner(themeInfoMap.get("font color"));
			colorScan.useDelimiter(",");
			int red = colorScan.nextInt();
			int green  = colorScan.nextInt();
			int blue  = colorScan.nextInt();
			colorScan.close();
			
			textPaint.setColor(Color.rgb(red, green, blue));
			textPaint.setTypeface(Typeface.createFromAsset(getAssets(),themeInfoMap.get("font name")+ ".ttf"));
			Scanner boxSizeScan = new Scanner(themeInfoMap.get("text box corners"));
			boxSizeScan.useDelimiter(",");
			
			int topX, topY, bottomX;
			if(!isFinal) {
				 topX = boxSizeScan.nextInt()/2;
				 topY  = boxSizeScan.nextInt()/2;
				 bottomX  = boxSizeScan.nextInt()/2;
			} else {
				 topX = boxSizeScan.nextInt();
				 topY  = boxSizeScan.nextInt();
				 bottomX  = boxSizeScan.nextInt();
			}
			 
			boxSizeScan.close();
			
			StaticLayout textLayout = new StaticLayout(message, textPaint, (bottomX - topX), alignment, 1.0F, 0.0F, true);
			themeCanvas.translate(topX, topY);
			textLayout.draw(themeCanvas);
			
			if(curLockStatus) { // need to add the appropriate text to the image that offers to buy the theme/purchase.			
				// paint watermark
				BitmapFactory.Options options = new BitmapFactory.Options(); // grab an option object to scale down the image...
		        options.inSampleSize = 2;
		        themeCanvas.translate(-1*topX, -1*topY);
		        themeCanvas.drawBitmap( BitmapFactory.decodeResource(getResources(),R.drawable.watermark,options) , 0 , 0 , null);
		        Bitmap buyBtn = BitmapFactory.decodeResource(getResources(),R.drawable.btn_buy,options);
		        themeCanvas.translate( themeCanvas.getWidth()-themeCanvas.getWidth()/2-buyBtn.getWidth()/2 , themeCanvas.getHeight()-themeCanvas.getHeight()/4 );
		        themeCanvas.drawBitmap( buyBtn , 0 , 0 , null);
		        designViewer.setClickable(true);
			}
			else
				designViewer.setClickable(false);
		}
		//end make theme image
		
		String s;
		Bitmap tempBitmap = null;
		
		// handle photo involvment
		s = themeInfoMap.get("photo enabled");
		if( (s!=null) && s.equalsIgnoreCase("yes"))
		{
			ibtn_back2library.setClickable(true);
			ibtn_reflect_horizontal.setClickable(true);			
			ibtn_90degree.setClickable(true);
			if( m_bottom_image_uri == null )
			{
				Scanner scanbottomName = new Scanner(themeInfoMap.get("bottom image"));
				scanbottomName.useDelimiter("\\.");
				try {
					Class res = R.drawable.class;    	// "R" resources are looked up by reflection
					String bottom = scanbottomName.next();
					scanbottomName.close();
					Field field = res.getField(bottom);  //note this starts from the java source code perspective (i.e., it excludes extension...)
					int imageResId = field.getInt(null);
					
					m_bottom_image_uri = Uri.parse("android.resource://" + getPackageName() + "/" + imageResId);
				} catch (Exception e) {
					Log.e(TAG,"failed to find 'bottom image'");
				}
				
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			if( m_bottom_image == null ||  isFinal) // on first load we will need to load the bottom image...
			{
				  options.inJustDecodeBounds = true;
				  if(!isFinal) options.inSampleSize = 2;
				  try {
					  try( InputStream in = getContentResolver().openInputStream(m_bottom_image_uri) ) {
						  BitmapFactory.decodeStream( in, null, options); // read only the bounds so the sample size can be fitted to the view (max 612x612)
					  }

					  if( !isFinal )
					  {
						  while( ((options.outHeight*2)/options.inSampleSize) > 612 || ((options.outWidth*2)/options.inSampleSize) > 612 ) // counteract the extra 2 scaling we perform
							{
								options.inSampleSize += 2;
							}
						  curSampleSize = options.inSampleSize; // grab this so that we can adjust the final image the same amount (assuming only main thread will be using this function)
					  }
					  else
					  {
						  options.inSampleSize = (int) Math.ceil(curSampleSize/2);
					  }
					  
					  options.inJustDecodeBounds = false;
					  // this will actually decode our selected bottom image...
					  try( InputStream in = getContentResolver().openInputStream(m_bottom_image_uri) ) {
						  m_bottom_image = BitmapFactory.decodeStream( in, null, options);
					  }
				  }
				  catch( Exception e)
				  {
					  Log.e(TAG,"failed to decode at 1/" + options.inSampleSize + " original size " + m_bottom_image_uri.toString() );
				  }
			}

			int width  = options.outWidth;  // grab these so that we know how big the original image was (even if it is scaled up or down in size...)
			int height = options.outHeight;
			
			if( m_bottom_image != null || isFinal ) {
				
				Matrix mat = new Matrix();
				mat.postScale(bottom_img_scale,bottom_img_scale);
				mat.postRotate(bottom_img_rotation, focalX, focalY);
				Matrix n = new Matrix();
				n.setValues(new float[] {bottom_img_reflection, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f});
				mat.postConcat(n);
				Log.i(TAG,"Bottom img matrix values:" + mat.toShortString() );
				
				if( !isFinal )
				{
					width = m_bottom_image.getWidth();
					height = m_bottom_image.getHeight();
				}
				
				int px = bottom_img_x_pos, py = bottom_img_y_pos; // note: that is the location where we wanted to place the image, the actual placement is worked out below
				int xpshift = 0; // these will store how we should change the source points given the image placement
				int ypshift = 0;

				Log.i("TAG","Placing bottom image at (x,y): (" + bottom_img_x_pos + "," + bottom_img_y_pos +")");

				tempBitmap = Bitmap.createBitmap( themeImage.getWidth() , themeImage.getHeight() , themeImage.getConfig()); // frame 
				if( isFinal )
				{
					px *= 2;
					py *= 2;
				}
				
				// crop the source region so the placed photo does not run past the frame edges
				int r = bottom_img_rotation;
				if( r!=0 && r!=180 && r != -180 ) // rotated at 90 degree mark
				{
					
					if( (r==90) || (r==-90) || (r==270) || (r==-270) ) {
					if( px < 0 ) // truncate the side that got cutoff
					{
						ypshift = (int) (   height - px*-1/bottom_img_scale - tempBitmap.getWidth()/bottom_img_scale    );
						if( ( px + height*bottom_img_scale+1) > tempBitmap.getWidth()  )
						{
							height = (int) (tempBitmap.getWidth()/bottom_img_scale);
							if( ((r == 270) || (r==-90))  ) 
							{
								ypshift =(int) (-px/bottom_img_scale);
							}
						}
						else
						{
							height = (int)(height - px*-1/bottom_img_scale);
							ypshift = 0;
							if( ((r == 270) || (r==-90))  ) 
							{
								ypshift =(int) (-px/bottom_img_scale);
							}
						}
						px = 0;
					}
					else if( ( px + height*bottom_img_scale) > tempBitmap.getWidth()  ) // end cutoff overflow...
					{
						if( ( (r == 270) || (r==-90) ) && bottom_img_reflection == 1.0 )
						{
							height = (int)(tempBitmap.getWidth()/bottom_img_scale - px/bottom_img_scale);
						}
						else
							ypshift = (int) (tempBitmap.getWidth()/bottom_img_scale - px/bottom_img_scale);
					}
				
				
					if( py < 0 )
					{
						xpshift = (int) (py*-1/bottom_img_scale );
						if( ( py + width*bottom_img_scale+1) > tempBitmap.getHeight()  )
						{
							width = (int) (tempBitmap.getHeight()/bottom_img_scale);
							if (( ((r == 270) || (r==-90)) && bottom_img_reflection==1.0)  || (((r==90) || (r==-270)) && bottom_img_reflection!=1.0)   )
							{
								xpshift = (int) (m_bottom_image.getWidth() - py*-1/bottom_img_scale - tempBitmap.getHeight()/bottom_img_scale);
							}	
						}
						else
						{
							width = (int)(width - py*-1/bottom_img_scale);
							xpshift = (int) (-py/bottom_img_scale );
							if (( ((r == 270) || (r==-90)) && bottom_img_reflection==1.0)  || (((r==90) || (r==-270)) && bottom_img_reflection!=1.0)   )
							{
								xpshift = 0;
							}						 
						}
						py = 0;
					}
					else if( ( py + width*bottom_img_scale) > tempBitmap.getHeight()  )
					{
						if( (r == 270) || ((r==-90) && bottom_img_reflection==1.0) || ( ((r==90) || (r==-270)) && bottom_img_reflection!=1.0 ) )
						{
							xpshift = (int) (tempBitmap.getHeight()/bottom_img_scale - py/bottom_img_scale);
						}
						else
							width = (int) (tempBitmap.getHeight()/bottom_img_scale - py/bottom_img_scale);
					}
					}
					
				}
				else
				{
					if( px < 0 ) // truncate the side that got cutoff
					{
						xpshift = (int) (-px/bottom_img_scale   ); 
						if( ( px + width*bottom_img_scale+1) > tempBitmap.getWidth()  )
						{
							width = (int) (tempBitmap.getWidth()/bottom_img_scale);
							if( (bottom_img_reflection!=1 && r==0)  || ((r==180||r==-180) && bottom_img_reflection ==1) )
							{
								xpshift = m_bottom_image.getWidth() - width - xpshift; 
							}
						}
						else
						{
							width -= xpshift; // in this case this is not truncated and we need that amount off the front left side
							if( (bottom_img_reflection!=1 && r==0)  || ((r==180||r==-180) && bottom_img_reflection ==1) )
							{
								xpshift = 0;
							}
						}
						px = 0;
					}
					else if( ( px + width*bottom_img_scale) > tempBitmap.getWidth()  ) // end cutoff overflow...
					{
						if( (bottom_img_reflection!=1 && r==0)  || ((r==180||r==-180) && bottom_img_reflection ==1) )
						{
							xpshift = (int) (tempBitmap.getWidth()/bottom_img_scale - px/bottom_img_scale);
						}
						else
							width = (int) (tempBitmap.getWidth()/bottom_img_scale - px/bottom_img_scale);
					}
				
				
					if( py < 0 )
					{
						ypshift = (int) (-py/bottom_img_scale );
						if( ( py + height*bottom_img_scale+1) > tempBitmap.getHeight()  )
						{
							height = (int) (tempBitmap.getHeight()/bottom_img_scale);
							if( (r==180)  ) 
							{
								ypshift = m_bottom_image.getHeight() - height - ypshift; 
							}
						}
						else
						{
							height -= ypshift;  // in this case this is not truncated and we need that amount off the front left side
							if( r==180 )
							ypshift = 0;
						}
						py = 0;
					}
					else if( ( py + height*bottom_img_scale) > tempBitmap.getHeight()  )
					{
						if( (r==180)  ) 
							ypshift = (int) (tempBitmap.getHeight()/bottom_img_scale - py/bottom_img_scale);
						else
							height = (int) (tempBitmap.getHeight()/bottom_img_scale - py/bottom_img_scale);
					}
				}
								
				// keep the source region inside the bottom image
				for( ; xpshift + width > m_bottom_image.getWidth(); xpshift-- );
				for( ; ypshift + height > m_bottom_image.getHeight(); ypshift--);
				
				Canvas canvas = new Canvas(tempBitmap);
				try
				{
					canvas.drawBitmap( Bitmap.createBitmap(m_bottom_image, xpshift, ypshift, width, height, mat, false), px, py, null);
				}
				catch( IllegalArgumentException ex)
				{
					Log.e(TAG, "Caught ERROR about making bitmap!!!!!");
				}
				
				canvas.drawBitmap( themeImage , 0, 0, null);
				Log.e(TAG,"Successfully added image to frame");
				
			}
		}
		else
		{
			ibtn_back2library.setClickable(false);
			ibtn_reflect_horizontal.setClickable(false);
			ibtn_90degree.setClickable(false);
			if(!hasChanged) resetBottomImage();
			tempBitmap = themeImage;
		}


		/******
		 * END PHOTO INVOVLEMENT...
		 */
		
		designViewer.setImageBitmap(tempBitmap);
		currentImage = tempBitmap;
		if(isFinal) {
			m_bottom_image = null;
			justSent = true;
		}
		return tempBitmap;
		
	}

	private Bitmap createMutableBitmap(Bitmap bitmap) throws Exception {
		return bitmap.copy(bitmap.getConfig(), true);
	}
	
	 // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Toast.makeText(DesignActivity.this, "Error Purchasing: " + result.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            else if (!purchase.getDeveloperPayload().equals("unlockTheme")) {
            	Toast.makeText(DesignActivity.this, "Error purchasing. Authenticity verification failed.", Toast.LENGTH_LONG).show();
                return;
            }
            
            purchasedItems.add(purchase.getSku());
            
            PurchaseDatabase purchaseDb = new PurchaseDatabase(DesignActivity.this);
            purchaseDb.updatePurchase(purchase);
            
            try {
            	curLockStatus = false;
            	justPurchased = true;
				categoryList.removeAllViews();
				setupCategoryScroller();
				setupCategoryButton("purchased",curCategoryId);
				changeThemeView(m_lastTheme,false,false);
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            Log.d(TAG, "Purchase successful.");
        }
    };

	public static class AdFragment extends Fragment {
		private AdView mAdView;

		@Override
		public void onActivityCreated(Bundle bundle) {
			super.onActivityCreated(bundle);
			mAdView = (AdView) getView().findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			if(App_configurations.showAds) mAdView.loadAd(adRequest);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_ad, container, false);
		}

		@Override
		public void onPause() {
			if (mAdView != null) {
				mAdView.pause();
			}
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			if (mAdView != null) {
				mAdView.resume();
			}
		}

		@Override
		public void onDestroy() {
			if (mAdView != null) {
				mAdView.destroy();
			}
			super.onDestroy();
		}
	}
}
