package com.zalvidor.wave512.thinclient.data;

import android.util.Log;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides encryption and decryption methods.
 */
public class WSDKCrypto {

  private static final String TAG = WtcLog.TAG(WSDKCrypto.class);

  private static final String HEX = "0123456789ABCDEF";
  private static byte[] mRawKey = null;

  private static void generateRawKey() {
    //if raw key is already defined then simply return current encoded key
    if (mRawKey != null) {
      return;
    }

    try {
      // Value to be used to salt and hash value for AESKey
      String password = "<KEY_PASSPHRASE>";
      String saltString = "<KEY_PASSPHRASE>";
      byte[] salt = saltString.getBytes();

      // hash the value
      //noinspection SpellCheckingInspection
      SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
      KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
      SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);

      // get the raw format of the key
      mRawKey = secretKey.getEncoded();

    } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
      WtcLog.debug(TAG, "generateRawKey() - " + Log.getStackTraceString(e));
    }
  }

  /**
   * Encrypt and return cleartext passed in.
   *
   * @param cleartext data to encrypt
   * @return encrypted data or empty string if failed.
   */
  public static String encrypt(String cleartext) {
    String result = "";

    try {
      generateRawKey();
      result = toHex(encrypt(mRawKey, cleartext.getBytes()));

    } catch (NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException |
        InvalidKeyException | NoSuchPaddingException e) {
      WtcLog.debug(TAG, "encrypt() - " + Log.getStackTraceString(e));
    }

    return result;
  }

  /**
   * The decrypt() method decrypts and returns the encrypted data passed in.
   *
   * @param encrypted data to decrypt
   * @return decrypted data or empty string if failed
   */
  public static String decrypt(String encrypted) {
    String result = "";

    try {
      generateRawKey();
      result = new String(decrypt(mRawKey, toByte(encrypted)));

    } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException |
        InvalidKeyException | IllegalBlockSizeException e) {
      WtcLog.debug(TAG, "decrypt() - " + Log.getStackTraceString(e));
    }

    return result;
  }

  private static byte[] encrypt(byte[] raw, byte[] clear) throws NoSuchPaddingException,
      NoSuchAlgorithmException, InvalidKeyException, BadPaddingException,
      IllegalBlockSizeException {

    Cipher cipher = Cipher.getInstance("AES");
    SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

    // return encrypted data
    return cipher.doFinal(clear);
  }

  private static byte[] decrypt(byte[] raw, byte[] encrypted) throws NoSuchPaddingException,
      NoSuchAlgorithmException, InvalidKeyException, BadPaddingException,
      IllegalBlockSizeException {

    Cipher cipher = Cipher.getInstance("AES");
    SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
    cipher.init(Cipher.DECRYPT_MODE, skeySpec);

    // return decrypted data
    return cipher.doFinal(encrypted);
  }

  private static byte[] toByte(String hexString) {
    int len = hexString.length()/2;
    byte[] result = new byte[len];
    for (int i = 0; i < len; i++) {
      result[i] = Integer.valueOf(hexString.substring(2*i, 2*i + 2),16).byteValue();
    }
    return result;
  }

  private static String toHex(byte[] buf) {
    if (buf == null) {
      return "";
    }

    StringBuffer result = new StringBuffer(2 * buf.length);
    for (byte b : buf) {
      appendHex(result, b);
    }

    return result.toString();
  }

  private static void appendHex(StringBuffer sb, byte b) {
    sb.append(HEX.charAt((b >> 4) & 0x0F)).append(HEX.charAt(b & 0x0F));
  }
}
