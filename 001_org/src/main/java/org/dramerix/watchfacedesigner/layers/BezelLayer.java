/*
 * Draws a filled ring between two radii. The ring can be cut to an arc between a start and an end
 * angle, given round caps, and softened by a box blur. Each setter stores its value and calls
 * invalidateAndBroadcast so the layer is redrawn, and getProperties hands the same setters to the
 * property list as method references. renderImage builds one Area in stages (ring, wedge clip, cap
 * circles), then either fills it directly or fills an offscreen image and convolves it.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.BooleanProperty;
import org.dramerix.watchfacedesigner.properties.ColorProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class BezelLayer extends AbstractDualRadiusLayer
{
    private static final long serialVersionUID = 1L;
    private Color color;
    private double startAngle, endAngle;
    /**
     * Half-width in pixels of the box blur kernel; renderImage blurs only when it is above 1.
     */
    private int blurSize;
    private boolean roundedStart, roundedEnd;

    @Override
    public void rescale(double rescaleFactor)
    {
        // The result is rounded to a whole pixel, so a factor of 0.4 turns a blur of 1 into 0,
        // which renderImage draws without blur just as it does 1.
        blurSize = (int)Math.round(rescaleFactor * this.blurSize);
        super.rescale(rescaleFactor);
    }

    
    public BezelLayer(String name, Point2D center, int outterRadius, int innerRadius)
    {
        // This constructor takes the outer radius before the inner one, but passes them to the
        // superclass in inner, outer order, as the other constructor does.
        super(name, center, innerRadius, outterRadius);
        
        this.color = Color.darkGray;
        blurSize = 1;
        startAngle = 0;
        endAngle = 360;
        roundedStart = false;
        roundedEnd = false;
    }        
    
    public BezelLayer(Color color, int innerRadius, int outterRadius, Point2D center)
    {
        super(ApplicationInfo._translate("BEZEL"), center, innerRadius, outterRadius);
        
        this.color = color;
        blurSize = 1;
        startAngle = 0;
        endAngle = 360;
        roundedStart = false;
        roundedEnd = false;
    }
    
    @Override
    public Style getStyleCopy()
    {
        return new Style(new PaintStyleHelper(color));
    }
    
    @Override
    public void setStyle(Style style)
    {
        // Only the fill colour is taken from the style. A style without a fill leaves the colour
        // unchanged but still triggers a redraw.
        if(style.getFill() != null)
        {
            this.color = style.getFill().getColor();
        }
        
        invalidateAndBroadcast();        
    }     
    
    public void setColor(Color color)
    {
        this.color = color;
        invalidateAndBroadcast();        
    }

    public double getStartAngle()
    {
        return startAngle;
    }

    public void setStartAngle(double startAngle)
    {
        this.startAngle = startAngle;
        
        // The stored end angle is re-run through PointUtils.adjustedEndAngle against the new
        // start, the rule setEndAngle also applies, so moving the start can change the end as
        // well.
        this.endAngle = PointUtils.adjustedEndAngle(startAngle, endAngle);
        
        invalidateAndBroadcast();
    }

    public double getEndAngle()
    {
        return endAngle;
    }

    public void setEndAngle(double endAngle)
    {
        this.endAngle = PointUtils.adjustedEndAngle(startAngle, endAngle);
        invalidateAndBroadcast();
    }

    public int getBlurSize()
    {
        return blurSize;
    }

    public void setBlurSize(int blurSize)
    {
        this.blurSize = blurSize;
        invalidateAndBroadcast();
    }

    public boolean isRoundedStart()
    {
        return roundedStart;
    }

    public void setRoundedStart(boolean roundedStart)
    {
        this.roundedStart = roundedStart;
        invalidateAndBroadcast();
    }

    public boolean isRoundedEnd()
    {
        return roundedEnd;
    }

    public void setRoundedEnd(boolean roundedEnd)
    {
        this.roundedEnd = roundedEnd;
        invalidateAndBroadcast();
    }
    
    @Override
    public void renderImage(Graphics2D g)
    {
        GeneralPath path;                
                
        // The outer and inner circles in one even-odd path form a ring, because points inside both
        // circles are crossed twice and so fall outside the filled region.
        path = new GeneralPath(new Ellipse2D.Double(middle.getX() - outterRadius, middle.getY() - outterRadius, outterRadius*2, outterRadius*2));
        path.setWindingRule(GeneralPath.WIND_EVEN_ODD);
        path.append(new Ellipse2D.Double(middle.getX() - innerRadius, middle.getY() - innerRadius, innerRadius*2, innerRadius*2), false);
        
        Area area = new Area(path);
        
        double startAngle = PointUtils.toWatchAngle(this.startAngle);
        double endAngle = PointUtils.toWatchAngle(this.endAngle);
        
        // Only a span under 360 degrees after conversion is clipped, and the caps are added only
        // inside this branch.
        if(endAngle - startAngle < 360)
        {
            path = new GeneralPath();
            path.moveTo(middle.getX(), middle.getY());

            // The wedge is a polygon from the centre through a point every 10 degrees, 100 pixels
            // beyond the larger radius. Its flat edges sit at least cos(5°) ≈ 0.996 of that
            // distance out, so for a radius of 200 they stay beyond 298.9 and the clip follows the
            // true angles across the ring.
            for(double angle = startAngle; angle < endAngle; angle += 10)
            {
                Point2D p = PointUtils.polar(middle, Math.max(innerRadius, outterRadius)+100, angle);
                path.lineTo(p.getX(), p.getY());
            }
            // The loop stops at the last 10-degree step before endAngle, so the end point is added
            // here. For example, start 0 and end 25 give points at 0, 10, 20 and then 25.
            Point2D p = PointUtils.polar(middle, Math.max(innerRadius, outterRadius)+100, endAngle);
            path.lineTo(p.getX(), p.getY());
            path.closePath();

            area.intersect(new Area(path));

            /*
            * A very simple implementation of the rounding - add an ellipse to 
            * the area.
            */
            if(roundedStart)
            {
                // Each cap is a circle on the mid radius whose diameter is the ring width. For
                // radii 80 and 100 it is centred at radius 90 with diameter 20, so it spans the
                // band exactly and bulges 10 pixels past the cut.
                Point2D startPoint = PointUtils.polar(middle, (innerRadius + outterRadius) / 2.0, startAngle);

                double diameter = Math.abs(outterRadius - innerRadius);

                Ellipse2D ellipse = new Ellipse2D.Double(startPoint.getX() - diameter / 2.0, startPoint.getY() - diameter / 2.0, diameter, diameter);

                area.add(new Area(ellipse));
            }
            
            if(roundedEnd)
            {
                Point2D endPoint = PointUtils.polar(middle, (innerRadius + outterRadius) / 2.0, endAngle);

                double diameter = Math.abs(outterRadius - innerRadius);

                Ellipse2D ellipse = new Ellipse2D.Double(endPoint.getX() - diameter / 2.0, endPoint.getY() - diameter / 2.0, diameter, diameter);

                area.add(new Area(ellipse));
            }                       
        }
        
        if(blurSize > 1)
        {
            // The image is the standard watch diameter plus a blurSize margin on every side, and
            // the shape is shifted by blurSize into it.
            BufferedImage bi = new BufferedImage(WatchProperties.standard.getDiameter() + blurSize * 2, WatchProperties.standard.getDiameter() + blurSize * 2, BufferedImage.TYPE_INT_ARGB);
                        
            AffineTransform trsf = new AffineTransform();

            trsf.translate(blurSize, blurSize);

            area.transform(trsf);
                    
            Graphics2D g2d = bi.createGraphics();
            g2d.setColor(color);
            g2d.fill(area);
            g2d.dispose();
            
            int radius = 11;
            // The kernel is a uniform box: for blurSize 3 it is 7 by 7 with each weight 1/49, so
            // the weights sum to 1. Its reach of blurSize pixels equals the margin, so the band
            // that EDGE_NO_OP leaves unfiltered lies in the margin.
            int size = blurSize * 2 + 1;
            float weight = 1.0f / (size * size);
            float[] data = new float[size * size];

            for (int i=0; i<data.length; i++) {
                data[i] = weight;
            }

            Kernel kernel = new Kernel(size, size, data);
            ConvolveOp op = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
            BufferedImage i = op.filter(bi, null);
            
            // Drawing at minus blurSize undoes the earlier translation, so the blurred shape lands
            // where the direct fill would.
            g.drawImage(i, -blurSize, -blurSize, null);                        
        }
        else
        {
            g.setColor(color);
            g.fill(area);
        }
    }
    
    @Override
    public ArrayList<Property> getProperties()
    {
        // Each entry carries the current value and the matching setter, so edits go through
        // invalidateAndBroadcast; the blur is limited to the range 1 to 10.
        ArrayList<Property> list = super.getProperties();
        
        list.add(new ColorProperty("Color", 240, color, this::setColor));
        list.add(new AngleProperty("Start Angle", 241, startAngle, this::setStartAngle));
        list.add(new AngleProperty("End Angle", 242, endAngle, this::setEndAngle));        
        list.add(new BooleanProperty("Rounded Start", 243, roundedStart, this::setRoundedStart));
        list.add(new BooleanProperty("Rounded End", 244, roundedEnd, this::setRoundedEnd));
        list.add(new IntRangeProperty("Blur", 245, 1, 10, blurSize, this::setBlurSize));
        
        return list;
    }        
}
