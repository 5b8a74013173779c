/*
 * Renders a layer image as if tilted away from the viewer about a horizontal (X) or vertical (Y)
 * axis. applyTo picks a path by axis. Each path crops and pads the input, then shrinks it along
 * the tilted dimension by (90 - |angle|) / 90. It then resamples row by row (X) or column by
 * column (Y), narrowing each line linearly from full size to a minimum set by angle and effect, so
 * one edge looks farther away. Each destination pixel is bilinearly sampled from the source by
 * getColor, which also darkens it when relight is on.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.stream.IntStream;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.BooleanProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;

public class SimplePerspectiveEffect extends AbstractLayerEffect {

    public enum AXIS { 
        X_AXIS, Y_AXIS;

        @Override
        public String toString() {
            // The display text is the translated constant name; name() and valueOf are unaffected
            // by this override.
            return ApplicationInfo._translate(super.toString());
        }
    };

    /**
     * Tilt in degrees. Its sign picks which edge recedes: positive narrows the bottom (X) or the
     * right side (Y), negative the opposite edge.
     */
    private double angle = 30;
    /**
     * Fraction of the line length kept at the far edge when |angle| is 80. The panel offers 0.1 to
     * 1, and 1 gives no narrowing at all.
     */
    private double effect = 0.8;
    private boolean relight = true;
    private AXIS axis = AXIS.X_AXIS;

    public SimplePerspectiveEffect() {
        super();
    }
    public SimplePerspectiveEffect(XMLReaderHelper reader) { 
        this();
        readXMLProperties(reader);
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        // Out-of-range values are clamped before the change is broadcast, e.g. 95 becomes 80.
        if (angle < -80) angle = -80;
        if (angle > 80) angle = 80;
        this.angle = angle;

        broadcastDataChanged();
    }

    public double getEffect() {
        return effect;
    }

    public void setEffect(double effect) {
        this.effect = effect;

        broadcastDataChanged();
    }

    public boolean isRelight() {
        return relight;
    }

    public void setRelight(boolean relight) {
        this.relight = relight;
        broadcastDataChanged();
    }
    
    public AXIS getAxis() {
        return axis;
    }

    public void setAxis(AXIS axis) {
        this.axis = axis;

        broadcastDataChanged();
    }
    

    @Override
    public BufferedImage applyTo(BufferedImage img) {
        // Angles within 0.01 of zero return the input object itself, skipping the crop and the
        // resampling.
        if (Math.abs(angle) < 0.01) return img;
        
        if (axis == AXIS.X_AXIS) {
            return applyToX(img);
        } else {
            return applyToY(img);
        }
    }
    
    /**
     * Relight function. Currently is a square function.
     */
    private double reshapeLight(double x) {
        // Squares the width ratio, so a line drawn at 80% width gets 64% brightness.
        return x * x;
    }
    
    /**
     * Cubic bezier function to map the distortion percentage to a custom bezier
     * curve
     * 
     * @param t curve parameter, 0 to 1
     * @param b0 first control value
     * @param b1 second control value
     * @param b2 third control value
     * @param b3 fourth control value
     */
    private double cubicBezier(double t, double b0, double b1, double b2, double b3) {
        // One-dimensional cubic Bézier in Bernstein form: with x = 1 - t the weights x³, 3x²t,
        // 3xt² and t³ sum to 1, so t = 0 yields b0 and t = 1 yields b3.
        double x = 1.0 - t;
        double x2 = x * x;
        double x3 = x2 * x;
        
        double t2 = t * t;
        double t3 = t2 * t;
        
        return x3 * b0 + 3 * x2 * t * b1 + 3 * x * t2 * b2 + t3 * b3;
    }
        
    private double reshapePercentage(double x) {         
        // With control values 0, .1, .8 and 1 the curve still runs from 0 to 1 but starts slowly;
        // t = 0.5 gives 0.0375 + 0.3 + 0.125 = 0.4625.
        return cubicBezier(x, 0, .1, .8, 1.0);
    }
    
    /**
     * Take a BufferedImage, redraw it and make a perspective effect while 
     * rotating in the X axis
     * 
     * @param img
     */
    public BufferedImage applyToX(BufferedImage img) {

        BufferedImage image = growCentered(autoCropCentered(img), 4);
        // sw and sh describe the cropped and padded copy, not img, so all later sizes follow the
        // visible content.
        int sw = image.getWidth();
        int sh = image.getHeight();

        // Target dimensions once rotated
        int dw = sw;
        // Height shrinks with the tilt: sh = 100 at angle 30 gives round(100 * 60 / 90) = 67 rows.
        int dh = (int)Math.round(sh  * ((90 - Math.abs(angle)) / 90));
        // A very short image at a steep angle can round to zero rows, which BufferedImage would
        // reject.
        if (dh == 0) dh = 1;

        // Find the minimum width when rotating 
        double percAngle = Math.abs(angle) / 80;
        double fxRange = 1 - effect;
        double currentEffect = 1 - fxRange * percAngle; // fraction of the width kept at the far edge
        // Example: angle 30 and effect 0.8 give percAngle 0.375 and currentEffect 1 - 0.2 * 0.375
        // = 0.925, so the far row keeps 92.5% of dw; at angle 80 it keeps exactly effect.
        double dMinWidth = dw * currentEffect;
        
        BufferedImage result = new BufferedImage(dw, dh, BufferedImage.TYPE_INT_ARGB);
        
        int sWidth = image.getWidth();
        int sHeight = image.getHeight();
        int dWidth = result.getWidth();
        int dHeight = result.getHeight();

        // The casts expect rasters that hold one packed ARGB int per pixel. result is
        // TYPE_INT_ARGB, so outPixels has dWidth * dHeight entries indexed y * dWidth + x.
        int inPixels[] = (int[]) image.getRaster().getDataElements(0, 0, sWidth, sHeight, null);
        int outPixels[] = (int[]) result.getRaster().getDataElements(0, 0, dWidth, dHeight, null);
        
        double maxy = 0;        
        double middleX = sWidth / 2;
        
        // For every pixel position in the destination buffer, scale source coordinates
        // and interpolate
        IntStream.range(0, dHeight).parallel().forEach(y -> {
            
            // Relative vertical position of the line being drawn
            double percY = (double)y / dHeight;
            // Positive angles start at full width on the top row and narrow to dMinWidth at the
            // bottom; negative angles reverse this. Each parallel task writes only its own row of
            // outPixels.
            double lineWidth = (dMinWidth + ( (dWidth - dMinWidth) * (angle >= 0 ? 1 - percY : percY)));
            
            double lightFactor = relight ? reshapeLight(lineWidth / dWidth) : 1;
            
            // max (at least 1) is how many times the line fits across the canvas; the sx formula
            // uses it to centre the squeezed row.
            double max = dWidth / lineWidth;
                
            for (int x = 0; x < dWidth; x++) {

                // position in the line allocated for the image
                // the image will be smaller when beeing drawn so x => <0,1> interpolates the new size
                double sx = ((x / lineWidth) * dWidth) - (((max - 1) / 2.0) * dWidth);
                
                // Scale vertical position to fit render in canvas
                double sy = percY * sHeight;
                // Example: dWidth 100 and lineWidth 80 give max 1.25 and sx = 1.25x - 12.5.
                // Destination columns 10 to 90 then cover the source row, while columns outside
                // fall off the source and fade to zero alpha in getColor.
                int color = getColor(sx, sy, inPixels, sWidth, sHeight, lightFactor);
                outPixels[y * dWidth + x] = color;
            }
        });
        
        // The pixels only reach the image through this call, because getDataElements with a null
        // array filled a newly allocated copy.
        result.getRaster().setDataElements(0, 0, dWidth, dHeight, outPixels);
        
        return autoCropCentered(result);        
    }
    
    
    /**
     * Take a BufferedImage, redraw it and make a perspective effect while 
     * rotating in the Y axis
     * 
     * @param img
     */
    public BufferedImage applyToY(BufferedImage img) {

        BufferedImage image = growCentered(autoCropCentered(img), 4);
        int sw = image.getWidth();
        int sh = image.getHeight();

        // Target dimensions once rotated
        int dw = (int)Math.round(sw  * ((90 - Math.abs(angle)) / 90));
        // On this axis width shrinks by (90 - |angle|) / 90 and height is kept whole.
        int dh = sh;

        BufferedImage result = new BufferedImage(dw, dh, BufferedImage.TYPE_INT_ARGB);
        
        int sWidth = image.getWidth();
        int sHeight = image.getHeight();
        int dWidth = result.getWidth();
        int dHeight = result.getHeight();
        
        double percAngle = Math.abs(angle) / 80;
        double fxRange = 1 - effect;
        double currentEffect = 1 - fxRange * percAngle; // fraction of the height kept at the far edge
        // This is the same falloff as applyToX, applied to column height: angle -40 with effect
        // 0.5 gives 1 - 0.5 * 0.5 = 0.75 of dHeight at the far edge.
        double dMinHeight = dHeight * currentEffect;
                


        int inPixels[] = (int[]) image.getRaster().getDataElements(0, 0, sWidth, sHeight, null);
        int outPixels[] = (int[]) result.getRaster().getDataElements(0, 0, dWidth, dHeight, null);
        
        double maxy = 0;        
        double middleX = sWidth / 2;
        
        // For every pixel position in the destination buffer, scale source coordinates
        // and interpolate
        IntStream.range(0, dWidth).parallel().forEach(x -> {
                
            // percX runs from 1 at the left column toward 0, so positive angles keep full height
            // on the left and narrow to the right. Each parallel task writes only column x of
            // outPixels.
            double percX = 1.0 - ((double)x / dWidth);
            
            double lineHeight = (dMinHeight + ( (dHeight - dMinHeight) * (angle >= 0 ? percX : 1 - percX)));
            
            // Darkening here is linear in the height ratio, not squared through reshapeLight as in
            // applyToX.
            double lightFactor = relight ? lineHeight / dHeight : 1;
            
            double max = dHeight / lineHeight;
            
            for (int y = 0; y < dHeight; y++) {
                // Vertical counterpart of the sx mapping in applyToX: the source column is
                // squeezed into lineHeight pixels centred in dHeight. sx scales the narrower
                // output back across the full source width.
                double sy = ((y / lineHeight) * dHeight) - (((max - 1) / 2.0) * dHeight);
                double sx = ((double)x / dWidth) * sWidth;
                int color = getColor(sx, sy, inPixels, sWidth, sHeight, lightFactor);
                outPixels[y * dWidth + x] = color;
            }
        });
        
        result.getRaster().setDataElements(0, 0, dWidth, dHeight, outPixels);        
        return autoCropCentered(result);        
    }

    
    /**
     * Bilinear sample of the packed ARGB source at (sx, sy); red, green and blue are scaled by
     * darken, but alpha is not.
     */
    private int getColor(double sx, double sy, int[] inPixels, int sWidth, int sHeight, double darken) {
        int x1 = (int) sx;
        int x2 = x1 + 1;
        int y1 = (int) sy;
        int y2 = y1 + 1;

        // Weights: sx = 3.25 gives x1 = 3, x2 = 4, px1 = 0.75 and px2 = 0.25, so the nearer pixel
        // counts more.
        double px1 = x2 - sx;
        double px2 = 1.0 - px1;
        double py1 = y2 - sy;
        double py2 = 1.0 - py1;

        // Alpha is read before clamping, so any neighbour outside the source counts as fully
        // transparent and edges fade out.
        int ax1y1 = (y1 >= 0 && y1 < sHeight && x1 >= 0 && x1 < sWidth ? (inPixels[y1 * sWidth + x1] & 0xff000000) >>> 24 : 0);
        int ax2y1 = (y1 >= 0 && y1 < sHeight && x2 >= 0 && x2 < sWidth ? (inPixels[y1 * sWidth + x2] & 0xff000000) >>> 24 : 0);
        int ax1y2 = (y2 >= 0 && y2 < sHeight && x1 >= 0 && x1 < sWidth ? (inPixels[y2 * sWidth + x1] & 0xff000000) >>> 24 : 0);
        int ax2y2 = (y2 >= 0 && y2 < sHeight && x2 >= 0 && x2 < sWidth ? (inPixels[y2 * sWidth + x2] & 0xff000000) >>> 24 : 0);

        // Clamping only after alpha makes colour come from the nearest edge pixel rather than
        // black, and it keeps every index below inside inPixels.
        y1 = Math.max(0, Math.min(sHeight - 1, y1));
        y2 = Math.max(0, Math.min(sHeight - 1, y2));
        x1 = Math.max(0, Math.min(sWidth - 1, x1));
        x2 = Math.max(0, Math.min(sWidth - 1, x2));

        int rx1y1 = (inPixels[y1 * sWidth + x1] & 0xff0000) >>> 16;
        int rx2y1 = (inPixels[y1 * sWidth + x2] & 0xff0000) >>> 16;
        int rx1y2 = (inPixels[y2 * sWidth + x1] & 0xff0000) >>> 16;
        int rx2y2 = (inPixels[y2 * sWidth + x2] & 0xff0000) >>> 16;
        
        int gx1y1 = (inPixels[y1 * sWidth + x1] & 0x00ff00) >>> 8;
        int gx2y1 = (inPixels[y1 * sWidth + x2] & 0x00ff00) >>> 8;
        int gx1y2 = (inPixels[y2 * sWidth + x1] & 0x00ff00) >>> 8;
        int gx2y2 = (inPixels[y2 * sWidth + x2] & 0x00ff00) >>> 8;
        
        int bx1y1 = (inPixels[y1 * sWidth + x1] & 0x0000ff);
        int bx2y1 = (inPixels[y1 * sWidth + x2] & 0x0000ff);
        int bx1y2 = (inPixels[y2 * sWidth + x1] & 0x0000ff);
        int bx2y2 = (inPixels[y2 * sWidth + x2] & 0x0000ff);

        int a = (int)((ax1y1 * px1 * py1) + (ax2y1 * px2 * py1)
                + (ax1y2 * px1 * py2) + (ax2y2 * px2 * py2));

        int r = (int) (((rx1y1 * px1 * py1) + (rx2y1 * px2 * py1)
                + (rx1y2 * px1 * py2) + (rx2y2 * px2 * py2)) * darken);
        
        int g = (int) (((gx1y1 * px1 * py1) + (gx2y1 * px2 * py1)
                + (gx1y2 * px1 * py2) + (gx2y2 * px2 * py2)) * darken);
                
        int b = (int) (((bx1y1 * px1 * py1) + (bx2y1 * px2 * py1)
                + (bx1y2 * px1 * py2) + (bx2y2 * px2 * py2)) * darken);

        // Channels are packed without masking, relying on each of a, r, g and b landing in 0 to
        // 255.
        return a << 24 | r << 16 | g << 8 | b;
    }

    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> props = super.getProperties();
        
        // The slider range matches the clamp in setAngle; ids 10700 to 10703 tag the four
        // properties, and each setter is passed in as the change callback.
        props.add(new DoubleRangeProperty(ApplicationInfo._translate("PERSPECTIVE_ANGLE"), 10700, -80d, 80d, angle, 2, this::setAngle));
        props.add(new DoubleRangeProperty(ApplicationInfo._translate("DEPTH_EFFECT"), 10701, 0.1d, 1d, effect, 2, this::setEffect));
        props.add(new BooleanProperty(ApplicationInfo._translate("DARKEN_WITH_DEPTH"), 10702, relight, this::setRelight));
        props.add(new SelectionProperty<>(ApplicationInfo._translate("AXIS_OF_ROTATION"), 10703, AXIS.values(), axis, this::setAxis));
        
        return props;
    }
    
    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);
        // Fields are assigned directly, so the setAngle clamp and broadcastDataChanged are
        // skipped. Missing elements fall back to the same defaults as the field initialisers.
        angle = helper.getElementAsDouble("angle", 30d);
        effect = helper.getElementAsDouble("effect", 0.8d);
        relight = helper.getElementAsBoolean("darken", true);
        axis = helper.getElementAsEnum("axis", AXIS.class, AXIS.X_AXIS);
    }

    @Override
    public void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);
        helper.write("angle", angle);
        helper.write("effect", effect);
        // The element named darken stores relight, matching the name readXMLProperties looks up.
        helper.write("darken", relight);
        helper.write("axis", axis);
    }
}
