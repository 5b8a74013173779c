package org.dramerix.watchfacedesigner.layers.utils;

import com.jhlabs.composite.RGBComposite;

import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

/**
 * Lightens or darkens the destination by the brightness of the source: a mid grey source (127)
 * leaves the destination as it is, brighter sources lighten it and darker ones darken it.
 * The source alpha weighs the change; the destination alpha is kept.
 */
public final class BrightnessComposite extends RGBComposite {

    public BrightnessComposite() {
        super(1f);
    }

    @Override
    public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
        return new Context(extraAlpha, srcColorModel, dstColorModel);
    }

    static class Context extends RGBCompositeContext {

        public Context(float alpha, ColorModel srcColorModel, ColorModel dstColorModel) {
            super(alpha, srcColorModel, dstColorModel);
        }

        @Override
        public void composeRGB(int[] src, int[] dst, float alpha) {
            int w = src.length;
            for (int i = 0; i < w; i += 4) {
                float bright = 0.299f * src[i] + 0.587f * src[i + 1] + 0.114f * src[i + 2];
                int change = Math.round((bright - 127) * src[i + 3] / 255f * alpha);
                dst[i] = Math.min(255, Math.max(0, dst[i] + change));
                dst[i + 1] = Math.min(255, Math.max(0, dst[i + 1] + change));
                dst[i + 2] = Math.min(255, Math.max(0, dst[i + 2] + change));
            }
        }
    }
}
