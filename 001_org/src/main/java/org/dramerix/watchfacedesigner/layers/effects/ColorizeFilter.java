/*
 * Recolors an image to a single ARGB color, pixel by pixel, as a jhlabs buffered image op. filter
 * reads all source pixels into an array and computes each output pixel from the matching input
 * pixel alone. It then writes the array into dst, creating a compatible image when dst is null.
 * The output alpha is the product of the source alpha and the color's alpha. The RGB is either the
 * flat color or the color scaled by the pixel's weighted brightness.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.image.AbstractBufferedImageOp;

import java.awt.image.BufferedImage;

public class ColorizeFilter extends AbstractBufferedImageOp {

    private int color;
    private boolean useBrightness;
    private float brightnessThreshold;

    public ColorizeFilter(int color, boolean useBrightness, float brightnessThreshold) {
        this.useBrightness = useBrightness;
        this.color = color;
        this.brightnessThreshold = brightnessThreshold;
    }
    
    @Override
    public BufferedImage filter(BufferedImage src, BufferedImage dst) {
        int width = src.getWidth();
        int height = src.getHeight();
        if (dst == null) dst = createCompatibleDestImage(src, null);

        int[] inPixels = new int[width*height];
        int[] outPixels = new int[width*height];
        getRGB( src, 0, 0, width, height, inPixels );

        int index = 0;
        int destColor, srcColor;
        int alpha;
        float colorAlpha, srcAlpha, r, g, b, bright;
        // The color's alpha byte is turned into 0..1 once, because it is the same for every pixel.
        colorAlpha = (float)((color & 0xff000000) >>> 24) / (float)(0xff);
        for(int y = 0; y < height; y++) {
            index = y * width;
            for(int x = 0; x < width; x++) {
                srcColor = inPixels[index + x];
                srcAlpha = (float)((srcColor & 0xff000000) >>> 24) / (float)(0xff);
                // Both factors are in 0..1, so the product times 255 is truncated into 0..255; a
                // transparent source pixel stays transparent whatever the color's alpha is.
                alpha = (int)Math.max(0, srcAlpha * colorAlpha * 255f); //clamp min 0
                alpha <<= 24;
                r = (float)((srcColor & 0x00ff0000) >> 16) / (float)(0xff);
                g = (float)((srcColor & 0x0000ff00) >> 8) / (float)(0xff);
                b = (float)( srcColor & 0x000000ff) / (float)(0xff);
                // Luma weights 0.299, 0.587 and 0.114 on channels in 0..1 give a brightness in
                // 0..1, which brightnessThreshold then scales; a threshold above 1 can push
                // channels past 255, and the clamps below catch that.
                bright = 0.299f*r + 0.587f*g + 0.114f*b;
                bright *= brightnessThreshold;
                if( useBrightness) {
                    // Each color channel is multiplied by the scaled brightness and clamped; a red
                    // channel of 200 on a mid-gray pixel (0.5) gives 200 with threshold 2, but 400
                    // with threshold 4, clamped to 255.
                    r = Math.max(0, Math.min(255, Math.round(((color & 0x00ff0000) >>> 16) * bright)));
                    g = Math.max(0, Math.min(255, Math.round(((color & 0x0000ff00) >>> 8) * bright)));
                    b = Math.max(0, Math.min(255, Math.round((color & 0x000000ff) * bright)));
                    destColor = ((int)r << 16) | ((int)g << 8) | (int)b | alpha;
                } else {
                    // Without brightness, every pixel takes the color's RGB unchanged and only
                    // alpha follows the source, which gives a flat silhouette.
                    destColor = (color & 0x00ffffff) | alpha;
                }
                outPixels[index + x] = destColor;
            }
        }
        setRGB(dst, 0, 0, width, height, outPixels);
        return dst;
    }
}
