/*
 * Runs the VPN home screen. It shows the chosen server's flag and country, turns taps on the
 * central icon into IKEv2 connect or disconnect requests for strongSwan, loads ads and shows live
 * traffic speeds. A connect writes the server details into the "DATA" preferences, starts
 * VpnProfileControlActivity with the START_PROFILE action, then polls
 * VpnProfileControlActivity.isConnected() every 100 ms for up to 10 s. On success it opens
 * Connect; on timeout it moves to another server from Api_Response_Service and tries again. Local
 * broadcasts from the server picker update the flag and can start a connect. onCreateView must run
 * before onStart and onResume because both use the views, and the connect paths do nothing until
 * onResume has loaded sharedPreferences.
 */
package com.pelnovel.quickkvpn.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelnovel.quickkvpn.Activity.Change_Server_Module.Change_Server;
import com.pelnovel.quickkvpn.Activity.Connection_Module.Connect;
import com.pelnovel.quickkvpn.Activity.Disconnect_Module.Disconnect;
import com.pelnovel.quickkvpn.Activity.Home_Menu_Module.Menu_Activity;
import com.pelnovel.quickkvpn.Application_Class.MyApplication;
import com.pelnovel.quickkvpn.Background_Service.Api_Response_Service;
import com.pelnovel.quickkvpn.Constant.Constant;
import com.pelnovel.quickkvpn.Dialog.Premium_dialog;
import com.pelnovel.quickkvpn.R;
import com.pelnovel.quickkvpn.SharedPref.Setting;
import com.pelnovel.quickkvpn.cache.shared_prefrence;
import com.pelnovel.quickkvpn.ikev2_connect.VpnProfileControlActivity;
import com.pelnovel.quickkvpn.pojo.api_response_pojo;
import com.mukesh.countrypicker.Country_Flag_Picker;
import com.mukesh.countrypicker.Country_Names;
import com.mukesh.countrypicker.listeners.Country_Picker_Listener_Interface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Objects;
import java.util.Random;

import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;

public class Home_Screen extends Fragment implements Country_Picker_Listener_Interface, VpnStateService.VpnStateListener {

    /**
     * Action string that the do-nothing receiver br is registered for in onCreateView.
     */
    public static final String BROADCAST_ACTION = "de.blinkt.openvpn.VPN_STATUS";
    ImageView vip_btn, menu_btn;

    public FragmentActivity activity;
    /**
     * Static, so it is shared by every instance of this fragment. load_interstitial_Ad sets it on
     * load and clears it when the ad is shown or fails to load; onStart starts a new load whenever
     * it is null.
     */
    public static InterstitialAd mainInterstitialAd;
    public static final String TICKED_APP_PACKAGES = "TICKED_APP_PACKAGES";
    public static final String UNTICKED_APP_PACKAGES = "UNTICKED_APP_PACKAGES";

    public static final String PREF_ENABLED_ALL = "PREF_ENABLED_ALL";
    public static final String PREF_EXCLUDE_THIS_APP = "PREF_EXCLUDE_THIS_APP";

    View rootView;
    /**
     * Static native ad. loadNativeAd replaces it, and the disconnect dialog embeds it whenever it
     * is non-null.
     */
    public static NativeAd nativeAd;
    /**
     * Holds the one connect-poll timer. Both connect paths cancel the old timer before replacing
     * it, so two timers never poll at the same time.
     */
    CountDownTimer timer_connecting;
    /**
     * Position in Api_Response_Service.response_model_from_api of the next server used after a
     * timeout. It starts at 1, so the first sequential retry takes entry 1 and not entry 0. Each
     * timeout that switches servers adds 1, until it reaches the list size.
     */
    int index = 1;
    /**
     * Counts timeouts that led to a retry, in both connect paths.
     */
    int retry_count = 0;
    Typeface type_Face1, type_Face2;

    /**
     * Chooses which branch the home icon's click handler takes. get_current_tab_value sets it to
     * "ikev2_connected", "auto_connected" or "just_connected" from the stored tab name; before
     * that it is "auto_connected".
     */
    String clicked_value = "auto_connected";

    /**
     * Null until load_shared_pref runs from onResume. The change-server click and both connect
     * paths do nothing while it is null.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Kept between calls: when the fragment is detached, isNetworkAvailable answers from the last
     * value read here, or false if none was ever read.
     */
    NetworkInfo activeNetwork;

    public ImageView flag_icon, home_fragment_icon;
    TextView server_country, upload_speed, download_speed, upload_speed_type, download_speed_type;
    private TextView PlayButton;
    LottieAnimationView connect_anim, connected_anim, connecting_anim;
    String shared_pref_name;
    public ProgressBar progress_bar_disconnection;
    Country_Names picked_country;
    String shared_country;
    String shared_user_ip;
    String my_country_best, my_protocol_Value;
    public VpnStateService strongswan_service;
    /**
     * Static flag. It is set true when a poll tick sees a session, and false on timeout, on
     * confirmed disconnect and at the start of every onResume.
     */
    public static boolean isVpnConnected = false;
    private AdView mAdView;
    String Tab_name;
    RelativeLayout change_Server_Screen;
    /**
     * Certificate text taken from Api_Response_Service, or from the "Cert_Value" preference when
     * the service has none; load_shared_pref fills it.
     */
    String certificate_value;
    BroadcastReceiver br;

    /**
     * Handles "custom-message" local broadcasts. The "ValueId" extra is a country name that is
     * looked up in the picker held statically by Change_Server. A known name shows its flag and
     * name; an unknown name shows a toast, the US flag and the label "USA_1". A missing or empty
     * extra is ignored, and this receiver never starts a connection.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("ValueId");
            if (value != null && value.length() > 0) {
                picked_country = Change_Server.countryFlagPickerScreen.getCountryByName(value);
                if (picked_country == null) {
                    Toast.makeText(context, "Cant Connect , Please Try Again..!!", Toast.LENGTH_SHORT).show();
                    if (activity != null && isAdded()) {
                        flag_icon.setImageBitmap(decodeSampledBitmapFromResource(activity.getResources(), R.drawable.flag_us));
                        server_country.setText("USA_1");
                    }
                } else {
                    if (activity != null && isAdded()) {
                        flag_icon.setImageBitmap(decodeSampledBitmapFromResource(activity.getResources(), picked_country.getFlag()));
                        server_country.setText(value + "");
                    }
                }
            }

        }
    };
    // IKEV2 ---
    public BroadcastReceiver mMessageReceiver2 = new BroadcastReceiver() {
        // Handles "custom-messages" broadcasts. "ValueId2" updates the flag as in
        // mMessageReceiver, but an unknown country also disconnects the current strongSwan session
        // when the service is bound and sets the label "USA_2". Then, whatever the lookup gave, a
        // "protocol_value2" of "ikev2" starts ikev2_connection with the stored best server.
        @Override
        public void onReceive(Context context, Intent intent) {
            String value2 = intent.getStringExtra("ValueId2");
            String ikev2_value = intent.getStringExtra("protocol_value2");

            if (value2 != null && value2.length() > 0) {
                picked_country = Change_Server.countryFlagPickerScreen.getCountryByName(value2);

                if (picked_country == null) {
                    Toast.makeText(context, "Cant Connect , Please Try Again..!!", Toast.LENGTH_SHORT).show();
                    // disconnect the current connected server when fail to connect new
                    if (activity != null && isAdded()) {
                        try {
                            if (strongswan_service != null) {
                                strongswan_service.disconnect();
                                flag_icon.setImageBitmap(decodeSampledBitmapFromResource(activity.getResources(), R.drawable.flag_us));
                                server_country.setText("USA_2");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (activity != null && isAdded()) {
                        flag_icon.setImageBitmap(decodeSampledBitmapFromResource(activity.getResources(), picked_country.getFlag()));
                        server_country.setText(value2 + "");
                    }
                }
            }

            // String.matches tests the whole string against the pattern, so only exactly "ikev2"
            // triggers a connect; "IKEV2" does not.
            if (ikev2_value != null && ikev2_value.matches("ikev2")) {
                ikev2_connection();
            }
        }
    };

    // Auto -----
    public BroadcastReceiver mMessageReceiver3 = new BroadcastReceiver() {
        // Handles "custom-messages_server_ovpn" broadcasts. The flag update matches the other
        // receivers, using the label "USA_3". A "protocol_value_vpn" of "auto" queues
        // perform_connection after 500 ms. If a session is up and the strongSwan service exists, a
        // DISCONNECT is sent to CharonVpnService first.
        @Override
        public void onReceive(Context context, Intent intent) {
            String selected_vpn = intent.getStringExtra("ValueId_ovpn");
            String selected_auto_vpn = intent.getStringExtra("protocol_value_vpn");

            if (selected_vpn != null && selected_vpn.length() > 0) {
                picked_country = Change_Server.countryFlagPickerScreen.getCountryByName(selected_vpn);
                if (picked_country == null) {
                    Toast.makeText(context, "Cant Connect , Please Try Again pleasee..!!", Toast.LENGTH_SHORT).show();
                    if (activity != null && isAdded()) {
                        flag_icon.setImageBitmap(decodeSampledBitmapFromResource(activity.getResources(), R.drawable.flag_us));
                        server_country.setText("USA_3");
                    }
                } else {
                    if (activity != null && isAdded()) {
                        flag_icon.setImageBitmap(decodeSampledBitmapFromResource(activity.getResources(), picked_country.getFlag()));
                        server_country.setText(selected_vpn + "");
                    }
                }
            }
            if (selected_auto_vpn != null && selected_auto_vpn.matches("auto")) {
                if (activity != null) {
                    if (VpnProfileControlActivity.isConnected()) {
                        if (VpnProfileControlActivity.mService != null) {
                            Intent disconnect_intent = new Intent(activity, CharonVpnService.class);
                            disconnect_intent.setAction(
                                    "org.strongswan.android.CharonVpnService.DISCONNECT");
                            activity.startService(disconnect_intent);
                        }
                        // The delay gives the disconnect time to take effect. If the session is
                        // still up when the delay ends, perform_connection shows the disconnect
                        // dialog instead of connecting. The no-argument Handler posts to the
                        // looper of the thread running onReceive.
                        Handler handler = new Handler();
                        handler.postDelayed(() -> perform_connection(activity), 500);
                    } else {
                        // With no session up, the connect is queued the same way, once.
                        Handler handler = new Handler();
                        handler.postDelayed(() -> perform_connection(activity), 500);
                    }
                }
            }
        }
    };

    /**
     * The first pass sets inJustDecodeBounds, so BitmapFactory only fills in the image size and
     * returns no pixels. The second pass clears the flag and decodes the pixels. inSampleSize is
     * left at its default between the passes, so the bitmap comes back at full resolution.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Stores the host only when it is a FragmentActivity. Otherwise activity stays null, and
     * nearly every method here checks it and skips its work.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    /**
     * Runs after onAttach, so myupdate, reached through check_Update, can build its Dialog from
     * activity before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        check_Update();

    }

    /**
     * Syncs the icon, the three animations and the status text with
     * VpnProfileControlActivity.isConnected(). It dereferences the views without checks, which
     * works because onCreateView runs before onStart. Ads load only when missing: the banner once
     * per fragment instance, since mAdView is an instance field, and the static native and
     * interstitial ads once for all instances.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (VpnProfileControlActivity.isConnected()) {
            home_fragment_icon.setImageResource(R.drawable.vpn_connected_icon);
            connect_anim.setVisibility(View.GONE);
            connected_anim.setVisibility(View.VISIBLE);
            connecting_anim.setVisibility(View.GONE);
            PlayButton.setText("Connected");
        } else if (!VpnProfileControlActivity.isConnected()) {
            home_fragment_icon.setImageResource(R.drawable.vpn_disconnected_icon);
            connect_anim.setVisibility(View.VISIBLE);
            connected_anim.setVisibility(View.GONE);
            connecting_anim.setVisibility(View.GONE);
            PlayButton.setText("Not Connected");
        }
        if (mAdView == null) {
            loadAdmobBanner();
        }
        if (nativeAd == null) {
            loadNativeAd();
        }
        if (mainInterstitialAd == null) {
            load_interstitial_Ad();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in rootView and returned at the end of this method.
        rootView = inflater.inflate(R.layout.home_fragment_feature, container, false);
        Log.d("ONCREATEVIEW_CALLED", "onstart");
        // This receiver listens for BROADCAST_ACTION on the activity and does nothing with what
        // it receives; it is registered on every onCreateView and unregistered in onDestroyView.
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };
        requireActivity().registerReceiver(br, new IntentFilter(BROADCAST_ACTION));
        // Binds to VpnStateService; activity was set in onAttach, which runs before view creation.
        if (activity != null && isAdded()) {
            load_services();
        }

        // init assigns change_Server_Screen and home_fragment_icon, so it must run before the
        // listeners below are attached.
        init(rootView);
        change_Server_Screen.setOnClickListener(v -> {
            // The server screen opens only once onResume has loaded the preferences.
            if (sharedPreferences != null) {
                Intent intent = new Intent(activity, Change_Server.class);
                startActivity(intent);
            }
        });

        // The central icon acts according to clicked_value. For "ikev2_connected": with network
        // and no session it calls ikev2_connection; with a session up it shows the disconnect
        // dialog; with no network it shows a toast. The other two branches are the same as each
        // other. A live session opens the dialog even without network. With network, a stored
        // country that is non-empty and does not contain "null" goes to perform_connection, and
        // anything else goes to ikev2_connection. Without network these branches do nothing.
        home_fragment_icon.setOnClickListener(v -> {
            if (clicked_value != null) {
                if (clicked_value.equals("ikev2_connected")) {
                    if (isNetworkAvailable()) {
                        if (!VpnProfileControlActivity.isConnected()) {
                            ikev2_connection();
                        } else if (VpnProfileControlActivity.isConnected()) {
                           if (activity != null && isAdded()) {
                               disconnect_ikev2_connection();
                           }
                        }
                    } else {
                        if (activity != null && isAdded()) {
                            Toast.makeText(activity, "Internet Is Required..!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (clicked_value.equals("auto_connected")) {
                    if (VpnProfileControlActivity.isConnected()) {
                        if (activity != null && isAdded()) {
                            disconnect_ikev2_connection();
                        }
                    } else if (isNetworkAvailable()) {
                        // shared_country is null until load_shared_pref runs; after that it
                        // defaults to "" and is never null, so a tap before the first onResume
                        // does nothing.
                        if (shared_country != null) {
                            if (!shared_country.equals("") && !shared_country.contains("null")) {
                                perform_connection(activity);
                            } else {
                                ikev2_connection();
                            }
                        }
                    }
                } else {
                    if (VpnProfileControlActivity.isConnected()) {
                        if (activity != null && isAdded()) {
                            disconnect_ikev2_connection();
                        }
                    } else if (isNetworkAvailable()) {
                        if (shared_country != null) {
                            if (!shared_country.equals("") && !shared_country.contains("null")) {
                                perform_connection(activity);
                            } else {
                                ikev2_connection();
                            }
                        }
                    }
                }
            }


        });


        return rootView;
    }

    /**
     * Binds to strongSwan's VpnStateService. mServiceConnection stores the binder's service in
     * strongswan_service, which stays null until the bind completes.
     */
    private void load_services() {
        if (activity != null) {
            activity.bindService(new Intent(activity,
                    VpnStateService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }


    //IKEV2 CONNECTION
    private void perform_connection(Context context) {
        // Works only once the preferences are loaded. If a session is already up, it shows the
        // disconnect dialog instead of reconnecting. Otherwise it reads the stored best server and
        // passes its IKEv2 address, certificate, username, password and remote address to
        // perform_auto_connection. With no stored server nothing happens. The activity field is
        // passed on, not the context argument.
        if (context != null && sharedPreferences != null) {
            if (VpnProfileControlActivity.isConnected()) {
                disconnect_ikev2_connection();
            } else {
                if (shared_prefrence.getBestServer_after_calculation() != null) {
                    perform_auto_connection(activity, shared_prefrence.getBestServer_after_calculation().getIkev2_ip(), shared_prefrence.getBestServer_after_calculation().getIkev2_cert(), shared_prefrence.getBestServer_after_calculation().getUsername(), shared_prefrence.getBestServer_after_calculation().getPassword(), shared_prefrence.getBestServer_after_calculation().getRemote_ip(), "ikev2");
                }
            }
        }
    }

    /**
     * Entry point shared by perform_connection and both timers' retries. Only the "ikev2" protocol
     * with a non-empty server address goes on to ikev2_auto_connection; every other combination
     * returns without any change to the UI.
     */
    private void perform_auto_connection(Context context, String server, String cert, String username, String password, String remote, String protocol_type) {
        if (context != null) {
            if (protocol_type != null) {
                if (protocol_type.equals("ikev2")) {
                    if (server != null && !server.isEmpty()) {
                        ikev2_auto_connection(server, cert, username, password, remote);
                    }
                }
            }
        }
    }

    private void loadNativeAd() {
        // pay_done or a disabled Setting flag skips native ads completely.
        if (!pay_done) {
            if (Setting.isAdmobNativeAd) {

                AdLoader.Builder builder = new AdLoader.Builder(MyApplication.getContext(), Setting.ad_native_id);
                // The previous static ad is destroyed before it is replaced, so this class holds
                // at most one native ad. Besides onStart, the Cancel button of the disconnect
                // dialog also reloads it.
                builder.forNativeAd(nativeAd1 -> {
                    // Replace the previously loaded native ad
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                    nativeAd = nativeAd1;
                });

                // Video assets in the native ad start muted.
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();

                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                builder.withNativeAdOptions(adOptions);

                // The listener only passes onAdLoaded to its super method; the ad itself is taken
                // in the forNativeAd callback above.
                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                }).build();

                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Places a standard-size banner into the view with id banner in the activity's layout, not in
     * this fragment's view, and casts it to RelativeLayout. Each call adds a new AdView, so
     * onStart calls this only while mAdView is null.
     */
    public void loadAdmobBanner() {
        if (!pay_done) {
            if (getActivity() != null) {
                if (Setting.isAdmobBannerAd) {
                    final View mainBanner = getActivity().findViewById(R.id.banner);
                    mAdView = new AdView(getActivity());
                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.setAdUnitId(Setting.ad_banner_id);
                    ((RelativeLayout) mainBanner).addView(mAdView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
            }
        }
    }

    /**
     * Static loader that keeps one interstitial ready. After a load the ad is stored with a
     * callback: showing it clears the reference, and dismissing it loads the next one. A failed
     * load leaves the field null, so the next onStart tries again. A failed show keeps the
     * reference for a later attempt.
     */
    private static void load_interstitial_Ad() {
        if (!pay_done) {
            if (Setting.isAdmobInterAd) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(MyApplication.getContext(), Setting.ad_inter_id, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mainInterstitialAd = interstitialAd;
                        mainInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                                load_interstitial_Ad();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(
                                    AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                mainInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mainInterstitialAd = null;
                    }
                });
            }
        }
    }

    /**
     * Inflates the native ad layout and puts it into the fl_adplaceholder of the given dialog
     * view. removeAllViews clears any earlier ad view, so repeated calls do not stack ad views.
     */
    private void showNativeAd(View dialogView) {
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.admob_layout, null);
        populateUnifiedNativeAdView(nativeAd, adView);
        FrameLayout frameLayout = dialogView.findViewById(R.id.fl_adplaceholder);
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }

    /**
     * Connects the layout's asset views to the ad and fills them. The headline is required. A
     * missing body or call-to-action becomes INVISIBLE and keeps its space; a missing icon becomes
     * GONE. setNativeAd comes last, after every asset view has been assigned and filled.
     */
    private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());

        // Optional assets are shown only when present.
        if (nativeAd.getBody() == null) {
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
        } else {
            ((ImageView) Objects.requireNonNull(adView
                    .getIconView())).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }


    /**
     * Asks before ending the session. The dialog is not cancelable; it shows the native ad under a
     * title when one is loaded, and a plain message otherwise. Disconnect clears isVpnConnected
     * and shows a progress dialog. When VpnProfileControlActivity.mService exists, it sends
     * DISCONNECT to CharonVpnService, dismisses the progress right away, resets the UI to idle and
     * opens Disconnect. When mService is null, the progress dialog stays until the user cancels
     * it. Cancel reloads the native ad.
     */
    private void disconnect_ikev2_connection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        if (nativeAd != null) {
            // The ad container is inflated with the application context, not with the activity.
            View view = View.inflate(MyApplication.getContext(), R.layout.dialog_medium_banner_layout, null);
            showNativeAd(view);
            builder.setTitle("Do you want to disconnect?").setView(view);
        } else {
            builder.setMessage("Do you want to disconnect?");
        }
        builder.setPositiveButton("Disconnect", (dialog, which) -> {
            isVpnConnected = false;
            if (activity != null && isAdded()) {
                Dialog disconnecting_dialog = new Dialog(activity);
                disconnecting_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                disconnecting_dialog.setContentView(R.layout.vpn_disconnecting);
                progress_bar_disconnection = disconnecting_dialog.findViewById(R.id.imageDialog);
                progress_bar_disconnection.setVisibility(View.VISIBLE);
                disconnecting_dialog.setCancelable(true);
                if (!activity.isFinishing()) {
                    disconnecting_dialog.show();
                }
                if (VpnProfileControlActivity.mService != null) {
                    Intent intent = new Intent(activity, CharonVpnService.class);
                    intent.setAction("org.strongswan.android.CharonVpnService.DISCONNECT");
                    activity.startService(intent);
                    if (!activity.isFinishing()) {
                        if (disconnecting_dialog.isShowing()) {
                            disconnecting_dialog.dismiss();
                        }
                        if (progress_bar_disconnection != null) {
                            progress_bar_disconnection.setVisibility(View.INVISIBLE);
                        }
                        home_fragment_icon.setImageResource(R.drawable.vpn_disconnected_icon);
                        connect_anim.setVisibility(View.VISIBLE);
                        connected_anim.setVisibility(View.GONE);
                        connecting_anim.setVisibility(View.GONE);
                        PlayButton.setText("Not Connected");
                        Intent intent1 = new Intent(activity, Disconnect.class);
                        startActivity(intent1);
                    }
                }
            }

        }).setNegativeButton("Cancel", (dialogInterface, which) -> loadNativeAd());
        builder.show();
    }

    /**
     * Looks up every view the other methods use, and wires the menu button to Menu_Activity and
     * the VIP button to Premium_dialog. It registers the three local receivers under their
     * actions: "custom-message", "custom-messages" and "custom-messages_server_ovpn".
     * onDestroyView unregisters them, and the next onCreateView registers them again.
     */
    private void init(View v) {

        home_fragment_icon = v.findViewById(R.id.home_fragment_icon);
        change_Server_Screen = v.findViewById(R.id.location_address_layout);
        // Set back to 0 on every view creation.
        lastAdTimer = 0;
        flag_icon = v.findViewById(R.id.flag_icon);
        server_country = v.findViewById(R.id.server_country);
        connect_anim = v.findViewById(R.id.animationView_connect);
        connecting_anim = v.findViewById(R.id.animationView_connecting);
        connected_anim = v.findViewById(R.id.animationView_connected);

        menu_btn = v.findViewById(R.id.menu_icon);
        vip_btn = v.findViewById(R.id.vip_btn);
        download_speed = v.findViewById(R.id.down_speed);
        upload_speed = v.findViewById(R.id.upload_speed);

        download_speed_type = v.findViewById(R.id.down_speed_type);
        upload_speed_type = v.findViewById(R.id.upload_speed_type);

        PlayButton = v.findViewById(R.id.play);
        menu_btn.setOnClickListener(v13 -> {
            Intent intent = new Intent(activity, Menu_Activity.class);
            startActivity(intent);
        });
        vip_btn.setOnClickListener(v12 -> new Premium_dialog(activity, R.style.AppTheme).show());
        if (activity != null && isAdded()) {
            LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver, new IntentFilter("custom-message"));
            // Registering Receiver for Ikev2
            LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver2, new IntentFilter("custom-messages"));
            LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver3, new IntentFilter("custom-messages_server_ovpn"));
        }
    }

    /**
     * Builds the update dialog from the values in Setting: app name, version code, version name
     * and description. The go-pro text opens Setting.url with ACTION_VIEW.
     */
    public void myupdate() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);

        ImageView cancel = dialog.findViewById(R.id.cancel);
        TextView app = dialog.findViewById(R.id.app_name);

        TextView t1 = dialog.findViewById(R.id.t1);
        TextView t2 = dialog.findViewById(R.id.t2);
        TextView tvGoPro = dialog.findViewById(R.id.text_view_go_pro);
        TextView t3 = dialog.findViewById(R.id.t3);

        app.setText(getResources().getString(R.string.app_name));
        t1.setText("Version Code " + Setting.version);
        t2.setText("Version Name " + Setting.version_name);
        t3.setText(Setting.description);
        cancel.setOnClickListener(v -> dialog.cancel());
        tvGoPro.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Setting.url))));

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // show dialog on screen
        if (Setting.version != 2) {
            if (!"2.0.0".equals(Setting.version_name)) {
                dialog.show();
            }
        }
        // The window layout is set whether or not the dialog was shown.
        window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Connects to an explicit server, as used by the auto path and by every timeout retry. It
     * switches the UI to connecting, and needs a non-empty server and loaded preferences. The
     * certificate is parsed, stored in a LocalCertificateStore keystore, and the alias that
     * keystore reports for it is saved next to the server, username, password and remote address.
     * VpnProfileControlActivity is then started with the server as an extra, and a 10 s poll timer
     * begins. After that the trusted-certificate cache is reset. A keystore or certificate error
     * resets the UI to idle and disconnects through the bound service.
     */
    public void ikev2_auto_connection(String server, String cert, String username, String password, String remote_server) {
        if (activity != null && isAdded()) {
            if (!activity.isFinishing()) {
                connect_anim.setVisibility(View.GONE);
                connected_anim.setVisibility(View.GONE);
                connecting_anim.setVisibility(View.VISIBLE);
                PlayButton.setText("Connecting");
            }
            if (server != null && !server.isEmpty()) {
                if (sharedPreferences != null) {
                    try {
                        X509Certificate cert1 = convertCert(cert);
                        KeyStore keyStore = KeyStore.getInstance("LocalCertificateStore");
                        // load(null, null) initialises the keystore empty; setCertificateEntry
                        // needs a loaded keystore.
                        keyStore.load(null, null);
                        keyStore.setCertificateEntry("", cert1);

                        //saving values to shared preference for automatica strongswan configuration
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        if (editor != null) {
                            // The five keys are removed only when all five exist; the puts below
                            // write all five in either case.
                            if (sharedPreferences.contains("Ikev2_server_ip") && sharedPreferences.contains("ikev2_decrypted_alias") && sharedPreferences.contains("username_ipsec") && sharedPreferences.contains("password_ipsec") && sharedPreferences.contains("ipsec_server")) {
                                editor.remove("Ikev2_server_ip").remove("ikev2_decrypted_alias").remove("username_ipsec").remove("password_ipsec").remove("ipsec_server").apply();
                            }
                            editor.putString("Ikev2_server_ip", server).putString("ikev2_decrypted_alias", keyStore.getCertificateAlias(cert1)).putString("username_ipsec", username).putString("password_ipsec", password).putString("ipsec_server", remote_server);
                            // The values are applied before VpnProfileControlActivity is started.
                            editor.apply();
                            Intent intent = new Intent(activity, VpnProfileControlActivity.class);
                            intent.putExtra("Best_server_Strong_Swan", server);
                            intent.setAction("org.strongswan.android.action.START_PROFILE");
                            startActivity(intent);

                            // A 10000 ms timer that ticks every 100 ms, which is about 100 checks.
                            // The first tick that finds a session up shows the connected state,
                            // cancels the timer and opens Connect. Any earlier connect timer is
                            // cancelled first, as in ikev2_connection.
                            if (timer_connecting != null) {
                                timer_connecting.cancel();
                            }
                            timer_connecting = new CountDownTimer(10000, 100) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Cancelling inside onTick stops any further ticks and keeps
                                    // onFinish from running, so Connect opens at most once per
                                    // timer.
                                    if (VpnProfileControlActivity.isConnected()) {
                                        if (activity != null && isAdded()) {
                                            isVpnConnected = true;
                                            if (!activity.isFinishing()) {
                                                connect_anim.setVisibility(View.GONE);
                                                connected_anim.setVisibility(View.VISIBLE);
                                                connecting_anim.setVisibility(View.GONE);
                                                PlayButton.setText("Connected");
                                                if (progress_bar_disconnection != null) {
                                                    progress_bar_disconnection.setVisibility(View.INVISIBLE);
                                                }
                                            }
                                        }
                                        if (timer_connecting != null) {
                                            timer_connecting.cancel();
                                        }
                                        if (activity != null && isAdded()) {
                                            Intent i2 = new Intent(activity, Connect.class);
                                            startActivity(i2);
                                        }
                                    }
                                }

                                // Runs when 10 s pass without a session. It resets the UI,
                                // disconnects through the bound service, then, if the API list is
                                // non-empty, stores list[index] as the best server while index is
                                // below the list size, and retries. Example with 3 servers and
                                // index 1: the first timeout tries entry 1, the second tries entry
                                // 2, and from the third on index equals 3, so the same stored
                                // server is retried every 10 s.
                                @Override
                                public void onFinish() {
                                    isVpnConnected = false;
                                    if (activity != null && isAdded()) {
                                        if (!activity.isFinishing()) {
                                            connect_anim.setVisibility(View.VISIBLE);
                                            connected_anim.setVisibility(View.GONE);
                                            connecting_anim.setVisibility(View.GONE);
                                            PlayButton.setText("Not Connected");
                                            if (progress_bar_disconnection != null) {
                                                progress_bar_disconnection.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                        if (strongswan_service != null) {
                                            strongswan_service.disconnect();
                                        }
                                        // Connection timed out: move on to the next server in the list and retry
                                        if (Api_Response_Service.response_model_from_api != null) {
                                            if (Api_Response_Service.response_model_from_api.size() > 0) {
                                                if (index < Api_Response_Service.response_model_from_api.size()) {
                                                    api_response_pojo next_server = Api_Response_Service.response_model_from_api.get(index);
                                                    shared_prefrence.storeValueToPreference(shared_prefrence.bestServer_after_calculation, next_server);
                                                    index++;
                                                }
                                                retry_count++;
                                                // The retry goes through perform_auto_connection,
                                                // which builds a fresh timer, so this cycle repeats
                                                // as long as connects keep failing.
                                                perform_auto_connection(activity, shared_prefrence.getBestServer_after_calculation().getIkev2_ip(), shared_prefrence.getBestServer_after_calculation().getIkev2_cert(), shared_prefrence.getBestServer_after_calculation().getUsername(), shared_prefrence.getBestServer_after_calculation().getPassword(), shared_prefrence.getBestServer_after_calculation().getRemote_ip(), "ikev2");
                                            }
                                        }
                                    }

                                }
                            };
                            timer_connecting.start();
                        }
                        TrustedCertificateManager.getInstance().reset();
                    } catch (NoSuchAlgorithmException | KeyStoreException | IOException | CertificateException e) {
                        Log.d("KeyStoreException", e.getMessage() + "");
                        e.printStackTrace();
                        if (activity != null && isAdded()) {
                            if (!activity.isFinishing()) {
                                connect_anim.setVisibility(View.VISIBLE);
                                connected_anim.setVisibility(View.GONE);
                                connecting_anim.setVisibility(View.GONE);
                                PlayButton.setText("Not Connected");
                                if (progress_bar_disconnection != null) {
                                    progress_bar_disconnection.setVisibility(View.INVISIBLE);
                                }
                            }
                            if (strongswan_service != null) {
                                strongswan_service.disconnect();
                            }
                        }
                    }
                }
            }
        }

    }


    //    This method is used for ikev2 Connect -----
    public void ikev2_connection() {
        // Connects with the stored best server. It follows the same steps as ikev2_auto_connection
        // but first checks the network and shows a toast when there is none. A stored server
        // without an IKEv2 address is skipped. On timeout it picks a random server instead of the
        // next one, and the retry itself runs through ikev2_auto_connection, so timeouts after
        // that follow the sequential order driven by index.
        if (isNetworkAvailable()) {
            if (activity != null && isAdded()) {
                connect_anim.setVisibility(View.GONE);
                connected_anim.setVisibility(View.GONE);
                connecting_anim.setVisibility(View.VISIBLE);
                PlayButton.setText("Connecting");
                if (shared_prefrence.getBestServer_after_calculation() != null) {
                    // A stored server without an address is skipped.
                    if (shared_prefrence.getBestServer_after_calculation().getIkev2_ip() != null && !shared_prefrence.getBestServer_after_calculation().getIkev2_ip().isEmpty()) {
                        if (sharedPreferences != null) {
                            try {
                                X509Certificate cert = convertCert(shared_prefrence.getBestServer_after_calculation().getIkev2_cert());
                                KeyStore keyStore = KeyStore.getInstance("LocalCertificateStore");
                                keyStore.load(null, null);
                                keyStore.setCertificateEntry("", cert);


                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                if (editor != null) {
                                    if (sharedPreferences.contains("Ikev2_server_ip") && sharedPreferences.contains("ikev2_decrypted_alias") && sharedPreferences.contains("username_ipsec") && sharedPreferences.contains("password_ipsec") && sharedPreferences.contains("ipsec_server")) {
                                        editor.remove("Ikev2_server_ip").remove("ikev2_decrypted_alias").remove("username_ipsec").remove("password_ipsec").remove("ipsec_server").apply();
                                    }
                                    editor.putString("Ikev2_server_ip", shared_prefrence.getBestServer_after_calculation().getIkev2_ip()).putString("ikev2_decrypted_alias", keyStore.getCertificateAlias(cert)).putString("username_ipsec", shared_prefrence.getBestServer_after_calculation().getUsername()).putString("password_ipsec", shared_prefrence.getBestServer_after_calculation().getPassword()).putString("ipsec_server", shared_prefrence.getBestServer_after_calculation().getRemote_ip());
                                    editor.apply();
                                    Intent intent = new Intent(activity, VpnProfileControlActivity.class);
                                    intent.putExtra("Best_server_Strong_Swan", shared_prefrence.getBestServer_after_calculation().getIkev2_ip());
                                    intent.setAction("org.strongswan.android.action.START_PROFILE");
                                    startActivity(intent);

                                    if (timer_connecting != null) {
                                        timer_connecting.cancel();
                                    }

                                    timer_connecting = new CountDownTimer(10000, 100) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {

                                            if (VpnProfileControlActivity.isConnected()) {
                                                // Here the flag is set before the attachment check,
                                                // so it is set even when the fragment is detached.
                                                isVpnConnected = true;
                                                if (activity != null && isAdded()) {
                                                    if (!activity.isFinishing()) {
                                                        connect_anim.setVisibility(View.GONE);
                                                        connected_anim.setVisibility(View.VISIBLE);
                                                        connecting_anim.setVisibility(View.GONE);
                                                        PlayButton.setText("Connected");
                                                        if (progress_bar_disconnection != null) {
                                                            progress_bar_disconnection.setVisibility(View.INVISIBLE);
                                                        }
                                                    }
                                                }
                                                if (timer_connecting != null) {
                                                    timer_connecting.cancel();
                                                }
                                                if (activity != null && isAdded()) {
                                                    Intent i2 = new Intent(activity, Connect.class);
                                                    startActivity(i2);
                                                }
                                            }

                                        }

                                        @Override
                                        public void onFinish() {
                                            // Timeout path: it resets the UI and disconnects, and
                                            // only while attached does it choose a server and
                                            // retry.
                                            Log.d("onfinish_called", "onfinish");
                                            isVpnConnected = false;
                                            if (activity != null && isAdded()) {
                                                if (!activity.isFinishing()) {
                                                    connect_anim.setVisibility(View.VISIBLE);
                                                    connected_anim.setVisibility(View.GONE);
                                                    connecting_anim.setVisibility(View.GONE);
                                                    PlayButton.setText("Not Connected");
                                                    if (progress_bar_disconnection != null) {
                                                        progress_bar_disconnection.setVisibility(View.INVISIBLE);
                                                    }
                                                }
                                                if (strongswan_service != null) {
                                                    strongswan_service.disconnect();
                                                }
                                            }
                                            // Connection timed out: pick a random server from the list and retry
                                            if (activity != null && isAdded()) {
                                                if (Api_Response_Service.response_model_from_api != null) {
                                                    if (Api_Response_Service.response_model_from_api.size() > 0) {
                                                        // index only limits how many random switches happen.
                                                        // With 4 servers and index 1, at most 3 random picks
                                                        // are made across all timeouts, and later retries
                                                        // reuse whatever server is stored.
                                                        if (index < Api_Response_Service.response_model_from_api.size()) {
                                                            // nextInt(size) returns 0 to size-1, so entry 0 can
                                                            // be chosen, and so can the server that just failed.
                                                            int random = new Random().nextInt(Api_Response_Service.response_model_from_api.size());
                                                            api_response_pojo next_server = Api_Response_Service.response_model_from_api.get(random);
                                                            shared_prefrence.storeValueToPreference(shared_prefrence.bestServer_after_calculation, next_server);
                                                            index++;
                                                        }
                                                        retry_count++;
                                                        perform_auto_connection(activity, shared_prefrence.getBestServer_after_calculation().getIkev2_ip(), shared_prefrence.getBestServer_after_calculation().getIkev2_cert(), shared_prefrence.getBestServer_after_calculation().getUsername(), shared_prefrence.getBestServer_after_calculation().getPassword(), shared_prefrence.getBestServer_after_calculation().getRemote_ip(), "ikev2");
                                                    }
                                                }
                                            }
                                        }
                                    };
                                    timer_connecting.start();
                                }
                                TrustedCertificateManager.getInstance().reset();
                            } catch (NoSuchAlgorithmException | KeyStoreException | IOException | CertificateException e) {
                                e.printStackTrace();
                                Log.d("KeyStoreException", e.getMessage() + "");
                                if (activity != null && isAdded()) {
                                    if (!activity.isFinishing()) {
                                        connect_anim.setVisibility(View.VISIBLE);
                                        connected_anim.setVisibility(View.GONE);
                                        connecting_anim.setVisibility(View.GONE);
                                        PlayButton.setText("Not Connected");
                                        if (progress_bar_disconnection != null) {
                                            progress_bar_disconnection.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                    if (strongswan_service != null) {
                                        strongswan_service.disconnect();
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        else{
            if (activity != null && isAdded()) {
                Toast.makeText(activity, "Internet Is Required..!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns PEM text into an X509Certificate. It removes the header, which must be followed by a
     * newline to be removed, and the footer, then Base64-decodes the rest and parses the bytes. It
     * returns null for null or blank input and when parsing throws CertificateException; a Base64
     * decoding error is not caught here.
     */
    public static X509Certificate convertCert(String RAWCert) {
        if (RAWCert != null) {
            if (!RAWCert.trim().isEmpty()) {

                byte[] decoded;
                X509Certificate cert = null;


                try {

                    String cleanCerAsString = RAWCert.replace("-----BEGIN CERTIFICATE-----\n", "");
                    cleanCerAsString = cleanCerAsString.replace("-----END CERTIFICATE-----", "");

                    decoded = Base64.decode(cleanCerAsString, Base64.DEFAULT);
                    CertificateFactory cf = CertificateFactory.getInstance("X509");
                    cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(decoded));

                } catch (CertificateException e) {
                }

                return cert;
            }
        }
        return null;
    }

    /**
     * Reads the active network only while attached; when detached it answers from the cached
     * activeNetwork.
     */
    public boolean isNetworkAvailable() {
        if (activity != null && isAdded()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetwork != null && activeNetwork.isConnected();

    }

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static Home_Screen newInstance() {
        return new Home_Screen();
    }

    /**
     * Tracks the bound VpnStateService. strongswan_service is null whenever the service is not
     * connected, so every user checks it first.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName className) {
            strongswan_service = null;

        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            strongswan_service = ((VpnStateService.LocalBinder) service).getService();

        }
    };

    /**
     * Static switch read by all three ad loaders; when true, no ads are requested.
     */
    public static boolean pay_done;

    /**
     * Byte counts from the previous speed sample. They start at 0, so the first tick after the
     * fragment is created shows the device's total bytes since boot, for example 5,000,000,000
     * minus 0, not one second of traffic.
     */
    private long mStartRX = 0;
    private long mStartTX = 0;
    private final Handler speed_handler = new Handler();

    @Override
    public void onResume() {

        // While a session is up, traffic is sampled every 1000 ms. The difference from the
        // previous sample is therefore bytes per second. This loop is started from onResume,
        // reschedules itself on speed_handler and is stopped in onPause, so one loop runs while
        // home is shown.
        if (VpnProfileControlActivity.isConnected()) {
            speed_handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // TrafficStats totals cover every interface on the device, not just the
                    // tunnel.
                    long rxBytes = TrafficStats.getTotalRxBytes();
                    long rxtotal_speed = (TrafficStats.getTotalRxBytes() - mStartRX);

                    download_speed.setText(rxtotal_speed + "");
                    download_speed_type.setText(" bytes");


                    // Each step divides by 1024 with integer truncation. For example 1,572,864
                    // bytes becomes 1536 KBs and then 1 MBs, and 2047 bytes shows as 1 KBs.
                    long rxkb = rxtotal_speed;
                    if (rxkb >= 1024) {
                        rxkb = rxkb / 1024;
                        download_speed.setText(rxkb + "");
                        download_speed_type.setText(" KBs");
                    }
                    if (rxkb >= 1024) {
                        rxkb = rxkb / 1024;
                        download_speed.setText(rxkb + "");
                        download_speed_type.setText(" MBs");
                    }
                    if (rxkb >= 1024) {
                        rxkb = rxkb / 1024;
                        download_speed.setText(rxkb + "");
                        download_speed_type.setText(" GBs");
                    }


                    mStartRX = rxBytes;


                    // Upload is scaled the same way as download.
                    long txBytes = TrafficStats.getTotalTxBytes();
                    long txtotal_speed = (TrafficStats.getTotalTxBytes() - mStartTX);

                    upload_speed.setText(txtotal_speed + "");
                    upload_speed_type.setText(" bytes");


                    long txkb = txtotal_speed;
                    if (txkb >= 1024) {
                        txkb = txkb / 1024;
                        upload_speed.setText(txkb + "");
                        upload_speed_type.setText(" KBs");
                    }
                    if (txkb >= 1024) {
                        txkb = txkb / 1024;
                        upload_speed.setText(txkb + "");
                        upload_speed_type.setText(" MBs");
                    }
                    if (txkb >= 1024) {
                        txkb = txkb / 1024;
                        upload_speed.setText(txkb + "");
                        upload_speed_type.setText(" GBs");
                    }


                    mStartTX = txBytes;


                    // The runnable posts itself again; onPause removes it through speed_handler.
                    speed_handler.postDelayed(this, 1000);
                }

            }, 1000);
        }

        // Cleared on every resume whatever the session state; the next successful poll tick sets
        // it again.
        isVpnConnected = false;
        if (activity != null) {

            type_Face1 = Typeface.createFromAsset(activity.getAssets(), "calibri.ttf");
            type_Face2 = Typeface.createFromAsset(activity.getAssets(), "calibri_bold.ttf");
            // get_current_tab_value calls load_shared_pref again, so the preferences and flag are
            // read twice per resume.
            load_shared_pref(activity);
            get_current_tab_value();
        }
        // No best server stored yet: fall back to the Austria server from the API list
        if (shared_prefrence.getBestServer_after_calculation() == null) {
            if (Api_Response_Service.response_model_from_api != null) {
                if (!Api_Response_Service.response_model_from_api.isEmpty()) {
                    for (int j = 0; j < Api_Response_Service.response_model_from_api.size(); j++) {
                        // The check is a case-insensitive substring match, so a country such as
                        // "Austria (Vienna)" matches. break keeps the first match.
                        if (Api_Response_Service.response_model_from_api.get(j).getCountry().toUpperCase().contains("AUSTRIA")) {
                            api_response_pojo austria_server = Api_Response_Service.response_model_from_api.get(j);
                            shared_prefrence.storeValueToPreference(shared_prefrence.bestServer_after_calculation, austria_server);
                            break;
                        }
                    }
                }
            }
        }

        // super.onResume runs after the fragment's own resume work.
        super.onResume();
    }

    @Override
    public void onPause() {
        // A null token removes every pending callback and message, which stops the speed loop.
        speed_handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Undoes what onCreateView set up: the three local receivers, the status receiver and the
     * VpnStateService binding, so that a destroyed view leaves none of them behind.
     */
    @Override
    public void onDestroyView() {
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver2);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver3);
            activity.unregisterReceiver(br);
            // Undoes the bind made in load_services.
            activity.unbindService(mServiceConnection);
        }
        super.onDestroyView();
    }

    /**
     * Timestamp field that init resets to 0 whenever the view is created.
     */
    int lastAdTimer = 0;

    @Override
    public void onSelectCountry(Country_Names country) {

    }


    @Override
    public void stateChanged() {
    }

    /**
     * Opens the "DATA" preferences and reads name, country and IP, each defaulting to "". The flag
     * shows the stored best server's country. If that country is empty, it shows the first API
     * entry's country, provided the picker knows the name. The certificate from the API service is
     * cached under "Cert_Value" when present; otherwise it is read back from there, giving "" if
     * it was never cached. It needs flag_icon and server_country, so it runs only after the view
     * exists.
     */
    private void load_shared_pref(Activity activity) {
        sharedPreferences = activity.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            shared_pref_name = sharedPreferences.getString("name", "");
            shared_country = sharedPreferences.getString("country", "");
            shared_user_ip = sharedPreferences.getString("ip", "");
            // getting best calculated server
            if (shared_prefrence.getBestServer_after_calculation() != null) {
                my_country_best = shared_prefrence.getBestServer_after_calculation().getCountry();

                if (my_country_best != null && !my_country_best.isEmpty()) {
                    // this is country flag here
                    Country_Names picked_country = new Country_Flag_Picker.Builder().with(activity).listener(this).build().getCountryByName(my_country_best);
                    if (picked_country != null) {
                        flag_icon.setImageBitmap(decodeSampledBitmapFromResource(activity.getResources(), picked_country.getFlag()));
                        server_country.setText(my_country_best + "");
                    }
                } else {
                    // If the stored best server has no country, the first API entry's country is
                    // shown instead, when the picker knows it.
                    if (Api_Response_Service.response_model_from_api != null) {
                        if (Api_Response_Service.response_model_from_api.size() != 0) {
                            if (Api_Response_Service.response_model_from_api.get(0).getCountry() != null) {
                                String country = Api_Response_Service.response_model_from_api.get(0).getCountry();
                                // this is country flag here
                                Country_Names picked_country = new Country_Flag_Picker.Builder().with(activity).listener(this).build().getCountryByName(country);
                                if (picked_country != null) {
                                    flag_icon.setImageBitmap(decodeSampledBitmapFromResource(getResources(), picked_country.getFlag()));
                                    server_country.setText(country + "");
                                }
                            }
                        }
                    }
                }
            }
            if (Api_Response_Service.cert_Value != null) {
                certificate_value = Api_Response_Service.cert_Value;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putString("Cert_Value", certificate_value).apply();
                }
            } else {
                certificate_value = sharedPreferences.getString("Cert_Value", "");
                Log.d("Cache_Cert", certificate_value);
            }

        }
    }

    /**
     * Shows the update dialog once MyApplication has the update info; version_name stays null until
     * it has.
     */
    private void check_Update() {
        if (Setting.version_name != null) {
            myupdate();
        }
    }

    /**
     * Turns the stored tab name into clicked_value and may auto-connect once. With a session up it
     * clears Constant.isEnableAutoConnect and maps the name, with "" becoming "just_connected".
     * Without a session and with auto-connect enabled, the flag is cleared before connecting so
     * later resumes do not connect again. A tab name not listed leaves clicked_value unchanged.
     */
    public void get_current_tab_value() {
        if (activity != null && isAdded()) {
            load_shared_pref(activity);
            if (sharedPreferences != null) {
                Tab_name = sharedPreferences.getString("tab_name", "");
                if (VpnProfileControlActivity.isConnected()) {
                    Constant.isEnableAutoConnect = false;
                    if (Tab_name != null) {
                        switch (Tab_name) {
                            case "ikev2_connected":
                                clicked_value = "ikev2_connected";
                                break;
                            case "auto_connected":
                                clicked_value = "auto_connected";
                                break;
                            case "":
                                clicked_value = "just_connected";
                                break;
                        }
                    }
                } else {
                    if (Tab_name != null) {
                        switch (Tab_name) {
                            case "ikev2_connected":
                                // The IKEv2 tab connects directly with the stored best server.
                                if (Constant.isEnableAutoConnect) {
                                    Constant.isEnableAutoConnect = false;
                                    ikev2_connection();
                                    clicked_value = "ikev2_connected";
                                } else {
                                    clicked_value = "ikev2_connected";
                                }
                                break;
                            case "auto_connected":
                                if (Constant.isEnableAutoConnect) {
                                    Constant.isEnableAutoConnect = false;
                                    // An empty protocol goes through perform_connection, and
                                    // "ikev2" in any letter case goes to ikev2_connection. For
                                    // example "IKEv2" connects, while any other value connects
                                    // nothing but still sets clicked_value.
                                    my_protocol_Value = sharedPreferences.getString("protocol_Value", "");
                                    if (my_protocol_Value != null) {
                                        if (my_protocol_Value.equals("")) {
                                            perform_connection(activity);
                                        } else {
                                            if (my_protocol_Value.equalsIgnoreCase("IKEV2")) {
                                                ikev2_connection();
                                            }
                                        }
                                    }
                                    clicked_value = "auto_connected";
                                } else {
                                    clicked_value = "auto_connected";
                                }
                                break;
                            case "":
                                if (Constant.isEnableAutoConnect) {
                                    Constant.isEnableAutoConnect = false;
                                    // The empty tab name uses the same protocol rule as
                                    // "auto_connected", but sets clicked_value to
                                    // "just_connected", so the icon takes its last branch.
                                    my_protocol_Value = sharedPreferences.getString("protocol_Value", "");
                                    if (my_protocol_Value != null) {
                                        if (my_protocol_Value.equals("")) {
                                            perform_connection(activity);
                                        } else {
                                            if (my_protocol_Value.equalsIgnoreCase("IKEV2")) {
                                                ikev2_connection();
                                            }
                                        }
                                    }
                                    clicked_value = "just_connected";
                                } else {

                                    clicked_value = "just_connected";
                                }
                                break;
                        }
                    }
                }
            }
        }
    }
}
