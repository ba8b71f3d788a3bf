/*
 * Stand-in for strongSwan's local certificate store, the KeyStore type "LocalCertificateStore":
 * it keeps CA certificates in memory for the process, each under the alias "local:" and the SHA-1
 * of its encoding; the alias given to setCertificateEntry is not used. It holds no keys.
 */
package org.strongswan.android.logic;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class LocalCertificateStore extends KeyStoreSpi {
    /**
     * Static, so entries are shared by every instance and last only as long as the test process;
     * strongSwan's store keeps them as files of the app instead.
     */
    private static final Map<String, Certificate> certificates = Collections.synchronizedMap(new HashMap<>());

    public static class Provider extends java.security.Provider {
        public Provider() {
            super("LocalCertificateStore", "1.0", "strongSwan local certificate store stand-in");
            put("KeyStore.LocalCertificateStore", LocalCertificateStore.class.getName());
        }
    }

    private static String alias(Certificate cert) throws CertificateEncodingException, NoSuchAlgorithmException {
        StringBuilder alias = new StringBuilder("local:");
        for (byte b : MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())) {
            alias.append(String.format("%02x", b));
        }
        return alias.toString();
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        if (cert != null) {
            try {
                certificates.put(alias(cert), cert);
            } catch (CertificateEncodingException | NoSuchAlgorithmException e) {
                throw new KeyStoreException(e);
            }
        }
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        try {
            return cert != null && certificates.containsKey(alias(cert)) ? alias(cert) : null;
        } catch (CertificateEncodingException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return certificates.get(alias);
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return certificates.containsKey(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return certificates.containsKey(alias);
    }

    @Override
    public void engineDeleteEntry(String alias) {
        certificates.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(new ArrayList<>(certificates.keySet()));
    }

    @Override
    public int engineSize() {
        return certificates.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return false;
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        return null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return null;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("only CA certificates are stored");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("only CA certificates are stored");
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }
}
