// Written for this project: the code calls the "fast" ShadowFilter of a patched jhlabs build, which the served com.jhlabs:filters 2.0.235-1 lacks.
package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.image.BoxBlurFilter;
import com.jhlabs.image.ShadowFilter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * ShadowFilter that, when fast, blurs the shadow with three box blur passes (about the spread of the
 * exact gaussian blur of the same radius, at a cost that does not grow with the radius).
 */
public class FastShadowFilter extends ShadowFilter {

    private final boolean fast;

    public FastShadowFilter(float radius, float xOffset, float yOffset, float opacity, boolean fast) {
        super(radius, xOffset, yOffset, opacity);
        this.fast = fast;
    }

    @Override
    public BufferedImage filter(BufferedImage src, BufferedImage dst) {
        if (!fast || getAddMargins()) {
            return super.filter(src, dst);
        }
        // the library casts the shadow alone and unblurred; it is blurred here and the source drawn over it
        float radius = getRadius();
        boolean shadowOnly = getShadowOnly();
        setRadius(0);
        setShadowOnly(true);
        BufferedImage shadow = super.filter(src, null);
        setRadius(radius);
        setShadowOnly(shadowOnly);
        dst = new BoxBlurFilter(radius / 3, radius / 3, 3).filter(shadow, dst);
        if (!shadowOnly) {
            Graphics2D g = dst.createGraphics();
            g.drawImage(src, 0, 0, null);
            g.dispose();
        }
        return dst;
    }
}
