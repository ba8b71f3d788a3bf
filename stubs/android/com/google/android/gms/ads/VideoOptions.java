/*
 * Stand-in for Google Mobile Ads (not served here): a load with an ad unit id gives a plain
 * placeholder ad, one with an empty or missing id fails.
 */
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
