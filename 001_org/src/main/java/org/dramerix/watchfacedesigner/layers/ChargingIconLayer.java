/*
 * Draws a charging-battery icon, in white or black, centred on the layer's middle point, and shows
 * it only while the watch data reports charging. Rendering loads a bundled PNG whose file name is
 * chosen by the colour's ordinal; when not charging, a shared 1x1 transparent image is returned
 * instead. The colour is edited through a selection property wired to setColor and is saved to and
 * restored from XML under "color". Style handling is empty, so the layer carries no style.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchData;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;

public class ChargingIconLayer extends AbstractLayer
{

    public enum ChargingIconColor
    {
        WHITE,
        BLACK;

        @Override
        public String toString() {
            switch(this)
            {
                case WHITE: return ApplicationInfo._translate("CHARGINGICONCOLOR_WHITE");
                case BLACK: return ApplicationInfo._translate("CHARGINGICONCOLOR_BLACK");
            }
            // Any constant without a case falls back to its enum name.
            return super.toString();
        }
    }

    private ChargingIconColor color;
    private static BufferedImage empty;

    static
    {
        // A new TYPE_INT_ARGB image starts with all pixels zero, so this single pixel is fully
        // transparent.
        empty = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    }

    public ChargingIconLayer()
    {
        super(ApplicationInfo._translate("CHARGINGICONLAYER"), WatchProperties.standard.middle());
        color = ChargingIconColor.WHITE;
    }

    public ChargingIconLayer(XMLReaderHelper helper)
    {
        // Defaults are set first, so any value the XML read leaves alone keeps its constructor
        // value.
        this();
        readXMLProperties(helper);
    }

    public ChargingIconColor getColor()
    {
        return color;
    }

    public void setColor(ChargingIconColor color)
    {
        this.color = color;
        invalidateAndBroadcast();
    }

    @Override
    public void renderImage(Graphics2D g)
    {
        try
        {
            // The file name comes from the ordinal: WHITE loads charging_battery_color0.png and
            // BLACK loads color1.png, so reordering the constants changes which file is used. The
            // image is read from resources on every render.
            BufferedImage img = ImageIO.read(getClass().getResource("/org/dramerix/watchfacedesigner/icons/charging_battery_color" + color.ordinal() + ".png"));
            // Centres the icon on middle: for a middle x of 100 and a width of 30, drawing starts
            // at x 85.
            g.drawImage(img, (int)middle.getX() - img.getWidth() / 2, (int)middle.getY() - img.getHeight() / 2, null);
        }
        catch (IOException ex)
        {
            Logger.getLogger(ChargingIconLayer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    protected BufferedImage getImageToShow(WatchData data)
    {
        if(data.isCharging())
        {
            return getImageToShow();
        }

        return empty;
    }

    @Override
    public ArrayList<Property> getProperties()
    {
        ArrayList<Property> result = super.getProperties();

        removeProperty(result, 4);
        removeProperty(result, 3);

        // Edits go through setColor, so a change in the editor also invalidates and broadcasts.
        result.add(new SelectionProperty<>(ApplicationInfo._translate("COLOR"), 5000, ChargingIconColor.values(), color, this::setColor));

        return result;
    }

    @Override
    public Style getStyleCopy()
    {
        return new Style();
    }

    @Override
    public void setStyle(Style style)
    {        
    }    

    @Override
    protected void writeXMLProperties(XMLWriterHelper helper)
    {
        super.writeXMLProperties(helper);    
        
        helper.write("color", color);
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper)
    {
        super.readXMLProperties(helper);
        
        // WHITE is passed as the fallback when the colour element is absent.
        this.color = (ChargingIconColor)helper.getElementAsEnum("color", ChargingIconColor.class, ChargingIconColor.WHITE);
    }       
}
