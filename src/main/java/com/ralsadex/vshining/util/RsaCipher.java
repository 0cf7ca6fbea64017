/*
 * Encrypts bytes with a fixed RSA public key stored as Base64 X.509 text. encrypt parses the key
 * on first use through initPublicKey and caches it in the static publicKey. It throws
 * IllegalStateException if the key still can't be built, and it prints the stack trace and returns
 * null when encryption fails.
 */
package com.ralsadex.vshining.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {

    private static final byte[] MASK_1 = new byte[]{ 0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    };

    private static final byte[] MASK_2 = new byte[]{ 0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    };

    /**
     * Cached after the first successful parse. It stays null when parsing fails, so each later
     * encrypt tries to parse again.
     */
    static PublicKey publicKey = null;

    private static boolean initPublicKey() {
        boolean ret = false;
        try {
            String encodedKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDLZHQn5vl6TRT55OdRHQTi+qKdjP/wH3K9Dr8kPefdin1Yx+tyhhtSaJrOQLkV6Ky8s/2ctJaFQJGcgCwkOmUfDBNrAhXB0/7LJyBY6jUPb7ygbKc8wP27g4BZFCtK105svTIoOhlcJBahfPKcTbqZaSnhF2tVL2xtep0U4V/wOwIDAQAB";
            byte[] keyBytes = Base64.decode(encodedKey, Base64.DEFAULT);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            // Set only after generatePublic succeeds; any parse failure leaves publicKey null and
            // returns false.
            ret = true;
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static byte[] encrypt(byte[] data) {
        if(publicKey == null){
            initPublicKey();
        }
        if (publicKey == null) {
            throw new IllegalStateException();
        }
        try {
            // "RSA" alone uses the provider's default mode and padding. Data too long for one RSA
            // block fails with IllegalBlockSizeException, and null is returned.
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
