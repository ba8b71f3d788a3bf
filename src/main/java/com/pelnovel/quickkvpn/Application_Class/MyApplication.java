/*
 * Sets up app-wide services at start-up: OneSignal push messaging, two GET requests to
 * Constant.API_URL whose JSON answers fill static fields of Setting, and the Google Mobile Ads
 * SDK. The settings answer supplies the ad unit ids and on/off flags, and the first interstitial
 * load is triggered only after that answer has been parsed. load_interstitial_Ad keeps at most one
 * ready ad in the static mInterstitialAd. A loaded ad is stored there, cleared when shown, and
 * replaced by a fresh load each time one is dismissed. Both requests are asynchronous, so Setting
 * keeps its earlier values until each answer arrives.
 */
package com.pelnovel.quickkvpn.Application_Class;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pelnovel.quickkvpn.Constant.Constant;
import com.pelnovel.quickkvpn.SharedPref.Setting;
import com.pelnovel.quickkvpn.fragment.Home_Screen;
import com.onesignal.OneSignal;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.logic.StrongSwanApplication;

/**
 * The static getContext() used by load_interstitial_Ad is not declared here, so it comes from this
 * strongSwan base class.
 */
public class MyApplication extends StrongSwanApplication {
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    /**
     * Holds the single loaded interstitial. It is null before the first successful load, after a
     * failed load, and once an ad has been shown.
     */
    public static InterstitialAd mInterstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        // OneSignal Initialization
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);
        // Settings are requested before the update info, but each answer is handled whenever it
        // arrives, so neither handler waits on the other.
        Get_Settings();
        Get_Update();

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Logs one line per mediation adapter with its description and start-up latency.
                // The interstitial load started from Get_Settings does not wait for this callback.
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
            }
        });
    }


    /**
     * Fetches the latest build info into Setting. A missing or wrongly typed key throws
     * JSONException, which is printed and leaves the remaining fields unchanged. For example, if
     * "description" is absent, version and version_name are set but description and url keep their
     * earlier values.
     */
    private void Get_Update() {
        String url = Constant.API_URL + "?action=get_update";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Setting.version = response.getInt("version");
                    Setting.version_name = response.getString("version_name");
                    Setting.description = response.getString("description");
                    Setting.url = response.getString("url");


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Exception", error.toString());
            }
        });
        // Volley.newRequestQueue builds and starts a new queue for this one request.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(jsonObjectRequest);
    }

    /**
     * Fetches contact details and ad configuration into Setting, then starts the first
     * interstitial load.
     */
    private void Get_Settings() {
        String url = Constant.API_URL + "?action=get_settings";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Setting.company = response.getString("company");
                    Setting.email = response.getString("email");
                    Setting.website = response.getString("website");
                    Setting.contact = response.getString("contact");
                    // The JSON key names differ from the Setting field names, so each string must
                    // match the server's keys exactly. A failed lookup stops every assignment
                    // after it.
                    Setting.ad_publisher_id = response.getString("publisher_id");
                    Setting.ad_banner_id = response.getString("banner_ad_id");
                    Setting.ad_inter_id = response.getString("interstital_ad_id");
                    Setting.ad_native_id = response.getString("admob_native_ad_id");
                    Setting.isAdmobBannerAd = response.getBoolean("banner_ad");
                    Setting.isAdmobInterAd = response.getBoolean("interstital_ad");
                    Setting.isAdmobNativeAd = response.getBoolean("admob_nathive_ad");
                    // This is reached only if every key above was read, and load_interstitial_Ad
                    // needs isAdmobInterAd and ad_inter_id. If any lookup throws, no ad is loaded
                    // from here on this start.
                    load_interstitial_Ad();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Exception", error.toString());
            }
        });
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(jsonObjectRequest);
    }


    /**
     * Loads one interstitial into mInterstitialAd unless Home_Screen.pay_done is true or
     * interstitials are switched off in Setting. Being static, it can be called without an
     * instance, and the dismiss callback calls it again, giving a load, show, dismiss, load cycle.
     */
    public static void load_interstitial_Ad() {
        if (!Home_Screen.pay_done) {
            if (Setting.isAdmobInterAd) {
                AdRequest adRequest = new AdRequest.Builder().build();
                // The ad unit id comes from the settings answer, so a call made before
                // Get_Settings succeeds uses whatever id Setting already holds.
                InterstitialAd.load(getContext(), Setting.ad_inter_id, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        // The callback is attached to each newly loaded ad, because every load
                        // returns a different InterstitialAd object.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                // Loading the next ad right after dismissal keeps one ready for
                                // the next show. The pay_done and isAdmobInterAd checks run again,
                                // so turning ads off ends the cycle.
                                load_interstitial_Ad();
                            }

                            // A failed show neither reloads nor clears mInterstitialAd.
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    // A failed load clears the reference and is not retried here. The next load
                    // happens only on another call to this method.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        mInterstitialAd = null;
                    }
                });
            }
        }
    }

}
