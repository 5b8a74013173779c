/*
 * Writes a document model as one-element-per-line XML through a caller-supplied PrintWriter. Each
 * overload of write turns one value type into text and emits "<name>text</name>". String, enum and
 * font-family text goes through encodeString before printing, while numbers, points and colours
 * are printed as they come. Images and raw bytes are Base64-encoded on their own line between the
 * tags. Lists and sections nest: writeStartSection and writeEndSection must be paired by the
 * caller, and list items write themselves into the same PrintWriter.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Base64;
import java.util.Formatter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class XMLWriterHelper {
	
	/**
	 * Shared output target for every write call; this class never flushes or closes it, so that
	 * stays with its owner.
	 */
	private PrintWriter pw;
	
	public XMLWriterHelper( PrintWriter pw ) {
		this.pw = pw;
	}
	
	/**
	 * Builds the text with a Formatter that has no destination, so it appends to an internal
	 * buffer and toString returns what was written. Any code point below 32, above 126, or one of
	 * & < > ' " becomes a hexadecimal character reference, so "a<b" turns into "a&#x3c;b".
	 */
	private String encodeString( String s ) {
        Formatter formatter = new Formatter();
        int len = s.length();

        // Steps by code points, not chars, so a character outside the Basic Multilingual Plane
        // such as U+1F600 becomes one reference, "&#x1f600;", rather than two surrogate halves.
        for (int i=0; i<len; i = s.offsetByCodePoints(i, 1)) {
            int c = s.codePointAt(i);
            if (c < 32 || c > 126 || c == '&' || c == '<' || c == '>' || c == '\'' || c == '\"') {
                formatter.format("&#x%x;", c);
            } else {
                formatter.format("%c", c);
            }
        }

        return formatter.toString();		
	}
	
	public void write( String name, String value ) {
		value = encodeString( value );
		pw.println("<" + name + ">" + value + "</" + name + ">");
	}

	/**
	 * The attributes string is placed verbatim after a single space, so it must already be
	 * well-formed, for example: id="3".
	 */
	public void write( String name, String attributes, String value ) {
		value = encodeString( value );
		pw.println("<" + name + " " + attributes + ">" + value + "</" + name + ">");
	}

	/**
	 * Coordinates are printed as "x; y" with a semicolon and space, e.g. (1.5, 2.0) gives "1.5;
	 * 2.0".
	 */
	public void write( String name, Point2D value ) {
		pw.println("<" + name + ">" + value.getX() + "; " + value.getY() + "</" + name + ">"); 
	}	
	
	/**
	 * Each item serialises itself into the same PrintWriter, so its elements nest between the
	 * list's opening and closing tags in list order.
	 */
	public <T extends XMLWriter> void write( String name, List<T> list ) {
		pw.println("<" + name + ">");
		list.forEach( (item) -> {
			item.writeXML(pw);
		});
		pw.println("</" + name + ">");
	}	

	/**
	 * The image is encoded as PNG into memory and then Base64-encoded. If encoding fails, the
	 * error is logged and the closing tag is still written, leaving an empty element.
	 */
	public void write( String name, BufferedImage image ) {
		pw.println("<" + name + ">");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", baos);
			pw.println(Base64.getEncoder().encodeToString(baos.toByteArray()));
		} catch (IOException ex) {
			Logger.getLogger(XMLWriterHelper.class.getName()).log(Level.SEVERE, null, ex);
		}
		pw.println("</" + name + ">");
	}	

	public void write( String name, ByteArrayOutputStream baos ) {
		pw.println("<" + name + ">");
		pw.println(Base64.getEncoder().encodeToString(baos.toByteArray()));
		pw.println("</" + name + ">");
	}	

	public void write( String name, byte[] bytes ) {
		pw.println("<" + name + ">");
		pw.println(Base64.getEncoder().encodeToString(bytes));
		pw.println("</" + name + ">");
	}	
	

	public void write( String name, String attributes, BufferedImage image ) {
		pw.println("<" + name + " " + attributes + ">");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", baos);
			pw.println(Base64.getEncoder().encodeToString(baos.toByteArray()));
		} catch (IOException ex) {
			Logger.getLogger(XMLWriterHelper.class.getName()).log(Level.SEVERE, null, ex);
		}
		pw.println("</" + name + ">");
	}	
	
	public void write( String name, Color value ) {
		// getRGB includes the alpha byte and toHexString adds no padding, so opaque red prints as
		// "#ffff0000".
		pw.println("<" + name + ">#" + Integer.toHexString(value.getRGB()) + "</" + name + ">"); 
	}

	public void write( String name, int value ) {
		pw.println("<" + name + ">" + value + "</" + name + ">"); 
	}
	
	public void write( String name, float value ) {
		pw.println("<" + name + ">" + value + "</" + name + ">");
	}
	
	public void write( String name, double value ) {
		pw.println("<" + name + ">" + value + "</" + name + ">");
	}
	
	public void write( String name, boolean value ) {
		// Booleans are stored as the words "yes" and "no" instead of true and false.
		String v = value ? "yes" : "no";
		pw.println("<" + name + ">" + v + "</" + name + ">");
	}

	public <T extends Enum> void write( String name, T value ) {
		// The enum's declared constant name is stored, not its toString text.
		pw.println("<" + name + ">" + encodeString( value.name() )+ "</" + name + ">");
	}

	public void write( String name, Font value ) {
		// Stored as family;size;style with the integer size and the Font style bits, e.g.
		// "Dialog;12;1" for 12-point bold Dialog.
		pw.println("<" + name + ">" + encodeString( value.getFamily() ) + ";" + value.getSize() + ";" + value.getStyle() + "</" + name + ">");
	}	

	public void writeStartSection( String name ) {
		pw.println("<" + name + ">");
	}	

	public void writeEndSection( String name ) {
		pw.println("</" + name + ">");
	}
	
}
