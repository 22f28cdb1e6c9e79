/*
 * Lets the user put a gallery photo behind one of fourteen decorative frames, then save the framed
 * result, set it as wallpaper or share it. onCreate wires everything up. A strip of thumbnails
 * swaps the frame with a two-view animation and calls updateFrameLayout to fit the photo area into
 * that frame's opening. Tapping the empty photo area starts a gallery pick, and onActivityResult
 * loads the result on an AsyncTask and rotates it by its EXIF tag. The save, wallpaper and share
 * rows of the action list all render middleLayout with captureView; save and wallpaper then crop
 * and scale it before writing a JPEG under AppConfig.folderName. frameIndex, pickTarget and the
 * selected image fields are shared between these callbacks.
 */
package com.dalrotix.photo.frame.effects;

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

public class FramesActivity extends AppCompatActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Each is decoded once in onCreate at half width and half height, following the order of
     * frameResIds, which has no frame 5.
     */
    Bitmap frameBitmap1;
    Bitmap frameBitmap2;
    Bitmap frameBitmap3;
    Bitmap frameBitmap4;
    Bitmap frameBitmap6;
    Bitmap frameBitmap7;
    Bitmap frameBitmap8;
    Bitmap frameBitmap9;
    Bitmap frameBitmap10;
    Bitmap frameBitmap11;
    Bitmap frameBitmap12;
    Bitmap frameBitmap13;
    Bitmap frameBitmap14;
    Bitmap frameBitmap15;
    /**
     * Window coordinates of frameView's top-left corner, refreshed by the global-layout listener
     * in onCreate.
     */
    int frameX;
    int frameY;

    /**
     * Fill-parent parameters whose margins the global-layout listener rewrites after each layout
     * pass, from frameView's position and size.
     */
    RelativeLayout.LayoutParams frameLayoutParams;
    DisplayMetrics displayMetrics;

    MyImageView photoView;
    LinearLayout optionsLayout;
    private Animation hideAnim;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    Animation rightOutAnim;
    Animation leftOutAnim;
    private int displayWidth;
    /**
     * Shared index into frameResIds and frameIconIds. A thumbnail click sets it, updateFrameLayout
     * picks its margins by it, and the end of the swap animation reads it to load the chosen
     * frame.
     */
    private int frameIndex = 0;

    private SharedPreferences preferences; // Handles saved preferences
    /**
     * Second frame view, used only during a switch. It shows the outgoing frame while that frame
     * animates out, then is hidden and loaded with the new frame, so it holds the current one for
     * the next switch.
     */
    private ImageView invisibleFrameView;
    private ImageView frameView;

    /**
     * Two parameter sets swapped on photoView: the centred wrap-content one for the empty
     * placeholder, and the fill-parent one once a picked photo is shown.
     */
    private RelativeLayout.LayoutParams centeredLayoutParams;
    private RelativeLayout.LayoutParams fullLayoutParams;
    private int displayHeight;
    /**
     * Written by findImagePath on the AsyncTask's background thread, then read on the UI thread by
     * showImage and getImageRotation after that thread finishes.
     */
    private Uri selectedUri;
    String selectedImagePath;
    private RelativeLayout imageLayout;
    private RelativeLayout middleLayout;
    /**
     * Built once in onCreate with a button that deletes and a button that only dismisses. Because
     * the field is static, each new onCreate replaces the builder.
     */
    static AlertDialog.Builder deleteDialogBuilder;

    /**
     * Tells which view the next picked image goes into. pickImage stores it and showImage acts
     * only on the value 1, which is the only value this class passes.
     */
    private int pickTarget;

    /**
     * A single params object sized to the whole screen, created in onCreate. updateFrameLayout
     * mutates it in place and reapplies it to imageLayout.
     */
    private RelativeLayout.LayoutParams frameMargins;

    /**
     * Screen size from the same display metrics as displayWidth and displayHeight. These two feed
     * the frame margins; the other pair feeds capture scaling and the layout listener.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Parallel arrays: entry i of frameIconIds is the thumbnail for entry i of frameResIds. The
     * numbering skips 5, so from index 4 on, positions and file numbers differ: index 4 is frame6
     * and index 13 is frame15.
     */
    int[] frameResIds;
    int[] frameIconIds;
    private TextView loadingText;
    LinearLayout iconsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frames_layout);

        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_device))
                .build());

        // The interstitial shows in exactly one of two cases: canShowAd false with adCloseCount 0,
        // or canShowAd true with adCloseCount above 0. isLoaded keeps it from showing an ad that
        // has not been fetched yet.
        if ((!MainActivity.canShowAd && MainActivity.adCloseCount == 0)
                || (MainActivity.canShowAd && MainActivity.adCloseCount > 0)) {
            if (MainActivity.interstitialAd.isLoaded()) {
                MainActivity.interstitialAd.show();
            }
        }
        imageLayout = (RelativeLayout) findViewById(R.id.img1_lay);
        middleLayout = (RelativeLayout) findViewById(R.id.midRelative);
        photoView = (MyImageView) findViewById(R.id.img1);
        iconsLayout = (LinearLayout) findViewById(R.id.bgs);

        frameResIds = new int[] { R.mipmap.frame1, R.mipmap.frame2,
                R.mipmap.frame3, R.mipmap.frame4, R.mipmap.frame6,
                R.mipmap.frame7, R.mipmap.frame8, R.mipmap.frame9,
                R.mipmap.frame10, R.mipmap.frame11, R.mipmap.frame12,
                R.mipmap.frame13, R.mipmap.frame14, R.mipmap.frame15 };

        frameIconIds = new int[] { R.drawable.frameicon1, R.drawable.frameicon2,
                R.drawable.frameicon3, R.drawable.frameicon4,
                R.drawable.frameicon6, R.drawable.frameicon7,
                R.drawable.frameicon8, R.drawable.frameicon9,
                R.drawable.frameicon10, R.drawable.frameicon11,
                R.drawable.frameicon12, R.drawable.frameicon13,
                R.drawable.frameicon14, R.drawable.frameicon15 };

        frameLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        displayMetrics = getResources().getDisplayMetrics();
        displayWidth = displayMetrics.widthPixels;
        displayHeight = displayMetrics.heightPixels;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // To Show Back Arrow on Action/Tool bar
        setTitle("Love Photo Frames");

        hideAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_right_out);

        invisibleFrameView = (ImageView) findViewById(R.id.invisible_frame);

        frameView = (ImageView) findViewById(R.id.frame);
        // An inSampleSize of 2 makes each decode return half the width and half the height, a
        // quarter of the pixels. One Options object serves all fourteen decodes because none of
        // them changes it.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        frameBitmap1 = BitmapFactory.decodeResource(getResources(),
                R.mipmap.frame1, options);

        frameBitmap2 = BitmapFactory.decodeResource(getResources(),
                R.mipmap.frame2, options);
        frameBitmap3 = BitmapFactory.decodeResource(getResources(),
                R.mipmap.frame3, options);
        frameBitmap4 = BitmapFactory.decodeResource(getResources(),
                R.mipmap.frame4, options);
        frameBitmap6 = BitmapFactory.decodeResource(getResources(),
                R.mipmap.frame6, options);
        frameBitmap7 = BitmapFactory.decodeResource(getResources(),
                R.mipmap.frame7, options);
        frameBitmap8 = BitmapFactory.decodeResource(getResources(),
                R.mipmap.frame8, options);
        frameBitmap9 = BitmapFactory.decodeResource(getResources(),
                R.mipmap.frame9, options);
        frameBitmap10 = BitmapFactory.decodeResource(getResources(),
                R.mipmap.frame10, options);
        frameBitmap11 = BitmapFactory.decodeResource(getResources(),
                R.mipmap.frame11, options);
        frameBitmap12 = BitmapFactory.decodeResource(getResources(),
                R.mipmap.frame12, options);
        frameBitmap13 = BitmapFactory.decodeResource(getResources(),
                R.mipmap.frame13, options);
        frameBitmap14 = BitmapFactory.decodeResource(getResources(),
                R.mipmap.frame14, options);
        frameBitmap15 = BitmapFactory.decodeResource(getResources(),
                R.mipmap.frame15, options);

        // The listener callback at the end of the class has an empty body; here the preferences
        // are only written, to store the wallpaper image path.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);

        optionsLayout = (LinearLayout) findViewById(R.id.options_layout);
        slideInAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_left_in);
        slideOutAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_right_out);

        rightOutAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.right_out1);

        leftOutAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.left_out1);

        // This listener runs after every layout pass of middleLayout, not only the first, so
        // frameX and frameY follow the frame view whenever the layout changes.
        middleLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int[] location = new int[2];
                        frameView.getLocationInWindow(location);
                        frameX = location[0];
                        frameY = location[1];
                        // The margins place a box at frameView's window position. Right is
                        // whatever display width remains; bottom is whatever display height
                        // remains, less another 100 pixels. Example: on a 1080x1920 display with
                        // frameView at (40, 200) and sized 1000x1500, the margins are 40, 200, 40
                        // and 120.
                        frameLayoutParams.setMargins(
                                frameX,
                                frameY,
                                displayWidth - frameX - frameView.getWidth(),
                                displayHeight - frameView.getHeight() - frameY
                                        - 100);
                    }
                });

        // create alert dialog to confirm delete
        deleteDialogBuilder = new AlertDialog.Builder(this);
        deleteDialogBuilder.setTitle("Confirm Delete...");
        deleteDialogBuilder
                .setMessage("Are you sure you want to delete this image?");
        deleteDialogBuilder.setIcon(android.R.drawable.ic_delete);
        // The delete action is attached to the negative button, which carries the YES label; the
        // positive button carries NO and only dismisses.
        deleteDialogBuilder.setNegativeButton("YES",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                        int childCount = middleLayout.getChildCount();
                        // Above three children, the child at the highest index, the one added
                        // last, is removed. At three or fewer, the photo view itself is cleared
                        // instead.
                        if (childCount > 3) {
                            middleLayout.removeViewAt(childCount - 1);

                            middleLayout.invalidate();
                        } else {
                            if (photoView.hasImage) {
                                photoView
                                        .setImageResource(R.mipmap.plus);
                                photoView.hasImage = false;
                                photoView.imageModified = false;
                                // Going back to the placeholder clears both flags, drops any
                                // transform by installing an identity matrix, and restores the
                                // centred wrap-content layout so the plus image sits in the
                                // middle.
                                photoView.setImageMatrix(new Matrix());

                                photoView.setLayoutParams(centeredLayoutParams);
                                photoView.resetState();
                                photoView.invalidate();
                                // The click listener must be set again because showImage sets it
                                // to null once a photo is shown; without this the placeholder
                                // would no longer open the gallery.
                                photoView
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                if (!photoView.hasImage)
                                                    pickImage(1);
                                            }
                                        });
                            }
                        }

                    }
                });

        deleteDialogBuilder.setPositiveButton("NO",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        ListView listView = (ListView) findViewById(R.id.listView);

        Drawable saveIcon = ContextCompat.getDrawable(this,
                R.mipmap.ic_save_white_48dp);

        Drawable wallpaperIcon = ContextCompat.getDrawable(this,
                R.mipmap.ic_wallpaper_white_48dp);

        // Rows come in a fixed order: save at position 0, wallpaper at position 1, then one row
        // per share target in the order getShareTargets returned them. The item click handler
        // depends on this order.
        ArrayList<BitmapHolder> bitmapHolders = new ArrayList<BitmapHolder>();
        bitmapHolders.add(new BitmapHolder(saveIcon, "Save to Gallery"));
        bitmapHolders.add(new BitmapHolder(wallpaperIcon, "Set Wallpaper"));

        PackageManager pm = getPackageManager();

        List<ResolveInfo> resInfos = getShareTargets();

        // A target whose icon or label fails to load is logged and left out of the rows.
        for (ResolveInfo resInfo : resInfos) {
            try {
                bitmapHolders.add(new BitmapHolder(resInfo.loadIcon(pm),
                        String.valueOf(resInfo.loadLabel(pm))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AppListAdapter appListAdapter = new AppListAdapter(this, bitmapHolders);

        loadingText = (TextView) findViewById(R.id.loading_text);

        listView.setAdapter(appListAdapter);

        listView.setSelector(R.drawable.list_selector);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    final int position, long id) {

                // Position 0 saves to the gallery and 1 sets the wallpaper. Any higher position
                // maps to resInfos.get(position - 2), because two fixed rows come before the share
                // targets.
                if (position == 0) {
                    loadingText.setText("Loading...");
                    // post queues the work on the UI thread to run after this click handler
                    // returns, so the capture happens in a later message.
                    middleLayout.post(new Runnable() {

                        @Override
                        public void run() {
                            // The saved image is middleLayout drawn into a bitmap, with its fully
                            // transparent border cropped off and then scaled to the display
                            // height.
                            Bitmap croppedBitmap = cropToContent(captureView(
                                    middleLayout));
                            Bitmap scaledBitmap = scaleToScreen(croppedBitmap);

                            try {
                                File root = new File(Environment
                                        .getExternalStorageDirectory()
                                        .toString()
                                        + "/"
                                        + AppConfig.folderName + "/");
                                root.mkdirs();
                                // Names start from a number drawn from 0..9999. A number already
                                // taken moves on to the next free one, so no earlier saved image
                                // is replaced.
                                int number = new Random().nextInt(10000);
                                String fname = "Image-" + number + ".jpg";
                                File file = new File(root, fname);
                                while (file.exists())
                                    file = new File(root, "Image-" + ++number + ".jpg");
                                try {
                                    // compress writes at quality 100. The inner finally closes the
                                    // stream even when compress or flush throws, and the catch
                                    // below then shows the error toast.
                                    FileOutputStream out = new FileOutputStream(
                                            file);
                                    try {
                                        scaledBitmap.compress(
                                                Bitmap.CompressFormat.JPEG, 100,
                                                out);
                                        out.flush();
                                    } finally {
                                        out.close();
                                    }

                                    // The media-scanner broadcast with a file URI asks the system
                                    // to index the new JPEG so that gallery apps list it.
                                    sendBroadcast(new Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.parse("file://"
                                                    + file.toString())));
                                    loadingText.setText("");
                                    loadingText
                                            .setBackgroundColor(getResources()
                                                    .getColor(
                                                            R.color.Transparent));
                                    Toast.makeText(getApplicationContext(),
                                            "Saved To Gallery", Toast.LENGTH_SHORT)
                                            .show();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    loadingText.setText("");
                                    Toast.makeText(getApplicationContext(),
                                            "Error saving to Gallery", Toast.LENGTH_SHORT)
                                            .show();
                                }

                            } catch (Exception e) {
                                loadingText.setText("");
                            } finally {
                                // The options panel is hidden after both success and failure.
                                hideOptions();
                            }
                        }
                    });

                } else if (position == 1) {
                    Toast.makeText(getApplicationContext(),
                            "Please wait a moment", Toast.LENGTH_SHORT).show();
                    loadingText.setText("Loading...");
                    middleLayout.post(new Runnable() {

                        @Override
                        public void run() {

                            Bitmap croppedBitmap = cropToContent(captureView(
                                    middleLayout));
                            Bitmap scaledBitmap = scaleToScreen(croppedBitmap);

                            if (scaledBitmap != null) {
                                try {

                                    SharedPreferences.Editor editor = preferences
                                            .edit();
                                    // saveWallpaperImage returns null when writing fails, and that
                                    // ends here with the error toast.
                                    String path = saveWallpaperImage(scaledBitmap);
                                    if (path == null)
                                        throw new IOException("wallpaper.jpg not written");
                                    // The absolute path is stored in the default preferences under
                                    // "imagePath". apply updates the in-memory preferences at once
                                    // and writes to disk in the background.
                                    editor.putString(
                                            "imagePath",
                                            path);
                                    editor.apply();

                                    Intent intent = new Intent();
                                    // The check admits API 16 and above, where
                                    // ACTION_CHANGE_LIVE_WALLPAPER opens the preview of one named
                                    // live wallpaper; older versions get the general
                                    // live-wallpaper chooser.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);

                                        // The component is built from SunsetClock's Java package
                                        // name and its canonical class name.
                                        @SuppressWarnings("rawtypes")
                                        Class name = SunsetClock.class;
                                        String pkg = name.getPackage()
                                                .getName();
                                        String cls = name.getCanonicalName();
                                        intent.putExtra(
                                                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                                new ComponentName(pkg, cls));
                                    } else {
                                        intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                                        // On older versions, a custom toast inflated from my_toast
                                        // is shown centred vertically while the chooser opens.
                                        LayoutInflater inflater = getLayoutInflater();
                                        View layout = inflater
                                                .inflate(
                                                        R.layout.my_toast,
                                                        (ViewGroup) findViewById(R.id.custom_toast_layout));

                                        Toast toast = new Toast(
                                                getApplicationContext());
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER_VERTICAL,
                                                0, 0);
                                        toast.setView(layout);
                                        toast.show();
                                    }

                                    // Request code 0 has no branch in onActivityResult, so this
                                    // result only reaches the superclass.
                                    startActivityForResult(intent, 0);
                                    loadingText.setText("");
                                } catch (Exception e) {
                                    Toast.makeText(FramesActivity.this,
                                            "Error setting Wallpaper",
                                            Toast.LENGTH_SHORT).show();
                                    loadingText.setText("");
                                } finally {
                                    hideOptions();
                                }
                            }

                        }
                    });
                } else {
                    // Share rows pass their matching ResolveInfo, which shareImage uses to address
                    // that app directly.
                    shareImage(resInfos.get(position - 2));
                }
            }
        });

        // One params object is shared by every thumbnail button: 1-pixel margins on three sides
        // and 8 below.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        buttonLayoutParams.leftMargin = 1;
        buttonLayoutParams.rightMargin = 1;
        buttonLayoutParams.topMargin = 1;
        buttonLayoutParams.bottomMargin = 8;

        // Removes any children the layout already held, so the strip ends up with exactly one
        // button per entry of frameResIds.
        iconsLayout.removeAllViews();

        for (int i = 0; i < frameResIds.length; i++) {
            final ImageButton imgButton = new ImageButton(getApplicationContext());

            imgButton.setImageResource(frameIconIds[i]);
            imgButton.setAdjustViewBounds(true);
            imgButton.setLayoutParams(buttonLayoutParams);
            imgButton.setBackgroundResource(R.color.LightBlack);
            imgButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconsLayout.addView(imgButton);

            // A copy of the loop counter, so each click listener keeps its own index.
            final int index = i;
            imgButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Records the index and refits the photo area, then starts the swap. The
                    // visible frame is hidden while the second view, still showing the old frame,
                    // animates out.
                    frameIndex = index;
                    updateFrameLayout();
                    frameView.setVisibility(View.INVISIBLE);
                    invisibleFrameView.setVisibility(View.VISIBLE);
                    invisibleFrameView.startAnimation(rightOutAnim);

                    // frameView gets the new frame at once, but it stays invisible until the
                    // animation ends.
                    frameView.setImageResource(frameResIds[index]);
                }
            });

        }

        // Starting rightOutAnim also starts leftOutAnim on the hidden frameView. When rightOutAnim
        // ends, frameView is shown with the frame at frameIndex, and the second view is hidden and
        // loaded with the same frame, ready to play the outgoing part next time.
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
                frameView.setImageResource(frameResIds[frameIndex]);

                invisibleFrameView.setVisibility(View.INVISIBLE);
                invisibleFrameView
                        .setImageResource(frameResIds[frameIndex]);
                frameView.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the photo area opens the gallery only while no photo is shown.
        photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!photoView.hasImage)
                    pickImage(1);
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // frameMargins must exist before the updateFrameLayout call at the end of onCreate, which
        // mutates it; thumbnail clicks reuse the same object.
        frameMargins = new RelativeLayout.LayoutParams(screenWidth,
                screenHeight);
        centeredLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centres the placeholder in its parent; this is the layout the delete action restores.
        centeredLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        fullLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Applies the margins for the starting index 0 before any thumbnail is tapped.
        updateFrameLayout();
    }

    /**
     * Starts the slide-out animation, then marks the panel invisible. Saving, the wallpaper row
     * and the back key all close the panel this way.
     */
    private void hideOptions() {
        optionsLayout.startAnimation(hideAnim);
        optionsLayout.setVisibility(View.INVISIBLE);
    }

    // Crops away the fully transparent border around the content.
    public static Bitmap cropToContent(Bitmap bitmap) {
        // Scans every pixel; any pixel not exactly Color.TRANSPARENT (0) counts as content. left
        // and top keep the smallest column and row that has content; right and bottom keep the
        // smallest distance from the right and bottom edges. Example: in a 10x10 bitmap with
        // content only in columns 2 to 6 and rows 3 to 7, the insets are left 2, right 3, top 3
        // and bottom 2.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int top = height;
        int bottom = top;
        int left = width;
        int right = left;
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    if (x < left)
                        left = x;
                    if (width - 1 - x < right)
                        right = width - 1 - x;
                    if (y < top)
                        top = y;
                    if (height - 1 - y < bottom)
                        bottom = height - 1 - y;
                }
            }
        }

        // Subtracting both insets gives the content size, so the example above yields the 5x5
        // region starting at (2, 3). With no content pixel at all, every bound keeps its starting
        // value, the width becomes minus the bitmap width, and createBitmap throws
        // IllegalArgumentException.
        width -= left + right;
        height -= top + bottom;

        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frames_menu, menu);
        return true;
    }

    /**
     * Scales to exactly the display height and keeps the aspect ratio, but never goes narrower
     * than the display width. Example on a 1080x1920 display: a 900x1200 bitmap becomes 1440x1920.
     * A 500x1000 bitmap would come out 960 wide, so it is widened to 1080x1920 and stretched
     * horizontally. Filtering is off, so pixels are sampled without smoothing.
     */
    private Bitmap scaleToScreen(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int newWidth = (int) (bitmapWidth * ((double) displayHeight / bitmapHeight));

        if (newWidth < displayWidth)
            newWidth = displayWidth; // Fill width if image too narrow
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth,
                displayHeight, false);
        return scaledBitmap;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home arrow goes through onBackPressed, so, like the back key, it closes an open
            // options panel first.
            case android.R.id.home:
                System.out.println();
                onBackPressed();
                break;
            case R.id.done:
                // The done item toggles the options panel, sliding it in or out.
                if (optionsLayout.getVisibility() == View.VISIBLE) {
                    optionsLayout.startAnimation(slideOutAnim);
                    optionsLayout.setVisibility(View.INVISIBLE);
                } else {
                    optionsLayout.setVisibility(View.VISIBLE);
                    optionsLayout.startAnimation(slideInAnim);
                }
                break;
            // Shares a text message built from string resources through the system chooser.
            case R.id.share_app:
                String title = getString(R.string.share_title);
                String textPrefix = getString(R.string.share_text_prefix);
                String appUrl = getString(R.string.app_url);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, textPrefix + appUrl);
                startActivity(Intent.createChooser(intent, "Share App via"));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the item as handled; any other item goes to the superclass.
        return true;
    }

    @Override
    public void onBackPressed() {
        // With the panel open, back only closes it and the activity stays. The transition override
        // runs in both cases.
        if (optionsLayout.getVisibility() == View.VISIBLE) {
            hideOptions();
        } else
            super.onBackPressed();

        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    private void pickImage(int target) {
        // The target is stored first because the result arrives later, in a separate callback.
        // Request code 2 is the code onActivityResult handles.
        pickTarget = target;
        final Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    // Fits the photo area into the opening of the selected frame.
    private void updateFrameLayout() {

        // Each branch sets the left, top, right and bottom margins as fractions of the screen
        // size, truncated to whole pixels. For index 0 on a 1080x1920 screen: 1080/4.8 = 225,
        // 1920/7.9 = 243, 1080/4.5 = 240 and 1920/6.5 = 295. Indexes 0 to 13 cover all fourteen
        // frames; any other value keeps the margins from the previous call.
        if (frameIndex == 0)
            frameMargins.setMargins((int) (screenWidth / 4.8), // left
                    (int) (screenHeight / 7.9), // top
                    (int) (screenWidth / 4.5), // right
                    (int) (screenHeight / 6.5));
        else if (frameIndex == 1)
            frameMargins.setMargins((int) (screenWidth / 4.8), // left
                    (int) (screenHeight / 6.5), // top
                    (int) (screenWidth / 4.7), // right
                    (int) (screenHeight / 13.3));
        else if (frameIndex == 2)
            frameMargins.setMargins((int) (screenWidth / 5.4), // left
                    (int) (screenHeight / 8.2), // top
                    (int) (screenWidth / 5.4), // right
                    (int) (screenHeight / 7.5));
        else if (frameIndex == 3)
            frameMargins.setMargins((int) (screenWidth / 3.7), // left
                    (int) (screenHeight / 8.9), // top
                    (int) (screenWidth / 5.5), // right
                    (int) (screenHeight / 10.2));
        else if (frameIndex == 4)
            frameMargins.setMargins((int) (screenWidth / 5.1), // left
                    (int) (screenHeight / 6.9), // top
                    (int) (screenWidth / 5.5), // right
                    (int) (screenHeight / 7.9));
        else if (frameIndex == 5)

            frameMargins.setMargins((int) (screenWidth / 6.7), // left
                    (int) (screenHeight / 5.5), // top
                    (int) (screenWidth / 3.4), // right
                    (int) (screenHeight / 9.9));
        else if (frameIndex == 6)
            frameMargins.setMargins((int) (screenWidth / 7.9), // left
                    (int) (screenHeight / 15.8), // top
                    (int) (screenWidth / 6.7), // right
                    (int) (screenHeight / 8.5));
        else if (frameIndex == 7)
            frameMargins.setMargins((int) (screenWidth / 5.3), // left
                    (int) (screenHeight / 10.4), // top
                    (int) (screenWidth / 4.5), // right
                    (int) (screenHeight / 4.1));
        else if (frameIndex == 8)
            frameMargins.setMargins((int) (screenWidth / 4.1), // left
                    (int) (screenHeight / 4.2), // top
                    (int) (screenWidth / 9.3), // right
                    (int) (screenHeight / 13.1));
        else if (frameIndex == 9)
            frameMargins.setMargins((int) (screenWidth / 3.9), // left
                    (int) (screenHeight / 8.5), // top
                    (int) (screenWidth / 8.1), // right
                    (int) (screenHeight / 6.7));
        else if (frameIndex == 10)
            frameMargins.setMargins((int) (screenWidth / 5.4), // left
                    (int) (screenHeight / 11.9), // top
                    (int) (screenWidth / 5.2), // right
                    (int) (screenHeight / 5.8));
        else if (frameIndex == 11)
            frameMargins.setMargins((int) (screenWidth / 5.5), // left
                    (int) (screenHeight / 6.9), // top
                    (int) (screenWidth / 4.7), // right
                    (int) (screenHeight / 8.9));
        else if (frameIndex == 12)
            frameMargins.setMargins((int) (screenWidth / 9.9), // left
                    (int) (screenHeight / 11.9), // top
                    (int) (screenWidth / 7.1), // right
                    (int) (screenHeight / 8.2));
        else if (frameIndex == 13)
            frameMargins.setMargins((int) (screenWidth / 4.9), // left
                    (int) (screenHeight / 6.1), // top
                    (int) (screenWidth / 8.8), // right
                    (int) (screenHeight / 10.9));

        // setLayoutParams is called again with the same mutated object so that a layout pass picks
        // up the new margins; changing the margins alone would not request one.
        imageLayout.setLayoutParams(frameMargins);
        imageLayout.invalidate();
        imageLayout.setBackgroundResource(R.color.White);
        middleLayout.invalidate();
        System.gc();
    }

    // Image share targets, limited to the listed messaging and social apps.
    private List<ResolveInfo> getShareTargets() {
        List<ResolveInfo> targets = new ArrayList<ResolveInfo>();

        Intent filterIntent = new Intent(Intent.ACTION_SEND, null);
        filterIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
        filterIntent.setType("image/*");

        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(
                filterIntent, 0);

        // Only activities whose package is in the fixed list are kept, in the order
        // queryIntentActivities returned them. Each activity is tested once, so a package listed
        // twice adds no duplicate.
        for (ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;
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
                    || packageName
                    .equals("com.yahoo.mobile.client.android.im")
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
                    || packageName
                    .equals("com.futurebits.instamessage.free")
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
                    || packageName.equals("com.myyearbook.m")) {
                targets.add(resInfo);
            }
        }
        resInfos.clear();
        return targets;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to the fixed name wallpaper.jpg in the app folder,
     * deleting any earlier copy first, so each call replaces the previous one. The absolute path
     * is set only after the stream is flushed and closed. Any failure leaves the result null,
     * which the wallpaper row turns into its error toast.
     */
    protected String saveWallpaperImage(Bitmap bmpImage) {
        String imagePath = null;
        try {
            File root = new File(Environment.getExternalStorageDirectory()
                    .toString() + "/" + AppConfig.folderName + "/");
            root.mkdirs();
            String fname = "wallpaper.jpg";
            File file = new File(root, fname);
            if (file.exists())
                file.delete();
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    bmpImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                imagePath = file.getAbsolutePath();

            } catch (Exception e) {

                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    /**
     * Shares the capture of middleLayout without cropping or scaling, unlike save and wallpaper.
     * insertImage adds it to the MediaStore with the folder string as its title and returns the
     * content URI string sent as EXTRA_STREAM. With a non-null resInfo, the intent names that
     * activity directly; with null, the intent is left implicit.
     */
    private void shareImage(final ResolveInfo resInfo) {
        middleLayout.post(new Runnable() {

            @Override
            public void run() {

                Bitmap bitmap = captureView(middleLayout);
                if (bitmap != null) {

                    try {

                        String path = MediaStore.Images.Media.insertImage(
                                getContentResolver(), bitmap, "/" + AppConfig.folderName
                                        + "/", null);

                        Uri imageUri = Uri.parse(path);

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent
                                .putExtra(
                                        Intent.EXTRA_SUBJECT,
                                        "You will definitely have good Photo Editor");
                        if (resInfo != null) {
                            ComponentName name = new ComponentName(
                                    resInfo.activityInfo.packageName,
                                    resInfo.activityInfo.name);
                            shareIntent.setComponent(name);
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        startActivity(shareIntent);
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
     * Draws the view at its current size into a new ARGB_8888 bitmap. When no photo is picked, the
     * photo view is hidden during the draw so the plus placeholder stays out of the result, then
     * it is made visible again. A null view or one with zero width or height returns null; a
     * failure during drawing returns the bitmap as far as it was drawn.
     */
    public Bitmap captureView(View view) {

        Bitmap bm = null;
        if (view != null) {
            try {
                bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);

                if (!photoView.hasImage)
                    photoView.setVisibility(View.INVISIBLE);
                view.draw(canvas);
                photoView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.d("ScreenShotActivity",
                        "Failed to capture screenshot because:"
                                + e.getMessage());
            }
        }
        System.gc();
        return bm;
    }

    /** Use result code and data to get resulting file. */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check request code before handling result
        if (requestCode == 2) {
            // A cancelled pick or one that returns no data does nothing.
            if (resultCode == RESULT_OK && data != null) {
                @SuppressWarnings("rawtypes")
                final AsyncTask pickImageAsync = new AsyncTask() {
                    public Dialog progressDialog;

                    @Override
                    protected Object doInBackground(final Object[] array) {
                        return findImagePath((String[]) array);
                    }

                    @Override
                    protected void onPostExecute(final Object mObject) {
                        showImage((String) mObject);
                    }

                    @Override
                    protected void onPreExecute() {
                        progressDialog = new Dialog(FramesActivity.this);
                        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = mInflater.inflate(
                                R.layout.custom_progressbar, null);
                        progressDialog.setContentView(layout);

                        progressDialog.getWindow().getAttributes().width = 300;
                        progressDialog.getWindow().getAttributes().height = 300;
                        progressDialog.getWindow().setGravity(Gravity.CENTER);
                        progressDialog
                                .getWindow()
                                .setBackgroundDrawableResource(
                                        android.R.color.transparent);

                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        TextView pgText = (TextView) progressDialog
                                .findViewById(R.id.textView1);
                        pgText.setTypeface(null, Typeface.BOLD);
                        progressDialog.show();
                    }

                    // Ignores its arguments and returns null. Its real result is the selectedUri
                    // and selectedImagePath fields, which showImage reads instead of its
                    // parameter.
                    protected String findImagePath(final String... imagePaths) {

                        selectedUri = data.getData();

                        // Look up the file path of the picked image in the MediaStore.
                        final String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        // query can return null; a null cursor skips every step below and leaves
                        // the path field unchanged.
                        final Cursor cursor = getContentResolver().query(
                                selectedUri, filePathColumn, null, null, null);

                        if (cursor != null) {
                            cursor.moveToFirst();
                        }

                        final int columnIndex = (cursor != null) ? cursor
                                .getColumnIndex(filePathColumn[0]) : 0;

                        // A cursor with no row or no path column leaves the field as it was.
                        if (cursor != null && cursor.getCount() > 0 && columnIndex >= 0) {
                            selectedImagePath = cursor.getString(columnIndex);
                        }

                        if (cursor != null) {
                            cursor.close(); // Close cursor
                        }

                        return null;
                    }

                    protected void showImage(final String mFilePath) {

                        // The path is still null only if no pick has resolved one; then only the
                        // dialog is dismissed.
                        if (selectedImagePath != null) {

                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            // An inSampleSize of 1 decodes at full resolution.
                            options.inSampleSize = 1;

                            Bitmap bitmap = null;
                            try {
                                bitmap = BitmapFactory.decodeFile(
                                        selectedImagePath, options);

                                int rotation = getImageRotation(
                                        FramesActivity.this, selectedUri,
                                        selectedImagePath);

                                // The matrix turns the decoded pixels by the EXIF angle; with 90
                                // degrees, a 3000x4000 decode becomes a 4000x3000 bitmap.
                                Matrix matrix = new Matrix();
                                matrix.postRotate(rotation);

                                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                        bitmap.getWidth(), bitmap.getHeight(),
                                        matrix, true);
                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            // If the rotated copy runs out of memory, bitmap still holds the
                            // unrotated decode, and that is what gets shown. If decodeFile
                            // returned null, getWidth throws, bitmap stays null and nothing is
                            // shown.
                            if (bitmap != null) {
                                // Only target 1 places the bitmap. Showing it sets hasImage,
                                // removes the click listener so taps stop opening the gallery, and
                                // switches to the fill-parent layout.
                                if (pickTarget == 1) {
                                    photoView.setImageBitmap(bitmap);
                                    photoView.hasImage = true;
                                    photoView.setOnClickListener(null);
                                    photoView.setLayoutParams(fullLayoutParams);
                                }

                            }
                        } // End if show image selected successfully
                        progressDialog.dismiss();
                    }
                };
                pickImageAsync.execute(new String[0]);
            }
        }

    }

    /**
     * Maps the EXIF orientation of the file at imagePath to degrees for Matrix.postRotate: 90, 180
     * or 270 for the three rotate tags, and 0 for normal, missing, mirrored or transposed values.
     * It calls notifyChange on photoUri before reading. Any exception, such as an unreadable file,
     * also returns 0.
     */
    public int getImageRotation(Context context, Uri photoUri, String imagePath) {

        int rotation = 0;
        try {
            context.getContentResolver().notifyChange(photoUri, null);

            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;

                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:

                    rotation = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:

                    rotation = 270;
                    break;

                case ExifInterface.ORIENTATION_NORMAL:

                default:
                    rotation = 0;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

}
