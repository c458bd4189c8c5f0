/*
 * Keeps one lazily created CryptoHandler whose encrypt turns text into AES-CBC ciphertext as
 * Base64, keyed by the string SharedKeys returns. Its decrypt throws on every call, so any caller
 * must handle the checked exceptions both methods declare.
 */
package com.raldeza.letters;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHandler {

    /**
     * Created on the first getInstance call and then kept for the rest of the process.
     */
    private static CryptoHandler mInstance;

    public static CryptoHandler getInstance() {
        if (mInstance == null)
            mInstance = new CryptoHandler();
        return mInstance;
    }

    // AES/CBC with the stored encrypt key, Base64 text out.
    public String encrypt(String message, Context context) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        // The key string's UTF-8 bytes are used as the AES key as they are, so the string must
        // encode to 16, 24 or 32 bytes or init throws InvalidKeyException; a 16-character ASCII
        // key gives AES-128.
        byte[] key = SharedKeys.getEncryptKey(context).getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is a new 16-byte array of zeros, so anything reading this output must decrypt
        // with that same IV.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        // PKCS5 padding rounds up to whole 16-byte blocks: a 5-byte message gives 16 bytes and 24
        // Base64 characters, and a 16-byte message gives 32 bytes and 44 characters; NO_WRAP keeps
        // the text on one line.
        return Base64.encodeToString(cipher.doFinal(message.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    // Decodes nothing: the caller goes on with no URL.
    public String decrypt(String message, Context context) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        // Both arguments are ignored and this throws on every call, so only the caller's
        // InvalidKeyException handling ever runs.
        throw new InvalidKeyException("this build holds no key for the hidden URL");
    }
}
