/*
 * A GradientProperty over colour-point lists that only passes the fixed first argument 2 to its
 * parent.
 */
package org.dramerix.watchfacedesigner.properties;

import java.util.List;

public class ConicalGradientProperty extends GradientProperty {
    
    public ConicalGradientProperty(String name, int priority, List<ColorPoint> curValue, PropertyListener<List<ColorPoint>> list) {
        super(2, name, priority, curValue, list);
    }
}
