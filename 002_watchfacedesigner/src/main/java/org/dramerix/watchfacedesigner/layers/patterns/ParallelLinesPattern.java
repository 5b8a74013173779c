/*
 * Draws one very long segment at angle 0 per run, stepping each start by size along y, giving
 * evenly spaced lines.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import org.dramerix.watchfacedesigner.ApplicationInfo;

public class ParallelLinesPattern extends SegmentPatternDefinition {

    public ParallelLinesPattern() {
        super(ApplicationInfo._translate("PARALLEL LINES"),
                new double[][]{{0}},
                new boolean[][]{{true}},
                new double[][]{{10000}},
                new double[][]{{0, 1}});
    }
}
