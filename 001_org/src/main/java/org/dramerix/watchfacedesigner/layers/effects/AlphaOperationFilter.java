/*
 * Rewrites the alpha channel of each source pixel from the alpha of a mask image, leaving the RGB
 * channels untouched; the operation constant picks the rule. The mask is aligned at the top-left
 * corner, and source pixels outside the mask's bounds are copied as they are. With source alpha
 * 200 and mask alpha 100, NOT_MASK gives 100, ONLY_MASK 100, ONLY_BOTH
 * round(200/255*100/255*255)=78 and BOTH 200.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.image.AbstractBufferedImageOp;

import java.awt.image.BufferedImage;

public class AlphaOperationFilter extends AbstractBufferedImageOp {

    private BufferedImage alphaMask;
    private int operation;

    public static final int NOT_MASK = 0;
    public static final int ONLY_MASK = 1;
    public static final int ONLY_BOTH = 2;
    public static final int BOTH = 3;

    public AlphaOperationFilter(BufferedImage mask, int operation) {
        alphaMask = mask;
        this.operation = operation;
    }

    @Override
    public BufferedImage filter(BufferedImage src, BufferedImage dst) {
        int width = src.getWidth();
        int height = src.getHeight();
        int maskWidth = alphaMask.getWidth();
        int maskHeight = alphaMask.getHeight();

        // With no destination supplied, one compatible with the source is created, and that image
        // is returned.
        if (dst == null) {
            dst = createCompatibleDestImage(src, null);
        }

        int[] inPixels = new int[width * height];
        int[] maskPixels = new int[maskWidth * maskHeight];
        int[] outPixels = new int[width * height];
        getRGB(src, 0, 0, width, height, inPixels);
        getRGB(alphaMask, 0, 0, maskWidth, maskHeight, maskPixels);

        int line, maskLine;
        for (int y = 0; y < height; y++) {
            line = y * width;
            // The mask row uses the mask's own width as its stride because the mask may differ in
            // size from the source.
            maskLine = y * maskWidth;
            for (int x = 0; x < width; x++) {
                int destColor = inPixels[line + x];
                if (x < maskWidth && y < maskHeight) {
                    int maskAlpha = (maskPixels[maskLine + x] >>> 24);
                    int srcAlpha = (destColor >>> 24);
                    // An operation value matching none of the four cases leaves this at 0, making
                    // covered pixels fully transparent.
                    int dstAlpha = 0;
                    switch (operation) {
                        case NOT_MASK:
                            dstAlpha = Math.max(0, srcAlpha - maskAlpha);
                            break;
                        case ONLY_MASK:
                            dstAlpha = Math.min(srcAlpha, maskAlpha);
                            break;
                        case ONLY_BOTH:
                            dstAlpha = Math.round(srcAlpha / 255f * maskAlpha / 255f * 255);
                            break;
                        case BOTH:
                            dstAlpha = Math.max(srcAlpha, maskAlpha);
                            break;
                    }
                    // Clears the old alpha byte and inserts the computed one, keeping the colour
                    // bits.
                    destColor = (destColor & 0x00ffffff) | (dstAlpha << 24);
                }
                outPixels[line + x] = destColor;
            }
        }

        setRGB(dst, 0, 0, width, height, outPixels);
        return dst;
    }

}
