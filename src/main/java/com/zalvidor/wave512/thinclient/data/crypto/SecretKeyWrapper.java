/*
 * Keeps an RSA key pair in the Android Keystore and uses it to wrap and unwrap AES keys. The
 * constructor loads the keystore, creates the pair under the alias when the alias or its
 * certificate chain is missing, and then reads the pair back. wrap and unwrap share one cipher,
 * each re-initialising it with the matching half of the pair. A key can only be unwrapped with the
 * same alias it was wrapped under.
 */
package com.zalvidor.wave512.thinclient.data.crypto;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

/**
 * Simple wrapper for generating a key pair in the Android Keystore, and using it to wrap and unwrap secret keys
 */
class SecretKeyWrapper {

    private final Cipher cipher;
    private final KeyPair keyPair;

    /**
     * Loads the key pair stored under the given alias, generating it first if it is missing.
     *
     * @throws GeneralSecurityException if the keystore entry cannot be read
     */
    SecretKeyWrapper(Context context, String ALIAS) throws GeneralSecurityException, IOException {
        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        KeyStore ks = CustomKeyStore.getInstance("AndroidKeyStore");
        // The keystore must be loaded before any lookup; AndroidKeyStore takes no input stream.
        ks.load(null);

        boolean isAliasInKeyStore = ks.containsAlias(ALIAS);
        boolean hasCertificateChain = (ks.getCertificateChain(ALIAS) != null);
        // A new pair replaces whatever is under the alias, so AES keys wrapped with the old public
        // key can no longer be unwrapped.
        if (!isAliasInKeyStore || !hasCertificateChain) {
            Log.i("Generating a new key pair. Existing alias: " + isAliasInKeyStore + ", existing certificate chain: " + hasCertificateChain);
            generateKeyPair(context, ALIAS);
        }

        KeyStore.PrivateKeyEntry privateKeyEntry;
        try {
            // No password protects these entries, hence null; the cast assumes the alias holds a
            // private key entry.
            privateKeyEntry = (KeyStore.PrivateKeyEntry) CustomKeyStore.getEntry(ks, ALIAS, null);

        } catch (NullPointerException e) {
            Log.e(e, "Failed to get KeyStore entry");

            // Runtime failures are turned into GeneralSecurityException so callers handle one
            // checked type.
            throw new GeneralSecurityException(e);

        } catch (RuntimeException e) {
            Log.e(e, "Failed to get KeyStore entry");

            throw new GeneralSecurityException(e);
        }

        // The public key comes from the self-signed certificate stored with the entry.
        PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();
        PrivateKey privateKey = privateKeyEntry.getPrivateKey();

        keyPair = new KeyPair(publicKey, privateKey);
    }

    private void generateKeyPair(Context context, String ALIAS) throws GeneralSecurityException {

        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        end.add(Calendar.YEAR, 100);

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(ALIAS)
                .setSubject(new X500Principal("CN=" + ALIAS))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        generator.initialize(spec);
        // The returned pair is not kept; the generator stores it under the alias, and the
        // constructor reads it back.
        generator.generateKeyPair();
    }

    byte[] wrap(SecretKey key) throws GeneralSecurityException {
        cipher.init(Cipher.WRAP_MODE, keyPair.getPublic());
        return cipher.wrap(key);
    }

    SecretKey unwrap(byte[] data) throws GeneralSecurityException {
        cipher.init(Cipher.UNWRAP_MODE, keyPair.getPrivate());
        // Input must come from wrap with the same pair; the result is rebuilt as an AES key.
        return (SecretKey) cipher.unwrap(data, "AES", Cipher.SECRET_KEY);
    }
}
