/*
 * Implemented by objects that restore their properties from an XMLReaderHelper.
 */
package org.dramerix.watchfacedesigner.layers.utils;

public interface XMLReader {
	void readXMLProperties(XMLReaderHelper h);
}
