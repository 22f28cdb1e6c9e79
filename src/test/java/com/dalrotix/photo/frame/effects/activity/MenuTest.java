/*
 * Tests MainActivity's menu and permission flows. The first run asks for camera and read-storage
 * under code 34, and promo buttons dim while pressed and open a store link on release. Entry
 * buttons ask for storage under code 33 and run their action once it is granted. A denial leads to
 * a settings dialog or a toast, depending on the rationale flag. start() denies any first-run
 * request, and answer() delivers results back as the result of the system's request intent,
 * reusing that request's own permission names.
 */
package com.dalrotix.photo.frame.effects.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalrotix.photo.frame.effects.FramesActivity;
import com.dalrotix.photo.frame.effects.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** Starts the app and, as the system's permission screen would, answers its first request. */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Answers only when something was requested, since a start may ask for nothing.
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            answer(activity, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        }
        return activity;
    }

    /** Returns the system permission screen's answer to the activity's pending request. */
    private static void answer(Activity activity, int... results) {
        // The permission request appears as a started intent. Its names are copied into the answer
        // so each result matches the same index.
        Intent request = shadowOf(activity).getNextStartedActivity();
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @Test
    public void firstRunShowsMenuAndAsksForCameraAndStorageOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[] {R.id.adView, R.id.promo1, R.id.promo2, R.id.promo3, R.id.love,
                R.id.love_quotes, R.id.frames, R.id.creations, R.id.creations1}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Code 34 is the first-run request for camera and read-storage.
        assertEquals(34, request.requestCode);
        assertArrayEquals(new String[] {CAMERA, READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        // A later start asks nothing while the system gives no reason to.
        MainActivity second = start();
        assertNull(shadowOf(second).getLastRequestedPermission());
    }

    @Test
    public void promoButtonDimsOnPressAndOpensStoreLinkOnRelease() {
        MainActivity activity = start();
        ImageButton promo = activity.findViewById(R.id.promo2);
        // Pressing must set a colour filter and start nothing. Releasing at event time 10 must
        // open the link and remove the filter.
        promo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertNotNull(promo.getDrawable().getColorFilter());
        assertNull(shadowOf(activity).getNextStartedActivity());

        promo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.promoapp2", store.getDataString());
        assertNull(promo.getDrawable().getColorFilter());
    }

    @Test
    public void entryButtonAsksForStorageAndResumesAfterGrant() {
        MainActivity activity = start();
        activity.findViewById(R.id.love).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With nothing held, an entry button asks only for read-storage under code 33.
        assertEquals(33, request.requestCode);
        assertArrayEquals(new String[] {READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Both permissions are granted before the answer is sent, so the resumed action finds
        // storage held and starts FramesActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(FramesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With storage held, a button runs its action at once.
        activity.findViewById(R.id.love).performClick();
        assertEquals(FramesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void denialWithoutRationaleOffersTheSettings() {
        MainActivity activity = start();
        activity.findViewById(R.id.creations1).performClick();
        // A denial with no rationale must start nothing and show the settings dialog. Its positive
        // button must open the app's details settings after the main looper idles.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("You need to allow Access to Storage to use your images in this App", dialog.getMessage());

        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void rationaleDialogLeadsToRequestAndDenialShowsToast() {
        MainActivity activity = start();
        // With the rationale flag set, the button must show a dialog first. The last request is
        // still the first-run code 34.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        activity.findViewById(R.id.frames).performClick();
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertEquals(34, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Tapping Continue and waiting 100 ms must produce the code-33 request, and denying it
        // must give the toast without starting anything.
        clickText((ViewGroup) rationale.getWindow().getDecorView(), "Continue");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(33, shadowOf(activity).getLastRequestedPermission().requestCode);

        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void heldReadAsksForWriteAndAnInterruptedAnswerDoesNothing() {
        MainActivity activity = start();
        // With only read-storage held, the request asks for write-storage alone, still under code
        // 33.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.love).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(33, request.requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // The system hands back empty arrays when the request is cut short.
        Intent interrupted = shadowOf(activity).getNextStartedActivity();
        // Empty name and result arrays must start nothing and must not finish the activity.
        shadowOf(activity).receiveResult(interrupted, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[0])
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[0]));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /**
     * Depth-first search that clicks a TextView whose characters equal the given text.
     * contentEquals compares the characters of any CharSequence, styled ones included.
     */
    private static void clickText(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                child.performClick();
                return;
            } else if (child instanceof ViewGroup) {
                clickText((ViewGroup) child, text);
            }
        }
    }
}
