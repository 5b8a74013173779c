/*
 * Draws a sunburst of S-shaped curves. Each of numberOfRays cubic Bézier curves starts at the area
 * centre and ends on a circle through the area corners. Two control points bend each curve: they
 * sit at set fractions of that radius, one turned ahead of the ray angle and one behind it. All
 * curves go into one path, which is stroked once. The five settings are range properties, stored
 * in XML with matching defaults, and each setter fires the broadcast.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class SLinePattern extends PatternDefinition {

  /**
   * Both inflection points are fractions of the corner radius at which the two control points sit.
   */
  private double firstInflectionPoint = 0.5;
  private double secondInflectionPoint = 0.6666666666666666;
  /**
   * The multipliers scale `size` into the angular offset of each control point, in the same
   * degrees the rays step through.
   */
  private double firstCurveMultiplier = 1.0;
  private double secondCurveMultiplier = 1.0;
  private int numberOfRays = 30;

  public SLinePattern() {
    super(ApplicationInfo._translate("S-LINE"), false);
    // Round caps and joins give every curve a rounded tip.
    strokeCap = BasicStroke.CAP_ROUND;
    strokeJoin = BasicStroke.JOIN_ROUND;
  }

  @Override
  public void draw(Graphics2D g, Rectangle2D area, double size,
          double dx, double dy, double strokeWidth, PaintStyleHelper paintStyle,
          boolean paintPerElement) {
    double cx = area.getCenterX();
    double cy = area.getCenterY();
    Point2D center = new Point2D.Double(cx, cy);
    Path2D path = new Path2D.Double();
    // Half the diagonal, so every ray reaches the corners. E.g. a 200x100 area gives √(100² + 50²)
    // ≈ 111.8.
    double maxRadius = Math.sqrt(
            area.getWidth() / 2 * (area.getWidth() / 2)
            + area.getHeight() / 2 * (area.getHeight() / 2)
    );
    // E.g. 30 rays gives 12° between curves. With 0 rays the step is infinite and no curve is
    // drawn.
    double angleInc = 360.0 / numberOfRays;
    // Stopping half a step short of 360 avoids a duplicate ray at 360° caused by rounding drift in
    // the repeated additions.
    for (double angle = 0; angle < 360 - (angleInc / 2); angle += angleInc) {
      // Each curve starts a new subpath at the centre, so the curves are not chained together.
      path.moveTo(cx, cy);
      Point2D outside = PointUtils.polar(center, maxRadius, angle);
      // The first control point is turned +size·firstCurveMultiplier and the second
      // −size·secondCurveMultiplier, which produces the S bend. E.g. size 10 and both multipliers
      // 1 put the control points at 0.5R, +10° and 0.667R, −10°. Negative multipliers reverse the
      // bend.
      Point2D p1 = PointUtils.polar(center,
              maxRadius * firstInflectionPoint,
              angle + (size * firstCurveMultiplier));
      Point2D p2 = PointUtils.polar(center,
              maxRadius * secondInflectionPoint,
              angle - (size * secondCurveMultiplier));
      path.curveTo(p1.getX(), p1.getY(),
              p2.getX(), p2.getY(),
              outside.getX(), outside.getY());
    }
    g.draw(path);
  }

  public double getFirstInflectionPoint() {
    return firstInflectionPoint;
  }

  public void setFirstInflectionPoint(double firstInflectionPoint) {
    this.firstInflectionPoint = firstInflectionPoint;
    doBroadcast();
  }

  public double getSecondInflectionPoint() {
    return secondInflectionPoint;
  }

  public void setSecondInflectionPoint(double secondInflectionPoint) {
    this.secondInflectionPoint = secondInflectionPoint;
    doBroadcast();
  }

  public double getFirstCurveMultiplier() {
    return firstCurveMultiplier;
  }

  public void setFirstCurveMultiplier(double firstCurveMultiplier) {
    this.firstCurveMultiplier = firstCurveMultiplier;
    doBroadcast();
  }

  public double getSecondCurveMultiplier() {
    return secondCurveMultiplier;
  }

  public void setSecondCurveMultiplier(double secondCurveMultiplier) {
    this.secondCurveMultiplier = secondCurveMultiplier;
    doBroadcast();
  }

  public int getNumberOfRays() {
    return numberOfRays;
  }

  public void setNumberOfRays(int numberOfRays) {
    this.numberOfRays = numberOfRays;
    doBroadcast();
  }

  @Override
  public void addProperties(List<Property> properties,
          int propIds, Runnable simpleBroadcast) {
    super.addProperties(properties, propIds, simpleBroadcast);
    // Allows 0 to 1440 curves; IDs run propIds to propIds+4 in this order.
    properties.add(new IntRangeProperty(
            ApplicationInfo._translate("NUMBER_OF_CURVES"),
            propIds + 0, 0, 1440, numberOfRays,
            this::setNumberOfRays));
    properties.add(new DoubleRangeProperty(
            ApplicationInfo._translate("FIRST_INFLECTION_POINT"),
            propIds + 1, 0.0, 1, firstInflectionPoint, 2,
            this::setFirstInflectionPoint));
    properties.add(new DoubleRangeProperty(
            ApplicationInfo._translate("SECOND_INFLECTION_POINT"),
            propIds + 2, 0.0, 1, secondInflectionPoint, 2,
            this::setSecondInflectionPoint));
    // Both multipliers range from −10 to 10, so either bend can be reversed.
    properties.add(new DoubleRangeProperty(
            ApplicationInfo._translate("FIRST_CURVE_MULTIPLIER"),
            propIds + 3, -10.0, 10.0, firstCurveMultiplier, 2,
            this::setFirstCurveMultiplier));
    properties.add(new DoubleRangeProperty(
            ApplicationInfo._translate("SECOND_CURVE_MULTIPLIER"),
            propIds + 4, -10.0, 10.0, secondCurveMultiplier, 2,
            this::setSecondCurveMultiplier));
  }

  @Override
  public void writeXMLProperties(XMLWriterHelper helper) {
    super.writeXMLProperties(helper);
    helper.write("SLineFirstInflectionPoint", firstInflectionPoint);
    helper.write("SLineSecondInflectionPoint", secondInflectionPoint);
    helper.write("SLineFirstCurveMultiplier", firstCurveMultiplier);
    helper.write("SLineSecondCurveMultiplier", secondCurveMultiplier);
    helper.write("SLineNumberOfRays", numberOfRays);
  }

  @Override
  public void readXMLProperties(XMLReaderHelper helper) {
    super.readXMLProperties(helper);
    firstInflectionPoint = helper.getElementAsDouble(
            "SLineFirstInflectionPoint", 0.5);
    secondInflectionPoint = helper.getElementAsDouble(
            "SLineSecondInflectionPoint", 0.6666666666666666);
    firstCurveMultiplier = helper.getElementAsDouble(
            "SLineFirstCurveMultiplier", 1.0);
    secondCurveMultiplier = helper.getElementAsDouble(
            "SLineSecondCurveMultiplier", 1.0);
    // Each missing element falls back to the same value as the field's initialiser.
    numberOfRays = helper.getElementAsInt("SLineNumberOfRays", 30);
  }

}
