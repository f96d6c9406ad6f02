package com.fr.general;

import com.fr.json.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * General helpers: class loading, conversions of objects to strings and numbers, and facts about
 * this machine and build.
 */
public class GeneralUtils {

    /**
     * Class-path resource that holds the build number under BUILD_NO.
     */
    private static final String BUILD_RESOURCE = "/com/fr/general/build.properties";

    /**
     * Cached after the first call, including "" when no address was found. It is only read and
     * written inside the synchronized getMacAddress.
     */
    private static String macAddress;

    private GeneralUtils() {
    }

    /**
     * Loads a class by name, first with the thread's context class loader (which sees plugin and
     * web application classes), then with the loader of this class.
     */
    public static Class classForName(String className) throws ClassNotFoundException {
        if (className == null) {
            // A null name fails as ClassNotFoundException, like any unknown name, rather than as a
            // NullPointerException.
            throw new ClassNotFoundException("null");
        }
        String name = className.trim();
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null) {
            try {
                return Class.forName(name, true, context);
            } catch (ClassNotFoundException | LinkageError ignore) {
                // try the loader of this class below
            }
        }
        return Class.forName(name);
    }

    /**
     * The object as a string: "" for null, the plain digits for whole numbers held as doubles
     * ("3" for 3.0), toString() otherwise.
     */
    public static String objectToString(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof Double || obj instanceof Float) {
            double d = ((Number) obj).doubleValue();
            // Only whole values below 1e15 in magnitude lose the ".0". For example, 3.0 gives "3"
            // and -0.0 gives "0", while 2.5 gives "2.5" and 1e16 gives "1.0E16". NaN and
            // infinities fall through to toString().
            if (!Double.isInfinite(d) && !Double.isNaN(d) && d == Math.rint(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        if (obj instanceof BigDecimal) {
            // toPlainString avoids exponent form: a BigDecimal of 1E+3 gives "1000".
            return ((BigDecimal) obj).toPlainString();
        }
        return obj.toString();
    }

    /**
     * Reads a number from a string: an Integer or Long for whole numbers that fit, a BigInteger
     * for larger ones, a Double for decimals; null for blank or unreadable text.
     */
    public static Number string2Number(String str) {
        if (str == null) {
            return null;
        }
        String text = str.trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            // Whole numbers are parsed exactly as BigInteger first, so long digit strings never
            // lose precision as they would through Double.
            if (text.matches("[-+]?\\d+")) {
                BigInteger big = new BigInteger(text);
                // bitLength leaves out the sign bit. For example, 2147483647 (31 bits) and
                // -2147483648 (31 bits) become Integer, while 2147483648 (32 bits) becomes Long.
                if (big.bitLength() < 32) {
                    return Integer.valueOf(big.intValue());
                } else if (big.bitLength() < 64) {
                    return Long.valueOf(big.longValue());
                }
                return big;
            }
            // Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity"; these are
            // returned as Doubles, not null.
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads a JSON object text into a map of its keys and values; blank or unreadable text
     * gives an empty map.
     */
    public static Map jsonString2Map(String jsonString) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (jsonString == null || jsonString.trim().length() == 0) {
            return map;
        }
        try {
            JSONObject jo = new JSONObject(jsonString);
            for (Iterator it = jo.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                map.put(key, jo.get(key));
            }
        } catch (Exception e) {
            // A parse failure is logged and the empty map is returned. The caller cannot tell this
            // apart from blank input.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return map;
    }

    /**
     * The hardware address of this machine's first network interface that has one, as
     * "00-1A-2B-3C-4D-5E"; "" when none can be read.
     */
    public static synchronized String getMacAddress() {
        if (macAddress != null) {
            return macAddress;
        }
        String found = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                for (NetworkInterface ni : Collections.list(interfaces)) {
                    // Loopback and virtual interfaces are skipped, because they have no hardware
                    // address of their own.
                    if (ni.isLoopback() || ni.isVirtual()) {
                        continue;
                    }
                    byte[] mac = ni.getHardwareAddress();
                    if (mac == null || mac.length == 0) {
                        continue;
                    }
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mac.length; i++) {
                        if (i > 0) {
                            sb.append('-');
                        }
                        // %02X prints a byte unsigned, so the byte -85 gives "AB" rather than a
                        // negative number.
                        sb.append(String.format("%02X", mac[i]));
                    }
                    found = sb.toString();
                    break;
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        // "" is cached too, so a machine without an address is not scanned again.
        macAddress = found;
        return macAddress;
    }

    /**
     * An id of this machine that stays the same between runs: a name-based UUID of its hardware
     * address (or of its host name when it has none).
     */
    public static String getUUID() {
        String seed = getMacAddress();
        if (seed.length() == 0) {
            try {
                seed = java.net.InetAddress.getLocalHost().getHostName();
            } catch (Exception e) {
                // The fixed fallback seed keeps the id the same between runs even when the host
                // name cannot be read.
                seed = "localhost";
            }
        }
        // A name-based UUID is always the same for the same seed bytes, which is what makes the id
        // stable.
        return UUID.nameUUIDFromBytes(seed.getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
    }

    /**
     * The build number from the BUILD_NO entry of /com/fr/general/build.properties; a build
     * without that file gives the localized "no build" text.
     */
    public static String readBuildNO() {
        InputStream in = GeneralUtils.class.getResourceAsStream(BUILD_RESOURCE);
        if (in != null) {
            try {
                Properties properties = new Properties();
                properties.load(in);
                String buildNO = properties.getProperty("BUILD_NO");
                if (buildNO != null && buildNO.trim().length() > 0) {
                    return buildNO.trim();
                }
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            } finally {
                // Closed in finally, so a failed load does not leave the resource open.
                try {
                    in.close();
                } catch (Exception ignore) {
                    // nothing to do
                }
            }
        }
        return Inter.getLocText("FR-Basic_About_No_Build");
    }
}
