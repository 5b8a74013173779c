/*
 * Builds the dim layer set for export by duplicating every panel layer through the inherited
 * duplicate helper and adding an HSB brightness filter to each copy. The base exporter then writes
 * these copies with display mode "d".
 */
package org.dramerix.watchfacedesigner.watchmaker;

import com.jhlabs.image.HSBAdjustFilter;

import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchPanel;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.effects.BasicFilterEffect;

public class DarkerWatchMakerExporter extends DifferentLayersWatchMakerExporter {

    public DarkerWatchMakerExporter() {
        super(ApplicationInfo._translate("EVERYTHING DARKER"));
    }

    @Override
    protected List<Layer> createDimLayers(WatchPanel panel) {

        List<Layer> layers = panel.getSimpleLayers();
        List<Layer> dimLayers = new ArrayList<>();

        for (Layer l : layers) {
            Layer dup = duplicate(l);
            // The brightness offset is brightness-1, so a brightness of 1 gives an offset of 0 and
            // leaves the copy unchanged. forceRerender is called after the effect is added so the
            // copy is re-rendered with the filter.
            dup.addEffect(new BasicFilterEffect(new HSBAdjustFilter(0, 0, brightness-1)));
            dimLayers.add(dup);
            dup.forceRerender();
        }

        return dimLayers;

    }

}
