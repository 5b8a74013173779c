/*
 * Builds the dim-mode layers for a WatchMaker export that keeps only the current hours and
 * minutes, drawn as outlines. createDimLayers searches the panel's simple layers for the last
 * analog hour and minute hands. Failing that, it looks for the last combined digital hour-minute
 * clock, then for the last separate digital hour and minute clocks. Each chosen layer goes to
 * duplicateWithOutline, which works on a copy made by duplicate, turns it black and adds a white
 * border of radius 1.0.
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
import org.dramerix.watchfacedesigner.layers.effects.BorderEffect;
import org.dramerix.watchfacedesigner.layers.effects.SingleColorEffect;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;

public class HoursMinutesOutlineWatchMakerExporter extends DifferentLayersWatchMakerExporter {

    public HoursMinutesOutlineWatchMakerExporter() {
        super(ApplicationInfo._translate("ONLY HOURS AND MINUTES OUTLINE"));
    }

    @Override
    protected List<Layer> createDimLayers(WatchPanel panel) {
        List<Layer> layers = panel.getSimpleLayers();
        List<Layer> dimLayers = new ArrayList<>();
        // First check for analog time, then digital
        Layer lastHour = getLast(layers, l -> l.getAutoRotation() == AutoRotation.HOUR || l.getAutoRotation() == AutoRotation.HOUR_24);
        Layer lastMinute = getLast(layers, l -> l.getAutoRotation() == AutoRotation.MINUTE);
        Layer lastDigitalTime = getLast(layers, l -> l instanceof DigitalClockLayer && ((DigitalClockLayer)l).getClockType() == DigitalClockLayer.DigitalClockType.HOUR_MINUTE);
        Layer lastDigitalHour = getLast(layers, l -> l instanceof DigitalClockLayer && ((DigitalClockLayer)l).getClockType() == DigitalClockLayer.DigitalClockType.HOUR);
        Layer lastDigitalMinute = getLast(layers, l -> l instanceof DigitalClockLayer && ((DigitalClockLayer)l).getClockType() == DigitalClockLayer.DigitalClockType.MINUTE);
        // Analog hands are used only as a pair: an hour hand without a minute hand falls through
        // to the digital cases, and if nothing matches the returned list is empty.
        if (lastHour != null && lastMinute != null) {
            dimLayers.add(duplicateWithOutline(lastHour));
            dimLayers.add(duplicateWithOutline(lastMinute));
        } else if (lastDigitalTime != null) {
            dimLayers.add(duplicateWithOutline(lastDigitalTime));
        } else if (lastDigitalMinute != null && lastDigitalHour != null) {
            dimLayers.add(duplicateWithOutline(lastDigitalHour));
            dimLayers.add(duplicateWithOutline(lastDigitalMinute));
        }
        return dimLayers;
    }

    protected Layer duplicateWithOutline(Layer layer) {
        Layer outlined = duplicate(layer);
        SingleColorEffect colorEffect = new SingleColorEffect(Color.black, false);
        BorderEffect borderEffect = new BorderEffect();
        borderEffect.setFillStyle(new PaintStyleHelper(Color.white));
        borderEffect.setRadius(1.0);
        outlined.addEffect(colorEffect);
        outlined.addEffect(borderEffect);
        // Called only after both effects have been added to the copy.
        outlined.forceRerender();
        return outlined;
    }
}
