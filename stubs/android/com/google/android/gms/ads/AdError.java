/*
 * Stand-in for Google Mobile Ads (not served here): a load with an ad unit id gives a plain
 * placeholder ad, one with an empty or missing id fails.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
