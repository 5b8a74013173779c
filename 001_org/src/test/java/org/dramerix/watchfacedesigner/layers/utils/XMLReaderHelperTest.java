/*
 * Writes one value of each kind that XMLWriterHelper can write into a single "root" section, then
 * reads each one back from the resulting string with XMLReaderHelper's matching getter. The string
 * value contains XML-special characters, quotes, a newline and non-ASCII text. The image contains
 * a half-transparent pixel. A font string naming an unknown family checks that the reader still
 * returns the saved size and records the family in ApplicationInfo's shared missing-font list.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.AutoRotation;
import org.junit.Test;

public class XMLReaderHelperTest {

    @Test
    public void readsBackEachValueAsXMLWriterHelperWritesIt() {
        // Pixel (0,0) has alpha 0x80, so the image only reads back equal if alpha survives as well
        // as RGB.
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0x80ff0000);
        image.setRGB(1, 0, 0xff00ff00);
        StringWriter out = new StringWriter();
        PrintWriter pw = new PrintWriter(out);
        XMLWriterHelper w = new XMLWriterHelper(pw);
        w.writeStartSection("root");
        w.write("text", "<a & 'b'> \"é\"\n€");
        w.write("point", new Point2D.Double(-1.5, 2.25));
        w.write("color", new Color(1, 2, 3, 4));
        w.write("yes", true);
        w.write("no", false);
        w.write("enum", AutoRotation.HOUR_24);
        w.write("font", new Font(Font.DIALOG, Font.BOLD | Font.ITALIC, 17));
        // The second semicolon-separated field is the value that getSize returns after the read.
        w.write("missingFont", "No Such Family 42;9;0"); // a font saved on another machine
        w.write("float", 0.1f);
        w.write("double", -0.3);
        w.write("image", image);
        w.write("bytes", new byte[]{0, -1, 7});
        w.writeEndSection("root");
        pw.close();

        // The missing-font list is shared state, so it is cleared first; the check on it then sees
        // only the family reported by this read.
        ApplicationInfo.clearMissingFonts();
        // getElementAsXML(0) steps into the first element, the root section, so the getters below
        // look up its children by name.
        XMLReaderHelper r = new XMLReaderHelper(out.toString()).getElementAsXML(0);
        assertEquals("<a & 'b'> \"é\"\n€", r.getElementAsString("text"));
        assertEquals(new Point2D.Double(-1.5, 2.25), r.getElementAsPoint2D("point"));
        // Alpha is asserted on its own, so a lost alpha fails here before the whole-colour
        // comparison runs.
        assertEquals(4, r.getElementAsColor("color").getAlpha());
        assertEquals(new Color(1, 2, 3, 4), r.getElementAsColor("color"));
        assertTrue(r.getElementAsBoolean("yes", false));
        assertFalse(r.getElementAsBoolean("no", true));
        assertEquals(AutoRotation.HOUR_24, r.getElementAsEnum("enum", AutoRotation.class));
        assertEquals(new Font(Font.DIALOG, Font.BOLD | Font.ITALIC, 17), r.getElementAsFont("font"));
        assertEquals(9, r.getElementAsFont("missingFont").getSize());
        assertEquals(List.of("No Such Family 42"), ApplicationInfo.getMissingFonts());
        // A delta of 0 demands an exact match, so 0.1f and -0.3, which have no exact decimal form,
        // must survive the text round trip bit for bit.
        assertEquals(0.1f, r.getElementAsFloat("float"), 0);
        assertEquals(-0.3, r.getElementAsDouble("double"), 0);
        BufferedImage read = r.getElementAsImage("image");
        assertEquals(0x80ff0000, read.getRGB(0, 0));
        assertEquals(0xff00ff00, read.getRGB(1, 0));
        assertArrayEquals(new byte[]{0, -1, 7}, r.getElementAsByteArray("bytes"));
    }
}
