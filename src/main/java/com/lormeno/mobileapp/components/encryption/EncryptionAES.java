/*
 * Encrypts and decrypts strings with an AES key that is kept as a Base64 string. The key either
 * comes from the constructor or is generated on the first encrypt call. Decrypt only works after a
 * key exists, so with the no-argument constructor, encrypt must run first on the same instance.
 */
package com.lormeno.mobileapp.components.encryption;

import android.text.TextUtils;
import android.util.Base64;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionAES {
    private static final String ALGORITHM_AES = "AES";
    private static final int ENCRYPTION_KEY_SIZE = 128;

    private Cipher mCipher;
    /**
     * Base64 form of the raw AES key bytes. It is null until set by the constructor or by the
     * first encrypt call.
     */
    private String mEncryptSeed;

    public EncryptionAES() {
    }

    public EncryptionAES(String encryptSeed) {
        mEncryptSeed = encryptSeed;
    }

    public String encrypt(final String originalText) {
        if(!TextUtils.isEmpty(originalText)) {
            final byte[] originalTextBytes = originalText.getBytes();

            try {
                final byte[] secretKeyEncoded;
                // With no key yet, a fresh 128-bit key is generated here, so each new seedless
                // instance encrypts with a different key.
                if(TextUtils.isEmpty(mEncryptSeed)) {
                    final KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM_AES);
                    keyGenerator.init(ENCRYPTION_KEY_SIZE);

                    final SecretKey secretKey = keyGenerator.generateKey();
                    secretKeyEncoded = secretKey.getEncoded();

                    // The new key is saved so that later encrypt and decrypt calls on this
                    // instance use the same key.
                    mEncryptSeed = Base64.encodeToString(secretKeyEncoded, Base64.DEFAULT);
                } else {
                    secretKeyEncoded = Base64.decode(mEncryptSeed.getBytes(), Base64.DEFAULT);
                }

                final SecretKeySpec secretKeySpec = new SecretKeySpec(secretKeyEncoded, ALGORITHM_AES);

                mCipher = Cipher.getInstance(ALGORITHM_AES);
                mCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

                // Cipher bytes are returned as Base64 text. On any failure the exception is logged
                // and null is returned, just as for empty input.
                return Base64.encodeToString(mCipher.doFinal(originalTextBytes), Base64.DEFAULT);
            } catch(final Exception ex) {
                DebugLog.ex(ex);
            }
        }

        return null;
    }

    public String decrypt(String encryptedText) {
        String decryptedText = null;

        try {
            // Needs mEncryptSeed to be set. Otherwise this throws, the catch logs it, and null is
            // returned.
            final byte[] secretKeyDecoded = Base64.decode(mEncryptSeed.getBytes(), Base64.DEFAULT);
            final Key key = new SecretKeySpec(secretKeyDecoded, ALGORITHM_AES);

            mCipher = Cipher.getInstance(ALGORITHM_AES);
            mCipher.init(Cipher.DECRYPT_MODE, key);

            final byte[] decodedBytes = Base64.decode(encryptedText, Base64.DEFAULT);
            final byte[] decodedBytesFinal = mCipher.doFinal((decodedBytes));
            // Uses the platform default charset, matching getBytes() in encrypt, so a round trip
            // gives back the original text.
            decryptedText = new String(decodedBytesFinal);
        } catch(final Exception ex) {
            DebugLog.ex(ex);
        }

        return decryptedText;
    }
}
