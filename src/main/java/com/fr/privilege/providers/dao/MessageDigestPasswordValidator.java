/*
 * Turns a password into a lower-case hex string of its UTF-8 digest, using an algorithm name that
 * starts as MD5 and that readXML and writeXML load and save as an attribute. toJSONObject always
 * writes the same fixed encrypt value and an empty myencrypt, whatever algorithm is set.
 */
package com.fr.privilege.providers.dao;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stores passwords as the lower-case hexadecimal message digest (MD5 by default) of their
 * UTF-8 bytes; a password is valid when its digest equals the stored one.
 */
public class MessageDigestPasswordValidator extends AbstractPasswordEncode {

    private static final String DEFAULT_ALGORITHM = "MD5";

    /**
     * The validator that stores MD5 digests.
     */
    public static final MessageDigestPasswordValidator MD5_PASSWORD_VALIDATOR = new MessageDigestPasswordValidator();

    /**
     * Changed only by readXML; each encodePassword call reads it again, so a new name applies to
     * the next encoding.
     */
    private String algorithm = DEFAULT_ALGORITHM;

    public MessageDigestPasswordValidator() {
    }

    @Override
    public String encodePassword(String passwd) {
        // A null password gives null rather than the digest of an empty string.
        if (passwd == null) {
            return null;
        }
        try {
            // getInstance gives a new MessageDigest on each call, so calls on the shared instance
            // share no digest state.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(passwd.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Two digits per byte, high nibble first; for byte 0xA3 (-93), (b >> 4) & 0xF is
                // 10 and gives 'a', and b & 0xF is 3, so the output is "a3". The mask removes the
                // sign bits that >> copies in from negative bytes.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name read from XML only fails here, on the first encoding, not
            // when it is read.
            throw new IllegalStateException("No message digest " + algorithm, e);
        }
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("encrypt", PV_MD5);
        jo.put("myencrypt", "");
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The attribute is read only when the reader is on attributes; if the attribute is
        // missing, the algorithm falls back to MD5.
        if (reader.isAttr()) {
            algorithm = reader.getAttrAsString("algorithm", DEFAULT_ALGORITHM);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.attr("algorithm", algorithm);
    }
}
