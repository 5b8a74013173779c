/*
 * Parses XML into a DOM and answers typed queries about one node's child elements, so saved layers
 * and effects can read their settings back. A constructor parses a reader, file or string, and
 * init lists the node's direct child elements in document order. Every lookup by index or by tag
 * uses that list, and getElementAsXML wraps a child in a new helper to read one level deeper. Text
 * is trimmed and converted to numbers, colours, points, fonts, enums, bytes or images, with a
 * default when the tag is absent, and createLayers and createEffects build one object per child by
 * reflection.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads back what XMLWriterHelper writes. A helper wraps a DOM node (a whole document or one element);
 * index i means the i-th child element of that node and a name means the first child element with that tag.
 * For a whole document the only child element is the root, so index 0 is the root element.
 */
public class XMLReaderHelper {

	/**
	 * Direct child elements of the wrapped node in document order; init fills it once and nothing
	 * changes it afterwards, so indices stay stable.
	 */
	private final List<Element> elements = new ArrayList<>();

	public XMLReaderHelper( Reader reader ) {
		try {
			// The finally closes the reader whether or not parsing succeeds; a failed close is
			// only logged, so the helper is still built.
			init( parse( new InputSource( reader ) ) );
		} finally {
			try {
				reader.close();
			} catch (IOException ex) {
				Logger.getLogger(XMLReaderHelper.class.getName()).log(Level.WARNING, null, ex);
			}
		}
	}

	public XMLReaderHelper( File file ) {
		// The file's URI is given as the system id, so the parser opens and reads the file itself.
		init( parse( new InputSource( file.toURI().toString() ) ) );
	}

	public XMLReaderHelper( String xmlText ) {
		init( parse( new InputSource( new StringReader( xmlText ) ) ) );
	}

	private XMLReaderHelper( Node node ) {
		init( node );
	}

	private static Document parse( InputSource source ) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true ); // no DTD, so no external entities
			DocumentBuilder builder = factory.newDocumentBuilder();
			try {
				return builder.parse( source );
			} catch (SAXException | IOException ex) {
				Logger.getLogger(XMLReaderHelper.class.getName()).log(Level.SEVERE, null, ex);
				// A source that cannot be read or parsed is logged and replaced by an empty
				// document, so the helper has no elements and every lookup by name gives its
				// default.
				return builder.newDocument();
			}
		} catch (ParserConfigurationException ex) {
			throw new IllegalStateException( ex );
		}
	}

	private void init( Node node ) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Only element nodes are kept, so whitespace, comments and processing instructions
			// between tags do not shift the indices.
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				elements.add( (Element) children.item(i) );
			}
		}
	}

	private Element find( String name ) {
		// Linear search that returns the first match; later elements with the same tag can be
		// reached only by index.
		for (Element e : elements) {
			if (e.getTagName().equals( name )) {
				return e;
			}
		}
		return null;
	}

	// text of the first child element with that tag, or null if there is none
	private String text( String name ) {
		Element e = find( name );
		return e == null ? null : e.getTextContent();
	}

	// navigation

	public int getNumberOfElements() {
		return elements.size();
	}

	public String getElementName( int index ) {
		return elements.get(index).getTagName();
	}

	public boolean containsTag( String name ) {
		return find( name ) != null;
	}

	public String getAttribute( int index, String name ) {
		return elements.get(index).getAttribute( name );
	}

	public boolean hasAttribute( int index, String name ) {
		return elements.get(index).hasAttribute( name );
	}

	public XMLReaderHelper getElementAsXML( int index ) {
		return new XMLReaderHelper( elements.get(index) );
	}

	public XMLReaderHelper getElementAsXML( String name ) {
		return getElementAsXML( name, null );
	}

	public XMLReaderHelper getElementAsXML( String name, XMLReaderHelper defaultValue ) {
		Element e = find( name );
		return e == null ? defaultValue : new XMLReaderHelper( e );
	}

	// strings and numbers

	public String getElementAsString( int index ) {
		// getTextContent joins the text of all descendants, so an element with child elements
		// yields their combined text.
		return elements.get(index).getTextContent();
	}

	public String getElementAsString( String name ) {
		return text( name );
	}

	public String getElementAsString( String name, String defaultValue ) {
		String s = text( name );
		return s == null ? defaultValue : s;
	}

	public int getElementAsInt( String name ) {
		return getElementAsInt( name, 0 );
	}

	public int getElementAsInt( String name, int defaultValue ) {
		String s = text( name );
		// Only a missing tag gives the default; text that is present but not an integer makes
		// parseInt throw NumberFormatException.
		return s == null ? defaultValue : Integer.parseInt( s.trim() );
	}

	public float getElementAsFloat( String name ) {
		return getElementAsFloat( name, 0 );
	}

	public float getElementAsFloat( String name, float defaultValue ) {
		String s = text( name );
		return s == null ? defaultValue : Float.parseFloat( s.trim() );
	}

	public double getElementAsDouble( String name ) {
		return getElementAsDouble( name, 0 );
	}

	public double getElementAsDouble( String name, double defaultValue ) {
		String s = text( name );
		return s == null ? defaultValue : Double.parseDouble( s.trim() );
	}

	public boolean getElementAsBoolean( String name ) {
		return getElementAsBoolean( name, false );
	}

	public boolean getElementAsBoolean( String name, boolean defaultValue ) {
		String s = text( name );
		// Only "yes", in any letter case, reads as true; "true", "1" or empty text give false when
		// the tag is present.
		return s == null ? defaultValue : "yes".equalsIgnoreCase( s.trim() );
	}

	// "#" + ARGB hex
	public Color getElementAsColor( String name ) {
		return getElementAsColor( name, null );
	}

	public Color getElementAsColor( String name, Color defaultValue ) {
		String s = text( name );
		if (s == null) {
			return defaultValue;
		}
		s = s.trim();
		if (s.startsWith("#")) {
			s = s.substring(1);
		}
		// Parsed as a long because an alpha of 0x80 or more exceeds int's range: "#FF000000" gives
		// 4278190080, the cast turns that into -16777216, and with hasalpha true this is opaque
		// black.
		return new Color( (int) Long.parseLong( s, 16 ), true );
	}

	// "x; y"
	public Point2D getElementAsPoint2D( int index ) {
		return toPoint( elements.get(index).getTextContent() );
	}

	public Point2D getElementAsPoint2D( String name ) {
		String s = text( name );
		return s == null ? null : toPoint( s );
	}

	private static Point2D toPoint( String s ) {
		String[] parts = s.split(";");
		// The text needs at least one ';': "12.5; 40" gives (12.5, 40), and any parts after the
		// second are ignored.
		return new Point2D.Double( Double.parseDouble( parts[0].trim() ), Double.parseDouble( parts[1].trim() ) );
	}

	// "family;size;style"; a family this machine lacks is reported to ApplicationInfo
	public Font getElementAsFont( String name ) {
		return getElementAsFont( name, null );
	}

	public Font getElementAsFont( String name, Font defaultValue ) {
		String s = text( name );
		if (s == null) {
			return defaultValue;
		}
		// Searching from the end lets the family itself contain ';'. For "Arial;12;1", styleSep is
		// 8 and sizeSep is 5, which gives family "Arial", size 12 and style 1.
		int styleSep = s.lastIndexOf(';');
		int sizeSep = s.lastIndexOf(';', styleSep - 1);
		String family = s.substring(0, sizeSep);
		int size = Integer.parseInt( s.substring(sizeSep + 1, styleSep).trim() );
		int style = Integer.parseInt( s.substring(styleSep + 1).trim() );
		Font font = new Font( family, style, size );
		// AWT substitutes another family when the requested one is not installed, so the names
		// differ and the family is reported; the substituted font is still returned.
		if (!font.getFamily().equalsIgnoreCase( family )) {
			ApplicationInfo.addMissingFont( family );
		}
		return font;
	}

	// enum name()
	public <E extends Enum<E>> E getElementAsEnum( String name, Class<E> enumClass ) {
		return getElementAsEnum( name, enumClass, null );
	}

	public <E extends Enum<E>> E getElementAsEnum( String name, E defaultValue ) {
		// defaultValue must not be null, because its declaring class is how the enum type is
		// found.
		return getElementAsEnum( name, defaultValue.getDeclaringClass(), defaultValue );
	}

	public <E extends Enum<E>> E getElementAsEnum( String name, Class<E> enumClass, E defaultValue ) {
		String s = text( name );
		if (s == null) {
			return defaultValue;
		}
		try {
			return Enum.valueOf( enumClass, s.trim() );
		} catch (IllegalArgumentException ex) {
			// An unknown constant is logged and the default is returned, so one bad value does not
			// stop the rest of the read.
			Logger.getLogger(XMLReaderHelper.class.getName()).log(Level.WARNING, "Unknown " + enumClass.getSimpleName() + " value: " + s, ex);
			return defaultValue;
		}
	}

	// Base64
	public byte[] getElementAsByteArray( String name ) {
		String s = text( name );
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
		// wrapped text still decodes.
		return s == null ? null : Base64.getMimeDecoder().decode( s.trim() );
	}

	public BufferedImage getElementAsImage( int index ) {
		return toImage( elements.get(index).getTextContent() );
	}

	public BufferedImage getElementAsImage( String name ) {
		return getElementAsImage( name, null );
	}

	public BufferedImage getElementAsImage( String name, BufferedImage defaultValue ) {
		String s = text( name );
		return s == null ? defaultValue : toImage( s );
	}

	private static BufferedImage toImage( String s ) {
		try {
			// ImageIO.read returns null when no installed reader recognises the bytes; a read
			// error is logged and also gives null.
			return ImageIO.read( new ByteArrayInputStream( Base64.getMimeDecoder().decode( s.trim() ) ) );
		} catch (IOException ex) {
			Logger.getLogger(XMLReaderHelper.class.getName()).log(Level.SEVERE, null, ex);
			return null;
		}
	}

	// factories: each child element is an instance of the class whose simple name is its tag

	public List<Layer> createLayers() {
		return create( Layer.class, "org.dramerix.watchfacedesigner.layers." );
	}

	public List<LayerEffect> createEffects() {
		return create( LayerEffect.class, "org.dramerix.watchfacedesigner.layers.effects." );
	}

	private <T> List<T> create( Class<T> type, String packagePrefix ) {
		List<T> result = new ArrayList<>();
		for (Element e : elements) {
			try {
				// The tag is the simple class name, so "CircularLayer" under the layers prefix
				// loads org.dramerix.watchfacedesigner.layers.CircularLayer. The class needs a
				// public constructor taking an XMLReaderHelper, which receives the element wrapped
				// so it can read its own children.
				Class<?> c = Class.forName( packagePrefix + e.getTagName() );
				result.add( type.cast( c.getConstructor( XMLReaderHelper.class ).newInstance( new XMLReaderHelper( e ) ) ) );
			} catch (ReflectiveOperationException | ClassCastException ex) {
				Logger.getLogger(XMLReaderHelper.class.getName()).log(Level.SEVERE, "Unable to create " + e.getTagName(), ex);
			}
		}
		return result;
	}

}
