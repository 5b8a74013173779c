package org.dramerix.watchfacedesigner.layers.utils;

import com.jhlabs.image.GaussianFilter;
import com.jhlabs.image.ImageMath;
import com.jhlabs.image.NoiseFilter;

import java.awt.image.BufferedImage;

/**
 * Black and white (monochrome) noise for brush textures, softened around the centre of the image: the rotation
 * or zoom blur of a brush hardly moves the pixels near its centre, so there the noise is blended into its blur
 * of the softening radius (fully at the centre, fading out up to that radius from it).
 */
public class BWNoiseFilter extends NoiseFilter {

    private float softningRadius;

    public BWNoiseFilter() {
        setMonochrome(true);
    }

    public void setSoftningRadius(float softningRadius) {
        this.softningRadius = softningRadius;
    }

    @Override
    public BufferedImage filter(BufferedImage src, BufferedImage dst) {
        BufferedImage noise = super.filter(src, dst);
        if (softningRadius <= 0) {
            return noise;
        }
        BufferedImage soft = new GaussianFilter(softningRadius).filter(noise, null);
        int width = noise.getWidth();
        int height = noise.getHeight();
        int[] pixels = getRGB(noise, 0, 0, width, height, null);
        int[] softPixels = getRGB(soft, 0, 0, width, height, null);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float sharp = (float) Math.min(1, Math.hypot(x - width / 2.0, y - height / 2.0) / softningRadius);
                pixels[y * width + x] = ImageMath.mixColors(sharp, softPixels[y * width + x], pixels[y * width + x]);
            }
        }
        setRGB(noise, 0, 0, width, height, pixels);
        return noise;
    }
}
