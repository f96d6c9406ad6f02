package com.fr.stable;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

/**
 * Image helpers that work without a display (headless).
 */
public final class CoreGraphHelper {

    /** The longest wait for one image, in milliseconds. */
    private static final long MAX_WAIT = 30000L;

    private CoreGraphHelper() {
    }

    /**
     * Waits until the image is fully loaded (its size and pixels known), it failed, or the
     * wait is too long. A BufferedImage is loaded already.
     */
    public static void waitForImage(Image image) {
        if (image == null || image instanceof BufferedImage) {
            return;
        }
        final Object lock = new Object();
        // Wakes the waiting thread on every image update; returning false tells AWT no more
        // updates are wanted once the image is loaded, a frame is done, or loading failed.
        ImageObserver observer = (img, flags, x, y, width, height) -> {
            synchronized (lock) {
                lock.notifyAll();
            }
            return (flags & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS | ImageObserver.ERROR | ImageObserver.ABORT)) == 0;
        };
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        long end = System.currentTimeMillis() + MAX_WAIT;
        synchronized (lock) {
            // prepareImage starts loading on its first call and gives true once the image is
            // complete; -1, -1 asks for the image at its own size.
            while (!toolkit.prepareImage(image, -1, -1, observer)) {
                int status = toolkit.checkImage(image, -1, -1, null);
                // A finished frame counts as done, so for an animated image the first frame is
                // enough.
                if ((status & (ImageObserver.ERROR | ImageObserver.ABORT | ImageObserver.FRAMEBITS)) != 0) {
                    return;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return;
                }
                try {
                    // Waits in slices of at most 100 ms, so a missed notify costs little and the
                    // deadline is still kept.
                    lock.wait(Math.min(left, 100L));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller and stops waiting.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
