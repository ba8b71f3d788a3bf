/*
 * Stand-in for Google Mobile Ads (not served here): a load with an ad unit id gives a plain
 * placeholder ad, one with an empty or missing id fails.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
