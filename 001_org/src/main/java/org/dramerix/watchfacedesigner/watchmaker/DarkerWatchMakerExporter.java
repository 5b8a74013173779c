package org.dramerix.watchfacedesigner.watchmaker;

import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchPanel;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.effects.BrightnessAdjustmentEffect;

/**
 * Generates the dim layers to make the WatchMaker interactive mode watch face.
 * This is the easier version that only makes everything darker.
 * 
 */
public class DarkerWatchMakerExporter extends BrightnessChangeWatchMakerExporter {

	public DarkerWatchMakerExporter() {
		super(ApplicationInfo._translate("EVERYTHING DARKER"));
	}

	@Override
	protected List<Layer> createDimLayers(WatchPanel panel) {
		List<Layer> layers = panel.getSimpleLayers();
		List<Layer> dimLayers = new ArrayList<>();
		for (Layer l : layers) {
			Layer dup = duplicate(l);
			dup.addEffect(new BrightnessAdjustmentEffect(brightness));
			dimLayers.add(dup);
			dup.forceRerender();
		}
		return dimLayers;
	}

}
