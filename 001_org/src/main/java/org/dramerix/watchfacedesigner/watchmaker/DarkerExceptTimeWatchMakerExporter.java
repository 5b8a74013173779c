/*
 * Builds the dim-mode copy of a watch face, darkening every simple layer except those that show
 * the time. The time layers are the last hour hand (HOUR or HOUR_24 rotation), the last minute
 * hand, and the last digital clock of each type: HOUR_MINUTE, HOUR and MINUTE. Every layer is
 * duplicated, and only the non-time copies get a BrightnessAdjustmentEffect built from the current
 * brightness.
 */
package org.dramerix.watchfacedesigner.watchmaker;

import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchPanel;
import org.dramerix.watchfacedesigner.layers.AutoRotation;
import org.dramerix.watchfacedesigner.layers.DigitalClockLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.effects.BrightnessAdjustmentEffect;

public class DarkerExceptTimeWatchMakerExporter extends BrightnessChangeWatchMakerExporter {

    public DarkerExceptTimeWatchMakerExporter() {
        super(ApplicationInfo._translate("EVERYTHING DARKER, EXCEPT TIME"));
    }

    @Override
    protected List<Layer> createDimLayers(WatchPanel panel) {
        List<Layer> layers = panel.getSimpleLayers();

        List<Layer> dimLayers = new ArrayList<>();
        List<Layer> timeLayers = new ArrayList<>();

        // Only the last matching layer of each kind stays bright, so with two minute hands the
        // earlier one is darkened.
        timeLayers.add(getLast(layers, (layer) -> (layer.getAutoRotation() == AutoRotation.HOUR || layer.getAutoRotation() == AutoRotation.HOUR_24)));
        timeLayers.add(getLast(layers, (layer) -> layer.getAutoRotation() == AutoRotation.MINUTE));

        timeLayers.add(getLast(layers, (layer) -> layer instanceof DigitalClockLayer && ((DigitalClockLayer) layer).getClockType() == DigitalClockLayer.DigitalClockType.HOUR_MINUTE));
        timeLayers.add(getLast(layers, (layer) -> layer instanceof DigitalClockLayer && ((DigitalClockLayer) layer).getClockType() == DigitalClockLayer.DigitalClockType.HOUR));
        timeLayers.add(getLast(layers, (layer) -> layer instanceof DigitalClockLayer && ((DigitalClockLayer) layer).getClockType() == DigitalClockLayer.DigitalClockType.MINUTE));

        // Duplicates are added in the original layer order, and membership is tested on the
        // originals.
        for (Layer l : layers) {
            if (timeLayers.contains(l)) {
                dimLayers.add(duplicate(l));
            } else {
                Layer dup = duplicate(l);
                // Appending the effect makes it the last one, which is the effect setBrightness
                // later adjusts.
                dup.addEffect(new BrightnessAdjustmentEffect(brightness));
                dimLayers.add(dup);
                // Re-rendering is requested only for darkened copies, after the effect has been
                // added.
                dup.forceRerender();
            }
        }

        return dimLayers;
    }
}
