/*
 * Encrypts and decrypts strings with AES-CTR and HMAC-SHA256 in encrypt-then-MAC form, keyed from
 * a master AES key held wrapped by the Android Keystore RSA pair. generateKey makes and wraps a
 * random master key and returns it as Base64; the constructor takes that string back, unwraps it
 * and derives separate data and MAC keys, after which encrypt and decrypt share one cipher and one
 * Mac. decryptLegacy is a separate static path for hex strings, using a PBKDF2 key cached in a
 * static field. The nested factory exposes construction and key generation through CryptoFactory.
 */
package com.zalvidor.wave512.thinclient.data.crypto;

import android.content.Context;
import android.util.Base64;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.DigestException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class WSDKCrypto implements Crypto {

    /**
     * 16 bytes: the AES-128 data key length, also used as the IV length, which matches the AES
     * block size.
     */
    private final static int DATA_KEY_LENGTH = 16;
    /**
     * 32 bytes: the HMAC-SHA256 key length, also used as the tag length, since HMAC-SHA256 output
     * is 32 bytes.
     */
    private final static int MAC_KEY_LENGTH = 32;

    private static final byte[] BLOB_DATA = "DATA".getBytes(StandardCharsets.UTF_8);
    private static final byte[] BLOB_MAC = "MAC".getBytes(StandardCharsets.UTF_8);

    private final SecureRandom random = new SecureRandom();
    /**
     * Cipher and Mac hold per-call state, which is why encrypt and decrypt are synchronized.
     */
    private final Cipher cipher;
    private final Mac mac;
    private final SecretKey dataKey;
    /**
     * Static, so once derivation succeeds the key is reused by every later call in the process.
     */
    private static byte[] legacyDecryptionKey;



    WSDKCrypto(Context context, String base64WrappedKey) throws GeneralSecurityException, IOException {
        cipher = Cipher.getInstance("AES/CTR/NoPadding");
        mac = Mac.getInstance("HmacSHA256");
        SecretKey masterKey;
        byte[] b64MasterKey = Base64.decode(base64WrappedKey, 0);
        SecretKeyWrapper keyWrapper = new SecretKeyWrapper(context, "WAVEKey");

        // Only a key wrapped by generateKey with the pair now under "WAVEKey" can be unwrapped
        // here.
        masterKey = keyWrapper.unwrap(b64MasterKey);

        // Derive a key for encrypting and a key for MACing by HMACing well-known constants with the master key
        Mac kdf = Mac.getInstance("HmacSHA256");
        kdf.init(masterKey);

        byte[] derivedDataKeyBytes = new byte[DATA_KEY_LENGTH];
        byte[] derivedMacKeyBytes = new byte[MAC_KEY_LENGTH];

        // HMAC-SHA256 gives 32 bytes; the data key keeps only the first 16, while the MAC key
        // takes all 32.
        System.arraycopy(kdf.doFinal(BLOB_DATA), 0, derivedDataKeyBytes, 0, DATA_KEY_LENGTH);
        System.arraycopy(kdf.doFinal(BLOB_MAC), 0, derivedMacKeyBytes, 0, MAC_KEY_LENGTH);

        dataKey = new SecretKeySpec(derivedDataKeyBytes, "AES");
        SecretKey macKey = new SecretKeySpec(derivedMacKeyBytes, "HmacSHA256");

        if(dataKey.getEncoded().length != DATA_KEY_LENGTH) throw new GeneralSecurityException("Expected data key length " + DATA_KEY_LENGTH);
        if(macKey.getEncoded().length != MAC_KEY_LENGTH) throw new GeneralSecurityException("Expected MAC key length " + MAC_KEY_LENGTH);

        // The Mac stays keyed for the object's life; each doFinal resets it, so every encrypt or
        // decrypt starts clean.
        mac.init(macKey);
    }


    /**
     * Encrypt with encrypt-then-MAC, using the derived data key and MAC key.
     * Output layout: MAC (32 bytes) | IV (16 bytes) | ciphertext
     */
    @Override
    public synchronized String encrypt(String data) throws GeneralSecurityException {
        byte[] dataBytes;

        try {
            dataBytes = data.getBytes(StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            dataBytes = data.getBytes();
        }

        byte[] iv = new byte[DATA_KEY_LENGTH];
        // A fresh random IV per message; CTR mode must not reuse an IV under the same key.
        random.nextBytes(iv);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, dataKey, ivSpec);
        byte[] encryptedBytes = cipher.doFinal(dataBytes);

        // Generate MAC
        byte[] allData = new byte[MAC_KEY_LENGTH + DATA_KEY_LENGTH + encryptedBytes.length];
        // Bytes 0-31 are reserved for the tag, the IV goes at 32-47 and ciphertext from 48.
        // Example: "hello" is 5 UTF-8 bytes, CTR adds no padding, so allData is 32+16+5 = 53
        // bytes.
        System.arraycopy(iv, 0, allData, MAC_KEY_LENGTH, DATA_KEY_LENGTH);
        System.arraycopy(encryptedBytes, 0, allData, MAC_KEY_LENGTH + DATA_KEY_LENGTH, encryptedBytes.length);

        // MAC over IV and ciphertext, written to the first 32 bytes
        mac.update(allData, MAC_KEY_LENGTH, encryptedBytes.length + DATA_KEY_LENGTH);
        // Writes the 32-byte tag into the reserved start of allData and resets the Mac.
        mac.doFinal(allData, 0);

        return Base64.encodeToString(allData, 0);
    }

    /**
     * Decrypt with encrypt-then-MAC, using the derived data key and MAC key
     */
    @Override
    public synchronized String decrypt(String b64DataAndIv) throws GeneralSecurityException {
        // This local shadows the mac field, which is reached as this.mac below.
        byte[] mac = new byte[MAC_KEY_LENGTH];
        byte[] iv = new byte[DATA_KEY_LENGTH];

        byte[] encryptedBytes = Base64.decode(b64DataAndIv, 0);

        // The smallest valid message is 48 bytes, a tag and IV with empty ciphertext, which
        // decrypts to "".
        if (encryptedBytes.length < (iv.length + mac.length)) {
            throw new GeneralSecurityException("Base64(data) length too small: " + encryptedBytes.length + ". Data corrupted?");
        }

        System.arraycopy(encryptedBytes, 0, mac, 0, MAC_KEY_LENGTH);
        System.arraycopy(encryptedBytes, MAC_KEY_LENGTH, iv, 0, DATA_KEY_LENGTH);

        // Example: a 53-byte message leaves a 5-byte payload.
        final int payloadLength = encryptedBytes.length - MAC_KEY_LENGTH - DATA_KEY_LENGTH;

        byte[] payload;

        try {
            // Include Init Vector in hash
            this.mac.update(encryptedBytes, MAC_KEY_LENGTH, encryptedBytes.length - MAC_KEY_LENGTH);
            // Covers IV and ciphertext, the same range encrypt authenticated, so a change to
            // either fails the comparison before any decryption runs.
            byte[] calculatedHmac = this.mac.doFinal();

            if (!Arrays.equals(calculatedHmac, mac)) {
                throw new DigestException("MAC mismatch. Given: " + Arrays.toString(mac));
            }

            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, dataKey, ivSpec);
            payload = cipher.doFinal(encryptedBytes, MAC_KEY_LENGTH + DATA_KEY_LENGTH, payloadLength);

        } catch (ArrayIndexOutOfBoundsException e) {
            // Rethrown with the input sizes to help diagnosis.
            throw new GeneralSecurityException("Failed to decrypt. data.length: " + b64DataAndIv.length() + ", encodedBytes.length: " + (encryptedBytes.length), e);
        }

        return new String(payload, StandardCharsets.UTF_8);
    }

    /**
     * Returns the Base64 wrapped master key that the constructor and WSDKCryptoFactory.getCrypto
     * take as input; the keystore pair is created here if missing.
     */
    static String generateKey(Context context) throws GeneralSecurityException, IOException {
        SecretKeyWrapper keyWrapper = new SecretKeyWrapper(context, "WAVEKey");

        byte[] dataKeyBytes = new byte[DATA_KEY_LENGTH];
        SecureRandom random = new SecureRandom();

        // The master key is 16 random bytes, an AES-128 key.
        random.nextBytes(dataKeyBytes);

        SecretKey secretKey = new SecretKeySpec(dataKeyBytes, "AES");
        SecretKey wrapped = secretKey;

        byte[] encryptedWrapped = keyWrapper.wrap(wrapped);
        final String base64EncodedWrappedSeed = Base64.encodeToString(encryptedWrapped, 0);

        return base64EncodedWrappedSeed;
    }

    /**
     * @param encrypted_legacy
     *            hex string to decrypt
     * @return decrypted value or empty string
     */
    public static String decryptLegacy(String encrypted_legacy) {
        try {
            // Derives and caches the legacy key on first use; if that fails the key stays null and
            // "" is returned.
            generateLegacyDecryptionKey();
            if (legacyDecryptionKey != null) {
                byte[] enc = toByte(encrypted_legacy);
                byte[] legacy_data = decryptLegacy(legacyDecryptionKey, enc);
                // Decoded with the platform default charset, unlike the UTF-8 used by decrypt.
                return new String(legacy_data);
            }
        }catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | InvalidKeyException | IllegalBlockSizeException  e) {
            // These crypto failures, such as a wrong key or bad padding, are only logged, and ""
            // is returned.
            Log.d("decryptLegacy() - " + android.util.Log.getStackTraceString(e));
        }

        return "";
    }

    /**
     * Create the key for the Legacy decryption algorithm
     */
    private static void generateLegacyDecryptionKey() {
        if(legacyDecryptionKey == null) {
            try {
                final int iterations = 10000;
                final String key = "LEGACY_KEY_PLACEHOLDER";

                SecretKeyFactory factory;
                factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

                // 10000 rounds of PBKDF2-HMAC-SHA1 yield a 256-bit key, so legacyDecryptionKey is
                // 32 bytes and the cipher runs as AES-256.
                KeySpec spec = new PBEKeySpec(key.toCharArray(), key.getBytes(), iterations, 256);

                SecretKey tmp = factory.generateSecret(spec);
                legacyDecryptionKey = tmp.getEncoded();
            } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                Log.d("generateLegacyDecryptionKey() - " + android.util.Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Convert a hex string to bytes
     */
    private static byte[] toByte(String hexString) {
        // Two hex digits per byte; e.g. "0aff" gives {0x0a, (byte) 0xff}, and an odd trailing
        // character is ignored.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    /**
     * Decrypt data with the Legacy AES algorithm
     */
    private static byte[] decryptLegacy(byte[] raw, byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher tryC = Cipher.getInstance("AES");
        tryC.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"));
        return tryC.doFinal(data);
    }

    // ==============================================================================================
    // Factory methods
    // ==============================================================================================

    public static class WSDKCryptoFactory implements CryptoFactory {

        /**
         * Shared stateless factory; each getCrypto call builds a new WSDKCrypto, repeating the
         * unwrap and key derivation.
         */
        public static final CryptoFactory INSTANCE = new WSDKCryptoFactory();

        @Override
        public WSDKCrypto getCrypto(Context context, String base64WrappedKey) throws GeneralSecurityException, IOException {
            return new WSDKCrypto(context, base64WrappedKey);
        }

        @Override
        public String generateKey(Context context) throws GeneralSecurityException, IOException {
            return WSDKCrypto.generateKey(context);
        }
    }
}
