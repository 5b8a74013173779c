/*
 * Builds the dim-mode layers by copying every simple layer of the panel, with no filtering. Copies
 * that are AbstractLayer instances have background rendering turned off. Each copy then gets a
 * white single-color effect whose brightness adjustment is the brightness field times ten; the
 * constructor sets that field to 0.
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

/**
 * Generates the dim layers to make the WatchMaker interactive mode watch face.
 *
 */
public class GrayscaleWatchMakerExporter extends BrightnessChangeWatchMakerExporter {

	public GrayscaleWatchMakerExporter() {
		super(ApplicationInfo._translate("EVERYTHING DARKER AND GRAYSCALE"));
		this.brightness = 0f;
	}

	@Override
	protected List<Layer> createDimLayers(WatchPanel panel) {
		List<Layer> layers = panel.getSimpleLayers();
		List<Layer> dimLayers = new ArrayList<>();
		for (Layer l : layers) {
			SingleColorEffect sce = new SingleColorEffect(Color.white, true);

			// Apply the scaled brightness to the white single color effect.
			sce.setBrightnessAdjustment(this.brightness*10f);

			Layer dup = l.duplicate();
			// Only AbstractLayer exposes this switch, so other copies keep their own setting.
			if (dup instanceof AbstractLayer)
				((AbstractLayer)dup).setBackgroundRenderingAllowed(false);
			dup.addEffect(sce);
			dimLayers.add(dup);
			dup.forceRerender();
		}
		return dimLayers;
	}
}
