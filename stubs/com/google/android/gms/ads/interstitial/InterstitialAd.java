package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Stand-in for Google Mobile Ads' interstitial, which needs Google's ad servers: it loads at once,
 * and show() opens a plain dialog whose "Open ad" button is the ad's click and whose close is its
 * dismissal.
 */
public class InterstitialAd {

    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        // Every load succeeds here and the unit ID and request go unused; the SDK can report
        // onAdFailedToLoad instead.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Ad")
                .setPositiveButton("Open ad", (d, w) -> {
                    if (callback != null) callback.onAdClicked();
                })
                .setOnDismissListener(d -> {
                    if (callback != null) callback.onAdDismissedFullScreenContent();
                })
                .show();
        if (callback != null) callback.onAdShowedFullScreenContent();
    }
}
