/*
 * Stand-in for Google Mobile Ads (not served here): a load with an ad unit id gives a plain
 * placeholder ad, one with an empty or missing id fails.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }

    /** The error a load gets for an empty or missing ad unit id, or null when it may load. */
    public static LoadAdError check(String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty() ? new LoadAdError("no ad unit id") : null;
    }
}
