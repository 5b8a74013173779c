/*
 * Holds the settings of an emboss effect (distance, angle, strength, blur radius and whether
 * colors are kept) and passes them to PSEmbossFilter when the effect is applied. The settings can
 * be edited through the property list, saved to XML and loaded back from it. Each setter calls
 * broadcastDataChanged, but readXMLProperties assigns the fields directly without broadcasting.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.AngleUtils;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.BooleanProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

/**
 * Applies bump/emboss effect in (usually alpha)masked pictures.
 *
 */
public class SimpleEmbossEffect extends AbstractLayerEffect {
  private double distance, angle, strength, blurRadius;
  /**
   * Starts as true here and is passed unchanged as the last argument of the PSEmbossFilter
   * constructor.
   */
  private boolean maintainColors = true;

  @Override
  public void rescale(double rescaleFactor) {
    // Only distance is scaled here, so a factor of 0.5 turns the default distance of 2 into 1,
    // while angle, strength and blurRadius keep their values.
    this.distance = this.distance * rescaleFactor;
    super.rescale(rescaleFactor);
  }

  public SimpleEmbossEffect() {
    distance = 2;
    angle = 0;
    strength = 1;
    blurRadius = 0;
  }

  public SimpleEmbossEffect(XMLReaderHelper reader) {
    // The constructor defaults are set first, and then the values read from XML overwrite them.
    this();
    readXMLProperties(reader);
  }

  public double getDistance() { return distance; }
  public void setDistance(double value) {
    distance = value;
    broadcastDataChanged();
  }

  public double getAngle() { return angle; }
  public void setAngle(double value) {
    angle = value;
    broadcastDataChanged();
  }

  public double getStrength() { return strength; }
  public void setStrength(double value) {
    strength = value;
    broadcastDataChanged();
  }

  public double getBlurRadius() { return blurRadius; }
  public void setBlurRadius(double value) {
    blurRadius = value;
    broadcastDataChanged();
  }

  public boolean isMaintainColors() {
    return maintainColors;
  }

  public void setMaintainColors(boolean maintainColors) {
    this.maintainColors = maintainColors;
    broadcastDataChanged();
  }

  @Override
  public BufferedImage applyTo(BufferedImage image) {
    // A new filter is built on every call from the current field values, so settings changed
    // through the setters take effect on the next apply.
    PSEmbossFilter scf = new PSEmbossFilter(distance, angle, strength, blurRadius,maintainColors);
    // The image is grown around its center before filtering and then cropped back with
    // autoCropCentered.
    image = scf.filter(growCentered(image,4) ,null);
    return autoCropCentered(image);
  }

  @Override
  public ArrayList<Property> getProperties() {
    ArrayList<Property> list = super.getProperties();
    // Each property writes back through its setter, so edits made in the property list broadcast a
    // change.
    list.add(new DoubleRangeProperty(ApplicationInfo._translate("DISTANCE"), 10501, 0.0, 20.0, distance,1, this::setDistance));
    list.add(new AngleProperty(ApplicationInfo._translate("ANGLE"), 10500, angle, this::setAngle));
    list.add(new DoubleRangeProperty(ApplicationInfo._translate("STRENGTH"), 10502, 0.0, 4.0, strength,2, this::setStrength));
    list.add(new DoubleRangeProperty(ApplicationInfo._translate("BLUR_RADIUS"), 10503, 0.0, 100.0, blurRadius,1, this::setBlurRadius));
    list.add(new BooleanProperty(ApplicationInfo._translate("MAINTAIN_COLORS"), 10504, maintainColors, this::setMaintainColors));
    return list;
  }

  @Override
  public void writeXMLProperties(XMLWriterHelper helper) {
    super.writeXMLProperties(helper);
    helper.write("distance", distance);
    helper.write("angle", angle);
    helper.write("strength", strength);
    helper.write("blurRadius", blurRadius);
    helper.write("maintainColors", maintainColors);
  }

  @Override
  public void readXMLProperties(XMLReaderHelper helper) {
    super.readXMLProperties(helper);
    distance = helper.getElementAsDouble("distance");
    angle = helper.getElementAsDouble("angle");
    strength = helper.getElementAsDouble("strength");
    // Unlike the first three fields, these are read with fallback values of 0.0 and true, which
    // match the constructor defaults.
    blurRadius = helper.getElementAsDouble("blurRadius",0.0);
    maintainColors = helper.getElementAsBoolean("maintainColors",true);
  }

  @Override
  public boolean hasLightAngleProperty() {
    return true;
  }

  @Override
  public void changeLightAngleBy(double angleDif) {
    // Going through setAngle rather than assigning the field means listeners are notified of the
    // normalized angle.
    setAngle(AngleUtils.normalize(getAngle() + angleDif));
  }

}
