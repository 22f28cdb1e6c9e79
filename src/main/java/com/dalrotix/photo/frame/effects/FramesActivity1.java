/*
 * Builds a screen where the user puts one gallery photo into a chosen decorative frame and then
 * exports the combined picture. In onCreate, the row of frame thumbnails swaps the frame image
 * with a paired slide animation and resizes the photo area through applyFrameMargins. Tapping the
 * empty photo area starts a gallery pick; onActivityResult resolves the file path in an AsyncTask
 * and shows the image rotated to match its EXIF orientation. The options list has Save to Gallery
 * at position 0 and Set Wallpaper at position 1, followed by one row for each app from
 * getShareTargets. Every export draws midLayout into a bitmap with captureView inside a Runnable
 * posted to the UI thread.
 */
package com.dalrotix.photo.frame.effects;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotix.photo.frame.effects.activity.MainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FramesActivity1 extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private int screenWidth;
	private int screenHeight;
	private RelativeLayout.LayoutParams frameMarginParams;
	private RelativeLayout.LayoutParams centeredParams;
	private RelativeLayout.LayoutParams fullSizeParams;
	private RelativeLayout frameContainer;
	private RelativeLayout midLayout;
	/**
	 * Set by pickImageFromGallery just before the pick intent starts; displayPickedImage applies
	 * the decoded bitmap only when this is 1, which both shown callers pass.
	 */
	private int pickTarget; 
	/**
	 * Static, so each instance that runs onCreate replaces it with a builder whose handlers point
	 * at that instance's views.
	 */
	static AlertDialog.Builder deleteDialogBuilder;
	private Uri selectedImageUri;
	private SharedPreferences prefs;
	private Animation slideInAnim;
	private Animation slideOutAnim;
	private TextView loadingText;
	private int metricsWidth;
	private int metricsHeight;
	private Animation hideAnim;
	MyImageView photoView;
	String selectedImagePath;
	LinearLayout optionsLayout;
	DisplayMetrics metrics;
	RelativeLayout.LayoutParams imageLayoutParams;
	/**
	 * Window coordinates of frameView, refreshed by the global layout listener on every layout
	 * pass.
	 */
	int frameX, frameY;
	int[] bgIds;
	int[] btnIds;
	LinearLayout bgButtons;
	Animation leftOutAnim, rightOutAnim;
	/**
	 * Indexes bgIds and picks the margin case in applyFrameMargins; starting at 0 gives the first
	 * frame's inset before any thumbnail is tapped.
	 */
	private int selectedFrameIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.frames_layout1);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();
		mAdView.loadAd(adRequest);
		// The interstitial is shown only if it has already loaded, and only when canShowAd is
		// false with adCloseCount at zero, or canShowAd is true with adCloseCount above zero.
		if( (!MainActivity.canShowAd && MainActivity.adCloseCount==0) || (MainActivity.canShowAd && MainActivity.adCloseCount >0) )
			if(MainActivity.interstitialAd.isLoaded())
				MainActivity.interstitialAd.show();

		frameContainer = (RelativeLayout) findViewById(R.id.img1_lay);
		midLayout = (RelativeLayout) findViewById(R.id.midRelative);
		photoView = (MyImageView) findViewById(R.id.img1);
		bgButtons = (LinearLayout) findViewById(R.id.bgs);
		// bgIds and btnIds are parallel arrays of 14 entries each: button i shows btnIds[i] and
		// selects bgIds[i], and applyFrameMargins has one case for each index from 0 to 13. Adding
		// a frame therefore needs an entry at the same position in both arrays and a new margin
		// case.
		bgIds = new int[]{R.mipmap.photoframe1, R.mipmap.photoframe2, R.mipmap.photoframe3, R.mipmap.photoframe4, R.mipmap.photoframe5,
				R.mipmap.photoframe6, R.mipmap.photoframe8, R.mipmap.photoframe10,
				R.mipmap.photoframe11, R.mipmap.photoframe12, R.mipmap.photoframe13, R.mipmap.photoframe14, R.mipmap.photoframe15,
				R.mipmap.photoframe16};
		btnIds = new int[]{R.drawable.photoframeicon1, R.drawable.photoframeicon2, R.drawable.photoframeicon3, R.drawable.photoframeicon4, R.drawable.photoframeicon5,
				R.drawable.photoframeicon6, R.drawable.photoframeicon8, R.drawable.photoframeicon10,
				R.drawable.photoframeicon11, R.drawable.photoframeicon12, R.drawable.photoframeicon13,  R.drawable.photoframeicon14, R.drawable.photoframeicon15,
				R.drawable.photoframeicon16};
		imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		hideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
		metrics = getResources().getDisplayMetrics();
		metricsWidth = metrics.widthPixels;
		metricsHeight = metrics.heightPixels;
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		setTitle("Photo Frames");
		final ImageView frameView = (ImageView)findViewById(R.id.frame);
		final ImageView invisibleFrameView = (ImageView)findViewById(R.id.framesa);
		prefs = PreferenceManager.getDefaultSharedPreferences(this); 
		prefs.registerOnSharedPreferenceChangeListener(this);
		optionsLayout =  (LinearLayout) findViewById(R.id.options_layout);
		slideInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in);
		slideOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
		rightOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out1);
		leftOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out1);

		midLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int[] location= new int[2];
						frameView.getLocationInWindow(location);
						frameX = location[0];
						frameY = location[1];
						// The listener stays registered, so the margins follow frameView after
						// every layout. Example: metricsWidth 1080, frameX 40 and width 1000 give
						// a right margin of 1080 - 40 - 1000 = 40; metricsHeight 1920, frameY 200
						// and height 1500 give a bottom margin of 1920 - 1500 - 200 - 100 = 120.
						imageLayoutParams.setMargins(frameX, frameY, metricsWidth-frameX-frameView.getWidth(), metricsHeight-frameView.getHeight()-frameY-100);
					}
				});

		deleteDialogBuilder = new AlertDialog.Builder(this);
		deleteDialogBuilder.setTitle("Confirm Delete...");
		deleteDialogBuilder.setMessage("Are you sure you want to delete this image?");
		deleteDialogBuilder.setIcon(android.R.drawable.ic_delete);
		// The YES label sits on the negative button. With more than three children in midLayout,
		// the last child is removed. Otherwise a loaded photo is reset to the plus placeholder,
		// centered, with a fresh identity matrix.
		deleteDialogBuilder.setNegativeButton("YES", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				int count = midLayout.getChildCount();
				if(count>3){
					midLayout.removeViewAt(count-1);
					midLayout.invalidate();
				}else{
					if(photoView.hasImage)
					{
						photoView.setImageResource(R.mipmap.plus);
						photoView.hasImage = false;
						photoView.imageModified = false;
						photoView.setImageMatrix(new Matrix());
						// centeredParams is assigned later in onCreate, but this handler can only
						// run after onCreate has returned, so the field is set by then.
						photoView.setLayoutParams(centeredParams);
						photoView.resetState();
						photoView.invalidate();
						// The pick listener is attached again because displayPickedImage clears it
						// once an image has loaded.
						photoView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(!photoView.hasImage)
									pickImageFromGallery(1);
							}
						});
					}
				}
			}
		});
		deleteDialogBuilder.setPositiveButton("NO", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

			}
		});

		ListView listView = (ListView) findViewById(R.id.listView);
		Drawable saveIcon = ContextCompat.getDrawable(this, R.mipmap.ic_save_white_48dp);
		Drawable wallpaperIcon = ContextCompat.getDrawable(this, R.mipmap.ic_wallpaper_white_48dp);
		ArrayList<BitmapHolder> bitmapHolders = new ArrayList<BitmapHolder>();
		bitmapHolders.add(new BitmapHolder(saveIcon, "Save to Gallery"));
		bitmapHolders.add(new BitmapHolder(wallpaperIcon, "Set Wallpaper"));


		PackageManager pm = getPackageManager();


		// Final so the list click handler can index it. Its order sets the order of the share rows
		// appended after the two fixed entries.
		final List<ResolveInfo> shareTargets = getShareTargets();

		for (ResolveInfo target: shareTargets) {
			try{
				Drawable icon = target.loadIcon(pm);
				String appname = String.valueOf(target.loadLabel(pm));
				BitmapHolder bitmapHolder = new BitmapHolder(icon, appname);

				bitmapHolders.add(bitmapHolder);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		AppListAdapter adapter = new AppListAdapter(this, bitmapHolders);
		loadingText = (TextView)findViewById(R.id.loading_text);
		listView.setAdapter(adapter);
		listView.setSelector(R.drawable.list_selector);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position==0){

					loadingText.setText("Loading...");
					// Posting defers the capture to a later pass of the UI thread, after this
					// click handler has returned.
					midLayout.post(new Runnable() {
						public void run() {
							// Capture, then trim fully transparent edges, then scale to the screen
							// height. The copy written to the gallery is always metricsHeight
							// pixels tall.
							Bitmap b = captureView(midLayout);
							b = cropToContent(b);
							b = scaleBitmapToScreen(b);
							try {
								File sessionfolder = new File(Environment.getExternalStorageDirectory().toString()+"/"+AppConfig.folderName+"/");
								// The boolean result of mkdirs is not checked; it is also false
								// when the folder already exists. A folder that truly cannot be
								// created shows up as an exception from FileOutputStream.
								sessionfolder.mkdirs();
								Random generator = new Random();
								// Names start from one of 10000 values. A number already taken
								// moves on to the next free one, so no earlier save is replaced.
								int n = generator.nextInt(10000);
								String fotoname = "Image-" + n +".jpg";
								File file = new File (sessionfolder, fotoname);
								while (file.exists ()) 
									file = new File (sessionfolder, "Image-" + ++n +".jpg"); 
								try {
									FileOutputStream out = new FileOutputStream(file);
									// close sits in finally, so the stream is closed even when
									// compress or flush throws.
									try {
										b.compress(Bitmap.CompressFormat.JPEG, 100, out);
										out.flush();
									} finally {
										out.close();
									}

									// The media scanner broadcast for the file URI lets the
									// gallery list the new file.
									FramesActivity1.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.toString())));
									loadingText.setText("");
									loadingText.setBackgroundColor(getResources().getColor(R.color.Transparent));
									Toast.makeText(getApplicationContext(), "Saved To Gallery", Toast.LENGTH_SHORT).show();

								} catch (Exception e) {
									e.printStackTrace();
									loadingText.setText("");
									Toast.makeText(getApplicationContext(), "Error saving to Gallery", Toast.LENGTH_SHORT).show();
								} 
							} catch(Exception e) {
								loadingText.setText("");
							}finally{
								hideOptions();
							}
						}
					});



				} else if(position==1){
					Toast.makeText(getApplicationContext(), "Please wait a moment", Toast.LENGTH_SHORT).show();
					loadingText.setText("Loading...");
					midLayout.post(new Runnable() {

						@Override
						public void run() {

							Bitmap bt = captureView(midLayout);
							bt = cropToContent(bt);
							bt = scaleBitmapToScreen(bt);
							if (bt != null) {
								try {
									SharedPreferences.Editor edit = prefs.edit();
									// saveWallpaper returns null on failure, which ends here with
									// the error toast.
									String path = saveWallpaper(bt);
									if (path == null)
										throw new IOException("wallpaper.jpg not written");
									// The path of the written file is stored under "imagePath" in
									// the default preferences before the wallpaper screen opens.
									edit.putString("imagePath", path);
									edit.apply();

									Intent intent = new Intent();
									// Above API level 15 (ICE_CREAM_SANDWICH_MR1), the intent asks
									// the system to open the SunsetClock live wallpaper component
									// directly. Older levels get only the general live wallpaper
									// chooser, with the custom toast layout shown first.
									if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) { 
										intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER); 
										String p = SunsetClock.class.getPackage().getName();
										String c = SunsetClock.class.getCanonicalName(); 
										intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(p, c));
									}
									else {
										intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER); 
										LayoutInflater inflater = getLayoutInflater();
										View layout = inflater.inflate(R.layout.my_toast,
												(ViewGroup) FramesActivity1.this.findViewById(R.id.custom_toast_layout));
										Toast toast = new Toast(getApplicationContext());
										toast.setDuration(Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
										toast.setView(layout);
										toast.show();
									} 
									// onActivityResult acts only on request code 2, so nothing is
									// done with the result of request code 0.
									startActivityForResult(intent, 0);
									loadingText.setText("");
								} catch(Exception e) {
									Toast.makeText(FramesActivity1.this, "Error setting Wallpaper", Toast.LENGTH_SHORT).show();
									loadingText.setText("");
								}finally{

									hideOptions();
								}
							}
						}
					});

				} else {


					// Rows after the two fixed entries map to shareTargets by position minus two,
					// so row 2 is shareTargets.get(0).
					shareImageTo(shareTargets.get(position-2));
				}
			}
		});
		// One LayoutParams instance is shared by every thumbnail button.
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		par.leftMargin = 1;
		par.rightMargin = 1;
		par.topMargin = 1;
		par.bottomMargin = 8;
		// Clears any thumbnails declared in the layout so that exactly one button per entry in
		// bgIds is added.
		bgButtons.removeAllViews();
		for(int i=0 ; i < bgIds.length; i++){
			ImageButton btn = new ImageButton(getApplicationContext());
			btn.setImageResource(btnIds[i]);
			btn.setAdjustViewBounds(true);
			btn.setLayoutParams(par);
			btn.setBackgroundResource(R.color.LightBlack);
			btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
			bgButtons.addView(btn);
			// The loop index is copied into a final local so each listener keeps its own frame
			// index.
			final int id = i;
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The index is set first, because applyFrameMargins reads it at once and the
					// end listener of rightOutAnim reads it later.
					selectedFrameIndex = id;
					applyFrameMargins();
					frameView.setVisibility(View.INVISIBLE);
					invisibleFrameView.setVisibility(View.VISIBLE);
					// invisibleFrameView still holds the frame set at the end of the previous switch, so
					// the old frame slides out while frameView, hidden, already loads the new one.
					invisibleFrameView.startAnimation(rightOutAnim);
					frameView.setImageResource(bgIds[id]);
				}
			});
		}
		// When the outgoing animation starts, frameView runs leftOutAnim at the same moment. When
		// it ends, both views are set to the selected frame and only frameView stays visible, so
		// invisibleFrameView is ready to animate out on the next switch.
		rightOutAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				frameView.startAnimation(leftOutAnim);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				frameView.setImageResource(bgIds[selectedFrameIndex]);
				invisibleFrameView.setVisibility(View.INVISIBLE);
				invisibleFrameView.setImageResource(bgIds[selectedFrameIndex]);
				frameView.setVisibility(View.VISIBLE);
			}
		});


		// Initial pick listener; it does nothing once photoView reports hasImage.
		photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!photoView.hasImage)
				{
					pickImageFromGallery(1);
				}
			}
		});
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		// Sized to the full screen; applyFrameMargins then insets it with margins derived from the
		// frame index.
		frameMarginParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
		centeredParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		centeredParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		fullSizeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Applies the inset for the default index 0 before the user touches anything.
		applyFrameMargins();

	}

	/**
	 * Starts the slide-out animation and then hides the panel. It runs after every save and
	 * wallpaper attempt and from onBackPressed.
	 */
	private void hideOptions() {
		optionsLayout.startAnimation(hideAnim);
		optionsLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Visits every pixel column by column, and for each pixel other than Color.TRANSPARENT (value
	 * 0) it tracks the smallest left and top offsets and the smallest distances to the right and
	 * bottom edges. It then cuts the bitmap to those bounds. A pixel with zero alpha but nonzero
	 * colour bits counts as content. captureView draws onto a fresh ARGB_8888 bitmap, which starts
	 * fully transparent, so undrawn areas are trimmed.
	 */
	public static Bitmap cropToContent(Bitmap bitmap) {
		//get the image width and height
		int imgHeight = bitmap.getHeight();
		int imgWidth  = bitmap.getWidth();
		int smallX=0, largeX=imgWidth, smallY=0, largeY=imgHeight;


		//define the initial crop bounds (left, right, top and bottom trims)
		int newSmallX=imgWidth;
		int newLargeX=imgWidth;
		int newSmallY=imgHeight;
		int newLargeY=imgHeight;


		//search for smallest enclosing rectangle
		for(int i=smallX;i<imgWidth-(imgWidth-largeX);i++){
			for(int j=smallY;j<imgHeight-(imgHeight-largeY);j++){

				//If the pixel is not transparent,
				//update the bounds of the cropped image.
				if(bitmap.getPixel(i,j)!=Color.TRANSPARENT){
					if(i-smallX<newSmallX){newSmallX=i-smallX;}
					// newLargeX and newLargeY hold the number of columns or rows past the pixel, so
					// the smallest value belongs to the right-most or bottom-most content pixel.
					// In a 100-wide bitmap with content in columns 10 to 89, newSmallX ends at 10
					// and newLargeX at 10.
					if(imgWidth-1-i<newLargeX){newLargeX=imgWidth-1-i;}
					if(j-smallY<newSmallY){newSmallY=j-smallY;}
					if(imgHeight-1-j<newLargeY){newLargeY=imgHeight-1-j;}
				} 
			}
		}

		//create a cropped bitmap
		Bitmap cropped = Bitmap.createBitmap(bitmap,newSmallX,newSmallY,imgWidth-newSmallX-newLargeX,imgHeight-newSmallY-newLargeY);

		//return the cropped bitmap
		return cropped;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.frames_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.share_app:

			String shareTitle = getString(R.string.share_title);
			String shareText = getString(R.string.share_text_prefix);
			String appUrl = getString(R.string.app_url);

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
			intent.putExtra(Intent.EXTRA_TEXT, shareText+appUrl);
			startActivity(Intent.createChooser(intent, "Share App via"));

			break;
		case R.id.done:

			// Hiding starts the animation before setting INVISIBLE; showing sets VISIBLE before
			// animating, so the slide-in plays on a view that is already shown.
			if(optionsLayout.getVisibility()==View.VISIBLE){
				optionsLayout.startAnimation(slideOutAnim);
				optionsLayout.setVisibility(View.INVISIBLE);
			}else{
				optionsLayout.setVisibility(View.VISIBLE);
				optionsLayout.startAnimation(slideInAnim);
			}
			break;
		case android.R.id.home:
			System.out.println();
			// The up arrow goes through onBackPressed, so an open options panel is closed before
			// the activity is left.
			onBackPressed();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * The output height is always metricsHeight. The width is scaled by the same ratio but raised
	 * to at least metricsWidth. Example on a 1080x1920 screen: an 800x1000 bitmap gives 1.92 * 800
	 * = 1536, so the result is 1536x1920; a 400x1000 bitmap gives 768, raised to 1080, so it is
	 * stretched sideways to 1080x1920. Filtering is off, so pixels are sampled without smoothing.
	 */
	private Bitmap scaleBitmapToScreen(Bitmap originalImage){
		int width, height;
		height = originalImage.getHeight();
		width = originalImage.getWidth();

		double widthPercent = ((double)metricsHeight)/height;
		int newWidth = (int) (width*widthPercent);

		if(newWidth < metricsWidth) newWidth = metricsWidth;
		originalImage = Bitmap.createScaledBitmap(originalImage, newWidth,
				metricsHeight, false);
		return originalImage;
	}
	@Override
	public void onBackPressed() {
		// With the options panel open, back only closes the panel. The transition is applied on
		// both branches.
		if(optionsLayout.getVisibility()==View.VISIBLE){
			hideOptions();
		} else{
			super.onBackPressed();
		}
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}




	private void pickImageFromGallery(int i) {
		pickTarget = i;
		// Request code 2 is the only code onActivityResult acts on.
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				2);
	}

	// Fits the photo area to the opening of the selected frame.
	private void applyFrameMargins(){
		 // Each margin is screen size divided by a frame-specific divisor, truncated to int. Frame
		 // 0 on a 1080x1920 screen gives left 308, top 314, right 225 and bottom 295. An index
		 // outside 0 to 13 leaves the previous margins in place.
		 if(selectedFrameIndex==0) {
			frameMarginParams.setMargins((int)(screenWidth/3.5),(int)(screenHeight/6.1),(int)(screenWidth/4.8), (int)(screenHeight/6.5));
		} else  if(selectedFrameIndex==1) {
			frameMarginParams.setMargins((int)(screenWidth/4.1),(int)(screenHeight/6.5),(int)(screenWidth/4.7),  (int)(screenHeight/6.8));
		} else  if(selectedFrameIndex==2) {
			frameMarginParams.setMargins((int)(screenWidth/5.4),(int)(screenHeight/4.5),(int)(screenWidth/5.4),  (int)(screenHeight/5.5));
		} else if(selectedFrameIndex==3){
			frameMarginParams.setMargins((int)(screenWidth/6.8),(int)(screenHeight/6.5),(int)(screenWidth/10.1), (int)(screenHeight/7.1));
		} else if(selectedFrameIndex==4){
			frameMarginParams.setMargins((int)(screenWidth/4.2),(int)(screenHeight/6.5),(int)(screenWidth/7.1), (int)(screenHeight/6.3));
		} else  if(selectedFrameIndex==5) {
			frameMarginParams.setMargins((int)(screenWidth/5.1),(int)(screenHeight/6.9),(int)(screenWidth/5.5),  (int)(screenHeight/6.5));
		} else  if(selectedFrameIndex==6) {
			frameMarginParams.setMargins((int)(screenWidth/7.9),(int)(screenHeight/6.8),(int)(screenWidth/6.7), (int)(screenHeight/6.3));
		} else  if(selectedFrameIndex==7) {
			frameMarginParams.setMargins((int)(screenWidth/10.9),(int)(screenHeight/8.5),(int)(screenWidth/11.6), (int)(screenHeight/8.2));
		} else  if(selectedFrameIndex==8) {
			frameMarginParams.setMargins((int)(screenWidth/4.4), (int)(screenHeight/6.3),(int)(screenWidth/6.8), (int)(screenHeight/7.5));
		} else  if(selectedFrameIndex==9) {
			frameMarginParams.setMargins((int)(screenWidth/5.2), (int)(screenHeight/6.9),(int)(screenWidth/4.8), (int)(screenHeight/6.5));
		}  else  if(selectedFrameIndex==10) {
			frameMarginParams.setMargins((int)(screenWidth/6.8), (int)(screenHeight/12.8),(int)(screenWidth/4.9), (int)(screenHeight/13.8));
		}  else  if(selectedFrameIndex==11) {
			frameMarginParams.setMargins((int)(screenWidth/9.1), (int)(screenHeight/6.4),(int)(screenWidth/6.8), (int)(screenHeight/7.8));
		} else  if(selectedFrameIndex==12) {
			frameMarginParams.setMargins((int)(screenWidth/4.5),(int)(screenHeight/6.8),(int)(screenWidth/7.8), (int)(screenHeight/6.8));
		} else if(selectedFrameIndex==13){
			frameMarginParams.setMargins((int)(screenWidth/5.2),(int)(screenHeight/6.9),(int)(screenWidth/4.8), (int)(screenHeight/6.3));
		}
		// The same params object is set again, which requests a new layout with the updated
		// margins.
		frameContainer.setLayoutParams(frameMarginParams);
		frameContainer.setBackgroundResource(R.color.White);
		frameContainer.invalidate();
		midLayout.invalidate();
		System.gc();
	}


	private List<ResolveInfo> getShareTargets() {

		List<ResolveInfo> targets = new ArrayList<ResolveInfo>();

		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
		intent.setType("image/*");

		PackageManager manager = getPackageManager();

		List<ResolveInfo> initial = manager.queryIntentActivities(intent, 0);

		for (final ResolveInfo app : initial) {

			String packageName = app.activityInfo.packageName;
			// The test is one OR chain, so a package name listed twice has no extra effect.
			if(     packageName.equals("com.facebook.katana") ||
					packageName.equals("com.android.bluetooth") ||
					packageName.equals("com.google.android.apps.plus") ||
					packageName.equals("com.android.email") ||
					packageName.equals("com.google.android.gm") ||
					packageName.equals("com.whatsapp") ||
					packageName.equals("com.instagram.android") ||
					packageName.equals("org.telegram.messenger") ||
					packageName.equals("jp.naver.line.android") ||
					packageName.equals("com.facebook.orca") ||
					packageName.equals("com.google.android.apps.messaging") ||
					packageName.equals("com.bsb.hike") ||
					packageName.equals("com.yahoo.mobile.client.android.im") ||
					packageName.equals("com.tencent.mm") ||
					packageName.equals("com.facebook.lite") ||
					packageName.equals("kik.android") ||
					packageName.equals("com.nimbuzz") ||
					packageName.equals("com.imo.android.imoimbeta") ||
					packageName.equals("com.imo.android.imoim") ||
					packageName.equals("com.bbm") ||
					packageName.equals("com.google.android.talk") ||
					packageName.equals("com.groupme.android") ||
					packageName.equals("com.skype.raider") ||
					packageName.equals("com.twitter.android") ||
					packageName.equals("com.sgiggle.production") ||
					packageName.equals("com.path") ||
					packageName.equals("com.sec.chaton") ||
					packageName.equals("com.futurebits.instamessage.free") ||
					packageName.equals("com.vkontakte.android") ||
					packageName.equals("com.groupme.android") ||
					packageName.equals("com.viber.voip") ||
					packageName.equals("com.lenovo.anyshare.gps") ||
					packageName.equals("com.kakao.talk") ||
					packageName.equals("com.facebook.groups") ||
					packageName.equals("com.snapchat.android") ||
					packageName.equals("com.tumblr") ||
					packageName.equals("com.google.android.apps.blogger") ||
					packageName.equals("com.oovoo") ||
					packageName.equals("com.nimbuzz") ||
					packageName.equals("net.lovoo.android") ||
					packageName.equals("com.jnj.mocospace.android") ||
					packageName.equals("com.myyearbook.m") )
			{
				targets.add(app);	
			}

		}
		// Clears only the queried list; targets keeps its own references to the kept entries.
		initial.clear();

		return targets;
	}
	/**
	 * Always writes the fixed name wallpaper.jpg, deleting any earlier copy first, so each call
	 * replaces the previous file. The return value is the absolute path after the stream closes,
	 * or null if any exception is thrown.
	 */
	protected String saveWallpaper(Bitmap b) {
		String path = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory().toString()+"/"+AppConfig.folderName+"/");
			file.mkdirs();
			String fname = "wallpaper.jpg";
			file = new File (file, fname);
			if (file.exists ()) 
				file.delete (); 
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					b.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
				path = file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return path;
	}


	/**
	 * Unlike the save and wallpaper paths, this uses the raw capture without cropping or scaling.
	 * The bitmap is inserted into MediaStore, and the content URI string that insertImage returns
	 * becomes the EXTRA_STREAM. Errors are printed and nothing is shown.
	 */
	private void shareImageTo(final ResolveInfo resolveInfo){
		midLayout.post(new Runnable() {

			@Override
			public void run() {
				Bitmap b = captureView(midLayout);
				if (b != null) {
					try {
						Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), b,"/" + AppConfig.folderName + "/", null));
						Intent share = new Intent(
								android.content.Intent.ACTION_SEND);
						share.setType("image/*");
						share.putExtra(
								android.content.Intent.EXTRA_SUBJECT,
								"You will definitely have good Photo Editor");

						// With a target given, the explicit component sends the intent straight to
						// that activity, with no chooser.
						if(resolveInfo!=null){
							share.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
						}

						share.putExtra(Intent.EXTRA_STREAM, uri);
						startActivity(share);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}


	/**
	 * Draws the view into a new ARGB_8888 bitmap at its current size. While photoView has no image
	 * it is hidden during the draw, so the placeholder stays out of exports. It is made visible
	 * again afterwards in every case where no exception is thrown. Returns null for a null view or
	 * when creating or drawing the bitmap throws, for example with a zero width or height.
	 */
	public Bitmap captureView(View view) {

		Bitmap screen = null;
		if (view != null) {
			try {
				screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(screen);
				if(!photoView.hasImage){
					photoView.setVisibility(View.INVISIBLE);
				}
				view.draw(canvas);
				photoView.setVisibility(View.VISIBLE);

			} catch (Exception e) {
				Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
			}
		}
		System.gc();
		return screen;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful gallery pick started by pickImageFromGallery is handled; a null intent
		// ends here with no dialog.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) { 
			if (data == null) {
				return;
			}

			// onPreExecute shows a non-cancelable progress dialog on the UI thread, doInBackground
			// resolves the file path, and onPostExecute decodes and shows the image and closes the
			// dialog. The decoding itself runs on the UI thread, inside onPostExecute.
			new AsyncTask<String, Object, Object>(){
				Dialog progressDialog;
				@Override
				protected Object doInBackground(String[] params) {
					return loadPathFromUri(params);
				}


				@Override
				protected void onPostExecute(Object result) {
					displayPickedImage((String) result);  
				}

				@Override
				protected void onPreExecute() {
					progressDialog = new Dialog(FramesActivity1.this);
					LayoutInflater inflater = (LayoutInflater) getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);

					View progressView = inflater.inflate(R.layout.custom_progressbar, null);
					progressDialog.setContentView(progressView);
					// The 300 by 300 pixel size is written into the window attributes after
					// setContentView.
					progressDialog.getWindow().getAttributes().width=300;
					progressDialog.getWindow().getAttributes().height=300;
					progressDialog.getWindow().setGravity(Gravity.CENTER);
					progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					((TextView)progressDialog.findViewById(R.id.textView1)).setTypeface(null, Typeface.BOLD);
					progressDialog.show();
				}

				protected String loadPathFromUri(String... params) {
					// This runs on the background thread and writes the fields that
					// displayPickedImage reads. If the query returns no cursor, no row or no path
					// column, selectedImagePath keeps its earlier value.
					selectedImageUri = data.getData(); 
					String[] filePathColumn = {MediaStore.Images.Media.DATA}; 
					Cursor cursor =  getContentResolver().query(selectedImageUri, filePathColumn, null, null, null); 
					if(cursor != null){
						cursor.moveToFirst(); 
					}
					int columnIndex = 0;
					if(cursor != null){
						columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					}
					if(cursor != null && cursor.getCount() > 0 && columnIndex >= 0){
						selectedImagePath = cursor.getString(columnIndex); 
					}
					if(cursor != null){
						cursor.close();
					}
					return null;
				} 
				// filePath receives the null returned by loadPathFromUri; the path and URI come
				// from the fields set in that method.
				protected void displayPickedImage(String filePath) { 
					if (selectedImagePath != null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// A sample size of 1 decodes the file at full resolution.
						options.inSampleSize = 1;
						Bitmap bm = null;
						try{
							bm = BitmapFactory.decodeFile(selectedImagePath, options);
							int rotation = getImageRotation(FramesActivity1.this, selectedImageUri, selectedImagePath );
							Matrix matrix = new Matrix();
							// Example: a 4000x3000 photo with EXIF ROTATE_90 becomes a 3000x4000
							// bitmap. Filtering smooths the rotated pixels.
							matrix.postRotate(rotation);
							bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

						}catch(OutOfMemoryError | Exception e){
							e.printStackTrace();
						}


						if (bm != null) {
							if(pickTarget == 1) {
								photoView.setImageBitmap(bm);
								photoView.hasImage = true;
								photoView.setOnClickListener(null);
								// Once a photo is in place, photoView fills its parent and no
								// longer starts a pick when tapped; the delete handler puts the
								// pick listener back.
								photoView.setLayoutParams(fullSizeParams);
							}
						} 


					} 
					// Runs on every path, including when no path was found or decoding failed, so
					// the dialog always closes.
					progressDialog.dismiss();

				}
			}.execute();

		}
	} 

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, including the
	 * flipped orientations and a missing tag, gives 0, and so does any exception, such as an
	 * unreadable file. Before reading, it notifies the content resolver of a change to imageUri.
	 */
	public int getImageRotation(final Context context, final Uri imageUri,
			String imagePath) {
		int imageRotation = 0;
		try {
			context.getContentResolver().notifyChange(imageUri, null);
			final File imageFile = new File(imagePath);

			final ExifInterface exif = new ExifInterface(
					imageFile.getAbsolutePath());
			final int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch(orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				imageRotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				imageRotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				imageRotation = 270;
				break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return imageRotation; 
	}

}
