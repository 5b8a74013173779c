/*
 * Builds the layer set for a dim export mode that darkens everything except the hour and minute
 * display and leaves out seconds. createDimLayers picks time layers from the panel's simple
 * layers, then walks every layer once: seconds layers are skipped, time layers are duplicated
 * unchanged, and all others are duplicated with a brightness-lowering filter.
 */
package org.dramerix.watchfacedesigner.watchmaker;

import com.jhlabs.image.HSBAdjustFilter;

import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchPanel;
import org.dramerix.watchfacedesigner.layers.AutoRotation;
import org.dramerix.watchfacedesigner.layers.DigitalClockLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.effects.BasicFilterEffect;

public class DarkerExceptTimeNoSecondsWatchMakerExporter extends DifferentLayersWatchMakerExporter {

    public DarkerExceptTimeNoSecondsWatchMakerExporter() {
        super(ApplicationInfo._translate("EVERYTHING DARKER, EXCEPT TIME WITHOUT SECONDS"));
    }

    @Override
    protected List<Layer> createDimLayers(WatchPanel panel) {
        List<Layer> layers = panel.getSimpleLayers();
        List<Layer> dimLayers = new ArrayList<>();
        List<Layer> timeLayers = new ArrayList<>();
        // Only the last matching layer of each kind counts as a time layer, so an earlier second
        // hour hand is dimmed like any background layer.
        timeLayers.add(getLast(layers, (l1) -> l1.getAutoRotation() == AutoRotation.HOUR || l1.getAutoRotation() == AutoRotation.HOUR_24));
        timeLayers.add(getLast(layers, (l1) -> l1.getAutoRotation() == AutoRotation.MINUTE));
        timeLayers.add(getLast(layers, (l1) -> l1 instanceof DigitalClockLayer && ((DigitalClockLayer) l1).getClockType() == DigitalClockLayer.DigitalClockType.HOUR_MINUTE));
        timeLayers.add(getLast(layers, (l1) -> l1 instanceof DigitalClockLayer && ((DigitalClockLayer) l1).getClockType() == DigitalClockLayer.DigitalClockType.HOUR));
        timeLayers.add(getLast(layers, (l1) -> l1 instanceof DigitalClockLayer && ((DigitalClockLayer) l1).getClockType() == DigitalClockLayer.DigitalClockType.MINUTE));
        // The output keeps the input order, so the stacking of the dimmed layers matches the
        // panel.
        for (Layer l : layers) {
            if (l.getAutoRotation() == AutoRotation.SECOND || (l instanceof DigitalClockLayer && ((DigitalClockLayer) l).getClockType() == DigitalClockLayer.DigitalClockType.SECOND)) {
                //skip seconds, they will not be shown on dim mode
            } else if (timeLayers.contains(l)) {
                //don't touch layers that will show the time
                dimLayers.add(duplicate(l));
            } else {
                Layer dup = duplicate(l);
                // Hue and saturation offsets are zero; brightness - 1.0f shifts brightness down,
                // e.g. brightness 0.7 gives an offset of -0.3.
                dup.addEffect(new BasicFilterEffect(new HSBAdjustFilter(0.0f, 0.0f, brightness - 1.0f)));
                dimLayers.add(dup);
                // Called after the effect is attached so the next render includes it.
                dup.forceRerender();
            }
        }
        return dimLayers;
    }

}
