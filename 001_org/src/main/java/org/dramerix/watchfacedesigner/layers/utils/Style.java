/*
 * Holds a fill, an optional stroke and a line thickness for drawing.
 */
package org.dramerix.watchfacedesigner.layers.utils;

public class Style {

    private PaintStyleHelper fill;
    private PaintStyleHelper stroke;
    private float thickness;

    public Style(PaintStyleHelper fill, PaintStyleHelper stroke, float thickness) {
        this.fill = fill;
        this.stroke = stroke;
        this.thickness = thickness;
    }

    public Style(PaintStyleHelper fill) {
        // A fill-only style has no stroke and a thickness of -10.
        this(fill, null, -10);
    }

    public Style() {
        // All fields are empty here, including the fill, which is null.
        this(null);
    }

    public PaintStyleHelper getFill() {
        return fill;
    }

    public PaintStyleHelper getStroke() {
        return stroke;
    }

    public float getThickness() {
        return thickness;
    }

}
