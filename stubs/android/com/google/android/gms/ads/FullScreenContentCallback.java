/*
 * Stand-in for Google Mobile Ads (not served here): a load with an ad unit id gives a plain
 * placeholder ad, one with an empty or missing id fails.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
