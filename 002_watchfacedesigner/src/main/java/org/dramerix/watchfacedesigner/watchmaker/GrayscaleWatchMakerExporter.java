/*
 * Builds a grayscale dim layer set from every panel layer. Each layer is duplicated, background
 * rendering is turned off on AbstractLayer copies, and a white single-color effect with a
 * brightness adjustment is added. The base exporter writes the result with display mode "d".
 */
package org.dramerix.watchfacedesigner.watchmaker;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchPanel;
import org.dramerix.watchfacedesigner.layers.AbstractLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.effects.SingleColorEffect;

public class GrayscaleWatchMakerExporter extends DifferentLayersWatchMakerExporter {

    public GrayscaleWatchMakerExporter() {
        super(ApplicationInfo._translate("EVERYTHING DARKER AND GRAYSCALE"));
        this.brightness = brightness;
    }

    @Override
    protected List<Layer> createDimLayers(WatchPanel panel) {
        List<Layer> dimLayers = new ArrayList<>();

        for (Layer l : panel.getSimpleLayers()) {
            SingleColorEffect sce = new SingleColorEffect(Color.white, true);
            // The adjustment is brightness*10-10, so a brightness of 1 adds no change.
            sce.setBrightnessAdjustment(brightness * 10 - 10);
            // This duplicates directly instead of through the inherited duplicate helper, and
            // repeats that helper's background-rendering step inline.
            Layer dup = l.duplicate();
            if (dup instanceof AbstractLayer) {
                ((AbstractLayer) dup).setBackgroundRenderingAllowed(false);
            }
            dup.addEffect(sce);
            dimLayers.add(dup);
            dup.forceRerender();
        }

        return dimLayers;
    }

}
