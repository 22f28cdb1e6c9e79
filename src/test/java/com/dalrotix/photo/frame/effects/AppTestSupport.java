package com.dalrotix.photo.frame.effects;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotix.photo.frame.effects.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** The host's side for the tests: the gallery's media store, share targets and the menu. */
final class AppTestSupport {

    static final Uri PICKED = Uri.parse("content://media/external/images/media/1");

    /** The media store of the host: answers the picked photo's file path (no row when photo is null) and takes inserts. */
    public static class Media extends ContentProvider {
        static File photo;
        static File inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (photo != null) {
                cursor.addRow(new Object[] {photo.getPath()});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, "7");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(mode.contains("w") ? inserted : photo, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /** Installs the host's media store, runs background tasks in line and grants storage. */
    static void setUpHost() {
        Robolectric.setupContentProvider(Media.class, "media");
        Media.inserted = new File(RuntimeEnvironment.getApplication().getCacheDir(), "inserted.jpg");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    /** Writes a width x height JPEG, left half red and right half blue, with the EXIF orientation. */
    static File writePhoto(String name, int width, int height, int orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        Media.photo = file;
        return file;
    }

    /** Adds an app that takes shared pictures to the package manager. */
    static void installShareTarget(String packageName) throws IntentFilter.MalformedMimeTypeException {
        ComponentName component = new ComponentName(packageName, packageName + ".Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(component);
        shadowOf(pm).addIntentFilterForActivity(component, filter);
    }

    /** Starts the app and presses a menu button; returns the menu, whose next started intent is the button's. */
    static MainActivity pressMenuButton(int buttonId) {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(menu).clearNextStartedActivities();
        menu.findViewById(buttonId).performClick();
        return menu;
    }

    /** Answers the activity's pending photo pick with the host's picked photo. */
    static void answerPick(Activity activity) {
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
        idle();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
    }

    /** Saves from the editor's options list and finds the picture under that name. */
    static void assertSavedAs(Activity editor, String name) {
        ((ListView) editor.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        idle();
        assertEquals("Saved To Gallery", ShadowToast.getTextOfLatestToast());
        assertNotNull(BitmapFactory.decodeFile(new File(appFolder(), name).getPath()));
    }

    /** With no folder to write in, Save and Set Wallpaper report their errors and open nothing. */
    static void assertFailedWritesReported(Activity editor) {
        ListView options = editor.findViewById(R.id.listView);
        options.performItemClick(null, 0, 0);
        idle();
        assertEquals("Error saving to Gallery", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) editor.findViewById(R.id.loading_text)).getText().toString());
        options.performItemClick(null, 1, 1);
        idle();
        assertEquals("Error setting Wallpaper", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    /** Fills the app's folder with empty pictures under every name from Image-0 to Image-9999. */
    static void fillAppFolder() throws IOException {
        appFolder().mkdirs();
        for (int n = 0; n < 10000; n++) {
            new File(appFolder(), "Image-" + n + ".jpg").createNewFile();
        }
    }

    /** Puts a plain file where the app's folder goes, so no picture can be written there. */
    static void blockAppFolder() throws IOException {
        File[] files = appFolder().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        appFolder().delete();
        appFolder().getParentFile().mkdirs();
        appFolder().createNewFile();
    }

    private AppTestSupport() {
    }
}
