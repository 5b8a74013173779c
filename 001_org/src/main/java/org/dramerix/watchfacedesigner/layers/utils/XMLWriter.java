/*
 * Contract for objects that write themselves as XML to a PrintWriter.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.io.PrintWriter;

public interface XMLWriter {
	void writeXML(PrintWriter pw);
}
