/*
 * Builds the main menu screen: a banner ad, three promo buttons that open store listings, and five
 * menu buttons that each launch an editor, a gallery or an image picker. Each menu button stores a
 * pendingAction code and then asks PermissionHelper for storage access. When access is already
 * held the action runs at once; otherwise onRequestPermissionsResult runs the same action again
 * after a grant. Image picks return through onActivityResult: request 1 looks up a file path in
 * the background for PaperEffectsActivity, and request 4 copies the picked content into tempFile
 * for PipFrames.
 */
package com.dalrotix.photo.frame.effects.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalrotix.photo.frame.effects.CreationDisplay;
import com.dalrotix.photo.frame.effects.FramesActivity;
import com.dalrotix.photo.frame.effects.FramesActivity1;
import com.dalrotix.photo.frame.effects.PaperEffectsActivity;
import com.dalrotix.photo.frame.effects.PipFrames;
import com.dalrotix.photo.frame.effects.R;
import com.dalrotix.photo.frame.effects.permissions.PermissionHelper;
import com.dalrotix.photo.frame.effects.views.ButtonRectangle;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MenuFragment extends Fragment {

    /**
     * File that a request 4 pick is copied into before PipFrames opens. It is set in onCreateView,
     * so a pick result must arrive after the view exists. The same file name is used every time,
     * so each pick overwrites the previous copy.
     */
    private File tempFile;
    ImageButton promoButton1;
    ImageButton promoButton2;
    ImageButton promoButton3;
    /**
     * Static, so the last resolved path outlives this fragment and is shared by every instance. It
     * is reset to null before each lookup.
     */
    public static String imagePath;
    private Uri selectedUri;
    /**
     * Sent as the "isfrom" extra to both editors. In the code here only the request 1 branch
     * assigns it, to 1.
     */
    private int fromSource;

    /**
     * Which menu action to run once a storage request comes back granted: 1 love frames, 2 paper
     * picker, 3 PIP picker, 4 frame gallery, 5 creations. It holds only the latest tap, so a
     * second tap before the answer replaces the first.
     */
    private int pendingAction;
    /**
     * Full-screen loading dialog that the user cannot cancel, shown while request 1 looks up the
     * path. launchPaperEditor is what dismisses it.
     */
    private Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lunchsettings, container, false);
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        // The ad request is built with a test device id taken from string resources.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();
        mAdView.loadAd(adRequest);
        // Decides where tempFile lives: shared external storage when it is mounted and writable,
        // or else the app's private files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // We can read and write the media
            tempFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            // Load another directory, probably local memory
            tempFile = new File(getActivity().getFilesDir(), "temp_photo.jpg");
        }
        promoButton1 = (ImageButton) view.findViewById(R.id.promo1);
        promoButton2 = (ImageButton) view.findViewById(R.id.promo2);
        promoButton3 = (ImageButton) view.findViewById(R.id.promo3);
        // Each promo button tints its drawable while pressed and opens its store listing on
        // release. Returning true consumes every event, so no click listener on the button ever
        // runs.
        promoButton1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // SRC_ATOP draws the colour filter only over the pixels the drawable
                        // already paints, so the whole image darkens but its transparent areas do
                        // not.
                        promoButton1.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    // This case has no break. After the view intent starts, control falls into
                    // ACTION_CANCEL, which removes the tint.
                    case MotionEvent.ACTION_UP: {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.promoapp1");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                        goToMarket.setData(uri);
                        startActivity(goToMarket);
                        promoButton1.invalidate();
                    }
                    case MotionEvent.ACTION_CANCEL:
                        promoButton1.getDrawable().clearColorFilter();
                        promoButton1.invalidate();
                        break;
                }

                return true;
            }
        });

        // Same press and release handling as the first promo button, with its own listing.
        promoButton2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        promoButton2.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP: {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.promoapp2");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                        goToMarket.setData(uri);
                        startActivity(goToMarket);
                        promoButton2.invalidate();
                    }
                    case MotionEvent.ACTION_CANCEL:
                        promoButton2.getDrawable().clearColorFilter();
                        promoButton2.invalidate();
                        break;
                }

                return true;
            }
        });
        promoButton3.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        promoButton3.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP: {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.promoapp3");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                        goToMarket.setData(uri);
                        startActivity(goToMarket);
                        promoButton3.invalidate();
                    }
                    case MotionEvent.ACTION_CANCEL:
                        promoButton3.getDrawable().clearColorFilter();
                        promoButton3.invalidate();
                        break;
                }

                return true;
            }
        });

        // All five menu buttons follow one pattern: store the pendingAction code first, then let
        // withStoragePermission run the action now or ask for access. The code must be set before
        // that call so that a later grant can find it.
        ButtonRectangle love = (ButtonRectangle) view.findViewById(R.id.love);
        love.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pendingAction = 1;
                PermissionHelper.withStoragePermission(getActivity(), new PermissionHelper.ProceedListener() {
                    @Override
                    public void onProceed() {
                        openLoveFrames();
                    }
                });
            }
        });

        // Code 2 opens the picker under request 1 for the paper editor.
        ButtonRectangle quotes = (ButtonRectangle) view.findViewById(R.id.love_quotes);
        quotes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pendingAction = 2;
                PermissionHelper.withStoragePermission(getActivity(), new PermissionHelper.ProceedListener() {
                    @Override
                    public void onProceed() {
                        pickImageForPaper();
                    }
                });
            }
        });

        // Code 3 opens the picker under request 4 for the PIP frames screen.
        ButtonRectangle frame = (ButtonRectangle) view.findViewById(R.id.frames);
        frame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pendingAction = 3;
                PermissionHelper.withStoragePermission(getActivity(), new PermissionHelper.ProceedListener() {
                    @Override
                    public void onProceed() {
                        pickImageForPip();
                    }
                });
            }
        });


        // Code 4 opens FramesActivity1 directly, with no image pick.
        ButtonRectangle creations = (ButtonRectangle) view.findViewById(R.id.creations);
        creations.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pendingAction = 4;
                PermissionHelper.withStoragePermission(getActivity(), new PermissionHelper.ProceedListener() {
                    @Override
                    public void onProceed() {
                        openFrameGallery();
                    }
                });
            }
        });

        // Code 5 opens the saved creations screen.
        ButtonRectangle creations1 = (ButtonRectangle) view.findViewById(R.id.creations1);
        creations1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pendingAction = 5;
                PermissionHelper.withStoragePermission(getActivity(), new PermissionHelper.ProceedListener() {
                    @Override
                    public void onProceed() {
                        openCreations();
                    }
                });
            }
        });


        return view;
    }


    /**
     * Starts the system picker for any image type. The answer returns to onActivityResult under
     * request code 4.
     */
    private void pickImageForPip() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 4);
    }

    /**
     * overridePendingTransition must follow startActivity, or the slide animation does not apply
     * to this transition.
     */
    private void openCreations() {
        Intent in = new Intent(getActivity(), CreationDisplay.class);
        startActivity(in);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void openFrameGallery() {
        startActivity(new Intent(getActivity().getApplicationContext(), FramesActivity1.class));
    }

    /**
     * Request code 1 sends the pick to the background path lookup rather than to the file copy.
     */
    private void pickImageForPaper() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 1);
    }

    private void openLoveFrames() {
        startActivity(new Intent(getActivity().getApplicationContext(), FramesActivity.class));
    }

    /**
     * A cancelled or failed pick (any result other than RESULT_OK) is ignored. Request codes other
     * than 1 and 4 match no case and do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    fromSource = 1;
                    // onPreExecute and onPostExecute run on the main thread and doInBackground
                    // runs on a worker thread. So the dialog is showing before the query starts,
                    // and the editor launch waits until the query has finished.
                    new AsyncTask() {
                        @Override
                        protected void onPreExecute() {
                            progressDialog = new Dialog(getActivity());
                            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View progressView = inflater.inflate(R.layout.custom_progressbar, null);
                            progressDialog.setContentView(progressView);
                            // MATCH_PARENT width and height, together with the transparent
                            // background, let the progress layout cover the whole screen.
                            progressDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
                            progressDialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
                            progressDialog.getWindow().setGravity(Gravity.CENTER);
                            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            // The user cannot close the dialog by back press or by touching
                            // outside it.
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            TextView loading = (TextView) progressDialog.findViewById(R.id.textView1);
                            loading.setTypeface(null, Typeface.BOLD);
                            progressDialog.show();
                        }

                        @Override
                        protected Object doInBackground(Object[] params) {
                            // params is the empty String array passed to execute and is never
                            // read.
                            return resolveImagePath((String[]) params);
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            launchPaperEditor((String) o);
                        }

                        // The found path goes into the static imagePath field. The editor is
                        // launched from that field, not from the value returned here. A provider
                        // with no cursor, no row or no path column leaves it null.
                        protected String resolveImagePath(String... paths) {
                            selectedUri = data.getData();
                            // MediaStore's DATA column holds the file system path of the image
                            // row.
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};

                            imagePath = null;
                            // A null cursor ends the lookup with imagePath still null.
                            Cursor cursor = getActivity().getContentResolver().query(selectedUri, filePathColumn, null, null, null);
                            if (cursor == null)
                                return null;
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            // moveToFirst is false for an empty result, and a negative index means
                            // the provider has no path column. Either case leaves imagePath null.
                            if (cursor.moveToFirst() && columnIndex >= 0)
                                imagePath = cursor.getString(columnIndex);
                            cursor.close();
                            return null;
                        }

                        // With no path found no editor opens, and the dialog is dismissed all
                        // the same.
                        protected void launchPaperEditor(String result) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), PaperEffectsActivity.class);
                            intent.putExtra("path", imagePath);
                            intent.putExtra("isfrom", fromSource);
                            if (imagePath != null)
                                startActivity(intent);
                            progressDialog.dismiss();
                        }
                    }.execute(new String[0]);
                    break;


                // The picked content is copied to a real file, so PipFrames gets a plain absolute
                // path rather than a content URI. Any exception is only logged, and no screen
                // opens. Both streams are closed on either path.
                case 4:
                    try {
                        Intent intent = new Intent(getActivity().getApplicationContext(), PipFrames.class);
                        // openInputStream goes through the content resolver, so content URIs work
                        // as well as file URIs.
                        InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                            // The nested finally blocks close the output before the input, and
                            // each stream closes even if the copy throws.
                            try {
                                copyStream(inputStream, fileOutputStream);
                            } finally {
                                fileOutputStream.close();
                            }
                        } finally {
                            inputStream.close();
                        }
                        // Reached only after the copy has finished without an exception.
                        intent.putExtra("path", tempFile.getAbsolutePath());
                        intent.putExtra("isfrom", fromSource);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * Copies until read returns -1 and leaves both streams open for the caller to close. A
     * 2500-byte input is written in chunks of 1024, 1024 and 452 bytes; an empty input writes
     * nothing.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            // Only the bytesRead bytes filled by this read are written, so the final partial
            // buffer adds no stale bytes.
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Hands the result to PermissionHelper, which acts according to the request code. On a grant,
     * the stored pendingAction chooses which action runs again; a value outside 1 to 5 runs
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionResult(getActivity(), requestCode, permissions, grantResults, new PermissionHelper.PermissionResultListener() {
            @Override
            public void onGranted() {
                switch (pendingAction) {
                    case 1:
                        openLoveFrames();
                        break;
                    case 2:
                        pickImageForPaper();
                        break;
                    case 3:
                        pickImageForPip();
                        break;
                    case 4:
                        openFrameGallery();
                        break;
                    case 5:
                        openCreations();
                        break;
                }
            }

            // A denial needs no work here, because for a code 33 result the helper already shows
            // its own toast or settings dialog.
            @Override
            public void onDenied() {

            }
        });
    }

}
