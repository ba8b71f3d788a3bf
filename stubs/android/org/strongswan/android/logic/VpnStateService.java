/*
 * Stand-in for strongSwan's VpnStateService, a bound service holding the connection state and its
 * listeners. connect hands the profile to CharonVpnService, which sets the state it reaches; no
 * tunnel is made here.
 */
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class VpnStateService extends Service {
    public enum State { DISABLED, CONNECTING, CONNECTED }

    public enum ErrorState { NO_ERROR, UNREACHABLE, PEER_AUTH_FAILED }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final List<VpnStateListener> mListeners = new ArrayList<>();
    private State mState = State.DISABLED;
    private ErrorState mError = ErrorState.NO_ERROR;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void registerListener(VpnStateListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    public State getState() {
        return mState;
    }

    public ErrorState getErrorState() {
        return mError;
    }

    /**
     * The profile holds "gateway", "certificate" (the CA certificate's alias), "username",
     * "password", "remote_id" and, as the user chose, "selected_apps" (the only apps that go
     * through the VPN) and "excluded_app".
     */
    public void connect(Bundle profile) {
        setState(State.CONNECTING, ErrorState.NO_ERROR);
        startService(new Intent(this, CharonVpnService.class).putExtras(profile));
    }

    /**
     * Here disconnect only resets the state and tells listeners; strongSwan's also has
     * CharonVpnService tear the tunnel down.
     */
    public void disconnect() {
        setState(State.DISABLED, ErrorState.NO_ERROR);
    }

    void setState(State state, ErrorState error) {
        mState = state;
        mError = error;
        for (VpnStateListener listener : new ArrayList<>(mListeners)) {
            listener.stateChanged();
        }
    }
}
