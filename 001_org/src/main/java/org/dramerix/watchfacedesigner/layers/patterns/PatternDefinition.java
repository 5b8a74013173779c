/*
 * Base class for the patterns: it holds the display name, whether per-element paint is supported,
 * and a stroke cap and join that subclasses may change. Subclasses implement draw and may override
 * addProperties, the XML hooks and rescale, calling super first. addProperties stores the callback
 * that doBroadcast runs. Until it is called, setters that broadcast notify no one.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.Property;

public abstract class PatternDefinition implements Cloneable {

  /**
   * Public stroke style defaults; SLinePattern replaces both with round styles in its constructor.
   */
  public int strokeCap = BasicStroke.CAP_BUTT;
  public int strokeJoin = BasicStroke.JOIN_MITER;
  private Runnable broadcast;

  private String name;
  private boolean paintPerElementSupported;

  public PatternDefinition(String name, boolean paintPerElementSupported) {
    this.name = name;
    this.paintPerElementSupported = paintPerElementSupported;
  }

  public abstract void draw(Graphics2D g, Rectangle2D area, double size,
          double dx, double dy, double strokeWidth, PaintStyleHelper paintStyle,
          boolean paintPerElement);

  public boolean supportsPaintPerElement() {
    return paintPerElementSupported;
  }

  protected void setPaintPerElementSupported(boolean paintPerElementSupported) {
    this.paintPerElementSupported = paintPerElementSupported;
  }

  @Override
  public String toString() {
    return name;
  }

  public void addProperties(List<Property> properties, int propIds,
          Runnable simpleBroadcast) {
    // Overrides must call this before adding their own properties, so that their setters'
    // broadcasts reach the callback.
    broadcast = simpleBroadcast;
  }

  protected void doBroadcast() {
    if (broadcast != null) {
      broadcast.run();
    }
  }

  /**
   * No-op by default; none of the patterns here overrides it.
   */
  public void rescale(double scaleFactor) {
  }

  public void writeXMLProperties(XMLWriterHelper helper) {

  }

  public void readXMLProperties(XMLReaderHelper helper) {

  }

  public String getName() {
    return name;
  }

  /**
   * Returns the simple class name, e.g. "SLinePattern", unlike the translated display name.
   */
  public String getClassName() {
    return getClass().getSimpleName();
  }

  /**
   * Object.clone makes a field-by-field copy, so the copy shares the stored broadcast callback
   * until addProperties is called on it.
   */
  public PatternDefinition duplicate() {
    try {
      PatternDefinition copy = (PatternDefinition) clone();
      return copy;
    } catch (CloneNotSupportedException ex) {
      return null;
    }
  }

}
