package org.dramerix.watchfacedesigner.layers.utils;

import com.jhlabs.image.GaussianFilter;
import com.jhlabs.image.NoiseFilter;

import java.awt.image.BufferedImage;

/**
 * Black and white (monochrome) noise, softened afterwards by a blur of the softening radius.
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
        return new GaussianFilter(softningRadius).filter(noise, null);
    }
}
