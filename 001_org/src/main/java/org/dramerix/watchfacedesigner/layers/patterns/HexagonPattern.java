/*
 * Defines hexagon outlines purely as data for SegmentPatternDefinition. It passes two rows of four
 * numbers (0, -60, 0, 60 and its mirror) and matching flags, where the second row switches off its
 * first and third entries. It also passes values of 0.5 throughout and pairs of 0 and sin 60°
 * (about 0.866).
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import static java.lang.Math.sin;
import static java.lang.Math.toRadians;

import org.dramerix.watchfacedesigner.ApplicationInfo;

public class HexagonPattern extends SegmentPatternDefinition {

  public HexagonPattern() {
    super(ApplicationInfo._translate("HEXAGONS"),
            new double[][]{
              {0, -60, 0.0, 60},
              {0, 60, 0.0, -60}},
            new boolean[][]{
              {true, true, true, true},
              {false, true, false, true}},
            new double[][]{
              {0.5, 0.5, 0.5, 0.5},
              {0.5, 0.5, 0.5, 0.5}},
            new double[][]{
              {0, sin(toRadians(60.0))},
              {0, sin(toRadians(60.0))}});
  }
}
