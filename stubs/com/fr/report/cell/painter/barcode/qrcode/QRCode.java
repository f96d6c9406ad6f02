// Stand-in for the report engine's QR code encoder.
package com.fr.report.cell.painter.barcode.qrcode;

import java.util.ArrayList;
import java.util.List;

/**
 * Encodes bytes as a QR code (ISO/IEC 18004) of a chosen version and error correction level,
 * in byte mode.
 */
public class QRCode {

    private static final String LEVELS = "LMQH";
    private static final int[] FORMAT_LEVEL_BITS = {1, 0, 3, 2};
    private static final int[][] ECC_PER_BLOCK = {
            {-1, 7, 10, 15, 20, 26, 18, 20, 24, 30, 18, 20, 24, 26, 30, 22, 24, 28, 30, 28, 28, 28, 28, 30, 30, 26, 28, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30},
            {-1, 10, 16, 26, 18, 24, 16, 18, 22, 22, 26, 30, 22, 22, 24, 24, 28, 28, 26, 26, 26, 26, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28},
            {-1, 13, 22, 18, 26, 18, 24, 18, 22, 20, 24, 28, 26, 24, 20, 30, 24, 28, 28, 26, 30, 28, 30, 30, 30, 30, 28, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30},
            {-1, 17, 28, 22, 16, 22, 28, 26, 26, 24, 28, 24, 28, 22, 24, 24, 30, 28, 28, 26, 28, 30, 24, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30}};
    private static final int[][] BLOCKS = {
            {-1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 4, 4, 4, 4, 4, 6, 6, 6, 6, 7, 8, 8, 9, 9, 10, 12, 12, 12, 13, 14, 15, 16, 17, 18, 19, 19, 20, 21, 22, 24, 25},
            {-1, 1, 1, 1, 2, 2, 4, 4, 4, 5, 5, 5, 8, 9, 9, 10, 10, 11, 13, 14, 16, 17, 17, 18, 20, 21, 23, 25, 26, 28, 29, 31, 33, 35, 37, 38, 40, 43, 45, 47, 49},
            {-1, 1, 1, 2, 2, 4, 4, 6, 6, 8, 8, 8, 10, 12, 16, 12, 17, 16, 18, 21, 20, 23, 23, 25, 27, 29, 34, 34, 35, 38, 40, 43, 45, 48, 51, 53, 56, 59, 62, 65, 68},
            {-1, 1, 1, 2, 4, 4, 4, 5, 6, 8, 8, 11, 11, 16, 16, 18, 16, 19, 21, 25, 25, 25, 34, 30, 32, 35, 37, 40, 42, 45, 48, 51, 54, 57, 60, 63, 66, 70, 74, 77, 81}};

    private int level = 1;
    private int version = 1;
    private char encodeMode = 'B';

    /**
     * @param level 'L', 'M', 'Q' or 'H'
     */
    public void setQrcodeErrorCorrect(char level) {
        int index = LEVELS.indexOf(Character.toUpperCase(level));
        if (index < 0) {
            throw new IllegalArgumentException("Unknown error correction level " + level);
        }
        this.level = index;
    }

    /**
     * @param mode the encoding mode; the stand-in encodes every mode as bytes ('B')
     */
    public void setQrcodeEncodeMode(char mode) {
        // The mode is only stored and never read, whereas the engine's encoder also has numeric
        // and alphanumeric modes that pack digits and capital letters more tightly than bytes.
        this.encodeMode = mode;
    }

    /**
     * @param version 1 to 40
     */
    public void setQrcodeVersion(int version) {
        this.version = version;
    }

    /**
     * Encodes the bytes.
     *
     * @return the modules by column then row, true for dark
     * @throws IllegalArgumentException if the bytes don't fit the version, or the version is
     *                                  not 1 to 40
     */
    public boolean[][] calQrcode(byte[] data) {
        // Version 0 throws here, while the engine's encoder treats 0 as a request to pick the
        // smallest version the data fits.
        if (version < 1 || version > 40) {
            throw new IllegalArgumentException("QR code version " + version + " is not 1 to 40");
        }
        int size = version * 4 + 17;
        boolean[][] dark = new boolean[size][size];
        boolean[][] function = new boolean[size][size];
        drawFunctionPatterns(dark, function);
        byte[] codewords = addErrorCorrection(encodeData(data));
        placeData(dark, function, codewords);
        int bestMask = 0;
        long bestPenalty = Long.MAX_VALUE;
        for (int mask = 0; mask < 8; mask++) {
            applyMask(dark, function, mask);
            drawFormatBits(dark, function, mask);
            long penalty = penalty(dark);
            if (penalty < bestPenalty) {
                bestPenalty = penalty;
                bestMask = mask;
            }
            applyMask(dark, function, mask);
        }
        applyMask(dark, function, bestMask);
        drawFormatBits(dark, function, bestMask);
        boolean[][] out = new boolean[size][size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                out[x][y] = dark[y][x];
            }
        }
        return out;
    }

    private byte[] encodeData(byte[] data) {
        int dataCodewords = rawCodewords(version) - ECC_PER_BLOCK[level][version] * BLOCKS[level][version];
        int capacity = dataCodewords * 8;
        List<Boolean> bits = new ArrayList<Boolean>();
        appendBits(bits, 4, 4);
        appendBits(bits, data.length, version <= 9 ? 8 : 16);
        for (byte b : data) {
            appendBits(bits, b & 0xFF, 8);
        }
        if (bits.size() > capacity || data.length >= (1 << (version <= 9 ? 8 : 16))) {
            throw new IllegalArgumentException(data.length + " bytes don't fit QR code version " + version);
        }
        appendBits(bits, 0, Math.min(4, capacity - bits.size()));
        appendBits(bits, 0, (8 - bits.size() % 8) % 8);
        for (int pad = 0xEC; bits.size() < capacity; pad ^= 0xEC ^ 0x11) {
            appendBits(bits, pad, 8);
        }
        byte[] bytes = new byte[dataCodewords];
        for (int i = 0; i < bits.size(); i++) {
            if (bits.get(i)) {
                bytes[i >>> 3] |= 1 << (7 - (i & 7));
            }
        }
        return bytes;
    }

    private static void appendBits(List<Boolean> bits, int value, int length) {
        for (int i = length - 1; i >= 0; i--) {
            bits.add(((value >>> i) & 1) != 0);
        }
    }

    private byte[] addErrorCorrection(byte[] data) {
        int blockCount = BLOCKS[level][version];
        int eccLength = ECC_PER_BLOCK[level][version];
        int raw = rawCodewords(version);
        int shortBlocks = blockCount - raw % blockCount;
        int shortLength = raw / blockCount - eccLength;
        byte[] divisor = divisor(eccLength);
        List<byte[]> dataBlocks = new ArrayList<byte[]>();
        List<byte[]> eccBlocks = new ArrayList<byte[]>();
        for (int i = 0, k = 0; i < blockCount; i++) {
            byte[] block = new byte[shortLength + (i < shortBlocks ? 0 : 1)];
            System.arraycopy(data, k, block, 0, block.length);
            k += block.length;
            dataBlocks.add(block);
            eccBlocks.add(remainder(block, divisor));
        }
        byte[] result = new byte[raw];
        int n = 0;
        for (int i = 0; i <= shortLength; i++) {
            for (byte[] block : dataBlocks) {
                if (i < block.length) {
                    result[n++] = block[i];
                }
            }
        }
        for (int i = 0; i < eccLength; i++) {
            for (byte[] ecc : eccBlocks) {
                result[n++] = ecc[i];
            }
        }
        return result;
    }

    private static byte[] divisor(int degree) {
        byte[] result = new byte[degree];
        result[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                result[j] = (byte) multiply(result[j] & 0xFF, root);
                if (j + 1 < degree) {
                    result[j] ^= result[j + 1];
                }
            }
            root = multiply(root, 0x02);
        }
        return result;
    }

    private static byte[] remainder(byte[] data, byte[] divisor) {
        byte[] result = new byte[divisor.length];
        for (byte b : data) {
            int factor = (b ^ result[0]) & 0xFF;
            System.arraycopy(result, 1, result, 0, result.length - 1);
            result[result.length - 1] = 0;
            for (int i = 0; i < result.length; i++) {
                result[i] ^= multiply(divisor[i] & 0xFF, factor);
            }
        }
        return result;
    }

    private static int multiply(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    private static int rawCodewords(int ver) {
        int modules = (16 * ver + 128) * ver + 64;
        if (ver >= 2) {
            int align = ver / 7 + 2;
            modules -= (25 * align - 10) * align - 55;
            if (ver >= 7) {
                modules -= 36;
            }
        }
        return modules / 8;
    }

    private void drawFunctionPatterns(boolean[][] dark, boolean[][] function) {
        int size = dark.length;
        for (int i = 0; i < size; i++) {
            set(dark, function, 6, i, i % 2 == 0);
            set(dark, function, i, 6, i % 2 == 0);
        }
        int[][] finders = {{3, 3}, {size - 4, 3}, {3, size - 4}};
        for (int[] f : finders) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dx = -4; dx <= 4; dx++) {
                    int x = f[0] + dx;
                    int y = f[1] + dy;
                    int dist = Math.max(Math.abs(dx), Math.abs(dy));
                    if (x >= 0 && x < size && y >= 0 && y < size) {
                        set(dark, function, x, y, dist != 2 && dist != 4);
                    }
                }
            }
        }
        int[] positions = alignmentPositions();
        int last = positions.length - 1;
        for (int i = 0; i <= last; i++) {
            for (int j = 0; j <= last; j++) {
                if (i == 0 && j == 0 || i == 0 && j == last || i == last && j == 0) {
                    continue;
                }
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) {
                        set(dark, function, positions[i] + dx, positions[j] + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                    }
                }
            }
        }
        drawFormatBits(dark, function, 0);
        if (version >= 7) {
            int rem = version;
            for (int i = 0; i < 12; i++) {
                rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
            }
            int bits = version << 12 | rem;
            for (int i = 0; i < 18; i++) {
                boolean bit = ((bits >>> i) & 1) != 0;
                set(dark, function, size - 11 + i % 3, i / 3, bit);
                set(dark, function, i / 3, size - 11 + i % 3, bit);
            }
        }
    }

    private int[] alignmentPositions() {
        if (version == 1) {
            return new int[0];
        }
        int count = version / 7 + 2;
        int step = version == 32 ? 26 : (version * 4 + count * 2 + 1) / (count * 2 - 2) * 2;
        int[] result = new int[count];
        result[0] = 6;
        for (int i = count - 1, pos = version * 4 + 10; i >= 1; i--, pos -= step) {
            result[i] = pos;
        }
        return result;
    }

    private void drawFormatBits(boolean[][] dark, boolean[][] function, int mask) {
        int size = dark.length;
        int data = FORMAT_LEVEL_BITS[level] << 3 | mask;
        int rem = data;
        for (int i = 0; i < 10; i++) {
            rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        }
        int bits = (data << 10 | rem) ^ 0x5412;
        for (int i = 0; i <= 5; i++) {
            set(dark, function, 8, i, bit(bits, i));
        }
        set(dark, function, 8, 7, bit(bits, 6));
        set(dark, function, 8, 8, bit(bits, 7));
        set(dark, function, 7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) {
            set(dark, function, 14 - i, 8, bit(bits, i));
        }
        for (int i = 0; i < 8; i++) {
            set(dark, function, size - 1 - i, 8, bit(bits, i));
        }
        for (int i = 8; i < 15; i++) {
            set(dark, function, 8, size - 15 + i, bit(bits, i));
        }
        set(dark, function, 8, size - 8, true);
    }

    private static boolean bit(int value, int index) {
        return ((value >>> index) & 1) != 0;
    }

    private static void set(boolean[][] dark, boolean[][] function, int x, int y, boolean isDark) {
        dark[y][x] = isDark;
        function[y][x] = true;
    }

    private static void placeData(boolean[][] dark, boolean[][] function, byte[] codewords) {
        int size = dark.length;
        int i = 0;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    boolean upward = ((right + 1) & 2) == 0;
                    int y = upward ? size - 1 - vert : vert;
                    if (!function[y][x] && i < codewords.length * 8) {
                        dark[y][x] = bit(codewords[i >>> 3], 7 - (i & 7));
                        i++;
                    }
                }
            }
        }
    }

    private static void applyMask(boolean[][] dark, boolean[][] function, int mask) {
        int size = dark.length;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean invert;
                switch (mask) {
                    case 0: invert = (x + y) % 2 == 0; break;
                    case 1: invert = y % 2 == 0; break;
                    case 2: invert = x % 3 == 0; break;
                    case 3: invert = (x + y) % 3 == 0; break;
                    case 4: invert = (x / 3 + y / 2) % 2 == 0; break;
                    case 5: invert = x * y % 2 + x * y % 3 == 0; break;
                    case 6: invert = (x * y % 2 + x * y % 3) % 2 == 0; break;
                    default: invert = ((x + y) % 2 + x * y % 3) % 2 == 0; break;
                }
                if (!function[y][x] && invert) {
                    dark[y][x] = !dark[y][x];
                }
            }
        }
    }

    /**
     * Scores a masked symbol: runs of five or more modules of one colour, two-by-two blocks of
     * one colour and imbalance of dark and light; lower is better.
     */
    private static long penalty(boolean[][] dark) {
        int size = dark.length;
        long result = 0;
        int darkCount = 0;
        for (int a = 0; a < size; a++) {
            int rowRun = 1;
            int colRun = 1;
            for (int b = 1; b < size; b++) {
                rowRun = dark[a][b] == dark[a][b - 1] ? rowRun + 1 : 1;
                colRun = dark[b][a] == dark[b - 1][a] ? colRun + 1 : 1;
                result += rowRun == 5 ? 3 : rowRun > 5 ? 1 : 0;
                result += colRun == 5 ? 3 : colRun > 5 ? 1 : 0;
            }
        }
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (dark[y][x]) {
                    darkCount++;
                }
                if (x + 1 < size && y + 1 < size && dark[y][x] == dark[y][x + 1]
                        && dark[y][x] == dark[y + 1][x] && dark[y][x] == dark[y + 1][x + 1]) {
                    result += 3;
                }
            }
        }
        int total = size * size;
        result += (Math.abs(darkCount * 20L - total * 10L) + total - 1) / total * 10;
        return result;
    }
}
