/*
 * Lists the kinds of paint a style can use, from none to texture.
 */
package org.dramerix.watchfacedesigner.layers;

public enum PaintStyle {
	NONE, SOLID, LINEAR_GRADIENT, RADIAL_GRADIENT, CONICAL_GRADIENT, TEXTURE;
}
