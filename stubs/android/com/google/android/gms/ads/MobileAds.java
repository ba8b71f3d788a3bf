/*
 * Stand-in for Google Mobile Ads (not served here): a load with an ad unit id gives a plain
 * placeholder ad, one with an empty or missing id fails.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    /** Completes at once with the one placeholder adapter. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The real initialize completes later, not before it returns.
        listener.onInitializationComplete(new InitializationStatus(
                Collections.singletonMap("placeholder", new AdapterStatus("placeholder ads", 0))));
    }
}
