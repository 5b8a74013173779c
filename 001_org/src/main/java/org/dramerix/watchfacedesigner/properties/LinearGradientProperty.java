package org.dramerix.watchfacedesigner.properties;

import java.util.List;

/**
 * Gradient property with type 0, which makes its panel use the linear converter and
 * LinearGradientPaint.
 */
public class LinearGradientProperty extends GradientProperty{

    public LinearGradientProperty(String name, int priority, List<ColorPoint> curValue, PropertyListener<List<ColorPoint>> list) {
        super(0, name, priority, curValue, list);
    }
    
}
