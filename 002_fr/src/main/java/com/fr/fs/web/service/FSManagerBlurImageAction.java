/*
 * Handles the "blur_image" command. After a module-privilege check it decodes the cached
 * attachment named by "attachId" and applies a Gaussian blur. When the "type" format can be
 * written, it re-encodes the image and puts it back under the same id, keeping the original file
 * name and recorded width and height. The blur is separable: makeKernel builds one normalized 1D
 * kernel, and convolveAndTranspose runs twice, first over rows of the original, then over rows of
 * the transposed result, so the second pass blurs columns and transposes back. The reply is always
 * {"complete": true}, even when the id is unknown.
 */
package com.fr.fs.web.service;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.data.cache.AttachmentCacheManager;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.FRLogger;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Kernel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerBlurImageAction extends ActionNoSessionCMD{

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);

        if(!UserControl.getInstance().hasModulePrivilege(userID, 14L)) {
            throw new NoPrivilegeException();
        }
        String attachId = WebUtils.getHTTPRequestParameter(req, "attachId");
        String format = WebUtils.getHTTPRequestParameter(req, "type");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        Attachment attach = AttachmentCacheManager.getAttachment(attachId);
        if (attach != null) {
            byte[] bytes = attach.getBytes();
            try {
                InputStream instream = new ByteArrayInputStream(bytes);
                BufferedImage image = ImageIO.read(instream);
                BufferedImage blurImage = doGaussianBlur(image);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // If no writer exists for the format, the attachment is kept as it was; a read
                // failure is only logged, and the reply still says complete.
                if (ImageIO.write(blurImage, format, out)) {
                    AttachmentSource.putAttachment(attachId, new Attachment(attachId, format, attach.getFilename(), out.toByteArray(), attach.getWidth(), attach.getHeight()));
                }
            } catch (Exception e) {
                FRLogger.getLogger().error("Fail to blur background image!");
            }
        }
        JSONObject jo = new JSONObject();
        jo.put("complete", true);
        writer.print(jo);
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "blur_image";
    }

    /**
     * Works on packed ARGB ints from getRGB, so the result is built in a new image with the
     * source's color model and size and filled back with setRGB.
     */
    private BufferedImage doGaussianBlur(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();

        ColorModel cm = image.getColorModel();
        BufferedImage blurImage = new BufferedImage(
                cm,
                cm.createCompatibleWritableRaster(image.getWidth(), image.getHeight()),
                cm.isAlphaPremultiplied(), null);


        int[] inputPixels = new int[width * height];
        int[] outputPixels = new int[width * height];

        // With radius 77 the kernel has 2 * 77 + 1 = 155 taps.
        Kernel kernel = makeKernel(radius);
        image.getRGB(0, 0, width, height, inputPixels, 0, width);
        // The first pass stores pixel (x, y) at x * height + y, so outputPixels holds the
        // transposed image. The second call swaps width and height, blurs along the original
        // columns, and restores row-major order in inputPixels.
        convolveAndTranspose(kernel, inputPixels, outputPixels, width, height,  false);
        convolveAndTranspose(kernel, outputPixels, inputPixels, height, width,  true);


        blurImage.setRGB(0, 0, width, height, inputPixels, 0, width);
        return blurImage;

    }
    private static int STARTY = 60;
    /**
     * Blur radius in pixels, passed to makeKernel as a float.
     */
    private static int radius = 77;
    /**
     * Bit shifts for the alpha, red and green bytes of an ARGB int; RGBBYTE masks out one byte.
     */
    private static int RGBOFFSET_24 = 24;
    private static int RGBOFFSET_16 = 16;
    private static int RGBOFFSET_8 = 8;
    private static int RGBBYTE = 0xFF;
    /**
     * Added before truncating to int, so non-negative sums round to nearest, e.g. 127.6 becomes
     * 128.
     */
    private static double INTIN = 0.5;

    /**
     * Samples a Gaussian with sigma = radius / 3 at each whole offset from -ceil(radius) to
     * ceil(radius), zeroing offsets beyond the radius. It then divides by the total so the weights
     * sum to 1 and flat areas keep their color. For radius 77, sigma is about 25.7 and there are
     * 155 entries.
     */
    private Kernel makeKernel(float radius) {
        int r = (int) Math.ceil(radius);
        int rows = r * 2 + 1;
        float[] matrix = new float[rows];
        float sigma = radius / 3;
        float sigma22 = 2 * sigma * sigma;
        float sigmaPi2 = (float) (2 * Math.PI * sigma);
        float sqrtSigmaPi2 = (float) Math.sqrt(sigmaPi2);
        float radius2 = radius * radius;
        float total = 0;
        int index = 0;
        for (int row = -r; row <= r; row++) {
            float distance = row * row;
            if (distance > radius2)
                matrix[index] = 0;
            else
                matrix[index] = (float) Math.exp(-(distance) / sigma22) / sqrtSigmaPi2;
            total += matrix[index];
            index++;
        }

        // Because of this division, the constant 1 / sqrt(2 * pi * sigma) factor has no effect on
        // the final weights.
        for (int i = 0; i < rows; i++)
            matrix[i] /= total;


        return new Kernel(rows, 1, matrix);
    }

    /**
     * For each output pixel, sums each channel of its row neighbours weighted by the kernel, with
     * positions past either end clamped to the first or last pixel of the row.
     */
    private void convolveAndTranspose(Kernel kernel, int[] inPixels, int[] outPixels, int width, int height, boolean alpha) {
        float[] matrix = kernel.getKernelData(null);
        int cols = kernel.getWidth();
        int cols2 = cols / 2;
        int start = 0;
        if (alpha)
            start = STARTY;
        for (int y = 0; y < height; y++) {
            int index = y;
            int ioffset = y * width;
            for (int x = 0; x < width; x++) {
                float r = 0, g = 0, b = 0, a = 0;
                int moffset = cols2;
                for (int col = -cols2; col <= cols2; col++) {
                    float f = matrix[moffset + col];

                    // Zero weights are skipped. A whole-number radius produces none, since the
                    // outermost offset's squared distance equals the radius squared.
                    if (f != 0) {
                        int ix = x + col;
                        if (ix < 0) {
                            ix = 0;
                        } else if (ix >= width) {
                            ix = width - 1;
                        }
                        int rgb = inPixels[ioffset + ix];
                        a += f * ((rgb >> RGBOFFSET_24) & RGBBYTE);
                        r += f * ((rgb >> RGBOFFSET_16) & RGBBYTE);
                        g += f * ((rgb >> RGBOFFSET_8) & RGBBYTE);
                        b += f * (rgb & RGBBYTE);
                    }
                }
                // Each channel is rounded and clamped to 0..255 before being repacked into ARGB.
                int ia = clamp((int) (a + INTIN));
                int ir = clamp((int) (r + INTIN));
                int ig = clamp((int) (g + INTIN));
                int ib = clamp((int) (b + INTIN));
                if (x > start) {
                    outPixels[index] = (ia << RGBOFFSET_24) | (ir << RGBOFFSET_16) | (ig << RGBOFFSET_8) | ib;
                }
                index += height;
            }
        }
    }

    private int clamp(int c) {
        if (c < 0)
            return 0;
        if (c > 255)
            return 255;
        return c;
    }
}
