/*
 * Builds the dim-mode layers by copying the panel's simple layers and tinting each copy with a
 * white single-color effect. Layers that turn with the seconds hand, and digital clocks of the
 * seconds type, get no copy. The effect's brightness adjustment is the inherited brightness field
 * times ten, and the constructor sets that field to 0.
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

/**
 * Generates the dim layers to make the WatchMaker interactive mode watch face.
 *
 */
public class GrayscaleNoSecondsWatchMakerExporter extends BrightnessChangeWatchMakerExporter {

	public GrayscaleNoSecondsWatchMakerExporter() {
		super(ApplicationInfo._translate("EVERYTHING DARKER AND GRAYSCALE WITHOUT SECONDS"));
		this.brightness = 0f;
	}

	@Override
	protected List<Layer> createDimLayers(WatchPanel panel) {
		List<Layer> layers = panel.getSimpleLayers();
		List<Layer> dimLayers = new ArrayList<>();
		for (Layer l : layers) {
			// A layer is dropped if either test matches: it auto-rotates by SECOND, or it is a
			// digital clock showing seconds.
			if (l.getAutoRotation() != AutoRotation.SECOND
					&& !(l instanceof DigitalClockLayer
						&& ((DigitalClockLayer) l).getClockType() == DigitalClockLayer.DigitalClockType.SECOND)) {
				SingleColorEffect sce = new SingleColorEffect(Color.white, true);

				// Apply the scaled brightness to the white single color effect.
				sce.setBrightnessAdjustment(this.brightness*10f);

				// The copy gets the effect, so the panel's own layer keeps its look.
				Layer dup = duplicate(l);
				dup.addEffect(sce);
				dimLayers.add(dup);
				// The rerender comes after the effect is attached, so the copy is drawn with it.
				dup.forceRerender();
			}
		}
		return dimLayers;
	}
}
