/*
 * Stand-in for strongSwan's application class; the VPN engine can't run here. It gives the
 * application context and, at start, makes the "LocalCertificateStore" KeyStore type available.
 */
package org.strongswan.android.logic;

import android.app.Application;
import android.content.Context;

import java.security.Security;

public class StrongSwanApplication extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        Security.addProvider(new LocalCertificateStore.Provider());
    }

    public static Context getContext() {
        return mContext;
    }
}
