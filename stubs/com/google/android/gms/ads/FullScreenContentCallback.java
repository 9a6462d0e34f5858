package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' full-screen ad callback.
 */
public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
