package org.dramerix.watchfacedesigner.properties;

import java.util.List;

/**
 * A gradient property that passes 1 as the first argument to GradientProperty.
 */
public class RadialGradientProperty extends GradientProperty {

    public RadialGradientProperty(String name, int priority, List<ColorPoint> curValue, PropertyListener<List<ColorPoint>> list) {
        super(1, name, priority, curValue, list);
    }
}
