package com.fr.privilege.filter.core;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA helpers for digitally signed report links: builds the public key, verifies
 * (SHA1withRSA), and turns hexadecimal signatures into bytes.
 */
public final class RSAUtils {

    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private RSAUtils() {
    }

    /**
     * @param modulus  the key's modulus
     * @param exponent the key's public exponent
     * @return the RSA public key
     * @throws Exception if the numbers don't make an RSA key
     */
    public static PublicKey generateRSAPublicKey(BigInteger modulus, BigInteger exponent) throws Exception {
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new RSAPublicKeySpec(modulus, exponent));
    }

    /**
     * @param message   the signed text
     * @param signature the signature to check
     * @param key       the signer's public key
     * @return whether the signature was made on the message with the matching private key
     * @throws Exception if the key can't verify
     */
    public static boolean verify(byte[] message, byte[] signature, PublicKey key) throws Exception {
        // A new Signature on each call. A Signature object keeps state between initVerify, update
        // and verify, so concurrent callers can't share one.
        Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
        verifier.initVerify(key);
        verifier.update(message);
        return verifier.verify(signature);
    }

    /**
     * @param hex hexadecimal digits, two per byte (either case)
     * @return the bytes, or an empty array for null or odd-length or non-hexadecimal text
     */
    public static byte[] hexStringToBytes(String hex) {
        // An odd length can't be split into byte pairs. Callers get an empty array, not an
        // exception, for malformed text.
        if (hex == null || hex.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit returns -1 for a character that isn't a hexadecimal digit, which is
            // checked below.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return new byte[0];
            }
            // Example: "7f" gives high 7 and low 15, so (7 << 4) | 15 = 127. "ff" gives 255, which
            // the cast stores as -1.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
