/*
 * Handles Android runtime permission requests for storage and camera through static methods and
 * shared static state. initialize records whether runtime checks apply and rebuilds the messages
 * with the app name. On the first run, or when a rationale is due, it asks for camera and storage
 * together under request code 34. withStoragePermission either calls its listener at once or asks
 * for one permission under code 33, storing which one in pendingRequestType. The host passes each
 * result to handlePermissionResult, which shows a toast, opens a settings dialog or calls the
 * result listener; initialize must run before the other two because they read the state it sets.
 */
package com.dalrotix.photo.frame.effects.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotix.photo.frame.effects.exitpage.ExitPageHelper;

import java.util.ArrayList;

public class PermissionHelper {

    /**
     * Types that initialize asks for, in the same order as the strings sent with code 34.
     * handlePermissionResult maps each result position back to the entry at the same index.
     */
    private static ArrayList<PermissionType> pendingPermissions;
    /**
     * Default name. initialize replaces it and rebuilds both messages from it.
     */
    private static String appName = "Funny Photo Editor";
    private static String storageMessage = "To Use Your Photos in this App, allow " + appName + " to Access Storage";
    private static String cameraMessage = "To Capture Photos using your device Camera, allow " + appName + " to Capture photos";
    /**
     * Picks the messages for code 33 results: 0 is write storage, 1 is read storage, 2 is camera.
     * In the code here, only withStoragePermission sets it: 1 while read storage is missing, else
     * 0 for write storage.
     */
    private static int pendingRequestType;
    /**
     * False until initialize runs, so before then withStoragePermission calls its listener with no
     * check.
     */
    private static boolean isMarshmallowOrLater = false;

    /**
     * Does nothing for a null activity. The intent opens this app's details page in system
     * settings, and NO_HISTORY and EXCLUDE_FROM_RECENTS keep that page out of the back stack and
     * the recents list. The toast tells the user what to tap there.
     */
    private static void openAppSettings(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
            Toast.makeText(activity, "Click on Permissions", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Used after a denial with don't ask again, when a request no longer shows a prompt. OK opens
     * app settings and Cancel only closes the dialog.
     */
    private static void showSettingsDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setTitle(appName).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(activity);
            }
        }).setNegativeButton("Cancel", null).create().show();
    }

    /**
     * Maps permissionType to a permission and a toast text, then either explains first or requests
     * at once. Both routes use request code 33, so the answer reaches the code 33 branch of
     * handlePermissionResult. An unknown type keeps READ_EXTERNAL_STORAGE and an empty toast.
     */
    private static void showRationaleDialog(final Context context, int permissionType, String message) {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        final String toastText;
        // The context must be an Activity, or this cast throws ClassCastException.
        final Activity activity = (Activity) context;
        switch (permissionType) {
            case 1:
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                toastText = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
                break;
            case 0:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                toastText = "Sorry.. images can not be stored, please allow storage permission in app settings";
                break;
            case 2:
                permission = Manifest.permission.CAMERA;
                toastText = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
                break;
            default:
                toastText = "";
                break;
        }
        // True after an earlier plain denial, so the custom dialog explains before asking. On a
        // first request, or after don't ask again, the system prompt is requested straight away.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            LinearLayout parent = new LinearLayout(activity);
            parent.setOrientation(LinearLayout.VERTICAL);
            parent.setBackgroundColor(Color.WHITE);
            // The dialog is built in code: a white vertical panel with the message on top and a
            // row of two text buttons below. Each button has weight 1 in a weight sum of 2, so
            // they split the width evenly.
            LinearLayout sub = new LinearLayout(activity);
            sub.setOrientation(LinearLayout.VERTICAL);
            sub.setBackgroundColor(Color.WHITE);
            sub.setPadding(20, 20, 20, 20);
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            messageParams.setMargins(0, 20, 0, 10);
            TextView dialogMessage = new TextView(activity);
            dialogMessage.setLayoutParams(messageParams);
            dialogMessage.setTextColor(Color.BLACK);
            dialogMessage.setGravity(Gravity.CENTER);
            sub.addView(dialogMessage);
            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setBackgroundColor(Color.WHITE);
            ll.setWeightSum(2);
            LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonRowParams.setMargins(0, 30, 0, 30);
            ll.setLayoutParams(buttonRowParams);
            TextView btnCancel = new TextView(activity);
            btnCancel.setText("Not Now");
            btnCancel.setTextSize(20);
            btnCancel.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            btnCancel.setTextColor(Color.parseColor("#009688"));
            btnCancel.setGravity(Gravity.CENTER);
            btnCancel.setTypeface(Typeface.DEFAULT_BOLD);
            ll.addView(btnCancel);
            TextView btnProceed = new TextView(activity);
            btnProceed.setText("Continue");
            btnProceed.setTextSize(20);
            btnProceed.setTypeface(Typeface.DEFAULT_BOLD);
            btnProceed.setGravity(Gravity.CENTER);
            btnProceed.setTextColor(Color.parseColor("#009688"));
            final String permissionToRequest = permission;
            btnProceed.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            ll.addView(btnProceed);
            sub.addView(ll);
            dialog.setContentView(sub);
            dialogMessage.setText(message);
            // Not Now closes the dialog and shows the type's toast without requesting anything.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
                }
            });
            btnProceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } finally {
                        // The request waits 100 ms after the dismiss, so the system prompt opens
                        // once the dialog is gone. Because it sits in finally, it still runs if
                        // dismiss throws.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityCompat.requestPermissions(activity, new String[]{permissionToRequest}, 33);
                            }
                        }, 100);

                    }
                }
            });
            dialog.show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 33);

        }
    }


    /**
     * An empty list sends no request. Each type becomes its manifest string at the same index, and
     * the batch is sent under code 34.
     */
    private static void requestPermissions(Activity activity, ArrayList<PermissionType> permissionTypes) {
        if (permissionTypes.size() > 0) {
            String[] permissions = new String[permissionTypes.size()];
            for (int i = 0; i < permissions.length; i++) {
                PermissionType type = permissionTypes.get(i);
                if (type == PermissionType.READ)
                    permissions[i] = Manifest.permission.READ_EXTERNAL_STORAGE;
                else if (type == PermissionType.WRITE)
                    permissions[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                else if (type == PermissionType.CAMERA)
                    permissions[i] = Manifest.permission.CAMERA;
            }
            ActivityCompat.requestPermissions(activity, permissions, 34);
        }
    }

    /**
     * Below Marshmallow it only stores the name, messages and flag, leaves pendingPermissions
     * empty and requests nothing. The first_time preference is changed only on Marshmallow or
     * later.
     */
    public static void initialize(Activity activity, String appName) {
        PermissionHelper.appName = appName;
        updateMessages();
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(activity);
        boolean isFirstTime = pref.getBoolean("first_time", true);
        isMarshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        pendingPermissions = new ArrayList<>();
        if (isMarshmallowOrLater) {
            // Camera is added only if it is not granted and either this is the first run or the
            // system says to show a rationale. After don't ask again it is skipped.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && (isFirstTime || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA))) {
                pendingPermissions.add(PermissionType.CAMERA);
            }
            // Storage counts as missing if either read or write is not granted, but only READ is
            // added to the batch.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (isFirstTime || (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)))
                    pendingPermissions.add(PermissionType.READ);
            }
            if (pendingPermissions.size() > 0)
                requestPermissions(activity, pendingPermissions);
            // Written after the request is sent, so the first-run condition applies to a single
            // launch.
            if (isFirstTime)
                pref.edit().putBoolean("first_time", false).apply();

        }
    }

    /**
     * Rebuilds both texts from the current appName, replacing the defaults built when the class
     * loaded.
     */
    private static void updateMessages() {
        storageMessage = "To Store/Get Photos from your device, allow " + appName + " to Access photos";
        cameraMessage = "To Capture Photos using your device Camera, allow " + appName + " to Capture photos";
    }

    /**
     * Proceeds at once below Marshmallow, or when both read and write are granted. Otherwise the
     * listener is not called here, so the caller has to run its action again from the result
     * callback.
     */
    public static void withStoragePermission(final Activity activity, final ProceedListener listener) {
        if (isMarshmallowOrLater) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Read takes priority over write. For example, read granted and write denied gives
                // 0, and read denied gives 1 whatever the write state.
                pendingRequestType = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ? 1 : 0;
                showRationaleDialog(activity, pendingRequestType, storageMessage);
            } else {
                listener.onProceed();
            }
        } else {
            listener.onProceed();
        }

    }

    /**
     * Returns true only for codes 33 and 34. Code 34 never calls the listener. Code 33 reads only
     * index 0; an interrupted request, whose arrays are empty, calls nothing.
     */
    public static boolean handlePermissionResult(Activity activity, int requestCode, String permissions[], int[] grantResults, PermissionResultListener listener) {
        boolean result = false;
        if (requestCode == 34) {
            // Positions in permissions and grantResults follow the order of the code 34 request,
            // so index i also selects the matching type in pendingPermissions.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                PermissionType type = pendingPermissions.get(i);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // A toast appears only when a rationale is still allowed. A denial with don't
                    // ask again shows nothing here.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        switch (type) {
                            case READ:
                                Toast.makeText(activity, "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images", Toast.LENGTH_LONG).show();
                                break;
                            case WRITE:
                                Toast.makeText(activity, "Sorry.. images can not be stored, please allow storage permission in app settings", Toast.LENGTH_LONG).show();
                                break;
                            case CAMERA:
                                Toast.makeText(activity, "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // A granted storage type starts ExitPageHelper, and its isInitialized flag
                    // keeps that to a single start.
                    if (type == PermissionType.READ || type == PermissionType.WRITE) {
                        if (!ExitPageHelper.isInitialized) {
                            ExitPageHelper.initialize(activity);
                        }
                    }
                }
            }
            result = true;
        } else if (requestCode == 33) {
            // For a storage type (0 or 1), onGranted runs first and ExitPageHelper is started
            // after it.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingRequestType == 1 || pendingRequestType == 0) {
                    listener.onGranted();
                    if (!ExitPageHelper.isInitialized) {
                        ExitPageHelper.initialize(activity);
                    }
                } else if (pendingRequestType == 2) {
                    listener.onDenied();
                }
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // If a rationale is still allowed this was a plain denial, so only a toast is
                // shown. Otherwise the user chose don't ask again, and the settings dialog is the
                // only way left to grant access.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                    String message = null;
                    switch (pendingRequestType) {
                        case 0:
                            message = "Sorry.. images can not be stored, please allow storage permission in app settings";
                            break;
                        case 1:
                            message = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
                            break;
                        case 2:
                            message = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
                            break;
                    }
                    if (message != null) {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    switch (pendingRequestType) {
                        case 0:
                            showSettingsDialog(activity, "You need to allow Access to Storage for Store images");
                            break;
                        case 1:
                            showSettingsDialog(activity, "You need to allow Access to Storage to use your images in this App");
                            break;
                        case 2:
                            showSettingsDialog(activity, "You need to allow Access to Camera to capture images in this App ");
                            break;
                    }
                }
            }
            // Code 33 returns true even when the arrays are empty and nothing was called.
            result = true;
        }
        return result;
    }


    /**
     * Called when the permission is already held or no runtime check applies.
     */
    public interface ProceedListener {
        void onProceed();
    }

    /**
     * Callbacks for a code 33 answer, called from handlePermissionResult.
     */
    public interface PermissionResultListener {
        void onGranted();

        void onDenied();
    }

    private enum PermissionType {
        READ,
        WRITE,
        CAMERA
    }

}
