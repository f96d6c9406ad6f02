/*
 * Encrypts and decrypts report files (.cpt and .frm) and their streams with a DES key derived from
 * a key text. The key text comes from the licence item "KEY" or, if that is empty, from
 * resources/encryption.key in the current environment. It is held in KEY and reread whenever the
 * environment changes. Encrypted content is the marker <FREncrypted> followed by the Base64 of the
 * DES output over the UTF-8 text. Decoding strips the marker, decodes the Base64 and decrypts. The
 * file and stream methods leave content unchanged while the key text is empty.
 */
package com.fr.base.io;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.stable.CodeUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.LicUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import java.util.Base64;

public class XMLEncryptUtils {
    /**
     * Marker put in front of encrypted content; the methods here use its presence to tell
     * encrypted text from plain text.
     */
    public static final String XML_TAG = "<FREncrypted>";
    public static final String KEY_NAME = "encryption.key";
    /**
     * Shared by every method here and replaced by readKey and setKEY.
     */
    private static XMLEncryptKey KEY;

    static {
        // The key is loaded once when the class initialises and reloaded on each environment
        // change, so a switched environment's key file is picked up.
        readKey();
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                XMLEncryptUtils.readKey();
            }
        });
    }

    public static boolean isCptEncoded() {
        return StringUtils.isNotEmpty(KEY.toString());
    }

    /**
     * The argument is passed through CodeUtils.passwordDecode, and the result is compared with the
     * current key text.
     */
    public static boolean checkVaild(String vaildKey) {
        return ComparatorUtils.equals(CodeUtils.passwordDecode(vaildKey), KEY.toString());
    }

    /**
     * The licence key wins. A non-empty licence key is used and marked matched only if the local
     * file holds the same text. With no licence key, the local key is used and marked matched. For
     * example, licence "abc" with an empty local key gives key "abc", not matched. Any exception
     * leaves a default-constructed key.
     */
    private static void readKey() {
        try {
            String economicKey = readKeyFromLic();
            String commercialKey = readKeyFromLocal();
            if (StringUtils.isEmpty(economicKey)) {
                KEY = new XMLEncryptKey(commercialKey, true);
            } else {
                KEY = new XMLEncryptKey(economicKey, ComparatorUtils.equals(economicKey, commercialKey));
            }
        } catch (Exception e) {
            KEY = new XMLEncryptKey();
        }
    }

    private static String readKeyFromLocal() throws Exception {
        Env env = FRContext.getCurrentEnv();
        InputStream inKey = env.readBean(KEY_NAME, "resources");
        // A null stream is treated as no local key.
        if (inKey != null) {
            return CodeUtils.passwordDecode(readStreamAsString(inKey));
        }
        return "";
    }


    private static String readKeyFromLic() throws Exception {
        return LicUtils.getItemFromLic("KEY");
    }

    /**
     * The new key is always marked matched. An empty key deletes resources/encryption.key under
     * the environment path; any other key is stored in encoded form through writeBean. Storage
     * failures are ignored, so the in-memory key changes even when the file does not.
     */
    public static void setKEY(String _key) {
        KEY = new XMLEncryptKey(_key, true);
        try {
            Env env = FRContext.getCurrentEnv();
            if (StringUtils.isEmpty(_key)) {
                StableUtils.deleteFile(new File(StableUtils.pathJoin(env.getPath(), "resources", KEY_NAME)));
            } else {
                OutputStream outKey = env.writeBean(KEY_NAME, "resources");
                writeToOutputStream(CodeUtils.passwordEncode(_key), outKey);
            }
        } catch (Exception ignore) {}
    }


    public static String getKEY() {
        return KEY.toString();
    }

    public static File getReportletFolder() {
        Env env = FRContext.getCurrentEnv();
        return new File(StableUtils.pathJoin(env.getPath(), "reportlets"));
    }

    private static Key getKey(String key) {
        KeyGenerator _generator = null;
        try {
            _generator = KeyGenerator.getInstance("DES");
            // A seeded SHA1PRNG gives the same key for the same text on every run.
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            random.setSeed(key.getBytes());
            _generator.init(random);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return _generator.generateKey();
    }

    /**
     * Returns "" when encryption fails: getEncCode yields null, encoding that null throws, and the
     * catch keeps the empty default. Callers check for "" before writing.
     */
    public static String getEncString(String text, String key) {
        String encString = "";
        Base64.Encoder base64en = Base64.getEncoder();
        try {
            encString = base64en.encodeToString(getEncCode(text.getBytes("UTF-8"), key));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return encString;
    }

    /**
     * The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
     * wrapped text still decodes. Any failure yields "".
     */
    public static String getDesString(String text, String key) {
        Base64.Decoder base64des = Base64.getMimeDecoder();
        String desString = "";
        try {
            byte[] bytes = getDesCode(base64des.decode(text), key);
            desString = new String(bytes, "UTF-8");
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return desString;
    }

    private static byte[] getEncCode(byte[] data, String key) {
        byte[] encCode = null;
        try {
            // "DES" with no mode or padding given uses the provider's defaults. On failure the
            // error is logged and null is returned.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
            encCode = cipher.doFinal(data);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return encCode;
    }

    private static byte[] getDesCode(byte[] data, String key) {
        byte[] iic = null;
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, getKey(key));
            iic = cipher.doFinal(data);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return iic;
    }

    /**
     * Walks dir recursively. A null listing, as for a non-directory or an unreadable one, ends
     * that branch. Only names ending in .cpt or .frm are touched.
     */
    public static void encodeAllFile(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                encodeAllFile(files[i]);
            } else {
                if (files[i].getName().endsWith(".cpt") || files[i].getName().endsWith(".frm")) {
                    encodeSingleFile(files[i]);
                }
            }
        }
    }

    /**
     * Same walk as encodeAllFile, decrypting instead.
     */
    public static void decodeAllFile(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                decodeAllFile(files[i]);
            } else {
                if (files[i].getName().endsWith(".cpt") || files[i].getName().endsWith(".frm")) {
                    decodeSingleFile(files[i]);
                }
            }
        }
    }

    /**
     * Acts only on files that contain the marker and only while a key is set. replaceAll removes
     * every occurrence of the marker, not just the leading one. The file is rewritten only when
     * decryption gave non-empty text, so a failed decryption leaves it untouched.
     */
    public static void decodeSingleFile(File file) {
        String content = readFileAsString(file);
        if (content.indexOf(XML_TAG) != -1 && !StringUtils.isEmpty(KEY.toString())) {
            content = content.replaceAll(XML_TAG, "");
            String desString = getDesString(content, KEY.toString());
            if (StringUtils.isNotEmpty(desString)) {
                writeToFile(desString, file);
            }
        }
    }

    public static InputStream decodeInputStream(InputStream in) {
        try {
            // With no key the stream is returned unread.
            if (StringUtils.isEmpty(KEY.toString())) {
                return in;
            }
            String content = readStreamAsString(in);
            // plain content is passed through only when the key matches the licence
            if (content.indexOf(XML_TAG) == -1 && KEY.isMatchedInlic()) {
            	return new ByteArrayInputStream(content.getBytes("UTF-8"));
            }
            content = content.replaceAll(XML_TAG, "");
            // A failed decryption gives "" here, so the caller receives an empty stream.
            String desString = getDesString(content, KEY.toString());
            return new ByteArrayInputStream(desString.getBytes("UTF-8"));
        } catch (Exception e) {
            FRContext.getLogger().error(Inter.getLocText("FR-Engine_ECP_decode_failed")+ e.getMessage());
            return in;
        }
    }

    /**
     * Returns the original stream unread when no key is set. Content that already carries the
     * marker is returned as read, without encryption, and so is any content while the key does not
     * match the licence. Only a matched key encrypts through this path.
     */
    public static InputStream encodeInputStream(InputStream in) {
        try {
            if (StringUtils.isEmpty(KEY.toString())) {
                return in;
            }
            String content = readStreamAsString(in);
            if (content.indexOf(XML_TAG) != -1 || !KEY.isMatchedInlic()) {
            	return new ByteArrayInputStream(content.getBytes("UTF-8"));
            }
            // For example, "<a/>" becomes "<FREncrypted>" followed by the Base64 of its DES
            // output.
            content = XML_TAG + getEncString(content, KEY.toString());
            return new ByteArrayInputStream(content.getBytes("UTF-8"));
        } catch (Exception e) {
            FRContext.getLogger().error(Inter.getLocText("FR-Engine_ECP_encode_failed")+ e.getMessage());
            return in;
        }
    }

    /**
     * Files that already carry the marker are skipped, so encryption is never applied twice. The
     * file is written only when encryption produced text.
     */
    public static void encodeSingleFile(File file) {
        String content = readFileAsString(file);
        if (content.indexOf(XML_TAG) == -1 && !StringUtils.isEmpty(KEY.toString())) {
            String encString = getEncString(content, KEY.toString());
            if (StringUtils.isNotEmpty(encString)) {
                writeToFile(XML_TAG + encString, file);
            }
        }
    }

    /**
     * Closing the writer also closes out, so the stream passed in is finished after this call.
     */
    private static void writeToOutputStream(String content, OutputStream out) {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            bw.write(content);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        } finally {
            if(bw != null){
                try {
                    bw.close();
                } catch (IOException ignore) {

                }
            }
        }
    }

    private static void writeToFile(String content, File file) {
        OutputStream out = null;
        try {
            // Opening the FileOutputStream truncates the file before the new content is written.
            out = new FileOutputStream(file);
            writeToOutputStream(content, out);
        } catch (FileNotFoundException e) {
        } 
    }

    private static String readFileAsString(File file) {
        try {
            return readStreamAsString(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            FRContext.getLogger().error(e.getMessage());
            return "";
        }
    }
    
    private static String readStreamAsString(InputStream inputStream) {
        try {
            // Reads the entire stream as UTF-8 text.
            return  Utils.inputStream2String(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
       return "";
    }
}
