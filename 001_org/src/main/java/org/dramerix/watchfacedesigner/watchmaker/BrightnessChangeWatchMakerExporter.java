/*
 * Passes a new brightness to the dimmed layer copies after the parent has stored it. The last
 * effect of each layer in dimLayers is changed in place: a BrightnessAdjustmentEffect gets the
 * value as given, and a SingleColorEffect gets it multiplied by ten.
 */
package org.dramerix.watchfacedesigner.watchmaker;

import java.util.List;

import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.effects.BrightnessAdjustmentEffect;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;
import org.dramerix.watchfacedesigner.layers.effects.SingleColorEffect;

public abstract class BrightnessChangeWatchMakerExporter extends DifferentLayersWatchMakerExporter {

    public BrightnessChangeWatchMakerExporter(String name) {
        super(name);
    }

    @Override
    public void setBrightness(float brightness) {
        super.setBrightness(brightness);
        
        System.out.println("Brightness: " + brightness);

        // When dimLayers is null, nothing is updated beyond the parent's setting.
        if (dimLayers != null) {
            for (Layer l : dimLayers) {
                List<LayerEffect> effects = l.getEffects();
                if (effects != null && effects.size() > 0) {
                    // Only the last effect is checked, so this depends on the dimming effect
                    // having been appended last.
                    LayerEffect effect = effects.get(effects.size() - 1);
                    // For a SingleColorEffect the value is scaled, so a brightness of 0.5 becomes
                    // an adjustment of 5.
                    if (effect instanceof BrightnessAdjustmentEffect) {
                        ((BrightnessAdjustmentEffect) effect).setBrightness(brightness);
                    } else if (effect instanceof SingleColorEffect) {
                        ((SingleColorEffect) effect).setBrightnessAdjustment(brightness * 10);
                    }
                }
            }
        }
    }

}
