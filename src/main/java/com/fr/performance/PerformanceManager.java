package com.fr.performance;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;

/**
 * Entry point of the server's performance monitoring: estimates of how much memory what the server
 * keeps uses.
 */
public class PerformanceManager {

    /**
     * One shared instance for the whole server.
     */
    private static final MemoryEstimation MEMORY_ESTIMATION = new MemoryEstimation();

    /**
     * Not to be created. Everything is reached statically.
     */
    private PerformanceManager() {
    }

    public static MemoryEstimation getMemoryEstimation() {
        return MEMORY_ESTIMATION;
    }

    /**
     * Estimates the memory objects take.
     */
    public static class MemoryEstimation {

        /**
         * @return the bytes the image's pixel data takes, 0 for null
         */
        public long estimateImageMemory(BufferedImage image) {
            if (image == null) {
                return 0;
            }
            DataBuffer buffer = image.getRaster().getDataBuffer();
            // Widened to long before multiplying, so large images do not overflow int. For
            // example, 10000 x 10000 int pixels give 100,000,000 elements x 32 bits =
            // 3,200,000,000 bits, which is 400,000,000 bytes.
            long bits = (long) buffer.getSize() * buffer.getNumBanks() * DataBuffer.getDataTypeSize(buffer.getDataType());
            return bits / 8;
        }
    }
}
