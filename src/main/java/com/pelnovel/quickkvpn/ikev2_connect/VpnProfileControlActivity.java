/*
 * Binding starts in onCreate, and everything else waits for onServiceConnected. With the
 * START_PROFILE action, start_profile reads the "DATA" keys into a Bundle and then either asks the
 * system for VPN consent or connects directly. Granted consent leads to connect_profile, and any
 * other result finishes without connecting. Any other action finishes at once.
 */
package com.pelnovel.quickkvpn.ikev2_connect;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnovel.quickkvpn.fragment.Home_Screen;

import java.util.ArrayList;
import java.util.HashSet;

import org.strongswan.android.logic.VpnStateService;

/**
 * Starts the profile Home_Screen saved: on START_PROFILE it binds VpnStateService, builds the
 * profile from the "DATA" preferences and the proxy apps choice, asks VpnService.prepare, hands the
 * profile over and finishes. mService stays set after it finishes, for isConnected().
 */
public class VpnProfileControlActivity extends AppCompatActivity {
    public static final String START_PROFILE = "org.strongswan.android.action.START_PROFILE";
    /**
     * Request code that onActivityResult matches to recognise the consent answer.
     */
    private static final int PREPARE_VPN_SERVICE = 0;
    /**
     * Shared static: isConnected reads it from anywhere, and only onServiceDisconnected sets it
     * back to null.
     */
    public static VpnStateService mService;
    /**
     * Filled in start_profile and read in connect_profile, which may run only later, after the
     * consent result arrives.
     */
    private Bundle profile;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder) service).getService();
            if (START_PROFILE.equals(getIntent().getAction())) {
                start_profile();
            } else {
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    public static boolean isConnected() {
        // False until a bind has completed, and again after onServiceDisconnected.
        return mService != null && mService.getState() == VpnStateService.State.CONNECTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, VpnStateService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    private void start_profile() {
        SharedPreferences data = getSharedPreferences("DATA", MODE_PRIVATE);
        profile = new Bundle();
        // Missing keys go in as null values; the bundle is passed on unchanged.
        profile.putString("gateway", data.getString("Ikev2_server_ip", null));
        profile.putString("certificate", data.getString("ikev2_decrypted_alias", null));
        profile.putString("username", data.getString("username_ipsec", null));
        profile.putString("password", data.getString("password_ipsec", null));
        profile.putString("remote_id", data.getString("ipsec_server", null));
        // Only the ticked apps go through the VPN, unless every app does.
        if (!data.getBoolean(Home_Screen.PREF_ENABLED_ALL, true)) {
            // When the all-apps switch is off, an empty ticked set still produces a list here, an
            // empty one.
            profile.putStringArrayList("selected_apps", new ArrayList<>(data.getStringSet(Home_Screen.TICKED_APP_PACKAGES, new HashSet<>())));
        }
        if (data.getBoolean(Home_Screen.PREF_EXCLUDE_THIS_APP, false)) {
            profile.putString("excluded_app", getPackageName());
        }
        // prepare returns null when consent was already given, so the profile connects without a
        // dialog.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            startActivityForResult(intent, PREPARE_VPN_SERVICE);
        } else {
            connect_profile();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the consent dialog gives RESULT_CANCELED, which ends the activity with
        // nothing connected.
        if (requestCode == PREPARE_VPN_SERVICE && resultCode == RESULT_OK) {
            connect_profile();
        } else {
            finish();
        }
    }

    private void connect_profile() {
        // Only reached after onServiceConnected has set mService.
        mService.connect(profile);
        finish();
    }

    @Override
    protected void onDestroy() {
        unbindService(mServiceConnection);
        super.onDestroy();
    }
}
