/*
 * Stand-in for strongSwan's CharonVpnService; the engine and its tunnel device can't run here. A
 * profile reaches CONNECTED when it has a gateway and its CA certificate alias is found in
 * LocalCertificateStore, an error state otherwise; DISCONNECT_ACTION brings it down. It reports to
 * the VpnStateService it binds.
 */
package org.strongswan.android.logic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.IBinder;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

public class CharonVpnService extends VpnService {
    public static final String DISCONNECT_ACTION = "org.strongswan.android.CharonVpnService.DISCONNECT";
    private VpnStateService mService;
    private Intent mPending;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder) service).getService();
            if (mPending != null) {
                handle(mPending);
                mPending = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, VpnStateService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (mService != null) {
                handle(intent);
            } else {
                mPending = intent;
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Sets the state at once from the intent alone; strongSwan's service instead hands the profile
     * to its charon daemon, and states follow from the IKE exchange.
     */
    private void handle(Intent intent) {
        if (DISCONNECT_ACTION.equals(intent.getAction())) {
            mService.disconnect();
            stopSelf();
            return;
        }
        String gateway = intent.getStringExtra("gateway");
        if (gateway == null || gateway.isEmpty()) {
            mService.setState(VpnStateService.State.DISABLED, VpnStateService.ErrorState.UNREACHABLE);
            return;
        }
        boolean trusted = false;
        try {
            KeyStore store = KeyStore.getInstance("LocalCertificateStore");
            store.load(null, null);
            String alias = intent.getStringExtra("certificate");
            trusted = alias != null && store.containsAlias(alias);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        if (trusted) {
            // No tunnel interface is built here; only the reported state changes.
            mService.setState(VpnStateService.State.CONNECTED, VpnStateService.ErrorState.NO_ERROR);
        } else {
            mService.setState(VpnStateService.State.DISABLED, VpnStateService.ErrorState.PEER_AUTH_FAILED);
        }
    }

    @Override
    public void onDestroy() {
        unbindService(mServiceConnection);
        super.onDestroy();
    }
}
