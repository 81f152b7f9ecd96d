/*
 * Launch screen that sets up Mobile Ads and the storage permissions before opening FirstActivity.
 * onCreate creates the interstitial and, 500 ms later, requests read and write storage access when
 * neither is granted. Once past that check, with a network present, showInterstitial loads an ad
 * and either load outcome opens FirstActivity after 500 ms; without a network, FirstActivity opens
 * after 1200 ms. The answer to a permission request arrives in onRequestPermissionsResult, which
 * either opens FirstActivity after 2000 ms or asks again.
 */
package com.rb.hd.mxplayer.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.LoadAdError;
import com.rb.hd.mxplayer.R;

public class Splash_activity extends AppCompatActivity {
    /**
     * Public and static, so the ad object outlives this screen and other code can reach it.
     */
    public static InterstitialAd interstitialAd;
    public static boolean isNetworkAvailable(Context mContext) {
        // True only when an active network exists and reports itself connected; false when there
        // is no active network.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }


    public void showInterstitial() {
            AdRequest adRequest = new AdRequest.Builder().build();
        // The ad is only loaded here, never shown; it stays in the static field.
        interstitialAd.loadAd(adRequest);
        // Both callbacks below move on to the main screen
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // On a failed load the app still moves on after 500 ms, and this screen is closed
                // so back does not return to it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mainIntent = new Intent(Splash_activity.this, FirstActivity.class);
                        Splash_activity.this.startActivity(mainIntent);
                        Splash_activity.this.finish();
                    }
                }, 500);
            }

            @Override
            public void onAdClosed() {
            }


            @Override
            public void onAdLoaded() {
                // A successful load leads to the same hand-off.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mainIntent = new Intent(Splash_activity.this, FirstActivity.class);
                        Splash_activity.this.startActivity(mainIntent);
                        Splash_activity.this.finish();
                    }
                }, 500);
            }
            @Override
            public void n() {
            }

            @Override
            public void q() {
            }

            @Override
            public void z() {
            }

        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MobileAds.initialize(this);
        interstitialAd = new InterstitialAd(this);
        // The ad unit id is set only when a network is present. Both branches then wait 500 ms and
        // run the same permission check, differing only in what follows when access is already
        // granted.
        if (Splash_activity.isNetworkAvailable(this)) {
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstital_one));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The request path is taken only when both write and read are missing; if
                    // either one is granted, the flow continues. The request is sent when the
                    // system reports no rationale due for at least one of the two.
                    if (ContextCompat.checkSelfPermission(Splash_activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Splash_activity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(Splash_activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || !ActivityCompat.shouldShowRequestPermissionRationale(Splash_activity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // Request code 100 ties the answer to onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(Splash_activity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                        }
                    } else {
                        showInterstitial();
                    }
                }
            }, 500);
        }
        else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ContextCompat.checkSelfPermission(Splash_activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Splash_activity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(Splash_activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || !ActivityCompat.shouldShowRequestPermissionRationale(Splash_activity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(Splash_activity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                        }
                    } else {
                        // Offline no ad is loaded; FirstActivity opens after a further 1200 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent mainIntent = new Intent(Splash_activity.this, FirstActivity.class);
                                Splash_activity.this.startActivity(mainIntent);
                                Splash_activity.this.finish();
                            }
                        }, 1200);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // && binds tighter than ||, so the test is (first result granted) or (no rationale due
            // for read). The first result belongs to READ_EXTERNAL_STORAGE, the first entry of the
            // requested array. Either way FirstActivity opens after 2000 ms without an ad being
            // loaded.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mainIntent = new Intent(Splash_activity.this,FirstActivity.class);
                        Splash_activity.this.startActivity(mainIntent);
                        Splash_activity.this.finish();
                    }
                }, 2000);
            } else {
                // Otherwise the same two permissions are requested again with code 100, and the
                // answer returns to this method.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);

            }
        }
    }
}
