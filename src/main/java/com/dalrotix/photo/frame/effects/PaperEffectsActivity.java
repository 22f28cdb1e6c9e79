/*
 * Lets the user lay one of fourteen paper textures over a photo and then save it, set it as a
 * wallpaper or share it. onCreate decodes the photo into sourceBitmap, shrinking and rotating it
 * as needed. It then builds a strip of texture thumbnails and a list of output actions and wires
 * both to click handlers. A thumbnail click draws the chosen texture over sourceBitmap through
 * applyPaperEffect and shows the result in previewImage. The save and wallpaper rows read the
 * bitmap back out of previewImage and stretch it with scaleToScreen before writing a JPEG, while
 * share rows capture midLayout as drawn; all three paths are deferred with post onto the UI
 * thread.
 */
package com.dalrotix.photo.frame.effects;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * Implements the preference listener so it can register itself in onCreate; all photo state lives
 * in fields shared between the click handlers built in onCreate and the helper methods below.
 */
public class PaperEffectsActivity extends AppCompatActivity implements OnSharedPreferenceChangeListener {
	
	/**
	 * Default shared preferences; the wallpaper row stores the saved file path here under the key
	 * imagePath.
	 */
	private SharedPreferences preferences;
	private ImageView previewImage;
	RelativeLayout backgroundLayout, midLayout;
	DisplayMetrics displayMetrics;
	/**
	 * sourceBitmap holds the decoded, size-limited and rotated photo and stays null when decoding
	 * fails; filteredBitmap holds the latest texture result and is rebuilt from sourceBitmap on
	 * each thumbnail click.
	 */
	private Bitmap sourceBitmap, filteredBitmap;
	/**
	 * hideLayoutAnimation is used by hideOptions and hideOptionsAnimation by the done menu item;
	 * both load the same slide-out resource as separate instances.
	 */
	private Animation hideLayoutAnimation;
	private Animation hideOptionsAnimation;
	private Animation showOptionsAnimation;
	/**
	 * Display size in pixels, read once in onCreate; scaleToScreen sizes its output from these.
	 */
	private int screenHeight, screenWidth;
	LinearLayout optionsLayout, thumbnailLayout;
	TextView loadingText;
	/**
	 * Parallel arrays: paperIconIds[i] is the thumbnail shown for the full texture paperIds[i],
	 * and the thumbnail loop relies on both having the same length.
	 */
	int paperIds[], paperIconIds[];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paper_effects_layout);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();
		mAdView.loadAd(adRequest);

		// The interstitial held by MainActivity is shown in two cases: canShowAd is false with no
		// closes counted yet, or canShowAd is true after at least one close. An ad that has not
		// finished loading is skipped.
		if (!MainActivity.canShowAd && MainActivity.adCloseCount == 0
				|| (MainActivity.canShowAd && MainActivity.adCloseCount > 0)) {
			if (MainActivity.interstitialAd.isLoaded())
				MainActivity.interstitialAd.show();
		}
		
		previewImage = (ImageView) findViewById(R.id.copyImage);
		
		backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
		thumbnailLayout = (LinearLayout) findViewById(R.id.bgs);
		midLayout = (RelativeLayout) findViewById(R.id.mid_relative);
		
		paperIds =new int[]{ R.drawable.paper1, R.drawable.paper2,  R.drawable.paper3, R.drawable.paper4, R.drawable.paper5, R.drawable.paper6
				, R.drawable.paper7,  R.drawable.paper8,  R.drawable.paper9,  R.drawable.paper10,  R.drawable.paper11, R.drawable.paper12,
				R.drawable.paper13, R.drawable.paper14};
		
		paperIconIds =new int[]{ R.drawable.paper_icon1, R.drawable.paper_icon2,  R.drawable.paper_icon3, R.drawable.paper_icon4,
				R.drawable.paper_icon5, R.drawable.paper_icon7,  R.drawable.paper_icon8,  R.drawable.paper_icon9,  R.drawable.paper_icon10,  
				R.drawable.paper_icon11, R.drawable.papericon11, R.drawable.papericon12,
				R.drawable.papericon13, R.drawable.papericon14};
				
		
		loadingText = (TextView) findViewById(R.id.loading_text);
		
		Animation layoutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_layout_up);
		// The activity registers itself here, but onSharedPreferenceChanged does nothing with the
		// changes it receives.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.registerOnSharedPreferenceChangeListener(this);
		optionsLayout = (LinearLayout) findViewById(R.id.options_layout);
		showOptionsAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in);
		hideOptionsAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
		
		hideLayoutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
		
		displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Photo Effects");
	    
		Bundle bundle = getIntent().getExtras();
		// Two launch modes. When isfrom is 1, the file comes under path and is decoded with a
		// computed sample size. Any other value passes it under imagePath; it is then decoded at
		// quarter size, capped by limitSourceSize and rotated from its EXIF data.
		if (bundle.getInt("isfrom") == 1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			String path = bundle.getString("path");
			// only reads the image bounds
			BitmapFactory.decodeFile(path, options);
			int height = options.outHeight;
			int width = options.outWidth;
			options.inJustDecodeBounds = false;
			// Images whose long side is 3320 px or less decode at full size. Larger ones get a
			// sample size of the long side divided by 1000, plus one when that still leaves more
			// than 1000 px: 4000 gives 4, while 4500 gives 4 and then 5, since 4500 / 4 = 1125.
			// BitmapFactory may round the value down to a power of two, so the decoded size can be
			// larger.
			if (Math.max(width, height) > 3320) {
				options.inSampleSize = Math.max(width, height) / 1000;
				if (Math.max(width, height) / options.inSampleSize > 1000) {
					options.inSampleSize += 1;
				}

			} else
				options.inSampleSize = 1;
			// A decode that fails or runs out of memory leaves sourceBitmap null; the click
			// handlers check for that.
			try {
				sourceBitmap = BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Keeps every fourth pixel in each direction, so a 4000x3000 file decodes to about
			// 1000x750 before limitSourceSize runs.
			options.inSampleSize = 4;

			// The intent only carries the external images content URI, which getExifRotation
			// passes to notifyChange; the rotation itself is read from the file at imagePath.
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			String imagePath = getIntent().getStringExtra("imagePath");
			int rotation = getExifRotation(this, photoPickerIntent.getData(),
					imagePath);

			sourceBitmap = BitmapFactory.decodeFile(imagePath, options);
			if (sourceBitmap != null)
				limitSourceSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());
			if (sourceBitmap != null) {
				// Rotates by the EXIF angle so the photo shows upright; if creating the rotated
				// copy throws, the unrotated bitmap is kept.
				Matrix m = new Matrix();
				m.postRotate(rotation);
				try {
					sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
							sourceBitmap.getWidth(), sourceBitmap.getHeight(),
							m, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		// Shows the plain photo first; a null sourceBitmap leaves the preview empty.
		previewImage.setImageBitmap(sourceBitmap);
		
		backgroundLayout.startAnimation(layoutAnimation);
		backgroundLayout.setVisibility(View.VISIBLE);
		
		// One params object is shared by all thumbnails, so each gets the same 1 px side and top
		// margins and an 8 px bottom margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 1;
		params.rightMargin = 1;
		params.topMargin = 1;
		params.bottomMargin = 8;
		
		thumbnailLayout.removeAllViews();
		for (int i = 0; i < paperIds.length; i++) {
			final ImageButton thumbnail = new ImageButton(getApplicationContext());
			thumbnail.setImageResource( paperIconIds[i]); 
			thumbnail.setAdjustViewBounds(true);
			thumbnailLayout.addView(thumbnail);
			thumbnail.setLayoutParams(params);
			thumbnail.setBackgroundResource(R.color.LightBlack );
			thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Copies the loop index into a final local so each listener keeps its own texture
			// index.
			final int index = i;

			thumbnail.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Always filters sourceBitmap, never the last result, so picking another paper
					// replaces the effect instead of stacking it. With no decoded photo there is
					// nothing to lay a paper over.
					if (sourceBitmap == null)
						return;
					filteredBitmap = applyPaperEffect(sourceBitmap, index);
					previewImage.setImageBitmap(filteredBitmap);
				}
			});
		}
		
		ListView appList = (ListView) findViewById(R.id.listView);
		Drawable saveIcon = ContextCompat.getDrawable(this, R.mipmap.ic_save_white_48dp);
		Drawable wallpaperIcon = ContextCompat.getDrawable(this, R.mipmap.ic_wallpaper_white_48dp);
		
        // Row order fixes the click mapping below: save at 0, wallpaper at 1, then one row per
        // share target in the order queryShareActivities returned them.
        ArrayList<BitmapHolder> appsDrawable = new ArrayList<BitmapHolder>();
        appsDrawable.add(new BitmapHolder(saveIcon,"Save to Gallery"));
        appsDrawable.add(new BitmapHolder(wallpaperIcon,"Set Wallpaper"));
        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> apps = queryShareActivities();
        
        for (ResolveInfo app : apps) {
        	try {
        		appsDrawable.add(new BitmapHolder( app.loadIcon(pm), String.valueOf(app.loadLabel(pm))));
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }

		AppListAdapter appListAdapter = new AppListAdapter(this, appsDrawable);
		appList.setAdapter(appListAdapter);
		appList.setSelector(R.drawable.list_selector);
		appList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View viewClicked,
					final int position, long id) {
				// Rows 0 and 1 are the two fixed entries added first to appsDrawable. Every later
				// row maps to apps with an offset of 2. Without a decoded photo the preview is
				// empty and rows 0 and 1 have nothing to write.
				if (position < 2 && sourceBitmap == null)
					return;
				if (position == 0) {
					
					// Shows the busy label first; the save itself is posted to midLayout, so it
					// runs later on the UI thread, after this click handler has returned.
					loadingText.setText("Loading...");
					loadingText.setBackgroundResource(R.drawable.button_bg);
					
					midLayout.post(new Runnable() {

						public void run() {
							// Saves whatever previewImage shows, either the textured result or the
							// plain photo, after stretching it to screen size with scaleToScreen.
							Drawable drawable = previewImage.getDrawable();
							Bitmap bitmap = ((BitmapDrawable) drawable)
									.getBitmap();
							Bitmap b = scaleToScreen(bitmap);
							
							try {
								File file = new File(Environment.getExternalStorageDirectory()
										.toString() + "/" + AppConfig.folderName + "/");
								/* create the folder if it does not exist */
								file.mkdirs();
								
								Random r=new Random();
								// Names start from a number drawn from 0 to 9999. A number
								// already taken moves on to the next free one, so no earlier file
								// is replaced.
								int number=r.nextInt(10000);
								String fileName="Image-"+number+".jpg";
								
								File myfile = new File(file, fileName);

								// With Image-42.jpg and Image-43.jpg already present and 42 drawn,
								// the loop ends on Image-44.jpg.
								while (myfile.exists())
									myfile = new File(file, "Image-"+ ++number +".jpg");

								try {
									// Writes at JPEG quality 100, and the inner finally closes the
									// stream even when compress or flush throws.
									FileOutputStream out = new FileOutputStream(
											myfile);
									try {
										b.compress(Bitmap.CompressFormat.JPEG, 100,
												out);
										out.flush();
									} finally {
										out.close();
									}
									// Asks the media scanner to index the new file so it shows up
									// in the gallery.
									sendBroadcast(new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
											Uri.parse("file://"
													+ myfile.toString())));

									loadingText.setText("");
									loadingText.setBackgroundColor(ContextCompat.getColor(PaperEffectsActivity.this,
													R.color.Transparent));
									Toast.makeText(getApplicationContext(), "Saved To Gallery", Toast.LENGTH_SHORT).show();

								} catch (Exception e) {
									e.printStackTrace();
									loadingText.setText("");
									loadingText.setBackgroundColor(ContextCompat.getColor(PaperEffectsActivity.this,
													R.color.Transparent));
									Toast.makeText(getApplicationContext(), "Error saving to Gallery", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
							} finally {
								// Hides the options panel whether or not the save succeeded.
								hideOptions();
							}
						}
					});
				} else if (position == 1) {
					Toast.makeText(getApplicationContext(),"Please wait a moment", Toast.LENGTH_SHORT).show();
					
					loadingText.setText("Loading...");
					loadingText.setBackgroundResource(R.drawable.button_bg);
					
					midLayout.post(new Runnable() {

						public void run() {
							Drawable drawable = previewImage.getDrawable();
							Bitmap bitmap = ((BitmapDrawable) drawable)
									.getBitmap();

							// The wallpaper uses the same screen-sized copy as the save row, not
							// the full decoded bitmap.
							Bitmap b = scaleToScreen(bitmap);
							
							if (b != null) {
								try {
									SharedPreferences.Editor editor = preferences
											.edit();
									// saveWallpaperFile returns null when writing fails, which
									// ends here with the error toast.
									String path = saveWallpaperFile(b);
									if (path == null)
										throw new IOException("wallpaper.jpg not written");
									// The path is stored under imagePath before the wallpaper
									// screen opens.
									editor.putString("imagePath",
											path);
									editor.apply();

									Intent intent = new Intent();
									// From API 16, the system live wallpaper preview opens
									// directly on the SunsetClock component, built from its
									// package and canonical class name. Older releases only get
									// the generic live wallpaper chooser plus a custom toast
									// inflated from my_toast.
									if (Build.VERSION.SDK_INT > 15) {
										intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);

										String packageName = SunsetClock.class.getPackage().getName();
										String className = SunsetClock.class.getCanonicalName();
										intent.putExtra(
												WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
												new ComponentName(packageName,className));
									} else{
										intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
										
										LayoutInflater inflater = getLayoutInflater();
										View layout = inflater.inflate(R.layout.my_toast,
										                               (ViewGroup) findViewById(R.id.custom_toast_layout));

										Toast customToast = new Toast(getApplicationContext());
										customToast.setDuration(Toast.LENGTH_SHORT);
										customToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
										customToast.setView(layout);
										customToast.show();
									}

									startActivityForResult(intent, 0);
									
									loadingText.setText("");
									loadingText.setBackgroundColor(ContextCompat.getColor(PaperEffectsActivity.this,
													R.color.Transparent));

								} catch (Exception e) {
									Toast.makeText(
											PaperEffectsActivity.this,
											"Error setting Wallpaper",
											Toast.LENGTH_SHORT).show();
									
									loadingText.setText("");
									loadingText.setBackgroundColor(ContextCompat.getColor(PaperEffectsActivity.this,
													R.color.Transparent));

								} finally {
									// Hides the options panel whether the wallpaper step succeeded
									// or failed.
									hideOptions();
								}
							}
						}
					});
				} else {
					// Share rows start at 2, so row 3 shares to apps.get(1).
					shareToApp(apps.get(position-2));
				}
			}
		});
	}
	
	/**
	 * Slides the options panel out and hides it; called after the save and wallpaper actions and
	 * by onBackPressed.
	 */
	private void hideOptions() {
		optionsLayout.startAnimation(hideLayoutAnimation);
		optionsLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Required by the listener interface registered in onCreate; preference changes, including the
	 * imagePath write, trigger nothing here.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.frames_menu, menu);
		return true;
	}

	/**
	 * share_app sends a plain-text invite built from string resources. done toggles the options
	 * panel with its slide animations. home goes through onBackPressed, so an open panel closes
	 * before the activity is left.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share_app:

			final String shareTitle = getString(R.string.share_title);
			final String shareTextPrefix = getString(R.string.share_text_prefix);
			final String appUrl = getString(R.string.app_url);

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareTextPrefix
					+ appUrl);

			startActivity(Intent.createChooser(shareIntent, "Share App via"));
			break;

		case R.id.done:
			// When hiding, the animation starts before the panel is set invisible; when showing,
			// the panel is made visible first so its slide-in can be seen.
			if(optionsLayout.getVisibility() == View.VISIBLE) {
				optionsLayout.startAnimation(hideOptionsAnimation);
				optionsLayout.setVisibility(View.INVISIBLE);
			}
			else{
				optionsLayout.setVisibility(View.VISIBLE);
				optionsLayout.startAnimation(showOptionsAnimation);
			}
			break;
			
		case android.R.id.home: 
			System.out.println();
			onBackPressed();
			break;
		
		default:return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Scales so the height matches the screen and the width keeps the aspect ratio, but never
	 * narrower than the screen, which stretches tall images sideways. On a 1080x1920 screen, a
	 * 1000x750 bitmap gets scale 2.56 and becomes 2560x1920; a 600x1600 bitmap gets 720 wide,
	 * raised to 1080, giving 1080x1920. The parameter hides the field of the same name, and
	 * filtering is off.
	 */
	private Bitmap scaleToScreen(Bitmap sourceBitmap){
	
		int sourceWidth = sourceBitmap.getWidth();
		int sourceHeight = sourceBitmap.getHeight();
		double scale = (double) screenHeight / (double) sourceHeight;
		int scaledWidth = (int) (sourceWidth * scale);
		int targetHeight=screenHeight;
		int targetWidth=(scaledWidth < screenWidth) ? screenWidth : scaledWidth;
		return Bitmap.createScaledBitmap(sourceBitmap, targetWidth, targetHeight, false);
	}
	
	/**
	 * Back first closes an open options panel and leaves the activity only when the panel is
	 * already hidden; the exit transition is applied in both cases.
	 */
	@Override
	public void onBackPressed() {
		if(optionsLayout.getVisibility() == View.VISIBLE) {
			hideOptions();
		}
		else super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
	private List<ResolveInfo> queryShareActivities(){
        List<ResolveInfo> finalShareItems = new ArrayList<ResolveInfo>();
        // Matching uses the action and type only; the extra text plays no part in which activities
        // are found.
        Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
        shareIntent.putExtra(Intent.EXTRA_TEXT,"This is my text to send.");
        shareIntent.setType("image/*");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> shareOptions = pm.queryIntentActivities(shareIntent, 0);
        for (ResolveInfo resolveInfoOption : shareOptions) {
            String packageName = resolveInfoOption
                    .activityInfo.packageName;
            // Activities from packages not named here are dropped even when they can receive
            // images.
            if (packageName.equals("com.facebook.katana")
                    || packageName.equals("com.android.bluetooth")
                    || packageName.equals("com.google.android.apps.plus")
                    || packageName.equals("com.android.email")
                    || packageName.equals("com.google.android.gm")
                    || packageName.equals("com.whatsapp")
                    || packageName.equals("com.instagram.android")
                    || packageName.equals("org.telegram.messenger")
                    || packageName.equals("jp.naver.line.android")
                    || packageName.equals("com.facebook.orca")
                    || packageName.equals("com.google.android.apps.messaging")
                    || packageName.equals("com.bsb.hike")
                    || packageName.equals("com.yahoo.mobile.client.android.im")
                    || packageName.equals("com.tencent.mm")
                    || packageName.equals("com.facebook.lite")
                    || packageName.equals("kik.android") 
                    || packageName.equals("com.nimbuzz") 
                    || packageName.equals("com.imo.android.imoimbeta") 
                    || packageName.equals("com.imo.android.imoim")
                    || packageName.equals("com.bbm") 
                    || packageName.equals("com.google.android.talk") 
                    || packageName.equals("com.groupme.android") 
                    || packageName.equals("com.skype.raider") 
                    || packageName.equals("com.twitter.android") 
                    || packageName.equals("com.sgiggle.production")
                    || packageName.equals("com.path")
                    || packageName.equals("com.sec.chaton")
                    || packageName.equals("com.futurebits.instamessage.free")
                    || packageName.equals("com.vkontakte.android")
                    || packageName.equals("com.groupme.android")
                    || packageName.equals("com.viber.voip")
                    || packageName.equals("com.lenovo.anyshare.gps")
                    || packageName.equals("com.kakao.talk")
                    || packageName.equals("com.facebook.groups")
                    || packageName.equals("com.snapchat.android")
                    || packageName.equals("com.tumblr")
                    || packageName.equals("com.google.android.apps.blogger")
                    || packageName.equals("com.oovoo")
                    || packageName.equals("com.nimbuzz")
                    || packageName.equals("net.lovoo.android")
                    || packageName.equals("com.jnj.mocospace.android")
                    || packageName.equals("com.myyearbook.m")
            		) {
                finalShareItems.add(resolveInfoOption);
            }
        }
        shareOptions.clear();
        return finalShareItems;
    }
	
	/**
	 * Writes b as wallpaper.jpg in the app folder, deleting any earlier file of that name, and
	 * returns its absolute path. It returns null when any step throws. Every call reuses that one
	 * name, so only the latest wallpaper is kept on disk.
	 */
	protected String saveWallpaperFile(final Bitmap b) {
		String path = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					.toString() + "/" + AppConfig.folderName + "/");
			/* create the folder if it does not exist */
			file.mkdirs();
			
			File myfile = new File(file, "wallpaper.jpg");

			/* if file exists then we'll delete it */
			if (myfile.exists())
				myfile.delete();

			try {
				FileOutputStream out = new FileOutputStream(myfile);
				try {
					b.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
				// Set only after the stream has been written and closed, so a null return means
				// the file may be missing or only partly written.
				path = myfile.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return path;
	}
	
	/**
	 * Shares a snapshot of midLayout as drawn on screen, not the bitmap held in memory. The
	 * snapshot is inserted into MediaStore to get a URI, then ACTION_SEND is addressed to the
	 * chosen activity. A null app leaves the target to normal intent resolution. Any failure is
	 * logged, and nothing is sent.
	 */
	private void shareToApp( final ResolveInfo app) {
		midLayout.post(new Runnable() {

			public void run() {
				Bitmap bitmap = captureView(midLayout);
				if (bitmap != null) {
					try {
						// The folder string is passed as the title of the new MediaStore entry,
						// with no description.
						Uri uri = Uri.parse(

								MediaStore.Images.Media.insertImage(
										getContentResolver(), bitmap, "/"
												+ AppConfig.folderName + "/", null));

						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/*");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT,
								"You will definitely have good Photo Editor");

						// to set to specific app.
						if (app != null) {
							shareIntent.setComponent(new ComponentName(
									app.activityInfo.packageName,
									app.activityInfo.name));
						}

						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
						startActivity(shareIntent);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Renders the view into a new ARGB_8888 bitmap of its current size. A null view yields null,
	 * and so does one with zero width or height, because createBitmap throws and the catch only
	 * logs.
	 */
	public Bitmap captureView(View view) {
		Bitmap returnedBitmap = null;
		if (view != null) {
			try {
				returnedBitmap = Bitmap.createBitmap(view.getWidth(),
						view.getHeight(), Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(returnedBitmap);
				view.draw(canvas);
			} catch (Exception e) {
				Log.d("ScreenShotActivity", "Failed to capture screenshot because:"
						+ e.getMessage());
			}
		}
		System.gc();
		return returnedBitmap;
	}
	
	/**
	 * Decodes the full texture paperIds[index] and scales it, with filtering, to exactly the
	 * source size. It then draws the photo and, on top at full opacity, the texture into a new
	 * bitmap of that size. The photo shows only where the texture is transparent or partly so. A
	 * 1000x750 photo always gives a 1000x750 result, whatever the texture's own size.
	 */
	private Bitmap applyPaperEffect(Bitmap source, int index) {
		int width = source.getWidth();
		int height = source.getHeight();

		Bitmap temp = Bitmap.createScaledBitmap(  BitmapFactory.decodeResource(  getResources(),  paperIds[index]     ), width, height, true);

		Bitmap result = Bitmap.createBitmap(temp.getWidth(), temp.getHeight(),
				temp.getConfig());
		Canvas canvas = new Canvas(result);

		// Starts from a fully transparent canvas before the two layers are drawn.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawBitmap(source, 0, 0, null);

		Paint alphaPaint = new Paint();
		alphaPaint.setAlpha(255);

		canvas.drawBitmap(temp, 0, 0, alphaPaint);

		System.gc();
		return result;
	}

	/**
	 * Halves the given size until neither side exceeds 1600 px and, if any halving happened,
	 * replaces sourceBitmap with a scaled copy. 4000x3000 becomes 2000x1500 and then 1000x750, so
	 * scale ends at 3 and the bitmap becomes 1000x750. Integer halving drops odd pixels, so 3201
	 * becomes 1600. A failure, out-of-memory included, keeps the old bitmap.
	 */
	private void limitSourceSize(int width, int height) {

		int scale = 1;
		int limit = 1600;

		while (width > limit || height > limit) {
			width /= 2;
			height /= 2;
			scale++;
		}

		if (scale > 1 && sourceBitmap != null) {
			try {
				sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap,
						width, height, true);
				System.gc();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}
			System.gc();
		}
	}
	
	/*
	 * Reads the EXIF orientation of the image at the given path and returns
	 * the rotation in degrees needed to show it upright.
	 */
	public int getExifRotation(Context context, Uri imageUri,
			String path) {
		// The method returns 0 whenever reading fails, because every step that can throw runs
		// before orientation is assigned.
		int orientation = 0;
		try {

			context.getContentResolver().notifyChange(imageUri, null);
			
			File f = new File(path);

			ExifInterface exif;

			exif = new ExifInterface(f.getAbsolutePath());

			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			int rotate = 0;
			// Only the three plain rotation tags map to an angle; normal, undefined and mirrored
			// orientations all give 0, so mirroring is left as it is.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}
			return rotate;
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		return orientation;
	}
	
	
	

}
