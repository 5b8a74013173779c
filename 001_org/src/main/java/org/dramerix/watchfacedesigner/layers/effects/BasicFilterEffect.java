/*
 * Wraps one BufferedImageOp as a layer effect: applyTo runs it with a null destination, so the op
 * creates the output image, and replacing the filter broadcasts a data change.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

public class BasicFilterEffect extends AbstractLayerEffect {

    private BufferedImageOp filter;

    public BasicFilterEffect(BufferedImageOp filter) {
        super();
        this.filter = filter;
    }

    public BufferedImageOp getFilter() {
        return filter;
    }

    public void setFilter(BufferedImageOp filter) {
        this.filter = filter;
        broadcastDataChanged();
    }

    @Override
    public BufferedImage applyTo(BufferedImage image) {
        return filter.filter(image, null);
    }

}
