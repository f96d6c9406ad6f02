package com.fr.stable;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.util.Collection;

/**
 * General helpers: paths and files, joining, reflection, licence bytes and content types.
 */
public final class StableUtils {

    private StableUtils() {
    }

    /**
     * Joins path parts with '/', turning '\' into '/' and keeping one separator between parts.
     * Null or empty parts are skipped; a leading '/' of the first part is kept. ".." is left as
     * it is: callers check where the result points.
     */
    public static String pathJoin(String... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts == null) {
            return sb.toString();
        }
        for (String part : parts) {
            if (part == null || part.length() == 0) {
                continue;
            }
            String p = part.replace('\\', '/');
            // The first kept part goes in unchanged, so its leading '/' survives. Its trailing
            // slashes are trimmed only when another part follows, which means a trailing '/' on
            // the last part is kept.
            if (sb.length() == 0) {
                sb.append(p);
                continue;
            }
            // Trailing slashes are trimmed here and leading ones skipped below, so exactly one
            // separator lies between parts. For example, ("a/", "/b", null, "c\\d") gives
            // "a/b/c/d".
            while (sb.length() > 0 && sb.charAt(sb.length() - 1) == '/') {
                sb.setLength(sb.length() - 1);
            }
            int start = 0;
            while (start < p.length() && p.charAt(start) == '/') {
                start++;
            }
            sb.append('/').append(p, start, p.length());
        }
        return sb.toString();
    }

    /**
     * @return the items' texts one after another, empty for null
     */
    public static String join(Object[] items) {
        return join(items, StringUtils.EMPTY);
    }

    /**
     * @return the items' texts with the separator between them; null items give empty parts
     */
    public static String join(Object[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items == null) {
            return sb.toString();
        }
        for (int i = 0; i < items.length; i++) {
            // A null separator joins the texts with nothing between them.
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            if (items[i] != null) {
                sb.append(items[i]);
            }
        }
        return sb.toString();
    }

    /**
     * @return the items' texts in iteration order with the separator between them
     */
    public static String join(Collection<?> items, String separator) {
        return items == null ? StringUtils.EMPTY : join(items.toArray(), separator);
    }

    /**
     * Literal replacement of every occurrence of a part (no regular expression).
     *
     * @return the changed text, or the text itself when it or the part is null or empty
     */
    public static String replaceAllString(String text, String part, String replacement) {
        if (StringUtils.isEmpty(text) || StringUtils.isEmpty(part)) {
            return text;
        }
        // A null replacement removes every occurrence.
        return text.replace(part, replacement == null ? StringUtils.EMPTY : replacement);
    }

    /**
     * Creates the folder and its missing parents.
     *
     * @return whether the folder exists afterwards
     */
    public static boolean mkdirs(File folder) {
        if (folder == null) {
            return false;
        }
        // mkdirs returns false when the folder already exists, or when another process made it
        // meanwhile. The second check counts both as success.
        return folder.isDirectory() || folder.mkdirs() || folder.isDirectory();
    }

    /**
     * Deletes the file, or the folder with everything in it.
     *
     * @return whether nothing is left at the path
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // A symbolic link to a folder is not followed, so only the link itself is removed. The
        // results of deleting the children are ignored here. The final delete fails if any child
        // is left.
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // A file that disappears by other means still counts as deleted.
        return file.delete() || !file.exists();
    }

    /**
     * @return whether the class is the other class or extends or implements it
     */
    public static boolean classInstanceOf(Class<?> clazz, Class<?> superClass) {
        return clazz != null && superClass != null && superClass.isAssignableFrom(clazz);
    }

    /**
     * Gives the class's shared instance when it has a public static no-argument getInstance
     * returning one of its kind, otherwise a new instance from its no-argument constructor.
     *
     * @throws RuntimeException if no instance can be made
     */
    public static Object getInstance(Class<?> clazz) {
        try {
            Method method = findInstanceMethod(clazz);
            if (method != null) {
                // A null shared instance falls through to the constructor rather than being
                // returned.
                Object instance = method.invoke(null);
                if (instance != null) {
                    return instance;
                }
            }
            // This needs a no-argument constructor that is accessible from here. Any other failure
            // is wrapped with the class name.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            // The cause is unwrapped so that callers see the exception the method itself threw.
            throw toRuntime(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot create an instance of " + clazz.getName(), e);
        }
    }

    private static Method findInstanceMethod(Class<?> clazz) {
        try {
            Method method = clazz.getMethod("getInstance");
            // getMethod finds only public methods, inherited ones included. An inherited
            // getInstance whose return type is a superclass is rejected, so such a subclass is
            // built by its constructor instead.
            if (Modifier.isStatic(method.getModifiers()) && clazz.isAssignableFrom(method.getReturnType())) {
                return method;
            }
        } catch (NoSuchMethodException ignore) {
            // no shared instance
        }
        return null;
    }

    /**
     * Calls a public static method without arguments on the named class.
     *
     * @throws RuntimeException if the class or method is missing or the method fails
     */
    public static Object invokeMethod(String className, String methodName) {
        return invokeMethod(className, methodName, new Class[0], new Object[0]);
    }

    /**
     * Calls a public static method of the named class with the given parameter types and
     * arguments.
     *
     * @throws RuntimeException if the class or method is missing or the method fails
     */
    public static Object invokeMethod(String className, String methodName, Class<?>[] types, Object[] args) {
        try {
            Class<?> clazz = loadClass(className);
            Method method = clazz.getMethod(methodName, types);
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw toRuntime(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot call " + className + "." + methodName, e);
        }
    }

    private static Class<?> loadClass(String className) throws ClassNotFoundException {
        // The context loader goes first so that classes only it can see are found. The fallback is
        // the loader of this class, and the class is initialized either way.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException ignore) {
                // try this class's own loader
            }
        }
        return Class.forName(className);
    }

    private static RuntimeException toRuntime(Throwable cause) {
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            // Errors are thrown as they are rather than wrapped.
            throw (Error) cause;
        }
        return new RuntimeException(cause);
    }

    /**
     * Reads a field, private or not, declared by the object's class or one of its superclasses.
     *
     * @throws NoSuchFieldException if no such field is declared
     * @throws IllegalAccessException if the field cannot be read
     */
    public static Object getPrivateFieldValue(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        // The nearest declaration wins, so a subclass field hides a superclass field of the same
        // name. A null object throws NullPointerException.
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException ignore) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    /**
     * Reads the whole stream as text in the charset and closes it.
     */
    public static String inputStream2String(InputStream in, String charset) throws IOException {
        if (in == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // A null charset means UTF-8, and an unknown name fails with an IOException. The reader
        // closes the stream even when reading fails.
        try (Reader reader = new InputStreamReader(in, charset == null ? "UTF-8" : charset)) {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, read);
            }
        }
        return sb.toString();
    }

    /**
     * Reads a string stored in XML: the writer keeps characters that XML can't carry (control
     * characters and carriage return) as "\\uXXXX"; those are turned back into the characters.
     * Any other text, "\\u" sequences of ordinary characters included, is kept as it is.
     */
    public static String readSpecailString(String text) {
        if (text == null || text.indexOf("\\u") < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // This needs six characters: backslash, 'u' and four hex digits. Shorter or non-hex
            // tails are copied as they are.
            if (c == '\\' && i + 6 <= text.length() && text.charAt(i + 1) == 'u') {
                int code = parseHex(text, i + 2, i + 6);
                if (code >= 0 && code < 0x20 && code != '\t' && code != '\n') {
                    sb.append((char) code);
                    i += 6;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static int parseHex(String text, int from, int to) {
        int value = 0;
        for (int i = from; i < to; i++) {
            int digit = Character.digit(text.charAt(i), 16);
            // -1 marks a non-hex digit. Four digits reach at most 0xFFFF, so the value cannot
            // overflow.
            if (digit < 0) {
                return -1;
            }
            value = value * 16 + digit;
        }
        return value;
    }

    /**
     * @return the Java feature version this runs on, for example 17
     */
    public static int getMajorJavaVersion() {
        return Runtime.version().feature();
    }

    /**
     * The install home: the folder that holds WEB-INF when the classes run from a web
     * application, otherwise the folder the classes were loaded from, or the working folder.
     */
    public static String getInstallHome() {
        File location = codeLocation();
        // This walks up from the class location. Both /srv/app/WEB-INF/classes and
        // /srv/app/WEB-INF/lib/x.jar give /srv/app.
        for (File f = location; f != null; f = f.getParentFile()) {
            if ("WEB-INF".equals(f.getName()) && f.getParentFile() != null) {
                return f.getParentFile().getAbsolutePath();
            }
        }
        if (location != null) {
            // When the classes run from a jar, the jar's folder is used.
            File folder = location.isFile() ? location.getParentFile() : location;
            if (folder != null) {
                return folder.getAbsolutePath();
            }
        }
        return new File(System.getProperty("user.dir")).getAbsolutePath();
    }

    private static File codeLocation() {
        try {
            CodeSource source = StableUtils.class.getProtectionDomain().getCodeSource();
            URL url = source == null ? null : source.getLocation();
            if (url != null && "file".equals(url.getProtocol())) {
                // toURI decodes escapes such as %20, which a plain path would keep.
                return new File(url.toURI());
            }
        } catch (URISyntaxException | SecurityException | IllegalArgumentException ignore) {
            // fall back to the working folder
        }
        return null;
    }

    /**
     * The licence as stored. This build has no licence (see the licence stand-in, LicUtils), so
     * none is read.
     *
     * @return null: there are no licence bytes
     */
    public static byte[] getBytes() {
        // Callers receive null and must handle it.
        return null;
    }

    /**
     * Tells the file type from the first bytes of the content.
     *
     * @return the extension with its dot, such as ".png", or "" when the type is not known
     */
    public static String getFileTypeFromBytes(byte[] bytes) {
        if (bytes == null) {
            return StringUtils.EMPTY;
        }
        if (startsWith(bytes, 0x89, 'P', 'N', 'G')) {
            return ".png";
        }
        if (startsWith(bytes, 0xFF, 0xD8, 0xFF)) {
            return ".jpg";
        }
        if (startsWith(bytes, 'G', 'I', 'F', '8')) {
            return ".gif";
        }
        if (startsWith(bytes, 'B', 'M')) {
            return ".bmp";
        }
        if (startsWith(bytes, '%', 'P', 'D', 'F')) {
            return ".pdf";
        }
        if (startsWith(bytes, 0xD0, 0xCF, 0x11, 0xE0)) {
            return ".xls";
        }
        // 'P','K',3,4 starts every zip, including XLSX, DOCX and PPTX. zipType tells those apart.
        if (startsWith(bytes, 'P', 'K', 3, 4)) {
            return zipType(bytes);
        }
        if (startsWith(bytes, 'I', 'I', '*', 0) || startsWith(bytes, 'M', 'M', 0, '*')) {
            return ".tif";
        }
        if (startsWith(bytes, '{', '\\', 'r', 't', 'f')) {
            return ".rtf";
        }
        if (startsWith(bytes, '<', '?', 'x', 'm', 'l') || startsWith(bytes, '<', 's', 'v', 'g')) {
            // Only the first 512 bytes are searched, so an svg root that comes later gives ".xml".
            // ISO-8859-1 maps every byte to one character, so decoding never fails.
            return new String(bytes, 0, Math.min(bytes.length, 512), StandardCharsets.ISO_8859_1)
                    .contains("<svg") ? ".svg" : ".xml";
        }
        return StringUtils.EMPTY;
    }

    /**
     * A zip may be an Office Open XML file: the name of its first entry tells which.
     */
    private static String zipType(byte[] bytes) {
        // This looks for entry names within the first 2048 bytes, such as "xl/workbook.xml".
        // Anything else stays ".zip".
        String head = new String(bytes, 0, Math.min(bytes.length, 2048), StandardCharsets.ISO_8859_1);
        if (head.contains("xl/")) {
            return ".xlsx";
        }
        if (head.contains("word/")) {
            return ".docx";
        }
        if (head.contains("ppt/")) {
            return ".pptx";
        }
        return ".zip";
    }

    private static boolean startsWith(byte[] bytes, int... head) {
        // Content shorter than the signature never matches.
        if (bytes.length < head.length) {
            return false;
        }
        for (int i = 0; i < head.length; i++) {
            // The mask turns the signed byte into 0..255, so values such as 0x89 compare
            // correctly.
            if ((bytes[i] & 0xFF) != head[i]) {
                return false;
            }
        }
        return true;
    }
}
