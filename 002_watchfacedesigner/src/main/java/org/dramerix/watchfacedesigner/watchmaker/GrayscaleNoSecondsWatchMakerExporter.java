/*
 * Builds a grayscale dim layer set that leaves out everything that shows seconds. Each remaining
 * panel layer is duplicated through the inherited helper, given a white single-color effect with a
 * brightness adjustment, and re-rendered. The base exporter then writes the result with display
 * mode "d", so the dim face has no second hand and no seconds digits.
 */
package org.dramerix.watchfacedesigner.watchmaker;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchPanel;
import org.dramerix.watchfacedesigner.layers.AutoRotation;
import org.dramerix.watchfacedesigner.layers.DigitalClockLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.effects.SingleColorEffect;

public class GrayscaleNoSecondsWatchMakerExporter extends DifferentLayersWatchMakerExporter {

    public GrayscaleNoSecondsWatchMakerExporter() {
        super(ApplicationInfo._translate("EVERYTHING DARKER AND GRAYSCALE WITHOUT SECONDS"));
        this.brightness = brightness;
    }

    @Override
    protected List<Layer> createDimLayers(WatchPanel panel) {
        List<Layer> dimLayers = new ArrayList<>();

        for (Layer l : panel.getSimpleLayers()) {
            // A layer is dropped if it auto-rotates per second, or if it is a DigitalClockLayer
            // whose clock type is SECOND. Any other digital clock is kept.
            if (l.getAutoRotation() != AutoRotation.SECOND
                    && (!(l instanceof DigitalClockLayer) || ((DigitalClockLayer) l).getClockType() != DigitalClockLayer.DigitalClockType.SECOND)) {
                SingleColorEffect sce = new SingleColorEffect(Color.white, true);
                // The adjustment is brightness*10-10, so a brightness of 1 gives 0 and a
                // brightness of 0.5 gives -5.
                sce.setBrightnessAdjustment(brightness * 10 - 10);
                Layer dup = duplicate(l);
                dup.addEffect(sce);
                dimLayers.add(dup);
                dup.forceRerender();
            }
        }

        return dimLayers;
    }

}
