/*
 * Stand-in for strongSwan's TrustedCertificateManager. CharonVpnService here reads the CA
 * certificates from LocalCertificateStore each time, so reset has no cache to drop.
 */
package org.strongswan.android.logic;

public class TrustedCertificateManager {
    private static final TrustedCertificateManager INSTANCE = new TrustedCertificateManager();

    public static TrustedCertificateManager getInstance() {
        return INSTANCE;
    }

    public TrustedCertificateManager reset() {
        return this;
    }
}
