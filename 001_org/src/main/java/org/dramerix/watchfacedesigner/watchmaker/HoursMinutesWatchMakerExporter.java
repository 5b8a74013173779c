/*
 * Builds the layer list for the dimmed watch face so that it shows only the hour and minute. The
 * layers come from the panel's simple layers, and the time layers found there are added as
 * duplicates. Analog hands are preferred, then a combined digital clock, then separate digital
 * hour and minute layers.
 */
package org.dramerix.watchfacedesigner.watchmaker;

import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchPanel;
import org.dramerix.watchfacedesigner.layers.AutoRotation;
import org.dramerix.watchfacedesigner.layers.DigitalClockLayer;
import org.dramerix.watchfacedesigner.layers.Layer;

public class HoursMinutesWatchMakerExporter extends DifferentLayersWatchMakerExporter {

    public HoursMinutesWatchMakerExporter() {
        super(ApplicationInfo._translate("ONLY HOURS AND MINUTES"));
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
        // Only a complete hand pair wins: a lone hour hand beside a combined digital clock falls
        // through to that clock. If nothing matches, the returned list is empty.
        if (lastHour != null && lastMinute != null) {
            dimLayers.add(duplicate(lastHour));
            dimLayers.add(duplicate(lastMinute));
        } else if (lastDigitalTime != null) {
            dimLayers.add(duplicate(lastDigitalTime));
        } else if (lastDigitalMinute != null && lastDigitalHour != null) {
            // The hour layer is added before the minute layer.
            dimLayers.add(duplicate(lastDigitalHour));
            dimLayers.add(duplicate(lastDigitalMinute));
        }
        return dimLayers;
    }

}
