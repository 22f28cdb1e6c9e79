package com.dalrotix.photo.frame.effects.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalrotix.photo.frame.effects.R;
import com.dalrotix.photo.frame.effects.permissions.PermissionHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The launcher. Shows MenuFragment, asks for the startup permissions and holds the interstitial
 * gate that the editors read.
 */
public class MainActivity extends AppCompatActivity {

    public static boolean canShowAd;
    public static int adCloseCount;
    public static InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MenuFragment()).commitNow();
        }
        PermissionHelper.initialize(this, getString(R.string.app_name));
    }

    /**
     * PermissionHelper asks through this activity, so its results (codes 33 and 34) arrive here
     * and are handed on to the menu, which resumes the pressed button's action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getSupportFragmentManager().findFragmentById(android.R.id.content)
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
