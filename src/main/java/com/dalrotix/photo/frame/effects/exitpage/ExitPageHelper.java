package com.dalrotix.photo.frame.effects.exitpage;

import android.app.Activity;

/** Set up once, the first time storage access is granted. */
public class ExitPageHelper {

    public static boolean isInitialized;

    public static void initialize(Activity activity) {
        isInitialized = true;
    }
}
