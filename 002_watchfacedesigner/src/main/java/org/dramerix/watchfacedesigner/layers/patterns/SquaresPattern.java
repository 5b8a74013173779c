/*
 * Combines runs at angle 0 stepping in y with runs at angle 90 stepping in x, crossing into a grid
 * of squares.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import org.dramerix.watchfacedesigner.ApplicationInfo;

public class SquaresPattern extends SegmentPatternDefinition {

    public SquaresPattern() {
        super(ApplicationInfo._translate("SQUARES"),
                new double[][]{{0}, {90}},
                new boolean[][]{{true}, {true}},
                new double[][]{{10000}, {10000}},
                new double[][]{{0, 1}, {1, 0}});
    }
}
