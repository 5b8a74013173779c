/*
 * Adds a drop shadow, an inner (self) shadow, or both, to a layer image in a color, distance, blur
 * radius, light angle and opacity that the user can set. applyTo grows the canvas, builds the
 * inner shadow from the image's inverted alpha, casts the drop shadow, lays the inner shadow on
 * top and crops the result. The setters notify listeners of data changes, and also of metadata
 * changes when the shown property list would differ. The settings are saved and restored through
 * the XML helpers.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.image.InvertAlphaFilter;
import com.jhlabs.image.ShadowFilter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.layers.utils.AngleUtils;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.BooleanProperty;
import org.dramerix.watchfacedesigner.properties.ColorProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

/**
 * Provides shadowed or self-shadowed effect, with customizable color, distance, radius, angle and opacity.
 *
 */
public class ShadowEffect extends AbstractLayerEffect {
  protected boolean shadowed;
  protected boolean selfShadowed;
  protected Color shadowColor;
  protected float shadowDistance;
  protected float shadowRadius;
  protected float shadowAngle;
  protected float shadowOpacity;
  
  @Override
  public void rescale(double rescaleFactor) {
    // Distance and radius are in pixels, so they scale with the layer; angle and opacity do not
    // scale.
    this.shadowDistance *= rescaleFactor;
    this.shadowRadius *= rescaleFactor;
    super.rescale(rescaleFactor);
  }

  /**
   * Creates a default ShadowEffect
   */
  public ShadowEffect() {
    shadowed = true;
    selfShadowed = false;
    shadowColor = Color.BLACK;
    shadowAngle = 45;
    shadowRadius = 3;
    shadowDistance = 5;
    shadowOpacity = 0.7f;
  }

  /**
   * Creates a ShadowEffect with its properties populated from an XMLReaderHelper.
   * @param reader The helper the properties are read from.
   */
  public ShadowEffect(XMLReaderHelper reader) {
    // Defaults are set first, so that any value the reader leaves out keeps its default.
    this();
    readXMLProperties(reader);
  }

  @Override
  public BufferedImage applyTo(BufferedImage image) {
    // Pads the image by ceil(distance + radius) so that the offset, blurred shadow has room: with
    // the defaults that is ceil(5 + 3) = 8.
    image = growCentered(image,(int) Math.ceil( shadowDistance + shadowRadius ));
    BufferedImage inverted = null;
    // The inner shadow is built before the drop-shadow pass replaces image, because the mask below
    // needs the layer's own alpha, not that of the drop shadow.
    if(selfShadowed) {
      InvertAlphaFilter invert = new InvertAlphaFilter();
      // With the alpha inverted, the space around the shape becomes opaque, so its shadow falls
      // inside the shape.
      inverted = invert.filter(image, null);
      // The setters below then apply this effect's own settings to the filter.
      ShadowFilter filter = new FastShadowFilter(5f,3f,-3f,0.7f, fast);
      filter.setShadowColor(shadowColor.getRGB());
      filter.setShadowOnly(true);
      filter.setDistance(shadowDistance);
      filter.setRadius(shadowRadius);
      // The light-source angle is mirrored (360 - angle) and turned half a turn (+180), so the
      // shadow falls away from the light. For 45 the sum is 495, which is normalized before
      // conversion to radians.
      filter.setAngle((float) Math.toRadians( AngleUtils.normalize( 180 + (360 - this.shadowAngle)) ));
      filter.setOpacity(shadowOpacity);
      inverted = filter.filter(inverted, null);
      // Clips the inner shadow to the layer's shape, so nothing of it shows outside the original
      // pixels.
      applyMaskToAlpha(inverted, image);
    }
    if(shadowed) {
      ShadowFilter filter = new FastShadowFilter(5f,3f,-3f,0.7f, fast);
      filter.setShadowColor(shadowColor.getRGB());
      filter.setDistance(shadowDistance);
      filter.setRadius(shadowRadius);
      filter.setOpacity(shadowOpacity);
      filter.setAngle((float) Math.toRadians( AngleUtils.normalize( 180 + (360 - this.shadowAngle)) ));
      image = filter.filter(image, null);
    }
    // Drawn after the drop shadow, so the inner shadow sits on top of the layer's own pixels.
    if(selfShadowed) {
      Graphics2D g2d = image.createGraphics();
      setRenderingHints(g2d);
      g2d.drawImage(inverted, 0,0,null);
      g2d.dispose();
    }
    return autoCropCentered(image);
  }

  /**
   * Copies alpha information from mask into image, multiplying its previous alpha value.
   * @param image The image to be modified.
   * @param mask  The image to be used as mask.
   */
  private void applyMaskToAlpha(BufferedImage image, BufferedImage mask) {
    // Both images must have the same size. Here the mask is the grown image that the inverted copy
    // was filtered from.
    int width = image.getWidth();
    int height = image.getHeight();

    int[] imagePixels = image.getRGB(0, 0, width, height, null, 0, width);
    int[] maskPixels = mask.getRGB(0, 0, width, height, null, 0, width);

    for(int i=0; i< imagePixels.length; i++) {
      int color = imagePixels[i] & 0x00ffffff;
      int oAlpha = ((imagePixels[i] & 0xff000000) >>> 24);
      int alpha = ((maskPixels[i] & 0xff000000) >>> 24);
      // Worked case: image alpha 128 and mask alpha 128 give 128/255 * 128/255 * 255 ≈ 64.25,
      // stored as 64.
      float value = oAlpha/255f * (alpha/255f) * 255f; //no shadow if any of the 2 layers are transparent.
      alpha = Math.round(value) <<24;
      imagePixels[i] = color | alpha;
    }
    image.setRGB(0, 0, width, height, imagePixels, 0, width);
  }


  public boolean isShadowed() {
    return shadowed;
  }
  public void setShadowed(boolean shadowed) {
    this.shadowed = shadowed;
    // Metadata changes too, because getProperties shows the shadow settings only while some shadow
    // is enabled.
    broadcastDataChanged();
    broadcastMetadataChanged();
  }
  public Color getShadowColor() {
    return shadowColor;
  }
  public void setShadowColor(Color shadowColor) {
    this.shadowColor = shadowColor;
    broadcastDataChanged();
  }
  public float getShadowDistance() {
    return shadowDistance;
  }
  public void setShadowDistance(float shadowDistance) {
    this.shadowDistance = shadowDistance;
    broadcastDataChanged();
  }
  public float getShadowRadius() {
    return shadowRadius;
  }
  public void setShadowRadius(float shadowRadius) {
    this.shadowRadius = shadowRadius;
    broadcastDataChanged();
  }
  public double getShadowAngle() {
    return shadowAngle;
  }
  public void setShadowAngle(double shadowAngle) {
    this.shadowAngle = (float) shadowAngle;
    // An angle change alters the output only while a shadow is drawn, so no redraw is requested
    // otherwise.
    if(shadowed || selfShadowed)
      broadcastDataChanged();
  }

  public void setSelfShadowed(boolean selfShadowed) {
    this.selfShadowed = selfShadowed;
    broadcastDataChanged();
    // Like setShadowed, this changes which properties getProperties returns.
    broadcastMetadataChanged();
  }

  public float getShadowOpacity() {
    return shadowOpacity;
  }

  public void setShadowOpacity(float shadowOpacity) {
    this.shadowOpacity = shadowOpacity;
    broadcastDataChanged();
  }

  private boolean fast = true;
  public boolean isFast() {
    return fast;
  }

  public void setFast(boolean fast) {
    this.fast = fast;
    broadcastDataChanged();
  }

  @Override
  public ArrayList<Property> getProperties() {
    ArrayList<Property> list = new ArrayList<Property>();
    list.add(new BooleanProperty("Fast", 1, fast, this::setFast));
    list.add(new BooleanProperty("Shadowed", 10400, shadowed, this::setShadowed));
    list.add(new BooleanProperty("Self Shadowed", 10401, selfShadowed, this::setSelfShadowed));

    // Shadow settings are listed only while a shadow is active, which is why the two toggles
    // broadcast metadata changes.
    if(shadowed || selfShadowed) {
      list.add(new ColorProperty("Shadow Color", 10406, shadowColor, this::setShadowColor));
      list.add(new FloatRangeProperty("Shadow Distance", 10402, 0f, 100f, shadowDistance,1,this::setShadowDistance));
      list.add(new FloatRangeProperty("Shadow Radius", 10403, 0f, 100f, shadowRadius,1,this::setShadowRadius));
      list.add(new AngleProperty("Shadow Light Source Angle", 10404, shadowAngle, this::setShadowAngle));
      list.add(new FloatRangeProperty("Shadow Opacity", 10405, 0f, 1f, shadowOpacity,2,this::setShadowOpacity));
    }

    return list;
  }

  @Override
  public void writeXMLProperties(XMLWriterHelper helper) {
    super.writeXMLProperties(helper);
    helper.write("shadowed", shadowed);
    helper.write("selfShadowed", selfShadowed);
    helper.write("shadowColor", shadowColor);
    helper.write("shadowDistance", shadowDistance);
    helper.write("shadowRadius", shadowRadius);
    helper.write("shadowAngle", shadowAngle);
    helper.write("shadowOpacity", shadowOpacity);
  }

  @Override
  public void readXMLProperties(XMLReaderHelper helper) {
    super.readXMLProperties(helper);
    shadowed = helper.getElementAsBoolean("shadowed");
    selfShadowed = helper.getElementAsBoolean("selfShadowed");
    shadowColor = helper.getElementAsColor("shadowColor");
    shadowDistance = helper.getElementAsFloat("shadowDistance");
    shadowRadius = helper.getElementAsFloat("shadowRadius");
    shadowAngle = helper.getElementAsFloat("shadowAngle");
    // Opacity falls back to 0.7, the constructor default, when the element is missing.
    shadowOpacity = helper.getElementAsFloat("shadowOpacity",0.7f);
  }

  @Override
  public boolean hasLightAngleProperty() {
    return true;
  }

  @Override
  public void changeLightAngleBy(double angleDif) {
    // For example, 45 + 30 gives 75, normalized and passed through setShadowAngle, so the redraw
    // rule there still holds.
    setShadowAngle(AngleUtils.normalize(getShadowAngle() + angleDif));
  }

}
