package com.dalrotix.photo.frame.effects;

/** The app's folder on external storage, where saved pictures and the wallpaper go. */
public class AppConfig {
    public static final String folderName = "PhotoFrameEffects";
}
