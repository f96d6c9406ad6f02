package com.fr.general;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stream, file, resource and image helpers.
 */
public class IOUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Images read by readImageWithCache, by resource path.
     */
    private static final Map<String, BufferedImage> CACHE_IMAGE_MAP = new ConcurrentHashMap<String, BufferedImage>();

    private IOUtils() {
    }

    /**
     * Copies all bytes of the input to the output; neither stream is closed.
     */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Flushed so that buffered outputs pass the bytes on; closing either stream is left to the
        // caller.
        out.flush();
    }

    /**
     * Copies a file or a folder with all it holds into the folder destDir, which is made when
     * missing; a file of the same name there is replaced.
     */
    public static void copy(File src, File destDir) throws IOException {
        if (src == null || !src.exists()) {
            throw new IOException("No such file: " + src);
        }
        if (!destDir.exists() && !destDir.mkdirs()) {
            throw new IOException("Cannot make folder: " + destDir);
        }
        File target = new File(destDir, src.getName());
        if (src.isDirectory()) {
            // listFiles gives null for an unreadable folder. The target folder is then still made,
            // but left empty.
            File[] children = src.listFiles();
            // An existing target folder is merged into: files there that the source lacks are
            // kept.
            if (!target.exists() && !target.mkdirs()) {
                throw new IOException("Cannot make folder: " + target);
            }
            if (children != null) {
                for (File child : children) {
                    copy(child, target);
                }
            }
        } else {
            // REPLACE_EXISTING overwrites a file of that name. A non-empty folder of that name
            // makes Files.copy throw.
            Files.copy(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Copies everything inside the folder srcPath into the folder destPath (made when missing).
     * A missing source folder copies nothing.
     */
    public static void copyFilesInDirByPath(String srcPath, String destPath) throws IOException {
        File srcDir = new File(srcPath);
        // A path that is a plain file, or missing, copies nothing and makes no destination folder.
        if (!srcDir.isDirectory()) {
            return;
        }
        File destDir = new File(destPath);
        if (!destDir.exists() && !destDir.mkdirs()) {
            throw new IOException("Cannot make folder: " + destDir);
        }
        File[] children = srcDir.listFiles();
        if (children != null) {
            for (File child : children) {
                copy(child, destDir);
            }
        }
    }

    /**
     * Opens a resource: a class-path resource (with or without a leading "/"), else a file of
     * that path. Null when neither exists.
     */
    public static InputStream readResource(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        // Class loaders take names without a leading "/", so it is stripped. The file fallback
        // still uses the path as given.
        String name = path.startsWith("/") ? path.substring(1) : path;
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        InputStream in = context == null ? null : context.getResourceAsStream(name);
        if (in == null) {
            in = IOUtils.class.getClassLoader().getResourceAsStream(name);
        }
        if (in == null) {
            File file = new File(path);
            if (file.isFile()) {
                try {
                    in = new FileInputStream(file);
                } catch (IOException e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return in;
    }

    /**
     * The text of a resource (see readResource) read as UTF-8; null when it does not exist.
     */
    public static String readResourceAsString(String path) {
        InputStream in = readResource(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyBinaryTo(in, out);
            // Decoded as UTF-8 whatever the platform's default charset is.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
                // nothing to do
            }
        }
    }

    /**
     * The texts of the resources joined, each followed by the separator except the last;
     * missing resources are left out.
     */
    public static String concatFiles(String[] paths, char separator) {
        StringBuilder sb = new StringBuilder();
        if (paths == null) {
            return sb.toString();
        }
        boolean first = true;
        for (String path : paths) {
            String text = readResourceAsString(path);
            // A missing resource adds no separator either. For example, ["a", "missing", "b"] with
            // ',' gives "A,B".
            if (text == null) {
                continue;
            }
            if (!first) {
                sb.append(separator);
            }
            sb.append(text);
            first = false;
        }
        return sb.toString();
    }

    /**
     * Reads an image from the stream; null when the data is no image ImageIO knows.
     */
    public static BufferedImage readImage(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        return ImageIO.read(in);
    }

    /**
     * Reads the image resource (see readResource) once and keeps it in the image cache.
     */
    public static BufferedImage readImageWithCache(String path) {
        BufferedImage image = CACHE_IMAGE_MAP.get(path);
        // Two threads missing the cache at once may both read the resource. The later put replaces
        // the earlier, equal image.
        if (image != null) {
            return image;
        }
        InputStream in = readResource(path);
        if (in == null) {
            return null;
        }
        try {
            image = readImage(in);
            // A null image is not cached, so a later call reads the resource again.
            if (image != null) {
                CACHE_IMAGE_MAP.put(path, image);
            }
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
                // nothing to do
            }
        }
        return image;
    }

    /**
     * The images kept by readImageWithCache, by resource path to BufferedImage.
     */
    public static Map getCacheImageMap() {
        // This is the live cache, not a copy: removing entries from it makes readImageWithCache
        // read those images again.
        return CACHE_IMAGE_MAP;
    }

    /**
     * Writes the image in the format ("png", "jpg", ...) to the stream; failures are logged.
     */
    public static void writeImage(Image image, String format, OutputStream out) {
        if (image == null) {
            return;
        }
        try {
            ImageIO.write(toBufferedImage(image), format, out);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    private static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        // getWidth and getHeight give -1 while the size is not yet known. The size is clamped to 1
        // because BufferedImage rejects sizes of 0 or less.
        int width = Math.max(1, image.getWidth(null));
        int height = Math.max(1, image.getHeight(null));
        // ARGB keeps the transparency of the source image.
        BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = buffered.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return buffered;
    }
}
